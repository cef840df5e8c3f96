/*
 * Creates a CSS ":after" companion for the selected style rule: its name gets ":after" appended,
 * and an empty rule with that selector is added to the stylesheet in the same media, then placed
 * in the rule tree and selected.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.MediaRule;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.css.CSSStyleRule;

public class AddAfterRuleAction extends javax.swing.AbstractAction {

    private CSSEditor editor;

    public AddAfterRuleAction(CSSEditor editor) {
        super("addafterruleaction");

        this.editor = editor;
    }

    public void actionPerformed(java.awt.event.ActionEvent e) {
        // append ":after" to current rule name, if any rule is currently selcected
        String ruleName = editor.getSelectedRuleName();

        if (ruleName == null) return; // no rule selected, ignore

        ruleName += ":after";

        DefaultMutableTreeNode selNode = (DefaultMutableTreeNode)editor.getRulesTree().getSelectionPath().getLastPathComponent();
        // Two levels up from a selected style rule is the node holding its MediaRule; for a
        // selected "a.link" the rule text added in that media is "a.link:after{ }".
        selNode = (DefaultMutableTreeNode)selNode.getParent().getParent();

        CSSStyleRule s = (CSSStyleRule)editor.getCSS().
            addRuleInMedia(ruleName + "{ }",
                           ( (MediaRule) selNode.getUserObject()).getName());
        editor.getRulesTree().addStyleRule(s, selNode);
        editor.getRulesTree().selectRule(s);
    }
}
