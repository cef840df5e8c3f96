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
 * Moves the caret to the start of the current word, optionally extending the selection.
 */
public final class BeginWordAction extends EditorAction {

	private boolean extend;

	public BeginWordAction(String name,boolean extend) {
		super(name);
		this.extend=extend;
	}

	public void actionPerformed(ActionEvent e) {

		final JTextComponent target = getTextComponent(e);
		if (target != null) {
			try {
				// A negative offset means there is no line element, and the caret is left in
				// place.
				int offs=findWordStart(target, target.getCaretPosition() );
				if (offs >= 0) {
					if(extend)
						target.moveCaretPosition(offs);
					else
						target.setCaretPosition(offs);
				}
			} catch (BadLocationException ble) {
				// BadLocationException only beeps; nothing is printed.
				GuiUtils.beep2();
			}
		}
	}

	/**
	 * Finds the start offset of the word at the given offset within its line
	 * element, using a java.text.BreakIterator on the text of that element.
	 *
	 * @return The found offset, or -1 if there is no line element.
	 * @throws BadLocationException
	 */
	public static final int findWordStart(final JTextComponent c, int start) throws BadLocationException {
		Document doc = c.getDocument();
		Element line = getLineElement(c, start);

		if (line == null) {
			return -1;
		}
		int ls = line.getStartOffset();
		int le = line.getEndOffset();
		int offs = start;

		// Same width rule as in EndWordAction: the line's final character is excluded and the
		// text is cut at the document's end.
		int width = Math.min(le - 1, doc.getLength()) - ls;
		String lineStr = doc.getText(ls, width);

		if (lineStr != null && lineStr.length() > 0) {
			BreakIterator br = BreakIterator.getWordInstance();
			br.setText(lineStr);
			int retOffset = start - ls;
			// Clamped to last()-1 so following() stays inside the text.
			if (retOffset >= br.last()){
				retOffset = br.last() - 1;
			}
			// following() then previous() yields the boundary at or before retOffset. Example: in
			// "foo bar", offset 5 gives following 7 and previous 4, so ls+4.
			br.following(retOffset);
			offs = ls + br.previous();
		}
		return offs;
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
