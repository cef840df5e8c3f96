/*
 * Table cell renderer that draws a cell with one of three buttons. It uses this button with a
 * square icon when no state is stored, or an on or off button with a tri-state icon. toggleState
 * keeps at most one stored state and cycles it between 1 and 2; getState reports 0, 1 or 2. The
 * stored state and the pressed look are looked up by the cell's column.
 */
package com.zalbenix.ui;

import java.awt.Component;
import java.awt.Insets;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class TriStateButtonRenderer extends JButton implements TableCellRenderer
{
  int selectedRow=-1;
  /**
   * After toggleState this holds at most one entry, mapping an Integer key to state 1 or 2.
   */
  Hashtable rowStates=new Hashtable();
  JButton onButton;
  JButton offButton;

  public TriStateButtonRenderer()
  {
    setMargin(new Insets(0,0,0,0));
    setHorizontalTextPosition(SwingConstants.LEFT);
    setIcon(new SquareIcon());

    onButton=new JButton();
    onButton.setMargin(new Insets(0,0,0,0));
    onButton.setHorizontalTextPosition(SwingConstants.LEFT);

    offButton=new JButton();
    offButton.setMargin(new Insets(0,0,0,0));
    offButton.setHorizontalTextPosition(SwingConstants.LEFT);

    // Icons are set here and again after each look-and-feel change through updateUI.
    refreshIcons();
  }

  private void refreshIcons()
  {
    // These null checks are needed because the JButton constructor calls updateUI before these
    // fields are assigned.
    if(offButton != null)
    {
      offButton.setIcon(new TriStateIcon(0,false,false));
      offButton.setPressedIcon(new TriStateIcon(0,false,true));
    }

    if(onButton != null)
    {
      onButton.setIcon(new TriStateIcon(1,false,false));
      onButton.setPressedIcon(new TriStateIcon(1,false,true));
    }
  }

  public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean hasFocus,int row,int column)
  {
    JButton button=this;
    Object stateValue=rowStates.get(new Integer(column));
    if(stateValue != null)
    {
      if( ((Integer) stateValue).intValue() == 1)
      {
        button=onButton;
      }
      else
      {
        button=offButton;
      }
    }

    button.setText((value==null) ? "" : value.toString());

    boolean isPressed=(column==selectedRow);
    // Setting pressed and armed together makes the button paint pushed down.
    button.getModel().setPressed(isPressed);
    button.getModel().setArmed(isPressed);

    return button;
  }

  public void setSelectedRow(int row)
  {
    this.selectedRow=row;
  }

  public void toggleState(int row)
  {
    // -1 clears every stored state; other negative values are ignored.
    if(row==-1)
    {
      rowStates.clear();
      return;
    }
    else if(row<0)
      return;

    Integer mode=null;
    Object stateValue=rowStates.get(new Integer(row));
    if(stateValue==null)
    {
      // A new key starts at 1, and an existing one flips between 1 and 2; for example, three calls
      // give 1, 2, 1.
      mode=new Integer(1);
    }
    else
    {
      if( ((Integer) stateValue).intValue() == 1)
      {
        mode=new Integer(2);
      }
      else
      {
        mode=new Integer(1);
      }
    }

    // Clearing first means toggling a new key drops the state of the previous one.
    rowStates.clear();
    rowStates.put(new Integer(row),mode);
  }

  public int getState(int row)
  {
    Object stateValue=rowStates.get(new Integer(row));
    if(stateValue==null)
      return 0;
    else if( ((Integer) stateValue).intValue() == 1)
      return 1;
    else
      return 2;
  }

  public void updateUI()
  {
    super.updateUI();
    if(onButton != null)
      onButton.updateUI();

    if(offButton != null)
      offButton.updateUI();

    refreshIcons();
  }
}
