/*
 * Switches the current editing pane to the XML source editor, auto-saving all documents first when
 * the autosave setting is on.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.PaneSwitcher;
import com.zalbenix.xmleditor.model.SaveManager;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.sourceview.XMLSourceEditor;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

public class ViewSourceAction extends AbstractAction {
	public ViewSourceAction() {
		super("viewsource");
		setEnabled(true);
	}

	public void actionPerformed(ActionEvent e) {
		final XMLEditor xmlEditor = XMLEditor.getInstance();
		final TextEditorComponent xee = XMLEditor.getCurrentEditingPane();
		// Does nothing without a pane, or when the pane is already a source editor.
		if (xee != null && !(xee instanceof XMLSourceEditor)) {
			xmlEditor.setWaitCursor();
			if (XmlEditorSettings.getInstance().getPropertyAsBoolean(
				"autosave"))
				SaveManager.autoSaveAll();
			PaneSwitcher.convertSourceDocument(xee);
			// Restoring the cursor and setting UI state 9 are queued to run after the events
			// already pending on the event thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					xmlEditor.restoreCursor();
					xmlEditor
							.setUIState(9);
				}
			});
		}
	}
}
