/*
 * Drives the colour setting's combo box on the event thread and waits for a dialog titled Color
 * Chooser to appear, then closes it. An error thrown on the event thread is kept in an array so
 * the test thread can assert on it.
 */
package com.zalbenix.configuration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.Dialog;
import java.awt.Window;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class ColorValueTest {

	/** Picking the chooser entry for a setting with no value yet opens the colour chooser. */
	@Test
	public void theChooserEntryOpensTheChooserForASettingWithNoValueYet() throws Exception {
		ConfigurationModel model = new ConfigurationModel();
		model.init(new Hashtable(), null, new Hashtable());
		final ColorValue item = new ColorValue("Colour", "csseditor.color", new ConfigurationContext(null, null, null, null, null, null), model, null);
		final Throwable[] thrown = new Throwable[1];
		// invokeLater is used because the chooser may block the event thread until it closes; a
		// throwable is recorded since it would not reach the test otherwise.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					item.createComponent();
					item.comboBox.setSelectedItem(item.chooserLabel);
				} catch (Throwable t) {
					thrown[0] = t;
				}
			}
		});
		Window chooser = null;
		// Polls up to 100 times at 50 ms, about five seconds, and stops early once a dialog shows
		// or an error is recorded.
		for (int i = 0; i < 100 && chooser == null && thrown[0] == null; i++) {
			Thread.sleep(50);
			Window[] windows = Window.getWindows();
			for (int j = 0; j < windows.length; j++)
				if (windows[j].isShowing() && windows[j] instanceof Dialog && "Color Chooser".equals(((Dialog) windows[j]).getTitle()))
					chooser = windows[j];
		}
		// Disposing the found dialog lets the event task that opened it return.
		if (chooser != null)
			chooser.dispose();
		// The empty task waits until the earlier event work has finished before the throwable is
		// checked.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		assertNull(thrown[0]);
		assertNotNull(chooser);
	}
}
