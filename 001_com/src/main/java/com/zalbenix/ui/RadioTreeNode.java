/*
 * A tree node that carries its own JRadioButton, so the node can be selected, enabled and grouped
 * like a radio button. Selection and enabled state live only in that button. Adding several nodes
 * to one ButtonGroup with addToGroup makes selecting one node deselect the others. Item changes on
 * the button are fired again to this node's own listeners, with the node as both source and item.
 */
package com.zalbenix.ui;

import java.awt.ItemSelectable;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;
import javax.swing.tree.DefaultMutableTreeNode;

public class RadioTreeNode extends DefaultMutableTreeNode implements ItemSelectable
{

  protected JRadioButton radioButton;
  public RadioTreeNode() { this(null); }
  public RadioTreeNode(Object userObject) { this(userObject, true, false); }
  public RadioTreeNode(Object userObject, boolean allowsChildren, boolean selected)
  {
    super(userObject, allowsChildren);
    radioButton = new JRadioButton();
    radioButton.setSelected(selected);
    // forwarder is already set here, because field initializers run before the constructor body.
    radioButton.addItemListener(forwarder);
  }
  public void setSelected(boolean value)
  {
    radioButton.setSelected(value);
  }
  public boolean isSelected()
  {
    return radioButton.isSelected();
  }
  public void addToGroup(ButtonGroup group)
  {
    group.add(radioButton);
  }
  public boolean isEnabled()
  {
    return radioButton.isEnabled();
  }
  public void setEnabled(boolean value)
  {
    radioButton.setEnabled(value);
  }
  /**
   * Created on the first add; fireItemEvent and removeItemListener treat null as having no
   * listeners.
   */
  Vector itemListeners = null;
  public void addItemListener(ItemListener listener)
  {
    if(itemListeners==null)
    {
      itemListeners = new Vector();
    }
    itemListeners.addElement(listener);
  }
  public void removeItemListener(ItemListener listener)
  {
    if(itemListeners==null) return;
    itemListeners.removeElement(listener);
  }
  public Object[] getSelectedObjects()
  {
    if(!isSelected()) return(null);
    Object[] rtnValue = new Object[1];
    // The reported object is the button's text, not the node's user object.
    rtnValue[0] = radioButton.getText();
    return(rtnValue);
  }
  protected void fireItemEvent(ItemEvent e)
  {
    if(itemListeners==null) return;
    Enumeration elements = itemListeners.elements();
    while(elements.hasMoreElements())
    {
      ((ItemListener)elements.nextElement()).itemStateChanged(e);
    }
  }
  ForwardItemEvents forwarder = new ForwardItemEvents();
  // Re-fires the radio button's item events with this node as the source
  private class ForwardItemEvents implements ItemListener
  {
    public void itemStateChanged(ItemEvent e)
    {
      ItemEvent forwardMe = new ItemEvent(RadioTreeNode.this,ItemEvent.ITEM_STATE_CHANGED,RadioTreeNode.this,e.getStateChange());
      fireItemEvent(forwardMe);
    }
  }
}
