/*
 * Copies to the system clipboard: text from a focused text field, or otherwise the CSS rule
 * selected in the editor's rule tree, wrapped in a CssRuleTransferable whose flavor PasteAction
 * reads back.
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
import javax.swing.tree.TreePath;

import org.w3c.dom.css.CSSRule;

public class CopyAction extends AbstractAction {
    private CSSEditor editor;

    public CopyAction(CSSEditor editor) {
        super("copy-to-clipboard");
        this.editor = editor;
    }

    public void actionPerformed(ActionEvent ev) {
        // Paste is enabled before any check, so it is enabled also when the early returns below
        // copy nothing.
        editor.pasteAction.setEnabled(true);
        Component c = editor.getFrame().getFocusOwner();    
        if (c instanceof JTextComponent) {
            ((JTextComponent)c).copy();
        } else {
            DefaultMutableTreeNode selNode;
            TreePath selPath = editor.getRulesTree().getSelectionPath();
            if (selPath == null) return;
            selNode = (DefaultMutableTreeNode)selPath.getLastPathComponent();
            if (selNode == null) return;
            Object uo = selNode.getUserObject();
            // Tree nodes whose user object is not a CSSRule, such as media nodes, are not copied.
            if (!(uo instanceof CSSRule)) return;
            try {
                Clipboard clipboard = Toolkit.getDefaultToolkit()
                    .getSystemClipboard();
                CssRuleTransferable cssRuleTransferable =
                    new CssRuleTransferable((CSSRule)uo);
                // The transferable is passed as both the clipboard contents and the clipboard
                // owner.
                clipboard.setContents(cssRuleTransferable, cssRuleTransferable);
            } catch (Throwable t) {
                editor.pasteAction.setEnabled(true);
                System.err.println("Exception in copyAction.actionPerformed " + t);
            }
        }
    }
}
