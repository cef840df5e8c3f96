/*
 * A Swing undoable edit that also exposes an array of TextChange locations.
 */
package com.zalbenix.text;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class ElementUndoableEdit extends AbstractUndoableEdit {
  
  public abstract TextChange[] getLocations();

}
