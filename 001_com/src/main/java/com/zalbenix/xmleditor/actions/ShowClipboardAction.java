/*
 * Shows the system clipboard's contents in a resizable dialog, with a list of the offered MIME
 * types on top and the content text below. Text comes from the first source that yields it: the
 * editor's own XML clipboard format, then the string flavor, then the plain text reader, and
 * otherwise an empty string. XML content is shown with the XML source editor kit and made
 * read-only. Read failures end in an error dialog chosen by exception type.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.datatransfer.ClipboardTransferable;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.sourceview.XMLSourceDocument;
import com.zalbenix.xmleditor.sourceview.XMLSourceEditorKit;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.StringWriter;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.text.Document;

public class ShowClipboardAction extends AbstractAction {
	ShowClipboardAction() {
		super("showclipboard");
	}

	public void actionPerformed(ActionEvent e) {
		Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		Frame frame = XMLEditor.getInstance().getFrame();
		ResourcesSource res = ResourceManager.getInstance();
		try {
			Transferable contents = clipboard.getContents(this);
			// A null result is treated as an empty clipboard and reported with the same localized
			// string as both message and title.
			if ( contents==null ) {
				JOptionPane.showMessageDialog(frame, res.getResourceAsString("show.clipboard.empty.message"),
						res.getResourceAsString("show.clipboard.empty.message"),
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			// Decides both the dialog title and whether the XML source editor kit is used.
			boolean isXml = ClipboardTransferable.isSupportedFlavor(contents);
			String title = isXml ? res.getResourceAsString("show.clipboard.xml.contents")
				: res.getResourceAsString("show.clipboard.unknown.contents");
			DataFlavor[] flavors = contents.getTransferDataFlavors();
			// A null flavor array gives an empty list rather than a failure; for example, three
			// flavors give three MIME type entries.
			Object[] supportedFlavors = new Object[ flavors==null?0:flavors.length ];
			for ( int i=0; flavors!=null && i<flavors.length; i++ )
				supportedFlavors[i] = flavors[i].getMimeType();
			JList list = new JList(supportedFlavors);
			String content = null;
			if ( isXml )
				content = (String)ClipboardTransferable.getClipboardData(contents);
			// If the XML data comes back null, the generic text flavors below are still tried.
			if ( content==null && contents.isDataFlavorSupported(DataFlavor.stringFlavor) )
				content = (String)contents.getTransferData(DataFlavor.stringFlavor);
			// The plain text flavor gives a stream, which is read whole through its reader.
			if ( content==null && contents.isDataFlavorSupported(DataFlavor.plainTextFlavor) ) {
				StringWriter text = new StringWriter();
				DataFlavor.plainTextFlavor.getReaderForText(contents).transferTo(text);
				content = text.toString();
			}
			if ( content==null )
				content = "";
			JEditorPane epane = new JEditorPane();
			// The kit is set before the text because setting a kit replaces the document, so the
			// content lands in the kit's own document.
			if ( isXml ) {
				epane.setEditorKit(new XMLSourceEditorKit());
			}
			epane.setText(content);
			epane.setEditable(false);
			Document doc = epane.getDocument();
			// setEditable covers the view, and the XML source document also gets its own read-only
			// flag.
			if ( doc!=null && (doc instanceof XMLSourceDocument) ) {
				((XMLSourceDocument)doc).setReadOnly(true);
			}
			JScrollPane spList = new JScrollPane(list);
			JScrollPane spText = new JScrollPane(epane);
			JPanel p = new JPanel();
			p.setLayout(new BorderLayout());
			p.add(spList, BorderLayout.NORTH);
			p.add(spText, BorderLayout.CENTER);
			JDialog dialog = new JDialog(frame, title);
			dialog.getContentPane().add(p);
			dialog.setSize(500, 500);
			dialog.setResizable(true);
			dialog.setLocationRelativeTo(frame);
			// A new dialog is built on each call; 500 by 500 is only its starting size, since it
			// can be resized.
			dialog.show();
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(frame, res.getResourceAsString("show.clipboard.io.exception"),
					res.getResourceAsString("show.clipboard.unable.to.read"), JOptionPane.ERROR_MESSAGE);
		} catch (UnsupportedFlavorException ex) {
			JOptionPane.showMessageDialog(frame, res.getResourceAsString("show.clipboard.flavor.exception"),
					res.getResourceAsString("show.clipboard.unable.to.read"), JOptionPane.ERROR_MESSAGE);
		} catch ( IllegalStateException ex ) {
			// IllegalStateException comes from getContents when the clipboard is currently
			// unavailable.
			JOptionPane.showMessageDialog(frame, res.getResourceAsString("show.clipboard.state.exception"),
					res.getResourceAsString("show.clipboard.unable.to.read"), JOptionPane.ERROR_MESSAGE);
		}
	}
}
