/*
 * Asks for a selector through the shared rule dialog and adds an empty rule with it to the chosen
 * media group. The dialog repeats until a selector is accepted or the user cancels.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.RuleDialog;
import com.zalbenix.csseditor.ui.MediaRule;
import com.zalbenix.csseditor.utils.CssEditorResources;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.css.CSSStyleRule;

public class AddRuleAction extends AbstractAction
{
    private CSSEditor editor;

    public AddRuleAction(CSSEditor editor)
    {
       super("addaction");
       this.editor = editor;
    }

    public void actionPerformed(ActionEvent e)
    {

    RuleDialog ruleDialog = editor.getRuleDialog();
    MediaRule mediaRule = editor.getRulesTree().getSelectedGroup();
    // When a group is selected in the tree, that group's media is preset in the dialog.
    if (mediaRule!=null)
    {
      ruleDialog.setMedia(mediaRule.getName());
    }
    ruleDialog.show(null);
    while (true)
     {
      String rule= ruleDialog.getSelector();
      // A null selector means the dialog was cancelled.
      if (rule == null) return;

      CSSStyleRule rl = (CSSStyleRule) editor.getCSS().addRuleInMedia(rule.concat("{ }"),
      ruleDialog.getMedia());

      DefaultMutableTreeNode parentNode = editor.mediaExist(ruleDialog.getMedia());
      // A null rule from addRuleInMedia marks a rejected selector: an error is shown and the loop
      // reopens the dialog.
      if (rl != null)
      {
       editor.getRulesTree().addStyleRule(rl, parentNode);
       editor.getRulesTree().selectRule(rl);
       return;
      }
      else
      {
        JOptionPane.showMessageDialog(editor.getFrame(), CssEditorResources.getResourceString("INCORECT_SELECTOR"),
        CssEditorResources.getResourceString("SELECTOR_ERROR"), JOptionPane.ERROR_MESSAGE);
      }
      ruleDialog.show();
     }
  }
}
