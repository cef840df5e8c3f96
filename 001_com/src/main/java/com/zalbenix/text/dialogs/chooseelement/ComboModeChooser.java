/*
 * Offers the seven editing modes as entries of a combo box in which single entries can be disabled
 * while staying in the list. Modes 1 to 7 map to indices 0 to 6 in the order updateLabels adds the
 * entries. ComboRenderer greys out disabled entries. ComboListener refuses a disabled choice by
 * restoring the last enabled one, and calls host.modeChanged only for accepted choices. The
 * constructor fills the model before creating ComboListener, because that listener selects index 0
 * and records it as the last accepted item.
 */
package com.zalbenix.text.dialogs.chooseelement;

import com.zalbenix.text.dialogs.ChooserHost;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class ComboModeChooser implements ChooserHost.ModeChooser, ActionListener {
	public ComboModeChooser(ChooserHost host) {
		this.host = host;
		combo = new JComboBox();
		updateLabels();
		combo.setRenderer(new ComboRenderer());
		combo.addActionListener(new ComboListener(combo));
	}

	public JComponent getComponent() {
		return combo;
	}

	// modes: 1 in, 2 before, 3 after, 4 replace, 5 rename, 6 inline,
	// 7 convert, 0 none
	public int getMode() {
		if (combo.getSelectedIndex() == 0)
			return 1;
		else if (combo.getSelectedIndex() == 1)
			return 2;
		else if (combo.getSelectedIndex() == 2)
			return 3;
		else if (combo.getSelectedIndex() == 3)
			return 4;
		else if (combo.getSelectedIndex() == 4)
			return 5;
		else if (combo.getSelectedIndex() == 5)
			return 6;
		else if (combo.getSelectedIndex() == 6)
			return 7;
		else
			return 0;
	}

	/**
	 * Numbers outside 1 to 7 leave the selection unchanged. setSelectedIndex fires an action
	 * event, so ComboListener sees the change and turns a disabled mode back into the last enabled
	 * entry.
	 */
	public void setMode(int mode) {
		System.err.println("setSelectedMode " + mode);
		switch (mode) {
		case 1:
			combo.setSelectedIndex(0);
			break;
		case 2:
			combo.setSelectedIndex(1);
			break;
		case 3:
			combo.setSelectedIndex(2);
			break;
		case 4:
			combo.setSelectedIndex(3);
			break;
		case 5:
			combo.setSelectedIndex(4);
			break;
		case 6:
			combo.setSelectedIndex(5);
			break;
		case 7:
			combo.setSelectedIndex(6);
			break;
		}
	}

	/**
	 * Only flips the ComboItem flag: the entry stays in the list, ComboRenderer greys it and
	 * ComboListener refuses it. Unknown mode numbers do nothing.
	 */
	public void setModeEnabled(int mode, boolean enable) {
		ComboItem comboItem = null;
		switch (mode) {
		case 1:
			comboItem = (ComboItem) combo.getItemAt(0);
			break;
		case 2:
			comboItem = (ComboItem) combo.getItemAt(1);
			break;
		case 3:
			comboItem = (ComboItem) combo.getItemAt(2);
			break;
		case 4:
			comboItem = (ComboItem) combo.getItemAt(3);
			break;
		case 5:
			comboItem = (ComboItem) combo.getItemAt(4);
			break;
		case 6:
			comboItem = (ComboItem) combo.getItemAt(5);
			break;
		case 7:
			comboItem = (ComboItem) combo.getItemAt(6);
			break;
		}

		if (comboItem != null)
			comboItem.setEnabled(enable);
	}

	/**
	 * Reports only the per-entry flag, so setAllEnabled does not affect it; unknown modes give
	 * false.
	 */
	public boolean isModeEnabled(int mode) { 
		ComboItem comboItem = null;
		switch (mode) {
		case 1:
			comboItem = (ComboItem) combo.getItemAt(0);
			break;
		case 2:
			comboItem = (ComboItem) combo.getItemAt(1);
			break;
		case 3:
			comboItem = (ComboItem) combo.getItemAt(2);
			break;
		case 4:
			comboItem = (ComboItem) combo.getItemAt(3);
			break;
		case 5:
			comboItem = (ComboItem) combo.getItemAt(4);
			break;
		case 6:
			comboItem = (ComboItem) combo.getItemAt(5);
			break;
		case 7:
			comboItem = (ComboItem) combo.getItemAt(6);
			break;
		}

		if (comboItem != null)
			return comboItem.isEnabled();
		else
			return false;
	}

	public void actionPerformed(ActionEvent ae) {
		host.modeChanged();
	}

	/**
	 * Replaces the whole model with new items that are all enabled, so earlier setModeEnabled
	 * calls are lost and must be applied again after relabelling. The add order here is the
	 * mode-to-index mapping that every other method relies on.
	 */
	public void updateLabels() {
		DefaultComboBoxModel dcbm = new DefaultComboBoxModel();
		dcbm.addElement(new ComboItem(host.getResourceString("xmldocument.menuin"), true));
		dcbm.addElement(new ComboItem(host.getResourceString("xmldocument.menubefore"), true));
		dcbm.addElement(new ComboItem(host.getResourceString("xmldocument.menuafter"), true));
		dcbm.addElement(new ComboItem(host.getResourceString("xmldocument.menureplace"), true));
		dcbm.addElement(new ComboItem(host.getResourceString("xmldocument.menurename"), true));
		dcbm.addElement(new ComboItem(host.getResourceString("xmldocument.menuinline"), true));
		dcbm.addElement(new ComboItem(host.getResourceString("xmldocument.menuconvert"), true));
		combo.setModel(dcbm);
	}

	/**
	 * Disables the combo as a whole and leaves the per-entry flags untouched.
	 */
	public void setAllEnabled(boolean enable) {
		combo.setEnabled(enable);
	}

	protected JComboBox combo;
	protected ChooserHost host;

	/**
	 * Represents an object with two properties: an object and a boolean
	 * indicating if the object can be selected or not
	 */
	class ComboItem {
		ComboItem(Object value, boolean enabled) {
			this.value = value;
			this.enabled = enabled;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public void setEnabled(boolean enable) {
			enabled = enable;
		}

		public String toString() {
			return value.toString();
		}

		Object value;

		boolean enabled;
	}

	/**
	 * A renderer to render the list of possible editing modes. This renderer
	 * can render also labels which cannot be selected, making them disabled.
	 */
	class ComboRenderer extends JLabel implements ListCellRenderer {
		public ComboRenderer() {
			setOpaque(true);
			setBorder(new EmptyBorder(1, 1, 1, 1));
		}

		/**
		 * A disabled entry gets the plain list background and the look and feel's disabled label
		 * colour even when it is the selected row, so it never appears highlighted.
		 */
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			if (isSelected) {
				setBackground(list.getSelectionBackground());
				setForeground(list.getSelectionForeground());
			} else {
				setBackground(list.getBackground());
				setForeground(list.getForeground());
			}
			// draw the disabled items differently (grey forground color)
			if (!((ComboItem) value).isEnabled()) {
				setBackground(list.getBackground());
				setForeground(UIManager.getColor("Label.disabledForeground"));
			}

			setFont(list.getFont());
			setText((value == null) ? "" : value.toString());
			return this;
		}
	}

	/**
	 * This listener always allows to set the value to a different element, but
	 * then checks if the element is enabled. If the element appears to be
	 * enabled, the value is allowed.
	 */
	class ComboListener implements ActionListener {
		ComboListener(JComboBox c) {
			combo = c;
			combo.setSelectedIndex(0);
			lastItem = combo.getSelectedItem();
		}

		/**
		 * lastItem changes only for enabled choices, so picking a disabled entry snaps back to the
		 * entry chosen before it.
		 */
		public void actionPerformed(ActionEvent e) {
			Object selectedItem = combo.getSelectedItem();
			if (!((ComboItem) selectedItem).isEnabled())
				combo.setSelectedItem(lastItem);
			else {
				lastItem = selectedItem;
				host.modeChanged();
			}
		}

		JComboBox combo;

		Object lastItem;
	}

}
