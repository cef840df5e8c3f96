/*
 * Gives an applet an inner panel that getContentPane returns to callers, while BaseFrame's helpers
 * place tool bars around it in the outer content pane.
 */
package com.zalbenix.ui;

import java.awt.BorderLayout;
import java.awt.Container;

import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * The applet of an application, laid out as BaseFrame: tool bars around the content pane.
 */
public class BaseApplet extends JApplet
{
  protected JPanel content;

  public BaseApplet()
  {
    content = new JPanel(new BorderLayout());
    super.getContentPane().setLayout(new BorderLayout());
    super.getContentPane().add(content, BorderLayout.CENTER);
  }

  public Container getContentPane()
  {
    // Until the constructor sets content, this falls back to the real content pane.
    return content == null ? super.getContentPane() : content;
  }

  public void addJToolBar(JToolBar bar, int side)
  {
    BaseFrame.addToolBar(super.getContentPane(), bar, side);
  }

  public void removeJToolBar(JToolBar bar)
  {
    BaseFrame.removeToolBar(bar);
  }
}
