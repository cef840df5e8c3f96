package com.zalbenix.ui;

import java.awt.Graphics;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

/**
 * A label that shows an image, with a line of text drawn over it (the version in the about box).
 */
public class ImageLabel extends JLabel {

  protected String text;
  protected int textX;
  protected int textY;
  protected int textStyle;

  public static ImageLabel create() {
    return new ImageLabel();
  }

  public void setImage(URL url) {
    setIcon(url == null ? null : new ImageIcon(url));
  }

  /** Draws the text at x, y (its base line) in the label's font with that style; null removes it. */
  public void drawText(String text, int x, int y, int style) {
    this.text = text;
    textX = x;
    textY = y;
    textStyle = style;
    repaint();
  }

  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (text != null) {
      g.setFont(getFont().deriveFont(textStyle));
      g.setColor(getForeground());
      g.drawString(text, textX, textY);
    }
  }
}
