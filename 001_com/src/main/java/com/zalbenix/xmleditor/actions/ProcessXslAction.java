/*
 * Shows an XSL preview dialog that is created on first use and reused afterwards.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.JdkVersion;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.XslPreviewDialog;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ProcessXslAction extends AbstractAction {
	ProcessXslAction() {
		super("processxsl");
	}

	/**
	 * process the XSLPreview.
	 *
	 * @param e ActionEvent
	 */
	public void actionPerformed(ActionEvent e) {
		if (previewDialog == null) {
			XMLEditor xmlEditor = XMLEditor.getInstance();
			// When JdkVersion.atLeastJdk12 holds, the dialog class is loaded by name through
			// Encodings2.createInstance, using a (Frame, boolean) constructor with true as the
			// flag.
			if (JdkVersion.atLeastJdk12()) {
				previewDialog = (XslPreviewDialog) Encodings2
						.createInstance(
							"com.zalbenix.xmleditor.dialogs.PreviewFrame1dot2",
							new Class[] {
									(new Frame()).getClass(),
									Boolean.TYPE }, new Object[] {
									xmlEditor.getFrame(),
									new Boolean(true) });
			}

			// Falls back to the plain XslPreviewDialog when no instance came back, which includes
			// runtimes where the reflective path is skipped.
			if (previewDialog == null) {
				System.err.println("instantiating 1.1");
				previewDialog = new XslPreviewDialog(xmlEditor
						.getFrame(), true);
			}

			// Listeners are added only once, together with creation.
			XMLEditor.addLAFActionListener(previewDialog);
			XMLEditor.addLocaleChangeListener(previewDialog);
		}
		previewDialog.show();
	}

	public XslPreviewDialog getPreviewDialog() {
		return previewDialog;
	}

	protected XslPreviewDialog previewDialog;
}
