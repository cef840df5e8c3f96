/*
 * Selects two images in turn on the event thread, then checks that the chooser's preview label
 * ends up showing an ImageIcon described by the second file's path.
 */
package com.zalbenix.ui;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The image chooser the URI dialog opens, with its preview beside the file list. */
public class ImageFileChooserTest {

	@Test
	public void selectingASecondImageShowsItsPreview() throws Exception {
		final File first = new File(getClass().getResource("/images/Mascot.gif").toURI());
		final File second = new File(getClass().getResource("/images/Mascot1.gif").toURI());
		final ImageFileChooser chooser = new ImageFileChooser(first.getParentFile());
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				chooser.setSelectedFile(first);
				chooser.setSelectedFile(second);
			}
		});
		// The preview is awaited rather than read at once: up to 50 polls of 100 ms, five seconds,
		// before the final assert.
		for (int i = 0; i < 50 && !(chooser.previewLabel.getIcon() instanceof ImageIcon
				&& second.getPath().equals(((ImageIcon) chooser.previewLabel.getIcon()).getDescription())); i++)
			Thread.sleep(100);
		assertEquals(second.getPath(), ((ImageIcon) chooser.previewLabel.getIcon()).getDescription());
	}
}
