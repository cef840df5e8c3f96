/*
 * Dialog that collects a namespace prefix and a namespace URI. The URI is the chosen scheme prefix
 * plus the text of the namespace combo, which can be typed, filled from a file chooser or picked
 * from the editor's namespaces. Picking an existing namespace locks the scheme and url() controls.
 * A caller runs initFields, optionally setPrefix and setURI, shows the dialog, then reads
 * getPrefix, getURI or getURL. OK closes only when the namespace is not empty, and Cancel empties
 * it so the URI getters return null.
 */
package com.zalbenix.csseditor.dialogs;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.ValueComboBox;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.utils.HelpManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Dialog for namespace creation
 * 
 */
public class NewNamespaceDialog extends BaseDialog {
	
	private JComboBox namespaceCombo;
	private ValueComboBox schemeCombo;
	private JButton okButton;
	private JButton cancelButton;
	private boolean settingFileScheme = false;
	private JLabel prefixLabel;
	private JTextField prefixField;
	private JLabel uriLabel;
	/**
	 * When checked, getURI wraps the result in url(...); otherwise the result goes through
	 * CssValueProcessor.makeStringEscape.
	 */
	private JCheckBox urlCheckBox;
	private CSSEditor cssEditor;

	/**
	 * Creates a NewNamespaceDialog.
	 */
	public NewNamespaceDialog(CSSEditor cssEditor) {
		super(cssEditor.getFrame(), CssEditorResources.getResourceString("NEW_NAMESPACE_DIALOG_TITLE"), true);
		this.cssEditor = cssEditor;
		buildUi();
	}

	/**
	 * The GUI builder
	 */
	private void buildUi() {
		Container pane = getContentPane();
		GridBagLayout gbag = new GridBagLayout();
		pane.setLayout(gbag);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(5, 5, 5, 5);
		prefixLabel = new JLabel("Prefix: ");
		prefixField = new JTextField(15);
		urlCheckBox = new JCheckBox(CssEditorResources.getResourceString("URI_NOTATION"));
	    uriLabel = new JLabel(CssEditorResources.getResourceString("URI_NAMESPACE"));
		namespaceCombo = new JComboBox();
		schemeCombo = new ValueComboBox(new String[] { "", "file://", "http://", "ftp://" });
		okButton = new JButton(CssEditorResources.getResourceString("URI_DIALOG_OK"));
		cancelButton = new JButton(CssEditorResources.getResourceString("URI_DIALOG_CANCEL"));
		namespaceCombo.addItem("");
		namespaceCombo.setEditable(true);

		// Row 0 holds the prefix label at column 0 and the field at columns 2 and 3, because gridx
		// is stepped twice and column 1 is left empty.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbag.setConstraints(prefixLabel, gbc);
		pane.add(prefixLabel);
		gbc.gridx++;
		gbc.gridx++;
		gbc.gridwidth = 2;
		gbag.setConstraints(prefixField, gbc);
		pane.add(prefixField);
		
		gbc.gridwidth = 4;
		gbc.gridx = 0;
		
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		// Row 1 holds the label, the scheme combo at column 1 and the namespace combo spanning
		// columns 2 and 3.
		gbc.gridy++;
		gbag.setConstraints(uriLabel, gbc);
		pane.add(uriLabel);
		
		gbc.gridx++;
		gbag.setConstraints(schemeCombo, gbc);
		pane.add(schemeCombo);
		
		gbc.gridx++;
		gbc.gridwidth = 2;
		gbag.setConstraints(namespaceCombo, gbc);
		pane.add(namespaceCombo);
			
		// gridx is still 2, so the checkbox sits under the namespace combo in row 2.
		gbc.gridy++;
		gbag.setConstraints(urlCheckBox, gbc);
		pane.add(urlCheckBox);
		
		// Row 3 holds the two buttons, each two columns wide.
		gbc.gridx = 0;
		gbc.gridwidth = 2;
		gbc.gridy++;
		gbag.setConstraints(okButton, gbc);
		pane.add(okButton);
		
		gbc.gridx = 2;
		gbag.setConstraints(cancelButton, gbc);
		pane.add(cancelButton);

		
		schemeCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(((String)schemeCombo.getSelectedItem()).equals("file://") && !settingFileScheme){
					File file = new File(System.getProperty("user.dir"));
					JFileChooser chooser = new JFileChooser(file);
	
					chooser.setDialogTitle(CssEditorResources.getResourceString("FILECHOOSER_URI_TITLE"));
					chooser.setApproveButtonText(CssEditorResources.getResourceString("FILECHOOSER_URI_BUTTON"));
	
					int returnVal = chooser.showOpenDialog(cssEditor.getFrame());
					if (returnVal == JFileChooser.APPROVE_OPTION) {
						String filepath = chooser.getSelectedFile().getAbsolutePath();
						namespaceCombo.setSelectedItem(filepath);
					}
				}
			}
		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// An empty namespace shows an error and keeps the dialog open.
				if(namespaceCombo == null || namespaceCombo.getSelectedItem() == null || namespaceCombo.getSelectedItem().toString().equals(""))
					JOptionPane.showMessageDialog(cssEditor.getFrame(), CssEditorResources.getResourceString("URI_ERROR"), CssEditorResources.getResourceString("URI_ERROR_TITLE"), JOptionPane.ERROR_MESSAGE);
				else
				dispose();
			}
		});

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clears the namespace so that getURI and getURL return null after Cancel.
				namespaceCombo.setSelectedItem("");
				dispose();
			}
		});

		namespaceCombo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Index 0 (blank) or -1 (typed text not in the list) keeps everything editable.
				// Choosing a listed namespace resets the scheme to blank, clears and disables the
				// checkbox, and locks the combo, so that entry is used as it stands.
				if(namespaceCombo.getSelectedIndex() == 0 || namespaceCombo.getSelectedIndex() == -1){
					namespaceCombo.setEditable(true);
					urlCheckBox.setEnabled(true);
					schemeCombo.setEnabled(true);
				} else {
					schemeCombo.setSelectedIndex(0);
					urlCheckBox.setSelected(false);
					urlCheckBox.setEnabled(false);
					schemeCombo.setEnabled(false);
					namespaceCombo.setEditable(false);
				}
			}
		});

		// pack sets the size before it is read for centring; a size equal to or larger than the
		// screen is taken as one pixel smaller.
		pack();

		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension size = getSize();
		if (size.height >= dim.height)
			size.height = dim.height - 1;
		if (size.width >= dim.width)
			size.width = dim.width - 1;

		setLocation((dim.width - size.width) / 2, (dim.height - size.height) / 2);

		// Pressing Enter triggers OK.
		getRootPane().setDefaultButton(okButton);
	}

	/**
	 * Initializing of dialog
	 */
	public void initFields() {
		// The prefix is cleared here; the scheme and checkbox keep their last state until setURI
		// or a selection changes them.
		prefixField.setText("");
		// This also removes the empty entry added in buildUi, so it is added back first. The
		// editor's namespaces are then listed in enumeration order.
		namespaceCombo.removeAllItems();
		namespaceCombo.addItem("");
		// The editor's namespaces are added to the combo as its items.
		Enumeration e = cssEditor.getNamespaces();
		while(e.hasMoreElements())
		    namespaceCombo.addItem(e.nextElement());
	}
	
	public void setLocalizedResources() {
		;
	}

	/**
	 * Sets default prefix
	 */
	public void setPrefix(String prefix) {
		prefixField.setText(prefix);
	}

	
	/**
	 * Sets default URI
	 */
	public void setURI(String uri) {
		// The url( prefix only sets the checkbox; the text keeps it, so such a value does not
		// match any scheme below and goes whole into the combo with a blank scheme.
		if (uri.startsWith("url(")) {
			urlCheckBox.setSelected(true);
		} else {
			urlCheckBox.setSelected(false);
		}
		if(uri.startsWith("file://")) {
			settingFileScheme = true;	
			schemeCombo.setSelectedItem("file://");
			uri = uri.substring(7);
			settingFileScheme = false;	
		} else if(uri.startsWith("ftp://")){
			schemeCombo.setSelectedItem("ftp://");
			uri = uri.substring(6);
		} else if(uri.startsWith("http://")){
			schemeCombo.setSelectedItem("http://");
			uri = uri.substring(7);
		} else {
			schemeCombo.setSelectedIndex(0);
		}
		namespaceCombo.setSelectedItem(uri);
	}

	/**
	 *  Return prefix
	 */
	public String getPrefix() {
		// An empty prefix is reported as null.
		if (prefixField.getText() != null && !prefixField.getText().equals(""))
			return prefixField.getText();
		else
			return null;
	}

	/**
	 *  Return URL
	 */
	public URL getURL() {
		if (namespaceCombo.getSelectedItem() != null && !namespaceCombo.getSelectedItem().toString().equals("")) {
			try {
				// The scheme and the text are joined. Example: a blank scheme with the text x.org
				// has no protocol, so MalformedURLException leads to null.
				return new URL((String) this.schemeCombo.getSelectedItem() + namespaceCombo.getSelectedItem().toString()); 
			} catch (MalformedURLException e) {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 *  Return URI
	 */
	public String getURI() {
		if(namespaceCombo.getSelectedItem() != null && !namespaceCombo.getSelectedItem().toString().trim().equals("")) {
			if(namespaceCombo.getSelectedItem().toString().startsWith("url(") && urlCheckBox.isSelected())
				return (String)schemeCombo.getSelectedItem() + namespaceCombo.getSelectedItem().toString(); 
			else if(namespaceCombo.getSelectedItem().toString().startsWith("url(") && !urlCheckBox.isSelected()) {
				String url = namespaceCombo.getSelectedItem().toString();
				return CssValueProcessor.makeStringEscape((String)schemeCombo.getSelectedItem() + url.substring(4, url.length()-1));
			} else if(urlCheckBox.isSelected())
				return "url(" + (String)schemeCombo.getSelectedItem() + namespaceCombo.getSelectedItem().toString() + ")";
			else
				return CssValueProcessor.makeStringEscape((String)schemeCombo.getSelectedItem() + namespaceCombo.getSelectedItem().toString());
		} else {
			// A blank or whitespace-only namespace gives null.
			return null;
		}
	}

	/**
	 * @see com.zalbenix.ui.BaseDialog#getHelpID()
	 */
	public String getHelpID() {
		// No help topic or help manager is given for this dialog.
		return null;
	}

	/**
	 * @see com.zalbenix.ui.BaseDialog#getHelpManager()
	 */
	protected HelpManager getHelpManager() {
		return null;
	}
}
