package com.zalbenix.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Table model that shows the delegate's rows in sorted order. View row r shows delegate row
 * indexes[r]. The delegate itself is never reordered.
 */
public class TableSorter extends DelegatingTableModel
{

    /**
     * Maps each view row to a delegate row. Its length must equal the delegate's row count, and
     * checkModel reports when it does not.
     */
    int indexes[];
    Vector sortingColumns;
    boolean ascending;
    int sortedColumn;
    int compareCount;
    static Class class$java$lang$Number;
    static Class class$java$util$Date;
    static Class class$java$lang$String;
    static Class class$java$lang$Boolean;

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
        reallocateIndexes();
    }

    /**
     * Rows i and j are delegate rows, not view rows. The result is always -1, 0 or 1. A null value
     * sorts before any non-null value.
     */
    public int compareRowsByColumn(int i, int j, int k)
    {
        Class class1 = delegate.getColumnClass(k);
        TableModel tablemodel = delegate;
        Object obj = tablemodel.getValueAt(i, k);
        Object obj1 = tablemodel.getValueAt(j, k);
        if(obj == null && obj1 == null)
            return 0;
        if(obj == null)
            return -1;
        if(obj1 == null)
            return 1;
        // This matches only column classes whose direct superclass is Number, such as Integer or
        // Double. Number itself falls through to the toString comparison.
        if(class1.getSuperclass() == (class$java$lang$Number != null ? class$java$lang$Number : (class$java$lang$Number = loadClass("java.lang.Number"))))
        {
            double d = ((Number)tablemodel.getValueAt(i, k)).doubleValue();
            double d1 = ((Number)tablemodel.getValueAt(j, k)).doubleValue();
            if(d < d1)
                return -1;
            return d > d1 ? 1 : 0;
        }
        // This is an exact class match, so subclasses of Date fall through to the toString
        // comparison.
        if(class1 == (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = loadClass("java.util.Date"))))
        {
            long l = ((Date)tablemodel.getValueAt(i, k)).getTime();
            long l1 = ((Date)tablemodel.getValueAt(j, k)).getTime();
            if(l < l1)
                return -1;
            return l > l1 ? 1 : 0;
        }
        if(class1 == (class$java$lang$String != null ? class$java$lang$String : (class$java$lang$String = loadClass("java.lang.String"))))
        {
            int i1 = ((String)tablemodel.getValueAt(i, k)).compareTo((String)tablemodel.getValueAt(j, k));
            if(i1 < 0)
                return -1;
            return i1 > 0 ? 1 : 0;
        }
        if(class1 == (class$java$lang$Boolean != null ? class$java$lang$Boolean : (class$java$lang$Boolean = loadClass("java.lang.Boolean"))))
        {
            boolean flag = ((Boolean)tablemodel.getValueAt(i, k)).booleanValue();
            if(flag == ((Boolean)tablemodel.getValueAt(j, k)).booleanValue())
                return 0;
            // false sorts before true.
            return !flag ? -1 : 1;
        }
        // Any other column class is compared by the text of toString.
        int j1 = tablemodel.getValueAt(i, k).toString().compareTo(tablemodel.getValueAt(j, k).toString());
        if(j1 < 0)
            return -1;
        return j1 > 0 ? 1 : 0;
    }

    /**
     * Compares by each sorting column in turn, and the first non-zero result decides. That result
     * is negated when descending. compareCount counts the calls made during one sort.
     */
    public int compareRows(int i, int j)
    {
        compareCount++;
        for(int k = 0; k < sortingColumns.size(); k++)
        {
            int l = compareRowsByColumn(i, j, ((Integer)sortingColumns.elementAt(k)).intValue());
            if(l != 0)
                return !ascending ? -l : l;
        }

        return 0;
    }

    /**
     * Resets to the identity mapping, so 3 rows give {0, 1, 2}. This must run whenever the
     * delegate's row count changes.
     */
    public void reallocateIndexes()
    {
        int i = delegate.getRowCount();
        indexes = new int[i];
        for(int j = 0; j < i; j++)
            indexes[j] = j;

    }

    /**
     * The order matters. Indexes are resized to the new row count first, then re-sorted, and only
     * then are listeners told. That way they never read through a stale mapping.
     */
    public void tableChanged(TableModelEvent tablemodelevent)
    {
        reallocateIndexes();
        sortByColumn(sortedColumn, ascending);
        super.tableChanged(tablemodelevent);
    }

    /**
     * This only reports a mismatch. It does not repair the mapping.
     */
    public void checkModel()
    {
        if(indexes.length != delegate.getRowCount())
            System.err.println("Sorter not informed of a change in model.");
    }

    public void sort(Object obj)
    {
        checkModel();
        compareCount = 0;
        // The clone is the second buffer for the merge sort, which alternates between the two
        // arrays. The final order lands in indexes.
        mergeSort((int[])indexes.clone(), indexes, 0, indexes.length);
    }

    /**
     * Sorts positions [i, j) of ai into ai1. Each recursion swaps the arrays, so every level
     * merges from the previous level's output. Ranges shorter than 2 are already in place.
     */
    public void mergeSort(int ai[], int ai1[], int i, int j)
    {
        if(j - i < 2)
            return;
        // For example, i=0 and j=5 give k=2, which splits the range into [0,2) and [2,5).
        int k = (i + j) / 2;
        mergeSort(ai1, ai, i, k);
        mergeSort(ai1, ai, k, j);
        int l = i;
        int i1 = k;
        // both halves already in order: copy straight through
        if(j - i >= 4 && compareRows(ai[k - 1], ai[k]) <= 0)
        {
            for(int j1 = i; j1 < j; j1++)
                ai1[j1] = ai[j1];

            return;
        }
        // The "<= 0" takes the left row on ties, which keeps the sort stable.
        for(int k1 = i; k1 < j; k1++)
            if(i1 >= j || l < k && compareRows(ai[l], ai[i1]) <= 0)
                ai1[k1] = ai[l++];
            else
                ai1[k1] = ai[i1++];

    }

    /**
     * i is a view row and is translated through indexes before reaching the delegate.
     */
    public Object getValueAt(int i, int j)
    {
        checkModel();
        return delegate.getValueAt(indexes[i], j);
    }

    public void setValueAt(Object obj, int i, int j)
    {
        checkModel();
        try
        {
            delegate.setValueAt(obj, indexes[i], j);
        }
        catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
        {
            System.err.println((new StringBuffer()).append("setValueAt ").append(arrayindexoutofboundsexception).toString());
            System.err.println((new StringBuffer()).append("  aValue=").append(obj).append(", aRow=").append(i).append(", aColumn=").append(j).toString());
            System.err.println((new StringBuffer()).append("  indexes.length=").append(indexes.length).append(", model.getRowCount()=").append(delegate.getRowCount()).toString());
        }
    }

    public boolean isCellEditable(int i, int j)
    {
        checkModel();
        return delegate.isCellEditable(indexes[i], j);
    }

    /**
     * Column -1 restores the delegate's own order without comparing anything. Either way, one
     * whole-table change event goes to listeners.
     */
    public void sortByColumn(int column, boolean ascending)
    {
        this.ascending = ascending;
        this.sortedColumn = column;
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

            // A single click on a header sorts by that column. Modifier bit 1 is the Shift mask,
            // and Shift+click sorts descending.
            public void mouseClicked(MouseEvent mouseevent)
            {
                TableColumnModel tablecolumnmodel = table.getColumnModel();
                int i = mouseevent.getX();
                int j = tablecolumnmodel.getColumnIndexAtX(i);
                int column = table.convertColumnIndexToModel(j);
                // getColumnIndexAtX gives -1 for a click past the last column, and that -1 skips
                // the sort.
                if(mouseevent.getClickCount() == 1 && column != -1)
                {
                    int k = mouseevent.getModifiers();
                    int l = k & 1;
                    boolean flag = l == 0;
                    outer.ascending = flag;
                    sorter.sortByColumn(column, ascending);
                }
            }

        }
;
        JTableHeader jtableheader = jtable.getTableHeader();
        jtableheader.addMouseListener(mouseadapter);
    }


    /**
     * Throws NoClassDefFoundError if the named class cannot be found.
     */
    static Class loadClass(String s)
    {
        try {
            return Class.forName(s);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
