/*
 * Edits the notation declarations of a NotationTable inside a dialog and applies the edits only
 * when OK is pressed. addNotations loads the table's local declarations, then its external ones,
 * into pooled NotationInfo records held in allNotations. filterVisibleNotations copies the
 * undeleted records into visibleNotations, which is the only list the sortable table model reads.
 * Adding, deleting and cell edits just set added, modified and deleted flags on those records.
 * commitChanges then replays the flags as add, update, set and remove calls on the NotationTable.
 * Editing a cell swaps a CardLayout from the table to a text area, and the Accept and Ignore
 * buttons end the edit.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.TableSorter;
import com.zalbenix.xml.NotationDecl;
import com.zalbenix.xml.NotationTable;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

public class NotationsDialog extends HelpEnabledDialog
                                                    implements ActionListener,
                                                               TableModelListener
{
  /**
   * Read once when the class loads; every resource lookup in the dialog uses this locale,
   * including the lookups made by setLocalizedResources.
   */
  private static Locale locale = Locale.getDefault();

  private final String internalValue ="internal";
  private final String externalValue ="external";

  /**
   * Action commands for the menu items; actionPerformed compares against these same String objects
   * by identity.
   */
  private final String addCommand = "add";
  private final String deleteCommand = "delete";
  private final String renameCommand = "rename";
  private final String showDtdCommand = "showdtd";

  JTable table;
  JMenuItem showDtdItem;
  LStringCellEditor cellEditor;
  JTextArea textArea = new JTextArea();

  JButton okButton;
  JButton cancelButton;
  JButton acceptButton;
  JButton ignoreButton;

  JMenuBar menuBar;
  NotationsTableModel tableModel;

  NotationTable dtd;
  // Contains all notations of the current DTD, including external ones
  Vector  allNotations = new Vector();

  // Visible in dialog box
  Vector  visibleNotations = new Vector();

  /**
   * Builds the UI in a fixed order: the table panel must exist before the cell editor is installed
   * on it, and the menu bar is added last so it takes the North slot of the content pane.
   */
  public NotationsDialog(Frame parent, boolean modal)
  {
    super(parent, ResourceManager.getResourceString(locale,"notationsframe.dialogtitle"), modal);

    getContentPane().setLayout(new BorderLayout());

    JPanel cardPanel = new JPanel();
    cardPanel.setLayout(new CardLayout());
    cardPanel.setBorder(BorderFactory.createEtchedBorder());

    // These card names must match the strings that LStringCellEditor passes to CardLayout.show, or
    // the editor cannot switch panels.
    cardPanel.add("Panel with table", createTablePanel());
    cardPanel.add("Panel with text", createTextPanel());

    getContentPane().add("Center", cardPanel);

    getContentPane().add("South", createButtonPanel());

    JTextField tf = new JTextField();
    // Installed as the default editor for String columns, so it edits the public and system id
    // columns, the only editable ones, which both report String.class.
    cellEditor = new LStringCellEditor(tf, cardPanel, textArea);
    table.setDefaultEditor(String.class,
                           cellEditor);

    createMenubar();

    setLocationRelativeTo(parent);
    setSize(new Dimension(400,250));
    setHelpInfo();

  }

  /**
   * Panel used to edit the value of a table cell in a text area.
   **/
  JPanel createTextPanel()
  {
    JPanel textPanel = new JPanel();
    textPanel.setLayout(new BorderLayout());

    JScrollPane scrollPane = new JScrollPane(textArea);
    scrollPane.setBorder(BorderFactory.createEtchedBorder());

    textPanel.add("Center", scrollPane);

    JPanel buttonPanel = new JPanel();

    // Accept copies the text area into the editor's value and ends the edit, which makes the table
    // write the value back through NotationsTableModel.setValueAt.
    acceptButton = new JButton(
            ResourceManager.getResourceString(locale,"notationsframe.acceptbutton"));
    acceptButton.addActionListener(
                                   new ActionListener()
                                   {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                       cellEditor.commitEdit();
                                     }
                                   }
                                   );

    buttonPanel.add(acceptButton);

    // Ignore cancels the edit so the model is not touched, then shows the table card again.
    ignoreButton = new JButton(
            ResourceManager.getResourceString(locale,"notationsframe.ignorebutton"));
    ignoreButton.addActionListener(
                                   new ActionListener()
                                   {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                       cellEditor.cancelEdit();
                                     }
                                   }
                                   );

    buttonPanel.add(ignoreButton);

    textPanel.add("South", buttonPanel);
    return textPanel;
  }

  JPanel createTablePanel()
  {
    // Column order here fixes what each model column returns: 0 name, 1 external flag, 2 public
    // id, 3 system id.
    columnNames = new Vector();
    columnNames.addElement(
            ResourceManager.getResourceString(locale,"notationsframe.namecol"));
    columnNames.addElement(
            ResourceManager.getResourceString(locale,"notationsframe.dtdcol"));
    columnNames.addElement(
            ResourceManager.getResourceString(locale,"notationsframe.publiccol"));
    columnNames.addElement(
            ResourceManager.getResourceString(locale,"notationsframe.systemcol"));

    tableModel = new NotationsTableModel();
    // Passes visibleNotations and columnNames themselves, so the model keeps reading the same
    // Vector objects that filterVisibleNotations and addRow change in place.
    tableModel.replaceData(visibleNotations, columnNames);

    // The JTable sees the model through the sorter, so JTable row indices are sorted view rows;
    // lookups that need the record go through the table rather than visibleNotations directly.
    TableSorter tableSorter = new TableSorter(tableModel);
    table = new JTable(tableSorter);
    tableSorter.addMouseListenerToHeader(table);

    JScrollPane tableScrollPane = new JScrollPane(table);

    JPanel tablePanel = new JPanel(new BorderLayout());
    tablePanel.add("Center", tableScrollPane);

    return tablePanel;
  }

  JPanel createButtonPanel()
  {
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 12, 8));

    okButton = new JButton(
                                ResourceManager.getResourceString(locale,"notationsframe.okbutton"));
     okButton.addActionListener(
                                new ActionListener()
                                {
                                  public void actionPerformed(ActionEvent e)
                                  {
                                    // Pending flags are pushed into the NotationTable before the
                                    // dialog closes; Cancel below skips this, so its edits never
                                    // reach the NotationTable.
                                    commitChanges();
                                    dispose();
                                  }
                                }
                                );
    panel.add(okButton);

    cancelButton = new JButton(
                                    ResourceManager.getResourceString(locale,"notationsframe.cancelbutton"));
    cancelButton.addActionListener(
                                   new ActionListener()
                                   {
                                     public void actionPerformed(ActionEvent e)
                                     {
                                       dispose();
                                     }
                                   }
                                   );
    panel.add(cancelButton);

    return panel;
  }

  protected void createMenubar()
  {
    menuBar = new JMenuBar();
    // The bar is placed in the content pane's North area rather than installed as the dialog's
    // menu bar, so replacing it means removing this component.
    getContentPane().add("North", menuBar);

    JMenu editMenu = new JMenu(ResourceManager.getResourceString(locale,"notationsframe.editmenulabel"));
    menuBar.add(editMenu);
    JMenuItem addItem = new JMenuItem(
                        ResourceManager.getResourceString(locale,"notationsframe.menuaddlabel"));
    addItem.setActionCommand(addCommand);
    addItem.addActionListener(this);
    JMenuItem delItem = new JMenuItem(
                        ResourceManager.getResourceString(locale,"notationsframe.menudellabel"));
    delItem.setActionCommand(deleteCommand);
    delItem.addActionListener(this);
    editMenu.add(addItem);
    editMenu.add(delItem);

    JMenu viewMenu = new JMenu(ResourceManager.getResourceString(locale,"notationsframe.viewmenulabel"));
    menuBar.add(viewMenu);

    // Starts checked, so external notations are listed until the user unchecks the view item.
    showDtdItem = GuiUtils.createCheckBoxMenuItem(
                        ResourceManager.getResourceString(locale,"notationsframe.menushowlabel"), true);
    showDtdItem.setActionCommand(showDtdCommand);
    showDtdItem.addActionListener(this);

    viewMenu.add(showDtdItem);
  }

  public void setLocalizedResources()
  {
    disableHelpInfo();

    this.setTitle(ResourceManager.getResourceString(locale,"notationsframe.dialogtitle"));
    cancelButton.setText(ResourceManager.getResourceString(locale,"notationsframe.cancelbutton"));
    okButton.setText(ResourceManager.getResourceString(locale,"notationsframe.okbutton"));
    ignoreButton.setText(ResourceManager.getResourceString(locale,"notationsframe.ignorebutton"));
    acceptButton.setText(ResourceManager.getResourceString(locale,"notationsframe.acceptbutton"));

    // createMenubar adds a new bar each time it runs, so the old one must come off first. The
    // recreated view item keeps the checked state of the old one.
    boolean showDtd = showDtdItem == null || showDtdItem.isSelected();
    if(menuBar != null) getContentPane().remove(menuBar);  //otherwise 2 menubars appear!
    createMenubar();
    showDtdItem.setSelected(showDtd);

    // The same Vector the model reads is emptied and refilled, in the same column order, so
    // headers change without rebuilding the model.
    columnNames.removeAllElements();
    columnNames.addElement(
            ResourceManager.getResourceString(locale,"notationsframe.namecol"));
    columnNames.addElement(
            ResourceManager.getResourceString(locale,"notationsframe.dtdcol"));
    columnNames.addElement(
            ResourceManager.getResourceString(locale,"notationsframe.publiccol"));
    columnNames.addElement(
            ResourceManager.getResourceString(locale,"notationsframe.systemcol"));
    // Triggers a structure change so the JTable rebuilds its columns and shows the new header
    // texts.
    tableModel.setColumnNames(columnNames);

    setHelpInfo();
  }

  protected String getHelpID()
  {
    return "edit.notations";
  }

  public void actionPerformed(ActionEvent e)
  {
    String cmd = e.getActionCommand();
    // Identity comparison works because the event carries the exact String object given to
    // setActionCommand in createMenubar.
    if(cmd == addCommand)
    {
      addANewNotation();
    }
    else if(cmd == deleteCommand)
    {
      deleteNotation();
    }
    else if(cmd == renameCommand)
    {
      ;
    }
    else if(cmd == showDtdCommand)
    {
      filterVisibleNotations();
    }
  }

  /**
   * Show a dialog box asking for a notation name and then add it to
   * the table model and allNotations Vector.
   **/
  protected void addANewNotation()
  {
    // Returns null when the user cancels or closes the prompt, and an empty string when the field
    // is left blank.
    String newName = JOptionPane.showInputDialog(getContentPane(),
      ResourceManager.getResourceString(locale,"notationsframe.addnotation.question"),
      ResourceManager.getResourceString(locale,"notationsframe.addnotation.title"),
      JOptionPane.QUESTION_MESSAGE);

    if(newName == null)
    {
      return;
    }

    if(newName.equals(""))    // user typed no name
    {
      JOptionPane.showMessageDialog(getContentPane(),
         ResourceManager.getResourceString(locale,"notationsframe.addnotation.noname"));
      return;
    }

    // Check if the notation name already exists and has been deleted, then reuse it
    NotationInfo info = getNotationInfoByName(newName, false);

    // The name matches a local record; a deleted one is revived with its earlier flags and values
    // instead of creating a second record with the same name.
    if(info != null)
    {
      if(info.isDeleted())
      {
        // Reviving only appends to visibleNotations, because the record never left allNotations.
        info.setDeleted(false);
        visibleNotations.addElement(info);

        tableModel.fireTableDataChanged();
        return;
      }
      else
      {
        JOptionPane.showMessageDialog(getContentPane(),
            ResourceManager.getResourceString(locale,"notationsframe.addnotation.exists"));
        return;
      }
    }

    // Check if there is an external notation with this name and override it
    info = getNotationInfoByName(newName, true);

    // A name used only by an external notation needs confirmation, since the new local record will
    // shadow that external one in the same table.
    if(info != null)
    {
        if(JOptionPane.showConfirmDialog
                 (getContentPane(),
                 ResourceManager.getResourceString(locale,"notationsframe.addoverridenotation.question")+
                 ": "+
                 info.getName(),
                 ResourceManager.getResourceString(locale,"notationsframe.addoverridenotation.title"),
                 JOptionPane.YES_NO_OPTION ) ==  JOptionPane.YES_OPTION )
        {
          addOrReuseNotation(newName);
        }
    }
    else
    {
      addOrReuseNotation(newName);
    }
  }

  /**
   * Index of the next unused record in notationPool; addNotations resets it to 0, and each new or
   * reused record moves it up by one.
   */
  int notationIndex;
  /**
   * Records are reused across loads rather than recreated: loading 3 notations fills slots 0 to 2,
   * and a later load of 2 reuses slots 0 and 1, leaving slot 2 for the next added notation.
   */
  Vector notationPool = new Vector();

  /**
   * Takes a pooled record or creates one, marks it as a local, added and modified notation with no
   * ids, and appends it to both allNotations and the visible rows.
   */
  private NotationInfo addOrReuseNotation(String newName)
  {
    NotationInfo newInfo;

    // A reused slot must be reset completely, because it may still hold a name, ids and flags from
    // an earlier load.
    if(notationIndex < notationPool.size())
    {
      newInfo = (NotationInfo)notationPool.elementAt(notationIndex);
      newInfo.resetToName(newName);
    }
    else
    {
      newInfo = new NotationInfo(newName);
      notationPool.addElement(newInfo);
    }

    notationIndex++;

    // allNotations is added here and visibleNotations through addRow, so the new record is both
    // committed later and shown now.
    allNotations.addElement(newInfo);
    tableModel.addRow(newInfo);

    return newInfo;
  }

  protected void deleteNotation()
  {
    // Returns null when no row is selected, which is answered with the select-one message.
    NotationInfo info = getSelectedNotation();

    if(info == null)
    {
      JOptionPane.showMessageDialog(getContentPane(),
           ResourceManager.getResourceString(locale,"notationsframe.select.one"));

      return;
    }

    // External notations cannot be deleted here; the checks run in order, so a local record is
    // tested next for shadowing, then for being added or undeclared.
    if(info.isExternal())
    {
      JOptionPane.showMessageDialog(getContentPane(),
            ResourceManager.getResourceString(locale,"notationsframe.dtddeletion.disallowed"));
      return;
    }
    // A local notation that overrides an external one with the same name:
    // ask before deleting the local one.
    else if(!info.isExternal() &&
            dtd.hasExternalNotation(info.getName()))
    {
      // there is an external notation we're populating locally -> deleting local one
      if(JOptionPane.showConfirmDialog(getContentPane(),
            ResourceManager.getResourceString(locale,"notationsframe.overridenotation.question")+
            ": "+info.getName(),
            ResourceManager.getResourceString(locale,"notationsframe.overridenotation.title"),
            JOptionPane.YES_NO_OPTION ) ==  JOptionPane.YES_OPTION )
      {
        // Deletion only sets the flag and hides the row; the record stays in allNotations so
        // commitChanges can act on it and addANewNotation can revive it.
        info.setDeleted(true);
        visibleNotations.removeElement(info);
        tableModel.fireTableDataChanged();
      }
      return;
    }
    else if(info.isAdded() ||
            dtd.isNotationUndeclared(info.getName()))
    {
      // Reached for local records that were added in this session or for which the NotationTable
      // reports isNotationUndeclared.
      if(JOptionPane.showConfirmDialog(getContentPane(),
            ResourceManager.getResourceString(locale,"notationsframe.delnotation.question")+
            ": "+info.getName(),
            ResourceManager.getResourceString(locale,"notationsframe.delnotation.title"),
            JOptionPane.YES_NO_OPTION ) ==  JOptionPane.YES_OPTION )
      {
        info.setDeleted(true);
        visibleNotations.removeElement(info);
        tableModel.fireTableDataChanged();
      }
    }
    else
    {
      // Any other local notation, one declared and not added here, is refused.
      JOptionPane.showMessageDialog(getContentPane(),
            ResourceManager.getResourceString(locale,"notationsframe.deletion.disallowed"));
      return;
    }

  }

  public void tableChanged(TableModelEvent e)
  {
    String type = null;

    int row = e.getFirstRow();
    int column = e.getColumn();

    type = table.getModel().getColumnName(column);

    Object data = table.getModel().getValueAt(row, column);
  }

  /**
   * Must run before deleting a local notation or pressing OK, since both read dtd; it also reloads
   * allNotations, dropping every pending change.
   */
  public void addNotations(NotationTable dtd)
  {
    this.dtd = dtd;

    // Only allNotations is cleared; records still in notationPool are overwritten slot by slot
    // below.
    allNotations.removeAllElements();

    NotationInfo newInfo;
    // Restarts the pool so this load reuses records from slot 0 onward.
    notationIndex = 0;

    for (Enumeration e = this.dtd.getNotations();
             e.hasMoreElements() ;) {
      NotationDecl decl = (NotationDecl)e.nextElement();

      if(notationIndex < notationPool.size())
      {
        newInfo = (NotationInfo)notationPool.elementAt(notationIndex);
        newInfo.loadFromNode(decl, false);
      }
      else
      {
        newInfo = new NotationInfo(decl, false);
        notationPool.addElement(newInfo);
      }
      notationIndex++;

      allNotations.addElement(newInfo);
    }

    // Then get all external notations
    for (Enumeration e = this.dtd.getExternalNotations();
             e.hasMoreElements() ;) {
      // External records are loaded after local ones and flagged external, so a local and an
      // external record may share a name.
      NotationDecl decl = (NotationDecl)e.nextElement();

      if(notationIndex < notationPool.size())
      {
        newInfo = (NotationInfo)notationPool.elementAt(notationIndex);
        newInfo.loadFromNode(decl, true);
      }
      else
      {
        newInfo = new NotationInfo(decl, true);
        notationPool.addElement(newInfo);
      }

      notationIndex++;
      allNotations.addElement(newInfo);
    }

    // Rebuilds the visible rows and repaints the table from the freshly loaded list.
    filterVisibleNotations();
  }

  /**
   * Rebuilds visibleNotations from allNotations in the same order, dropping deleted records and,
   * when the view item is unchecked, external ones too.
   */
  private void filterVisibleNotations()
  {
    visibleNotations.removeAllElements();

    NotationInfo info;

    for(Enumeration e = allNotations.elements() ;
        e.hasMoreElements() ;)
    {
      info = (NotationInfo)e.nextElement();
      // Depends on showDtdItem, which createMenubar sets up in the constructor before any call
      // here.
      if(showDtdItem.isSelected())
      {
        if(! info.isDeleted())
        {
          visibleNotations.addElement(info);
        }
      }
      else
      {
        if(!info.isDeleted() && !info.isExternal())
        {
          visibleNotations.addElement(info);
        }
      }
    }

    // A full data change is fired because rows may be added or removed anywhere in the list.
    tableModel.fireTableDataChanged();
  }

  /**
   * Search in the allNotations Vector for a notation with the same name and dtd
   * value as the selected row of the table. Used by the delete method.
   * The allNotations contains all notations, external ones included.
   **/
  private NotationInfo getSelectedNotation()
  {
    // getSelectedRow returns -1 when nothing is selected, which here means there is no notation to
    // act on.
    int rowIndex = table.getSelectedRow();

    if(rowIndex == -1)
    {
      return null;
    }
    // Reads name and external flag through the JTable, so the sorter maps the view row to the
    // right model row.
    String name = (String) table.getValueAt(rowIndex, 0);
    Boolean external = (Boolean)(table.getValueAt(rowIndex, 1));

    // Identity works because the model returns only the Boolean.TRUE or Boolean.FALSE constants in
    // column 1.
    if(external == Boolean.TRUE)
    {
      return getNotationInfoByName(name, true);
    }
    else
    {
      return getNotationInfoByName(name, false);
    }
  }

  /**
   * Linear search of allNotations returning the first record whose name matches exactly and whose
   * external flag matches; deleted records are included, and null is returned when none match.
   */
  public NotationInfo getNotationInfoByName(String name, boolean external)
  {
    for(Enumeration e = allNotations.elements();
        e.hasMoreElements(); )
    {
      NotationInfo notationInfo = (NotationInfo)e.nextElement();
      if(notationInfo.getName().equals(name) &&
         (notationInfo.isExternal() == external))
      {
        return notationInfo;
      }
    }
    return null;
  }


  protected boolean isAllowedToOverride(NotationInfo info)
  {
    // A local record with this name already exists, deleted or not, so a second override is
    // refused with an error message.
    if(getNotationInfoByName(info.getName(), false) != null)
    {
      JOptionPane.showMessageDialog(getContentPane(),
              ResourceManager.getResourceString(locale,"notationsframe.dtdmodification.disallowed"),
              "!@#$%^&",
              JOptionPane.ERROR_MESSAGE);

      return false;
    }
    else
    {
      // Returns true only when the user answers Yes; No or closing the dialog gives false.
      if(JOptionPane.showConfirmDialog
         (getContentPane(),
         ResourceManager.getResourceString(locale,"notationsframe.addoverridenotation.question")+
         ": "+
         info.getName(),
         ResourceManager.getResourceString(locale,"notationsframe.addoverridenotation.title"),
         JOptionPane.YES_NO_OPTION ) ==  JOptionPane.YES_OPTION )
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Walks allNotations once and applies each record's flags to the NotationTable, printing a line
   * for each action to standard output.
   */
  protected void commitChanges()
  {
    for(Enumeration e = allNotations.elements();
        e.hasMoreElements(); )
    {
      NotationInfo info = (NotationInfo)e.nextElement();

      // Added comes first, so a new record that was later edited is sent once through addNotation
      // with its current ids, and a new record that was also deleted matches no branch and is
      // dropped.
      if(info.isAdded() && ! info.isDeleted())
      {
        System.out.println("add:"+info.getName());
        dtd.addNotation(info.getName(), info.getPublicId(), info.getSystemId());
      }
      else if(info.isModified() && ! info.isDeleted())
      {
        // Reached for records loaded from the NotationTable whose public or system id was set
        // afterwards.
        System.out.println("modify:"+info.getName());

        // Externally declared names go through updateNotation, local ones through setNotation.
        if(info.isExternal())
        {
          dtd.updateNotation(info.getName(), info.getPublicId(), info.getSystemId());
        }
        else
        {
          dtd.setNotation(info.getName(), info.getPublicId(), info.getSystemId());
        }
      }
      else if(info.isDeleted() && ! info.isAdded())
      {
        // Only records loaded from the NotationTable reach this branch, since added records were
        // handled above.
        System.out.println("delete:"+info.getName());

        // Removal happens only when the NotationTable reports isNotationUndeclared for the name;
        // otherwise the deletion is just printed and skipped.
        if(dtd.isNotationUndeclared(info.getName()))
        {
          dtd.removeNotation(info.getName());
        }
        else
        {
          System.out.println("Delete Notation not allowed:"+info.getName());
        }
      }
    }
  }
  // Keep the external record and create a new local NotationInfo
  // that overrides it
  protected NotationInfo overrideNotation(NotationInfo record)
  {
    // The external record stays unchanged in allNotations; the copy is a local, added and modified
    // record carrying the same name and ids, so commitChanges sends it through addNotation.
    NotationInfo newInfo;

    if(notationIndex < notationPool.size())
    {
      newInfo = (NotationInfo)notationPool.elementAt(notationIndex);
      newInfo.resetToName(record.getName());
      newInfo.setPublicId(record.getPublicId());
      newInfo.setSystemId(record.getSystemId());
    }
    else
    {
      newInfo = new NotationInfo(
            record.getName(), record.getPublicId(), record.getSystemId());
      notationPool.addElement(newInfo);
    }

    // Appended to allNotations and the visible rows like any added notation, so the external row
    // and its local copy both stay listed.
    notationIndex++;
    allNotations.addElement(newInfo);
    tableModel.addRow(newInfo);
    return newInfo;
  }

  /**
   * Header texts for the model, shared by reference with NotationsTableModel and refilled by
   * setLocalizedResources.
   */
  Vector  columnNames = new Vector();

  /**
   * Edits String cells in the large text area on the text card while a plain text field stands in
   * the cell; the edited value is kept in the value field until the table asks for it.
   */
  class LStringCellEditor extends DefaultCellEditor
  {
    String value;
    JTextArea textArea;
    JTable table;
    int row, column;

    JPanel cardPanel;

    public LStringCellEditor(JTextField tf, JPanel cardPanel, JTextArea t)
    {
      // the check box is only a placeholder; the text field is used instead
      super(new JCheckBox());
      this.cardPanel = cardPanel;
      this.textArea = t;
      this.editorComponent = tf;
      // Editing starts only on a double click, so a single click just selects the row for
      // deletion.
      setClickCountToStart(2);
    }

    protected void fireEditingStopped()
    {
      super.fireEditingStopped();
    }

    public Object getCellEditorValue()
    {
      return value;
    }

    /**
     * Saves the cell position, loads the current text into both the text area and the cell's text
     * field, then flips to the text card; a null cell value is passed on as null.
     */
    public Component getTableCellEditorComponent
        (JTable table, Object value, boolean isSelected, int row, int column)
    {
      this.row = row;
      this.column = column;
      this.table = table;

      if (value != null)
      {
        this.value = value.toString();
      }
      else
      {
        this.value = null;
      }
      textArea.setText(this.value);
      ((CardLayout) cardPanel.getLayout()).show(cardPanel, "Panel with text");

      ((JTextField)editorComponent).setText(this.value);
      textArea.requestFocus();
      // The text field is what the JTable places in the cell, while the actual typing happens in
      // the text area on the other card.
      return editorComponent;
    }

    public void commitEdit()
    {
        // The value must be set before firing, because the JTable reads getCellEditorValue while
        // handling the stop event and passes it to setValueAt.
        this.value =  textArea.getText();
        fireEditingStopped();
        ((CardLayout) cardPanel.getLayout()).show(cardPanel, "Panel with table");

    }

    public void cancelEdit()
    {
        // The JTable drops the edit without calling setValueAt, so the record keeps its old value.
        fireEditingCanceled();
        ((CardLayout) cardPanel.getLayout()).show(cardPanel, "Panel with table");
    }
  }

  /**
   * A dialog info class that also keeps state of added, deleted etc
   **/
  class NotationInfo {
    private String name;
    private String publicId;
    private String systemId;

    private boolean external;

    /**
     * Change flags read by commitChanges: added marks a notation created in this dialog, modified
     * marks changed ids, deleted hides the record until commit.
     */
    private boolean modified;
    private boolean added;
    private boolean deleted;

    /**
     * Loads a record from a declaration with all change flags clear; external marks a declaration
     * from the NotationTable's external set.
     */
    NotationInfo (NotationDecl noTation, boolean external) {
      this.name = noTation.getNodeName();

      this.publicId = noTation.getPublicId();
      this.systemId = noTation.getSystemId();

      this.modified = false;
      this.added = false;
      this.deleted = false;

      this.external = external;
    }

    /**
     * A user-added local notation: added and modified, with null public and system ids until they
     * are edited.
     */
    NotationInfo (String name) {
      this.name = name;

      this.modified = true;
      this.added = true;
      this.deleted = false;

      this.external = false;
    }

    NotationInfo (String name, String publicId, String systemId) {
      this.name = name;
      this.publicId = publicId;
      this.systemId = systemId;

      this.modified = true;
      this.added = true;
      this.deleted = false;

      this.external = false;
    }

    /**
     * Same effect as the declaration constructor, used when a pooled record is reused by
     * addNotations.
     */
    public void loadFromNode(NotationDecl noTation, boolean external)
    {
      this.name = noTation.getNodeName();

      this.publicId = noTation.getPublicId();
      this.systemId = noTation.getSystemId();

      this.modified = false;
      this.added = false;
      this.deleted = false;

      this.external = external;
    }


    /**
     * Same effect as the name-only constructor, used when a pooled record becomes a newly added
     * notation; old ids and flags are cleared.
     */
    public void resetToName(String newName)
    {
      this.name = newName;

      this.publicId = null;
      this.systemId = null;

      this.modified = true;
      this.added = true;
      this.deleted = false;

      this.external = false;
    }

    public String toString() {
      return getName();
    }

    public boolean isModified()
    {
      return modified;
    }

    public boolean isExternal()
    {
      return external;
    }

    public boolean isAdded()
    {
      return added;
    }

    public boolean isDeleted()
    {
      return deleted;
    }

    public void setDeleted(boolean isDeleted)
    {
      this.deleted = isDeleted;
    }

    public String getName() {
      return name;
    }

    public String getPublicId() {
      return publicId;
    }

    /**
     * Any id change marks the record modified, which commitChanges uses to pick update or set
     * calls.
     */
    public void setPublicId(String publicId) {
      this.publicId = publicId;
      this.modified = true;
    }

    public String getSystemId() {
      return systemId;
    }

    public void setSystemId(String systemId) {
      this.systemId = systemId;
      this.modified = true;
    }
  }

  /**
   * This class is the model for the table
   **/
  public class NotationsTableModel extends AbstractTableModel
  {
    /**
     * Column count and headers both come from the outer columnNames Vector, so replacing it
     * changes the table's columns.
     */
    public String getColumnName(int column)
    {
      return ((String)columnNames.elementAt(column));
    }

    /**
     * Row count comes from visibleNotations only; deleted and hidden external records have no
     * rows.
     */
    public int getRowCount()
    {
        return visibleNotations.size();
    }

    public int getColumnCount()
    {
      return columnNames.size();
    }

    public Object getValueAt(int row, int column)
    {
      // Row is a model index; the JTable's sorter maps view rows to these before calling.
      NotationInfo record = (NotationInfo)visibleNotations.elementAt(row);

      if(record == null)
      {
          return null;
      }
      switch(column)
      {
        case 0:
          return record.getName();
        case 1:
          // Returns the shared Boolean constants, which getSelectedNotation compares by identity.
          if(record.isExternal() == false)
          {
            return Boolean.FALSE;
          }
          else
          {
            return Boolean.TRUE;
          }
        case 2:
          return record.getPublicId();
        case 3:
          return record.getSystemId();
      }
      return null;
    }

    public void setValueAt(Object value, int row, int column)
    {
      // Set when an external row is replaced by a local copy, which adds a row and so needs a full
      // refresh.
      boolean wasOverriden = false;

      NotationInfo record = (NotationInfo)visibleNotations.elementAt(row);
      if(record == null)
      {
        return;
      }

      // Disallow overwritting of readonly records
      if(record.isExternal() == true)
      {
        // External records are never changed directly; the user must agree to create a local copy
        // first, or the edit is dropped.
        if(!isAllowedToOverride(record))
        {
          return;
        }
        else
        {
          // The edit goes to the new local copy, leaving the external record untouched.
          record = overrideNotation(record);
          wasOverriden = true;
        }
      }

      // Only columns 2 and 3 are editable, so other columns fall through without a change.
      switch(column)
      {
        case 2:
          record.setPublicId((String)value);
          break;
        case 3:
          record.setSystemId((String)value);
          break;
      }

      // A local copy appended a row, so one cell update is not enough; otherwise only the edited
      // cell is repainted.
      if(wasOverriden)
      {
        fireTableDataChanged();
      }
      else
      {
        fireTableCellUpdated(row, column);
      }
    }

    /**
     * Column 1 reports Boolean so the JTable draws it as a check box; the String columns use the
     * LStringCellEditor installed as default for String.class.
     */
    public Class getColumnClass(int col)
    {
        switch(col)
        {
          case 0:
              return String.class;
          case 1:
              return Boolean.class;
          case 2:
              return String.class;
          case 3:
              return String.class;
        }

        return Class.class;
    }

    public boolean isCellEditable(int row, int col)
    {
      // Only the public and system id columns can be edited; names and the external flag are read
      // only.
      if(col >= 2)
      {
        return true;
      }
      return false;
    }

    public void replaceData(Vector data, Vector columnNames)
    {
      // Takes the given Vectors by reference, so later changes made through the dialog's fields
      // show up in the table.
      visibleNotations = data;
      NotationsDialog.this.columnNames = columnNames;
      fireTableStructureChanged();
    }

    public void addRow(NotationInfo record)
    {
      // Only the visible list is changed here; callers also add the record to allNotations.
      visibleNotations.addElement(record);
      // An event built from the model alone reports that all rows may have changed, so the sorter
      // and JTable rebuild from the full list.
      fireTableChanged(new TableModelEvent(this));
    }

    public void setColumnNames(Vector columnNames)
    {
      // A null argument leaves an empty header list, giving a table with no columns.
      if(columnNames != null)
      {
        NotationsDialog.this.columnNames = columnNames;
      }
      else
      {
        NotationsDialog.this.columnNames =
                new Vector();
      }
      // A structure change makes the JTable recreate its columns from getColumnCount and
      // getColumnName.
      fireTableStructureChanged();
    }

  } //end class NotationsTableModel


} //end class
