/*
 * Keeps two option flags, work on a local copy and start in source view mode, as checkboxes backed
 * by a HistoryInfo with no public or system ID. The constructor creates that info object and then
 * builds the UI. Each checkbox click writes its flag into the current info, and loadHistory copies
 * the flags from a given info back into the checkboxes. getHistoryInfo swaps in a fresh object
 * unless the current one's category is "2", carrying only the two flags across. The ID getters and
 * getPaneErrorHandler return null.
 */
package com.zalbenix.chooser;

import com.zalbenix.share.url.PaneErrorHandler;
import com.zalbenix.share.utils.ResourcesSource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

/** Cheats a little, we just will treat the HistoryInfo object as being the same.*/
public class ExtraParametersPane extends BasePane {
  private static boolean DEBUG = false;
  private ResourcesSource resources;
  protected JCheckBox localCopy;
  protected JCheckBox loadInSourceViewMode;

  public ExtraParametersPane(ResourcesSource resources) {
    this.resources = resources;
    // The pane's category; getHistoryInfo compares the info object's own category, not this field.
    category = "-1";
    info = createHistoryInfo();
    initUI();
  }

  /** Create the UI components of this pane. */
  protected void initUI() {
    localCopy = new JCheckBox(getResource(".local.copy"));
    loadInSourceViewMode = new JCheckBox(getResource(".load.in.view.source"));

    setBorder(BorderFactory.createTitledBorder(getResource(".extra.parameters")));

    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints c = new GridBagConstraints();

    setLayout(layout);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.NORTHWEST;
    c.insets = new Insets(4, 4, 4, 4);
    c.gridwidth = 1;
    c.weightx = 0.0;
    c.gridy = 0;
    c.gridx = 0;
    layout.setConstraints(localCopy, c);
    add(localCopy);
    c.gridy++;
    layout.setConstraints(loadInSourceViewMode, c);
    add(loadInSourceViewMode);
    localCopy.addActionListener(this);
    loadInSourceViewMode.addActionListener(this);
    // Clears only the checkboxes; the flags already stored in info keep their values.
    reset();
  }

  /** Sets the flags of the history info object to contain the correct stuff. */
  public void actionPerformed(ActionEvent e) {
    if (DEBUG) {
      System.err.println("actionPerformed");
    }

    // Only the flag of the checkbox that fired is written; the other flag keeps whatever info
    // already held.
    if (e.getSource() == localCopy) {
      info.setWorkOnLocalCopy(localCopy.isSelected());
    } else if (e.getSource() == loadInSourceViewMode) {
      info.setStartInSourceViewMode(loadInSourceViewMode.isSelected());
    }

    if (DEBUG) {
      System.err.println("Info = " + info);
    }
  }

  public String getSystemID() {
    return null;
  }

  public PaneErrorHandler getPaneErrorHandler() {
    return null;
  }

  public void setData() {
    return;
  }

  public HistoryInfo createHistoryInfo() {
    return new HistoryInfo(null, "-1");
  }

  public void reset() {
    localCopy.setSelected(false);
    loadInSourceViewMode.setSelected(false);
  }

  public void loadHistory(HistoryInfo info) {
    if (DEBUG) {
      System.err.println("loadHistory with info " + info + " called.");
    }

    // A null history leaves both the stored info and the checkboxes as they were.
    if (info == null) {
      return;
    }

    // The caller's object becomes the pane's info, so later checkbox clicks write straight into
    // it.
    this.info = info;
    localCopy.setSelected(info.wantsLocalCopy());
    loadInSourceViewMode.setSelected(info.wantsToStartInSourceViewMode());
  }

  protected String getResource(String resString) {
    // Resource keys get an "extrapane" prefix, so ".local.copy" is looked up as
    // "extrapane.local.copy".
    return resources.getResourceAsString("extrapane" + resString);
  }

  protected boolean isSavePane() {
    return false;
  }

  public String getPublicID() {
    return null;
  }

  public void addEscapeListener(KeyListener keyListener) {
    addKeyListener(keyListener);

    if (localCopy != null) {
      localCopy.addKeyListener(keyListener);
    }

    if (loadInSourceViewMode != null) {
      loadInSourceViewMode.addKeyListener(keyListener);
    }
  }

  /** Creates a new History info object - but ensures that the old one's
   properties are all set into it.*/
  public HistoryInfo getHistoryInfo() {
    // A null info is replaced by a fresh one before the category check below.
    if (info == null) {
      info = createHistoryInfo();
    }

    // For example, an info of category "1" with local copy on is replaced by a new object whose
    // local-copy flag is on and whose other fields come from createHistoryInfo. An info of
    // category "2" is returned unchanged. The replacement is also stored, so later clicks update
    // it.
    if (!"2".equals(info.getCategory())) {
      //If the category isn't 2, then copy the ones which are important.
      HistoryInfo old = info;
      info = createHistoryInfo();
      info.setWorkOnLocalCopy(old.wantsLocalCopy());
      info.setStartInSourceViewMode(old.wantsToStartInSourceViewMode());
    }

    if (DEBUG) {
      System.err.println("get History info " + info);
    }

    return info;
  }
}
