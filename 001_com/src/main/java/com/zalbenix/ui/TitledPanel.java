/*
 * Panel with a component set into its border as a title and a content panel filling the space
 * inside the border. The title is added as a child and placed in doLayout at the rectangle
 * ComponentTitledBorder computes, while the content gets the panel's bounds minus the insets.
 * setEnabled forwards the new state to a StateListener only after both setPropagateEnabled(true)
 * and setEnabledListener have been called.
 */
package com.zalbenix.ui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class TitledPanel extends JPanel {

  protected ComponentTitledBorder border;
  protected JComponent title;
  protected JPanel content;
  protected boolean propagateEnabled;
  protected StateListener enabledListener;

  public TitledPanel() {
    this(new JLabel("Title"));
  }

  public TitledPanel(JComponent title) {
    this.title = title;
    this.border = new ComponentTitledBorder(title);
    setBorder(border);
    content = new JPanel();
    setLayout(new BorderLayout());
    // Both children go to the CENTER of the BorderLayout, but doLayout is overridden and sets
    // their bounds directly.
    add(title);
    add(content, BorderLayout.CENTER);
    propagateEnabled = false;
    enabledListener = null;
  }

  public JPanel getContent() {
    return content;
  }

  /**
   * Places the title on the border and the content inside the insets.
   */
  public void doLayout() {
    Insets insets = getInsets();
    Rectangle bounds = getBounds();
    // Bounds are made relative to the panel itself, because children are positioned in the panel's
    // own coordinates.
    bounds.x = 0;
    bounds.y = 0;
    Rectangle titleRect = border.computeTitleRectangle(bounds, insets);
    title.setBounds(titleRect);
    // E.g. a 200x100 panel with insets of 20 top and 5 on the other sides gives the content panel
    // x 5, y 20, size 190x75.
    bounds.x += insets.left;
    bounds.y += insets.top;
    bounds.width -= (insets.left + insets.right);
    bounds.height -= (insets.top + insets.bottom);
    content.setBounds(bounds);
  }

  public void setPropagateEnabled(boolean prop) {
    propagateEnabled = prop;
  }

  public void setEnabledListener(StateListener listener) {
    this.enabledListener = listener;
  } 

  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    // Forwarding needs both a listener and propagation switched on; otherwise only this panel
    // changes state.
    if (enabledListener != null && propagateEnabled) {
      enabledListener.setActive(enabled);
    }
  }
}
