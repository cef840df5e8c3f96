package com.zalbenix.ui;

import static org.junit.Assert.assertEquals;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class DelegatingTableModelTest {

	/** After the delegate is replaced, changes of the old one no longer reach this model's views. */
	@Test
	public void replacedDelegateNoLongerReachesTheViews() {
		DefaultTableModel old = new DefaultTableModel(2, 1);
		DelegatingTableModel model = new DelegatingTableModel();
		model.setDelegate(old);
		model.setDelegate(new DefaultTableModel(1, 1));
		final int[] events = new int[1];
		model.addTableModelListener(new TableModelListener() {
			public void tableChanged(TableModelEvent e) {
				events[0]++;
			}
		});
		old.setValueAt("x", 0, 0);
		assertEquals(0, events[0]);
	}

	/** A view shown before the delegate is replaced takes the new delegate's columns. */
	@Test
	public void aViewTakesTheColumnsOfTheNewDelegate() {
		DelegatingTableModel model = new DelegatingTableModel();
		model.setDelegate(new DefaultTableModel(2, 1));
		JTable view = new JTable(model);
		model.setDelegate(new DefaultTableModel(3, 4));
		assertEquals(4, view.getColumnCount());
	}
}
