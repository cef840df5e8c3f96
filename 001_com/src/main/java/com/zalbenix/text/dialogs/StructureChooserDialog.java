package com.zalbenix.text.dialogs;

import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.BaseTreeCellRenderer;
import com.zalbenix.ui.RadioTreeNode;
import com.zalbenix.ui.SearchTree;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.MandatorySequence;
import com.zalbenix.xml.VectorHolder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

public class StructureChooserDialog extends JDialog implements LocaleListener
{
  Insets padding = new Insets(6, 6, 6, 6);
  
  public
  StructureChooserDialog(Frame owner, Vector elements, String title, 
                        EditableStyleSheet attributes,
                        ResourcesSource resources)
  {
    super(owner, true);
    this.owner = owner;
    this.resources = resources;
    this.attributes = attributes;    
    root = new DefaultMutableTreeNode(title);
    buildTree(root, elements);
    tree = new SearchTree(root)
    {
     // the BasicTreeUI installs its own key handler, but only 
     // in the function updateUI() which is called in the 
     // constructor of javax.swing.JTree. Therefore, 
     // overriding the call addKeyListener seems to be a sure way
     // to prevent the installation of that key handler
     // from having any effect.
      public void addKeyListener(KeyListener l)
      {
        if (l instanceof BasicTreeUI.KeyHandler)
          return;
        super.addKeyListener(l);
      }
    };    
    tree.setCellRenderer(new MyRadioButtonRenderer());
    tree.getSelectionModel()
      .setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    tree.putClientProperty("JTree.lineStyle", "Angled");
    tree.addMouseListener(new NodeSelectionListener(tree));
    tree.addKeyListener(new TreeTyper());
    // getRowCount grows as rows expand, so this loop also reaches rows that appear during the loop
    // and ends with the whole tree expanded.
    for (int i = 0; i < tree.getRowCount(); i++)
      tree.expandRow(i);
    // This must run after the tree is built. Otherwise every radio node stays disabled as created.
    this.syncNodeStates();    // synchronize enabled states

    //Create and set up the content pane.
    JScrollPane scrollPane = new JScrollPane(tree);
    scrollPane.setBorder(BorderFactory.createEtchedBorder());    
    tree.attachTip(scrollPane);

    JPanel contentsPanel = new JPanel(new BorderLayout(8, 8));
    contentsPanel.add(scrollPane, BorderLayout.CENTER);

    titleLabel = new JLabel("", JLabel.LEFT);
    titleLabel.setBorder(new EmptyBorder(padding));
    contentsPanel.add(titleLabel, BorderLayout.NORTH);
    
    JPanel resultPane = new JPanel();
    GridBagLayout gb = new GridBagLayout();
    resultPane.setLayout(gb);
    GridBagConstraints c = new GridBagConstraints();
    c.insets = padding;
    c.anchor = GridBagConstraints.WEST;
    resultLabel = new JLabel();
    c.fill = GridBagConstraints.NONE;
    gb.setConstraints(resultLabel, c);
    resultPane.add(resultLabel);
    
    resultField = new JTextField();
    resultField.setEditable(false);
    updateResultField();
    c.gridx = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    gb.setConstraints(resultField, c);
    resultPane.add(resultField);
    contentsPanel.add(resultPane, BorderLayout.SOUTH);

    JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 
                                                   12, 8));
    ButtonActionListener buttonListener = new ButtonActionListener(root);
    buttonsPanel.setBorder(BorderFactory.createEtchedBorder());
    
    okButton = new JButton();
    // Enter in a component that does not consume it triggers OK through the default button.
    getRootPane().setDefaultButton(okButton);
    okButton.addActionListener(buttonListener);
    okButton.setActionCommand("ok");
    buttonsPanel.add(okButton);
    
    cancelButton = new JButton(); 
    cancelButton.setActionCommand("cancel");
    cancelButton.addActionListener(buttonListener);
    buttonsPanel.add(cancelButton);
    
    getContentPane().add(contentsPanel, BorderLayout.CENTER);
    getContentPane().add(buttonsPanel, BorderLayout.SOUTH);
    
    // The root label passed as title is appended to the localized dialog title.
    this.setTitle(localize("choosestructure.dialogtitle") + " " + title); 
    okButton.setText(localize("choosestructure.okbutton"));
    cancelButton.setText(localize("choosestructure.cancelbutton"));
    resultLabel.setText(localize("choosestructure.result.label"));
    titleLabel.setText(localize("choosestructure.title.label"));
    
    this.addKeyListener(new KeyAdapter() 
      {
        public void
        keyPressed(KeyEvent e) 
        {         
          // Both keys close the dialog at once. Any other key leaves it open.
          if ((e.getKeyCode() == KeyEvent.VK_ESCAPE)) 
          {
            result = "cancel";
            dispose();
          }
          else if ((e.getKeyCode() == KeyEvent.VK_ENTER)) 
          {
            result = "ok";
            dispose();
          }
        }
     });
    
    pack();
    // This fixed size replaces the size computed by pack().
    this.setSize(400, 450);
  }

  /**
    * Selects the first leaf of the tree, centers the dialog
    * on its owner, requests the focus for the tree
    * and calls the superclass's show() method.
    */
  public void
  show()
  {
    // Selecting the first leaf gives the keyboard search in findMatchingRow a starting row. All
    // rows are expanded, so the leaf has a row.
    setLocationRelativeTo(owner);
    DefaultMutableTreeNode firstNode = root.getFirstLeaf();
    if (firstNode != null)
    {
      int row = tree.getRowForPath(new TreePath(firstNode.getPath()));
      tree.setSelectionRow(row);
    }
    // super.show() blocks until a modal dialog closes. The focus request is therefore queued and
    // runs once the dialog is displayed.
    SwingUtilities.invokeLater(new Runnable() 
                               {
                                public void
                                run() {
                                  tree.requestFocus();
                                }
                             });
    super.show();
  }

   /* Looks up a localized string from the resources. */
  protected String 
  localize(String resourceName)
  {
    return resources.getResourceAsString(resourceName);
  }

  /**
    * builds a node structure from the ElementStructureElement objects
    * in the elements Vector (passed in).
    * This is the version of this method for the topmost vector,
    * it needs to check for the MandatorySequence element in the Vector.
    */
  protected void
  buildTree(DefaultMutableTreeNode parent, Vector elements)
  {
    // A lone MandatorySequence at the top level is unwrapped, so its elements appear directly
    // under the root instead of under an extra sequence node.
    if ((elements.size() == 1)
         && (elements.elementAt(0) instanceof MandatorySequence))
    {
      elements = ((MandatorySequence)elements.elementAt(0)).getElements();
    }
    DefaultMutableTreeNode child;
    for (int i=0; i<elements.size(); i++)
    {
      Object elt = elements.elementAt(i);
      // A sequence becomes a labelled node whose members are plain children. A MandatorySequence
      // that is not a sequence becomes one node holding the whole Vector, which describeElements
      // renders and collectMandatories expands element by element.
      if (elt instanceof MandatorySequence)
      {
        if (((MandatorySequence)elt).isSequence())
        {
          child = new DefaultMutableTreeNode(
                  localize("choosestructure.sequencelabel"));
          ButtonGroup g = new ButtonGroup();
          buildGroupedTree(child, ((MandatorySequence)elt).getElements(), g);
        }
        else // a child vector with isSequence() == false !
        {
          child = new DefaultMutableTreeNode(
                  ((MandatorySequence)elt).getElements());
        }
        parent.add(child);
      }
      else if (elt instanceof VectorHolder)
      {
        child = new DefaultMutableTreeNode(
                localize("choosestructure.choicelabel"));
        parent.add(child);
        Vector v2 = ((VectorHolder)elt).getItems();
        ButtonGroup g = new ButtonGroup();
        buildRadioTree(child, v2, g);
      }
      else if (elt instanceof ElementInfo)
      {
        // do we have a special name to display instead of the real name ?
        ElementInfo einfo = (ElementInfo)elt;
        // The special name is stored on the ElementInfo itself, so every node and the result field
        // that later show this element use it.
        Value val = attributes.getAttribute(einfo.getName(), 
                           EditableStyleSheet.SpecialName);
        if (val != null)
        {
          String specName = val.getValueAsString();
          if (specName != null)
            einfo.setSpecialName(specName);
        }
        child = new DefaultMutableTreeNode(elt);
        parent.add(child);
      }
    }
  }

  /**
    * create tree nodes from a Vector of MandatorySequence, VectorHolder
    * and ElementInfo objects as children of parent, and create
    * children of those nodes recursively. Nested sequences are
    * passed the same ButtonGroup, choices get a new one.
    */
  protected void
  buildGroupedTree(DefaultMutableTreeNode parent, Vector vec, ButtonGroup grp )
  {
    DefaultMutableTreeNode child;
    for (int i=0; i<vec.size(); i++)
    {
      Object o = vec.elementAt(i);
      if (o instanceof MandatorySequence)
      {
        if (((MandatorySequence)o).isSequence())
        {
          child = new DefaultMutableTreeNode(
                  localize("choosestructure.sequencelabel"));
          buildGroupedTree(child, ((MandatorySequence)o).getElements(), grp);
        }
        else
          child = new DefaultMutableTreeNode(
                  ((MandatorySequence)o).getElements());
        parent.add(child);
      }
      else if (o instanceof VectorHolder)
      {
        child = new DefaultMutableTreeNode(
                localize("choosestructure.choicelabel"));
        parent.add(child);    
        Vector v2 = ((VectorHolder)o).getItems();
        ButtonGroup g = new ButtonGroup();
        buildRadioTree(child, v2, g);
      }
      else if (o instanceof ElementInfo)
      {
        // do we have a special name to display instead of the real name ?
        ElementInfo einfo = (ElementInfo)o;
        Value val = attributes.getAttribute(einfo.getName(), 
                                 EditableStyleSheet.SpecialName);
        if (val != null)
        {
          String specName = val.getValueAsString();
          if (specName != null)
            einfo.setSpecialName(specName);
        }
        child = new DefaultMutableTreeNode(o);
        parent.add(child);
      }
      else
        System.err.println("bogus in vector[" + i + "]" + o);
    }  
  }
  
  /**
    * walk the children in vec, create a RadioTreeNode for each of them
    * with the first one selected, and add it to grp.
    * Sequences and choices get their children built recursively
    * below the created node, each with a new ButtonGroup.
    */
  protected void
  buildRadioTree(DefaultMutableTreeNode parent, Vector vec, ButtonGroup grp)
  {
    // Only the alternative at index 0 starts selected, so every choice has a default pick. An
    // empty vec adds no radio nodes.
    for (int i=0; i<vec.size(); i++)
    {
      Object o = vec.elementAt(i);
      if (o instanceof MandatorySequence)
      {
        if (!((MandatorySequence)o).isSequence())
        {
          RadioTreeNode child = createRadioNode(
                  ((MandatorySequence)o).getElements(), (i==0)); // select first
          child.addToGroup(grp);
          parent.add(child);
        }
        else
          {
          // A sequence alternative keeps its members as plain children. Choices nested inside it
          // get radio nodes with a radio ancestor, so isRootOfGroup is false for them.
          RadioTreeNode child = createRadioNode(
                  localize("choosestructure.sequencelabel"), (i==0)); // select first
          child.addToGroup(grp);
          parent.add(child);
          ButtonGroup radioGroup = new ButtonGroup();
          buildGroupedTree(child, ((MandatorySequence)o).getElements(), 
                                  radioGroup);
        }
      }
      else if (o instanceof VectorHolder)
      {
        RadioTreeNode child = createRadioNode(
                localize("choosestructure.choicelabel"), (i==0));// select first
        child.addToGroup(grp);
        parent.add(child);
        ButtonGroup g = new ButtonGroup();
        Vector v2 = ((VectorHolder)o).getItems();
        buildRadioTree(child, v2, g);
      }
      else if (o instanceof ElementInfo)
      {
        // do we have a special name to display instead of the real name ?
        ElementInfo einfo = (ElementInfo)o;
        Value val = attributes.getAttribute(einfo.getName(), 
                                   EditableStyleSheet.SpecialName);
        if (val != null)
        {
          String specName = val.getValueAsString();
          if (specName != null)
            einfo.setSpecialName(specName);
        }
        RadioTreeNode child = createRadioNode(o, (i==0));  // select first
        parent.add(child);
        child.addToGroup(grp);
      }
    }
  }

  /**
    * create a string of comma-separated elements in the vector.
    */
  protected String
  describeElements(Vector vec)
  {
    // An empty Vector yields placeholder text instead of an empty string.
    if (vec.size() == 0)
      return "[leave empty] empty (probably a recursive dtd)";
    StringBuffer buf = new StringBuffer();

    for (int i=0; i<vec.size(); i++)
    {
      if (vec.elementAt(i) instanceof MandatorySequence)
      {
        // We should never see this, if the sequence structure is filled
        // recursively. (But still doesn't hurt to write the code...)
        System.err.println("ElementStructureSequence object in createDisplayString !!");
        buf.append(describeElements(((MandatorySequence)vec.elementAt(i)).
                                    getElements()));
      }
      else if (vec.elementAt(i) instanceof ElementInfo)
      {
        ElementInfo einfo = (ElementInfo)vec.elementAt(i);
        // The separator goes before every element except index 0. For example, elements a and b
        // give "a, b".
        if (i>0)
          buf.append(", ");
        if (einfo.getSpecialName() != null)
          buf.append(einfo.getSpecialName());
        else 
          buf.append(einfo.getName());
      }
    }
    return buf.toString();
  }
  
  
  class NodeSelectionListener extends MouseAdapter
  {
    JTree tree;
    
    NodeSelectionListener(JTree tree)
    {
      this.tree = tree;
    }

    public void
    mouseClicked(MouseEvent e)
    {
      int x = e.getX();
      int y = e.getY();
      int row = tree.getRowForLocation(x, y);
      // A double click accepts the dialog wherever it lands. It does not select the clicked row
      // first.
      if (e.getClickCount() == 2)
      {
        result = "ok";
        dispose(); 
      }
      else
      {
        selectRow(row);
      }
    }
  }
  
  /**
    * update the display in the bottom text field from the current
    * tree selection
    */
  protected void
  updateResultField()
  {
    Vector mand = getMandatories();
    // The empty case is checked here so the field shows nothing instead of describeElements'
    // placeholder text.
    if (mand.size() == 0)
      this.resultField.setText("");
    else
      this.resultField.setText(describeElements(mand));
  }

  /**
    * collect information about a node and add it to the collector vector
    * passed in.
    * Actually, there's 3 different things to handle:
    * - if the user object of the node is a ElementInfo, add the ElementInfo
    * - if the user object is a Vector, add all of its elements
    * - otherwise, add the node's string representation.
    */
  protected void
  collectMandatories(Vector collector, DefaultMutableTreeNode node)
  {
    if (node.getUserObject() instanceof Vector)
    {
      // Collect all the children of this vector,
      // add 'em all to the collector vector, then return
      // without adding the node itself.
      TreeNode[] pathToRoot = node.getPath();
      // The last path element is the node itself, so vec is this node's own user object.
      Vector vec = (Vector)(
           (DefaultMutableTreeNode)(pathToRoot[pathToRoot.length - 1])
                                   ).getUserObject();
      for (int j = 0; j<vec.size(); j++)
        collector.addElement(vec.elementAt(j));
      return;
    }
    if (node.getUserObject() instanceof ElementInfo)
      collector.addElement(node.getUserObject());
    else
    {
      // A leaf with a String user object, such as an empty sequence or choice label, is still
      // collected as its text.
      System.err.println("getMandatories found String "
                        + node.toString());
      collector.addElement(node.toString());
    }
  }
  
  /**
    * Walk through the tree, collect all objects from selected nodes which
    * are valid in the parse tree. 
    * This can not simply walk the JTree's elements, because a simple JTree
    * only uses a 'selected' status, but it misses the state of the
    * radio nodes on the path to each node. 
    * That's why isPathEnabled() is checked as well.
    */
  public Vector 
  getMandatories()
  {
    Vector retval = new Vector();
    // Depth-first enumeration yields leaves before their parents, so the collected order follows
    // the tree left to right.
    Enumeration e = root.depthFirstEnumeration();
    while (e.hasMoreElements())
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
      if (node instanceof RadioTreeNode)
      {
        RadioTreeNode rnode = (RadioTreeNode)node;
        if (rnode.isSelected() && isPathEnabled(rnode) && rnode.isLeaf())
          collectMandatories(retval, rnode);
      }
      else
      {
        // getPath ends with the node itself, so this tests whether the current node is a leaf.
        // Inner plain nodes such as sequence labels are never collected.
        TreeNode[] pathToRoot = node.getPath();
        if (pathToRoot[pathToRoot.length - 1].isLeaf() 
            && isPathEnabled(node))
        {
          collectMandatories(retval, node);
        }
      }
    }
    return retval;
  }

  /**
    * get all the RadioTreeNode nodes in the tree. For each of them, call 
    * setEnabled() with the result of calling isPathEnabled().
    * Together with the subtreeListener, that should set up 
    * proper 'enabled' states.
    */
  protected void
  syncNodeStates()
  {
    Enumeration e = root.depthFirstEnumeration();
    while (e.hasMoreElements())
    {
      DefaultMutableTreeNode node = (DefaultMutableTreeNode)e.nextElement();
      // Depth-first order visits children before parents. Each node's state depends only on the
      // selected flags of itself and its ancestors, so the order does not matter here.
      if (node instanceof RadioTreeNode)
      {
        ((RadioTreeNode)node).setEnabled(isPathEnabled(node));
        // the root nodes of each group are always enabled
        if (isRootOfGroup(node))
          ((RadioTreeNode)node).setEnabled(true);
      }
    }
  }
  
  /**
    * checks if this node is a RadioNode and a root of a group,
    * which in other words means it isn't a RadioNode which has 
    * a parent of type RadioNode.
    */
  protected boolean
  isRootOfGroup(TreeNode node)
  {
    if (node instanceof RadioTreeNode)
    {
      // Any radio ancestor makes this a nested alternative. Only radio nodes with no radio
      // ancestor count as group roots and stay enabled.
      while ((node = node.getParent()) != null)
      {
        if (node instanceof RadioTreeNode)
          return false;
      }
      return true;
    }
    else
      return false;
  }
    
  /**
    * walks the tree up to the root, returns false if the node or any of
    * its parent nodes is a RadioNode which is not selected
    */
  protected boolean
  isPathEnabled(TreeNode node)
  {
    // Recursion runs up to the root. A plain node is enabled unless some radio ancestor is
    // unselected. For example, a leaf under the second alternative of a choice whose first
    // alternative is selected yields false.
    if ((node instanceof RadioTreeNode) && !((RadioTreeNode)node).isSelected())
      return false;
    TreeNode parent = node.getParent();
    if (parent == null)
      return true;
    else
      return isPathEnabled(parent);
  }
  
  /**
    * This is the ActionListener which belongs to the buttons
    */
  class ButtonActionListener implements ActionListener
  {
    DefaultMutableTreeNode root;
    
    ButtonActionListener(DefaultMutableTreeNode root)
    {
      this.root = root;
    }

    /**
      * This is called when one of the dialog buttons is hit.
      * Records which button was hit and closes the dialog.
      */
    public void 
    actionPerformed(ActionEvent e)
    {
      // Any other command leaves result unchanged, but the dialog still closes.
      if ("cancel".equals(e.getActionCommand()))
        result = "cancel";
      else if ("ok".equals(e.getActionCommand()))
        result = "ok";
      dispose();
    }
  }
  
  public String
  getResult()
  {
    return result;
  }

 /* LocaleListener implementation. */
  public void 
  localeChanged(LocaleEvent ev)
  {
    // This title omits the root label that the constructor appends.
    this.setTitle(localize("choosestructure.dialogtitle"));
    okButton.setText(localize("choosestructure.okbutton"));
    cancelButton.setText(localize("choosestructure.cancelbutton"));
    resultLabel.setText(localize("choosestructure.result.label"));
    titleLabel.setText(localize("choosestructure.title.label"));
  }

  /**
    * reacts to the group children being selected
    * by calling setSubTreeEnabled with it's state flag set to the new state
    */
   class EnableSubTreeListener implements ItemListener
   {
     EnableSubTreeListener()
     {
     }

     public void
     itemStateChanged(ItemEvent e)
     {
       if (e.getItem() instanceof RadioTreeNode)
       {
         switch (e.getStateChange())
         {
           case ItemEvent.SELECTED:
             setSubtreeEnabled((TreeNode)(e.getItem()), true);
             break;
           case ItemEvent.DESELECTED:
             setSubtreeEnabled((TreeNode)(e.getItem()), false);
             break;
         }
       }
     }
   }
  
  EnableSubTreeListener subTreeListener = new EnableSubTreeListener();
  
   /**
     * create and return a RadioTreeNode with the subTreeEnableListener
     * already installed
     */
   protected RadioTreeNode 
   createRadioNode(Object o, boolean selected)
   {
     // Nodes start disabled. syncNodeStates enables them after the whole tree exists, because
     // enabling depends on the selection state of ancestors built earlier.
     RadioTreeNode retval = new RadioTreeNode(o);
     retval.setSelected(selected);
     retval.setEnabled(false);
     retval.addItemListener(subTreeListener);
     return retval;
   } 
   
   /**
     * walk the entire subtree recursively, enable/disable all RadiTreeNode
     * nodes to the given enableState value.
     */
   protected void
   setSubtreeEnabled(TreeNode node, boolean enableState)
   {
     // This recurses through the whole subtree, past nested radio nodes too. Enabling one
     // alternative enables every radio node below it whatever its own selection. getMandatories
     // still filters by isPathEnabled.
     for (int i=0; i<node.getChildCount(); i++)
     {
       TreeNode child = node.getChildAt(i);
       if (child instanceof RadioTreeNode)
         ((RadioTreeNode)child).setEnabled(enableState);
       setSubtreeEnabled(child, enableState);
     }
   }

  /**
   * custom renderer-class (necessary anyway to display the name
   * for an ElementInfo object)
   */
  public class MyRadioButtonRenderer extends BaseTreeCellRenderer
  {
    public
    MyRadioButtonRenderer()
    {
    }

    public Component 
    getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
                                 boolean expanded, boolean leaf, int row, 
                                 boolean hasFocus)
    {
      super.getTreeCellRendererComponent(tree, value, selected, expanded,
                                           leaf, row, hasFocus);
      if ((value instanceof DefaultMutableTreeNode) 
           || (value instanceof RadioTreeNode))
      {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        if (node.getUserObject() instanceof Vector)
          setText(describeElements((Vector)node.getUserObject()));
       else
          node.getUserObject().toString();
      }
      else
      {
        value.toString();
      }
      return this;
    }
  }
  
  /**
   * Pull the node in the given row into 'setSelected(true)' state
   * if it is an enabled RadioTreeNode, notify the tree model
   * and update the result field.
   */
  protected void
  selectRow(int row)
  {
    // row is -1 when a click misses every row or nothing is selected, and getPathForRow then
    // returns null.
    TreePath treePath = tree.getPathForRow(row);
    if (treePath == null)
      return;
    DefaultMutableTreeNode treeNode = 
      (DefaultMutableTreeNode)treePath.getLastPathComponent();
    // Only enabled radio nodes can be picked. Clicks on plain nodes or on disabled alternatives
    // change nothing.
    if ((treeNode instanceof RadioTreeNode) 
         && ((RadioTreeNode)treeNode).isEnabled())
    {
      ((RadioTreeNode)treeNode).setSelected(true);
      ((DefaultTreeModel)tree.getModel()).nodeChanged(treeNode);	
      // The result field is recomputed from the whole tree, because selecting one alternative can
      // enable or disable whole subtrees.
      updateResultField();
    }
  }

  JButton okButton;
  JButton cancelButton;
  JTextField resultField;
  JLabel titleLabel;
  JLabel resultLabel;
  
  public class TreeTyper extends KeyAdapter implements ActionListener
  {
    String typedPrefix = "";
    Timer resetTimer;
    
    TreeTyper()
    {
      // The timer restarts after every key press, so the prefix resets 2 s after the last key, not
      // the first.
      resetTimer = new Timer(2000, this);    
    }
    
    /**
      * the timer resetTimer calls this whenever the timer 
      * issued an timeout of 2s
      */
    public void
    actionPerformed(ActionEvent ev)
    {
      if (ev.getSource() == resetTimer)
      {
        typedPrefix = "";
        resetTimer.stop();
        tree.hideTip();
      }
    }

    public void
    keyPressed(KeyEvent ev)
    {
      char c = ev.getKeyChar();
      if (ev.getKeyCode() == KeyEvent.VK_BACK_SPACE)
      {
        // Backspace clears the whole prefix, not just the last character.
        typedPrefix = "";
        ev.consume();
      }
      else if (ev.getKeyCode() == KeyEvent.VK_SPACE)
      {
        // Space toggles nothing. It picks the radio node on the lowest selected row, as a click
        // would.
        int selectedRow = tree.getMaxSelectionRow();
	selectRow(selectedRow);
        ev.consume();
      }
      else if (Character.isLetterOrDigit(c))
      {
        // Keys accumulate in lowercase. For example, typing "T" then "i" searches for "ti" within
        // 2 s.
        typedPrefix = typedPrefix + Character.toLowerCase(c);
        int selectedRow = tree.getMaxSelectionRow();
        // getMaxSelectionRow returns -1 without a selection, and findMatchingRow then returns -1.
        int row = findMatchingRow(typedPrefix, selectedRow);
        if (row != -1)
        {
          // The selection is cleared before selectRow so the tree's own highlight moves together
          // with the radio state.
          tree.clearSelection();
          selectRow(row);
          TreePath treePath = tree.getPathForRow(row);	  
          tree.setSelectionPath(treePath);
          tree.scrollRowToVisible(row);
        }
        tree.showTip(typedPrefix);
        ev.consume();
      }
      else if (ev.getKeyCode() == KeyEvent.VK_ENTER) 
      {
        result = "ok";
        dispose();
        ev.consume(); 
      }
      else if (ev.getKeyCode() == KeyEvent.VK_ESCAPE) 
      {
        result = "cancel";
        dispose();
        ev.consume(); 
      }
      // This restarts even for keys not handled above, which keeps the current prefix alive.
      resetTimer.restart();
      return;
    }                                            
  }
  
  /**
    * Get the TreePath from row. Use the corresponding TreeNode as
    * 'startNode' for searchFrom() (or the first leaf, if that node
    * is the last leaf). If that fails, searchFrom(firstLeaf) up
    * to the start node.
    */
  protected int
  findMatchingRow(String prefix, int row)
  {
    int retval = 0;
    DefaultMutableTreeNode self = root.getFirstLeaf();
    TreePath tp = tree.getPathForRow(row);
    if (tp == null)
      return -1;
    DefaultMutableTreeNode node = 
        (DefaultMutableTreeNode)tp.getLastPathComponent();
    // From the last leaf the search wraps to the first leaf. If that is the same node, the tree
    // has one leaf and there is nothing else to find.
    if (node.getNextLeaf() == null)
    {
      if (self == node)
        return -1;
      node = self;
    }
    // search from the current selection
    tp = new TreePath(node.getPath());
    row = tree.getRowForPath(tp);
    // The search starts at the current node itself, so a longer prefix that still matches the
    // current leaf keeps it selected.
    retval = searchFrom(prefix, row, node, null);
    if (retval != -1)
      return retval;
    // if that fails, search from the first leaf up to the start node
    tp = new TreePath(self.getPath());
    row = tree.getRowForPath(tp);
    // The second pass covers the leaves before the start node. stopAt excludes the start node,
    // which the first pass already checked.
    return searchFrom(prefix, row, self, node);
  }

  /**
    * search for prefix, starting at node, and return
    * the current row in case that the current row's
    * node's userObject starts with prefix.
    * Use the string representation of the node's ElementInfo
    * or it's Vector.
    * 
    * Returns -1 on failure.
    */
  int 
  searchFrom(String prefix, int row, 
             DefaultMutableTreeNode node, DefaultMutableTreeNode stopAt) 
  {
    // Only leaves are visited, via getNextLeaf. Inner nodes such as choice labels never match.
    while (node != null && node != stopAt)
    {
      // determine the current node's string to search in
      String lookIn = null;
      if (node.getUserObject() instanceof Vector)
        lookIn = describeElements((Vector)node.getUserObject());
      else
        lookIn = node.getUserObject().toString();
      // compare the beginning of the node string with prefix.
      // if prefix is matched, return the row
      if ((lookIn != null) && (lookIn.length() != 0))
      {
        // The comparison ignores the case of the display string.
        if (lookIn.toLowerCase().startsWith(prefix))
        {
          return row;
        }
      }
      // prepare for next while iteration
      node = node.getNextLeaf();
      if (node != null)
      {
        TreePath tp = new TreePath(node.getPath());
        // The row is recomputed from the path, because leaf order and row numbers differ where
        // inner nodes occupy rows in between.
        row = tree.getRowForPath(tp);
      }
    }
    return -1;  
  }
  
  /**
   * The result stays "cancel" unless an OK path sets it, so closing the window any other way
   * reports cancel.
   */
  String result = "cancel";
  DefaultMutableTreeNode root;
  SearchTree tree;
  ResourcesSource resources;
  Frame owner;
  EditableStyleSheet attributes;
}
