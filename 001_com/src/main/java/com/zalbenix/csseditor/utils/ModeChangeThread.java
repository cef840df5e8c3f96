/*
 * Applies editor mode changes on a low-priority worker: setMode records the latest mode and wakes
 * the loop, which disables the editor, applies the mode and re-enables it. Calls made before the
 * loop wakes collapse into the last mode.
 */
package com.zalbenix.csseditor.utils;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.utils.NamedThread;

public class ModeChangeThread
	extends NamedThread {

	CSSEditor editor;
	int mode;

	boolean running;
	private boolean pending;

	public ModeChangeThread(CSSEditor editor, int mode) {
		super("CSSEditor.ChangeMode");
		setPriority(2);
		this.editor = editor;
		this.mode = mode;
		this.running = true;
	}

	public void run () {
		while (this.running) {
			synchronized (this) {
				try {
					// pending starts false, so the mode given to the constructor is applied only
					// after setMode is called.
					while (!this.pending) {
						this.wait();
					}
				} catch (InterruptedException ie) {}
				this.pending = false;
				this.editor.setEnabled(false);
				this.editor.setMode(this.mode);
				this.editor.setEnabled(true);
			}
		}
	}

	public synchronized void setMode(int mode) {
		this.mode = mode;
		this.pending = true;
		this.notifyAll();
	}

}
