package com.zalbenix.text;

import com.zalbenix.share.css.CSSColor;
import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.text.event.MultipleEventListener;
import com.zalbenix.text.views.FoldingView;
import com.zalbenix.utils.Encodings2;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.TextUI;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;
import javax.swing.text.LayeredHighlighter;
import javax.swing.text.Position;
import javax.swing.text.View;

/**
 * AbstractXMLEditorPane's private caret.
 */
public class XmlCaret extends DefaultCaret implements PropertyChangeListener {

  /**
   * Shared by every caret; null means the setting has not been loaded yet.
   */
  private static Boolean centerCursor = null;

  private final UpdateHandler updateHandler = new UpdateHandler();

  boolean xorEnabled = true;
  AbstractXMLEditorPane editor;
  boolean focused = true;
  private boolean listening = false;


  public XmlCaret() {
    // XOR painting of the caret is turned off on Mac OS X, so paint then draws in the plain caret
    // colour.
    if (Encodings2.isMacOSX()) {
      System.err.println("disable XOR caret for MacOSX");
      xorEnabled = false;
    }
  }


  /**
   * Discover element's background-color by inspecting element and its parents.
   */
  private static Color elementBackground(XmlElement element) {
    // Walks up the parents until one has a colour other than CSSColor.TransColor, compared by
    // identity. Returns null when none has one. Each parent must be an XmlElement or the cast
    // fails.
    while (element != null) {
      Color color = element.getBackgroundColor();
      if (color != CSSColor.TransColor) {
        return color;
      }
      element = (XmlElement) element.getParentElement();
    }
    return null;
  }


  /**
   * Returns false if the element's background is (almost) mid gray, true
   * otherwise.
   */
  private static boolean isMidGray(XmlElement element) {
    Color color = elementBackground(element);
    if (color != null) {
      int b = color.getBlue();
      int r = color.getRed();
      int g = color.getGreen();
      // Each channel must be strictly between 0x70 and 0x90 (112 to 144) to count as mid gray:
      // (128, 128, 128) gives false, and a null background gives true.
      if (b > 0x70 && b < 0x90 && r > 0x70 && r < 0x90 && g > 0x70 && g < 0x90) {
        return false;
      }
    }
    return true;
  }


  /**
   * Marks the bounding box of the caret as changed, in order to cause appropriate
   * portions of the view to be repainted.
   */
  protected synchronized void damage(Rectangle r) {
    if (r != null) {
      // Pads the caret rectangle so both the slanted line and a folded-shape box lie inside the
      // repaint area: 12 px each side, 2 px above and below, and at least 10 wide. Example: (5,
      // 20, 1, 16) becomes (0, 18, 25, 20).
      x = Math.max(0, r.x - 12);
      y = Math.max(0, r.y - 2);
      width = Math.max(10, r.width + 24);
      height = r.height + 4;
      repaint();
    }
  }


  /**
   * Adjust visibility of r to produce the most desirable results
   */
  protected void adjustVisibility(Rectangle r) {
    r = new Rectangle(r);
    int h = editor.getHeight();
    int w = editor.getWidth();

    // Loaded lazily because the settings come from the editor, which exists only after install. If
    // the settings are missing the value stays null, loading is retried on the next call, and the
    // non-centering branch is used.
    if (centerCursor == null || !listening) {
      loadCenteringProperty();
    }
    if (Boolean.TRUE.equals(centerCursor)) {
      int panelvisheight = editor.getVisibleRect().height;
      // Centering aims a band of the visible height at the caret's middle. Example: visible height
      // 400, caret y 1000 and height 16 give y 808 and height 400. If 808 + 400 passes the editor
      // height, the band is pinned to the bottom.
      r.y += r.height / 2;
      r.y = Math.max(0, r.y - panelvisheight / 2);
      r.height = panelvisheight;
      if (r.y + panelvisheight > h) {
        r.y = h - panelvisheight;
      }
    } else {
      // Keeps a 30 px margin above and below the caret, clipped to the editor height. Example: y
      // 100 and height 16 become y 70 and height 76.
      r.y = Math.max(0, r.y - 30);
      if (r.height + r.y + 60 < h) {
        r.height += 60;
      } else {
        r.height = h - r.y;
      }
    }
    // Adds 30 px each side, with the width clipped so the area ends at the editor's right edge.
    r.x = Math.max(0, r.x - 30);
    r.width = Math.min(r.width + 60, w - r.x);
    if (r.width + r.x > w) {
      r.width = 1;
    }
    super.adjustVisibility(r);
  }


  /**
   * Tells whether the caret reacts to events.
   */
  public boolean isActive() {
    // Every mouse, focus, selection-visibility and setDot handler below is gated on this. While
    // the editor reports no selection, the caret ignores input and keeps its dot.
    return editor.hasSelection();
  }


  protected int documentLength() {
    return editor.getDocument().getLength();
  }


  /**
   * Move the caret to a specific position for a MouseEvent.
   */
  protected void positionCaret(MouseEvent me) {
    // Shift-clicks never reposition the caret here, so a shifted press leaves the dot where it
    // was.
    if ((me.getModifiers() & InputEvent.SHIFT_MASK) != 0) {
      return;
    }
    if (isActive()) {
      if (editor.hasComposedText()) {
        Point pt = new Point(me.getX(), me.getY());
        int offset = editor.viewToModel(pt);
        // test if outside the composed text
        if (offset < editor.getComposedTextStart() ||
            offset > editor.getComposedTextEnd()) {
          try {
            // A Position is taken so the target follows any document change made by ending the
            // composition before the deferred move runs.
            Position pos = editor.getDocument().createPosition(offset);
            // end the running input method composition
            try {
              // The input context is reached by method name through reflection. Any failure is
              // printed and the caret still moves.
              Class inputContextClass = editor.getClass();
              Method m = inputContextClass.getMethod("getInputContext", noArgTypes);
              Object ic = m.invoke(editor, noArgValues);
              m = ic.getClass().getMethod("endComposition", noArgTypes);
              m.invoke(ic, noArgValues);
            } catch (Throwable ex) {
              ex.printStackTrace();
            }
            // Queued on the event thread, so the move happens after the current event has been
            // handled.
            EventQueue.invokeLater(new DoSetCaretPosition(editor, pos));
          } catch (BadLocationException ex) {
            System.err.println(ex);
          }
          return;
        }
      }
      // otherwise, convert to model offset
      super.positionCaret(me);
    }
  }

  /**
   * Reads the Position's offset when it runs, not when it is created.
   */
  private static class DoSetCaretPosition implements Runnable {
    JTextComponent component;
    Position position;


    DoSetCaretPosition(JTextComponent c, Position p) {
      component = c;
      position = p;
    }


    @Override
    public void run() {
      component.setCaretPosition(position.getOffset());
    }

  }


  /**
   * Move the caret in response to a mouse drag.
   */
  protected void moveCaret(MouseEvent me) {
    if (isActive()) {
      super.moveCaret(me);
    }
  }


  public void focusGained(FocusEvent e) {
    try {
      if (isActive()) {
        super.focusGained(e);
      }
    } catch (final NullPointerException e2) {
      System.err.println("Caught an exception in XMLCaret.focusGained method !");
    }
  }


  public void focusLost(FocusEvent e) {
    if (isActive()) {
      setVisible(false);
    }
  }


  private boolean hasModifier(InputEvent event) {
    return event.isMetaDown() || event.isControlDown() || event.isAltDown() || event.isShiftDown();
  }


  public void mouseClicked(MouseEvent e) {
    if (e.isConsumed()) { return; }
    if (isActive() &&
        !hasModifier(e) &&
        SwingUtilities.isLeftMouseButton(e) &&
        editor.getEditorKit() instanceof TextEditorKit) {
      TextEditorKit kit = (TextEditorKit) editor.getEditorKit();
      // A double-click selects a word and a triple-click selects a line, using the kit's shared
      // actions. Only unmodified left clicks in a TextEditorKit editor qualify, and single clicks
      // do nothing here.
      if (e.getClickCount() == 2) {
        Action selectWord = TextEditorKit.getAction("select-word");
        selectWord.actionPerformed(new ActionEvent(editor, -1, "select-word"));
      } else if (e.getClickCount() == 3) {
        Action selectLine = TextEditorKit.getAction("select-line");
        selectLine.actionPerformed(new ActionEvent(editor, -1, "select-line"));
      }
    }
  }


  public void mousePressed(MouseEvent e) {
    if (e.isConsumed()) { return; }
    if (isActive() &&
        (SwingUtilities.isLeftMouseButton(e) || SwingUtilities.isMiddleMouseButton(e))) {

      // The caret is positioned before the middle-button paste and before focus is requested.
      positionCaret(e);

      JComponent component = getComponent();

      if ((component instanceof AbstractXMLEditorPane) &&
          component.isEnabled() &&
          SwingUtilities.isMiddleMouseButton(e)) {
        ((AbstractXMLEditorPane) component).pasteXSelection();
      }

      if (component != null && component.isEnabled() && component.isRequestFocusEnabled()) {
        component.requestFocus();
      }
    }
  }


  public void mouseReleased(MouseEvent e) {
    if (e.isConsumed()) { return; }
    if (isActive() &&
        !hasModifier(e) &&
        SwingUtilities.isLeftMouseButton(e)) {
      super.mouseReleased(e);
    }
  }


  public void mouseEntered(MouseEvent e) {
    if (isActive()) {
      super.mouseEntered(e);
    }
  }


  public void mouseExited(MouseEvent e) {
    if (isActive()) {
      super.mouseExited(e);
    }
  }


  public void mouseDragged(MouseEvent e) {
    if (isActive() &&
        !hasModifier(e) &&
        SwingUtilities.isLeftMouseButton(e)) {
      super.mouseDragged(e);
    }
  }


  /**
   * Render the caret as a slanted line, or as a rectangle on a folded shape.
   */
  public void paint(Graphics g) {
    // A focus gain that was not reported (focused still false) is replayed before drawing.
    checkFocus();
    if (isActive() && isVisible()) {
      try {
        JTextComponent comp = getComponent();
        TextUI mapper = comp.getUI();
        Rectangle r = mapper.modelToView(comp, getDot());
        if (r != null && (r.width != 0 || r.height != 0)) {

           {
            // When the dot has left the current damage area, the old area is repainted unless the
            // clip already covers it. damage(r) then moves the area to the new caret.
            if (!containsRect(r.x, r.y, r.width, r.height)) {
              Rectangle clip = g.getClipBounds();
              if (clip != null) {
                if (!containsRect(clip, x, y, width, height)) {
                  repaint();
                }
              }
              damage(r);
            }
          }
          g.setColor(comp.getCaretColor());
          // XOR against white is used only when xorEnabled is set and isMidGray returns true for
          // the element at the dot. The document must be an EditorDocument.
          if (xorEnabled && isMidGray(((EditorDocument) comp.getDocument()).getElementAt(getDot()))) {
            g.setXORMode(Color.white);
          }
          if (r instanceof FoldingView.FoldedShape) {
            g.drawRect(r.x, r.y, r.width, r.height);
          } else {
            // Runs from the bottom-left to the top-right corner of the caret rectangle, which
            // gives the slant.
            g.drawLine(r.x, r.y + r.height, r.x + r.width, r.y);
          }
          // Restores normal painting after a possible XOR so later drawing on g is unaffected.
          g.setPaintMode();
        }
      } catch (BadLocationException e) {} catch (Throwable t) {
        System.err.println(new StringBuffer().append("Exception in XMLCaret.paint() ").append(t)
            .toString());
      }
    }
  }


  /**
   * Test if caret position is on a folded shape.
   */
  public boolean isOnFoldedShape() {
    try {
      JTextComponent comp = getComponent();
      TextUI mapper = comp.getUI();
      Rectangle r = mapper.modelToView(comp, getDot());
      if (r != null && (r.width != 0 || r.height != 0)) {
        if (r instanceof FoldingView.FoldedShape) {
          return true;
        }
      }
    } catch (BadLocationException e) {}
    return false;
  }


  /**
   * This method only ever turns focused on, and it calls focusGained with a null event.
   */
  private void checkFocus() {
    JTextComponent comp = getComponent();
    if (comp.hasFocus() && comp.isEnabled()) {
      if (!focused) {
        focused = true;
        focusGained(null);
      }
    }
  }


  public void install(JTextComponent c) {
    // The component must be an AbstractXMLEditorPane or the cast fails.
    editor = (AbstractXMLEditorPane) c;
    Document doc = c.getDocument();
    // make the caret keep track of document changes
    if (doc instanceof EditorDocument) {
      EditorDocument editdoc = (EditorDocument) doc;
      editdoc.addEditListener(updateHandler);
    }
    // Property changes let the handler move its edit listener when the editor's document is
    // replaced.
    c.addPropertyChangeListener(updateHandler);
    super.install(c);
    // Seeds the flag that checkFocus compares against.
    focused = editor.hasFocus();
  }


  private void loadCenteringProperty() {
    PropertiesSource settings = editor.getSettings();
    if (settings == null) {
      System.err.println("XMLCaret could not installed prop listener!!!");
      return;
    }
    centerCursor =
        settings.getPropertyAsBoolean("xmleditor.ini.centeringcursor", false) ?
            Boolean.TRUE : Boolean.FALSE;
    // Each caret registers itself here. Since centerCursor is static, a change seen by any caret
    // applies to all of them.
    settings.addPropertyChangeListener(this); // in case property is changed later
    listening = true;
  }


  public void deinstall(JTextComponent c) {
    // editor is used here and cleared only at the end, so deinstall must follow install on the
    // same caret.
    PropertiesSource settings = editor.getSettings();
    if (settings != null) {
      settings.removePropertyChangeListener(this);
    }
    listening = false;
    Document doc = c.getDocument();
    // stop keeping track of document changes
    if (doc instanceof EditorDocument) {
      EditorDocument editdoc = (EditorDocument) doc;
      editdoc.removeEditListener(updateHandler);
    }
    c.removePropertyChangeListener(updateHandler);
    super.deinstall(c);
    editor = null;
  }


  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    if ("xmleditor.ini.centeringcursor".equals(evt.getPropertyName())) {
      if (evt.getNewValue() instanceof Boolean) {
        // A non-Boolean value is parsed from its text, so only "true" (ignoring case) enables
        // centering.
        centerCursor = (Boolean) evt.getNewValue();
      } else {
        centerCursor = new Boolean(evt.getNewValue().toString());
      }
    }
  }


  public void setSelectionVisible(boolean vis) {
    if (isActive()) {
      super.setSelectionVisible(vis);
    }
  }


  /**
   * Sets the caret location.
   *
   * @param offs the place in the document to set the caret >= 0
   */
  public void setDot(int offs) {
    // Ignored entirely while isActive() is false.
    if (!isActive()) {
      return;
    }

    // Keeps the dot below the document length: with length 10, offset 10 becomes 9.
    if (offs >= documentLength()) {
      // keep the dot before the end of the document
      offs = offs - 1;
    }
    super.setDot(offs);
  }


  /**
   * Moves the dot, placing selection end at end
   *
   */
  public void moveDot(int offs) {
    super.moveDot(offs);
  }


  /**
   * Fetches the object responsible for making highlights.
   */
  protected Highlighter.HighlightPainter getSelectionPainter() {
    return selectionPainter;
  }

  /** The shared instance of the default highlight painter. */
  private static LayeredHighlighter.LayerPainter selectionPainter = new MyHighlightPainter(null);


  public static class MyHighlightPainter extends LayeredHighlighter.LayerPainter {

    /**
     * Constructs a new highlight painter. If <code>c</code> is null, the
     * JTextComponent will be queried for its selection color.
     *
     * @param c the color for the highlight
     */
    public MyHighlightPainter(Color c) {
      color = c;
    }


    /**
     * Returns the color of the highlight.
     *
     * @return the color
     */
    public Color getColor() {
      return color;
    }


    // --- HighlightPainter methods ---------------------------------------
    /**
     * Paints a highlight.
     *
     * @param g the graphics context
     * @param offs0 the starting model offset >= 0
     * @param offs1 the ending model offset >= offs1
     * @param bounds the bounding box of the view, which is not necessarily the
     *          region to paint.
     * @param c the editor
     */
    public void paint(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c) {
      Rectangle alloc = bounds.getBounds();
      try {
        // --- determine locations ---
        TextUI mapper = c.getUI();
        Rectangle p0 = mapper.modelToView(c, offs0);
        Rectangle p1 = mapper.modelToView(c, offs1);

        // --- render ---
        Color color = getColor();

        if (color == null) {
          g.setColor(c.getSelectionColor());
        } else {
          g.setColor(color);
        }
        // On the same row, it fills the union of both rectangles. Otherwise it fills from p0 to
        // the allocation's right edge, then any full-width rows between, then from the left edge
        // up to p1. Example: alloc x 0, width 500, p0 (120, 0, 1, 16) and p1 (40, 32, 1, 16) fill
        // 380 wide on row 0, a 500 by 16 band at y 16, and 40 wide at y 32.
        if (p0.y == p1.y) {
          // same line, render a rectangle
          Rectangle r = p0.union(p1);
          g.fillRect(r.x, r.y, r.width, r.height);
        } else {
          // different lines
          int p0ToMarginWidth = alloc.x + alloc.width - p0.x;
          g.fillRect(p0.x, p0.y, p0ToMarginWidth, p0.height);
          if ((p0.y + p0.height) != p1.y) {
            g.fillRect(alloc.x, p0.y + p0.height, alloc.width, (p1.y) - (p0.y + p0.height));
          }
          g.fillRect(alloc.x, p1.y, (p1.x - alloc.x), p1.height);
        }
      } catch (BadLocationException e) {
        // can't render
      }
    }


    // --- LayerPainter methods ----------------------------
    /**
     * Paints a portion of a highlight.
     *
     * @param g the graphics context
     * @param offs0 the starting model offset >= 0
     * @param offs1 the ending model offset >= offs1
     * @param bounds the bounding box of the view, which is not necessarily the
     *          region to paint.
     * @param c the editor
     * @param view View painting for
     * @return region drawing occurred in
     */
    public Shape paintLayer(Graphics g, int offs0, int offs1, Shape bounds, JTextComponent c,
        View view) {
      Color color = getColor();
      Rectangle rect = null;

      bounds.getBounds();
      if (color == null) {
        g.setColor(c.getSelectionColor());
      } else {
        g.setColor(color);
      }
      // When the highlight covers the whole view, its bounds are filled directly. Otherwise the
      // view maps the sub-range: a Polygon is filled as it is, and any other shape by its bounding
      // box. Returns the painted area, or null when nothing was drawn.
      if (offs0 == view.getStartOffset() && offs1 == view.getEndOffset()) {
        // Contained in view, can just use bounds.
        if (bounds instanceof Polygon) {
          g.fillPolygon((Polygon) bounds);
          return bounds;
        } else {
          if (bounds instanceof Rectangle) {
            rect = (Rectangle) bounds;
          } else {
            rect = bounds.getBounds();
          }
          g.fillRect(rect.x, rect.y, rect.width, rect.height);
          return rect;
        }
      } else {
        try {
          // --- determine locations ---
          Shape shape =
              view.modelToView(offs0, Position.Bias.Forward, offs1, Position.Bias.Backward, bounds);
          if (shape instanceof Polygon) {
            g.fillPolygon((Polygon) shape);
            return shape;
          } else {
            if (shape instanceof Rectangle) {
              rect = (Rectangle) shape;
            } else {
              rect = shape.getBounds();
            }
          }
          g.fillRect(rect.x, rect.y, rect.width, rect.height);
        } catch (BadLocationException e) {
          // Don't bother to draw anything
          return null;
        }
        return rect;
      }
    }

    // --- member variables ----------------------------------------------
    /** The color of the highlight. */
    private Color color;
  }


  class UpdateHandler implements MultipleEventListener, PropertyChangeListener
  {

    private final XmlCaret c;


    UpdateHandler() {
      c = XmlCaret.this;
    }


    @SuppressWarnings("synthetic-access")
    public void multipleChanged(XtendedMultipleEvent e) {
      // A negative cursor position leaves the caret where it is. The undo position is taken from
      // the dot before it moves, so this order must be kept.
      int offset = e.getCursorPos();
      if (e instanceof TextEditsEvent) {
        ((TextEditsEvent) e).setUndoPos(c.getDot());
      }
      if (offset >= 0) {
        c.setDot(offset);
      }
    }


    @SuppressWarnings("synthetic-access")
    public void propertyChange(PropertyChangeEvent evt) {
      Object o = evt.getOldValue();
      Object n = evt.getNewValue();
      // Any property whose old or new value is an EditorDocument moves the edit listener from the
      // old document to the new one.
      if ((o instanceof EditorDocument) || (n instanceof EditorDocument)) {
        if (o instanceof EditorDocument) {
          ((EditorDocument) o).removeEditListener(this);
        }
        if (n instanceof EditorDocument) {
          ((EditorDocument) n).addEditListener(this);
        }
      }
    }
  }


  /**
   * Tests if the rectangle wholly contains the given area.
   */
  public boolean containsRect(Rectangle rect, int X, int Y, int W, int H) {
    // Empty rectangles contain nothing, and edges count as inside: (0, 0, 10, 10) contains (0, 0,
    // 10, 10).
    int w = rect.width;
    int h = rect.height;
    if (w <= 0 || h <= 0 || W <= 0 || H <= 0) { return false; }
    int x = rect.x;
    int y = rect.y;
    return (X >= x && Y >= y && X + W <= x + w && Y + H <= y + h);
  }


  private boolean containsRect(int rX, int rY, int rW, int rH) {
    int rWidth = width;
    int rHeight = height;
    // The bitwise OR has its sign bit set when any operand is negative, so one test rejects a
    // negative size on either rectangle.
    if ((rWidth | rHeight | rW | rH) < 0) {
      // At least one of the dimensions is negative...
      return false;
    }
    int x = this.x;
    int y = this.y;
    if (rX < x || rY < y) { return false; }

    // End points are compared as sums so that an int overflow in x + width is noticed. A wrapped
    // end (rW <= rX) counts as contained only when the caret's end also wrapped and lies beyond
    // it. A zero-width area only needs its x inside the caret bounds.
    if (rW > 0) {
      rWidth += x;
      rW += rX;
      if (rW <= rX) {
        // overflow || intersect
        if (rWidth >= x || rW > rWidth) { return false; }
      } else {
        // overflow && intersect
        if (rWidth >= x && rW > rWidth) { return false; }
      }
    } else if ((x + rWidth) < rX) { return false; }
    if (rH > 0) {
      rHeight += y;
      rH += rY;
      if (rH <= rY) {
        if (rHeight >= y || rH > rHeight) { return false; }
      } else {
        if (rHeight >= y && rH > rHeight) { return false; }
      }
    } else if ((y + rHeight) < rY) { return false; }
    return true;
  }


  /**
   * Shared empty arrays for the no-argument reflective calls in positionCaret.
   */
  private final static Class[] noArgTypes = new Class[0];
  private final static Object[] noArgValues = new Object[0];

}
