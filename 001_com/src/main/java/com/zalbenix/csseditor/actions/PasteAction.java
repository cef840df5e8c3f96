/*
 * Pastes into the editor: a focused text field takes the clipboard text directly; otherwise the
 * clipboard's rule text is read in CssRuleTransferable's flavor and dispatched on its leading text
 * to add a charset, comment, import or namespace rule, a new style rule in a media, or
 * declarations merged into the selected style rule. The selected tree node decides where new rules
 * go, and the stylesheet and rule tree are both updated before the editor panel is refreshed.
 */
package com.zalbenix.csseditor.actions;

import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.datatransfer.CssRuleTransferable;
import com.zalbenix.csseditor.ui.MediaRule;
import com.zalbenix.csseditor.ui.RuleTree;
import com.zalbenix.dom.css.CSSNameSpaceRule;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.css.CSSCharsetRule;
import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleRule;

public class PasteAction extends AbstractAction {
    private CSSEditor editor;

    public PasteAction(CSSEditor editor) {
        super("paste-from-clipboard");
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent ev) {
        Component c = editor.getFrame().getFocusOwner();    
        if (c instanceof JTextComponent) {
            ((JTextComponent)c).paste();
            return;
        }

        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable cb = clipboard.getContents(editor);

        DefaultMutableTreeNode selNode;
        // Does nothing without a selected tree node; this lookup sits outside the try below, so its
        // exceptions are not caught there.
        TreePath selPath = editor.getRulesTree().getSelectionPath();
        if (selPath == null) {
            return;
        }
        selNode = (DefaultMutableTreeNode)selPath.
            getLastPathComponent();

        // The selection is turned into a media-level target: a media node is used as is, a style
        // rule's grandparent (its media node) is used with isMedia false so the rule itself can
        // receive merged text, and any other node is replaced by its parent.
        boolean isMedia;
        Object uo = selNode.getUserObject();
        if (uo instanceof MediaRule) {
            isMedia = true;
        } else if (uo instanceof CSSStyleRule) {
            isMedia = false;
            selNode = (DefaultMutableTreeNode)selNode.getParent().getParent();
        } else {
            isMedia = true;
            selNode = (DefaultMutableTreeNode)selNode.getParent();
        }

        try {
            RuleTree ruleTree = editor.getRulesTree();
            EditableStyleSheet css = editor.getCSS();

            DataFlavor flavor = CssRuleTransferable.CSS_RULE_FLAVOR;
            // getTransferData throws when the clipboard holds no data in this flavor; the catch
            // below then only logs it and updatePanel is skipped.
            Object data = cb.getTransferData(flavor);
            String cssText = data.toString().trim();
 
            // Prefix tests run in order; "@charset" is matched on the text as is, while "@import"
            // and "@namespace" are matched on the lower-cased text.
            if (cssText.startsWith("@charset")) {
                String name = "ALL_IMPOSSIBLE_MEDIA_NAME_!@#$%^&&*()";
                MediaRule rule = new MediaRule(null, name);
                editor.getRulesTree()
                    .findMediaNode((rule).getDisplayName());
                CSSRule csr = css.addCharsetRule(cssText);
                ruleTree.addCharsetRule((CSSCharsetRule)csr);
                ruleTree.selectMatchingRule(csr);
            } else if (cssText.startsWith("/*") && cssText.endsWith("*/")) {
                // The comment goes at the position of the selected rule among the stylesheet's
                // top-level rules, or at 0 when none is found; the old selection path is restored
                // after insertion.
                int indedx=0;
                TreePath path = ruleTree.getSelectionPath();
                DefaultMutableTreeNode selectedTreeNode =
                    (DefaultMutableTreeNode)(ruleTree.getSelectionPath()
                                             .getLastPathComponent());
                if (selectedTreeNode != null) {
                    if (selectedTreeNode.getUserObject() != null) {
                        int indexOfRule = indexOfRule((CSSRule)(
                                                selectedTreeNode
                                                .getUserObject()));
                        indedx = indexOfRule;
                    }
                }
                // selNode is resolved to the next media node; when none follows, nothing is pasted.
                selNode = findMediaNode(selNode);
                if (selNode != null) {
                    String name = ( (MediaRule) selNode.getUserObject()).getName();
                    ruleTree.insertRule(css.addCommentRuleInMedia(cssText, name, indedx), selNode, indedx);
                    ruleTree.setSelectionPath(path);
                }
                
            } else if (cssText.toLowerCase().startsWith("@import")) {
                // The insert index is read before the rule is added, then used to place the new
                // node under the tree root.
                int idx = css.getInsertPositionForImport();
                CSSImportRule r = css.addImportRule(cssText);
                ruleTree.insertRule(r, ruleTree.getRootNode(), idx);
                ruleTree.selectRule(r);
            } else if (cssText.toLowerCase().startsWith("@namespace")) {
                int idx = css.getInsertPosition();
                CSSNameSpaceRule r = css.addNamespaceRule(cssText);
                ruleTree.insertRule(r, ruleTree.getRootNode(), idx);
                ruleTree.selectRule(r);
            } else if (isMedia) {
                selNode = findMediaNode(selNode);
                if (selNode != null) {
                    String name = ((MediaRule)selNode.getUserObject()).getName();
                    CSSStyleRule s = (CSSStyleRule)css.addRuleInMedia(cssText, name);
                    ruleTree.addStyleRule(s, selNode);
                    ruleTree.selectRule(s);
                }
                
            } else {
                // merge the pasted declarations into the selected style rule
                selNode = (DefaultMutableTreeNode)editor.getRulesTree()
                    .getSelectionPath().getLastPathComponent();

                CSSStyleRule s = null;
                // Walks forward leaf by leaf from the selection to the first node holding a
                // CSSStyleRule, stopping at the end or at a node with no user object.
                while (selNode != null && selNode.getUserObject() != null
                    && !(selNode.getUserObject() instanceof CSSStyleRule)) {
                    selNode = selNode.getNextLeaf();
                }

                if (selNode != null && selNode.getUserObject() != null) {
                    s = (CSSStyleRule)selNode.getUserObject();
                }

                if (s != null) {
                    // The rule's text is replaced with the merged body, then the tree selection
                    // and the editor's current declaration are pointed at that rule.
                    css.setCssText(s, mergeRuleBody(s.getCssText(), cssText));
                    ruleTree.setSelectionPath(new TreePath(selNode.getPath()));
                    editor.setCurrentDeclaration(s.getStyle());
                }
            }
            editor.updatePanel();
        } catch (Exception e) {
            System.err.println("Error when pasting element " + e);
            e.printStackTrace();
        }

    }

    /**
     * Searches from sn itself onward in preorder via getNextNode and returns the first node whose
     * user object is a MediaRule, or null when none is found or sn is null.
     */
    protected DefaultMutableTreeNode findMediaNode(DefaultMutableTreeNode sn) {
        DefaultMutableTreeNode medNode = null;
        while (sn != null) {
            if (sn.getUserObject() instanceof com.zalbenix.csseditor.ui.MediaRule) {
                return sn;
            }
            sn = sn.getNextNode();
        }
        return medNode;
    }

    // Appends the declarations of the pasted rule to the body of the existing one.
    private String mergeRuleBody(String cssText, String merge) {
        // Drops the last "}" of the existing rule and the selector and outer braces of the pasted
        // one; for "p { color: red }" and "h1 { margin: 0 }" the result is "p { color: red
        // margin: 0 \n }". A brace at index 0 or a missing brace leaves that text uncut.
        int insertPos = cssText.lastIndexOf("}");
        if (insertPos > 0) {
            cssText = cssText.substring(0, insertPos);
        }
        int openPos = merge.indexOf("{");
        if (openPos >0) {
            merge = merge.substring(openPos+1);
        }

        int closePos = merge.lastIndexOf("}");
        if (closePos > 0) {
            merge = merge.substring(0, closePos);
        }
        merge = cssText + merge + "\n }";
        return merge;
    }    

    /**
     * Linear search of the stylesheet's top-level rules by equals; returns 0 both for a match at
     * index 0 and for no match.
     */
    public int indexOfRule(CSSRule rule) {
        int idx=0;
        for (idx = 0; idx < editor.getCSS().rules.getLength(); idx++) {
            if (editor.getCSS().rules.item(idx).equals(rule)) {
                return idx;
            }
        }
        return 0;
    }
}
