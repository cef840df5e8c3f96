/*
 * Reads and writes the system clipboard through the AWT toolkit. Writes are queued onto the Swing
 * event thread, where the listener is registered as clipboard owner and then told once the
 * contents are set. Reads run on the calling thread and return null after printing any error.
 */
package com.zalbenix.utils;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;

import javax.swing.SwingUtilities;

public class ClipboardUtils {

	public interface ClipboardListener extends ClipboardOwner {
		public void notifyClipboardChanged();
	}
	
	/**
	 * Returns before the contents are set. The lock covers only fetching the clipboard and queuing
	 * the task, not the write itself.
	 */
	public synchronized static void setClipboardContents(final Transferable contents, final ClipboardListener callback) {
		final Clipboard systemClipboard = getClipboard();
		SwingUtilities.invokeLater(new Runnable() {
			private final Clipboard clipboard = systemClipboard;
			private final Transferable transferable = contents;
			private final ClipboardListener listener = callback;

			public void run() {
				try {
					clipboard.setContents(transferable, listener);
					if (listener != null) {
						listener.notifyClipboardChanged();
					}
				} catch (final Exception ex) {
					ex.printStackTrace();
					System.err.println("Exception in ClipboardUtilities.setContents " + ex);
				}
			}
		});
	}

	/**
	 * Returns null on any failure, so callers must check. requestor is passed on to the
	 * clipboard.
	 */
	public static Transferable getClipboardContents(final Object requestor) {
		try {
			final Clipboard clipboard = getClipboard();
			final Transferable contents = clipboard.getContents(requestor);
			return contents;
		} catch (final Throwable ex) {
			ex.printStackTrace();
			System.err.println("Exception in ClipboardUtilities.getContents " + ex);
			return null;
		}
	}

	public static Clipboard getClipboard() {
		return Toolkit.getDefaultToolkit().getSystemClipboard();
	}

}
