/*
 * Lets the user type an XPath expression, evaluates it with Jaxen against the document of the
 * current editing pane, and lists each result in a JList. A second tab edits prefix and namespace
 * URI pairs that are kept in the shared namespaceInfos vector. NamespacesTableModel reads and
 * writes that vector, loadNamespaces appends to it from the document, and process() turns it into
 * the namespace context of each query. Clicking a result selects the matching element in the
 * editor, and a double click also closes the dialog. The expression history is loaded from
 * XmlEditorSettings when the dialog is built and on each show(), and it is written back through
 * storeStateInProperties() on the close paths.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlEditor;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.SmartComboBox;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.FontUtils;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.AttributeSet2;
import com.zalbenix.xml.NamespaceBindings;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.help.HelpFrame;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;
import com.zalbenix.xmleditor.xml.xpath.AttributeNode;
import com.zalbenix.xmleditor.xml.xpath.NamespaceNode;
import com.zalbenix.xmleditor.xml.xpath.XPathImpl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumnModel;

import org.jaxen.JaxenException;
import org.jaxen.SimpleNamespaceContext;
import org.jaxen.XPathSyntaxException;

/**
 * <p>Dialog that evaluates XPath expressions against the current document
 * and lists the resulting nodes and values.
 */
public class XPathDialog extends JDialog implements LocaleListener, UILafActionListener, PropertyChangeListener {

    /**
     * Property key for the expression history.
     */
    public static final String XPATH_EXPRESSION_DATA_ID = "xpath.expression.data_id";
    /**
     * Property key for the expression's font.
     */
    public static final String XPATH_EXPRESSION_FONT = "xpath.expression.font";

    private JButton executeButton;
    private JButton loadNamespacesButton;
    private JButton addRowButton;
    private JButton deleteRowButton;
    private JButton closeButton;
    private JLabel expressionLabel;
    private SmartComboBox expressionCombo;
    private JList resultList;
    private JTable namespacesTable;
    /**
     * Filled by loadLocalizedStrings; slot i becomes the header of table column i, so slot 0 is
     * the prefix column and slot 1 the namespace column.
     */
    private String[] columnTitles=new String[2];

    /**
     * One listener instance is registered on both the dialog and the expression combo, so Escape
     * works wherever the key focus is.
     */
    private EscapeKeyListener escapeKeyListener;
    private JTabbedPane tabbedPane;

    protected final static EmptyBorder defaultBorder = new EmptyBorder(5, 5, 5, 5);
    /**
     * Localized prefixes used when result rows are built in process() and drawn by
     * ResultListRenderer; each stays null until loadLocalizedStrings runs, which buildLayout does
     * during construction.
     */
    String documentNodeText;
    String numberNodeText;
    String stringNodeText;
    String booleanNodeText;
    String unknownNodeText;
    String elementNodeText;
    String attributeNodeText;
    String namespaceNodeText;

    /**
     * One-slot array that is reused to pass the clicked element to setSelection; each click
     * overwrites slot 0.
     */
    XmlElement[] selectedNodes=new XmlElement[1];
    /**
     * Holds NamespaceInfo objects, and each row index in the namespaces table equals the index
     * into this vector; process() reads it at every execution.
     */
    Vector namespaceInfos=new Vector();
    /**
     * While true, the next Escape release only clears this flag and leaves the dialog open.
     */
    boolean escapeSuppressed=false;

/**
 * Creates the XPath dialog.
 */
public XPathDialog(Frame owner) {
    // The final false makes the dialog modeless, so the editor stays usable while it is open.
    super(owner, ResourceManager.getResourceString("xpathdialog.dialogtitle"),false);

    // buildLayout must come first because setHelpInfo registers help keys on the buttons and the
    // combo it creates.
    buildLayout();
    setHelpInfo();
}
/**
 * Closes the dialog when Escape is released.
 */
class EscapeKeyListener extends KeyAdapter {
    public void keyPressed(KeyEvent e) {
    }
    public void keyTyped(KeyEvent e) {
    }
    public void keyReleased(KeyEvent e) {
    
        // Only the key release is handled, so a held Escape key closes the dialog once, when it is
        // let go.
        if(e.getKeyCode()==KeyEvent.VK_ESCAPE) {
		if(escapeSuppressed) {
			escapeSuppressed=false;
			return;
		}
		dispose();
	}
    }
}
///////////////////////////////////////////////////////////////////////////////////////
/**
 * Renders the XPath results in the result list.
 */
public class ResultListRenderer extends DefaultListCellRenderer implements ListCellRenderer<Object> {
    /**
     * Null when the image resource cannot be loaded; setIcon(null) then shows no icon.
     */
    ImageIcon icon;

    /**
     * ResultListRenderer 
     */
    public ResultListRenderer() {
        icon=loadIcon("/images/FingerRight.gif");
    }
    /**
     * getListCellRendererComponent
     * @param list
     * @param value
     * @param index
     * @param isSelected
     * @param cellHasFocus
     * @return Component
     */
    public Component getListCellRendererComponent(JList list, Object value, int 
	    index, boolean isSelected, boolean cellHasFocus) {
        // The superclass sets colors and sets the text from value.toString(), and it clears the
        // icon for values that are not Icons. Rows that process() stored as prefixed strings
        // therefore render unchanged and without an icon.
        Component base=super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
	XmlElement elem=null;
	// Element rows show the localized element prefix followed by getContent3() of the node.
	if(value instanceof XmlEditorModel) {
		elem=(XmlElement)value;
		setText(elementNodeText+" "+elem.getContent3());
	} else
	if(value instanceof AttributeNode) {
		elem=((AttributeNode)value).getElement();
		// Attribute rows show only the attribute's local name, and the element that owns it is
		// remembered for the icon decision.
		setText(attributeNodeText+" "+((AttributeNode)value).getAttribute().getLocalName());
	} else
	if(value instanceof NamespaceNode) {
		elem=((NamespaceNode)value).getParent();
		setText(namespaceNodeText+" "+((NamespaceNode)value).getUri());
	}
	// Only rows tied to an element get the pointer icon, and these are the rows selectLoc can
	// navigate to.
	if(elem!=null)
		setIcon(icon);
        return base;
    }
}
///////////////////////////////////////////////////////////////////////////////////////
/*
 * NamespacesTableModel
 */
class NamespacesTableModel extends AbstractTableModel { 
  /**
   * Column 0 is the prefix and column 1 is the namespace URI; the same indexes are used by
   * getValueAt and setValueAt.
   */
  public int getColumnCount() {
    return 2;
  }
  public int getRowCount() {
    return namespaceInfos.size();
  }
  public Object getValueAt(int row, int column) {
      // A row outside the vector returns null instead of throwing, so a repaint during a removal
      // still renders.
      if(row>=0 && row<namespaceInfos.size()) {
              NamespaceInfo ni=(NamespaceInfo)namespaceInfos.elementAt(row);
              if(column==0)
                      return ni.prefix;
              else
              if(column==1)
                      return ni.namespaceUri;
              else
                 return null;
      }
      else
              return null;
  }
  /**
   * Every cell is editable, so user edits arrive through setValueAt and are stored straight into
   * namespaceInfos.
   */
  public boolean isCellEditable(int rowIndex,int columnIndex) {
    return true;
  }
  public Class getColumnClass(int columnIndex) {
    return String.class;
  }
  /**
   * An edit to an existing row changes that NamespaceInfo in place, and the value is stored
   * through toString().
   */
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
      NamespaceInfo ni=null;
      if(rowIndex>=0 && rowIndex<namespaceInfos.size()) {
              ni=(NamespaceInfo)namespaceInfos.elementAt(rowIndex);
      } else {
              // An index past the end inserts a new entry at that position; Vector.insertElementAt
              // accepts only indexes from 0 to size().
              ni=new NamespaceInfo();
              namespaceInfos.insertElementAt(ni,rowIndex);
      }
      // Column indexes other than 0 and 1 leave the entry unchanged.
      if(columnIndex==0)
              ni.prefix = aValue.toString();
      else
      if(columnIndex==1)
              ni.namespaceUri = aValue.toString();
  }
}
///////////////////////////////////////////////////////////////////////////////////////
/*
 * A prefix / namespace URI pair
 */
static class NamespaceInfo {
	/**
	 * Either field can be null for rows created by the Add button; process() skips a row unless
	 * both fields are set.
	 */
	String prefix;
	String namespaceUri;
	NamespaceInfo() {
		
	}
	NamespaceInfo(String prefix, String namespaceUri) {
		this.prefix=prefix;
		this.namespaceUri=namespaceUri;
	}
}
/**
 * Reloads the history at every show, so entries saved when the dialog last closed appear again,
 * and then puts the focus in the combo.
 */
public void show() {
    super.show();
    expressionCombo.loadHistory(XmlEditorSettings.getInstance().getPropertyAsString(XPATH_EXPRESSION_DATA_ID));
    expressionCombo.requestFocus();
}
/**
 * <p>Build the dialog's UI.
 */
private void buildLayout() {
    // Closing from the window frame saves the history before disposing, as the Close button and a
    // double click also do; the Escape listener disposes without saving.
    addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
            storeStateInProperties();
            dispose();
        }
    });
    // Must exist before createQueryPanel runs, because that method adds this listener to the
    // expression combo.
    escapeKeyListener=new EscapeKeyListener();
    addKeyListener(escapeKeyListener);

    Container cp = getContentPane();
    cp.setLayout(new BorderLayout());
    
    tabbedPane=new JTabbedPane();
    // These literal tab titles are replaced at indexes 0 and 1 by loadLocalizedStrings, so the
    // order of the tabs must match those indexes.
    tabbedPane.addTab("Query", createQueryPanel());
    tabbedPane.addTab("Namespaces", createNamespacesPanel());
    tabbedPane.setSelectedIndex(0);

    cp.add(tabbedPane, BorderLayout.CENTER);

    // south
    JPanel bottom = new JPanel();
    bottom.setLayout(new FlowLayout(FlowLayout.RIGHT));
    cp.add(bottom, BorderLayout.SOUTH);
 
    closeButton = new JButton();
    closeButton.addActionListener(new java.awt.event.ActionListener() {
        /**
         * actionPerformed 
         * @param e
         */
        public void actionPerformed(ActionEvent e) {
            storeStateInProperties();
            dispose();
            }
    });
    
    bottom.add(closeButton);

    // Runs only after every button, the table and the tabs exist, because it sets text on each of
    // them.
    loadLocalizedStrings();
    
    // listen to property changes to update the expression font
    XmlEditorSettings.getInstance().addPropertyChangeListener(this);
    
    // Fixed starting size; afterLAFAction later calls pack(), which resizes the dialog to its
    // preferred size.
    setSize(new Dimension(600, 400));
}
/**
 * Create the namespaces tab panel of the dialog
 * @return JPanel        
 */
protected JPanel createNamespacesPanel() {
    JPanel panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    
    panel.setLayout(layout);
    panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

    constraints.insets = new Insets(4, 4, 4, 4);
    constraints.anchor = GridBagConstraints.NORTHWEST;

    // namespace info           
    namespacesTable= new JTable(new NamespacesTableModel());
    // With column reordering disabled, view column i stays model column i, which is what the
    // header loop in loadLocalizedStrings relies on.
    namespacesTable.getTableHeader().setReorderingAllowed(false);
    namespacesTable.setRowSelectionAllowed(true);
    namespacesTable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
    JScrollPane scrollpane2=new JScrollPane(namespacesTable);
    scrollpane2.setBorder(BorderFactory.createEtchedBorder());
    constraints.weightx = 1;
    constraints.weighty = 1;
    constraints.fill = GridBagConstraints.BOTH;
    layout.setConstraints(scrollpane2,constraints);
    panel.add(scrollpane2);
    
    JPanel westPanels = new JPanel();
    westPanels.setLayout(new GridLayout(0,1,8,8));
        
    // The button column sits to the right of the table and does not stretch, so the table takes
    // all the extra space.
    constraints.gridx = 1;
    constraints.gridy = 0;
    constraints.fill = GridBagConstraints.NONE;
    constraints.weightx = 0;
    constraints.weighty = 0;
    layout.setConstraints(westPanels,constraints);
    panel.add(westPanels);

    loadNamespacesButton = new JButton();
    loadNamespacesButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            loadNamespaces();
        }
    });
    westPanels.add(loadNamespacesButton);
    
    addRowButton = new JButton();
    addRowButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // The size is read before the append, so it equals the index of the new row; for
            // example, with 2 rows the new row is 2, and the table is told only about that row.
            int index=namespaceInfos.size();
            namespaceInfos.addElement(new NamespaceInfo());
            ((AbstractTableModel)namespacesTable.getModel()).fireTableRowsInserted(index,index);
        }
    });
    westPanels.add(addRowButton);
    
    deleteRowButton = new JButton();
    deleteRowButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        	// Returns when nothing is selected (-1). With no row sorter installed, the view row
        	// equals the vector index.
        	int currentSel=namespacesTable.getSelectedRow();
		if(currentSel<0 || currentSel>=namespaceInfos.size())
			return;
		// The entry is removed from the vector before the table is notified, so the table never
		// reads a row that no longer exists.
		namespaceInfos.removeElementAt(currentSel);
		((AbstractTableModel)namespacesTable.getModel()).fireTableRowsDeleted(currentSel,currentSel);
        }
    });
    westPanels.add(deleteRowButton);

    return panel;
}
/**
 * Create the query tab panel of the dialog
 * @return JPanel        
 */
protected JPanel createQueryPanel() {
    JPanel panel = new JPanel();
    GridBagLayout layout = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    
    panel.setLayout(layout);
    panel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

    constraints.insets = new Insets(4, 4, 4, 4);
    constraints.anchor = GridBagConstraints.NORTHWEST;

    expressionLabel = new JLabel();
    constraints.gridx = 0;
    constraints.gridy = 0;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    constraints.weightx = 0;
    constraints.weighty = 0;
    constraints.gridwidth = 1;
    constraints.gridheight = 1;
    layout.setConstraints(expressionLabel, constraints);
    panel.add(expressionLabel);
    
    expressionCombo = new SmartComboBox();
    expressionCombo.setEditable(true);
    // The combo holds the key focus while typing, so it needs the Escape listener as well as the
    // dialog.
    expressionCombo.addKeyListener(escapeKeyListener);
    expressionCombo.loadHistory(XmlEditorSettings.getInstance().getPropertyAsString(XPATH_EXPRESSION_DATA_ID));
    
    //////// XPath expression font
    handleFonts();
    ////////////////////////////////

    expressionCombo.setUserAction(new AbstractAction() {
        public void actionPerformed(ActionEvent e) {
            storeGivenThingies();
            process();
        }
    });
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.HORIZONTAL;
    // RELATIVE makes the combo span up to the column before the last one in its row.
    constraints.gridwidth=GridBagConstraints.RELATIVE;
    constraints.gridx = 1;
    layout.setConstraints(expressionCombo, constraints);
    panel.add(expressionCombo);

    resultList = new JList(new DefaultListModel());
    resultList.setCellRenderer(new ResultListRenderer());
    // Each click navigates to the clicked result; a double click first navigates through its first
    // click, then saves the history and closes the dialog.
    resultList.addMouseListener(new java.awt.event.MouseAdapter() {
        /**
         * mouseClicked 
         * @param e
         */
        public void mouseClicked(MouseEvent e) {
            selectLoc();
            if(e.getClickCount()>1) {
                storeStateInProperties();
                dispose();
            }
        }
    });
    JScrollPane scrollpane=new JScrollPane(resultList);
    scrollpane.setBorder(BorderFactory.createEtchedBorder());
    constraints.weightx = 1;
    constraints.fill = GridBagConstraints.BOTH;
    constraints.gridx = 0;
    constraints.gridy = 1;
    layout.setConstraints(scrollpane,constraints);
    panel.add(scrollpane);

    JPanel eastPanels = new JPanel();
    eastPanels.setLayout(new GridLayout(0,1,8,8));
        
    constraints.gridy = 0;
    // The button column goes in column 4 and spans all remaining rows beside the label, combo and
    // result list.
    constraints.gridx = 4;
    constraints.gridwidth = 1;
    constraints.gridheight = GridBagConstraints.REMAINDER;
    constraints.fill = GridBagConstraints.NONE;
    constraints.weighty = 1;
    constraints.weightx = 0;
    layout.setConstraints(eastPanels,constraints);
    panel.add(eastPanels);

    executeButton = new JButton();
    // As the root pane's default button, Execute is triggered by Enter anywhere in the dialog that
    // does not consume the key.
    getRootPane().setDefaultButton(executeButton);
    executeButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            storeGivenThingies();
            process();
        }
    });
    eastPanels.add(executeButton);   
    
    return panel;
}
/**
 * clear
 * 
 */
public void clear() {
    ((DefaultListModel)resultList.getModel()).clear();
}
/**
 * Listens to changes to font for expression
 * @param evt
 */
public void propertyChange(PropertyChangeEvent evt) {
    // Only a change to the expression font key matters; every other settings change is ignored.
    String name = evt.getPropertyName();
    if(XPATH_EXPRESSION_FONT.equals(name))
        handleFonts();
}
/**
 * Handle font for expression combo
 */
protected void handleFonts() {
    // A stored description is decoded with FontUtils; otherwise the default is monospaced and 2
    // points smaller than the dialog font, for example 12 becomes 10.
    Font expresionFont = null;
    String fontDescription = XmlEditorSettings.getInstance().getPropertyAsString(XPATH_EXPRESSION_FONT);
    if(fontDescription!=null && fontDescription.length()>0) {
        expresionFont = FontUtils.decodeFont(fontDescription);
    } else {
        // default is a monospaced font slightly smaller than the dialog's font
        expresionFont = new Font("monospaced", Font.PLAIN, getFont().getSize()-2);
    }
    expressionCombo.setFont(expresionFont);
}
/**
 * Process the XPath expression
 * 
 */
protected void process() {
    // The list is cleared before any checks, so a query with no pane or no document leaves an
    // empty list instead of old results.
    DefaultListModel model=(DefaultListModel)resultList.getModel();
    model.clear();
    EditorDocument doc=null;
    
    // When no pane is being edited or it has no document, there is nothing to query and the method
    // returns.
    TextEditorComponent xedit=XMLEditor.getInstance().getCurrentEditingPane();
    if(xedit==null) {
	    return;
    }
    doc=xedit.getXmlDocument();
    if(doc==null) {
	    return;
    }
    
    try {
        String expression=getExpression();
        // Compiling the expression here raises XPathSyntaxException for bad syntax, and the
        // handler at the end prints its multi-line message.
        XPathImpl xpath=new XPathImpl(expression);
	
        // add namespace info into context
        SimpleNamespaceContext tableContext=new SimpleNamespaceContext();
	    Enumeration e=namespaceInfos.elements();
	    while(e.hasMoreElements()) {
	    	NamespaceInfo ni=(NamespaceInfo)e.nextElement();
	    	if(ni.prefix!=null && ni.namespaceUri!=null)
			tableContext.addNamespace(ni.prefix,ni.namespaceUri); 
	    }	
	    xpath.setNamespaceContext(tableContext);

        // compute xpath
	    Iterator result=xpath.selectNodes(doc).iterator();
        while(result.hasNext()) {
	        Object node=result.next();
	    // Node results are added as objects, so the renderer and selectLoc can reach their
	    // element; the document node and atomic values become plain strings, for example the
	    // number 3 shows as the number prefix followed by "3.0".
	    if(node instanceof XmlElement)
		model.addElement((XmlElement)node);
	        else
		if(node instanceof AttributeNode)
		    model.addElement((AttributeNode)node);
		else
		if(node instanceof NamespaceNode)
		    model.addElement((NamespaceNode)node);
	        else
		if(node instanceof EditorDocument)
		    model.addElement(documentNodeText);
	    else
                if(node instanceof Double)
			model.addElement(numberNodeText+" "+node);
	        else
                if(node instanceof String)
			model.addElement(stringNodeText+" "+node);
	        else
                if(node instanceof Boolean)
			model.addElement(booleanNodeText+" "+node);
		else
			model.addElement(unknownNodeText+" "+node+", class="+node.getClass().getName());
        }
    } catch(XPathSyntaxException e) {
        System.err.println(e.getMultilineMessage());
    } catch(JaxenException e) {
        e.printStackTrace();
    } catch(Exception e) {
    	e.printStackTrace();
    }
}
/**
 * Navigate to the selected element
 */
protected void selectLoc() {
    // String rows (document node, numbers, strings, booleans) have no element to navigate to and
    // are ignored.
    Object obj=resultList.getSelectedValue();
    if(obj==null || !(obj instanceof XmlElement || obj instanceof AttributeNode || obj instanceof NamespaceNode))
	return;
    try {
    	XmlElement el=null;
		if(obj instanceof XmlElement)
			el=(XmlElement)obj;
		else
		if(obj instanceof AttributeNode)
			el=((AttributeNode)obj).getElement();
		else
		if(obj instanceof NamespaceNode)
			el=((NamespaceNode)obj).getParent();
			
	// Any failure here, such as no current editor pane, is caught below, printed, and answered
	// with a beep.
	XmlEditor xe=XMLEditor.getInstance().getCurrentEditorPane().getEditor();
    	// When the node gives no element, the view is only refreshed and the selection is left as
    	// it was.
    	if(el!=null) {
    		selectedNodes[0]=el;
    		xe.setSelection(selectedNodes);
    	} else
       		xe.refreshView();
    } catch(Exception e) {
    	e.printStackTrace();
    	GuiUtils.beep2();
    }
}
    /**
 * Get the current expression
 * @return String        
 */
protected String getExpression() {
    // Index -1 means the text was typed and matches no history entry, so it is read from the
    // combo's editor; otherwise the selected history item is used.
    if(expressionCombo.getSelectedIndex()==-1) {
	return(String)expressionCombo.getEditor().getItem();
    }
    return(String)expressionCombo.getSelectedItem();
}
/**
 * Force the combo used as field to expression to save whatever in it. 
 */
protected void storeGivenThingies() {
    this.expressionCombo.commitCurrentText();
}
/**
 * Stores the expression history in the settings.
 */
protected void storeStateInProperties() {
    // saveHistory serializes the combo's entries into one string under this key, and loadHistory
    // reads the same string back.
    XmlEditorSettings.getInstance().setProperty(XPATH_EXPRESSION_DATA_ID, expressionCombo.saveHistory());
}
/**
 * Load namespace from document
 * 
 */
protected void loadNamespaces() {
    TextEditorComponent xedit=XMLEditor.getInstance().getCurrentEditingPane();
    if(xedit==null) {
	    return;
    }
    EditorDocument doc=xedit.getXmlDocument();
    if(doc==null) {
	    return;
    }
    // New namespaces are appended after the existing rows without checking for duplicates. For
    // example, with 2 existing rows and 3 found, rows 2 to 4 are reported inserted; when none are
    // found, lastIndex is firstIndex minus 1.
    int firstIndex=namespaceInfos.size();
    Enumeration e=getNamespaceInfos(doc);
    while(e.hasMoreElements()) {
	    namespaceInfos.addElement(e.nextElement());
    }
    int lastIndex=namespaceInfos.size()-1;
    ((AbstractTableModel)namespacesTable.getModel()).fireTableRowsInserted(firstIndex,lastIndex);
}
/**
 * Get namespace information defined in document
 * @return Enumeration        
 * @param doc com.zalbenix.text.EditorDocument
 */
protected Enumeration getNamespaceInfos(EditorDocument doc) {
    
    // Grammar type 1 reads the bindings stored on each node; every other grammar type scans the
    // attributes of the element nodes.
    if(doc.getXmlParser().getGrammarType()==1) {   
        return getNamespaceInfosFromRegistries(doc);
    }
    return getNamespaceInfosFromAttributes(doc);

}
    /**
     * Get namespace information defined in document declaring it with an attribute
     * @return Enumeration        
     * @param doc com.zalbenix.text.EditorDocument
     */
    protected Enumeration getNamespaceInfosFromAttributes(EditorDocument doc) {
        // Keyed by URI, so each URI appears once and the first prefix found for it in the
        // traversal wins; a null URI is keyed as the empty string. The Hashtable returns its
        // entries in no defined order.
        final Hashtable map=new Hashtable();
        XmlElement rootElement = (XmlElement)doc.getDefaultRootElement();
        
        NodeUtils.forEachFrom(new NodeUtils.Executer() {
            public void execute(XmlElement sn) {
                // Only nodes whose getLineNumber() is 1 or 3 are inspected; all other nodes are
                // passed over.
                if(sn.getLineNumber()==1 || sn.getLineNumber()==3) {
                    AttributeSet2 attrs2=((XmlEditorModel)sn).getDocumentType();
                    if(attrs2.hasNamespaceDecls()) {
                        Enumeration enum2=attrs2.getAttributes();
                        Attribute a;
                        while(enum2.hasMoreElements()) {
                            a=(Attribute)enum2.nextElement();
                            String attrName=a.getName();
                            // The name is split at its first colon and only names whose part
                            // before it is exactly "xmlns" count, so "xmlns:xs" gives prefix "xs",
                            // while a bare "xmlns" has no colon and is skipped.
                            int colonPos=attrName.indexOf(":");
                            if(colonPos>-1) {
                               if("xmlns".equals(attrName.substring(0,colonPos))) {
                                    String prefix=attrName.substring(colonPos+1);
                                    String uri=a.getValue();
                                    if(uri==null)
                                        uri="";
                                    if(map.get(uri)==null)
                                        map.put(uri,new NamespaceInfo(prefix,uri));
                               }
                            }
                        }
                    }
                    XmlEditorModel child=(XmlEditorModel)sn.getLastChild();
                }
            }
        }, rootElement);
        return map.elements();
    }
    /**
     * Get namespace information defined in document declaring it in global registeries
     * @return Enumeration        
     * @param doc com.zalbenix.text.EditorDocument
     */
    protected Enumeration getNamespaceInfosFromRegistries(EditorDocument doc) {
        // Uses the same URI-keyed deduplication as the attribute scan, but takes the prefix and
        // URI from each node's NamespaceBindings, and nodes without bindings are skipped.
        final Hashtable map=new Hashtable();
        XmlElement rootElement=(XmlElement)doc.getDefaultRootElement();
        
        NodeUtils.forEachFrom(new NodeUtils.Executer() {
            public void execute(XmlElement sn) {
                if(sn.getLineNumber()==1 || sn.getLineNumber()==3) {
                    NamespaceBindings nodeInfo=sn.getXmlNode();
                    if(nodeInfo != null) {
                        Enumeration enum2=nodeInfo.getNamespaces();
                        while(enum2.hasMoreElements()) {
                            NamespaceBindings.NamespaceInfo ni =(NamespaceBindings.NamespaceInfo)enum2.nextElement();
                            String uri=ni.getNamespace();
                            if(uri==null)
                                uri="";
                            if(map.get(uri)==null)
                                map.put(uri,new NamespaceInfo(ni.getPrefix(),ni.getNamespace()));
                        }
                    }
                }
            }
        }, rootElement);
        return map.elements();
    }
    /**
     * loadLocalizedStrings
     * 
     */
    protected void loadLocalizedStrings() {
        // Every visible string is read again, so calling this after a locale change relabels the
        // whole dialog; the result prefixes apply to rows built or repainted afterwards.
        setTitle(ResourceManager.getResourceString("xpathdialog.dialogtitle"));
        executeButton.setText(ResourceManager.getResourceString("xpathdialog.executebutton"));
        addRowButton.setText(ResourceManager.getResourceString("xpathdialog.addrowbutton"));
        deleteRowButton.setText(ResourceManager.getResourceString("xpathdialog.delrowbutton"));
        closeButton.setText(ResourceManager.getResourceString("global.close"));
        loadNamespacesButton.setText(ResourceManager.getResourceString("xpathdialog.loadnamespacesbutton"));
        expressionLabel.setText(ResourceManager.getResourceString("xpathdialog.expressionlabel"));
        columnTitles[0]=ResourceManager.getResourceString("xpathdialog.prefix.column");
        columnTitles[1]=ResourceManager.getResourceString("xpathdialog.namespace.column");
        TableColumnModel tcm=namespacesTable.getColumnModel();
        int i=0;
        // Each header is set by column index, so columnTitles must stay in the same order as the
        // model's columns.
        while(i<columnTitles.length) {
            tcm.getColumn(i).setHeaderValue(columnTitles[i]);
            i++;
        }
        // updateUI makes the header repaint with the new values, which setHeaderValue alone does
        // not trigger.
        namespacesTable.getTableHeader().updateUI();
        tabbedPane.setTitleAt(0,ResourceManager.getResourceString("xpathdialog.querytabtitle"));
        tabbedPane.setTitleAt(1,ResourceManager.getResourceString("xpathdialog.namespacestabtitle"));
        
        documentNodeText=ResourceManager.getResourceString("xpathdialog.documentnodestring");
        numberNodeText=ResourceManager.getResourceString("xpathdialog.numbernodestring");
        stringNodeText=ResourceManager.getResourceString("xpathdialog.stringnodestring");
        booleanNodeText=ResourceManager.getResourceString("xpathdialog.booleannodestring");
        unknownNodeText=ResourceManager.getResourceString("xpathdialog.unknownnodestring");
        elementNodeText=ResourceManager.getResourceString("xpathdialog.elementnodestring");
        attributeNodeText=ResourceManager.getResourceString("xpathdialog.attributenodestring");
        namespaceNodeText=ResourceManager.getResourceString("xpathdialog.namespacenodestring");
    }
    /**
     * localeChanged
     * @param le
     */
    public void localeChanged(LocaleEvent le) {
        // The old help keys are removed before the strings are reloaded, and they are registered
        // again afterwards.
        disableHelpInfo();
        loadLocalizedStrings();
        setHelpInfo();
    }
	/**
	 * beforeLAFAction
	 *  
	 */
	public void beforeLAFAction() {        
	}
	/**
	 * afterLAFAction
	 *  
	 */
	public void afterLAFAction() {
	    // The component tree is restyled first; the combo then gets the monospaced default, 2
	    // points below the new dialog font, and pack() resizes the dialog to fit.
	    SwingUtilities.updateComponentTreeUI(this);
        Font expresionFont = new Font("monospaced", Font.PLAIN, getFont().getSize()-2);
        expressionCombo.setFont(expresionFont);
	    validate();
	    pack();
	}    
    /**
     * setHelpInfo
     *  
     */
    protected void setHelpInfo(){
    	// Every control uses the same help id, so F1-style help from any part of the dialog opens
    	// the same topic.
    	HelpFrame.getInstance().enableHelpKey(this,"xpathdialog");
    	HelpFrame.getInstance().enableHelpKey(executeButton,"xpathdialog");
        HelpFrame.getInstance().enableHelpKey(expressionCombo,"xpathdialog");
        HelpFrame.getInstance().enableHelpKey(expressionLabel ,"xpathdialog");
        HelpFrame.getInstance().enableHelpKey(closeButton, "xpathdialog");
        HelpFrame.getInstance().enableHelpKey(loadNamespacesButton,"xpathdialog");
        HelpFrame.getInstance().enableHelpKey(addRowButton,"xpathdialog");
        HelpFrame.getInstance().enableHelpKey(deleteRowButton,"xpathdialog");
    } 
    /**
     * disableHelpInfo
     *  
     */
    protected void disableHelpInfo(){
    	// Only the dialog itself is unregistered, before setHelpInfo registers all controls again.
    	HelpFrame.getInstance().disableHelpKey(this);
    }
    /**
     * Returns an ImageIcon, or null if the path was invalid.
     */
    static protected ImageIcon loadIcon(String path) {
        // A null path returns null at once. When the resource is missing, getResource returns null
        // and the ImageIcon constructor throws on it; the catch prints the path and the method
        // returns null.
        if (path != null) {
            try {
                URL imgURL=XPathDialog.class.getResource(path);
                return new ImageIcon(imgURL);
            } catch(Exception e) {
                System.err.println(path+" not found");
            };
        } 
        return null;
    }
}
