/*
 * Checks that constructing an FTP browser for a host with no FTP server shows an option-pane
 * dialog and throws CancelException. A daemon thread watches the open windows, keeps a showing
 * JOptionPane and disposes its dialog, so the message cannot block the constructor and the thread
 * cannot hold the JVM open.
 */
package com.zalbenix.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.zalbenix.share.event.CancelException;

import java.awt.Frame;
import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

public class FtpFileBrowserTest {

	/** With no FTP server at the host, the user is told so and no browser is built. */
	@Test
	public void anUnreachableServerIsReportedAndNoBrowserIsBuilt() throws Exception {
		final JOptionPane[] shown = new JOptionPane[1];
		Thread closer = new Thread(new Runnable() {
			public void run() {
				// At most 200 polls of 50 ms, about ten seconds, ending after the pass that finds
				// a pane.
				for (int i = 0; i < 200 && shown[0] == null; i++) {
					try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						return;
					}
					Window[] windows = Window.getWindows();
					for (int j = 0; j < windows.length; j++)
						if (windows[j] instanceof JDialog && windows[j].isShowing()
								&& ((JDialog) windows[j]).getContentPane().getComponent(0) instanceof JOptionPane) {
							shown[0] = (JOptionPane) ((JDialog) windows[j]).getContentPane().getComponent(0);
							windows[j].dispose();
						}
				}
			}
		});
		closer.setDaemon(true);
		closer.start();
		try {
			new FtpFileBrowser((Frame) null, "127.0.0.254", "u", "p", false, null);
			fail("a browser was built without a connection");
		} catch (CancelException expected) {
		}
		assertNotNull(shown[0]);
	}
}
