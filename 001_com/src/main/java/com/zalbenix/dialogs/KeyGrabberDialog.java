/*
 * Shows a modal table for editing a list of key-stroke sequences, one sequence per row.
 * editKeyStrokes loads the rows plus a trailing empty row, then blocks in show() until OK or
 * Cancel hides the dialog, and returns whether OK was pressed. getKeyStrokes then reads the edited
 * rows back. The table model keeps the trailing empty row as the place where new sequences are
 * entered, and the updating flag turns this behaviour off while rows are loaded.
 */
package com.zalbenix.dialogs;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.KeyStrokeRecorder;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;

public class KeyGrabberDialog extends JDialog {
	private JTable table;
	private JButton cancelButton;
	private JButton okButton;
	private ResourcesSource resources;
	private boolean accepted;
	/**
	 * True only while editKeyStrokes fills the model, so its setValueAt calls neither insert nor
	 * remove rows.
	 */
	private boolean updating;
	private String comboText;

	public KeyGrabberDialog (Frame parent, ResourcesSource resources) {
		super (parent,
		       resources.getResourceAsString("keygrabberdialog.title"),
		       true);

		this.resources = resources;

		JComponent pane = getRootPane();
		pane.setLayout (new BorderLayout());
		table = new JTable (new DefaultTableModel() {
			{
				setColumnCount(2);
			}

			// Make every cell non editable except for those in the
			// second column
			public boolean isCellEditable(int row, int col) {
				switch (col) {
					case 1:
						return true;
					default:
						return false;
				}
			}

			// Keeps exactly one empty row at the end. Clearing the sequence in any other row
			// deletes that row, and filling the last row appends a new empty one. With rows A, B
			// and empty, clearing B leaves A and empty, and entering C in the last row then gives
			// A, C and empty.
			public void setValueAt(Object value, int row, int col) {
				if (!isUpdating(KeyGrabberDialog.this) &&
				     col == 1 &&
				    row != getRowCount() -1 &&
				    ((KeyStroke [])value).length == 0) {
					removeRow(row);
					getTable(KeyGrabberDialog.this).repaint();
				} else if (!isUpdating(KeyGrabberDialog.this) &&
					   col == 1 &&
					   row == getRowCount() -1 &&
					   ((KeyStroke [])value).length != 0) {
					super.setValueAt(value, row, col);
					addRow(new Object[] { null, new KeyStroke[0] });
					getTable(KeyGrabberDialog.this).repaint();
				} else {
					super.setValueAt(value, row, col);
				}
			}
		});
		pane.add (new JScrollPane (table), BorderLayout.CENTER);

		// The renderer and editor apply to every column.
		table.setDefaultRenderer (Object.class,
					  new DefaultTableCellRenderer() {
			// Column 0 shows comboText followed by the 1-based row number. Column 1 joins the text
			// of each key stroke with single spaces, so an empty array renders as an empty cell.
			public Component getTableCellRendererComponent(JTable table,
						       Object value,
						       boolean isSelected,
						       boolean hasFocus,
						       int row,
						       int column) {
				super.getTableCellRendererComponent (table,
								     value,
								     isSelected,
								     hasFocus,
								     row,
								     column );
				switch (column) {
					case 0:
						setText (getComboText(KeyGrabberDialog.this) + (row + 1));
						break;
					default: {
						KeyStroke [] strokes = (KeyStroke []) value;
						StringBuffer buf = new StringBuffer();
						for (int i =0; i < strokes.length; i++) {
							if (i > 0) {
								buf.append (" ");
							}
							buf.append(GuiUtils.getKeyStrokeText (strokes [i]));
						}
						setText (buf.toString());
					}
				}
				return this;
			}
		});

		table.setDefaultEditor (Object.class,
					new GrabberEditor());

		JPanel jp = new JPanel();
		pane.add (jp, BorderLayout.SOUTH);
		jp.setLayout (new GridLayout(1,2));

		okButton = new JButton();
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accepted = true;
				// hide keeps the dialog and its table for later calls. It also ends the modal
				// show() in editKeyStrokes, which then returns accepted.
				hide();
			}
		});
		jp.add (okButton);

		cancelButton = new JButton();
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				accepted = false;
				hide();
			}
		});
		jp.add (cancelButton);

		applyResourceText();
		pack();
	}

	private void applyResourceText() {
		String [] cols = new String [] {
			resources.getResourceAsString("keygrabberdialog.label.column"),
			resources.getResourceAsString("keygrabberdialog.combo.column"),
		};
		((DefaultTableModel) table.getModel()).setColumnIdentifiers(cols);
		cancelButton.setText(resources.getResourceAsString("global.cancel"));
		okButton.setText(resources.getResourceAsString("global.ok"));
		comboText = resources.getResourceAsString("keygrabberdialog.combo.text");
	}

	/**
	 * A null argument is treated as an empty list, which leaves only the entry row. Values go
	 * through the model while updating is set, so the trailing empty row is not duplicated.
	 */
	public boolean editKeyStrokes(KeyStroke[][] strokes) {
		if (strokes == null)
			strokes = new KeyStroke [0][];

		DefaultTableModel model = (DefaultTableModel) table.getModel();
		model.setRowCount(0);

		// one extra, empty row for entering a new key stroke set
		model.setRowCount(strokes.length + 1);

		updating = true;
		for (int i = 0; i < strokes.length + 1; i++) {
			KeyStroke [] temp;
			if (i < strokes.length) {
				temp = strokes[i];
			} else {
				temp = new KeyStroke [0];
			}
			model.setValueAt(null, i, 0);
			model.setValueAt(temp, i, 1);
		}
		updating = false;

		// Reset before show, so closing by any path other than OK returns false.
		accepted = false;
		show();
		return accepted;
	}

	/**
	 * Must follow editKeyStrokes, because the row count minus one sizes the result. The trailing
	 * entry row is left out, so three rows yield two sequences.
	 */
	public KeyStroke[][] getKeyStrokes() {
		KeyStroke[][] strokes;

		DefaultTableModel model = (DefaultTableModel) table.getModel();
		strokes = new KeyStroke [model.getRowCount()-1][];
		for (int i=0; i< strokes.length; i++) {
			strokes[i] = (KeyStroke[]) model.getValueAt (i, 1);
		}
		return strokes;
	}

	/**
	 * Replaces DefaultCellEditor's text field with a KeyStrokeRecorder that starts editing on a
	 * single click. The delegate moves KeyStroke arrays between the cell and the recorder, and an
	 * action event from the recorder reaches the delegate, which ends the edit.
	 */
	private class GrabberEditor extends DefaultCellEditor {
		public GrabberEditor () {
			super (new JTextField());
			KeyStrokeRecorder recorder = new KeyStrokeRecorder();
			editorComponent = recorder;
			clickCountToStart = 1;
			delegate = new EditorDelegate() {
				public void setValue (Object value) {
					recorder.setKeyStrokes ((KeyStroke [])value);
				}
				public Object getCellEditorValue() {
					return recorder.getKeyStrokes();
				}
			};
			recorder.addActionListener(delegate);
		}
	}

	/**
	 * Package-level accessors that the anonymous model and renderer use to reach this dialog's
	 * private state.
	 */
	static boolean isUpdating (KeyGrabberDialog dialog) {
		return dialog.updating;
	}

	static JTable getTable (KeyGrabberDialog dialog) {
		return dialog.table;
	}

	static boolean setAccepted( KeyGrabberDialog dialog, boolean value) {
		dialog.accepted = value;
		return value;
	}

	static String getComboText( KeyGrabberDialog dialog) {
		return dialog.comboText;
	}

}
