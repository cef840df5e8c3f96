package com.zalbenix.chooser;

import com.zalbenix.share.utils.ResourcesSource;

import java.awt.Frame;

/**
 * This class provides a save only dialog.
 *
 */
public class SaveDialog extends HistoryChooser {
  public SaveDialog(Frame parent, HistoryManager historyManager, String title, BasePane[] panes,
            ResourcesSource resources, int iconSizex, int iconSizey, boolean noHistory) {
    super(parent, historyManager, title, panes, resources, iconSizex, iconSizey,
      2, noHistory);
  }

  /**
   * Keys prefixed with "savediag" are tried first, and a null result falls back to the main
   * dialog's label.
   */
  protected String getLabel(String resString) {
    //Allow the dialog to have different strings to the main dialog.
    String label = resources.getResourceAsString("savediag" + resString);

    if (label != null) {
      return label;
    } else {
      return super.getLabel(resString);
    }
  }
}
