/*
 * Renders each node of the stylesheet tree, choosing the label text and icon from the type of the
 * node's user object: plain strings, MediaRule wrappers, charset, import, namespace, font-face and
 * page at-rules, style rules and comment rules. One label component is reused for every cell. The
 * superclass call sets its defaults first, the type branches then override text and icon, and the
 * colours from the editor settings are applied last. A style rule whose selector fails
 * CSSEditor.isModeOK gets the not-supported background colour. Every other cell has its background
 * reset to white and the selection colour.
 */
package com.zalbenix.csseditor.ui;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.dom.css.CSSCommentRule;
import com.zalbenix.dom.css.CSSNameSpaceRule;
import com.zalbenix.share.css.CSSColor;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.css.CSSCharsetRule;
import org.w3c.dom.css.CSSFontFaceRule;
import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSPageRule;
import org.w3c.dom.css.CSSStyleRule;

/**
 * Renders the cell of the JTree
 */
public class CSSTreeCellRenderer extends DefaultTreeCellRenderer {

    /**
     * Both icons load when the class is first initialised, through CSSEditor.getInstance(), so the
     * editor instance must be reachable by then; mediaIcon marks every at-rule node shown here,
     * not only media rules.
     */
    private static final ImageIcon mediaIcon = new ImageIcon(CSSEditor.getInstance().getClass().getResource(CssEditorResources.getResourceString("mediaImage")));
    private static final ImageIcon commentIcon = new ImageIcon(CSSEditor.getInstance().getClass().getResource(CssEditorResources.getResourceString("commentImage")));
    
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean selected,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus){
        // Called first so the default text, icon and colours are in place; every setText and
        // setIcon below overrides them for this cell only, because the superclass sets text and
        // icon again on each call.
        super.getTreeCellRendererComponent(tree,value,selected,expanded,leaf,row,hasFocus);
        // Assumes every tree node is a DefaultMutableTreeNode; any other node type fails this
        // cast.
        Object userObject = ((DefaultMutableTreeNode )value).getUserObject();
        boolean customColor = false;

        if (userObject instanceof String) {
            // Long strings are cut to 180 characters plus "...", e.g. a 200-character string shows
            // its first 180 characters and then the dots.
            if (userObject.toString().length()>180) {
                this.setText(userObject.toString().substring(0,180)+"...");
            }else{
                this.setText(userObject.toString());
            }
        }else if (userObject instanceof MediaRule) {
            String mediatypeName = ((MediaRule)userObject).getName();
            // A MediaRule carrying exactly this sentinel name is labelled with the WITHOUT_MEDIA
            // resource text and keeps the default icon instead of mediaIcon.
            if (mediatypeName.equals("ALL_IMPOSSIBLE_MEDIA_NAME_!@#$%^&&*()")){
                this.setText(CssEditorResources.getResourceString("WITHOUT_MEDIA"));
            }else{
                this.setText(((MediaRule)userObject).getDisplayName());
                this.setIcon(mediaIcon);
            }
        }else if (userObject instanceof CSSCharsetRule) {
            // substring(1) drops the leading '@' of the at-rule text, so "@charset ..." is shown
            // as "charset ...".
            this.setText(((CSSCharsetRule)userObject).getCssText().substring(1));
            this.setIcon(mediaIcon);
        }
        if (userObject instanceof CSSImportRule) {
            this.setText(CssValueProcessor.withoutEscape(((CSSImportRule)userObject).getCssText().substring(1)));
            this.setIcon(mediaIcon);
        }
        if (userObject instanceof CSSNameSpaceRule) {
            this.setText(CssValueProcessor.withoutEscape(((CSSNameSpaceRule)userObject).getCssText().substring(1)));
            this.setIcon(mediaIcon);
        }else if (userObject instanceof CSSStyleRule) {
            CSSStyleRule rule = (CSSStyleRule)userObject;
            String ruletypeName = CssValueProcessor.withoutEscape(rule.getSelectorText());
            // For a selector with no comma that ends in one of these four pseudo-elements, the
            // label is the part from the last colon, e.g. "p:first-line" shows ":first-line";
            // grouped selectors and all other selectors show the NORMAL resource text.
            if (ruletypeName.endsWith(":before") ||
                ruletypeName.endsWith(":after") ||
                ruletypeName.endsWith(":first-letter") ||
                ruletypeName.endsWith(":first-line")){
                if (ruletypeName.indexOf(',')==-1){
                    int ind = ruletypeName.lastIndexOf(":");
                    this.setText(ruletypeName.substring(ind).trim());
                }else{
                    this.setText(CssEditorResources.getResourceString("NORMAL"));
                }
            }else{
                this.setText(CssEditorResources.getResourceString("NORMAL"));
            }
            // Selectors the editor rejects get the not-supported colour for both backgrounds, and
            // customColor keeps the reset below from overwriting it.
            if (!CSSEditor.isModeOK(ruletypeName)){
                Color c = CSSColor.parseColor(EditorSettings.instance().getPropertyAsString("PREFERENCES_COLOR_NOT_SUPPORTED"));
                this.setBackgroundNonSelectionColor(c);
                this.setBackgroundSelectionColor(c);
                customColor = true;
            }
        }else if (userObject instanceof CSSFontFaceRule) {
            CSSFontFaceRule rule = ((CSSFontFaceRule)userObject);
            String textToShow = rule.getCssText();
            // The label is the text from the second character up to the first "{", e.g.
            // "@font-face {" gives "font-face ".
            this.setText(textToShow.substring(1,textToShow.indexOf("{")));
            this.setIcon(mediaIcon);
        }else if (userObject instanceof CSSPageRule) {
            CSSPageRule rule = ((CSSPageRule)userObject);
            String textToShow = rule.getCssText();
            // Same cut as for font-face, e.g. "@page :first {" shows "page :first ".
            this.setText(textToShow.substring(1,textToShow.indexOf("{")));
            this.setIcon(mediaIcon);
        }else if (userObject instanceof CSSCommentRule) {
            CSSCommentRule rule = ((CSSCommentRule)userObject);
            String comment = rule.getCssText();
            // Comments of 180 characters or fewer keep the text that the superclass call set from
            // the node.
            if (comment.length()>180){
                this.setText(comment.substring(0,180)+"...");
            }
            this.setIcon(commentIcon);
        }
        // Background colours set on this reused component persist between calls, so they are reset
        // here; otherwise a not-supported colour would carry over into later cells.
        if (!customColor){
            this.setBackgroundNonSelectionColor(Color.white);
            this.setBackgroundSelectionColor(CSSColor.parseColor(EditorSettings.instance().getPropertyAsString("PREFERENCES_COLOR_SELECTION")));
        }
        // Text colours are read from the settings on every call, so a preference change shows on
        // the next repaint.
        this.setTextSelectionColor(CSSColor.parseColor(EditorSettings.instance().getPropertyAsString("PREFERENCES_COLOR_SELECTION_TEXT")));
        this.setTextNonSelectionColor(CSSColor.parseColor(EditorSettings.instance().getPropertyAsString("PREFERENCES_COLOR_NO_SELECTION_TEXT")));

        
        return this;
    }
}
