/*
 * Stores -1 for an integer setting, shows it in the item's field on the event thread, then checks
 * that the model still holds the text as stored.
 */
package com.zalbenix.configuration;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class TextSettingItemTest {

	/** Showing a stored value the field cannot hold as it is leaves the stored value alone. */
	@Test
	public void showingTheStoredValueDoesNotWriteTheFieldBack() throws Exception {
		Hashtable values = new Hashtable();
		values.put("xmleditor.ini.xml.maxlinelength", "-1");
		final ConfigurationModel model = new ConfigurationModel();
		model.init(values, null, new Hashtable());
		final IntegerItem item = new IntegerItem("Maximum line length", "xmleditor.ini.xml.maxlinelength", 4, model, null);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				item.createComponent();
				item.updateFromModel();
			}
		});
		// The empty task lets any write-back queued by the update run before the check.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertEquals("-1", model.getValue("xmleditor.ini.xml.maxlinelength"));
	}
}
