package com.zalbenix.csseditor.dialogs;

import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.utils.HelpManager;
import com.zalbenix.xml.XMLUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.css.CSSMediaRule;

/**
 * Modal dialog for the selector and the media of a style rule. After it closes, getSelector()
 * gives the selector, or null if the user cancelled or closed the window.
 */
public class RuleDialog extends BaseDialog {
	private CSSEditor editor;
	private JLabel selectorLabel, mediaLabel;
	private JTextField selectorField = new JTextField(30);
	private JComboBox mediaCombo = new JComboBox();
	private JButton elementButton, attributeButton, okButton, cancelButton;
	private String selector;
	private String media = EditableStyleSheet.allName;

	public RuleDialog(CSSEditor editor) {
		super(editor.getFrame(), CssEditorResources.getResourceString("RULE_DIALOG_TITLE"), true);
		this.editor = editor;
		selectorLabel = new JLabel();
		mediaLabel = new JLabel();
		elementButton = new JButton();
		attributeButton = new JButton();
		okButton = new JButton();
		cancelButton = new JButton();
		setLocalizedResources();

		elementButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AddSimpleDialog dialog = new AddSimpleDialog(RuleDialog.this.editor,
					generateList(RuleDialog.this.editor.getCSS().getDefaultNamespace(), true));
				dialog.show(null);
				append(dialog.getSimple());
			}
		});
		attributeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				AttributeSelectorDialog dialog = new AttributeSelectorDialog(RuleDialog.this.editor);
				dialog.show(null);
				append(dialog.getValue());
			}
		});
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selector = selectorField.getText().trim();
				media = (mediaCombo.getSelectedIndex() <= 0)
					? EditableStyleSheet.allName : (String) mediaCombo.getSelectedItem();
				dispose();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});

		JPanel fields = new JPanel(new GridLayout(2, 2, 5, 5));
		fields.add(selectorLabel);
		fields.add(selectorField);
		fields.add(mediaLabel);
		fields.add(mediaCombo);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(elementButton);
		buttons.add(attributeButton);
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton);
		CSSEditor.addLocaleChangeListener(this);
	}

	/**
	 * The element names the attached DTD or schema declares in the given namespace.
	 */
	public static DefaultListModel generateList(String namespace, boolean defaultSelected) {
		return XMLUtils.getElementListModel(CSSEditor.getInstance().getXMLGrammar(), namespace);
	}

	/** Adds a part built by a helper dialog to the end of the selector. */
	private void append(String part) {
		if (part != null) {
			String text = selectorField.getText();
			// A simple selector starts a new compound selector; classes and attributes attach.
			boolean attach = part.startsWith(".") || part.startsWith("[") || text.trim().length() == 0;
			selectorField.setText(attach ? text + part : text + " " + part);
		}
	}

	/** Preselects the media of the rule, by its media text. */
	public void setMedia(String media) {
		this.media = media;
	}

	public String getMedia() {
		return media;
	}

	public String getSelector() {
		return selector;
	}

	/**
	 * Shows the dialog for a new rule (null) or for the rule with the given CSS text, whose
	 * selector is the text before its declarations.
	 */
	public void show(String cssText) {
		selectorField.setText(cssText == null ? ""
			: cssText.substring(0, cssText.indexOf('{') < 0 ? cssText.length() : cssText.indexOf('{')).trim());
		mediaCombo.removeAllItems();
		mediaCombo.addItem(CssEditorResources.getResourceString("RULE_DIALOG_NOMEDIA"));
		Vector mediaRules = editor.getCSS().getMediaRules();
		for (int i = 0; i < mediaRules.size(); i++) {
			String text = ((CSSMediaRule) mediaRules.elementAt(i)).getMedia().getMediaText();
			mediaCombo.addItem(text);
			if (text.equals(media))
				mediaCombo.setSelectedIndex(mediaCombo.getItemCount() - 1);
		}
		pack();
		setLocationRelativeTo(getOwner());
		show();
	}

	/** Each showing starts without a result, so closing the window gives null. */
	public void show() {
		selector = null;
		super.show();
	}

	public void setLocalizedResources() {
		setTitle(CssEditorResources.getResourceString("RULE_DIALOG_TITLE"));
		selectorLabel.setText(CssEditorResources.getResourceString("RULE_DIALOG_RULELABEL"));
		mediaLabel.setText(CssEditorResources.getResourceString("RULE_DIALOG_MEDIALABEL"));
		elementButton.setText(CssEditorResources.getResourceString("RULE_DIALOG_ADDELEM"));
		attributeButton.setText(CssEditorResources.getResourceString("MORE_DIALOG_ATTRIBUTE"));
		okButton.setText(CssEditorResources.getResourceString("GENERIC_OK"));
		cancelButton.setText(CssEditorResources.getResourceString("GENERIC_CANCEL"));
	}

	public String getHelpID() {
		return null;
	}

	protected HelpManager getHelpManager() {
		return null;
	}
}
