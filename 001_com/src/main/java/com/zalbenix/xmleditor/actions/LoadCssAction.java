/*
 * Lets the user pick a CSS file and applies it as the style of the current document. The chosen
 * file and the document's entity resolver configuration build a new StyleResolver, which is handed
 * to the editor. Cancelling, choosing nothing or having no open document leaves the style
 * unchanged.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

public class LoadCssAction extends AbstractAction {
	public LoadCssAction() {
		super("loadcss");
	}

	public void actionPerformed(ActionEvent e) {
		ResourcesSource res = ResourceManager
				.getInstance();
		XmlEditorSettings prefs = XmlEditorSettings
				.getInstance();
		XMLEditor xmlEditor = XMLEditor.getInstance();
		EditorDocument doc = XMLEditor.getCurrentDocument();
		if (doc == null) {
			return;
		}
		try {
			// The chooser signals a cancel by throwing CancelException, which is caught below, and
			// it may also return null.
			HistoryInfo cssFile = ChooserDialogs
					.chooseNewOpenFile(xmlEditor.getFrame(), res,
						prefs);
			if (cssFile != null) {
				EntityBroker broker = XMLEditor.getCurrentDocument()
						.getViewState().getEntityResolverConfig();
				try {
					StyleResolver newStyleResolver = new StyleResolver(
						cssFile, broker);
					xmlEditor.changeStyle(newStyleResolver);
				} catch (Exception exc) {
					exc.printStackTrace();
					JOptionPane.showMessageDialog(xmlEditor
							.getFrame(), res
							.getResourceAsString("css.contains.error"),
							" OK ", JOptionPane.INFORMATION_MESSAGE);
				}
			}
		} catch (CancelException e1) {
			//assume that is canceled and do nothing
		}
	}
}
