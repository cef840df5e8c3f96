/*
 * Implements the Swing Keymap interface as a table of keystroke-to-action bindings chained to an
 * optional resolve parent. Lookups for an action or for the default action check the local table
 * first and then fall back to the parent, so a local binding overrides the parent's binding for
 * the same keystroke. getKeyStrokesForAction merges local strokes with parent strokes and drops
 * parent strokes that are rebound locally. The parent chain must stay acyclic, since every
 * fallback recurses up it.
 */
package com.zalbenix.ui;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.Keymap;

public class BindingKeymap
 implements Keymap
{
  String name;
  Keymap parent;
  /**
   * Holds only the local KeyStroke-to-Action bindings; bindings inherited from the parent are
   * reached through parent.
   */
  Hashtable bindings;
  Action defaultAction;

  public BindingKeymap(String nm, Keymap parent)
  {
    this.name = nm;
    this.parent = parent;
    bindings = new Hashtable();
  }
  public Action getDefaultAction()
  {
    // A locally set default wins; otherwise the parent chain supplies one, or null at the root.
    if (defaultAction != null)
      return defaultAction;
    return (parent != null) ? parent.getDefaultAction() : null;
  }
  public void setDefaultAction(Action a)
  {
    this.defaultAction = a;
  }
  public String getName()
  {
    return name;
  }
  public Action getAction(KeyStroke key)
  {
    Action a = (Action)bindings.get(key);
    // The parent is consulted only when there is no local binding, so a local entry shadows the
    // parent's entry for the same key.
    if ((a == null) && (parent != null))
      a = parent.getAction(key);
    return a;
  }
  public KeyStroke[] getBoundKeyStrokes()
  {
    // Only local keys are returned, in Hashtable enumeration order; strokes bound in the parent
    // are not included.
    KeyStroke[] keys = new KeyStroke[bindings.size()];
    int i = 0;
    for (Enumeration e = bindings.keys() ; e.hasMoreElements() ;)
    {
      keys[i++] = (KeyStroke) e.nextElement();
    }
    return keys;
  }
  public Action[] getBoundActions()
  {
    Action[] actions = new Action[bindings.size()];
    int i = 0;
    for (Enumeration e = bindings.elements() ; e.hasMoreElements() ;)
    {
      actions[i++] = (Action) e.nextElement();
    }
    return actions;
  }
  public KeyStroke[] getKeyStrokesForAction(Action a)
  {
    // Returns null rather than an empty array when no stroke maps to a, and also for a null
    // argument.
    if(a == null) return null;
    KeyStroke[] value = null;
    Vector v = null;
    for (Enumeration e = bindings.keys() ; e.hasMoreElements() ;)
    {
      Object o = e.nextElement();
      // Identity comparison: only the same Action instance matches, not an equal one.
      if (bindings.get(o) == a)
      {
        if(v == null)
          v = new Vector();
        v.addElement(o);
      }
    }
    // combine the value with the parent action strokes
    if (parent != null)
    {
      KeyStroke[] parentStrokes = parent.getKeyStrokesForAction(a);
      if(parentStrokes != null)
      {
        int c = 0;
        for(int i = parentStrokes.length-1; i >= 0; i--)
        {
          // A parent stroke that is rebound locally is shadowed, so it is blanked out in the
          // parent's array; c counts how many were dropped.
          if(isLocallyDefined(parentStrokes[i]))
          {
            c++;
            parentStrokes[i] = null;
          }
        }
        // When some but not all parent strokes survive, they are appended after the local ones in
        // reverse parent order. Example: the parent gives [A, B, C] and B is local, so c is 1 and
        // v gains C then A. When every parent stroke is shadowed, nothing is added from the
        // parent.
        if(c > 0 && c < parentStrokes.length)
        {
          if(v == null)
            v = new Vector();
          for(int i = parentStrokes.length-1; i >= 0; i--)
          {
            if(parentStrokes[i] != null)
              v.addElement(parentStrokes[i]);
          }
        }
        else if(c == 0)
        {
          // With no shadowing and no local matches, the parent's array is returned as is;
          // otherwise local and parent strokes are concatenated, and v is cleared so the step
          // below does not overwrite value.
          if(v == null)
            value = parentStrokes;
          else
          {
            value = new KeyStroke[v.size() + parentStrokes.length];
            v.copyInto(value);
            System.arraycopy(parentStrokes, 0, value, v.size(), parentStrokes.length);
            v = null;
          }
        }
      }
    }
    // If there are no local matches and every parent stroke is shadowed, v is still null here and
    // the method returns null.
    if(v != null)
    {
      value = new KeyStroke[v.size()];
      v.copyInto(value);
    }
    return value;
  }
  public boolean isLocallyDefined(KeyStroke key)
  {
    return bindings.containsKey(key);
  }
  public void addActionForKeyStroke(KeyStroke key, Action a)
  {
    // Replaces any existing local binding for the key; the parent keymap is not changed.
    bindings.put(key, a);
  }
  public void removeKeyStrokeBinding(KeyStroke key)
  {
    bindings.remove(key);
  }
  public void removeBindings()
  {
    bindings.clear();
  }
  public Keymap getResolveParent()
  {
    return parent;
  }
  /**
   * Sets the resolving parent.
   *
   * @param parent the parent to set.  This must not create a cycle.
   */
  public void setResolveParent(Keymap parent)
  {
    this.parent = parent;
  }

  /**
   * Returns a string representation of this Keymap.
   *
   * @return a string representation of this Keymap
   */
  public String toString()
  {
    return "Keymap[" + name + "]" + bindings;
  }
}
