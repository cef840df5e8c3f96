/*
 * Swing action that loads the editor's help, creates a HelpOnItemHandler from the editor's help
 * broker on first use, and switches it into on-item help mode.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.HelpOnItemHandler;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class MouseHelpAction extends AbstractAction {
  private CSSEditor editor;
  private com.zalbenix.csseditor.utils.HelpOnItemHandler helpLauncher;
  /**
   * This flag is static, so it is shared by every instance; a call made while it is true returns
   * without doing anything.
   */
  public static boolean running = false;

  public MouseHelpAction(CSSEditor editor) {
    super("mousehelpaction");
    this.editor = editor;
  }

  public void actionPerformed(ActionEvent e) {
    if (running) {
      return;
    }
    running = true;

    editor.loadHelp();
    if (helpLauncher == null) {
      helpLauncher = new com.zalbenix.csseditor.utils.HelpOnItemHandler(editor.getHelpBroker(), editor);
    }

    // Activate on-item help
    helpLauncher.activateHelpMode();
    running = false;
  }
}
