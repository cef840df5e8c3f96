/*
 * Shows the attributes of one XML element in a sortable five-column Swing table (set, name, value,
 * type, default) and lets the user toggle, edit, add, apply or revert them. showElement collects
 * the element's attribute declarations from the document's parser, and reloadAttributes turns
 * those declarations and the element's actual attribute nodes into AttributeInfo rows. That rows
 * Vector is shared by the table model, the cell editor, apply and revert. Edits stay in the rows
 * until apply writes them through the EditorDocument, and the dirty flag drives the Apply and
 * Revert buttons. Selection changes go through commitPending, which uses the refreshing flag and a
 * PendingInfo to defer requests that arrive mid-commit. Column widths and sort state are read from
 * and saved to the PropertiesSource.
 */
package com.zalbenix.text.dialogs.attributedialog;

import com.zalbenix.share.event.XMLElementChange;
import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.ElementIdRegistry;
import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.dialogs.filter.AbstractContext;
import com.zalbenix.text.dialogs.filter.AttributesContext;
import com.zalbenix.text.dialogs.filter.Filter;
import com.zalbenix.text.event.MultipleEventListener;
import com.zalbenix.ui.ColoredTable;
import com.zalbenix.ui.TableSorter;
import com.zalbenix.ui.TriStateButtonRenderer;
import com.zalbenix.utils.SortedStringList;
import com.zalbenix.xml.AttributeDecl;
import com.zalbenix.xml.EntityStore;
import com.zalbenix.xml.XMLGrammarStore;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.Element;

public class AttributeDialog
	extends JPanel
	implements TableModelListener, MultipleEventListener, PropertyChangeListener {
	/**
	 * Choices offered in the combo box when an attribute's declared type is DECLAREDTYPE_BOOLEAN.
	 */
	public static final String[] booleanValues = {"true", "false", "1", "0"};
	
	/**
	 * True only while apply writes attributes into the document, so confirmReload ignores the
	 * change events caused by those writes.
	 */
	protected boolean applying = false;

	/**
	 * When true, commitPending applies outstanding edits without asking the user first.
	 */
	protected boolean autoCommit;
	/**
	 * An enumerated or ID list with more entries than this opens AttributeValuesDialog instead of
	 * the combo box.
	 */
	protected int showListThreshold;

	/**
	 * The table views the sorter rather than attributesModel, so a view row must go through
	 * sorter.getValueAt(row, -1) to reach its AttributeInfo.
	 */
	protected ColoredTable table;
	protected TriStateButtonRenderer headerRenderer;

	protected JScrollPane scrollPane;
	protected JButton applyButton, revertButton;
	protected JPanel buttonPanel;

	//sorting
	protected TableSorter sorter;

	/**
	 * Model over the shared rows Vector; its getValueAt returns the whole AttributeInfo for column
	 * -1.
	 */
	protected AttributesTableModel attributesModel;
	protected String columnNames[] = new String[5];
	/**
	 * Indexed by model column; -1 means no stored width, which applyColumnWidths treats as unset.
	 */
	protected int columnWidths[] = { -1, -1, -1, -1, -1 };
	/**
	 * Element whose attributes are shown; null means nothing is selected and the table is empty.
	 */
	protected XmlEditorModel element;
	/**
	 * Non-null only when the parser's grammar type is 0, and only then can addToGrammar add
	 * declarations.
	 */
	protected XMLGrammarStore grammar;

	protected PropertiesSource properties;
	protected ResourcesSource resources;

	/**
	 * Last wildcard declaration seen by reloadAttributes; it becomes the effective declaration for
	 * attributes not declared by name.
	 */
	protected AttributeDecl anyAttributeDecl = null;

	/**
	 * Namespaces permitted by the wildcard, kept sorted and refilled on each reload.
	 */
	protected SortedStringList namespaces = new SortedStringList();
	/**
	 * Declarations returned by the parser for the current element, filled by showElement.
	 */
	protected Vector attributeDecls = new Vector();
	/**
	 * One AttributeInfo per row in insertion order; the sorter supplies the display order.
	 */
	protected Vector rows = new Vector();
	protected boolean showFixedAttributes;

	/**
	 * Model indices of the only two columns that can be edited.
	 */
	protected int valueColumn = 2;
	protected int setColumn = 0;

	protected JLabel nameLabel;
	protected JTextField elementField;
	protected JPanel tablePanel;
	protected JButton addButton, addToGrammarButton;
	protected static final EmptyBorder emptyBorder = new EmptyBorder(5, 5, 5, 5);
	/**
	 * Mirrors the enabled state of Apply and Revert; change it only through setDirty so the
	 * buttons stay in step.
	 */
	boolean dirty;

	AttributesCellEditor cellEditor;
	protected Frame frame;
	//sorting
	SORTSTATE sortState = SORTSTATE.UNSORTED;
	/**
	 * Model column index of the sort key, or -1 when unsorted.
	 */
	int sortColumn = -1;

	/**
	 * Marker meaning a deferred clearSelection, distinct from null which means nothing is
	 * deferred.
	 */
	static PendingInfo NO_PENDING = new PendingInfo(null, null);
	protected PendingInfo pending = null;
	/**
	 * True while commitPending runs; showElement and clearSelection then only record their request
	 * in pending, since apply and the confirm dialog can raise further selection events.
	 */
	private boolean refreshing = false;

	/**
	 * Both value dialogs are created on first use and reused after that.
	 */
	private SetIdRefsDialog valueEditorDialog;
	protected AttributeValuesDialog valueListDialog;

	static final Color systemGeneratedColor = Color.yellow;
	static final Color errorColor = Color.red;

	/**
	 * Set by installEscapeHandler; the Escape key disposes it.
	 */
	private JDialog dialog = null;
	Filter filter;

	public AttributeDialog(
		Frame frame,
		PropertiesSource propertiesSource,
		ResourcesSource resourcesSource) {
		// Builds the panel with the element header shown.
		initialize(frame, true, propertiesSource, resourcesSource);
	}

	public AttributeDialog(
		Frame frame,
		boolean showHeader,
		PropertiesSource propertiesSource,
		ResourcesSource resourcesSource) {
		initialize(frame, showHeader, propertiesSource, resourcesSource);
	}

	public void initialize(
		Frame frame,
		boolean showHeader,
		PropertiesSource propertiesSource,
		ResourcesSource resourcesSource) {
		// The fields must be set first because buildTablePanel and updateLabels read resources and
		// properties.
		this.frame=frame;
		properties = propertiesSource;
		resources = resourcesSource;

		setName(getResourceString("HELPID_ATTRIBUTES_DIALOG"));
		setLayout(new BorderLayout());

		// Settings changes arrive through propertyChange and update the cached flags below.
		propertiesSource.addPropertyChangeListener(this);

		showFixedAttributes =
			propertiesSource.getPropertyAsBoolean(
				"xmleditor.ini.showattributes.showfixedattributes");
		autoCommit =
			propertiesSource.getPropertyAsBoolean(
				"xmleditor.ini.showattributes.autocommit");
		showListThreshold =
			propertiesSource.getPropertyAsInt(
				"XMLEDITOR_INI_SHOWATTRIBUTES_SHOWLISTDIALOGTHRESHOLD");
		// The table must exist before updateLabels, which sets its header values.
		tablePanel = buildTablePanel(showHeader);
		add(tablePanel, BorderLayout.CENTER);

		JPanel southPanel = new JPanel(new BorderLayout());
		southPanel.setBorder(BorderFactory.createEtchedBorder());

		addButton = new JButton();
		addButton.setVisible(false);

		// Icon is loaded from the classpath resource /images/plus.gif.
		addToGrammarButton =
			new JButton(
				new ImageIcon(getClass().getResource("/images/plus.gif")));
		addToGrammarButton.setVisible(false);
		addToGrammarButton.setMargin(new Insets(0, 0, 0, 0));

		JPanel addPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 12, 8));
		addPanel.add(addButton);
		addPanel.add(addToGrammarButton);

		buttonPanel = buildButtonPanel();

		southPanel.add(addPanel, BorderLayout.WEST);
		southPanel.add(buttonPanel, BorderLayout.EAST);

		add(southPanel, BorderLayout.SOUTH);

		addButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					onAddAttribute();
				}
			});
		addToGrammarButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addToGrammar();
				}
			});

		// Starts at 1 because the set column is fixed at 50 pixels; a stored width of zero or less
		// leaves -1 in place.
		for (int i = 1; i < 5; i++) {
			int width =
				propertiesSource.getPropertyAsInt(
					"attributesdialog.header." + i);
			if (width > 0) {
				columnWidths[i] = width;
			}
		}

		// Sets every button and column text, then disables Apply and Revert because nothing is
		// edited yet.
		updateLabels();
		setDirty(false);

		//sorting
		applySort(sortState, sortColumn, sorter);
	}

	/*
	 *  Creates and builds the attributes table panel
	 *
	 *@param  showHeader  if true, shows the element and header information
	 */
	JPanel buildTablePanel(boolean showHeader) {
		// Names are filled before the model is built so the table's columns get them; updateLabels
		// reloads them later.
		columnNames[0] = getResourceString("showattributes.setcol");
		columnNames[1] = getResourceString("showattributes.namecol");
		columnNames[2] = getResourceString("showattributes.valuecol");
		columnNames[3] = getResourceString("showattributes.typecol");
		columnNames[4] = getResourceString("showattributes.defaultstringcol");

		// The model keeps a reference to rows, so later changes to rows are seen by the table
		// after a fire call.
		attributesModel = new AttributesTableModel();
		attributesModel.setRows(rows);
		//sorting
		sorter = new TableSorter(attributesModel);
		table = new LocalTable(sorter);
		table.setRowHeight(23);
		table.getTableHeader().setReorderingAllowed(false);
		// Auto-resize is off so stored column widths are not overridden by the table's layout.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		headerRenderer = new TriStateButtonRenderer();
		TableColumnModel columnModel = table.getColumnModel();
		for (int i = 0; i < columnNames.length; i++) {
			columnModel.getColumn(i).setHeaderRenderer(headerRenderer);
		}
		// The set column holds only a check box, so its width is pinned to 50 pixels.
		TableColumn setCol = table.getColumnModel().getColumn(setColumn);
		setCol.setWidth(50);
		setCol.setMinWidth(50);
		setCol.setMaxWidth(50);

		// One editor serves both editable columns and picks a concrete editor per cell when
		// editing starts.
		cellEditor = new AttributesCellEditor();
		table.getColumnModel().getColumn(setColumn).setCellEditor(cellEditor);
		table.getColumnModel().getColumn(valueColumn).setCellEditor(cellEditor);

		JTableHeader header = table.getTableHeader();
		HeaderListener headerListener =
			new HeaderListener(header, headerRenderer);
		header.addMouseListener(headerListener);

		scrollPane = new JScrollPane(table);
		scrollPane.setBorder(
			new CompoundBorder(emptyBorder, BorderFactory.createEtchedBorder()));

		JPanel tablePanel = new JPanel(new BorderLayout());

		tablePanel.setBorder(BorderFactory.createEtchedBorder());
		tablePanel.add(scrollPane, BorderLayout.CENTER);

		// The optional header shows the element's name in a read-only field.
		if (showHeader) {
			JPanel headerPanel = new JPanel(new BorderLayout());
			headerPanel.setBorder(
				new CompoundBorder(
					emptyBorder,
					BorderFactory.createEtchedBorder()));

			JPanel labelsPanel = new JPanel();
			labelsPanel.setBorder(emptyBorder);
			labelsPanel.setLayout(new GridLayout(0, 1));

			nameLabel = new JLabel();
			labelsPanel.add(nameLabel);

			headerPanel.add(labelsPanel, BorderLayout.WEST);

			JPanel fieldsPanel = new JPanel();
			fieldsPanel.setBorder(emptyBorder);
			fieldsPanel.setLayout(new GridLayout(0, 1));

			elementField = new JTextField();
			elementField.setEditable(false);
			fieldsPanel.add(elementField);

			headerPanel.add(fieldsPanel, BorderLayout.CENTER);

			tablePanel.add(headerPanel, BorderLayout.NORTH);
		}
		// Restores the saved sort: -1 means unsorted, otherwise the ascending flag picks the
		// direction. For example, column 1 with ascending true gives ASCENDING on the name column.
		// initialize then applies it to the sorter.
		int sort_col =
			properties.getPropertyAsInt("attributes.sorting.col");
		headerRenderer.toggleState(sort_col);
		headerRenderer.setSelectedRow(sort_col);
		if (sort_col == -1) {
			sortState = SORTSTATE.UNSORTED;
		}
		else {
			if (properties
				.getPropertyAsBoolean("attributes.sorting.ascending")) {
				sortState = SORTSTATE.ASCENDING;
			}
			else {
				sortState = SORTSTATE.DESCENDING;
			}
			sortColumn = sort_col;
			headerRenderer.setSelectedRow(sortColumn);
		}
		return tablePanel;
	}

	//sorting
	protected void applySort(
		SORTSTATE sortState,
		int sortColumn,
		TableSorter sorter) {
		// Maps the state onto the sorter; column -1 clears any sort.
		if (sortState == SORTSTATE.UNSORTED) {
			sorter.sortByColumn(-1, false);
		}
		else if (sortState == SORTSTATE.ASCENDING) {
			sorter.sortByColumn(sortColumn, true);
		}
		else if (sortState == SORTSTATE.DESCENDING) {
			sorter.sortByColumn(sortColumn, false);
		}
	}

	/**
	 * Widths are applied before the listeners are added, so the initial sizing is set before
	 * propertyChange starts recording width changes.
	 */
	public void initColumns() {
		applyColumnWidths();
		addColumnListeners();
	}

	public void addColumnListeners() {
		for (int i = 0; i < columnNames.length; i++) {
			table.getColumnModel().getColumn(i).addPropertyChangeListener(this);
		}
	}

	/**
	 * If any column has a stored width, only stored widths are used; only when none is stored do
	 * columns 1 to 4 get 100 pixels each, with column 0 left at its fixed 50.
	 */
	public void applyColumnWidths() {
		boolean set = false;
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn col = table.getColumnModel().getColumn(i);
			if (columnWidths[i] >= 0) {
				col.setPreferredWidth(columnWidths[i]);
				set = true;
			}
		}
		if (set) {
			return;
		}
		final int defaultWidth = 100;
		for (int i = 1; i < columnNames.length; i++) {
			table.getColumnModel().getColumn(i).setPreferredWidth(defaultWidth);
		}
	}

	/**
	 * Receives two kinds of event: width changes from the TableColumn listeners added in
	 * addColumnListeners, and settings changes from the PropertiesSource.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		String prop=e.getPropertyName();
		if ("columWidth".equals(prop)||"width".equals(prop)) {
			// This is a column width change
			if (e.getSource() instanceof TableColumn) {
				// This is the right kind of column
				TableColumn column = (TableColumn) e.getSource();
				// Stored by model index so the width stays with its column; saveLayout then
				// persists all widths and the sort state.
				columnWidths[column.getModelIndex()] = column.getWidth();
				saveLayout();
				return;
			}
		}
		// Only the cached flags change here; the table shows the new setting on the next reload or
		// edit.
		if (prop.equals("xmleditor.ini.showattributes.showfixedattributes")) {
			showFixedAttributes =
				properties.getPropertyAsBoolean("xmleditor.ini.showattributes.showfixedattributes");
		}
		else if (prop.equals("xmleditor.ini.showattributes.autocommit")) {
			autoCommit =
			properties.getPropertyAsBoolean("xmleditor.ini.showattributes.autocommit");
		}
		else if (prop.equals("xmleditor.ini.showattributes.showfixedattributes")) {
			showFixedAttributes =
				properties.getPropertyAsBoolean("xmleditor.ini.showattributes.showfixedattributes");
		}
		else if (prop.equals("XMLEDITOR_INI_SHOWATTRIBUTES_SHOWLISTDIALOGTHRESHOLD")) {
			showListThreshold =
				properties.getPropertyAsInt(
					"XMLEDITOR_INI_SHOWATTRIBUTES_SHOWLISTDIALOGTHRESHOLD");
		}
	}

	public boolean isAutoCommit() {
		return autoCommit;
	}

	public void setAutoCommit(boolean autoCommit) {
		this.autoCommit = autoCommit;
	}

	/**
	 * Lets callers put extra buttons next to Apply and Revert; it does nothing once no button
	 * panel exists.
	 */
	public void addButton(JButton button) {
		if (buttonPanel != null) {
			buttonPanel.add(button);
		}
	}

	/**
	 * Texts are left empty here and filled by updateLabels.
	 */
	JPanel buildButtonPanel() {
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 12, 8));

		applyButton = new JButton();
		applyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					apply();
				}
			});
		buttonPanel.add( applyButton );

		revertButton = new JButton();
		revertButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					revert();
				}
			});
		buttonPanel.add( revertButton );

		return buttonPanel;
	}

	/**
	 * Reloads every visible text from resources; updateUI on the header makes it repaint with the
	 * new column names.
	 */
	public void updateLabels() {
		applyButton.setText(getResourceString("showattributes.applybutton"));
		revertButton.setText(getResourceString("showattributes.revertbutton"));
		addButton.setText(getResourceString("showattributes.add.attribute"));
		addToGrammarButton.setToolTipText(
			getResourceString("showattributes.add.attribute.togrammar"));
		columnNames[0] = getResourceString("showattributes.setcol");
		columnNames[1] = getResourceString("showattributes.namecol");
		columnNames[2] = getResourceString("showattributes.valuecol");
		columnNames[3] = getResourceString("showattributes.typecol");
		columnNames[4] = getResourceString("showattributes.defaultstringcol");

		TableColumnModel columnModel = table.getColumnModel();
		for (int i = 0; i < columnNames.length; i++) {
			columnModel.getColumn(i).setHeaderValue(columnNames[i]);
		}
		table.getTableHeader().updateUI();

		if (nameLabel != null) {
			nameLabel.setText(
				getResourceString("showattributes.namelabel"));
		}
	}

	public void tableChanged(TableModelEvent e) {
		int row = e.getFirstRow();
		int column = e.getColumn();
		String columnName = table.getModel().getColumnName(column);
		Object data = table.getModel().getValueAt(row, column);
	}

	/**
	 * During a commit the request is stored as NO_PENDING and carried out when commitPending
	 * finishes; otherwise outstanding edits are committed before the table is emptied.
	 */
	public void clearSelection() {
		if (refreshing) {
			pending = NO_PENDING;
			return;
		}
		commitPending();
		clear();
	}

	/**
	 * With element null, reloadAttributes empties rows, so the table shows nothing.
	 */
	protected void clear() {
		element = null;
		grammar = null;

		attributeDecls.removeAllElements();
		if (elementField != null) {
			elementField.setText("");
		}
		reloadAttributes();
		setDirty(false);

		addToGrammarButton.setVisible(false);
		addButton.setVisible(false);
	}

	/**
	 * Like clearSelection, a call made during a commit is only recorded, and only the latest
	 * recorded request survives.
	 */
	public void showElement(XmlEditorModel e, String name) {
		if (refreshing) {
			pending = new PendingInfo(e, name);
			return;
		}
		commitPending();

		element = e;
		EditorDocument doc = (EditorDocument) element.getDocument();
		com.zalbenix.xml.ElementGrammar grammar = doc.getXmlParser();
		// Grammar type 0 is the only case where the grammar is kept for addToGrammar.
		if (grammar.getGrammarType() == 0) {
			this.grammar = (XMLGrammarStore) grammar;
		}
		else {
			this.grammar = null;
		}

		attributeDecls.removeAllElements();
		Enumeration declarations =
			doc.getXmlParser().getXMLAttributeDeclarations(e);
		while (declarations.hasMoreElements()) {
			Object decl = declarations.nextElement();
			attributeDecls.addElement(
				decl);
		}

		// An explicit name takes precedence; null falls back to NodeUtils.getDisplayName.
		if (elementField != null) {
			if (name != null) {
				elementField.setText(name);
			}
			else {
				elementField.setText(NodeUtils.getDisplayName(e));
			}
		}
		reloadAttributes();
		setDirty(false);
	}

	/**
	 * Commits only when the active edit stops cleanly, the panel is dirty and rows exist: applies
	 * directly under autoCommit, otherwise asks, and clears the dirty flag on No. The refreshing
	 * flag makes any showElement or clearSelection raised meanwhile land in pending, and the last
	 * one is replayed here. For example, two showElement calls during the confirm dialog leave
	 * only the second to run.
	 */
	public void commitPending() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		if (cellEditor.stopCellEditing() && isDirty() && rows.size() > 0) {
			if (isAutoCommit()) {
				apply();
			}
			else {
				int n =
					JOptionPane.showConfirmDialog(
						frame,
						getResourceString(
							"showattributes.dirtymessage"),
						getResourceString(
							"showattributes.dirtytitle"),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.QUESTION_MESSAGE);
				if (n == JOptionPane.YES_OPTION) {
					apply();
				}
				else {
					setDirty(false);
				}
			}
		}
		// refreshing is reset before replaying, otherwise the replayed call would only be deferred
		// again.
		PendingInfo next = pending;
		pending = null;
		refreshing = false;
		if (next == NO_PENDING) {
			clearSelection();
		}
		else if (next != null) {
			showElement(next.element, next.value);
		}
	}

	/**
	 * Cancels the active edit, drops rows in state 2 (the state onAddAttribute gives new rows) or
	 * 3, and reverts every other row in place.
	 */
	protected void revert() {
		cellEditor.cancelCellEditing();

		//check if there are new rows
		Vector oldMembers = new Vector();
		Enumeration enu = rows.elements();
		while (enu.hasMoreElements()) {
			oldMembers.addElement(
				enu.nextElement());
		}
		rows.removeAllElements();
		enu = oldMembers.elements();
		while (enu.hasMoreElements()) {
			AttributeInfo info = (AttributeInfo) enu.nextElement();
			if (info.getState() == 2
				|| info.getState() == 3) {
				continue; //remove this from the rows
			}
			info.revert();
			rows.addElement(
				info);
		}
		setDirty(false);
		attributesModel.fireTableDataChanged();
	}

	/**
	 * Needs a current element; it is called only from paths that have one.
	 */
	protected EditorDocument getDocument() {
		return getElement().getDocument2();
	}

	/**
	 * Runs only once the active edit stops. A row in state 1 is deleted; a specified modified row
	 * or one in state 2 or 3 is validated first. Result 0 writes the value, 1 (user chose to
	 * retry) stops the loop and leaves later rows unwritten, and 2 reverts that row and goes on.
	 */
	protected void apply() {
		if (cellEditor.stopCellEditing()) {
			EditorDocument doc = getDocument();
			// Set so that change events raised by these writes do not make confirmReload prompt or
			// reload.
			applying = true;
			boolean ok = true;

			Enumeration enu = rows.elements();
			while (enu.hasMoreElements()) {
				AttributeInfo info = (AttributeInfo) enu.nextElement();
                if (info.getState() == 1) {
					//delete the attribute
					doc.setNodeAttribute(
						getElement(),
						info.getNamespace(),
						info.getName2()); //will delete it
				}
				else if (
					(info.isSpecified() && info.isModified())
						|| info.getState() == 2
						|| info.getState() == 3) {
					int result = validateValue(info);
					if (result == 1) {
						ok = false;
						break;
					}
					else if (result == 0) {
						// A null value is passed on as null to createXMLAttribute.
						String vall = null;
						if (info.getValue() != null) {
							vall = info.getValue().toString();
						}
						com.zalbenix.xml.Attribute attr =
							doc.getXmlParser() .createXMLAttribute(
								info.getEffectiveDeclaration(),
								vall);
						doc.setNodeContent(getElement(), attr);
						// Re-initialises the row with the value just written.
						info.initialize(
							vall);
					}
					else { //invalid value not retried
						info.revert();
					}
				}
			}
			applying = false;
			// The panel stays dirty only when the user chose to retry an invalid value.
			setDirty(!ok);
		}
	}

	/**
	 * Apply and Revert are enabled together exactly when there are unsaved edits.
	 */
	protected void setDirty(boolean changed) {
		applyButton.setEnabled(changed);
		revertButton.setEnabled(changed);
		dirty = changed;
	}

	protected boolean isDirty() {
		return dirty;
	}

	public XmlEditorModel getElement() {
		return element;
	}

	/**
	 * Returns null when no element or document is present; the cell editor reads IDs and new ID
	 * values from it.
	 */
	ElementIdRegistry getValueSource() {
		if (element == null) {
			return null;
		}
		EditorDocument doc = getDocument();
		Object store=null;
		if (doc == null) {
			return null;
		}
		return doc.getDomMapper();
	}

	/**
	 * Returns null without an element or document; the cell editor reads unparsed entity names
	 * from it for ENTITIES attributes.
	 */
	EntityStore getSchemaTypes() {
		if (element == null) {
			return null;
		}
		EditorDocument doc = getDocument();
		Object store=null;
		if (doc == null) {
			return null;
		}
		return doc.getEntityStore();
	}

	/**
	 * Rebuilds rows. A working copy of the element's attribute nodes is made; each declared
	 * attribute is matched with findNode and its node removed from the copy. Nodes left over were
	 * not declared by name and become extra rows afterwards. Wildcard declarations produce no row
	 * of their own but set anyAttributeDecl.
	 */
	private void reloadAttributes() {
		rows.removeAllElements();
		if (element == null || attributeDecls == null) {
			revalidateTable();
			return;
		}
		Enumeration declarations = attributeDecls.elements();
		final Vector attributes = new Vector();
		// A copy, so removing matched nodes leaves the element's own list intact.
		element.getDocumentType().copyInto(attributes);
		anyAttributeDecl = null;
		while (declarations.hasMoreElements()) {
			AttributeDecl decl =
				(AttributeDecl) declarations.nextElement();
			// Any of the three wildcard kinds is remembered rather than listed; hidden or unnamed
			// declarations are skipped.
			switch (decl.getAttributeType()) {
				case AttributeDecl.DECLAREDTYPE_ANY_ANY :
				case AttributeDecl.DECLAREDTYPE_ANY_OTHER :
                case AttributeDecl.DECLAREDTYPE_ANY_LIST :
					anyAttributeDecl = decl;
					continue;
				default :
					if (isHidden(decl) || decl.getName() == null) {
						continue;
					}
			}
			AttributeInfo info;
			com.zalbenix.xml.Attribute node =
				element.findNode(decl.getNamespaceURI(), decl.getName());

			// A present node gives a specified row carrying its value and changed flag; otherwise
			// the row is unspecified with an empty value.
			if (node != null) {
				info =
					new AttributeInfo(
						this,
						decl,
						node.getValue(),
						true,
						node.isChanged(),
						true);
				attributes.removeElement(node);
			}
			else {
				info =
					new AttributeInfo(
						this,
						decl,
						"",
						false,
						false,
						true);
			}
			rows.addElement(
				info);
		}
		// Cleared each time, and refilled only when a wildcard exists.
		namespaces.clear();
		if (anyAttributeDecl != null) {
			Enumeration en =
				getDocument().getXmlParser().getNamespacesForAnyAttribute(
					element);
			while (en.hasMoreElements()) {
				String ns = (String) en.nextElement();
				namespaces.insertSorted(
					ns);
			}
		}
		Enumeration enu = attributes.elements();
		while (enu.hasMoreElements()) {
			com.zalbenix.xml.Attribute node =
				(com.zalbenix.xml.Attribute) enu.nextElement();
			// Leftover nodes are filtered by their own declaration, even when the wildcard becomes
			// their effective one.
			if (isHidden(node.getDeclaration()) || node.getName()==null) {
				continue;
			}

			// The wildcard, when present, is the effective declaration for every leftover node.
			AttributeDecl decl = anyAttributeDecl;
			if (decl == null) {
				decl = node.getDeclaration();
			}

			AttributeInfo info =
				new AttributeInfo(
					this,
					decl,
					node.getValue(),
					true,
					node.isChanged(),
					false);
			// Keeps the node's own declaration alongside the effective one; isCellEditable treats
			// such rows as always toggleable.
			info.setOverrideDeclaration(node.getDeclaration());
			rows.addElement(info);
		}
		// The sort is reapplied after the data change so new rows appear in sorted order.
		attributesModel.fireTableDataChanged();
		//sorting
		applySort(sortState, sortColumn, sorter);
		// With grammar type 0 only add-to-grammar is offered; otherwise Add appears only when the
		// parser reports namespaces for wildcard attributes.
		if (element == null) {
			addButton.setVisible(false);
			addToGrammarButton.setVisible(false);
		}
		else if (
			((EditorDocument) element.getDocument())
				.getXmlParser()
				.getGrammarType() == 0) {
			addButton.setVisible(false);
			addToGrammarButton.setVisible(true);
		}
		else {
			Enumeration en =
				((EditorDocument) element.getDocument())
					.getXmlParser()
					.getNamespacesForAnyAttribute(
					element);
			addButton.setVisible(en.hasMoreElements());
			addToGrammarButton.setVisible(false);
		}
		revalidateTable();
	}

	/**
	 * Deferred with invokeLater so the table is laid out after the current event has finished.
	 */
	protected void revalidateTable() {
		SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					table.invalidate();
					table.revalidate();
				}
			});
	}

	// returns 0 when valid, 1 when the user wants to retry, 2 otherwise
	protected int validateValue(AttributeInfo info) {
		// The validator is chosen by the row's original declaration, not the effective one, so a
		// wildcard row is checked against its own type.
		com.zalbenix.xml.validators.attributes.AttributeValidator validator =
			com.zalbenix.xml.validators.attributes.AttributeValidatorFactory.getValidator(
				info.getOriginalDeclaration());
		String val = (info.getValue() == null) ? null : info.getValue().toString();
		if (validator.validate(
			getDocument(),
			val,
			getElement(),
			info.getOriginalDeclaration())
			!= 0) {
			// An empty or missing validator message is replaced by a generic one; the shown text
			// is the attribute name, a colon and newline, the message, then the retry question.
			String message = validator.getMessage();
			if (message == null || message.length() == 0) {
				message =
					getResourceString(
						"attributeframe.notvalidmessage");
			}
			message =
				info.getName2()
					+ ":\n"
					+ message
					+ "\n"
					+ getResourceString(
						"attributeframe.retryquestion");
			int n =
				JOptionPane.showConfirmDialog(frame,
					message,
					getResourceString(
						"attributeframe.notvalidtitle"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.ERROR_MESSAGE);
			if (n == JOptionPane.YES_OPTION) {
				return 1;
			}
			else {
				return 2;
			}
		}
		else {
			return 0;
		}
	}

	/**
	 * Created on first use and reused after that.
	 */
	protected SetIdRefsDialog getValueEditorDialog() {
		if (valueEditorDialog == null) {
			valueEditorDialog = new SetIdRefsDialog(frame, resources);
		}
		return valueEditorDialog;
	}

	/**
	 * The first call builds the dialog with the items; later calls only replace its values.
	 */
	protected AttributeValuesDialog getValueListDialog(Vector items) {
		if (valueListDialog == null) {
			valueListDialog =
				new AttributeValuesDialog(
					frame,
					"attributevalues.diag.title",
					resources,
					items,
					null,
					true);
		}
		else {
			valueListDialog.setValues(items);
		}
		return valueListDialog;
	}

	/**
	 * Walks every change under every root. An attribute change on the current element sets
	 * forceUpdate. A change whose removed and added arrays are the same one-element array holding
	 * the current element reloads it through showElement. If the element is among the removed
	 * children, editing is cancelled and the panel cleared.
	 */
	public void multipleChanged(XtendedMultipleEvent e) {
		boolean forceUpdate = false;
		XmlElement[] roots = (XmlElement[]) e.getRoots();
		for (int i = 0; i < roots.length; i++) {
			XmlElement root = roots[i];
			XMLElementChange[] changes = e.getChanges(root);
			for (int j = 0; j < changes.length; j++) {
				XMLElementChange change = changes[j];
				Element[] add = change.getChildrenAdded();
				Element[] removed = change.getChildrenRemoved();
				if (element == root && change.hasChangedAttributes()) {
					forceUpdate = true;
				}
				// The test compares the two arrays by identity, not by content.
				if (change.getChildrenRemoved() == add
					&& add
						!= null
					&& add.length
						== 1
					&& add[0]
						== element) {
					if (forceUpdate) {
						confirmReload();
						forceUpdate = false;
					}
					// Editing must end before showElement rebuilds the rows.
					cellEditor.stopCellEditing(); //force editing stop
					// Reuses the shown name so the header text does not change.
					String name = (elementField != null) ? elementField.getText() : null;
					showElement(element, name);
				}
				else { //test remove
					for (int k = 0; k < removed.length; k++) {
						if (removed[k] == element) {
							cellEditor.cancelCellEditing();
							clear();
							return;
						}
					}
				}
			}
		}
		// Covers attribute changes not followed by a matching reload within the same event.
		if (forceUpdate) {
			confirmReload();
		}
	}

	/**
	 * Ignored while apply runs. With unsaved edits the user picks continue (index 0), which keeps
	 * the edits and skips the reload, or discard; closing the dialog returns -1 and so also
	 * discards.
	 */
	private void confirmReload() {
		if (applying) {
			return;
		}
		cellEditor.stopCellEditing();
		if (isDirty() && rows.size() > 0) {
			Object[] options =
				{
					getResourceString(
						"showattributes.conflictcontinue"),
					getResourceString( "showattributes.conflictdiscard")};
			int n =
				JOptionPane.showOptionDialog(this,
					getResourceString(
						"showattributes.conflictmessage"),
					getResourceString(
						"showattributes.conflicttitle"),
					JOptionPane.DEFAULT_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					options,
					options[0]);
			if (n == 0) {
				return;
			}
			setDirty(false);
		}
		reloadAttributes();
	}

	/**
	 * Writes each column's current width and the sort column and direction; header reordering is
	 * off, so view order equals model order.
	 */
	public void saveLayout() {
		TableColumnModel columnModel = table.getColumnModel();
		for (int i = 0; i < columnNames.length; i++) {
			TableColumn column = columnModel.getColumn(i);
			properties.setProperty("attributesdialog.header." + i, new Integer(column.getWidth()));
		}
		//sorting
		properties.setBooleanProperty("attributes.sorting.ascending", (sortState == SORTSTATE.ASCENDING) ? true : false);
		properties.setProperty("attributes.sorting.col", new Integer(sortColumn));
	}

	/**
	 * JPanel's constructor calls updateUI before headerRenderer is assigned, hence the null check.
	 */
	public void updateUI() {
		super.updateUI();
		if (headerRenderer != null) {
			headerRenderer.updateUI();
		}
	}

	public boolean hasSelection() {
		return table.getSelectedRow() != -1;
	}

	/**
	 * The view row is mapped through the sorter, and column -1 returns the AttributeInfo itself.
	 */
	public AttributeDecl getSelectedAttribute() {
		int row = table.getSelectedRow();
		if (row == -1) {
			return null;
		}
		AttributeInfo info = (AttributeInfo) sorter.getValueAt(row, -1);
		return info.getOriginalDeclaration();
	}

	/**
	 * Listeners attach to the sorter, so their row indices are in view order.
	 */
	public void addTableModelListener2(TableModelListener listener) {
		table.getModel().addTableModelListener(listener);
	}

	public void addSelectionListener(ListSelectionListener listener) {
		table.getSelectionModel().addListSelectionListener(listener);
	}

	/**
	 * Escape in the table disposes the dialog given here.
	 */
	public void installEscapeHandler(JDialog dialog) {
		this.dialog = dialog;
		KeyAdapter escapeListener = new KeyAdapter() {
				public void keyPressed(KeyEvent e) {
					if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
						getDialog(AttributeDialog.this).dispose();
					}
				}
			};
		table.addKeyListener(escapeListener);
	}

	/**
	 * Builds "namespace#name" keys with a null namespace as empty; for example name id without
	 * namespace gives "#id".
	 */
	protected SortedStringList getAttributeKeys() {
		SortedStringList result = new SortedStringList();
		Enumeration enu = rows.elements();
		while (enu.hasMoreElements()) {
			AttributeInfo info = (AttributeInfo) enu.nextElement();
			String namespace =
				(info.getNamespace() != null) ? info.getNamespace() : "";
			result.insertSorted(
				namespace
					+ "#"
					+ info.getName2());
		}
		return result;
	}

	protected SortedStringList getNamespaces() {
		return namespaces;
	}

	/**
	 * Opens AddAttributeDialog and reads its result once show returns; a null name leaves rows
	 * unchanged. The new row uses the wildcard as effective declaration when one exists and gets
	 * state 2, so apply validates and writes it and revert drops it.
	 */
	protected void onAddAttribute() {
		if (getElement() == null) {
			return;
		}
		AddAttributeDialog dialog =
			new AddAttributeDialog(frame, this, element, resources);
		dialog.show();
		String namespace = dialog.getNamespace();
		String name = dialog.getName();
		if (name != null) {
			AttributeDecl declaration =
				dialog.getXMLAttributeDecl(namespace, name);
			AttributeDecl effectiveDeclaration = anyAttributeDecl;
			if (effectiveDeclaration == null) {
				effectiveDeclaration = declaration;
			}
			AttributeInfo info =
				new AttributeInfo(
					this,
					effectiveDeclaration,
					"",
					true,
					true,
					false);
			info.setOverrideDeclaration(declaration);
			info.setState(2);
			rows.addElement(
				info);
			setDirty(true);
			attributesModel.fireTableDataChanged();
		}
	}

	protected String getResourceString(String name) {
		return resources.getResourceAsString(name);
	}

	/**
	 * Only available when a grammar is kept. The name typed is rejected if already declared for
	 * this element or not a valid XML name; otherwise it is declared and showElement reloads so
	 * the new attribute gets a row.
	 */
	protected void addToGrammar() {
		if (grammar == null || element == null) {
			return;
		}
		String name =
			JOptionPane.showInputDialog(
				getResourceString("showattributes.addattribute.name"));
		if ((name != null) && (name.length() > 0)) {
			if (grammar.existsAttribute(element.getName(), name)) {
				JOptionPane.showMessageDialog(
					null,
					getResourceString("showattributes.addattribute.already.declared"),
					getResourceString("showattributes.addattribute.alert"),
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			if (!com.zalbenix.xml.XMLUtils.isXMLName(name)) {
				JOptionPane.showMessageDialog(
					null,
					getResourceString(
						"showattributes.addattribute.invalid"),
					getResourceString(
						"showattributes.addattribute.alert"),
					JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			grammar.addAttribute(
				element.getName(),
				name);
			String text = null;
			if (elementField != null) {
				text = elementField.getText();
			}
			showElement(element, text);
		}
	}

	public void setFilter(Filter filter) {
		this.filter = filter;
	}

	public Filter getFilter() {
		return filter;
	}

	protected String getElementName() {
		return element.getName();
	}

	/**
	 * A null declaration is never hidden. Fixed attributes are hidden unless showFixedAttributes
	 * is set. With a filter, the first attributes context for this element that matches the name
	 * decides, and hides only when its action is HIDES; for example a context matching "id" with
	 * another action shows id.
	 */
	protected boolean isHidden(AttributeDecl decl) {
		if (decl == null) {
			return false;
		}
		if (decl.getDefaultValueType()
			== AttributeDecl.DEFAULTTYPE_FIXED
			&& !showFixedAttributes) {
			return true;
		}
		if (getFilter() == null) {
			return false;
		}
             for (Enumeration e = getFilter().getAttributesContexts(getElementName());
                  e.hasMoreElements();
                  ) {
            	AttributesContext context = (AttributesContext)e.nextElement();
            	if (context.matches(decl.getName())) {
                  System.err.println("  hiding=" + decl.getName());
            		return context.getAction() == AbstractContext.Action.HIDES;
            	}
            }
		return false;
	}

	/**
	 * Static accessor used by the escape listener to reach the owning panel's dialog.
	 */
	static JDialog getDialog(AttributeDialog owner) {
		return owner.dialog;
	}

	// ---------------- INNER CLASSES -------------
	class LocalTable extends ColoredTable {
		int lastRow = 0;
		/**
		 * Recomputed on each prepareRenderer call, so it describes the row prepared last.
		 */
		String toolTip = null;

		public LocalTable(TableModel dm) {
			super(dm);
		}

		/**
		 * Falls back to the table's normal tooltip when the last prepared row needed none.
		 */
		public String getToolTip() {
			if (toolTip != null) {
				return toolTip;
			}
			return super.getToolTip();
		}

		/**
		 * Colours are chosen in order of precedence: an invalid value is red with its error text,
		 * an active row is yellow, a required but unspecified attribute is red, otherwise default
		 * colours.
		 */
		public void prepareRenderer(
			JTable table,
			Object value,
			boolean isSelected,
			boolean hasFocus,
			int row,
			int column) {
			//sorting
			AttributeInfo info =
				(AttributeInfo) sorter.getValueAt(row, -1);
			toolTip = null;
			if (info == null) {
				return;
			}

			if (!info.validate()) {
				setForegroundColor(Color.black);
				setBackgroundColor(errorColor);
				setUseColors(true);
				toolTip = info.getError();
			}
			else if (info.isActive()) {
				setForegroundColor(Color.black);
				setBackgroundColor(systemGeneratedColor);
				setUseColors(true);
				toolTip =
					getResourceString(
						"showattributes.systemgenerated.value");
			}
			else if (
				info.getDefaultValueType2()
					== AttributeDecl.DEFAULTTYPE_REQUIRED
					&& !info.isSpecified()) {
				setForegroundColor(Color.black);
				setBackgroundColor(errorColor);
				setUseColors(true);
				toolTip =
					getResourceString(
						"showattributes.missing.required");
			}
			else {
				setUseColors(false);
			}
		}
	}

	/**
	 * Delegates to one of four DefaultCellEditor instances chosen per cell in
	 * getTableCellEditorComponent; activeEditor 4 means none is chosen, and every delegating
	 * method checks it.
	 */
	protected class AttributesCellEditor implements TableCellEditor {
		//0: combo box, 1: check box, 2: text field, 3: dialog
		protected DefaultCellEditor editors[] = new DefaultCellEditor[4];
		protected int activeEditor;

		protected JTextField textField;
		protected JComboBox comboBox;
		protected JCheckBox checkBox;

		/**
		 * Row under edit, taken from the sorter when editing starts.
		 */
		protected AttributeInfo attribute;

		/**
		 * True when the set column is edited, so commitValue adds or removes the value instead of
		 * copying text.
		 */
		protected boolean toggled;
		protected boolean editing;
		protected int row;

		boolean stopping = false; //guards against re-entrant stopCellEditing calls

		public AttributesCellEditor() {
			//normal editors
			textField = new JTextField() {
					public boolean isManagingFocus() {
						return true;
					}
				};
			// Losing focus commits the edit unless a stop is already running.
			textField.addFocusListener(new FocusAdapter() {
					public void focusLost(FocusEvent e) {
						if (!stopping) {
							stopCellEditing();
						}
					}
				});
			// Enter commits the edit, and the event is consumed so the table does not act on it
			// too.
			textField.addKeyListener(new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (!stopping
							&& e.getKeyCode() == KeyEvent.VK_ENTER) {
							stopCellEditing();
							e.consume();
						}
					}
				});
			editors[2] = new DefaultCellEditor(textField);

			comboBox = new JComboBox();
			// Editable, so a value outside the offered list can also be typed.
			comboBox.setEditable(true);
			editors[0] = new DefaultCellEditor(comboBox);

			checkBox = new JCheckBox();
			checkBox.setHorizontalAlignment(SwingConstants.CENTER);
			// Clicking the check box ends the edit at once, so a toggle is committed immediately.
			checkBox.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						stopCellEditing();
					}
				});
			editors[1] = new DefaultCellEditor(checkBox);

			editors[3] = new DialogCellEditor();

			// 4 means no active editor
			activeEditor = 4;
			editing = false;
		}

		/**
		 * Picks the editor by column and declared type. List-valued types use the combo box up to
		 * showListThreshold entries and the values dialog above it; for example 12 values with a
		 * threshold of 10 open the dialog, 5 use the combo box. IDREFS and ENTITIES always use the
		 * multi-select dialog, and other types use the text field.
		 */
		public Component getTableCellEditorComponent(
			JTable table,
			Object value,
			boolean isSelected,
			int row,
			int column) {
			//sorting
			attribute = (AttributeInfo) sorter.getValueAt(row, -1);
			this.row = row;
			toggled = false;
			if (attribute == null) {
				return null;
			}
			activeEditor = 4;
			if (column == valueColumn) {
				if (attribute.getAttributeType2() == AttributeDecl.DECLAREDTYPE_ENUMERATION) {
					Vector items = new Vector();
					Enumeration enu = attribute.getEnumeration2();
					while (enu.hasMoreElements()) {
						items.addElement(
							enu.nextElement());
					}
					if (items.size() > showListThreshold) {
						activeEditor = 3;
						AttributeValuesDialog dialog =
							getValueListDialog(items);
						((DialogCellEditor) editors[activeEditor])
							.setDialog(dialog);
						dialog.select(value);
					}
					else {
						DefaultComboBoxModel model =
							new DefaultComboBoxModel(
								items);
						comboBox.setModel(model);
						comboBox.setSelectedItem(value);
						activeEditor = 0;
					}
				}
				else if (attribute.getAttributeType2() == AttributeDecl.DECLAREDTYPE_IDREF) {
					// IDREF choices are every ID currently registered in the document.
					Vector items =
						getValueSource().getOrderedIds();
					if (items.size() > showListThreshold) {
						activeEditor = 3;
						AttributeValuesDialog dialog =
							getValueListDialog(items);
						((DialogCellEditor) editors[activeEditor])
							.setDialog(dialog);
						dialog.select(value);
					}
					else {
						DefaultComboBoxModel model =
							new DefaultComboBoxModel(
								items);
						comboBox.setModel(model);
						comboBox.setSelectedItem(value);
						activeEditor = 0;
					}
				}
				else if (attribute.getAttributeType2() == AttributeDecl.DECLAREDTYPE_IDREFS) {
					// IDREFS values are picked from all ID keys, with the current value
					// preselected.
					SetIdRefsDialog dialog = getValueEditorDialog();
					dialog.setItems(
						getValueSource().idKeys(),
						value.toString());
					activeEditor = 3;
					((DialogCellEditor) editors[activeEditor])
						.setDialog(dialog);
				}
				else if (attribute.getAttributeType2() == AttributeDecl.DECLAREDTYPE_ENTITY) {
					Vector items = new Vector();
					Enumeration enu = attribute.getEnumeration2();
					while (enu.hasMoreElements()) {
						items.addElement(
							enu.nextElement());
					}
					if (items.size() > showListThreshold) {
						activeEditor = 3;
						AttributeValuesDialog dialog =
							getValueListDialog(items);
						((DialogCellEditor) editors[activeEditor])
							.setDialog(dialog);
						dialog.select(value);
					}
					else {
						DefaultComboBoxModel model =
							new DefaultComboBoxModel(
								items);
						comboBox.setModel(model);
						comboBox.setSelectedItem(value);
						activeEditor = 0;
					}
				}
				else if (attribute.getAttributeType2() == AttributeDecl.DECLAREDTYPE_ENTITIES) {
					// ENTITIES values are picked from the unparsed entity names.
					SetIdRefsDialog dialog = getValueEditorDialog();
					dialog.setItems(
						getSchemaTypes().getUnparsedEntityNames(),
						value.toString());
					activeEditor = 3;
					((DialogCellEditor) editors[activeEditor])
						.setDialog(dialog);
				}
				else if (attribute.getAttributeType2() == AttributeDecl.DECLAREDTYPE_NOTATION) {
					Vector items = new Vector();
					Enumeration enu = attribute.getEnumeration2();
					while (enu.hasMoreElements()) {
						items.addElement(
							enu.nextElement());
					}
					if (items.size() > showListThreshold) {
						activeEditor = 3;
						AttributeValuesDialog dialog =
							getValueListDialog(items);
						((DialogCellEditor) editors[activeEditor])
							.setDialog(dialog);
						dialog.select(value);
					}
					else {
						DefaultComboBoxModel model =
							new DefaultComboBoxModel(
								items);
						comboBox.setModel(model);
						comboBox.setSelectedItem(value);
						activeEditor = 0;
					}
				}
				else if (attribute.getAttributeType2() == AttributeDecl.DECLAREDTYPE_BOOLEAN) {
					DefaultComboBoxModel model =
						new DefaultComboBoxModel(
							booleanValues);
					comboBox.setModel(model);
					comboBox.setSelectedItem(value);
					activeEditor = 0;
				}
				else if (attribute.getAttributeType2() == AttributeDecl.DECLAREDTYPE_SIMPLE) {
					if (attribute
						.getOriginalDeclaration()
						.hasEnumeration()) {
						Vector items = new Vector();
						Enumeration enu =
							attribute.getEnumeration2();
						while (enu.hasMoreElements()) {
							items.addElement(
								enu.nextElement());
						}
						if (items.size() > showListThreshold) {
							activeEditor = 3;
							AttributeValuesDialog dialog =
								getValueListDialog(items);
							((DialogCellEditor) editors[activeEditor])
								.setDialog(dialog);
							dialog.select(value);
						}
						else {
							DefaultComboBoxModel model =
								new DefaultComboBoxModel(
									items);
							comboBox.setModel(model);
							comboBox.setSelectedItem(value);
							activeEditor = 0;
						}
					}
					else {
						activeEditor = 2;
					}
				}
				else {
					activeEditor = 2;
				}
			}
			else if (column == setColumn) {
				//toggle
				toggled = true;
				// The set column always uses the check box.
				activeEditor = 1;
			}
			editing = true;
			return editors[activeEditor].getTableCellEditorComponent(
				table,
				value,
				isSelected,
				row,
				column);
		}

		/**
		 * Commits the edit into the row first, then returns the delegate's value.
		 */
		public Object getCellEditorValue() {
			switch (activeEditor) {
				case 0 :
				case 1 :
				case 2 :
				case 3 : {
					commitValue();
					return editors[activeEditor].getCellEditorValue();
				}
				default :
					return null;
			}
		}

		//returns false while a stop is already in progress
		public boolean stopCellEditing() {
			if (stopping) {
				return false;
			}
			stopping = true;
			if (editing
				&& activeEditor >= 0
				&& activeEditor < 4
				&& editors[activeEditor] != null
				&& attribute != null) {
				String value;
				if (!toggled) {
					switch (activeEditor) {
						case 0 :
						case 1 :
						case 2 :
						case 3 :
							if (editors[activeEditor].getCellEditorValue()
								!= null) {
								value =
									editors[activeEditor].getCellEditorValue()
										.toString();
							}
							else {
								value = null;
							}
							break;
						default :
							value = null;
							break;
					} //switch
					// Once dirty the panel stays dirty; a later edit back to the old value does
					// not clear it.
					if (!AttributeDialog.this.isDirty()) {
						//test if changed
						String inString = null;
						if (attribute.getValue() != null) {
							inString = attribute.getValue().toString();
						}
						if (inString != null) {
							AttributeDialog.this.setDirty(
								!inString.equals(value));
						}
						else {
							if (value == null) {
								AttributeDialog.this.setDirty(false);
							}
							else {
								AttributeDialog.this.setDirty(true);
							}
						}
					}
				}
				// The row is only updated if the delegate accepted the stop.
				boolean ok = editors[activeEditor].stopCellEditing();
				if (ok) {
					commitValue();
				}
				stopping = false;
				return ok;
			}
			stopping = false;
			return true;
		}

		/**
		 * Copies the editor's content into the row. Checking an unset attribute adds a generated
		 * ID for ID types or else the declared default, falling back to the effective default when
		 * that is null or empty; unchecking a set attribute removes its value. editing is cleared
		 * so a second call changes nothing.
		 */
		public boolean commitValue() {
			if (editing
				&& activeEditor >= 0
				&& activeEditor < 4
				&& editors[activeEditor] != null) {
				if (attribute == null) {
					return true;
				}

				if (toggled) {
					if (checkBox.isSelected()
						&& !attribute.isSpecified()) {
						String newValue;
						if (attribute.getAttributeType2() == AttributeDecl.DECLAREDTYPE_ID) {
							newValue = getValueSource().generateId();
						}
						else {
							newValue = attribute.getDefaultValue2();
						}
						if (newValue == null || newValue.equals("")) {
							newValue = attribute.getEffectiveDefault();
						}
						attribute.addValue(newValue);
					}
					else if (
						!checkBox.isSelected() && attribute.isSpecified()) {
						attribute.removeValue();
					}
					toggled = false;
				}
				else {
					if (activeEditor == 2) {
						String str = textField.getText();
						attribute.setValue(str);
						attributesModel.fireTableRowsUpdated(row, row);
					}
					else if (activeEditor == 0) {
						if (comboBox.getSelectedItem() != null) {
							String str = comboBox.getSelectedItem().toString();
							attribute.setValue(str);
							attributesModel.fireTableRowsUpdated(row, row);
						}
					}
					else if (activeEditor == 3) {
						// The dialog editor's value is cast to String.
						String str =
							(String) editors[3].getCellEditorValue();
						attribute.setValue(str);
						attributesModel.fireTableRowsUpdated(row, row);
					}
				}
				editing = false;
			}
			return true;
		}

		public void cancelCellEditing() {
			if (activeEditor != 4) {
				editors[activeEditor].cancelCellEditing();
			}
			editing = false;
		}

		/**
		 * Always true here; the model's isCellEditable decides which cells may be edited.
		 */
		public boolean isCellEditable(EventObject e) {
			return true;
		}

		public boolean shouldSelectCell(EventObject e) {
			if (activeEditor != 4) {
				return editors[activeEditor].shouldSelectCell(e);
			}
			return false;
		}

		/**
		 * Listeners reach only the current delegate and are dropped while none is active.
		 */
		public void addCellEditorListener(CellEditorListener l) {
			if (activeEditor != 4) {
				editors[activeEditor].addCellEditorListener(l);
			}
		}

		public void removeCellEditorListener(CellEditorListener l) {
			if (activeEditor != 4) {
				editors[activeEditor].removeCellEditorListener(l);
			}
		}
	} //editor

	public class AttributesTableModel extends AbstractTableModel {
		public String getColumnName(int col) {
			return columnNames[col];
		}

		public int getRowCount() {
			return rows.size();
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public Object getValueAt(int row, int col) {
			AttributeInfo info = (AttributeInfo) rows.elementAt(row);
			if (info == null) {
				return null;
			}

			// Column 1 shows "prefix:name" when the lookup gives a non-empty result, e.g. x and
			// lang give "x:lang".
			String prefix =
				NodeUtils.getUriForPrefix(
					element,
					info.getNamespace());
			switch (col) {
				case 0 : //set
				return info.isSpecified() ? Boolean.TRUE : Boolean.FALSE;
				case 1 : //attribute name
				return (prefix != null && !prefix.equals("") ? prefix + ":" : "") + info.getName2();
				case 2 : //value
				return info.getValue();
				case 3 : //type
				return info.getTypeString2();
				case 4 : //default value
				return info.getDefaultValue2();
				default :
					return info;
			}
		}

		/**
		 * Values are stored through AttributesCellEditor.commitValue, not through the model.
		 */
		public void setValueAt(Object value, int row, int col) {

		}

		public Class getColumnClass(int c) {
			switch (c) {
				case 0 : //set
				return Boolean.class;
				case 1 : //attribute name
				return String.class;
				case 2 : //value
				return Class.class;
				case 3 : //type
				return String.class;
				case 4 : //default value
				return String.class;
				default :
					return Class.class;
			}
		}

		/**
		 * Inline elements are read-only. Only the value and set columns can be edited; rows with
		 * an override declaration can always be toggled, and a set required or fixed attribute
		 * cannot be unset. A fixed value can be edited only while it differs from its default:
		 * default 1.0 with value 1.0 is locked, with value 2 it is editable.
		 */
		public boolean isCellEditable(int row, int col) {
			if (element.isInline()) {
				return false;
			}

			AttributeInfo info = (AttributeInfo) rows.elementAt(row);
			if (info == null) {
				return false;
			}
			if (col != valueColumn && col != setColumn) {
				return false;
			}
			if (col == setColumn && info.hasOverrideDeclaration()) {
				return true;
			}
			if (col == setColumn
				&& (info.getDefaultValueType2()
					== AttributeDecl.DEFAULTTYPE_REQUIRED
					|| info.getDefaultValueType2()
						== AttributeDecl.DEFAULTTYPE_FIXED)
				&& info.isSpecified()) {
				return false;
			}
			if (col != setColumn
				&& info.getDefaultValueType2()
					== AttributeDecl.DEFAULTTYPE_FIXED) {
				String defV = info.getDefaultValue2();
				Object inV = info.getValue();
				//case-sensitive compare
				return !defV.equals(inV);
			}
			return true;
		}

		/**
		 * Replaces the shared Vector and fires a structure change so the table rebuilds its
		 * columns.
		 */
		public void setRows(Vector newRows) {
			rows = newRows;
			fireTableStructureChanged();
		}
	} //model

	/**
	 * Holds the element and display name of a deferred showElement call.
	 */
	static class PendingInfo {
		PendingInfo(XmlEditorModel element, String name) {
			this.element = element;
			this.value = name;
		}

		XmlEditorModel element;
		String value;
	}

	class HeaderListener extends MouseAdapter {
		JTableHeader header;
		TriStateButtonRenderer sortRenderer;

		HeaderListener(JTableHeader header, TriStateButtonRenderer renderer) {
			this.header = header;
			sortRenderer = renderer;
		}

		/**
		 * Presses near a column border are ignored so resizing does not sort. Otherwise the
		 * clicked column cycles from state 2 to unsorted, from 1 to descending, and from anything
		 * else to ascending; an active edit is stopped before rows move.
		 */
		public void mousePressed(MouseEvent e) {
			if (findColumnAt( e.getPoint() )!= null) {
				return;
			}
			int col = header.columnAtPoint(e.getPoint());
			//sorting
			sortColumn = header.getTable().convertColumnIndexToModel(col);
			sortRenderer.setSelectedRow(col);
			header.repaint();
			if (header.getTable().isEditing()) {
				header.getTable().getCellEditor().stopCellEditing();
			}
			if (2 == sortRenderer.getState(col)) {
				//unsorted
				sortRenderer.toggleState(-1);
				sortColumn = -1;
				sortState = SORTSTATE.UNSORTED;
			}
			else if (1 == sortRenderer.getState(col)) {
				//desc
				sortRenderer.toggleState(col);
				sortState = SORTSTATE.DESCENDING;
			}
			else {
				//asc
				sortRenderer.toggleState(col);
				sortState = SORTSTATE.ASCENDING;
			}
			applySort(sortState, sortColumn, sorter);
		}

		/**
		 * Releasing clears the pressed highlight.
		 */
		public void mouseReleased(MouseEvent e) {
			int col = header.columnAtPoint(e.getPoint());
			sortRenderer.setSelectedRow(-1);
			header.repaint();
		}

		/**
		 * Returns the column whose right edge lies near the point, or null when the point is well
		 * inside a column or left of the first one.
		 */
		private TableColumn findColumnAt(Point p) {
            return findColumnBefore(p, header.getColumnModel().getColumnIndexAtX(p.x));
		}

		private TableColumn findColumnBefore(Point p, int idx) {
            if (idx == -1) {
                return null;
            }
            Rectangle r = header.getHeaderRect(idx);
			// Narrows the header by 3 pixels on each side; a point inside this inner area is not a
			// border.
			r.grow(-3, 0);
			if (r.contains(p)) {
				return null;
			}

			// The point is assigned to the border nearest it. For example, a column spanning 100
			// to 200 narrows to x 103 with width 94 and midpoint 150: x 101 picks the previous
			// column, x 199 picks this one.
			int midPoint=r.x+r.width/2;
			int columnIndex = p.x< midPoint ? idx-1:idx;
			if (columnIndex==-1) {
				return null;
			}
			return header.getColumnModel().getColumn( columnIndex );
		}
	} //listener

	//sorting
	protected static final class SORTSTATE {
		/**
		 * The private constructor means only the three constants exist, and they are compared by
		 * identity.
		 */
		private SORTSTATE() {
		};

		public static final SORTSTATE UNSORTED = new SORTSTATE();
		public static final SORTSTATE ASCENDING = new SORTSTATE();
		public static final SORTSTATE DESCENDING = new SORTSTATE();
	}
}
