/*
 * Builds a modal font picker from three single-selection lists (family, style, size) and a preview
 * field, placed in a vertical split pane. Any selection change repaints the preview, and its
 * overridden getFont reads the current selections on each call. OK closes the dialog and sets
 * approved only when a family is selected. Cancel and Escape clear approved. The getChosen methods
 * report a selection only while approved is true, and selectFont presets the lists before the
 * dialog is shown.
 */
package com.zalbenix.dialogs;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.SearchableSortedList;
import com.zalbenix.utils.FontUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FontChooserDialog extends JDialog implements ActionListener {

	SearchableSortedList fontList, styleList, sizeList;
	JButton okButton, cancelButton;
	JTextField previewField;
	Component parent;
	String previewText = "Font preview area.";
	public boolean approved = false; // was "OK" pressed?


	public FontChooserDialog(Component parent, ResourcesSource res, 
				String [] buttonLabels, Locale loc) {
	    this.parent = parent;
	    setModal(true);
	    buildUi(res, buttonLabels, loc);
	}

	
	protected void buildUi(ResourcesSource res, String [] buttonLabels,
							Locale loc) {

		// create components
		fontList = new SearchableSortedList(FontUtils.getFamilyNames(loc));
		fontList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// These four strings are the only ones that getStyleFlags and styleName map to style
		// flags, so a changed spelling here breaks both mappings.
		String [] list = new String[] {
			"plain",
			"bold",
			"italic",
			"bolditalic"
		};
		styleList = new SearchableSortedList(list);
		styleList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// Create the list of String's to use with the size list
		list = new String[49];
		
		for (int i = 0; i < 49; i++)
			list[i] = Integer.toString(i);
			
		sizeList = new SearchableSortedList(list);
		sizeList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		JPanel stylePanel = new JPanel();
		stylePanel.setLayout( new BorderLayout() );
		stylePanel.add(new JScrollPane(styleList), BorderLayout.WEST);
		stylePanel.add(new JScrollPane(sizeList), BorderLayout.EAST);
	
		
		// The key listener handles Escape when it reaches the dialog itself, while the root-pane
		// binding below handles it whichever component in the window has focus.
		addKeyListener(new KeyAdapter(){
			public void keyPressed(KeyEvent ke)
			{
				if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
					approved = false;
					dispose();
				}
			}
		});
		getRootPane().registerKeyboardAction(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				approved = false;
				dispose();
			}
		}, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
	   
		JPanel choosePanel = new JPanel();
		choosePanel.setLayout(new BorderLayout());
		choosePanel.add(stylePanel, BorderLayout.EAST);
		choosePanel.add(new JScrollPane(fontList), BorderLayout.CENTER);
		
		// Preview field, rendered in the currently selected font
		previewField = new JTextField(previewText) {
				// Preferred size reports the zero minimum, so the split pane, not the preview
				// text, decides the preview's height.
				public Dimension getPreferredSize() {
					return super.getMinimumSize();
				}
				
				public Dimension getMinimumSize() {
					// lets the split pane shrink the preview freely
					return new Dimension(0,0);
				}
				
				// Computes the font from the live list selections on every call, so a repaint
				// alone updates the preview. Missing choices fall back to Serif, Font.PLAIN and
				// the field's own height: with nothing selected in a 40-pixel-high field, the
				// result is a plain Serif font of size 40.
				public Font getFont() {
					if (FontChooserDialog.this != null &&
						FontChooserDialog.this.fontList != null) {
					
						String family = getFamilyName();
						if (family == null)
							family = "Serif";	
							
						int style = getStyleFlags();
						if (style == -1)
							style = Font.PLAIN;
							
						// without a chosen size, fit the field height
						int size = getSizeValue();
						if (size == -1)
							size = getHeight();
							
						return FontUtils.createFont(family, style, size);
					} else
						return super.getFont();
				}
			};
		previewField.setText(previewText);
		previewField.getCaret().setDot(0);
		
		JSplitPane topChoosePanel = 
			new JSplitPane(JSplitPane.VERTICAL_SPLIT, choosePanel, previewField);
		topChoosePanel.setDividerLocation(200);
		topChoosePanel.setContinuousLayout(true);

		// layout
		Container c = getContentPane();
		c.setLayout(new BorderLayout());
		
		c.add(topChoosePanel, BorderLayout.CENTER);
		JPanel tmpPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 12, 8));
		c.add(tmpPanel, BorderLayout.SOUTH);
		
		// add the ok button, with resourced label
		okButton = new JButton (res.getResourceAsString(buttonLabels[1]));
		okButton.addActionListener(this);
		okButton.setMnemonic(okButton.getText().charAt(0));
		getRootPane().setDefaultButton(okButton);
		tmpPanel.add(okButton);
		
		// add the cancel button, with resourced label
		cancelButton = new JButton (res.getResourceAsString(buttonLabels[2]));
		cancelButton.setMnemonic(cancelButton.getText().charAt(0));
		cancelButton.addActionListener(this);		
	    tmpPanel.add(cancelButton);
		
		// One listener serves all three lists, and each repaint makes the preview call getFont
		// again with the new selection.
		ListSelectionListener updator = new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					previewField.repaint();
				}
			};
		fontList.addListSelectionListener(updator);
		styleList.addListSelectionListener(updator);
		sizeList.addListSelectionListener(updator);
	   
		// size/pack dialog
		setSize( new Dimension(400, 400));
		
		// Center in parent window
		if (parent != null)
			setLocationRelativeTo(parent);
	}

	protected String getFamilyName() {
		if (fontList.isSelectionEmpty())
			return null;
		else
			return (String)fontList.getSelectedValue();
	}
		
	public String getChosenFamily() {
	   if (approved)
	       return getFamilyName();
	   else
	       return null;
	}

	/**
	 * Maps the selected style string to Font flags, so bolditalic gives BOLD|ITALIC = 3. Plain and
	 * an empty selection both yield -1, which the preview turns into Font.PLAIN.
	 */
	protected int getStyleFlags() {
		if ("bold".equals(styleList.getSelectedValue()))
		    return Font.BOLD;
		else if ("italic".equals(styleList.getSelectedValue()))
			return Font.ITALIC;
		else if ("bolditalic".equals(styleList.getSelectedValue()))
			return Font.BOLD | Font.ITALIC;
		else
			return -1;
	}
 
	/**
	 * A plain selection also returns -1, the same value as no selection or a dialog that was not
	 * approved.
	 */
	public int getChosenStyle() {
		if (approved)
			return getStyleFlags();
		else
			return -1;
	}
	
	protected int getSizeValue() {
		if (sizeList.isSelectionEmpty())
			return -1;
		else
			return Integer.parseInt((String)sizeList.getSelectedValue());
	}
 
	public int getChosenSize() {
		if (approved)
			return getSizeValue();
		else
			return -1;
	}

    public void selectFamily(String family) {
       fontList.setSelectedValue(family, true);
    }
	
	/**
	 * Presets all three lists, turning style into a name through styleName. Only sizes 0 to 48
	 * exist in the size list, and the true argument scrolls each selection into view.
	 */
	public void selectFont(String family, int style, int size) {
		fontList.setSelectedValue(family, true);
		styleList.setSelectedValue(styleName(style), true);
		sizeList.setSelectedValue(Integer.toString(size), true);
	}
	
	
    /**
     * Inverse of getStyleFlags for the three combined styles. Any other value, including -1 and
     * Font.PLAIN, maps to plain.
     */
    public String styleName(int style) {
        if (style == Font.BOLD)
            return "bold";
        else if (style == Font.ITALIC)
            return "italic";
		else if (style == (Font.BOLD | Font.ITALIC))
			return "bolditalic";
		else
            return "plain";
    }


    /**
     * OK with no family selected does nothing and leaves the dialog open, while Cancel always
     * clears approved and closes it.
     */
    public void actionPerformed(ActionEvent e) {
		Object o = e.getSource();
		if (o == okButton) {
			if (fontList.getSelectedValue() != null) {
				approved = true;
				dispose();
			}
		}
		else if (o == cancelButton) {
			approved = false;
			dispose();
		}
    }
		

} // End of FontChooserDialog
