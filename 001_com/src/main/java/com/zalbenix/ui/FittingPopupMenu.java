package com.zalbenix.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.util.Hashtable;

import javax.swing.DefaultFocusManager;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * A JPopupMenu which automatically comes up on the screen in such place,
 * that the whole menu lies in the screen's visible area.
 * In addition, it allows to register handlers that are notified
 * before the menu is displayed. Also, the actual selectionPath
 * is set to the first real item allowing a selection with the KB.
 */
public class FittingPopupMenu extends JPopupMenu implements MenuItemContainer
{
  protected Dimension screenSize;
  // All our selection listeners.
  protected Hashtable listeners = new Hashtable();
  protected MenuKeyNavigator focusRestorer;
  
  public FittingPopupMenu(String label) {
    super(label);
  }
  
  public FittingPopupMenu() {
    super();
  }

  /**
   * Returns the same item that was passed in.
   */
  public JMenuItem insert(JMenuItem mi, int index)
  {
    super.insert(mi, index);
    return mi;
  }

  public void remove(JMenuItem comp) {
    super.remove(comp);
  }

  /**
   * Compares by identity over direct children only; anything else gives -1.
   */
  public int indexOf(JMenuItem comp) {
    for (int i=0; i<getComponentCount(); i++)
      if (getComponent(i) == comp)
        return i;
    return -1;
  }

  /**
   * Setup a PopupListener that notifies the handler
   * when this menu is about to become visible.
   */
  public void addListener(final ItemSelectionHandler handler) 
  {
    PopupMenuListener listener = new PopupMenuListener() {
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        handler.itemSelected((FittingPopupMenu)e.getSource());
      }
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
      public void popupMenuCanceled(PopupMenuEvent e) { }
    };
    // Keep track of listeners for each handler.
    listeners.put(handler, listener);
    addPopupMenuListener(listener);
  }

  /**
   * Iterate over all submenuitems and set the selection to the
   * first one that qualifies as a real JMenuItem.   
   */
  protected void selectFirstEnabledItem() {

    MenuElement[] mes = getSubElements();
    for(int i = 0; i < mes.length; i++) {
      MenuElement me = mes[i];
      // Skips ScrollingMenu scroll items and disabled items, so keyboard selection starts on a
      // usable entry.
      if (me instanceof JMenuItem &&
          !(me instanceof ScrollMenu.ScrollMenuItem) &&
          ((JMenuItem) me).isEnabled()) {
        // Get the menu selection path:
        MenuElement[] elems =
          MenuSelectionManager.defaultManager().getSelectedPath();
                    
        // Append after this popup, replace the last path element, or build a new path if it is empty.
        if (elems.length > 0 && elems[elems.length-1] == this) {
          // Appending keeps the path that leads to and includes this popup. An empty path is
          // built as this popup followed by the item.
          MenuElement[] path = new MenuElement[elems.length+1];
          System.arraycopy(elems, 0, path, 0, elems.length);
          path[elems.length] = me;
          elems = path;
        } else if (elems.length > 0) {
          elems[elems.length-1] = me;
        } else {
          elems = new MenuElement[2];
          elems[0] = this;
          elems[1] = me;
        }
        // A failure here is only logged; the menu still shows without a preselected item.
        try {
          MenuSelectionManager.defaultManager().setSelectedPath(elems);
        } catch(Throwable t) {
          System.err.println("Exception in selectFirstEnabledItem "+t);
        }
        return;
      }
    }
  }
  
  /**
   * We've overriden the behaviour of the JPopupMenu.show(..) here because
   * we need to make sure that the whole popup is visible on the screen.
   */
  public void show(Component invoker, int x, int y)
  {
    System.err.println("LPopupMenu owned by "+ 
    invoker.getClass().getName());
    boolean moved = false;
    // The invoker must be showing; getLocationOnScreen throws IllegalComponentStateException
    // otherwise.
    Point p = invoker.getLocationOnScreen();
    final int OFFSET = 10;
    // The screen size is read on the first show and kept for this menu.
    if (screenSize == null)
      screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    p.x += x;
    p.y += y;

    // The menu is shown first so that getSize returns its real size; the position is corrected
    // afterwards.
    super.show(invoker, x, y);
    Dimension d = getSize();
    // Example: screen 1280 wide, menu 200 wide, click at x 1150 gives 1150+10+200 > 1280, so x
    // becomes 1280-200-10 = 1070. If the menu is wider than the screen, x is clamped to 0.
    if (p.x + OFFSET + d.width > screenSize.width) {
      p.x = screenSize.width - d.width - OFFSET;
      if (p.x < 0)
        p.x = 0;
      moved = true;
    }
    if (p.y + OFFSET + d.height > screenSize.height) {
      p.y = screenSize.height - d.height - OFFSET;
      if (p.y < 0)
        p.y = 0;
      moved = true;
    }
    if (moved) {
      setLocation(p.x, p.y);
      repaint();
    }
    setDefaultLightWeightPopupEnabled(true);
    
    // Set the selection to the first (real) item, so we get KB handling.
    selectFirstEnabledItem();

    // Installed on every show and removed in firePopupMenuWillBecomeInvisible. removeFocusRestorer
    // tolerates null, so hiding without a show is harmless.
    installFocusRestorer();
    requestFocus();

  }

  protected void firePopupMenuWillBecomeInvisible() {

    // The restorer is removed before the popup listeners are told the menu is closing.
    removeFocusRestorer();
    super.firePopupMenuWillBecomeInvisible();
  }
  
  protected void installFocusRestorer() {

    removeFocusRestorer();
    // A cycle focusmanager?
    if(DefaultFocusManager.getCurrentManager() instanceof CycleFocusManager)
      focusRestorer = new MenuKeyNavigator(
        (CycleFocusManager)DefaultFocusManager.getCurrentManager());
    else // no, never mind
      focusRestorer = new MenuKeyNavigator(this);
  }
  protected void removeFocusRestorer() {
    if(focusRestorer != null) {
      focusRestorer.uninstall();
      focusRestorer = null;
    }
  }
}
