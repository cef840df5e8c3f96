/*
 * Keeps configuration pages in insertion order and forwards commit and reset to each page in that
 * order; PreferencesDialog walks it through getPages to build its page tree.
 */
package com.zalbenix.configuration;

import java.util.Enumeration;
import java.util.Vector;

public class PageList {
	Vector pages = new Vector();

	public PageList() {
	}

	public int getPageCount() {
		return pages.size();
	}

	public Enumeration getPages() {
		return pages.elements();
	}

	// the name is not used; pages are kept in insertion order
	public void addPage(String name, ConfigurationPage panel) {
		pages.addElement(panel);
	}

	public void commit() {
		for (Enumeration en = pages.elements(); en.hasMoreElements();) {
			ConfigurationPage panel = (ConfigurationPage) en.nextElement();
			panel.commit();
		}
	}

	public void reset() {
		for (Enumeration en = pages.elements(); en.hasMoreElements();) {
			ConfigurationPage panel = (ConfigurationPage) en.nextElement();
			panel.reset();
		}
	}
}
