/*
 * Presents an ElementInfo array with one alternative sequence spliced in at index start; groups
 * holds the alternatives as Object arrays and current picks one. Array entries inside a sequence
 * are nested choices, whose chosen element is cached per array and defaults to the first;
 * setCurrent drops these choices. Indices count the spliced sequence while flags covers only the
 * original nodes, so isFlagged shifts indices that follow it.
 */
package com.zalbenix.xml;

import java.util.Hashtable;
import java.util.Vector;

public class GroupSelector {
	private final short UNSET=0,SET=1;
	ElementInfo [] nodes;
	short [] flags;
	
	Vector groups;
	int start;
	int current=0;
	Hashtable cache;
	
	public GroupSelector(ElementInfo [] dom,short [] eFlags,Vector eGroups,int eStart) {
		nodes = dom;
		flags = eFlags;
		groups = eGroups;
		start = eStart;
	}

	/**
	 * No groups and every flag UNSET, so isFlagged reads flags directly and isActive is false.
	 */
	public GroupSelector(ElementInfo [] dom) {
		nodes = dom;
		flags = new short[dom.length];
	}
	
	public boolean isFlagged(int i) {
		if (!hasGroups() || i<start)
			return (flags[i]==SET);
			
		if (i>=start  && i<start+getGroupLength())  // the flag array doesn't contain the
			return false;							// values for the elements in these groups
														
		// With start 2 and group length 3, index 1 reads flags[1], index 3 returns false and index
		// 6 reads flags[3].
		if (i>=start)
			i-=getGroupLength();

		return (flags[i]==SET);
	}
	
	public boolean isInGroup(int i) {
		if (!hasGroups())
			return false;
		return (i>=start && i<start+getGroupLength());
	}
	
	public boolean isGroupAt(int i) {
		if (!isInGroup(i))
			return false;

		return ((Object [])groups.elementAt(current))[i-start].getClass().isArray();
	}
	
	
	public ElementInfo [] getGroup(int i) {
		return (ElementInfo [])((Object [])groups.elementAt(current))[i-start];
	}
	
	public ElementInfo getSelected(int i) {
		ElementInfo [] group = getGroup(i);
		if (cache==null)
			cache = new Hashtable();
			
		// Arrays keep Object's equals and hashCode, so the Hashtable keys on array identity and
		// each nested array has its own choice.
		ElementInfo elm = (ElementInfo)cache.get(group);
		if (elm==null)
			return group[0];
			
		return elm;
	}
	
	public void setSelected(int i,int number) {
		ElementInfo [] group = getGroup(i);
		if (cache==null)
			cache = new Hashtable();
		// number must be a valid index into that nested array.
		cache.put(group,group[number]);
	}
		
	public boolean isAfterGroup(int i) {
		if (!hasGroups())
			return false;
			
		return (i>=start+getGroupLength());
	}

		
	public int getGroupLength() {
		return ((Object [])groups.elementAt(current)).length;
	}
	
	public void setCurrent(int eCurrent) {
		current = eCurrent;

		if (cache!=null)
			cache.clear();
	}
	
	public int getStart() {
		return start;
	}
		
	public int getGroupCount() {
		return (groups!=null) ? groups.size() : 0;
	}
	
	// returns the nodes with the current group inserted at the start position,
	// each nested group replaced by its selected element
	public Vector expand() {
		// With four nodes, start 2 and a three-entry group, the result has seven elements: nodes 0
		// and 1, the group, then nodes 2 and 3.
		Vector elms = new Vector();

		if (!hasGroups()) {
			for (int i=0;i<nodes.length;i++)
				elms.addElement(nodes[i]);
			return elms;
		}

 		for (int i=0;i<start;i++)
	 		elms.addElement(nodes[i]);
		
		Object [] currentGroup = (Object [])groups.elementAt(current);
		
		for (int i=0;i<currentGroup.length;i++) {
			Object entry = currentGroup[i];
			if (!entry.getClass().isArray())
				elms.addElement(entry);
			else
				elms.addElement(getSelected(start+i));
		}
		
		for (int i=start;i<nodes.length;i++)
			elms.addElement(nodes[i]);

		return elms;
	}
	
	public Vector getGroups() {
		return groups;
	}
		
	public boolean hasGroups() {
		return (groups!=null && groups.size()>0);
	}

	public boolean hasFlaggedNode() {
		for (int i=0;i<flags.length;i++)
			if (flags[i]==SET)
				return true;
		return false;
	}

	public boolean isActive() {
		return (hasGroups() || hasFlaggedNode());
	}
		
}
