package com.zalbenix.ui;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * Extends a regular list to present it's list data as a bunch of checkboxes.
 * Assumes that the model is a collection of CheckBoxListData objects.
 */
public class CheckBoxList extends SearchableSortedList {

	public CheckBoxList() {
		super();
		installListeners();
	}

	/**
	 * @param items Object[]
	 */
	public CheckBoxList(Object[] items) {
		super(items);
		installListeners();
	}

	/**
	 * @param items Vector
	 */
	public CheckBoxList(Vector items) {
		super(items);
		installListeners();
	}

	/**
	 * @param model ListModel
	 */
	public CheckBoxList(ListModel model) {
		super(model);
		installListeners();
	}

	/**
	 * Installs the checkbox renderer, single selection and the toggle listener.
	 */
	protected void installListeners() {
		setCellRenderer(new CheckListCellRenderer());
		// Single selection, because toggling acts only on getSelectedIndex.
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// One object serves as both mouse and key listener.
		CheckListener mouseListener = new CheckListener(this);
		this.addMouseListener(mouseListener);
		this.addKeyListener(mouseListener);
	}

	class CheckListCellRenderer extends JCheckBox implements ListCellRenderer {
		public CheckListCellRenderer() {
			setOpaque(true);
			setBorder(cellBorder);
		}

		public Component getListCellRendererComponent (JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
			setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
			setFont(list.getFont());
			setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : cellBorder);
			if (value instanceof CheckBoxListData) {
				CheckBoxListData data = (CheckBoxListData)value;
				setText(data.getLabel());
				setSelected(data.isSelected());
			} else {
				setText(value.toString());
			}
			return this;
		}
	}

	class CheckListener implements MouseListener, KeyListener {
		public CheckListener (CheckBoxList list) {
			checkList=list;
		}

		public void mouseClicked (MouseEvent e) {
			// Skipped when an earlier listener has already handled the click.
			if (e.isConsumed()) {
				return;
			}
			// Only clicks in the leftmost 20 pixels of the list toggle. A click further right only
			// changes the selection.
			if (e.getX() < 20) {
				toggleSelected();
				// Consumed, so later listeners see it as already handled.
				e.consume();
			}
		}

		public void mousePressed (MouseEvent e) {
			// NOOP
		}

		public void mouseReleased (MouseEvent e) {
			// NOOP
		}

		public void mouseEntered (MouseEvent e) {
			// NOOP
		}

		public void mouseExited (MouseEvent e) {
			// NOOP
		}

		public void keyPressed (KeyEvent e) {
			char keyChar = e.getKeyChar();
			// keyPressed repeats while the key is held, so holding Space toggles the row over and
			// over.
			if (keyChar == ' ') {
				toggleSelected();
			}
		}

		public void keyTyped (KeyEvent e) {
			// NOOP
		}

		public void keyReleased (KeyEvent e) {
			// NOOP
		}

		protected void toggleSelected() {
			// A click arrives after press and release, so by then the list has already selected
			// the clicked row.
			int index = getSelectedIndex();
			if (index < 0) {
				return;
			}
			// Every element must be a CheckBoxListData, otherwise this cast throws.
			CheckBoxListData data = (CheckBoxListData)getModel().getElementAt(index);
			data.toggle();
			// toggle changes only the data and fires no model event, so the list must be repainted
			// by hand.
			repaint();
		}
 
		protected CheckBoxList checkList;
	}

	/**
	 *	All members of a CheckBoxList will implement this interface.
	 */
	public static interface CheckBoxListData {
		public void toggle();
		public boolean isSelected();
		public String getLabel();
	}

	/** The default 1-pixel empty border for list cells
	 */
	protected static Border cellBorder = new EmptyBorder(1, 1, 1, 1);
	/** Another 1-pixel empty border
	 */
	protected static Border emptyBorder = new EmptyBorder(1, 1, 1, 1);
}
