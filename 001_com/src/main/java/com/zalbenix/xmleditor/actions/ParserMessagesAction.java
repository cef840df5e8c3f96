/*
 * Builds one reusable dialog in the constructor, holding a read-only text area, a check box bound
 * to the show_parser_warning setting and a close button. The dialog is then filled with parser and
 * stylesheet messages on demand. The menu action always shows the dialog, while showParserLog
 * without force shows it only when there is something to report. The check box writes the setting
 * when toggled and is reset from it each time the dialog is shown.
 */
package com.zalbenix.xmleditor.actions;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ParserMessagesAction extends AbstractAction {
	ParserMessagesAction() {
		super("showparsermessages");
		// messageArea has a field initializer, so it already exists here even though it is
		// declared at the end of the class.
		JScrollPane sp = new JScrollPane(messageArea,
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		sp.setMinimumSize(new Dimension(100, messageArea
				.getPreferredSize().height));
		showAgainCheckBox = new JCheckBox(
				ResourceManager
						.getResourceString("xmleditor.show_parser_warning_next"),
						shouldShowParserWarning());
		
		// Each toggle is stored at once, whatever way the dialog is later closed.
		showAgainCheckBox.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				setShowParserWarning(showAgainCheckBox.isSelected());
			}
		});

		dialog = new JDialog(XMLEditor.getInstance().getFrame());
		final JButton closeButton = new JButton(ResourceManager
				.getResourceString("xmleditor.show_parser_warning_close"));
		closeButton.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dialog.dispose();
			}
		});
		JPanel p2 = new JPanel(new FlowLayout(8, 12, 2));
		p2.add(showAgainCheckBox);
		p2.add(closeButton);
		dialog.getRootPane().setDefaultButton(closeButton);
		
		// Escape and Enter pressed in the text area both click the close button.
		messageArea.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					closeButton.doClick();
				} else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
					closeButton.doClick();
				}
			}
		});
		
		Container c = dialog.getContentPane();
		c.setLayout(new BorderLayout());
		c.add(sp, BorderLayout.CENTER);
		c.add(p2, BorderLayout.SOUTH);
	}

	public void actionPerformed(ActionEvent e) {
		XMLEditor xmlEditor = XMLEditor.getInstance();
		TextEditorComponent xee = xmlEditor.getCurrentEditingPane();
		// With no editing pane, loc is null and only a stylesheet error, if there is one, can
		// appear.
		SourceLocation loc = xee != null ? xee.getXmlDocument2()
				: null;
		showParserLog(loc, true);
	}

	/**
	 * The unforced form stays silent when there is nothing to report.
	 */
	public void showParserLog(SourceLocation loc) {
		showParserLog(loc, false);
	}

	/** show warnings or errors in the log
	 *  @param loc SourceLocation warnings in this
	 *  @param force show even if there are no warnings
	 */
	public void showParserLog(SourceLocation loc, boolean force) {
		XMLEditor xmlEditor = XMLEditor.getInstance();

		EditorDocument doc = XMLEditor.getCurrentDocument();

		String msg = "";

		// Each of four counters on loc, when positive, adds a localized heading followed by one of
		// loc's string values. For example, if only the line number is positive, the text is the
		// errors heading, a blank line and the public id.
		if (loc != null) {

			if (loc.getColumnNumber() > 0) {
				msg += ResourceManager
						.getResourceString("xmleditor.parserlog.fatalerrors")
						+ "\n\n" + loc.getBaseSystemId() + "\n\n";
			}
			if (loc.getLineNumber() > 0) {
				msg += ResourceManager
						.getResourceString("xmleditor.parserlog.errors")
						+ "\n\n" + loc.getPublicId() + "\n\n";
			}
			if (loc.getEntityDepth() > 0) {
				msg += ResourceManager
						.getResourceString("xmleditor.parserlog.validityerrors")
						+ "\n\n" + loc.getEncoding() + "\n\n";
			}
			if (loc.getCharacterOffset() > 0) {
				msg += ResourceManager
						.getResourceString("xmleditor.parserlog.warnings")
						+ "\n\n" + loc.getSystemId() + "\n\n";
			}
		}

		if (doc != null && doc.getStyleSheet() != null
				&& doc.getStyleSheet().getParsingError() != null) {
			msg += "CSS Parser : "
					+ ResourceManager
							.getResourceString("xmleditor.parserlog.ignore.properties")
							+ "\n\n"
					+ XMLEditor.getCurrentDocument().getStyleSheet().getParsingError()
					+ "\n\n";
		}

		// Only the unforced path can return here; the menu action opens the dialog even with empty
		// text.
		if (!force && msg.equals("")) {
			return;
		}

		// Trimming drops the trailing blank lines left by the last section.
		msg = msg.trim();
		messageArea.setText(msg);
		messageArea.getCaret().setDot(0);
		messageArea.setColumns(60);
		messageArea.setRows(20);
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		messageArea.setEditable(false);
		showAgainCheckBox.setSelected(shouldShowParserWarning());
		dialog
				.setTitle(ResourceManager
						.getResourceString("xmleditor.parserlog.title"));
		// Sized after the 60 by 20 column and row hints are set, so the preferred size reflects
		// them.
		dialog.setSize(dialog.getPreferredSize());
		dialog.show();
	}

	boolean shouldShowParserWarning() {
		return XmlEditorSettings.getInstance().getPropertyAsBoolean(
			"show_parser_warning");
	}

	void setShowParserWarning(boolean b) {
		XmlEditorSettings.getInstance().setBooleanProperty(
			"show_parser_warning", b);
	}

	JTextArea messageArea = new JTextArea();

	JCheckBox showAgainCheckBox;
	JDialog dialog;
}
