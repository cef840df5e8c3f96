/*
 * A filter rule for elements, which adds an optional element name and a position, from a fixed set
 * of typed constants, to the base rule. In Filter's lookup, a null name or an UNSPECIFIED position
 * matches any name or any position, so a fresh instance matches everything.
 */
package com.zalbenix.text.dialogs.filter;

public class ElementsContext extends AbstractContext {
  /**
   * The constructor is private, so these seven constants are the only positions there are, and
   * positions can be compared with ==.
   */
  public static final class Position {
    public static final Position UNSPECIFIED = new Position("UNSPECIFIED");
    public static final Position IN = new Position("IN");
    public static final Position AFTER = new Position("AFTER");
    public static final Position BEFORE = new Position("BEFORE");
    public static final Position INLINE = new Position("INLINE");
    public static final Position REPLACE = new Position("REPLACE");
    public static final Position CONVERT = new Position("CONVERT");
    
    String label;
    private Position(String label) { this.label = label; }
    // so that toString of subclasses will indicate the enum value
    public String toString() {
      return label;
    }
  }
  
  Position position = Position.UNSPECIFIED;
  String elementName;

  public Position getPosition() {
    return position;
  }
  
  public void setPosition(Position position) {
    this.position = position;
  }

  public String getElementName() {
    return elementName;
  }

  public void setElementName(String s) {
    elementName = s;
  }
  
  public String toString() {
    return "ElementsContext " + elementName +  ", " + position + ", " + action;
  }
}
