/*
 * Operations on a container of menu items: lookup, removal, insertion and listener registration.
 */
package com.zalbenix.ui;

import javax.swing.JMenuItem;

public interface MenuItemContainer
{
  int indexOf(JMenuItem item);
  void addListener(ItemSelectionHandler listener);
  void remove(JMenuItem item);
  JMenuItem insert(JMenuItem item, int pos);
}
