package com.zalbenix.chooser;

import com.zalbenix.share.url.PaneErrorHandler;
import com.zalbenix.share.url.URLPane;

import java.awt.Component;
import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JPanel;

/**
 * Base class for panes to select systemID s + public IDs.
 */
public abstract class BasePane extends JPanel implements ActionListener, URLPane {
  protected static final boolean DEBUG = false;
  protected HistoryChooser parent;
  protected String category;
  protected HistoryInfo info;
  protected boolean opt = false;

  /** Get the Public Identifier from this pane. */
  public abstract String getPublicID();

  /** Get the System identifier for this pane. */
  public abstract String getSystemID();

  public abstract void loadHistory(HistoryInfo info);

  /** Reset the fields to their default settings */
  public abstract void reset();

  public void setParent(HistoryChooser p) {
    parent = p;
  }

  public boolean isOptional() {
    return opt;
  }

  public String getCategory() {
    return category;
  }

  /** Set the Time the info object next used to now. */
  public void updateTime() {
    if (info != null) {
      info.updateTime();
    }
  }

  /** Gets an error handler specifically for this pane. */
  protected abstract PaneErrorHandler getPaneErrorHandler();

  public Component getComponent() {
    return this;
  }

  /**
   * Passes the current history info on to the parent chooser.
   */
  public void updateHistory() {
    if ((parent != null) && (info != null)) {
      parent.addHistory(info);
    }
  }

  public void setHistory(HistoryInfo info) {
    // Equal history is a no-op, so the parent's history list and the fields are left alone.
    // this.info must already be non-null here.
    if (this.info.equals(info)) {
      return;
    }

    // Store first, then hand the new info to the parent chooser, then refill the fields from it.
    this.info = info;
    updateHistory();
    loadHistory(info);
  }

  public HistoryInfo getHistoryInfo() {
    return info;
  }

  public void setIDs(String pID, String sID, String username, String password, String method) {
    // The new info always takes this pane's category. Username and password are set after
    // construction.
    HistoryInfo hi = new HistoryInfo(pID, sID, method, getCategory());
    hi.setUsername(username);
    hi.setPassword(password);
    setHistory(hi);
  }

  public abstract void addEscapeListener(KeyListener keyListener);

  protected abstract void setData();
}
