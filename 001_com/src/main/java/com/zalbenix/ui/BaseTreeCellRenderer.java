/*
 * Draws tree rows as DefaultTreeCellRenderer does, but gives each RadioTreeNode the look and
 * feel's radio button icon instead. One shared JRadioButton takes the node's selected and enabled
 * state, and the icon paints from that button, so all rows reuse one button.
 */
package com.zalbenix.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JRadioButton;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A tree cell renderer that shows a RadioTreeNode with a radio button, checked and enabled as the
 * node is; other nodes show as DefaultTreeCellRenderer shows them.
 */
public class BaseTreeCellRenderer extends DefaultTreeCellRenderer
{
  protected JRadioButton radioButton = new JRadioButton();

  protected Icon radioIcon = new Icon()
  {
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      // Paints against radioButton, not c, so the drawn state is the one set for the current node.
      UIManager.getIcon("RadioButton.icon").paintIcon(radioButton, g, x, y);
    }

    public int getIconWidth()
    {
      return UIManager.getIcon("RadioButton.icon").getIconWidth();
    }

    public int getIconHeight()
    {
      return UIManager.getIcon("RadioButton.icon").getIconHeight();
    }
  };

  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                                boolean expanded, boolean leaf, int row,
                                                boolean hasFocus)
  {
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    if (value instanceof RadioTreeNode)
    {
      RadioTreeNode node = (RadioTreeNode) value;
      radioButton.setSelected(node.isSelected());
      radioButton.setEnabled(node.isEnabled());
      // Set after super's call, so it replaces the leaf or folder icon chosen there.
      setIcon(radioIcon);
    }
    return this;
  }
}
