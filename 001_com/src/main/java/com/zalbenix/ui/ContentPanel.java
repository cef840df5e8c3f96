package com.zalbenix.ui;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;

/**
 * The content of a TitledPanel whose title switches it on and off: setActive enables or disables
 * the panel and every component inside it.
 */
public class ContentPanel extends JPanel implements StateListener {

  public void setActive(boolean state) {
    setEnabled(this, state);
  }

  protected static void setEnabled(Component c, boolean state) {
    c.setEnabled(state);
    if (c instanceof Container) {
      Component[] children = ((Container) c).getComponents();
      for (int i = 0; i < children.length; i++)
        setEnabled(children[i], state);
    }
  }
}
