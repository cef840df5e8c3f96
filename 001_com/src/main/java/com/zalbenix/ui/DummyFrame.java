/*
 * A zero-sized frame titled "Registration" that iconifies itself each time it is shown, using a
 * classpath image as its icon when that resource is found.
 */
package com.zalbenix.ui;

import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

/**
 * A zero-sized frame that is iconified whenever it is shown.
 * 
 */

public class DummyFrame extends JFrame {
  static Class _class;

  public DummyFrame() {
    setBounds(0,0,0,0);
    try {
      // The class is looked up by name once and cached in _class; any failure while loading the
      // icon is printed, and the frame keeps its default icon.
      URL u = (_class == null?_class=loadClass("com.zalbenix.ui.DummyFrame"):_class).getResource("/images/kamo40x40.gif");
      if(u != null)
	setIconImage(new ImageIcon(u).getImage());
    } catch(Exception x) { System.err.println(x); }
    setTitle("Registration");
  }
  public void setVisible(boolean show) {
    // The state is set before showing, so the frame appears iconified.
    if(show) setState(JFrame.ICONIFIED);
    super.setVisible(show);
  }

  static Class loadClass(String s) {
    try {
      return Class.forName(s);
    } catch(ClassNotFoundException x) {
      throw new NoClassDefFoundError(x.getMessage());
    }
  }

}
