/*
 * Runs an XSL stylesheet over the editor's current document, then shows the HTML result in an
 * embedded pane, opens it in an external browser or command, or writes it to a file the user
 * picks. Preview starts at previewXSL, which picks externalPreview or internalPreview from a
 * setting. The internal path writes a temporary copy and starts a Transformer thread that
 * transforms into a byte buffer. That buffer goes through readInputStream to a StreamPageLoader,
 * which builds a new pane on the event thread and reads the HTML into it. Export hands the same
 * inputs to an ExportXSLRunner thread that writes straight to the chosen file. The temporary pool,
 * file chooser and locale are static and shared by every dialog, while Transformer reads the
 * baseDir field that internalPreview sets before starting it.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.BrowseField;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.BrowserLauncher;
import com.zalbenix.utils.ExtensionFileFilter;
import com.zalbenix.utils.CommandExecutor;
import com.zalbenix.utils.NamedThread;
import com.zalbenix.utils.TemporaryFilesPool;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.debug.DebugLog;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.help.HelpFrame;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;
import com.zalbenix.xmleditor.xml.ExportXSL;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.net.URL;
import java.util.Date;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;

import org.xml.sax.InputSource;

public class XslPreviewDialog extends JDialog implements
							 HyperlinkListener,
							 LocaleListener, UILafActionListener
{

    /**
     * Shared by all dialogs. getTemporaryFilesPool creates it on first use, and
     * cleanUpTemporaryFilesPool empties it without dropping the instance.
     */
    static TemporaryFilesPool temporaryFilesPool= null;


    /**
     * StreamPageLoader replaces this before each streamed page, so code must read the field each
     * time rather than keep an old reference to the pane.
     */
    protected JEditorPane html;
    /**
     * Viewport of the preview scroller; recreatePreviewPane swaps the pane inside it.
     */
    protected JViewport    vp;
    /**
     * Log shown in the "processor" tab. getProcessorOutput wraps it as a PrintStream, and
     * Transformer clears it at the start of each run.
     */
    protected JTextArea    processorOutput;
    protected JButton      save_jbutton;
    protected JButton      cancel_jbutton;
    protected JButton      printButton;
    protected JButton      previewButton;
    protected JButton      exportButton;
    /**
     * Its text is the stylesheet path or system id that preview, export and getBaseDir read.
     */
    protected BrowseField  styleSheet;

    /**
     * Set by setInputFiles and read only by transform.
     */
    protected String xmlfile, xslfile;
    /**
     * Base directory handed to the transform by Transformer. internalPreview sets it from the
     * stylesheet's parent directory before starting the thread.
     */
    protected File  baseDir;
    protected InputStream inputStream;
    protected InputSource inputSource;


    /**
     * HTMLFilter is created lazily by either chooser getter and reused afterwards, matching the
     * "html" extension.
     */
    protected ExtensionFileFilter HTMLFilter,
	XSLFilter;
    /**
     * Captured when the dialog is built. It supplies the current document, the parent frame for
     * messages and the fallback temporary pool.
     */
    protected XMLEditor editor=XMLEditor.getInstance();

    /**
     * One chooser shared by all dialogs. localeChanged sets it to null so the next getter builds a
     * new one with text in the new locale.
     */
    protected static JFileChooser _filechooser;
    public final static String HTML_EXTENSION=".html";
    /**
     * Assigned once in the static block at the end of the class and passed to every DebugLog call
     * here.
     */
    final static int logId;



    /**
     * Static, so a locale change in one dialog changes the resource language for every dialog
     * built afterwards.
     */
    protected static Locale myLoc=Locale.getDefault();


    /**
     * Uses a default size of 640 by 460.
     */
    public XslPreviewDialog(Frame f, boolean modal) {
	this(f, modal, new Dimension(640, 460));
    }





    /**
     * The size is set before setLocationRelativeTo so that centering over the frame uses the final
     * size.
     */
    public XslPreviewDialog(Frame f, boolean modal, Dimension size) {

        super(f, ResourceManager.getResourceString(myLoc, "previewframe.dialogtitle"), modal);


	getContentPane().setLayout(new BorderLayout());

	getContentPane().add("Center", createCenterPanel());
	getContentPane().add("South", createButtonPanel());


	setSize(size);

	setHelpInfo();
	setLocationRelativeTo(f);

    }



    /**
     *  This is the center panel of the dialog.
     *
     *@return    The centerPanel
     */
    JComponent createCenterPanel() {

	// Two tabs: "preview" holds the HTML pane in a scroller, and "processor" holds the read-only
	// transform log.
	JTabbedPane centerPanel = new JTabbedPane();

	centerPanel.setBorder(BorderFactory.createEtchedBorder());

	html=createEditorPane();

	JScrollPane scroller = new JScrollPane();

	vp = scroller.getViewport();
	vp.add(html);
	vp.setBackingStoreEnabled(true);

	centerPanel.add("preview", scroller);


	JPanel processorPanel=new JPanel(new BorderLayout());

	processorOutput= new JTextArea( );
	processorOutput.setFont(new Font("Monospaced", Font.PLAIN, 12));

	JScrollPane scrollerMes = new JScrollPane(processorOutput);

	processorOutput.setEditable(false);

	processorPanel.add(scrollerMes, "Center");



	centerPanel.add("processor", processorPanel);

	return centerPanel;
    }





    /**
     * Detaches the old pane from hyperlink events and from the viewport, then installs a new one.
     * This lets every streamed page start with a fresh document and editor kit. createEditorPane
     * registers the listener on the new pane.
     */
    private void recreatePreviewPane() {
	if (html!=null) {
	    html.removeHyperlinkListener(this);
	    vp.remove(html);
	}

	html=createEditorPane();
	vp.add(html);


    }


    /**
     * Clicked links in the preview reach hyperlinkUpdate because this dialog is added as the
     * listener.
     */
    public JEditorPane createEditorPane() {

	JEditorPane result=new JEditorPane();
	result.setEditable(false);
	result.addHyperlinkListener(this);


	return result;
    }



    JPanel createButtonPanel() {
	// GridLayout with zero rows and one column stacks what is added: the stylesheet field above a
	// single row of buttons.
	JPanel buttonPanel = new JPanel(new GridLayout(0, 1));
	buttonPanel.setBorder(BorderFactory.createEtchedBorder());


	// Replaces the border set just above with an etched border plus 10 pixels of padding on each
	// side.
	buttonPanel.setBorder(BorderFactory.createCompoundBorder(
	      BorderFactory.createEtchedBorder(), BorderFactory.
	      createEmptyBorder(10, 10, 10, 10)));


        styleSheet=new BrowseField(ResourceManager.getResourceString(myLoc, "xslprocessing.stylesheetlabel"),
                                   "", ResourceManager.getResourceString(myLoc, "xslprocessing.browse") + "..." );
	styleSheet.addButtonListener(new ActionListener() {
					 public void actionPerformed(ActionEvent ev) {
					     chooseStyleSheetFile();
                    }
              });

	// Editable, so a path or URL can be typed as well as chosen with the browse button.
	styleSheet.setEditable(true);

	buttonPanel.add(styleSheet);



	JPanel buttonSubPanel=new JPanel();


	previewButton=new JButton(ResourceManager.getResourceString(myLoc, "xslprocessing.previewlabel"));
	previewButton.addActionListener(new ActionListener() {
					    public void actionPerformed(ActionEvent ev) {
                // Preview and Export both treat a null or empty field as "no stylesheet" and show
                // a prompt instead of running.
                String afilename=styleSheet.getText();
					    System.out.println( "Style " + afilename ) ;
					    if (afilename==null || afilename.length()==0)
                    messageSelectStyle();
					    else
                    previewXSL(afilename);
                    }
              });
	buttonSubPanel.add(previewButton);

	exportButton=new JButton(ResourceManager.getResourceString(myLoc, "xslprocessing.exportlabel"));
	exportButton.addActionListener(new ActionListener() {
					    public void actionPerformed(ActionEvent ev) {
                String afilename=styleSheet.getText();
					    if (afilename==null || afilename.length()==0)
                    messageSelectStyle();
					    else
                    exportXSL(afilename);
                    }
              });
	buttonSubPanel.add(exportButton);


	// getPrintButton returns null here, so no print button is added unless a subclass returns one.
	// localeChanged checks for null for the same reason.
	printButton=getPrintButton();
	if (printButton!=null)
	    buttonSubPanel.add(printButton);

	save_jbutton  = new JButton(ResourceManager.getResourceString(myLoc, "previewframe.savebutton"));

	save_jbutton.addActionListener(
				       new ActionListener() {
					   public void actionPerformed(ActionEvent ev) {


					       saveContents();
					   }
				       }
				       );

	buttonSubPanel.add(save_jbutton);


	cancel_jbutton = new JButton(ResourceManager.getResourceString(myLoc, "previewframe.closebutton"));

	cancel_jbutton.addActionListener(
					 new ActionListener() {
					     public void actionPerformed(ActionEvent ev) {
						 dispose();
					     }
					 }
					 );
	buttonSubPanel.add(cancel_jbutton);
	buttonPanel.add(buttonSubPanel);

	return buttonPanel;

    }


    /**
     * Hook for a print button; a non-null result is added to the button row and relabelled on
     * locale change.
     */
    public JButton getPrintButton() {
	    return null;
    }


    protected void messageSelectStyle() {
        JOptionPane.showMessageDialog(this, ResourceManager.getResourceString(myLoc, "xslprocessing.selectstylesheet"));
    }


    /**
    *  Create a filechooser for saving a HTML file.
    *
    * @return    The fileChooser value
    */
    protected JFileChooser getHTMLFileChooser() {
        // The first call creates the chooser at the working directory, and later calls reset its
        // filters. Either way it ends with the accept-all filter and the HTML filter, whose
        // description is re-read from resources for the current locale each time.
        if (_filechooser == null) {
	    _filechooser = new JFileChooser(new File("."));
	}
	else {
	    _filechooser.resetChoosableFileFilters();
	    if (HTMLFilter!=null)
		_filechooser.removeChoosableFileFilter(HTMLFilter);
	 }

	_filechooser.addChoosableFileFilter(_filechooser.getAcceptAllFileFilter());
	if (HTMLFilter==null) {
		HTMLFilter=new ExtensionFileFilter();
		HTMLFilter.addExtension("html");
	}
	HTMLFilter.setDescription(ResourceManager.getResourceString(myLoc, "xmleditor.action.htmldescription"));

	_filechooser.addChoosableFileFilter(HTMLFilter);


	return _filechooser;
    }


    /**
     * Used by export. It builds the same shared chooser with the same filter set as
     * getHTMLFileChooser.
     */
    protected JFileChooser getOutputFileChooser() {
        if (_filechooser == null) {
	    _filechooser = new JFileChooser(new File("."));
	}
	else {
	    _filechooser.resetChoosableFileFilters();
	    if (XSLFilter!=null)
		_filechooser.removeChoosableFileFilter(XSLFilter);
	    if (HTMLFilter!=null)
		_filechooser.removeChoosableFileFilter(HTMLFilter);
	 }


	_filechooser.addChoosableFileFilter(_filechooser.getAcceptAllFileFilter());

	if (HTMLFilter==null) {
	    HTMLFilter=new ExtensionFileFilter();
	    HTMLFilter.addExtension("html");
	}
	HTMLFilter.setDescription(ResourceManager.getResourceString(myLoc, "xmleditor.action.htmldescription"));
	_filechooser.addChoosableFileFilter(HTMLFilter);




	return _filechooser;
    }

    /**
     * If the chooser returns null (cancelled), the field keeps its old text. Otherwise the chosen
     * file's system id becomes the stylesheet value.
     */
    public void chooseStyleSheetFile() {
        ResourceManager resman = ResourceManager.getInstance();
        XmlEditorSettings settings = XmlEditorSettings.getInstance();

        HistoryInfo history_info = ChooserDialogs.chooseXslFile (XMLEditor.getInstance().getFrame(), resman, settings);
        if (history_info != null)
        {
            styleSheet.setText(history_info.getSystemID());

        }
    }


    /**
     * The help key is disabled first and enabled again at the end so the binding is registered
     * afresh. The close button's text is set twice, and the later xslprocessing key is the one
     * that shows. Only HTMLFilter's description is refreshed when the chooser is next built.
     */
    public void localeChanged(LocaleEvent e) {
	disableHelpInfo();
	myLoc=e.getLocale();


	setTitle(ResourceManager.getResourceString(myLoc, "previewframe.dialogtitle"));
	save_jbutton.setText(ResourceManager.getResourceString(myLoc, "previewframe.savebutton"));
	cancel_jbutton.setText(ResourceManager.getResourceString(myLoc, "previewframe.closebutton"));

	_filechooser=null;


	cancel_jbutton.setText(ResourceManager.getResourceString(myLoc, "xslprocessing.closebutton"));
	styleSheet.setLabel(ResourceManager.getResourceString(myLoc, "xslprocessing.stylesheetlabel"));
	previewButton.setText(ResourceManager.getResourceString(myLoc, "xslprocessing.previewlabel"));
	exportButton.setText(ResourceManager.getResourceString(myLoc, "xslprocessing.exportlabel"));

	if (printButton!=null)
	    printButton.setText(ResourceManager.getResourceString(myLoc, "previewframe.printbutton"));


	setHelpInfo();
    }


    /**
     * Binds the help key for this dialog to the "xslpreview" topic.
     */
    protected void setHelpInfo() {
	HelpFrame.getInstance().enableHelpKey(this, "xslpreview");
    }


    protected void disableHelpInfo() {
	HelpFrame.getInstance().disableHelpKey(this);
    }



    /**
     * Deletes the pool's files if a pool exists, but keeps the pool object for later previews.
     */
    public void cleanUpTemporaryFilesPool()
    {
        if (temporaryFilesPool != null)
            temporaryFilesPool.cleanUp ();
    }

    /**
     * The first call picks the pool. If the setting xmleditor.ini.xslt.tmpdir is non-null, a new
     * pool is made in that directory; otherwise the editor's own pool is shared. The result is
     * cached in the static field, so that first choice holds for all dialogs afterwards.
     */
    TemporaryFilesPool getTemporaryFilesPool()
    {
        if (temporaryFilesPool==null) {
            final String strTempoDir =
            XmlEditorSettings.getInstance().getPropertyAsString ("xmleditor.ini.xslt.tmpdir");

            if (strTempoDir != null){
                temporaryFilesPool=new TemporaryFilesPool(strTempoDir);
            }
            else {
                temporaryFilesPool=editor.getTemporaryFilesPool();
            }
        }
        return temporaryFilesPool;

    }


    /**
     *  Save the contents of the displayed document to a HTML file.
     */
    protected void saveContents() {
	// Saves nothing when the pane has no document.
	Document doc = html.getDocument();

	if (doc==null)
	    return;


	JFileChooser fc=getHTMLFileChooser();

	fc.setDialogTitle(ResourceManager.getResourceString(myLoc, "previewframe.savetitle"));

	// An empty File clears the file name left over from an earlier save.
	fc.setSelectedFile(new File(""));

	if( fc.showSaveDialog(this)==JFileChooser.APPROVE_OPTION ) {
	    String name=fc.getSelectedFile().getAbsolutePath();

	    FileOutputStream fileoutputstream = null;
	    BufferedWriter bufferedwriter = null;

	    try {

			fileoutputstream = new FileOutputStream(name);
			bufferedwriter = new BufferedWriter(new OutputStreamWriter(fileoutputstream));
			// Writes the whole document, from offset 0 to its length, through the pane's current
			// editor kit. The output format is therefore the one set by the last page load.
			html.getEditorKit().write(bufferedwriter, doc, 0, doc.getLength());

			bufferedwriter.flush();
			bufferedwriter.close();
	    }

	    catch(Exception e) {

		// A failed save is logged and reported in a message.
		DebugLog.writeLog(logId,"Exception in Save: " + e);
		JOptionPane.showMessageDialog(this,
					      ResourceManager.getResourceString("xmleditor.previewxsl.exception.occured")
					      + ":" + e.getMessage(),
					      ResourceManager.getResourceString("xmleditor.exception.title"),
					      JOptionPane.ERROR_MESSAGE);
	    }
	    finally {
		// Closing the writer also closes the file stream under it, so the stream is closed
		// directly only when the writer was never built.
		try {
		    if (bufferedwriter!=null)
			bufferedwriter.close();
		    else if (fileoutputstream!=null)
			fileoutputstream.close();
		} catch(IOException ignored) {
		}
	    }

	}
    }



    /**
     *@param  url  The URL to open
     */
    public void setCurrentURL(URL url) {
	// Loads the URL through the same path as a clicked link.
	linkActivated(url);
    }


    /**
     *@param  is  The input stream
     */
    public void readInputStream(InputStream is, String contentType) {
	// Transformer calls this from its worker thread. The current cursor is saved so
	// StreamPageLoader can restore it after the wait cursor.
	Cursor cursor = html.getCursor();
	Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	html.setCursor(waitCursor);
	// The page is parsed on the event dispatch thread. StreamPageLoader restores the
	// saved cursor in its finally block.
	SwingUtilities.invokeLater(new StreamPageLoader(is, cursor, contentType));
    }


    public void hyperlinkUpdate(HyperlinkEvent e) {
	// Only a click (ACTIVATED) loads a page; entering or leaving a link is ignored.
	if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED)
	    linkActivated(e.getURL());
    }


    protected void linkActivated(URL url) {
	// Shows the wait cursor and queues a PageLoader with the saved cursor. A null URL only
	// restores the cursor.
	Cursor cursor = html.getCursor();
	Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	html.setCursor(waitCursor);

	SwingUtilities.invokeLater(new PageLoader(url, cursor));
    }



    /**
     * Stores both file names and starts a transform at once; a null XML file makes transform only
     * log and return.
     */
    public void setInputFiles(String xmlfile,
				String xslfile) {
	this.xmlfile=xmlfile;
	this.xslfile=xslfile;

	transform();
    }


    /**
     * File-based preview. If the XML file cannot be opened, the failure is logged and nothing is
     * shown to the user. The transform runs on its own thread and uses the baseDir field as it
     * stands, which this method does not set.
     */
    protected void transform() {


	if (xmlfile==null) {
	       DebugLog.writeLog(logId,"transform on xmlfile==null");
		return;
	}


	try {
            inputStream    = new FileInputStream(xmlfile);
	}
	catch(Exception e) {
	    DebugLog.writeLog(logId,"Exception in transform " + e);
	    return;
	}
	inputSource    = new InputSource(inputStream);
	Runnable r= new Transformer(inputSource,
				       FileUtils.toInputSource(xslfile)
				       );
	Thread t=new NamedThread(r, "XMLEditor.PreviewFrame.Transformer");
	t.start();

    }





    /**
     *@return    The processorOutput value
     */
    protected PrintStream getProcessorOutput(){
	// Each call wraps the text area in a new PrintStream that writes into the log.
	return GuiUtils.createPrintStream(processorOutput);
    }



    public void previewXSL(String xslfileURL) {


        // Does nothing when no document is open in the editor.
        if (editor.getCurrentDocument()==null)
            return;

        // The two named values choose the external path; any other value, including null, gives
        // the internal pane.
        final Object strBrowserUsed =
    	XmlEditorSettings.getInstance().getProperty("xmleditor.ini.browser");


    System.err.println("previewXSL property=" + strBrowserUsed);
        if("xmleditor.ini.externalbrowser".equals(strBrowserUsed)
                || "xmleditor.ini.commandbrowser".equals(strBrowserUsed)) {
            externalPreview(xslfileURL, editor.getCurrentDocument(),strBrowserUsed);
        }
        else {
            internalPreview(xslfileURL, editor.getCurrentDocument());
        }


    }



    private String toUrlString(String filename) {
        String url=null;
        try {
           url=FileUtils.toUrl(filename).toString();
        } catch(Exception e) {
            System.err.println("exc: " + e);
            System.err.println("file: " + filename);
            url="file:///" + FileUtils.toSlashPath(filename,false);

        }
        return url;

    }



    /**
     * Writes a temporary copy and transforms it into a separate temporary .html file, logging each
     * URL. It then opens the result with the browser launcher or the configured command. Any
     * exception shows a message, and the finally block resets the exporter on both paths.
     */
    public void externalPreview(String xslfileURL, EditorDocument ed,
                                Object browserSetting) {
        File tempfileInp = null;
        File tempfileOut = null;
        ExportXSL exporter=null;

        try {
            tempfileInp=getTemporaryFilesPool().createTempFile();
            // The copy is written from the editor's document through its edit context, so the
            // transform sees the document as the editor holds it.
            ed.getEditContext().writeToStream(ed.getViewState(), ed,
                    new FileOutputStream(tempfileInp));

                tempfileOut=getTemporaryFilesPool().createNamedTempFile(HTML_EXTENSION);


                exporter=new ExportXSL();
                String inputURL   = toUrlString(tempfileInp.getCanonicalPath());
                String xslURL     = toUrlString(xslfileURL);
                String outputURL  = toUrlString(tempfileOut.getCanonicalPath());

                PrintStream processorOutput =getProcessorOutput();
                processorOutput.println("Transform started on " +
                                            (new Date()) + "\n");
                processorOutput.println("  xmlURL: " + inputURL);
                processorOutput.println("  xslURL: " + xslURL);
                processorOutput.println("  outURL: " + outputURL);

                exporter.transform(toDocumentSource(tempfileInp, ed),
                                   FileUtils.toInputSource(xslURL),
                                    new FileOutputStream(tempfileOut),
                                    processorOutput,
                                    getBaseDir()
                                    );

                processorOutput.println("\nTransform ended on " +
                                            (new Date()) + "\n");

                if("xmleditor.ini.externalbrowser".equals(browserSetting)) {
                    processorOutput.println("\nLaunching browser on "+ outputURL);
                    BrowserLauncher.openURL(outputURL);
                }
                else {
                    String strCommand = XmlEditorSettings.getInstance().getPropertyAsString("xmleditor.ini.commandbrowser.command");
                    processorOutput.println("\nLaunching "+ strCommand);
                    processorOutput.println("\non "+ outputURL);
                    // Passes one placeholder and value pair to CommandExecutor: "{url}" paired
                    // with the output file's URL.
                    String args[] = new String[1];
                    String vars[] = new String[1];
                    args[0] = "{url}";
                    vars[0] = outputURL;

                    int result = CommandExecutor.execute(strCommand, args, vars);
                    // A negative result counts as a failed launch, and the output is opened with
                    // the browser launcher instead.
                    if (result < 0) {
                        processorOutput.println("Launching failed faling back on BrowserLauncher");
                        BrowserLauncher.openURL(outputURL);
                    }
             }


        } catch(Exception e) {
            System.err.println("Exception in externalPreview: " + e);
            JOptionPane.showMessageDialog(this,
                                          ResourceManager.getResourceString("xmleditor.previewxsl.exception.occured")
                                          + ":" + e.getMessage(),
                                          ResourceManager.getResourceString("xmleditor.exception.title"),
                                          JOptionPane.ERROR_MESSAGE);
            return;
        }

        finally{
            if (exporter!=null)
                exporter.reset();
        }
    }


    /**
     * Writes the current document to a temporary file, read under the document's own system id as
     * export does. The transform then runs on its own thread, and the HTML result is loaded through
     * readInputStream.
     */
    public void internalPreview(String xslfileURL, EditorDocument ed) {

        try {


            File tempfileInp=getTemporaryFilesPool().createTempFile();

            ed.getEditContext().writeToStream(ed.getViewState(), ed,
                    new FileOutputStream(tempfileInp));
            // Must be stored before the thread starts, because Transformer reads this field rather
            // than taking the directory as an argument.
            baseDir=getBaseDir();
            new NamedThread(new Transformer(toDocumentSource(tempfileInp, ed), FileUtils.toInputSource(xslfileURL)),
                    "XMLEditor.PreviewFrame.Transformer").start();


        } catch(Exception e) {

            JOptionPane.showMessageDialog(this,
                                          ResourceManager.getResourceString("xmleditor.previewxsl.exception.occured")
                                          + ":" + e.getMessage(),
                                          ResourceManager.getResourceString("xmleditor.exception.title"),
                                          JOptionPane.ERROR_MESSAGE);
            return;

        }



    }
    /**
     *
     *@return    The baseDir value
     */
    protected File getBaseDir() {
        // Parent directory of the stylesheet field's text, used as the base directory for every
        // transform started here.
        return FileUtils.getParentDirectory(styleSheet.getText());
    }





    /**
     * The temporary copy of the document, read under the document's own system id, so that a
     * relative DTD or entity resolves beside the document; a new document keeps the copy's.
     */
    protected InputSource toDocumentSource(File copy, EditorDocument ed) throws Exception {
        String location = ed.getViewState().getTitle();
        InputSource source = new InputSource(new FileInputStream(copy));
        // For example, a document whose title is empty gets the temporary copy's path as its
        // system id, turned into a URI.
        source.setSystemId(FileUtils.toUri(location != null && location.length() > 0 ? location : copy.toString()).toString());
        return source;
    }

    public void exportXSL(String xslfileURL) {

	File outputFile;

	// Returns without doing anything when no document is open or the save dialog is not approved.
	EditorDocument currentDocument=editor.getCurrentDocument();
	if (currentDocument==null)
	    return;

	JFileChooser choose=getOutputFileChooser();

	int result=choose.showSaveDialog(this);
	if (result!=JFileChooser.APPROVE_OPTION) {
	    return;
	}

	outputFile=choose.getSelectedFile();

	// Only an explicit No stops the export. Yes, or closing the confirmation, goes on and
	// overwrites the file.
	if (outputFile!=null && outputFile.exists()) {
		result=JOptionPane.showConfirmDialog(this,
			ResourceManager.getResourceString("xmleditor.exportxsl.overwrite"),
			ResourceManager.getResourceString("global.warning"),
			JOptionPane.YES_NO_OPTION
		);

		if (result==JOptionPane.NO_OPTION)
		    {
		    GuiUtils.beep2();
		    return;
		    }

	   }

	try {
	    File tempfileInp=getTemporaryFilesPool().createTempFile();

	    currentDocument.getEditContext().writeToStream(
		    currentDocument.getViewState(),
		    currentDocument,
		    new FileOutputStream(tempfileInp));


	    // The output FileOutputStream is opened here, on the calling thread, so the target file is
	    // created or truncated before the transform runs. An exception while opening it is caught
	    // below.
	    Runnable  runner= new ExportXSLRunner( toDocumentSource(tempfileInp, currentDocument),
					     FileUtils.toInputSource(xslfileURL),
					     new FileOutputStream(outputFile),
					     getBaseDir()
					     );

	    Thread t=new NamedThread(runner, "ExportXSL");
	    t.start();

	} catch(Exception e) {
	    System.err.println("ExportXSL: " + e );
	    JOptionPane.showMessageDialog(this,
					  ResourceManager.getResourceString("xmleditor.previewxsl.exception.occured")
					  + ":" + e.getMessage(),
					  ResourceManager.getResourceString("xmleditor.exception.title"),
					  JOptionPane.ERROR_MESSAGE);

	    e.printStackTrace();
	}
    }






    /**
     * Nothing needs preparing before a look-and-feel change.
     */
    public void beforeLAFAction() {


    }


    public void afterLAFAction() {
	// Updates every child for the new look and feel. pack then resizes to the preferred size,
	// replacing the size given at construction.
	SwingUtilities.updateComponentTreeUI(this);
	pack();

    }

    /**
     * Static entry used by StreamPageLoader to replace the preview pane.
     */
    static void recreatePreview(XslPreviewDialog previewFrame) {
	previewFrame.recreatePreviewPane();
    }




    /**
     *  Runs an XSL transformation into an output stream.
     */
    protected class ExportXSLRunner implements Runnable {

	/**
	 * Both sources, the output stream and the base directory are fixed at construction and passed
	 * unchanged to ExportXSL.transform.
	 */
	private InputSource xmlSource;
	private InputSource xslSource;
	private File        baseDir;
	private OutputStream output;


	public ExportXSLRunner(
		       InputSource xmlSource,
		       InputSource xslSource,
		       OutputStream output,
		       File baseDir) {

	    this.xmlSource=xmlSource;
	    this.xslSource=xslSource;
	    this.output=output;
	    this.baseDir=baseDir;

	}


	/**
	 * Runs on the ExportXSL thread. A failure shows a message over the editor's frame and prints
	 * the stack trace, and the exporter is reset in every case.
	 */
	public void run() {

	    ExportXSL exporter=null;
	    try {

		  exporter=new ExportXSL();
		  PrintStream processorOutput = getProcessorOutput();
			  processorOutput.println("Transform started on " +
						  (new Date()) + "\n");

		  exporter.transform(xmlSource, xslSource, output, processorOutput, baseDir);

		  processorOutput.println("\nTransform ended on " +
						  (new Date()) + "\n");

	    }
	    catch(Exception e) {

		  JOptionPane.showMessageDialog(editor.getFrame(),
				  ResourceManager.getResourceString("xmleditor.previewxsl.exception.occured")
				  + ":\n" + e,
				  ResourceManager.getResourceString("xmleditor.exception.title"),
				  JOptionPane.ERROR_MESSAGE);

		  e.printStackTrace();
		  return;
	    }
	    finally {
		if (exporter!=null)
		    exporter.reset();
	    }
	}
    }


    /**
     *  Loads a page from a stream into a freshly created preview pane.
     */
    protected class StreamPageLoader implements Runnable {
	Cursor savedCursor;
	String contentType;

	InputStream pageStream;

	StreamPageLoader(InputStream in, Cursor cursor, String contentType) {
	    this.pageStream = in;
	    this.contentType=contentType;
	    this.savedCursor = cursor;
	}

	public void run() {

	    // Builds a new pane first, so the document and kit from the previous load are discarded
	    // before reading.
	    recreatePreview(XslPreviewDialog.this);

	    // The kit comes from the content type; Transformer passes "text/html".
	    EditorKit editorKit = html.getEditorKitForContentType(contentType);
	    html.setEditorKit(editorKit);

	    Document doc = html.getDocument();

	    // Don't read in a 'charset' tag when loading
	    doc.putProperty("IgnoreCharsetDirective",
			    Boolean.TRUE);



	    try {
		// Reads the whole stream into the new, empty document at offset 0.
		editorKit.read(pageStream, doc, 0);

	    } catch (Exception ex) {
		GuiUtils.beep2();

		JOptionPane.showMessageDialog(XMLEditor.getInstance().getFrame(),
				ResourceManager.getResourceString("xmleditor.previewxsl.exception.occured")
				+ ":"+ ex.getMessage(),
				ResourceManager.getResourceString("xmleditor.exception.title"),
				JOptionPane.ERROR_MESSAGE);

		DebugLog.logExceptionAt(logId, ex);

	    } finally {
		    // Restores the cursor and repaints whether or not the read succeeded.
		    html.setCursor(savedCursor);
		    html.getParent().repaint();
	    }

	}
    }


  /**
   *  Loads a URL into the preview pane.
   */
  protected class PageLoader implements Runnable {

	/**
	 * run executes twice per load: once with a URL to load the page, then once with the URL set to
	 * null to restore the cursor.
	 */
	Cursor savedCursor;
	URL url;

	PageLoader(URL url, Cursor cursor) {
	    this.url = url;
	    this.savedCursor = cursor;
	}

	/**
	 * After a load, url is cleared and the loader queues itself again. The cursor therefore
	 * reverts on the later run, after the paints already queued.
	 */
	public void run() {
	    if (url == null) {
		// restore the original cursor
		html.setCursor(savedCursor);
		html.getParent().repaint();
	    }
	    else {
		Document doc = html.getDocument();
		// Don't read in a 'charset' tag when loading
		doc.putProperty("IgnoreCharsetDirective",
						Boolean.TRUE);

		try {

		    html.setPage(url);
		}
		catch (IOException ioe) {
		    // On IOException the pane goes back to the document it held before setPage.
		    html.setDocument(doc);
		    GuiUtils.beep2();
		} finally {
		    // schedule the cursor to revert after the paint has happended.
		    url = null;
		    SwingUtilities.invokeLater(this);
		}

	    }
	}
  }


  /**
   *  Transforms into a buffer and shows the result in the preview pane.
   */
  protected class Transformer implements Runnable {



	InputSource xmlSource;
	InputSource xslSource;
	ByteArrayOutputStream resultBuffer;

	/**
	 * The whole result is collected in memory in resultBuffer before anything is displayed.
	 */
	public  Transformer(InputSource xmlSource, InputSource xslSource) {
	    this.xmlSource=xmlSource;
	    this.xslSource=xslSource;
	    resultBuffer=new ByteArrayOutputStream();
	}


	public void run() {

	    ExportXSL exporter=null;
	    try {

		  // Clears the log so that each run shows only its own output.
		  processorOutput.getDocument().remove(0, processorOutput.getDocument()
			  .getLength());

		  // This local PrintStream shadows the text area field of the same name for the rest of
		  // the block.
		  PrintStream processorOutput = getProcessorOutput();
		  processorOutput.println("Transform started on " +
				  (new Date()) + "\n");

		  exporter=new ExportXSL();
		  exporter.transform(xmlSource, xslSource, resultBuffer, processorOutput, baseDir);


		  processorOutput.println("\nTransform ended on " +
				  (new Date()) + "\n");

		  // The complete output becomes a byte array that readInputStream loads as HTML on the
		  // event thread. If the transform throws, nothing is loaded and a message is shown.
		  byte[] data=resultBuffer.toByteArray();

		  readInputStream(new ByteArrayInputStream(data), "text/html");


	    }
	    catch(Exception e) {

		  JOptionPane.showMessageDialog(XMLEditor.getInstance().getFrame(),
				  ResourceManager.getResourceString("xmleditor.previewxsl.exception.occured")
				  + ":\n" + e,
				  ResourceManager.getResourceString("xmleditor.exception.title"),
				  JOptionPane.ERROR_MESSAGE);
		  DebugLog.logExceptionAt(logId, e);
	    }
	    finally {
		if (exporter!=null)
		    exporter.reset();
	    }
	}
    }


    static {
        // Registers the "PreviewFrame" debug source once, when the class loads.
        logId=DebugLog.registerSource("PreviewFrame", 2);
    }
}
