/*
 * Holds at most one pending error text and one pending warning text and turns them into a Swing
 * dialog when show() is called. An error takes priority: it shows a message box and show() returns
 * false. A warning asks a yes/no question, and show() returns whether the user chose yes. With
 * neither set, show() returns true. Dialog prefixes are looked up in the resource source, and
 * reset() clears both texts so the handler can be reused.
 */
package com.zalbenix.ui;

import com.zalbenix.share.url.PaneErrorHandler;
import com.zalbenix.share.utils.ResourcesSource;

import javax.swing.JOptionPane;

public class ErrorMessageHandler implements PaneErrorHandler {
  protected ResourcesSource res;
  private String errorMessage = null;
  private String warningMessage = null;
  protected static final String ERROR="global.error";
  protected static final String WARNING="global.warning";

  public ErrorMessageHandler(ResourcesSource r) {
    this.res = r;
  }

  public boolean isErrorMessage() {
    return this.errorMessage != null;
  }

  public boolean isWarningMessage() {
    return this.warningMessage != null;
  }

  public String getErrorMessage() {
    return this.errorMessage;
  }

  public String getWarningMessage() {
    return this.warningMessage;
  }

  public void setErrorMessage (String msg) {
    this.errorMessage = msg;
  }

  public void setWarningMessage (String msg) {
    this.warningMessage = msg;
  }

  public boolean show () {
    if (isErrorMessage()) {
      return showErrorMessage();
    } else if (isWarningMessage()) {
      return askUserToContinue();
    }
    return true;
  }

  protected boolean askUserToContinue () {
    // The warning text is appended to the localized prefix for the body and also used alone as the
    // title; only YES gives true, so NO or closing the dialog gives false.
    if (JOptionPane.showConfirmDialog(null, new StringBuffer().append(getResource(WARNING)).append(warningMessage).toString(), warningMessage, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      return true;
    }
    return false;
  }

  protected boolean showErrorMessage () {
    // An error never lets the caller continue, whatever the user does with the box.
    JOptionPane.showMessageDialog(null,new StringBuffer().append(getResource(ERROR)).append(errorMessage).toString());
    return false;
  }

  public void reset() {
    this.warningMessage = null;
    this.errorMessage = null;
  }

  public String toString() {
    return new StringBuffer().append("ErrorMessage  ").append(this.errorMessage).append(" WarningMessage ").append(this.warningMessage).toString();
  }

  protected String getResource (String key){
    return this.res.getResourceAsString(key);
  }

}
