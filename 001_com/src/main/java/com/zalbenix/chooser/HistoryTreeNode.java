/*
 * A labelled tree node that keeps its children ordered by the owning tree's sort comparator. Each
 * HistoryInfo is wrapped in a leaf and inserted at the index Encodings2.findInsertIndex returns
 * for the current children. resortChildren detaches every child and reinserts it the same way,
 * applying the comparator afresh.
 */
package com.zalbenix.chooser;

import com.zalbenix.utils.Encodings2;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.tree.DefaultMutableTreeNode;

public class HistoryTreeNode extends DefaultMutableTreeNode {
  private String label;
  private HistoryTree owner;

  public HistoryTreeNode(HistoryTree owner, String label) {
    super(label, true);
    this.owner = owner;
    this.label = label;
  }

  public boolean matchesLabel(String label) {
    // A node with a null label never matches, not even a null argument.
    return ((this.label != null) && this.label.equals(label));
  }

  public void addHistory(HistoryInfo hi) {
    addSorted(new DefaultMutableTreeNode(hi, false));
  }

  public void addSorted(DefaultMutableTreeNode o) {
    // The inherited children vector stays null until the first child is added, so that first child
    // is simply appended.
    if (children != null) {
      int insertPos = Encodings2.findInsertIndex(children, o, owner.getSortComparator());
      insert(o, insertPos);
    } else {
      super.add(o);
    }
  }

  /** Resort all the children. */
  public void resortChildren() {
    Vector childrn = new Vector();
    Enumeration e = children();

    while (e.hasMoreElements()) {
      childrn.addElement(e.nextElement());
    }

    removeAllChildren();

    for (int i = 0; i < childrn.size(); i++) {
      addSorted((DefaultMutableTreeNode)childrn.elementAt(i));
    }
  }
}
