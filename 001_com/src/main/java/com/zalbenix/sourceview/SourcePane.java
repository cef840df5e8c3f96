package com.zalbenix.sourceview;

import com.zalbenix.ui.GuiUtils;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.text.Element;

public class SourcePane extends JEditorPane
{
    /** The key we claim handles "EditorPane" bindings for use in keymaps. */
    public static final String DEFAULT_KEYMAP
        = GuiUtils.getClassName(SourcePane.class);

    /** Get the UI ClassID string associated with this TextComponent class. */
    public String getUIClassID()
    {
	// Registers the UI mapping on every call, so UIManager can find SourcePaneUI without separate
	// setup.
	UIManager.put("SourcePaneUI", "com.zalbenix.sourceview.SourcePaneUI");
	return "SourcePaneUI";
    }

    /**
     * Get a pair of line number and column number within line.
     * Line (as well as column) numbers starts with 1 not 0.
     */
    public LineCol getCaretLineCol()
    {
	LineCol lc = new LineCol();
	// With no caret, the result is 0:0.
	if (getCaret() == null)
	    return lc;
	int pos = getCaret().getDot();
	Element root = getUI().getRootView(this).getElement();

	// Each child of the root is one line. The index is 0-based: a caret at offset 12 on a line
	// starting at 10, with index 1, gives "2:3".
	int index = root.getElementIndex(pos);
	Element line = root.getElement(index);
	lc.line = index + 1;
	lc.column = pos - line.getStartOffset() + 1;
	return lc;
    }

    /**
     * Both fields are 1-based; 0 means no caret was present.
     */
    public static class LineCol
    {
        public int line;
        public int column;
	public String toString()
	{
	    return Integer.toString(line) + ":" + Integer.toString(column);
	}
    }
}
