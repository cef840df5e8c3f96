/*
 * Single-method callback interface receiving a MenuItemContainer and a JMenuItem.
 */
package com.zalbenix.ui;

import javax.swing.JMenuItem;

public interface MenuItemHandler
{

    public abstract void menuItemSelected(MenuItemContainer menuitemcontainer, JMenuItem jmenuitem);
}
