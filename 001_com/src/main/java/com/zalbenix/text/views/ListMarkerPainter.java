/*
 * Chooses and paints a list item's marker to the left of a given x position. getListMarker walks
 * up the element tree to find a list-style-type or a loaded list-style-image, and stores any image
 * in the image field. paintMarker calls getListMarker first and then draws one of three things: a
 * square, circle or dot shape, right-aligned text, or that image. The static formatters turn an
 * index into decimal, letter or roman text, with roman digits built from the digitSymbols table.
 */
package com.zalbenix.text.views;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Value;
import com.zalbenix.text.XmlElement;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.MediaTracker;

import javax.swing.ImageIcon;
import javax.swing.text.View;

public class ListMarkerPainter {
  ListMarkerPainter() {
  }

  /**
   * The row index is the decimal significance (ones, tens, hundreds, thousands). Column 0 holds
   * the unit symbol and column 1 the five symbol; toRomanDigit reads both.
   */
  public static final char[][] digitSymbols = { { 'i', 'v' }, // 1 5
      { 'x', 'l' }, // 10 50
      { 'c', 'd' }, // 100 500
      { 'm', '?' } // 1000
  };

  protected Value getListMarker(View myView) {
    XmlElement converterE = (XmlElement) myView.getElement();

    Object type = converterE.getAttribute(CSS2Properties.ListStyleType);
    // Climbs ancestors until one has a recognized type or an image. If none does, converterE ends
    // as null and type keeps the value read from the topmost element examined.
    while (converterE != null) {
      type = converterE.getAttribute(CSS2Properties.ListStyleType);
      if (isListStyleType(type) || converterE.getAttribute(CSS2Properties.ListStyleImage) != null) {
        break;
      } else {
        converterE = (XmlElement) converterE.getParentElement();
      }
    }
    if (converterE != null && converterE.getAttribute(CSS2Properties.ListStyleImage) != null) {
      Value img = (Value) converterE.getAttribute(CSS2Properties.ListStyleImage);
      if(img != null)
      image = img.getValueAsIcon();
      // An icon whose load status is not COMPLETE is discarded, and the marker falls back to the
      // same element's list-style-type.
      if (image != null && image.getImageLoadStatus() != MediaTracker.COMPLETE) {
        type = converterE.getAttribute(CSS2Properties.ListStyleType);
        image = null;
      }
    }

    // A null type resolves to None, so paintMarker draws nothing unless an image was kept.
    if (type != null) return (Value) type;
    return CSS2Properties.ListStyleTypeValues.None;
  }
  private boolean isListStyleType(Object type) {
    return (type == CSS2Properties.ListStyleTypeValues.Disc || type == CSS2Properties.ListStyleTypeValues.Circle || type == CSS2Properties.ListStyleTypeValues.Square || type == CSS2Properties.ListStyleTypeValues.Decimal
        || type == CSS2Properties.ListStyleTypeValues.DecimalLeadingZero || type == CSS2Properties.ListStyleTypeValues.LowerRoman || type == CSS2Properties.ListStyleTypeValues.UpperRoman
        || type == CSS2Properties.ListStyleTypeValues.LowerGreek || type == CSS2Properties.ListStyleTypeValues.LowerAlpha || type == CSS2Properties.ListStyleTypeValues.LowerLatin || type == CSS2Properties.ListStyleTypeValues.UpperAlpha
        || type == CSS2Properties.ListStyleTypeValues.UpperLatin || type == CSS2Properties.ListStyleTypeValues.Hebrew || type == CSS2Properties.ListStyleTypeValues.Armenian || type == CSS2Properties.ListStyleTypeValues.Georgian
        || type == CSS2Properties.ListStyleTypeValues.CjkIdeographic || type == CSS2Properties.ListStyleTypeValues.Hiragana || type == CSS2Properties.ListStyleTypeValues.Katakana
        || type == CSS2Properties.ListStyleTypeValues.HiraganaIroha || type == CSS2Properties.ListStyleTypeValues.KatakanaIroha);

  }
  /**
   * Square and Circle draw outlined shapes, and the decimal, alpha and roman styles draw
   * right-aligned text. The image is used only when none of those matched. Any other non-None
   * type, such as disc or the greek and CJK styles, falls through to a filled dot.
   */
  public void paintMarker(Graphics g, float myX, float myY, float myW, float myH, View myView, int myIndex) {
    Value listMarker = getListMarker(myView);
    float relativeLineHeight = 0.5F;

    if (listMarker == CSS2Properties.ListStyleTypeValues.Square) {
      paintShapeMarker(g, listMarker, (int) myX, (int) myY, (int) myH, relativeLineHeight);
    } else if (listMarker == CSS2Properties.ListStyleTypeValues.Circle) {
      paintShapeMarker(g, listMarker, (int) myX, (int) myY, (int) myH, relativeLineHeight);
    } else if (listMarker == CSS2Properties.ListStyleTypeValues.Decimal) {
      paintNumberedMarker(g, '1', (int) myX, (int) myY, (int) myH, myIndex);
    } else if (listMarker == CSS2Properties.ListStyleTypeValues.DecimalLeadingZero) {
      paintZeroPaddedMarker(g, '0', (int) myX, (int) myY, (int) myH, myIndex);
    } else if (listMarker.equals("a") || (listMarker == CSS2Properties.ListStyleTypeValues.LowerAlpha)) {
      paintNumberedMarker(g, 'a', (int) myX, (int) myY, (int) myH, myIndex);
    } else if (listMarker.equals("A") || (listMarker == CSS2Properties.ListStyleTypeValues.UpperAlpha)) {
      paintNumberedMarker(g, 'A', (int) myX, (int) myY, (int) myH, myIndex);
    } else if (listMarker.equals("i") || (listMarker == CSS2Properties.ListStyleTypeValues.LowerRoman)) {
      paintNumberedMarker(g, 'i', (int) myX, (int) myY, (int) myH, myIndex);
    } else if (listMarker.equals("I") || (listMarker == CSS2Properties.ListStyleTypeValues.UpperRoman)) {
      paintNumberedMarker(g, 'I', (int) myX, (int) myY, (int) myH, myIndex);
    } else if (image != null) {
      paintImageMarker(g, (int) myX, (int) myY, (int) myH, relativeLineHeight, myView.getContainer());
    } else {
      if (listMarker != CSS2Properties.ListStyleTypeValues.None){
        paintShapeMarker(g, listMarker, (int) myX, (int) myY, (int) myH, 0.5F);
      }
    }
  }

  void paintImageMarker(Graphics g, int myX, int myY, int myH, float relativeLineHeight, Component c) {
    g.setColor(Color.black);
    int leftSide = myX - (image.getIconWidth());
    int topSide = myY + (int) (myH * relativeLineHeight) - (image.getIconHeight() / 2);
    image.paintIcon(c, g, leftSide, topSide);
  }

  void paintShapeMarker(Graphics g, Value listMarker, int myX, int myY, int myH, float relativeLineHeight) {
    g.setColor(Color.black);

    // The shape sits markerIndent plus 7 pixels left of myX, centred on half the line height. For
    // example, myX 40, myY 100 and myH 20 give left 28 and top 107, since 7/2 is 3 in integer
    // division.
    int leftSide = myX - markerIndent - 7;
    int topSide = myY + (int) (myH * relativeLineHeight) - (7 / 2);
    if (listMarker.equals(CSS2Properties.ListStyleTypeValues.Square)) {
      g.drawRect(leftSide, topSide, 7, 7);
    } else if (listMarker.equals(CSS2Properties.ListStyleTypeValues.Circle)) {
      g.drawOval(leftSide, topSide, 9, 9);
    } else {
      // Solid dot
      g.fillOval(leftSide, topSide, 7, 7);
    }
  }

  void paintNumberedMarker(Graphics g, char numberType, int myX, int myY, int myH, int myIndex) {
    g.setColor(Color.black);

    // Subtracting the text width makes the marker end exactly at myX. The baseline sits one ascent
    // plus leading below myY.
    String number = formatNumber(myIndex, numberType) + ".";
    FontMetrics fm = g.getFontMetrics();
    g.drawString(number, myX - fm.stringWidth(number), myY + fm.getAscent() + fm.getLeading());
  }

  void paintZeroPaddedMarker(Graphics g, char numberType, int myX, int myY, int myH, int myIndex) {
    g.setColor(Color.black);
    // A zero is prepended to single-digit numbers. For example, 7 gives "07." and 12 gives "12.".
    String number = (myIndex < 10 ? "0" : "") + formatNumber(myIndex, numberType) + ".";
    FontMetrics fm = g.getFontMetrics();
    g.drawString(number, myX - fm.stringWidth(number), myY + fm.getAscent() + fm.getLeading());
  }

  /**
   * 'A' and 'I' set uppercase and fall through to the lowercase conversion, so formatNumber(4,
   * 'I') builds "iv" and returns "IV". Any other type char gives plain decimal.
   */
  public static String formatNumber(final int i, final char type) {
    String text = "1";
    boolean uppercase = false;
    switch (type) {
    case 'A':
      uppercase = true;
    case 'a':
      text = toLetters(i);
      break;
    case 'I':
      uppercase = true;
    case 'i':
      text = toRoman(i);
      break;
    default:
      text = String.valueOf (i);
    }

    if (uppercase) text = text.toUpperCase();
    return text;
  }

  /**
   * Uses bijective base 26, where 1 is "a" and 26 is "z". 27 splits into (26/26=1, 26%26+1=1) and
   * gives "aa"; 53 gives "ba". Expects i of 1 or more.
   */
  public static String toLetters(final int i) {
    String s = "";
    if (i > 26) s = toLetters((i - 1) / 26) + toLetters((i - 1) % 26 + 1);
    else
      s = String.valueOf((char) ('a' + i - 1));

    return s;
  }

  public static String toRoman(final int i) {
    return toRomanDigits(0, i);
  }

  /**
   * Peels off the lowest decimal digit and recurses on the rest with significance raised by one.
   * So 1994 becomes "m" + "cm" + "xc" + "iv".
   */
  public static String toRomanDigits(final int significance, final int i) {
    if (i < 10) return toRomanDigit(significance, i);
    return toRomanDigits(significance + 1, i / 10) + toRomanDigit(significance, i % 10);
  }

  /**
   * Converts one decimal digit from 0 to 9 at the given row. A 9 pairs this row's unit with the
   * next row's unit, and a 4 pairs the unit with the five. Other digits give an optional five
   * followed by repeated units, so 7 gives "vii" and 0 gives an empty string.
   */
  public static String toRomanDigit(final int significance, final int digit) {
    String s = "";
    if (digit == 9) s = s + digitSymbols[significance][0] + digitSymbols[significance + 1][0];
    else if (digit == 4) s = s + digitSymbols[significance][0] + digitSymbols[significance][1];
    else {
      int digit2 = digit;
      if (digit2 >= 5) {
        s = s + digitSymbols[significance][1];
        digit2 -= 5;
      }
      for (int i = 0; i < digit2; i++)
        s += digitSymbols[significance][0];
    }
    return s;
  }
  /**
   * Set by getListMarker and read by paintMarker and paintImageMarker. It keeps its value between
   * calls on the same painter.
   */
  ImageIcon image = null;
  private int markerIndent = 5;
}
