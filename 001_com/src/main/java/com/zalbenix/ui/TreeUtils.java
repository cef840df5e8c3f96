package com.zalbenix.ui;

import javax.swing.tree.TreeNode;

public class TreeUtils {
  /** @return true if ancestor is node itself or one of its parents */
  public static boolean isAncestor(TreeNode node, TreeNode ancestor) {
    // A node counts as its own ancestor. A null for either argument gives false.
    if (node != null && ancestor != null) {
      do {
        if (node == ancestor) {
          return true;
        }
      } while ((node = node.getParent()) != null);
      return false;
    }
    return false;
  }
}
