/*
 * Specializes the character map dialog for the XML editor: it hands the editor's frame, resource
 * manager and settings to the base class and returns the editor's help frame as its help manager.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.dialogs.CharacterMapDialog;
import com.zalbenix.utils.HelpManager;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.help.HelpFrame;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.Frame;

public class CommandDialog extends CharacterMapDialog {

	public CommandDialog(Frame parent, boolean modal) {
		// The parent argument is not passed on; the owner always comes from the editor singleton's
		// frame, so an editor instance must exist before this dialog is built, including from
		// main.
		super(XMLEditor.getInstance().getFrame(), modal, ResourceManager.getInstance(), XmlEditorSettings.getInstance());
	}

	public void handleClick(String text) {
	}

	// allow testing of the dialog
	public static void main(String[] args) {
		CommandDialog dialog = new CommandDialog(null, true);
		dialog.show();
	}

	public HelpManager getHelpManager() {
		return HelpFrame.getInstance();
	}
}
