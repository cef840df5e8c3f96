package com.zalbenix.ui;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.util.StringTokenizer;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * A ListCellRenderer for tabbed list items. Uses
 * the configured tab stops, splits each value into distinct columns
 * and aligns them within the column. <code>Font</code> and 
 * <code>Color</code> properties are handled as well.
 */
public class TabbedCellRenderer extends JLabel implements ListCellRenderer
{
  protected static Border emptyBorder;
  protected FontMetrics metrics = null;
  protected Insets insets = new Insets(0, 0, 0, 0);
  protected int defaultTabWidth = 50;
  protected int[] tabStops = null;

  public TabbedCellRenderer()
  {
    super();
    emptyBorder = new EmptyBorder(1, 1, 1, 1);
    setOpaque(true);
    setBorder(emptyBorder);
  }

  /**
   * Return a component that has been configured to display
   * the specified value. In this case, that means a 
   * JLabel containing the specified value's string representation
   * as its text and Color and Font properties obtained from
   * <i>list</i>.
   * 
   * @param JList The list which this entry belongs to.
   * @param Object The object to render in this component.
   * @param int The item's index.
   * @param boolean True if selected, false otherwise.
   * @param boolean True if this cell has the focus, false otherwise.
   * @returns Component This component properly set up with text (and
   * other properties as well).
   */
  public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected, boolean cellHasFocus)
  {
    // The value must not be null. Tabs in its text are split into columns by paint.
    setText(value.toString());

    setBackground(isSelected ? list.getSelectionBackground() :
                               list.getBackground());
    setForeground(isSelected ? list.getSelectionForeground() :
                               list.getForeground());
    setFont(list.getFont());
    
    // Unfocused cells get a 1-pixel empty border, so the text keeps the same offset as in a
    // focused cell.
    setBorder((cellHasFocus) ? UIManager.getBorder(
      "List.focusCellHighlightBorder") : emptyBorder);

    return this;
  }

  public void setTabStops(int[] stops)
  {
    tabStops = stops;
  }
  /**
   * With no stops set, stop idx is idx*50, so idx 3 gives 150. Past the last defined stop, stops
   * continue at the default spacing: with stops {40,100}, idx 3 gives 100+50*2 = 200.
   */
  public int getTabStop(int idx)
  {
    if (tabStops == null)
      return (defaultTabWidth*idx);
    else {
      int stopsLen = tabStops.length;
      if (idx >= 0 && idx < stopsLen)
        return (tabStops[idx]);
      else // Find tab stop relative to last one defined:
        return (tabStops[stopsLen-1]+defaultTabWidth*(idx-stopsLen+1));
    }
  }

  /**
   * Drawn by hand rather than through the label UI, so the text always starts at the top-left
   * inside the insets.
   */
  public void paint(Graphics g)
  {
    metrics = g.getFontMetrics();

    g.setColor(getBackground());
    g.fillRect(0, 0, getWidth(), getHeight());
    getBorder().paintBorder(this, g, 0, 0, getWidth(), getHeight());

    int xDraw = 0, yDraw = 0;

    g.setColor(getForeground());
    g.setFont(getFont());
    insets = this.getInsets();
    xDraw = insets.left;
    yDraw = insets.top + metrics.getAscent();

    String text = getText();
    String[] fields = text.split("\t", -1);
    for (int f = 0; f < fields.length; f++) {
      String field = fields[f];
      g.drawString(field, xDraw, yDraw);
      xDraw += metrics.stringWidth(field);
      // There is no tab advance after the last field.
      if (f == fields.length - 1)
        break;
      // Align to nearest tab stop to right of xDraw:
      int i = 0;
      // The first stop strictly right of xDraw is used. With default stops, a field ending at 50
      // moves to 100, and a field wider than a column pushes the later columns right.
      while (xDraw >= getTabStop(i))
        i++;
      xDraw = getTabStop(i);
    }
  }
}
