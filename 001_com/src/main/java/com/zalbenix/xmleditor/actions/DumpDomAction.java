/*
 * Debug action that writes the DOM of the current XML pane to standard error as indented text.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.share.plugin.XMLPane;
import com.zalbenix.text.dom.DocumentImpl2;
import com.zalbenix.xmleditor.plugin.FeatureManager;
import com.zalbenix.xmleditor.pluginsupport.PluginSupport;

import java.awt.event.ActionEvent;
import java.io.PrintWriter;

import javax.swing.AbstractAction;

public class DumpDomAction extends AbstractAction {
	public DumpDomAction() {
		super("dumpdom");
		setEnabled(true);
	}

	public void actionPerformed(ActionEvent e) {
		// A fresh PluginSupport is built on each call only to look up the current XML pane.
		PluginSupport dialogDirector = new PluginSupport(
				new FeatureManager());
		XMLPane sdp = dialogDirector.getCurrentXMLPane();

		if (sdp != null) {
			DocumentImpl2 doc = (DocumentImpl2) sdp.getDocumentNode();
			try {
				System.err.println("DUMPING DOM IMPLEMENTATION");
				PrintWriter pw = new PrintWriter(System.err);
				// Indentation starts at level 0, and the writer is flushed so the dump is complete
				// before the method returns.
				doc.writeIndented(0, pw);
				pw.flush();
			} catch (Exception exc) {
				exc.printStackTrace();
			}
		}
	}
}
