package com.zalbenix.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultFocusManager;
import javax.swing.JComponent;

/**
 * This FocusManager takes special care of panels that
 * implement the ComponentDecorator-Interface.
 *
 */
public class CycleFocusManager extends DefaultFocusManager {
  /**
   * Listeners added here see key events before focus handling. The first one that consumes an
   * event stops all further processing.
   */
  protected Vector keyListeners = new Vector();

  /**
   * The search includes comp itself, so a decorator that has focus is its own cycle root.
   */
  protected ComponentDecorator findCycleRoot(Component comp) {
    while (comp != null) {
      if (comp instanceof ComponentDecorator) break;
      comp = comp.getParent();
    }
    // Return the enclosing ComponentDecorator, or null if there is none
    return (ComponentDecorator) ((comp != null && comp instanceof ComponentDecorator) ? comp : null);
  }

  /**
   * decorate and undecorate serve as the next and previous steps. Returns false when no other
   * focusable component exists, so callers fall back to default traversal.
   */
  protected boolean moveFocus(ComponentDecorator cycleRoot, Component comp, boolean forward) {
    // Step through the decorator's components until a focusable one is found,
    // the walk returns to the starting component or no further component exists.
    Component next = comp;
    while (next != null) {
      next = forward ? cycleRoot.decorate(next) : cycleRoot.undecorate(next);
      // The next == comp test ends the walk when it cycles back to the start, which prevents an
      // endless loop when nothing is focusable.
      if (next == null || (next.isEnabled() && next.isVisible() && next.isFocusTraversable()) || next == comp)
        break;
    }
    // Do we have something, that is not the current component ?
    // If yes, give it the focus using grabFocus() that is implemented by JComponent,
    // otherwise use requestFocus().
    if (next == null || next == comp)
      // If no focus movement happened initiate default focus move
      return false;
    else {
      if (next instanceof JComponent) {
        ((JComponent) next).grabFocus();
      } else {
        next.requestFocus();
      }
      return true;
    }
  }

  // Overwrite methods from DefaultFocusManager to adapt
  // their behavior for the use of ComponentDecorator
  // ----------------------------------------------------------------------
  public Component getFirstComponent(Container parent) {
    if (parent instanceof ComponentDecorator) {
      ComponentDecorator cd = (ComponentDecorator) parent;
      // Panels that implement the the ComponentDecorator interface do not return the
      // first contained component but which one the panel defines as first.
      Component firstComponent = cd.getComponent();
      if (firstComponent != null)
        return firstComponent;
    }
    return super.getFirstComponent(parent);
  }

  public void focusNextComponent(Component comp) {
    ComponentDecorator cycleRoot = findCycleRoot(comp);
    if (cycleRoot == null) {
      super.focusNextComponent(comp);
      return;
    }
    // If the decorator could not move the focus, initiate default focus move
    if (!moveFocus(cycleRoot, comp, true))
      super.focusNextComponent(comp);
  }

  public void focusPreviousComponent(Component comp) {
    ComponentDecorator cycleRoot = findCycleRoot(comp);
    if (cycleRoot == null) {
      super.focusPreviousComponent(comp);
      return;
    }
    // If the decorator could not move the focus, initiate default focus move
    if (!moveFocus(cycleRoot, comp, false)) super.focusPreviousComponent(comp);
  }

  /**
   * Inside a decorator, only Tab is handled; other keys skip default processing. Every Tab event
   * is consumed, pressed, typed and released alike, but only the press moves focus, so one
   * keystroke moves focus once.
   */
  public void processKeyEvent(Component focusedComponent, KeyEvent e) {
    // Key listeners registered with this manager
    Enumeration keyListenerEnum = keyListeners.elements();
    while (keyListenerEnum.hasMoreElements()) {
      KeyListener keyListener = (KeyListener) keyListenerEnum.nextElement();
      if (e.getID() == KeyEvent.KEY_TYPED)
        keyListener.keyTyped(e);
      else if (e.getID() == KeyEvent.KEY_RELEASED)
        keyListener.keyReleased(e);
      else if (e.getID() == KeyEvent.KEY_PRESSED) keyListener.keyPressed(e);
      if (e.isConsumed()) return;
    }
    // Default processing or forward or backward focus cycling
    ComponentDecorator cycleRoot = findCycleRoot(focusedComponent);
    if (cycleRoot == null)
      super.processKeyEvent(focusedComponent, e);
    else if (e.getKeyCode() == KeyEvent.VK_TAB || e.getKeyChar() == KeyEvent.VK_TAB) {
      if (e.getID() == KeyEvent.KEY_PRESSED) {
        // Shift+Tab moves backward, any other Tab moves forward.
        if ((e.getModifiers() & KeyEvent.SHIFT_MASK) == KeyEvent.SHIFT_MASK)
          focusPreviousComponent(focusedComponent);
        else
          focusNextComponent(focusedComponent);
      }
      e.consume();
    }
  }

  public void addKeyListener(KeyListener keyListener) {
    keyListeners.addElement(keyListener);
  }

  public void removeKeyListener(KeyListener keyListener) {
    keyListeners.removeElement(keyListener);
  }
}
