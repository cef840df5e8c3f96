/*
 * Mirrors a window's life cycle into the "dialog_active" value of an Action, so code watching that
 * Action can tell whether the dialog is up. setWindow, called directly or by the two-argument
 * constructor, attaches a window listener and a component listener. Their callbacks share the
 * dialogActive flag and write the Action through setDialogActive. removeListeners detaches both
 * listeners and needs setWindow to have run first, since it dereferences window.
 */
package com.zalbenix.ui;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;

/**
 * This is a small state machine that follows a window. It tracks
 * the &quot;dialog_active&quot; variable of its Action.
 * 
 */

public class DialogStateTracker {
    /**
     * The Action whose "dialog_active" value is written; when it is null, setDialogActive does
     * nothing.
     */
    Action action;
    LocalWindowAdapter windowAdapter;
    LocalComponentAdapter componentAdapter;
    Window window;
    
    public DialogStateTracker(Action action) {
      this.action = action;
    }

    public DialogStateTracker(Action action, Window window) {
      this(action);
      setWindow(window);
    }
    
    public void removeListeners() {
      window.removeWindowListener(windowAdapter);
      window.removeComponentListener(componentAdapter);
    }
  
    /**
     * Each call creates new adapters and overwrites the stored ones, so removeListeners detaches
     * only the pair from the latest call.
     */
    public void setWindow(Window window) {
      this.window = window;
      installWindowAdapter(window);
      installComponentAdapter(window);
    }
    
    protected void installWindowAdapter(Window window) {
      windowAdapter = new LocalWindowAdapter();
      window.addWindowListener(windowAdapter);
    }

    void setDialogActive(boolean active) {
      if (action != null)
        action.putValue("dialog_active", active ? Boolean.TRUE
            : Boolean.FALSE);
    }
    
    /**
     * Cleared by iconify, hide and close, which lets a later windowActivated on a visible window
     * write true again.
     */
    boolean dialogActive = false;
    
    class LocalWindowAdapter extends WindowAdapter {
      public void windowActivated(WindowEvent we) {
        // When the flag is already set, repeated activations write nothing; after an iconify has
        // cleared it, the next activation of the visible window sets both the flag and the Action.
        if (!dialogActive && window.isVisible()) {
          // probably the window has just been iconified and deiconified
          dialogActive = true;
          setDialogActive(true);
        }
      }
      public void windowClosing(WindowEvent we) {
        dialogActive = false;
        setDialogActive(false);
      }
      public void windowDeactivated(WindowEvent we) {}
      public void windowClosed(WindowEvent we) {
        dialogActive = false;
        setDialogActive(false);
      }
      public void windowOpened(WindowEvent we) {
        dialogActive = true;
        setDialogActive(true);
      }
      /**
       * Only the flag changes here; the Action keeps its value unless componentHidden also fires.
       */
      public void windowIconified(WindowEvent we) {
        dialogActive = false;
      }
      public void windowDeiconified(WindowEvent we) {
      }
    }

    protected void installComponentAdapter(Window window) {
      componentAdapter = new LocalComponentAdapter();
      window.addComponentListener(componentAdapter);
    }
    
    class LocalComponentAdapter extends ComponentAdapter {
      /**
       * Writes false to both the Action and the flag.
       */
      public void componentHidden(ComponentEvent ce) {
        // if open and hidden, we must be iconified; moot point when closed and hidden
        setDialogActive(false);
        dialogActive = false;
      }
      /**
       * Writes true to the Action but leaves the flag unchanged.
       */
      public void componentShown(ComponentEvent ce) {
        // whether open or closed, we want active to be true now
        setDialogActive(true);
      }
    }
}
