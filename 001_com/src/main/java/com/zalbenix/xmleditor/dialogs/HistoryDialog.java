/*
 * Shows the undo manager's significant edits as a list and lets the user jump to any point by
 * selecting an entry. Edit and position events from DocumentContexts mark the list stale; it is
 * rebuilt at once when visible, otherwise on the next show. Selecting an entry undoes or redoes up
 * to it through the editor's SignificantUndoManager and records the new undo position. The
 * updating flag keeps selections made during a rebuild from being treated as user choices.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.utils.SignificantUndoManager;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.event.PositionEvent;
import com.zalbenix.xmleditor.event.PositionListener;
import com.zalbenix.xmleditor.model.DocumentContexts;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.UndoableEdit;

public class HistoryDialog extends HelpEnabledDialog implements UndoableEditListener, PositionListener, ListSelectionListener, UILafActionListener, LocaleListener {
	/**
	 * False at start and after any edit or position event; show rebuilds the list only while it is
	 * false.
	 */
	private boolean upToDate = false;
	/**
	 * True only while refreshHistory runs; valueChanged ignores selection events while it is set.
	 */
	private boolean updating = false;

	private JList historyList;
	private Dimension minimumSize;

	private JButton closeButton;

	public HistoryDialog(Frame parent) {
		super(parent, ResourceManager.getResourceString("history.title"), false);
		Container mainPanel = getContentPane();
		mainPanel.setLayout(new BorderLayout());

		DocumentContexts.addUndoListener(this);
		DocumentContexts.addEditListener(this);

		// The list keeps its own 100x100 minimum, separate from the dialog's 100x150 minimum.
		historyList = new JList(new DefaultListModel()) {
			Dimension minimumSize = new Dimension(100, 100);
			public Dimension getMinimumSize() {
				return minimumSize;
			}
		};
		mainPanel.add(new JScrollPane(historyList), BorderLayout.CENTER);
		historyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		historyList.addListSelectionListener(this);
		historyList.setBackground(Color.lightGray);
		historyList.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSeleted, boolean isFocus) {
				UndoableEdit element = (UndoableEdit)value;
				// An edit that can be undone shows its undo name, otherwise its redo name.
				if (element.canUndo()) setText(element.getUndoPresentationName());
				else setText(element.getRedoPresentationName());
				Font font = list.getFont();
				// Selected rows use the list's selection colours; unselected redoable rows are
				// drawn italic, dark grey on light grey.
				if (isSeleted) {
					setBackground(list.getSelectionBackground());
					setForeground(list.getSelectionForeground());
				} else if (element.canUndo()) {
					setBackground(Color.white);
					setForeground(list.getForeground());
				} else {
					setBackground(Color.lightGray);
					setForeground(Color.darkGray);
					font = font.deriveFont(Font.ITALIC);
				}
				setEnabled(list.isEnabled());
				setFont(font);
				return this;
			}
		});
		JPanel buttonPanel = new JPanel();
		closeButton = new JButton(ResourceManager.getResourceString("history.close"));
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				hide();
			}
		});
		buttonPanel.add(closeButton);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		pack();
	}

	// implements LocaleListener
	public void localeChanged(LocaleEvent e) {
		setTitle(ResourceManager.getResourceString("history.title"));
		closeButton.setText(ResourceManager.getResourceString("history.close"));
	}

	// implements UILafActionListener 
	public void beforeLAFAction() {
	}

	public void afterLAFAction() {
		SwingUtilities.updateComponentTreeUI(this);
		validate();
		pack();
	}

	// implements ListSelectionListener
	public void valueChanged(ListSelectionEvent e) {
		// Skips intermediate drag events and selections set by refreshHistory.
		if (!e.getValueIsAdjusting() && !updating) {
			UndoableEdit element = (UndoableEdit)historyList.getSelectedValue();
			int index = historyList.getSelectedIndex();
			SignificantUndoManager undoManager = XMLEditor.getInstance().getUndoManager();
			try {
				if (element == null) {
					// A cleared selection with one changed index above zero, for example index 3,
					// reselects index 2 and returns; that reselection fires valueChanged again.
					// Any other cleared selection undoes everything.
					if (e.getLastIndex() == e.getFirstIndex() && e.getLastIndex() > 0) {
						historyList.setSelectedIndex(e.getLastIndex() - 1);
						return;
					} else undoManager.undoAll();
				} else if (element.canRedo()) undoManager.redoUpTo(element);
				else undoManager.undoUpTo(element);
				// Selecting entry 2 stores 3; after undoAll the selected index is -1, so 0 is
				// stored.
				DocumentContexts.setUndoPosition(index + 1);
			} catch (Exception ex) {
				// Failures are only printed; the list is left as it is.
				ex.printStackTrace();
			}
		}
	}

	public Dimension getMinimumSize() {
		// Created lazily on first request.
		if (minimumSize == null) minimumSize = new Dimension(100, 150);
		return minimumSize;
	}

	protected String getHelpID() {
		return null;
	}

	protected void setLocalizedResources() {
	}

	public void show() {
		// Rebuilds before showing only when an event has marked the list stale.
		if (!upToDate) refreshHistory();
		super.show();
	}

	// implements UndoableEditListener
	public void undoableEditHappened(UndoableEditEvent e) {
		upToDate = false;
		// A hidden dialog defers the rebuild to show.
		if (isVisible()) refreshHistory();
	}

	// implements PositionListener
	public void positionChanged(PositionEvent e) {
		upToDate = false;
		if (isVisible()) refreshHistory();
	}

	private void refreshHistory() {
		updating = true;
		DefaultListModel model = (DefaultListModel)historyList.getModel();
		model.removeAllElements();
		SignificantUndoManager undoManager = XMLEditor.getInstance().getUndoManager();
		historyList.clearSelection();
		if (undoManager != null) {
			Enumeration e = undoManager.significantEdits();
			// Counts undoable edits minus one: with three edits of which two can be undone it ends
			// at 1 and selects the second entry.
			int lastUndo = -1;
			while(e.hasMoreElements()) {
				UndoableEdit edit = (UndoableEdit)e.nextElement();
				if (edit.canUndo()) lastUndo++;
				model.addElement(edit);
			}
			// When no edit can be undone, no entry is selected.
			if (lastUndo >= 0) {
				historyList.setSelectedIndex(lastUndo);
				historyList.ensureIndexIsVisible(lastUndo);
			}
		}
		invalidate();
		updating = false;
		upToDate = true;
	}
}
