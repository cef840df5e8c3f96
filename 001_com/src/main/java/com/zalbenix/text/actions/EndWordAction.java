package com.zalbenix.text.actions;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.ui.GuiUtils;

import java.awt.event.ActionEvent;
import java.text.BreakIterator;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;

/**
 * Moves the caret to the next word boundary, optionally extending the selection.
 */
public final class EndWordAction extends EditorAction {

	private boolean extend;

	/**
	 * With extend, the caret moves while the anchor stays, growing the selection. Without it, the
	 * selection collapses at the new offset.
	 */
	public EndWordAction(String name,boolean extend) {
		super(name);
		this.extend=extend;
	}

	public void actionPerformed(ActionEvent e) {

		final JTextComponent target = getTextComponent(e);
		if (target != null) {
			try {
				int offs=findWordOffset(target, target.getCaretPosition());
				// A negative offset means there is no line element, and the caret is left in
				// place.
				if (offs >= 0) {
					if(extend)
						target.moveCaretPosition(offs);
					else
						target.setCaretPosition(offs);
				}
			} catch (BadLocationException ble) {
				ble.printStackTrace();
				GuiUtils.beep2();
			}
		}
	}

	/**
	 * Finds the next word boundary after the given offset within its line
	 * element, using a java.text.BreakIterator on the text of that element.
	 *
	 * @return The found offset, -1 if there is no line element, 0 on error.
	 * @throws BadLocationException
	 */
	static final int findWordOffset(final JTextComponent c, int start) throws BadLocationException {
		// Any exception, BadLocationException included, is printed and yields 0, the document
		// start.
		try{
			Document doc = c.getDocument();
			Element line = getLineElement(c, start);

			if (line == null) {
				return -1;
			}
			int ls = line.getStartOffset();
			int le = line.getEndOffset();
			int offs = start;

			// The line text excludes the line's final character and never passes the document's
			// end. Example: line 10–20 in a 100-character document gives width 9,
			// covering offsets 10–18.
			int width = Math.min(le - 1, doc.getLength()) - ls;
			String lineStr = doc.getText(ls, width);

			// Empty line text leaves the offset at start.
			if (lineStr != null && lineStr.length() > 0) {
				BreakIterator br = BreakIterator.getWordInstance();
				br.setText(lineStr);
				int retOffset = start - ls;
				// Clamped to last()-1 so following() gets an offset inside the text and returns a
				// real boundary.
				if (retOffset >= br.last()){
					retOffset = br.last() - 1;
				}
				// Example: for "foo bar" with the caret at ls+1, following(1) is 3, giving ls+3.
				offs = ls + br.following(retOffset);
			}
			return offs;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * For an EditorDocument the node at pos serves as the line. Otherwise a default-root child is
	 * returned only if pos lies inside it.
	 */
	public static final Element getLineElement(final JTextComponent c, int pos) {
		Document doc = c.getDocument();
		if(doc instanceof EditorDocument) {
			return ((EditorDocument)doc).getNodeAtIndex(pos);
		}else{
			Element line = doc.getDefaultRootElement();
			line = line.getElement(line.getElementIndex(pos));
			if (pos >= line.getStartOffset() && pos < line.getEndOffset()){
				return line;
			}
		}
		return null;
	}
}
