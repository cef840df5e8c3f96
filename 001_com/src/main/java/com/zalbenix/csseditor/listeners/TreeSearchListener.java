/*
 * Gives the rule tree type-to-select search and extra keyboard moves. keyPressed adds typed
 * characters to searchText, asks findPath for the first leaf whose selector or label starts with
 * it, selects that leaf, shows the text as a tip and restarts resetTimer. When the timer fires,
 * actionPerformed clears the text and hides the tip, so a search only lasts while keys come within
 * two seconds of each other. Delete, Up, Page Up and Page Down are handled separately. findPath
 * searches forward from the current selection and then wraps round from the first leaf.
 */
package com.zalbenix.csseditor.listeners;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.ui.RuleTree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.Timer;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.css.CSSStyleRule;

public class TreeSearchListener extends KeyAdapter implements ActionListener {
  protected boolean debug = false;
  protected String searchText = "";
  /**
   * Fires after 2000 ms into actionPerformed here. Every search keystroke restarts it, and
   * actionPerformed stops it so it does not repeat.
   */
  protected Timer resetTimer = new Timer(2 * 1000, this);
  protected RuleTree tree;

  protected static final CSSEditor editor = CSSEditor.getInstance();

  /** Creates an instance of TreeSearchListener */
  public TreeSearchListener(RuleTree tree) {
    this.tree = tree;
    this.tree.keyOf(tree);
  }

  /** clears the search text and hides the tip when the timer fires. */
  public void actionPerformed(ActionEvent e) {
    // The source is checked because this method is only meant to react to the reset timer.
    if (e.getSource() == resetTimer) {
      searchText = "";
      resetTimer.stop();
      if (tree != null) {
        tree.hideTip();
      }
    }
  }

  /** where all the liststening takes place. */
  public void keyPressed(KeyEvent e) {
    if (tree == null) {
       return;
    }

    char chr = e.getKeyChar();

    // Delete runs the editor's delete action only when that action is enabled. It is consumed
    // either way so the tree does not act on it too.
    if (e.getKeyCode() == KeyEvent.VK_DELETE) {
      if (editor.delAction.isEnabled()) {
        editor.delAction.actionPerformed(null);
      }
      e.consume();
      return;
    }
    // Up is only taken over when the selected node is the first child of its parent; otherwise the
    // method returns without consuming and the tree moves the selection as usual.
    if ((e.isActionKey()) && (e.getKeyCode() == KeyEvent.VK_UP)) {
      TreePath pathPrevious = tree.getSelectionPath();
      if (pathPrevious == null) {
        return;
      }
      DefaultMutableTreeNode node =
        (DefaultMutableTreeNode) pathPrevious.getLastPathComponent();
      TreeNode parent = node.getParent();

      int index = parent.getIndex(node);
      if (index == 0) {
        DefaultMutableTreeNode parentNode =
          (DefaultMutableTreeNode) node.getParent();
        // From the first child, the selection goes to the previous group's first child, or to the
        // previous group itself if it has no children.
        if (parentNode.getPreviousSibling() != null) {
          TreePath pathNext;
          if (parentNode.getPreviousSibling().getChildCount() > 0) {
            pathNext =
              new TreePath(
                ((DefaultMutableTreeNode) parentNode
                  .getPreviousSibling()
                  .getFirstChild())
                  .getPath());
          } else {
            pathNext =
              new TreePath(
                ((DefaultMutableTreeNode) parentNode
                  .getPreviousSibling())
                  .getPath());
          }
          tree.setSelectionPath(pathNext);
          e.consume();
        } else {
          // With no previous group, the selection moves to the previous sibling of the
          // grandparent, if there is one.
          if (parentNode.getParent() == null) {
            return;
          }
          DefaultMutableTreeNode previousRootNode =
            ((DefaultMutableTreeNode) parentNode.getParent())
              .getPreviousSibling();
          if (previousRootNode != null) {
            tree.setSelectionPath(new TreePath(previousRootNode.getPath()));
            e.consume();
          }
        }
      }
      return;
    }
    // Page Up works on the parent of the selected node and selects the node five places before it
    // among its siblings, not going below index 0. For example, a parent at index 7 gives 2, and
    // one at index 3 gives 0.
    if ((e.isActionKey()) && (e.getKeyCode() == KeyEvent.VK_PAGE_UP)) {
      TreePath currentPath = tree.getSelectionPath();
      if (currentPath == null) {
        return;
      }
      DefaultMutableTreeNode currentNode =
        (DefaultMutableTreeNode) currentPath.getParentPath()
          .getLastPathComponent();
      if (currentNode.getParent() == null) {
        return;
      }
      int indexOfChild = currentNode.getParent().getIndex(currentNode);
      int nextIndexOfChild = (indexOfChild < 5 ? 0 : (indexOfChild - 5));
      TreeNode parent = currentNode.getParent();
      DefaultMutableTreeNode nextChild = (DefaultMutableTreeNode) parent
          .getChildAt(nextIndexOfChild);
      tree.setSelectionPath(new TreePath(nextChild.getPath()));
      e.consume();
      return;
    }

    if ((e.isActionKey()) && (e.getKeyCode() == KeyEvent.VK_PAGE_DOWN)) {
      TreePath currentPath = tree.getSelectionPath();
      if (currentPath == null) {
        return;
      }
      DefaultMutableTreeNode currentNode =
        (DefaultMutableTreeNode) currentPath
          .getParentPath()
          .getLastPathComponent();
      if (currentNode.getParent() == null) {
        return;
      }
      DefaultMutableTreeNode parent = (DefaultMutableTreeNode) currentNode.getParent();
      int indexOfChild = parent.getIndex(currentNode);
      // Page Down moves five siblings ahead but stops at the last one. With 10 siblings, index 3
      // gives 8 (10-3=7 > 5), while index 6 gives 9 (10-6=4).
      int nextIndexOfChild =
        ((parent.getChildCount() - indexOfChild) > 5
          ? (indexOfChild + 5)
          : (parent.getChildCount() - 1));
      DefaultMutableTreeNode nextChild =
        (DefaultMutableTreeNode) parent.getChildAt(nextIndexOfChild);
      tree.setSelectionPath(new TreePath(nextChild.getPath()));
      e.consume();
      return;
    }

    // Backspace drops the last character if there is one, then searches again from the current
    // selection. When the text becomes empty, any leaf with a non-empty name matches.
    if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
      if (!searchText.equals("") && searchText.length() > 0) {
        searchText = searchText.substring(0, searchText.length() - 1);
      }
      int selRow = tree.getMaxSelectionRow();
      TreePath nextRow = findPath(searchText, selRow);

      if (debug) {
        System.err.println(
          "search string is "
            + searchText
            + " and nextRow is "
            + nextRow
            + " selRow is "
            + selRow);
      }

      if (nextRow != null) {
        tree.clearSelection();
        tree.setSelectionPath(nextRow);
      }
      tree.showTip(searchText);
      resetTimer.restart();
    } else if (e.getKeyCode() == KeyEvent.VK_SPACE) {
      e.consume();
    } else if (e.getKeyCode() == KeyEvent.VK_SHIFT) {
      e.consume();
    } else if (e.getKeyCode() == KeyEvent.VK_ASTERISK) {
      searchText += "*";
    } else if (e.getKeyCode() == KeyEvent.VK_AT) {
      searchText += "@";
    } else if (e.getKeyCode() == KeyEvent.VK_DEAD_TILDE) {
      searchText += "~";
    } else if (e.getKeyCode() == KeyEvent.VK_QUOTE) {
      searchText += "'";
    } else if (e.getKeyCode() == KeyEvent.VK_DOLLAR) {
      searchText += "$";
    } else {
      // Action keys, undefined characters and control characters are ignored, and the event passes
      // on to the tree.
      if (e.isActionKey() || chr == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(chr)) {
        return;
      }
      searchText += chr;

      int selRow = tree.getMaxSelectionRow();

      TreePath nextRow = findPath(searchText, selRow);

      if (debug) {
        System.err.println(
          "search string is "
            + searchText
            + " and nextRow is "
            + nextRow
            + " selRow is "
            + selRow);
      }
      if (nextRow != null) {
        tree.clearSelection();
        tree.setSelectionPath(nextRow);
      }

      tree.showTip(searchText);
      resetTimer.restart();
    }
  }

  /**
   * startRow is only printed for debugging; the search starts from the selected node. The search
   * includes the current leaf, so a longer prefix that still matches keeps the selection where it
   * is.
   */
  protected TreePath findPath(String searchText, int startRow) {
  
        
    int endRow = 0;

    // firstLeaf is the first leaf under the node at row 0, where the search wraps round to.
    DefaultMutableTreeNode firstNode 
      = (DefaultMutableTreeNode)(tree.getPathForRow(0).getLastPathComponent());
    DefaultMutableTreeNode firstLeaf = firstNode.getFirstLeaf();
    
    
    if (debug) {
        System.err.println("First Leaf is " + firstLeaf.getUserObject());
    }
    
    if (debug) {
        System.err.println(
          "search for "
            + searchText
            + " starting at row "
            + startRow);
    }

    TreePath startPath = tree.getSelectionPath();
    // With nothing selected there is no start point, so no match is returned.
    if (startPath == null) { return null; }
    DefaultMutableTreeNode  startNode 
    = (DefaultMutableTreeNode)startPath.getLastPathComponent();
    DefaultMutableTreeNode node=startNode.getFirstLeaf();

    
    // If the start leaf is the last one in the tree, the search starts at firstLeaf. If it is also
    // the first leaf, it is the only leaf and null is returned.
    if (node.getNextLeaf()==null) {
        if (firstLeaf==node) {
            if (debug)System.err.println("  no next leaf");
            return null;
        }
        if (debug)System.err.println("  node = firstNode");
        node=firstLeaf;
    }
    TreePath path=new TreePath(node.getPath());
    

    
    TreePath found=  findPathInRange(searchText,path, node, null);
    if (debug) {
        System.err.println("NextRow : " + found);
    }
    
    if (found!=null) {
        if (debug) {System.err.println("  found at " + found);}
        return found;
    }
    
    boolean resetedToZero=true;
    // Second pass: from firstLeaf up to the start leaf, which is not included. Together with the
    // first pass, every leaf is checked once.
    return findPathInRange(searchText,new TreePath(firstLeaf.getPath()), firstLeaf,node);
     
  }
  /**
   * Walks the leaves in order with getNextLeaf, starting at node and stopping at end (not
   * included) or after the last leaf. It keeps path in step with node and returns the path of the
   * first leaf whose text starts with searchText. The match is case-sensitive, and null means no
   * match.
   */
  TreePath findPathInRange
  (String searchText,TreePath path,DefaultMutableTreeNode node ,DefaultMutableTreeNode end){

        if (debug) {
        System.err.println(
          "searchHalf for "
            + searchText
            + " starting at row "
            + path);
          }

        while (node!=null && node!=end) {
           
          String nodeStr;
          // Style rules are matched on their selector text; every other node is matched on its
          // user object's toString.
          if (node.getUserObject() instanceof CSSStyleRule) {
            nodeStr =
              ((CSSStyleRule) node.getUserObject()).getSelectorText();
          } else {
              nodeStr = node.getUserObject().toString();
          }
          if (debug) {
            System.err.println("  checking " + nodeStr+ " at row="+path);
          }

          // Leaves with an empty name are skipped.
          if (nodeStr != null && (nodeStr.length() != 0)) {
            if (nodeStr.startsWith(searchText)) {
                if (debug) {
                    System.err.println("RETURN " + path);
                }
                return path;
            }
          }
            node = node.getNextLeaf();
            if (node!=null) {
                path=new TreePath(node.getPath());
            }	
        }
      return null;

  }
}
