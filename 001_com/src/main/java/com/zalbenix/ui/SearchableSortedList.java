package com.zalbenix.ui;

import com.zalbenix.utils.IndexHeapSorter;
import com.zalbenix.utils.SortableItem;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JToolTip;
import javax.swing.ListModel;
import javax.swing.Timer;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**     A list that keeps a sorted index of its items and supports
* selection by typing the start of an item (i.e., Quick Navigation)
* in unsorted, ascending and descending display orders.
*
* Uses binary search on the sorted index.
*/
public class SearchableSortedList extends JList
{
  /**
  * Sort constants.
  * <P>
  * <DL><DD>SORT_NONE - do not sort items, default mode.</DD>
  * <DD>SORT_DSC    - show items in descending order.</DD>
  * <DD>SORT_ASC    - show items in ascending order.</DD></DL>
  */
  protected final static int SORT_NONE= 0;

  protected final static int SORT_DSC=  1;

  protected final static int SORT_ASC=  2;

  /**
   * Starts as SORT_NONE, which shows originalModel unchanged.
   */
  protected int sortMode=0;

  /** Timeout in milliseconds to clear type-ahead. */
  private static final int TYPE_TIMEOUT_MILLIS=1000;

  protected long lastEventTime=0;

  /** Every index into the original model, in sorted order. */
  protected int[] sortedIndices;

  /** The original data. */
  protected ListModel originalModel;

  /** Descending sort in this. */
  protected ListModel reversedModel;

  /** Ascending sort order in this. */
  protected ListModel sortedModel;

  /** So we don't have to keep making these. */
  protected LocalListDataListener dataListener=new LocalListDataListener();

  /** For the ToolTip'ish popup when typing in a letter. */
  protected GuiUtils.PopupInfo tipPopup;

  protected JToolTip searchTip;

  /** Clears the typed text and hides the search tip after a pause. */
  protected Timer typeTimer;

  /**
  * Constructs an empty list using the default data model.  Use
  * setListData(Object[]) to populate.
  */
  public SearchableSortedList()
  {
    super();
    // With an empty index, findIndexByPrefix returns -1 for any typed text.
    sortedIndices=new int[0];
    installListeners();
  }

  /**
  * Creates a list that displays the elements of the given model.
  */
  public SearchableSortedList(ListModel model)
  {
    super(model);
    // The index must exist before installListeners, because key handling reads sortedIndices from
    // the first key press.
    sortItems(model);
    installListeners();
    model.addListDataListener(dataListener);
  }

  /**
  * Creates a list from an existing array of objects.
  */
  public SearchableSortedList(Object[] items)
  {
    super(items);
    sortItems(items);
    installListeners();
  }

  /**
  * Constructs a list that displays the elements in the
  * Vector.
  */
  public SearchableSortedList(Vector items)
  {
    super(items);
    sortItems(items);
    installListeners();
  }

  /**
  * Sets the listData array.
  *
  * @param items objects to be shown
  */
  public void setListData(Object[] items)
  {
    // super.setListData goes through the overridden setModel, which already resorts. The second
    // sort rebuilds the same index from the array.
    super.setListData(items);
    sortItems(items);
  }

  /**  Sets the listData Vector.
  *
  * @param items items to be shown
  */
  public void setListData(Vector items)
  {
    super.setListData(items);
    sortItems(items);
  }

  /**  Resets List Data to an empty list. */
  public void resetListData()
  {
    Object[] items=new Object[0];
    super.setListData(items);
    sortItems(items);
  }

  /** Installs listeners to this list, called by the constructors. */
  protected void installListeners()
  {
    // The overridden addKeyListener drops the basic UI key handler, so ListTyper is the only list
    // key handling added here.
    addKeyListener(new ListTyper());
    addMouseListener(new DoubleClickListener());
    searchTip=new JToolTip();
    searchTip.setTipText("search");
    searchTip.setComponent(this);
    // Captures the model the list was built with, so SORT_NONE can later restore it.
    originalModel=super.getModel();
  }

  /** Use the given component to place this components type search pop-up tip. */
  public void setTipComponent(JComponent targetComponent)
  {
    tipPopup=GuiUtils.createPopup(targetComponent,searchTip);
  }

  /**  Returns whether the character may be part of the typed search text. */
  public boolean isTypableChar(char keyChar)
  {
    // Undefined and control characters, such as Enter or Escape, never add to the typed text.
    if(!Character.isDefined(keyChar))
      return false;
    return !Character.isISOControl(keyChar);
  }

  /**  Selects the first item that starts with the typed text. */
  public class ListTyper extends KeyAdapter implements ActionListener
  {
    String typedText="";
    private final SearchableSortedList owner;

    ListTyper()
    {
      owner=SearchableSortedList.this;
      // One shared timer per list. Each firing clears the typed text and hides the tip after 1000
      // ms without typing.
      typeTimer=new Timer(TYPE_TIMEOUT_MILLIS,this);
    }

    public void keyPressed(KeyEvent event)
    {
      char keyChar=event.getKeyChar();

      // Backspace clears the whole typed text, not just the last character.
      if(event.getKeyCode()==KeyEvent.VK_BACK_SPACE)
      {
        typedText="";
      }
      else if(!owner.isTypableChar(keyChar))
      {
        return;
      }
      else if(Character.isLetter(keyChar))
      {
        // Letters are lower-cased because findIndexByPrefix compares against lower-cased item
        // text. Other characters are kept as typed.
        typedText=typedText+Character.toLowerCase(keyChar);
      }
      else
      {
        typedText=typedText+keyChar;
      }

      // restart measures the timeout from the latest key press, not the first one.
      typeTimer.restart();
      owner.showSearchTip(typedText);

      if(typedText.length()==0)
        return;

      // ei is a position in sorted order and becomes a display row for the current mode. SORT_NONE
      // maps it back to the original index. SORT_DSC mirrors it, e.g. 5 items, position 1 gives
      // row 3. SORT_ASC uses it as is.
      int ei=owner.findIndexByPrefix(typedText);

      if(ei==-1)
      {
        return;
      }
      else if(owner.getSortMode()==SORT_NONE)
      {
        ei=sortedIndices[ei];
      }
      else if(owner.getSortMode()==SORT_DSC)
      {
        ei=(sortedIndices.length - ei - 1);
      }

      owner.setSelectedIndex(ei);
      owner.ensureIndexIsVisible(ei);
    }

    public void actionPerformed(ActionEvent evt)
    {
      if(evt.getSource()==typeTimer)
      {
        typedText="";
        typeTimer.stop();
        owner.hideSearchTip();
      }
    }
  }

  /** Ignores the key handler of the basic list UI, so only the type search handles keys. */
  public void addKeyListener(KeyListener listener)
  {
    // The handler is matched by class name, so a renamed or different UI key handler is not
    // filtered.
    if(listener!=null && (listener.getClass().getName().equals("javax.swing.plaf.basic.BasicListUI$KeyHandler")))
      return;

    super.addKeyListener(listener);
  }

  /**
  * Returns the current sort mode of the list.
  * @return valid constants are SORT_NONE, SORT_DSC and SORT_ASC. */
  public int getSortMode()
  {
    return sortMode;
  }

  /**
  * Sets a new sort mode.
  * @param mode valid constants are SORT_NONE, SORT_DSC and SORT_ASC.
  */
  public void setSortMode(int mode)
  {
    // sortMode changes only for the three known constants.
    switch(mode)
    {
    case SORT_NONE:
    {
      super.setModel(originalModel);
      sortMode=mode;
      break;
    }

    case SORT_DSC:
    {
      super.setModel(getReversedModel());
      sortMode=mode;
      break;
    }

    case SORT_ASC:
    {
      super.setModel(getSortedModel());
      sortMode=mode;
      break;
    }

    default: break;  // Pretend nothing happened.
    }
  }

  /**
  * Returns the model showing the items in descending order.
  */
  protected ListModel getReversedModel()
  {
    // Created once. Every call reads sortedIndices, so a resort shows without rebuilding the
    // model. Indexes out of range return null.
    if(reversedModel==null)
    {
      reversedModel=
        new AbstractListModel()
        {
          private final SearchableSortedList outer;

          {
            outer=SearchableSortedList.this;
          }

          public int getSize()
          {
            return outer.sortedIndices.length;
          }

          public Object getElementAt(int index)
          {
            if(index >= 0 && index < outer.sortedIndices.length)
              return outer.originalModel.getElementAt
                (outer.sortedIndices[outer.sortedIndices.length - index - 1]);
            return null;
          }
        };

      reversedModel.addListDataListener(dataListener);
    }

    return reversedModel;
  }

  /**
  * Returns the model showing the items in ascending order.
  */
  protected ListModel getSortedModel()
  {
    if(sortedModel==null)
    {
      sortedModel=
        new AbstractListModel()
        {
          private final SearchableSortedList outer;

          {
            outer=SearchableSortedList.this;
          }

          public int getSize()
          {
            return outer.sortedIndices.length;
          }

          public Object getElementAt(int index)
          {
            if(index >= 0 && index < outer.sortedIndices.length)
              return outer.originalModel.getElementAt(outer.sortedIndices[index]);
            return null;
          }
        };

      sortedModel.addListDataListener(dataListener);
    }

    return sortedModel;
  }

  /**
  * Updates the sortedIndices array with the sorted order
  */
  protected void sortItems(Object[] items)
  {
    // Items that are not SortableItem are wrapped so that they compare by their toString text.
    SortableItem[] citems=new SortableItem[items.length];

    for(int idx=0;idx<items.length;idx++)
    {
      Object curo=items[idx];
      if(curo instanceof SortableItem)
        citems[idx]=(SortableItem) curo;
      else
        citems[idx]=new StringComparable(curo);
    }

    sortedIndices=IndexHeapSorter.sortIndices(citems);
  }

  /**
  * Updates the sortedIndices array with the sorted order
  */
  protected void sortItems(Vector items)
  {
    int idx=items.size();
    SortableItem[] citems=new SortableItem[idx];

    for(idx=0;idx<citems.length;idx++)
    {
      Object curo=items.elementAt(idx);
      if(curo instanceof SortableItem)
        citems[idx]=(SortableItem) curo;
      else
        citems[idx]=new StringComparable(curo);
    }

    sortedIndices=IndexHeapSorter.sortIndices(citems);
  }

  /**
  * Updates the sortedIndices array with the sorted order
  */
  protected void sortItems(ListModel model)
  {
    int length=model.getSize();
    SortableItem[] citems=new SortableItem[length];

    for(int idx=0;idx<length;idx++)
    {
      Object curo=model.getElementAt(idx);
      if(curo instanceof SortableItem)
        citems[idx]=(SortableItem) curo;
      else
        citems[idx]=new StringComparable(curo);
    }

    sortedIndices=IndexHeapSorter.sortIndices(citems);
  }

  /**
  * Binary search. Returns the first position in the sorted order whose
  * lower-cased text starts with the prefix passed in.
  * @return position in sorted order of the search result, -1 if not found.
  */
  protected int findIndexByPrefix(String prefix)
  {
    // Each probe lower-cases the item text. On a hit it walks back to the first matching position.
    // Example: "apple", "apricot", "banana" with prefix "ap" hits position 1, walks back to 0 and
    // returns 0.
    int bot=0;
    int top=sortedIndices.length - 1;
    int mid;
    String curs;
    int comp;

    while(bot<=top)
    {
      mid=(bot + top)/2;
      curs=originalModel.getElementAt(sortedIndices[mid]).toString().toLowerCase();

      // Breaks out of the loop when there is a match.
      if(curs.startsWith(prefix))
      {
        // Try before mid. Decrement until no
        // more previous matches have been found.
        mid--;

        while(mid>=0 && originalModel.getElementAt(sortedIndices[mid]).toString().toLowerCase().startsWith(prefix))
        {
          mid--;
        }

        return (mid + 1);
      }
      else
      {
        comp=prefix.compareTo(curs);

        if(comp>0)
        {
          bot=mid+1;
        }
        else if(comp<0)
        {
          top=mid - 1;
        }
        else
        {
          return sortedIndices[mid];
        }
      }
    }

    return -1;
  }

  class StringComparable implements SortableItem
  {
    Object value;
    private final SearchableSortedList outer;

    StringComparable(Object value)
    {
      outer=SearchableSortedList.this;
      this.value=value;
    }

    public String toString()
    {
      return value.toString();
    }

    public int compareTo2(SortableItem oc)
    {
      // A null value or null argument always sorts as greater.
      if(value==null || oc==null)
        return 1;
      return value.toString().toLowerCase().compareTo(oc.toString().toLowerCase());
    }
  }

  /**
  * Updates the model and the sort order, removing the list data
  * listener of the previous model, if necessary.
  */
  public void setModel(ListModel model)
  {
    // Listeners come off all three models. The derived models are dropped so they are rebuilt
    // lazily for the new model.
    if(originalModel!=null)
      originalModel.removeListDataListener(dataListener);

    if(reversedModel!=null)
      reversedModel.removeListDataListener(dataListener);

    if(sortedModel!=null)
      sortedModel.removeListDataListener(dataListener);

    originalModel=null;
    reversedModel=null;
    sortedModel=null;
    originalModel=model;
    // A null model fails here with a NullPointerException.
    originalModel.addListDataListener(dataListener);
    sortItems(model);
    // Reapplying the current mode installs the matching display model for the new data.
    setSortMode(getSortMode());
  }

  /** Simple callback class that updates sort model. */
  class LocalListDataListener implements ListDataListener
  {
    private final SearchableSortedList outer;

    LocalListDataListener()
    {
      outer=SearchableSortedList.this;
    }

    /**
     * Any change resorts the whole model and reinstalls the display model, whatever interval the
     * event names.
     */
    public void contentsChanged(ListDataEvent e)
    {
      outer.sortItems(outer.originalModel);
      if(outer.reversedModel!=null)
        outer.reversedModel.removeListDataListener(this);
      if(outer.sortedModel!=null)
        outer.sortedModel.removeListDataListener(this);
      outer.reversedModel=null;
      outer.sortedModel=null;
      outer.setSortMode(outer.getSortMode());
    }

    public void intervalRemoved(ListDataEvent e)
    {
      contentsChanged(e);
    }

    public void intervalAdded(ListDataEvent e)
    {
      contentsChanged(e);
    }
  }

  /** Called on a double click; subclasses override it to act on the item. */
  public void accessItem(int index)
  {
    getModel().getElementAt(index);
  }

  class DoubleClickListener extends MouseAdapter
  {
    private final SearchableSortedList outer;

    DoubleClickListener()
    {
      outer=SearchableSortedList.this;
    }

    public void mouseClicked(MouseEvent evt)
    {
      if(evt.getClickCount()==2)
      {
        // locationToIndex returns -1 when no item is under the point.
        int index=outer.locationToIndex(evt.getPoint());

        if(index==-1)
          return;

        outer.accessItem(index);
      }
    }
  }

  /** Shows text in the JToolTip currently used to give typed  feedback. */
  public void showSearchTip(String tipText)
  {
    // No tip is shown until setTipComponent has been called.
    if(tipPopup==null)
      return;

    searchTip.setTipText(tipText);
    tipPopup.show();
  }

  /** Hides the JToolTip currently used to give typed  feedback. */
  public void hideSearchTip()
  {
    if(tipPopup==null)
      return;

    tipPopup.hide();
  }
}
