package com.zalbenix.text.event;

import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.XmlEditor;
import com.zalbenix.text.views.TreeViewLayout;

import java.awt.Point;

/** Describes a change of the selected elements: its type and the
 *  added and removed elements.
 */

public class SelectionEvent2 {
  int type;
  XmlElement[] added;
  XmlElement[] removed;
  XmlEditor  source;

  /**
   * The arrays are stored as given. Either one may be null.
   */
  public SelectionEvent2(int type, XmlElement[] added, XmlElement[] removed, XmlEditor source) {
    this.type = type;
    this.added = added;
    this.removed = removed;
    this.source = source;
  }

  public int getType() { return type; }

  public XmlElement[] getAdded() { return added; }

  public XmlElement[] getRemoved() { return removed; }

  /** return the Selectionhandler as source */
  public XmlEditor getSource() { return source; }

  /**
   * Null when the source's editor context is not an AbstractXMLEditorPane. Otherwise the root view
   * is cast to TreeViewLayout.
   */
  public TreeViewLayout getView() { return getTextComponent() != null ? (TreeViewLayout) getTextComponent().getRootView() : null; }

  /** Returns the location of the event or null if it cannot be determined */
  public Point getPoint() {
    // Returns the source editor's location, not a position carried by the event.
    if (hasEffect()) return source.getLocation();
    else return null;
  }


  /** Returns true if the event has an effect on the selection
   *  @return true if the event has an effect on the selection; this is not the case for the types 0, 9 and 10  */
  public boolean hasEffect() {
    // Types 0, 9 and 10 change nothing. getPoint depends on this same list.
    switch (type) {
      case 0:
      case 9:
      case 10: return false;
      default: return true;
    }
  }

  /** Returns the textComponent which contains the source of the event
   * @return the TextComponent which contains the source of the event
  */
  public AbstractXMLEditorPane getTextComponent() { return source.getEditorContext() instanceof AbstractXMLEditorPane ? (AbstractXMLEditorPane) source.getEditorContext() : null; }

  /**
   * A null array is reported as length 0.
   */
  public String toString() {
    return "SelectionEvent: type=" + type +
    ", added.length=" + Integer.toString(added != null ? added.length : 0) +
    ", removed.length=" + Integer.toString(removed != null ? removed.length : 0);
  }
}
