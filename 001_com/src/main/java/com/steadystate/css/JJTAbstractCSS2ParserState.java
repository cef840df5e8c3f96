package com.steadystate.css;

import java.util.List;
import java.util.Stack;
import java.util.Vector;

/**
 * The node stack of the parser. A node scope remembers the stack height at its opening; closing
 * it makes the nodes pushed since then the node's children, in order, and pushes the node.
 */
public class JJTAbstractCSS2ParserState
{
	private final Vector<SimpleNode> nodes = new Vector<SimpleNode>();
	private final Stack<Integer> marks = new Stack<Integer>();
	/** Stack height at the opening of the innermost open scope. */
	private int mark;

	public void reset()
	{
		nodes.clear();
		marks.clear();
		mark = 0;
	}

	public void pushNode(SimpleNode node)
	{
		nodes.add(node);
	}

	public SimpleNode popNode()
	{
		if (nodes.size() - 1 < mark)
		{
			mark = marks.pop();
		}
		return nodes.remove(nodes.size() - 1);
	}

	public void openNodeScope(SimpleNode node)
	{
		marks.push(mark);
		mark = nodes.size();
	}

	/**
	 * Drops the nodes pushed in the scope of node, and the scope.
	 */
	public void clearNodeScope(SimpleNode node)
	{
		nodes.setSize(mark);
		mark = marks.pop();
	}

	/**
	 * Without condition the scope ends and its nodes stay on the stack for the enclosing scope.
	 */
	public void closeNodeScope(SimpleNode node, boolean condition)
	{
		List<SimpleNode> children = nodes.subList(mark, nodes.size());
		mark = marks.pop();
		if (condition)
		{
			for (SimpleNode child : children)
			{
				node.insert(child, node.jjtGetNumChildren());
			}
			children.clear();
			pushNode(node);
		}
	}
}
