/*
 * Debug action that passes the root thread group and standard output to ThreadDump.dumpThreads to
 * print a thread listing.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.utils.ThreadDump;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DumpThreadInfoAction extends AbstractAction {
	public DumpThreadInfoAction() {
		super("dumpthreadinfo");
		setEnabled(true);
	}

	public void actionPerformed(ActionEvent e) {	
		ThreadDump d = new ThreadDump();
		d.dumpThreads(ThreadDump.getRootThreadGroup(), System.out);		
	}
}
