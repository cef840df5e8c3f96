package com.zalbenix.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;

/**
 * A small panel that allows you to add, edit, and delete items from
 * a list.  These actions are controlled by <code>JButton</code>s placed
 * to the right of the list.  You can also add extra buttons so you
 * can perform other actions on the list.
 * <p>The class is comprised from the following elements:
 * <ul>
 *  <li>a titled border
 *  <li>scroll panel with list inside (set list data using setListData() method)
 *  <li>some buttons (edit, new, del) that allow to manipulate list data
 *  <li>some custom buttons (set using addButtons method())
 * </ul>
 * <p>This class handles Strings by default. This can be customized by overriding 
 * methods like askForNewItem(), askToEditItem(), and make from such customized
 * class a super class for other one. 
 */
public abstract class ListEditPanel extends JPanel implements ActionListener, LocaleListener, ListSelectionListener {

  protected JList list;
  protected JScrollPane scrollPane;
  
  protected JButton addButton;
  protected JButton editButton;
  protected JButton deleteButton;

  protected TitledBorder border;
  
  protected String title;
  protected String prompt;
  protected String editTitle;
  protected String newTitle;
  protected String deleteTitle;
  protected String deleteMessagePrefix;
  protected String okText;
  protected String cancelText;
  
  protected boolean dirty = false;
  
  protected GridBagConstraints constraints;
  protected GridBagLayout layout;

  boolean initialized = false;

  /** Constructor */
  public ListEditPanel() {

    // The title starts empty and the buttons get no text here; localeChanged is the method meant
    // to fill in the localized strings.
    border = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"");
    setBorder(border);
    layout = new GridBagLayout();
    setLayout(layout);
    
    // One constraints object is shared by every add call. GridBagLayout copies it on add, so a
    // later change only affects components added after that change.
    constraints = new GridBagConstraints();
    constraints.gridx = 0;
    constraints.gridy = 0;
    // The list fills every row of column 0 and takes all the extra space, so the button column
    // keeps its natural width.
    constraints.gridheight = GridBagConstraints.REMAINDER;
    constraints.weightx = 1.0;
    constraints.weighty = 1.0;
    constraints.insets.top = 5;
    constraints.insets.left = 5;
    constraints.insets.bottom = 5;
    constraints.insets.right = 5;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.anchor = GridBagConstraints.NORTHWEST;
    
    // This runs inside the constructor, before any subclass fields are initialized, so an override
    // of createList must not rely on its own instance fields.
    list = createList(new DefaultListModel());
    list.addListSelectionListener(this);
    list.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // A double click acts like the Edit button, but only while Edit is enabled and a row is
        // selected.
        if (e.getClickCount() == 2
            && editButton.isEnabled()
            && list.getSelectedIndex() >= 0) {
          // This goes through actionPerformed, so a subclass that overrides it sees a double click
          // exactly like a button press.
          actionPerformed(new ActionEvent(editButton, 0, editButton.getActionCommand()));
        }
      }
    });
    scrollPane = new JScrollPane(list);
    scrollPane.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
    add(scrollPane,constraints);
    // From here on, buttons are centred and stretched to the width of the column.
    constraints.anchor = GridBagConstraints.CENTER;
    constraints.fill = GridBagConstraints.HORIZONTAL;

    // Build the button panel.
    addButton = new JButton();
    addButton.addActionListener(this);
    // Buttons sit in column 1, one row each, and take no extra space.
    constraints.gridx = 1;
    constraints.gridheight = 1;
    constraints.weightx = 0;
    constraints.weighty = 0;
    add(addButton,constraints);
    
    editButton = new JButton();
    editButton.addActionListener(this);
    constraints.gridy = 1;
    add(editButton,constraints);
    
    deleteButton = new JButton();
    deleteButton.addActionListener(this);
    // Delete gets the spare vertical space with a NORTH anchor and a larger top gap, which sets it
    // apart from Add and Edit.
    constraints.anchor = GridBagConstraints.NORTH;
    constraints.weighty = 2;
    constraints.gridy = 2;
    constraints.insets.top = 10;
    add(deleteButton,constraints);
  }

  protected JList createList(ListModel model) {
     return new JList(model);
  }

  /** Adds buttons */
  public void addButtons(AbstractButton[] buttons) {
    // Only the first call has any effect; every later call is ignored.
    if(initialized)
      return;
    initialized = true;
    constraints.anchor = GridBagConstraints.SOUTH;
    constraints.fill= GridBagConstraints.HORIZONTAL;
    constraints.gridx = 1;
    // gridy is increased before each add, so the first custom button lands in row 4, the next in
    // row 5, and so on.
    constraints.gridy = 3;
    constraints.gridheight = 1;
    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.insets.top = 5;

    for(int i=0;i<buttons.length;i++) {
      constraints.gridy++;
      add(buttons[i],constraints);
      // Custom buttons also report to actionPerformed, which acts only on the three built-in
      // buttons; a subclass must override it to handle them.
      buttons[i].addActionListener(this);
    }
  }
  
  /** Invoked when an action occurs */
  public void actionPerformed(ActionEvent e) {
    // getSelectedIndex is -1 when nothing is selected; editItem and deleteItem then do nothing.
    int index = list.getSelectedIndex();
    if (e.getSource() == addButton) {
      addItem();
    } else if (e.getSource() == editButton) {
      editItem(index);
    } else if (e.getSource() == deleteButton) {
      deleteItem(index);
    }
  }

  /** Prompt the user for a item to add to the list. Override this method to
   * provide a richer UI for adding items. */
  protected Object askForNewItem() {
    // With no selection values, showInputDialog returns the typed String, or null on cancel.
    String s = JOptionPane.showInputDialog(this, prompt, title,
                  JOptionPane.QUESTION_MESSAGE);
    // Empty input counts as a cancel, so blank items are never added.
    if ("".equals(s)) {
      s = null;
    }
    return s;
  }

  /** Add a item to the list. Will be added only if askForNewItem() does
   * not return null and this item isn't already in
   * the list.
   *
   * @return true if the item was added, false otherwise
   */
  protected boolean addItem() {
    Object item = askForNewItem();
    // DefaultListModel.indexOf compares with equals, so an item equal to an existing one is
    // rejected.
    if (item != null
        && !containsItem(item)) {
      // Every model cast here requires a DefaultListModel. setListData and the constructor install
      // one; any other model set through getList throws ClassCastException.
      DefaultListModel model = (DefaultListModel)list.getModel();
      model.addElement(item);
      dirty = true;
      return true;
    }
    return false;
  }

  /** @return true if the list contains the item object, false otherwise */
  protected boolean containsItem(Object item) {
    DefaultListModel model = (DefaultListModel)list.getModel();
    return model.indexOf(item) != -1;
  }

  /** Prompt the user to edit a item in a list. The result must be either a String
   * or null. The String value will replace the current value in the list. If
   * null is returned,
   * it will be ignored. Override this method to perform richer editing, and to
   * validate your user's input.
   * <p>
   * The item argument is the current value in the list.
   *
   * @param The current item in the list
   * @return a String representing the new item for the list, or null.
   */
  protected Object askToEditItem(Object item) {
    // The item's toString becomes the starting text, so the item must not be null.
    String value = item.toString();
    JTextField box = new JTextField(value);
    Object contents[] = { okText, cancelText };
    int val = JOptionPane.showOptionDialog(this, box,
              editTitle,
              JOptionPane.OK_CANCEL_OPTION,
              JOptionPane.QUESTION_MESSAGE, null,
              contents, contents[0]);
    // 0 is the index of okText in the options. Cancel, or closing the dialog (-1), returns null.
    if(val==0)
      return box.getText();
    else
      return null;
  }

  /** Edit a item in a list. The item will be edited only if
   * askToEditItem(item)
   * returns a non-null value. The list will be updated with the new item. Also sets
   * "dirty" to true.
   * <p>The index argument is ignored if < 0;</p>
   *
   * @param The index in the list.
   * @return true if the item was edited, false otherwise.
   */
  protected boolean editItem(int index) {
    if(index < 0)
      return false;
    DefaultListModel model = (DefaultListModel)list.getModel();
    Object oldItem = model.getElementAt(index);
    Object newItem = askToEditItem(oldItem);
    if (newItem != null) {
      model.setElementAt(newItem,index);
      dirty = true;
      return true;
    }
    return false;
  }

  /** Prompt the user for <i>permission</i> to delete a item in the list.
  *
  * <p>The index argument is ignored if < 0;</p>
  *
  * @param The index of the item in the list
  * @return true if the item was deleted, false otherwise
  */
  protected boolean deleteItem(int index) {
    if(index < 0)
      return false;
    DefaultListModel model = (DefaultListModel)list.getModel();
    // For example, the prefix "Delete" and the item "foo" give the message "Delete: foo".
    int option = JOptionPane.showConfirmDialog(this,
                   deleteMessagePrefix
                   +": "+model.getElementAt(index).toString(),
                   deleteTitle,
                   JOptionPane.YES_NO_OPTION,
                   JOptionPane.WARNING_MESSAGE);
    if(option == JOptionPane.YES_OPTION) {
      model.removeElementAt(index);
      dirty = true;
      return true;
    } else {
      return false;
    }
  }

  /** Update all localized strings of this panel.
   * <p>After the call of translation you should repaint the list box. 
   */
  public abstract void localeChanged(LocaleEvent l);
  
  /** Set the list data. This resets the dirty flag to false.
   */
  public void setListData(Vector elements) {
    // The elements are copied into a fresh model, so later changes to the given Vector do not show
    // up in the list.
    DefaultListModel model = new DefaultListModel();
    for(int i=0;i<elements.size();i++)
      model.addElement(elements.elementAt(i));
    list.setModel(model);
    // A newly loaded list counts as unmodified until the next add, edit or delete.
    dirty = false;
  }

  /** Get the list data */
  public Vector getListData() {
    DefaultListModel model = (DefaultListModel)list.getModel();
    // This returns a new Vector each time; changing it does not change the list.
    Vector items = new Vector();
    for(Enumeration e = model.elements();e.hasMoreElements();)
      items.addElement(e.nextElement());
    return items;
  }
  public JList getList() { return list; }
  
  /** Determine if the list is dirty */
  public boolean isDirty() {
    return dirty;
  }
  /**
   * This listener is registered on the list in the constructor and does nothing here; subclasses
   * can override it, for example to enable buttons per selection.
   */
  public void valueChanged(ListSelectionEvent e) {}
}
