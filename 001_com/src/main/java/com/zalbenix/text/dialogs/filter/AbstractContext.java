/*
 * Holds one filter rule: a set of name patterns, an action from a fixed set of typed constants,
 * and a color for rules that color their matches. Patterns are added through addPattern and tested
 * in matches through the pattern list's contains. The action is UNSPECIFIED until setAction
 * changes it.
 */
package com.zalbenix.text.dialogs.filter;

import com.zalbenix.utils.SortedStringList;

import java.awt.Color;

public abstract class AbstractContext {
  /**
   * The constructor is private, so these three constants are the only actions there are, and
   * actions can be compared with ==.
   */
  public static final class Action {
    public static final Action UNSPECIFIED = new Action("UNSPECIFIED");
    public static final Action HIDES = new Action("HIDES");
    public static final Action COLORS = new Action("COLORS");
    
    String label;
    private Action(String label) { this.label = label; }
    // so that toString of subclasses will indicate the enum value
    public String toString() { return label; }
  }  

  Action action = Action.UNSPECIFIED;
  SortedStringList patterns = new SortedStringList();
  Color color;

  public void addPattern(String pattern) {
    patterns.insertSorted(pattern); 
  }
  
  public boolean matches(String elementName) {
    return patterns.contains(elementName);
  }
      
  public Action getAction() {
    return action;
  }
      
  public void setAction(Action action) {
    this.action = action;
  }
  
  public Color getColor() {
    return color;
  }
  
  public void setColor(Color color) {
    this.color = color;
  }
  
  public String toString() {
    return "AbstractContext " + action;
  }
}
