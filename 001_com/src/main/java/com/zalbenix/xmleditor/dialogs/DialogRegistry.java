/*
 * Links named actions to named dialogs so that each action carries a "dialog_active" value
 * mirroring whether its dialog is visible. Actions and dialogs sit in separate tables keyed by the
 * same name and can be registered in either order; whenever either side arrives, updateState pairs
 * them and installs a DialogStateTracker, detaching any earlier tracker for that name.
 * Unregistering a dialog detaches its tracker but leaves the action registered.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.ui.DialogStateTracker;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.JDialog;

public class DialogRegistry {
	private void debug(String msg) {
	}
	
	//maintain a list dialogs == allowed dialogs

	protected Hashtable dialogs = new Hashtable();
	protected Hashtable dialogWatchers = new Hashtable();
	protected Hashtable actions = new Hashtable();

	/**
	 * Detaches every tracker and empties all three tables.
	 */
	public void finalize() {
		disposeWatchers();
		dialogs.clear();
		actions.clear();
	}

	private void disposeWatchers() {
		Enumeration d = dialogWatchers.elements();
		while(d.hasMoreElements()) ((DialogStateTracker)d.nextElement()).removeListeners();
		dialogWatchers.clear();
	}

	public void registerAction(String dialogName, Action action) {
		// Only the first action for a name is kept; later registrations under the same name are
		// ignored.
		if (!actions.containsKey(dialogName)) {
			debug("registering ok");
			actions.put(dialogName, action);
			updateState(dialogName);
		}
	}

	public void register(String dialogName, Action action) {
		registerAction(dialogName, action);
	}

	public void register(String dialogName, JDialog dialog) {
		registerDialog(dialogName, dialog);
	}

	public void unregister(String dialogName) {
		unregisterDialog(dialogName);
	}

	//register internal dialog
	public void registerDialog(String dialogName, JDialog dialog) {
		dialogs.put(dialogName, dialog);
		updateState(dialogName);
	}

	public void unregisterDialog(String dialogName) {
		dialogs.remove(dialogName);
		DialogStateTracker tracker = (DialogStateTracker)dialogWatchers.get(dialogName);
		// a dialog without a registered action has no tracker
		if (tracker != null) tracker.removeListeners();
		dialogWatchers.remove(dialogName);
	}

	//update the state of the allowed actions (link to registered dialogs)
	protected void updateState(String dialogName) {
		// Nothing happens until an action exists for the name, so a dialog registered first is
		// picked up later when its action arrives.
		if (actions != null && actions.get(dialogName) instanceof Action) {
			Action action = (Action)actions.get(dialogName);
			JDialog d = ((JDialog)dialogs.get(dialogName));

			if (action != null) {
				if (d == null) action.putValue("dialog_active", Boolean.FALSE);
				else {
					action.putValue("dialog_active", (d.isVisible() ? Boolean.TRUE : Boolean.FALSE));
					DialogStateTracker dt = new DialogStateTracker(action, d);
					// The put returns the tracker previously stored for the name, whose listeners
					// are removed so only the new tracker remains attached.
					DialogStateTracker old = (DialogStateTracker)dialogWatchers.put(dialogName, dt);
					if (old != null) old.removeListeners();
				}
			}
		}
	}
}
