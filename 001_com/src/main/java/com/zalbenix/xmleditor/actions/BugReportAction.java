/*
 * Opens the bug report page in the system browser, taking its address from the resource string
 * "bugreporturl".
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.utils.BrowserLauncher;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;

public class BugReportAction extends AbstractAction {	
	BugReportAction() {
		super("bugreport");
	}

	public void actionPerformed(ActionEvent e) {
		String url = ResourceManager.getString("bugreporturl");
		try {
			BrowserLauncher.openURL(url);
		} catch (IOException ex) {
			System.err.println( "WARNING: could not open bugreport page: "+ex);
			ex.printStackTrace();
		}
	}
}
