/*
 * Edits whatever the selected rules-tree node holds, choosing the dialog by the node's type: style
 * rules, comments, @import and namespace rules, media groups, and any other rule such as @charset
 * or @page. Each branch records the edited rule in r, and after the branches that rule is selected
 * again in the tree. showAtRuleDialog handles the at-rules that are edited as text and applies the
 * answer to the rule.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.AtRuleDialog;
import com.zalbenix.csseditor.dialogs.CommentDialog;
import com.zalbenix.csseditor.dialogs.ImportRuleDialog;
import com.zalbenix.csseditor.dialogs.NamespaceDialog;
import com.zalbenix.csseditor.dialogs.RuleDialog;
import com.zalbenix.csseditor.ui.MediaRule;
import com.zalbenix.dom.css.CSSCommentRule;
import com.zalbenix.dom.css.CSSNameSpaceRule;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.css.CSSCharsetRule;
import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSPageRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleRule;

public class ModifyAction extends AbstractAction
{
    private CSSEditor editor;

    public ModifyAction(CSSEditor editor)
    {
       super("modifyaction");
       this.editor = editor;
    }

    public void actionPerformed(ActionEvent e)
    {

        JTree tree = editor.getRulesTree();

        if (!tree.isSelectionEmpty())
        {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree.getSelectionPath().
                getLastPathComponent();
            CSSRule r = null;

            if (node.getUserObject() instanceof CSSStyleRule)
            {
             CSSStyleRule rule = (CSSStyleRule) node.getUserObject();

             RuleDialog ruleDialog = editor.getRuleDialog();
             MediaRule mediaRule = editor.getRulesTree().getSelectedGroup();
             if (mediaRule!=null)
             {
               ruleDialog.setMedia(mediaRule.getName());
             }
             // The dialog opens with the rule's full CSS text and, if a group is selected, that
             // group's media.
             ruleDialog.show(rule.getCssText());

             String selectorText = ruleDialog.getSelector();
             if (selectorText == null)
                 return;
             rule.setSelectorText(selectorText);
             r = rule;
             // The node is removed and the rule is re-added under the media node named by the
             // dialog, so changing the media in the dialog moves the rule to another group.
             editor.getRulesTree().removeNode(node);

             DefaultMutableTreeNode mediaNode = editor.getRulesTree().findMediaNode(ruleDialog.getMedia());

             editor.getRulesTree().addStyleRule(rule, mediaNode);
            }
            else if (node.getUserObject() instanceof CSSCommentRule)
               {
                    CSSCommentRule comm = (CSSCommentRule) node.getUserObject();
                    String comment;
                    CommentDialog dialog = new CommentDialog(editor);
                    dialog.setComment(comm.toString());
                    dialog.show();
                    comment = dialog.getComment();
                    // An empty or null answer leaves the comment as it was.
                    if (comment == null || comment.equals(""))
                        return;
                    comm.setCssText(comment);
                    r = comm;
               }
               else if (node.getUserObject() instanceof CSSImportRule )
                    {
                        r = (CSSRule) node.getUserObject();
                        ImportRuleDialog ruleDialog = editor.getImportDialog();
                        // The import and namespace dialogs edit the rule in place. When the editor
                        // has no such dialog, the rule is left alone but is still reselected.
                        if (ruleDialog!=null)
                        {
                            ruleDialog.modifyRule((CSSImportRule)r);
                        }
                    }
                    else if (node.getUserObject() instanceof CSSNameSpaceRule)
                         {
                            r = (CSSRule) node.getUserObject();
                            NamespaceDialog ruleDialog = editor.getNamespaceDialog();
                            if (ruleDialog!=null)
                            {
                                ruleDialog.modifyNamespaceRule((CSSNameSpaceRule)r);
                            }
                         }
                        else if (node.getUserObject() instanceof MediaRule)
                            {
                                // A media group is edited through the at-rule it wraps; a group
                                // without one is neither edited nor reselected.
                                r = ((MediaRule)node.getUserObject()).getMediaRule();
                                if (r!=null)
                                {
                                   showAtRuleDialog(r);
                                }
                            }
                            else
                            {
                             // Every other node value is taken to be a CSSRule, so the cast fails
                             // for anything else.
                             r= (CSSRule) node.getUserObject();
                             showAtRuleDialog(r);
                            }

            // Reselecting restores the selection after edits such as the style-rule move, which
            // replaces the tree node.
            if (r!=null)
            {
             editor.getRulesTree().selectRule(r);
            }
      }

    }

/**
 * A new AtRuleDialog is created on every call. Its answer changes a @charset rule's encoding or a
 * @page rule's pseudo-class and marks the sheet modified; cancel leaves the rule as it was.
 */
public void showAtRuleDialog(CSSRule r)
{
    AtRuleDialog dialog = new AtRuleDialog(editor);
    dialog.setAtRule(r);
    dialog.show();
    String atRule = dialog.getAtRule();
    // Null means cancel. Otherwise the value is cut out by position: '@charset "UTF-8";' has 17
    // characters, so substring(10, 15) gives UTF-8, and '@page :first' gives substring(6) =
    // :first.
    if (atRule == null)
        return;
    // the answer reads '@charset "name";' or '@page :pseudo'
    if (r instanceof CSSCharsetRule && atRule.startsWith("@charset"))
        ((CSSCharsetRule) r).setEncoding(atRule.substring(10, atRule.length() - 2));
    else if (r instanceof CSSPageRule && atRule.startsWith("@page"))
        ((CSSPageRule) r).setSelectorText(atRule.substring(6));
    else
        return;
    // Reached only when a setter ran; an answer whose prefix does not match the rule type returns
    // above without marking the sheet modified.
    editor.getCSS().setModified(true);
}
}
