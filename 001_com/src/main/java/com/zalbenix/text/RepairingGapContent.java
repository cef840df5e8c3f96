package com.zalbenix.text;

import javax.swing.text.BadLocationException;
import javax.swing.undo.UndoableEdit;

/**
* A GapContent that also repairs the offsets of its marks after text has been
* inserted or replaced through it.
*/
class RepairingGapContent extends GapContent implements EditableContent {

    RepairingGapContent() {
        super();
    }

    RepairingGapContent(int initialSize) {
        super(initialSize);
    }

    /**
     * Inserts a string of characters into the sequence.
     *
     * @param where position to insert content
     * @param str content to insert
     * @return an UndoableEdit object describing the change
     * @exception BadLocationException thrown if the area covered by the
     * arguments is not contained in the character sequence
     */
    @Override
    public UndoableEdit insertText(int where, String str) throws BadLocationException {
        // where equal to length() is also rejected, so text cannot be inserted at the last offset.
        if (where >= length()) {
            throw new BadLocationException("Invalid insert", length());
        }
        char[] chars = str.toCharArray();
        copyIn(where, 0, chars, chars.length);
        // any non-empty insert may leave marks behind at the gap end
        if (str.length() > 0) {
            repairMarks(where);
        }
        return new GapContent.InsertUndo(where, str.length());
    }

    /**
     * Replaces a portion of the content.
     *
     * @param where start of the range to replace
     * @param nitems number of characters involved
     * @param replaceStr the string to replace what is removed with
     * @return an UndoableEdit object describing the change
     * @exception BadLocationException thrown if the area covered by the
     * arguments is not contained in the character sequence
     *
     */
    public UndoableEdit replaceWithUndo(int where, int nitems, String replaceStr) throws BadLocationException {
        // The range must end before length(); the exception reports length()+1 as the bad offset.
        if (where + nitems >= length()) {
            throw new BadLocationException("Invalid range", length() + 1);
        }

        // Old text is captured before replaceChars so the ReplaceUndo can restore it.
        String str = getString(where, nitems);
        // Gap bounds are recorded to detect whether replaceChars moved the gap.
        int oStart = gapStart();
        int oEnd = gapEnd();
        char[] chars = replaceStr.toCharArray();
        GapContent.ReplaceUndo u = new GapContent.ReplaceUndo(where, chars.length, str);
        copyIn(where, nitems, chars, chars.length);
        // Marks are repaired only when something was inserted and the gap moved; a pure deletion
        // leaves them alone.
        if (replaceStr.length() > 0 && (oStart != gapStart() || oEnd != gapEnd())) {
            repairMarks(where);
        }
        return u;
    }

    /**
    * Moves all marks sitting exactly at the end of the gap back to
    * where the text was changed.
    */
    private void repairMarks(int where) {
        System.err.println("repairThePositions!!");
        // Stale marks are dropped first so they are not moved.
        removeUnusedMarks();
        int firstMove = gapEnd();
        // Update the GapContent marks
        int ind = markIndexAt(firstMove);
        // The walk relies on marks being sorted by index: markIndexAt gives the first candidate
        // and the loop stops at the first index past the gap end.
        int lastMark = marks.count();
        // undoVector serves as scratch space and is emptied before and after, so it holds nothing
        // between calls.
        undoVector.removeAllElements();
        for (int i = ind; i < lastMark; i++) {
            MarkData m = (MarkData) marks.get(i);
            if (m.offset > firstMove) {
                break;
            }

            // Only marks exactly at the gap end move. For example, with gapEnd 40 and where 12, a
            // mark at 40 goes to offset 12 and one at 41 stays.
            if (m.offset == firstMove) {
                undoVector.addElement(m);
            }
        }

        for (int i = 0; i < undoVector.size(); i++) {
            MarkData m = (MarkData) undoVector.elementAt(i);
            System.err.println("moving mark from " + m.getOffset2() + " to " + (where));
            m.setOffset((where));
        }

        undoVector.removeAllElements();
    }

    /**
     * When the gap starts at zero, moves the marks that lie before the
     * gap end onto the gap end.
     */
    protected void resetMarksAtStart() {
        // scan the section up to the new gap start offset
        if (marks == null ||
                gapStart() != 0) {
            // we only want to fix if the start is at 0
            return;
        }
        int aEnd = gapEnd();
        int lastMark = marks.count();
        for (int counter = 0; counter < lastMark; ++counter) {
            MarkData mark = (MarkData) marks.get(counter);
            // Marks are sorted, so every mark at or before the gap end is pinned to the gap end
            // through setRawOffset.
            if (mark.offset > aEnd) {
                break;
            }
            mark.setRawOffset(aEnd);
        }

    }
}
