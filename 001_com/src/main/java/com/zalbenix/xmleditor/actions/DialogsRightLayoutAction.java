/*
 * Rebuilds the main panel into a docked layout. The chooser and attributes panels are stacked in a
 * new vertical split, which sits to the right of the existing horizontal split inside a new
 * horizontal outer split. Divider positions come from three integer settings, the layout is
 * recorded as display configuration 4, and any separate chooser or attributes frames are hidden
 * afterwards.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.ui.SplitPane;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.AttributesPanel;
import com.zalbenix.xmleditor.dialogs.ChooserPanel;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class DialogsRightLayoutAction extends AbstractAction {

	public DialogsRightLayoutAction() {
		super("frameswithalldialogsrightaction");
	}

	public void actionPerformed(ActionEvent e) {
		XMLEditor xmlEditor = XMLEditor.getInstance();

		// Called while the old split panes are still in place, before removeAll tears the layout
		// down.
		xmlEditor.storeSplitPaneValue();
		JPanel jPanel0 = xmlEditor.getPanel();
		jPanel0.removeAll();

		ChooserPanel jPanel1 = xmlEditor.getDialogDirector().getChooserPanel();
		AttributesPanel jPanel2 = xmlEditor.getDialogDirector().getAttributesPanel();

		xmlEditor.setInnerSplit(new SplitPane(JSplitPane.VERTICAL_SPLIT));

		int verticalSplitPreferredValue = XmlEditorSettings
				.getInstance()
				.getPropertyAsInt(
					"xmleditor.ini.vertical_split4.1");

		// The setting vertical_split4.1 positions the divider of the split pane that becomes the
		// left half.
		xmlEditor.getSplitHor().setDividerLocation(
			verticalSplitPreferredValue);

		xmlEditor.getInnerSplit().setTopComponent(jPanel1);

		xmlEditor.getInnerSplit().setBottomComponent(jPanel2);

		int horizontalSplitPreferredValue = XmlEditorSettings
				.getInstance()
				.getPropertyAsInt(
					"xmleditor.ini.horizontal_split4");
		xmlEditor.getInnerSplit().setDividerLocation(
			horizontalSplitPreferredValue);

		xmlEditor.setOuterSplit(new SplitPane(JSplitPane.HORIZONTAL_SPLIT));

		xmlEditor.getOuterSplit().setLeftComponent(xmlEditor.getSplitHor());
		xmlEditor.getOuterSplit().setRightComponent(xmlEditor.getInnerSplit());

		int verticalSplitPreferredValue2 = XmlEditorSettings
				.getInstance()
				.getPropertyAsInt(
					"xmleditor.ini.vertical_split4.2");
		xmlEditor.getOuterSplit().setDividerLocation(
			verticalSplitPreferredValue2);

		// Only the outer split is added back to the panel; every other component hangs inside it.
		jPanel0.add(xmlEditor.getOuterSplit(), BorderLayout.CENTER);

		xmlEditor.setProperty(
			"xmleditor.display.configuration",
			new Integer(4));
		xmlEditor.getPanel().revalidate();
		// Re-applying the current UI state lets it act on the newly built components.
		xmlEditor.setUIState(xmlEditor.getUIState());
		// then hide the Frames
		if (xmlEditor.getDialogDirector().hasChooserFrame())
			xmlEditor.getDialogDirector().getChooserFrame().hide();

		if (xmlEditor.getDialogDirector().hasAttributesFrame())
			xmlEditor.getDialogDirector().getAttributesFrame().hide();
	}
}
