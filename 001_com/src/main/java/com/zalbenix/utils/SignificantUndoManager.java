package com.zalbenix.utils;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

/**
    A slightly better undo manager.
  */
public class SignificantUndoManager extends UndoManager {
public SignificantUndoManager() { }
/**
  * Redoes all edits up to and including the given edit.
  */
public void redoUpTo(UndoableEdit edit) throws CannotRedoException {
  super.redoTo(edit);
}

/**
  * Undoes edits until the given edit is the next one to be undone.
  * Throws a <code>CannotUndoException</code> if that edit is never reached.
  */
public void undoUpTo(UndoableEdit edit) throws CannotUndoException  {
  // Undoes until the given edit is next. undo() throws CannotUndoException once nothing is left to
  // undo.
  while ( editToBeUndone() != edit )
    undo();
}

/** Undoes all chained of edits */
public void undoAll() throws CannotUndoException  {
  while (canUndo())
    undo();
}

/** hook - to be used with significantEdits() */
Vector getEdits() { return edits; }

/**
  * Returns an enumeration of the significant edits held by this manager.
  */
public Enumeration significantEdits() {
    // Reads the live edit vector and skips insignificant edits. hasMoreElements moves index past
    // them, so nextElement starts at a significant edit.
    return new Enumeration() {
    int index = 0;
    public boolean hasMoreElements() {
      while(index < getEdits().size()) {
        if ( ((UndoableEdit) getEdits().elementAt(index)).isSignificant() ) {
          return true;
        } else {
            index++;
        }
      }
      return false;
    }

    public Object nextElement() {
        UndoableEdit next;
        do {
          // Reached when no significant edit remains.
          if(index >= getEdits().size()) throw new NoSuchElementException("You've gone too far");
          next =  (UndoableEdit) getEdits().elementAt(index++);
        } while (!next.isSignificant());
        return next;
    }
    };
}

}
