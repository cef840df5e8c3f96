/*
 * Static Swing and AWT helpers: text for keystrokes, button labels and mnemonics read from a
 * ResourcesSource, a lightweight popup placed in a root pane's layered pane, a print stream that
 * appends to a text area, and painting of stripes, dots and bevel borders. The bevel routines form
 * a chain: drawBevelBorder splits a rectangle into two pieces, drawRaisedBevel and drawSunkenBevel
 * pick a light and a dark shade through offsetColor, and fillBevelShape fills a polygon whose
 * shape depends on the style value. Some helpers branch on JdkVersion checks to use newer Graphics
 * calls.
 */
package com.zalbenix.ui;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.JdkVersion;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** GUI helper functions.
 */
public class GuiUtils
{
  /**
   * These UIManager keys are swapped for a moment by createCheckBoxMenuItem.
   */
  static String radioCheckIconKey = "RadioButtonMenuItem.checkIcon";
  static String checkBoxCheckIconKey = "CheckBoxMenuItem.checkIcon";

  /** Gets the class name */
  public static String getClassName(Class type) { return type.getName(); }
  public static String getKeyStrokeText(KeyStroke ks)
  {
    String s;
    if(ks == null)
      return "";
    // With modifiers the result is the modifier text, " - ", then the key text, for example "Ctrl
    // - S"; without modifiers it is only the key text.
    if(ks.getModifiers() != 0)
      s = KeyEvent.getKeyModifiersText(ks.getModifiers()) + " - " + KeyEvent.getKeyText(ks.getKeyCode());
    else
      s = KeyEvent.getKeyText(ks.getKeyCode());
    return s;
  }
  /** Creates a popup shown in the layered pane of anchor's root pane,
   *  placed just above anchor's upper left corner.
   */
  public static PopupInfo createPopup(JComponent anchor, JComponent container)
  {
    // The popup stays invisible until show() is called; hide() takes it out again.
    JPanelPopup popup = new JPanelPopup(anchor, container);
    return popup;
  }

  /** The interface required by a class when creating an arbitrary popup.
  */
  public interface PopupInfo
  {
    public void show();
    public void hide();
  }

  /** A popup implemented with Swing layered pane. */
  static class JPanelPopup extends JPanel implements PopupInfo
  {
    JComponent anchor;
    public JPanelPopup(JComponent anchor, JComponent comp)
    {
      // If either argument is null, the panel stays empty and anchor stays null, so show() does
      // nothing.
      if(anchor == null || comp == null)
        return;
      this.anchor = anchor;
      setLayout(new BorderLayout());
      setDoubleBuffered(true);
      setOpaque(true);
      add(comp, BorderLayout.CENTER);
      setSize(comp.getPreferredSize());
    }
    public void show()
    {
      if(anchor == null) return;
      // Detaching from any earlier parent and repainting the area it leaves means a second show()
      // moves the popup rather than adding it twice.
      Container parent = getParent();
      if(parent != null)
      {
        Rectangle r = getBounds();
        parent.remove(this);
        parent.repaint(r.x, r.y, r.width, r.height);
      }
      Point p = new Point(0, 0);
      p = SwingUtilities.convertPoint(anchor, p, anchor.getRootPane().getLayeredPane());
      // The popup is placed so that its bottom edge lines up with the anchor's top edge, with its
      // left edge at the anchor's left edge.
      setBounds(p.x, p.y - getSize().height, getSize().width, getSize().height);
      // Index 0 is the front position within the popup layer, so it paints above the other
      // components in that layer.
      anchor.getRootPane().getLayeredPane().add(this, JLayeredPane.POPUP_LAYER, 0);
    }
    public void hide()
    {
      Container parent = getParent();
      // Calling hide() on a popup that is not shown has no effect, because it has no parent.
      Rectangle r = getBounds();
      if(parent != null)
      {
        parent.remove(this);
        parent.repaint(r.x, r.y, r.width, r.height);
      }
    }
  }

  /** Sets the button label and mnemonic.
   */
  public static void setButtonLabel(JButton button, String labelKey, String mnKey, ResourcesSource source)
  {
    button.setText(source.getResourceAsString(labelKey));
    String s = source.getResourceAsString(mnKey);
    // A missing or empty mnemonic resource leaves the mnemonic unset; only the first character is
    // used.
    if(s != null && s.length() > 0)
      button.setMnemonic(s.charAt(0));
  }
  public static void setCheckBoxLabel(JCheckBox button, String labelKey, String mnKey, ResourcesSource source)
  {
    button.setText(source.getResourceAsString(labelKey));
    String s = source.getResourceAsString(mnKey);
    if(s != null && s.length() > 0)
      button.setMnemonic(s.charAt(0));
  }
  /** Fills a rectangle, first trimming it to the current clip bounds when supported.
   */
  private static Rectangle clipScratch = new Rectangle();
  public static void fillRectClipped(Graphics g, int x, int y, int w, int h)
  {
    // The scratch rectangle is preset to -1. If getClipBounds leaves any field at -1 (no clip),
    // the rectangle is drawn untrimmed. The lock is needed because the static scratch rectangle is
    // shared between callers.
    if(JdkVersion.atLeastJdk14())
    {
      synchronized(clipScratch)
      {
        clipScratch.x = clipScratch.y = clipScratch.width = clipScratch.height = -1;
        clipScratch = g.getClipBounds(clipScratch);
        if(clipScratch.x != -1 && clipScratch.y != -1 && clipScratch.width != -1 && clipScratch.height != -1)
        {
          // The rectangle is intersected with the clip. Example: x=0, w=100 and a clip at x=20
          // with width 50 give x2=70, x=20, w=50. With no overlap, w or h becomes negative and
          // fillRect draws nothing.
          int x2 = Math.min(x + w, clipScratch.x + clipScratch.width);
          int y2 = Math.min(y + h, clipScratch.y + clipScratch.height);
          x = Math.max(x, clipScratch.x);
          y = Math.max(y, clipScratch.y);
          w = x2 - x;
          h = y2 - y;
        }
      }
    }
    g.fillRect(x, y, w, h);
  }


  /** A print stream that writes to a text area.
  */
  public static java.io.PrintStream createPrintStream(javax.swing.JTextArea textArea)
  {
    // Bytes are decoded with the platform default charset and appended right away; nothing is
    // buffered, so each write shows up in the text area at once.
    GuiOutputStream gui_output_stream = new GuiOutputStream(textArea);
    return new GuiPrintStream(gui_output_stream);
  }
  public static class GuiOutputStream
   extends java.io.OutputStream
  {
    JTextArea textArea;
    public GuiOutputStream(JTextArea textArea0) { textArea = textArea0; }
    /**
     * close and flush do nothing, so the text area keeps its content and the stream stays usable.
     */
    public void close ()
     throws java.io.IOException
    {
    }
    public void flush ()
     throws java.io.IOException
    {
    }

    public void write (byte[] chbuf, int off, int len)
     throws java.io.IOException
    {
      textArea.append (new String(chbuf, off, len));
    }
    public void write (byte[] chbuf)
     throws java.io.IOException
    {
      write(chbuf, 0, chbuf.length);
    }

    public void write (int b)
     throws java.io.IOException
    {
      // A single byte is sent through the array form, so it takes the same append path.
      write(new byte[] { (byte) b }, 0, 1);
    }
  }


  public static class GuiPrintStream extends java.io.PrintStream
  {
    JTextArea textArea;
    GuiOutputStream outputStream;
    GuiPrintStream(GuiOutputStream ostr)
    {
      super(ostr);
      outputStream = ostr;
      textArea = ostr.textArea;
    }
  }

  public static void fillRectangle(Graphics g, Color color, Rectangle r)
  {
    // The previous color is restored, so the caller's Graphics color is unchanged afterwards.
    Color temp = g.getColor();
    g.setColor(color);
    g.fillRect(r.x, r.y, r.width, r.height);
    g.setColor(temp);
  }

  /** @param style 2 or 3 for vertical stripes, otherwise horizontal stripes
   */
  public static void fillStripes(Graphics g, Color color, Rectangle r, int style)
  {
    Color temp = g.getColor();
    g.setColor(color);
    // Stripes are 5 pixels wide and repeat every 10 pixels. Example: r.x=0 and width 30 give the
    // loop bound x < 25, so stripes start at 0, 10 and 20.
    if(style == 3 || style == 2)
    {
      // vertical stripes
      for(int x = r.x; x < r.x+r.width-5; x+=10)
        g.fillRect(x, r.y, 5, r.height);
    }
    else
    {
      // horizontal stripes
      for(int y = r.y; y < r.y+r.height-5; y+=10)
        g.fillRect(r.x, y, r.width, 5);
    }
    g.setColor(temp);
  }

  /** @param style the edge shape to fill, 0 to 3
   */
  public static void drawRaisedBevel(Graphics g, Color color, Rectangle r, int style)
  {
    if(color == null) color = Color.black;
    int cr = color.getRed();
    int cb = color.getGreen();
    int cg = color.getBlue();
    // offsetColor gives a second shade. The one with the smaller packed RGB value becomes temp and
    // the larger becomes dark; styles 0 and 3 use temp and the other styles use dark.
    Color dark = offsetColor(cr, cb, cg);
    Color temp = color;
    if(color.getRGB() > dark.getRGB())
    {
      temp = dark;
      dark = color;
    }
    if(style == 3 || style == 0)
    {
      g.setColor(temp);
      fillBevelShape(g, r, style);
    }
    else
    {
      g.setColor(dark);
      fillBevelShape(g, r, style);
    }
    // The Graphics is left set to the input color, not to the color it had before the call.
    g.setColor(color);
  }

  /** @param style the edge shape to fill, 0 to 3
   */
  public static void drawSunkenBevel(Graphics g, Color color, Rectangle r, int style)
  {
    if(color == null) color = Color.black;
    int cr = color.getRed();
    int cb = color.getGreen();
    int cg = color.getBlue();
    Color dark = offsetColor(cr, cb, cg);
    Color temp = color;
    if(color.getRGB() > dark.getRGB())
    {
      temp = dark;
      dark = color;
    }
    // This is the reverse of drawRaisedBevel: styles 0 and 3 get the larger shade and the other
    // styles get the smaller one.
    if(style == 3 || style == 0)
    {
      g.setColor(dark);
      fillBevelShape(g, r, style);
    }
    else
    {
      g.setColor(temp);
      fillBevelShape(g, r, style);
    }
    g.setColor(color);
  }

  /** @param style the edge shape to fill, 0 to 3
   */
  public static void fillBevelShape(Graphics g, Rectangle r, int style)
  {
    Polygon p = new Polygon();
    // Styles 0 and 1 are vertical strips with 45-degree ends, whose full-height side is on the
    // left for 0 and on the right for 1. Styles 2 and 3 are horizontal strips whose full-length
    // side is the bottom for 2 and the top for 3. Any other style draws nothing.
    if(style == 0)
    {
      p.addPoint(r.x, r.y);
      p.addPoint(r.x+r.width, r.y+r.width);
      p.addPoint(r.x+r.width, r.y+r.height-r.width);
      p.addPoint(r.x, r.y+r.height);
      g.fillPolygon(p);
    }
    else if(style == 1)
    {
      Polygon p2 = new Polygon();
      p2.addPoint(r.x, r.y+r.width);
      p2.addPoint(r.x+r.width, r.y);
      p2.addPoint(r.x+r.width, r.y+r.height);
      p2.addPoint(r.x, r.y+r.height-r.width);
      g.fillPolygon(p2);
    }
    else if(style == 2)
    {
      Polygon p2 = new Polygon();
      p2.addPoint(r.x, r.y+r.height);
      p2.addPoint(r.x+r.width, r.y+r.height);
      p2.addPoint(r.x+r.width-r.height, r.y);
      p2.addPoint(r.x+r.height, r.y);
      g.fillPolygon(p2);
    }
    else if(style == 3)
    {
      Polygon p2 = new Polygon();
      p2.addPoint(r.x, r.y);
      p2.addPoint(r.x+r.width, r.y);
      p2.addPoint(r.x+r.width-r.height, r.y+r.height);
      p2.addPoint(r.x+r.height, r.y+r.height);
      g.fillPolygon(p2);
    }
  }

  private static Color offsetColor(int cr, int cg, int cb)
  {
    // The channels other than the strictly largest one are shifted by 100 modulo 254; if no
    // channel is strictly largest, all three shift. Example: (200, 50, 30) becomes (200, 150,
    // 130).
    if (cr > cg && cr > cb)
    {
      cg = (cg + 100) % 254;
      cb = (cb + 100) % 254;
    }
    else if (cg > cr && cg > cb)
    {
      cr = (cr + 100) % 254;
      cb = (cb + 100) % 254;
    }
    else if (cb > cr && cb > cg)
    {
      cr = (cr + 100) % 254;
      cg = (cg + 100) % 254;
    }
    else
    {
      cr = (cr + 100) % 254;
      cg = (cg + 100) % 254;
      cb = (cb + 100) % 254;
    }
    return new Color(cr, cg, cb);
  }

  public static void fillDots(Graphics g, Color color, Rectangle r, int style)
  {
    Color temp = g.getColor();
    g.setColor(color);
    // Styles 2 and 3 draw circles with diameter r.height along x, starting every 2*r.height.
    // Example: x=0, width 20 and height 4 give the bound x < 16, so circles at 0 and 8. Other
    // styles draw circles with diameter r.width down the y axis.
    if(style == 3 || style == 2)
    {
      // horizontal dots
      for(int x = r.x; x < r.x+r.width-r.height; x+=2*r.height)
        g.fillOval(x, r.y, r.height, r.height);
    }
    else
    {
      // vertical dots
      for(int y = r.y; y < r.y+r.height-r.width; y+=2*r.width)
        g.fillOval(r.x, y, r.width, r.width);
    }
    g.setColor(temp);
  }

  /** Draws a bevel border
   */
  public static void drawBevelBorder(Graphics g, Color color, Rectangle r, int edges, boolean raised)
  {
    // The half sizes are raised to at least 1, so even a 1-pixel rectangle gives pieces. Example:
    // edges 3 and r=(0,0,40,10) give eh=5, an inner piece r1=(5,5,30,5) and an outer piece
    // r2=(0,0,40,5), which get opposite bevels.
    int eh = r.height/2;
    if(eh == 0) eh = 1;
    int ew = r.width/2;
    if(ew == 0) ew = 1;
    Rectangle r1, r2;
    if(edges == 3)
    {
      r1 = new Rectangle(r.x+eh, r.y+eh, r.width-r.height, eh);
      r2 = new Rectangle(r.x, r.y, r.width, eh);
    }
    else if(edges == 2)
    {
      r1 = new Rectangle(r.x+eh, r.y, r.width-r.height, eh);
      r2 = new Rectangle(r.x, r.y+eh, r.width, eh);
    }
    else if(edges == 0)
    {
      r1 = new Rectangle(r.x+ew, r.y+ew, ew, r.height-r.width);
      r2 = new Rectangle(r.x, r.y, ew, r.height);
    }
    else
    {
      r1 = new Rectangle(r.x, r.y+ew, ew, r.height-r.width);
      r2 = new Rectangle(r.x+ew, r.y, ew, r.height);
    }
    if(raised)
    {
      GuiUtils.drawRaisedBevel(g, color, r1, edges);
      GuiUtils.drawSunkenBevel(g, color, r2, edges);
    }
    else
    {
      GuiUtils.drawSunkenBevel(g, color, r1, edges);
      GuiUtils.drawRaisedBevel(g, color, r2, edges);
    }
  }

  public static void beep2()
  {
    Toolkit.getDefaultToolkit().beep();
  }
  public static JMenuItem createCheckBoxMenuItem(String name, boolean checked)
  {
    JMenuItem m;
    // The radio check icon key points at the check box icon only while the item is built. The old
    // value is restored right after, so radio items created later are unaffected.
    if(Encodings2.useRadioMenuItems())
    {
      // a radio button item that shows the check box icon
      Object tempIcon = UIManager.get(radioCheckIconKey);
      UIManager.put(radioCheckIconKey, UIManager.get(checkBoxCheckIconKey));
      m = new JRadioButtonMenuItem(name, checked);
      UIManager.put(radioCheckIconKey, tempIcon);
    }
    else
      m = new JCheckBoxMenuItem(name, checked);
    return m;
  }

/** Returns whether the given rectangle intersects the clip area of the graphics.
  */
  public static boolean isRectVisible(Graphics g, int x, int y, int w, int h)
  {
    // Without hitClip, the check uses the clip bounds, and a null clip counts as everything
    // visible.
    if(JdkVersion.atLeastJdk12())
      return g.hitClip(x, y, w, h);
    Rectangle r1 = g.getClipBounds();
    if(r1 == null) return true;
    boolean rv = intersectsRect(r1, x, y, w, h);
    return rv;
  }

  public static boolean intersectsRect(Rectangle r, int x, int y, int w, int h)
  {
    // Empty or negative sizes never intersect, and edges that only touch do not count: x + w ==
    // r.x gives false.
    if ((r.width <= 0) || (r.height <= 0) || (w <= 0) || (h <= 0))
    {
        return false;
    }
    return (       (x + w > r.x) &&
                   (y + h > r.y) &&
                   (x < r.x + r.width) &&
                   (y < r.y + r.height));
  }

 /**
  * Determines whether or not two rectangles intersect.
  *
  * @param r1 the first rectangle
  * @param r2 the second rectangle
  * @return     true if the two rectangles intersect, false
  *                        otherwise.
  */
  public static boolean isSeparate(Rectangle r1, Rectangle r2)
  {
    int tw = r1.width;
    int th = r1.height;
    int rw = r2.width;
    int rh = r2.height;
    int tx = r1.x;
    int ty = r1.y;
    int rx = r2.x;
    int ry = r2.y;
    // The sizes are turned into far edges. A sum that overflows wraps below its start, and the rw
    // < rx style checks treat that as reaching without limit. The result is true when the
    // rectangles overlap.
    rw += rx;
    rh += ry;
    tw += tx;
    th += ty;
    //      overflow || intersect
    return ((rw < rx || rw > tx) &&
            (rh < ry || rh > ty) &&
            (tw < tx || tw > rx) &&
            (th < ty || th > ry));
  }
  /** Set the "this document edited" flag for MacOs style behavior.
   */
  public static void setWindowModified(JFrame f, boolean mod)
  {
    // The windowModified root pane property is set only where Encodings2 reports support;
    // elsewhere the call does nothing.
    if(Encodings2.supportsWindowModified())
    {
      JRootPane root = f.getRootPane();
      if(mod)
        root.putClientProperty("windowModified", Boolean.TRUE);
      else
        root.putClientProperty("windowModified", Boolean.FALSE);
    }
  }
  public static Window getWindowFor(java.awt.Component c)
  {
    return javax.swing.SwingUtilities.windowForComponent(c);
  }

  /** Updates the UI of all frames and their owned windows after a look and feel change.
   */
  public static void refreshAllUI()
  {
    // Owned windows such as dialogs are updated after each frame, since they are not in the
    // frame's component tree. An exception is printed to standard error and stops the remaining
    // updates.
    try {
      Frame[] topFrames = Frame.getFrames();
      for(int i = 0; i < topFrames.length; i++)
      {
        SwingUtilities.updateComponentTreeUI(topFrames[i]);
        Window[] ownedWindows = topFrames[i].getOwnedWindows();
        for(int j = 0; j < ownedWindows.length; j++)
          SwingUtilities.updateComponentTreeUI(ownedWindows[j]);
     }
    } catch(Exception e) {System.err.println("Exception in updateUI: " + e);}
  }
}
