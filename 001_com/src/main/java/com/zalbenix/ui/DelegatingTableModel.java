package com.zalbenix.ui;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * Forwards every call to a replaceable delegate and passes the delegate's change events on to this
 * model's listeners. Replacing the delegate tells them that the whole structure changed.
 */
public class DelegatingTableModel extends AbstractTableModel implements TableModelListener {

	public void setDelegate (TableModel table) {
		if (delegate != null) delegate.removeTableModelListener(this);
		delegate = table;
		delegate.addTableModelListener(this);
		tableChanged(new TableModelEvent(this, TableModelEvent.HEADER_ROW));
	}

	public Object getValueAt (int rowIndex, int columnIndex) {
		return delegate.getValueAt(rowIndex, columnIndex);
	}

	public void	setValueAt (Object aValue, int rowIndex, int columnIndex) {
		delegate.setValueAt(aValue, rowIndex, columnIndex);
	}

	public int getRowCount() {
		// The counts are 0 until a delegate is set, so views ask for no cells or names, which
		// would need the delegate.
		return (delegate==null) ? 0 : delegate.getRowCount();
	}

	public int getColumnCount() {
		return (delegate==null) ? 0 : delegate.getColumnCount();
	}

	public String getColumnName (int index) {
		return delegate.getColumnName(index);
	}

	public Class getColumnClass (int index) {
		return delegate.getColumnClass(index);
	}

	public boolean isCellEditable (int row, int col) {
		return delegate.isCellEditable(row, col);
	}

	public void tableChanged(TableModelEvent e) {
		fireTableChanged(e);
	}

	protected TableModel delegate;
}
