/*
 * Holds one counter's running value and its ListItem children, sorted by number, each remembering
 * its position as sortIndex. relocate moves links between an item and the child before it. It then
 * renumbers every later child from the running counter. reset releases every child and drops the
 * identifier and content.
 */
package com.zalbenix.css;

import com.zalbenix.text.XmlElement;

import java.util.Vector;

public class NodeGroup
{
	protected String identifier;
	protected int counter = 0;
	protected XmlElement content;
	protected Vector children = null;

	public NodeGroup(String identifier, XmlElement content)
	{
		this.identifier = identifier;
		this.content = content;
	}

	public XmlElement getText()
	{
		return content;
	}

	public int getCounter()
	{
		return counter;
	}
	
	public String getIdentifier()
	{
		return identifier;
	}

	public void increment(int incr)
	{
		counter += incr;
	}

	public void setCounter(int val)
	{
		counter = val;
	}

	/**
	 * Two nulls match each other; otherwise a null on either side fails, and plain equals decides.
	 */
	public boolean matchesIdentifier(String s)
	{
		if (s == null && identifier == null)
			return true;
		else if (s != null && identifier == null)
			return false;
		else if (s == null && identifier != null)
			return false;
		return s.equals(identifier);
	}

	public void reset()
	{
		content = null;
		identifier = null;
		clearChildren();
	}

	protected void clearChildren()
	{
		if (children != null)
		{
			ListItem child;
			// Each child is removed before it is released, and release also clears the child's
			// links and cascades to its parent.
			while (children.size() > 0)
			{
				child = getChild(0);
				removeChild(child);
				child.release();
				child = null;
			}
			children.removeAllElements();
		}
		children = null;
	}

	public void addChild(ListItem child)
	{
		if (children == null)
			children = new Vector();
		// The child is inserted before the first child whose number is not less than its own, so
		// with numbers 1, 3, 3 a new 3 goes to index 1. Only the inserted child's sortIndex is
		// set, and children after it keep their former index.
		int index = findInsertIndex(child, 0, children.size());
		children.insertElementAt(child, index);
		child.setSortIndex(index);
	}

	// binary search for the position that keeps children ordered by number
	protected int findInsertIndex(ListItem line, int start, int end)
	{
		int number = line.getNumber();
		if (children == null)
			return 0;
		// Example: with numbers 1, 3, 5 and a new 4, mid 1 holds 3 < 4, so start becomes 2. Then
		// mid 2 holds 5, not less, so end becomes 2. start equals end, and the search returns 2.
		if (start == children.size())
		{
			return end;
		}
		if (start < end)
		{
			int mid = start + (end - start) / 2;
			if (((ListItem) children.elementAt(mid)).getNumber() < number)
				start = mid + 1;
			else
				end = mid;
			return findInsertIndex(line, start, end);
		} else
		{
			return start;
		}
	}

	public void removeChild(ListItem child)
	{
		if (children != null)
			children.removeElement(child);
	}
	
	
	public boolean hasChildren()
	{
		return(children != null && children.size() > 0);
	}

	public ListItem findListItemChild(XmlElement node)
	{
		if (children != null)
		{
			int size = children.size();
			ListItem child;
			for (int i = 0; i < size; i++)
			{
				child = getChild(i);
				if (child.getText().equals(node))
				{
					return child;
				}
			}
			return null;
		}
		return null;
	}

	public int childCount()
	{
		if(children != null)
			return children.size();
		else
			return(0);
	}

	public ListItem getChild(int index)
	{
		if (children != null)
			return (ListItem) children.elementAt(index);
		else
			return (null);
	}

	public void relocate(ListItem item, boolean value)
	{
		// count is the position just after item, and every child from there to the end is
		// reattached.
		int count = item.getSortIndex() + 1;
		if (children == null)
			return;
		int length = children.size();
		ListItem previous = getPrevious(item);
		// When value is true, qualifying links move from the previous child onto item. When false,
		// they move from item onto the previous child.
		if (previous != null && previous != item)
		{
			if (!value)
			{
				moveForwardLinks(previous, item);
				moveBackLinks(previous, item);
			} else
			{
				moveForwardLinks(item, previous);
				moveBackLinks(item, previous);
			}
		}
		item.invalidate();
		// Children are read by position while reattach re-sorts them, so each step reads whatever
		// sits at that index after the last reinsertion.
		for (int i = count; i < length; i++)
			reattach(getChild(i));
	}

	protected void reattach(ListItem node)
	{
		// A level 1 child adds its counter value to the running counter, while a level 2 child
		// sets the counter to its value. The child then takes the counter as its number: a counter
		// of 4 plus a level 1 value of 1 gives 5.
		int level = node.getLevel();
		if (level == 1)
			increment(node.getCounterValue());
		else if (level == 2)
			setCounter(node.getCounterValue());
		node.setNumber(getCounter());
		// Removing and re-adding puts the child at the sorted place for its new number and updates
		// its sortIndex.
		removeChild(node);
		addChild(node);
		node.invalidate();
	}

	protected void moveForwardLinks(ListItem source, ListItem target)
	{
		ContentRef ref;
		ListItem targetParent;
		// The bound is re-read on each pass and i-- offsets each removal, so no link is skipped
		// after the vector shrinks.
		for (int i = 0; i < target.forwardLinkCount(); i++)
		{
			ref = target.getForwardLink(i);
			targetParent = ref.getNode();
			// A forward link moves when its node's element is target's own element, compared by
			// reference, and source's element is a sibling of the link's element. It is then
			// repointed at source.
			if (source.getText() != null
				&& target.getText() == targetParent.getText()
				&& source.getText().isSiblingOf(ref.getText()))
			{
				target.removeForwardLink(ref);
				i--;
				ref.setNode(source);
				source.addForwardLink(ref);
			}
		}
	}

	protected void moveBackLinks(ListItem source, ListItem target)
	{
		ContentRef ref;
		ListItem node;
		ContentItem parent;
		for (int i = 0; i < target.backLinkCount(); i++)
		{
			ref = target.getBackLink(i);
			node = ref.getNode();
			parent = node.getParent();
			// A back link moves when its node's parent element equals target's and source's
			// element is a sibling of the link's element. The node is reparented to source,
			// reusing source's forward link to its own element when there is one.
			if (target.getText().equals(parent.getText())
				&& source.getText().isSiblingOf(ref.getText()))
			{
				target.removeBackLink(ref);
				i--;
				ContentRef sourceRef = source.findForwardLink(source.getText());
				if (sourceRef == null)
					sourceRef = new ContentRef(source, source.getText());
				node.setParent(sourceRef);
				source.addBackLink(ref);
			}
		}
	}

	public ListItem getPrevious(ListItem item)
	{
		// Uses item's stored sortIndex, giving null for the first child or an index out of range.
		int index = item.getSortIndex();
		int sort = index - 1;
		if (sort >= 0 && sort < childCount())
			return getChild(sort);
		else
			return null;
	}

}
