package com.zalbenix.ui;

import com.zalbenix.utils.Encodings2;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.text.Keymap;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * A JTree with a search tip, a keymap that handles its key events and a
 * search highlight mode.
 */
public class SearchTree extends JTree {
	
    // -------------------------------------------
    // instance variables
    // -------------------------------------------
    
    // expand and collapse handles
    protected Icon expandedIcon  = null ;
    protected Icon collapsedIcon = null ;
    
    // cell renderer icons
    protected Icon openIcon   = null ;
    protected Icon closedIcon = null ;
    protected Icon leafIcon   = null ;
    
	protected GuiUtils.PopupInfo tipPopup;
	protected JToolTip searchTip ;
    
    // if the search system is highlighted
    protected boolean searchActive = false ;
    
    // keymap that handles key events
    Keymap keymap ;
    
    // keymap wrapper for default keymap
    protected KeymapWrapper defaultKeymap ;
    
    // -------------------------------------------
    // constructor(s)
    // -------------------------------------------
    
    /*
     * Constructs a Search JTree. 
     */
    public SearchTree() {
        
        super() ;
        
        // Runs after the JTree constructor in every constructor, so the tip and keymap always
        // exist.
        initSearch() ;
    }

    public SearchTree( DefaultTreeModel model ) {
        
        super( model ) ;
        
        initSearch() ;
    }

    public SearchTree( TreeNode root ) {
        
        super( root ) ;
        
        initSearch() ;
    }
    
    // -------------------------------------------
    // init procedures 
    // -------------------------------------------
    
    protected void initSearch() {

    	searchTip = new JToolTip() ;
    	searchTip.setTipText("search") ;
    	searchTip.setComponent(this);
    	setKeymap( getDefaultKeymap() ) ;    	
    }
    
    protected void clearSearchTip() {
        if( searchTip != null ) {
            searchTip.setComponent(null);            
        }
        searchTip = null ;
    }

	public void showTip( String tip ) {
		// Does nothing until attachTip() has created the popup.
		if (tipPopup == null || searchTip == null) { return; }
		searchTip.setTipText(tip) ;
		tipPopup.show();
	}

	public void hideTip() {
		if (tipPopup == null) { return; }
		tipPopup.hide();
	}
	
	public void attachTip( JComponent t ) {
		tipPopup = GuiUtils.createPopup( t,searchTip ) ;
	}
	
    // -------------------------------------------
    // extended JTree features
    // -------------------------------------------
	
	/*
     * Expands all the rows in the tree.
     */
	public void expandAll() {
	
	    int cRow ;
	    int rows = getRowCount() ;
	    TreeModel model = getModel() ;

        // expand the tree, the row count grows as rows are expanded
	    for ( cRow = 0 ; cRow < getRowCount() ; cRow++ ) {
	        expandRow( cRow ) ;
	    }
	
	}
	
    /*
     * Collapses all the rows in the tree.
     * @param isKeeped indicates if root should be kept or not
     */
	public void collapseAll( boolean isKeeped )
	{
	
		int cRow ;
	
		// get the tree rows
		int rows = getRowCount() ;
		// the minimum level of the tree depending if we want to display the
		// root or not
		int minLevel = ( isKeeped == true ) ? 0 : 1 ;
		// get tree model
		TreeModel model = getModel() ;
	
		// collapse the tree
		for ( cRow = getRowCount() - 1 ; cRow >= minLevel ; cRow-- ) {
			collapseRow( cRow ) ;
		}
			
	}

    /**
	 * Toggles icons in the JTree's cell-rendererer.
	 */
    public void toggleCellIcons( boolean on ) {
		// Turning icons on with none saved does nothing. Turning them on clears the saved icons,
		// so a second call does nothing either.
		if (on && openIcon == null) { return ; }
		if (!on && openIcon != null) { return ; }
		if (!(getCellRenderer() instanceof DefaultTreeCellRenderer)) { return; }
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) getCellRenderer();
		if (on) {
			renderer.setOpenIcon(openIcon);
			renderer.setClosedIcon(closedIcon);
			renderer.setLeafIcon(leafIcon);
			// The saved icons are kept in these fields only while icons are off.
			openIcon = closedIcon = leafIcon = null;
		} else {
			openIcon = renderer.getOpenIcon();
			closedIcon = renderer.getClosedIcon();
			leafIcon = renderer.getLeafIcon();
			renderer.setOpenIcon(null);
			renderer.setClosedIcon(null);
			renderer.setLeafIcon(null);
		}
		repaint();
	}
	
    /**
	 * Toggles the expand and collapse signs in the JTree, if its UI is a
	 * BasicTreeUI.
	 */
	public void toggleTreeIcons(boolean on) {
		// Same save and restore rule as toggleCellIcons(), applied to the expand and collapse
		// handles.
		if (on && expandedIcon == null) { return ; }
		if (!on && expandedIcon != null) { return ; }
		if (!(getUI() instanceof BasicTreeUI)) { return ; }
		BasicTreeUI ui = (BasicTreeUI)getUI();
		if (on) {
			ui.setExpandedIcon(expandedIcon);
			ui.setCollapsedIcon(collapsedIcon);
			expandedIcon = collapsedIcon = null;
		} else {
			expandedIcon = ui.getExpandedIcon();
			collapsedIcon = ui.getCollapsedIcon();
			ui.setExpandedIcon(null);
			ui.setCollapsedIcon(null);
		}
		repaint();
        }

	/**
	 * Returns a vector of nodes that are expanded in the specified tree.
	 */
    public Vector collectExpanded(TreeNode root) {
		Vector expanded = new Vector();
		collectExpandedNodes(root, expanded, Encodings2.pathOf(root));
		return expanded;
	}

    /**
	 * Restores a tree hierarchy to the same expanded-state as it was in when the
	 * collection of expanded nodes was taken, then passed to this function.
	 */
    public void restoreExpanded(Vector expanded) {
		for (int i = 0; i < expanded.size(); i++) {
			TreeNode treeNode = (TreeNode) expanded.elementAt(i);
			TreeNode[] path = this.getNodePath(treeNode);
			// Paths are rebuilt from getParent() links, so only nodes still reachable in the model
			// are expanded.
			if (path != null && path.length > 0) { this.setExpandedState(new TreePath(path), true); }
		}
	}
	
    /**
	 * Adds to the vector the deepest expanded nodes below the given node,
	 * i.e. expanded nodes none of whose children are expanded.
	 */
    protected void collectExpandedNodes(TreeNode node, Vector expanded, TreePath path) {
        // Set once any direct child is expanded; deeper descendants are not tested here.
        boolean ancestorsFound = false ;
		for (Enumeration i = node.children(); i.hasMoreElements(); ) {
            TreeNode leaf = (TreeNode) i.nextElement();
			TreePath childPath = path.pathByAddingChild(leaf);
            if (!ancestorsFound) {
                ancestorsFound = isExpanded(childPath);
            }
            // Every child is searched, whether or not it is expanded.
            collectExpandedNodes(leaf, expanded, childPath);
            path = childPath.getParentPath();
        }
        // A node is added only when it is expanded and none of its direct children are.
        if (!ancestorsFound && isExpanded(path)) {
            expanded.addElement(node);
        }
	}
    
    /**
     * Returns the nodes from the root down to the given tree-node.
     */
    public TreeNode[] getNodePath(TreeNode node) {
        
		return buildPath( node, 0 );
    }

    /**
     * Recursive helper 
     */
    protected TreeNode[] buildPath( TreeNode node, int length) {

        TreeNode nodes[] ;
        
        if ( node == null )
        { 
            // A null node on the first call gives a null path.
            if( length == 0 ) { 
                return null ;
            } else {
                nodes = new TreeNode[length] ;
            }
        } else {
            // length counts the nodes from the starting node up to this one. The array is
            // allocated once the root is reached and the depth is known.
            length++;
			if (node == getModel().getRoot()) {
				nodes = new TreeNode[length];
			} else {
                nodes = buildPath(node.getParent(), length);
			}
			// insert node to array
            nodes[nodes.length - length] = node;
        }

        return nodes ;
    }
    
    // -------------------------------------------
    // search system
    // -------------------------------------------

    /**
     * Sets the keymap that handles key events for this tree.
     */
    public void setKeymap( Keymap k ) {        
        keymap = k ;
    }

    /**
     * Returns the keymap that handles key events for this tree.
     */
    public Keymap getKeymap() {
        return keymap ;
    }
    
    /**
     * Handles key events that are not consumed yet, through the keymap.
     */
    protected void processComponentKeyEvent( KeyEvent e ) {

        if (e.isConsumed()) { return; }

        switch( e.getID() ) {

            case KeyEvent.KEY_TYPED :
                // A typed key with no binding goes to the keymap's default action, with the
                // character as the command.
                if( !handleKeyStroke( e ) ) {
                        Keymap km = getKeymap() ;
                    if (km != null) {
                        Action a = km.getDefaultAction() ;
                        if( null != a ) {
                            a.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                                       String.valueOf(e.getKeyChar()), e.getModifiers()));
                            e.consume() ;
                        }
                    }
                }
                break ;

            case KeyEvent.KEY_PRESSED:
                // Pressed and released keys go only to explicit bindings.
                handleKeyStroke( e ) ;
                break ;
                
            case KeyEvent.KEY_RELEASED:
                handleKeyStroke( e ) ;
                break;
        }
    }
    
    /**
     * Always returns null; key strokes are handled through the keymap in
     * processComponentKeyEvent().
     * 
     * @param ks The KeyStroke.
     * @return null.
     */
    public ActionListener getActionForKeyStroke( KeyStroke ks ) {
    
        return null ;
    } // getActionForKeyStroke()

    /**
     * Gets the keymap entry for the given KeyStroke and executes
     * the related action.
     * 
     * @return true if consumed.
     */
    private final boolean handleKeyStroke( KeyEvent e ) {

        Keymap map = getKeymap() ;

        if( map != null ) {
            Action a = map.getAction( KeyStroke.getKeyStrokeForEvent(e) ) ;
            if(a != null ) {
                String cmd = null ;
                // The command is null for keys that produce no character.
                if(e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
                    cmd = String.valueOf(e.getKeyChar()) ;
                }
                a.actionPerformed( new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                                           cmd, e.getModifiers() ));
                e.consume() ;
                return true;
            }
        }
        
        return false ;
    }

    /**
 	 * Returns the unqualified class name of this tree.
	 */
	protected String componentName() {
		return simpleNameOf( getClass() );
	}

    /**
 	 * Returns the name of the given class.
	 * Works by finding the unqualified part of the full class-path.
	 */
	protected static String simpleNameOf( Class objClass ) {
		String className = objClass.getName();
		int dotPosition = className.lastIndexOf('.');
		// For example, "com.zalbenix.ui.SearchTree" gives "SearchTree"; a name without a dot is
		// returned whole.
		return ( dotPosition < 0 ? className : className.substring(dotPosition + 1 , className.length()) );
	}
	
    /**
	 * Returns the default keymap, named after this tree's class and
	 * created on first use.
	 */
    protected Keymap getDefaultKeymap() {
		// Created on first use and kept per tree, named after the runtime class.
		if( defaultKeymap == null ) {
			defaultKeymap = new KeymapWrapper( componentName() ) ;
		}
		return defaultKeymap ;
    }

    /**
     * Sets the search highlight option.
     * @param state the new state
     */
    public void setSearchActive(boolean state) {        
        // Repaints only when the state actually changes.
        if( searchActive != state ) {
            searchActive = state ;
            repaint() ;        
        }
    }

    /**
     * While search mode is active, fills each row's background across the
     * full width before painting the tree.
     */
    public void paint( Graphics g ) {

        boolean    opaque = isOpaque();
                
        if( searchActive ) {

            g.setColor( getBackground() ) ;
            g.fillRect( 0, 0, getWidth(), getHeight() ) ;
            
            TreeCellRenderer renderer = getCellRenderer() ;
    
            for( int i=0 ; i < getRowCount() ; i++ ) {
                
                boolean isSelected = isRowSelected(i) ;

                Object nodeObject = getPathForRow(i).getLastPathComponent() ;
                
                // The renderer must return a DefaultTreeCellRenderer here, or the cast fails.
                DefaultTreeCellRenderer cellRenderer = (DefaultTreeCellRenderer)renderer.getTreeCellRendererComponent(
                                                               this, nodeObject, isSelected,    
                                                               isExpanded(i), 
                                                               getModel().isLeaf(nodeObject), 
                                                               i, 
                                                               false) ;
                
                g.setColor( (isSelected == true) ? cellRenderer.getBackgroundSelectionColor() : cellRenderer.getBackgroundNonSelectionColor() ) ;
                Rectangle r = getRowBounds(i) ;
                // Fills the whole width, not just the cell, in the row's selection or
                // non-selection color.
                g.fillRect( 0 , r.y , getWidth() , r.height ) ; 

            }    
     
            // Turned non-opaque so that super.paint() does not paint over the row fills. The
            // caller's opacity is restored afterwards.
            setOpaque( false ) ;
        }
        
        super.paint( g ) ;
        
        setOpaque( opaque ) ;

    }
    
}
