/*
 * Shows a modeless preview of the editor's current CSS declaration as a box model drawn around a
 * sample string. update() copies the declaration's text, font, background, padding, border and
 * margin values into fields, then asks for a repaint. Each paint clears the window, runs
 * computeLayout to build nested content, padding, border and margin rectangles from those fields,
 * and then draws the background, the text and its decorations, dashed outlines and the styled
 * border sides. show() calls update() before the window appears, and dispose() deselects the
 * editor's "preview" menu item.
 */
package com.zalbenix.csseditor.dialogs;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.CSS2Properties.BackgroundRepeatValues;
import com.zalbenix.share.css.CSS2Properties.BorderStyleValues;
import com.zalbenix.share.css.CSS2Properties.FontStyleValues;
import com.zalbenix.share.css.CSS2Properties.FontWeightValues;
import com.zalbenix.share.css.CSS2Properties.TextDecorationValues;
import com.zalbenix.share.css.CSSColor;
import com.zalbenix.share.css.Value;
import com.zalbenix.ui.BaseDialog;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.utils.HelpManager;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.plaf.basic.BasicGraphicsUtils;

import org.w3c.dom.css.CSSStyleDeclaration;

/**
 * This class is used as a preview window for element styles.
 * It is a modeless dialog.
 *
 */
public class PreviewDialog extends BaseDialog {
  /**
   * Owner of the dialog; it supplies the parent frame, the current declaration, the stylesheet and
   * the menu item map that dispose() touches.
   */
  private CSSEditor editor;
  /**
   * The per-side fields hold point values taken from the declaration by update(); computeLayout
   * truncates them to ints when it grows each box outward. A style of None makes drawBorders skip
   * that side.
   */
  private float borderTopWidth = 0.0F;
  private float marginTop = 0.0F;
  private float paddingTop = 0.0F;
  private Value borderTopStyle = BorderStyleValues.None;
  private Color borderTopColor = CSSColor.white;

  private float borderLeftWidth = 0.0F;
  private float marginLeft = 0.0F;
  private float paddingLeft = 0.0F;
  private Value borderLeftStyle = BorderStyleValues.None;
  private Color borderLeftColor = CSSColor.white;

  private float borderBottomWidth = 0.0F;
  private float marginBottom = 0.0F;
  private float paddingBottom = 0.0F;
  private Value borderBottomStyle = BorderStyleValues.None;
  private Color borderBottomColor = CSSColor.white;

  private float borderRightWidth = 0.0F;
  private float marginRight = 0.0F;
  private float paddingRight = 0.0F;
  private Value borderRightStyle = BorderStyleValues.None;
  private Color borderRightColor = CSSColor.white;

  /**
   * Text and background settings; update() puts every field back to these same defaults before
   * reading, so a property missing from a newly selected declaration does not keep the previous
   * declaration's value.
   */
  private Color backgroundColor = CSSColor.white;
  private Color textColor = CSSColor.black;
  private int fontSize = 12;
  private String fontFamily = "Dialog";
  /**
   * fontStyleFlags combines Font.ITALIC and Font.BOLD bits; textDecorationFlags is a bit set
   * tested against the TextDecorationValues masks in drawTextDecorations.
   */
  private int fontStyleFlags = Font.PLAIN;
  private int textDecorationFlags = 0;
  /**
   * Null means no image is drawn and its centred position is not recomputed.
   */
  private ImageIcon backgroundImage = null;
  private Value backgroundRepeat = BackgroundRepeatValues.Repeat;

  /**
   * Creates a new instance of PreviewDialog.
   * @param	editor
   * reference to the owner
   */
  public PreviewDialog(CSSEditor editor) {
    // The false argument makes the dialog modeless, so the editor stays usable while the preview
    // is open.
    super(editor.getFrame(), CssEditorResources.getResourceString("PREVIEW_TITLE"), false);
    this.editor = editor;
    // The content pane draws the preview, so the window's buffered repaints keep it.
    setContentPane(new JComponent() {
      protected void paintComponent(Graphics g) {
        paintPreview(g);
      }
    });
    restoreBounds();
  }

  /**
   * Restores this dialog's position and size previously persistently
   * stored in the editor settings.
   * If no position was stored, a naive scheme is used.
   */
  private void restoreBounds() {
    EditorSettings es = EditorSettings.instance();
    // The size comes straight from the settings; height is kept because the default y position
    // below depends on it.
    int height = es.getPropertyAsInt("csseditor.preview.height");
    setSize(es.getPropertyAsInt("csseditor.preview.width"), height);

    // set the final dialog's x, y
    int editorX = editor.getFrame().getLocation().x;
    int editorY = editor.getFrame().getLocation().y;
    int x = es.getPropertyAsInt("csseditor.preview.x");
    int y = es.getPropertyAsInt("csseditor.preview.y");
    // A negative stored coordinate is taken to mean no saved position, so x falls back to the
    // editor frame's left edge.
    if (x < 0) {
      x = editorX;
    }
    if (y < 0) {
      // The default y places the dialog above the editor with a 20 px gap: with the editor at
      // y=300 and height 200, y=80. With the editor at y=100 the result is -120, which the next
      // check clamps to 0.
      y = editorY - height - 20;
    }
    if (y < 0) {
      y = 0;
    }
    setLocation(x, y);
  }

  /**
   * After the window closes, the "preview" entry in the editor's menuItems map is deselected so
   * the toggle shows the preview as closed; the cast expects that entry to be a JMenuItem.
   */
  public void dispose() {
    super.dispose();

    // Uncheck the menu item
    ((JMenuItem)editor.menuItems.get("preview")).setSelected(false);
  }

  /**
   * Returns ID for HelpManager
   * @return ID for HelpManager
   */
  public String getHelpID() {
    // No help topic is registered for this dialog.
    return null;
  }

  protected HelpManager getHelpManager() {
    return null;
  }

  /**
   * Nothing to refresh; the only localized text is the title set in the constructor.
   */
  public void setLocalizedResources() {
  }

  /**
   * The order matters: computeLayout must run before any drawing because every coordinate used
   * below comes from it, and later drawing covers earlier drawing, so outlines and border sides
   * end up on top of the background and the image.
   */
  private void paintPreview(Graphics g) {
    g.setColor(CSSColor.white);
    g.fillRect(0, 0, getSize().width, getSize().height); // clear the viewport

    computeLayout(g);

    // draw background
    g.setColor(backgroundColor);
    // The background colour fills the padding box, that is the content plus padding, not the
    // border or margin area.
    g.fillRect(paddingX, paddingY, paddingWidth, paddingHeight);

    // Draw bg image
    if (backgroundImage != null) {
      // RepeatX tiles one row at the centred backgroundY across the full window width, RepeatY
      // tiles one column at backgroundX, and any other value tiles the whole window from its
      // origin. Each step is the image's width or height: a 40 px wide image in a 200 px window is
      // drawn at x = 0, 40, 80, 120 and 160. Passing backgroundColor to drawImage fills the
      // image's transparent pixels with it.
      if (backgroundRepeat != BackgroundRepeatValues.NoRepeat) {
        if (backgroundRepeat == BackgroundRepeatValues.RepeatX) {
          for (int xPos = 0; xPos < getSize().width; xPos = xPos + backgroundImage.getImage().getWidth(backgroundImage.getImageObserver())) {
            g.drawImage(backgroundImage.getImage(), xPos, backgroundY, backgroundColor, backgroundImage.getImageObserver());
          }
        } else if (backgroundRepeat == BackgroundRepeatValues.RepeatY) {
          for (int yPos = 0; yPos < getSize().height; yPos = yPos + backgroundImage.getImage().getHeight(backgroundImage.getImageObserver())) {
            g.drawImage(backgroundImage.getImage(), backgroundX, yPos, backgroundColor, backgroundImage.getImageObserver());
          }
        } else { // repeat both x and y (default)
          // In this branch the outer variable xPos steps down the window by image height and the
          // inner yPos steps across by image width, as the drawImage argument order shows.
          for (int xPos = 0; xPos < getSize().height; xPos = xPos + backgroundImage.getImage().getHeight(backgroundImage.getImageObserver())) {
            for (int yPos = 0; yPos < getSize().width; yPos = yPos + backgroundImage.getImage().getWidth(backgroundImage.getImageObserver())) {
              g.drawImage(backgroundImage.getImage(), yPos, xPos, backgroundColor, backgroundImage.getImageObserver());
            }
          }
        }
      } else {
        // NoRepeat draws a single copy centred in the window.
        g.drawImage(backgroundImage.getImage(), backgroundX, backgroundY, backgroundColor, backgroundImage.getImageObserver());
      }

    }

    // The text and its content frame come first, then the dashed padding and margin outlines, and
    // last the border outline and border sides drawn over them.
    drawTextDecorations(g);
    drawPaddingRect(g);
    drawMarginRect(g);
    drawBorders(g);
  }

  /**
   * Layout results written by computeLayout on each paint and read by the draw methods; they are
   * only current after computeLayout has run in the same paint.
   */
  private int backgroundX = 0;
  private int backgroundY = 0;
  private int textX = 0;
  private int textY = 0;
  private int textWidth = 0;
  private int textHeight = 0;
  private int outerX = 0;
  private int outerY = 0;
  private int contentWidth = 0;
  private int contentHeight = 0;
  private int paddingX = 0;
  private int paddingY = 0;
  private int paddingWidth = 0;
  private int paddingHeight = 0;
  private int borderX = 0;
  private int borderY = 0;
  private int borderWidth = 0;
  private int borderHeight = 0;
  private int marginX = 0;
  private int marginY = 0;
  private int marginWidth = 0;
  private int marginHeight = 0;


  /**
   * Builds four nested rectangles outward from the sample text. Each layer moves the origin left
   * and up by its own left and top widths and grows the size by both of its sides. Example: a
   * 400x300 window, textWidth 120 and textHeight 15 give textX=140 and baseline 170, so the
   * content box is (135,155) with size 130x20. With padding 10 on all sides the padding box is
   * (125,145) with size 150x40, and a 2-point left border puts borderX at 123.
   */
  private void computeLayout(Graphics g) {
    int viewportWidth = getSize().width;
    int viewportHeight = getSize().height;

    // compute text width & place in the middle
    Font f = new Font(fontFamily, fontStyleFlags, fontSize);
    // The text is measured with the default toolkit's metrics for the new font, and g gets the
    // same font afterwards so drawString matches the measured width.
    FontMetrics fm = Toolkit.getDefaultToolkit().getFontMetrics(f);
    textWidth = fm.stringWidth("Morphon CSSEditor");
    textHeight = fm.getHeight();
    textX = viewportWidth / 2 - textWidth / 2;
    // textY is the baseline, 20 px below the vertical centre of the window.
    textY = viewportHeight / 2 + 20;
    g.setFont(f);

    // center the background image
    if (backgroundImage != null) {
      // The image is centred on the window, not on the box; NoRepeat uses this position, and
      // RepeatX and RepeatY use it as their fixed row or column.
      backgroundX = viewportWidth / 2 - backgroundImage.getImage().getWidth(backgroundImage.getImageObserver()) / 2;
      backgroundY = viewportHeight / 2 - backgroundImage.getImage().getHeight(backgroundImage.getImageObserver()) / 2;
    }

    // content box around the text
    outerX = textX - 5;
    outerY = textY - textHeight;
    contentWidth = textWidth + 10;
    contentHeight = textHeight + 5;

    // background
    paddingX = (int)(outerX - paddingLeft);
    paddingY = (int)(outerY - paddingTop);
    paddingWidth = (int)(contentWidth + paddingLeft + paddingRight);
    paddingHeight = (int)(contentHeight + paddingTop + paddingBottom);

    // border
    borderX = (int)(paddingX - borderLeftWidth);
    borderY = (int)(paddingY - borderTopWidth);
    borderWidth = (int)(paddingWidth + borderLeftWidth + borderRightWidth);
    borderHeight = (int)(paddingHeight + borderTopWidth + borderBottomWidth);

    // margin
    marginX = (int)(borderX - marginLeft);
    marginY = (int)(borderY - marginTop);
    marginWidth = (int)(borderWidth + marginLeft + marginRight);
    marginHeight = (int)(borderHeight + marginTop + marginBottom);

  }

  /**
   * Draws the sample text in textColor. Each decoration whose bit is set is drawn as a 2 px line:
   * underline 2–3 px below the baseline, line-through about half the text height above it,
   * overline near the top of the text. Several decorations can be drawn together.
   */
  private void drawTextDecorations(Graphics g) {
    g.setColor(textColor);

    // draw the text first
    g.drawString("Morphon CSSEditor", textX, textY);

    // draw decorations
    if ((textDecorationFlags & TextDecorationValues.Underline.getValueAsInt()) != 0) {
      g.drawLine(textX, textY + 2, textX + textWidth, textY + 2);
      g.drawLine(textX, textY + 3, textX + textWidth, textY + 3);
    }
    if ((textDecorationFlags & TextDecorationValues.LineThrough.getValueAsInt()) != 0) {
      g.drawLine(textX, textY - textHeight / 2 + 2, textX + textWidth, textY - textHeight / 2 + 2);
      g.drawLine(textX, textY - textHeight / 2 + 3, textX + textWidth, textY - textHeight / 2 + 3);
    }
    if ((textDecorationFlags & TextDecorationValues.Overline.getValueAsInt()) != 0) {
      g.drawLine(textX, textY - textHeight + 2, textX + textWidth, textY - textHeight + 2);
      g.drawLine(textX, textY - textHeight + 3, textX + textWidth, textY - textHeight + 3);
    }

    // draw frame around the text
    g.setColor(CSSColor.gray);
    // This gray dashed frame marks the content box computed in computeLayout.
    BasicGraphicsUtils.drawDashedRect(g, outerX, outerY, contentWidth, contentHeight);
  }

  private void drawPaddingRect(Graphics g) {
    g.setColor(CSSColor.gray);
    BasicGraphicsUtils.drawDashedRect(g, paddingX, paddingY, paddingWidth, paddingHeight);
  }

  private void drawMarginRect(Graphics g) {
    g.setColor(CSSColor.gray);
    BasicGraphicsUtils.drawDashedRect(g, marginX, marginY, marginWidth, marginHeight);
  }

  /**
   * The dashed outline uses whatever colour g already has, which is the gray left by
   * drawMarginRect because paintPreview calls that method just before. Left and right sides span
   * the full border height and top and bottom the full border width, so the corners are painted
   * twice and the later top and bottom sides cover them. The right side starts after the left
   * border width plus the padding width: borderX 123, left border 2 and paddingWidth 150 put it at
   * 275.
   */
  private void drawBorders(Graphics g) {
    // frame around the border box
    BasicGraphicsUtils.drawDashedRect(g, borderX, borderY, borderWidth, borderHeight);

    // draw left border if visible
    if (!borderLeftStyle.equals(BorderStyleValues.None)) {
      drawBorderSide(g, borderX, borderY, (int)borderLeftWidth, borderHeight, borderLeftStyle,
          borderLeftColor, 0);
    }
    // draw right border if visible
    if (!borderRightStyle.equals(BorderStyleValues.None)) {
      drawBorderSide(g, (int)(borderX + borderLeftWidth + paddingWidth), borderY,
          (int)borderRightWidth, borderHeight, borderRightStyle, borderRightColor, 1);
    }
    // draw top border if visible
    if (!borderTopStyle.equals(BorderStyleValues.None)) {
      drawBorderSide(g, borderX, borderY, borderWidth, (int)borderTopWidth, borderTopStyle,
          borderTopColor, 3);
    }
    // draw bottom border if visible
    if (!borderBottomStyle.equals(BorderStyleValues.None)) {
      drawBorderSide(g, borderX, (int)(borderY + borderTopWidth + paddingHeight), borderWidth,
          (int)borderBottomWidth, borderBottomStyle, borderBottomColor, 2);
    }
  }

  // side: 0 = left, 1 = right, 2 = bottom, 3 = top
  private void drawBorderSide(Graphics g, int x, int y, int width, int height, Value style
      , Color color, int side) {
    g.setColor(color);
    Rectangle rect = new Rectangle(x, y, width, height);

    if (style.equals(BorderStyleValues.Solid)) {
      GuiUtils.fillRectangle(g, color, rect);
    } else if (style.equals(BorderStyleValues.Dashed)) {
      GuiUtils.fillStripes(g, color, rect, side);
    } else if (style.equals(BorderStyleValues.Groove)) {
      GuiUtils.drawBevelBorder(g, color, rect, side, false);
    } else if (style == BorderStyleValues.Ridge) {
      GuiUtils.drawBevelBorder(g, color, rect, side, true);
    } else if (style == BorderStyleValues.Dotted) {
      GuiUtils.fillDots(g, color, rect, side);
    } else if (style == BorderStyleValues.Inset) {
      GuiUtils.drawRaisedBevel(g, color, rect, side);
    } else if (style == BorderStyleValues.Outset) {
      GuiUtils.drawSunkenBevel(g, color, rect, side);
    } else if (style.equals(BorderStyleValues.Double)) {
      switch (side) {
        case 0:
          g.drawLine(x, y, x, y + height);
          g.drawLine(x + 1, y, x + 1, y + height);
          // The inner pair of lines uses the padding box from computeLayout, so it lies right
          // against the border's inner edge however wide the border is.
          g.drawLine(paddingX, paddingY, paddingX, paddingY + paddingHeight);
          g.drawLine(paddingX - 1, paddingY, paddingX - 1, paddingY + paddingHeight);
          break;
        case 1:
          g.drawLine(x + width, y, x + width, y + height);
          g.drawLine(x + width - 1, y, x + width - 1, y + height);
          // For the right side, x is the side rectangle's left edge, which is where it meets the
          // padding box.
          g.drawLine(x, paddingY, x, paddingY + paddingHeight);
          g.drawLine(x + 1, paddingY, x + 1, paddingY + paddingHeight);
          break;
        case 2:
          g.drawLine(x, y + height, x + width, y + height);
          g.drawLine(x, y + height - 1, x + width, y + height - 1);
          g.drawLine(paddingX, y, paddingX + paddingWidth, y);
          g.drawLine(paddingX, y + 1, paddingX + paddingWidth, y + 1);
          break;
        case 3:
          g.drawLine(x, y, x + width, y);
          g.drawLine(x, y + 1, x + width, y + 1);
          g.drawLine(paddingX, paddingY, paddingX + paddingWidth, paddingY);
          g.drawLine(paddingX, paddingY - 1, paddingX + paddingWidth, paddingY - 1);
          break;
      }
    }
  }

  /**
   * Resets every style field to its default, then reads the current declaration. Shorthand margin
   * and padding are read before the per-side longhands, so a longhand wins for its side. The
   * method ends with invalidate and repaint, so the next paint runs computeLayout with the new
   * values.
   */
  public void update() {
    // reset values
    borderTopWidth = 0.0F;
    marginTop = 0.0F;
    paddingTop = 0.0F;
    borderTopStyle = BorderStyleValues.None;
    borderTopColor = CSSColor.white;
    borderLeftWidth = 0.0F;
    marginLeft = 0.0F;
    paddingLeft = 0.0F;
    borderLeftStyle = BorderStyleValues.None;
    borderLeftColor = CSSColor.white;
    borderBottomWidth = 0.0F;
    marginBottom = 0.0F;
    paddingBottom = 0.0F;
    borderBottomStyle = BorderStyleValues.None;
    borderBottomColor = CSSColor.white;
    borderRightWidth = 0.0F;
    marginRight = 0.0F;
    paddingRight = 0.0F;
    borderRightStyle = BorderStyleValues.None;
    borderRightColor = CSSColor.white;
    backgroundColor = CSSColor.white;
    textColor = CSSColor.black;
    fontSize = 12;
    fontFamily = "Dialog";
    fontStyleFlags = Font.PLAIN;
    textDecorationFlags = 0;
    backgroundImage = null;
    backgroundRepeat = BackgroundRepeatValues.Repeat;

    CSSStyleDeclaration currentDeclaration = editor.getCurrentDeclaration();
    EditableStyleSheet css = editor.getCSS();

    // With no stylesheet or no selected declaration, the preview is repainted with the defaults
    // just set.
    if (css == null || currentDeclaration == null) {
      invalidate();
      repaint();
      return;
    }

    // color
    Value val = css.getAttribute(CSS2Properties.Color, currentDeclaration);
    // A colour replaces the default only when the value resolves to a Color.
    if (val != null && val.getValueAsColor() != null) {
      textColor = val.getValueAsColor();
    }

    val = css.getAttribute(CSS2Properties.BackgroundColor, currentDeclaration);
    if (val != null && val.getValueAsColor() != null) {
      backgroundColor = val.getValueAsColor();
    }

    val = css.getAttribute(CSS2Properties.BackgroundRepeat, currentDeclaration);
    if (val != null) {
      backgroundRepeat = val;
    }
    // Font
    val = css.getAttribute(CSS2Properties.FontFamily, currentDeclaration);

    if (val != null) {
      // Only the first family in the list is used; it may be stored either as a Value or as a
      // plain String, and it is mapped to a Java font name before use.
      Vector v = val.getValueAsVector();
      if (v.size() > 0) {
        String fontName = "";
        if (v.elementAt(0) instanceof Value) {
          fontName = ((Value)v.elementAt(0)).getValueAsString();
        } else {
          fontName = (String)v.elementAt(0);
        }
        fontFamily = CssValueProcessor.getJavaFontName(fontName);
      }
    }
    val = css.getAttribute(CSS2Properties.FontSize, currentDeclaration);
    if (val != null) {
      // A getValueAsInt of -1 is treated as no usable size; otherwise the point value is truncated
      // to int and then clamped to 1..300, so 0.5pt becomes 0 and then 1.
      if (val.getValueAsInt() != -1) {
        fontSize = val.getPointValue().intValue();
      }
    }
    if (fontSize < 1) {
      fontSize = 1;
    }
    if (fontSize > 300) {
      fontSize = 300;
    }

    val = css.getAttribute(CSS2Properties.FontStyle, currentDeclaration);
    if (val != null) {
      if (val.getName().equals(FontStyleValues.Italic.getName()) ||
          val.getName().equals(FontStyleValues.Oblique.getName())) {
        // Italic and oblique both set the same bit because java.awt.Font offers only ITALIC.
        fontStyleFlags |= Font.ITALIC;
      }
    }

    val = css.getAttribute(CSS2Properties.FontWeight, currentDeclaration);
    if (val != null) {
      // Bold is set for the bold and bolder keywords or for a numeric weight of 500, 600, 700, 800
      // or 900; any other weight leaves the font plain.
      if (val.getName().equals(FontWeightValues.Bold.getName()) ||
          val.getName().equals(FontWeightValues.Bolder.getName()) ||
          val.getValueAsInt() == 900 ||
          val.getValueAsInt() == 800 ||
          val.getValueAsInt() == 700 ||
          val.getValueAsInt() == 600 ||
          val.getValueAsInt() == 500) {
        fontStyleFlags |= Font.BOLD;
      }

    }

    val = css.getAttribute(CSS2Properties.TextDecoration, currentDeclaration);
    if (val != null) {
      textDecorationFlags = val.getValueAsInt();
    }
    // A -1 from getValueAsInt is turned into 0, so no decoration is drawn.
    if (textDecorationFlags == -1) {
      textDecorationFlags = 0;
    }

    // Border Top, Bottom, Left and Right
    try {
      // Border widths come from CssValueProcessor.getValue and then css.processCSSValue rather
      // than from getAttribute. Sides are handled top, bottom, left, right; a ClassCastException
      // ends the block, so sides after the failing one keep their width of 0.
      if (CssValueProcessor.getValue(CSS2Properties.BorderTopWidth, currentDeclaration) != null) {
        val = css.processCSSValue(CSS2Properties.BorderTopWidth,
            CssValueProcessor.getValue(CSS2Properties.BorderTopWidth, currentDeclaration), null, false);
        borderTopWidth = val.getPointValue();
      }
      if (CssValueProcessor.getValue(CSS2Properties.BorderBottomWidth, currentDeclaration) != null) {
        val = css.processCSSValue(CSS2Properties.BorderBottomWidth,
            CssValueProcessor.getValue(CSS2Properties.BorderBottomWidth, currentDeclaration), null, false);
        borderBottomWidth = val.getPointValue();
      }
      if (CssValueProcessor.getValue(CSS2Properties.BorderLeftWidth, currentDeclaration) != null) {
        val = css.processCSSValue(CSS2Properties.BorderLeftWidth,
            CssValueProcessor.getValue(CSS2Properties.BorderLeftWidth, currentDeclaration), null, false);
        borderLeftWidth = val.getPointValue();
      }
      if (CssValueProcessor.getValue(CSS2Properties.BorderRightWidth, currentDeclaration) != null) {
        val = css.processCSSValue(CSS2Properties.BorderRightWidth, CssValueProcessor.getValue(CSS2Properties.BorderRightWidth, currentDeclaration), null, false);
        borderRightWidth = val.getPointValue();
      }
    } catch (ClassCastException cce) {
    }


    try {
      val = css.getAttribute(CSS2Properties.Margin, currentDeclaration);
      if (val != null) {
        // The shorthand list expands as in CSS: one value sets all sides, two set vertical then
        // horizontal, three set top, horizontal and bottom, and four or more use the first four as
        // top, right, bottom and left. For "5pt 10pt", top and bottom get 5 and left and right get
        // 10. Each element is cast to Value; a ClassCastException keeps the sides assigned before
        // it.
        Vector v = val.getValueAsVector();
        if (v.size() == 1) { // all sides
          float a = ((Value)v.elementAt(0)).getPointValue();
          marginTop = a;
          marginBottom = a;
          marginRight = a;
          marginLeft = a;
        } else if (v.size() == 2) { // vertical, horizontal
          marginTop = marginBottom = ((Value)v.elementAt(0)).getPointValue();
          marginLeft = marginRight = ((Value)v.elementAt(1)).getPointValue();
        } else if (v.size() == 3) { // top, horizontal, bottom
          marginTop = ((Value)v.elementAt(0)).getPointValue();
          marginLeft = marginRight = ((Value)v.elementAt(1)).getPointValue();
          marginBottom = ((Value)v.elementAt(2)).getPointValue();
        } else { // top, right, bottom, left
          marginTop = ((Value)v.elementAt(0)).getPointValue();
          marginRight = ((Value)v.elementAt(1)).getPointValue();
          marginBottom = ((Value)v.elementAt(2)).getPointValue();
          marginLeft = ((Value)v.elementAt(3)).getPointValue();
        }
      }
    } catch (ClassCastException cce) {
    }


    try {
      val = css.getAttribute(CSS2Properties.Padding, currentDeclaration);
      if (val != null) {
        // Padding expands the same way as margin above; a ClassCastException leaves the sides
        // already assigned and the rest at 0.
        Vector v = val.getValueAsVector();
        if (v.size() == 1) { // all sides
          float a = ((Value)v.elementAt(0)).getPointValue();
          paddingTop = a;
          paddingBottom = a;
          paddingRight = a;
          paddingLeft = a;
        } else if (v.size() == 2) { // vertical, horizontal
          paddingBottom = paddingTop = ((Value)v.elementAt(0)).getPointValue();
          paddingLeft = paddingRight = ((Value)v.elementAt(1)).getPointValue();
        } else if (v.size() == 3) { // top, horizontal, bottom
          paddingTop = ((Value)v.elementAt(0)).getPointValue();
          paddingLeft = paddingRight = ((Value)v.elementAt(1)).getPointValue();
          paddingBottom = ((Value)v.elementAt(2)).getPointValue();
        } else { // top, right, bottom, left
          paddingTop = ((Value)v.elementAt(0)).getPointValue();
          paddingRight = ((Value)v.elementAt(1)).getPointValue();
          paddingBottom = ((Value)v.elementAt(2)).getPointValue();
          paddingLeft = ((Value)v.elementAt(3)).getPointValue();
        }
      }
    } catch (ClassCastException cce) {
    }

    try {
      // Each processed style Value is stored as is; drawBorders compares it with None and
      // drawBorderSide chooses the pattern from it.
      if (CssValueProcessor.getValue(CSS2Properties.BorderTopStyle, currentDeclaration) != null) {
        val = css.processCSSValue(CSS2Properties.BorderTopStyle, CssValueProcessor.getValue(CSS2Properties.BorderTopStyle, currentDeclaration), null, false);
        borderTopStyle = val;
      }
      if (CssValueProcessor.getValue(CSS2Properties.BorderBottomStyle, currentDeclaration) != null) {
        val = css.processCSSValue(CSS2Properties.BorderBottomStyle, CssValueProcessor.getValue(CSS2Properties.BorderBottomStyle, currentDeclaration), null, false);
        borderBottomStyle = val;
      }
      if (CssValueProcessor.getValue(CSS2Properties.BorderLeftStyle, currentDeclaration) != null) {
        val = css.processCSSValue(CSS2Properties.BorderLeftStyle, CssValueProcessor.getValue(CSS2Properties.BorderLeftStyle, currentDeclaration), null, false);
        borderLeftStyle = val;
      }
      if (CssValueProcessor.getValue(CSS2Properties.BorderRightStyle, currentDeclaration) != null) {
        val = css.processCSSValue(CSS2Properties.BorderRightStyle, CssValueProcessor.getValue(CSS2Properties.BorderRightStyle, currentDeclaration), null, false);
        borderRightStyle = val;
      }
    } catch (ClassCastException ce) {
    }

    try {
      // Border colours are processed the same way; a ClassCastException keeps the colours already
      // set and leaves the remaining sides white.
      if (CssValueProcessor.getValue(CSS2Properties.BorderTopColor, currentDeclaration) != null) {
        val = css.processCSSValue(CSS2Properties.BorderTopColor, CssValueProcessor.getValue(CSS2Properties.BorderTopColor, currentDeclaration), null, false);
        borderTopColor = (val.getValueAsColor());
      }
      if (CssValueProcessor.getValue(CSS2Properties.BorderBottomColor, currentDeclaration) != null) {
        val = css.processCSSValue(CSS2Properties.BorderBottomColor, CssValueProcessor.getValue(CSS2Properties.BorderBottomColor, currentDeclaration), null, false);
        borderBottomColor = (val.getValueAsColor());
      }
      if (CssValueProcessor.getValue(CSS2Properties.BorderLeftColor, currentDeclaration) != null) {
        val = css.processCSSValue(CSS2Properties.BorderLeftColor, CssValueProcessor.getValue(CSS2Properties.BorderLeftColor, currentDeclaration), null, false);
        borderLeftColor = (val.getValueAsColor());
      }
      if (CssValueProcessor.getValue(CSS2Properties.BorderRightColor, currentDeclaration) != null) {
        val = css.processCSSValue(CSS2Properties.BorderRightColor, CssValueProcessor.getValue(CSS2Properties.BorderRightColor, currentDeclaration), null, false);
        borderRightColor = (val.getValueAsColor());
      }
    } catch (ClassCastException cce) {
    }


    // The longhands are read after the shorthands so they override them: margin 10pt with
    // margin-top 2pt gives top 2 and the other sides 10. A longhand is applied only when it has a
    // point value.
    val = css.getAttribute(CSS2Properties.MarginTop, currentDeclaration);
    if (val != null) {
      if (val.getPointValue() != null) {
        marginTop = val.getPointValue();
      }
    }
    val = css.getAttribute(CSS2Properties.PaddingTop, currentDeclaration);
    if (val != null) {
      if (val.getPointValue() != null) {
        paddingTop = val.getPointValue();
      }
    }

    // The result of this call is discarded, so no field here changes.
    css.getAttribute(CSS2Properties.BorderTopStyle, currentDeclaration);


    val = css.getAttribute(CSS2Properties.MarginBottom, currentDeclaration);
    if (val != null) {
      if (val.getPointValue() != null) {
        marginBottom = val.getPointValue();
      }
    }
    val = css.getAttribute(CSS2Properties.PaddingBottom, currentDeclaration);
    if (val != null) {
      if (val.getPointValue() != null) {
        paddingBottom = val.getPointValue();
      }
    }

    val = css.getAttribute(CSS2Properties.MarginLeft, currentDeclaration);
    if (val != null) {
      if (val.getPointValue() != null) {
        marginLeft = val.getPointValue();
      }
    }
    val = css.getAttribute(CSS2Properties.PaddingLeft, currentDeclaration);
    if (val != null) {
      if (val.getPointValue() != null) {
        paddingLeft = val.getPointValue();
      }
    }

    val = css.getAttribute(CSS2Properties.MarginRight, currentDeclaration);
    if (val != null) {
      if (val.getPointValue() != null) {
        marginRight = val.getPointValue();
      }
    }
    val = css.getAttribute(CSS2Properties.PaddingRight, currentDeclaration);
    if (val != null) {
      if (val.getPointValue() != null) {
        paddingRight = val.getPointValue();
      }
    }

    // The icon replaces null only when it exists; otherwise no background image is drawn.
    val = css.getAttribute(CSS2Properties.BackgroundImage, currentDeclaration);
    if (val != null) {
      // An image that could not be decoded has width -1, which would never end the tiling loops.
      if (val.getValueAsIcon() != null && val.getValueAsIcon().getIconWidth() > 0) {
        backgroundImage = val.getValueAsIcon();
      }
    }

    invalidate();
    repaint();
  }

  /**
   * Call this method to display a modeless dialog.
   *
   */
  public void show() {
    // The fields are refreshed from the current declaration before the window becomes visible, so
    // its first paint shows that declaration.
    update();
    super.show();
  }
}
