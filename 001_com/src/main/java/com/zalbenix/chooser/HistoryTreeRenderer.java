/*
 * Tree cell renderer for the history tree that lets DefaultTreeCellRenderer prepare each cell and
 * then overrides text, tooltip, icon and colour. Nodes holding a HistoryInfo show its presentation
 * string with the icon registered for its method; nodes holding a String are treated as a category
 * code and labelled from the matching ChooserFileType.
 */
package com.zalbenix.chooser;

import com.zalbenix.net.PluginRegistry;
import com.zalbenix.share.css.CSSColor;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.IconCache;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 *  This class renders the (leaf-)nodes for the icon and correct tooltip. 
 *  It asks the plugin registry for the icon of each entry's method.
 */
public class HistoryTreeRenderer extends DefaultTreeCellRenderer { 
    ResourcesSource resources;

    public HistoryTreeRenderer( ResourcesSource src ) { 
        super(); 
        this.resources = src;
    } 

    public Component getTreeCellRendererComponent( JTree tree, Object value, boolean sel, 
                                                   boolean expanded, boolean leaf, int row, 
                                                   boolean hasFocus ) { 
        // Runs first so selection colours and default text are set before the overrides below.
        super.getTreeCellRendererComponent( tree, value, sel, expanded, leaf, row, hasFocus ); 

        // Fetch the user object from the leaf-node 
        DefaultMutableTreeNode nd = (DefaultMutableTreeNode) value; 
        // Every value is cast to DefaultMutableTreeNode above, and the tree to HistoryTree further
        // down.
        Object prop = nd.getUserObject();
        if (prop instanceof HistoryInfo) {
            HistoryInfo pf = (HistoryInfo) prop; 
            setIcon( PluginRegistry.getIcon( pf.getMethod() ) ); 
            setToolTipText( pf.getTooltip() ); 
            setText( pf.getPresentationString() ); 
            // The highlight green wins over the red used for entries with a local copy; otherwise
            // the foreground stays as super set it.
            if (((HistoryTree) tree).matchesHighlight(pf))
                setForeground( CSSColor.green );
            else if (pf.hasLocalCopy()) {
                // !!TODO!!: hardcoded.. 
                setForeground( Color.red );
            }
        }
        else if (prop instanceof String) {
            String propAsString = (String) prop;
            // A string the registry does not know keeps the text super derived from the node.
            ChooserFileType type = FileTypeRegistry.getInstance().findType( propAsString );
            if (type != null) { 
                String labelKey = type.getLabelKey();
                String labelValue;
                // The type's own resources take precedence, and the icon key below follows the
                // same rule.
                if (type.getResourcesSource() != null)
                    labelValue = type.getResourcesSource().getResourceAsString( labelKey ); 
                else 
                    labelValue = this.resources.getResourceAsString( labelKey ); 
                setText( labelValue ); 
                setToolTipText( labelValue );
                String iconKey = type.getIconKey();
                if (iconKey != null) {
                    String iconResource;
                    if (type.getResourcesSource() != null)
                        iconResource = type.getResourcesSource().getResourceAsString( iconKey ); 
                    else 
                        iconResource = this.resources.getResourceAsString( iconKey ); 
                    // The icon resource is loaded through the type's loader, which falls back to
                    // the loader of the type's class.
                    setIcon( IconCache.getInstance().getIcon( type.getIconClassLoader(), 
                                                              iconResource ) );
                }
            }
        }
        return this; 
    } 
}
