/*
 * Sorted view over a delegate TableModel that reorders rows without changing the delegate. indexes
 * maps each view row to a delegate row, and getValueAt, setValueAt and isCellEditable translate
 * through it. sortByColumn records the column and direction, merge sorts indexes and fires a
 * whole-table change. When the delegate reports a change, tableChanged rebuilds indexes as the
 * identity for the new row count. It re-sorts with the saved column and direction before passing
 * the event on. addMouseListenerToHeader connects header clicks to sortByColumn.
 */
package com.zalbenix.ui;

import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class TableSorter extends DelegatingTableModel
{

    /**
     * indexes[viewRow] is the delegate row shown at that position. Its length must equal the
     * delegate's row count, and checkModel only reports a mismatch.
     */
    int indexes[];
    /**
     * Integer model column indexes compared in order, with later ones breaking ties. After
     * sortByColumn with a real column, it holds exactly one entry.
     */
    Vector sortingColumns;
    boolean ascending;
    /**
     * -1 means unsorted, that is, delegate order.
     */
    int sortedColumn;
    /**
     * Counts compareRows calls since the last sort started.
     */
    int compareCount;

    /**
     * Leaves no delegate and an empty indexes array, so setDelegate must run before any method
     * that reads delegate.
     */
    public TableSorter()
    {
        sortingColumns = new Vector();
        ascending = true;
        sortedColumn = -1;
        indexes = new int[0];
    }

    public TableSorter(TableModel tablemodel)
    {
        sortingColumns = new Vector();
        ascending = true;
        sortedColumn = -1;
        setDelegate(tablemodel);
    }

    public void setDelegate(TableModel tablemodel)
    {
        super.setDelegate(tablemodel);
        // indexes becomes the identity, so any earlier sort order is dropped until the next
        // sortByColumn or tableChanged.
        reallocateIndexes();
    }

    /**
     * Both rows are delegate rows, not view rows. The result is always -1, 0 or 1. A null value
     * sorts before any non-null value.
     */
    public int compareRowsByColumn(int row1, int row2, int column)
    {
        Class columnClass = delegate.getColumnClass(column);
        TableModel tablemodel = delegate;
        Object value1 = tablemodel.getValueAt(row1, column);
        Object value2 = tablemodel.getValueAt(row2, column);
        if(value1 == null && value2 == null)
            return 0;
        if(value1 == null)
            return -1;
        if(value2 == null)
            return 1;
        // Only classes whose direct superclass is Number, such as Integer or Double, compare
        // numerically. A column declared as Number itself has superclass Object and reaches the
        // toString comparison.
        if(columnClass.getSuperclass() == Number.class)
        {
            double d = ((Number)tablemodel.getValueAt(row1, column)).doubleValue();
            double d1 = ((Number)tablemodel.getValueAt(row2, column)).doubleValue();
            if(d < d1)
                return -1;
            return d > d1 ? 1 : 0;
        }
        if(columnClass == Date.class)
        {
            long time1 = ((Date)tablemodel.getValueAt(row1, column)).getTime();
            long time2 = ((Date)tablemodel.getValueAt(row2, column)).getTime();
            if(time1 < time2)
                return -1;
            return time1 > time2 ? 1 : 0;
        }
        if(columnClass == String.class)
        {
            // String.compareTo compares by char value and is case-sensitive, so "Z" sorts before
            // "a".
            int result = ((String)tablemodel.getValueAt(row1, column)).compareTo((String)tablemodel.getValueAt(row2, column));
            if(result < 0)
                return -1;
            return result > 0 ? 1 : 0;
        }
        if(columnClass == Boolean.class)
        {
            boolean bool1 = ((Boolean)tablemodel.getValueAt(row1, column)).booleanValue();
            if(bool1 == ((Boolean)tablemodel.getValueAt(row2, column)).booleanValue())
                return 0;
            // false sorts before true.
            return !bool1 ? -1 : 1;
        }
        // Any other type compares by toString text, so 10 sorts before 9 because '1' precedes '9'.
        int result = tablemodel.getValueAt(row1, column).toString().compareTo(tablemodel.getValueAt(row2, column).toString());
        if(result < 0)
            return -1;
        return result > 0 ? 1 : 0;
    }

    public int compareRows(int row1, int row2)
    {
        compareCount++;
        for(int k = 0; k < sortingColumns.size(); k++)
        {
            int result = compareRowsByColumn(row1, row2, ((Integer)sortingColumns.elementAt(k)).intValue());
            if(result != 0)
                return !ascending ? -result : result;
        }

        return 0;
    }

    public void reallocateIndexes()
    {
        // Sized from the delegate's current row count, so this also resizes indexes after rows are
        // added or removed.
        int rowCount = delegate.getRowCount();
        indexes = new int[rowCount];
        for(int j = 0; j < rowCount; j++)
            indexes[j] = j;

    }

    public void tableChanged(TableModelEvent tablemodelevent)
    {
        // indexes must be resized before sorting, and the event is forwarded only after sorting so
        // listeners see the new order. Ties fall back to delegate order because indexes restarts
        // as the identity.
        reallocateIndexes();
        sortByColumn(sortedColumn, ascending);
        super.tableChanged(tablemodelevent);
    }

    public void checkModel()
    {
        if(indexes.length != delegate.getRowCount())
            System.err.println("Sorter not informed of a change in model.");
    }

    public void sort(Object obj)
    {
        checkModel();
        compareCount = 0;
        // The clone gives mergeSort a second buffer holding the same row order, and the finished
        // order lands in indexes.
        mergeSort(indexes.clone(), indexes, 0, indexes.length);
    }

    /**
     * Sorts positions [low, high) of from into to. Each recursion swaps the arrays, so every level
     * merges from the previous level's output. Ranges shorter than 2 are already in place.
     */
    public void mergeSort(int from[], int to[], int low, int high)
    {
        if(high - low < 2)
            return;
        // For example, low=0 and high=5 give middle=2, which splits the range into [0,2) and [2,5).
        int middle = (low + high) / 2;
        mergeSort(to, from, low, middle);
        mergeSort(to, from, middle, high);
        int left = low;
        int right = middle;
        // both halves already in order: copy straight through
        if(high - low >= 4 && compareRows(from[middle - 1], from[middle]) <= 0)
        {
            for(int index = low; index < high; index++)
                to[index] = from[index];

            return;
        }
        // Once the right half is used up it takes from the left, and once the left is used up it
        // takes from the right. A tie takes the left, keeping equal rows in prior order. For
        // example, halves ranked 2,5 and 3 merge to 2,3,5.
        for(int index = low; index < high; index++)
            if(right >= high || left < middle && compareRows(from[left], from[right]) <= 0)
                to[index] = from[left++];
            else
                to[index] = from[right++];

    }

    /**
     * rowIndex is a view row and is translated through indexes before reaching the delegate.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        checkModel();
        // A rowIndex at or beyond indexes.length throws ArrayIndexOutOfBoundsException.
        return delegate.getValueAt(indexes[rowIndex], columnIndex);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex)
    {
        checkModel();
        try
        {
            // An out-of-range row is logged to System.err and the value is dropped, so no
            // exception reaches the caller.
            delegate.setValueAt(aValue, indexes[rowIndex], columnIndex);
        }
        catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
        {
            System.err.println((new StringBuffer()).append("setValueAt ").append(arrayindexoutofboundsexception).toString());
            System.err.println((new StringBuffer()).append("  aValue=").append(aValue).append(", aRow=").append(rowIndex).append(", aColumn=").append(columnIndex).toString());
            System.err.println((new StringBuffer()).append("  indexes.length=").append(indexes.length).append(", model.getRowCount()=").append(delegate.getRowCount()).toString());
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
        checkModel();
        return delegate.isCellEditable(indexes[rowIndex], columnIndex);
    }

    public void sortByColumn(int column, boolean ascending)
    {
        this.ascending = ascending;
        this.sortedColumn = column;
        // -1 restores delegate order without any comparison and leaves sortingColumns as it was.
        if(column == -1)
        {
            for(int index = 0; index < indexes.length; index++)
                indexes[index] = index;
        }
        else
        {
            this.ascending = ascending;
            sortingColumns.removeAllElements();
            sortingColumns.addElement(new Integer(column));
            sort(this);
        }
        // super.tableChanged is used because this class's tableChanged would call sortByColumn
        // again and recurse without end.
        super.tableChanged(new TableModelEvent(this));
    }

    public void addMouseListenerToHeader(JTable jtable)
    {
        final JTable tableRef = jtable;
        final TableSorter self = this;
        jtable.setColumnSelectionAllowed(false);
        MouseAdapter mouseadapter = new MouseAdapter() {

            private final JTable table;
            private final TableSorter sorter;
            private final TableSorter outer;


                {
                    outer = TableSorter.this;
                    table = tableRef;
                    sorter = self;
                }

            // A single click on a header sorts by that column, and Shift+click sorts descending.
            public void mouseClicked(MouseEvent mouseevent)
            {
                TableColumnModel tablecolumnmodel = table.getColumnModel();
                int x = mouseevent.getX();
                int viewColumn = tablecolumnmodel.getColumnIndexAtX(x);
                int column = table.convertColumnIndexToModel(viewColumn);
                // getColumnIndexAtX gives -1 past the last column, and only single clicks sort.
                // The second click of a double click has count 2 and is ignored.
                if(mouseevent.getClickCount() == 1 && column != -1)
                {
                    int modifiers = mouseevent.getModifiers();
                    int shift = modifiers & InputEvent.SHIFT_MASK;
                    boolean noShift = shift == 0;
                    // The ascending passed below is this same field, just set from the Shift
                    // state.
                    outer.ascending = noShift;
                    sorter.sortByColumn(column, ascending);
                }
            }

        }
;
        JTableHeader jtableheader = jtable.getTableHeader();
        jtableheader.addMouseListener(mouseadapter);
    }


}
