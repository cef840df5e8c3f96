/*
 * Maps CSS property names to CSS2Property descriptors and turns DOM CSS values from a parsed style
 * declaration into the program's Value objects. A sorted static table, filled once in the static
 * initializer, backs the name lookup. getValue reads a property from a CSSStyleDeclaration,
 * falling back to the background, list-style, border, margin or padding shorthand and picking the
 * right component by kind or by side. The processValue family converts primitives into known
 * keywords, counters, functions, numbers, colors, strings, rectangles, bit masks or lists, and
 * each variant tries the keyword match first. Image values are loaded through an EntityResolver
 * and cached in the static images table and, when one is given, in the style sheet's own table;
 * the remaining helpers quote, escape and unescape strings and identifiers and map generic font
 * families to Java font names.
 */
package com.zalbenix.css;

import com.steadystate.css.CSSValueImpl;
import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.Value;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.ObjectComparator;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import java.awt.Color;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.CSSValueList;
import org.w3c.dom.css.RGBColor;
import org.w3c.dom.css.Rect;
import org.xml.sax.InputSource;

public class CssValueProcessor extends CSS2Properties {

  /**
   * Shared cache of loaded images, keyed by a NamespacedName built from the uniqueId and the path
   * as given. createImageIcon scans its keys with sameName rather than by hashing, and entries are
   * never removed.
   */
  public static Hashtable   images    = new Hashtable();
  /**
   * Property table for getProperty. The static block registers 182 properties, so with a length of
   * 183 one slot stays null. propertyComparator orders null after every name, so sorting moves
   * that slot to the end.
   */
  public static CSS2Property[] translate  = new CSS2Property[183];
  /**
   * Index of the next free slot in translate. addProperty writes there and then increments it, so
   * a 184th registration would throw ArrayIndexOutOfBoundsException.
   */
  public static short         pos;

  /**
   * Either side may be a CSS2Property or a plain String, so one comparator both sorts the table
   * and searches it with a bare name as the key. Null counts as greater than anything, and any
   * other object type fails the String cast. Names compare case-sensitively with String.compareTo.
   */
  private static ObjectComparator propertyComparator = new ObjectComparator() {
     public int compare(Object a, Object b) {
        if (a == null) return 1;
        if (b == null) return -1;
        String aName = null;
        String bName = null;
        if (a instanceof CSS2Property)
          aName = ((CSS2Property)a).getName();
        else
          aName = (String) a;
        if (b instanceof CSS2Property)
          bName = ((CSS2Property)b).getName();
        else
          bName = (String) b;
        return aName.compareTo(bName);
      }
  };

  public static final char ESCAPE = '\\';

  static {
    // Each call takes the next slot of translate, so the order of the calls below does not matter:
    // sortTranslateTable at the end puts them in name order.
    addProperty(CSS2Properties.Azimuth);
    addProperty(CSS2Properties.Background);
    addProperty(CSS2Properties.BackgroundAttachment);
    addProperty(CSS2Properties.BackgroundColor);
    addProperty(CSS2Properties.BackgroundImage);
    addProperty(CSS2Properties.BackgroundPosition);
    addProperty(CSS2Properties.BackgroundRepeat);
    addProperty(CSS2Properties.Border);
    addProperty(CSS2Properties.BorderCollapse);
    addProperty(CSS2Properties.BorderColor);
    addProperty(CSS2Properties.BorderSpacing);
    addProperty(CSS2Properties.BorderStyle);
    addProperty(CSS2Properties.BorderTop);
    addProperty(CSS2Properties.BorderRight);
    addProperty(CSS2Properties.BorderBottom);
    addProperty(CSS2Properties.BorderLeft);
    addProperty(CSS2Properties.BorderTopColor);
    addProperty(CSS2Properties.BorderRightColor);
    addProperty(CSS2Properties.BorderBottomColor);
    addProperty(CSS2Properties.BorderLeftColor);
    addProperty(CSS2Properties.BorderTopStyle);
    addProperty(CSS2Properties.BorderRightStyle);
    addProperty(CSS2Properties.BorderBottomStyle);
    addProperty(CSS2Properties.BorderLeftStyle);
    addProperty(CSS2Properties.BorderTopWidth);
    addProperty(CSS2Properties.BorderRightWidth);
    addProperty(CSS2Properties.BorderBottomWidth);
    addProperty(CSS2Properties.BorderLeftWidth);
    addProperty(CSS2Properties.BorderWidth);
    addProperty(CSS2Properties.Bottom);
    addProperty(CSS2Properties.CaptionSide);
    addProperty(CSS2Properties.Clear);
    addProperty(CSS2Properties.Clip);
    addProperty(CSS2Properties.Color);
    addProperty(CSS2Properties.Content);
    addProperty(CSS2Properties.CounterIncrement);
    addProperty(CSS2Properties.CounterReset);
    addProperty(CSS2Properties.Cue);
    addProperty(CSS2Properties.CueAfter);
    addProperty(CSS2Properties.CueBefore);
    addProperty(CSS2Properties.Cursor);
    addProperty(CSS2Properties.Direction);
    addProperty(CSS2Properties.Display);
    addProperty(CSS2Properties.Elevation);
    addProperty(CSS2Properties.EmptyCells);
    addProperty(CSS2Properties.Float);
    addProperty(CSS2Properties.Font);
    addProperty(CSS2Properties.FontFamily);
    addProperty(CSS2Properties.FontSize);
    addProperty(CSS2Properties.FontSizeAdjust);
    addProperty(CSS2Properties.FontStretch);
    addProperty(CSS2Properties.FontStyle);
    addProperty(CSS2Properties.FontVariant);
    addProperty(CSS2Properties.FontWeight);
    addProperty(CSS2Properties.Height);
    addProperty(CSS2Properties.Left);
    addProperty(CSS2Properties.LetterSpacing);
    addProperty(CSS2Properties.LineHeight);
    addProperty(CSS2Properties.ListStyle);
    addProperty(CSS2Properties.ListStyleImage);
    addProperty(CSS2Properties.ListStylePosition);
    addProperty(CSS2Properties.ListStyleType);
    addProperty(CSS2Properties.Margin);
    addProperty(CSS2Properties.MarginTop);
    addProperty(CSS2Properties.MarginRight);
    addProperty(CSS2Properties.MarginBottom);
    addProperty(CSS2Properties.MarginLeft);
    addProperty(CSS2Properties.MarkerOffset);
    addProperty(CSS2Properties.Marks);
    addProperty(CSS2Properties.MaxHeight);
    addProperty(CSS2Properties.MaxWidth);
    addProperty(CSS2Properties.MinHeight);
    addProperty(CSS2Properties.MinWidth);
    addProperty(CSS2Properties.Orphans);
    addProperty(CSS2Properties.Outline);
    addProperty(CSS2Properties.OutlineColor);
    addProperty(CSS2Properties.OutlineStyle);
    addProperty(CSS2Properties.OutlineWidth);
    addProperty(CSS2Properties.Overflow);
    addProperty(CSS2Properties.Padding);
    addProperty(CSS2Properties.PaddingTop);
    addProperty(CSS2Properties.PaddingRight);
    addProperty(CSS2Properties.PaddingBottom);
    addProperty(CSS2Properties.PaddingLeft);
    addProperty(CSS2Properties.Page);
    addProperty(CSS2Properties.PageBreakAfter);
    addProperty(CSS2Properties.PageBreakBefore);
    addProperty(CSS2Properties.PageBreakInside);
    addProperty(CSS2Properties.Pause);
    addProperty(CSS2Properties.PauseAfter);
    addProperty(CSS2Properties.PauseBefore);
    addProperty(CSS2Properties.Pitch);
    addProperty(CSS2Properties.PitchRange);
    addProperty(CSS2Properties.PlayDuring);
    addProperty(CSS2Properties.Position);
    addProperty(CSS2Properties.Quotes);
    addProperty(CSS2Properties.Richness);
    addProperty(CSS2Properties.Right);
    addProperty(CSS2Properties.Size);
    addProperty(CSS2Properties.Speak);
    addProperty(CSS2Properties.SpeakHeader);
    addProperty(CSS2Properties.SpeakNumeral);
    addProperty(CSS2Properties.SpeakPunctuation);
    addProperty(CSS2Properties.SpeechRate);
    addProperty(CSS2Properties.Stress);
    addProperty(CSS2Properties.TableLayout);
    addProperty(CSS2Properties.TextAlign);
    addProperty(CSS2Properties.TextDecoration);
    addProperty(CSS2Properties.TextIndent);
    addProperty(CSS2Properties.TextShadow);
    addProperty(CSS2Properties.TextTransform);
    addProperty(CSS2Properties.Top);
    addProperty(CSS2Properties.UnicodeBidi);
    addProperty(CSS2Properties.VerticalAlign);
    addProperty(CSS2Properties.Visibility);
    addProperty(CSS2Properties.VoiceFamily);
    addProperty(CSS2Properties.Volume);
    addProperty(CSS2Properties.WhiteSpace);
    addProperty(CSS2Properties.Widows);
    addProperty(CSS2Properties.Width);
    addProperty(CSS2Properties.WordSpacing);
    addProperty(CSS2Properties.ZIndex);

    addProperty(CSS2Properties.Src);
    addProperty(CSS2Properties.SpecialName);
    addProperty(CSS2Properties.FollowUp);
    addProperty(CSS2Properties.PluginView);
    addProperty(CSS2Properties.SPPluginView);
    addProperty(CSS2Properties.SimpleEditorPane);
    addProperty(CSS2Properties.AdditionalHelpSetLocation );
    addProperty(CSS2Properties.AdditionalHelpSetName);
    addProperty(CSS2Properties.AdditionalHelpSetMapFile);
    addProperty(CSS2Properties.ReadOnly);
    addProperty(CSS2Properties.TreeContent);
    addProperty(CSS2Properties.TreeContentInterprete);
    addProperty(CSS2Properties.TreeContentInterpreteBorder);
    addProperty(CSS2Properties.TableModel);
    addProperty(CSS2Properties.TreeAggregate);
    addProperty(CSS2Properties.TreeAggregateLabel);
    addProperty(CSS2Properties.TreeAggregateThreshold);
    addProperty(CSS2Properties.TreeHideOnDisplayNone);

    addProperty(CSS2Properties.ClipPath);
    addProperty(CSS2Properties.ClipRule);
    addProperty(CSS2Properties.Mask);
    addProperty(CSS2Properties.Opacity);
    addProperty(CSS2Properties.EnableBackground);
    addProperty(CSS2Properties.Filter);
    addProperty(CSS2Properties.FloodColor);
    addProperty(CSS2Properties.FloodOpacity);
    addProperty(CSS2Properties.LightingColor);
    addProperty(CSS2Properties.StopColor);
    addProperty(CSS2Properties.StopOpacity);
    addProperty(CSS2Properties.PointerEvents);
    addProperty(CSS2Properties.ColorInterpolation);
    addProperty(CSS2Properties.ColorInterpolationFilters);
    addProperty(CSS2Properties.ColorProfile);
    addProperty(CSS2Properties.ColorRendering);
    addProperty(CSS2Properties.Fill);
    addProperty(CSS2Properties.FillOpacity);
    addProperty(CSS2Properties.FillRule);
    addProperty(CSS2Properties.ImageRendering);
    addProperty(CSS2Properties.Marker);
    addProperty(CSS2Properties.MarkerEnd);
    addProperty(CSS2Properties.MarkerMid);
    addProperty(CSS2Properties.MarkerStart);
    addProperty(CSS2Properties.ShapeRendering);
    addProperty(CSS2Properties.Stroke);
    addProperty(CSS2Properties.StrokeDashArray);
    addProperty(CSS2Properties.StrokeDashOffset);
    addProperty(CSS2Properties.StrokeLineCap);
    addProperty(CSS2Properties.StrokeLineJoin);
    addProperty(CSS2Properties.StrokeMiterLimit);
    addProperty(CSS2Properties.StrokeOpacity);
    addProperty(CSS2Properties.StrokeWidth);
    addProperty(CSS2Properties.TextRendering);
    addProperty(CSS2Properties.AlignmentBaseline);
    addProperty(CSS2Properties.BaselineShift);
    addProperty(CSS2Properties.DominantBaseline);
    addProperty(CSS2Properties.GlyphOrientationHorizontal);
    addProperty(CSS2Properties.GlyphOrientationVertical);
    addProperty(CSS2Properties.Kerning);
    addProperty(CSS2Properties.TextAnchor);
    addProperty(CSS2Properties.WritingMode);



    // Must run after every addProperty above, because getProperty's binary search needs the whole
    // table in name order, and this is the only place it is sorted.
    sortTranslateTable();

  }

  /**
   * Appends without sorting. getProperty can only find entries while translate is in name order,
   * and that order is established once, at the end of the static initializer.
   */
  public  static void addProperty(
    CSS2Property property
  ) {
    translate[pos++] = property;
  }


  // Sorts translate by name, so that getProperty can search it
  private static void sortTranslateTable() {
    Encodings2.sort(translate, propertyComparator);
  }

  /**
   * Exact, case-sensitive match on the property name. A non-negative search result is the index of
   * the match; a negative one means the name is not in the table, and null is returned.
   */
  public static CSS2Property getProperty(String name) {
    int position = Encodings2.binarySearch(translate, name, propertyComparator);
    if (position >= 0) {
      return translate[position];
    } else {
      // we did not find the name
      return null;
    }
  }

  /**
   * Resolves the value that a declaration gives to one property. Longhands that may also appear
   * inside a shorthand get a helper, which checks the longhand first and then extracts the
   * matching part of the shorthand. For every other property only the declaration's own entry is
   * read, so a value given only through some other shorthand is not seen.
   */
  public static CSSValue getValue(CSS2Property property, CSSStyleDeclaration style) {
    switch (property.getId()) {

      /* Properties that can also be given through a shorthand property
       * are looked up there as well. */

      case CSS2Properties.BackgroundImageID :
        return getBackgroundImagePrimitive(style);

      case CSS2Properties.BackgroundRepeatID :
        return getBackgroundRepeatPrimitive(style);

      case CSS2Properties.BackgroundColorID :
        return getBackgroundColorPrimitive(style);

      case CSS2Properties.ListStyleTypeID :
        return getListTypePrimitive(style);

      case CSS2Properties.ListStyleImageID :
        return getListImagePrimitive(style);

      case CSS2Properties.ListStylePositionID :
        return getListPositionPrimitive(style);

      case CSS2Properties.BorderTopWidthID :
      case CSS2Properties.BorderRightWidthID :
      case CSS2Properties.BorderBottomWidthID :
      case CSS2Properties.BorderLeftWidthID :
        // The kind argument tells getBorderPrimitive whether to fall back to border-width,
        // border-style or border-color, and which values to accept from the side and full border
        // shorthands.
        return getBorderPrimitive(property, style, BORDER_WIDTH_X);

      case CSS2Properties.BorderTopStyleID :
      case CSS2Properties.BorderRightStyleID :
      case CSS2Properties.BorderBottomStyleID :
      case CSS2Properties.BorderLeftStyleID :
        return getBorderPrimitive(property, style, BORDER_STYLE_X);

      case CSS2Properties.BorderTopColorID :
      case CSS2Properties.BorderRightColorID :
      case CSS2Properties.BorderBottomColorID :
      case CSS2Properties.BorderLeftColorID :
        return getBorderPrimitive(property, style, BORDER_COLOR_X);

      case CSS2Properties.MarginTopID :
      case CSS2Properties.MarginRightID :
      case CSS2Properties.MarginBottomID :
      case CSS2Properties.MarginLeftID :
        return getMarginPrimitive(property, style);

      case CSS2Properties.PaddingTopID :
      case CSS2Properties.PaddingRightID :
      case CSS2Properties.PaddingBottomID :
      case CSS2Properties.PaddingLeftID :
        return getPaddingPrimitive(property, style);

      default :
        return style.getPropertyCSSValue(property.getName());
    }
  }

  /**
   * Kinds of border component shared by getBorderPrimitive and getPrimitiveOfType;
   * getPrimitiveOfType accepts only 1 to 3 and returns null for any other kind.
   */
  private final static short BORDER_WIDTH_X = 1;
  private final static short BORDER_STYLE_X = 2;
  private final static short BORDER_COLOR_X = 3;

  /** Following methods are helper functions to process CSS-values **/
  /** They return a cssValue for every propertyname.		      **/
  /************************* from here ***************************/
  /** The method getListItem return's the correct list item by  **/
  /** an integer value, which uses following definition:        **/
  /** 1: top	2: bottom	3: left		4: right      **/
  /***************************************************************/

  private static CSSPrimitiveValue getListItem(CSSValue value, int position) {
    int len;

    // Applies the CSS one-to-four value box expansion. A single primitive serves every side
    // unchanged. In a list, top is always item 0; bottom is item 2 with three or more values, else
    // item 0; right is item 1 with two or more, else item 0; left is item 3 with four values, item
    // 0 with one and item 1 otherwise. Example: "1px 2px 3px" gives top 1px, right 2px, bottom 3px
    // and left 2px. For a list, a position outside 1 to 4 yields null.
    switch (value.getCssValueType()) {
      case CSSValue.CSS_PRIMITIVE_VALUE :
        return ((CSSPrimitiveValue)value);
      case CSSValue.CSS_VALUE_LIST :
        CSSValueList vList = (CSSValueList)value;
        len = vList.getLength();
        switch (position) {
          case 1 : // Top
            return ((CSSPrimitiveValue)vList.item(0));
          case 2 : // Bottom
            if (len >= 3)
              return ((CSSPrimitiveValue)vList.item(2));
            else
              return ((CSSPrimitiveValue)vList.item(0));
          case 3 : // Left
            if (len >= 4)
              return ((CSSPrimitiveValue)vList.item(3));
            else if (len == 1)
              return ((CSSPrimitiveValue)vList.item(0));
            else
              return ((CSSPrimitiveValue)vList.item(1));
          case 4 : // Right
            if (len >= 2)
              return ((CSSPrimitiveValue)vList.item(1));
            else
              return ((CSSPrimitiveValue)vList.item(0));
          default :
            return null;
        }
      default :
        return null;
    }
  }

  /**
   * Side codes for getListItem: 1 top, 2 bottom, 3 left, 4 right. This differs from the CSS
   * top-right-bottom-left list order, which getListItem translates. A property not tied to a side
   * gives -1.
   */
  private static short getSideIndex(CSS2Property property) {
    switch (property.getId()) {
      case CSS2Properties.BorderTopID :
      case CSS2Properties.BorderTopColorID :
      case CSS2Properties.BorderTopStyleID :
      case CSS2Properties.BorderTopWidthID :
      case CSS2Properties.MarginTopID :
      case CSS2Properties.PaddingTopID :
        return 1;
      case CSS2Properties.BorderBottomID :
      case CSS2Properties.BorderBottomColorID :
      case CSS2Properties.BorderBottomStyleID :
      case CSS2Properties.BorderBottomWidthID :
      case CSS2Properties.MarginBottomID :
      case CSS2Properties.PaddingBottomID :
        return 2;
      case CSS2Properties.BorderLeftID :
      case CSS2Properties.BorderLeftColorID :
      case CSS2Properties.BorderLeftStyleID :
      case CSS2Properties.BorderLeftWidthID :
      case CSS2Properties.MarginLeftID :
      case CSS2Properties.PaddingLeftID :
        return 3;
      case CSS2Properties.BorderRightID :
      case CSS2Properties.BorderRightColorID :
      case CSS2Properties.BorderRightStyleID :
      case CSS2Properties.BorderRightWidthID :
      case CSS2Properties.MarginRightID :
      case CSS2Properties.PaddingRightID :
        return 4;
      default :
        return -1;
    }
  }

  /**
   * Keyword forms are matched case-insensitively against thin, thick, medium and inherit. Any
   * other primitive counts as a width when getFloatValue succeeds in its own unit, so a length
   * such as 2px qualifies, while a type whose float read raises DOMException does not.
   */
  private static boolean isBorderWidthValue(CSSPrimitiveValue v) {
    short type = v.getPrimitiveType();

    if (type == CSSPrimitiveValue.CSS_IDENT || type == CSSPrimitiveValue.CSS_UNKNOWN
            || type == CSSPrimitiveValue.CSS_STRING) {
      String dim = v.getStringValue().toLowerCase();
      if (dim.equals(CSS2Properties.BorderWidthValues.Thin.getName())
              || dim.equals(CSS2Properties.BorderWidthValues.Thick.getName())
              || dim.equals(CSS2Properties.BorderWidthValues.Medium.getName())
              || dim.equals(CSS2Properties.Inherit.getName()))
        return true;
    } else {
      try {
        v.getFloatValue(v.getPrimitiveType());
        return true;
      } catch (org.w3c.dom.DOMException e) {
      }
    }

    return false;
  }

  /**
   * Matches, case-insensitively, the ten border style keywords below plus inherit. Number, color
   * and URI primitives are not identifiers or strings, so they never pass.
   */
  private static boolean isBorderStyleValue(CSSPrimitiveValue v) {
    short type = v.getPrimitiveType();

    if (type == CSSPrimitiveValue.CSS_IDENT || type == CSSPrimitiveValue.CSS_UNKNOWN
            || type == CSSPrimitiveValue.CSS_STRING) {
      String dim = v.getStringValue().toLowerCase();
      if (dim.equals(CSS2Properties.BorderStyleValues.None.getName())
              || dim.equals(CSS2Properties.BorderStyleValues.Hidden.getName())
              || dim.equals(CSS2Properties.BorderStyleValues.Dotted.getName())
              || dim.equals(CSS2Properties.BorderStyleValues.Dashed.getName())
              || dim.equals(CSS2Properties.BorderStyleValues.Solid.getName())
              || dim.equals(CSS2Properties.BorderStyleValues.Double.getName())
              || dim.equals(CSS2Properties.BorderStyleValues.Groove.getName())
              || dim.equals(CSS2Properties.BorderStyleValues.Ridge.getName())
              || dim.equals(CSS2Properties.BorderStyleValues.Inset.getName())
              || dim.equals(CSS2Properties.BorderStyleValues.Outset.getName())
              || dim.equals(CSS2Properties.Inherit.getName()))
        return true;
    }

    return false;
  }

  /**
   * An RGB primitive always counts. A keyword counts only if, lowercased, it is transparent,
   * inherit or one of the sixteen color names tested below; any other name is rejected. This also
   * decides which shorthand item getBackgroundColorPrimitive and getPrimitiveOfType pick as the
   * color.
   */
  private static boolean isColorValue(CSSPrimitiveValue v) {
    short type = v.getPrimitiveType();

    if (type == CSSPrimitiveValue.CSS_RGBCOLOR)
      return true;
    else if (type == CSSPrimitiveValue.CSS_IDENT || type == CSSPrimitiveValue.CSS_UNKNOWN
            || type == CSSPrimitiveValue.CSS_STRING) {
      String dim = v.getStringValue();

      if (dim != null)
        dim = dim.toLowerCase();

      if (dim.equals(CSS2Properties.BackgroundColorValues.Transparent.getName())
              || dim.equals(CSS2Properties.ColorValues.Black.getName())
              || dim.equals(CSS2Properties.ColorValues.Blue.getName())
              || dim.equals(CSS2Properties.ColorValues.Aqua.getName())
              || dim.equals(CSS2Properties.ColorValues.Navy.getName())
              || dim.equals(CSS2Properties.ColorValues.Purple.getName())
              || dim.equals(CSS2Properties.ColorValues.Maroon.getName())
              || dim.equals(CSS2Properties.ColorValues.Green.getName())
              || dim.equals(CSS2Properties.ColorValues.Red.getName())
              || dim.equals(CSS2Properties.ColorValues.Gray.getName())
              || dim.equals(CSS2Properties.ColorValues.Fuchsia.getName())
              || dim.equals(CSS2Properties.ColorValues.Teal.getName())
              || dim.equals(CSS2Properties.ColorValues.Lime.getName())
              || dim.equals(CSS2Properties.ColorValues.Yellow.getName())
              || dim.equals(CSS2Properties.ColorValues.White.getName())
              || dim.equals(CSS2Properties.ColorValues.Olive.getName())
              || dim.equals(CSS2Properties.ColorValues.Silver.getName())
              || dim.equals(CSS2Properties.Inherit.getName()))
        return true;
    }

    return false;
  }

  /**
   * Unlike the border and color checks, this comparison is case-sensitive: the string value is
   * used as given, so an upper-case spelling does not match. It accepts the list style type
   * keywords below, including none, and inherit.
   */
  private static boolean isListStyleTypeValue(CSSPrimitiveValue v) {
    short type = v.getPrimitiveType();

    if (type == CSSPrimitiveValue.CSS_IDENT || type == CSSPrimitiveValue.CSS_UNKNOWN
            || type == CSSPrimitiveValue.CSS_STRING) {
      String dim = v.getStringValue();
      if (dim.equals(CSS2Properties.ListStyleTypeValues.Disc.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.Circle.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.Square.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.Decimal.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.DecimalLeadingZero.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.LowerRoman.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.UpperRoman.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.LowerGreek.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.LowerAlpha.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.LowerLatin.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.UpperAlpha.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.UpperLatin.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.Hebrew.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.Armenian.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.Georgian.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.CjkIdeographic.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.Hiragana.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.Katakana.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.HiraganaIroha.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.KatakanaIroha.getName())
              || dim.equals(CSS2Properties.ListStyleTypeValues.None.getName())
              || dim.equals(CSS2Properties.Inherit.getName()))
        return true;
    }

    return false;
  }

  /**
   * Case-sensitive like isListStyleTypeValue; accepts the four repeat keywords and inherit.
   */
  private static boolean isBackgroundRepeatValue(CSSPrimitiveValue v) {
    short type = v.getPrimitiveType();

    if (type == CSSPrimitiveValue.CSS_IDENT || type == CSSPrimitiveValue.CSS_UNKNOWN
            || type == CSSPrimitiveValue.CSS_STRING) {
      String dim = v.getStringValue();
      if (dim.equals(CSS2Properties.BackgroundRepeatValues.Repeat.getName())
              || dim.equals(CSS2Properties.BackgroundRepeatValues.RepeatX.getName())
              || dim.equals(CSS2Properties.BackgroundRepeatValues.RepeatY.getName())
              || dim.equals(CSS2Properties.BackgroundRepeatValues.NoRepeat.getName())
              || dim.equals(CSS2Properties.Inherit.getName()))
        return true;
    }

    return false;
  }

  /**
   * Lookup order for one side's width, style or color. First the longhand itself, returned as is.
   * Next the shorthand for that kind, which supplies the side through getListItem. Then the side
   * shorthand and finally the full border, each scanned for the first item of the right kind.
   * Example: when only the full border shorthand is set, as "border: 1px solid", the left border
   * width falls through to the last step and yields 1px.
   */
  private static CSSPrimitiveValue getBorderPrimitive(CSS2Property property, CSSStyleDeclaration style, short type) {
    CSSValue value = style.getPropertyCSSValue(property.getName());
    if (value != null) {
      return (CSSPrimitiveValue)value;
    }

    short side = getSideIndex(property);

    switch (type) {
      case BORDER_WIDTH_X :
        value = style.getPropertyCSSValue(CSS2Properties.BorderWidth.getName());
        break;
      case BORDER_STYLE_X :
        value = style.getPropertyCSSValue(CSS2Properties.BorderStyle.getName());
        break;
      case BORDER_COLOR_X :
        value = style.getPropertyCSSValue(CSS2Properties.BorderColor.getName());
        break;
    }

    // Once the kind shorthand is present its answer is final, even if getListItem returns null;
    // the side and full border shorthands are consulted only when it is absent.
    if (value != null) {
      return getListItem(value, side);
    } else {
      switch (side) { // we need full-name
        case 1 :
          value = style.getPropertyCSSValue(CSS2Properties.BorderTop.getName());
          break;
        case 2 :
          value = style.getPropertyCSSValue(CSS2Properties.BorderBottom.getName());
          break;
        case 3 :
          value = style.getPropertyCSSValue(CSS2Properties.BorderLeft.getName());
          break;
        case 4 :
          value = style.getPropertyCSSValue(CSS2Properties.BorderRight.getName());
          break;
      }
    }

    if (value != null) {
      CSSPrimitiveValue result = getPrimitiveOfType(value, type);
      if (result != null) {
        return result;
      }
    }

    return getPrimitiveOfType(style.getPropertyCSSValue(CSS2Properties.Border.getName()), type);
  }

  /**
   * A lone primitive is returned only if it passes the test for the requested kind. In a list, the
   * first item that passes wins, so for "1px solid" the width kind yields 1px. Null input, a kind
   * outside 1 to 3, or no match all give null.
   */
  private static CSSPrimitiveValue getPrimitiveOfType(CSSValue v, short type) {
    if ((v == null) || (type >= 4) || (type <= 0))
      return null;

    Object primitive = null;
    CSSValueList value;
    int i, valueslen;

    switch (v.getCssValueType()) {
      case CSSValue.CSS_PRIMITIVE_VALUE :
        CSSPrimitiveValue p = (CSSPrimitiveValue)v;
        switch (type) {
          case BORDER_WIDTH_X :
            return isBorderWidthValue(p) ? p : null;
          case BORDER_STYLE_X :
            return isBorderStyleValue(p) ? p : null;
          case BORDER_COLOR_X :
            return isColorValue(p) ? p : null;
        }
        break;
      case CSSValue.CSS_VALUE_LIST :
        value = (CSSValueList)v;
        valueslen = value.getLength();
        switch (type) {
          case BORDER_WIDTH_X :
            for (i = 0; i < valueslen; i++) {
              p = (CSSPrimitiveValue)value.item(i);
              if (isBorderWidthValue(p)) {
                primitive = p;
                break;
              }
            }
            break;
          case BORDER_STYLE_X :
            for (i = 0; i < valueslen; i++) {
              p = (CSSPrimitiveValue)value.item(i);
              if (isBorderStyleValue(p)) {
                primitive = p;
                break;
              }
            }
            break;
          case BORDER_COLOR_X :
            for (i = 0; i < valueslen; i++) {
              p = (CSSPrimitiveValue)value.item(i);
              if (isColorValue(p)) {
                primitive = p;
                break;
              }
            }
          default :
            break;
        }
      default :
        break;
    }

    return (CSSPrimitiveValue)primitive;
  }

  /** Those are the real helper functions */

  public static CSSPrimitiveValue getBackgroundImagePrimitive(CSSStyleDeclaration style) {
    // A background-image entry is returned unchecked. Otherwise the first URI item of the
    // background shorthand is taken, so "background: red url(a.png) no-repeat" gives url(a.png). A
    // shorthand without any URI gives null.
    CSSValue value = style.getPropertyCSSValue(CSS2Properties.BackgroundImage.getName());
    if (value != null) {
      return (CSSPrimitiveValue)value;
    } else {
      value = style.getPropertyCSSValue(CSS2Properties.Background.getName());
    }
    if (value != null) {
      int len;
      int i;
      CSSPrimitiveValue item;

      switch (value.getCssValueType()) {
        case CSSValue.CSS_PRIMITIVE_VALUE :
          if (((CSSPrimitiveValue)value).getPrimitiveType() == CSSPrimitiveValue.CSS_URI)
            return (CSSPrimitiveValue)value;
          break;
        case CSSValue.CSS_VALUE_LIST :
          CSSValueList vList = (CSSValueList)value;
          len = vList.getLength();
          for (i = 0; i < len; i++) {
            item = (CSSPrimitiveValue)vList.item(i);
            if (item.getPrimitiveType() == CSSPrimitiveValue.CSS_URI)
              return item;
          }
      }

    }

    return null;
  }

  /**
   * Same scheme for background-repeat: the first shorthand item that passes the case-sensitive
   * isBackgroundRepeatValue check.
   */
  public static CSSPrimitiveValue getBackgroundRepeatPrimitive(CSSStyleDeclaration style) {
    CSSValue value = style.getPropertyCSSValue(CSS2Properties.BackgroundRepeat.getName());
    if (value != null) {
      return (CSSPrimitiveValue)value;
    } else {
      value = style.getPropertyCSSValue(CSS2Properties.Background.getName());
    }
    if (value != null) {
      int len;
      int i;
      CSSPrimitiveValue item;

      switch (value.getCssValueType()) {
        case CSSValue.CSS_PRIMITIVE_VALUE :
          if (isBackgroundRepeatValue((CSSPrimitiveValue)value)) // repeat, no-repeat, ..
            return ((CSSPrimitiveValue)value);
          break;
        case CSSValue.CSS_VALUE_LIST :
          CSSValueList vList = (CSSValueList)value;
          len = vList.getLength();
          for (i = 0; i < len; i++) {
            item = (CSSPrimitiveValue)vList.item(i);
            if (isBackgroundRepeatValue(item))
              return item;
          }
      }

    }

    return null;
  }

  /**
   * Same scheme for background-color: the first shorthand item that passes isColorValue. That
   * means an RGB value, transparent, inherit or one of the sixteen listed names.
   */
  public static CSSPrimitiveValue getBackgroundColorPrimitive(CSSStyleDeclaration style) {
    CSSValue value = style.getPropertyCSSValue(CSS2Properties.BackgroundColor.getName());
    if (value != null) {
      return (CSSPrimitiveValue)value;
    } else {
      value = style.getPropertyCSSValue(CSS2Properties.Background.getName());
    }
    if (value != null) {
      int len;
      int i;
      CSSPrimitiveValue item;

      switch (value.getCssValueType()) {
        case CSSValue.CSS_PRIMITIVE_VALUE :
          if (isColorValue((CSSPrimitiveValue)value)) //  rgb, colorname, transparent
            return ((CSSPrimitiveValue)value);
          break;
        case CSSValue.CSS_VALUE_LIST :
          CSSValueList vList = (CSSValueList)value;
          len = vList.getLength();
          for (i = 0; i < len; i++) {
            item = (CSSPrimitiveValue)vList.item(i);
            if (isColorValue(item))
              return item;
          }
      }
    }

    return null;
  }

  /**
   * Unlike the other list-style helpers, only item 0 of a list-style list is examined. A type
   * keyword that comes after another item is not found, and null is returned.
   */
  public static CSSPrimitiveValue getListTypePrimitive(CSSStyleDeclaration style) {
    CSSValue value = style.getPropertyCSSValue(CSS2Properties.ListStyleType.getName());
    if (value != null) {
      return (CSSPrimitiveValue)value;
    } else {
      value = style.getPropertyCSSValue(CSS2Properties.ListStyle.getName());
    }

    if (value != null) {
      CSSValueList vList;
      CSSPrimitiveValue item;

      switch (value.getCssValueType()) {
        case CSSValue.CSS_PRIMITIVE_VALUE :
          if (isListStyleTypeValue((CSSPrimitiveValue)value))
            return ((CSSPrimitiveValue)value);
          break;
        case CSSValue.CSS_VALUE_LIST :
          vList = (CSSValueList)value;
          item = (CSSPrimitiveValue)vList.item(0);
          if (isListStyleTypeValue(item))
            return item;
      }

    }
    return null;
  }

  /**
   * Works like getBackgroundImagePrimitive, but for list-style-image and the list-style shorthand:
   * the first URI item is taken.
   */
  public static CSSPrimitiveValue getListImagePrimitive(CSSStyleDeclaration style) {
    CSSValue value = style.getPropertyCSSValue(CSS2Properties.ListStyleImage.getName());
    if (value != null) {
      return (CSSPrimitiveValue)value;
    } else {
      value = style.getPropertyCSSValue(CSS2Properties.ListStyle.getName());
    }

    if (value != null) {
      int len;
      int i;
      CSSPrimitiveValue item;

      switch (value.getCssValueType()) {
        case CSSValue.CSS_PRIMITIVE_VALUE :
          if (((CSSPrimitiveValue)value).getPrimitiveType() == CSSPrimitiveValue.CSS_URI)
            return (CSSPrimitiveValue)value;
          break;
        case CSSValue.CSS_VALUE_LIST :
          CSSValueList vList = (CSSValueList)value;
          len = vList.getLength();
          for (i = 0; i < len; i++) {
            item = (CSSPrimitiveValue)vList.item(i);
            if (item.getPrimitiveType() == CSSPrimitiveValue.CSS_URI)
              return item;
          }
      }
    }
    return null;
  }

  /**
   * A lone list-style primitive is returned without any check, whatever it holds. In a list, only
   * an identifier spelled exactly inside or outside qualifies, and the match is case-sensitive.
   */
  public static CSSPrimitiveValue getListPositionPrimitive(CSSStyleDeclaration style) {
    CSSValue value = style.getPropertyCSSValue(CSS2Properties.ListStylePosition.getName());
    if (value != null) {
      return (CSSPrimitiveValue)value;
    } else {
      value = style.getPropertyCSSValue(CSS2Properties.ListStyle.getName());
    }

    if (value != null) {
      int len, i;
      CSSPrimitiveValue item;

      switch (value.getCssValueType()) {
        case CSSValue.CSS_PRIMITIVE_VALUE :
          return ((CSSPrimitiveValue)value);
        case CSSValue.CSS_VALUE_LIST :
          CSSValueList vList = (CSSValueList)value;
          len = vList.getLength();
          for (i = 0; i < len; i++) {
            item = (CSSPrimitiveValue)vList.item(i);
            if (item.getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT
                    && (item.getStringValue().equals("inside") || item.getStringValue().equals("outside"))) {
              return item;
            }
          }
      }

    }
    return null;
  }

  /******************************* end ***************************/

  public static CSSPrimitiveValue getMarginPrimitive(CSS2Property property, CSSStyleDeclaration style) {
    // A longhand that is present is still passed through getListItem, which returns a primitive
    // unchanged. Otherwise the margin shorthand is expanded for this side: "margin: 4px 8px" gives
    // 8px for the left side and 4px for the bottom.
    CSSValue value = style.getPropertyCSSValue(property.getName());

    if (value == null) {
      value = style.getPropertyCSSValue(CSS2Properties.Margin.getName());
    }
    return getListItem(value, getSideIndex(property));
  }

  /**
   * Same as getMarginPrimitive, with the padding shorthand as the fallback.
   */
  public static CSSPrimitiveValue getPaddingPrimitive(CSS2Property property, CSSStyleDeclaration style) {
    CSSValue value = style.getPropertyCSSValue(property.getName());

    if (value == null) {
      value = style.getPropertyCSSValue(CSS2Properties.Padding.getName());
    }
    return getListItem(value, getSideIndex(property));
  }

  /**
   *  If the string is prefixed with single or double-quotes, then returns
   *  the remainder of the string limited to the closing quotes.
   */
  public static String withoutQuotes(String s) {
    String delimiter = null;
    String str = s;

    // Only a matching pair is removed: 'abc' becomes abc. A string opened with one quote kind and
    // closed with the other, or never closed, is returned unchanged. Null and the empty string
    // come back as given.
    if ((str == null) || (str.length() == 0)) {
      return str;
    }

    if (str.startsWith("\"")) {
      delimiter = "\"";
    } else if (str.startsWith("'")) {
      delimiter = "'";
    }

    if ((delimiter != null) && (str.endsWith(delimiter))) {
      str = str.substring(1, str.length() - 1);
    }

    return str;
  }

  /**
   * Reads up to six hex digits from startIndex and appends the character they encode to out. The
   * return value is the number of input characters the escape used after its backslash. Six digits
   * return 6, and a space after them is not consumed. Fewer digits stop at the first non-hex
   * character, which is counted too when it is whitespace. Example: "41 b" from index 0 appends A
   * and returns 3. If there is no hex digit, nothing is appended and 0 is returned.
   */
  public static int parseHexCodeEscape(String value, int startIndex, StringBuffer out) {
    int i;
    char c = 0;
    StringBuffer hexCode = new StringBuffer();

    for (i = 0; i < 6 && (i + startIndex) < value.length(); i++) {
      c = value.charAt(i + startIndex);
      if (isHexChar(c))
        hexCode.append(c);
      else
        break;
    }
    if (hexCode.length() > 0) {
      int code = Integer.parseInt(hexCode.toString(), 16);
      // A value beyond the Unicode range is cast to char, which keeps only its low 16 bits, so
      // FFFFFF becomes U+FFFF.
      if (Character.isValidCodePoint(code))
        out.appendCodePoint(code);
      else
        out.append((char)code);
    }

    if (i == 0)
      return 0;
    else if (i == 6)
      return 6;
    else
      // a whitespace after the hex code belongs to the escape
    if (isWhitespace(c))
      return i + 1;
    else
      return i;
  }

  /**
   * The CSS whitespace set: space, tab, line feed, carriage return and form feed.
   */
  public static boolean isWhitespace(char c) {
    return (c == ' ' || c == '\n' || c == '\r' || c == '\f' || c == '\t');
  }

  // Adds escape '\' to the string value and encloses it in double quotes
  public static String makeStringEscape(String value) {
    // Null or empty input returns an empty string, not a pair of quotes. Each double quote not
    // already preceded by a backslash gets one, so ab"c becomes "ab\"c", and an existing \" is
    // kept as it is.
    if (value == null || value.equals(""))
      return "";

    String appValue = value;
    int index = appValue.indexOf("\"");
    while (index != -1) {
      if (index == 0 || appValue.charAt(index - 1) != '\\') {
        appValue = appValue.substring(0, index) + "\\" + "\"" + appValue.substring(index + 1);
        // The search resumes two places on, past the inserted backslash and the quote, so the same
        // quote is not escaped twice.
        index = appValue.indexOf("\"", index + 2);
      } else
        index = appValue.indexOf("\"", index + 1);
    }
    return "\"" + appValue + "\"";
  }

  /** Returns the element part of the complex css-selector */
  public static String getElementFromSelector(String selector) {
    // For each of +, < and space in turn, keeps only the text after its last occurrence. It then
    // cuts at the first [, : or . that is not escaped. Example: "div > p.note:hover" becomes
    // "p.note:hover", then "p.note", then "p". Occurrences at index 0 are ignored, so ".note" is
    // returned unchanged.
    if (selector == null) {
      return null;
    }
    String result = selector.trim();
    String delims[] = {"+", "<", " "};
    int index = 0;
    for (int i = 0; i < delims.length; i++) {
      index = result.lastIndexOf(delims[i]);
      if (index > 0) {
        result = result.substring(index + 1).trim();
      }
    }
    String str[] = {"[", ":", "."};
    for (int i = 0; i < str.length; i++) {
      index = result.indexOf(str[i]);
      if (index > 0 && result.charAt(index - 1) != '\\')
        result = result.substring(0, index).trim();
    }
    return result;
  }

  /** Removes escape '\' from the attributevalue */
  public static String withoutEscape(String value) {
    // Walks the string once and uses the raw previous character to decide whether c is escaped. A
    // backslash starts a hex escape decoded by parseHexCodeEscape, i skips the characters it used,
    // and the backslash itself is never copied. Example: a\41 b becomes aAb. A backslash followed
    // by a non-hex character drops the backslash and keeps the character, so \; gives ; and \\
    // gives a single backslash.
    if (value == null)
      return null;

    char c, lastc = '*';
    StringBuffer result = new StringBuffer(200);

    for (int i = 0; i < value.length(); i++) {
      c = value.charAt(i);
      if (i > 0) {
        lastc = value.charAt(i - 1);
      }

      if (c == '\\' && lastc != '\\') {
        i += parseHexCodeEscape(value, i + 1, result);
      } else if (lastc == '\\' && (c == 'A' || c == 'a')) {
        result.append('\n');
      } else if (lastc == '\\' && (c == '\r' || c == '\n' || c == '\f')) {
        // escaped line break is dropped
      } else {
        result.append(c);
      }
    }

    return result.toString();
  }

  /**
   * Strips a url( wrapper, then one leading and one trailing double quote, trimming inside them.
   * Both url("a.png") and "a.png" become a.png. Single quotes are kept, and the input must not be
   * null.
   */
  public static String withoutURL(String value) {
    String result = value;
    if (result.startsWith("url(")) {
      result = result.substring(4);
      result = result.substring(0, result.length() - 1);
    }
    if (result.indexOf("\"") == 0) result = result.substring(1).trim();
    // The trailing test uses the position of the first quote, so it removes a quote only when that
    // is the only double quote left and it is the last character.
    if (result.indexOf("\"") == (result.length() - 1)) result = result.substring(0, result.length() - 1).trim();
    return result;
  }

  /** Escapes the characters that are not allowed in a CSS identifier */
  public static String makeIdentEscape(String value) {
    // Null or empty input gives an empty string. The result is null when an escape in the input is
    // malformed, and callers must handle that.
    if (value == null || value.equals(""))
      return "";

    char firstChar = value.charAt(0);
    StringBuffer result = new StringBuffer(200);
    // A first character that cannot start an identifier, such as a digit or '-', is escaped. A
    // digit is written as its hex code followed by a space, so "1a" becomes "\31 a".
    if (!isValidIdentStartChar(firstChar)) {
      result.append('\\');
      if (isHexChar(firstChar))
        result.append(Integer.toHexString(firstChar)).append(' ');
      else
        result.append(firstChar);
    } else
      result.append(firstChar);
    for (int i = 1; i < value.length(); i++) {
      char c = value.charAt(i);
      if (isValidIdentChar(c) || c == '\\') {
        // A backslash is copied together with what follows it. That is either up to six hex
        // digits, ended early by a space that is copied too, or a single non-identifier character
        // right after the backslash. A non-hex identifier character inside the escape, as in \g or
        // \4g, makes the whole result null. Input that ends inside an escape returns what has been
        // built so far.
        if (c == '\\') {
          int hexLength = 1;
          result.append(c);
          while (hexLength < 7) {
            i++;
            if (i >= value.length())
              return result.toString();
            c = value.charAt(i);
            if (c == ' ')
              hexLength = 7;
            else if (isHexChar(c))
              hexLength++;
            else {
              if (isValidIdentChar(c))
                return null;
              else {
                if (hexLength == 1)
                  hexLength = 7;
                else
                  return null;
              }
            }
            result.append(c);
          }
        } else
          result.append(c);
      }  // alphanumeric
      else if (isAttributeQuote(value, i) || c == ',' || c == '[' || c == ']' || c == '(' || c == ')'
              || c == '=' || c == ':' || c == '>' || c == '+' || c == ' ' || c == '*' || c == '.' || c == '|')
        result.append(c);

      else {
        result.append('\\');
        result.append(c);
      }                               // others
    }
    return result.toString();
  }

  /**
   * ASCII hex digits only, in either case.
   */
  public static boolean isHexChar(char c) {
    if (('A' <= c && c <= 'F') || ('a' <= c && c <= 'f') || ('0' <= c && c <= '9'))
      return true;
    else
      return false;
  }

  /**
   * Only ASCII letters and '*' may start an identifier here. Digits, '-', '_' and non-ASCII
   * characters fail, so makeIdentEscape escapes them.
   */
  public static boolean isValidIdentStartChar(char c) {
    if (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') || (c == '*'))
      return true;
    else
      return false;
  }

  /**
   * Backslashes are doubled. Printable ASCII from '(' to '~' is copied, as are tab, space, '!',
   * '#', '$', '%' and '&'. Control characters become a backslash and six zero-padded hex digits,
   * so a line feed becomes \00000a. What is left, namely the double quote, the apostrophe and all
   * non-ASCII characters, gets a plain backslash in front.
   */
  public static String escapeString(String value) {
    if (value == null)
      return null;
    char c;
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < value.length(); i++) {
      c = value.charAt(i);
      if (c == '\\')
        result.append("\\\\");
      else if (isValidStringChar(c))
        result.append(c);
      else if (isForbiddenInString((int)c)) {
        result.append('\\');
        String hex = Integer.toHexString(c);
        for (int j = hex.length(); j < 6; j++)
          result.append('0');
        result.append(hex);
      } else {
        result.append('\\');
        result.append(c);
      }
    }
    return result.toString();
  }

  /**
   * True for the C0 control characters except tab (9), and for DEL (127). escapeString writes
   * these as hex escapes.
   */
  public static boolean isForbiddenInString(int i) {
    switch (i) {
      case 0 :
      case 1 :
      case 2 :
      case 3 :
      case 4 :
      case 5 :
      case 6 :
      case 7 :
        // case 9: allowed
      case 8 :
      case 10 :
      case 11 :
      case 12 :
      case 13 :
      case 14 :
      case 15 :
      case 16 :
      case 17 :
      case 18 :
      case 19 :
      case 20 :
      case 21 :
      case 22 :
      case 23 :
      case 24 :
      case 25 :
      case 26 :
      case 27 :
      case 28 :
      case 29 :
      case 30 :
      case 31 :
      case 127 :
        return true;
    }
    return false;
  }

  /**
   * Together, the range and the listed extras cover all printable ASCII except the double quote
   * and the apostrophe.
   */
  public static boolean isValidStringChar(char c) {
    if ('(' <= c && c <= '~')
      return true;
    else if (c == '\t' || c == ' ' || c == ',' || c == '!' || c == '#' || c == '$' || c == '%' || c == '&')
      return true;
    else
      return false;
  }

  /**
   * Identifier characters here are ASCII letters, digits, '-', '*' and '|'; '_' and non-ASCII
   * characters are not included.
   */
  public static boolean isValidIdentChar(char c) {
    if (('A' <= c && c <= 'Z') || ('a' <= c && c <= 'z') || ('0' <= c && c <= '9') || (c == '-') || c == '*'
            || c == '|')
      return true;
    else
      return false;
  }

  // Filters value of attribute-value in an attribute for invalid characters
  public static boolean isValidAttrClass(String value) {
    // Returns false at the first character that is neither an identifier character nor part of an
    // escape. After a backslash, up to six hex digits and a space that ends them are skipped, and
    // a single non-identifier character right after the backslash counts as escaped. A
    // non-identifier character after one or more hex digits gives false. A non-hex identifier
    // character, '|' or '~' inside the escape, or the end of the string there, returns true at
    // once without checking the rest. The value must not be null.
    char c;
    for (int i = 0; i < value.length(); i++) {
      if (!isValidIdentChar(value.charAt(i))) {
        c = value.charAt(i);
        if (c == '\\') {
          int hexLength = 1;
          while (hexLength < 7) {
            i++;
            if (i >= value.length())
              return true;
            c = value.charAt(i);
            if (c == ' ')
              hexLength = 7;
            else if (isHexChar(c))
              hexLength++;
            else if (isValidIdentChar(c) || c == '|' || c == '~')
              return true;
            else {
              if (hexLength == 1)
                hexLength = 7;
              else
                return false;
            }

          }
        } else
          return false;
      }
    }
    return true;
  }

  // Determines whether the '"' at pos is preceded by '=' or followed by ']'
  public static boolean isAttributeQuote(String value, int pos) {
    // Used by makeIdentEscape to leave attribute-value quotes unescaped. For a double quote at
    // pos, it looks backwards over spaces for '=' and, failing that, forwards over spaces for ']'.
    // In [title = "x"] both quotes qualify: the first has '=' before it and the second has ']'
    // after it. A quote at position 0, or any other character, gives false.
    if (pos == 0)
      return false;
    if (value.charAt(pos) == '\"') {
      //check back
      int p = pos;
      while (pos > 0) {
        pos--;
        if (value.charAt(pos) == '=')
          return true;
        // Any non-space character ends the backward scan; setting pos to 0 stops the loop.
        if (value.charAt(pos) != ' ')
          pos = 0;
      }

      pos = p;
      while (pos < value.length() - 1) {
        pos++;
        if (value.charAt(pos) == ']')
          return true;
        if (value.charAt(pos) != ' ')
          pos = value.length();
      }

    }
    return false;
  }

  /**
   * Lets Encodings2.search compare a String key with the Value entries of a property's list by
   * name; other objects are compared by toString. The comparison is case-sensitive.
   */
  private static class ValueComparator implements ObjectComparator {
    public int compare(Object a, Object b) {
      String xs, ys;

      if (a instanceof String) {
        xs = (String)a;
      } else
      if (a instanceof Value){
        xs = ((Value)a).getName();
      } else {
        xs = a.toString();
      }
      if (b instanceof String) {
        ys = (String)b;
      } else
      if (b instanceof Value){
        ys = ((Value)b).getName();
      } else {
        ys = b.toString();
      }
      return xs.compareTo(ys);
    }
  }

  private static ValueComparator valueComparator = new ValueComparator();

  /**
   * Convenience form with no style sheet, so any CSSFunction built here has none.
   */
  public static Value processValue(CSS2Property property, CSSPrimitiveValue primitive, boolean important) {
    return processValue(property, primitive, null, important);
  }

  /**
   * Turns one primitive into a Value, or returns null when nothing matches; callers use null as
   * the cue for their own fallback. The order is: inherit, then the property's known values, then
   * counter(...) and counters(...), then any function form that CSSFunction recognises.
   */
  public static Value processValue(CSS2Property property, CSSPrimitiveValue primitive, EditableStyleSheet styleSheet, boolean important) {
    if (primitive == null)
      return null;
    String text;
    try {
      // In DOM CSS, getStringValue raises for non-string types, so a number or length normally
      // ends here with null and is left to processValueFloat.
      text = primitive.getStringValue();
    } catch (Throwable t) {
      return null;
    }

    if (CSS2Properties.Inherit.getName().equals(text)) {
      // Inherit is returned without setImportant, unlike the known values below.
      return CSS2Properties.Inherit;
    }

    // Try matching (case sensitive) against list of known values
    Vector values = property.getValues();
    if (values != null) {
      int index = Encodings2.search(values, text, valueComparator);
      if (index != -1) {
        Value v = (Value)values.elementAt(index);
        // The Value found is the object held in the property's own list, so the important flag is
        // set on that shared object, and the same object is returned.
        v.setImportant(important);
        return v;
      }
    }

    // counter(name) becomes a counter with only a name. counter(name, style) fills the name and
    // the style and leaves the middle part null. Tokens are split on commas and not trimmed, so
    // counter(item, lower-roman) gives the name item and the style " lower-roman", with its
    // leading space. Empty parentheses give no tokens, and the method returns null.
    if (text.startsWith("counter(")) {
      text = text.substring(8, text.lastIndexOf(')'));
      StringTokenizer tokens = new StringTokenizer(text, ",");
      switch (tokens.countTokens()) {
        case 0 :
          break;
        case 1 :
          Vector counters = new Vector();
          counters.addElement(new CSSCounter(tokens.nextToken(), null, null));
          return new CSSValue2(counters, important);
        default :
          counters = new Vector();
          counters.addElement(new CSSCounter(tokens.nextToken(), null, tokens.nextToken()));
          return new CSSValue2(counters, important);
      } // switch
    } else if (text.startsWith("counters(")) {
      text = text.substring(9, text.lastIndexOf(')'));
      StringTokenizer tokens = new StringTokenizer(text, ",");
      switch (tokens.countTokens()) {
        case 0 :
        case 1 :
          break;
        case 2 :
          Vector counters = new Vector();
          counters.addElement(new CSSCounter(tokens.nextToken(), tokens.nextToken(), null));
          return new CSSValue2(counters, important);
        default :
          counters = new Vector();
          counters.addElement(new CSSCounter(tokens.nextToken(), tokens.nextToken(), tokens.nextToken()));
          return new CSSValue2(counters, important);
      } // switch
    } else {

      // Anything else is tried as a function, and a recognised one is wrapped in a single-element
      // list.
      CSSFunction function = processFunctionValue(property, primitive, styleSheet, text);

      if (function != null) {
        Vector functions = new Vector();
        functions.addElement(function);
        return new CSSValue2(functions, important);
      }
    }

    return null;
  }

  /**
   * A keyword from the property's list wins. Otherwise the number is stored as a Float with its
   * unit type, so 12px keeps 12 and the pixel type. If the float cannot be read, the property's
   * default value is returned instead.
   */
  public static Value processValueFloat(CSS2Property property, CSSPrimitiveValue value, boolean important) {
    Value returnValue = processValue(property, value, important);
    if (returnValue != null)
      return returnValue;

    try {
      return new CSSValue2(
              new Float(value.getFloatValue(value.getPrimitiveType())),
              value.getPrimitiveType(),
              important);
    } catch (org.w3c.dom.DOMException e) {
      return property.getDefaultValue();
    }
  }

  /**
   * Reads one channel: 0 is red, 1 green and 2 blue. Numbers are truncated, and percentages are
   * scaled by 2.55 and truncated, so 50% gives 127. Other unit types give 0. Results are clamped
   * to 0 through 255, so 300 becomes 255 and -5 becomes 0. An unknown channel index returns 0.
   */
  protected static int getRGBValue(RGBColor color, int pos) {
    CSSPrimitiveValue cssValue = null;

    switch (pos) {
      case 0 : // RED
        cssValue = color.getRed();
        break;
      case 1 : // GREEN
        cssValue = color.getGreen();
        break;
      case 2 : // BLUE
        cssValue = color.getBlue();
        break;
    }

    if (cssValue == null)
      return 0;

    int v = 0;
    if (cssValue.getPrimitiveType() == CSSPrimitiveValue.CSS_NUMBER)
      v = (int)cssValue.getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
    else if (cssValue.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE)
      v = (int)(cssValue.getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE) * 2.55f);

    if (v < 0)
      v = 0;
    else if (v > 255)
      v = 255;

    return v;
  }

  /**
   * A keyword from the property's list comes first. An RGB primitive then becomes a java.awt.Color
   * built from the clamped channels. Anything else, such as a color name not in the list, is kept
   * as its CSS text string.
   */
  public static Value processValueColor(CSS2Property property, CSSPrimitiveValue value, boolean important) {
    Value colValue = processValue(property, value, important);

    if (colValue != null)
      return colValue;

    if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_RGBCOLOR) {

      RGBColor color = value.getRGBColorValue();
      int r = getRGBValue(color, 0);
      int g = getRGBValue(color, 1);
      int b = getRGBValue(color, 2);

      try {
        return new CSSValue2(new Color(r, g, b), important);
      } catch (Exception e) {
      }
    }

    return new CSSValue2(value.getCssText(), important);
  }

  /**
   * Keywords, counters and functions come first; otherwise the unescaped string value is used. If
   * the primitive has no string value, its unescaped CSS text is used instead, so a number is
   * stored as text here.
   */
  public static Value processValueString(CSS2Property property, CSSPrimitiveValue value, EditableStyleSheet styleSheet, boolean important) {
    Value v = processValue(property, value, styleSheet, important);
    if (v != null)
      return v;
    else {
      try {
        return new CSSValue2(
                withoutEscape(value.getStringValue()),
                important);
      } catch (org.w3c.dom.DOMException e) {
        return new CSSValue2(
                withoutEscape(value.getCssText()),
                important);
      }
    }
  }

  /**
   * Reused lookup key for createImageIcon: each call overwrites its fields before scanning images,
   * while the entries stored in images are separate NamespacedName objects. All callers share this
   * one instance.
   */
  static NamespacedName  namespacedName = new NamespacedName();

  /**
   * Loads each image once per uniqueId and path. The images cache is checked first by a linear
   * scan with sameName. On a miss, the path, stripped of url( and quotes, is resolved through the
   * resolver, read fully, decoded into an ImageIcon and cached. Any exception while resolving or
   * reading is swallowed and gives null, with nothing cached.
   */
  public static ImageIcon createImageIcon(String path, UniqueId uniqueId, org.xml.sax.EntityResolver dl) {

    try {
      namespacedName.setLocalName(path);
      namespacedName.setNamespace(uniqueId);

      boolean fileFound = false;
      NamespacedName key = null;
      {
        Enumeration keys = images.keys();
        while (keys.hasMoreElements() && fileFound == false) {
          key = (NamespacedName)keys.nextElement();
          if (key.sameName(namespacedName)) {
            fileFound = true;
            break;
          }
        }
      }
      if (fileFound)
        return (ImageIcon)images.get(key);

      int n = 0;
      String location = withoutURL(path);

      InputSource ins = null;


      // For an EntityBroker, interaction is switched off during the lookup, and the broker's
      // current context ID is saved and restored afterwards. The finally block below switches
      // interaction back on at every exit. Resolution happens only when uniqueId is not null;
      // otherwise ins stays null and the method returns null.
      if (dl instanceof EntityBroker) {
        EntityBroker broker = (EntityBroker)dl;
        broker.setInteractive(false);

        UniqueId currentID;

        currentID = broker.getCurrentID();

        if (uniqueId != null)
          ins = broker.resolveEntity(null, location);

        broker.onEntityName(path);

        broker.resetContextTo(currentID);

      } else {
        ins = dl.resolveEntity(null, location);
      }


      if (ins != null) {

        InputStream is = ins.getByteStream();
        try {
          byte[] buffer = new byte[is.available()];
          int read = 0;

          // The buffer starts at the size available() reports and grows whenever it is full, so a
          // stream that delivers in chunks is read fully. read() is asked for at most the free
          // space, and the loop ends when it returns -1. The buffer is then cut to the n bytes read.
          while (read != -1) {
            if (n == buffer.length) {
              byte[] oldBuffer = buffer;
              // Each growth adds at least the old length plus one byte. The extra byte keeps the
              // buffer growing when both the old length and available() are 0; a zero-length read
              // would return 0 rather than -1, and the loop would never end. With available()
              // staying at 0, the sizes go 0, 1, 3, 7, 15.
              buffer = new byte[oldBuffer.length + Math.max(is.available(), oldBuffer.length) + 1];
              System.arraycopy(oldBuffer, 0, buffer, 0, n);
            }
            read = is.read(buffer, n, buffer.length - n);
            if (read > 0)
              n += read;
          }
          if (n < buffer.length) {
            byte[] oldBuffer = buffer;
            buffer = new byte[n];
            System.arraycopy(oldBuffer, 0, buffer, 0, n);
          }
          ImageIcon ii = new ImageIcon(buffer);

          // The key uses the original path, not the stripped location, so it matches the lookup
          // key set at the top.
          images.put(new NamespacedName(uniqueId, path), ii);
          return ii;
        } finally {
          is.close();
        }
      }
    } catch (Exception e) {
    } finally {
      if (dl instanceof EntityBroker) {
        ((EntityBroker)dl).setInteractive(true);
      }
    }
    return null;
  }



  /**
   * This method tries to in time "preprocess" the images used by the
   * stylesheet into a hashtable of ImageIcon and the corresponding
   * filename (either relative or absolute) as keyvalue so
   * it does not have to be accessed on each element render
   */
  public static ImageIcon preProcessImage(String imageFileName, EditableStyleSheet stylesheet, UniqueId uniqueId, org.xml.sax.EntityResolver dl) {
    // Freshly loaded icons get the file name as their description. Because the style sheet's table
    // ignores uniqueId, a second call with the same name but another uniqueId gets the first icon
    // back. A stored object that is not an ImageIcon is ignored and replaced.
    ImageIcon imageIcon = null;

    // Two caches apply. First the style sheet's own table, when there is a style sheet, keyed by
    // file name. Then the shared images table inside createImageIcon, keyed by uniqueId and path.
    Object o = (stylesheet != null) ? stylesheet.images.get(imageFileName) : null;
    if ((o != null) && (o instanceof ImageIcon)) {
      imageIcon = (ImageIcon)o;
    } else {
      imageIcon = createImageIcon(imageFileName, uniqueId, dl);
      if (imageIcon != null) {
        imageIcon.setDescription(imageFileName);
        if (stylesheet != null)
          stylesheet.images.put(imageFileName, imageIcon);
      }
    }

    return imageIcon;
  }

  /**
   * A keyword from the property's list comes first. The CSS text, such as url(a.png) with its
   * wrapper, serves both as the image name and as the stored string; createImageIcon strips the
   * wrapper before resolving. When no image loads, the value still records the name.
   */
  public static Value processValueIcon(CSS2Property property, CSSPrimitiveValue value, UniqueId uniqueId, org.xml.sax.EntityResolver dl, EditableStyleSheet stylesheet, boolean important) {

    Value iconValue = processValue(property, value, important);
    if (iconValue != null) return iconValue;

    String name = value.getCssText();

    ImageIcon ii = preProcessImage(name, stylesheet, uniqueId, dl);

    if (ii != null) {
      return new CSSValue2(name, ii, important);
    } else {
      return new CSSValue2(name, important);
    }
  }

  /**
   * A rect's sides are processed in the order top, right, bottom, left. Each is tried as a number
   * first and as a string when that gives null, and the four Values form a list typed CSS_RECT. A
   * string or identifier becomes a one-element list typed CSS_STRING, and any other type gives
   * null. Only the outer value carries the important flag.
   */
  public static Value processValueRect(CSS2Property property, CSSPrimitiveValue value, boolean important) {

    Vector vlist = new Vector();

    if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_RECT) {
      Rect rect = value.getRectValue();

      Value v;

      v = processValueFloat(property, rect.getTop(), false);
      if (v == null)
        v = processValueString(property, rect.getTop(), null, false);
      vlist.addElement(v);

      v = processValueFloat(property, rect.getRight(), false);
      if (v == null)
        v = processValueString(property, rect.getRight(), null, false);
      vlist.addElement(v);

      v = processValueFloat(property, rect.getBottom(), false);
      if (v == null)
        v = processValueString(property, rect.getBottom(), null, false);
      vlist.addElement(v);

      v = processValueFloat(property, rect.getLeft(), false);
      if (v == null)
        v = processValueString(property, rect.getLeft(), null, false);
      vlist.addElement(v);

      return new CSSValue2(vlist, CSSPrimitiveValue.CSS_RECT, important);

    } else if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_STRING ||
            value.getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT) {
      vlist.addElement(processValueString(property, value, null, false));
      return new CSSValue2(vlist, CSSPrimitiveValue.CSS_STRING, important);
    } else {
      return null;
    }
  }

  public static URL processURL(CSSPrimitiveValue value) {

    String location = value.getStringValue();
    if (!(location.startsWith("http://") || location.startsWith("ftp://") ||
            location.startsWith("file://"))) {
      location = "file:///" + location;
    }

    URL url = null;
    try {
      url = new URL(location);
    } catch (MalformedURLException e) {
      System.err.println("File not found");
    }
    return url;
  }

  /**
   * ORs together the integer of every known value whose name exactly equals an item's CSS text, so
   * listing two flag keywords sets the bits of both. Unknown items add nothing, and an empty list
   * gives 0.
   */
  public static Value processBitmask(CSS2Property property, CSSValueList values, boolean important) {
    Vector value; /** known values of the property */
    int ival = 0; /** combined bit mask */
    int i;        /** used for iteration */
    value = property.getValues();

    for (int j = 0; j < values.getLength(); j++) {
      for (i = 0; i < value.size(); i++) {
        Value v = (Value)value.elementAt(i);
        if (values.item(j).getCssText().equals(v.getName())) {
          ival |= v.getValueAsInt();
        }
      }
    }
    return new CSSValue2(new Integer(ival), important);
  }


  /**
   * CSSFunction.functionTypeOf returns -1 for text it does not recognise, and then null is
   * returned. The argument is the text between the first '(' and the last ')', trimmed and
   * stripped of one pair of surrounding double quotes, so f( "x" ) gives x. Empty parentheses or a
   * missing ')' leave the argument null.
   */
  protected static CSSFunction processFunctionValue(CSS2Property property, CSSPrimitiveValue primitive, EditableStyleSheet stylesheet, String text) {
    CSSFunction function = null;
    int t = CSSFunction.functionTypeOf(text);

    if (t != -1) {
      String argument = null;
      int start = text.indexOf("(");
      int end = text.lastIndexOf(")");

      if (start < end - 1) {
        argument = text.substring(start + 1, end).trim();

        if (argument.startsWith("\"") && argument.endsWith("\"")) {
          argument = argument.substring(1, argument.length() - 1);
        }
      }
      function = new CSSFunction(text, argument, t, stylesheet);
    }

    return function;
  }

  /**
   * Convenience form with no style sheet, so loaded images are cached only in the shared images
   * table.
   */
  public static Value processSeveralValues(CSS2Property property, CSSValueList values, UniqueId uniqueId, EntityBroker entityBroker, boolean important) {
    return processSeveralValues(property, values, uniqueId, entityBroker, null, important);

  }

  /**
   * Builds one Value per font family. Items up to the next operator item are joined into one name,
   * so Times New Roman, serif gives the two entries "Times New Roman" and "serif". Each name is
   * unescaped.
   */
  protected static Value fontFamily(CSSValueList values, boolean important) {
    Vector list = new Vector();
    String explicitFont = "";
    for (int i = 0; i < values.getLength(); i++) {
      CSSPrimitiveValue primitive = (CSSPrimitiveValue)values.item(i);
      // type 254 separates the family names
      if (primitive.getPrimitiveType() == CSSValueImpl.OPERATOR) {
        list.addElement(new CSSValue2(withoutEscape(explicitFont.trim())));
        explicitFont = "";
      } else {
        // Words of one family are joined with a space after each. The items Times, New and Roman
        // give "Times New Roman ", and the trailing space is trimmed when the family is added.
        explicitFont += primitive.getStringValue() + " ";
      }
    }
    // The test compares references. explicitFont is the literal "" only right after a reset,
    // because every append creates a new non-empty string. So the last family is added exactly
    // once, and a trailing operator adds nothing.
    if (explicitFont != "")
      list.addElement(new CSSValue2(withoutEscape(explicitFont.trim())));
    return new CSSValue2(list, important);
  }

  /**
   * Converts each item of a multi-value property into a list entry; font-family is handled by
   * fontFamily instead. Entries have mixed types: an ImageIcon or a String for URIs, counters,
   * functions, quote characters, and CSSValue2 objects for the rest. Only the outer list carries
   * the important flag. The loop reads item 0 before it tests the length, so values must not be
   * empty.
   */
  public static Value processSeveralValues(CSS2Property property,
          CSSValueList values,
          UniqueId uniqueId,
          org.xml.sax.EntityResolver dl,
          EditableStyleSheet stylesheet,
          boolean important) {

    if (property.equals(CSS2Properties.FontFamily)) {
      return fontFamily(values, important);
    }

    ImageIcon ii = null;

    Vector list = new Vector();

    int i = 0;
    do {
      CSSPrimitiveValue primitive = (CSSPrimitiveValue)values.item(i);
      ii = null;

      if (primitive.getPrimitiveType() == CSSPrimitiveValue.CSS_URI) {

        String name = primitive.getCssText();

        ii = preProcessImage(name, stylesheet, uniqueId, dl);

        if (ii != null) {
          list.addElement(ii);
        } else {
          list.addElement(name);
        }
      } else if (primitive.getPrimitiveType() == CSSPrimitiveValue.CSS_IDENT) {

        // The checks run in this order. An identifier that is a color name or inherit is processed
        // against Color, and a border style keyword against BorderStyle. Only after those are the
        // quote, counter and function cases tried.
        if (isColorValue(primitive)) {
          list.addElement(processValue(CSS2Properties.Color, primitive, false));
        } else if (isBorderStyleValue(primitive)) {
          list.addElement(processValue(CSS2Properties.BorderStyle, primitive, false));
        } else {
          String quote = primitive.getStringValue();
          if (quote.equals("open-quote")) {
            // open-quote and close-quote become fixed characters: a backtick and an apostrophe.
            list.addElement("`");

          } else if (quote.equals("close-quote")) {
            list.addElement("'");
          } else {
            if (quote.startsWith("counter(")) {
              quote = quote.substring(8, quote.lastIndexOf(')'));
              StringTokenizer tokens = new StringTokenizer(quote, ",");
              switch (tokens.countTokens()) {
                case 0 :
                  break;
                case 1 :
                  list.addElement(new CSSCounter(tokens.nextToken(), null, null));
                  break;
                default :
                  list.addElement(new CSSCounter(tokens.nextToken(), null, tokens.nextToken()));
              } // switch
            } else if (quote.startsWith("counters(")) {
              quote = quote.substring(9, quote.lastIndexOf(')'));
              StringTokenizer tokens = new StringTokenizer(quote, ",");
              switch (tokens.countTokens()) {
                case 0 :
                case 1 :
                  break;
                case 2 :
                  list.addElement(new CSSCounter(tokens.nextToken(), tokens.nextToken(), null));
                  break;
                default :
                  list.addElement(new CSSCounter(tokens.nextToken(), tokens.nextToken(), tokens.nextToken()));
              } // switch
            } else {

              String text = primitive.getStringValue();
              CSSFunction function = processFunctionValue(property, primitive, stylesheet, text);

              if (function != null) {
                list.addElement(function);
              } else {
                list.addElement(new CSSValue2(text));
              }
            }
          }
        }
      } else if (primitive.getPrimitiveType() == CSSPrimitiveValue.CSS_STRING) {
        list.addElement(new CSSValue2(withoutEscape(primitive.getStringValue())));
      } else if (primitive.getPrimitiveType() == CSSPrimitiveValue.CSS_RGBCOLOR) {
        list.addElement(processValueColor(property, primitive, false));
      } else if (primitive.getPrimitiveType() == CSSPrimitiveValue.CSS_NUMBER) {
        // A plain whole number is kept as an Integer, and a fractional one as a Float.
        float number = primitive.getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
        if (number == (int)number)
          list.addElement(new CSSValue2(new Integer((int)number)));
        else
          list.addElement(new CSSValue2(new Float(number), CSSPrimitiveValue.CSS_NUMBER));
      } else if (primitive.getPrimitiveType() != CSSValueImpl.OPERATOR) {
        list.addElement(new CSSValue2(
                new Float(primitive.getFloatValue(primitive.getPrimitiveType())),
                primitive.getPrimitiveType()));
      }

      i++;
    } while (i < values.getLength());

    return new CSSValue2(list, important);
  }

  /**
   * Maps the five CSS generic family names to Java logical font names; lookups are case-sensitive.
   */
  private static Hashtable javaFontNames = new Hashtable();
  static {
    javaFontNames.put("serif","Serif");
    javaFontNames.put("sans-serif","SansSerif");
    javaFontNames.put("cursive","Dialog");
    javaFontNames.put("fantasy","Symbol");
    javaFontNames.put("monospace","Monospaced");
  }

  /**
   * Given a generic CSSValue of the FontFamily attribute, returns a new
   * value representing the Java name.
   */
  public static Value getJavaFontName(Value original) {
    // A single name is looked up directly. Otherwise the value is treated as a list, as built by
    // fontFamily, and only its first family is looked up. An unmapped name returns the original
    // Value object unchanged. A mapped one returns a new single-name value that keeps the
    // important flag and drops the rest of the list, so serif, Arial gives just Serif.
    String cssFontName = original.getValueAsString();
    String javaFontName;
    if (cssFontName != null) {
      javaFontName = (String) javaFontNames.get(cssFontName);
    } else {
      cssFontName = ((Value) original.getValueAsVector().elementAt(0)).getValueAsString();
      javaFontName = (String) javaFontNames.get(cssFontName);
    }
    if (javaFontName == null)
      return original;
    return new CSSValue2(javaFontName, original.isImportant());
  }

  /**
   * Given a font name (either CSS or Java), return the corresponding Java name or
   *  the original name if no corresponding name was found.
   *  This operation is neutral wrt Java names : it is not considered an error
   *  to call this on a Java name. In this case, the name will be returned.
   */
  public static String getJavaFontName(String fontName) {
    // Hashtable rejects a null key, so fontName must not be null.
    String result = (String) javaFontNames.get(fontName);
    if (result == null)
      return fontName;
    return result;
  }

}
