package com.zalbenix.ui;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * This is a submenu that automatically enables and disables itself depending
 * on whether any of its menu items are enabled.
 * 
 */
public class AutoEnableMenu extends ScrollMenu implements MenuItemContainer, ContainerListener, PropertyChangeListener {
    /**
     * Maps each handler given to addListener to the MenuListener that wraps it.
     */
    protected Hashtable menuListeners = new Hashtable();
    
    /**
     * Create an AutoEnableMenu with no text.
     */
    public AutoEnableMenu() {
      this( null, false, -1);
    }
    
    /**
     * Create an AutoEnableMenu with the specified text.
     * 
     * @param text
     *          the JMenu's text
     */
    public AutoEnableMenu(String text) {
      this(text, false, -1);
    }

    /**
     * Create an AutoEnableMenu with the specified text and with specification
     * about whether the menu supports tearOff.
     * 
     * @param text
     *          the JMenu's text
     */
    public AutoEnableMenu(String text, boolean hasTearOff) {
      this(text, hasTearOff, -1);
    }

    /**
     * Create an AutoEnableMenu with the specified text, specification about whether
     * the menu supports tearOff, and specification about the number of visible
     * menu items that are shown at a time.
     * 
     * @param text
     *          the JMenu's text
     * @param visibleCount
     *          the maximum number of items that can be shown as no-scrolling
     */
    public AutoEnableMenu(String text, boolean hasTearOff, int visibleCount) {
      super(text, hasTearOff, visibleCount);
      initialize();
    }

    private void initialize() {
      // Follows the popup so items added or removed later re-run the check; the first check
      // disables a menu that starts empty.
      getPopupMenu().addContainerListener(this);
      updateEnabled();
    }

    /**
     * Enable the menu if at least one item is enabled.
     */
    private void updateEnabled() {
      // Only JMenuItem children count, so separators and other components never enable the menu.
      boolean foundOne = false;
      for (int i=0; i<getMenuComponentCount(); i++) {
        Component comp = getMenuComponent(i);
        if (comp instanceof JMenuItem && ((JMenuItem) comp).isEnabled()) {
          foundOne = true;
          break;
        }
      }
      setEnabled(foundOne);
    }

    public void componentAdded(ContainerEvent ce) {
      // Null events or children are ignored. The child is cast to JComponent, so a non-JComponent
      // child throws ClassCastException.
      if (ce == null || ce.getChild() == null) {
        return;
      } else {
        ((JComponent) ce.getChild()).addPropertyChangeListener(this);
        updateEnabled();
      }
    }

    public void componentRemoved(ContainerEvent ce) {
      if (ce == null || ce.getChild() == null) {
        return;
      } else {
        ((JComponent) ce.getChild()).removePropertyChangeListener(this);
        updateEnabled();
      }
    }

    public void propertyChange(PropertyChangeEvent pce) {
      // Only an item's "enabled" property affects the menu state.
      if ("enabled".equals(pce.getPropertyName())) {
        updateEnabled();
      }
    }

    public int indexOf(JMenuItem m) {
      for (int i=0; i<getItemCount(); i++) {
        // Compares by identity, not equals; returns -1 when the item is not in this menu.
        if (getItem(i) == m)
          return i;
      }
      return -1;
    }

    public void addListener(final ItemSelectionHandler handler) {
      MenuListener ml = new MenuListener() {
        public void menuSelected(MenuEvent e) {
          // The handler is called only on selection and only when the source is an AutoEnableMenu.
          if (e.getSource() instanceof AutoEnableMenu)
            handler.itemSelected((AutoEnableMenu)e.getSource());
        }

        public void menuDeselected(MenuEvent e) { }

        public void menuCanceled(MenuEvent e) { }
      };
      menuListeners.put(handler, ml);
      addMenuListener(ml);
    }
  }
