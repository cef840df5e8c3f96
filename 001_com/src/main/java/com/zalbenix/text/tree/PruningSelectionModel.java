/*
 * Tree selection model that never holds a path together with any of its descendants. Both setting
 * and adding selections pass the combined paths through pruneDescendants, which keeps only the
 * topmost ones.
 */
package com.zalbenix.text.tree;

import java.util.Vector;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * Don't select both a parent JTree node and any its children.
 */

public class PruningSelectionModel extends DefaultTreeSelectionModel {
	public void setSelectionPaths(TreePath paths[]) { 
		super.setSelectionPaths(pruneDescendants(paths));
	}
	public void addSelectionPaths(TreePath[] paths) { 
		if ( paths == null ) return;
		TreePath[] selectionPaths = getSelectionPaths();
		// An empty current selection becomes an empty array, so the added paths alone are pruned
		// and stored.
		if ( selectionPaths == null ) selectionPaths = new TreePath[0];
		TreePath[] newPaths = new TreePath[ selectionPaths.length + paths.length ];
		System.arraycopy( selectionPaths, 0, newPaths, 0, selectionPaths.length );
		System.arraycopy( paths, 0, newPaths, selectionPaths.length, paths.length );
		setSelectionPaths( newPaths );
	}    
	// Keeps only the paths that do not lie below another path of the array.
	private TreePath[] pruneDescendants(TreePath[] paths)
	{
		if( paths == null ) return null;
		Vector removeMe = new Vector();
		for( int i=0; i<paths.length; i++ ) {
			boolean mappedParent = false;
			for( int j=0; j<paths.length; j++ ) {
				if( i==j) continue;

				// A path is dropped when another entry is its ancestor, or is an equal path
				// earlier in the array; for [/a, /a/b, /a] only the first /a survives.
				if( paths[j].isDescendant(paths[i]) && ( j < i || !paths[j].equals(paths[i]) ) ) {
					mappedParent = true;
					break;
				}
			}
			if( !mappedParent )
				removeMe.addElement( paths[i] );
		}
		TreePath[] newPaths = new TreePath[ removeMe.size() ];
		removeMe.copyInto(newPaths);
		return newPaths;
	}
}
