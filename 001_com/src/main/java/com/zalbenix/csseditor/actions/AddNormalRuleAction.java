/*
 * Swing action that adds an empty style rule inside a media rule. The rule is named by the
 * editor's selected rule name, and the media rule is the one that owns the current tree selection.
 * The new rule is then added to the rules tree and selected there.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.MediaRule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.css.CSSStyleRule;

public class AddNormalRuleAction extends AbstractAction {
  private CSSEditor editor;

  public AddNormalRuleAction(CSSEditor editor) {
    super("addnormalruleaction");
    this.editor = editor;
  }

  public void actionPerformed(ActionEvent event) {
    String cssRuleToAdd = editor.getSelectedRuleName();
    // Without a selected rule name there is nothing to add, so no node or rule is touched.
    if (cssRuleToAdd == null) {
      return;
    }

    // lastSelectedDMTN gives you the style rule in media rule
    // lastSelectedDMTN.getParent() gives you the media rule node
    // so use the media name from there
    DefaultMutableTreeNode lastSelectedDMTN = 
      ((DefaultMutableTreeNode)editor.getRulesTree().getSelectionPath().getLastPathComponent());
    DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode)lastSelectedDMTN.getParent();
    // The media node is two levels above the selection, the selection's parent's parent, and its
    // user object must be a MediaRule or the cast fails.
    parentNode = (DefaultMutableTreeNode)parentNode.getParent();
    MediaRule r = (MediaRule)parentNode.getUserObject();
    // Appending "{ }" turns the selected name into rule text with an empty block; for example "p"
    // becomes "p{ }".
    CSSStyleRule cssRule = (CSSStyleRule)editor.getCSS().addRuleInMedia(
      cssRuleToAdd.concat("{ }"), r.getName());
    editor.getRulesTree().addStyleRule(cssRule, parentNode);
    editor.getRulesTree().selectRule(cssRule);
  }
}
