/*
 * Swing dialog that lets the user review, add, override and delete the general and parameter
 * entities held in an EntityStore, then write the result back. addEntities wraps each declaration
 * in an inner EntityInfo and puts it in entityTable, and refreshList fills the list model from
 * that table. Each EntityInfo records the entity's fields plus added, modified, deleted and
 * from-DTD flags. When the user picks another entry, the edits left in the detail fields are first
 * committed to the entry shown before, and then the new entry is shown; currentEntity ties the
 * fields to the shown entry. Only OK writes anything to the EntityStore, and only after
 * validation; Cancel just disposes the dialog.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.ui.SearchableSortedList;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.SortedListModel;
import com.zalbenix.xml.EntityStore;
import com.zalbenix.xml.NotationTable;
import com.zalbenix.xml.StreamableEntityDecl;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class EntitiesDialog extends HelpEnabledDialog  implements ActionListener
{
	//commands
	private final String internalCommand = "internal";
	private final String externalCommand = "external";
	private final String addCommand = "add";
	private final String deleteCommand = "delete";
	private final String renameCommand = "rename";
	private final String showDtdCommand = "showdtd";

	JPanel listPanel;
	JPanel detailPanel;
	JScrollPane listScroll;
	SearchableSortedList entityList;
	/**
	 * Keys and values are the same EntityInfo objects. EntityInfo does not override equals or
	 * hashCode, so a DTD entry and an in-document override with the same name are kept as separate
	 * entries. Deleted entries stay in the table so that commitChanges can remove them from the
	 * store.
	 */
	Hashtable entityTable;

	JMenuBar menuBar;

	JButton okButton;
	JButton cancelButton;

	JLabel valueLabel;
	JLabel publicIdLabel;
	JLabel systemIdLabel;
	JLabel notationLabel;
	JLabel xmlVersionLabel;
	JLabel encodingLabel;

	/**
	 * Pool of EntityInfo objects kept across addEntities calls. Entries below entityIndex are in
	 * use; reset and resetAsNew reuse them instead of creating new objects.
	 */
	Vector entityInfos = new Vector();
	/**
	 * Number of pooled EntityInfo objects handed out since the last addEntities call. addEntities
	 * restarts it at 0, and addEntity continues counting from there.
	 */
	int entityIndex;

	SortedListModel listModel;
	JMenuItem showDtdItem;

	JRadioButton internalRadio;
	JRadioButton externalRadio;

	JTextArea valueArea;
	JTextField publicIdField;
	JTextField systemIdField;
	JTextField xmlVersionField;

	JComboBox notationCombo;
	JComboBox encodingCombo;

	JRadioButton dtdRadio;

	EntityStore entities;
	/**
	 * Entry whose values the detail fields currently show, or null when nothing is selected.
	 * commitPendingChanges compares the fields against it, so it must still point at the old entry
	 * when the selection changes.
	 */
	EntityInfo currentEntity;
	NotationTable notations;

	/**
	 * Builds the list, detail and button panels and the menu, then disables every detail control
	 * because no entity is selected yet. The show-DTD item exists only after createMenubar, and
	 * refreshList reads it, so addEntities works only on a constructed dialog.
	 */
	public EntitiesDialog ( Frame owner, boolean modal)
	{
		super(owner,
			ResourceManager.getResourceString("entitiesframe.dialogtitle") , modal);

		getContentPane().setLayout( new BorderLayout() );

		/*
		 * add the selection list panel and the panel with all the fields in a container
		 */
		JPanel containerPanel = new JPanel();
		containerPanel.setLayout( new BorderLayout() );
		containerPanel.setBorder( BorderFactory.createEtchedBorder() );

		containerPanel.add(createListPanel(), BorderLayout.WEST);
		containerPanel.add(createDetailPanel(), BorderLayout.CENTER );

		getContentPane().add(containerPanel, BorderLayout.CENTER );

		getContentPane().add(createButtonPanel(), BorderLayout.SOUTH );

		createMenubar();

		setLocationRelativeTo(owner);

		entityTable = new Hashtable();

		disableAll();
		setHelpInfo();
		// getPreferredSize returns the fixed 500 by 400 minimum, so the dialog opens at that size.
		setSize(getPreferredSize());
	}

	/**
	 * Fixed minimum of 500 by 400 pixels, which getPreferredSize also returns.
	 */
	public Dimension getMinimumSize() {
		return new Dimension(500,400);
	}

	public Dimension getPreferredSize() {
		return getMinimumSize();
	}

	/**
	 * Builds the Edit menu (add, delete) and a View menu whose checkbox item starts checked; every
	 * item reports to actionPerformed through its command string. setLocalizedResources calls this
	 * again, so each call creates a fresh bar.
	 */
	protected void createMenubar()
	{
		menuBar = new JMenuBar();
		getContentPane().add(menuBar, BorderLayout.NORTH);

		JMenu eMenu = new JMenu(
			ResourceManager.getResourceString("entitiesframe.editmenulabel")
			);
		menuBar.add(eMenu);

		JMenuItem addItem = new JMenuItem(
			ResourceManager.getResourceString("entitiesframe.menuaddlabel")
			);
		addItem.setActionCommand(addCommand);
		addItem.addActionListener(this);

		JMenuItem deleteItem = new JMenuItem(
			ResourceManager.getResourceString("entitiesframe.menudellabel")
			);
		deleteItem.setActionCommand(deleteCommand);
		deleteItem.addActionListener(this);

		eMenu.add(addItem);
		eMenu.add(deleteItem);

		JMenu vMenu = new JMenu(
			ResourceManager.getResourceString("entitiesframe.viewmenulabel")
			);
		menuBar.add(vMenu);

		showDtdItem = GuiUtils.createCheckBoxMenuItem(
			ResourceManager.getResourceString("entitiesframe.menushowlabel")
			, true
			);
		showDtdItem.setActionCommand(showDtdCommand);
		showDtdItem.addActionListener(this);
		vMenu.add(showDtdItem);
	}

	/**
	 * Creates the single-selection entity list backed by listModel and connects its selection to
	 * the detail fields.
	 */
	JPanel createListPanel()
	{
		GridBagLayout gblReceiver = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		entityList = new SearchableSortedList();
		entityList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );

		listScroll = new JScrollPane(entityList);
		listScroll.setBorder( BorderFactory.createEtchedBorder() );

		listModel = new SortedListModel();
		entityList.setModel(listModel);

		//Save the preferred size of the scroll pane when the list becomes empty
		//and lay it out again on the first change after that
		entityList.getModel().addListDataListener( new ListDataListener()
		{
			Dimension savedSize;
			void updateLayout()
			{
				if (entityList.getModel().getSize() == 0)
				{
					savedSize = listScroll.getPreferredSize();
					listScroll.doLayout();
				}
				else if (entityList.getModel().getSize() > 0)
				{
					//a saved size means the list was empty before
					if (savedSize != null)
						listScroll.doLayout();
				}
			}

			public void contentsChanged(ListDataEvent e)
			{
				updateLayout();
			}
			public void intervalAdded(ListDataEvent e)
			{
				updateLayout();
			}
			public void intervalRemoved(ListDataEvent e)
			{
				updateLayout();
			}
		}
		);

		entityList.addListSelectionListener(
			new ListSelectionListener()
			{
				// Events that are still adjusting are skipped, so one user selection leads to one
				// commit and one refresh. For a non-empty selection, commitPendingChanges runs
				// while currentEntity is still the entry shown before. The user's edits are
				// therefore stored on that entry before showEntity overwrites the fields with the
				// new one.
				public void valueChanged(ListSelectionEvent e)
				{
					if (e.getValueIsAdjusting())
						return;

					SearchableSortedList theList = (SearchableSortedList) e.getSource();
					if (theList.isSelectionEmpty())
					{
						clearAll();
						disableAll();
						currentEntity = null;
					}
					else
					{
						commitPendingChanges();
						refreshSelection();
					}
				}
			}
		);

		c.fill = GridBagConstraints.BOTH;

		c.gridy = 0;
		gblReceiver.setConstraints(listScroll, c);

		listPanel = new JPanel(new BorderLayout());
		listPanel.add(listScroll, BorderLayout.CENTER);

		return listPanel;
	}

	/**
	 * Builds the internal/external radio pair, a read-only DTD marker, and a grid with labels in
	 * column 0 and editors in column 1; only the value area grows vertically. The radio buttons
	 * report to actionPerformed, which switches which editors are enabled.
	 */
	JPanel createDetailPanel()
	{
		detailPanel = new JPanel();
		detailPanel.setLayout(new BorderLayout());

		internalRadio = new JRadioButton(ResourceManager.getResourceString("entitiesframe.internallabel"));
		internalRadio.setActionCommand(internalCommand);
		internalRadio.setSelected(true); //since "Internal" is default

		externalRadio = new JRadioButton(ResourceManager.getResourceString("entitiesframe.externallabel"));
		externalRadio.setActionCommand(externalCommand);

		ButtonGroup bg = new ButtonGroup();
		bg.add(internalRadio);
		bg.add(externalRadio);

		internalRadio.addActionListener(this);
		externalRadio.addActionListener(this);

		JPanel pLocation= new JPanel();
		pLocation.setLayout(new FlowLayout());
		pLocation.setBorder(BorderFactory.createEtchedBorder());
		pLocation.add(internalRadio);
		pLocation.add(externalRadio);
		// Never enabled; showEntity selects it to mark entries that came from the DTD side.
		dtdRadio = new JRadioButton("DTD");
		dtdRadio.setEnabled(false);
		pLocation.add(dtdRadio);
		detailPanel.add(pLocation, BorderLayout.NORTH);

		JPanel pFields;
		JPanel fields = new JPanel();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();

		fields.setLayout(gbl);
		c.insets = new Insets(5,5,5,5);
		c.anchor = GridBagConstraints.NORTHWEST;

		valueLabel = new JLabel(ResourceManager.getResourceString("entitiesframe.valuelabel"));
		c.gridx = 0;
		c.gridy = 0;
		gbl.setConstraints(valueLabel, c);
		fields.add(valueLabel);


		publicIdLabel = new JLabel(ResourceManager.getResourceString("entitiesframe.publiclabel"));
		c.gridx = 0;
		c.gridy = 1;
		gbl.setConstraints(publicIdLabel, c);
		fields.add(publicIdLabel);

		systemIdLabel = new JLabel(ResourceManager.getResourceString("entitiesframe.systemlabel"));
		c.gridx = 0;
		c.gridy = 2;
		gbl.setConstraints(systemIdLabel, c);
		fields.add(systemIdLabel);

		notationLabel = new JLabel(ResourceManager.getResourceString("entitiesframe.notationlabel"));
		c.gridx = 0;
		c.gridy = 3;
		gbl.setConstraints(notationLabel, c);
		fields.add(notationLabel);

		encodingLabel = new JLabel(ResourceManager.getResourceString("entitiesframe.encodinglabel"));
		c.gridx = 0;
		c.gridy = 4;
		gbl.setConstraints(encodingLabel, c);
		fields.add(encodingLabel);

		xmlVersionLabel = new JLabel(ResourceManager.getResourceString("entitiesframe.xmlversionlabel"));
		c.gridx = 0;
		c.gridy = 5;
		gbl.setConstraints(xmlVersionLabel, c);
		fields.add(xmlVersionLabel);

		valueArea = new JTextArea();
		valueArea.setWrapStyleWord(true);
		valueArea.setRows(5);
		JScrollPane sp= new JScrollPane(valueArea);
		c.fill = GridBagConstraints.BOTH;
		c.gridx = 1;
		c.gridy = 0;
		c.weightx=1.0;
		c.weighty=1.0;
		gbl.setConstraints(sp, c);
		fields.add(sp);

		publicIdField = new JTextField();
		c.weighty=0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 1;
		c.gridy = 1;
		gbl.setConstraints(publicIdField, c);
		fields.add(publicIdField);

		systemIdField = new JTextField();
		c.gridx = 1;
		c.gridy = 2;
		gbl.setConstraints(systemIdField, c);
		fields.add(systemIdField);

		notationCombo = new JComboBox();
		c.gridx = 1;
		c.gridy = 3;
		gbl.setConstraints(notationCombo, c);
		fields.add(notationCombo);

		// The encoding choices come from Encodings2.encodings, while the notation combo stays
		// empty until addNotations fills it.
		encodingCombo = new JComboBox(Encodings2.encodings);
		c.gridx = 1;
		c.gridy = 4;
		gbl.setConstraints(encodingCombo, c);
		fields.add(encodingCombo);

		xmlVersionField = new JTextField();
		c.gridx = 1;
		c.gridy = 5;
		gbl.setConstraints(xmlVersionField, c);
		fields.add(xmlVersionField);

		pFields = new JPanel();
		pFields.setBorder( BorderFactory.createEtchedBorder());
		pFields.setLayout(new BorderLayout());
		pFields.add(fields, BorderLayout.CENTER);

		detailPanel.add(pFields, BorderLayout.CENTER);

		return detailPanel;
	}

	JPanel createButtonPanel()
	{
		JPanel buttonPanel = new JPanel( new FlowLayout( FlowLayout.RIGHT, 12, 8 ) );

		okButton = new JButton( ResourceManager.getResourceString("entitiesframe.okbutton") );
		okButton.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// The order matters: the fields are first stored on the shown entry, then every
				// entry is validated, and only if all pass are they written to the EntityStore.
				// When a check fails, the dialog stays open.
				commitPendingChanges();

				if ( !checkValuesForCommit() )
					return;

				commitChanges();
				currentEntity = null;
				dispose();
			}
		} );
		buttonPanel.add( okButton );

		cancelButton = new JButton( ResourceManager.getResourceString("entitiesframe.cancelbutton") );
		cancelButton.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent e)
			{
				// Closes without touching the EntityStore; edits exist only in this dialog's
				// EntityInfo objects.
				currentEntity = null;
				dispose();
			}
		} );
		buttonPanel.add( cancelButton );

		return buttonPanel;
	}

	public String getHelpID()
	{
		return "edit.entities";
	}

	/**
	 * Reapplies the resource strings to the title, buttons, radio buttons and labels, and rebuilds
	 * the menu bar in the new language.
	 */
	public void setLocalizedResources()
	{
		disableHelpInfo();

		setTitle(
			ResourceManager.getResourceString("entitiesframe.dialogtitle"));

		okButton.setText(
			ResourceManager.getResourceString("entitiesframe.okbutton")
			);

		cancelButton.setText(
			ResourceManager.getResourceString("entitiesframe.cancelbutton")
			);

		internalRadio.setText(
			ResourceManager.getResourceString("entitiesframe.internallabel"));

		externalRadio.setText(
			ResourceManager.getResourceString("entitiesframe.externallabel"));

		valueLabel.setText(
			ResourceManager.getResourceString("entitiesframe.valuelabel")
			);

		publicIdLabel.setText(
			ResourceManager.getResourceString("entitiesframe.publiclabel"));

		systemIdLabel.setText(
			ResourceManager.getResourceString("entitiesframe.systemlabel"));

		notationLabel.setText(
			ResourceManager.getResourceString("entitiesframe.notationlabel")
			);

		xmlVersionLabel.setText(
			ResourceManager.getResourceString("entitiesframe.xmlversionlabel"));

		encodingLabel.setText(
			ResourceManager.getResourceString("entitiesframe.encodinglabel")
			);

		// The old bar is removed first so the new one does not stack in NORTH. The rebuilt
		// show-DTD item keeps the checked state of the old one.
		boolean showDtd = showDtdItem == null || showDtdItem.isSelected();
		if(menuBar != null) getContentPane().remove(menuBar);
		createMenubar();
		showDtdItem.setSelected(showDtd);

		setHelpInfo();
	}

	/**
	 * Enables the controls that fit the entry, then loads its values. The predefined XML entities
	 * are shown fully read-only. Otherwise an external entry enables the id, notation, encoding
	 * and version editors, and an internal one enables only the value area. Notation and encoding
	 * are selected by value, so a notation that addNotations did not list does not appear as
	 * selected.
	 */
	private void showEntity(EntityInfo i)
	{
		dtdRadio.setSelected(i.isFromDtd());

		if ( ! isOverridingAllowed(i) )
		{
			internalRadio.setEnabled(false);
			externalRadio.setEnabled(false);
			valueArea.setEnabled(false);
			notationCombo.setEnabled(false);
			publicIdField.setEnabled(false);
			systemIdField.setEnabled(false);
			xmlVersionField.setEnabled(false);
			encodingCombo.setEnabled(false);
		}
		else
		{
			internalRadio.setEnabled(true);
			externalRadio.setEnabled(true);
			if ( i.isExternal() )
			{
				valueArea.setEnabled(false);
				notationCombo.setEnabled(true);
				publicIdField.setEnabled(true);
				systemIdField.setEnabled(true);
				encodingCombo.setEnabled(true);
				xmlVersionField.setEnabled(true);
			}
			else
			{
				valueArea.setEnabled(true);
				notationCombo.setEnabled(false);
				publicIdField.setEnabled(false);
				systemIdField.setEnabled(false);
				encodingCombo.setEnabled(false);
				xmlVersionField.setEnabled(false);
			}
		}

		if ( i.isExternal() )
		{
			internalRadio.setSelected(false);
			externalRadio.setSelected(true);
		}
		else
		{
			internalRadio.setSelected(true);
			externalRadio.setSelected(false);
		}

		valueArea.setText(i.getValue());
		publicIdField.setText(i.getPublicId());
		systemIdField.setText(i.getSystemId());
		notationCombo.setSelectedItem(i.getNotation());
		encodingCombo.setSelectedItem(i.getEncoding());
		xmlVersionField.setText(i.getXmlVersion());
	}

	/**
	 * Used whenever no entry is selected. dtdRadio is left alone because it is never enabled.
	 */
	protected void disableAll()
	{
		externalRadio.setEnabled(false);
		internalRadio.setEnabled(false);

		notationCombo.setEnabled(false);
		valueArea.setEnabled(false);
		systemIdField.setEnabled(false);
		publicIdField.setEnabled(false);
		encodingCombo.setEnabled(false);
		xmlVersionField.setEnabled(false);
	}

	/**
	 * Index -1 clears the combo selections, so getSelectedItem later yields null, which
	 * hasUnsavedChanges and valuesDiffer both handle.
	 */
	protected void clearAll()
	{
		dtdRadio.setSelected(false);

		notationCombo.setSelectedIndex(-1);
		valueArea.setText(null);
		systemIdField.setText(null);
		publicIdField.setText(null);
		encodingCombo.setSelectedIndex(-1);
		xmlVersionField.setText(null);
	}

	/**
	 * Replaces the dialog's contents with the store's declarations: general entities first, marked
	 * as not from the DTD, then parameter entities, marked as from the DTD. Pooled objects are
	 * reused in order. For example, with 3 pooled objects and 5 declarations, the first 3 are
	 * reset, 2 new ones are appended, and entityIndex ends at 5.
	 */
	public void addEntities( EntityStore es )
	{
		entities = es;
		entityTable.clear();

		entityIndex = 0;

		Enumeration e = es.getGeneralEntities();
		while ( e.hasMoreElements() )
		{
			StreamableEntityDecl ed = (StreamableEntityDecl)e.nextElement();
			EntityInfo ei;

			// Reusing objects means the pool only grows when a load needs more entries than any
			// earlier load did.
			if (entityIndex < entityInfos.size())
			{
				ei = (EntityInfo) entityInfos.elementAt(entityIndex);
				ei.reset(ed, false);
			}
			else
			{
				ei = new EntityInfo(ed, false);
				entityInfos.addElement(ei);
			}

			entityIndex ++;

			entityTable.put(ei, ei);
		}

		e = es.getParameterEntities();
		while ( e.hasMoreElements() )
		{
			StreamableEntityDecl ed = (StreamableEntityDecl)e.nextElement();
			EntityInfo ei;

			if (entityIndex < entityInfos.size())
			{
				ei = (EntityInfo) entityInfos.elementAt(entityIndex);
				ei.reset(ed, true);
			}
			else
			{
				ei = new EntityInfo(ed, true );
				entityInfos.addElement(ei);
			}

			entityIndex ++;

			entityTable.put(ei, ei);
		}

		refreshList();
	}

	/*
	 * add a table with the notations in the dtd to the dialog
	 */
	public void addNotations(NotationTable n)
	{
		notations = n;

		if ( notationCombo.getItemCount() > 0 )
			notationCombo.removeAllItems();
		// The blank first item lets the user choose no notation. Items from an earlier call are
		// removed first so that repeated calls do not duplicate names.
		notationCombo.addItem("");

		Enumeration e = notations.getNotationNames();
		while ( e.hasMoreElements() )
		{
			String nName = (String)e.nextElement();
			notationCombo.addItem( nName );
		}
	}

	/**
	 * Rebuilds the list model from entityTable. Deleted entries are always skipped, and DTD
	 * entries are also skipped when the show-DTD item is unchecked. Entries are added in Hashtable
	 * enumeration order, which is unspecified.
	 */
	private void refreshList()
	{
		EntityInfo i;
		listModel.removeAllElements();
		Enumeration e = entityTable.elements();
		while ( e.hasMoreElements() )
		{
			i = (EntityInfo) e.nextElement();
			if ( showDtdItem.isSelected() )
			{
				if ( !i.isDeleted() )
					listModel.addElement(i);
			}
			else
			{
				if ( i.isDeleted() || i.isFromDtd() )
					continue;
				listModel.addElement(i);
			}
		}
		// Brings the detail fields in line with whatever selection remains after the rebuild.
		refreshSelection();
	}

	/**
	 * True enables only the value area; false enables the notation, encoding, id and version
	 * fields instead.
	 */
	private void setExternalFieldsEnabled(boolean internal)
	{
		valueArea.setEnabled(internal);
		notationCombo.setEnabled(!internal);
		encodingCombo.setEnabled(!internal);
		publicIdField.setEnabled(!internal);
		systemIdField.setEnabled(!internal);
		xmlVersionField.setEnabled(!internal);
	}

	/**
	 * Dispatches menu and radio commands, matching strings by reference against the same constant
	 * fields that were given to setActionCommand. Toggling show-DTD commits pending edits first,
	 * because the rebuild may drop the shown entry from the list.
	 */
	public void actionPerformed(ActionEvent e)
	{
		String command = e.getActionCommand();

		if (command == internalCommand)
		{
			setExternalFieldsEnabled(true);
		}
		else if (command == externalCommand)
		{
			setExternalFieldsEnabled(false);
		}
		else if (command == addCommand)
		{
			addANewEntity();
		}
		else if (command == deleteCommand)
		{
			deleteEntity();
		}
		else if (command == renameCommand)
		{
			renameEntity();
		}
		else if (command == showDtdCommand)
		{
			commitPendingChanges();
			refreshList();
		}
	}

	/**
	 * Finds a non-DTD entry by name, including one marked deleted; addANewEntity relies on this to
	 * revive it. Returns null when nothing matches.
	 */
	public EntityInfo getInDocumentEntityInfoByName(String name)
	{
		EntityInfo i;
		Enumeration e = entityTable.elements();
		while ( e.hasMoreElements() )
		{
			i = (EntityInfo) e.nextElement();
			if ( i.getName().equals(name) && !i.isFromDtd() )
				return i;
		}
		return null;
	}

	/**
	 * Same linear search, limited to entries loaded from the DTD side.
	 */
	public EntityInfo getInDTDEntityInfoByName(String name)
	{
		EntityInfo i;
		Enumeration e = entityTable.elements();
		while ( e.hasMoreElements() )
		{
			i = (EntityInfo) e.nextElement();
			if ( i.getName().equals(name) && i.isFromDtd() )
				return i;
		}
		return null;
	}

	/**
	 * Prompts for a name and handles it in a fixed order. Cancel or a blank name stops. An
	 * existing in-document name is revived if it is deleted and rejected otherwise. A DTD name is
	 * refused for the predefined entities and otherwise added as an override after confirmation.
	 * Any other name is added directly. Pending edits are committed before the selection moves.
	 */
	protected void addANewEntity()
	{
		EntityInfo ei;

		String name = JOptionPane.showInputDialog(
			getContentPane()
			,ResourceManager.getResourceString("entitiesframe.addentity.question")
			,ResourceManager.getResourceString("entitiesframe.addentity.title")
			,JOptionPane.QUESTION_MESSAGE);

		if (name == null)
			return;

		if ( name.equals("") )
		{
			JOptionPane.showMessageDialog( getContentPane(),
				ResourceManager.getResourceString("entitiesframe.addentity.noname")
				);
			return;
		}

		//check first IN DOCUMENT entities
		if ((ei = getInDocumentEntityInfoByName(name)) != null)
		{
			if (ei.isDeleted())
			{
				commitPendingChanges();

				// Reviving clears only the deleted flag. An entry that was neither added nor
				// modified is then skipped by commitChanges, and it stays in the store.
				ei.setDeleted( false );
				listModel.addElement ( ei );

				entityList.setSelectedValue(ei, true);

				refreshSelection();

				return;
			}
			else
			{
				JOptionPane.showMessageDialog(
					getContentPane()
					, ResourceManager.getResourceString("entitiesframe.addentity.exists") );
				return;
			}
		}

		//check if the name is defined in the DTD and allowed to redefine
		//if allowed to redefine > ask confirmation
		//if not allowed > Stop
		if ( (ei = getInDTDEntityInfoByName(name)) != null)
		{
			if ( ! isOverridingAllowed(ei) )
			{
				JOptionPane.showMessageDialog(
					getContentPane()
					, ResourceManager.getResourceString("entitiesframe.overriding.disallowed") );
				return;
			}

			if ( JOptionPane.showConfirmDialog(
				getContentPane()
				, ResourceManager.getResourceString("entitiesframe.addoverrideentity.question") + ": " + ei.getName()
				, ResourceManager.getResourceString("entitiesframe.addoverrideentity.title")
				, JOptionPane.YES_NO_OPTION
				) != JOptionPane.YES_OPTION )
			{
					return;
			}
			commitPendingChanges();
			addEntity(name);
		}
		else
		{
			//it is allowed to add this new ENTITY
			commitPendingChanges();
			addEntity(name);
		}
	}

	/**
	 * Takes the next pooled object or creates one, sets it as a new internal entry marked added
	 * and modified with no values, then puts it in the table and model and selects it so its empty
	 * fields are shown.
	 */
	private EntityInfo addEntity(String name)
	{
		EntityInfo ei;

		if (entityIndex < entityInfos.size())
		{
			ei = (EntityInfo) entityInfos.elementAt(entityIndex);
			ei.resetAsNew(name);
		}
		else
		{
			ei = new EntityInfo(name);
			entityInfos.addElement(ei);
		}
		entityIndex ++;

		entityTable.put ( ei, ei);
		listModel.addElement ( ei );

		entityList.setSelectedValue(ei,true);
		refreshSelection();

		return ei;
	}

	/**
	 * Marks the selected entry deleted instead of removing it, so commitChanges can remove it from
	 * the store and addANewEntity can bring it back. DTD entries are refused. An in-document entry
	 * whose name the store reports as a parameter entity gets the override question. Added,
	 * general or undeclared entries get the delete question. Anything else is refused.
	 */
	protected void deleteEntity()
	{
		EntityInfo ei = getSelectedEntity();

		if ( ei == null)
		{
			JOptionPane.showMessageDialog(
				getContentPane()
				,ResourceManager.getResourceString("entitiesframe.select.one")
				);
			return;
		}

		if ( ei.isFromDtd() )
		{
			//entities from the DTD are never deleted
			JOptionPane.showMessageDialog(
				getContentPane(),
				ResourceManager.getResourceString("entitiesframe.dtddeletion.disallowed")
				);
			return;
		}

		if ( !ei.isFromDtd() && entities.isParameterEntity( ei.getName() ) )
		{
			if ( JOptionPane.showConfirmDialog(
				getContentPane()
				, ResourceManager.getResourceString("entitiesframe.overrideentity.question") + ": " + ei.getName()
				, ResourceManager.getResourceString("entitiesframe.overrideentity.title")
				, JOptionPane.YES_NO_OPTION
				) != JOptionPane.YES_OPTION )
			{
					return;
			}
			ei.setDeleted( true );
			listModel.removeElement ( ei );

			// The first remaining entry, if any, becomes selected and is shown.
			if (listModel.getSize() != 0)
			{
				entityList.setSelectedValue(listModel.firstElement(),true);
				refreshSelection();
			}
			return;
		}

		if (ei.isAdded() || entities.isGeneralOrUndeclared( ei.getName() ) )
		{
			if ( JOptionPane.showConfirmDialog(
				getContentPane()
				, ResourceManager.getResourceString("entitiesframe.delentity.question") + ": " + ei.getName()
				, ResourceManager.getResourceString("entitiesframe.delentity.title")
				, JOptionPane.YES_NO_OPTION
				) != JOptionPane.YES_OPTION )
			{
					return;
			}
		}
		else
		{
			JOptionPane.showMessageDialog(
				getContentPane(),
				ResourceManager.getResourceString("entitiesframe.deletion.disallowed")
				);
			return;
		}

		ei.setDeleted( true );
		listModel.removeElement ( ei );

		if (listModel.getSize() != 0)
		{
			entityList.setSelectedValue(listModel.firstElement(),true);
			refreshSelection();
		}
	}

	protected void renameEntity()
	{
		// Renaming needs a selected entry; without one, the user is asked to pick one and the
		// method stops.
		EntityInfo ei = getSelectedEntity();

		if (ei == null)
		{
			JOptionPane.showMessageDialog(
				getContentPane(),
				ResourceManager.getResourceString("entitiesframe.select.one")
				);
			return;
		}

		String name = JOptionPane.showInputDialog(
			getContentPane()
			,ResourceManager.getResourceString("entitiesframe.renentity.question") + ": " + ei.getName()
			,ResourceManager.getResourceString("entitiesframe.renentity.title")
			,JOptionPane.ERROR_MESSAGE);

		if (name == null)
			return;

		if (name == "")
		{
			JOptionPane.showMessageDialog(
				getContentPane(),
				"Sorry. renaming of Entities is not implemented yet"
				);
			return;
		}
	}

	/**
	 * Returns null when nothing is selected.
	 */
	private EntityInfo getSelectedEntity()
	{
		if (entityList.isSelectionEmpty())
			return null;

		return (EntityInfo) entityList.getSelectedValue();
	}

	/**
	 * Points currentEntity at the selected entry and shows it, or clears and disables the fields
	 * when nothing is selected. It does not commit edits, so callers that change the selection
	 * call commitPendingChanges first.
	 */
	private void refreshSelection()
	{
		if (entityList.isSelectionEmpty())
		{
			clearAll();
			disableAll();
			currentEntity = null;
		}
		else
		{
			currentEntity = (EntityInfo) entityList.getSelectedValue();
			showEntity(currentEntity);
		}
	}

	/**
	 * The five entities predefined by XML (amp, apos, gt, lt, quot) can be neither overridden nor
	 * edited; every other name can.
	 */
	protected boolean isOverridingAllowed( EntityInfo ei )
	{
		String name = ei.getName();
		if (	name.equals("amp")
			|| name.equals("apos")
			|| name.equals("gt")
			|| name.equals("lt")
			|| name.equals("quot")
			)
			return false;
		else
			return true;
	}

	/**
	 * Turns edits made on a DTD entry into a separate added entry with the same name. The
	 * constructor stores raw field text and marks the entry internal, so applyFields runs
	 * afterwards to take the external flag from the radio button and turn empty text into null.
	 * The new entry is inserted at the selected index; the DTD entry itself stays unchanged.
	 */
	private void saveNewOverride()
	{
		EntityInfo ei = new EntityInfo(
			currentEntity.getName(),
			valueArea.getText(), publicIdField.getText(), systemIdField.getText(),
			(String) notationCombo.getSelectedItem(),
			xmlVersionField.getText(), (String) encodingCombo.getSelectedItem()
			);

		// Stored under its own identity, so the DTD entry with the same name stays in the table
		// next to it.
		entityTable.put( ei, ei );
		applyFields( ei );

		listModel.add( entityList.getSelectedIndex(), ei );
	}

	/**
	 * Copies the detail fields onto an entry, and every setter marks it modified. Empty text
	 * becomes null so that checkValuesForCommit and commitChanges treat blank fields as absent.
	 * The combo selections are stored as they are, which may be the blank notation item or null.
	 */
	private void applyFields(EntityInfo ei)
	{
		ei.setExternal( externalRadio.isSelected() );

		String val = valueArea.getText().length() == 0 ? null : valueArea.getText();
		ei.setValue( val );

		String pid = publicIdField.getText().length() == 0 ? null : publicIdField.getText();
		ei.setPublicId( pid );

		String sid = systemIdField.getText().length() == 0 ? null : systemIdField.getText();
		ei.setSystemId( sid );


		ei.setNotation( (String) notationCombo.getSelectedItem() );
		ei.setEncoding( (String) encodingCombo.getSelectedItem() );

		String version = xmlVersionField.getText().length() == 0 ? null : xmlVersionField.getText();
		ei.setXmlVersion( version );
	}

	/**
	 * Stores what the user typed for currentEntity before the fields are reused. Edits to an
	 * in-document entry are applied directly. Edits to a DTD entry get an error if an in-document
	 * entry with that name already exists; otherwise they become a new override after
	 * confirmation. If the user declines, the edits are stored nowhere.
	 */
	private void commitPendingChanges()
	{
		if ( !hasUnsavedChanges() )
			return;

		if ( currentEntity.isFromDtd() )
		{
			if (getInDocumentEntityInfoByName(currentEntity.getName()) != null)
			{
				JOptionPane.showMessageDialog(
					getContentPane(),
					ResourceManager.getResourceString("entitiesframe.dtdmodification.disallowed"),
					"!@#$%^&",
					JOptionPane.ERROR_MESSAGE);
				return;
			}
			if ( JOptionPane.showConfirmDialog(
				getContentPane()
				, ResourceManager.getResourceString("entitiesframe.addoverrideentity.question") + ": " + currentEntity.getName()
				, ResourceManager.getResourceString("entitiesframe.addoverrideentity.title")
				, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION
				)
			{
					saveNewOverride();
					return;
			}
		}
		else
			applyFields(currentEntity);
	}

	/**
	 * Compares a stored value with field text, treating a stored null as equal to null or empty
	 * text. For example, (null, "") gives false, (null, "x") gives true, and ("x", null) gives
	 * true because equals(null) is false.
	 */
	private boolean valuesDiffer( String s0 , String s1 )
	{
		//This check is important for NullPointerExceptions !!!
        if ( s0 == null )
			if ( s1 == null || s1.length() == 0)
				return false;
			else
				return true;

		return !s0.equals(s1);
    }

	/**
	 * True when the fields differ from currentEntity in the external flag or in any text or combo
	 * value; each differing field is also printed to standard output. Combo selections are
	 * compared through toString, and no selection counts as null.
	 */
	private boolean hasUnsavedChanges()
	{
		if (currentEntity == null)
			return false;

		if ( currentEntity.isExternal() != externalRadio.isSelected() )
		{
			System.out.println(currentEntity.getName() + ":" + currentEntity.isExternal() );
			return true;
		}

		if ( valuesDiffer( currentEntity.getValue(), valueArea.getText() ) )
		{
			System.out.println(currentEntity.getName() + ":v:" + currentEntity.getValue() + ":" + valueArea.getText() );
			return true;
		}
		if ( valuesDiffer( currentEntity.getPublicId(), publicIdField.getText() ) )
		{
			System.out.println(currentEntity.getName() + ":p:" + currentEntity.getPublicId() + ":" +publicIdField.getText() );
			return true;
		}
		if ( valuesDiffer( currentEntity.getSystemId(), systemIdField.getText() ) )
		{
			System.out.println(currentEntity.getName() + ":s:" + currentEntity.getSystemId() + ":" + systemIdField.getText() );
			return true;
		}
		if ( valuesDiffer( currentEntity.getNotation(),
			notationCombo.getSelectedItem() == null ? null : notationCombo.getSelectedItem().toString() ) )
		{
			System.out.println(currentEntity.getName() + ":n:" + currentEntity.getNotation() + ":" + (notationCombo.getSelectedItem() != null ? notationCombo.getSelectedItem().toString() : null));
			return true;
		}
		if ( valuesDiffer( currentEntity.getEncoding(),
			encodingCombo.getSelectedItem() == null ? null : encodingCombo.getSelectedItem().toString() ) )
		{
			System.out.println(currentEntity.getName() + ":n:" + currentEntity.getEncoding() + ":" + (encodingCombo.getSelectedItem() != null ? encodingCombo.getSelectedItem().toString() : null) );
			return true;
		}
		if ( valuesDiffer( currentEntity.getXmlVersion(), xmlVersionField.getText() ) )
		{
			System.out.println(currentEntity.getName() + ":s:" + currentEntity.getXmlVersion() + ":" + xmlVersionField.getText() );
			return true;
		}

		return false;
	}

	/**
	 * An external entry without a system id is rejected if it has a notation or a public id. For
	 * example, system id null with public id "p" fails, while system id "s" passes whatever else
	 * is set.
	 */
	private boolean isValidExternal(String s, String p, String n)
	{
		if ( (!isNonEmpty(s)) && isNonEmpty(n) )
			return false;
		if ( (!isNonEmpty(s)) && isNonEmpty(p) )
			return false;
		else
			return true;
	}

	/**
	 * Only null counts as empty here. applyFields stores blank text fields as null, so blank
	 * fields count as empty too.
	 */
	private boolean isNonEmpty(String s)
	{
		if ( s==null)
			return false;
		else
			return true;
	}

	/**
	 * Checks every non-deleted entry: external ones through isValidExternal, and internal ones
	 * must have a value. Each failing entry gets its own message, and the loop keeps going, so
	 * every problem is reported before false is returned.
	 */
	protected boolean checkValuesForCommit()
	{
		EntityInfo ei;
		boolean valuesAreOK = true;

		Enumeration e = entityTable.elements();
		while ( e.hasMoreElements() )
		{
			ei = (EntityInfo) e.nextElement();

			if ( ei.isDeleted() )
				continue;

			if ( ei.isExternal() )
			{
				if ( !isValidExternal(ei.getSystemId(), ei.getPublicId(), ei.getNotation()) )
				{
					JOptionPane.showMessageDialog(
						getContentPane(),
						ResourceManager.getResourceString("entitiesframe.external.invalid")
							+ ":\n" + ei.getName(),
						"!@#$%^&",
						JOptionPane.ERROR_MESSAGE
						);
					valuesAreOK =  false;
				}
			}
			else
			{
				if ( ! isNonEmpty(ei.getValue()) )
				{
					JOptionPane.showMessageDialog(
						getContentPane(),
						ResourceManager.getResourceString("entitiesframe.internal.invalid")
							+ ":\n" + ei.getName(),
						"!@#$%^&",
						JOptionPane.ERROR_MESSAGE
						);
					valuesAreOK =  false;
				}
			}
		}
		return valuesAreOK;
	}

	/**
	 * Writes the table back to the EntityStore. The added check comes first, so an added entry,
	 * which is also marked modified, is only added and never updated. An external entry is passed
	 * with a null value, and an internal one with only its value. Modified entries update
	 * parameter entities when they come from the DTD and general entities otherwise. Deleted
	 * entries that were never added are removed when the store reports the name as general or
	 * undeclared.
	 */
	protected void commitChanges()
	{
		EntityInfo ei;

		Enumeration e = entityTable.elements();
		while ( e.hasMoreElements() )
		{
			ei = (EntityInfo) e.nextElement();

			if (ei.isAdded() && !ei.isDeleted())
			{
				System.out.println("add:"+ ei.getName());
				if ( ei.external )
				{
					entities.addGeneralEntity(
						ei.getName(), null,ei.getSystemId(), ei.getPublicId(),ei.getNotation(), ei.getXmlVersion(),ei.getEncoding()
						);
				}
				else
				{
					entities.addGeneralEntity(
						ei.getName(), ei.getValue(), null, null, null, null, null
						);
				}
			}
			else if (ei.isModified() && !ei.isDeleted())
			{
				System.out.println("modify:"+ ei.getName());
				if ( ei.isFromDtd() )
				{
					if ( ei.external )
					{
						entities.updateParameterEntity(
							ei.getName(), null , ei.getSystemId(), ei.getPublicId(), ei.getNotation(), ei.getXmlVersion(), ei.getEncoding()
							);
					}
					else
					{
						entities.updateParameterEntity(
							ei.getName(), ei.getValue(), null, null, null, null, null
							);
					}
				}
				else
				{
					//not from dtd
					if ( ei.external )
					{
						entities.updateGeneralEntity(ei.getName(), null, ei.getSystemId(), ei.getPublicId(), ei.getNotation(), ei.getXmlVersion(), ei.getEncoding()
							);
					}
					else
					{
						entities.updateGeneralEntity(ei.getName(), ei.getValue(), null, null, null,  null, null
							);
					}
				}
			}
			else if ( ei.isDeleted() && !ei.isAdded() )
			{
				System.out.println("delete:"+ ei.getName());
				if ( entities.isGeneralOrUndeclared( ei.getName()) )
					entities.removeEntity( ei.getName());
				else
					System.out.println("Delete Entity not allowed:"+ ei.getName());
			}
		}
	}

	/**
	 * Editable copy of one entity declaration plus the flags commitChanges uses to choose between
	 * add, update and remove. Every setter except setDeleted also sets modified.
	 */
	class EntityInfo
	{
		private String name;
		private String value;
		private String publicId;
		private String systemId;
		private String notation;
		private String encoding;
		private String xmlVersion;

		private boolean external;

		private boolean fromDtd;
		private boolean modified;
		private boolean added;
		private boolean deleted;

		/**
		 * Loads a declaration, keeping the value for an internal one and the ids and notation for
		 * an external one; encoding and version are copied in both cases. The entry starts
		 * unmodified, not added and not deleted.
		 */
		EntityInfo( StreamableEntityDecl ed, boolean fd )
		{
			name = ed.getNodeName();

			if (ed.isExternal())
			{
				external = true;
				publicId = ed.getPublicId();
				systemId = ed.getSystemId();
				notation = ed.getNotationName();
			}
			else
			{
				external = false;
				value = ed.getValue();
			}
			encoding = ed.getEncoding();
			xmlVersion = ed.getXMLVersion();

			modified = false;
			added = false;
			deleted = false;
			fromDtd = fd;
		}

		/**
		 * A brand-new internal entry with only a name, marked added and modified.
		 */
		EntityInfo(String newName)
		{
			name = newName;
			external = false;
			modified = true;
			added = true;
			deleted = false;
			fromDtd = false;
		}

		/**
		 * Keeps the given texts as they are and always starts internal, added and modified; the
		 * caller sets the external flag afterwards.
		 */
		EntityInfo(String newName, String v, String p, String s, String n, String xmlVersion, String encoding)
		{
			name = newName;
			value = v;
			publicId = p;
			systemId = s;
			notation = n;
			this.xmlVersion = xmlVersion;
			this.encoding = encoding;

			external = false;
			modified = true;
			added = true;
			deleted = false;
			fromDtd = false;
		}

		/**
		 * Reuses the object for another declaration. The fields of the new declaration's kind
		 * are overwritten and the others are cleared.
		 */
		public void reset( StreamableEntityDecl ed, boolean fd)
		{
			name = ed.getNodeName();

			if (ed.isExternal())
			{
				external = true;
				value = null;
				publicId = ed.getPublicId();
				systemId = ed.getSystemId();
				notation = ed.getNotationName();
			}
			else
			{
				external = false;
				value = ed.getValue();
				publicId = null;
				systemId = null;
				notation = null;
			}
			encoding = ed.getEncoding();
			xmlVersion = ed.getXMLVersion();

			modified = false;
			added = false;
			deleted = false;
			fromDtd = fd;
		}

		/**
		 * Same state as the name-only constructor, with every value field cleared because the
		 * object may be reused.
		 */
		public void resetAsNew( String newName)
		{
			name = newName;
			value = null;
			publicId = null;
			systemId = null;
			notation = null;
			encoding = null;
			xmlVersion = null;
			external = false;
			modified = true;
			added = true;
			deleted = false;
			fromDtd = false;
		}

		/**
		 * The entity list shows entries by this name.
		 */
		public String toString()
		{
			return getName();
		}

		public boolean isModified() {return modified;}

		public boolean isFromDtd() {return fromDtd;}

		public boolean isAdded() {return added;}

		public boolean isDeleted() {return deleted;}
		public void setDeleted(boolean b) {deleted = b;}

		public String getName() {return name;}

		public boolean isExternal() {return external;}
		public void setExternal(boolean b) {external=b; modified = true;}

		public String getNotation(){return notation;}
		public void setNotation(String n){notation = n; modified = true;}

		public String getPublicId(){return publicId;}
		public void setPublicId(String p){publicId = p; modified = true;}

		public String getSystemId(){return systemId;}
		public void setSystemId(String s){systemId = s; modified = true;}

		public String getValue(){return value;}
		public void setValue(String v){value = v; modified = true;}

		public void setEncoding(String e){modified = true;encoding = e;}
		public String getEncoding(){return encoding;}

		public void setXmlVersion(String v){modified = true;xmlVersion = v;}
		public String getXmlVersion(){return xmlVersion;}
	}
}
