/*
 * Keeps list counters as NodeGroups, each built from an identifier and an anchor element, holding
 * ListItems for the elements it numbers. applyBefore and applyAfter turn a CSS value into an
 * identifier and a number and pass them to applyRule. applyRule seeds the group counter from the
 * nearest earlier item, adjusts it, and records or updates the current element's item. createNode
 * returns the ContentItem that displays a counter: either a new ListItem or a ContentRef to an
 * existing one. applyToElement withdraws an element's items, and reset drops every group.
 */
package com.zalbenix.text.views;

import com.zalbenix.css.ContentItem;
import com.zalbenix.css.ContentRef;
import com.zalbenix.css.ListItem;
import com.zalbenix.css.NodeGroup;
import com.zalbenix.share.css.Value;
import com.zalbenix.text.XmlElement;

import java.util.Vector;

public class StyleRuleApplier {

    /**
     * Groups in creation order; null until addRule first runs and again after reset. findRuleFrom
     * and findMatchingNode scan it from the end, so newer groups win.
     */
    private Vector rules = null;

    public void applyBefore(Value value, XmlElement currnode) {
	applyPseudo(1, value, currnode);
    }

    public void applyAfter(Value value, XmlElement currnode) {
	applyPseudo(2, value, currnode);
    }

    // where is 1 for a before rule and 2 for an after rule
    private void applyPseudo(int where, Value value, XmlElement currnode) {

	String identifier = null;
	// Without a number in the value, a before rule adds 1 and an after rule sets 0.
	int increment = (where == 1) ? 1 : 0;
	int set = increment;

	// A vector value holds the identifier and then a number, so [section, 3] gives identifier
	// section and 3. A read failure keeps whatever was read before it, so a one-element vector
	// keeps the default number.
	if (value.getValue() instanceof Vector) {

	    Vector v = value.getValueAsVector();
	    try {
		identifier = v.elementAt(0).toString();
		Value val = (Value) v.elementAt(1);
		set = val.getValueAsInt();
	    } catch (Exception vex) {
		// malformed values keep what could be read
	    }

	} else {
	    identifier = value.getValueAsString();
	}

	switch (where) {
	case 1:
	    applyBeforeRule(identifier, currnode, set);
	    break;
	
	case 2:
	    applyAfterRule(identifier, currnode, set);
	    break;
	}
    }

    /**
      * Tries to map an XmlElement instance to a list item.
      * 
      */
    private ListItem matchNode(XmlElement node, NodeGroup group) {
	return group.findListItemChild(node);
    }

    /** Applies to the element all the {@link NodeGroup} rules that
      * match it.
      */
    public void applyToElement(XmlElement node) {

	// get all rules that match the element
	NodeGroup[] groups = matchingRules(node);

	// matchingRules returns null rather than an empty array when nothing matches.
	if (groups != null) {
	    for (int i=0; i<groups.length; i++) {
		NodeGroup group = groups[i];
		ListItem node2 = matchNode(node, group);
		if (node2 != null) {

		    // we temporarily set the counter to the previous counter value, if any
		    ListItem prev = group.getPrevious(node2);
		    // The counter takes the preceding item's number, or 0 when there is none, before
		    // relocate runs, so relocate starts from the value held by the item before this one.
		    if (prev != null) {
			group.setCounter(prev.getNumber());
		    } else {
			group.setCounter(0);
		    }

		    // we return the item to its natural position within the list
		    group.relocate(node2, false);
		    group.removeChild(node2);
		    node2.release();
		    // A group left with no items is reset and removed from rules. The groups array in this
		    // loop is a separate copy, so the loop continues over it.
		    if (!group.hasChildren()) {
			group.reset();
			removeRule(group);
		    }
		}
	    }
	}
    }

    public void clearRules() {

	// Resets each group while removing it from the front, leaving an empty vector that addRule
	// reuses.
	if (rules != null) {
	    while (rules.size() > 0) {
		NodeGroup group = (NodeGroup) rules.elementAt(0);
		group.reset();
		rules.removeElementAt(0);
	    }
	}
    }

    public void reset() {
	// Unlike clearRules alone, this also drops the vector itself.
	clearRules();
	rules = null;
    }

    protected void applyBeforeRule(String identifier, XmlElement docroot, int value) {

	// docroot is the current element from applyPseudo. The newest matching group found beneath it
	// is reused; otherwise a new group is anchored at its deepest last descendant, reached by
	// following last children down.
	NodeGroup group = findRuleAfter(identifier, docroot);
	if (group == null) {
	    XmlElement parent = docroot;
	    while (parent.getLastChild() != null) {
		parent = parent.getLastChild();
	    }
	    // this rule has never occured before
	    group = createRule(identifier, parent);
	}

	applyRule(1, docroot, group, value);
    }

    protected void applyRule(int where, XmlElement start, NodeGroup group, int value) {

	// Seeds the counter from the item findExistingNode locates, or 0 when there is none. A before
	// rule then passes value to increment, and an after rule sets the counter to value outright.
	ListItem node = findExistingNode(start, group);
	if (node != null) {
	    group.setCounter(node.getNumber());
	} else {
	    group.setCounter(0);
	}

	if (where == 1) {
	    group.increment(value);
	} else if (where == 2) {
	    group.setCounter(value);
	}

	// The current element's item is created with the resulting counter, or has its counter value
	// replaced, and is then relocated.
	node = findOrCreateNode(where, group, start, value);
	group.relocate(node, true);
    }

    public void applyAfterRule(String identifier, XmlElement docroot, int value) {

	// an :after reasults in a new root!
	NodeGroup group = new NodeGroup(identifier, docroot);
	// An after rule never reuses a group. Each call adds a new group anchored at the current
	// element, and applyRule then reseeds the counter and sets it to value again.
	group.setCounter(value);
	addRule(group);

	applyRule(2, docroot, group, value);
    }

    public ContentItem createNode(String value, XmlElement ref, String separator, String nfs) {

	// Uses the same find-or-create step as applyBeforeRule, starting from ref.
	NodeGroup group = findRuleAfter(value, ref);
	if (group == null) {
	    // this rule has never occured before
	    XmlElement parent = ref;
	    while (parent.getLastChild() != null) {
		parent = parent.getLastChild();
	    }
	    group = createRule(value, parent);
	}

	ListItem item = findExistingNode(ref, group);
	ContentItem result = null;

	// With no earlier item, the element gets its own ListItem at the current counter and that item
	// is returned. Otherwise the caller receives a ContentRef forwarding to the earlier item.
	if (item == null) {

	    // creates and adds an item

	    item = new ListItem(ref, group.getCounter(), nfs, 0, -1);
	    group.addChild(item);
	    result = (ContentItem) item;

	} else {

	    // add forward and reverse links

	    ContentRef forward = new ContentRef(item, ref);

	    //  update list item spcecification
	    item.setNumberFormat(nfs);

	    item.addForwardLink(forward);
	    result = forward;

	    // With a separator, the item's element is searched for in groups of the same identifier,
	    // and a matching item becomes the parent, linked back through its node.
	    if (separator != null) {

		// determine if it has a parent
		item.setSeparator(separator);
		ContentRef parentLink = findNodeByName(item.getText(), value, group);
		if (parentLink != null) {
		    item.setParent((ContentItem) parentLink);
		    parentLink.getNode().addBackLink(forward);
		}
	    }
	}

	// Both the returned content and the item are refreshed, whichever branch ran.
	result.refreshChars();
	item.invalidate();
	return result;
    }

    protected XmlElement findRootElement(XmlElement ref) {
	// Climbs getParentNode to the top element; a null ref gives null.
	if (ref != null) {
	    XmlElement parent = ref;
	    while (parent.getParentNode() != null) {
		parent = parent.getParentNode();
	    }
	    return parent;
	} else {
	    return null;
	}
    }

    protected ListItem findExistingNode(XmlElement ref, NodeGroup group) {

	ListItem item = null;

	XmlElement prev = ref;

	// The search tries ref, then its previous siblings, then the last child of the last element
	// reached, repeating. It is
	// null when nothing matches.
	while (prev != null) {

	    item = matchNode(prev, group);
	    if (item != null)
		return item;

	    // prev follows the earliest sibling reached, so the descent below goes into that sibling's
	    // last child. For ref C after siblings A and B, the order is C, B, A, then A's last child
	    // and its earlier siblings, and so on downward.
	    XmlElement parent = prev.getPreviousSibling();
	    if (parent != null)
		prev = parent;

	    while (parent != null) {
		item = matchNode(parent, group);
		if (item != null)
		    return item;
		parent = parent.getPreviousSibling();
		if (parent != null)
		    prev = parent;
	    }
	    // try last child
	    prev = prev.getLastChild();
	}

	return item;
    }

    protected ListItem findSiblingNode(XmlElement ref, NodeGroup group) {

	ListItem item = null;
	// Walks like findExistingNode but starts at ref's last child. It accepts only an item whose
	// element is not ref and whose name is the same object as ref's name.
	XmlElement prev = ref.getLastChild();

	while (prev != null) {

	    item = matchNode(prev, group);
	    if (item != null) {
		if ((item.getText() != ref) && (item.getText().getName() == ref.getName()))
		    return item;
	    }
	    XmlElement parent = prev.getPreviousSibling();
	    if (parent != null)
		prev = parent;

	    while (parent != null) {
		item = matchNode(parent, group);
		if (item != null) {
		    if ((item.getText() != ref) && (item.getText().getName() == ref.getName()))
			return item;
		}
		parent = parent.getPreviousSibling();
		if (parent != null)
		    prev = parent;
	    }
	    // try last child
	    prev = prev.getLastChild();
	}

	return item;
    }

    protected NodeGroup createRule(String rule, XmlElement ref) {
	NodeGroup group = new NodeGroup(rule, ref);
	addRule(group);
	return group;
    }

    private NodeGroup findRuleFrom(String identifier, XmlElement first, XmlElement docroot) {

	// this finds the last instance of a rule that has either a parent-child, 
	// or parent-sibling relation with id reference contained within the 
	// docroot

	if (rules != null) {

	    // Scanning from the end returns the most recently added group that qualifies.
	    for (int i=rules.size()-1; i>=0; i--) {

		NodeGroup rule = (NodeGroup) rules.elementAt(i);

		if ((first.equals(rule.getText()) || isRelated(first, rule.getText())) 
		    && rule.getIdentifier().equals(identifier) &&
		    (docroot.isAncestorOf(first) || docroot.isChildOf(first))) {
		    return rule;
		}
	    }

	    return null;

	} else {
	    return null;
	}
    }

    private boolean isRelated(XmlElement first, XmlElement docroot) {

	if ((first.getParent() != null) && (first.isChildOf(docroot)) && 
		docroot.isSiblingOf(first)) {
	    return true;
	} else {
	    return false;
	}
    }

    /**
     * Returns null, not an empty array, when rules is null or no group qualifies.
     */
    protected NodeGroup[] matchingRules(XmlElement descendant) {

	if (rules == null) {
	    return null;
	}

	Vector v = new Vector();
	int size = rules.size();

	for (int i=0; i<size; i++) {
	    NodeGroup group = (NodeGroup) rules.elementAt(i);
	    XmlElement text = group.getText();
	    if (descendant.isAncestorOf(text) || descendant.isChildOf(text)) {
		v.addElement(group);
	    }
	}
	return toArray(v);
    }

    protected NodeGroup[] rulesFor(String name) {

	// The result is also null when no group matches, through toArray.
	if (rules == null) {
	    return null;
	}

	Vector v = new Vector();
	int size = rules.size();

	for (int i=0; i<size; i++) {
	    NodeGroup group = (NodeGroup) rules.elementAt(i);
	    if (group.matchesIdentifier(name)) {
		v.addElement(group);
	    }
	}

	return toArray(v);
    }

    protected ContentRef findNodeByName(XmlElement ref, String identifier, NodeGroup group) {

	// Find the matching sibling NodeGroup.

	Vector v = new Vector();

	NodeGroup[] rules = rulesFor(identifier);

	return findMatchingNode(ref, rules);
    }

    protected ContentRef findMatchingNode(XmlElement ref, NodeGroup[] rules) {

	ListItem item = null;

	// Tries groups newest first. The first sibling item found wins, and the result is that item's
	// forward link for its own element.
	for (int i=rules.length-1; i>=0; i--) {

	    NodeGroup rule = rules[i];
	    item = findSiblingNode(ref, rule);
	    if (item != null) {
		return item.findForwardLink(item.getText());
	    }
	}
	return null;
    }

    private NodeGroup findRuleAfter(String identifier, XmlElement ref) {

	NodeGroup group = null;
	// Starts at ref's last child and steps by nextOrFirst until a group is found or the walk runs
	// out; children A, B, C are tried as C, B, A, then A's last child onward.
	XmlElement next = ref.getLastChild();
	while (next != null && group == null) {
	    group = findRuleFrom(identifier, next, ref);
	    next = nextOrFirst(next);
	}
	return group;
    }

    protected NodeGroup[] toArray(Vector v) {

	NodeGroup[] array = null;
	int size = v.size();

	// Empty input gives null, which callers test for instead of a zero length.
	if (size > 0) {
	    array = new NodeGroup[size];
	    for (int i=0; i<size; i++) {
		array[i] = (NodeGroup) v.elementAt(i);
	    }
	    return array;
	} else {
	    return null;
	}
    }

    protected XmlElement nextOrFirst(XmlElement ref) {
	// the previous sibling, else the last child
	XmlElement next = ref.getPreviousSibling();
	if (next == null) {
	    next = ref.getLastChild();
	}
	return next;
    }

    protected void addRule(NodeGroup group) {
	// Creates the vector on first use, including after reset.
	if (rules == null) {
	    rules = new Vector();
	}
	rules.addElement(group);
    }

    protected void removeRule(NodeGroup group) {
	if (rules != null) {
	    rules.removeElement(group);
	}
    }

    protected ListItem findOrCreateNode(int where, NodeGroup group, XmlElement ref, int value) {

	// A new item takes the group's current counter, no number format, the rule kind and the value.
	// An existing item only has its counter value replaced.
	ListItem item = matchNode(ref, group);
	if (item == null) {
	    // creates and adds an item
	    item = new ListItem(ref, group.getCounter(), null, where, value);
	    group.addChild(item);
	} else {
	    item.setCounterValue(value);
	}      
	return item;
    }
}
