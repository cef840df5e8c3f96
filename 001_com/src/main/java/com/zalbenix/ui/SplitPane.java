package com.zalbenix.ui;

import javax.swing.JSplitPane;

/**
 * A split pane whose divider can be frozen while its components are replaced: unfreeze puts the
 * divider back where freeze found it.
 */
public class SplitPane extends JSplitPane {

  protected int frozenLocation = -1;

  public SplitPane(int orientation) {
    super(orientation);
  }

  public void freeze() {
    frozenLocation = getDividerLocation();
  }

  public void unfreeze() {
    if (frozenLocation != -1)
      setDividerLocation(frozenLocation);
    frozenLocation = -1;
  }
}
