/*
 * Single-method callback interface that is handed a MenuItemContainer.
 */
package com.zalbenix.ui;

public interface ItemSelectionHandler
{

    public abstract void itemSelected(MenuItemContainer menuitemcontainer);
}
