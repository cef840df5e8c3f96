package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.xmleditor.model.TextEditorComponent;

import java.awt.event.ActionEvent;

/**
 * "cut-to-clipboard" action extended for
 * updating paste actions.
 *
 */
public final class CutToClipboardAction extends EditorAction {
                                          
  public CutToClipboardAction() {
    super("cut-to-clipboard");
  }
  
  public void actionPerformed(ActionEvent e) {
    
    TextEditorComponent target = getCurrentEditor();
    
    if (target == null) {
      return;
    }
    
    // Cutting changes the clipboard, so the paste actions are refreshed right after, as in the
    // copy action.
    target.cut();

    // Consult state and update actions
    EditorKitActions.getInstance().updatePasteActions();
    
  } // actionPerformed
  
} // class CutToClipboardAction
