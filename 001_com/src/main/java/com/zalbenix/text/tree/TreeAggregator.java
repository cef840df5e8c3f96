/*
 * Groups runs of adjacent sibling XmlElements that match the same name test into synthetic
 * AggregationTreeNode entries for a Swing tree, and hides entries judged invisible. Group
 * membership is not stored in the group node: each member element carries a reference to its
 * AggregationTreeNode, and a group is the contiguous run of siblings that starts at its firstChild
 * and holds that same reference. VisibleTreeNodeEnumerator builds groups lazily while a parent's
 * children are listed, and removeElements and regroupRange repair those references after sibling
 * changes. Visibility settings live in static fields, so the instance methods that set them affect
 * every static check.
 */
package com.zalbenix.text.tree;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlElement;
import com.zalbenix.utils.Enumerations;
import com.zalbenix.xml.NamespaceBindings;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.text.Element;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class TreeAggregator implements PropertyChangeListener {

    /**
     * When false, isVisible hides children whose getLineNumber() returns 2; it is set from the
     * "xmleditor.ini.treetext" setting.
     */
    static boolean treeTextEnabled;
    /**
     * When true, isVisible also hides elements that NodeUtils reports as display none.
     */
    static boolean hideInline;
    static TreeAggregator instance;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static TreeAggregator getInstance() {
        if (instance == null) {
            instance = new TreeAggregator();
        }
        return instance;
    }

    public void loadSettings(PropertiesSource ini) {
        treeTextEnabled = ini.getPropertyAsBoolean("xmleditor.ini.treetext");
    }

    /**
     * Only the setting that loadSettings reads is handled; the new value is parsed from its string
     * form, so "true" in any letter case gives true and any other text gives false.
     */
    public void propertyChange(PropertyChangeEvent event) {
        if (event.getPropertyName().equals("xmleditor.ini.treetext")) {
            treeTextEnabled = Boolean.valueOf(event.getNewValue().toString()).booleanValue();
        }
    }

    public void setHideInline(boolean hideInlineToggle) {
        hideInline = hideInlineToggle;
    }

    /**
     * Checks run in order: null is never visible, then the display none check applies only while
     * hideInline is set, then elements whose getLineNumber() is 2 follow treeTextEnabled; all
     * others are visible.
     */
    public static boolean isVisible(XmlElement xe) {
        if (xe == null) { return false; }
        if (hideInline && NodeUtils.isDisplayNone(xe)) { return false; }
        if (xe.getLineNumber() == 2) {
            return treeTextEnabled;
        }
        return true;
    }

    /**
     * Counts by walking the full enumeration, so the cost grows with the number of children; for a
     * group node this recomputes the run on each call.
     */
    public static int countChildren(TreeNode node) {
        int count = 0;
        Enumeration e = node.children();
        while (e.hasMoreElements()) {
            count++;
            e.nextElement();
        }
        return count;
    }

    /**
     * Compares by identity, not equals, and returns -1 when child is not among the enumerated
     * children.
     */
    public static int indexOfChild(TreeNode node, TreeNode child) {
        int index = -1;
        Enumeration e = node.children();
        while (e.hasMoreElements()) {
            Object next = e.nextElement();
            index++;
            if (next == child) {
                return index;
            }
        }
        return -1;
    }

    /**
     * Returns null when forIx is negative or not below the child count.
     */
    public static TreeNode childAt(TreeNode node, int forIx) {
        int index = -1;
        Enumeration e = node.children();
        while (e.hasMoreElements()) {
            Object next = e.nextElement();
            index++;
            if (index == forIx) {
                return (TreeNode) next;
            }
        }
        return null;
    }

    /**
     * The returned enumeration may create groups and set aggregation references on the parent's
     * children as it advances.
     */
    public static Enumeration visibleNodes(XmlElement parent) {
        return new VisibleTreeNodeEnumerator(parent);
    }

    /**
     * A group node is flattened into its member elements, so children receives elements only;
     * objects of any other type are ignored.
     */
    public static void collectElements(Vector children, Object object) {
        if (object instanceof XmlElement) {
            children.addElement(object);
        } else if (object instanceof AggregationTreeNode) {
            Enumeration e = ((AggregationTreeNode)object).children();
            while (e.hasMoreElements()) {
                children.addElement(e.nextElement());
            }
        }
    }

    /**
     * Each element is added before its group node, so after the reversal the group node sits
     * between the parent and the element, matching how the tree shows it. For a root R with child
     * A in group G, the collected list is A, G, R and the path is R, G, A.
     */
    public static TreePath treePathTo(XmlElement xe) {
        Vector path = new Vector();
        for (XmlElement current = xe; current != null; current = (XmlElement) current.getParentElement()) {
            path.addElement(current);
            if (current.getAggregationNode() != null) {
                path.addElement(current.getAggregationNode());
            }
        }
        // reverse, so the path runs from the root down
        Object[] nodes = new Object[path.size()];
        int j = 0;
        for (int i = path.size() - 1; i >= 0; i--) {
            nodes[j] = path.elementAt(i);
            j++;
        }
        return new TreePath(nodes);
    }

    /**
     * Looks one item ahead: next holds the item nextElement will return, and index holds the
     * position of the next child of parent to inspect. Grouped runs are returned once, as their
     * group node.
     */
    public static class VisibleTreeNodeEnumerator implements Enumeration {

        int index = 0;
        protected XmlElement parent;
        protected TreeNode next;

        VisibleTreeNodeEnumerator(XmlElement parent) {
            this.parent = parent;
            // Prefetching here lets hasMoreElements answer with a null check alone.
            this.next = findNextNode();
        }

        public boolean hasMoreElements() {
            return next != null;
        }

        public Object nextElement() {
            if (next == null) { return null; }
            TreeNode current = next;
            next = findNextNode();
            return current;
        }

        /**
         * Relies on parent.getElement returning null past the last child to end the scan. Already
         * grouped runs are skipped as a whole, new groups are formed when the threshold is met,
         * and plain visible elements are returned one by one.
         */
        protected TreeNode findNextNode() {
            XmlElement xe = null;
            TreeNode next = null;

            // index is advanced past xe here, so index-1 below is xe's own position.
            while ( (xe = (XmlElement) parent.getElement(index++)) != null) {
                AggregationTreeNode agp = xe.getAggregationNode();
                if (agp != null) {
                    // skip to next non-group member ...
                    XmlElement xe1 = null;
                    // Leaves index on the first sibling outside this group.
                    while ( (xe1 = (XmlElement) parent.getElement(index)) != null
                        && agp == xe1.getAggregationNode()) {
                        index++;
                    }
                    next = agp;
                    break;
                }
                // Only an ungrouped element can start a new group, and only from its own position
                // forward.
                AggregationTest test = createAggregationTest(parent, xe, index-1);
                if (test != null && meetsThreshold(parent, xe, index-1, test)) {
                    agp = createAggregationNode(parent, xe, test);
                    xe.setAggregationNode(agp);
                    // step forward to the element after the last member
                    // of the group ...
                    int oldIndex = index;
                    XmlElement xe1 = null;
                    // Membership is extended over every matching sibling, including ones isVisible
                    // hides, though only visible ones counted toward the threshold.
                    while ( (xe1 = (XmlElement) parent.getElement(index)) != null
                        && agp.getTest().matches(xe1)) {
                        xe1.setAggregationNode(agp);
                        index++;
                    }
                    next = agp;
                    break;
                }
                if (isVisible(xe)) {
                    // valid entry
                    next = (TreeNode) xe;
                    break;
                }
                // skipped via isVisible()
            }
            return next;
        }
    }

    /**
     * The label comes from the element's TreeAggregateLabel style value when present; otherwise a
     * default is built from getContent3(), such as "group-node for item" when getContent3()
     * returns "item".
     */
    protected static AggregationTreeNode createAggregationNode(
        XmlElement parent, XmlElement xe, AggregationTest test) {

        String groupName;
        Value value = null;
        if ( (value =
            (Value) xe.getAttributeAt(CSS2Properties.TreeAggregateLabel,
            1)) != null) {
            groupName = value.getValueAsString();
        } else {
            groupName = new StringBuffer()
                .append("group-node for ")
                .append(xe.getContent3())
                .toString();
        }
        return new AggregationTreeNode(groupName, parent, xe, test);
    }

    /**
     * Returns null, meaning the element cannot head a group, unless getLineNumber() is 1 or 3 and
     * the TreeAggregate style value is true. The test keeps getLabel() as the namespace and
     * getContent3() as the local name.
     */
    protected static AggregationTest createAggregationTest(XmlElement parent, XmlElement xe, int index) {
        if (parent == null || xe == null) { return null; }
        if (xe.getLineNumber() != 1
            && xe.getLineNumber() != 3) {
            return null;
        }
        // entries can be grouped ...
        Value value = null;
        // .. if they have the tree-aggregate property set.
        if ( (value = (Value) xe.getAttributeAt(CSS2Properties.TreeAggregate,
            1)) != null
            && value.getValueAsBoolean()) {
            return new AggregationTest(xe.getLabel(), xe.getContent3());
        }
        return null;
    }

    /**
     * The threshold defaults to 2 unless TreeAggregateThreshold is set. Visible matching siblings
     * are counted from index until the first non-matching one, and the method returns as soon as
     * the count reaches the threshold. With threshold 2 and siblings a, a, b from index 0, the
     * count reaches 2 on the second a and the result is true; a lone a gives false. A threshold of
     * 1 or less is met by any single visible match.
     */
    protected static boolean meetsThreshold(XmlElement parent, XmlElement xe, int index, AggregationTest test) {
        int threshold = 2;

        Value value = null;
        if ( (value = (Value) xe.getAttributeAt(CSS2Properties.TreeAggregateThreshold,
            1)) != null) {
            threshold = value.getValueAsInt();
        }
        Enumeration e = new AggregationTreeNodeChildEnumerator(parent, index, test);
        int count = 0;
		while (e.hasMoreElements()) {
            count++;
            if (count>=threshold) { return true; }
            e.nextElement();
        }
        return false;
    }

    /**
     * Re-checks an attached group from its current first child; if the run no longer meets its
     * threshold, every member's reference is cleared and the group is detached. Returns true only
     * when that happens.
     */
    protected static boolean pruneNode(AggregationTreeNode prevAGP) {
        if (prevAGP != null && !prevAGP.isDetached()) {
            boolean mtn = meetsThreshold((XmlElement) prevAGP.getParent(),
                prevAGP.getFirstChild(),
                prevAGP.getFirstChild().getChildIndex(),
                prevAGP.getTest());
            if (!mtn) {
                prevAGP.removeChildren();
                return true;
            }
        }
        return false;
    }

    /**
     * Scans backward from index while the preceding siblings match forChild's test. It then checks
     * the threshold from the first element of that run and, if the threshold is met, assigns a new
     * group over the whole matching run from there forward. For siblings x, a, a, a with forChild
     * at 3, the scan stops at x and the run starts at 1. Existing references in that run are
     * overwritten.
     */
    protected static boolean groupPrecedingElements(XmlElement parent, XmlElement forChild, int index) {
        boolean modifiedElements = false;

        AggregationTest test = createAggregationTest(parent, forChild, index);
        if (test == null) { return modifiedElements; }
        // find initial element in group
        while (--index>=0) {
            XmlElement _xe = (XmlElement) parent.getElement(index);
            if (!test.matches(_xe)) { break; }
        }
        // The loop stops one before the run's start, either on the first non-matching sibling or
        // at -1, so stepping forward lands on the first member.
        index++;
        if (index<0) { return modifiedElements; }
        XmlElement xe = (XmlElement) parent.getElement(index);
        modifiedElements |= meetsThreshold(parent, xe, index, test);
        if (modifiedElements) {
            AggregationTreeNode agp = createAggregationNode(parent, xe, test);
            xe.setAggregationNode(agp);
            // may contain more members?
            XmlElement xe2 = null;
            while ( (xe2 = (XmlElement) parent.getElement(++index)) != null
                && agp.getTest().matches(xe2)) {
                xe2.setAggregationNode(agp);
            }
        }
        return modifiedElements;
    }

    /**
     * Matches an element when getContent3() equals localName and NamespaceBindings.namesEqual
     * accepts namespace against getLabel().
     */
    public static class AggregationTest {

        public AggregationTest(String namespace, String localName) {
            this.namespace = namespace;
            this.localName = localName;
        }

        public boolean matches(XmlElement xe) {
            return (localName.equals(xe.getContent3())
                && NamespaceBindings.namesEqual(namespace, xe.getLabel()));
        }

        /**
         * Gives "namespace:localName" when the namespace is non-empty, otherwise localName alone.
         */
        public String toString() {
            return namespace!=null&&namespace.length()>0?new StringBuffer()
                .append(namespace).append(":").append(localName).toString():localName;
        }

        String namespace;
        String localName;
    }

    /**
     * Returns the last member that children() yields, which skips hidden members, or null for a
     * detached or empty group.
     */
    public static XmlElement lastChild(AggregationTreeNode agp) {
        Enumeration e = agp.children();
        XmlElement lastChild = null;
        while (e.hasMoreElements()) {
            lastChild = (XmlElement) e.nextElement();
        }
        return lastChild;
    }

    /**
     * A group node whose children are derived, not stored: they are the siblings under
     * parentElement from firstChild onward that still reference this node. A null parentElement or
     * firstChild marks it detached, after which it reports no children.
     */
    public static class AggregationTreeNode implements TreeNode {

        public AggregationTreeNode(String label, XmlElement parentElement, XmlElement firstChild, AggregationTest test) {
            this.label = label;
            this.parentElement = parentElement;
            this.firstChild = firstChild;
            this.test = test;
        }
        protected AggregationTest getTest() {
            return test;
        }
        public XmlElement getFirstChild() {
            return firstChild;
        }
        protected void setFirstChild(XmlElement first) {
            this.firstChild = first;
        }
        protected boolean isDetached() {
            return parentElement == null || firstChild == null;
        }
        protected void detach() {
            parentElement = null;
            firstChild = null;
        }
        /**
         * Clears the reference on the contiguous run starting at firstChild, stopping at the first
         * sibling that points elsewhere, then detaches this node.
         */
        protected void removeChildren() {
            if (isDetached()) {
                return;
            }
            XmlElement xe = null;
            int offset = firstChild.getChildIndex();
            for (int i=offset; i<parentElement.getElementCount(); i++) {
                xe = (XmlElement) parentElement.getElement(i);
                if (xe.getAggregationNode() != this) { break; }
                xe.setAggregationNode((AggregationTreeNode)null);
            }
            parentElement = null;
            firstChild = null;
        }
        public String toString() {
            return label;
        }
        /**
         * Child lookups go through the enumeration, so indexes count visible members only.
         */
        public TreeNode getChildAt(int i) {
            return TreeAggregator.childAt(this, i);
        }
        public int getChildCount() {
            return TreeAggregator.countChildren(this);
        }
        public TreeNode getParent() {
            return (TreeNode) parentElement;
        }
        public int getIndex(TreeNode node) {
            return TreeAggregator.indexOfChild(this, node);
        }
        public boolean getAllowsChildren() {
            return parentElement.getAllowsChildren();
        }
        public boolean isLeaf() {
            return false;
        }
        public Enumeration children() {
            if (isDetached()) {
                return Enumerations.EMPTY;
            }
            return new AggregationTreeNodeChildEnumerator(this);
        }

        String label;
        XmlElement parentElement;
        XmlElement firstChild;
        AggregationTest test;
    }

    /**
     * Works in two modes: given a node, it yields siblings that reference that node; given a test,
     * it yields siblings that match it. Either way the run ends at the first sibling that does not
     * qualify, while qualifying members that isVisible hides are skipped rather than ending it.
     * index is -1 once exhausted.
     */
    protected static class AggregationTreeNodeChildEnumerator implements Enumeration {

        AggregationTreeNodeChildEnumerator(XmlElement parent, int index, AggregationTest test) {
            this.parent = parent;
            this.test = test;
            // Passing index-1 makes nextIndex consider the element at index itself first.
            this.index = nextIndex(index-1);
        }

        AggregationTreeNodeChildEnumerator(AggregationTreeNode node) {
            this.node = node;
            this.parent = (XmlElement) node.getParent();
            this.test =  node.getTest();
            this.index = nextIndex(node.getFirstChild().getChildIndex() - 1);
        }

        public boolean hasMoreElements() {
            return index != -1 && parent != null;
        }

        public Object nextElement() {
            if (index != -1 && parent != null) {
                Object element = parent.getElement(index);
                index = nextIndex(index);
                return element;
            } else {
                return null;
            }
        }

        /**
         * Returns the position of the next visible qualifying sibling after prevIndex, or -1 at
         * the end of the children or at the first sibling outside the run, even one that is
         * hidden.
         */
        protected int nextIndex(int prevIndex) {
            if (parent == null) { return -1; }

            int index = prevIndex;
            XmlElement xe = null;
            do {
                index++;
                if (index>=parent.getElementCount()) { return -1; }
                xe = (XmlElement) parent.getElement(index);

                // check node is a member of the agp's group ...
                if (node != null) {
                    if (node != xe.getAggregationNode()) { return -1; }
                // or that it passes an agp test.
                } else if (!test.matches(xe)) { return -1; }

                // if element is invisible, continue checking the next.
            } while (!isVisible(xe));

            return index;
        }

        XmlElement parent = null;
        int index = -1;
        AggregationTest test = null;
        AggregationTreeNode node;
    }

    /**
     * Repairs groups after the siblings in removed have been taken out of parent, with index being
     * where they were; the neighbours now at index-1 and index and their groups are captured
     * first. Removed elements lose their references, along with groups in their subtrees. The
     * neighbour groups are then merged, pruned or regrouped as needed, and the method returns
     * whether any grouping changed.
     */
    public static boolean removeElements(XmlElement parent, int index, Element[] removed) {
        boolean changed = false;

        XmlElement prevElement = index>0
            ?(XmlElement)parent.getElement(index-1)
            :null;
        AggregationTreeNode prevAGP = prevElement!=null?prevElement.getAggregationNode():null;
        XmlElement nextElement = index<parent.getElementCount()
            ?(XmlElement)parent.getElement(index)
            :null;
        AggregationTreeNode nextAGP = nextElement!=null?nextElement.getAggregationNode():null;

        // for elements removed ...
        for (int i=0; i<removed.length; i++) {
            XmlElement xe = (XmlElement) removed[i];
            AggregationTreeNode agp = xe.getAggregationNode();
            // A group still held by a neighbour survives; any other group of a removed element is
            // detached.
            if (agp != null && agp != prevAGP && agp != nextAGP) {
                // deleted element is a child of a different agp ...
                agp.detach();
                changed = true;
                System.err.println("  detaching agp from deleted element");
            }
            // unset agp references
            xe.setAggregationNode((AggregationTreeNode) null);
            TreeAggregator.detachAggregations(xe);
        }

        // original element associated with nextAGP was removed ...
        if (nextAGP != null && prevAGP != nextAGP && nextAGP.getFirstChild() != nextElement) {
            System.err.println("  adjusting nextAGP's firstChild");
            nextAGP.setFirstChild(nextElement);
        }

        // Once the gap closes, siblings from index that match prevAGP's test join it and their old
        // group is detached; the scan stops at the first sibling that fails the test or already
        // belongs to prevAGP.
        if (prevAGP != null) {
            // roll forward, now we might match things in nextAGP
            for (int i=index; i<parent.getElementCount(); i++) {
                XmlElement xe = (XmlElement) parent.getElement(i);
                AggregationTreeNode agp = xe.getAggregationNode();
                if (prevAGP.getTest().matches(xe) && agp != prevAGP) {
                    xe.setAggregationNode(prevAGP);
                    if (agp!=null) {
                        agp.detach();
                    }
                    changed = true;
                } else {
                    break;
                }
            }
            if (changed) {
                System.err.println("  merged prevAGP and nextAGP");
            }
        }

        // prune/detach empty agps where appropriate
        if (prevAGP != null) {
            changed |= pruneNode(prevAGP);
        }
        if (nextAGP != null) {
            changed |= pruneNode(nextAGP);
        }

        // groups may have been split?
        if (prevElement != null && nextElement != null
            && prevElement.getAggregationNode() == null
            && nextElement.getAggregationNode() == null) {
            changed |= groupPrecedingElements(parent, prevElement, index-1);
        }

        return changed;
    }

    /**
     * Fits the count siblings from index into the surrounding groups. Leading matches join the
     * previous neighbour's group, trailing matches join the next neighbour's group, a group split
     * by the range is cut short and re-checked, and remaining ungrouped siblings in the range try
     * to form new groups. Returns true when a group was split or a new one formed; merges alone
     * are not reported.
     */
    public static boolean regroupRange(XmlElement parent, int index, int count) {
        boolean changed = false;

        XmlElement prevElement = index>0
            ?(XmlElement)parent.getElement(index-1)
            :null;
        AggregationTreeNode prevAGP = prevElement!=null?prevElement.getAggregationNode():null;
        boolean merged = false;
        if (prevAGP != null) {
            // roll forward
            for (int i=index; i<index+count; i++) {
                XmlElement xe = (XmlElement) parent.getElement(i);
                if (prevAGP.getTest().matches(xe)) {
                    xe.setAggregationNode(prevAGP);
                    merged = true;
                } else {
                    break;
                }
            }
            if (merged) {
                System.err.println("  merged some in prevAGP");
            }
        }

        // matching nextAGP ...
        XmlElement nextElement = (index+count)<parent.getElementCount()
            ?(XmlElement)parent.getElement(index+count)
            :null;
        AggregationTreeNode nextAGP = nextElement!=null?nextElement.getAggregationNode():null;
        if (nextAGP != null && nextAGP != prevAGP) {
            // roll back
            merged = false;
            // Walking backward lets each adopted sibling become nextAGP's new firstChild, so the
            // group's start moves to the earliest sibling of the range's trailing matching run.
            for (int i=index+count-1; i>=index; i--) {
                XmlElement xe = (XmlElement) parent.getElement(i);
                if (nextAGP.getTest().matches(xe)) {
                    xe.setAggregationNode(nextAGP);
                    nextAGP.setFirstChild(xe);
                    merged = true;
                } else {
                    break;
                }
            }
            if (merged) {
                System.err.println("  merged some in nextAGP");
            }
        }
        // check whether a group was just broken
        if (prevAGP != null && prevAGP == nextAGP) {
            System.err.println("  check broken ness");
            merged = false;
            for (int i=index; i<index+count; i++) {
                XmlElement xe = (XmlElement) parent.getElement(i);
                if (xe.getAggregationNode() == null) {
                    merged = true; break;
                }
            }
            if (merged) {
                System.err.println("  yes we broke it");
                for (int i=index+count; i<parent.getElementCount(); i++) {
                    XmlElement xe = (XmlElement) parent.getElement(i);
                    if (xe.getAggregationNode() == prevAGP) {
                        xe.setAggregationNode((AggregationTreeNode) null);
                    } else {
                        break;
                    }
                }
                pruneNode(prevElement.getAggregationNode());
                changed = true;
            }
        }

        // Each ungrouped sibling gets a chance to start or join a run with the siblings before it.
        for (int i=index; i<index+count; i++) {
            XmlElement xe = (XmlElement) parent.getElement(i);
            // for non-grouped members ... scan backwards from the current
            // point to attempt to find a new group ...
            if (xe.getAggregationNode() == null) {
                changed |= groupPrecedingElements(parent, xe, i);
            }
        }

        return changed;
    }

    /**
     * Works depth-first through every descendant of c and dissolves each group found; removing a
     * group clears all its members, so later members that are found already unset are skipped.
     */
    public static void detachAggregations(XmlElement c) {
        for (int i=0; i<c.getElementCount(); i++) {
            XmlElement xe = (XmlElement) c.getElement(i);
            detachAggregations(xe);
            AggregationTreeNode agp = xe.getAggregationNode();
            if (agp != null) {
                agp.removeChildren();
            }
        }
    }

}
