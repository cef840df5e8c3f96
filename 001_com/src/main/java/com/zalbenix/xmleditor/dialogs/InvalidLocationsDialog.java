/*
 * Lists a given set of document nodes in a modal dialog and moves the editor's selection to
 * whichever one the user clicks. The caller's vector is kept as items, and a clone, filteredItems,
 * is what the sorted list displays; the optional filter field rebuilds that clone from items on
 * every key release. Radio buttons switch the list between sort modes 0 and 2, and a double click
 * or the close button disposes the dialog. OurListRenderer picks an icon for each node from its
 * parse state.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditor;
import com.zalbenix.ui.SearchableSortedList;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.IconCache;
import com.zalbenix.xml.ParseState;
import com.zalbenix.xmleditor.XMLEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

/**
 * Basic reusable dialog for selecting particular nodes from the document. The nodes are presented
 * in a list that is either filtered or sorted on request.
 */
public class InvalidLocationsDialog extends JDialog implements ActionListener {

	SearchableSortedList list;

	Vector items;

	Vector filteredItems;

	JButton closeButton;

	ResourcesSource resources;

	public InvalidLocationsDialog(Frame parent, String titleKey, ResourcesSource resources,
			Vector elements) {
		this(parent, titleKey, resources, elements, null, false);
	}

	/**
	 * Create a new dialog.
	 * 
	 * @param parent
	 *            the parent frame
	 */
	public InvalidLocationsDialog(Frame parent, String titleKey, final ResourcesSource resources,
			Vector elements, DefaultListCellRenderer defaultListCellRenderer, boolean filterable) {
		// use a modal dialog
		super(parent, resources.getResourceAsString(titleKey), true);
		this.resources = resources;
		items = elements;
		// Cloning keeps the caller's vector untouched when filtering empties and refills the
		// displayed list.
		filteredItems = (Vector) items.clone();

		// manage layout via grid bag
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints cst = new GridBagConstraints();

		Container cp = getContentPane();
		cp.setLayout(gridBag);

		cst.anchor = GridBagConstraints.NORTHWEST;

		// The list starts in mode 0, the same mode that the initially selected document-order
		// button sets.
		list = new SearchableSortedList(filteredItems);
		// document order
		list.setSortMode(0);

		if (defaultListCellRenderer == null) {
			list.setCellRenderer(new OurListRenderer());
		} else {
			list.setCellRenderer(defaultListCellRenderer);
		}
		list.addMouseListener(new MouseAdapter() {
			InvalidLocationsDialog dialog;
			{
				dialog = InvalidLocationsDialog.this;
			}
			public void mouseClicked(MouseEvent e) {
				// Every click selects the clicked node, so the first click of a double click
				// already moves the selection before the dialog closes.
				dialog.insertSelected();
				if (e.getClickCount() > 1) {
					dialog.close();
				}
			}
		});
		JScrollPane scroller = new JScrollPane(list);
		scroller.setBorder(BorderFactory.createTitledBorder(resources
				.getResourceAsString("invalidloc.diag.list")));

		// compose the dialog
		cst.gridy = 0;
		// Only the scroll pane gets vertical weight, so extra height goes to the list; weightx
		// stays 1 for the rows below.
		cst.gridx = 0;
		cst.weightx = 1;
		cst.weighty = 1;
		cst.fill = GridBagConstraints.BOTH;
		gridBag.setConstraints(scroller, cst);
		cp.add(scroller);

		// a panel containing all sorting/actions buttons
		JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		cst.gridy++;
		cst.fill = GridBagConstraints.HORIZONTAL;
		cst.weighty = 0;
		gridBag.setConstraints(actionPanel, cst);
		cp.add(actionPanel);

		sortAlphaButton = new JRadioButton(resources.getResourceAsString("invalidloc.diag.sort.alpha"));
		sortAlphaButton.addActionListener(this);
		actionPanel.add(sortAlphaButton);

		sortDocumentButton = new JRadioButton(resources
				.getResourceAsString("invalidloc.diag.sort.document"));
		sortDocumentButton.setSelected(true);
		sortDocumentButton.addActionListener(this);
		actionPanel.add(sortDocumentButton);

		// Grouping makes the two sort buttons exclusive.
		ButtonGroup group = new ButtonGroup();
		group.add(sortAlphaButton);
		group.add(sortDocumentButton);

		// a second panel, right aligned, containing a close button.
		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		cst.gridy++;
		cst.fill = GridBagConstraints.HORIZONTAL;
		cst.weighty = 0;
		gridBag.setConstraints(buttonPanel, cst);
		cp.add(buttonPanel);
		if (filterable) {
			Box filterBox = Box.createHorizontalBox();
			// filterLabel and filterField exist only when filterable is true; otherwise both stay
			// null.
			filterLabel = new JLabel(resources.getResourceAsString("xmleditor.filter.label") + " ");
			filterField = new JTextField() {
				Dimension maximumSize;
				{
					// Caps the height at 25 pixels so the horizontal box does not stretch the
					// field vertically; the width is taken once from the default maximum.
					maximumSize = new Dimension(super.getMaximumSize().width, 25);
				}
				public Dimension getMaximumSize() {
					return maximumSize;
				}
			};
			filterField.setColumns(10);
			filterBox.add(filterLabel);
			filterBox.add(filterField);
			filterBox.add(new JLabel("   "));
			filterField.addKeyListener(new KeyAdapter() {
				InvalidLocationsDialog dialog;
				{
					dialog = InvalidLocationsDialog.this;
				}
				public void keyReleased(KeyEvent e) {
					// The list data is reset and filteredItems emptied before being refilled, then
					// handed back to the list.
					dialog.list.resetListData();
					dialog.filteredItems.removeAllElements();
					if (dialog.filterField.getText() == null || dialog.filterField.getText() == "") {
						dialog.filteredItems = (Vector) dialog.items.clone();
					} else {
						// Matching is a case-sensitive substring test of each unfiltered item's
						// toString; e.g. the text "para" keeps an item shown as "paragraph"
						// because indexOf returns 0, which is above -1.
						for (int i = 0; i < dialog.items.size(); i++) {
							if (dialog.items.elementAt(i).toString().indexOf(
									dialog.filterField.getText()) > -1) {
								dialog.filteredItems.addElement(dialog.items.elementAt(i));
							}
						}
					}
					dialog.list.setListData(dialog.filteredItems);
				}
			});
			buttonPanel.add(filterBox);
		}
		
		closeButton = new JButton(resources.getResourceAsString("invalidloc.diag.close"));
		closeButton.addActionListener(this);
		// the close button is the default button
		getRootPane().setDefaultButton(closeButton);
		buttonPanel.add(closeButton);

		addWindowListener(new WindowAdapter() {
			InvalidLocationsDialog dialog;
			{
				dialog = InvalidLocationsDialog.this;
			}
		});
		setSize(new Dimension(400, 350));
		setLocationRelativeTo(parent);
	}

	/**
	 * Sort buttons change only the list's sort mode, not which items are shown.
	 */
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == closeButton) {
			close();
		} else if (source == sortDocumentButton) {
			list.setSortMode(0);
		} else if (source == sortAlphaButton) {
			list.setSortMode(2);
		}
	}

	protected void close() {
		dispose();
	}

	public static class OurListRenderer
			extends
				DefaultListCellRenderer
			implements
				ListCellRenderer<Object> {
		ImageIcon elementIcon = IconCache.getInstance().getIcon("/images/invalid-element.gif");

		ImageIcon valueIcon = IconCache.getInstance().getIcon("/images/invalid-value-element.gif");

		ImageIcon attributeIcon = IconCache.getInstance().getIcon("/images/invalid-attribute.gif");

		ImageIcon sysgenIcon = IconCache.getInstance().getIcon("/images/sysgen-attr.gif");

		/**
		* Overrwritten so that we display different icons depending on the type of tag.
		*/
		public Component getListCellRendererComponent(JList list, Object value, int index,
				boolean isSelected, boolean cellHasFocus) {
			Component c;
			c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			// Values that are not XmlEditorModel keep the default text and look from the
			// superclass call.
			if (value instanceof XmlEditorModel) {
				XmlEditorModel node = (XmlEditorModel) value;
				EditorDocument doc = (EditorDocument) node.getDocument();
				// determine the parse state
				ParseState state = doc.getXmlParser().getValidity(node);
				// Checks run in order: depth 8 gets the value icon and any other non-zero depth
				// the element icon. Next, removable or locked nodes get the attribute icon, then
				// nodes whose document type has something specified get the sysgen icon; any other
				// node gets no icon.
				if (state.depth == 8) {
					setIcon(valueIcon);
				} else if (state.depth != 0) {
					setIcon(elementIcon);
				} else if (doc.canRemoveNode(node) || doc.isNodeLocked(node)) {
					setIcon(attributeIcon);
				} else if (node.getDocumentType().hasSpecified()) {
					setIcon(sysgenIcon);
				} else {
					setIcon(null);
				}
				// nodes with a marker are painted in green
				if (node.getXmlNode() != null) {
					// Set after the superclass call, this color replaces the selection or normal
					// foreground it chose.
					setForeground(Color.green.darker());
				}
			}
			return c;
		}

	}

	/** reused holder for the selected element */
	XmlElement[] selectedArray = new XmlElement[1];

	/**
	 * Selects the chosen list element in the current editor, or refreshes the editor when nothing
	 * is chosen.
	 */
	protected void insertSelected() {
		try {
			// Any exception, including a failed cast or a missing editor pane, is printed and
			// answered with a beep instead of propagating to the mouse handler.
			XmlElement element = (XmlElement) list.getSelectedValue();
			XmlEditor editor = XMLEditor.getInstance().getCurrentEditorPane().getEditor();
			if (element != null) {
				selectedArray[0] = element;
				editor.setSelection(selectedArray);
			} else {
				editor.refreshView();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
			GuiUtils.beep2();
		}
	}

	/**
	 * These fields are assigned in the constructor; actionPerformed compares event sources against
	 * the sort buttons to tell events apart.
	 */
	JTextField filterField;

	JLabel filterLabel;

	JRadioButton sortAlphaButton;

	JRadioButton sortDocumentButton;
}
