/*
 * A HelperPane whose browse button runs the selected helper's saveAction, and whose validation
 * passes freshly read field data to the helper's isValidForSave. Resource keys carry a "savepane"
 * prefix.
 */
package com.zalbenix.chooser;

import com.zalbenix.share.url.PaneErrorHandler;
import com.zalbenix.share.url.URLHelper;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.GuiUtils;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * File selection pane that uses the helpers' save action.
 */
public class SavePane extends HelperPane {
  public SavePane(ResourcesSource resources, String title, URLHelper[] helpers, String category,
            boolean optional) {
    super(resources, title, helpers, category, optional);
  }

  protected PaneErrorHandler getPaneErrorHandler() {
    HistoryInfo hi = getData();

    return getHelper().isValidForSave(hi);
  }

  /** Present a save dialog & do the appropriate resolution. ***/
  public void actionPerformed(ActionEvent e) {
    URLHelper helper = getHelper();

    // The button stays disabled while the action runs and is enabled again afterwards, even after
    // an error.
    browseButton.setEnabled(false);

    if (helper != null) {
      try {
        // Stores the field contents into info first, so the helper starts from what the user
        // typed.
        setData();
        helper.saveAction(this);
      //info can be changed now.
      } catch (IOException ioe) {
        GuiUtils.beep2();
        JOptionPane.showMessageDialog(this,
          getResource(NOTFOUND) + " " + ioe.getMessage(), title,
          JOptionPane.ERROR_MESSAGE);
      }
    } else {
      // The "none" helper performs no action and resets the pane to its empty history.
      info = emptyHistory;
    }

    browseButton.setEnabled(true);
  }

  protected String getResource(String resString) {
    return resources.getResourceAsString("savepane" + resString);
  }

  protected boolean isSavePane() {
    return true;
  }
}
