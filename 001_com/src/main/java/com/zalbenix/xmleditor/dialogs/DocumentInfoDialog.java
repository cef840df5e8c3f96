/*
 * Shows read-only facts about one editor document in a dialog: file name, stylesheet, DTD public
 * and system identifiers, encoding and XML version. The constructor lays out a fixed two-column
 * grid and loads localized texts. populateFields then fills the fields from the settings and
 * document and shows the dialog, and the close button disposes it. Locale changes reload the
 * labels and title and repack.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.net.UrlDecoder;
import com.zalbenix.net.UrlUtils;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

public class DocumentInfoDialog extends JDialog implements LocaleListener, ActionListener {

	/**
	 * Source of every label, the title, and the placeholder text shown when a value is absent.
	 */
	ResourceManager resourceManager = ResourceManager.getInstance();

	JButton closeButton;

	JTextField fileNameField;

	JTextField publicIdField;

	JTextField systemIdField;

	JTextField encodingField;

	JTextField cssField;

	JTextField xmlVersionField;

	JLabel fileNameLabel;

	JLabel dtdPublicIdLabel;

	JLabel dtdSystemIdLabel;

	JLabel encodingLabel;

	JLabel cssLabel;

	JLabel xmlVersionLabel;

	public DocumentInfoDialog(XMLEditor xmlEditor, boolean isModal) {
		super(xmlEditor.getFrame(), isModal);

		// use a grid bag for layout management
		GridBagLayout gridbag = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		Container cp = getContentPane();
		cp.setLayout(gridbag);
		((JComponent) cp).setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		// These anchor and inset values carry over to every component added below, since one
		// constraints object is reused throughout.
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(6, 6, 6, 6);

		// Labels fill column 0, rows 0 to 5, in the order file name, CSS, public ID, system ID,
		// encoding, version; the fields below must be added in the same order to line up with
		// them.
		fileNameLabel = new JLabel();
		constraints.gridx = 0;
		constraints.gridy = 0;
		constraints.gridwidth = 1;
		gridbag.setConstraints(fileNameLabel, constraints);
		cp.add(fileNameLabel);

		cssLabel = new JLabel();
		constraints.gridy++;
		gridbag.setConstraints(cssLabel, constraints);
		cp.add(cssLabel);

		dtdPublicIdLabel = new JLabel();
		constraints.gridy++;
		gridbag.setConstraints(dtdPublicIdLabel, constraints);
		cp.add(dtdPublicIdLabel);

		dtdSystemIdLabel = new JLabel();
		constraints.gridy++;
		gridbag.setConstraints(dtdSystemIdLabel, constraints);
		cp.add(dtdSystemIdLabel);

		encodingLabel = new JLabel();
		constraints.gridy++;
		gridbag.setConstraints(encodingLabel, constraints);
		cp.add(encodingLabel);

		xmlVersionLabel = new JLabel();
		constraints.gridy++;
		gridbag.setConstraints(xmlVersionLabel, constraints);
		cp.add(xmlVersionLabel);

		// Fields restart at row 0 in column 1 and stretch horizontally, with weightx 1 giving them
		// all spare width.
		fileNameField = createReadOnlyField();
		constraints.gridy = 0;
		constraints.gridx = 1;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 1;
		gridbag.setConstraints(fileNameField, constraints);
		cp.add(fileNameField);

		cssField = createReadOnlyField();
		constraints.gridy++;
		gridbag.setConstraints(cssField, constraints);
		cp.add(cssField);

		publicIdField = createReadOnlyField();
		constraints.gridy++;
		gridbag.setConstraints(publicIdField, constraints);
		cp.add(publicIdField);

		systemIdField = createReadOnlyField();
		constraints.gridy++;
		gridbag.setConstraints(systemIdField, constraints);
		cp.add(systemIdField);

		encodingField = createReadOnlyField();
		constraints.gridy++;
		gridbag.setConstraints(encodingField, constraints);
		cp.add(encodingField);

		xmlVersionField = createReadOnlyField();
		constraints.gridy++;
		gridbag.setConstraints(xmlVersionField, constraints);
		cp.add(xmlVersionField);

		closeButton = new JButton();
		closeButton.addActionListener(this);
		getRootPane().setDefaultButton(closeButton);

		// After the six field rows gridy is 5, so the increment puts the button on row 6, spanning
		// both columns and right-aligned without stretching.
		constraints.gridx = 0;
		constraints.gridy++;
		constraints.gridwidth = 2;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.NONE;
		constraints.weighty = 0;
		constraints.weightx = 0;
		gridbag.setConstraints(closeButton, constraints);
		cp.add(closeButton);

		updateTexts();
		pack();
	}

	/**
	 * Copies the dialog's colors so the non-editable field reads like static text rather than an
	 * input box.
	 */
	private JTextField createReadOnlyField() {
		JTextField field = new JTextField();
		field.setEditable(false);
		field.setBackground(getBackground());
		field.setForeground(getForeground());
		return field;
	}

	private void updateTexts() {
		setTitle(resourceManager.getResourceString("documentinfo.dialogtitle"));
		closeButton.setText(resourceManager.getResourceString("documentinfo.closebutton"));
		fileNameLabel.setText(resourceManager.getResourceString("documentinfo.filenamelabel"));
		dtdSystemIdLabel.setText(resourceManager.getResourceString("documentinfo.dtdsystemidlabel"));
		dtdPublicIdLabel.setText(resourceManager.getResourceString("documentinfo.dtdpublicidlabel"));
		encodingLabel.setText(resourceManager.getResourceString("documentinfo.encodinglabel"));
		cssLabel.setText(resourceManager.getResourceString("documentinfo.csslabel"));
		xmlVersionLabel.setText(resourceManager.getResourceString("documentinfo.xmlversionlabel"));
	}

	public void localeChanged(LocaleEvent event) {
		updateTexts();
		pack();
	}

	public void actionPerformed(ActionEvent event) {
		Object source = event.getSource();
		if (source == closeButton) {
			dispose();
		}
	}

	public void populateFields(EditorSettings settings, EditorDocument document) {
		// Returns before touching any field, so a null document leaves whatever the dialog showed
		// before and does not open it.
		if (document == null) {
			return; //we can't do much without a document
		}
		// Masks any password in the title URL, then URL-decodes the result for display.
		fileNameField.setText(UrlDecoder.decode(UrlUtils.maskPassword(settings.getTitle())));
		ElementGrammar parser = document.getXmlParser();
		String publicId = null;
		String systemId = null;
		// Without a parser both identifiers stay null and fall back to the localized "none" text;
		// the public ID is shown as returned, while only the system ID is masked.
		if (parser != null) {
			systemId = UrlUtils.maskPassword(parser.getSystemId());
			publicId = parser.getPublicId();
		}
		if (publicId == null) {
			publicId = resourceManager.getResourceString("documentinfo.none");
		}
		publicIdField.setText(publicId);
		if ((systemId == null)) {
			systemId = resourceManager.getResourceString("documentinfo.none");
		}
		systemIdField.setText(systemId);
		// A missing stylesheet also shows "none"; otherwise its system ID is masked like the other
		// URLs.
		StyleResolver resolver = document.getStyleSheet();
		if (resolver == null) {
			cssField.setText(resourceManager.getResourceString("documentinfo.none"));
		} else {
			cssField.setText(UrlUtils.maskPassword(resolver.getSystemID()));
		}
		// The encoding field is filled from the settings' locale value.
		String encoding = settings.getLocale();
		encodingField.setText(encoding);
		xmlVersionField.setText(document.getXmlString());
		// Sizing and packing after the texts are set lets the dialog fit the new field contents
		// before it is shown.
		setSize(getPreferredSize());
		pack();
		show();
	}

}
