/*
 * Adds a :first-line rule for the rule selected in the rules tree, placing it in the same media
 * group and selecting it. For a selected rule named h1, the new rule text is h1:first-line{ }.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.MediaRule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.css.CSSStyleRule;

public class AddFirstLineRuleAction extends AbstractAction
{
    private CSSEditor editor;

    public AddFirstLineRuleAction(CSSEditor editor)
    {
       super("addfirstlineruleaction");
       this.editor = editor;
    }

    public void actionPerformed(ActionEvent e)
    {

                String rule = editor.getSelectedRuleName();
                // With no selected rule name there is nothing to derive a selector from, so the
                // action does nothing.
                if (rule == null)
                {
                    return;
                }
                String selector = rule + ":first-line";
               DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) editor.
                    getRulesTree().getSelectionPath().getLastPathComponent();
               DefaultMutableTreeNode mediaNode = (DefaultMutableTreeNode) treeNode.getParent();

                // The media node is the grandparent of the selected node, and the cast below needs
                // its user object to be a MediaRule.
                mediaNode = (DefaultMutableTreeNode) mediaNode.getParent();

                CSSStyleRule rl = (CSSStyleRule) editor.getCSS().addRuleInMedia(selector.concat("{ }"),
                                                                          ( (MediaRule) mediaNode.getUserObject()).getName());
                editor.getRulesTree().addStyleRule(rl, mediaNode);
                editor.getRulesTree().selectRule(rl);


    }
}
