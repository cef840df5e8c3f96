/*
 * Shows each declaration in the editor's current style declaration as a table row (important flag,
 * name, value, comment) and writes cell edits back to the stylesheet. update() rebuilds the rows
 * from owner.getCurrentDeclaration(). The model's setValueAt turns an edited row back into one
 * attribute string for owner.getCSS(). Rows whose write threw are kept in invalidRows, and the
 * renderer paints those rows red. Selecting a row refills the value combo and sets which buttons
 * are enabled. The updating flag mutes write-back while rows are refilled, and editing/lastValue
 * carry state from an edit to the next render pass, which picks the selection colour.
 */
package com.zalbenix.csseditor.panel;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.ModeRegistry;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.dom.css.CSSCommentRule;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.CSSColor;
import com.zalbenix.utils.SortedStringList;
import com.steadystate.css.ASTDeclaration;
import com.steadystate.css.ASTStyleDeclaration;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Displays all the properties set in the current selector.
 */
public class SummaryTab extends DefaultPanel 
{
	private JLabel label;
	private JTable table;
	private DefaultTableModel tableModel;
	private JButton deleteButton;
	private JButton editButton;
	private JButton addButton;
	
	/**
	 * Shared by every instance; the constructor and changeLocale() each replace it with a fresh
	 * vector of localized header names.
	 */
	private static Vector columnNames;
	/**
	 * Fixed column positions; they must match the order of columnNames and of the row vectors
	 * built in update() and by the Add button.
	 */
	private static int importantColumn = 0;
	private static int nameColumn = 1;
	private static int valueColumn = 2;
	private static int commentColumn = 3;

	/**
	 * While true, the model's setValueAt ignores edits; update() sets it before clearing and
	 * refilling the rows.
	 */
	private boolean updating = false;
  private ModeRegistry propertyValidator = ModeRegistry.getInstance();
  private DefaultCellEditor nameEditor;
  private DefaultCellEditor valueEditor;
  /**
   * Set by loadValueChoices() from the selected row and reset to null by clearTable(); it drives
   * button enablement and is passed to setAttribute.
   */
  private String selectedName;
  private String selectedValue;
  /**
   * Integer row indices whose last write threw; a later successful write of that row removes every
   * entry for it, and clearTable() empties the list.
   */
  private Vector invalidRows = new Vector();
  /**
   * Default selection background captured at construction, so a red or "not supported" selection
   * colour can be undone.
   */
  private java.awt.Color selectionColor;
  private JComboBox valueCombo;
	private boolean loadingValues = false;
	/**
	 * Set to true after each cell edit and cleared by the first render that reads it, so the
	 * selection colour is chosen once per edit.
	 */
	private boolean editing = false; // used for color manipulation
	private String lastValue = ""; // used for color manipulation

  /**
   * Constructor.
   */
  public SummaryTab(CSSEditor editor, String key) 
  {
    	super(editor, key, true);
			// Final reference so the anonymous model, renderer and listeners can reach this
			// instance through the static accessors below.
			final SummaryTab summaryTab = this;

  		GridBagConstraints c = new GridBagConstraints();
  		GridBagLayout gridbag = new GridBagLayout(); 
  		setLayout(gridbag);
    
  		mainBox = Box.createVerticalBox();
      tablePanel = new JPanel();
  		// Must come after mainBox is created because the title row is added to it.
  		addMainTitle();
  		c.weightx = 2; c.weighty = 2;
    
		// Create the columns
		// **************************************************************
			columnNames = new Vector();
			columnNames.addElement(CssEditorResources.getResourceString("SUMMARY_IMPORTANT"));
			columnNames.addElement(CssEditorResources.getResourceString("SUMMARY_PROPERTIES_NAME"));
			columnNames.addElement(CssEditorResources.getResourceString("SUMMARY_PROPERTIES_VALUE"));
			columnNames.addElement(CssEditorResources.getResourceString("SUMMARY_PROPERTIES_COMMENT"));
		
		// Create the table
		// **************************************************************
			GridBagLayout gridbag2 = new GridBagLayout();
      tablePanel.setLayout(gridbag2);   
			GridBagConstraints c2 = new GridBagConstraints();
			c2.fill = GridBagConstraints.BOTH;
			c2.insets = new Insets(5,5,5,5);
			c2.gridx = 0; c2.gridy = 1;
			c2.gridwidth = 1; c2.gridheight = 1;
			c2.weightx = 2; c2.weighty = 2;
			label = new JLabel(CssEditorResources.getResourceString("SUMMARY_PROPERTIES_LABEL"));
			Vector rows = new Vector();
			tableModel = new DefaultTableModel(rows, columnNames)
			{
  			// The class comes from row 0, so the Boolean in the important column renders as a
  			// checkbox and the String columns use the custom renderer; with no rows it falls back
  			// to Object.
  			public Class getColumnClass(int columnIndex) { 
    			if(getValueAt(0, columnIndex)!=null) 
      				return getValueAt(0, columnIndex).getClass(); 
    				else
							return Object.class;
    			}
				
					public void setValueAt(Object value, int row, int col) {
        
					// Edits are dropped when there is no stylesheet, no current declaration, an
					// update in progress, a negative row or a null value.
					if (owner.getCSS() == null) return;
					if (owner.getCurrentDeclaration() == null) return;
					if (isUpdating(summaryTab)) return;
        	if (row < 0) return;
					if (value == null) return;
          // The cell is stored first so the reads below see the new value together with the other
          // cells of the row.
          super.setValueAt(value, row, col);
          
          String str = "";
          String val = "";
          String importantStr = "";
          // A ticked important cell becomes the suffix " !important" on the value written back.
          if (((Boolean)getTableModel(summaryTab).getValueAt(row, getImportantColumn())).booleanValue()) importantStr = " !important";
          
          // get all 3 values of that row
          val = (String)getTableModel(summaryTab).getValueAt(row, getValueColumn());
          str = ((String)getTable(summaryTab).getValueAt(row, getCommentColumn())).trim();   
          String property = (String)getTable(summaryTab).getValueAt(row, getNameColumn());
        
					// remove if necessary
          if (val.equals("") || property.equals("")) 
            {
		        owner.getCSS().removeAttribute(property, owner.getCurrentDeclaration());
            }
          else
            {  
            try
              {
							// create a comment
							String comment = "";
							if (!str.equals(""))
								{
								if (!str.startsWith("/*"))
									comment = "/*" + str;
								else
									comment = str;
								if (!str.endsWith("*/"))
									comment = comment + "*/";
								}
              owner.getCSS().setAttribute(property, val + importantStr + " " + comment, owner.getCurrentDeclaration(), getSelectedName(summaryTab));              
              // search for the value in the array and remove it.
              for (int i=0;i<getInvalidRows(summaryTab).size();i++)
              	{
                // The i-- keeps the index on the element that moved into the removed slot, so
                // duplicate entries for the same row are all removed.
                int row2 = ((Integer)getInvalidRows(summaryTab).elementAt(i)).intValue();
                if (row2 == row) getInvalidRows(summaryTab).removeElementAt(i--);
              	}
              }
							catch (Exception e)
              {
                // Any failure keeps the cell's new text but records the row, so the renderer
                // paints it red on the next repaint.
                e.printStackTrace();
              	// add a new element in the list
                getInvalidRows(summaryTab).addElement(new Integer(row));
              }
            }
 					setEditing(summaryTab, true);
					// lastValue holds the edited property name; the renderer checks it against the
					// current mode to choose the selection colour.
					setLastValue(summaryTab, property);
					// Reloads the value combo so its choices match the property now in the
					// selected row.
					refreshValueChoices(summaryTab);
					repaint();
        	fireTableCellUpdated(row, col);
						}
				};
    
    // set the renderer to enable colors
		// **************************************************************
  		table = new JTable(tableModel);
			table.setColumnSelectionAllowed(true);
      selectionColor = table.getSelectionBackground();
			// Reapplies the captured default; the renderer and selection listener later swap it
			// for red or the "not supported" colour.
			table.setSelectionBackground(selectionColor);
    	// Applies to String-class columns only; the whole row's colour is derived from its name
    	// cell.
    	table.setDefaultRenderer(String.class, new DefaultTableCellRenderer()
      {
			  public java.awt.Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
          {
						String str = (table.getValueAt(row, getNameColumn())).toString();
            boolean selectedRow = false;
          	// This renderer reuses one component, so the background is reset on every call or a
          	// colour from an earlier row would carry over.
          	super.setBackground(java.awt.Color.white);

            if (str != null)
              {
	        		// A name the current mode does not support gets the colour from the
	        		// PREFERENCES_COLOR_NOT_SUPPORTED setting.
	        		if (!summaryTab.isValidProperty(str))
	              {
                super.setBackground(CSSColor.parseColor(EditorSettings.instance().getPropertyAsString("PREFERENCES_COLOR_NOT_SUPPORTED")));
                }
              }

            // search if the row is in the Vector: INVALID ROW ENTERED
            for (int i=0;i<getInvalidRows(summaryTab).size();i++)
            {
              // Red for a failed write is applied after the "not supported" colour and so
              // overrides it.
              Integer rowNumber = (Integer)getInvalidRows(summaryTab).elementAt(i);
              if (rowNumber.intValue() == row) super.setBackground(java.awt.Color.red);
			  // remember whether the selected row is one of the invalid rows
			  if (getTable(summaryTab).getSelectedRow() == rowNumber.intValue()) selectedRow = true;
            }

				// allow the following control only when editing
				if (isEditing(summaryTab))
				{
				// Cleared at once, so only the first render after an edit adjusts the table-wide
				// selection colour.
				setEditing(summaryTab, false);
				if (selectedRow) // selected but invalid
				{
				getTable(summaryTab).setSelectionBackground(java.awt.Color.red);
				}
				else if (!summaryTab.isValidProperty(getLastValue(summaryTab))) // unsupported property typed
				{
				getTable(summaryTab).setSelectionBackground(CSSColor.parseColor(EditorSettings.instance().getPropertyAsString("PREFERENCES_COLOR_NOT_SUPPORTED")));
				}
				else // restore the default selection color
				{
				getTable(summaryTab).setSelectionBackground(getSelectionColor(summaryTab));
				}
				}

            return(super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column));
          }
  		});
      
    // Display a list of all possible properties (Name column
  	// **************************************************************
      SortedStringList au = new SortedStringList();
    	// Every known property name, inserted in sorted order, becomes a choice in the editable
    	// name combo.
    	for (int i = 0; i < CssValueProcessor.pos; i++) au.insertSorted(CssValueProcessor.translate[i].getName());
      JComboBox combo1 = new JComboBox(au.getItems());
      combo1.setEditable(true);
      
      TableColumn col1 = table.getColumnModel().getColumn(nameColumn);
      nameEditor = new DefaultCellEditor(combo1);
      col1.setCellEditor(nameEditor);

    // Display a list of all possible Values (Value column
  	// **************************************************************
      // filled later with the possible values of the selected property
			valueCombo = new JComboBox();
      valueCombo.setEditable(true);
      TableColumn col2 = table.getColumnModel().getColumn(valueColumn);
      valueEditor = new DefaultCellEditor(valueCombo);
      col2.setCellEditor(valueEditor);
      
    // Manage the buttons
  	// **************************************************************
      // don't allow columns to be reordered
      table.getTableHeader().setReorderingAllowed(false);

      // add a listener onto changing the selection in that table
      table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
      	{
  			public void valueChanged(ListSelectionEvent e) 
    			{
					  // The default selection colour is restored before the adjusting check, so
					  // any selection change undoes a red or "not supported" highlight.
					  getTable(summaryTab).setSelectionBackground(getSelectionColor(summaryTab));

        	if (e.getValueIsAdjusting()) return;
          refreshValueChoices(summaryTab);
          // No selection disables Edit and Delete; a supported name enables both; an unsupported
          // name leaves only Delete.
          if (getSelectedName(summaryTab) == null) { getEditButton(summaryTab).setEnabled(false); getDeleteButton(summaryTab).setEnabled(false); }
    				else if (summaryTab.isValidProperty(getSelectedName(summaryTab))) { getEditButton(summaryTab).setEnabled(true); getDeleteButton(summaryTab).setEnabled(true); }
            else { getEditButton(summaryTab).setEnabled(false); getDeleteButton(summaryTab).setEnabled(true); }// no edit for unsupported properties
            }
          });
      // Caps the checkbox column at 80 pixels so the text columns get the remaining width.
      table.getColumnModel().getColumn(importantColumn).setPreferredWidth(80);
      table.getColumnModel().getColumn(importantColumn).setMaxWidth(80);

			deleteButton = new JButton(CssEditorResources.getResourceString("SUMMARY_DEL_BTT")); 
      editButton = new JButton(CssEditorResources.getResourceString("SUMMARY_EDIT_BTT")); 
      addButton = new JButton(CssEditorResources.getResourceString("SUMMARY_ADD_BTT"));
    	
      // label
			c2.fill = GridBagConstraints.HORIZONTAL;
      // The label goes in row 0 across two columns; the header, table and buttons follow in later
      // rows.
      c2.gridy = 0;
      c2.gridwidth = 2; c2.gridheight = 1;
      c2.weightx = 1; c2.weighty = 0;
	  	gridbag2.setConstraints(label, c2);
			tablePanel.add(label);
      
      // headers
			JTableHeader tableHeader = table.getTableHeader();
    	c2.gridy = c2.gridy+1;
      c2.insets.bottom=0;
	  	gridbag2.setConstraints(tableHeader, c2);
			tablePanel.add(tableHeader);
      
			// table
			c2.fill = GridBagConstraints.BOTH;
      c2.insets.bottom = 5;
      c2.insets.top=0;
      c2.gridy = c2.gridy+1;
      // The table starts at row 2 and spans rows 2 to 6, so the buttons in column 2 sit at rows 2,
      // 3 and 4 beside it.
      c2.gridwidth = 2; c2.gridheight = 5;
      c2.weightx = 2; c2.weighty = 2;
      gridbag2.setConstraints(table, c2);
      tablePanel.add(table);
      
			// buttons
			c2.fill = GridBagConstraints.HORIZONTAL;
      c2.insets.top=5; 
      c2.gridx = c2.gridx+2;
      c2.gridwidth = 1; c2.gridheight = 1;
      c2.weightx = 0; c2.weighty = 1;
      gridbag2.setConstraints(addButton, c2);
      tablePanel.add(addButton);
			c2.gridy = c2.gridy+1;
      gridbag2.setConstraints(deleteButton, c2);
      tablePanel.add(deleteButton);
			c2.gridy = c2.gridy+1;
      gridbag2.setConstraints(editButton, c2);
      tablePanel.add(editButton);
      
      // Delete
      deleteButton.addActionListener(new java.awt.event.ActionListener() 
      	{
      		public void actionPerformed(java.awt.event.ActionEvent evt) 
        		{
						// Each selected row's name (column 1) is removed from the declaration,
						// then update() rebuilds the table from the stylesheet.
						int[] indicesA = getTable(summaryTab).getSelectedRows();
						String str = "";// string to remove
            
            // as long as the row in the table
            for (int i=0;i<indicesA.length;i++)
              {
      				str = getTable(summaryTab).getValueAt(indicesA[i], 1).toString();
		          owner.getCSS().removeAttribute(str, owner.getCurrentDeclaration());
              }
            summaryTab.update();
        		}
          });
          
      // Edit
      editButton.addActionListener(new java.awt.event.ActionListener() 
      	{
      		public void actionPerformed(java.awt.event.ActionEvent evt) 
        		{
            // Uses the name in the selected row to open the tree panel that edits that property.
            displayPanel(getTable(summaryTab).getValueAt(getTable(summaryTab).getSelectedRow(), 1).toString());
						}
          });
          
      // Add
      addButton.addActionListener(new java.awt.event.ActionListener() 
      	{
      		public void actionPerformed(java.awt.event.ActionEvent evt) 
        		{
            DefaultTableModel dtm = (DefaultTableModel) getTable(summaryTab).getModel();
            Vector vector = new Vector();
            // A blank row with important unticked; nothing reaches the stylesheet until a name and
            // value are both entered.
            vector.addElement(Boolean.FALSE);
            vector.addElement("");
            vector.addElement("");
            vector.addElement("");
            dtm.addRow(vector);
            
            // make the text scroll at the bottom of the table
            scrollCellIntoView(summaryTab, getTable(summaryTab).getRowCount()-1, 0);
						}
          });
          
    // Add to the main panel
  	// **************************************************************
    mainBox.add(tablePanel);
    
    c.fill = GridBagConstraints.BOTH;
    c.insets = new Insets(0,0,0,0);
    c.gridx = 0; c.gridy = 0;
    c.weightx = 2; c.weighty = 2;
    gridbag.setConstraints(mainBox, c);
    add(mainBox);
  }

	private void scrollToCell(int row, int column)
		{
  	// Scrolls first, then fires a data change, then reselects the row, so the selection set last
  	// survives the refresh.
  	Rectangle cellRect = table.getCellRect(row, column, true);
    table.scrollRectToVisible(cellRect);
    ((DefaultTableModel)table.getModel()).fireTableDataChanged();
		table.clearSelection();
    table.setRowSelectionInterval(row, row);
    }

	public void addMainTitle()
    {
  	// Title label pushed left by glue, followed by two separators, as the first items in mainBox.
  	JLabel label = new JLabel(title);
    JSeparator sep1 = new JSeparator();
    JSeparator sep2 = new JSeparator();
    Box box = Box.createHorizontalBox();
    box.add(label);
    box.add(Box.createHorizontalGlue());
    mainBox.add(box);
    mainBox.add(sep1);
    mainBox.add(sep2);
    }

	private void loadValueChoices()
  	{
    loadingValues = true;
		// Nothing is loaded when no row is selected.
		if (table.getSelectedRow() == -1) return;
    selectedName = table.getValueAt(table.getSelectedRow(), nameColumn).toString();
    selectedValue = table.getValueAt(table.getSelectedRow(), valueColumn).toString();
	  CSS2Property property = CssValueProcessor.getProperty(selectedName);
	  
    String[] valuesAsString;
  	// A name with no known property offers only the single choice "Inherit".
  	if (property != null) valuesAsString = property.getValuesAsString();
    else { valuesAsString = new String[1]; valuesAsString[0] = "Inherit"; }
	  
    // clear the combobox
    int count = valueCombo.getItemCount();
    // Removing index 0 count times empties the combo, since each removal shifts the rest down.
    for (int i=0;i<count;i++)
      {
      valueCombo.removeItemAt(0);
      }
    for (int i=0;i<valuesAsString.length;i++)
      {
      // The row's current value is left out; for choices left, right, inherit and value left the
      // combo holds right and inherit.
      if (!selectedValue.equals(valuesAsString[i])) valueCombo.addItem(valuesAsString[i]);
      }
      
        loadingValues = false;
    }

	public static void displayPanel(String property)
		{
    // Starts a depth-first search at the root of the editor's panel tree.
    selectPanelWithProperty(property, (DefaultMutableTreeNode)CSSEditor.getInstance().getPanelTree().getModel().getRoot());
    }
    
  /**
   * Children are scanned in order; a panel node is tested but never descended into, and other
   * nodes with children are searched recursively; the first panel containing the property is
   * selected and true is returned.
   */
  private static boolean selectPanelWithProperty(String property, DefaultMutableTreeNode node)
    {
    if (node == null) return false;
 	  for (int i=0;i<node.getChildCount();i++)
 	  	{
	    DefaultMutableTreeNode currNode = (DefaultMutableTreeNode)node.getChildAt(i);
	    Object userObject = currNode.getUserObject();
	    
	    // test whether it is a panel
	    if (userObject != null && userObject instanceof DefaultPanel)
	      {
	      if (((DefaultPanel) userObject).containsProperty(property))
	        {
        	CSSEditor.getInstance().getPanelTree().setSelectionPath(new TreePath(currNode.getPath()));
	        return true;
	        }
        }
      else if (currNode.getChildCount() != 0)
	      {
  	    if (selectPanelWithProperty(property, currNode)) return true;
	      }
      }
    return false;
    }

	private void clearTable()
  	{
		selectedName = null;
  	// When called from update(), updating is already true, so any value these commits send to
  	// setValueAt is dropped.
  	nameEditor.stopCellEditing();
  	valueEditor.stopCellEditing();
    invalidRows.removeAllElements();
  	// clear the table from all values
		DefaultTableModel dtm = (DefaultTableModel) table.getModel();
   	// The count is read once, because removing rows changes getRowCount().
   	int i = dtm.getRowCount();
    for (int j=0;j<i;j++)
      {
			dtm.removeRow(0); // always remove 0, as the row disappears
      }
    }


	/**
   * Update the table with the selected items
   *
   */
  public void update() 
    {
	  // Set before the null check, so writes stay muted from here while the rows are cleared and
	  // refilled.
	  updating = true;
    ASTStyleDeclaration decl = (ASTStyleDeclaration)owner.getCurrentDeclaration();
    if (decl == null) return;
    clearTable();

    // fill the table with the declared properties
	  DefaultTableModel dtm = (DefaultTableModel) table.getModel();
    
    String str = "";
    for (int i=0;i<decl.getLength(); i++)
      {
        // Only ASTDeclaration children become rows; item(i) supplies the property name for the
        // same index.
        if (!(decl.jjtGetChild(i) instanceof ASTDeclaration)) continue;

	      boolean important = false;
  	    // Any non-empty priority string marks the row as important.
  	    if (!decl.getPropertyPriority(decl.item(i)).equals("")) important = true;
        
      		String property = decl.item(i);
          Boolean importantBool = new Boolean(important);
          Vector vector = new Vector();
          vector.addElement(importantBool);
          vector.addElement(property);
		  // All comments attached to the property are joined into one cell; str is reset after
		  // each row so they don't leak into the next.
		  CSSCommentRule[] temp = decl.getCommentDeclaration(decl.item(i));
		  if (temp != null)
			  for (int j=0; j < temp.length; j++) str = str + temp[j].getCssText();
		  vector.addElement(decl.getPropertyValue(decl.item(i)));
		  vector.addElement(str);
		  str = "";
          dtm.addRow(vector);
      }

		updating = false;
  }

	public void setEnabled(boolean b)
  	{
    // Disabling also empties the table; enabling does not reload it.
    if (!b)  
      {
			clearTable();
      }
    // Edit and Delete start disabled either way; the selection listener enables them once a row is
    // chosen.
    deleteButton.setEnabled(false);
    editButton.setEnabled(false);
  	table.setEnabled(b);
    addButton.setEnabled(b);
    }

	/**
   * Change the label of the components according to the new selected locale.
   */
  public void changeLocale() 
  	{
    label.setText(CssEditorResources.getResourceString("SUMMARY_PROPERTIES_LABEL"));
    deleteButton.setText(CssEditorResources.getResourceString("SUMMARY_DEL_BTT"));
    editButton.setText(CssEditorResources.getResourceString("SUMMARY_EDIT_BTT"));
    addButton.setText(CssEditorResources.getResourceString("SUMMARY_ADD_BTT"));
    
   	// This replaces the shared static vector and copies the new names onto the table's column
   	// headers.
   	columnNames = new Vector();
		columnNames.addElement(CssEditorResources.getResourceString("SUMMARY_IMPORTANT"));
		columnNames.addElement(CssEditorResources.getResourceString("SUMMARY_PROPERTIES_NAME"));
		columnNames.addElement(CssEditorResources.getResourceString("SUMMARY_PROPERTIES_VALUE"));
		columnNames.addElement(CssEditorResources.getResourceString("SUMMARY_PROPERTIES_COMMENT"));
		// Header values are copied onto the existing columns by index, so the column order set up
		// in the constructor must still hold.
		for (int i=0;i<columnNames.size();i++) table.getColumnModel().getColumn(i).setHeaderValue(columnNames.elementAt(i));
		table.getTableHeader().repaint();
    }

	/**
   * Verify whether the property is valid.
   *
   */
	public boolean isValidProperty(String propertyName)
		{
		// The mode must equal one of these single values exactly; a combined value such as 3 or
		// any other number returns false.
		switch (owner.getMode())
			{
			case 1:
				return propertyValidator.isCss2Plus(propertyName);
			case 2:
				return propertyValidator.isIe4(propertyName);
			case 4:
				return propertyValidator.isIe5Plus(propertyName);
			case 8:
				return propertyValidator.isIe55Plus(propertyName);
			case 16:
				return propertyValidator.isIe6Plus(propertyName);
			case 32:
				return propertyValidator.isNn4(propertyName);
			case 64:
				return propertyValidator.isNn6Plus(propertyName);
			case 128:
				return propertyValidator.isCss1(propertyName);
			case 256:
				return propertyValidator.isMorphon(propertyName);
			case 512:
				return propertyValidator.isCss3Plus(propertyName);
			case 1024:
				return propertyValidator.isOpera35(propertyName);
			case 2048:
				return propertyValidator.isOpera5Plus(propertyName);
			case 4096:
				return propertyValidator.isCss3Mobile(propertyName);
			case 8192:
				return propertyValidator.isIe4Nn4Opera35(propertyName);
			case 16384:
				return propertyValidator.isSvg(propertyName);
			}
		return false;
		}

  public boolean unload() { return true; }
  public boolean isPropertiesDefined() { return false; }

	////////////////////////////////////////////////////////////
	// variables
	////////////////////////////////////////////////////////////  
  private JPanel tablePanel;
  
	private Box mainBox;

	////////////////////////////////////////////////////////////
	// Anonymous class access
	////////////////////////////////////////////////////////////
	static boolean isUpdating(SummaryTab st) {return st.updating;}
	static int getImportantColumn() {return importantColumn;}
	static DefaultTableModel getTableModel(SummaryTab st) {return st.tableModel;}
	static int getValueColumn() {return valueColumn;}
	static int getCommentColumn() {return commentColumn;}
	static JTable getTable(SummaryTab st) {return st.table;}
	static int getNameColumn() {return nameColumn;}
	static String getSelectedName(SummaryTab st) {return st.selectedName;}
	static Vector getInvalidRows(SummaryTab st) {return st.invalidRows;}
	/**
	 * Both setters return the value they store.
	 */
	static boolean setEditing(SummaryTab st, boolean state) {return st.editing = state;}
	static String setLastValue(SummaryTab st, String str) {return st.lastValue = str;}
	static void refreshValueChoices(SummaryTab st) {st.loadValueChoices();}
	static boolean isEditing(SummaryTab st) {return st.editing;}
	static String getLastValue(SummaryTab st) {return st.lastValue;}
	static Color getSelectionColor(SummaryTab st) {return st.selectionColor;}
	static JButton getEditButton(SummaryTab st) {return st.editButton;}
	static JButton getDeleteButton(SummaryTab st) {return st.deleteButton;}
	static void scrollCellIntoView(SummaryTab st, int row, int col) {st.scrollToCell(row, col);}
}
