/*
 * Shows parser error text in a non-modal window with a scrollable, read-only, word-wrapped text
 * area. Below the text are an OK button and a check box bound to the CSS_SHOW_PARSER_WARNING
 * editor setting. The constructor builds the dialog and shows it at once; with null text, nothing
 * is built or shown.
 */
package com.zalbenix.csseditor.dialogs;

import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.utils.HelpManager;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

/**
   The ParserErrorDialog is a dialog which presents parser errors.
*/
public class ParserErrorDialog extends BaseDialog {

    private String text = null;
    /**
     * Package-visible so the anonymous listener can read its state.
     */
    JCheckBox warningCheckBox;

    public String getHelpID() {
	return null;
    }

    protected HelpManager getHelpManager() {
	return null;
    }

    public void setLocalizedResources() {
    }

    public ParserErrorDialog(Frame parent, String errorText) {
	super(parent, CssEditorResources.getResourceString("SHOW_PARSER_ERROR_DIALOG_TITLE"), false);
	text = errorText;
	buildLayout();
    }


    private void buildLayout() {
	// With no text, the dialog gets no content and is never shown.
	if (text == null)
	    return;

	JTextArea textArea = new JTextArea(text);
	textArea.setColumns(60);
	textArea.setRows(20);
	textArea.setLineWrap(true);
	textArea.setWrapStyleWord(true);
	textArea.setEditable(false);

	JScrollPane scrollPane =
	    new JScrollPane(textArea,
			    ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
			    ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
	// The minimum height is the text area's preferred height for its 20 rows, so the scroll pane
	// is not squeezed below that.
	int textAreaHeight = textArea.getPreferredSize().height;
	scrollPane.setMinimumSize(new Dimension(100, textAreaHeight));


	// CheckBox
	warningCheckBox = new JCheckBox(CssEditorResources.getResourceString("CSS_PARSER_WARNING_NEXT"),
				       isWarningEnabled());
	// Writes the setting on every toggle, so the choice is saved even if the window is closed
	// without OK.
	warningCheckBox.addActionListener(new AbstractAction() {
	    public void actionPerformed(ActionEvent event) {
		setWarningEnabled(warningCheckBox.isSelected());
	    }
	});

	// OK button
	JButton okButton = new JButton(CssEditorResources.getResourceString("GENERIC_OK"));
	okButton.addActionListener(new AbstractAction() {
	    public void actionPerformed(ActionEvent event) {
		// OK only hides the window; it does not dispose it.
		hide();
	    }
	});

	JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	buttonsPanel.add(warningCheckBox);
	buttonsPanel.add(okButton);
	getRootPane().setDefaultButton(okButton);

	// Add components to container
	Container contentPane = getContentPane();
	contentPane.setLayout(new BorderLayout());
	contentPane.add(scrollPane, BorderLayout.CENTER);
	contentPane.add(buttonsPanel, BorderLayout.SOUTH);
	pack();
	show();
getRootPane().setDefaultButton(okButton);
    }

    /**
     * Supplies the check box's initial state from the shared editor settings.
     */
    boolean isWarningEnabled() {
	return EditorSettings.instance().getPropertyAsBoolean("CSS_SHOW_PARSER_WARNING");
    }
    void setWarningEnabled(boolean enabled) {
	EditorSettings.instance().setBooleanProperty("CSS_SHOW_PARSER_WARNING",
						     enabled);
    }

}
