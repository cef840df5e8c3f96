/*
 * Creates cell renderers from an XMLTree's resources; init must run before createTreeCellRenderer.
 */
package com.zalbenix.text.tree;

public class TreeRendererFactory {
	protected XMLTree tree;
	public void init(XMLTree tree) {
		this.tree = tree;
	}
	public ElementTreeCellRenderer createTreeCellRenderer() {
		return new ElementTreeCellRenderer(tree.getResources());
	}}
