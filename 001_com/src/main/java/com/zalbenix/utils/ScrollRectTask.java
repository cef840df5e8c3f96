/*
 * Runnable that scrolls the stored text component so the stored rectangle becomes visible; a null
 * component makes run do nothing.
 */
package com.zalbenix.utils;

import java.awt.Rectangle;

import javax.swing.text.JTextComponent;

public class ScrollRectTask implements Runnable {
   Rectangle bounds;
   JTextComponent component;
   public ScrollRectTask(Rectangle bounds,JTextComponent component) {
      this.bounds=bounds;
      this.component=component;
   }
   public void run() {
      if(component!=null) component.scrollRectToVisible(bounds);
   }
}
