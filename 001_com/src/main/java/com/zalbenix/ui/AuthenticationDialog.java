package com.zalbenix.ui;

import com.zalbenix.share.utils.ResourcesSource;

import java.awt.Frame;

/**
 * The dialog that asks an HTTP server's user name and password: a BasicAuthDialog, as
 * HttpConnection.setAuthBox takes it.
 */
public class AuthenticationDialog extends BasicAuthDialog
{
  public AuthenticationDialog(Frame owner, ResourcesSource resources, String instruction,
                              String server, String username, String password)
  {
    super(owner, resources, instruction, server, username, password);
  }
}
