package com.zalbenix.text.views;

import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.CSSColor;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.plugin.XMLView;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.LabelledOffset;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.utils.SizeRequirementsPool;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.swing.SizeRequirements;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Element;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Outer view for the table element; the row, column and cell view classes are inner classes, so
 * they read this table's grid lists, column arrays and flags directly.
 */
public class CSSTableView extends FoldingView {
    /**
     * Filled on the first getCALSTableNames call and kept afterwards.
     */
    private String[] calsTableNames;
    /**
     * Cell spacing reported by both layout iterators, added twice to each row's preferred height
     * and (column count - 1) times to the table's width request.
     */
    private int cellSpacing;
    /**
     * True unless border-collapse is explicitly separate; while true, setBoxDimensions zeroes the
     * table's own borders and padding.
     */
    private boolean collapsingBorders;
    private boolean isTableBox;
    /**
     * Read from border-spacing only for separate borders; 0 when borders collapse or no spacing is
     * set.
     */
    private int borderSpacing;
    /**
     * Child index of the caption view found by collectRows, or -1; buildGrid resets it before
     * collecting again.
     */
    private int captionIndex;
    /**
     * Set in collectColumns when any column, or any HTML column group, declares a width; when
     * false, ColumnIterator uses the merged cell requirements alone.
     */
    private boolean hasColumnWidth;
    /**
     * Set by buildGrid when any cell covers more than one row; it turns on the overflow pass in
     * RowIterator and the cross-row re-measuring in RowView and RowGroupView.
     */
    private boolean hasMultiRowCells;
    /**
     * Column widths and x offsets written by layoutColumns and read by RowView.layoutMajorAxis;
     * buildGrid recreates both with one entry per grid column.
     */
    int[] columnSpans;
    int[] columnOffsets;
    /**
     * Per-column requirements taken from SizeRequirementsPool; buildGrid releases the previous set
     * before acquiring a new one, and cleanUp releases them and sets the field to null.
     */
    SizeRequirements[] columnRequirements;
    /**
     * Reused across layout passes; this one walks the table's direct children.
     */
    CSSTableView.RowIterator rowIterator = new CSSTableView.RowIterator(this);
    CSSTableView.ColumnIterator columnIterator = new CSSTableView.ColumnIterator();
    /**
     * Every RowView in document order, including rows inside row groups; a row's position in this
     * list is its rowIndex.
     */
    Vector rowViews;
    /**
     * Every ColumnView in document order, including columns inside column groups; a column's
     * position in this list is its columnIndex.
     */
    Vector columnViews;
    /**
     * Cleared by invalidateGrid; buildGrid rebuilds rows, columns and cell positions only while it
     * is false.
     */
    boolean gridValid;
    CSSTableView.CALSTableSupport calsSupport = new CSSTableView.CALSTableSupport();
    CSSTableView.CSSTableSupport cssSupport = new CSSTableView.CSSTableSupport();

    public CSSTableView(Element element) {
        // Axis 1 is View.Y_AXIS, so the direct children stack from top to bottom.
        super(element, 1, 15);
        this.rowViews = new Vector();
        this.columnViews = new Vector();
        this.gridValid = false;
        // -1 means the table has no caption.
        this.captionIndex = -1;
    }

    /**
     * Reads the border model, the border spacing and the display type from the style;
     * border-spacing is ignored while borders collapse.
     */
    protected void updateStyle() {
        // Any value other than Separate, including a missing attribute, selects collapsing
        // borders.
        this.collapsingBorders = this.getAttribute(EditableStyleSheet.BorderCollapse) != CSS2Properties.BorderCollapseValues.Separate;
        super.updateStyle();
        // Reset first, so a collapsing table or one without border-spacing ends with 0.
        this.borderSpacing = 0;
        if (!this.collapsingBorders) {
            Value spacing = (Value)this.getAttribute(EditableStyleSheet.BorderSpacing);
            if (spacing != null) {
                this.borderSpacing = spacing.getValueAsInt();
            }
        }

        Object display = this.getAttribute(EditableStyleSheet.Display);
        // A missing display value is treated as a table box.
        this.isTableBox = display == null || display == CSS2Properties.DisplayValues.Table;
    }

    /**
     * Hit-tests the children by y, then checks the cell boxes. alloc is both input and output: it
     * is set to the allocation of the child returned. bounds keeps a copy of the table's own
     * rectangle, so each candidate starts from the original bounds.
     */
    public View getViewAtPoint(int x, int y, Rectangle alloc) {
        Rectangle childAlloc = alloc;
        Rectangle bounds = alloc.getBounds();
        int count = this.getViewCount();
        if (count == 0) {
            return this;
        } else if (y < childAlloc.y + this.getOffset(Y_AXIS, 0)) {
            this.childAllocation(0, childAlloc);
            return this.getView(0);
        } else {
            // Each child whose top lies at or above y is tried. A row matches only if the point
            // falls inside one of its cell boxes; a row group matches only if y is within its span
            // and one of its rows matches. With children at offsets 0, 20 and 40 and y = 25, the
            // first two are tried, and the second is returned if the point lies in one of its
            // cells.
            for(int i = 0; i < count; ++i) {
                if (y >= bounds.y + this.getOffset(Y_AXIS, i)) {
                    childAlloc.setBounds(bounds);
                    this.childAllocation(i, childAlloc);
                    View child = this.getView(i);
                    if (child instanceof CSSTableView.RowView) {
                        if (((CSSTableView.RowView)child).isViewInThere(x, y, childAlloc)) {
                            return child;
                        }
                    } else if (child instanceof CSSTableView.RowGroupView && y <= bounds.y + this.getOffset(Y_AXIS, i) + this.getSpan(Y_AXIS, i) && ((CSSTableView.RowGroupView)child).isViewInThere(x, y, childAlloc)) {
                        return child;
                    }
                }
            }

            // No child matched, so the last child is returned along with its allocation.
            childAlloc.setBounds(bounds);
            this.childAllocation(count - 1, childAlloc);
            return this.getView(count - 1);
        }
    }

    /**
     * Descends one level further when the hit child is a TreeViewLayout, passing alloc, which the
     * first call has already set to that child's allocation.
     */
    public View getViewAtPoint(Point point, Rectangle alloc) {
        View view = this.getViewAtPoint(point.x, point.y, alloc);
        if (view instanceof TreeViewLayout) {
            return ((TreeViewLayout)view).getViewAtPoint(point, alloc);
        } else {
            return view;
        }
    }

    /**
     * Margins apply in both border models. Borders and padding apply only to separate borders and
     * are zeroed when collapsing, so a collapsed table adds no border or padding inset of its own.
     */
    protected void setBoxDimensions() {
        this.setHorizontalMargins();
        this.setVerticalMargins();
        if (!this.isCollapsingBorders()) {
            this.setHorizontalPadding();
            this.setVerticalPadding();
        }

        if (!this.isCollapsingBorders()) {
            this.setVerticalBorders();
            this.setHorizontalBorders();
        } else {
            this.bottomBorder = 0;
            this.rightBorder = 0;
            this.leftBorder = 0;
            this.topBorder = 0;
            this.bottomPadding = 0;
            this.rightPadding = 0;
            this.leftPadding = 0;
            this.topPadding = 0;
        }

    }

    public boolean isCollapsingBorders() {
        return this.collapsingBorders;
    }

    public int getBorderSpacing() {
        return this.borderSpacing;
    }

    /**
     * columnSpans exists only after the first buildGrid, so this needs a built grid.
     */
    public int getColumnCount() {
        return this.columnSpans.length;
    }

    /**
     * Columns past the end report a width of 0.
     */
    public int getColumnSpan(int column) {
        return column < this.columnSpans.length ? this.columnSpans[column] : 0;
    }

    public int getRowCount() {
        return this.rowViews.size();
    }

    /**
     * Height from the top of the first row to the bottom of the last, using each row's offset and
     * span in its parent box. A first row at offset 10 and a last row at offset 50 with span 20
     * give 50 - 10 + 20 = 60. A missing row gives 0.
     */
    public int getMultiRowSpan(int firstRow, int lastRow) {
        CSSTableView.RowView first = this.getRowView(firstRow);
        CSSTableView.RowView last = this.getRowView(lastRow);
        return first != null && last != null ? last.offsetInParent(Y_AXIS) - first.offsetInParent(Y_AXIS) + last.spanInParent(Y_AXIS) : 0;
    }

    /**
     * Row height as allocated by the row's parent, or 0 for a row past the end.
     */
    public int getRowSpan(int row) {
        CSSTableView.RowView rowView = this.getRowView(row);
        return rowView != null ? rowView.spanInParent(Y_AXIS) : 0;
    }

    CSSTableView.RowView getRowView(int row) {
        return row < this.rowViews.size() ? (CSSTableView.RowView)this.rowViews.elementAt(row) : null;
    }

    CSSTableView.ColumnView getColumnView(int column) {
        return column < this.columnViews.size() ? (CSSTableView.ColumnView)this.columnViews.elementAt(column) : null;
    }

    /**
     * Returns the cell that starts in or spans into that column of the row, or null when the row
     * does not exist.
     */
    CSSTableView.CellView getCell(int row, int column) {
        CSSTableView.RowView rowView = this.getRowView(row);
        return rowView != null ? rowView.getCellAt(column) : null;
    }

    protected XmlEditorModel getElem() {
        return (XmlEditorModel)this.getElement();
    }

    /**
     * Finds the column view a cell belongs to, which setupBGColor uses for background inheritance.
     * CALS cells are matched by colname (or namest when colname is absent), or by position when
     * neither is set. Other models take the column view at the cell's first grid column.
     */
    protected CSSTableView.ColumnView getCellColumnView(CSSTableView.CellView cell) {
        if (this.isCalsModel()) {
            XmlEditorModel cellElement = cell.getCellElement();
            String columnName = cellElement.getAttributeValue("colname");
            if (columnName == null) {
                columnName = cellElement.getAttributeValue("namest");
            }

            // Column numbers are 1-based here; wantedColumn converts the cell's 0-based grid
            // column.
            int columnNumber = 0;
            int wantedColumn = cell.getFirstColumn() + 1;

            for(int i = 0; i < this.columnViews.size(); ++i) {
                CSSTableView.ColumnView columnView = (CSSTableView.ColumnView)this.columnViews.elementAt(i);
                XmlEditorModel columnElement = (XmlEditorModel)columnView.getElement();
                // A colnum larger than the next running number moves the count forward; a missing,
                // smaller or equal colnum keeps the plain increment. With one spec without colnum
                // followed by one with colnum 4, the numbers are 1 and 4, so a cell at grid column
                // 3 (wanted 4) matches the second spec.
                int explicitNumber = this.getIntAttribute("colnum", columnElement, -1);
                if (explicitNumber > ++columnNumber) {
                    columnNumber = explicitNumber;
                }

                if (columnName == null) {
                    if (columnNumber == wantedColumn) {
                        return columnView;
                    }

                    // Numbers only grow, so once the wanted number is passed no later spec can
                    // match.
                    if (columnNumber > wantedColumn) {
                        return null;
                    }
                } else if (columnName.equals(columnElement.getAttributeValue("colname"))) {
                    return columnView;
                }
            }

            return null;
        } else {
            int firstColumn = cell.getFirstColumn();
            return this.columnViews.size() > firstColumn ? (CSSTableView.ColumnView)this.columnViews.elementAt(firstColumn) : null;
        }
    }

    /**
     * Returns the 0-based grid column that a CALS cell names through colname or namest, numbering
     * specs as getCellColumnView does. -1 means the cell names no known column, and callers then
     * keep their running column. Models other than CALS always yield -1.
     */
    protected int getCellColumn(CSSTableView.CellView cell) {
        if (this.isCalsModel()) {
            XmlEditorModel cellElement = cell.getCellElement();
            String columnName = cellElement.getAttributeValue("colname");
            if (columnName == null) {
                columnName = cellElement.getAttributeValue("namest");
            }

            if (columnName == null) {
                return -1;
            }

            int columnNumber = 0;

            for(int i = 0; i < this.columnViews.size(); ++i) {
                XmlEditorModel columnElement = (XmlEditorModel)((CSSTableView.ColumnView)this.columnViews.elementAt(i)).getElement();
                int explicitNumber = this.getIntAttribute("colnum", columnElement, -1);
                if (explicitNumber > ++columnNumber) {
                    columnNumber = explicitNumber;
                }

                if (columnName.equals(columnElement.getAttributeValue("colname"))) {
                    return columnNumber - 1;
                }
            }

            return -1;
        } else {
            return -1;
        }
    }

    /**
     * Number of grid columns a cell covers. HTML reads colspan, which defaults to 1 and stays 1
     * for unparsable text. Any other model uses the CALS attributes: colname alone means one
     * column, and namest with nameend covers the inclusive range between the two named specs.
     */
    protected int getColumnsOccupied(CSSTableView.CellView cell) {
        if (this.isHtmlModel()) {
            return this.getIntAttribute("colspan", cell.getCellElement(), 1);
        } else if (cell.getCellElement().getAttributeValue("colname") != null) {
            return 1;
        } else {
            String startName = cell.getCellElement().getAttributeValue("namest");
            String endName = cell.getCellElement().getAttributeValue("nameend");
            if (startName != null && endName != null) {
                int columnNumber = 0;
                int startColumn = 1;
                // Both ends start at 1, so a pair whose names match no spec yields 1.
                int endColumn = 1;

                for(int i = 0; i < this.columnViews.size(); ++i) {
                    XmlEditorModel columnElement = (XmlEditorModel)((CSSTableView.ColumnView)this.columnViews.elementAt(i)).getElement();
                    int explicitNumber = this.getIntAttribute("colnum", columnElement, -1);
                    if (explicitNumber > ++columnNumber) {
                        columnNumber = explicitNumber;
                    }

                    // Matching the start name sets both ends, so an end name that never follows
                    // gives one column. With specs c1, c2 and c3 numbered 1 to 3, namest c1 and
                    // nameend c3 give 3 - 1 + 1 = 3.
                    if (startName.equals(columnElement.getAttributeValue("colname"))) {
                        endColumn = columnNumber;
                        startColumn = columnNumber;
                    } else if (endName.equals(columnElement.getAttributeValue("colname"))) {
                        endColumn = columnNumber;
                        break;
                    }
                }

                // At least one column is reported, whatever the names resolve to.
                return Math.max(1, endColumn - startColumn + 1);
            } else {
                return 1;
            }
        }
    }

    /**
     * Compared by identity with the shared style constants.
     */
    boolean isHtmlModel() {
        return this.getAttribute(EditableStyleSheet.TableModel) == CSS2Properties.TableModelValues.Html;
    }

    boolean isCalsModel() {
        return this.getAttribute(EditableStyleSheet.TableModel) == CSS2Properties.TableModelValues.Cals;
    }

    /**
     * Number of rows a cell covers, clipped to the rows left from the cell's first row. HTML uses
     * rowspan (default 1); other models use morerows (default 0) plus 1. With 5 rows and a cell in
     * row 3 declaring rowspan 4, the result is min(5 - 3, 4) = 2. The cell's first row must
     * already have been set by buildGrid.
     */
    protected int getRowsOccupied(CSSTableView.CellView cell) {
        boolean html = this.isHtmlModel();
        return Math.min(this.getRowCount() - cell.getFirstRow(), this.getIntAttribute(html ? "rowspan" : "morerows", cell.getCellElement(), html ? 1 : 0) + (html ? 0 : 1));
    }

    /**
     * Returns the parsed attribute, or defaultValue when the attribute is absent or not an
     * integer.
     */
    private int getIntAttribute(String name, XmlEditorModel element, int defaultValue) {
        String value = element.getAttributeValue(name);
        if (value != null) {
            try {
                defaultValue = Integer.parseInt(value);
            } catch (NumberFormatException e) {
            }
        }

        return defaultValue;
    }

    /**
     * Only marks the grid stale; the rebuild happens at the next buildGrid call from a request or
     * layout path.
     */
    protected void invalidateGrid() {
        this.gridValid = false;
    }

    /**
     * Sets the insets to the box dimensions plus the caption height. The caption height goes at
     * the bottom when caption-side is bottom and at the top otherwise: a top inset of 5 with a
     * 20-high top caption becomes 25. Relies on captionIndex from the latest buildGrid.
     */
    void updateTableBox() {
        this.setBoxDimensions();
        short top = this.getTopInset();
        short bottom = this.getBottomInset();
        if (this.captionIndex != -1) {
            View caption = this.getView(this.captionIndex);
            short captionSpan = (short)((int)caption.getPreferredSpan(Y_AXIS));
            Object side = ((XmlElement)caption.getElement()).getAttribute(EditableStyleSheet.CaptionSide);
            if (side != null && side == CSS2Properties.CaptionSideValues.Bottom) {
                bottom += captionSpan;
            } else {
                top += captionSpan;
            }
        }

        this.setInsets(top, this.getLeftInset(), bottom, this.getRightInset());
    }

    /**
     * Appends rows depth-first into rowViews, numbering them and clearing their span occupancy for
     * the new grid. Each row group records the index of its first row and how many rows it holds,
     * nested groups included.
     */
    void collectRows(View parent) {
        int count = parent.getViewCount();

        for(int i = 0; i < count; ++i) {
            View child = parent.getView(i);
            if (child instanceof CSSTableView.RowView) {
                this.rowViews.addElement(child);
                CSSTableView.RowView rowView = (CSSTableView.RowView)child;
                rowView.clearCells();
                rowView.rowIndex = this.rowViews.size() - 1;
            } else if (child instanceof CSSTableView.RowGroupView) {
                CSSTableView.RowGroupView group = (CSSTableView.RowGroupView)child;
                group.firstRow = this.rowViews.size();
                this.collectRows(child);
                group.rowCount = this.rowViews.size() - group.firstRow;
            } else {
                // Any other child is checked for the caption display; when there are several
                // captions, the last one found wins.
                XmlElement element = (XmlElement)child.getElement();
                Object display = element.getAttribute(EditableStyleSheet.Display);
                if (display == CSS2Properties.DisplayValues.TableCaption) {
                    this.captionIndex = i;
                }
            }
        }

    }

    /**
     * Appends column views depth-first into columnViews and numbers them; only ColumnView and
     * ColumnGroupView children are visited.
     */
    void collectColumns(View parent) {
        int count = parent.getViewCount();

        for(int i = 0; i < count; ++i) {
            View child = parent.getView(i);
            if (child instanceof CSSTableView.ColumnView) {
                this.columnViews.addElement(child);
                CSSTableView.ColumnView columnView = (CSSTableView.ColumnView)child;
                // Once one declared width is found, later columns are not checked. CALS counts a
                // colwidth attribute; other models count any CSS width other than auto.
                if (!this.hasColumnWidth) {
                    XmlEditorModel element = (XmlEditorModel)columnView.getElement();
                    if (this.isCalsModel()) {
                        this.hasColumnWidth = element.isDefined("colwidth");
                    } else {
                        Value width = (Value)element.getAttribute(CSS2Properties.Width);
                        this.hasColumnWidth = width != null && width != CSS2Properties.WidthValues.Auto;
                    }
                }

                columnView.columnIndex = this.columnViews.size() - 1;
            } else if (child instanceof CSSTableView.ColumnGroupView) {
                CSSTableView.ColumnGroupView group = (CSSTableView.ColumnGroupView)child;
                // Widths on column groups count only for the HTML model.
                if (!this.hasColumnWidth && this.isHtmlModel()) {
                    Value width = (Value)((XmlEditorModel)group.getElement()).getAttribute(CSS2Properties.Width);
                    this.hasColumnWidth = width != null && width != CSS2Properties.WidthValues.Auto;
                }

                // The group's range covers every column collected beneath it, nested groups
                // included.
                group.firstColumn = this.columnViews.size();
                this.collectColumns(child);
                group.columnCount = this.columnViews.size() - group.firstColumn;
            }
        }

    }

    /**
     * The grid is rebuilt before the inherited request check, so requirements are computed from
     * current cell positions.
     */
    public void checkRequests() {
        this.buildGrid();
        super.checkRequests();
    }

    protected void layout(int width, int height) {
        super.layout(width, height);
    }

    // Assigns every cell its row and column, reserving the grid slots covered by spanning cells.
    void buildGrid() {
        // gridValid is set before rebuilding, so a buildGrid call reached during the rebuild
        // returns at once instead of starting over.
        if (!this.gridValid) {
            this.gridValid = true;
            // Every flag derived from the grid is worked out again below.
            this.hasColumnWidth = false;
            this.hasMultiRowCells = false;
            this.captionIndex = -1;
            this.rowViews.removeAllElements();
            this.columnViews.removeAllElements();
            this.collectRows(this);
            this.collectColumns(this);
            // Declared widths are measured after both lists are filled; CALS measuring reads
            // columnViews, and CSS measuring walks the child views.
            if (this.isCalsModel()) {
                this.calsSupport.measureColumns();
            } else {
                this.cssSupport.measureColumns();
            }

            int columnCount = 0;
            int rowCount = this.rowViews.size();

            for(int row = 0; row < rowCount; ++row) {
                CSSTableView.RowView rowView = this.getRowView(row);
                int column = 0;
                int cell = 0;

                // The loop's update step moves column past the slot the cell takes, so each cell
                // starts searching at the next position.
                for(int cellCount = rowView.getCellViewCount(); cell < cellCount; ++column) {
                    CSSTableView.CellView cellView = rowView.getCellView(cell);
                    if (!this.hasColumnWidth && this.isHtmlModel()) {
                    }

                    // A CALS cell naming a later column jumps there; a name pointing backwards is
                    // ignored, so the column never decreases within a row.
                    int cellColumn = this.getCellColumn(cellView);
                    if (cellColumn > column) {
                        column = cellColumn;
                    }

                    // Skips slots already reserved by spanning cells from this or earlier rows. If
                    // a row 0 cell at column 0 has rowspan 2, the first cell of row 1 lands at
                    // column 1.
                    while(rowView.hasCellAt(column)) {
                        ++column;
                    }

                    // The position is set before getRowsOccupied, which reads the cell's first
                    // row.
                    cellView.setGridPosition(row, column);
                    int rowsOccupied = this.getRowsOccupied(cellView);
                    if (rowsOccupied > 1) {
                        this.hasMultiRowCells = true;
                    }

                    int columnsOccupied = this.getColumnsOccupied(cellView);
                    // Every slot the cell covers except its own origin is reserved in the covered
                    // rows. Rows were already clipped by getRowsOccupied, and placeCell drops any
                    // row beyond the table.
                    if (columnsOccupied > 1 || rowsOccupied > 1) {
                        int lastRow = row + rowsOccupied;
                        int lastColumn = column + columnsOccupied;

                        for(int r = row; r < lastRow; ++r) {
                            for(int c = column; c < lastColumn; ++c) {
                                if (r != row || c != column) {
                                    this.placeCell(r, c, cellView);
                                }
                            }
                        }

                        // Jumps over the extra columns, so together with the loop step the next
                        // cell starts after the span.
                        if (columnsOccupied > 1) {
                            column += columnsOccupied - 1;
                        }
                    }

                    ++cell;
                }

                // column is now one past the row's last covered slot, so it equals the number of
                // columns the row uses: cells with colspan 1 and 2 give 3.
                columnCount = Math.max(columnCount, column);
            }

            this.columnSpans = new int[columnCount];
            this.columnOffsets = new int[columnCount];
            // The old requirement objects go back to the pool before the array is replaced.
            if (this.columnRequirements != null) {
                for(int i = 0; i < this.columnRequirements.length; ++i) {
                    SizeRequirementsPool.release(this.columnRequirements[i]);
                }
            }

            this.columnRequirements = new SizeRequirements[columnCount];

            for(int i = 0; i < columnCount; ++i) {
                this.columnRequirements[i] = SizeRequirementsPool.acquire();
            }

            // Runs after columnRequirements exists, because both calls compare its length with the
            // declared columns.
            if (this.isCalsModel()) {
                this.calsSupport.addUnusedColumns();
            } else {
                this.cssSupport.countUnsetColumns();
            }

            // Cells refresh their borders after the positions change.
            this.refreshCells();
        }
    }

    /**
     * Re-applies border settings to every cell of every row; whether each cell changed is not used
     * here.
     */
    void refreshCells() {
        int rowCount = this.rowViews.size();

        for(int row = 0; row < rowCount; ++row) {
            CSSTableView.RowView rowView = this.getRowView(row);
            int cellCount = rowView.getCellViewCount();

            for(int cell = 0; cell < cellCount; ++cell) {
                rowView.getCellView(cell).applyBorderChanges();
            }
        }

    }

    /**
     * Rows beyond the table are ignored, which drops the covered slots of a span running past the
     * last row.
     */
    void placeCell(int row, int column, View cell) {
        CSSTableView.RowView rowView = this.getRowView(row);
        if (rowView != null) {
            rowView.setCell(column, cell);
        }

    }

    /**
     * Gives the column iterator its output arrays and resolves fixed widths for targetSpan, then
     * lets TextViewDrawing.distributeSpace fill the column offsets and spans.
     */
    protected void layoutColumns(int targetSpan, int[] offsets, int[] spans, SizeRequirements[] requirements) {
        this.columnIterator.initialize(offsets, spans, targetSpan);
        TextViewDrawing.distributeSpace(this.columnIterator, targetSpan);
    }

    // Collects the cell requirements per column, then widens the columns to honour declared widths.
    void adjustColumnWidths(int axis) {
        // First pass: a cell covering one column merges its spans into that column. Cells covering
        // several columns are only flagged, because their share can be judged only once every
        // single-column requirement is known. The column walk matches the one in buildGrid.
        boolean hasSpanningCells = false;
        int rowCount = this.getRowCount();

        for(int row = 0; row < rowCount; ++row) {
            CSSTableView.RowView rowView = this.getRowView(row);
            int column = 0;
            int cellCount = rowView.getCellViewCount();

            for(int cell = 0; cell < cellCount; ++cell) {
                CSSTableView.CellView cellView = rowView.getCellView(cell);
                int cellColumn = this.getCellColumn(cellView);
                if (cellColumn > column) {
                    column = cellColumn;
                }

                while(rowView.hasCellAt(column)) {
                    ++column;
                }

                int columnsOccupied = this.getColumnsOccupied(cellView);
                if (columnsOccupied == 1) {
                    this.updateColumnRequirements(axis, column, cellView);
                } else {
                    hasSpanningCells = true;
                    column += columnsOccupied - 1;
                }

                ++column;
            }
        }

        // Second pass: each spanning cell adds to its covered columns only what their combined
        // requirements lack.
        if (hasSpanningCells) {
            for(int row = 0; row < rowCount; ++row) {
                CSSTableView.RowView rowView = this.getRowView(row);
                int column = 0;
                int cellCount = rowView.getCellViewCount();

                for(int cell = 0; cell < cellCount; ++cell) {
                    CSSTableView.CellView cellView = rowView.getCellView(cell);
                    int cellColumn = this.getCellColumn(cellView);
                    if (cellColumn > column) {
                        column = cellColumn;
                    }

                    while(rowView.hasCellAt(column)) {
                        ++column;
                    }

                    int columnsOccupied = this.getColumnsOccupied(cellView);
                    if (columnsOccupied > 1) {
                        this.distributeSpanRequirements(axis, column, columnsOccupied, cellView);
                        column += columnsOccupied - 1;
                    }

                    ++column;
                }
            }
        }

        // CALS widths apply only when some fixed width or relative part was declared; relative
        // columns are scaled together, and fixed columns are raised to their fixed width.
        if (this.isCalsModel()) {
            if (this.calsSupport.totalFixed > 0.0F || this.calsSupport.totalPercent > 0.0F) {
                float minimumScale = 0.0F;
                float preferredScale = 0.0F;

                // For a relative column, its requirement divided by its relative part is the size
                // one relative unit must have to fit it; the largest such size over all columns is
                // kept. Relative parts 1 and 2 with minimums 40 and 60 give 40 and 30, so 40 is
                // used.
                for(int column = 0; column < this.columnRequirements.length; ++column) {
                    TableCellBorders.WidthUnit unit = this.calsSupport.unitAt(column);
                    if (unit.isRelative()) {
                        float minimum = (float)this.columnRequirements[column].minimum / unit.relativePart;
                        if (minimum > minimumScale) {
                            minimumScale = minimum;
                        }

                        float preferred = (float)this.columnRequirements[column].preferred / unit.relativePart;
                        if (preferred > preferredScale) {
                            preferredScale = preferred;
                        }
                    } else {
                        // Fixed columns are raised to the fixed width rounded up, and never
                        // lowered.
                        if (unit.fixedPart > (float)this.columnRequirements[column].minimum) {
                            this.columnRequirements[column].minimum = (int)Math.ceil((double)unit.fixedPart);
                        }

                        if (unit.fixedPart > (float)this.columnRequirements[column].preferred) {
                            this.columnRequirements[column].preferred = (int)Math.ceil((double)unit.fixedPart);
                        }
                    }
                }

                // No relative column needs room, so the requirements are left as they are.
                if (!(minimumScale > 0.0F) && !(preferredScale > 0.0F)) {
                    return;
                }

                // Each relative column becomes relativePart times the chosen unit size plus its
                // fixed part, rounded up; with unit size 40, the columns above become at least 40
                // and 80.
                for(int column = 0; column < this.columnRequirements.length; ++column) {
                    TableCellBorders.WidthUnit unit = this.calsSupport.unitAt(column);
                    if (unit.isRelative()) {
                        int minimum = (int)Math.ceil((double)(unit.relativePart * minimumScale + unit.fixedPart));
                        if (minimum > this.columnRequirements[column].minimum) {
                            this.columnRequirements[column].minimum = minimum;
                        }

                        int preferred = (int)Math.ceil((double)(unit.relativePart * preferredScale + unit.fixedPart));
                        if (preferred > this.columnRequirements[column].preferred) {
                            this.columnRequirements[column].preferred = preferred;
                        }
                    }
                }

                return;
            }
        } else if (this.cssSupport.totalFixed > 0.0F || this.cssSupport.totalPercent > 0.0F) {
            float minimumScale = 0.0F;
            float preferredScale = 0.0F;
            int column = 0;
            int unsetColumns = 0;
            long unsetMinimum = 0L;
            long unsetPreferred = 0L;
            // Each element is a run of columns sharing one declared width, or null for a single
            // column without a width.
            Enumeration units = this.cssSupport.enumerateUnits();

            while(units.hasMoreElements() && column < this.columnRequirements.length) {
                CSSTableView.CSSTableSupport.CSSWidthUnit unit = (CSSTableView.CSSTableSupport.CSSWidthUnit)units.nextElement();
                // A column without a width adds its requirements to the unset totals and moves on
                // by one column.
                if (unit == null) {
                    ++unsetColumns;
                    unsetMinimum += (long)this.columnRequirements[column].minimum;
                    unsetPreferred += (long)this.columnRequirements[column].preferred;
                    ++column;
                    continue;
                }

                float minimum = 0.0F;
                float preferred = 0.0F;
                // A run reaching past the grid is clipped to the remaining columns, and the
                // clipped span is stored back in the unit.
                unit.span = Math.min(unit.span, this.columnRequirements.length - column);

                for(int i = 0; i < unit.span; ++i) {
                    minimum += (float)this.columnRequirements[column + i].minimum;
                    preferred += (float)this.columnRequirements[column + i].preferred;
                }

                // Relative runs feed the unit size as in the CALS case, using the run's summed
                // requirements.
                if (unit.widthUnit.isRelative()) {
                    float scale = minimum / unit.widthUnit.relativePart;
                    if (scale > minimumScale) {
                        minimumScale = scale;
                    }

                    scale = preferred / unit.widthUnit.relativePart;
                    if (scale > preferredScale) {
                        preferredScale = scale;
                    }
                } else {
                    // A fixed width larger than the run's summed requirement spreads the
                    // difference evenly, rounding down: a fixed 100 over two columns with minimums
                    // 30 and 30 adds 20 to each.
                    if (unit.widthUnit.fixedPart > minimum) {
                        int extra = (int)Math.floor((double)((unit.widthUnit.fixedPart - minimum) / (float)unit.span));

                        for(int i = 0; i < unit.span; ++i) {
                            this.columnRequirements[column + i].minimum += extra;
                        }
                    }

                    if (unit.widthUnit.fixedPart > preferred) {
                        int extra = (int)Math.floor((double)((unit.widthUnit.fixedPart - preferred) / (float)unit.span));

                        for(int i = 0; i < unit.span; ++i) {
                            this.columnRequirements[column + i].preferred += extra;
                        }
                    }
                }

                column += unit.span;
            }

            // Grid columns beyond the declared ones count as unset.
            for(; column < this.columnRequirements.length; ++column) {
                ++unsetColumns;
                unsetMinimum += (long)this.columnRequirements[column].minimum;
                unsetPreferred += (long)this.columnRequirements[column].preferred;
            }

            // Unset columns get the percentage the declared ones leave. When the declared total
            // reaches 100 or more, they get their share of the column count instead, scaled to sit
            // beside the declared total: with 4 columns, one unset and 100 declared, share is 25
            // and unsetPercent is 25 * 100 / 75, about 33.3.
            if (unsetColumns > 0) {
                float unsetPercent;
                if (this.cssSupport.totalPercent < 100.0F) {
                    unsetPercent = 100.0F - this.cssSupport.totalPercent;
                } else {
                    float share = (float)unsetColumns / this.columnRequirements.length * 100;
                    unsetPercent = share * (this.cssSupport.totalPercent / (100.0F - share));
                }

                // Unset columns need a unit size of at least their summed requirement divided by
                // their percentage.
                float scale = unsetMinimum / unsetPercent;
                if (scale > minimumScale) {
                    minimumScale = scale;
                }

                scale = unsetPreferred / unsetPercent;
                if (scale > preferredScale) {
                    preferredScale = scale;
                }
            }

            int start = 0;
            // Without any scale there is nothing left to widen.
            if (!(minimumScale > 0.0F) && !(preferredScale > 0.0F)) {
                return;
            }

            // Second pass: relative runs are raised to relativePart times the unit size, with the
            // shortfall spread evenly and rounded down. Fixed runs and unset columns keep what the
            // first pass gave them.
            Enumeration relativeUnits = this.cssSupport.enumerateUnits();

            while(relativeUnits.hasMoreElements() && start < this.columnRequirements.length) {
                CSSTableView.CSSTableSupport.CSSWidthUnit unit = (CSSTableView.CSSTableSupport.CSSWidthUnit)relativeUnits.nextElement();
                if (unit == null) {
                    ++start;
                    continue;
                }

                unit.span = Math.min(unit.span, this.columnRequirements.length - start);
                float minimum = 0.0F;
                float preferred = 0.0F;
                unit.span = Math.min(unit.span, this.columnRequirements.length - start);

                for(int i = 0; i < unit.span; ++i) {
                    minimum += (float)this.columnRequirements[start + i].minimum;
                    preferred += (float)this.columnRequirements[start + i].preferred;
                }

                if (unit.widthUnit.isRelative()) {
                    float target = unit.widthUnit.relativePart * minimumScale;
                    if (target > minimum) {
                        int extra = (int)Math.floor((double)((target - minimum) / (float)unit.span));

                        for(int i = 0; i < unit.span; ++i) {
                            this.columnRequirements[start + i].minimum += extra;
                        }
                    }

                    target = unit.widthUnit.relativePart * preferredScale;
                    if (target > preferred) {
                        int extra = (int)Math.floor((double)((target - preferred) / (float)unit.span));

                        for(int i = 0; i < unit.span; ++i) {
                            this.columnRequirements[start + i].preferred += extra;
                        }
                    }
                }

                start += unit.span;
            }
        }

    }

    /**
     * Merges a view into one column by taking the larger of each value, so column requirements
     * only grow until preferenceChanged clears them.
     */
    void updateColumnRequirements(int axis, int column, View view) {
        SizeRequirements requirements = this.columnRequirements[column];
        requirements.minimum = Math.max((int)view.getMinimumSpan(axis), requirements.minimum);
        requirements.preferred = Math.max((int)view.getPreferredSpan(axis), requirements.preferred);
        requirements.maximum = Math.max((int)view.getMaximumSpan(axis), requirements.maximum);
    }

    /**
     * Widens the columns a cell spans when the cell needs more than their sum. The spanned array
     * holds the same objects as columnRequirements, so updates land directly in the table's
     * columns.
     */
    void distributeSpanRequirements(int axis, int firstColumn, int columnCount, View view) {
        long totalMinimum = 0L;
        long totalPreferred = 0L;
        long totalMaximum = 0L;

        for(int i = 0; i < columnCount; ++i) {
            SizeRequirements requirements = this.columnRequirements[firstColumn + i];
            totalMinimum += (long)requirements.minimum;
            totalPreferred += (long)requirements.preferred;
            totalMaximum += (long)requirements.maximum;
        }

        int minimum = (int)view.getMinimumSpan(axis);
        // For the minimum, the columns' maximums are first raised to the cell's maximum so they
        // can grow. The cell minimum is then laid out over them, each column keeps the larger
        // value, and minimum ≤ preferred ≤ maximum is restored.
        if (minimum > totalMinimum) {
            SizeRequirements[] spanned = new SizeRequirements[columnCount];

            for(int i = 0; i < columnCount; ++i) {
                SizeRequirements requirements = spanned[i] = this.columnRequirements[firstColumn + i];
                requirements.maximum = Math.max(requirements.maximum, (int)view.getMaximumSpan(axis));
            }

            int[] spans = new int[columnCount];
            TextViewDrawing.layoutSpans(minimum, null, spanned, new int[columnCount], spans);

            for(int i = 0; i < columnCount; ++i) {
                SizeRequirements requirements = spanned[i];
                requirements.minimum = Math.max(spans[i], requirements.minimum);
                requirements.preferred = Math.max(requirements.minimum, requirements.preferred);
                requirements.maximum = Math.max(requirements.preferred, requirements.maximum);
            }
        }

        int preferred = (int)view.getPreferredSpan(axis);
        // The cell's preferred span is shared in proportion to the columns' current values, and it
        // only ever raises them.
        if (preferred > totalPreferred) {
            SizeRequirements[] spanned = new SizeRequirements[columnCount];

            for(int i = 0; i < columnCount; ++i) {
                spanned[i] = this.columnRequirements[firstColumn + i];
            }

            int[] spans = new int[columnCount];
            TextViewDrawing.layoutSpansProportionally(preferred, null, spanned, new int[columnCount], spans);

            for(int i = 0; i < columnCount; ++i) {
                SizeRequirements requirements = spanned[i];
                requirements.preferred = Math.max(spans[i], requirements.preferred);
                requirements.maximum = Math.max(requirements.preferred, requirements.maximum);
            }

        }
    }

    /**
     * Lifts the maximum width to Integer.MAX_VALUE for page-wide tables, letting the table grow
     * past its preferred width. CALS checks pgwide on the parent table element, where any value
     * other than "0", a missing attribute included, counts as page-wide. Other models need a
     * relative width of exactly 100. The result returned is false in both cases.
     */
    boolean applyWidthConstraints(int axis, SizeRequirements requirements) {
        XmlEditorModel element;
        if (this.isCalsModel()) {
            element = (XmlEditorModel)this.getElement().getParentElement();
            if (element != null && "table".equals(element.getName()) && !"0".equals(element.getAttributeValue("pgwide"))) {
                requirements.maximum = Integer.MAX_VALUE;
            }
        } else {
            element = (XmlEditorModel)this.getElement();
            if ("table".equals(element.getName())) {
                Value width = (Value)element.getAttribute(CSS2Properties.Width);
                if (width != null && width != CSS2Properties.WidthValues.Auto && width.isRelative() && width.getValueAsFloat().floatValue() == 100.0F) {
                    requirements.maximum = Integer.MAX_VALUE;
                }
            }
        }

        return false;
    }

    /**
     * Clears every column's requirements before passing the change on, because
     * updateColumnRequirements only raises values and stale larger widths would otherwise remain.
     */
    public void preferenceChanged(View child, boolean width, boolean height) {
        if (this.columnRequirements != null) {
            int count = this.columnRequirements.length;

            for(int i = 0; i < count; ++i) {
                SizeRequirements requirements = this.columnRequirements[i];
                requirements.maximum = 0;
                requirements.preferred = 0;
                requirements.minimum = 0;
            }
        }

        super.preferenceChanged(child, width, height);
    }

    /**
     * Width request: the grid is rebuilt and column widths adjusted, then the column requirements
     * are summed with spacing between columns; columns preferring 50 and 80 with spacing 0 give
     * 130. The maximum equals the preferred width unless applyWidthConstraints lifts it, and the
     * result is handed to the row groups.
     */
    protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements requirements) {
        this.buildGrid();
        this.adjustColumnWidths(axis);
        if (requirements == null) {
            requirements = SizeRequirementsPool.acquire();
        }

        long totalMinimum = 0L;
        long totalPreferred = 0L;
        long totalMaximum = 0L;
        int count = this.columnRequirements.length;

        for(int i = 0; i < count; ++i) {
            SizeRequirements column = this.columnRequirements[i];
            totalMinimum += (long)column.minimum;
            totalPreferred += (long)column.preferred;
            totalMaximum += (long)column.maximum;
        }

        // Totals are summed in long and cast back to int.
        int spacing = (count - 1) * this.cellSpacing;
        long minimum = totalMinimum + (long)spacing;
        long preferred = totalPreferred + (long)spacing;
        requirements.minimum = (int)minimum;
        requirements.preferred = (int)preferred;
        requirements.maximum = (int)preferred;
        this.applyWidthConstraints(axis, requirements);
        requirements.alignment = 0.5F;
        this.applyGroupRequirements(this, requirements);
        return requirements;
    }

    /**
     * Hands the final width request to each direct row group, which then reports it as its own.
     */
    private void applyGroupRequirements(View parent, SizeRequirements requirements) {
        int count = parent.getViewCount();

        for(int i = 0; i < count; ++i) {
            View child = parent.getView(i);
            if (child instanceof CSSTableView.RowGroupView) {
                ((CSSTableView.RowGroupView)child).copyRequirements(requirements);
            }
        }

    }

    /**
     * Height request: the grid is rebuilt, the insets updated to include the caption, and row
     * overflow from multi-row cells computed before TextViewDrawing.computeRequirements sums the
     * rows. The maximum is pinned to the preferred height, so the table does not stretch
     * vertically.
     */
    protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements requirements) {
        this.buildGrid();
        this.updateTableBox();
        this.rowIterator.prepareExtraSpans();
        SizeRequirements result = TextViewDrawing.computeRequirements(this.rowIterator, requirements);
        result.maximum = result.preferred;
        return result;
    }

    /**
     * Invalidates each row's width allocation and recomputes column offsets and spans before the
     * inherited layout, so rows placing their cells afterwards read the new columns.
     */
    protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        this.buildGrid();
        int rowCount = this.getRowCount();

        for(int row = 0; row < rowCount; ++row) {
            this.getRowView(row).invalidateAllocation(axis);
        }

        this.layoutColumns(targetSpan, this.columnOffsets, this.columnSpans, this.columnRequirements);
        super.layoutMinorAxis(targetSpan, axis, offsets, spans);
    }

    /**
     * Rows get their heights from the row iterator, and the caption is placed outside them. A
     * bottom caption sits at targetSpan plus the top box inset, which excludes the caption. Any
     * other caption sits at minus the full top inset, which starts it at the top edge of the view.
     */
    protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
        this.buildGrid();
        this.rowIterator.setStorage(offsets, spans);
        TextViewDrawing.adjustSpans(this.rowIterator, targetSpan);
        if (this.captionIndex != -1) {
            View caption = this.getView(this.captionIndex);
            int captionSpan = (int)caption.getPreferredSpan(Y_AXIS);
            spans[this.captionIndex] = captionSpan;
            short topInset = (short)(this.topBorder + this.topPadding + this.topMargin);
            Object side = ((XmlElement)caption.getElement()).getAttribute(EditableStyleSheet.CaptionSide);
            if (side != null && side == CSS2Properties.CaptionSideValues.Bottom) {
                offsets[this.captionIndex] = targetSpan + topInset;
            } else {
                offsets[this.captionIndex] = -this.getTopInset();
            }
        }

    }

    /**
     * Returns the first child whose range holds the offset, filling alloc when given; the end
     * offset maps to the last child, and other misses return null.
     */
    protected View getViewForOffset(int offset, Rectangle alloc) {
        int count = this.getViewCount();

        for(int i = 0; i < count; ++i) {
            View child = this.getView(i);
            int start = child.getStartOffset();
            int end = child.getEndOffset();
            if (offset >= start && offset < end) {
                if (alloc != null) {
                    this.childAllocation(i, alloc);
                }

                return child;
            }
        }

        if (offset == this.getEndOffset()) {
            View last = this.getView(count - 1);
            if (alloc != null) {
                this.childAllocation(count - 1, alloc);
            }

            return last;
        } else {
            return null;
        }
    }

    public void paint(Graphics graphics, Shape allocation) {
        super.paint(graphics, allocation);
    }

    /**
     * A non-empty change makes every existing child re-measure and every cell restyle before the
     * replacement; afterwards the grid is invalidated so positions are rebuilt.
     */
    public void replace(int offset, int length, View[] views) {
        if (length > 0 || views.length > 0) {
            for(int i = 0; i < this.getViewCount(); ++i) {
                View child = this.getView(i);
                child.preferenceChanged(null, true, true);
                this.invalidateCellStyles(child);
            }
        }

        super.replace(offset, length, views);
        this.invalidateGrid();
    }

    /**
     * Recurses through rows and row groups and calls styleChanged on each cell, which also clears
     * its border mask; other views are left alone.
     */
    private void invalidateCellStyles(View view) {
        if (!(view instanceof CSSTableView.RowView) && !(view instanceof CSSTableView.RowGroupView)) {
            if (view instanceof CSSTableView.CellView) {
                ((CSSTableView.CellView)view).styleChanged();
            }

        } else {
            for(int i = 0; i < view.getViewCount(); ++i) {
                this.invalidateCellStyles(view.getView(i));
            }

        }
    }

    /**
     * Builds one view per child element through createChildView and inserts them with a single
     * replace, which also invalidates the grid.
     */
    protected void createChildViews(ViewFactory factory) {
        Element element = this.getElement();
        int count = element.getElementCount();
        if (count > 0) {
            Vector children = new Vector();

            for(int i = 0; i < count; ++i) {
                this.addChildView(element.getElement(i), children);
            }

            View[] views = new View[children.size()];
            children.copyInto(views);
            this.replace(0, 0, views);
        }

    }

    private void addChildView(Element element, Vector children) {
        View view = this.createChildView(element);
        if (view != null) {
            children.addElement(view);
        }

    }

    /**
     * Picks the view class from the element's display value. Row, header and footer groups become
     * RowGroupView; rows, columns and column groups get their own views. Colspec elements and
     * LabelledOffset or EditableElement children become invisible views, and any other element is
     * wrapped in an anonymous RowView.
     */
    private View createChildView(Element element) {
        Object display = ((XmlElement)element).getAttribute(EditableStyleSheet.Display);
        if (display != CSS2Properties.DisplayValues.TableRowGroup && display != CSS2Properties.DisplayValues.TableHeaderGroup && display != CSS2Properties.DisplayValues.TableFooterGroup) {
            if (display == CSS2Properties.DisplayValues.TableRow) {
                return this.new RowView(element);
            } else if (display == CSS2Properties.DisplayValues.TableColumn) {
                return this.new ColumnView(element);
            } else if (display == CSS2Properties.DisplayValues.TableColumnGroup) {
                return this.new ColumnGroupView(element);
            } else if ("colspec".equals(element.getName())) {
                return new InvisibleView(element);
            } else if (!(element instanceof LabelledOffset) && !(element instanceof EditableElement)) {
                return this.new RowView(element, true);
            } else {
                return new InvisibleView(element);
            }
        } else {
            return this.new RowGroupView(element);
        }
    }

    /**
     * Mirrors createChildView, except that it returns false for elements wrapped in an anonymous
     * row, so forwardChangedUpdate recreates those views on each change.
     */
    private boolean isAppropriateView(Element element, View view) {
        Object display = ((XmlElement)element).getAttribute(EditableStyleSheet.Display);
        if (display != CSS2Properties.DisplayValues.TableRowGroup && display != CSS2Properties.DisplayValues.TableHeaderGroup && display != CSS2Properties.DisplayValues.TableFooterGroup) {
            if (display == CSS2Properties.DisplayValues.TableRow) {
                return view instanceof CSSTableView.RowView;
            } else if (display == CSS2Properties.DisplayValues.TableColumn) {
                return view instanceof CSSTableView.ColumnView;
            } else if (display == CSS2Properties.DisplayValues.TableColumnGroup) {
                return view instanceof CSSTableView.ColumnGroupView;
            } else if ("colspec".equals(element.getName())) {
                return view instanceof InvisibleView;
            } else if (!(element instanceof LabelledOffset) && !(element instanceof EditableElement)) {
                return false;
            } else {
                return view instanceof InvisibleView;
            }
        } else {
            return view instanceof CSSTableView.RowGroupView;
        }
    }

    protected boolean isViewAppropriate(Element element, View view, ViewFactory factory) {
        return this.isAppropriateView(element, view);
    }

    /**
     * Recreates the logical child at index from its element, using the same display rules.
     */
    protected void replaceLogicalView(int index, Element element, ViewFactory factory) {
        View view = this.createChildView(element);
        this.replaceLogicalViews(index, 1, view != null ? new View[]{view} : CompositeView.EMPTY_VIEWS);
    }

    /**
     * Cell borders are refreshed once all children have been updated.
     */
    protected void forwardChangedUpdate(DocumentEvent event, ViewFactory factory) {
        this.forwardChangedUpdate(this, event, factory);
        this.refreshCells();
    }

    /**
     * Forwards a change to each child of parent, or swaps in a fresh view when the child's class
     * no longer matches its element's display value; the swap happens only when parent is a
     * CompositeView. Children are updated with a null allocation.
     */
    protected void forwardChangedUpdate(View parent, DocumentEvent event, ViewFactory factory) {
        for(int i = 0; i < parent.getViewCount(); ++i) {
            View child = parent.getView(i);
            boolean needsReplacement = false;
            if (!this.isAppropriateView(child.getElement(), child)) {
                needsReplacement = true;
            }

            if (!needsReplacement) {
                child.changedUpdate(event, null, factory);
            } else if (parent instanceof CompositeView) {
                View replacement = this.createChildView(child.getElement());
                CompositeView composite = (CompositeView)parent;
                if (replacement != null) {
                    composite.replace(i, 1, new View[]{replacement});
                } else {
                    composite.replace(i, 1, new View[0]);
                }
            }
        }

    }

    /**
     * Creates views only for added elements and puts them in place of the removed range; an event
     * with nothing added or removed is ignored.
     */
    protected void updateLogicalChildren(DocumentEvent.ElementChange change, ViewFactory factory) {
        Element[] removed = change.getChildrenRemoved();
        Element[] added = change.getChildrenAdded();
        if (removed.length != 0 || added.length != 0) {
            Vector children = new Vector();

            for(int i = 0; i < added.length; ++i) {
                this.addChildView(added[i], children);
            }

            View[] views = new View[children.size()];
            children.copyInto(views);
            this.replace(change.getIndex(), removed.length, views);
        }
    }

    public String debugPrint() {
        return this.getClass().getName() + "[" + ", borderCollapse: " + this.collapsingBorders + ", borderSpacing: " + this.borderSpacing + ", type: " + (this.isHtmlModel() ? "html" : "cals") + ", box: " + this.isTableBox + "] {" + super.debugPrint() + "}";
    }

    /**
     * allowLeft and allowRight return false for a table box and true otherwise.
     */
    public boolean allowLeft() {
        return !this.isTableBox;
    }

    public boolean allowRight() {
        return !this.isTableBox;
    }

    /**
     * Returns the pooled column requirements and drops the array, so buildGrid does not release
     * them a second time.
     */
    public void cleanUp(boolean full) {
        super.cleanUp(full);
        if (this.columnRequirements != null) {
            for(int i = 0; i < this.columnRequirements.length; ++i) {
                SizeRequirementsPool.release(this.columnRequirements[i]);
            }
        }

        this.columnRequirements = null;
    }

    /**
     * Looked up once from the text element's document, then reused.
     */
    public String[] getCALSTableNames() {
        if (this.calsTableNames == null) {
            this.calsTableNames = TableCellBorders.getTableNames(this.getTextElement().getDocument2());
        }

        return this.calsTableNames;
    }

    /**
     * Used by row groups to get an iterator bound to their own children.
     */
    CSSTableView.RowIterator createRowIterator(View group) {
        return new CSSTableView.RowIterator(group);
    }

    /**
     * Adapts the children of a table or row group to TextViewDrawing's layout helpers. setIndex
     * selects a child; getLength and setOffset read and write its slot in the offsets array, and
     * getSpanSize and setLength its slot in the spans array.
     */
    class RowIterator implements TextViewDrawing.LayoutIterator {
        private int currentIndex;
        private int[] extraSpans;
        private int[] offsets;
        private int[] spans;
        /**
         * The view whose children are iterated.
         */
        private View group;

        RowIterator(View group) {
            this.group = group;
        }

        // Spreads the height of cells spanning several rows over those rows.
        void prepareExtraSpans() {
            // Axis 1 is the vertical axis.
            int axis = 1;
            // With multi-row cells present, a new extraSpans array is built on each call,
            // discarding earlier overflow; otherwise it is null and no extra is added.
            if (CSSTableView.this.hasMultiRowCells) {
                int count = this.group.getViewCount();
                this.extraSpans = new int[count];

                for(int i = 0; i < count; ++i) {
                    View child = this.group.getView(i);
                    if (child instanceof CSSTableView.RowView) {
                        CSSTableView.RowView rowView = (CSSTableView.RowView)child;
                        // The row flag is set in RowView.calculateMinorAxisRequirements, so only
                        // rows whose width requirements were computed are inspected. i is the
                        // child index in this group, so the overflow stays among the group's own
                        // children.
                        if (rowView.hasMultiRowCells) {
                            int cellCount = rowView.getViewCount();

                            for(int j = 0; j < cellCount; ++j) {
                                CSSTableView.CellView cell = (CSSTableView.CellView)rowView.getView(j);
                                int rowsOccupied = CSSTableView.this.getRowsOccupied(cell);
                                if (rowsOccupied > 1) {
                                    this.distributeSpan((int)cell.getPreferredSpan(axis), rowsOccupied, i);
                                }
                            }
                        }
                    }
                }
            } else {
                this.extraSpans = null;
            }

        }

        /**
         * Adds to the covered rows whatever a multi-row cell's height exceeds their combined
         * preferred heights. The run is clipped to the group's children, and nothing happens if no
         * row remains.
         */
        void distributeSpan(int span, int rowCount, int firstRow) {
            if (firstRow + rowCount > this.getCount()) {
                rowCount = this.getCount() - firstRow;
                if (rowCount < 1) {
                    return;
                }
            }

            int rowsSpan = 0;

            for(int i = 0; i < rowCount; ++i) {
                rowsSpan = (int)((float)rowsSpan + this.group.getView(firstRow + i).getPreferredSpan(Y_AXIS));
            }

            if (span > rowsSpan) {
                // The shortfall is split evenly and the remainder goes to the first row: a
                // 100-high cell over rows of 30, 30 and 30 lacks 10, giving 4, 3 and 3.
                int missing = span - rowsSpan;
                int share = missing / rowCount;
                this.extraSpans[firstRow] += share + (missing - share * rowCount);

                for(int i = 1; i < rowCount; ++i) {
                    this.extraSpans[firstRow + i] += share;
                }

            }
        }

        /**
         * Must be called before adjustSpans, so the iterator writes into the caller's arrays.
         */
        void setStorage(int[] offsets, int[] spans) {
            this.offsets = offsets;
            this.spans = spans;
        }

        public void setOffset(int offset) {
            View view = this.group.getView(this.currentIndex);
            if (view != null) {
                this.offsets[this.currentIndex] = offset;
            }

        }

        public int getLength() {
            View view = this.group.getView(this.currentIndex);
            return view != null ? this.offsets[this.currentIndex] : 0;
        }

        public void setLength(int span) {
            View view = this.group.getView(this.currentIndex);
            if (view != null) {
                this.spans[this.currentIndex] = span;
            }

        }

        public int getSpanSize() {
            View view = this.group.getView(this.currentIndex);
            return view != null ? this.spans[this.currentIndex] : 0;
        }

        public int getCount() {
            return this.group.getViewCount();
        }

        public void setIndex(int index) {
            this.currentIndex = index;
        }

        /**
         * Minimum, preferred and maximum all return the preferred height, so rows are neither
         * shrunk nor stretched.
         */
        public float getMinimum(float parentSpan) {
            return this.getPreferred(parentSpan);
        }

        public float getPreferred(float parentSpan) {
            View view = this.group.getView(this.currentIndex);
            if (view != null) {
                // Each row's preferred height plus its overflow share plus twice the cell spacing;
                // a 20-high row with an extra 4 and spacing 0 reports 24. The table's axis is used
                // even for a row group's iterator.
                int extra = (this.extraSpans != null ? this.extraSpans[this.currentIndex] : 0) + 2 * CSSTableView.this.cellSpacing;
                return view.getPreferredSpan(CSSTableView.this.getAxis()) + (float)extra;
            } else {
                return 0.0F;
            }
        }

        public float getMaximum(float parentSpan) {
            return this.getPreferred(parentSpan);
        }

        /**
         * Both spacing queries return cellSpacing.
         */
        public float getPreferredSpan2() {
            return (float)CSSTableView.this.cellSpacing;
        }

        public float getMinimumSpan() {
            return (float)CSSTableView.this.cellSpacing;
        }
    }

    /**
     * Feeds columns to TextViewDrawing.distributeSpace, using resolved declared widths where they
     * exist and the merged cell requirements elsewhere.
     */
    class ColumnIterator implements TextViewDrawing.LayoutIterator {
        private int currentIndex;
        private int[] fixedWidths;
        private int[] offsets;
        private int[] spans;

        ColumnIterator() {
        }

        // Resolves the declared column widths against the available span.
        private void computeFixedWidths(int targetSpan) {
            float available = (float)targetSpan;
            if (CSSTableView.this.hasColumnWidth) {
                this.fixedWidths = new int[CSSTableView.this.columnRequirements.length];
                if (CSSTableView.this.isCalsModel()) {
                    int count = CSSTableView.this.columnRequirements.length;
                    float remaining = available - CSSTableView.this.calsSupport.totalFixed;
                    // If the fixed widths already fill the span, the array stays all zero and
                    // every column falls back to its requirements.
                    if (remaining <= 0.0F) {
                        return;
                    }

                    float carry = 0.0F;

                    for(int i = 0; i < count; ++i) {
                        // Each CALS column's width unit is resolved against the space left after
                        // fixed widths and the total relative parts, then rounded down.
                        float width = CSSTableView.this.calsSupport.unitAt(i).resolve(remaining, CSSTableView.this.calsSupport.totalPercent) + carry;
                        this.fixedWidths[i] = (int)Math.floor((double)width);
                        carry = width % (float)this.fixedWidths[i];
                    }

                    return;
                }

                int count = CSSTableView.this.columnRequirements.length;
                float remaining = available - CSSTableView.this.cssSupport.totalFixed;
                if (remaining <= 0.0F) {
                    return;
                }

                // Columns without a CSS width keep a fixed width of 0, so they fall back to their
                // requirements.
                int unsetColumns = 0;

                for(int i = 0; i < count; ++i) {
                    if (CSSTableView.this.cssSupport.unitAt(i) == null) {
                        ++unsetColumns;
                    }
                }

                // When unset columns exist, the space given to declared columns shrinks. It
                // becomes totalPercent / 100 of the space while declared percentages stay under
                // 100, and otherwise the declared columns' share of the column count. With 600
                // free, 4 columns, one unset and 60 declared, 360 is resolved among the declared
                // columns.
                if (unsetColumns > 0) {
                    if (CSSTableView.this.cssSupport.totalPercent < 100.0F) {
                        remaining *= CSSTableView.this.cssSupport.totalPercent / 100.0F;
                    } else {
                        remaining *= (float)(count - unsetColumns) / count;
                    }
                }

                float carry = 0.0F;

                for(int i = 0; i < count; ++i) {
                    TableCellBorders.WidthUnit unit = CSSTableView.this.cssSupport.unitAt(i);
                    if (unit != null) {
                        float width = unit.resolve(remaining, CSSTableView.this.cssSupport.totalPercent) + carry;
                        this.fixedWidths[i] = (int)Math.floor((double)width);
                        carry = width % (float)this.fixedWidths[i];
                    }
                }

                return;
            }

            // No column declares a width, so requirements alone decide.
            this.fixedWidths = null;
        }

        /**
         * Called by layoutColumns before each distribution pass.
         */
        public void initialize(int[] offsets, int[] spans, int targetSpan) {
            this.offsets = offsets;
            this.spans = spans;
            this.computeFixedWidths(targetSpan);
        }

        /**
         * One entry per grid column.
         */
        public int getCount() {
            return CSSTableView.this.columnRequirements.length;
        }

        public void setIndex(int index) {
            this.currentIndex = index;
        }

        public void setOffset(int offset) {
            this.offsets[this.currentIndex] = offset;
        }

        public int getLength() {
            return this.offsets[this.currentIndex];
        }

        public void setLength(int span) {
            this.spans[this.currentIndex] = span;
        }

        public int getSpanSize() {
            return this.spans[this.currentIndex];
        }

        /**
         * A non-zero fixed width, raised to the column minimum if smaller, serves as minimum,
         * preferred and maximum alike, so that column keeps one width. A fixed 120 with minimum
         * 150 gives 150.
         */
        public float getMinimum(float parentSpan) {
            return this.fixedWidths != null && this.fixedWidths[this.currentIndex] != 0 ? (float)Math.max(this.fixedWidths[this.currentIndex], CSSTableView.this.columnRequirements[this.currentIndex].minimum) : (float)CSSTableView.this.columnRequirements[this.currentIndex].minimum;
        }

        public float getPreferred(float parentSpan) {
            return this.fixedWidths != null && this.fixedWidths[this.currentIndex] != 0 ? (float)Math.max(this.fixedWidths[this.currentIndex], CSSTableView.this.columnRequirements[this.currentIndex].minimum) : (float)CSSTableView.this.columnRequirements[this.currentIndex].preferred;
        }

        public float getMaximum(float parentSpan) {
            return this.fixedWidths != null && this.fixedWidths[this.currentIndex] != 0 ? (float)Math.max(this.fixedWidths[this.currentIndex], CSSTableView.this.columnRequirements[this.currentIndex].minimum) : (float)CSSTableView.this.columnRequirements[this.currentIndex].maximum;
        }

        public float getPreferredSpan2() {
            return (float)CSSTableView.this.cellSpacing;
        }

        public float getMinimumSpan() {
            return (float)CSSTableView.this.cellSpacing;
        }
    }

    /**
     * Column group covering columns firstColumn to firstColumn + columnCount - 1 across all rows;
     * its CSS width unit is set by CSSTableSupport.measureColumns.
     */
    public class ColumnGroupView extends XmlBoxView implements TableRange, CSSTableView.StyledColumnView {
        /**
         * Both set by collectColumns from the columns collected beneath the group.
         */
        int firstColumn;
        int columnCount;
        TableCellBorders.WidthUnit widthUnit;

        public ColumnGroupView(Element element) {
            super(element, 0);
            System.err.println("ColumnGroupView " + element);
        }

        /**
         * Children are made through the table's factory method, so nested columns become
         * ColumnView.
         */
        protected void createChildViews(ViewFactory factory) {
            Element element = this.getElement();
            int count = element.getElementCount();
            if (count > 0) {
                Vector children = new Vector();

                for(int i = 0; i < count; ++i) {
                    CSSTableView.this.addChildView(element.getElement(i), children);
                }

                View[] views = new View[children.size()];
                children.copyInto(views);
                this.replace(0, 0, views);
            }

        }

        protected void forwardChangedUpdate(DocumentEvent event, ViewFactory factory) {
            CSSTableView.this.forwardChangedUpdate(this, event, factory);
        }

        public int getFirstColumn() {
            return this.firstColumn;
        }

        /**
         * An empty group still reports one column: firstColumn 3 with count 0 ends at 3.
         */
        public int getLastColumn() {
            return this.firstColumn + Math.max(1, this.columnCount) - 1;
        }

        public int getFirstRow() {
            return 0;
        }

        /**
         * With no rows the range still ends at row 0.
         */
        public int getLastRow() {
            return Math.max(1, CSSTableView.this.getRowCount()) - 1;
        }

        public void setWidthUnit(TableCellBorders.WidthUnit widthUnit) {
            this.widthUnit = widthUnit;
        }

        public TableCellBorders.WidthUnit getWidthUnit() {
            return this.widthUnit;
        }
    }

    /**
     * One column or column spec; columnIndex is its position in the table's columnViews.
     */
    public class ColumnView extends XMLBaseView implements TableRange, CSSTableView.StyledColumnView {
        int columnIndex;
        /**
         * Set by CSS measuring, or parsed from colwidth by CALS measuring.
         */
        TableCellBorders.WidthUnit widthUnit;

        public ColumnView(Element element) {
            super(element);
        }

        public void setWidthUnit(TableCellBorders.WidthUnit widthUnit) {
            this.widthUnit = widthUnit;
        }

        public TableCellBorders.WidthUnit getWidthUnit() {
            return this.widthUnit;
        }

        public int getFirstColumn() {
            return this.columnIndex;
        }

        public int getFirstRow() {
            return 0;
        }

        public int getLastColumn() {
            return this.columnIndex;
        }

        public int getLastRow() {
            return Math.max(1, CSSTableView.this.getRowCount()) - 1;
        }

        /**
         * Reports -1 for every request, so no visual position lies inside a column view.
         */
        public int getNextVisualPositionFrom(int pos, Position.Bias bias, Shape allocation, int direction, Position.Bias[] biasReturn) throws BadLocationException {
            return -1;
        }

        /**
         * An attribute change on the column element invalidates the grid and makes every row and
         * row group re-measure and restyle its cells, since column attributes feed widths and cell
         * placement.
         */
        public void editUpdate(XtendedMultipleEvent event, Shape allocation, ViewFactory factory) {
            if (event.hasChangedAttributes(this.getElement())) {
                CSSTableView.this.invalidateGrid();

                for(int i = 0; i < CSSTableView.this.getViewCount(); ++i) {
                    View child = CSSTableView.this.getView(i);
                    if (child instanceof CSSTableView.RowView || child instanceof CSSTableView.RowGroupView) {
                        child.preferenceChanged(null, true, true);
                        CSSTableView.this.invalidateCellStyles(child);
                    }
                }
            }
        }

        public String debugPrint() {
            return "ColumnView [columnIndex=" + this.columnIndex + "]";
        }
    }

    /**
     * Groups rows inside the table; firstRow and rowCount give its range in the table's row list.
     */
    public class RowGroupView extends XmlBoxView implements TableRange {
        /**
         * The group's own iterator, bound to its children.
         */
        RowIterator rowIterator;
        int firstRow;
        int rowCount;

        public RowGroupView(Element element) {
            super(element, 1);
            this.rowIterator = CSSTableView.this.createRowIterator(this);
        }

        /**
         * The grid is rebuilt before the inherited request check.
         */
        public void checkRequests() {
            CSSTableView.this.buildGrid();
            super.checkRequests();
        }

        protected void createChildViews(ViewFactory factory) {
            Element element = this.getElement();
            int count = element.getElementCount();
            if (count > 0) {
                Vector children = new Vector();

                for(int i = 0; i < count; ++i) {
                    CSSTableView.this.addChildView(element.getElement(i), children);
                }

                View[] views = new View[children.size()];
                children.copyInto(views);
                this.replace(0, 0, views);
            }

        }

        protected void forwardChangedUpdate(DocumentEvent event, ViewFactory factory) {
            CSSTableView.this.forwardChangedUpdate(this, event, factory);
        }

        /**
         * Unlike the table's version, this replaces even when nothing was added or removed.
         */
        protected void updateLogicalChildren(DocumentEvent.ElementChange change, ViewFactory factory) {
            Element[] removed = change.getChildrenRemoved();
            Element[] added = change.getChildrenAdded();
            Vector children = new Vector();

            for(int i = 0; i < added.length; ++i) {
                CSSTableView.this.addChildView(added[i], children);
            }

            View[] views = new View[children.size()];
            children.copyInto(views);
            this.replace(change.getIndex(), removed.length, views);
        }

        protected boolean isViewAppropriate(Element element, View view, ViewFactory factory) {
            return CSSTableView.this.isAppropriateView(element, view);
        }

        protected void replaceLogicalView(int index, Element element, ViewFactory factory) {
            View view = CSSTableView.this.createChildView(element);
            this.replaceLogicalViews(index, 1, view != null ? new View[]{view} : CompositeView.EMPTY_VIEWS);
        }

        /**
         * Takes the table's width request when the incoming requirements still have a zero minimum
         * and the table has one, so the group spans the table's width; otherwise the requirements
         * pass through unchanged.
         */
        protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements requirements) {
            if (requirements == null) {
                requirements = SizeRequirementsPool.acquire();
            }

            if (requirements.minimum == 0 && CSSTableView.this.xRequest != null) {
                SizeRequirements tableRequest = CSSTableView.this.xRequest;
                requirements.minimum = tableRequest.minimum;
                requirements.maximum = tableRequest.maximum;
                requirements.preferred = tableRequest.preferred;
                requirements.alignment = tableRequest.alignment;
            }

            return requirements;
        }

        /**
         * Stores a copy in the group's own xRequest, acquiring it from the pool on first use.
         */
        private void copyRequirements(SizeRequirements requirements) {
            if (this.xRequest == null) {
                this.xRequest = SizeRequirementsPool.acquire();
            }

            this.xRequest.alignment = requirements.alignment;
            this.xRequest.minimum = requirements.minimum;
            this.xRequest.maximum = requirements.maximum;
            this.xRequest.preferred = requirements.preferred;
        }

        /**
         * Heights are computed as for the table, with this group's rows and overflow.
         */
        protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements requirements) {
            this.rowIterator.prepareExtraSpans();
            SizeRequirements result = TextViewDrawing.computeRequirements(this.rowIterator, requirements);
            result.maximum = result.preferred;
            return result;
        }

        protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
            this.rowIterator.setStorage(offsets, spans);
            TextViewDrawing.adjustSpans(this.rowIterator, targetSpan);
        }

        /**
         * Earlier rows of this group that hold multi-row cells re-measure their height, because
         * their overflow may be spread onto the changed rows; the walk stops at a nested group.
         * The table grid is invalidated in every case.
         */
        public void replace(int offset, int length, View[] views) {
            super.replace(offset, length, views);
            if (CSSTableView.this.hasMultiRowCells) {
                for(int i = offset - 1; i >= 0; --i) {
                    View child = this.getView(i);
                    if (child instanceof CSSTableView.RowView) {
                        if (((CSSTableView.RowView)child).hasMultiRowCells) {
                            child.preferenceChanged(null, false, true);
                        }
                    } else if (child instanceof CSSTableView.RowGroupView) {
                        break;
                    }
                }
            }

            CSSTableView.this.invalidateGrid();
        }

        public int getFirstColumn() {
            return 0;
        }

        public int getFirstRow() {
            return this.firstRow;
        }

        public int getLastColumn() {
            return 0;
        }

        /**
         * Ends at least one row after firstRow even when the group is empty.
         */
        public int getLastRow() {
            return this.firstRow + Math.max(this.rowCount, 1) - 1;
        }

        /**
         * Same hit test as the table's, scoped to this group's children and updating alloc in
         * place.
         */
        public View getViewAtPoint(int x, int y, Rectangle alloc) {
            Rectangle childAlloc = alloc;
            Rectangle bounds = alloc.getBounds();
            int count = this.getViewCount();
            if (count == 0) {
                return this;
            } else if (y < bounds.y + this.getOffset(Y_AXIS, 0)) {
                this.childAllocation(0, childAlloc);
                return this.getView(0);
            } else {
                for(int i = 0; i < count; ++i) {
                    if (y >= bounds.y + this.getOffset(Y_AXIS, i)) {
                        childAlloc.setBounds(bounds);
                        this.childAllocation(i, childAlloc);
                        View child = this.getView(i);
                        if (child instanceof CSSTableView.RowView) {
                            if (((CSSTableView.RowView)child).isViewInThere(x, y, childAlloc)) {
                                return child;
                            }
                        } else if (child instanceof CSSTableView.RowGroupView && y <= bounds.y + this.getOffset(Y_AXIS, i) + this.getSpan(Y_AXIS, i) && ((CSSTableView.RowGroupView)child).isViewInThere(x, y, childAlloc)) {
                            return child;
                        }
                    }
                }

                childAlloc.setBounds(bounds);
                this.childAllocation(count - 1, childAlloc);
                return this.getView(count - 1);
            }
        }

        public View getViewAtPoint(Point point, Rectangle alloc) {
            View view = this.getViewAtPoint(point.x, point.y, alloc);
            if (view instanceof TreeViewLayout) {
                return ((TreeViewLayout)view).getViewAtPoint(point, alloc);
            } else {
                return view;
            }
        }

        /**
         * True only when the point lies in a cell box of one of the group's rows, directly or
         * through a nested group; positions are measured from the group's inside allocation.
         */
        public boolean isViewInThere(int x, int y, Rectangle alloc) {
            int count = this.getViewCount();
            if (count == 0) {
                return false;
            } else {
                int top = this.getInsideAllocation(alloc).y;
                if (y < top + this.getOffset(Y_AXIS, 0)) {
                    return false;
                } else {
                    for(int i = 0; i < count; ++i) {
                        Rectangle childAlloc = this.getInsideAllocation(alloc);
                        if (y >= top + this.getOffset(Y_AXIS, i)) {
                            this.childAllocation(i, childAlloc);
                            View child = this.getView(i);
                            if (child instanceof CSSTableView.RowView) {
                                if (((CSSTableView.RowView)child).isViewInThere(x, y, childAlloc)) {
                                    return true;
                                }
                            } else if (child instanceof CSSTableView.RowGroupView && y <= top + this.getOffset(Y_AXIS, i) + this.getSpan(Y_AXIS, i) && ((CSSTableView.RowGroupView)child).isViewInThere(x, y, childAlloc)) {
                                return true;
                            }
                        }
                    }

                    return false;
                }
            }
        }

        public String debugPrint() {
            return "CSSTableView.RowGroupView[" + "] {" + super.debugPrint() + "}";
        }
    }

    /**
     * One table row laid out horizontally, with its cells placed on the column positions computed
     * by the table.
     */
    public class RowView extends XmlBoxView implements TableRange {
        /**
         * Occupancy by column: slots covered by spanning cells from this or earlier rows, filled
         * by buildGrid through placeCell; the origin slot of a cell is not stored here.
         */
        Vector cells;
        int rowIndex;
        boolean hasMultiRowCells;
        /**
         * True when the row was created to wrap an element that is not a table row.
         */
        boolean isAnonymous;

        public RowView(Element element) {
            super(element, 0);
            this.cells = new Vector();
        }

        public RowView(Element element, boolean isAnonymous) {
            this(element);
            this.isAnonymous = isAnonymous;
        }

        /**
         * The grid is rebuilt before the inherited request check.
         */
        public void checkRequests() {
            CSSTableView.this.buildGrid();
            super.checkRequests();
        }

        /**
         * Every child element becomes a CellView through this row's createChildView.
         */
        protected void createChildViews(ViewFactory factory) {
            Element element = this.getElement();
            int count = element.getElementCount();
            if (count > 0) {
                Vector children = new Vector();

                for(int i = 0; i < count; ++i) {
                    this.addChildView(element.getElement(i), children);
                }

                View[] views = new View[children.size()];
                children.copyInto(views);
                this.replace(0, 0, views);
            }

        }

        protected boolean isViewAppropriate(Element element, View view, ViewFactory factory) {
            return this.isAppropriateView(element, view);
        }

        protected void replaceLogicalView(int index, Element element, ViewFactory factory) {
            View view = this.createChildView(element);
            this.replaceLogicalViews(index, 1, view != null ? new View[]{view} : CompositeView.EMPTY_VIEWS);
        }

        /**
         * Same scheme as the table's forwardChangedUpdate; anonymous cells never count as
         * appropriate, so they are recreated on each change.
         */
        protected void forwardChangedUpdate(DocumentEvent event, ViewFactory factory) {
            for(int i = 0; i < this.getViewCount(); ++i) {
                View child = this.getView(i);
                boolean needsReplacement = false;
                if (!this.isAppropriateView(child.getElement(), child)) {
                    needsReplacement = true;
                }

                if (!needsReplacement) {
                    child.changedUpdate(event, null, factory);
                } else {
                    View replacement = this.createChildView(child.getElement());
                    if (replacement != null) {
                        this.replace(i, 1, new View[]{replacement});
                    } else {
                        this.replace(i, 1, new View[0]);
                    }
                }
            }

        }

        /**
         * Moves the caret up or down into this row. A position inside a composite child is handed
         * to that child, and one inside any other child gives -1. Otherwise the target x is the
         * caret's magic position or, without one, the x of the current position.
         */
        protected int getNextNorthSouthVisualPositionFrom(int pos, Position.Bias bias, Shape allocation, int direction, Position.Bias[] biasReturn) throws BadLocationException {
            if (this.getViewCount() <= 0) {
                return pos;
            } else {
                Rectangle alloc = this.getInsideAllocation(allocation);
                Object position = null;
                if (pos != -1) {
                    int index = this.getViewIndexForOffset(pos);
                    if (index != -1) {
                        if (!(this.getView(index) instanceof CompositeView)) {
                            return -1;
                        }

                        this.childAllocation(index, alloc);
                        return this.getView(index).getNextVisualPositionFrom(pos, bias, alloc, direction, biasReturn);
                    }
                }

                // An empty row entered from outside offers no position.
                if (pos == -1 && this.getEndOffset() == this.getStartOffset()) {
                    return -1;
                } else {
                    JTextComponent container = (JTextComponent)this.getContainer();
                    if (container == null) {
                        return -1;
                    } else {
                        Caret caret = container.getCaret();
                        Point magic = caret != null ? caret.getMagicCaretPosition() : null;
                        if (magic == null && pos == -1) {
                            return -1;
                        } else {
                            int x;
                            if (magic == null) {
                                Shape shape = container.getUI().modelToView(container, pos >= 0 ? pos : this.getStartOffset(), bias);
                                x = shape == null ? 0 : shape.getBounds().x;
                            } else {
                                x = magic.x;
                            }

                            // Direction 1 is SwingConstants.NORTH: moving up enters the row from
                            // below, so the probe sits one pixel above the bottom edge; other
                            // directions probe one pixel below the top.
                            int y = direction == 1 ? alloc.y + alloc.height - 1 : alloc.y + 1;
                            if (!this.isViewInThereInside(x, y, alloc)) {
                                return -1;
                            } else {
                                // A composite child under the probe is asked for its entry
                                // position and falls back to its start offset; otherwise the text
                                // offset nearest to x is used.
                                View target = this.getViewAtPoint(x, y, alloc);
                                if (target instanceof CompositeView) {
                                    int index;
                                    for(index = 0; index < this.getViewCount() && this.getView(index) != target; ++index) {
                                    }

                                    this.childAllocation(index, alloc);
                                    int next = target.getNextVisualPositionFrom(-1, bias, alloc, direction, biasReturn);
                                    if (next != -1) {
                                        return next;
                                    } else {
                                        return target.getStartOffset();
                                    }
                                } else {
                                    return this.getClosestPositionTo(biasReturn, x);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Scans the text-bearing children in order and returns the first offset whose on-screen x
         * reaches x. With characters at x 30, 40 and 50 and x = 45, the third is returned. With no
         * such offset the result is the last offset of the last text child, or -1 if no child has
         * text.
         */
        protected int getClosestPositionTo(Position.Bias[] biasReturn, int x) throws BadLocationException {
            JTextComponent container = (JTextComponent)this.getContainer();
            this.getDocument();
            int offset = -1;
            biasReturn[0] = Position.Bias.Forward;
            int count = this.getViewCount();

            for(int i = 0; i < count; ++i) {
                View child = this.getView(i);
                if (((XMLView)child).hasText()) {
                    offset = child.getStartOffset();
                    int end = child.getEndOffset();

                    while(offset < end) {
                        if (container.modelToView(offset).getBounds().x >= x) {
                            return offset;
                        }

                        ++offset;
                    }

                    --offset;
                }
            }

            return offset;
        }

        private void addChildView(Element element, Vector children) {
            View view = this.createChildView(element);
            if (view != null) {
                children.addElement(view);
            }

        }

        /**
         * Real table-cell elements get a normal CellView, anything else an anonymous one.
         */
        private View createChildView(Element element) {
            return ((XmlElement)element).getAttribute(EditableStyleSheet.Display) == CSS2Properties.DisplayValues.TableCell ? new CellView(element) : new CellView(element, true);
        }

        private boolean isAppropriateView(Element element, View view) {
            return ((XmlElement)element).getAttribute(EditableStyleSheet.Display) == CSS2Properties.DisplayValues.TableCell ? view instanceof CSSTableView.CellView : false;
        }

        protected void updateLogicalChildren(DocumentEvent.ElementChange change, ViewFactory factory) {
            Element[] removed = change.getChildrenRemoved();
            Element[] added = change.getChildrenAdded();
            Vector children = new Vector();

            for(int i = 0; i < added.length; ++i) {
                this.addChildView(added[i], children);
            }

            View[] views = new View[children.size()];
            children.copyInto(views);
            this.replace(change.getIndex(), removed.length, views);
        }

        /**
         * Called by collectRows before the grid is filled again.
         */
        void clearCells() {
            this.cells.removeAllElements();
        }

        /**
         * The vector grows with null slots as needed: setting column 5 on an empty row leaves
         * columns 0 to 4 null.
         */
        void setCell(int column, View cell) {
            if (column >= this.cells.size()) {
                this.cells.setSize(column + 1);
            }

            this.cells.setElementAt(cell, column);
        }

        /**
         * Missing or null slots count as free.
         */
        boolean hasCellAt(int column) {
            return this.cells.size() > column && this.cells.elementAt(column) != null;
        }

        public int getFirstColumn() {
            return 0;
        }

        public int getFirstRow() {
            return this.rowIndex;
        }

        public int getLastColumn() {
            return 0;
        }

        public int getLastRow() {
            return this.rowIndex;
        }

        /**
         * Checks the occupancy slot first, so a cell spanning into this column is found. Otherwise
         * it scans the row's own cells by first column and stops at the first one past the column,
         * relying on cells being in column order.
         */
        CSSTableView.CellView getCellAt(int column) {
            if (this.hasCellAt(column)) {
                return (CSSTableView.CellView)this.cells.elementAt(column);
            } else {
                int count = this.getViewCount();

                for(int i = 0; i < count; ++i) {
                    CSSTableView.CellView cell = (CSSTableView.CellView)this.getView(i);
                    int firstColumn = cell.getFirstColumn();
                    if (firstColumn == column) {
                        return cell;
                    }

                    if (firstColumn > column) {
                        return null;
                    }
                }

                return null;
            }
        }

        /**
         * Linear search for this row among its parent's children; -1 when there is no real parent
         * or the row is not found.
         */
        int getIndexInParent() {
            if (!this.hasRealParent(this)) {
                return -1;
            } else {
                View parent = this.getParent();
                int count = parent.getViewCount();

                for(int i = 0; i < count; ++i) {
                    if (parent.getView(i) == this) {
                        return i;
                    }
                }

                return -1;
            }
        }

        /**
         * Span the parent box gave this row along axis, or 0 without a parent or index.
         */
        int spanInParent(int axis) {
            XmlBoxView parent = (XmlBoxView)this.getParent();
            int index = this.getIndexInParent();
            if (parent != null && index >= 0) {
                return parent.getSpan(axis, index);
            } else {
                return 0;
            }
        }

        /**
         * Offset the parent box gave this row along axis, or 0 without a parent or index.
         */
        int offsetInParent(int axis) {
            XmlBoxView parent = (XmlBoxView)this.getParent();
            int index = this.getIndexInParent();
            if (parent != null && index >= 0) {
                return parent.getOffset(axis, index);
            } else {
                return 0;
            }
        }

        /**
         * When the row's height changes and the table has multi-row cells, the nearest earlier row
         * holding such cells is marked too, since its cells' overflow is spread over the following
         * rows.
         */
        public void preferenceChanged(View child, boolean width, boolean height) {
            super.preferenceChanged(child, width, height);
            if (CSSTableView.this.hasMultiRowCells && height) {
                for(int row = this.rowIndex - 1; row >= 0; --row) {
                    CSSTableView.RowView rowView = CSSTableView.this.getRowView(row);
                    if (rowView.hasMultiRowCells) {
                        rowView.preferenceChanged(null, false, true);
                        break;
                    }
                }
            }

        }

        /**
         * After the row's own cells, repaints cells from the occupancy vector that belong to
         * another row, so cells spanning down from earlier rows are drawn over this one; the clip
         * test uses the row's whole allocation.
         */
        protected void paintChildren(Graphics graphics, Rectangle alloc) {
            super.paintChildren(graphics, alloc);
            int count = this.cells.size();
            Rectangle clip = graphics.getClipBounds();

            for(int i = 0; i < count; ++i) {
                CSSTableView.CellView cell = (CSSTableView.CellView)this.cells.elementAt(i);
                if (cell != null && cell.getParent() != this && (clip == null || alloc.intersects(clip))) {
                    cell.repaint(graphics);
                }
            }

        }

        /**
         * Any change to the row's cells invalidates the grid.
         */
        public void replace(int offset, int length, View[] views) {
            super.replace(offset, length, views);
            CSSTableView.this.invalidateGrid();
        }

        /**
         * Row height is the largest minimum and preferred height among cells covering only this
         * row. Cells covering several rows add only to the maximum and set hasMultiRowCells, and
         * RowIterator handles their extra height. Cells of 20 and 30 plus a two-row cell of 80
         * give a preferred height of 30.
         */
        protected SizeRequirements calculateMinorAxisRequirements(int axis, SizeRequirements requirements) {
            long minimum = 0L;
            long preferred = 0L;
            long maximum = 0L;
            this.hasMultiRowCells = false;
            int cellCount = this.getCellViewCount();

            for(int i = 0; i < cellCount; ++i) {
                CSSTableView.CellView cell = this.getCellView(i);
                if (CSSTableView.this.getRowsOccupied(cell) > 1) {
                    this.hasMultiRowCells = true;
                    maximum = Math.max((int)cell.getMaximumSpan(axis), maximum);
                } else {
                    minimum = Math.max((int)cell.getMinimumSpan(axis), minimum);
                    preferred = Math.max((int)cell.getPreferredSpan(axis), preferred);
                    maximum = Math.max((int)cell.getMaximumSpan(axis), maximum);
                }
            }

            if (requirements == null) {
                requirements = SizeRequirementsPool.acquire();
            }

            requirements.preferred = (int)preferred;
            requirements.minimum = (int)minimum;
            requirements.maximum = (int)maximum;
            return requirements;
        }

        /**
         * Places cells horizontally from the table's columnOffsets and columnSpans, walking
         * columns as buildGrid does. A cell's width is the sum of the columns it covers, skipping
         * columns past the grid. The table's layoutMinorAxis must already have filled those
         * arrays.
         */
        protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
            CSSTableView.this.buildGrid();
            int column = 0;
            int cellCount = this.getCellViewCount();

            for(int i = 0; i < cellCount; ++i) {
                CSSTableView.CellView cell = this.getCellView(i);
                int cellColumn = CSSTableView.this.getCellColumn(cell);
                if (cellColumn > column) {
                    column = cellColumn;
                }

                while(this.hasCellAt(column)) {
                    ++column;
                }

                int columnsOccupied = CSSTableView.this.getColumnsOccupied(cell);
                spans[i] = CSSTableView.this.columnSpans[column];
                offsets[i] = CSSTableView.this.columnOffsets[column];
                if (columnsOccupied > 1) {
                    int columnCount = CSSTableView.this.columnSpans.length;

                    for(int j = 1; j < columnsOccupied; ++j) {
                        if (column + j < columnCount) {
                            spans[i] += CSSTableView.this.columnSpans[column + j];
                        }
                    }

                    column += columnsOccupied - 1;
                }

                ++column;
            }

        }

        /**
         * After the inherited vertical layout, a cell covering several rows gets the combined
         * height of those rows from getMultiRowSpan, clipped to the last row; a cell in row 2 with
         * morerows 1 spans rows 2 and 3.
         */
        protected void layoutMinorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
            super.layoutMinorAxis(targetSpan, axis, offsets, spans);
            int column = 0;
            int cellCount = this.getCellViewCount();

            for(int i = 0; i < cellCount; ++i) {
                CSSTableView.CellView cell = this.getCellView(i);
                int cellColumn = CSSTableView.this.getCellColumn(cell);
                if (cellColumn > column) {
                    column = cellColumn;
                }

                while(this.hasCellAt(column)) {
                    ++column;
                }

                int columnsOccupied = CSSTableView.this.getColumnsOccupied(cell);
                int rowsOccupied = CSSTableView.this.getRowsOccupied(cell);
                if (rowsOccupied > 1) {
                    int firstRow = this.rowIndex;
                    int lastRow = Math.min(this.rowIndex + rowsOccupied - 1, CSSTableView.this.getRowCount() - 1);
                    spans[i] = CSSTableView.this.getMultiRowSpan(firstRow, lastRow);
                }

                if (columnsOccupied > 1) {
                    column += columnsOccupied - 1;
                }

                ++column;
            }

        }

        /**
         * Weight 1 on both axes lets the row be resized.
         */
        public int getResizeWeight(int axis) {
            return 1;
        }

        /**
         * Same lookup as the table's getViewForOffset, over this row's cells.
         */
        protected View getViewForOffset(int offset, Rectangle alloc) {
            int count = this.getViewCount();

            for(int i = 0; i < count; ++i) {
                View child = this.getView(i);
                int start = child.getStartOffset();
                int end = child.getEndOffset();
                if (offset >= start && offset < end) {
                    if (alloc != null) {
                        this.childAllocation(i, alloc);
                    }

                    return child;
                }
            }

            if (offset == this.getEndOffset()) {
                View last = this.getView(count - 1);
                if (alloc != null) {
                    this.childAllocation(count - 1, alloc);
                }

                return last;
            } else {
                return null;
            }
        }

        /**
         * Converts to the inside allocation before testing the cells.
         */
        public boolean isViewInThere(int x, int y, Rectangle alloc) {
            return this.isViewInThereInside(x, y, this.getInsideAllocation(alloc));
        }

        /**
         * True when the point lies inside some child's box on both axes, each box being half-open
         * at its far edges.
         */
        public boolean isViewInThereInside(int x, int y, Rectangle alloc) {
            int count = this.getViewCount();
            if (count == 0) {
                return false;
            } else if (y < alloc.y + this.getOffset(Y_AXIS, 0)) {
                return false;
            } else {
                for(int i = 0; i < count; ++i) {
                    if (y >= alloc.y + this.getOffset(Y_AXIS, i) && y < alloc.y + this.getOffset(Y_AXIS, i) + this.getSpan(Y_AXIS, i) && x >= alloc.x + this.getOffset(X_AXIS, i) && x < alloc.x + this.getOffset(X_AXIS, i) + this.getSpan(X_AXIS, i)) {
                        return true;
                    }
                }

                return false;
            }
        }

        /**
         * The check against this keeps the call from recursing into the row itself.
         */
        public View getViewAtPoint(Point point, Rectangle alloc) {
            View view = this.getViewAtPoint(point.x, point.y, alloc);
            if (view instanceof TreeViewLayout && view != this) {
                return ((TreeViewLayout)view).getViewAtPoint(point, alloc);
            } else {
                return view;
            }
        }

        /**
         * index counts only CellView children; null past the last cell.
         */
        public CSSTableView.CellView getCellView(int index) {
            int cellIndex = -1;
            int count = this.getViewCount();

            for(int i = 0; i < count; ++i) {
                View child = this.getView(i);
                if (child instanceof CSSTableView.CellView && ++cellIndex == index) {
                    return (CSSTableView.CellView)child;
                }
            }

            return null;
        }

        public int getCellViewCount() {
            int cellCount = 0;
            int count = this.getViewCount();

            for(int i = 0; i < count; ++i) {
                if (this.getView(i) instanceof CSSTableView.CellView) {
                    ++cellCount;
                }
            }

            return cellCount;
        }

        public String debugPrint() {
            return "CSSTableView.RowView[rowIndex: " + this.rowIndex + ", multiRowCells: " + this.hasMultiRowCells + "] {" + super.debugPrint() + "}";
        }
    }

    /**
     * A table cell laid out as a paragraph; buildGrid sets its grid position, and the row lays it
     * out on the table's columns.
     */
    class CellView extends XMLParagraphView implements TableRange {
        int rowIndex;
        int columnIndex;
        /**
         * Cleared on every style change and style update.
         */
        short bordersMask;
        boolean isAnonymous;

        public CellView(Element element) {
            super(element);
        }

        public CellView(Element element, boolean isAnonymous) {
            this(element);
            this.isAnonymous = isAnonymous;
        }

        protected void styleChanged() {
            super.styleChanged();
            this.bordersMask = 0;
        }

        /**
         * CALS cells also take horizontal alignment from TableCellBorders.getCALSAlign.
         */
        protected void updateStyle() {
            super.updateStyle();
            if (CSSTableView.this.isCalsModel()) {
                Value align = TableCellBorders.getCALSAlign(this);
                if (align != null) {
                    this.setJustification(align);
                }
            }

            this.bordersMask = 0;
        }

        /**
         * A transparent cell takes the first non-transparent background from its ancestors below
         * the table, such as its row and row group, and only then looks to its column.
         */
        protected Color setupBGColor() {
            Color color = super.setupBGColor();
            if (color == CSSColor.TransColor) {
                for(View parent = this.getParent(); color == CSSColor.TransColor && parent != CSSTableView.this && parent != null; parent = parent.getParent()) {
                    if (parent.getElement() instanceof XmlElement) {
                        color = this.getBackgroundColor((XmlElement)parent.getElement());
                    }
                }

                if (color != CSSColor.TransColor) {
                    return color;
                }

                // fall back to the column of the cell and its enclosing groups
                for(View column = CSSTableView.this.getCellColumnView(this); color == CSSColor.TransColor && column != CSSTableView.this && column != null; column = column.getParent()) {
                    if (column.getElement() instanceof XmlElement) {
                        color = this.getBackgroundColor((XmlElement)column.getElement());
                    }
                }
            }

            return color;
        }

        /**
         * Called by buildGrid before spans are measured.
         */
        void setGridPosition(int rowIndex, int columnIndex) {
            this.rowIndex = rowIndex;
            this.columnIndex = columnIndex;
        }

        public int getFirstColumn() {
            return this.columnIndex;
        }

        /**
         * Inclusive: a cell at column 2 covering 3 columns ends at column 4.
         */
        public int getLastColumn() {
            return this.columnIndex + CSSTableView.this.getColumnsOccupied(this) - 1;
        }

        public int getFirstRow() {
            return this.rowIndex;
        }

        /**
         * Inclusive, using the clipped row count.
         */
        public int getLastRow() {
            return this.rowIndex + CSSTableView.this.getRowsOccupied(this) - 1;
        }

        /**
         * Shifts the content along the major axis when it is shorter than the space given.
         * Vertical-align middle or no value centers it, bottom pushes it to the end, and any other
         * value leaves it at the start. With 100 available and 60 used, middle shifts by 20 and
         * bottom by 40.
         */
        protected void layoutMajorAxis(int targetSpan, int axis, int[] offsets, int[] spans) {
            super.layoutMajorAxis(targetSpan, axis, offsets, spans);
            int used = 0;
            int count = this.getViewCount();

            for(int i = 0; i < count; ++i) {
                used += spans[i];
            }

            int shift = 0;
            if (used < targetSpan) {
                Value align = (Value)this.getAttribute(CSS2Properties.VerticalAlign);
                if (align != null && align != CSS2Properties.VerticalAlignValues.Middle) {
                    if (align == CSS2Properties.VerticalAlignValues.Bottom) {
                        shift = targetSpan - used;
                    }
                } else {
                    shift = (targetSpan - used) / 2;
                }
            }

            if (shift != 0) {
                for(int i = 0; i < count; ++i) {
                    offsets[i] += shift;
                }

            }
        }

        /**
         * An unbounded maximum lets the cell accept any larger size offered to it.
         */
        protected SizeRequirements calculateMajorAxisRequirements(int axis, SizeRequirements requirements) {
            SizeRequirements result = super.calculateMajorAxisRequirements(axis, requirements);
            result.maximum = Integer.MAX_VALUE;
            return result;
        }

        /**
         * The grid comes first so positions are current, then the border refresh, which
         * re-measures the cell on change, then the inherited check.
         */
        public void checkRequests() {
            CSSTableView.this.buildGrid();
            this.updateIfChanged();
            super.checkRequests();
        }

        /**
         * Cells take no collapsing margins.
         */
        protected void setCollapsingMargins() {
        }

        /**
         * Cells keep borders and padding but no margins, so each inset is border plus padding on
         * that side.
         */
        protected void setBoxDimensions() {
            this.setHorizontalPadding();
            this.setVerticalPadding();
            this.setVerticalBorders();
            this.setHorizontalBorders();
            this.bottomMargin = 0;
            this.rightMargin = 0;
            this.leftMargin = 0;
            this.topMargin = 0;
            this.setInsets((short)(this.topMargin + this.topBorder + this.topPadding), (short)(this.leftMargin + this.leftBorder + this.leftPadding), (short)(this.bottomMargin + this.bottomBorder + this.bottomPadding), (short)(this.rightMargin + this.rightBorder + this.rightPadding));
        }

        private void updateIfChanged() {
            if (this.applyBorderChanges()) {
                this.preferenceChanged(null, true, true);
            }

        }

        /**
         * When TableCellBorders.refreshBorders reports a change, the insets are rebuilt from the
         * updated border fields with the same sums as setBoxDimensions, and true is returned.
         */
        private boolean applyBorderChanges() {
            if (TableCellBorders.refreshBorders(this)) {
                this.setInsets((short)(this.topMargin + this.topBorder + this.topPadding), (short)(this.leftMargin + this.leftBorder + this.leftPadding), (short)(this.bottomMargin + this.bottomBorder + this.bottomPadding), (short)(this.rightMargin + this.rightBorder + this.rightPadding));
                return true;
            } else {
                return false;
            }
        }

        public CSSTableView getTable() {
            return CSSTableView.this;
        }

        /**
         * For an element that is not an XmlEditorModel, its last child is taken as the cell
         * element.
         */
        XmlEditorModel getCellElement() {
            XmlElement element = (XmlElement)this.getElement();
            return element instanceof XmlEditorModel ? (XmlEditorModel)element : (XmlEditorModel)element.getLastChild();
        }

        /**
         * Attribute changes on the cell can change its spans, so the grid is invalidated and the
         * cell re-measured before the inherited update.
         */
        public void editUpdate(XtendedMultipleEvent event, Shape allocation, ViewFactory factory) {
            if (event.hasChangedAttributes(this.getElement())) {
                CSSTableView.this.invalidateGrid();
                this.preferenceChanged(null, true, true);
            }

            super.editUpdate(event, allocation, factory);
        }

        public String debugPrint() {
            return "CSSTableView.CellView[row: " + this.rowIndex + ", col: " + this.columnIndex + ", rowspan: " + CSSTableView.this.getRowsOccupied(this) + ", colspan: " + CSSTableView.this.getColumnsOccupied(this) + ", bordersMask: " + this.bordersMask + "] {" + super.debugPrint() + "}";
        }
    }

    /**
     * Shared by ColumnView and ColumnGroupView, so CSSTableSupport can hold either as the source
     * of a grid column's width.
     */
    interface StyledColumnView {

        void setWidthUnit(TableCellBorders.WidthUnit widthUnit);

        TableCellBorders.WidthUnit getWidthUnit();

        Element getElement();
    }

    /**
     * Tracks CSS column widths: columnUnits has one entry per declared grid column, holding the
     * column or group view that declares it, and the totals sum the fixed and relative parts of
     * all declared widths.
     */
    class CSSTableSupport {
        Vector columnUnits;
        float totalFixed;
        float totalPercent;

        CSSTableSupport() {
            this.columnUnits = new Vector();
        }

        /**
         * Rebuilds the per-column list from the table's direct children, then reads the CSS width
         * once per run of identical entries, since such entries share one declaring view.
         */
        void measureColumns() {
            this.totalPercent = 0.0F;
            this.totalFixed = 0.0F;
            this.columnUnits.setSize(0);

            for(int i = 0; i < CSSTableView.this.getViewCount(); ++i) {
                this.countSpan(CSSTableView.this.getView(i));
            }

            CSSTableView.StyledColumnView previous = null;

            for(int i = 0; i < this.columnUnits.size(); ++i) {
                CSSTableView.StyledColumnView column = (CSSTableView.StyledColumnView)this.columnUnits.elementAt(i);
                if (column != previous) {
                    previous = column;
                    Value width = (Value)((XmlEditorModel)column.getElement()).getAttribute(CSS2Properties.Width);
                    // A width other than auto gives the view a unit and adds to the totals;
                    // otherwise the unit is cleared.
                    if (width != null && width != CSS2Properties.WidthValues.Auto) {
                        TableCellBorders.WidthUnit unit = TableCellBorders.getWidth(width);
                        column.setWidthUnit(unit);
                        this.totalFixed += unit.fixedPart;
                        this.totalPercent += unit.relativePart;
                    } else {
                        column.setWidthUnit(null);
                    }
                }
            }

        }

        /**
         * Returns how many grid columns a view declares. A group counts the columns of its
         * children, or itself through its span attribute when its children add none. Other views
         * count 0.
         */
        int countSpan(View view) {
            if (view instanceof CSSTableView.ColumnGroupView) {
                int span = 0;

                for(int i = 0; i < view.getViewCount(); ++i) {
                    span += this.countSpan(view.getView(i));
                }

                if (span == 0) {
                    return this.addColumnUnits(view);
                }

                return span;
            } else {
                return view instanceof CSSTableView.ColumnView ? this.addColumnUnits(view) : 0;
            }
        }

        /**
         * Adds one entry per spanned column. span defaults to 1, an unparsable value keeps 1, and
         * 0 or a negative span adds nothing.
         */
        int addColumnUnits(View view) {
            String spanValue = ((XmlEditorModel)view.getElement()).getAttributeValue("span");
            int span = 1;
            if (spanValue != null) {
                try {
                    span = Integer.parseInt(spanValue);
                } catch (NumberFormatException e) {
                }
            }

            for(int i = 0; i < span; ++i) {
                this.columnUnits.addElement(view);
            }

            return span;
        }

        void countUnsetColumns() {
            int unsetColumns = 0;

            for(int i = 0; i < this.columnUnits.size(); ++i) {
                if (((CSSTableView.StyledColumnView)this.columnUnits.elementAt(i)).getWidthUnit() == null) {
                    ++unsetColumns;
                }
            }

            int extraColumns = CSSTableView.this.columnRequirements.length - this.columnUnits.size();
            if (extraColumns > 0) {
                int totalUnset = unsetColumns + extraColumns;
            }

        }

        /**
         * null past the declared columns or for a column without a width.
         */
        TableCellBorders.WidthUnit unitAt(int column) {
            if (column >= this.columnUnits.size()) {
                return null;
            } else {
                CSSTableView.StyledColumnView view = (CSSTableView.StyledColumnView)this.columnUnits.elementAt(column);
                return view != null ? view.getWidthUnit() : null;
            }
        }

        // Yields one entry per run of columns sharing a width, or null for a column without one.
        Enumeration enumerateUnits() {
            // Consecutive entries from the same view form one run. Entries [A, A, B, C] with
            // widths on A and C but not B yield (A, 2), null, (C, 1). Asking past the end throws
            // NoSuchElementException.
            return new Enumeration() {
                int index = 0;

                public boolean hasMoreElements() {
                    return this.index < CSSTableSupport.this.columnUnits.size();
                }

                public Object nextElement() {
                    if (this.index >= CSSTableSupport.this.columnUnits.size()) {
                        throw new NoSuchElementException();
                    } else {
                        CSSTableView.StyledColumnView view = (CSSTableView.StyledColumnView)CSSTableSupport.this.columnUnits.elementAt(this.index);
                        TableCellBorders.WidthUnit unit = view != null ? view.getWidthUnit() : null;
                        if (unit == null) {
                            ++this.index;
                            return null;
                        } else {
                            int span;
                            for(span = 1; ++this.index < CSSTableSupport.this.columnUnits.size() && CSSTableSupport.this.columnUnits.elementAt(this.index) == view; ++span) {
                            }

                            return new CSSWidthUnit(unit, span);
                        }
                    }
                }
            };
        }

        /**
         * span may be clipped in place by adjustColumnWidths.
         */
        class CSSWidthUnit {
            int span;
            TableCellBorders.WidthUnit widthUnit;

            CSSWidthUnit(TableCellBorders.WidthUnit widthUnit, int span) {
                this.span = span;
                this.widthUnit = widthUnit;
            }
        }
    }

    /**
     * Tracks CALS column specs. columns is indexed by column number minus one, with skipped
     * numbers left null; namedColumns maps each colname to its first spec; the totals sum the
     * fixed and relative parts of all colwidth values.
     */
    class CALSTableSupport {
        Vector columns;
        Hashtable namedColumns;
        float totalFixed;
        float totalPercent;

        CALSTableSupport() {
            this.columns = new Vector();
            this.namedColumns = new Hashtable();
        }

        /**
         * Rebuilds from columnViews, numbering specs as getCellColumn does.
         */
        void measureColumns() {
            this.totalPercent = 0.0F;
            this.totalFixed = 0.0F;
            this.columns.setSize(0);
            this.namedColumns.clear();
            int columnNumber = 0;

            for(int i = 0; i < CSSTableView.this.columnViews.size(); ++i) {
                CSSTableView.ColumnView columnView = (CSSTableView.ColumnView)CSSTableView.this.columnViews.elementAt(i);
                XmlEditorModel element = (XmlEditorModel)columnView.getElement();
                int explicitNumber = CSSTableView.this.getIntAttribute("colnum", element, -1);
                // Each skipped number adds 1 to totalPercent: colnum 4 after column 1 skips 2 and
                // 3 and adds 2.
                if (explicitNumber > ++columnNumber) {
                    this.totalPercent += (float)(explicitNumber - columnNumber);
                    columnNumber = explicitNumber;
                }

                // Grows the list so index columnNumber - 1 exists; skipped numbers stay null.
                if (columnNumber >= this.columns.size()) {
                    this.columns.setSize(columnNumber);
                }

                this.columns.setElementAt(columnView, columnNumber - 1);
                String name = element.getAttributeValue("colname");
                // The first spec with a given name keeps it.
                if (name != null && !this.namedColumns.containsKey(name)) {
                    this.namedColumns.put(name, columnView);
                }

                // Every spec gets a parsed width unit, whose parts are added to the totals.
                columnView.widthUnit = TableCellBorders.parseWidth(element.getAttributeValue("colwidth"));
                this.totalFixed += columnView.widthUnit.fixedPart;
                this.totalPercent += columnView.widthUnit.relativePart;
            }

        }

        /**
         * Grid columns beyond the specs each add 1 to totalPercent: 5 grid columns against 3 specs
         * add 2.
         */
        void addUnusedColumns() {
            int unused = CSSTableView.this.columnRequirements.length - this.columns.size();
            if (unused > 0) {
                this.totalPercent += (float)unused;
            }

        }

        /**
         * Width unit for a 0-based column; TableCellBorders.DEFAULT_WIDTH for columns beyond the
         * specs or at skipped numbers.
         */
        TableCellBorders.WidthUnit unitAt(int column) {
            if (column >= this.columns.size()) {
                return TableCellBorders.DEFAULT_WIDTH;
            } else {
                CSSTableView.ColumnView columnView = (CSSTableView.ColumnView)this.columns.elementAt(column);
                if (columnView == null) {
                    return TableCellBorders.DEFAULT_WIDTH;
                } else {
                    return columnView.widthUnit;
                }
            }
        }
    }
}
