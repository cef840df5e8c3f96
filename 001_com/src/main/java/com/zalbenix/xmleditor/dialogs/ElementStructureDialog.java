/*
 * Opens the shared structure chooser on the editor's main frame with this application's resources
 * and binds it to the element-structure help topic.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.text.dialogs.StructureChooserDialog;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.help.HelpFrame;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.util.Vector;

/**
 * Structure chooser dialog bound to the editor's frame, resources and help.
 */
public class ElementStructureDialog extends StructureChooserDialog {

	public ElementStructureDialog(Vector elements,
		String onFailMessage, EditableStyleSheet styleSheet) {

		// The frame comes from the XMLEditor singleton, so that editor must exist before this
		// dialog is built.
		super(XMLEditor.getInstance().getFrame(), elements, onFailMessage, styleSheet, 
			ResourceManager.getInstance());
		enableHelp();
	}

	public void localeChanged(LocaleEvent ev) {
		// Help is unbound before the superclass relabels the dialog and bound again afterwards.
		disableHelp();
		super.localeChanged(ev);
		enableHelp();
	}

	protected void enableHelp() {
		HelpFrame.getInstance().enableHelpKey(this, "choose.elementstructure");
	}

	protected void disableHelp() {
		HelpFrame.getInstance().disableHelpKey(this);
	}
}
