/*
 * A scrollable list of items with a check box beside each, built from two parallel lists. One list
 * holds LCheckBoxItem state objects and is drawn as check boxes in the scroll pane's row header;
 * the other holds the item values in the viewport. Row i of one list is paired with row i of the
 * other, and the click handlers and both accessor methods index them that way. A single click on a
 * box, or a double click on an item, toggles that row. Callers read or preset the checked values
 * through getCheckedObjects and setCheckedObjects.
 */
package com.zalbenix.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;

public class CheckBoxListPanel extends JPanel
{
  SearchableSortedList checkBoxList;
  SearchableSortedList itemList; 
  
  public CheckBoxListPanel(String[] listItems)
  {
    setLayout( new BorderLayout() );  
    // Creates one unchecked state object per item, so both lists start the same length.
    checkBoxList = new SearchableSortedList( createItems(listItems.length) );  
    itemList = new SearchableSortedList( listItems );  
    itemList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    // Double-clicking an item toggles its check box
    itemList.addMouseListener(new MouseAdapter()
    {
      public void mouseClicked(MouseEvent e)
      {
        if (e.getClickCount() != 2)
        {
          return;
        }
        
        int index = itemList.locationToIndex(e.getPoint());
        if (index<0)
        {
          return;
        }
        
        // The index of the double-clicked item selects the state object at the same position in
        // the other list.
        LCheckBoxItem item = (LCheckBoxItem)checkBoxList.getModel().getElementAt(index);
        item.setChecked(!item.isChecked());
        checkBoxList.repaint();
      }
    });
    
    checkBoxList.setCellRenderer( new LCheckBoxRenderer() );
    checkBoxList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
    checkBoxList.addMouseListener(new MouseAdapter()
    {
      
      public void mouseClicked(MouseEvent e)
      {
        int index = checkBoxList.locationToIndex(e.getPoint());
        if (index<0)
        {
          return;
        }
        LCheckBoxItem item = (LCheckBoxItem) checkBoxList.getModel().getElementAt(index);
        item.setChecked( !item.isChecked() );
        // Selecting the matching item row moves the highlight to the row whose box was clicked.
        itemList.setSelectedIndex(index);
        checkBoxList.repaint();
      }
      
    });
    // The check boxes sit in the row header beside the item list
    JScrollPane scp = new JScrollPane();
    scp.setRowHeaderView(checkBoxList);
    scp.setViewportView(itemList);
    // Both lists share the same fixed 20-pixel row height, so each box stays level with its item
    // while the row header scrolls along with the viewport.
    itemList.setFixedCellHeight(20);
    checkBoxList.setFixedCellHeight( itemList.getFixedCellHeight() );
    checkBoxList.setFixedCellWidth(20);
    add( scp );
    setVisible(true);
  }
  private LCheckBoxItem[] createItems(int size)
  {
    LCheckBoxItem[] cbItems = new LCheckBoxItem[size];
    for (int i=0; i<size; i++)
    {
      cbItems[i] = new LCheckBoxItem(); 
    }
    return cbItems;
  }
  

  public Object[] getCheckedObjects()
  {
    
    // Collects the values of checked rows in row order; for example, items [a,b,c] with b and c
    // checked give [b,c].
    Vector v = new Vector();
    
    for (int i=0; i< checkBoxList.getModel().getSize(); i++)
    {
      LCheckBoxItem item = (LCheckBoxItem) checkBoxList.getModel().getElementAt(i);
      if ( item.isChecked() )
      {
        v.addElement( itemList.getModel().getElementAt(i) );
      } 
    }
    Object[] objects = new Object[v.size()];
    v.copyInto(objects);
    return objects;
  }

  public void setCheckedObjects(Object[] objects)
  {
    // Only adds checks and never clears one. Null entries are skipped, and an object equal to
    // several items checks each of them.
    for (int i=0; i<objects.length; i++)
    {
      Object o = objects[i];
      for (int j=0; j<itemList.getModel().getSize(); j++)
      {
        Object oj = itemList.getModel().getElementAt(j);
        if ( o!=null &&  o.equals(oj) )
        {
          if (!((LCheckBoxItem) checkBoxList.getModel().getElementAt(j)).isChecked())
          {
            ((LCheckBoxItem) checkBoxList.getModel().getElementAt(j)).setChecked(true);
          }
        }
      }
    }
  }
  
  
  class LCheckBoxItem
  {
    private boolean checked;
    public LCheckBoxItem() { checked=false; }
    public boolean isChecked() { return checked; }
    public void setChecked(boolean c) { checked=c; }
  }
  
  /**
   * One check box object is reused to paint every row. It shows the row's checked state and
   * ignores selection and focus.
   */
  class LCheckBoxRenderer extends JCheckBox implements ListCellRenderer
  {
    public LCheckBoxRenderer() 
    {
      setBackground( UIManager.getColor("List.textBackground") );
      setForeground( UIManager.getColor("List.textForeground") );
    }

    public Component getListCellRendererComponent(JList list,
                                                Object value,
                                                int index,
                                                boolean isSelected,
                                                boolean cellHasFocus)
    {
    
      setSelected( ((LCheckBoxItem)value).isChecked() );
      return this;
    }
   
  }

}
