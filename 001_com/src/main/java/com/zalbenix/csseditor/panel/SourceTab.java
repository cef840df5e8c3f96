/*
 * Shows the current CSS style rule's selector and declaration text as editable text and writes
 * edits back to that rule on every key release. update() takes the rule from the owner's current
 * declaration and fills both fields. The two key listeners then change that rule, mark the sheet
 * modified, and turn a field red when the rule rejects the text. A selector change also rebuilds
 * the owner's rules tree, reselects the rule and restores the caret.
 */
package com.zalbenix.csseditor.panel;

import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.css.CSSStyleRule;

public class SourceTab extends DefaultPanel {

	/**
	 * Rule being edited, set only by update(); until then the listeners' calls on it throw, are
	 * caught, and turn the field red.
	 */
	private CSSStyleRule selectedRule;
	
	private JLabel selectorLabel, contentLabel;
	private JTextField selectorField;
	private JTextArea contentArea;
	private Box contentBox;
	private JPanel formPanel;

	public SourceTab(CSSEditor editor, String title) {
		super(editor, title, true);
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		contentBox = Box.createVerticalBox();
		formPanel = new JPanel();
		// Must come after contentBox is created, since the title row is added to it; being added
		// before formPanel, the title sits above the form.
		addMainTitle();
		GridBagLayout formLayout = new GridBagLayout();
		formPanel.setLayout(formLayout);
		GridBagConstraints fgbc = new GridBagConstraints();
		fgbc.fill = GridBagConstraints.HORIZONTAL;
		fgbc.insets = new Insets(5, 5, 5, 5);
		fgbc.gridx = 0;
		fgbc.gridy = 0;
		fgbc.gridwidth = 1;
		fgbc.gridheight = 1;
		fgbc.weightx = 0;
		fgbc.weighty = 0;

		selectorLabel = new JLabel(CssEditorResources
				.getResourceString("SOURCE_SELECTOR_LABEL"));
		contentLabel = new JLabel(CssEditorResources
				.getResourceString("SOURCE_CONTENT_LABEL"));

		selectorField = new JTextField("");

		contentArea = new JTextArea("");
		contentArea.setLineWrap(true);

		formLayout.setConstraints(selectorLabel, fgbc);
		formPanel.add(selectorLabel);

		fgbc.gridwidth = 2;
		fgbc.weightx = 1;
		fgbc.gridx++;
		formLayout.setConstraints(selectorField, fgbc);
		formPanel.add(selectorField);
		fgbc.gridy++;
		fgbc.gridx = 0;
		fgbc.weightx = 1.0;
		fgbc.gridwidth = 1;
		formLayout.setConstraints(contentLabel, fgbc);
		formPanel.add(contentLabel);
		fgbc.gridwidth = 3;
		fgbc.gridx++;
		fgbc.weightx = 1;
		fgbc.weighty = 1;
		// The content area spans columns 1 to 3 of row 1 and, with weighty 1 and BOTH fill, takes
		// the form's spare height.
		fgbc.fill = GridBagConstraints.BOTH;
		formLayout.setConstraints(contentArea, fgbc);
		formPanel.add(contentArea);

		selectorField.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				String selectorText = selectorField.getText();
				int pos = selectorField.getCaretPosition();
				try {
					// An empty selector is rejected without touching the rule.
					if (selectorText.equals("")) {
						selectorField.setBackground(Color.red);
						return;
					} else {
						String cleaned = selectorText;
						if (cleaned != null)
							selectedRule.setSelectorText(cleaned);
						else {
							selectorField.setBackground(Color.red);
							return;
						}
					}
				} catch (Throwable ex) {
					// Any failure from setSelectorText marks the field red and skips the tree
					// rebuild and the modified flag.
					selectorField.setBackground(Color.red);
					return;
				}
				selectorField.setBackground(Color.white);
				owner.getCSS().setModified(true);
				// Reorganize sheet rules tree
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)owner.getRulesTree().getSelectionPath().getLastPathComponent();
				// The tree is emptied and rebuilt after each accepted selector change, then the
				// edited rule is selected again.
				owner.getRulesTree().getRootNode().removeAllChildren();
				owner.getRulesTree().rebuildTree();
				owner.getRulesTree().selectRule(selectedRule);
				// Handle reposition of carret
				selectorField.requestFocus();
				// Focus was requested above; the typed text is set back and the caret restored
				// only when it fits, e.g. position 7 stays for a 7-character selector but is
				// dropped for a 5-character one.
				selectorField.setText(selectorText);
				if (pos <= selectorField.getText().length())
					selectorField.setCaretPosition(pos);
			}
		});

		contentArea.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				try {
					String styleText = contentArea.getText().trim();
					String previousText = selectedRule.getStyle().getCssText();
					selectedRule.getStyle().setCssText(styleText);
					// The sheet is flagged modified only after setCssText accepts the text and it changed the rule.
					if (previousText == null || !previousText.equals(selectedRule.getStyle().getCssText()))
						owner.getCSS().setModified(true);
				} catch (Throwable ex) {
					// A rejected declaration text leaves the field red until a later key release
					// succeeds.
					contentArea.setBackground(Color.red);
					return;
				}
				contentArea.setBackground(Color.white);
			}
		});
		
		contentBox.add(formPanel);
		// The same constraints object is reused for the outer layout: the box sits at cell 0,0
		// with no insets and, with non-zero weights, fills the whole panel.
		fgbc.fill = GridBagConstraints.BOTH;
		fgbc.insets = new Insets(0, 0, 0, 0);
		fgbc.gridx = 0;
		fgbc.gridy = 0;
		fgbc.weightx = 2.0;
		fgbc.weighty = 2.0;
		layout.setConstraints(contentBox, fgbc);
		add(contentBox);
	}
	
	public void addMainTitle() {
		JLabel label = new JLabel(title);
		label.setFont(new Font("System", Font.ITALIC, 16));
		JSeparator sep1 = new JSeparator();
		JSeparator sep2 = new JSeparator();
		Box box = Box.createHorizontalBox();
		box.add(label);
		box.add(Box.createHorizontalGlue());
		contentBox.add(box);
		contentBox.add(sep1);
		contentBox.add(sep2);
	}

	private void clearFields() {
		selectorField.setText("");
		contentArea.setText("");
		selectorField.setBackground(Color.white);
		contentArea.setBackground(Color.white);
	}

	public void update() {
		// Fields are cleared first, so they stay empty when there is no current declaration or its
		// parent is not a style rule.
		clearFields();
		// Check whether we can load values
    if((owner.getCurrentDeclaration() == null) || (!(owner.getCurrentDeclaration().getParentRule() instanceof CSSStyleRule))) 
      return;
    selectedRule = (CSSStyleRule)owner.getCurrentDeclaration().getParentRule();
    
    EditableStyleSheet stylesheet = owner.getCSS();
    if(selectedRule == null || stylesheet == null)
			return;
		
		// Load form content
		selectorField.setText(selectedRule.getSelectorText().trim());
		contentArea.setText(selectedRule.getStyle().getCssText().trim());
	}

	/**
	 * Disabling also clears both fields; the labels stay enabled.
	 */
	public void setEnabled(boolean status) {
		if (!status)
			clearFields();
		selectorField.setEnabled(status);
		contentArea.setEnabled(status);
		
	}

	public void changeLocale() {
		selectorLabel.setText(CssEditorResources
        .getResourceString("SOURCE_SELECTOR_LABEL"));
		contentLabel.setText(CssEditorResources
        .getResourceString("SOURCE_CONTENT_LABEL"));
	}

	public boolean isPropertiesDefined() {
		return false;
	}
	
}
