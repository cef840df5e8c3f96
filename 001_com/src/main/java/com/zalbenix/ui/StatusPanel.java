/*
 * A status strip for the bottom of a window, laid out with BorderLayout. An optional stop button
 * and an optional memory readout sit on the west side, a content area in the center, and a
 * fixed-width status label on the east. showTextField puts a read-only, label-styled text field
 * into the center panel, replacing anything already there, while setStatus changes only the east
 * label. Both paint synchronously with paintImmediately instead of waiting for a queued repaint.
 * setMemoryVisible starts or stops a one-second Swing timer that writes used and total heap, in
 * MB, into its own label.
 */
package com.zalbenix.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.EmptyBorder;

/**
 * A simple status and display area at the bottom of a GUI.
 */
public class StatusPanel extends JPanel
{
  /**
   * Placed into centerPanel only by showContentPanel; until then the center area is empty.
   */
  protected MyTextField textField = new MyTextField();
  protected JLabel statusLabel = new JLabel();
  protected JPanel centerPanel = new JPanel();
  protected JPanel extraPanel = new JPanel();
  /**
   * Holds the stop button at WEST and, when enabled, the memory label at CENTER.
   */
  protected JPanel westPanel;
  protected JButton stopButton = new JButton();
  protected JLabel memoryLabel;
  /**
   * Non-null exactly while memoryLabel is non-null.
   */
  protected Timer memoryTimer;

  public StatusPanel() {
    this(true);
  }

  public StatusPanel(boolean displayStopButton) {
    super();
    
    if (displayStopButton) {
      stopButton.setBorder(new EmptyBorder(2, 13, 2, 13));
      // Any exception while loading the icon is ignored, leaving the button without an icon.
      try {
        URL url =
         getClass().getResource("/images/stop.gif");
         stopButton.setIcon(new ImageIcon(url));

      } catch (Exception e) {
      }
      // Starts disabled; callers reach the button through getStopButton to enable it and attach
      // actions.
      stopButton.setEnabled(false);
    }
    // Minimum and preferred are both 150x25, so the EAST slot keeps this width as the panel
    // resizes.
    statusLabel.setMinimumSize(new Dimension(150, 25));
    statusLabel.setPreferredSize(statusLabel.getMinimumSize());
    statusLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
    centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.X_AXIS));
    centerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));

    westPanel = new JPanel(new BorderLayout());
    // Added even when the stop button is not displayed, so getStopButton still returns a usable
    // button.
    westPanel.add(stopButton, BorderLayout.WEST);
    setLayout(new BorderLayout());

    if (displayStopButton)
      add(westPanel, BorderLayout.WEST);
    add(centerPanel, BorderLayout.CENTER);
    add(statusLabel, BorderLayout.EAST);
    setBorder(BorderFactory.createEtchedBorder());
  }

 public Dimension getPreferredSize()
 {
   Dimension s = super.getPreferredSize();
   
   if (s != null) {
     // Height is forced to 30 whatever the children ask for; the width still comes from the
     // layout.
     s.height = 30;
   }
   return s;
 }
 
  public void showTextField(String statusMsg) {
    if (statusMsg == null || statusMsg.length() == 0)
      statusMsg = " ";
    // This discards any components callers placed in getContentPanel.
    showContentPanel();
    textField.setText(statusMsg);
    paintImmediately(0, 0, getWidth(), getHeight());
  }
  public String getStatus() {
    return statusLabel.getText();
  }
  public void setStatus(String newStatus) {
    statusLabel.setText(newStatus);
    paintImmediately(0, 0, getWidth(), getHeight());
  }
  public JComponent getContentPanel() {
    return centerPanel;
  }
  public JButton getStopButton() {
    return stopButton;
  }
  public void showContentPanel() {
    // Clearing first keeps exactly one text field in the panel; revalidate is needed because the
    // set of children changed.
    centerPanel.removeAll();
    centerPanel.add(textField);
    centerPanel.revalidate();
    centerPanel.repaint();
  }
  public void setMemoryVisible(boolean mem_visible) {
    if (mem_visible) {
      // Repeated calls with true do nothing, so at most one timer runs.
      if( memoryLabel != null )
        return;
      memoryLabel = new JLabel();
      memoryLabel.setHorizontalAlignment(SwingConstants.CENTER);
      memoryLabel.setMinimumSize(new Dimension(100, 25));
      memoryLabel.setPreferredSize(memoryLabel.getMinimumSize());
      memoryLabel.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
      ActionListener memoryUpdater = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          long total = Runtime.getRuntime().totalMemory();
          long free = Runtime.getRuntime().freeMemory();
          int percent = (int) ((total - free) * 100 / total);
          // Integer division truncates, e.g. total 268435456 and free 104857600 bytes give
          // "156/256MB".
          String used = Integer.toString((int) ((total - free) / (1024*1024)));
          String about = Integer.toString((int) (total / (1024* 1024)));
          String mem = used + "/" + about + "MB";
          memoryLabel.setText(mem);
        }
      };
      // A Swing Timer fires on the event dispatch thread, so the label is updated there.
      memoryTimer= new Timer(1000, memoryUpdater);
      memoryTimer.setRepeats(true);
      memoryTimer.start();

      westPanel.add(memoryLabel, BorderLayout.CENTER);
      westPanel.revalidate();
    }
    else {
      if (memoryLabel == null)
        return;
      // The timer is stopped before the references are dropped; otherwise it would keep firing and
      // updating a removed label.
      memoryTimer.stop();
      memoryTimer = null;
      westPanel.remove(memoryLabel);
      westPanel.revalidate();
      memoryLabel=null;
    }
  }
  protected boolean showMemory=false;

  /**
    * A specialized text field that automatically sets itself
    * to be non editable, non opaque, with the colors, font and
    * border of a label - just like a JLabel...but it's selectable.
    */
  protected class MyTextField extends JTextField
  {
    public MyTextField()
    {
      applyBorder();
    }
    void applyBorder()
    {
      setBorder(new JLabel().getBorder());
    }

    /**
     * super.updateUI installs text-field defaults, so label colors, font and border are reapplied
     * after it; this also runs when the look and feel changes.
     */
    public void updateUI() {
      super.updateUI();
      LookAndFeel.installColorsAndFont(this, "Label.background", "Label.foreground", "Label.font" );
      applyBorder();
    }

    /**
     * Always false, whatever setEditable or setOpaque were given.
     */
    public boolean isEditable()
    {
      return false;
    }
    public boolean isOpaque()
    {
      return false;
    }
  }
}
