package com.zalbenix.csseditor.listeners;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.csseditor.ui.IconButton;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.share.event.CancelException;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

/**
 * choosing an Image file and putting it in the urlField UrlControl is the warningbox,
 * when filled, has a function to show the image and move on. It is here disabled
 * untill an image is chosen
 */
public class UrlChooserListener implements ActionListener {

  private JTextField urlField;
  /**
   * Kept disabled until a chosen image yields a system id.
   */
  private IconButton urlControl;
  private Frame frame;
  

  public UrlChooserListener(Frame frame, JTextField urlField, IconButton urlControl) {
    this.frame = frame;
    this.urlField = urlField;
    this.urlControl = urlControl;
  }

  public void actionPerformed(ActionEvent e) {
    // When the field is empty the dialog is not opened.
    if (urlField.getText() != "") { 
      try {
        String systemid = ChooserDialogs.chooseImageFile(frame, CssEditorResources.getInstance(),EditorSettings.getInstance()).getSystemID();
        // Only a non-null system id is written, wrapped as a CSS url(...) value. Cancelling the
        // dialog leaves the field and the control unchanged.
        if (systemid!=null) {
          urlField.setText("url("+ systemid + ")");
          urlControl.setEnabled(true);
        }
      }
      catch (CancelException ce) {}
    }
  }
}
