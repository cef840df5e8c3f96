/*
 * A dialog for choosing or typing one element name, optionally qualified by a namespace prefix;
 * the result is a string such as "svg | rect" or just "rect". Changing the namespace combo reloads
 * the element list from RuleDialog.generateList. Picking a list entry copies it into the text
 * field, and typing in the field clears the list selection. The Add button builds the result from
 * the combo choice and the field, then disposes the dialog. Callers open it with show(String) and
 * read getSimple() afterwards; any path other than Add leaves null there.
 */
package com.zalbenix.csseditor.dialogs;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.dom.css.CSSNameSpaceRule;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.ui.SearchableSortedList;
import com.zalbenix.utils.HelpManager;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class AddSimpleDialog extends BaseDialog {
	private JLabel namespaceLabel;
	private JComboBox namespaceCombo;
	private JLabel elementLabel;
	private SearchableSortedList elementList;
	private JTextField elementField;
	private JButton addButton;
	private JButton cancelButton;
	/**
	 * The dialog's result, set only by the Add button. It stays null after Cancel or after closing
	 * the window, because show resets it first.
	 */
	private String simple = null;
	/**
	 * True while the key listener clears the list selection, so that the selection listener does
	 * not blank the field the user is typing in.
	 */
	private boolean suppressSelection = false;
	private CSSEditor editor;

	public AddSimpleDialog(CSSEditor editor, DefaultListModel list) {
		super(editor.getFrame(), CssEditorResources.getResourceString("ADD_SIMPLE_TITLE"), true);
		this.editor = editor;
		elementLabel = new JLabel(CssEditorResources.getResourceString("ADD_SIMPLE_ELEM_LABEL"));
		namespaceLabel = new JLabel(CssEditorResources.getResourceString("ADD_SIMPLE_NAMESPACE"));
		namespaceCombo = new JComboBox();
		elementList = new SearchableSortedList();
		elementList.setModel(list);
		elementList.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		elementList.setSortMode(2);
		elementField = new JTextField();
		cancelButton = new JButton(CssEditorResources.getResourceString("GENERIC_CANCEL"));
		addButton = new JButton(CssEditorResources.getResourceString("ADD_SIMPLE_ADD_BTT"));
		buildUi();
		// Registers for locale and look-and-feel callbacks; setLocalizedResources is the locale
		// hook.
		CSSEditor.addLocaleChangeListener(this);
		CSSEditor.addLAFActionListener(this);
	}

	public void setList(DefaultListModel list) {
		elementList.setModel(list);
	}

	/**
	 * Rebuilds the namespace choices. Index 0 is always the default namespace. Only when
	 * CSSEditor.getMode() is 256 are indices 1 ("all") and 2 ("no namespace") added, followed by
	 * the trimmed non-null prefixes of the stylesheet's namespace rules. Both show and the Add
	 * listener rely on these positions.
	 */
	public void updateNamespaceCombo() {
		namespaceCombo.removeAllItems();

		namespaceCombo.addItem(
			CssEditorResources.getResourceString(
				"ADD_SIMPLE_DEFAULT_NAMESPACE"
			)
		);

		if (CSSEditor.getMode() == 256) {
			Enumeration en = editor.getCSS().namespaces.elements();

			namespaceCombo.addItem(
				CssEditorResources.getResourceString(
					"ADD_SIMPLE_ALL_ELEMENT"
				)
			);
			namespaceCombo.addItem(
				CssEditorResources.getResourceString(
					"ADD_SIMPLE_ELEMENT_WITH_NO_NAMESPACE"
				)
			);
			while (en.hasMoreElements()){
				String prefix = ((CSSNameSpaceRule)en.nextElement()).getPrefix();
				if (prefix != null)
					namespaceCombo.addItem(prefix.trim());
			}
		}
		// Resizes the window to the fixed preferred size returned by getPreferredSize.
		this.pack();
	}

	private void buildUi() {
		updateNamespaceCombo();
		namespaceCombo.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Skips events where nothing is selected, such as while updateNamespaceCombo
					// empties the combo.
					if (namespaceCombo.getSelectedItem() != null) {
						String prefix = null;
						boolean defaultSelected = false;
						// Index 0 resolves to the stylesheet's default namespace. Any other entry
						// passes its displayed text to getNamespaceForPrefix, and the resulting
						// list replaces the current model.
						if (namespaceCombo.getSelectedIndex() == 0) {
							prefix = editor.getCSS().getDefaultNamespace();
							defaultSelected = true;
						} else {
							prefix = editor.getCSS().getNamespaceForPrefix(
								(String)namespaceCombo.getSelectedItem()
							);
						}
						setList(RuleDialog.generateList(prefix, defaultSelected));
					}
				}
			}
		);

		addWindowListener(
			new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					AddSimpleDialog.this.dispose();
				}
			}
		);

		elementList.addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Ignored while the key listener is clearing the selection, so typed text
					// survives.
					if (! suppressSelection) {
						if (elementList.isSelectionEmpty()) {
							elementField.setText("");
							addButton.setEnabled(false);
						} else {
							elementField.setText((String)elementList.getSelectedValue());
							addButton.setEnabled(true);
						}
					}
				}
			}
		);

		elementList.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					if ((e.getClickCount() == 2) && SwingUtilities.isLeftMouseButton(e)) {
						// A left double-click goes through the Add button, so it produces the same
						// result and closes the dialog the same way.
						addButton.doClick();
					}
				}
			}
		);

		cancelButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					simple = null;
					dispose();
				}
			}
		);

		addButton.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Example: with the "all" entry and the field "p", the result is "* | p". With
					// "no namespace" it is " | p", with prefix "svg" it is "svg | p", and with
					// index 0 it is just "p". The labels are matched against the current resource
					// strings.
					if (namespaceCombo.getSelectedIndex() != 0) {
						String prefix = namespaceCombo.getSelectedItem().toString();
						if (prefix.equals(
							CssEditorResources.getResourceString(
								"ADD_SIMPLE_ALL_ELEMENT"))) {
								prefix = "*";
							}
						else if (prefix.equals(
							CssEditorResources.getResourceString(
								"ADD_SIMPLE_ELEMENT_WITH_NO_NAMESPACE"))) {
								prefix = "";
							}
						simple = prefix +" | "+elementField.getText().trim();
					} else {
						simple = elementField.getText().trim();
					}
					dispose();
				}
			}
		);

		elementField.addKeyListener(
			new KeyAdapter() {
				public void keyReleased(KeyEvent event) {
					// Clearing the selection fires valueChanged. The flag stops that handler from
					// emptying the field.
					suppressSelection = true;
					elementList.clearSelection();
					suppressSelection = false;
					// Add is enabled only when the field holds non-blank text.
					if (elementField.getText().trim().equals("")) {
						addButton.setEnabled(false);
					} else {
						addButton.setEnabled(true);
						getRootPane().setDefaultButton(addButton);
					}
				}
			}
		);

		JPanel buttonPane = new JPanel();

		buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
		buttonPane.add(addButton);
		buttonPane.add(cancelButton);
		getRootPane().setDefaultButton(addButton);

		Container contentPane = getContentPane();
		GridBagLayout gbBuilder = new GridBagLayout();

		contentPane.setLayout(gbBuilder);

		GridBagConstraints gbc = new GridBagConstraints();

		// Stacks the widgets in one column. Only the scroll pane gets vertical weight and fills
		// both ways, so it absorbs any extra height.
		gbc.insets = new Insets(5,5,5,5);
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbBuilder.setConstraints(namespaceLabel,gbc);
		contentPane.add(namespaceLabel);
		gbc.gridy++;
		gbBuilder.setConstraints(namespaceCombo,gbc);
		contentPane.add(namespaceCombo);
		gbc.gridy++;
		gbBuilder.setConstraints(elementLabel,gbc);
		contentPane.add(elementLabel);
		gbc.gridy++;
		gbc.weighty = 1.0;
		gbc.fill = GridBagConstraints.BOTH;
		JScrollPane s = new JScrollPane(elementList);

		gbBuilder.setConstraints(s,gbc);
		contentPane.add(s);
		gbc.gridy++;
		gbc.weighty = 0.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbBuilder.setConstraints(elementField,gbc);
		contentPane.add(elementField);
		gbc.gridy++;
		gbBuilder.setConstraints(buttonPane,gbc);
		contentPane.add(buttonPane);
	}


	/**
	 * Gets the simple attribute of the AddSimpleDialog object.
	 *
	 * @return   The simple
	 */
	public String getSimple() {
		return simple;
	}

	/**
	 * Shows the dialog, prefilled with the given simple selector.
	 *
	 * @param simple  The selector to edit, or null to start empty.
	 */
	public void show(String simple) {
		// Resets the result and the list selection so a previous run does not leak into this one.
		this.simple = null;
		elementList.clearSelection();
		if (simple != null) {
			int index = simple.indexOf("|");
			String prefix = null;

			// The text is split at the first "|" only when the mode is 256. Otherwise the whole
			// string, bar included, goes into the field. Example: "svg | rect" gives prefix "svg"
			// and field "rect".
			if (index != -1) {
				if (CSSEditor.getMode() == 256) {
					prefix = simple.substring(0,index);
					prefix = prefix.trim();
					simple = simple.substring(index+1,simple.length());
					simple = simple.trim();
				}
			}

			if (prefix != null) {
				// An empty prefix selects index 2 ("no namespace") and "*" selects index 1
				// ("all"). These indices match the order built in updateNamespaceCombo. Changing
				// the selection also fires the combo listener, which reloads the element list.
				if (prefix.equals(""))
					namespaceCombo.setSelectedIndex(2);
				else if (prefix.equals("*"))
					namespaceCombo.setSelectedIndex(1);
				else
					namespaceCombo.setSelectedItem(prefix);
				elementField.setText(simple);
			} else {
				elementField.setText(simple);
			}
			addButton.setEnabled(!elementField.getText().trim().equals(""));
			setTitle(CssEditorResources.getResourceString("ADD_SIMPLE_TITLE"));
		} else {
			elementField.setText("");
			setTitle(CssEditorResources.getResourceString("ADD_SIMPLE_TITLE"));
		}

		// Centers the window on screen, clamping each dimension to one pixel less than the screen
		// so the offset stays positive.
		Dimension s = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension d = getSize();

		if (d.height >= s.height) d.height = s.height - 1;
		if (d.width >= s.width) d.width = s.width - 1;
		setLocation((s.width - d.width) / 2, (s.height - d.height) / 2);
		show();
		getRootPane().setDefaultButton(addButton);
	}


	/**
	 * Gets the maximumSize attribute of the AddSimpleDialog object.
	 *
	 * @return   The maximumSize
	 */
	public Dimension getMaximumSize() {
		// The size is fixed at 200 by 300, which pack uses whenever the combo is rebuilt.
		return new Dimension(200, 300);
	}


	/**
	 * Gets the preferredSize attribute of the AddSimpleDialog object.
	 *
	 * @return   The preferredSize
	 */
	public Dimension getPreferredSize() {
		return new Dimension(200, 300);
	}

	/**
	 * Gets the helpID attribute.
	 *
	 * @return   The helpID
	 */
	public String getHelpID() {
		return null;
	}

	protected HelpManager getHelpManager() {
		return null;
	}

	/**
	 * This method is called when the user changes application locale
	 * to update the UI appropriately.
	 */
	public void setLocalizedResources() {
		// Only labels and buttons are refreshed. The combo entries keep their old text until
		// updateNamespaceCombo runs again.
		elementLabel.setText(CssEditorResources.getResourceString("ADD_SIMPLE_ELEM_LABEL"));
		namespaceLabel.setText(CssEditorResources.getResourceString("ADD_SIMPLE_NAMESPACE"));
		cancelButton.setText(CssEditorResources.getResourceString("GENERIC_CANCEL"));
		addButton.setText(CssEditorResources.getResourceString("ADD_SIMPLE_ADD_BTT"));
	}

}
