package com.zalbenix.csseditor.dialogs;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.ui.ImageFileChooser;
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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

public class UriDialog extends BaseDialog {

	private CSSEditor editor;
	private JTextField uriField;
	private JComboBox schemeCombo;
	private JButton okButton;
	private JButton cancelButton;
	private boolean useCustomChooser;
	private boolean updatingScheme = false;

	public UriDialog(CSSEditor editor, boolean useCustomChooser) {
		super(editor.getFrame(), CssEditorResources.getResourceString("URI_DIALOG_TITLE"), true);
		this.editor = editor;
		this.useCustomChooser = useCustomChooser;
		buildUi();
	}

	private void buildUi() {
		Container contentPane = getContentPane();
		GridBagLayout gbLayout = new GridBagLayout();

		contentPane.setLayout(gbLayout);
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.insets = new Insets(5,5,5,5);

		uriField = new JTextField("");
		// The empty first entry is the default, which leaves the typed text without a scheme.
		schemeCombo = new JComboBox(new String[] {"", "file://", "http://", "ftp://"});
		okButton = new JButton(CssEditorResources.getResourceString("URI_DIALOG_OK"));
		cancelButton = new JButton(CssEditorResources.getResourceString("URI_DIALOG_CANCEL"));

		//first line
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		// Gives the scheme combo no horizontal weight and the field, spanning two columns, all of
		// it. The buttons sit under the field's two columns on the second row.
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;

		gbLayout.setConstraints(schemeCombo,gbc);
		contentPane.add(schemeCombo);

		gbc.gridx ++;
		gbc.gridwidth = 2;
		gbc.weightx = 1;


		gbLayout.setConstraints(uriField,gbc);
		contentPane.add(uriField);

		//Second line
		gbc.gridx = 1;
		gbc.gridwidth = 1;
		gbc.gridy ++;

		gbLayout.setConstraints(okButton,gbc);
		contentPane.add(okButton);

		gbc.gridx ++;
		gbLayout.setConstraints(cancelButton,gbc);
		contentPane.add(cancelButton);

		schemeCombo.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					if (((String)schemeCombo.getSelectedItem()).equals("file://") &&
						!updatingScheme) {
						// The chooser starts in the JVM's working directory.
						File defaultDir = new File(System.getProperty("user.dir"));
						if (useCustomChooser) {
							ImageFileChooser fc = new ImageFileChooser(defaultDir);
							fc.setDialogTitle(CssEditorResources.getResourceString("IMAGE_CHOOSER_TITLE"));
							fc.setApproveButtonText(CssEditorResources.getResourceString("IMAGE_CHOOSER_BUTTON"));
							int status = fc.showOpenDialog(editor.getFrame());

							if (status == JFileChooser.APPROVE_OPTION) {
								uriField.setText(fc.getSelectedFile().getAbsolutePath());
							}
						} else {
							JFileChooser fc = new JFileChooser(defaultDir);
							fc.setDialogTitle(CssEditorResources.getResourceString("FILECHOOSER_URI_TITLE"));
							fc.setApproveButtonText(CssEditorResources.getResourceString("FILECHOOSER_URI_BUTTON"));
							int status = fc.showOpenDialog(editor.getFrame());

							if (status == JFileChooser.APPROVE_OPTION) {
								uriField.setText(fc.getSelectedFile().getAbsolutePath());
							}
						}
					}
				}
			}
		);

		okButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// An empty field shows an error and keeps the dialog open.
					if (uriField.getText().equals("")) {
						JOptionPane.showMessageDialog(
							editor.getFrame(), CssEditorResources.getResourceString("URI_ERROR"), CssEditorResources.getResourceString("URI_ERROR_TITLE"), JOptionPane.ERROR_MESSAGE
						);
					} else {
						dispose();
					}
				}
			}
		);

		cancelButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent event) {
					// Clearing the field makes getURI and getURL return null after a cancel.
					uriField.setText("");
					dispose();
				}
			}
		);

		// Sizes and centers the dialog once at construction, clamping to one pixel less than the
		// screen.
		pack();

		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension d = getSize();

		if (d.height >= s.height) d.height = s.height - 1;
		if (d.width >= s.width) d.width = s.width - 1;
		setLocation((s.width - d.width) / 2, (s.height - d.height) / 2);

		getRootPane().setDefaultButton(okButton);
	}

	public void setURI(String uri) {
		// A url(...) value is unwrapped, since getURI wraps the field's text again.
		if (uri.startsWith("url(") && uri.endsWith(")"))
			uri = uri.substring(4, uri.length() - 1);
		if (uri.indexOf("file://") != -1) {
			updatingScheme = true;
			schemeCombo.setSelectedItem("file://");
			uri = uri.substring(uri.indexOf("file://") + 7);
			updatingScheme = false;
		}
		else if (uri.indexOf("ftp://") != -1) {
			schemeCombo.setSelectedItem("ftp://");
			uri = uri.substring(uri.indexOf("ftp://") + 6);
		}
		else if (uri.indexOf("http://") != -1) {
			schemeCombo.setSelectedItem("http://");
			uri = uri.substring(uri.indexOf("http://") + 7);
		}
		uriField.setText(uri);
	}

	/**
	 * Joins scheme and field. With the empty scheme, "a.png" has no protocol, so the constructor
	 * throws MalformedURLException and null is returned.
	 */
	public URL getURL() {
		if (uriField.getText().equals("")) {
			return null;
		} else {
			try {
				return new URL((String)schemeCombo.getSelectedItem()+uriField.getText());
			} catch (MalformedURLException e) {
				return null;
			}
		}
	}

	public String getURI() {
		if (uriField.getText().equals("")) {
			return null;
 		} else {
			if (uriField.getText().startsWith("url(")) {
				return (String)schemeCombo.getSelectedItem() + uriField.getText();
			} else {
				return "url("+(String)schemeCombo.getSelectedItem() + uriField.getText()+")";
			}
		}
	}

	public String getHelpID() {
		return null;
	}

	protected HelpManager getHelpManager() {
		return null;
	}

	/**
	 * This method is called when the user changes application locale
	 * to update the UI appropriately.
	 */
	public void setLocalizedResources() {
	}
}
