/*
 * Edits a CSS counter property as an ordered list of counter names. createGUI builds the caption,
 * three buttons and the list, then wires the listeners. The add and new buttons share one lazily
 * built CounterDialog, whose choices come from MorphonValues for this panel's name and the editor
 * mode. Each accepted change made through the buttons ends in saveValue, which joins the entries
 * into one value and writes it to, or removes it from, the owner's current declaration. update
 * works the other way, refilling the list from the stored value without writing anything back.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.dialogs.CounterDialog;
import com.zalbenix.csseditor.panel.DefaultSimplePanel;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.MorphonValues;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.Value;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Panel for the css counter property. The panel contains a list where new
 * selected counters can be added. The counters come from the list of predefined
 * values, or are defined by the user.
 */
public class CounterPanel extends DefaultSimplePanel 
{

  /**
   * Constructor
   * @param propertyType the css property this panel represents.
   */
  public CounterPanel (String propertyType)
  {
    super (propertyType);
    // The property is looked up before the GUI exists so that saveValue and update, reached from
    // listeners created in createGUI, can read and write it.
    property = CssValueProcessor.getProperty (propertyType);

    createGUI();

  }

  /**
   * Constructor
   * @param owner the <code>CSSEditor<code> that contains this panel.
   * @param propertyType the css property this panel represents.
   */
  public CounterPanel (CSSEditor owner, String propertyType)
  {
    super (owner, propertyType);
    property = CssValueProcessor.getProperty (propertyType);

    createGUI();
  }

  /**
   * Creates the GUI.
   */
  public void createGUI()
  {
    // The caption comes from the resource key made of the panel name plus "Label", falling back to
    // the bare name when no resource exists; a resource value of "NO" keeps the label out of the
    // panel, leaving column 0 of the first row empty.
    String tmp = CssEditorResources.getResourceString (getName() + "Label");
    if (tmp == null)
      tmp = getName();

    JLabel propertyLabel = new JLabel (tmp);
    propertyLabel.setFont (systemFont);

    selectedLabel = new JLabel (CssEditorResources.getResourceString ("COUNTER_SELECTED"));

    GridBagLayout gbl = new GridBagLayout();
    GridBagConstraints gbc = new GridBagConstraints();
    setLayout (gbl);

    // Grid plan: row 0 holds the property label in column 0 and the selected caption in column 2;
    // rows 1 to 3 hold the add, new and remove buttons in column 1; the list spans rows 1 to 3 in
    // column 2 and is the only cell with horizontal weight.
    gbc.insets = new Insets (5, 5, 5, 5);
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.weightx = 0;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.fill = GridBagConstraints.HORIZONTAL;

    gbl.setConstraints (propertyLabel, gbc);
    if (!tmp.equals ("NO"))
      add (propertyLabel);
    // Skips column 1 so the selected caption sits above the list rather than above the buttons.
    gbc.gridx += 2;

    gbl.setConstraints (selectedLabel, gbc);
    add (selectedLabel);

    addButton = new JButton (CssEditorResources.getResourceString ("COUNTER_ADD"));
    removeButton = new JButton (CssEditorResources.getResourceString ("COUNTER_REMOVE"));
    newButton = new JButton (CssEditorResources.getResourceString ("COUNTER_NEW"));

    gbc.gridx = 1;
    gbc.gridy++;
    gbl.setConstraints (addButton, gbc);
    add (addButton);

    gbc.gridy++;
    gbl.setConstraints (newButton, gbc);
    add (newButton);

    gbc.gridy++;
    gbl.setConstraints (removeButton, gbc);
    add (removeButton);

    DefaultListModel listModel = new DefaultListModel();
    // All three size queries return 100 by 200, so the layout never stretches or shrinks the list
    // itself and the enclosing scroll pane shows any overflow.
    list = new JList (listModel)
    {
      Dimension fixedSize = new Dimension (100, 200);

      public Dimension getPreferredSize()
      {
        return fixedSize;
      }

      public Dimension getMinimumSize()
      {
        return fixedSize;
      }

      public Dimension getMaximumSize()
      {
        return fixedSize;
      }
    };
    list.setSelectionMode (ListSelectionModel.SINGLE_SELECTION);
    // The pane is pinned at 90 by 100, smaller than the list's fixed 100 by 200, so its as-needed
    // scrollbars can appear as soon as the list is laid out.
    JScrollPane listPane = new JScrollPane (list,
                                            JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                            JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED)
    {
      Dimension fixedSize = new Dimension (90, 100);

      public Dimension getPreferredSize()
      {
        return fixedSize;
      }

      public Dimension getMinimumSize()
      {
        return fixedSize;
      }

      public Dimension getMaximumSize()
      {
        return fixedSize;
      }
    };
    // gridx goes from 1 to 2 here, placing the list under the selected caption, and gridheight 3
    // lets it span the three button rows.
    gbc.gridx ++;
    gbc.gridy = 1;
    gbc.weightx = 1;
    gbc.gridheight = 3;
    gbc.fill = GridBagConstraints.BOTH;
    gbl.setConstraints (listPane, gbc);
    add (listPane);

    addListeners();
  }

  /**
   *  Adds all the listeners to the list and the add, new and remove buttons.
   */
  private void addListeners()
  {
    addButton.addActionListener (new ActionListener()
                                 {
                                   public void actionPerformed (ActionEvent e)
                                   {
                                     // The dialog and its counter list are built on first use and
                                     // then reused by both the add and new buttons, so the
                                     // provider's values are read only once per panel.
                                     if (counterDialog == null) {
                                        counterDialog = new CounterDialog (owner.getFrame(), loadCounters()      );
                                     }
                                     // show(null) opens the dialog with nothing preselected; the
                                     // result is read right after show returns, and null is taken
                                     // as a cancel that leaves the list unchanged.
                                     counterDialog.show (null);
                                     DefaultListModel listModel = (DefaultListModel)list.getModel();
                                     String counter = counterDialog.getCounter();
                                     if (counter == null) {
                                       return;
                                     }
                                     // inherit never shares the list with other counters: choosing
                                     // inherit, or adding anything while the first entry is
                                     // inherit, empties the list first. For example [inherit] plus
                                     // c1 gives [c1], and [c1, c2] plus inherit gives [inherit].
                                     if (counter.equals("inherit") ||
                                         (listModel.size() > 0 && listModel.elementAt (0).toString().equals("inherit"))) {
                                       clearList();
                                     }
                                     listModel.addElement (counter);
                                     // Selecting the new last entry fires the selection listener,
                                     // which re-enables remove and new after clearList disabled
                                     // them.
                                     list.setSelectedIndex (listModel.size() - 1);
                                     saveValue();
                                   }
                                 });

    removeButton.addActionListener (new ActionListener()
                                    {
                                      public void actionPerformed (ActionEvent e)
                                      {
                                        DefaultListModel listModel = (DefaultListModel)list.getModel();
                                        if (listModel.getSize() > 0 && !list.isSelectionEmpty()) {
                                          // removeElement deletes the first entry equal to the
                                          // selected text, and selection then returns to the top
                                          // entry; on a now empty list that index has nothing to
                                          // select, so the buttons are disabled explicitly below.
                                          listModel.removeElement (list.getSelectedValue().toString());
                                          list.setSelectedIndex (0);
                                          saveValue();
                                        }
                                        if (listModel.size() == 0) {
                                          removeButton.setEnabled (false);
                                          newButton.setEnabled (false);
                                        }
                                      }
                                    });

    newButton.addActionListener (new ActionListener()
                                 {
                                   public void actionPerformed (ActionEvent e)
                                   {
                                     if (counterDialog == null) {
                                        counterDialog = new CounterDialog (owner.getFrame(), loadCounters());
                                     }
                                     // Editing replaces the selected entry in place: its index and
                                     // text are captured before the dialog opens, and the text
                                     // prefills the dialog.
                                     String selected = (String)list.getSelectedValue();
                                     int listIndex = list.getSelectedIndex();
                                     counterDialog.show (selected);
                                     DefaultListModel listModel = (DefaultListModel)list.getModel();
                                     String counter = counterDialog.getCounter();
                                     if (counter == null) {
                                       return;
                                     }
                                     // Same inherit rule as adding, except that here the list is
                                     // reduced to just the new counter instead of being edited at
                                     // listIndex.
                                     if (counter.equals("inherit") ||
                                        (listModel.size() > 0 && listModel.elementAt (0).toString().equals("inherit"))) {
                                       clearList();
                                       listModel.addElement (counter);
                                     } else {
                                       // Removing and then inserting at the same index keeps the
                                       // order of the other counters; for example, editing b to x
                                       // in [a, b, c] gives [a, x, c].
                                       listModel.remove (listIndex);
                                       listModel.insertElementAt (counter, listIndex);
                                     }
                                     list.setSelectedIndex (listIndex);
                                     saveValue();
                                   }
                                 });

    list.addListSelectionListener (new ListSelectionListener()
                                   {
                                     public void valueChanged (ListSelectionEvent e)
                                     {
                                       // Remove and new act on the selected entry, so they are
                                       // enabled only while an entry is selected.
                                       if (list.isSelectionEmpty())
                                       {
                                         removeButton.setEnabled (false);
                                         newButton.setEnabled (false);
                                       }
                                       else
                                       {
                                          removeButton.setEnabled (true);
                                          newButton.setEnabled (true);
                                       }
                                     }
                                   });

  }

  /**
   * Builds and writes the attribute value of the <code>CSSEditor</code> that this
   * SimplePanel represents.
   */
  private void saveValue()
  {
    DefaultListModel listModel = (DefaultListModel)list.getModel();
    String value = new String ("");

    // Every entry but the last is followed by " ,", and entries containing a space are wrapped in
    // double quotes; the last entry gets no separator. For example, [a, my c] gives a ,"my c", and
    // [x y, b] gives "x y" ,b once the trim strips the leading space.
    for (int i = 0; i < listModel.size() - 1; i++)
      if (listModel.getElementAt (i).toString().indexOf (" ") != -1) {
        value += " \"" + listModel.getElementAt (i).toString() + "\" ,";
      }
      else {
        value += listModel.getElementAt (i).toString() + " ,";
      }
    if (listModel.size() > 0)
      if (listModel.getElementAt (listModel.size() - 1).toString().indexOf (" ") != -1) {
        value += "\"" + listModel.getElementAt (listModel.size() - 1).toString() + "\"";
      }
      else {
        value += listModel.getElementAt (listModel.size() - 1).toString();
      }


    value = value.trim();
    try
    {
      // The stylesheet is written only when owner.isNotUpdate() is true; an empty list removes the
      // attribute rather than storing an empty value.
      if (owner.isNotUpdate())
      {
        if (value.equals (""))
          owner.getCSS().removeAttribute (property,
                                          owner.getCurrentDeclaration());
        else
          owner.getCSS().setAttribute (property, value,
                                       owner.getCurrentDeclaration());
      }
    }
    catch (Exception e)
    {
      // Any exception from the write turns the list red and returns before the white reset, so the
      // background shows whether the last write succeeded.
      list.setBackground (Color.red);
      return;
    }
    list.setBackground (Color.white);

  }

  /**
   * Builds a fresh model from the provider's values for this panel's name under the editor's
   * current mode; it runs only when the dialog is first created.
   */
  private DefaultListModel loadCounters()
  {
    DefaultListModel model = new DefaultListModel();
    String[] values = counterProvider.getValues  (getName(), CSSEditor.getMode());

    for (int i = 0; i < values.length; i++) {
      model.addElement (values[i]);
    }
    return model;
  }
  /**
   * Resets to the empty state: with nothing to select, remove and new are disabled, add is
   * enabled, and any red error background is cleared.
   */
  private void clearList()
  {
    ((DefaultListModel)list.getModel()).removeAllElements();
    removeButton.setEnabled (false);
    newButton.setEnabled (false);
    addButton.setEnabled (true);
    list.setBackground (Color.white);
  }
  /**
   * Method change locale is invoked when <code>input<code> changes default locale.
   */
  public void changeLocale()
  {
    // Only the selected caption and the button texts are refreshed; the property label built in
    // createGUI isn't kept in a field and keeps its first text.
    selectedLabel.setText (CssEditorResources.getResourceString ("COUNTER_SELECTED"));
    addButton.setText (CssEditorResources.getResourceString ("COUNTER_ADD"));
    removeButton.setText (CssEditorResources.getResourceString ("COUNTER_REMOVE"));
    newButton.setText (CssEditorResources.getResourceString ("COUNTER_NEW"));
  }

  /**
   * Enables or disables this SimplePanel.
   * @param enabled a boolean to indicate if the panel should be enabled or disabled.
   */
  public void setEnabled (boolean enabled)
  {
    // Enabling turns on remove and new even when nothing is selected; the selection listener sets
    // them again on the next selection change.
    selectedLabel.setEnabled (enabled);
    list.setEnabled (enabled);
    addButton.setEnabled (enabled);
    removeButton.setEnabled (enabled);
    newButton.setEnabled (enabled);
  }

  /**
   * Updates the SimplePanel's <code>JList</code> with the attribute's value of
   * the current <code>Declaration</code> of the <code>CSSEditor</code> that this
   * SimplePanel represents.
   */
  public void update()
  {
    // Without a current declaration or stylesheet the list is left as it is.
    if (owner.getCurrentDeclaration() == null || owner.getCSS() == null)
      return;

    // The list is cleared before reading, so a missing value or one with no vector form leaves it
    // empty; no entry is selected afterwards, so remove and new stay disabled, and nothing is
    // written back.
    clearList();

    Value value = owner.getCSS().getAttribute (property,
                                               owner.getCurrentDeclaration());
    if (value != null && value.getValueAsVector() != null)
    {
      Vector v = value.getValueAsVector();
      DefaultListModel model = (DefaultListModel)list.getModel();
      for (int i = 0; i < v.size(); i++)
        model.addElement (v.elementAt (i).toString());
    }

  }
  /**
   * Pop up dialog for adding new counter
   */
  private CounterDialog counterDialog;

  /**
   * Kept as a field so changeLocale and setEnabled can reach it.
   */
  private JLabel selectedLabel;

  /**
   * The display list
   */
  private JList list;

  /**
   * Button for adding counters.
   */
  private JButton addButton;

  /**
   * Button for removing counters.
   */
  private JButton removeButton;

  /**
   * Button for changing the selected counter.
   */
  private JButton newButton;

  /**
   * Shared MorphonValues instance that supplies the predefined counter names.
   */
  private MorphonValues counterProvider = MorphonValues.getInstance();

  /**
   * The css property this panel represents.
   */
  private CSS2Property property;

}
