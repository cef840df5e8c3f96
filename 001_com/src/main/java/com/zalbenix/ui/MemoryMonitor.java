/*
 * Shows the JVM heap as a green bar whose height is the used share of the total, with both amounts
 * in megabytes. The Monitor's timer repaints it each second between startMonitor and stopMonitor,
 * and the panel's tooltip follows the locale.
 */
package com.zalbenix.ui;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Shows how much of the Java heap is in use, refreshed every second while mc is started.
 */
public class MemoryMonitor extends JPanel implements LocaleListener {

  protected ResourcesSource resources;
  public Monitor mc = new Monitor();

  public MemoryMonitor(ResourcesSource resources) {
    super(new BorderLayout());
    this.resources = resources;
    add(mc, BorderLayout.CENTER);
    // Called with null so the tooltip is set before any locale change arrives.
    localeChanged(null);
  }

  public void localeChanged(LocaleEvent event) {
    setToolTipText(resources.getResourceAsString("memorymonitor.title"));
  }

  /** A bar of the used heap against the total heap, with the two amounts in megabytes. */
  public static class Monitor extends JComponent {
    protected Timer timer = new Timer(1000, e -> repaint());

    public void startMonitor() {
      timer.start();
    }

    public void stopMonitor() {
      timer.stop();
    }

    public Dimension getPreferredSize() {
      return new Dimension(150, 150);
    }

    protected void paintComponent(Graphics g) {
      Runtime rt = Runtime.getRuntime();
      long total = rt.totalMemory();
      long used = total - rt.freeMemory();
      int h = getHeight() - 20;
      g.setColor(Color.black);
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(Color.green);
      // For example, 300 of 400 MB on a 220-pixel component gives h 200 and a 150-pixel bar; used
      // >> 20 turns bytes into whole megabytes.
      int usedHeight = (int) (h * used / total);
      g.fillRect(10, 10 + h - usedHeight, getWidth() / 3, usedHeight);
      g.drawString((used >> 20) + " / " + (total >> 20) + " MB", getWidth() / 3 + 15, getHeight() / 2);
    }
  }
}
