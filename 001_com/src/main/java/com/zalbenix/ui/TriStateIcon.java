package com.zalbenix.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.UIManager;

/**
 * The sort arrow of a column header, the size of a SquareIcon: pointing up (direction 0) or down
 * (direction 1), drawn lighter when raised and one pixel lower when pressed.
 */
public class TriStateIcon implements Icon {

  public static final int UP = 0;
  public static final int DOWN = 1;
  static final int SIZE = 11;

  protected int direction;
  protected boolean raised;
  protected boolean pressed;

  public TriStateIcon(int direction, boolean raised, boolean pressed) {
    this.direction = direction;
    this.raised = raised;
    this.pressed = pressed;
  }

  public void paintIcon(Component c, Graphics g, int x, int y) {
    Color color = raised ? UIManager.getColor("controlHighlight") : UIManager.getColor("controlShadow");
    g.setColor(color == null ? Color.gray : color);
    if (pressed)
      y++;
    int[] xs = { x + 1, x + SIZE / 2, x + SIZE - 2 };
    int[] ys = direction == UP ? new int[] { y + 8, y + 2, y + 8 } : new int[] { y + 2, y + 8, y + 2 };
    g.fillPolygon(xs, ys, 3);
  }

  public int getIconWidth() {
    return SIZE;
  }

  public int getIconHeight() {
    return SIZE;
  }
}
