package com.zalbenix.xmleditor.dialogs.panels;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

/**
 * A {@link JPanel} that allows the user to specify "fallback"
 * grammars for a single DTD or multiple XML Schemas.
 */
public class FallbackGrammarsPanel extends JPanel
{
	/** Various components that need to be accessible from inner classes */
	private JTable table;
	private JTextField dtdField;
	private JRadioButton dtdRadio, xsRadio;

	/** A flag that is set to true while the panel is loading in its preferences */
	private boolean loading = false;

	/** Flag indicating whether the settings have been modified */
	boolean modified = false;

	/** Used to substitute resource language */
	ResourcesSource resources;

	/** Used to store and retrieve properties settings */
	PropertiesSource properties;


	/**
	 * Constructor for the fallback grammars panel
	 */
	public FallbackGrammarsPanel(ResourcesSource resources, PropertiesSource properties)
	{
		super();

		// Store resources and properties objects
		setResources(resources);
		setProperties(properties);

		// Create a grid bag layout
		GridBagLayout gbl = new GridBagLayout();
		setLayout(gbl);

		// Create a grid bag constraint
		GridBagConstraints c = new GridBagConstraints();

		// Create a button group
		ButtonGroup bg = new ButtonGroup();

		// Create DTD radio button (not included in panel yet)
		dtdRadio = new JRadioButton();
		bg.add(dtdRadio);
		dtdRadio.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (!isLoading(FallbackGrammarsPanel.this))
						modified = true;
				}
			});

		// Define layout constraints
		c.anchor = GridBagConstraints.WEST;
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		// Add DTD radio button to panel
		gbl.setConstraints(dtdRadio, c);
		add(dtdRadio);

		// Create DTD text field (as yet unattached to panel)
		dtdField = new JTextField(30);
		dtdField.getDocument().addDocumentListener(new DocumentListener()
			{
				public void insertUpdate(DocumentEvent e)
				{
					if (!isLoading(FallbackGrammarsPanel.this))
						modified = true;
				}
				public void removeUpdate(DocumentEvent e)
				{
					if (!isLoading(FallbackGrammarsPanel.this))
						modified = true;
				}
				public void changedUpdate(DocumentEvent e)
				{
				}
			});

		// Define layout constraints
		c.gridx = 1;
		c.gridy = 0;
		c.gridwidth = 1;
		c.gridheight = 1;

		// Add DTD text field to panel
		gbl.setConstraints(dtdField, c);
		add(dtdField);

		// Create XS radio button (not included in panel yet)
		xsRadio = new JRadioButton();
		bg.add(xsRadio);
		xsRadio.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					if (!isLoading(FallbackGrammarsPanel.this))
						modified = true;
				}
			});

		// Define layout constraints
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.gridheight = 1;

		// Add radio button to panel
		gbl.setConstraints(xsRadio, c);
		add(xsRadio);

		// Create grammar table (as yet unattached to panel)
		table = new JTable(new DefaultTableModel()
			{
				{
					setColumnCount(2);
				}

				public boolean isCellEditable(int row, int col)
				{
					switch (col)
					{
						default:
						return true;
					}

				}

				public void setValueAt(Object obj, int row, int col)
				{
					if (!isLoading(FallbackGrammarsPanel.this))
						modified = true;

					/**
					 * If someone clears the grammar of any row but the last,
					 * delete the row
					 */
					if (!isLoading(FallbackGrammarsPanel.this) && col == 1 && row != getRowCount() - 1 && ((String)obj).length() == 0)
					{
						removeRow(row);
						getTable(FallbackGrammarsPanel.this).repaint();
					}

					/**
					 * Deal specially with column 2 of last row. If someone 
					 * enters a grammar at that row, add a new blank row
					 */
					else if (!isLoading(FallbackGrammarsPanel.this) && col == 1 && row == getRowCount() - 1 && ((String)obj).length() != 0)
					{
						super.setValueAt(obj, row, col);
						addRow(new Object[] {
							createNamespaceKey(FallbackGrammarsPanel.this),
							""
						});
						getTable(FallbackGrammarsPanel.this).repaint();
					}
					else
						super.setValueAt(obj, row, col);
				}
			});
		// The renderer is registered for Object, so it covers every column of a DefaultTableModel.
		// It greys the text while the table is disabled in DTD mode.
		table.setDefaultRenderer(
			Object.class,
			new DefaultTableCellRenderer()
			{
				public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
				{
					super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

					if (!table.isEnabled())
						setForeground(Color.gray);
					else
						setForeground(Color.black);

					return this;
				}
			});

		JScrollPane scrollPane = new JScrollPane(table);

		// Define layout constraints
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		c.gridheight = 1;

		// Add table to panel
		gbl.setConstraints(scrollPane, c);
		add(scrollPane);


		/**
		 * Enable either the DTD field or the grammar table, depending on
		 * whether the DTD radio button is selected.
		 */
		dtdRadio.addChangeListener(new ChangeListener()
			{
				// Only dtdRadio has this listener. It also fires when the button group deselects
				// dtdRadio because xsRadio was chosen, so it handles both directions.
				public void stateChanged(ChangeEvent e)
				{
					boolean dtdSelected = (getDtdRadio(FallbackGrammarsPanel.this).isSelected());
					getTable(FallbackGrammarsPanel.this).setEnabled(!dtdSelected);
					getDtdField(FallbackGrammarsPanel.this).setEnabled(dtdSelected);
				}
			});

		// Label all the components
		updateLabels();
	}


	/**
	 * Set the resources object
	 */
	public void setResources(ResourcesSource res)
	{
		this.resources = res;
	}


	/**
	 * Get the resources object
	 */
	public ResourcesSource getResources()
	{
		return resources;
	}


	/**
	 * Store the properties object
	 */
	public void setProperties(PropertiesSource props)
	{
		this.properties = props;
	}


	/**
	 *  Indicate whether the display has been modified
	 */
	public boolean isModified()
	{
		return modified;
	}

	
	/**
	 * Reset to the currently stored settings
	 */
	public void resetSettings()
	{
		populate();
		// populate does not set modified itself. This clears any edits made before the reset.
		modified = false;
	}


	/**
	 * Populate the panel with settings stored in the property object
	 */
	public void populate()
	{
		// While loading is true, the listeners and setValueAt do not set modified and do not add
		// or remove rows. It must stay set until every field, radio and row below has been filled.
		loading = true;

		// Stored schema grammars are space-separated pairs of namespace and grammar, with "-" for
		// the empty namespace. For example, "- a.xsd urn:x b.xsd " gives {"" -> a.xsd, "urn:x" ->
		// b.xsd}. A trailing unpaired token is dropped, a repeated namespace keeps its last
		// grammar, and neither part may contain a space.
		boolean useSchema = properties.getPropertyAsBoolean("fallback.grammars.use.no.ns.grammar", false);
		String dtdGrammar = properties.getPropertyAsString("fallback.grammars.dtd.grammar", "");
		String stringGrammars = properties.getPropertyAsString("fallback.grammars.schema.grammars", "");
		Hashtable hashGrammars = new Hashtable();

		StringTokenizer st = new StringTokenizer(stringGrammars, " ");
		while (st.hasMoreTokens())
		{
			String k = null;
			String v = null;

			k = st.nextToken();

			if (st.hasMoreTokens())
				v = st.nextToken();

			if (v != null)
			{
				if ("-".equals(k))
					k = "";

				hashGrammars.put(k, v);
			}
		}

		dtdField.setText(dtdGrammar);

		if (useSchema)
			xsRadio.setSelected(true);
		else
			dtdRadio.setSelected(true);

		DefaultTableModel m = (DefaultTableModel)table.getModel();
		m.setRowCount(0);
		Enumeration keys = hashGrammars.keys();
		while (keys.hasMoreElements())
		{
			Object o = keys.nextElement();
			m.addRow(new Object [] {
				o,
				hashGrammars.get(o)
			});
		}

		// The table always ends with one blank row under a fresh key. applySettings skips this
		// row, and setValueAt adds a new one when the user fills it.
		m.addRow(new Object[] {
			generateNamespaceKey(),
			""
		});

		loading = false;
	}


	/**
	 * Transfer settings from the display to the properties object
	 */
	public void applySettings()
	{
		// If nothing changed, the stored properties are left untouched.
		if (!isModified())
			return;
	
		properties.setBooleanProperty("fallback.grammars.use.no.ns.grammar", xsRadio.isSelected());
		System.err.println("applySettings "+xsRadio.isSelected());
		System.err.println("  "+properties.getProperty("fallback.grammars.use.no.ns.grammar"));
		properties.setProperty("fallback.grammars.dtd.grammar", dtdField.getText());
		StringBuffer sb = new StringBuffer();

		DefaultTableModel m = (DefaultTableModel)table.getModel();
		
		String field1 = "";
		String field2 = "";
		// The loop stops one row short so the blank last row is never saved.
		for (int i = 0; i < m.getRowCount() - 1; i++)
		{
			field1 = (String)m.getValueAt(i, 0);
			field2 = (String)m.getValueAt(i, 1);
			// An empty namespace is written as "-", because an empty token would vanish when
			// populate splits the string on spaces. For example, rows ("", a.xsd) and (urn:x,
			// b.xsd) are saved as "- a.xsd urn:x b.xsd ".
			if (field1.length() == 0)
				sb.append("-");
			else
				sb.append(field1);

			sb.append(" ");
			sb.append(field2);
			sb.append(" ");
		}

		properties.setProperty("fallback.grammars.schema.grammars", sb.toString());
		modified = false;
	}


	/**
	 * Utility method to generate a namespace key that doesn't already exist
	 * in the table
	 */
	private static final int namespacePrefixLength = "NAMESPACE".length();
	private String generateNamespaceKey()
	{
		/** Build new name space key */
		DefaultTableModel m = (DefaultTableModel)table.getModel();
		Hashtable curKeys = new Hashtable();
		for (int i = 0; i < m.getRowCount(); i++)
			curKeys.put(m.getValueAt(i, 0), "");

		// This returns the first "NAMESPACE<j>", counting up from 0, that is not already in column
		// 0. For example, with NAMESPACE0 and NAMESPACE1 taken, it returns NAMESPACE2.
		StringBuffer sb = new StringBuffer("NAMESPACE");
		String ns = null;

		int j = 0;
		for (;;)
		{
			// Cut back to the bare prefix so each try appends only one number.
			sb.setLength(namespacePrefixLength);
			sb.append(j++);
			ns = sb.toString();

			if (!curKeys.containsKey(ns))
				break;
		}

		return ns;
	}


	/**
	 * Update the labels
	 */
	protected void updateLabels()
	{
		ResourcesSource r = getResources();

		xsRadio.setText(r.getResourceAsString("preferences.fallbackgrammars.xs.radio"));
		dtdRadio.setText(r.getResourceAsString("preferences.fallbackgrammars.dtd.radio"));
		String[] headers = {
			r.getResourceAsString("preferences.fallbackgrammars.xs.ns.column"),
			r.getResourceAsString("preferences.fallbackgrammars.xs.schema.column")
		};
		((DefaultTableModel)table.getModel()).setColumnIdentifiers(headers);
	}	


	/**
	 * Return a Hashtable that contains fallback grammars derived from
	 * settings in the given properties object.
	 * This method guarantees that a grammar will be associated with the 
	 * "!*$FALLBACK_DTD$*!" key if the fallback.grammars properties have been
	 * configured to use a DTD, otherwise the hashtable maps each namespace
	 * to its grammar file.
	 *
	 * @return Hashtable that contains mappings of namespace =&gt; filename pairs
	 */
	public static Hashtable loadFallbackGrammars(PropertiesSource props)
	{
		boolean useSchema = props.getPropertyAsBoolean("fallback.grammars.use.no.ns.grammar", false);
		String dtdGrammar = props.getPropertyAsString("fallback.grammars.dtd.grammar", "");

		// A DTD is used only when schemas are not selected and the DTD field is non-empty. With
		// DTD selected but the field empty, the schema map is returned instead.
		if (useSchema || dtdGrammar.length() <= 0)
		{
			String stringGrammars = props.getPropertyAsString("fallback.grammars.schema.grammars", "");
			Hashtable hashGrammars = new Hashtable();

			StringTokenizer st = new StringTokenizer(stringGrammars, " ");
			while (st.hasMoreTokens())
			{
				String k = null;
				String v = null;

				k = st.nextToken();

				if (st.hasMoreTokens())
					v = st.nextToken();

				if ("-".equals(k))
					k = "";
				
				if (v != null)
					hashGrammars.put(k, v);
			}

			return hashGrammars;
		}
		else
		{
			Hashtable hashGrammars = new Hashtable();
			// In DTD mode the map holds this single key and nothing else.
			hashGrammars.put("!*$FALLBACK_DTD$*!", dtdGrammar);

			return hashGrammars;
		}
	}
	
	/**
	 * Utility method to access the loading boolean from inner classes
	 */
	static boolean isLoading(FallbackGrammarsPanel p)
	{
		return p.loading;
	}

	
	/**
	 * Utility method to access the table object from inner classes
	 */
	static JTable getTable(FallbackGrammarsPanel p)
	{
		return p.table;
	}

	
	/**
	 * Utility method to access the generateNamespaceKey() from inner classes
	 */
	static String createNamespaceKey(FallbackGrammarsPanel p)
	{
		return p.generateNamespaceKey();
	}
	
	


	/**
	 * Utility methods to access components from inner classes
	 */
	static JRadioButton getDtdRadio(FallbackGrammarsPanel p) { return p.dtdRadio; }
	static JTextField getDtdField(FallbackGrammarsPanel p) { return p.dtdField; }
}
