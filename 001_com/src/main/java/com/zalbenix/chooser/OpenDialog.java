/*
 * Open-file variant of HistoryChooser: it passes a fixed false in the argument position before
 * allowLocalMode. Its labels are looked up under an "opendiag" prefix first, falling back to the
 * parent's labels when that key is missing.
 */
package com.zalbenix.chooser;

import com.zalbenix.share.utils.ResourcesSource;

import java.awt.Frame;

public class OpenDialog extends HistoryChooser {

	public OpenDialog (Frame parent,
                        HistoryManager history, String insertAs,
                        BasePane[] tabPanels,
                        ResourcesSource resources,
                        int initialTab,
                        int initialMode,
                        int initialPermission,
                        boolean allowLocalMode) {
		super(parent, history, insertAs, tabPanels,
				resources, initialTab,
				initialMode, initialPermission,
				false, allowLocalMode);
	}

/**
 * The shorter constructor defaults allowLocalMode to true.
 */
public OpenDialog (Frame parent,
                        HistoryManager history, String insertAs,
                        BasePane[] tabPanels,
                        ResourcesSource resources,
                        int initialTab,
                        int initialMode,
                        int initialPermission) {
  this(parent, history, insertAs,
          tabPanels,
          resources,
          initialTab,
          initialMode,
          initialPermission,
          true);
}

  /**
   * The key is appended with no separator, e.g. "title" is looked up as "opendiagtitle", and a
   * null result falls back to HistoryChooser's label.
   */
  protected String getLabel(String key) {
    String val = resources.getResourceAsString("opendiag"+key);
    return (val==null?super.getLabel(key):val);
  }

}
