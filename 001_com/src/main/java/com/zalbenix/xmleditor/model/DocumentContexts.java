/*
 * Keeps a static registry of open documents, each keyed by an integer id and holding its editing
 * pane, modified flags, a save timestamp and its own undo history. Callers register a pane with
 * addContext, pick the active one with selectContext, and most selected-document methods then act
 * on currentContext. Undo state is tracked by two counters per context: undoCount moves with each
 * recorded edit, undo and redo, and undoPosition holds the count at the last save. A context is
 * reported modified whenever the two differ. Undo, selection and context add/remove events go out
 * through one shared listener list.
 */
package com.zalbenix.xmleditor.model;

import com.zalbenix.text.EditorSettings;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.utils.SignificantUndoManager;
import com.zalbenix.xmleditor.event.PositionEvent;
import com.zalbenix.xmleditor.event.TypedIntEvent;
import com.zalbenix.xmleditor.print.PrintPreviewPanel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.Document;
import javax.swing.undo.UndoableEdit;

/**
 * The static class DocumentContexts contains a hash table of document contexts
 * that are all the documents that can be opened and edited in the editor.
 * A context contains such information as:
 *  - what local pane is used for displaying that context (this may be null)
 *  - whether or not the context has been modified
 *  ...
 */
public class DocumentContexts
{
    /**
     * currentContext and currentId are always set and cleared together, so currentId is -1
     * whenever nothing is selected.
     */
    static DocumentContexts.DocContext currentContext;
    static int currentId = -1;
    static int nextId = 0;
    static Hashtable contexts = new Hashtable();

    /**
     * Holds every listener kind in one list as pairs: a listener interface class followed by the
     * listener itself.
     */
    static Vector listeners = new Vector();

    public static void addUndoListener(UndoableEditListener listener)
    {
        // The class marker goes first, so each fire method can read it at even index i and the
        // listener at i + 1.
        listeners.addElement(UndoableEditListener.class);
        listeners.addElement(listener);
    }

    protected static void fireUndoableEdit(UndoableEditEvent evt)
    {
        // Walks the pairs backwards from the last one, so listeners added later are notified
        // first; the event may be null when only the undo counters moved.
        for (int i = listeners.size() - 2; i >= 0; i -= 2)
        {
            if (listeners.elementAt(i) == UndoableEditListener.class)
            {
                ((UndoableEditListener) listeners.elementAt(i + 1)).
                        undoableEditHappened(evt);
            }
        }
    }

    public static void addEditListener(com.zalbenix.xmleditor.event.PositionListener listener)
    {
        listeners.addElement(com.zalbenix.xmleditor.event.PositionListener.class);
        listeners.addElement(listener);
    }

    protected static void fireSelectionChanged(PositionEvent evt)
    {
        for (int i = listeners.size() - 2; i >= 0; i -= 2)
        {
            if (listeners.elementAt(i) == com.zalbenix.xmleditor.event.PositionListener.class)
            {
                ((com.zalbenix.xmleditor.event.PositionListener) listeners.elementAt(i + 1)).
                        positionChanged(evt);
            }
        }
    }

    public static void addContextListener(com.zalbenix.xmleditor.event.IntEventListener listener)
    {
        listeners.addElement(com.zalbenix.xmleditor.event.IntEventListener.class);
        listeners.addElement(listener);
    }

    protected static void fireContextEvent(TypedIntEvent evt)
    {
        for (int i = listeners.size() - 2; i >= 0; i -= 2)
        {
            if (listeners.elementAt(i) == com.zalbenix.xmleditor.event.IntEventListener.class)
            {
                ((com.zalbenix.xmleditor.event.IntEventListener) listeners.elementAt(i + 1)).
                        typedEventOccurred(evt);
            }
        }
    }

    public static Enumeration getContextIds()
    {
        return contexts.keys();
    }

    public static TextEditorComponent getEditingPane(int docid)
            throws DocumentContextException
    {
        // Throws DocumentContextException for an unknown id rather than returning null; the pane
        // itself may still be null.
        DocumentContexts.DocContext ctxt = getContext(docid);
        return ctxt.pane;
    }

    public static void setEditingPane(int docid, TextEditorComponent pane)
    {
        try
        {
            DocumentContexts.DocContext ctxt = getContext(docid);
            ctxt.setPane(pane);
        } catch (DocumentContextException ex)
        {
            // An unknown id is only reported on stderr, so the caller cannot tell that the pane
            // was not attached.
            System.err.println("Exception in xDocContext.setXMLEditingPane " +
                    ex);
        }
    }

    public static EditorSettings getDocument(int docid)
            throws DocumentContextException
    {
        DocumentContexts.DocContext ctxt = getContext(docid);
        // Yields null for a context that exists but has no pane.
        return ctxt.pane != null ? ctxt.pane.getEditorView() : null;
    }

    public static long getSaveTime(int docId) throws DocumentContextException
    {
        return getContext(docId).saveTime;
    }

    public static boolean isModified(int docId) throws DocumentContextException
    {
        // The save timestamp doubles as the flag: markSaved stores 0 and markModified stores the
        // current time, so any positive value means unsaved.
        return getContext(docId).saveTime > 0;
    }

    public static void markSaved(int docId) throws DocumentContextException
    {
        getContext(docId).saveTime = 0;
    }

    public static void markModified(int docId) throws DocumentContextException
    {
        DocumentContexts.DocContext ctxt = getContext(docId);
        ctxt.saveTime = System.currentTimeMillis();
    }

    public static void resetUndoState(int docId)
            throws DocumentContextException
    {
        DocumentContexts.DocContext ctxt = getContext(docId);

        ctxt.modified = false;
        ctxt.busy = false;
        // Makes the current point in the undo history the saved one, so undoing past it marks the
        // document modified again; unlike clearUndoFlags, undoable is left as it is.
        ctxt.undoPosition = ctxt.undoCount;
    }

    public static void clearUndoFlags(int docId)
            throws DocumentContextException
    {
        DocumentContexts.DocContext ctxt = getContext(docId);
        ctxt.modified = false;
        ctxt.undoable = false;
        ctxt.busy = false;
        ctxt.undoPosition = ctxt.undoCount;
    }

    static DocumentContexts.DocContext getContext(int docid)
            throws DocumentContextException
    {
        // Ids are stored boxed as Integer keys in the Hashtable, so lookups must box too.
        Integer id = new Integer(docid);

        if (!contexts.containsKey(id))
        {
            throw new DocumentContextException(
                    "The document context (ID=" + docid +
                    ") does not exist");
        }
        return (DocumentContexts.DocContext) contexts.get(id);
    }

    public static void selectContext(int docid)
    {
        Integer id = new Integer(docid);
        // Does nothing, and fires no event, when the id is unknown or already selected.
        if (contexts.containsKey(id) &&
                contexts.get(id) != currentContext)
        {
            DocumentContexts.DocContext previous = currentContext;
            int prevId = currentId;
            currentContext = (DocumentContexts.DocContext) contexts.get(id);
            currentId = docid;
            if (previous != null && previous.pane != null)
            {
                // Pending work of the pane being left is flushed before the new pane takes focus.
                previous.pane.flushPending();
            }
            final TextEditorComponent pane = currentContext.pane;
            if (pane != null)
            {
                pane.releaseResources();
            }
            if (currentContext.pane != null)
            {
                currentContext.pane.requestFocus();
            }
            // The event carries the old and new ids; the old id is -1 when nothing was selected
            // before.
            fireSelectionChanged(new PositionEvent(prevId, docid));
        }
    }

    public static void refocusSelected()
    {
        if (currentContext.pane != null)
        {
            currentContext.pane.requestFocus();
        }
        // Fires with the same id on both sides, so listeners can refresh without a real change of
        // selection.
        fireSelectionChanged(new PositionEvent(currentId, currentId));
    }

    public static EditorSettings findDocument(int docid)
    {
        Integer id = new Integer(docid);
        if (contexts.containsKey(id))
        {
            DocumentContexts.DocContext c =
                    (DocumentContexts.DocContext) contexts.get(id);
            if (c.pane != null)
            {
                return c.pane.getEditorView();
            }
        }
        return null;
    }

    public static int addContext(TextEditorComponent pane, boolean modified)
    {
        // Ids come from a counter that only grows, so an id freed by removeContext is not handed
        // out again.
        Integer id = nextContextId();
        if (id != null)
        {
            DocumentContexts.DocContext ctx =
                    new DocumentContexts.DocContext(pane, modified);
            contexts.put(id, ctx);
            // NO_VALUE marks an added context here; removeContext fires VALUE for a removed one.
            fireContextEvent(new TypedIntEvent(id.intValue(),
                    TypedIntEvent.NO_VALUE));
            return id.intValue();
        }
        return -1;
    }

    public static int addContextWithText(TextEditorComponent pane, String txt,
        boolean modified)
    {
        // The text is applied to the pane's editor view before the context is registered, so
        // listeners of the add event already see it.
        pane.getEditorView().setLocale(txt);
        return addContext(pane, modified);
    }

    public static void removeContext(int docid) throws DocumentContextException
    {
        Integer id = new Integer(docid);
        if (contexts.containsKey(id))
        {
            DocumentContexts.DocContext c =
                    (DocumentContexts.DocContext) contexts.get(id);
            // Removing the selected context clears the selection first, which then drives the
            // flush and the selection event below.
            if (c == currentContext)
            {
                currentContext = null;
                currentId = -1;
            }
            // Runs whenever no context is selected at this point, which includes removing an
            // unselected context while nothing is selected. The pane is flushed and reset, and in
            // every case it is detached before the context is removed.
            if (currentContext == null && c.pane != null)
            {
                c.pane.flushPending();
                c.pane.reinitialize();
            }
            // Detaching the pane removes the property and undo listeners, so edits in that pane no
            // longer feed this context's history.
            c.setPane(null);
            if (currentContext == null)
            {
                // Since currentId is -1 here, the event reads as a move from the removed id to no
                // selection, for example (4, -1).
                fireSelectionChanged(new PositionEvent(docid, currentId));
            }
            contexts.remove(id);
            fireContextEvent(new TypedIntEvent(id.intValue(),
                    TypedIntEvent.VALUE));
        } else
        {
            throw new DocumentContextException(
                    "The document context (ID=" + docid +
                    ") cannot be removed because " + "does not exist");
        }
    }

    public static int findIdByEditor(EditorDocument doc)
    {
        // A linear scan by identity over a Hashtable with no defined order; if two contexts share
        // a document, either id may come back, and -1 means none matched.
        Enumeration allKeys = contexts.keys();
        while (allKeys.hasMoreElements())
        {
            Object key = allKeys.nextElement();
            DocumentContexts.DocContext c =
                    (DocumentContexts.DocContext) contexts.get(key);
            if (c.pane != null && c.pane.getXmlDocument() == doc)
            {
                return ((Integer) key).intValue();
            }
        }
        return -1;
    }

    public static int findIdByDocument(EditorSettings doc)
    {
        Enumeration allKeys = contexts.keys();
        while (allKeys.hasMoreElements())
        {
            Object key = allKeys.nextElement();
            DocumentContexts.DocContext c =
                    (DocumentContexts.DocContext) contexts.get(key);
            if (c.pane != null && c.pane.getEditorView() == doc)
            {
                return ((Integer) key).intValue();
            }
        }
        return -1;
    }

    public static int getSelectedId()
    {
        return currentId;
    }

    public static String getSelectedDocumentName()
    {
        // getSelectedDocument is evaluated twice, so a selection change between the calls could
        // affect the result.
        return getSelectedDocument() != null
                ? getSelectedDocument().getName() : null;
    }

    public static EditorSettings getSelectedDocument()
    {
        return currentContext != null
                ? (currentContext.pane != null
                ? currentContext.pane.getEditorView() : null) : null;
    }

    public static void setSelectedDocumentLabel(String label)
    {
        if (currentContext != null)
        {
            currentContext.pane.getEditorView().setLocale(label);
        }
    }

    public static void setSelectedDocument(EditorSettings doc)
    {
        if (currentContext != null && currentContext.pane != null)
        {
            currentContext.pane.setEditorView(doc);
        }
    }

    public static TextEditorComponent getSelectedEditingPane()
    {
        return currentContext != null ? currentContext.pane : null;
    }

    public static boolean isSelectedModified() throws DocumentContextException
    {
        if (currentContext == null)
        {
            throw new DocumentContextException(
                    "There is no selected context at the moment.");
        }
        return currentContext.modified;
    }

    public static boolean canSelectedUndo() throws DocumentContextException
    {
        if (currentContext == null)
        {
            throw new DocumentContextException(
                    "There is no selected context at the moment.");
        }
        return currentContext.undoable;
    }

    public static void markSelectedSaved()
    {
        if (currentContext != null)
        {
            currentContext.modified = false;
            currentContext.busy = false;
            // Same bookkeeping as resetUndoState, applied to the selected context without an id
            // lookup.
            currentContext.undoPosition = currentContext.undoCount;
        }
    }

    public static void resetSelectedUndo()
    {
        if (currentContext == null)
        {
            System.err.println("There is no selected context at the moment.");
        } else
        {
            // A modified document gets position -1 so the saved state cannot be reached by undo;
            // an unmodified one gets 0, matching the reset count, so undoing back to the start
            // shows it clean again.
            currentContext.undoPosition = currentContext.modified ? -1 : 0;
            currentContext.undoCount = 0;
            // The discarded history and the zeroed counters must change together, or later counts
            // would point at edits that no longer exist.
            currentContext.undoManager.discardAllEdits();
            fireUndoableEdit(null);
        }
    }

    public static void markSelectedModified()
    {
        if (currentContext != null)
        {
            currentContext.modified = true;
            currentContext.undoable = true;
        }
    }

    public static void setSelectedBusy()
    {
        currentContext.busy = true;
    }

    public static boolean isSelectedBusy()
    {
        return currentContext.busy;
    }

    public static void setUndoPosition(int pos)
    {
        // Turns an absolute count into a delta; with undoCount 5, setUndoPosition(3) moves by -2.
        moveUndoPosition(pos - currentContext.undoCount);
    }

    public static void moveUndoPosition(int pos)
    {
        // A zero delta changes nothing and fires no event.
        if (pos != 0)
        {
            currentContext.undoCount += pos;
            // Both flags follow the same test: with undoPosition 3 and undoCount 4, one undo
            // brings the count to 3 and clears modified and undoable.
            currentContext.undoable = currentContext.modified =
                    currentContext.undoCount != currentContext.undoPosition;
            fireUndoableEdit(null);
        }
    }

    public static void redo()
    {
        moveUndoPosition(1);
    }

    public static void undo()
    {
        moveUndoPosition(-1);
    }

    public static SignificantUndoManager getUndoManager()
    {
        // A print preview pane gets no undo manager, as does an empty selection.
        if (isPrintContext())
        {
            return null;
        } else
        {
            return currentContext != null ? currentContext.undoManager : null;
        }
    }

    private static boolean isPrintContext()
    {
        return getSelectedEditingPane() instanceof PrintPreviewPanel;
    }

    public static Enumeration getUndoableEditsSinceSave(int docId)
            throws DocumentContextException
    {
        Vector v = new Vector();
        DocumentContexts.DocContext ctxt = getContext(docId);
        // An unmodified context yields an empty enumeration without reading the undo manager.
        if (!ctxt.modified)
        {
            return v.elements(); //an empty enumeration
        }

        Enumeration sigs = ctxt.undoManager.significantEdits();

        // Two cases: if edits were made after the save, the 1-based positions after undoPosition
        // up to undoCount are kept, for example position 2 and count 5 keep the third to fifth
        // significant edits. If the history was undone past the save, the 0-based positions from
        // undoCount to undoPosition - 1 are kept, for example count 2 and position 5 keep indexes
        // 2 to 4.
        int lower = ctxt.undoPosition < ctxt.undoCount ?
                /*not undone*/
                ctxt.undoPosition + 1 : ctxt.undoCount;
        int upper = ctxt.undoPosition < ctxt.undoCount ?
                /*not undone*/
                ctxt.undoCount : ctxt.undoPosition - 1;
        // Starting at 1 or 0 picks the numbering each case needs for the list of significant
        // edits.
        int index = ctxt.undoPosition < ctxt.undoCount ? 1 : 0;
        // The bounds are written to stderr on every call.
        System.err.println("getUndoableEditsSinceLastSave");
        System.err.println("  lower=" + lower);
        System.err.println("  upper=" + upper);
        System.err.println("  index=" + index);
        while (sigs.hasMoreElements())
        {
            UndoableEdit e = (UndoableEdit) sigs.nextElement();
            if (index >= lower && index <= upper)
            {
                v.addElement(e);
            }
            index++;
        }

        return v.elements();
    }

    private static Integer nextContextId()
    {
        // Post-increment hands out the current value; once nextId reaches Integer.MAX_VALUE a
        // RuntimeException is thrown instead of wrapping to negative ids.
        if (nextId < Integer.MAX_VALUE)
        {
            return new Integer(nextId++);
        }
        throw new RuntimeException("Error: loading more than " +
                Integer.MAX_VALUE +
                " documents is currently not supported.");
    }

    static class DocContext
    {
        public DocContext(TextEditorComponent pane, boolean modified)
        {
            setPane(pane);
            this.modified = modified;
            this.undoable = modified;
            if (modified)
            {
                // A context created as modified starts with position -1, which differs from the
                // starting count 0, so it reads as modified until saved.
                undoPosition = -1;
            }
        }

        public void recordEdit()
        {
            // Every recorded edit counts as a change, even if it only redoes the saved state.
            undoCount++;
            modified = true;
            undoable = true;
            // A new edit after undoing below the save point discards the redo branch holding the
            // saved state. For example, saved at 3 with two undos gives count 1, and the new edit
            // makes it 2, which is at most 3, so the position becomes -1.
            if (undoCount <= undoPosition)
            {
                undoPosition = -1;
            }
        }

        void setPane(TextEditorComponent pane)
        {
            // Setting the same pane again returns early, so its listeners are not registered
            // twice.
            if (this.pane == pane)
            {
                return;
            }
            // The old pane and its document are unhooked before the new pane is stored, so one
            // context never listens to two panes.
            if (this.pane != null)
            {
                this.pane.removePropertyChangeListener(propertyListener);
                if (this.pane.getDocument() != null)
                {
                    this.pane.getDocument().removeUndoableEditListener(
                            undoListener);
                }
            }
            this.pane = pane;
            if (this.pane != null)
            {
                this.pane.addPropertyChangeListener(propertyListener);
                if (this.pane.getDocument() != null)
                {
                    this.pane.getDocument().addUndoableEditListener(undoListener);
                }
            }
        }

        /**
         * busy is only set and read through the selected-context methods; resetUndoState,
         * clearUndoFlags and markSelectedSaved clear it.
         */
        boolean busy = false;
        boolean modified;
        boolean undoable;
        TextEditorComponent pane;
        /**
         * undoPosition is the undoCount value at the last save, or -1 when that state is no longer
         * reachable.
         */
        int undoPosition = 0;
        int undoCount = 0;
        long saveTime = 0;
        UndoableEditListener undoListener = new UndoHandler();
        SignificantUndoManager undoManager = new SignificantUndoManager();

        /**
         * Moves the undo listener when a pane swaps its document, so edits in the new document are
         * still recorded in this context.
         */
        PropertyChangeListener propertyListener = new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                if ("document".equals(evt.getPropertyName()))
                {
                    Document oldDoc = (Document) evt.getOldValue();
                    if (oldDoc != null)
                    {
                        oldDoc.removeUndoableEditListener(undoListener);
                    }
                    Document newDoc = (Document) evt.getNewValue();
                    if (newDoc != null)
                    {
                        newDoc.addUndoableEditListener(undoListener);
                    }
                }
            }
        };

        class UndoHandler implements UndoableEditListener
        {
            /**
             * Messaged when the Document has created an edit, the edit is
             * added to <code>undoManager</code> and the listeners are
             * notified.
             */
            public void undoableEditHappened(UndoableEditEvent e)
            {
                // A null event records nothing but is still passed on to the shared listeners.
                if (e != null)
                {
                    undoManager.addEdit(e.getEdit());
                    recordEdit();
                }
                fireUndoableEdit(e);
            }
        }
    }
}
