/*
 * Table base class whose cell renderers call the subclass's prepareRenderer before drawing each
 * cell, so the subclass can choose colours and a tooltip for that one cell. prepareRenderer works
 * through shared table state. It sets useColors, backgroundColor and foregroundColor, which the
 * renderers then read back. It also sets whatever getToolTip returns, which is copied onto the
 * rendered component. getDefaultRenderer builds one renderer per column class on first use and
 * caches it. The renderer is a plain, number, decimal, date, icon or checkbox renderer.
 */
package com.zalbenix.ui;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public abstract class ColoredTable extends JTable
{

    /**
     * Maps a column class to the renderer built for it, and only getDefaultRenderer fills it.
     */
    Hashtable rendererCache;
    /**
     * Every renderer reads this while it draws. When it is false, the renderers fall back to their
     * usual colours and the two colour fields are ignored.
     */
    boolean useColors;
    Color backgroundColor;
    Color foregroundColor;

    public ColoredTable()
    {
        rendererCache = new Hashtable();
        useColors = false;
    }

    public ColoredTable(TableModel tablemodel)
    {
        super(tablemodel);
        rendererCache = new Hashtable();
        useColors = false;
    }

    /**
     * Runs first in each renderer's getTableCellRendererComponent, before any colour or tooltip is
     * read, so an implementation can set useColors, the colour fields and the tooltip for exactly
     * the cell being drawn.
     */
    public abstract void prepareRenderer(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column);

    public void setUseColors(boolean useColors)
    {
        this.useColors = useColors;
    }

    public Color getBackgroundColor()
    {
        return backgroundColor;
    }

    public void setBackgroundColor(Color color)
    {
        backgroundColor = color;
    }

    public Color getForegroundColor()
    {
        return foregroundColor;
    }

    public void setForegroundColor(Color color)
    {
        foregroundColor = color;
    }

    /**
     * ColoredTableCellRenderer reads this after prepareRenderer has run for the cell.
     */
    public String getToolTip()
    {
        return getToolTipText();
    }

    /**
     * Plain text renderer. While useColors is on, its getBackground and getForeground overrides
     * report the table's colour fields, replacing whatever DefaultTableCellRenderer chose,
     * selection colours included.
     */
    class ColoredTableCellRenderer extends DefaultTableCellRenderer
    {

        ColoredTable colorTable;
        private final ColoredTable outerTable;

        public ColoredTableCellRenderer(ColoredTable coloredTable)
        {
            super();
            // getDefaultRenderer always passes this, so there colorTable and outerTable name the
            // same table.
            outerTable = ColoredTable.this;
            colorTable = coloredTable;
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            colorTable.prepareRenderer(table, value, isSelected, hasFocus, row, column);
            String toolTip = outerTable.getToolTip();
            Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            if(component instanceof JComponent)
            {
                // One renderer instance draws many cells, so an empty tooltip is set to null
                // rather than skipped; otherwise the previous cell's tooltip would stay on the
                // component.
                if(toolTip != null && toolTip.length() > 0)
                    ((JComponent)component).setToolTipText(toolTip);
                else
                    ((JComponent)component).setToolTipText(null);
            }
            return component;
        }

        public Color getBackground()
        {
            // The null check covers any call made while the superclass constructor runs, before
            // colorTable is assigned.
            if(colorTable != null && colorTable.useColors)
                return colorTable.getBackgroundColor();
            else
                return super.getBackground();
        }

        public Color getForeground()
        {
            if(colorTable != null && colorTable.useColors)
                return colorTable.getForegroundColor();
            else
                return super.getForeground();
        }
    }

    class NumberRenderer extends ColoredTableCellRenderer
    {

        private final ColoredTable outerTable;

        public NumberRenderer(ColoredTable coloredTable)
        {
            super(coloredTable);
            outerTable = ColoredTable.this;
            // Numbers are right-aligned.
            setHorizontalAlignment(SwingConstants.RIGHT);
        }
    }

    class DoubleRenderer extends NumberRenderer
    {

        /**
         * Created on the first cell with the default locale, then reused for every later cell.
         */
        NumberFormat numberFormat;
        private final ColoredTable outerTable;

        public DoubleRenderer(ColoredTable coloredTable)
        {
            super(coloredTable);
            outerTable = ColoredTable.this;
        }

        public void setValue(Object value)
        {
            if(numberFormat == null)
                numberFormat = NumberFormat.getInstance();
            // A null cell shows empty text.
            setText(value != null ? numberFormat.format(value) : "");
        }
    }

    class DateRenderer extends ColoredTableCellRenderer
    {

        DateFormat dateFormat;
        private final ColoredTable outerTable;

        public DateRenderer(ColoredTable coloredTable)
        {
            super(coloredTable);
            outerTable = ColoredTable.this;
        }

        public void setValue(Object value)
        {
            // Gives the date only, with no time of day, in the default style and locale.
            if(dateFormat == null)
                dateFormat = DateFormat.getDateInstance();
            setText(value != null ? dateFormat.format(value) : "");
        }
    }

    class IconRenderer extends ColoredTableCellRenderer
    {

        private final ColoredTable outerTable;

        public IconRenderer(ColoredTable coloredTable)
        {
            super(coloredTable);
            outerTable = ColoredTable.this;
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public void setValue(Object value)
        {
            // Any value that is not an Icon, null included, shows no icon.
            setIcon(value instanceof Icon ? (Icon)value : null);
        }
    }

    /**
     * Checkbox renderer that returns itself. Its colours are set directly on each call instead of
     * through getBackground overrides.
     */
    class BooleanRenderer extends JCheckBox
        implements TableCellRenderer
    {

        ColoredTable colorTable;
        private final ColoredTable outerTable;

        public BooleanRenderer(ColoredTable coloredTable)
        {
            outerTable = ColoredTable.this;
            colorTable = coloredTable;
            setHorizontalAlignment(SwingConstants.CENTER);
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            colorTable.prepareRenderer(table, value, isSelected, hasFocus, row, column);
            // Selected cells always take the table's selection colours, even while useColors is
            // on. Other cells take the row colours below.
            if(isSelected)
            {
                setForeground(table.getSelectionForeground());
                super.setBackground(table.getSelectionBackground());
            } else
            {
                setForeground(getRowForeground());
                setBackground(getRowBackground());
            }
            // Null shows unchecked, and a value that is not a Boolean throws ClassCastException.
            setSelected(value != null && ((Boolean)value).booleanValue());
            return this;
        }

        public Color getRowForeground()
        {
            // With useColors off, it falls back to the table's own colour, not the checkbox's.
            if(colorTable != null && colorTable.useColors)
                return colorTable.getForegroundColor();
            else
                return colorTable.getForeground();
        }

        public Color getRowBackground()
        {
            if(colorTable != null && colorTable.useColors)
                return colorTable.getBackgroundColor();
            else
                return colorTable.getBackground();
        }
    }


    // Renderers are cached per class; unknown classes fall back to their superclass.
    public TableCellRenderer getDefaultRenderer(Class columnClass)
    {
        // Null arrives as the getSuperclass of an interface or primitive type that matched nothing
        // below, so such a column gets no renderer from here.
        if(columnClass == null)
            return null;
        Object renderer = rendererCache.get(columnClass);
        if(renderer != null)
            return (TableCellRenderer)renderer;
        // Matches are on exact classes only. For example, Integer.class matches none, so the call
        // recurses on Number.class, which builds and caches a NumberRenderer. String.class ends at
        // Object.class and the plain renderer.
        if(columnClass == Object.class)
            renderer = new ColoredTableCellRenderer(this);
        else
        if(columnClass == Number.class)
            renderer = new NumberRenderer(this);
        else
        if(columnClass == Float.class || columnClass == Double.class)
            renderer = new DoubleRenderer(this);
        else
        if(columnClass == Date.class)
            renderer = new DateRenderer(this);
        else
        if(columnClass == Icon.class || columnClass == ImageIcon.class)
            renderer = new IconRenderer(this);
        else
        if(columnClass == Boolean.class)
            renderer = new BooleanRenderer(this);
        if(renderer != null)
        {
            rendererCache.put(columnClass, renderer);
            return (TableCellRenderer)renderer;
        } else
        {
            // Nothing is cached for columnClass itself, only for the superclass that matched.
            return getDefaultRenderer(columnClass.getSuperclass());
        }
    }

}
