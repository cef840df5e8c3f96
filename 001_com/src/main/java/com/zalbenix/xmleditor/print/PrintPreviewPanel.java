/*
 * Shows a print preview of a paged document inside the editor, and lets the user page through it,
 * zoom, change the page setup, print and go back to the editing view. The outer panel holds the
 * page collection, the current page index and the user zoom. The toolbar turns button and
 * page-field commands into calls on the panel, and each page change ends in updatePage, which
 * hands the page band at pageIndex to the inner PagePanel. PagePanel sizes an RGB buffer from the
 * page format times the fit-to-height factor times the zoom, paints the band into it and draws
 * margin and border frames over it. open must run before navigation, reinitialize tears the panel
 * down, and most of the remaining TextEditorComponent methods do nothing or return null, false, -1
 * or an empty string, as the preview keeps no caret or selection.
 */
package com.zalbenix.xmleditor.print;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.text.XmlEditor;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.PaneSwitcher;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.actions.EditorKitActions;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.datatransfer.Transferable;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.CaretListener;
import javax.swing.text.Document;

/**
 * A TextEditorComponent that stands in for the editor pane while a print preview is shown, with
 * the toolbar at the top and the scrollable page below.
 */
public class PrintPreviewPanel extends JPanel implements TextEditorComponent {

	// Control panel with usual toolbar buttons for pagination, zoom etc.
    private PFPrintPreviewToolBar toolBar;
    // The main panel presenting the page
    private PagePanel pagePanel = new PagePanel();
    // A scroll pane to handle scrolling
    private javax.swing.JScrollPane scrollPane;
    // Layout manager
    private java.awt.BorderLayout layout = new BorderLayout();
    
    
    /**
     * Preferred size of the whole preview panel, returned by getPreferredSize; the page itself
     * sizes its own PagePanel.
     */
    private java.awt.Dimension pageSize = new java.awt.Dimension(500, 700); 
    
    private java.awt.BorderLayout spareLayout = new java.awt.BorderLayout();   
    /**
     * Document being previewed; its runtime type decides the view state reported and the view the
     * close command returns to.
     */
    private javax.swing.text.Document document = null;
    // The printable collection
    private PageCollection pageSource = null;    
    // The current page marker
    private int pageIndex = 0;    
    // Controls the zoom (scale)
    private float zoom = 1.0f;
    
    /**
     * When true, zoom, size and toolbar commands are logged to standard error.
     */
    private static boolean debugEnabled = false;
    
    /**
     * Copied from the disableSpellcheck flag given to open and read by restoreSpellcheckState when
     * the preview closes.
     */
    private boolean restoreSpellcheck = false;
    
    /**
     * The toolbar is created before buildLayout, which adds it to the NORTH area, and open runs
     * last so the page panel is already inside the scroll pane.
     */
    public PrintPreviewPanel(PageCollection pageCollection, javax.swing.text.Document document, boolean disableSpellcheck) {    	 
        this.toolBar = new PFPrintPreviewToolBar(this);
    	buildLayout();
    	open(pageCollection, document, disableSpellcheck);
    }


	/**
	 * Returns the shared editor settings singleton.
	 */
	public PropertiesSource getSettings() {
		return XmlEditorSettings.getInstance();
	}


	/**
	 * Returns the shared resource manager singleton.
	 */
	public com.zalbenix.share.utils.ResourcesSource getResources() {
		return ResourceManager.getInstance();
	}


	/**
	 * Returns the shared editor kit actions singleton as the clipboard listener.
	 */
	public com.zalbenix.utils.ClipboardUtils.ClipboardListener getClipboardListener2() {
		return EditorKitActions.getInstance();		
	}
    
    /**
     * Stores the spellcheck flag, page collection and document, then defers the fit-to-height and
     * first render to the event dispatch thread, after the events already queued.
     */
    public void open(PageCollection pageCollection, javax.swing.text.Document document, boolean disableSpellcheck) {    	    	
        restoreSpellcheck = disableSpellcheck;
    	this.pageSource = pageCollection;
        this.document = document;                
        javax.swing.SwingUtilities.invokeLater(new Runnable() {
            public void run() {
            	pagePanel.fitToHeight();
		        updatePage();
            }
        });
    }

    /**
     * Only swaps the collection; the caller must reset pageIndex and re-render, as the setupPages
     * command does.
     */
    public void setPageSource(PageCollection pageSource) {
    	this.pageSource = pageSource;
    }

    /**	Set the zoom of the PagePanel.
     *	@see #getZoom
     *
     *	@param z	The zoom factor (1.0f is 100%)
     */
    public void setZoom(float z) {
    	// A zero or negative factor keeps the previous zoom, but the page panel is still re-laid
    	// out with the current value.
    	if (z > 0) this.zoom = z;
    	pagePanel.setScale(zoom);
    	if (debugEnabled) System.err.println("ZOOM IN : " + zoom);
    }

    /**	Return the current zoom factor of the PagePanel.
     *	@see #setZoom
     *
     *	@return the current zoom
     */
    public float getZoom() {
    	return zoom;
    }

    /**	Go to the next page and update the PagePanel.
     */
    public void nextPage() {
    	// Advances then steps back if past the end, so the index stays on the last page; with 3
    	// pages, index 2 goes to 3 and back to 2.
    	pageIndex ++;
    	if (pageIndex > pageSource.getPageCount() - 1) pageIndex --;
    	updatePage();
    }    	
   
    /**
     * Run when the preview ends: if the flag is set, spellchecking is switched back on in the
     * settings and the checkspelling action is disabled; otherwise that action is enabled.
     */
    public void restoreSpellcheckState() {
        // Restore the spellcheck state
       if(restoreSpellcheck) {
            XmlEditorSettings.getInstance().setProperty("spellchecker.enabled", Boolean.TRUE);
            com.zalbenix.xmleditor.actions.ActionRegistry.getAction("checkspelling").setEnabled(false);
       } else {
           com.zalbenix.xmleditor.actions.ActionRegistry.getAction("checkspelling").setEnabled(true);
       }    
    }
    
    /**
     * Tears the preview down: restores the spellcheck state, clears the page panel, detaches the
     * view from the page collection and releases it, releases the toolbar and drops every held
     * reference, so the panel is not usable afterward.
     */
    public void reinitialize() {
        System.err.println("PFPrintPreview - prepareToDie()");
        restoreSpellcheckState();
        document = null;
        if (pagePanel != null) {
            pagePanel.reset();
        }
        pagePanel = null;
        if (pageSource != null) {
            pageSource.setView((javax.swing.text.View)null);
            pageSource.release();            
        }   
        pageSource = null;
        pagePanel = null;
        if (toolBar != null) {
            toolBar.releaseResources();
        }
        toolBar= null;
        scrollPane = null;
        layout = null;
        spareLayout = null;                
    }
    	
    /**	Go to the previous page and update the PagePanel.
     */
    public void previousPage() {
    	// Clamps at the first page, so repeated clicks on page 1 keep index 0.
    	pageIndex --;
    	if (pageIndex < 0) pageIndex = 0;
    	updatePage();
    }

    /**	Go to the first page and update the PagePanel.
     */
    public void firstPage() {
    	pageIndex = 0;
    	updatePage();
    }

    /**	Go to the last page and update the PagePanel.
     */
    public void lastPage() {
    	// Index is zero-based, so 5 pages give index 4.
    	pageIndex = (this.pageSource.getPageCount() - 1);
    	updatePage();
    }

	public void goToPage(int pageNumber) {
		// pageNumber is 1-based, as typed in the page field. A number outside 1..pageCount is
		// ignored.
		if (pageNumber < 1 || pageNumber > pageSource.getPageCount()) return;
		pageIndex = pageNumber - 1;
	    updatePage();    		
	}

    /**	Send the currently managed pages to the printer.
     */
    public void print() {
    	// Printing is delegated to the page collection, which prints all of its pages, not only
    	// the one shown.
    	pageSource.print();
    }


    /**
     * Hands the page band at pageIndex to PagePanel, which rebuilds its buffer for that page's
     * format and repaints.
     */
    private void updatePage() {    	
    	pagePanel.setPrintable(pageSource.getPage(pageIndex));
    }

    public java.awt.Dimension getPreferredSize() {
    	return pageSize;
    }

    /**
     * The toolbar sits in the NORTH area and PagePanel is wrapped in a scroll pane in the CENTER
     * area, so pages larger than the viewport can be scrolled.
     */
    private void buildLayout() {    	
    	setLayout(layout);
    	add(toolBar, BorderLayout.NORTH);
        scrollPane = new javax.swing.JScrollPane(pagePanel);
	    add(scrollPane, BorderLayout.CENTER);
    }    
    
    /**
     * Sets the total page count shown after the "of" label.
     */
    public void setCurrentPageText(int numberOfPages) {
        toolBar.setPageText(numberOfPages);
    }
    
    /**
     * Renders one page band into an off-screen image at the combined fit and zoom scale and
     * reports that image's size as its own size to the scroll pane.
     */
    private class PagePanel extends javax.swing.JPanel {	    
    	/**
    	 * Page band shown; paint skips drawing its content while this is null.
    	 */
    	private PageBand pageImage;
        /**
         * User zoom set through setScale, multiplied with zoomFactor in layoutPage.
         */
        private float pageScale = 1.0f;
        /**	Scale factor that fits the paper height into the panel.
         */
        public float zoomFactor = 1.0f;        
        /**
         * Returned as preferred, minimum and maximum size; layoutPage resizes this same instance
         * in place.
         */
        private java.awt.Dimension panelSize = new java.awt.Dimension(2, 2);
        /*	Buffer image for the current page.
         */
         BufferedImage bufferImage = null;
         Graphics2D bufferGraphics = null;
         public PagePanel() {	    	
	            super();	    
	        }

        /**
         * Non-positive scales are ignored, but the layout and repaint still run with the previous
         * scale.
         */
        public void setScale(float pageScale) {
        	if (pageScale > 0)
        		this.pageScale = pageScale;
            layoutPage();
            repaint();
            if (debugEnabled) System.err.println("Size : " + PagePanel.this.getSize());
        }

        /**
         * Stores the band, rebuilds the buffer for the current page's format and schedules a
         * repaint.
         */
        public void setPrintable(PageBand printable) {    	
        	pageImage =  printable;
            layoutPage();
            repaint();
        }
        
        /**
         * Flushes the old buffer image and drops the buffer and its graphics so layoutPage can
         * allocate new ones.
         */
        public void releaseImage() {
            if (bufferImage != null) {
                bufferImage.flush();
            }
            bufferImage = null;
            if (bufferGraphics != null) {
                bufferGraphics.finalize();
            }
            bufferGraphics = null;
        }
        
        
        /**
         * Geometry cached by layoutPage and read by paint: page format, imageable box, combined
         * scale factor, scaled imageable size and scaled margins.
         */
        PageFormatSettings pageLayout;
        PageBox pageBox;
        double pageScaleFactor;
        PageBox paperBox;
        double pageWidth;
        double pageHeight;
        double marginX;
        double marginY;
        
            
        /**
         * Drops the buffer, page format, page band and paper box.
         */
        public void reset() {
            releaseImage();
            pageLayout = null;
            pageImage = null;
            paperBox = null;
        }

        // Computes the zoom factor that fits the paper height into the panel
        public void fitToHeight() {
           pageLayout = pageSource.getPage(pageIndex).getPageFormat();           
           pageBox = pageLayout.getImageableSize();
           paperBox = pageLayout.getPaperDimensions();
           zoomFactor = (float)(super.getHeight() / paperBox.getHeight().getValue());
        }
        
    	/**
    	 * Re-reads the format of the page at pageIndex on every call, so a page setup change takes
    	 * effect on the next layout.
    	 */
    	public void layoutPage() {
    		
    		releaseImage();
    		
            /*	Recompute the scaled page geometry and allocate a new buffer image.
             */
            pageLayout = pageSource.getPage(pageIndex).getPageFormat();            
            pageBox = pageLayout.getImageableSize();            
            paperBox = pageLayout.getPaperDimensions();            
        	// Fit factor times user zoom; with 0.7 and 1.2 the factor is 0.84, so paper 600 wide
        	// yields a buffer 504 pixels wide.
        	pageScaleFactor = zoomFactor * pageScale;            
        	pageWidth = pageBox.getWidth().getValue() * pageScaleFactor;
            pageHeight = pageBox.getHeight().getValue() * pageScaleFactor;            
        	double paperWidth = paperBox.getWidth().getValue() * pageScaleFactor;
            double paperHeight = paperBox.getHeight().getValue() * pageScaleFactor;        

            // The top margin is kept in marginX and the left margin in marginY; paint passes
            // marginY as x and marginX as y when drawing the margin frame.
            marginX = pageLayout.getTopMargin().getValue() * pageScaleFactor;
        	marginY = pageLayout.getLeftMargin().getValue() * pageScaleFactor;
            // Panel size and buffer size are both the scaled paper size truncated to whole pixels,
            // so the image fills the panel exactly.
            panelSize.setSize ((int)paperWidth, (int)paperHeight);
    		bufferImage = new BufferedImage((int)paperWidth, (int)paperHeight, BufferedImage.TYPE_INT_RGB);
    	}

    	/**
    	 * Redraws the whole page into the buffer on every paint: a white fill, then the band
    	 * printed as page index 0 under the scale, then the buffer is copied to the screen.
    	 */
    	public void paint(Graphics graphics) {
    		super.paint(graphics);            
            if (bufferImage == null) return;
    		bufferGraphics = (Graphics2D) bufferImage.getGraphics();           
    		bufferGraphics.setColor(java.awt.Color.white);
    		bufferGraphics.fillRect(0, 0, bufferImage.getWidth(), bufferImage.getHeight());
            // The scale is applied after the white fill, so the fill covers the full pixel buffer
            // while the band is drawn in unscaled page units.
            bufferGraphics.scale(pageScaleFactor, pageScaleFactor);                    		
            if (pageImage != null)
    			pageImage.print(bufferGraphics, pageLayout.toPageFormat(), 0);
    		bufferGraphics.dispose();
    		if (bufferImage != null)    		
    			graphics.drawImage(bufferImage, 0, 0, this);
    		
            // Margin
            graphics.setColor(java.awt.Color.lightGray);
            // Light gray frame for the imageable area, offset by the scaled margins.
            graphics.drawRect((int)marginY, (int)marginX, (int)pageWidth, (int)pageHeight);
            graphics.setColor(java.awt.Color.black);
            // Black frame inset by one pixel so its right and bottom edges stay inside the buffer.
            graphics.drawRect(0, 0, bufferImage.getWidth() - 1, bufferImage.getHeight() - 1);
            // Revalidates the scroll pane so a new panel size after a zoom or setup change updates
            // the scroll bars.
            scrollPane.invalidate();
            scrollPane.validate();            			
    	}        

    	/**
    	 * Returns the shared panelSize instance, not a copy.
    	 */
    	public synchronized java.awt.Dimension getPreferredSize() {
    		return panelSize;
    	}

    	public java.awt.Dimension getMaximumSize() {
    		return panelSize;
    	}

    	public java.awt.Dimension getMinimumSize() {
    		return panelSize;
    	}
}

    /**	A simple control panel for a PFPrintPreview.
     *	Contains buttons for firstPage, previousPage, nextPage, lastPage
     *	and print with the usual displaying the page number and number of
     *	pages views.
     */
    public class PFPrintPreviewToolBar extends javax.swing.JToolBar implements java.awt.event.ActionListener, com.zalbenix.utils.LocaleListener {
        private javax.swing.JButton firstButton = new javax.swing.JButton();
        private javax.swing.JButton lastButton = new javax.swing.JButton();
        private javax.swing.JButton nextButton = new javax.swing.JButton();
        private javax.swing.JButton previousButton = new javax.swing.JButton();
        private javax.swing.JButton zoomInButton = new javax.swing.JButton();
        private javax.swing.JButton zoomOutButton = new javax.swing.JButton();
        private javax.swing.JButton printButton = new javax.swing.JButton();
        private javax.swing.JButton closeButton = new JButton();
        private javax.swing.JButton setupButton = new JButton();
        private javax.swing.JTextField pageField = new javax.swing.JTextField();
        /**
         * Labels and tooltips come from the resource manager and are reloaded by refreshTooltips
         * when the locale changes.
         */
        private javax.swing.JLabel pageLabel = new javax.swing.JLabel(" " + ResourceManager.getResourceString("print.preview.page.label") + " ");
        protected javax.swing.JLabel pageCountLabel = new javax.swing.JLabel();
        private javax.swing.JLabel ofLabel = new javax.swing.JLabel(" " + ResourceManager.getResourceString("print.preview.page.of") + " ");

        PrintPreviewPanel printPanel = null;
        /**
         * Created on first use by getPageSetupDialog and reused afterwards.
         */
        PageSetupDialog pageSetupDialog = null;

        /**
         * Registers for locale changes; releaseResources removes the registration.
         */
        public PFPrintPreviewToolBar(PrintPreviewPanel ppp) {    	    	
            printPanel = ppp;

            buildButtons();

            // Listen to locale changes.
            XMLEditor.getInstance().addLocaleChangeListener(this);
        }

        /**
         * Each button gets an icon and tooltip from resource keys and an action command that
         * actionPerformed matches; the page field fires the goto command when Enter is pressed.
         */
        private void buildButtons() {
            setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

            firstButton.setIcon(loadIcon(ResourceManager.getResourceString("print.preview.first.page")));
            firstButton.setToolTipText(ResourceManager.getResourceString("print.preview.first.page.tooltip"));
            firstButton.setActionCommand("firstPage");
            firstButton.addActionListener(this);

            previousButton.setIcon(loadIcon(ResourceManager.getResourceString("print.preview.previous.page")));
            previousButton.setToolTipText(ResourceManager.getResourceString("print.preview.previous.page.tooltip"));
            previousButton.setActionCommand("previousPage");
            previousButton.addActionListener(this);

            nextButton.setIcon(loadIcon(ResourceManager.getResourceString("print.preview.next.page")));
            nextButton.setToolTipText(ResourceManager.getResourceString("print.preview.next.page.tooltip"));
            nextButton.setActionCommand("nextPage");
            nextButton.addActionListener(this);

            lastButton.setIcon(loadIcon(ResourceManager.getResourceString("print.preview.last.page")));
            lastButton.setToolTipText(ResourceManager.getResourceString("print.preview.last.page.tooltip"));
            lastButton.setActionCommand("lastPage");
            lastButton.addActionListener(this);

            zoomInButton.setIcon(loadIcon(ResourceManager.getResourceString("print.preview.zoom.in")));
            zoomInButton.setToolTipText(ResourceManager.getResourceString("print.preview.zoom.in.tooltip"));
            zoomInButton.setActionCommand("zoomIn");
            zoomInButton.addActionListener(this);

            zoomOutButton.setIcon(loadIcon(ResourceManager.getResourceString("print.preview.zoom.out")));
            zoomOutButton.setToolTipText(ResourceManager.getResourceString("print.preview.zoom.out.tooltip"));
            zoomOutButton.setActionCommand("zoomOut");
            zoomOutButton.addActionListener(this);

            printButton.setIcon(loadIcon(ResourceManager.getResourceString("print.preview.print")));
            printButton.setToolTipText(ResourceManager.getResourceString("print.preview.print.tooltip"));
            printButton.setActionCommand("print");
            printButton.addActionListener(this);

            setupButton.setIcon(loadIcon(ResourceManager.getResourceString("print.preview.pages.setup")));
            setupButton.setToolTipText(ResourceManager.getResourceString("print.preview.pages.setup.tooltip"));
            setupButton.setActionCommand("setupPages");
            setupButton.addActionListener(this);

            closeButton.setIcon(loadIcon(ResourceManager.getResourceString("print.preview.quit")));
            closeButton.setToolTipText(ResourceManager.getResourceString("print.preview.quit.tooltip"));
            closeButton.setActionCommand("close");
            closeButton.addActionListener(this);

            // Starts at page 1, matching pageIndex 0.
            pageField.setText("1");
            pageField.setColumns(3);
            pageField.setActionCommand("goto");
            pageField.addActionListener(this);

            add(firstButton);
            add(previousButton);
            add(nextButton);
            add(lastButton);
            add(zoomInButton);
            add(zoomOutButton);
            add(setupButton);
            add(printButton);
            add(closeButton);
            add(pageLabel);
            add(pageField);
            add(ofLabel);
            add(pageCountLabel);
        }

        /**
         * Drops every control and panel reference and unregisters the locale listener; the toolbar
         * cannot handle commands or locale changes afterward.
         */
        public void releaseResources() {
            firstButton = null;
            lastButton = null;
            nextButton = null;
            previousButton = null;
            zoomInButton = null;
            zoomOutButton = null;
            printButton = null;
            closeButton = null;
            setupButton = null;
            pageField = null;
            pageLabel = null;
            pageCountLabel = null;
            ofLabel = null;
            printPanel = null;
            pageSetupDialog = null;
            XMLEditor.getInstance().removeLocaleChangeListener(this);
        }

        /**	Set the "n" in "page m of n"...
         */
        public void setPageText(int pages) {
            // Writes the total page count into the label after "of".
            pageCountLabel.setText((new Integer(pages)).toString());
        }

        /**	Handles the toolbar commands (page navigation, zoom, print,
         *	page setup, close and go to page).
         */
        public void actionPerformed(java.awt.event.ActionEvent e) {
            String command = e.getActionCommand();
            if (debugEnabled) System.err.println("COMMAND : " + command);
            if (command.equals("nextPage")) {
                printPanel.nextPage();
                // Copies the clamped index back to the field as a one-based number, so it stays on
                // the last page's number when next is pressed at the end.
                pageField.setText((new Integer(printPanel.pageIndex + 1)).toString());
            } else if (command.equals("previousPage")) {
                printPanel.previousPage(); 
                pageField.setText((new Integer(printPanel.pageIndex + 1)).toString());
            } else if (command.equals("firstPage")) {
                printPanel.firstPage();
                pageField.setText((new Integer(printPanel.pageIndex + 1)).toString());
            } else if (command.equals("lastPage")) {
                printPanel.lastPage();
                pageField.setText((new Integer(printPanel.pageIndex + 1)).toString());
            } else if (command.equals("print")) {
                printPanel.print();
            } else if (command.equals("zoomIn")) {
                // Each click changes the zoom by 0.1, for example 1.0 -> 1.1; zoom out rounds to
                // tenths. setZoom ignores a result of zero or below.
                printPanel.setZoom(printPanel.getZoom() + 0.1f);
            } else if (command.equals("zoomOut")) {
                // Scales up by 10, subtracts one tenth and rounds back: 1.0 gives round(9)/10 =
                // 0.9, and 0.1 gives 0, which setZoom ignores.
                printPanel.setZoom(Math.round(printPanel.getZoom() * 10 - 1) / 10f);
            } else if (command.equals("close")) {
                // Type in the document determines the nature of the return
                Document document = getDocument();                
                // Source documents return to the source view with source decoration; any other
                // document returns to the XML editor with no decoration.
                if (document instanceof com.zalbenix.xmleditor.sourceview.XMLSourceDocument) {
                    document.putProperty("views.decoration", "views.source");
                    PaneSwitcher.convertSourceDocument(printPanel);                
                } else {                    
                    document.putProperty("views.decoration", "views.deco.none");
                    PaneSwitcher.switchToXMLEditor(printPanel);
                }
            } else if (command.equals("setupPages")) {                
                // A null result leaves the format, pages and field as they are.
                PageFormatSettings pft = getPageSetupDialog().showDialog();
                if (pft != null) {
                    // The pages are laid out again with the new format and the fresh page list
                    // replaces the panel's collection, then the view returns to page 1.
                    PrintManager printManager = PrintManager.getInstance();
                    printManager.setPageFormat(pft);
                    printManager.layoutPages();
                    // Again must be refreshed
                    printPanel.setPageSource(printManager.getPageList());
                    printPanel.setCurrentPageText(pageSource.getPageCount());
                    printPanel.pageIndex = 0;
                    pageField.setText("1");
                    // Refits the zoom to the new paper height and renders page 1 after the events
                    // already queued.
                    javax.swing.SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            pagePanel.fitToHeight();
                            updatePage();
                        }
                    });
                }
            } else if (command.equals("goto")) {
                // Text that is not an integer makes the constructor throw, which is swallowed so
                // pageNumber stays null and nothing happens; goToPage then checks the range.
                Integer pageNumber = null;
                try {
                    javax.swing.JTextField textField = (javax.swing.JTextField)e.getSource();
                    pageNumber = new Integer(textField.getText());
                } catch (Throwable t) {
                }
                if (pageNumber != null)
                    printPanel.goToPage(pageNumber.intValue());
            }
        }

        /**
         * The dialog is built once with the current page's format; later calls only load the
         * format of the page now shown.
         */
        private PageSetupDialog getPageSetupDialog() {
            if (pageSetupDialog == null) {
                pageSetupDialog = new PageSetupDialog(PrintPreviewPanel.this, pageSource.getPage(pageIndex).getPageFormat());
            } else {
                // Refresh the pagesettings
                pageSetupDialog.setPageFormat(pageSource.getPage(pageIndex).getPageFormat());
            }
            return pageSetupDialog;
        }


        /**
         * Resolves a resource path relative to this class; a null, empty or unfound name gives a
         * null icon, which leaves the button without one.
         */
        private ImageIcon loadIcon(String iconName) {
            if ((iconName != null) && (iconName.length() != 0)) {
                java.net.URL url = this.getClass().getResource(iconName);
                if (url != null)
                    return new ImageIcon(url);
                else
                    return null;
            } else
                return null;
        }

        /** Called when locale changes. Refresh all tooltips. */
        public void localeChanged(LocaleEvent event) {
            refreshTooltips();
        }

        /** Refresh all tooltips. */
        public void refreshTooltips() {
            firstButton.setToolTipText(ResourceManager.getResourceString("print.preview.first.page.tooltip"));
            previousButton.setToolTipText(ResourceManager.getResourceString("print.preview.previous.page.tooltip"));
            nextButton.setToolTipText(ResourceManager.getResourceString("print.preview.next.page.tooltip"));
            lastButton.setToolTipText(ResourceManager.getResourceString("print.preview.last.page.tooltip"));
            zoomInButton.setToolTipText(ResourceManager.getResourceString("print.preview.zoom.in.tooltip"));
            zoomOutButton.setToolTipText(ResourceManager.getResourceString("print.preview.zoom.out.tooltip"));
            printButton.setToolTipText(ResourceManager.getResourceString("print.preview.print.tooltip"));
            setupButton.setToolTipText(ResourceManager.getResourceString("print.preview.pages.setup.tooltip"));            
            closeButton.setToolTipText(ResourceManager.getResourceString("print.preview.quit.tooltip"));
            pageLabel.setText(" " + ResourceManager.getResourceString("print.preview.page.label") + " ");
            ofLabel.setText(" " + ResourceManager.getResourceString("print.preview.page.of") + " ");
        }
 } // PFPrintPreviewToolBar

	/**
	 * Returns the document only when it is an EditorDocument, otherwise null.
	 */
	public EditorDocument getXmlDocument() {		
		if (document instanceof EditorDocument) {
			return (EditorDocument)document;
		} else {
			return null;
		}		
	}

    public Document getDocument() {
        return document;
    }    
    
    /**
     * Returns the view state of either supported document type, or null for any other type.
     */
    public EditorSettings getEditorView() {
        if (document instanceof EditorDocument) {
            return ((EditorDocument) document).getViewState();
        } else if (document instanceof com.zalbenix.xmleditor.sourceview.XMLSourceDocument) {
            return ((com.zalbenix.xmleditor.sourceview.XMLSourceDocument) document).getViewState();
        }
        return null;
    }
        
	/**
	 * No-op: the preview keeps the document and view state given to open.
	 */
	public void setEditorView(EditorSettings workingSet) {			
	}
		
	public void setDocument(Document xmlDocument) {	
	}

	/**
	 * The preview exposes no tree, editor, node, element or caret listeners, so these return null
	 * or do nothing.
	 */
	public com.zalbenix.text.tree.XMLTree getTree() {
		return null;
	}

	public XmlEditor getEditor() {		
		return null;
	}

	public void addCaretListener(CaretListener listener) {		
	}

	public void removeCaretListener(CaretListener listener) {		
	}

	public void addTextListener(com.zalbenix.text.event.SelectionListener2 textListener) {		
	}

	public void removeTextListener(com.zalbenix.text.event.SelectionListener2 textListener) {		
	}

	public XmlEditorModel getSelectedNode() {		
		return null;
	}

	public XmlElement getCurrentElement() {		
		return null;
	}

	public EditableElement getEditableElement() {		
		return null;
	}

	public void setDocumentText(XmlElement xmlElement) {		
	}	

	/**
	 * Always reports the preview as unmodified.
	 */
	public boolean isModified() {		
		return false;
	}

	public void grabFocus() {		
	}

	public void requestFocus() {		
	}

	public com.zalbenix.xml.SourceLocation getXmlDocument2() {
		return null;
	}

	/**
	 * Returns this panel as the component to place in the editor window.
	 */
	public Component getComponent() {		
		return this;
	}

	/**
	 * No selection exists: text is empty and caret and selection positions are -1.
	 */
	public String getSelectedText() {		
		return "";
	}

	public void setSelectionOffset(int offset) {		
	}

	public int getCaretPosition() {		
		return -1;
	}

	public void setCaretPosition2(int offset) {		
	}

	public int getSelectionStart() {		
		return -1;
	}

	public int getSelectionEnd() {		
		return -1;
	}

	public void setSelectionStart(int offset) {		
	}

	public void setSelectionEnd(int offset) {		
	}

	public void copy() {		
	}

	public void cut() {		
	}

	public void replaceSelection(String str) {		
	}

    /**
     * Applies the stylesheet in print mode only for an EditorDocument; in every case the pages are
     * laid out again and the count is read from the current page collection.
     */
    public void setStyleSheet(StyleResolver stylesheet) {        
        if (getXmlDocument() != null) {
            stylesheet.setPrintMode(true);
            getXmlDocument().changeCSS(stylesheet);
        }        
        // Re-layout the pages
       PrintManager.getInstance().layoutPages();
       setCurrentPageText(pageSource.getPageCount());
       // Re-renders the current page index after the events already queued; the index is not
       // reset, so it may point past a shorter new layout.
       javax.swing.SwingUtilities.invokeLater(new Runnable() {
           public void run() {
               updatePage();
           }
       });       

    }

	/**
	 * Registers this panel with the dialog director, has it update the dialogs for this panel,
	 * then sets the view menu items for it.
	 */
	public void releaseResources() {
        XMLEditor.getInstance().getDialogDirector().registerComponent(this);
        XMLEditor.getInstance().getDialogDirector().updateDialogs(this);

	    //	Set the menu items to the viewType
	    XMLEditor.setViewMenuItems(this);
	}

	/**
	 * Undoes the dialog director registration made in releaseResources.
	 */
	public void flushPending() {
		XMLEditor.getInstance().getDialogDirector().unregisterComponent(this);		
	}

	/**
	 * No undo, redo, paste, selection or editing is offered in the preview.
	 */
	public boolean canUndo() {		
		return false;
	}

	public boolean canRedo() {		
		return false;
	}

	public boolean isReadOnly() {		
		return false;
	}

	public boolean canPaste(Transferable transferable) {		
		return false;
	}

	public boolean hasSelection() {		
		return false;
	}

	public XmlElement[] getSelectedElementsOfContext() {		
		return null;
	}

	public void insertNodes(XmlElement[] xmlElements) {		
	}

	/**
	 * Text, regex and node searches find nothing: -1 or null.
	 */
	public int findText(String str, int offset, int searchDirection, boolean caseSeared) {
		return -1;		
	}

	public REMatch findRegex(String regularExpression, int position, RESyntax resyntax, boolean direction) {		
		return null;
	}

	public XmlElement findNextNode(String str, XmlElement xmlElement, int startPos, boolean caseSeared) {		
		return null;
	}

	public XmlElement findPreviousNode(String str, XmlElement xmlElement, int startPos, boolean cs) {		
		return null;
	}

	public XmlElement findNodeNamed(String nodeName, XmlElement xmlElement, int startPos, boolean isNext) {		
		return null;
	}

	/**
	 * No offset or node is editable or visible in the preview.
	 */
	public boolean isOffsetEditable(int offset) {
		return false;
	}

	public boolean isNodeEditable(XmlElement xmlElement) {		
		return false;
	}

	public boolean isOffsetVisible(int offset) {
		return false;
	}
    
} // PrintPreviewPanel
