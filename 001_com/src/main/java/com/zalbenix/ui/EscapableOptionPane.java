/*
 * Shows a question-type confirm dialog that can also be dismissed with the Escape key, and reports
 * that case with its own return code. showConfirmDialog builds the pane and its modal dialog, then
 * attaches one MyKeyListener to every component inside the pane. It then blocks in show until the
 * pane's value is set. On Escape the listener marks the pane cancelled and sets CLOSED_OPTION as
 * the value, which closes the dialog.
 */
package com.zalbenix.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class EscapableOptionPane extends JOptionPane {

  /**
   * Set only by MyKeyListener; it lets Escape be told apart from closing the window, since both
   * leave CLOSED_OPTION as the value.
   */
  protected boolean cancelled = false;

  /** Returns -2 if the dialog was closed with the Escape key. */
  public static int showConfirmDialog(Component parentComponent, 
                                       Object message,
                                       String title,
                                       int optionType) {

    EscapableOptionPane pane= new EscapableOptionPane(message,
                     JOptionPane.QUESTION_MESSAGE,
                     optionType);

    JDialog dialog= pane.createDialog(parentComponent, title);

    // Only components present in the pane at this point receive the listener; components added
    // later get none.
    addKeyListenerRecursive(pane,
                new MyKeyListener(pane));

    dialog.show();
    dialog.dispose();
    Object selectedValue= pane.getValue();

    // Checked before the value because Escape also stores CLOSED_OPTION; without this check Escape
    // would return CLOSED_OPTION instead of -2.
    if(pane.cancelled) {
      return -2;
    }
    if(selectedValue == null)
      return CLOSED_OPTION;
    if(selectedValue instanceof Integer)
      return ((Integer)selectedValue).intValue();
    return CLOSED_OPTION;
  }
  
  /**
   * Depth-first over all nested children; the container c itself gets no listener.
   */
  public static void addKeyListenerRecursive(Container c,
                         KeyListener l) {
    Component [] components= c.getComponents();
    for(int i= 0; i < components.length; ++i) {
      components[i].addKeyListener(l);
      if(components[i] instanceof Container) {
        addKeyListenerRecursive((Container)components[i],
                    l);
      }
    }
  }

  static class MyKeyListener extends KeyAdapter {
    EscapableOptionPane pane;

    MyKeyListener(EscapableOptionPane p) {
      pane= p;
    }
    public void keyPressed(KeyEvent event) {
      handleKey(event);
    }
    public void keyTyped(KeyEvent event) {
      handleKey(event);
    }
    public void keyReleased(KeyEvent event) {
      handleKey(event);
    }
    protected void handleKey(KeyEvent event) {
      // keyTyped events carry VK_UNDEFINED as key code, so only pressed and released Escape events
      // match; consuming stops later listeners on the same event.
      if(!event.isConsumed()) {
        switch(event.getKeyCode()) {
        case KeyEvent.VK_ESCAPE:
          {
            event.consume();
            pane.cancelled= true;
            pane.setValue(new Integer(JOptionPane.CLOSED_OPTION));
          }
          break;
        }
      }
    }
  }

  public EscapableOptionPane () {
    super();
  }
  
  public EscapableOptionPane   (Object message) {
    super(message);
  }
  
  public EscapableOptionPane   (Object message, int messageType) {
    super(message, messageType);
  }
  public EscapableOptionPane      (Object message, int messageType, int optionType) {
    super(message, messageType, optionType);
  }
  public EscapableOptionPane      (Object message, int messageType, int optionType, Icon icon) {
    super(message, messageType, optionType, icon);
  }
  public EscapableOptionPane (Object message, int messageType, int optionType, Icon icon,Object[] options) {
    super(message, messageType, optionType, icon,options);
  }
  public EscapableOptionPane(Object message, int messageType, int optionType,Icon icon,Object[] options, Object initialValue) {
    super(message, messageType, optionType,icon,options, initialValue);
  }
}
