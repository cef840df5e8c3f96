/*
 * Lets the user tick any number of names in a modal dialog and returns the ticked ones as one
 * space-separated string. setItems fills two vectors that hold the same LCheckBoxListData objects:
 * one in the order the enumeration gave them, one ordered by Encodings2.findInsertIndex. The radio
 * buttons only swap which vector the CheckBoxList shows, so a tick made in one view appears in the
 * other. OK, Cancel and Escape all call close, which builds the result only when accepted, then
 * disposes the dialog and empties both vectors, so setItems must run again before each showing.
 */
package com.zalbenix.text.dialogs.attributedialog;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.CheckBoxList;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.SortedStringList;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class SetIdRefsDialog extends JDialog implements ActionListener, AttributeValueChooser {
	public SetIdRefsDialog(Frame parent, ResourcesSource rs) {
		super(parent);
		setModal(true);

		// ESCAPE as shortcut to closing the dialog without changing the
		// attribute
		addKeyListener(new KeyAdapter() {
			// Escape counts as cancel: accepted is cleared before close, so no result is built and
			// the previous result string is kept.
			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
					accepted = false;
					close();
				}
			}
		});

		Container c = getContentPane();
		GridBagLayout gbl = new GridBagLayout();
		GridBagConstraints gbc = new GridBagConstraints();
		c.setLayout(gbl);

		// title label
		titleLabel = new JLabel(rs.getResourceAsString("setidrefs.dialog.title"));
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.insets = new Insets(8, 8, 8, 8);
		gbl.setConstraints(titleLabel, gbc);
		c.add(titleLabel);

		// create the list
		list = new CheckBoxList();

		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// originalItems is still the empty vector from its field initializer here; the real items
		// arrive in setItems.
		list.setListData(originalItems);
		JScrollPane sp = new JScrollPane(list);
		gbc.gridy = 1;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbl.setConstraints(sp, gbc);
		c.add(sp);

		// sort options
		alphaSortButton = new JRadioButton(rs.getResourceAsString("setidrefs.dialog.sort.alpha"));
		alphaSortButton.setSelected(true);
		alphaSortButton.addActionListener(this);
		gbc.gridwidth = 1;
		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbl.setConstraints(alphaSortButton, gbc);
		c.add(alphaSortButton);
		dtdSortButton = new JRadioButton(rs.getResourceAsString("setidrefs.dialog.sort.dtd"));
		dtdSortButton.addActionListener(this);
		gbc.gridx = 1;
		gbl.setConstraints(dtdSortButton, gbc);
		c.add(dtdSortButton);
		ButtonGroup sortButtons = new ButtonGroup();
		sortButtons.add(alphaSortButton);
		sortButtons.add(dtdSortButton);

		// OK button
		okButton = new JButton(rs.getResourceAsString("setidrefs.dialog.ok"));
		okButton.addActionListener(this);
		// The mnemonic is the first character of the label, so the resource string must not be
		// empty or charAt throws.
		okButton.setMnemonic(rs.getResourceAsString("setidrefs.dialog.ok").charAt(0));
		getRootPane().setDefaultButton(okButton);
		gbc.gridy = 3;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.SOUTHEAST;
		gbl.setConstraints(okButton, gbc);
		c.add(okButton);

		// cancel button
		cancelButton = new JButton(rs.getResourceAsString("setidrefs.dialog.cancel"));
		cancelButton.setMnemonic(cancelButton.getText().charAt(0));
		cancelButton.addActionListener(this);
		// gridx is still 1 from the sort buttons, so OK sits in row 3 under the DTD-order button
		// and Cancel two columns further right.
		gbc.gridx = 3;
		gbl.setConstraints(cancelButton, gbc);
		c.add(cancelButton);
	}

	/**
	 * selectedItems must be non-null and is split on whitespace; a name from all is checked when
	 * it is among those tokens. For example, all = b, c, a with selectedItems "a b" gives the
	 * original order b, c, a with b and a checked. Tokens not in all are dropped. Afterwards the
	 * sorted view is shown and its button selected.
	 */
	public void setItems(Enumeration all, String selectedItems) {
		SortedStringList selected = new SortedStringList();

		StringTokenizer st = new StringTokenizer(selectedItems);
		while (st.hasMoreTokens())
			selected.insertSorted(st.nextToken());
		// create the list data
		originalItems = new Vector();
		sortedItems = new Vector();
		String item = null;
		while (all.hasMoreElements()) {
			// get one item from the whole collection
			item = (String) all.nextElement();
			// check if it has to be selected or not
			LCheckBoxListData listitem = new LCheckBoxListData(item, selected.indexOf(item) >= 0);
			originalItems.addElement(listitem);
			// add the item to the model of the sorted list too
			int index = Encodings2.findInsertIndex(sortedItems, item);
			sortedItems.insertElementAt(listitem, index);
		}
		showSorted();
		alphaSortButton.setSelected(true);
	}

	/**
	 * Returns null until close has run with accepted true.
	 */
	public String getResult() {
		return result;
	}

	/**
	 * Walks originalItems rather than the shown view, so names keep enumeration order whichever
	 * sort is active; the example above yields "b a". notfirst puts a single space only between
	 * names, and nothing checked gives an empty string.
	 */
	protected void buildResult() {
		StringBuffer result = new StringBuffer();
		LCheckBoxListData item;
		// loop through all items of the list
		boolean notfirst = false;
		for (Enumeration e = originalItems.elements(); e.hasMoreElements();) {
			item = (LCheckBoxListData) e.nextElement();
			// check if the item is selected
			if (item.isSelected()) {
				if (notfirst) {
					result.append(" ");
				} else {
					notfirst = true;
				}

				result.append(item.getLabel());
			}
		}
		this.result = result.toString();
	}

	/**
	 * pack sizes the dialog to its content first; because the dialog is modal, super.show blocks
	 * until close disposes it, and callers then read isAccepted and getValue.
	 */
	public void show() {
		pack();
		super.show();
	}

	public String getValue() {
		return getResult();
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void actionPerformed(ActionEvent ae) {
		Object o = ae.getSource();
		if (o == okButton) {
			accepted = true;
			close();
		} else if (o == dtdSortButton) {
			showOriginal();
		} else if (o == alphaSortButton) {
			showSorted();
		} else if (o == cancelButton) {
			accepted = false;
			close();
		}
	}

	/**
	 * The result must be built before the vectors are cleared, since buildResult reads
	 * originalItems. setItems does not reset accepted, so it keeps the outcome of the last close.
	 */
	public void close() {
		if (accepted)
			buildResult();
		dispose();
		// cleanup
		sortedItems.removeAllElements();
		originalItems.removeAllElements();
	}

	private void showSorted() {
		list.setListData(sortedItems);
	}

	private void showOriginal() {
		list.setListData(originalItems);
	}

	/**
	 * THis is a list data member which can be added to the list and shown
	 * checked or unchecked
	 */
	public class LCheckBoxListData implements CheckBoxList.CheckBoxListData {
		protected String label;
		protected boolean checked;

		public LCheckBoxListData(String label, boolean checked) {
			this.label = label;
			this.checked = checked;
		}

		public void toggle() {
			checked = !checked;
		}

		public boolean isSelected() {
			return checked;
		}

		public String getLabel() {
			return label;
		}

		public String toString() {
			return label;
		}
	}

	protected Vector sortedItems = new Vector(); // model, sorted
	protected Vector originalItems = new Vector(); // model, original order
	public boolean accepted = false;

	protected String result; // string caching of result

	JList list;
	JLabel titleLabel; // title of the list box
	JRadioButton dtdSortButton;
	JRadioButton alphaSortButton;
	JButton okButton;
	JButton cancelButton; /* Button to close the dialog */

}
