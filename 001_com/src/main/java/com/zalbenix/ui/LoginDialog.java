package com.zalbenix.ui;

import com.zalbenix.share.utils.ResourcesSource;

import java.awt.Dialog;
import java.awt.Frame;

/**
 * Asks for the user name and password of a login on a host, in the layout of BasicAuthDialog.
 * The title is the resource named by titleKey.
 */
public class LoginDialog extends BasicAuthDialog
{
  public LoginDialog(Frame owner, ResourcesSource resources, String titleKey, String host)
  {
    super(owner, resources, null, host, "", "");
    setTitle(resources.getResourceAsString(titleKey));
  }

  public LoginDialog(Dialog owner, ResourcesSource resources, String titleKey, String host)
  {
    super(owner, resources, null, host, "", "");
    setTitle(resources.getResourceAsString(titleKey));
  }

  /** True when the dialog was closed with OK. */
  public boolean isConfirmed()
  {
    return getResult() == 1;
  }

  public String getUserName()
  {
    return getUsername();
  }

  public void setUserName(String name)
  {
    setUsername(name);
  }
}
