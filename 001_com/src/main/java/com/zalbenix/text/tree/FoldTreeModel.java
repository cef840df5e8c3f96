/*
 * Tree model over the document's element nodes that rebuilds a subtree after its child elements
 * change. Both refresh methods drop the parent from the tree's cache and let TreeAggregator
 * regroup or remove the affected children. When the parent was a group node they move up one
 * level, then fire nodeStructureChanged between saving and restoring the tree's expansion state,
 * so open folds survive the rebuild. Which nodes count as leaves depends on whether the tree is in
 * folding-synch mode.
 */
package com.zalbenix.text.tree;

import com.zalbenix.text.XmlElement;
import com.zalbenix.text.ElementContainer;
import com.zalbenix.text.LabelledOffset;

import java.util.Vector;

import javax.swing.text.Element;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

public class FoldTreeModel extends DefaultTreeModel {
	/**
	 * Owning tree; it supplies the cache, the expansion state and the folding mode used by the
	 * refresh methods and by isLeaf.
	 */
	XMLTree tree;

	public FoldTreeModel(XMLTree tree, TreeNode root) {
		super(root);
		this.tree = tree;
	}

	public void refreshNodeStructureByCount(
			TreeNode parent,
			int[] indices, Element[] elements) {
		/* Rule-of-thumb: nothing to do, if no one listening.
		*/
		if (listenerList == null) return;

		if (parent == null) return;
		if (indices == null) return;
		if (indices.length <= 0) return;

		int index = indices[0];
		int count = elements.length;

		tree.removeFromCache(parent);
		boolean wasGroup = TreeAggregator.regroupRange((XmlElement) parent, index, count);
		if (wasGroup) {
			parent = (TreeNode) ((XmlElement) parent).getParentElement();
		}
		// Expansion must be captured before nodeStructureChanged, because JTree drops the expanded
		// state below a structurally changed node, and it is restored right after.
		Vector vector=tree.saveExpansionState(parent);
		nodeStructureChanged(parent);
		tree.restoreExpansionState(vector);
	}

	/**
	 * Invoke this method if you've modified the
	 * {@link javax.swing.tree.TreeNode}s upon which this model depends.
	 * The model will notify all of its listeners that the model has changed.
	 */
	public void refreshNodeStructure(
			TreeNode parent, 
			int[] indices, Element[] elements) {
		if( parent == null ) return;
		if( indices == null ) return;

		int index = indices[0]; 

		tree.removeFromCache(parent);
		boolean wasGroup = 
				TreeAggregator.removeElements((XmlElement) parent, index, elements);
		if (wasGroup) parent = (TreeNode) ((XmlElement) parent).getParentElement();
		Vector vector = tree.saveExpansionState(parent);
		nodeStructureChanged(parent);
		tree.restoreExpansionState(vector);
	}

	public boolean isLeaf(Object node) {
		if( tree.isFoldingSynch() ) {
			if( node instanceof XmlElement )
				return ((XmlElement)node).getLineNumber() == 2;
			else return super.isLeaf(node);
		}
		else {
			if( node instanceof LabelledOffset )
				return true;
			else if( node instanceof ElementContainer )
				return ((TreeNode)node).getChildCount() == 0;
			else if( node instanceof XmlElement )
				return true;
			else return super.isLeaf(node);
		}
	}
}
