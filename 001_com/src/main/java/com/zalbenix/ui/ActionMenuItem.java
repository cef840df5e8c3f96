/*
 * A menu item that can drop all its action listeners, reports its listeners newest first, draws
 * tooltips with MultiLineToolTip, and can take its tooltip text from the label of its first action
 * listener when that listener is Labeled. The calls chain: updateToolTipFromAction uses
 * firstAction, which uses getListeners, so the listener added last supplies the tooltip.
 */
package com.zalbenix.ui;

import java.awt.event.ActionListener;
import java.lang.reflect.Array;
import java.util.EventListener;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JToolTip;

public class ActionMenuItem extends JMenuItem
{

  public ActionMenuItem()
  {
  }

  public ActionMenuItem(String text)
  {
    super(text);
  }
  public ActionMenuItem(Icon icon)
  {
    super(icon);
  }
  public ActionMenuItem(String text, Icon icon)
  {
    super(text,icon);
  }
  public ActionMenuItem(String text, int mnemonic)
  {
    super(text,mnemonic);
  }
  public void removeActionListeners()
  {
    // The array is a copy, so removing listeners from listenerList inside the loop does not
    // disturb the loop.
    Object[] listeners = getListeners(ActionListener.class);
    if(listeners==null) return;
    for(int i=0;i<listeners.length;i++)
    {
      listenerList.remove(ActionListener.class,(ActionListener)listeners[i]);
    }
  }
  // Returns the registered listeners of the given type, most recently added first
  public EventListener[] getListeners(Class listenerType)
  {
    Object[] lList = listenerList.getListenerList();
    // listenerList holds type and listener in alternating pairs, and this walks the pairs from the
    // end; for example, [A,l1,B,l2,A,l3] asked for A gives [l3,l1].
    EventListener[] retArray = (EventListener[])Array.newInstance(listenerType,listenerList.getListenerCount(listenerType));
    for(int i=lList.length-2, j=0;i>=0;i-=2)
    {
      if(lList[i]==listenerType)
      {
        retArray[j++] = (EventListener)lList[i+1];
      }
    }
    return(retArray);
  }

  public JToolTip createToolTip()
  {
    JToolTip retValue = new MultiLineToolTip();
    retValue.setComponent(this);
    return(retValue);
  }
  protected Action firstAction()
  {
    Object[] lList = getListeners(ActionListener.class);
    if(lList!=null && lList.length>0)
    {
      return((Action)lList[0]);
    }
    return(null);
  }
  public void updateToolTipFromAction()
  {
    String toolTip = null;
    Action a = firstAction();
    // With no Labeled first action the text stays null, which removes any earlier tooltip.
    if(a!=null && a instanceof Labeled)
    {
      toolTip = ((Labeled)a).getLabel();
    }
    setToolTipText(toolTip);
  }
}
