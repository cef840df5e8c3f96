package com.zalbenix.dialogs;

import com.zalbenix.ui.ImageLabel;

import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JWindow;

/**
 * The window shown while an editor starts: an image with the version drawn over it, or a text
 * alone.
 */
public class SplashScreen extends JWindow {

  protected ImageLabel label = ImageLabel.create();

  public SplashScreen(URL image) {
    label.setImage(image);
    init();
  }

  public SplashScreen(String text) {
    label.setText(text);
    label.setBorder(BorderFactory.createEmptyBorder(20, 40, 20, 40));
    init();
  }

  protected void init() {
    getContentPane().add(label);
    pack();
    setLocationRelativeTo(null);
  }

  /** Draws the version over the image at x, y with that font style. */
  public void setVersion(String version, int x, int y, int style) {
    label.drawText(version, x, y, style);
  }

  /** Lets go of the image once the window is gone. */
  public void cleanUp() {
    Icon icon = label.getIcon();
    if (icon instanceof ImageIcon)
      ((ImageIcon) icon).getImage().flush();
    label.setIcon(null);
  }
}
