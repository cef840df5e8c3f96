/*
 * Draws tooltip text as several lines, breaking it at each newline character, and reports a
 * preferred size that fits those lines. paint and getPreferredSize both go through splitLines and
 * share one layout: each line takes the font height plus lineSpacing, and text starts 3 pixels
 * from the left and 2 pixels above the first line's ascent. createUI hands every tooltip the same
 * instance, which holds no per-tooltip state.
 */
package com.zalbenix.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicToolTipUI;

/**
 * The UI delegate for a multi-line JToolTip.
 */
public class MultiLineToolTipUI extends BasicToolTipUI {

	// The inter-line spacing
	public static final int lineSpacing = 4;

	static MultiLineToolTipUI sharedInstance = new MultiLineToolTipUI();
	/**
	 * Every tooltip shares this one delegate, so layout is recomputed from the component on each
	 * call.
	 */
	public static ComponentUI createUI(JComponent c) {
		return sharedInstance;
	}

	@Override
	public void paint (Graphics g, JComponent c) {
		Font f = c.getFont();
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
		Dimension size = c.getSize();
		g.setColor(c.getBackground());
		g.fillRect(0, 0, size.width, size.height);
		g.setColor(c.getForeground());
		g.setFont (f);
		String tipText = ((JToolTip)c).getTipText();
		if ((tipText == null) || tipText.equals("")) {
			return;
		}
		String[] lines = splitLines(tipText);
		int yPos = 2 + fm.getAscent();
		for (int i = 0; i < lines.length; i++) {
			g.drawString (lines[i], 3, yPos);
			yPos += fm.getHeight() + lineSpacing;
		}
	}

	@Override
	public Dimension getPreferredSize (JComponent c) {
		Font f = c.getFont();
		FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
		Insets insets = c.getInsets();
		Dimension prefSize = new Dimension(insets.left + insets.right, insets.top + insets.bottom);
		String tipText = ((JToolTip)c).getTipText();
		if ((tipText == null) || tipText.equals("")) {
			return prefSize;
		}
		String[] lines = splitLines(tipText);
		for (int i = 0; i < lines.length; i++) {
			int width = SwingUtilities.computeStringWidth(fm,lines[i]);
			prefSize.width = Math.max(width, prefSize.width);
		}
		prefSize.width += 6;
		// Gaps fall only between lines: three lines of font height 15 give 45 + 2*4 + 4 = 57, plus
		// the insets.
		prefSize.height += fm.getHeight()*lines.length + (lines.length - 1)*lineSpacing + 4;
		return prefSize;
    }

	private String[] splitLines (String text) {
		if (text == null) {
			return NO_LINES;
		}
		if (text.equals("")) {
			return BLANK_LINES;
		}
		int numLines = 1;
		int nlIndex = -1;
		// Counting newlines first sizes the array exactly; "a\nb\n" counts 3 lines.
		while ((nlIndex = text.indexOf('\n',nlIndex+1)) != -1) {
			++numLines;
		}
		if (numLines == 1) {
			String[] result = { text };
			return result;
		}
		// OK: Now we have some splitting to do
		String[] result = new String[numLines];
		int startPos = -1;
		nlIndex = -1;
		int lineNum = 0;
		while ((nlIndex = text.indexOf('\n',startPos+1)) != -1) {
			result[lineNum++] = text.substring(startPos+1, nlIndex);
			startPos = nlIndex;
		}
		// Text after the last newline becomes the final line, and it is empty when the text ends
		// in a newline.
		result[lineNum] = text.substring(startPos+1);
		return result;
	}

	private static final String[] NO_LINES = new String[0];
	private static final String[] BLANK_LINES = { "" };
}
