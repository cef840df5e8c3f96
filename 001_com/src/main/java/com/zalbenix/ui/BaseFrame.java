package com.zalbenix.ui;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.BoxLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * The frame of an application: getContentPane gives the application's area, and tool bars go
 * around it, on the side that addJToolBar names (SwingConstants.TOP, LEFT, BOTTOM or RIGHT).
 */
public class BaseFrame extends JFrame
{
  protected JPanel content;

  public BaseFrame()
  {
    content = new JPanel(new BorderLayout());
    super.getContentPane().setLayout(new BorderLayout());
    super.getContentPane().add(content, BorderLayout.CENTER);
  }

  public Container getContentPane()
  {
    return content == null ? super.getContentPane() : content;
  }

  public void addJToolBar(JToolBar bar, int side)
  {
    addToolBar(super.getContentPane(), bar, side);
  }

  public void removeJToolBar(JToolBar bar)
  {
    removeToolBar(bar);
  }

  /** Adds the bar to the row or column of tool bars on that side of the outer pane. */
  static void addToolBar(Container outer, JToolBar bar, int side)
  {
    String where = side == SwingConstants.LEFT ? BorderLayout.WEST
      : side == SwingConstants.BOTTOM ? BorderLayout.SOUTH
      : side == SwingConstants.RIGHT ? BorderLayout.EAST : BorderLayout.NORTH;
    Container bars = (Container) ((BorderLayout) outer.getLayout()).getLayoutComponent(where);
    if (bars == null)
    {
      bars = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
      if (where == BorderLayout.WEST || where == BorderLayout.EAST)
        bars.setLayout(new BoxLayout(bars, BoxLayout.Y_AXIS));
      outer.add(bars, where);
    }
    bars.add(bar);
    outer.validate();
  }

  static void removeToolBar(JToolBar bar)
  {
    Container bars = bar.getParent();
    if (bars != null)
    {
      bars.remove(bar);
      bars.validate();
      bars.repaint();
    }
  }
}
