/*
 * Cuts either text from the focused text component or the rule selected in the rules tree. A rule
 * is put on the system clipboard as a CssRuleTransferable, which is also the clipboard owner, and
 * is then removed through the editor's delete action, which receives the same event.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.datatransfer.CssRuleTransferable;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.css.CSSRule;

public class CutAction extends AbstractAction
{
    private CSSEditor editor;

    public CutAction(CSSEditor editor)
    {
       super("cut-to-clipboard");
       this.editor = editor;
    }

    public void actionPerformed(ActionEvent e)
    {
         // Paste is enabled before anything is cut and is switched off again only when cutting a
         // rule fails.
         editor.pasteAction.setEnabled(true);
         Component focusOwner = editor.getFrame().getFocusOwner();

         if (focusOwner instanceof JTextComponent)
         {
             ((JTextComponent)focusOwner).cut();
         }
         else
            {
              DefaultMutableTreeNode node = (DefaultMutableTreeNode) editor.getRulesTree().
                  getLastSelectedPathComponent();
              // Nothing is cut when no node is selected or its user object is not a CSSRule.
              if (node != null && node.getUserObject() instanceof CSSRule)
              {
               try
                {
               CSSRule rule= (CSSRule) node.getUserObject();
               CssRuleTransferable trans = new CssRuleTransferable(rule);
               Clipboard sysClip = Toolkit.getDefaultToolkit().getSystemClipboard();
               sysClip.setContents(trans, trans);
               // Deletion comes after the clipboard copy, so a failure in setting the clipboard
               // leaves the rule in place.
               editor.delAction.actionPerformed(e);
              }
              catch(Throwable ex)
              {
               editor.pasteAction.setEnabled(false);
               System.err.println("Exception in cutAction.actionPerformed "+ex);
              }
              }
            }

    }
}
