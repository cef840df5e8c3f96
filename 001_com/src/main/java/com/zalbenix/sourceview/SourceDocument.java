/*
 * A plain-text document on a gap buffer that names each undo entry after the text an insert,
 * remove or replace touched. Each mutator stores that text in lastRemoved before delegating.
 * fireUndoableEditUpdate then wraps the pending edit in a named compound and clears the field.
 * replaceText swaps text in one content call and reports only the net length change as a single
 * event.
 */
package com.zalbenix.sourceview;

import com.zalbenix.text.GapContent;
import com.zalbenix.utils.CharArraySegment;
import com.zalbenix.utils.SequenceReader;

import java.io.Reader;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;

public abstract class SourceDocument extends PlainDocument
{
    /**
     * Return the TokenScanner used for syntax highlighting,
     * accessed via SourceView.
     */
    public abstract TokenScanner getScanner();

    /**
     * Find the line number of offset.
     * @return the line number, or -1 if offset is just past end.
     */
    public abstract int lineOf(int offset);
    public abstract int getLineCount();

    public SourceDocument()
    {
        // replaceText casts the content back to GapContent, so the content given here must stay of
        // that type.
        super(new GapContent(1024));
    }

    public void reset()
    {
    }

    /**
     * Label for the pending undo edit: the inserted text for inserts, the removed text for removes
     * and replacements. The next fireUndoableEditUpdate consumes and clears it.
     */
    private String lastRemoved;

    protected void insertUpdate(AbstractDocument.DefaultDocumentEvent chng,
				AttributeSet attr)
    {
	super.insertUpdate(chng, attr);
    }

    protected void removeUpdate(AbstractDocument.DefaultDocumentEvent chng)
    {
	super.removeUpdate(chng);
    }

    public static class SourceDocumentUndoableEdit extends CompoundEdit
    {
	String text;

	SourceDocumentUndoableEdit(String text)
	{
	    this.text = text;
	}

        public String getUndoPresentationName()
        {
            return super.getUndoPresentationName()
		+ " " + getPresentationName();
        }

        public String getRedoPresentationName()
        {
            return super.getRedoPresentationName()
		+ " " + getPresentationName();
        }

        public String getPresentationName()
        {
	    return text;
	}
    }

    protected void fireUndoableEditUpdate(UndoableEditEvent e)
    {
	// Edits fired while no mutator has set a label pass through unwrapped.
	if (lastRemoved != null)
	    {
		SourceDocumentUndoableEdit compound = new SourceDocumentUndoableEdit(lastRemoved);
		compound.addEdit(e.getEdit());
		compound.end();
		lastRemoved = null;
		e = new UndoableEditEvent(this, compound);
	    }
	super.fireUndoableEditUpdate(e);
    }

    public  void insertString(int offs, String str, AttributeSet a)
	throws BadLocationException
    {
	lastRemoved = str;
	super.insertString(offs, str, a);
    }


    public void remove(int offs, int len) throws BadLocationException
    {
	lastRemoved = getText(offs, len);
	super.remove(offs, len);
    }

    public void replaceText(int offs, int len, String str)
	throws BadLocationException
    {
	lastRemoved = getText(offs, len);
	// Pure removals and pure insertions go through remove and insertString, so they get the
	// ordinary events. A replacement with len > 0 and non-empty str continues below.
	if (len > 0 || str != null)
	    {
		if (str == null || str.length() == 0)
		    {
			remove(offs, len);
			return;
		    }
		if (len == 0)
		    {
			insertString(offs, str, null);
			return;
		    }
	    }

        writeLock();
        try
	    {
		GapContent content = (GapContent) getContent();
		UndoableEdit undoRedoEdit = content.replaceText(offs, len, str);
		// create event
		boolean isInsert = str.length() > len;
		// The event covers the net change after the overlap. Replacing 3 characters at offset 10
		// with "abcde" gives an INSERT of 2 at 13. Replacing them with "x" gives a REMOVE of 2 at
		// 11. Equal lengths give a REMOVE of length 0.
		AbstractDocument.DefaultDocumentEvent chng
		    = isInsert ? new AbstractDocument.DefaultDocumentEvent(offs+len, str.length()-len,
									  DocumentEvent.EventType.INSERT)
		    : new AbstractDocument.DefaultDocumentEvent(offs+str.length(), len-str.length(),
									  DocumentEvent.EventType.REMOVE);
		if (undoRedoEdit != null)
		    chng.addEdit(undoRedoEdit);
		chng.end();
		if (isInsert)
		    fireInsertUpdate(chng);
		else
		    fireRemoveUpdate(chng);

                // This goes through the override above, so the undo entry is named after the
                // replaced text.
                if (undoRedoEdit != null)
		    fireUndoableEditUpdate(new UndoableEditEvent(this, chng));
	    }
	finally
	    {
		writeUnlock();
	    }
    }

    public Reader getReader()
    {
        // The whole text is copied into one segment. On failure the error is printed and the
        // reader wraps whatever the segment then holds.
        CharArraySegment s = new CharArraySegment();
        try
            {
                getText(0, getLength(), s);
            }
        catch (Exception ex)
            {
                System.err.println("Exception in SourcePane.getReader(): "+ex);
            }
        return new SequenceReader(s);
    }
}
