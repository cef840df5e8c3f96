package com.zalbenix.ui;

import java.awt.Color;
import java.awt.Component;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Hashtable;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

/**
 * JTable whose default renderers call prepareRenderer before each cell is drawn. Subclasses set
 * colours and the tooltip there, per cell.
 */
public abstract class ColoredTable extends JTable
{

    /**
     * Maps a class to its renderer and is filled lazily by getDefaultRenderer.
     */
    Hashtable rendererCache;
    /**
     * While false, renderers use their usual colours. backgroundColor and foregroundColor apply
     * only while this is true.
     */
    boolean useColors;
    Color backgroundColor;
    Color foregroundColor;
    static Class class$java$lang$Object;
    static Class class$java$lang$Number;
    static Class class$java$lang$Float;
    static Class class$java$lang$Double;
    static Class class$java$util$Date;
    static Class class$javax$swing$Icon;
    static Class class$javax$swing$ImageIcon;
    static Class class$java$lang$Boolean;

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
     * Called at the start of every cell render with the same arguments as
     * getTableCellRendererComponent. Colours and the tooltip set here are read immediately
     * afterwards.
     */
    public abstract void prepareRenderer(JTable jtable, Object obj, boolean flag, boolean flag1, int j, int k);

    public void setUseColors(boolean flag)
    {
        useColors = flag;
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

    public String getToolTip()
    {
        return getToolTipText();
    }

    /**
     * One instance is reused for every cell of its class, so anything it keeps per cell must be
     * reset on each call.
     */
    class ColoredTableCellRenderer extends DefaultTableCellRenderer
    {

        ColoredTable colorTable;
        private final ColoredTable outerTable;

        public ColoredTableCellRenderer(ColoredTable coloredTable)
        {
            super();
            outerTable = ColoredTable.this;
            colorTable = coloredTable;
        }

        public Component getTableCellRendererComponent(JTable jtable, Object obj, boolean flag, boolean flag1, int i, int j)
        {
            // This must come first, because the tooltip and colours read below depend on what
            // prepareRenderer sets.
            colorTable.prepareRenderer(jtable, obj, flag, flag1, i, j);
            String toolTip = outerTable.getToolTip();
            Component component = super.getTableCellRendererComponent(jtable, obj, flag, flag1, i, j);
            if(component instanceof JComponent)
            {
                // An empty or null tooltip is cleared explicitly. Otherwise the previous cell's
                // tooltip would stay on the shared component.
                if(toolTip != null && toolTip.length() > 0)
                    ((JComponent)component).setToolTipText(toolTip);
                else
                    ((JComponent)component).setToolTipText(null);
            }
            return component;
        }

        /**
         * colorTable is null until the constructor assigns it, so this guard covers calls made
         * before then.
         */
        public Color getBackground()
        {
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
            // 4 is SwingConstants.RIGHT, so numbers are right-aligned.
            setHorizontalAlignment(4);
        }
    }

    class DoubleRenderer extends NumberRenderer
    {

        NumberFormat numberFormat;
        private final ColoredTable outerTable;

        public DoubleRenderer(ColoredTable coloredTable)
        {
            super(coloredTable);
            outerTable = ColoredTable.this;
        }

        /**
         * The format is created on first use. A null value shows as empty text.
         */
        public void setValue(Object obj)
        {
            if(numberFormat == null)
                numberFormat = NumberFormat.getInstance();
            setText(obj != null ? numberFormat.format(obj) : "");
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

        public void setValue(Object obj)
        {
            if(dateFormat == null)
                dateFormat = DateFormat.getDateInstance();
            setText(obj != null ? dateFormat.format(obj) : "");
        }
    }

    class IconRenderer extends ColoredTableCellRenderer
    {

        private final ColoredTable outerTable;

        public IconRenderer(ColoredTable coloredTable)
        {
            super(coloredTable);
            outerTable = ColoredTable.this;
            // 0 is SwingConstants.CENTER.
            setHorizontalAlignment(0);
        }

        public void setValue(Object obj)
        {
            // A value that is not an Icon, including null, shows no icon.
            setIcon(obj instanceof Icon ? (Icon)obj : null);
        }
    }

    /**
     * A check box renderer for Boolean columns. It gets the same prepareRenderer call and
     * useColors handling as the label renderers.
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
            setHorizontalAlignment(0);
        }

        public Component getTableCellRendererComponent(JTable jtable, Object obj, boolean flag, boolean flag1, int i, int j)
        {
            colorTable.prepareRenderer(jtable, obj, flag, flag1, i, j);
            if(flag)
            {
                setForeground(jtable.getSelectionForeground());
                super.setBackground(jtable.getSelectionBackground());
            } else
            {
                setForeground(getRowForeground());
                setBackground(getRowBackground());
            }
            // A null value shows unchecked. Any other non-Boolean value throws ClassCastException.
            setSelected(obj != null && ((Boolean)obj).booleanValue());
            return this;
        }

        public Color getRowForeground()
        {
            // Without useColors this falls back to the table's colours, not the check box's own.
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
    public TableCellRenderer getDefaultRenderer(Class class1)
    {
        // Reached when the superclass walk goes past Object, or starts at an interface other than
        // Icon. The caller then gets null.
        if(class1 == null)
            return null;
        Object obj = rendererCache.get(class1);
        if(obj != null)
            return (TableCellRenderer)obj;
        // Only exact classes get a renderer. Integer, for example, has none, so the lookup
        // recurses to Number. The NumberRenderer is cached under Number only, and every Integer
        // lookup repeats that step.
        if(class1 == (class$java$lang$Object != null ? class$java$lang$Object : (class$java$lang$Object = loadClass("java.lang.Object"))))
            obj = new ColoredTableCellRenderer(this);
        else
        if(class1 == (class$java$lang$Number != null ? class$java$lang$Number : (class$java$lang$Number = loadClass("java.lang.Number"))))
            obj = new NumberRenderer(this);
        else
        if(class1 == (class$java$lang$Float != null ? class$java$lang$Float : (class$java$lang$Float = loadClass("java.lang.Float"))) || class1 == (class$java$lang$Double != null ? class$java$lang$Double : (class$java$lang$Double = loadClass("java.lang.Double"))))
            obj = new DoubleRenderer(this);
        else
        if(class1 == (class$java$util$Date != null ? class$java$util$Date : (class$java$util$Date = loadClass("java.util.Date"))))
            obj = new DateRenderer(this);
        else
        if(class1 == (class$javax$swing$Icon != null ? class$javax$swing$Icon : (class$javax$swing$Icon = loadClass("javax.swing.Icon"))) || class1 == (class$javax$swing$ImageIcon != null ? class$javax$swing$ImageIcon : (class$javax$swing$ImageIcon = loadClass("javax.swing.ImageIcon"))))
            obj = new IconRenderer(this);
        else
        if(class1 == (class$java$lang$Boolean != null ? class$java$lang$Boolean : (class$java$lang$Boolean = loadClass("java.lang.Boolean"))))
            obj = new BooleanRenderer(this);
        if(obj != null)
        {
            rendererCache.put(class1, obj);
            return (TableCellRenderer)obj;
        } else
        {
            // Nothing is cached for class1 itself, only for the superclass that matched.
            return getDefaultRenderer(class1.getSuperclass());
        }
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
