/*
 * Adapts the entity insertion dialog to the XML editor, passing the editor's resource manager and
 * binding the "edit.insert.entities" help key through the help frame.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.text.dialogs.InsertEntityDialog;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.xmleditor.help.HelpFrame;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.Frame;

public class InsertEntitiesDialog extends InsertEntityDialog {
	public InsertEntitiesDialog(Frame parent, boolean modal) {
		super(parent, modal, ResourceManager.getInstance());
		setHelpInfo();
	}

	// implements LocaleListener
	public void localeChanged(LocaleEvent e) {
		// The help key is removed before the base class handles the locale change and bound again
		// afterwards.
		disableHelpInfo();
		super.localeChanged(e);
		setHelpInfo();
	}

	protected void setHelpInfo() {
		HelpFrame.getInstance().enableHelpKey(this, "edit.insert.entities");
	}

	protected void disableHelpInfo() {
		HelpFrame.getInstance().disableHelpKey(this);
	}
}
