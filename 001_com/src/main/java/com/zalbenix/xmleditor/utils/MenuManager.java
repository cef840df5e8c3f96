package com.zalbenix.xmleditor.utils;

import com.zalbenix.ui.AppHost;
import com.zalbenix.utils.MenuBuilder;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.pluginsupport.PluginManager;

import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.MenuElement;

/**
 * This class can be used to configure the menus and add/remove
 * menu items.
 */
public class MenuManager {

    MenuBuilder resources;

    /**
     * The entry under "plugins" is expected to be the JMenu that plugin items go into.
     */
    Hashtable menuItems;        // collection of JMenuItem references
    JMenuBar menuBar;
    JToolBar toolBar;
    AppHost toolBarContainer;
    /**
     * Stays true until the first initPluginMenus call.
     */
    boolean firstPluginLoad = true;
    Hashtable buttonGroups;

    /**
     * Sets the resources used by this object.
     *
     * @param resources_ the MenuBuilder object holding the resource
     */
    public void setResources(MenuBuilder resources_) {
        resources = resources_;
    }

    /**
     * Returns the MenuBuilder object used by this object.
     *
     * @return the MenuBuilder object
     */
    public MenuBuilder getMenuBuilder() {
        return resources;
    }

    /**
     * Updates this manager with the specified menuItems Hashtable.
     *
     * @param menuItems_ a reference to the menuItems component
     */
    public void setMenuItems(Hashtable menuItems_) {
        menuItems = menuItems_;
    }

    /**
     * Returns the collection of menuItems.
     */
    public Hashtable getMenuItems() {
        return menuItems;
    }

    /**
     * Updates this manager with the specified ButtonGroup Hashtable.
     *
     * @param buttonGroups_ a reference to the buttonGroups component
     */
    public void setButtonGroups(Hashtable buttonGroups_) {
        buttonGroups = buttonGroups_;
    }

    /**
     * Returns the buttonGroup identified by the given Object.
     */
    public ButtonGroup getButtonGroup(Object id) {
        // Returns null when no groups were set or when the id is unknown.
        if (buttonGroups != null) {
            return (ButtonGroup) buttonGroups.get(id);
        } else {
            return null;
        }
    }

    /**
     * Updates this manager with the specified JMenuBar.
     *
     * @param menuBar_ a reference to the menu bar component
     */
    public void setMenuBar(JMenuBar menuBar_) {
        menuBar = menuBar_;
    }

    /**
     * Returns the menu item identified by the given id.
     *
     * @param id the key that identifies the menu item
     * @return the JMenuItem object
     */
    public JMenuItem getMenuItem(Object id) {
        // setMenuItems must have been called first. The instanceof check also yields null for
        // entries that are not menu items.
        Object o = menuItems.get(id);
        if ((o != null) && (o instanceof JMenuItem)) {
            return (JMenuItem) o;
        }

        return null;
    }


    /**
     * Initializes the Plugins menu.
     */
    public void initPluginMenus(PluginManager pm) {
        Object o = menuItems.get("plugins");
        if ((o != null) && (o instanceof JMenu)) {
            pm.createMenus((JMenu) o);
        }

        // The first call only builds the plugin menus. Later calls also refresh the plugins UI.
        if (!firstPluginLoad) {
            // Update the plugins UI
            pm.updatePluginsUI();
        }
        firstPluginLoad = false;
    }


    /**
     * Adds the given menu item to the Plugins menu or to the menu bar.
     *
     * @param menuItem the menu item JMenuItem object to add
     */
    public void addMenuItem(JMenuItem menuItem, int menuLocation) {
        // menuLocation 0 adds to the plugins menu and 1 adds to the menu bar; any other value is
        // ignored. Both locations need a menu bar to be set.
        if ((menuItem == null) || (menuBar == null)) {
            return;
        }

        // This is skipped silently when "plugins" is not mapped to a JMenu.
        if (menuLocation == 0) {  // add to Plugins menu
            Object o = menuItems.get("plugins");
            if ((o != null) && (o instanceof JMenu)) {
                JMenu pluginsMenu = (JMenu) o;
                pluginsMenu.add(menuItem);
                pluginsMenu.revalidate();
            }
        } else if (menuLocation == 1) { // add to menubar
            // Only a JMenu can go on the menu bar. Anything else is reported and dropped.
            if (menuItem instanceof JMenu) {
                menuBar.add((JMenu) menuItem);
                menuBar.revalidate();
            } else {
                System.err.println("Error: trying to add a non JMenu to the menu bar: " + menuItem.getText());
            }
        }
    }


    /**
     * Removes the given menu item from the menu bar or from the menu containing it.
     *
     * @param menuItem the menu item JMenuItem object to remove
     */
    public void removeMenuItem(JMenuItem menuItem) {
        if ((menuItem == null) || (menuBar == null)) {
            return;
        }

        // A direct child of the menu bar is removed right away. Otherwise the search descends into
        // that menu. The search stops after the first removal. Every top-level element is cast to
        // JMenu, so the menu bar must hold only JMenus.
        MenuElement menuList[] = menuBar.getSubElements();
        for (int j = 0; j < menuList.length; j++) {
            if (menuList[j] == menuItem) {
                menuBar.remove(menuItem);
                menuBar.revalidate();
                break;
            } else {
                boolean success = removeMenuItemFrom((JMenu) menuList[j], menuItem);
                if (success) {
                    break;
                }
            }
        }
    }

    // Recursive helper method
    protected boolean removeMenuItemFrom(JMenu menu, JMenuItem menuItem) {
        JMenuItem currentMenuItem;

        for (int i = 0; i < menu.getItemCount(); i++) {
            currentMenuItem = menu.getItem(i);

            if (currentMenuItem == menuItem) {
                menu.remove(menuItem);
                menu.revalidate();
                return true;
            } else if (currentMenuItem instanceof JMenu) {
                boolean success = removeMenuItemFrom((JMenu) currentMenuItem, menuItem);
                if (success) {
                    return true;
                }
            }
        }

        return false;
    }

    public void setToolBarContainer(AppHost _toolBarContainer) {
        toolBarContainer = _toolBarContainer;
    }

    public void setToolBar(JToolBar _toolBar) {
        toolBar = _toolBar;
    }

    /**
     * Adds the the passed button to the toolbar.
     *
     * @param button a reference to the button to be added
     */
    public void addToolBarButton(JButton button) {
        // Does nothing until setToolBar has supplied a toolbar.
        if ((button == null) || (toolBar == null)) {
            return;
        }

        toolBar.add(button);
        toolBar.revalidate();
    }

    /**
     * Removes the the passed button from the toolbar.
     *
     * @param button a reference to the button to be removed
     */
    public void removeToolBarButton(JButton button) {
        if ((button == null) || (toolBar == null)) {
            return;
        }

        toolBar.remove(button);
        toolBar.revalidate();
    }

    /**
     * Adds the given JToolBar to this application.
     *
     * @param toolBar_ the JToolBar
     */
    public void addToolBar(JToolBar toolBar_) {
        if ((toolBar_ == null) || (toolBarContainer == null)) {
            return;
        }

        // Does nothing without a container. The toolbar is handed to the host with position
        // argument 1.
        toolBarContainer.addJToolBar(toolBar_, 1);
    }

    /**
     * Removes the given JToolBar from this application
     *
     * @param toolBar_ the JToolBar
     */
    public void removeToolBar(JToolBar toolBar_) {
        if ((toolBar_ == null) || (toolBarContainer == null)) {
            return;
        }

        toolBarContainer.removeJToolBar(toolBar_);
    }


    /**
     * Registers a JMenuItem in the Plugin menu list.
     *
     * @param menuItem a reference to the menu item object
     */
    public void registerPluginMenuItem(JMenuItem menuItem) {
        // Only records the item in the dialog director's plugin menu list. It does not add the
        // item to any menu.
        XMLEditor.getInstance().getDialogDirector().getPluginMenus().addPluginMenuItem(menuItem);
    }

    /**
     * Unregisters a JMenuItem from the Plugin menu list.
     *
     * @param menuItem a reference to the menu item object
     */
    public void unregisterPluginMenuItem(JMenuItem menuItem) {
        XMLEditor.getInstance().getDialogDirector().getPluginMenus().removePluginMenuItem(menuItem);
    }

}
