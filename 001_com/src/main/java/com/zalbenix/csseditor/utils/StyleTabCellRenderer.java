/*
 * Renders a tree of style tabs and container labels. StyleTab nodes show the tab name in one of
 * two settings colours, depending on whether the tab has properties defined; string or null nodes
 * use the container colour; any other object shows "Unknown" in the look-and-feel tree text
 * colour. The colours are set before the superclass call, which applies them, and the label text
 * is replaced afterwards.
 */
package com.zalbenix.csseditor.utils;

import com.zalbenix.csseditor.panel.StyleTab;
import com.zalbenix.share.css.CSSColor;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class StyleTabCellRenderer extends DefaultTreeCellRenderer
{

    public StyleTabCellRenderer()
    {
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, 
        int row, boolean hasFocus)
    {
        String name;
        Object nodeValue = ((DefaultMutableTreeNode)value).getUserObject();
        Object user = null;
        // A null user object takes the string branch, so name becomes null and the cell shows no
        // text.
        if(nodeValue != null && !(nodeValue instanceof String))
            if(nodeValue instanceof StyleTab)
            {
                StyleTab tab = (StyleTab)nodeValue;
                name = tab.getName();
                if(tab.isPropertiesDefined())
                    setTextNonSelectionColor(CSSColor.parseColor(EditorSettings.instance().getPropertyAsString("PREFERENCES_COLOR_PANEL_PROP")));
                else
                    setTextNonSelectionColor(CSSColor.parseColor(EditorSettings.instance().getPropertyAsString("PREFERENCES_COLOR_PANEL_NOPROP")));
            } else
            {
                // Uses the default tree text color.
                name = "Unknown";
                setTextNonSelectionColor(UIManager.getColor("Tree.textForeground"));
            }
        else
        {
            name = (String)nodeValue;
            setTextNonSelectionColor(CSSColor.parseColor(EditorSettings.instance().getPropertyAsString("PREFERENCES_COLOR_PANEL_CONTAINER")));
        }
        setTextSelectionColor(CSSColor.parseColor(EditorSettings.instance().getPropertyAsString("PREFERENCES_COLOR_SELECTION_TEXT")));
        setBackgroundSelectionColor(CSSColor.parseColor(EditorSettings.instance().getPropertyAsString("PREFERENCES_COLOR_SELECTION")));
        // Runs after the colour setters because it picks the foreground from them; it also sets
        // text from the node, which the next line replaces.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        setText(name);
        return this;
    }
}
