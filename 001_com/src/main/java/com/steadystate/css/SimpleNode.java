package com.steadystate.css;

import java.io.StringReader;
import java.util.Vector;
import java.util.function.Supplier;

import org.w3c.dom.DOMException;

/**
 * A node of the tree the parser builds, with its children in source order. _parser is the parser
 * that built it; text given to the node later is parsed by a new parser that this one makes.
 */
public class SimpleNode
{
	protected int id;
	protected SimpleNode parent;
	protected Vector<SimpleNode> children = new Vector<SimpleNode>();
	AbstractCSS2Parser _parser;

	/**
	 * One production of the parser, run on text given to a node.
	 */
	interface Production
	{
		SimpleNode parse(AbstractCSS2Parser parser) throws ParseException;
	}

	public SimpleNode(int id)
	{
		this.id = id;
	}

	public SimpleNode jjtGetParent()
	{
		return parent;
	}

	public SimpleNode jjtGetChild(int i)
	{
		return children.elementAt(i);
	}

	public int jjtGetNumChildren()
	{
		return children.size();
	}

	public Vector<SimpleNode> getChildren()
	{
		return children;
	}

	void insert(SimpleNode child, int index)
	{
		child.parent = this;
		children.insertElementAt(child, index);
	}

	/**
	 * The first child of the given class, or null.
	 */
	<T> T child(Class<T> type)
	{
		for (SimpleNode child : children)
		{
			if (type.isInstance(child))
			{
				return type.cast(child);
			}
		}
		return null;
	}

	/**
	 * The first child of the given class, made and added when there is none.
	 */
	<T extends SimpleNode> T child(Class<T> type, Supplier<T> maker)
	{
		T child = child(type);
		if (child == null)
		{
			insert(child = maker.get(), children.size());
		}
		return child;
	}

	/**
	 * Parses rule with production and inserts it at index among rules.
	 */
	int insertRule(SimpleNode rules, String rule, int index, Production production)
	{
		SimpleNode single = parse(rule, production);
		if (single.jjtGetNumChildren() == 0)
		{
			throw new DOMException(DOMException.SYNTAX_ERR, rule);
		}
		rules.insert(single.jjtGetChild(0), index);
		return index;
	}

	/**
	 * Takes over the children of node, in place of its own.
	 */
	void replaceChildren(SimpleNode node)
	{
		children.clear();
		for (SimpleNode child : node.children)
		{
			insert(child, children.size());
		}
	}

	/**
	 * Parses text with production; a syntax error, reported or not, or text left over, gives a
	 * DOMException.
	 */
	SimpleNode parse(String text, Production production)
	{
		AbstractCSS2Parser parser = _parser.createNewParser(new StringReader(text));
		parser.setEntityResolver(_parser.getEntityResolver());
		try
		{
			SimpleNode node = production.parse(parser);
			Token next = parser.getNextToken();
			while (next.kind == AbstractCSS2ParserConstants.S)
			{
				next = parser.getNextToken();
			}
			if (parser.getParsingError() == null && next.kind == AbstractCSS2ParserConstants.EOF)
			{
				return node;
			}
		}
		catch (ParseException e)
		{
		}
		throw new DOMException(DOMException.SYNTAX_ERR, text);
	}
}
