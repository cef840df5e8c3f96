/*
 * Builds a static catalogue of style properties: an int ID for each one, a CSS2Property object
 * that ties the ID to a hyphenated property name, a boolean, a Value (null for some) and usually a
 * trailing int, and nested holder classes of keyword Values. Everything is created once, while the
 * class initializes. The property fields are built first, in declaration order, and each holder
 * class initializes the first time one of its Values is read. The static block at the end then
 * passes each property's allowed keywords to addValue and sets XML defaults through
 * setXMLDefaultValue. Besides CSS2, the catalogue covers application-specific properties and SVG
 * properties in their own ID ranges.
 */
package com.zalbenix.share.css;

/**
 * Declares no methods and no constructor, only static final fields, nested holder classes and one
 * static initializer. The final modifier fixes each field to one object, but the static block
 * still changes those property objects through addValue and setXMLDefaultValue. Code that reads a
 * property before this class has finished initializing could therefore see it without its keyword
 * list.
 */
public class CSS2Properties {

    /**
     * These are the Property IDs defined in CSS2.
     */
    public final static int AzimuthID = 1;

    /**
     * The CSS2 IDs run from 1 to 123 with no gaps, mostly in alphabetical order of the property
     * names. The exceptions are the per-side groups, which go top, right, bottom, left, and Src,
     * which sits at the end. Each ID is passed again as the first constructor argument of the
     * matching CSS2Property below, so two properties given the same number could not be told apart
     * by ID.
     */
    public final static int BackgroundID = 2;

    /**
     * The four per-side border IDs go top, right, bottom, left. The colour, style and width groups
     * that follow repeat that order at 17–20, 21–24 and 25–28.
     */
    public final static int BackgroundAttachmentID = 3;

    public final static int BackgroundColorID = 4;

    public final static int BackgroundImageID = 5;

    public final static int BackgroundPositionID = 6;

    public final static int BackgroundRepeatID = 7;

    public final static int BorderID = 8;

    public final static int BorderCollapseID = 9;

    public final static int BorderColorID = 10;

    /**
     * The border-width shorthand comes after all its per-side IDs rather than before them, which
     * keeps the next ID, Bottom, at 30.
     */
    public final static int BorderSpacingID = 11;

    public final static int BorderStyleID = 12;

    public final static int BorderTopID = 13;

    public final static int BorderRightID = 14;

    public final static int BorderBottomID = 15;

    public final static int BorderLeftID = 16;

    public final static int BorderTopColorID = 17;

    public final static int BorderRightColorID = 18;

    public final static int BorderBottomColorID = 19;

    public final static int BorderLeftColorID = 20;

    public final static int BorderTopStyleID = 21;

    public final static int BorderRightStyleID = 22;

    public final static int BorderBottomStyleID = 23;

    public final static int BorderLeftStyleID = 24;

    public final static int BorderTopWidthID = 25;

    public final static int BorderRightWidthID = 26;

    public final static int BorderBottomWidthID = 27;

    public final static int BorderLeftWidthID = 28;

    public final static int BorderWidthID = 29;

    public final static int BottomID = 30;

    public final static int CaptionSideID = 31;

    public final static int ClearID = 32;

    public final static int ClipID = 33;

    public final static int ColorID = 34;

    public final static int ContentID = 35;

    public final static int CounterIncrementID = 36;

    public final static int CounterResetID = 37;

    public final static int CueID = 38;

    public final static int CueAfterID = 39;

    public final static int CueBeforeID = 40;

    public final static int CursorID = 41;

    public final static int DirectionID = 42;

    public final static int DisplayID = 43;

    public final static int ElevationID = 44;

    public final static int EmptyCellsID = 45;

    public final static int FloatID = 46;

    public final static int FontID = 47;

    public final static int FontFamilyID = 48;

    public final static int FontSizeID = 49;

    public final static int FontSizeAdjustID = 50;

    public final static int FontStretchID = 51;

    public final static int FontStyleID = 52;

    public final static int FontVariantID = 53;

    public final static int FontWeightID = 54;

    public final static int HeightID = 55;

    public final static int LeftID = 56;

    public final static int LetterSpacingID = 57;

    public final static int LineHeightID = 58;

    public final static int ListStyleID = 59;

    public final static int ListStyleImageID = 60;

    public final static int ListStylePositionID = 61;

    public final static int ListStyleTypeID = 62;

    public final static int MarginID = 63;

    public final static int MarginTopID = 64;

    public final static int MarginRightID = 65;

    public final static int MarginBottomID = 66;

    public final static int MarginLeftID = 67;

    public final static int MarkerOffsetID = 68;

    public final static int MarksID = 69;

    public final static int MaxHeightID = 70;

    public final static int MaxWidthID = 71;

    public final static int MinHeightID = 72;

    public final static int MinWidthID = 73;

    public final static int OrphansID = 74;

    public final static int OutlineID = 75;

    public final static int OutlineColorID = 76;

    public final static int OutlineStyleID = 77;

    public final static int OutlineWidthID = 78;

    public final static int OverflowID = 79;

    public final static int PaddingID = 80;

    public final static int PaddingTopID = 81;

    public final static int PaddingRightID = 82;

    public final static int PaddingBottomID = 83;

    public final static int PaddingLeftID = 84;

    public final static int PageID = 85;

    public final static int PageBreakAfterID = 86;

    public final static int PageBreakBeforeID = 87;

    public final static int PageBreakInsideID = 88;

    public final static int PauseID = 89;

    public final static int PauseAfterID = 90;

    public final static int PauseBeforeID = 91;

    public final static int PitchID = 92;

    public final static int PitchRangeID = 93;

    public final static int PlayDuringID = 94;

    public final static int PositionID = 95;

    public final static int QuotesID = 96;

    public final static int RichnessID = 97;

    public final static int RightID = 98;

    public final static int SizeID = 99;

    public final static int SpeakID = 100;

    public final static int SpeakHeaderID = 101;

    public final static int SpeakNumeralID = 102;

    public final static int SpeakPunctuationID = 103;

    public final static int SpeechRateID = 104;

    public final static int StressID = 105;

    public final static int TableLayoutID = 106;

    public final static int TextAlignID = 107;

    public final static int TextDecorationID = 108;

    public final static int TextIndentID = 109;

    public final static int TextShadowID = 110;

    public final static int TextTransformID = 111;

    public final static int TopID = 112;

    public final static int UnicodeBidiID = 113;

    public final static int VerticalAlignID = 114;

    public final static int VisibilityID = 115;

    public final static int VoiceFamilyID = 116;

    public final static int VolumeID = 117;

    public final static int WhiteSpaceID = 118;

    public final static int WidowsID = 119;

    public final static int WidthID = 120;

    public final static int WordSpacingID = 121;

    public final static int ZIndexID = 122;

    /**
     * Src breaks the alphabetical run and takes 123, directly after ZIndex. That makes 123 the
     * last CSS2 ID and 124 the first application-specific one.
     */
    public final static int SrcID = 123;

    //
    // Application-specific properties
    //
    public final static int SpecialNameID = 124;

    /**
     * No constant in this class takes 125, so the next ID after SpecialNameID's 124 is 126. Across
     * the whole class every ID from 1 to 183 is used exactly once except 125. Any table indexed by
     * these IDs needs at least 184 slots and will have 0 and 125 empty.
     */
    public final static int FollowUpID               = 126;
    public final static int PluginViewID             = 127;
    public final static int SPPluginViewID           = 128;
    public final static int SimpleEditorPaneID       = 129;

    /**
     * The three help-set IDs take 130–132. Their properties below all pass null as their Value and
     * 1 as the trailing int.
     */
    public final static int AdditionalHelpSetLocationID = 130;
    public final static int AdditionalHelpSetNameID     = 131;
    public final static int AdditionalHelpSetMapFileID  = 132;
    
    /**
     * ReadOnlyID, 133, is the ID passed to the property named "readonly", which is written without
     * a hyphen.
     */
    public final static int ReadOnlyID               = 133;

    /**
     * TreeContentID and TableModelID close this block at 134 and 135. The SVG IDs declared further
     * down continue from 136.
     */
    public final static int TreeContentID            = 134;
    public final static int TableModelID             = 135;

    /**
     * These tree IDs jump to 178–182 because 136–177 are taken by the SVG constants declared later
     * in the class. The constants are therefore not sorted by ID in source order, and a new ID has
     * to be checked against the whole class, not just its neighbours.
     */
    public final static int TreeContentInterpreteID            = 178;
    public final static int TreeContentInterpreteBorderID      = 179;
    public final static int TreeAggregateID                    = 180;
    public final static int TreeAggregateLabelID               = 181;
    public final static int TreeAggregateThresholdID           = 182;

    /**
     * At 183 this is the highest ID in the class, one above TreeAggregateThresholdID.
     */
    public final static int TreeHideOnDisplayNoneID = 183;


    //
    // SVG Coordinate and Clip properties
    //
    public final static int ClipPathID      = 136;

    /**
     * The SVG coordinate and clip IDs are 136 and 137, directly after TableModelID at 135.
     */
    public final static int ClipRuleID      = 137;

    //
    // SVG Filters and Masking properties
    //
    public final static int MaskID          = 138;

    /**
     * The filters-and-masking group covers 138–146, from MaskID through StopOpacityID, with no
     * gaps.
     */
    public final static int OpacityID       = 139;

    public final static int EnableBackgroundID = 140;

    public final static int FilterID        = 141;

    public final static int FloodColorID    = 142;

    public final static int FloodOpacityID  = 143;

    public final static int LightingColorID = 144;

    public final static int StopColorID     = 145;

    public final static int StopOpacityID   = 146;

    //
    // SVG Interactivity properties
    //
    public final static int PointerEventsID = 147;

    //
    // SVG Painting properties
    //
    public final static int ColorInterpolationID        = 148;

    /**
     * The painting group covers 148–169, from ColorInterpolationID through TextRenderingID, one
     * step apart. PointerEventsID sits alone at 147 just before it.
     */
    public final static int ColorInterpolationFiltersID = 149;

    public final static int ColorProfileID              = 150;

    public final static int ColorRenderingID            = 151;

    public final static int FillID                      = 152;

    public final static int FillOpacityID               = 153;

    public final static int FillRuleID                  = 154;

    public final static int ImageRenderingID            = 155;

    public final static int MarkerID                    = 156;

    public final static int MarkerEndID                 = 157;

    public final static int MarkerMidID                 = 158;

    public final static int MarkerStartID               = 159;

    public final static int ShapeRenderingID            = 160;

    public final static int StrokeID                    = 161;

    public final static int StrokeDashArrayID           = 162;

    public final static int StrokeDashOffsetID          = 163;

    public final static int StrokeLineCapID             = 164;

    public final static int StrokeLineJoinID            = 165;

    public final static int StrokeMiterLimitID          = 166;

    public final static int StrokeOpacityID             = 167;

    public final static int StrokeWidthID               = 168;

    public final static int TextRenderingID             = 169;

    //
    // SVG Text properties
    //
    public final static int AlignmentBaselineID         = 170;

    /**
     * The SVG text group covers 170–177, from AlignmentBaselineID through WritingModeID.
     */
    public final static int BaselineShiftID             = 171;

    public final static int DominantBaselineID          = 172;

    public final static int GlyphOrientationHorizontalID= 173;

    public final static int GlyphOrientationVerticalID  = 174;

    public final static int KerningID                   = 175;

    public final static int TextAnchorID                = 176;

    /**
     * 177 is the last SVG ID. The next number, 178, belongs to TreeContentInterpreteID declared
     * above.
     */
    public final static int WritingModeID               = 177;

    /**
     * This single shared Value is the Value argument of Visibility. It is not handed to addValue
     * anywhere in the static block, so it is not part of Visibility's registered keyword list.
     */
    public final static Value Inherit = new Value("inherit");

    /**
     * Uses the four-argument constructor, so no trailing int is passed. Reading
     * AzimuthValues.Center here is the first use of that holder class, so it initializes at this
     * point, while CSS2Properties itself is still initializing. Center is also one of the twelve
     * azimuth keywords passed to addValue later.
     */
    public static final CSS2Property Azimuth = new CSS2Property(AzimuthID,
        "azimuth", true, AzimuthValues.Center);

    /**
     * A shorthand built with null as its Value. It gets no addValue call in the static block. Its
     * trailing 31 is shared with the other background properties, with Clear, Color, the font
     * group and LineHeight, and with TextDecoration, TextShadow, TextTransform and VerticalAlign.
     */
    public static final CSS2Property Background = new CSS2Property(
        BackgroundID, "background", false, null, 31);

    /**
     * Passes Scroll, the first of the two attachment keywords registered later.
     */
    public static final CSS2Property BackgroundAttachment = new CSS2Property(
        BackgroundAttachmentID, "background-attachment", false,
        BackgroundAttachmentValues.Scroll, 31);

    /**
     * Its Value argument is BackgroundColorValues.Transparent. Apart from the sixteen ColorValues
     * palette entries, this is the only keyword built with a CSSColor constant. The static block
     * later passes the same object to setXMLDefaultValue, so both settings refer to one Value.
     */
    public static final CSS2Property BackgroundColor = new CSS2Property(
        BackgroundColorID, "background-color", false,
        BackgroundColorValues.Transparent, 31);

    /**
     * Passes BackgroundImageValues.None, which is also the only keyword registered for this
     * property.
     */
    public static final CSS2Property BackgroundImage = new CSS2Property(
        BackgroundImageID, "background-image", false,
        BackgroundImageValues.None, 31);

    /**
     * Passes TopLeft, built from the text "top left". LeftTop, built from "left top", is a
     * separate Value object, and both are registered.
     */
    public static final CSS2Property BackgroundPosition = new CSS2Property(
        BackgroundPositionID, "background-position", false,
        BackgroundPositionValues.TopLeft, 31);

    /**
     * Repeat is the first of four repeat keywords registered later.
     */
    public static final CSS2Property BackgroundRepeat = new CSS2Property(
        BackgroundRepeatID, "background-repeat", false,
        BackgroundRepeatValues.Repeat, 31);

    /**
     * The border shorthand passes null as its Value and 23 as its trailing int. Every other border
     * property does the same except BorderCollapse and BorderSpacing, which pass 17. Margin and
     * padding properties also pass 23.
     */
    public static final CSS2Property Border = new CSS2Property(BorderID,
        "border", false, null, 23);

    /**
     * Passes true and 17 where the surrounding border properties pass false and 23. 17 is shared
     * only with BorderSpacing and Float. Collapse, the Value given here, is later also its XML
     * default.
     */
    public static final CSS2Property BorderCollapse = new CSS2Property(
        BorderCollapseID, "border-collapse", true,
        BorderCollapseValues.Collapse, 17);

    /**
     * Passes null as its Value, yet the static block registers seventeen colour keywords for it:
     * the sixteen palette entries plus BorderColorValues.Transparent.
     */
    public static final CSS2Property BorderColor = new CSS2Property(
        BorderColorID, "border-color", false, null, 23);

    /**
     * Passes a fresh Value wrapping Integer 0 instead of a keyword. No addValue call is made for
     * this property.
     */
    public static final CSS2Property BorderSpacing = new CSS2Property(
        BorderSpacingID, "border-spacing", true, new Value(new Integer(0)), 17);

    /**
     * Passes BorderStyleValues.None, the style keyword built with code 0.
     */
    public static final CSS2Property BorderStyle = new CSS2Property(
        BorderStyleID, "border-style", false, BorderStyleValues.None, 23);

    /**
     * The four per-side border shorthands pass null as their Value, and none of them gets an
     * addValue call.
     */
    public static final CSS2Property BorderTop = new CSS2Property(BorderTopID,
        "border-top", false, null, 23);

    public static final CSS2Property BorderRight = new CSS2Property(
        BorderRightID, "border-right", false, null, 23);

    public static final CSS2Property BorderBottom = new CSS2Property(
        BorderBottomID, "border-bottom", false, null, 23);

    public static final CSS2Property BorderLeft = new CSS2Property(
        BorderLeftID, "border-left", false, null, 23);

    /**
     * The four per-side colour properties pass null as their Value, but each gets the same
     * seventeen colour keywords as BorderColor in the static block.
     */
    public static final CSS2Property BorderTopColor = new CSS2Property(
        BorderTopColorID, "border-top-color", false, null, 23);

    public static final CSS2Property BorderRightColor = new CSS2Property(
        BorderRightColorID, "border-right-color", false, null, 23);

    public static final CSS2Property BorderBottomColor = new CSS2Property(
        BorderBottomColorID, "border-bottom-color", false, null, 23);

    public static final CSS2Property BorderLeftColor = new CSS2Property(
        BorderLeftColorID, "border-left-color", false, null, 23);

    /**
     * The four per-side style properties share the BorderStyleValues.None object with BorderStyle
     * and OutlineStyle.
     */
    public static final CSS2Property BorderTopStyle = new CSS2Property(
        BorderTopStyleID, "border-top-style", false, BorderStyleValues.None, 23);

    public static final CSS2Property BorderRightStyle = new CSS2Property(
        BorderRightStyleID, "border-right-style", false,
        BorderStyleValues.None, 23);

    public static final CSS2Property BorderBottomStyle = new CSS2Property(
        BorderBottomStyleID, "border-bottom-style", false,
        BorderStyleValues.None, 23);

    public static final CSS2Property BorderLeftStyle = new CSS2Property(
        BorderLeftStyleID, "border-left-style", false, BorderStyleValues.None, 23);

    /**
     * Passes BorderWidthValues.Medium, the width keyword paired with Float 3. The same object is
     * the Value argument of BorderWidth, of the other three sides and of OutlineWidth.
     */
    public static final CSS2Property BorderTopWidth = new CSS2Property(
        BorderTopWidthID, "border-top-width", false, BorderWidthValues.Medium, 23);

    public static final CSS2Property BorderRightWidth = new CSS2Property(
        BorderRightWidthID, "border-right-width", false,
        BorderWidthValues.Medium, 23);

    public static final CSS2Property BorderBottomWidth = new CSS2Property(
        BorderBottomWidthID, "border-bottom-width", false,
        BorderWidthValues.Medium, 23);

    public static final CSS2Property BorderLeftWidth = new CSS2Property(
        BorderLeftWidthID, "border-left-width", false,
        BorderWidthValues.Medium, 23);

    /**
     * The border-width shorthand passes the same Medium object as each side and gets the same
     * three width keywords.
     */
    public static final CSS2Property BorderWidth = new CSS2Property(
        BorderWidthID, "border-width", false, BorderWidthValues.Medium, 23);

    /**
     * Bottom, Top, Left and Right use the four-argument constructor, and each passes the auto
     * keyword from its own holder class. These are distinct Value objects that share the text
     * "auto".
     */
    public static final CSS2Property Bottom = new CSS2Property(BottomID,
        "bottom", false, BottomValues.Auto);

    /**
     * Uses trailing int 1, like the other table-related CSS2 properties in this block. Top is
     * passed here and again as its XML default.
     */
    public static final CSS2Property CaptionSide = new CSS2Property(
        CaptionSideID, "caption-side", true, CaptionSideValues.Top, 1);

    /**
     * Passes false and 31, and its Value, ClearValues.None, is one of the four clear keywords
     * registered later.
     */
    public static final CSS2Property Clear = new CSS2Property(ClearID, "clear",
        false, ClearValues.None, 31);

    /**
     * Built with the four-argument constructor. Its only registered keyword is ClipValues.Auto,
     * the same object passed here.
     */
    public static final CSS2Property Clip = new CSS2Property(ClipID, "clip",
        false, ClipValues.Auto);

    /**
     * Passes ColorValues.Black. The same object is the Value argument of FloodColor, StopColor,
     * Fill and Stroke, and Color's XML default. The static block registers the sixteen palette
     * colours for Color but no transparent keyword.
     */
    public static final CSS2Property Color = new CSS2Property(ColorID, "color",
        true, ColorValues.Black, 31);

    /**
     * This is the only property passing 6 as its trailing int. Its Value argument is a new Value
     * built from a string literal, and the four quote keywords are registered separately.
     */
    public static final CSS2Property Content = new CSS2Property(ContentID,
        "content", false, new Value(""), 6);

    /**
     * The two counter properties each pass their own None holder value, and that is their only
     * registered keyword.
     */
    public static final CSS2Property CounterIncrement = new CSS2Property(
        CounterIncrementID, "counter-increment", false,
        CounterIncrementValues.None);

    public static final CSS2Property CounterReset = new CSS2Property(
        CounterResetID, "counter-reset", false, CounterResetValues.None);

    /**
     * Cue, CueAfter and CueBefore all pass the same CueValues.None object and each registers it
     * once.
     */
    public static final CSS2Property Cue = new CSS2Property(CueID, "cue", false,
        CueValues.None);

    public static final CSS2Property CueAfter = new CSS2Property(CueAfterID,
        "cue-after", false, CueValues.None);

    public static final CSS2Property CueBefore = new CSS2Property(CueBeforeID,
        "cue-before", false, CueValues.None);

    /**
     * Built with the four-argument constructor and true. Auto is passed here and is the first of
     * sixteen cursor keywords registered later.
     */
    public static final CSS2Property Cursor = new CSS2Property(CursorID,
        "cursor", true, CursorValues.Auto);

    /**
     * Ltr, passed here, is the first of the two direction keywords registered later.
     */
    public static final CSS2Property Direction = new CSS2Property(DirectionID,
        "direction", true, DirectionValues.Ltr);

    /**
     * Passes DisplayValues.Inline, the first of seventeen display keywords registered. The static
     * block names the same object as its XML default.
     */
    public static final CSS2Property Display = new CSS2Property(DisplayID,
        "display", false, DisplayValues.Inline);

    /**
     * Level, passed here, is the second of the five elevation keywords registered.
     */
    public static final CSS2Property Elevation = new CSS2Property(ElevationID,
        "elevation", true, ElevationValues.Level);

    /**
     * Uses trailing int 1. Show is passed here and is also its XML default.
     */
    public static final CSS2Property EmptyCells = new CSS2Property(
        EmptyCellsID, "empty-cells", true, EmptyCellsValues.Show, 1);

    /**
     * Passes 17, shared with BorderCollapse and BorderSpacing. None is the last of its three
     * registered keywords.
     */
    public static final CSS2Property Float = new CSS2Property(FloatID, "float",
        false, FloatValues.None, 17);

    /**
     * The font shorthand passes true, null and 31. The static block registers the six FontValues
     * keywords for it and none of the longhand keywords.
     */
    public static final CSS2Property Font = new CSS2Property(FontID, "font",
        true, null, 31);

    /**
     * Passes FontFamilyValues.Monospace, the last of the five family keywords registered.
     */
    public static final CSS2Property FontFamily = new CSS2Property(
        FontFamilyID, "font-family", true, FontFamilyValues.Monospace, 31);

    /**
     * Passes FontSizeValues.Medium, which carries Float 12, and the same object later becomes the
     * XML default.
     */
    public static final CSS2Property FontSize = new CSS2Property(FontSizeID,
        "font-size", true, FontSizeValues.Medium, 31);

    /**
     * All font longhands here pass true and 31, like the Font shorthand.
     */
    public static final CSS2Property FontSizeAdjust = new CSS2Property(
        FontSizeAdjustID, "font-size-adjust", true, FontSizeAdjustValues.None, 31);

    public static final CSS2Property FontStretch = new CSS2Property(
        FontStretchID, "font-stretch", true, FontStretchValues.Normal, 31);

    public static final CSS2Property FontStyle = new CSS2Property(FontStyleID,
        "font-style", true, FontStyleValues.Normal, 31);

    public static final CSS2Property FontVariant = new CSS2Property(
        FontVariantID, "font-variant", true, FontVariantValues.Normal, 31);

    public static final CSS2Property FontWeight = new CSS2Property(
        FontWeightID, "font-weight", true, FontWeightValues.Normal, 31);

    /**
     * Height and Width pass their own auto keywords through the four-argument constructor and
     * register only those.
     */
    public static final CSS2Property Height = new CSS2Property(HeightID,
        "height", false, HeightValues.Auto);

    public static final CSS2Property Left = new CSS2Property(LeftID, "left",
        false, LeftValues.Auto);

    /**
     * Passes trailing int 15, which only WordSpacing shares.
     */
    public static final CSS2Property LetterSpacing = new CSS2Property(
        LetterSpacingID, "letter-spacing", true, LetterSpacingValues.Normal, 15);

    /**
     * Passes 31, like the font group, and registers only LineHeightValues.Normal.
     */
    public static final CSS2Property LineHeight = new CSS2Property(
        LineHeightID, "line-height", true, LineHeightValues.Normal, 31);

    /**
     * The list-style shorthand passes null and 1 and gets no addValue call. Its three longhands
     * are registered separately.
     */
    public static final CSS2Property ListStyle = new CSS2Property(ListStyleID,
        "list-style", true, null, 1);

    /**
     * The three list-style longhands pass true and trailing int 1, the same as the shorthand.
     */
    public static final CSS2Property ListStyleImage = new CSS2Property(
        ListStyleImageID, "list-style-image", true, ListStyleImageValues.None, 1);

    public static final CSS2Property ListStylePosition = new CSS2Property(
        ListStylePositionID, "list-style-position", true,
        ListStylePositionValues.Outside, 1);

    public static final CSS2Property ListStyleType = new CSS2Property(
        ListStyleTypeID, "list-style-type", true, ListStyleTypeValues.Disc, 1);

    /**
     * The margin shorthand and each side build their own Value around a fresh Integer 0, so the
     * five Values are distinct objects. Each side's XML default is a further new zero Value, not
     * one of these. The only keyword registered for any of them is MarginValues.Auto, which is not
     * their Value argument.
     */
    public static final CSS2Property Margin = new CSS2Property(MarginID,
        "margin", false, new Value(new Integer(0)), 23);

    public static final CSS2Property MarginTop = new CSS2Property(MarginTopID,
        "margin-top", false, new Value(new Integer(0)), 23);

    public static final CSS2Property MarginRight = new CSS2Property(
        MarginRightID, "margin-right", false, new Value(new Integer(0)), 23);

    public static final CSS2Property MarginBottom = new CSS2Property(
        MarginBottomID, "margin-bottom", false, new Value(new Integer(0)), 23);

    public static final CSS2Property MarginLeft = new CSS2Property(MarginLeftID,
        "margin-left", false, new Value(new Integer(0)), 23);

    /**
     * Built with the four-argument constructor. Its only registered keyword is the Auto object
     * passed here.
     */
    public static final CSS2Property MarkerOffset = new CSS2Property(
        MarkerOffsetID, "marker-offset", false, MarkerOffsetValues.Auto);

    public static final CSS2Property Marks = new CSS2Property(MarksID, "marks",
        false, MarksValues.None);

    /**
     * MaxHeight and MaxWidth pass their own None keywords and register only those.
     */
    public static final CSS2Property MaxHeight = new CSS2Property(MaxHeightID,
        "max-height", false, MaxHeightValues.None);

    public static final CSS2Property MaxWidth = new CSS2Property(MaxWidthID,
        "max-width", false, MaxWidthValues.None);

    /**
     * MinHeight and MinWidth each pass a new zero Value and get no addValue call.
     */
    public static final CSS2Property MinHeight = new CSS2Property(MinHeightID,
        "min-height", false, new Value(new Integer(0)));

    public static final CSS2Property MinWidth = new CSS2Property(MinWidthID,
        "min-width", false, new Value(new Integer(0)));

    /**
     * Orphans passes a new Value wrapping Integer 2, as does Widows. The two are separate objects,
     * and neither property gets an addValue call.
     */
    public static final CSS2Property Orphans = new CSS2Property(OrphansID,
        "orphans", true, new Value(new Integer(2)));

    /**
     * The outline shorthand passes null through the four-argument constructor and gets no addValue
     * call.
     */
    public static final CSS2Property Outline = new CSS2Property(OutlineID,
        "outline", false, null);

    /**
     * Passes OutlineColorValues.Invert. The static block registers Invert first, followed by the
     * palette and BackgroundColorValues.Transparent.
     */
    public static final CSS2Property OutlineColor = new CSS2Property(
        OutlineColorID, "outline-color", false, OutlineColorValues.Invert);

    /**
     * OutlineStyle and OutlineWidth reuse BorderStyleValues.None and BorderWidthValues.Medium, the
     * same objects the border properties pass, and register the same style and width keyword
     * lists.
     */
    public static final CSS2Property OutlineStyle = new CSS2Property(
        OutlineStyleID, "outline-style", false, BorderStyleValues.None);

    public static final CSS2Property OutlineWidth = new CSS2Property(
        OutlineWidthID, "outline-width", false, BorderWidthValues.Medium);

    /**
     * Visible, passed here, is the first of four overflow keywords registered.
     */
    public static final CSS2Property Overflow = new CSS2Property(OverflowID,
        "overflow", false, OverflowValues.Visible);

    /**
     * The padding shorthand and sides mirror the margins: each passes a fresh zero Value and
     * trailing int 23. None of them gets an addValue call, so unlike margins they have no auto
     * keyword.
     */
    public static final CSS2Property Padding = new CSS2Property(PaddingID,
        "padding", false, new Value(new Integer(0)), 23);

    public static final CSS2Property PaddingTop = new CSS2Property(
        PaddingTopID, "padding-top", false, new Value(new Integer(0)), 23);

    public static final CSS2Property PaddingRight = new CSS2Property(
        PaddingRightID, "padding-right", false, new Value(new Integer(0)), 23);

    public static final CSS2Property PaddingBottom = new CSS2Property(
        PaddingBottomID, "padding-bottom", false, new Value(new Integer(0)), 23);

    public static final CSS2Property PaddingLeft = new CSS2Property(
        PaddingLeftID, "padding-left", false, new Value(new Integer(0)), 23);

    /**
     * Built with true and the four-argument constructor. Its only registered keyword is the Auto
     * passed here.
     */
    public static final CSS2Property Page = new CSS2Property(PageID, "page",
        true, PageValues.Auto);

    /**
     * PageBreakAfter and PageBreakBefore each pass Auto from their own holder, and their keyword
     * sets are parallel but separate objects.
     */
    public static final CSS2Property PageBreakAfter = new CSS2Property(
        PageBreakAfterID, "page-break-after", false, PageBreakAfterValues.Auto);

    public static final CSS2Property PageBreakBefore = new CSS2Property(
        PageBreakBeforeID, "page-break-before", false,
        PageBreakBeforeValues.Auto);

    /**
     * Unlike the other two page-break properties, this one passes true as its third argument. It
     * registers only Auto and Avoid.
     */
    public static final CSS2Property PageBreakInside = new CSS2Property(
        PageBreakInsideID, "page-break-inside", true, PageBreakInsideValues.Auto);

    /**
     * Pause, PauseAfter and PauseBefore pass null and get no addValue call.
     */
    public static final CSS2Property Pause = new CSS2Property(PauseID,
        "pause", false, null);

    public static final CSS2Property PauseAfter = new CSS2Property(PauseAfterID,
        "pause-after", false, null);

    public static final CSS2Property PauseBefore = new CSS2Property(
        PauseBeforeID, "pause-before", false, null);

    /**
     * Medium, passed here, is the middle one of the five pitch keywords registered.
     */
    public static final CSS2Property Pitch = new CSS2Property(PitchID, "pitch",
        true, PitchValues.Medium);

    /**
     * PitchRange, Richness and Stress each pass their own Value wrapping Integer 50 and register
     * no keywords.
     */
    public static final CSS2Property PitchRange = new CSS2Property(
        PitchRangeID, "pitch-range", true, new Value(new Integer(50)));

    public static final CSS2Property PlayDuring = new CSS2Property(
        PlayDuringID, "play-during", false, PlayDuringValues.Auto);

    /**
     * Passes trailing int 1, although most CSS2 layout properties either pass nothing or pass 31
     * or 23. Static is the first of four position keywords.
     */
    public static final CSS2Property Position = new CSS2Property(PositionID,
        "position", false, PositionValues.Static, 1);

    /**
     * Passes null, yet the static block registers QuotesValues.None for it.
     */
    public static final CSS2Property Quotes = new CSS2Property(QuotesID,
        "quotes", true, null);

    /**
     * Another independent Integer 50 Value; see PitchRange.
     */
    public static final CSS2Property Richness = new CSS2Property(RichnessID,
        "richness", true, new Value(new Integer(50)));

    public static final CSS2Property Right = new CSS2Property(RightID, "right",
        false, RightValues.Auto);

    /**
     * Auto, passed here, is the first of three size keywords registered.
     */
    public static final CSS2Property Size = new CSS2Property(SizeID, "size",
        false, SizeValues.Auto);

    /**
     * The speech properties here pass true through the four-argument constructor. Each of their
     * Value arguments is one of that property's own registered keywords.
     */
    public static final CSS2Property Speak = new CSS2Property(SpeakID, "speak",
        true, SpeakValues.Normal);

    public static final CSS2Property SpeakHeader = new CSS2Property(
        SpeakHeaderID, "speak-header", true, SpeakHeaderValues.Once);

    public static final CSS2Property SpeakNumeral = new CSS2Property(
        SpeakNumeralID, "speak-numeral", true, SpeakNumeralValues.Continuous);

    public static final CSS2Property SpeakPunctuation = new CSS2Property(
        SpeakPunctuationID, "speak-punctuation", true,
        SpeakPunctuationValues.None);

    /**
     * Medium is the third of the seven speech-rate keywords registered.
     */
    public static final CSS2Property SpeechRate = new CSS2Property(
        SpeechRateID, "speech-rate", true, SpeechRateValues.Medium);

    public static final CSS2Property Stress = new CSS2Property(StressID,
        "stress", true, new Value(new Integer(50)));

    /**
     * Uses trailing int 1. Auto is passed here and reused as its XML default.
     */
    public static final CSS2Property TableLayout = new CSS2Property(
        TableLayoutID, "table-layout", false, TableLayoutValues.Auto, 1);

    /**
     * Built with the four-argument constructor and true. Left is passed here and is also its XML
     * default.
     */
    public static final CSS2Property TextAlign = new CSS2Property(TextAlignID,
        "text-align", true, TextAlignValues.Left);

    /**
     * Passes TextDecorationValues.None, the code-0 member of that holder class, with true and 31.
     */
    public static final CSS2Property TextDecoration = new CSS2Property(
        TextDecorationID, "text-decoration", true, TextDecorationValues.None, 31);

    /**
     * Passes a new zero Value and gets no addValue call.
     */
    public static final CSS2Property TextIndent = new CSS2Property(
        TextIndentID, "text-indent", true, new Value(new Integer(0)));

    /**
     * TextShadow and TextTransform pass None from their holders together with 31.
     */
    public static final CSS2Property TextShadow = new CSS2Property(
        TextShadowID, "text-shadow", false, TextShadowValues.None, 31);

    public static final CSS2Property TextTransform = new CSS2Property(
        TextTransformID, "text-transform", true, TextTransformValues.None, 31);

    public static final CSS2Property Top = new CSS2Property(TopID, "top", false,
        TopValues.Auto);

    /**
     * Normal is the first of the three unicode-bidi keywords registered.
     */
    public static final CSS2Property UnicodeBidi = new CSS2Property(
        UnicodeBidiID, "unicode-bidi", false, UnicodeBidiValues.Normal);

    /**
     * Passes Baseline, the first of the eight vertical-align keywords, with trailing int 31.
     */
    public static final CSS2Property VerticalAlign = new CSS2Property(
        VerticalAlignID, "vertical-align", false, VerticalAlignValues.Baseline, 31);

    /**
     * Passes the shared Inherit Value rather than one of the three VisibilityValues keywords that
     * the static block registers.
     */
    public static final CSS2Property Visibility = new CSS2Property(
        VisibilityID, "visibility", false, Inherit);

    /**
     * Passes null, while Male, Female and Child are registered later.
     */
    public static final CSS2Property VoiceFamily = new CSS2Property(
        VoiceFamilyID, "voice-family", true, null);

    /**
     * Medium is the fourth of the six volume keywords registered.
     */
    public static final CSS2Property Volume = new CSS2Property(VolumeID,
        "volume", true, VolumeValues.Medium);

    /**
     * Passes WhiteSpaceValues.Normal. The same object is later set as its XML default.
     */
    public static final CSS2Property WhiteSpace = new CSS2Property(
        WhiteSpaceID, "white-space", true, WhiteSpaceValues.Normal);

    public static final CSS2Property Widows = new CSS2Property(WidowsID,
        "widows", true, new Value(new Integer(2)));

    public static final CSS2Property Width = new CSS2Property(WidthID,
        "width", false, WidthValues.Auto);

    /**
     * Passes 15, matching LetterSpacing, and registers only its Normal keyword.
     */
    public static final CSS2Property WordSpacing = new CSS2Property(
        WordSpacingID, "word-spacing", true, WordSpacingValues.Normal, 15);

    /**
     * Passes ZIndexValues.Auto through the four-argument constructor, and that is its only
     * registered keyword.
     */
    public static final CSS2Property ZIndex = new CSS2Property(ZIndexID,
        "z-index", false, ZIndexValues.Auto);

    /**
     * The application-specific tree properties all pass false, null and 1, and none of them gets
     * an addValue call in the static block.
     */
    public static final CSS2Property TreeContent = new CSS2Property(
        TreeContentID, "tree-content", false, null, 1);

    public static final CSS2Property TreeContentInterprete = new CSS2Property(
    	TreeContentInterpreteID, "tree-content-interprete", false, null, 1);

    public static final CSS2Property TreeContentInterpreteBorder = new CSS2Property(
    	TreeContentInterpreteBorderID, "tree-content-interprete-border", false, null, 1);

    public static final CSS2Property TreeAggregate = new CSS2Property(
    	TreeAggregateID, "tree-aggregate", false, null, 1);

    public static final CSS2Property TreeAggregateThreshold = new CSS2Property(
    	TreeAggregateThresholdID, "tree-aggregate-threshold", false, null, 1);

    public static final CSS2Property TreeAggregateLabel = new CSS2Property(
    	TreeAggregateLabelID, "tree-aggregate-label", false, null, 1);

    /**
     * SpecialName and the plugin and editor properties below pass false, null and 1 as well.
     */
    public static final CSS2Property SpecialName = new CSS2Property(
        SpecialNameID, "special-name", false, null, 1);

    /**
     * FollowUp is the only property passing 7 as its trailing int. The other application-specific
     * properties here pass 1.
     */
    public static final CSS2Property FollowUp = new CSS2Property(
        FollowUpID, "follow-up", false, null, 7);
        
    public static final CSS2Property PluginView = new CSS2Property(
        PluginViewID, "plugin-view", false, null, 1);

    public static final CSS2Property SPPluginView = new CSS2Property(
        SPPluginViewID, "spplugin-view", false, null, 1);

    public static final CSS2Property SimpleEditorPane = new CSS2Property(
        SimpleEditorPaneID, "simple-editor-pane", false, null, 1);

    /**
     * Like the other tree properties, this one passes null and 1 and has no registered keywords.
     */
    public static final CSS2Property TreeHideOnDisplayNone = new CSS2Property(
        TreeHideOnDisplayNoneID, "tree-hide-on-display-none", false, null, 1);

    /**
     * The three help-set properties differ only in ID and name, each with null and 1.
     */
    public static final CSS2Property AdditionalHelpSetLocation = new CSS2Property(
        AdditionalHelpSetLocationID, "additional-helpset-location", false, null, 1);

    public static final CSS2Property AdditionalHelpSetName = new CSS2Property(
        AdditionalHelpSetNameID, "additional-helpset-name", false, null, 1);

    public static final CSS2Property AdditionalHelpSetMapFile = new CSS2Property(
        AdditionalHelpSetMapFileID, "additional-helpset-mapfile", false, null, 1);

    /**
     * ReadOnly passes null and 1 and has no keyword list.
     */
    public static final CSS2Property ReadOnly = new CSS2Property(
        ReadOnlyID, "readonly", false, null, 1);

    /**
     * Unlike the other application-specific entries, TableModel passes true and a keyword Value.
     * It is the only one of them with addValue calls and an XML default, both of which use the
     * same Html object.
     */
    public static final CSS2Property TableModel = new CSS2Property(
        TableModelID, "table-model", true, TableModelValues.Html, 1);

    /**
     * Src passes null and 1, and has no registered keywords.
     */
    public static final CSS2Property Src = new CSS2Property(SrcID, "src",
        false, null, 1);

    /**
     * From here every SVG property passes trailing int 1, whatever its group.
     */
    public static final CSS2Property ClipPath = new CSS2Property(ClipPathID,
        "clip-path", false, ClipPathValues.None, 1);

    public static final CSS2Property ClipRule = new CSS2Property(ClipRuleID,
        "clip-rule", true, ClipRuleValues.NonZero, 1);

    public static final CSS2Property Mask = new CSS2Property(MaskID, "mask",
        false, MaskValues.None, 1);

    /**
     * Opacity passes a new Value around Float 1, as do FloodOpacity, StopOpacity, FillOpacity and
     * StrokeOpacity. These are five separate objects, and none of those properties gets an
     * addValue call.
     */
    public static final CSS2Property Opacity = new CSS2Property(OpacityID,
        "opacity", false, new Value(new Float(1)), 1);

    /**
     * Accumulate is the first of the two enable-background keywords registered.
     */
    public static final CSS2Property EnableBackground = new CSS2Property(EnableBackgroundID,
        "enable-background", false, EnableBackgroundValues.Accumulate, 1);

    public static final CSS2Property Filter = new CSS2Property(FilterID,
        "filter", false, FilterValues.None, 1);

    /**
     * Passes ColorValues.Black. The static block registers FloodColorValues.CurrentColor first,
     * then the sixteen palette colours.
     */
    public static final CSS2Property FloodColor = new CSS2Property(FloodColorID,
        "flood-color", false, ColorValues.Black, 1);

    public static final CSS2Property FloodOpacity = new CSS2Property(FloodOpacityID,
        "flood-opacity", false, new Value(new Float(1)), 1);

    /**
     * Unlike its neighbours, LightingColor passes ColorValues.White. Its registered list starts
     * with its own CurrentColor Value.
     */
    public static final CSS2Property LightingColor = new CSS2Property(LightingColorID,
        "lighting-color", false, ColorValues.White, 1);

    /**
     * StopColor passes Black, and its list also starts with its own CurrentColor Value.
     */
    public static final CSS2Property StopColor = new CSS2Property(StopColorID,
        "stop-color", false, ColorValues.Black, 1);

    public static final CSS2Property StopOpacity = new CSS2Property(StopOpacityID,
        "stop-opacity", false, new Value(new Float(1)), 1);

    /**
     * VisiblePainted is passed here and is the first of nine pointer-events keywords registered.
     */
    public static final CSS2Property PointerEvents = new CSS2Property(PointerEventsID,
        "pointer-events", true, PointerEventsValues.VisiblePainted, 1);

    /**
     * Passes sRGB from ColorInterpolationValues. That holder class also serves
     * ColorInterpolationFilters and ColorProfile.
     */
    public static final CSS2Property ColorInterpolation = new CSS2Property(ColorInterpolationID,
        "color-interpolation", true, ColorInterpolationValues.sRGB, 1);

    /**
     * Draws on the same holder as ColorInterpolation but passes linearRGB. Both properties
     * register all three of its keywords.
     */
    public static final CSS2Property ColorInterpolationFilters = new CSS2Property(ColorInterpolationFiltersID,
        "color-interpolation-filters", true, ColorInterpolationValues.linearRGB, 1);

    /**
     * Passes ColorInterpolationValues.Auto and registers only Auto and sRGB from that holder, not
     * linearRGB.
     */
    public static final CSS2Property ColorProfile = new CSS2Property(ColorProfileID,
        "color-profile", true, ColorInterpolationValues.Auto, 1);

    /**
     * Auto is the first of the three rendering keywords registered.
     */
    public static final CSS2Property ColorRendering = new CSS2Property(ColorRenderingID,
        "color-rendering", true, ColorRenderingValues.Auto, 1);

    /**
     * Fill and Stroke pass ColorValues.Black with true. Their registered lists start with their
     * own CurrentColor Values.
     */
    public static final CSS2Property Fill = new CSS2Property(FillID,
        "fill", true, ColorValues.Black, 1);

    public static final CSS2Property FillOpacity = new CSS2Property(FillOpacityID,
        "fill-opacity", true, new Value(new Float(1)), 1);

    /**
     * NonZero, from FillRuleValues, is a separate object from ClipRuleValues.NonZero, though both
     * carry the text "nonzero".
     */
    public static final CSS2Property FillRule = new CSS2Property(FillRuleID,
        "fill-rule", true, FillRuleValues.NonZero, 1);

    public static final CSS2Property ImageRendering = new CSS2Property(ImageRenderingID,
        "image-rendering", true, ImageRenderingValues.Auto, 1);

    /**
     * Marker, MarkerStart, MarkerEnd and MarkerMid all pass the same MarkerValues.None object and
     * register only it.
     */
    public static final CSS2Property Marker = new CSS2Property(MarkerID,
        "marker", true, MarkerValues.None, 1);

    public static final CSS2Property MarkerStart = new CSS2Property(MarkerStartID,
        "marker-start", true, MarkerValues.None, 1);

    public static final CSS2Property MarkerEnd = new CSS2Property(MarkerEndID,
        "marker-end", true, MarkerValues.None, 1);

    public static final CSS2Property MarkerMid = new CSS2Property(MarkerMidID,
        "marker-mid", true, MarkerValues.None, 1);

    /**
     * Auto is the first of the four shape-rendering keywords.
     */
    public static final CSS2Property ShapeRendering = new CSS2Property(ShapeRenderingID,
        "shape-rendering", true, ShapeRenderingValues.Auto, 1);

    public static final CSS2Property Stroke = new CSS2Property(StrokeID,
        "stroke", true, ColorValues.Black, 1);

    /**
     * Passes StrokeDashArrayValues.None, its only registered keyword.
     */
    public static final CSS2Property StrokeDashArray = new CSS2Property(StrokeDashArrayID,
        "stroke-dasharray", true, StrokeDashArrayValues.None, 1);

    /**
     * StrokeDashOffset, StrokeMiterLimit and StrokeWidth wrap Integer 0, 4 and 1, while the
     * opacity properties wrap Float. None of these numeric properties gets an addValue call.
     */
    public static final CSS2Property StrokeDashOffset = new CSS2Property(StrokeDashOffsetID,
        "stroke-dashoffset", true, new Value(new Integer(0)), 1);

    public static final CSS2Property StrokeLineCap = new CSS2Property(StrokeLineCapID,
        "stroke-linecap", true, StrokeLineCapValues.Butt, 1);

    public static final CSS2Property StrokeLineJoin = new CSS2Property(StrokeLineJoinID,
        "stroke-linejoin", true, StrokeLineJoinValues.Miter, 1);

    public static final CSS2Property StrokeMiterLimit = new CSS2Property(StrokeMiterLimitID,
        "stroke-miterlimit", true, new Value(new Integer(4)), 1);

    public static final CSS2Property StrokeOpacity = new CSS2Property(StrokeOpacityID,
        "stroke-opacity", true, new Value(new Float(1)), 1);

    public static final CSS2Property StrokeWidth = new CSS2Property(StrokeWidthID,
        "stroke-width", true, new Value(new Integer(1)), 1);

    /**
     * Auto is the first of four text-rendering keywords registered.
     */
    public static final CSS2Property TextRendering = new CSS2Property(TextRenderingID,
        "text-rendering", true, TextRenderingValues.Auto, 1);

    /**
     * AlignmentBaseline, BaselineShift and DominantBaseline pass false, unlike most SVG painting
     * properties.
     */
    public static final CSS2Property AlignmentBaseline = new CSS2Property(AlignmentBaselineID,
        "alignment-baseline", false, AlignmentBaselineValues.Auto, 1);

    public static final CSS2Property BaselineShift = new CSS2Property(BaselineShiftID,
        "baseline-shift", false, BaselineShiftValues.Baseline, 1);

    public static final CSS2Property DominantBaseline = new CSS2Property(DominantBaselineID,
        "dominant-baseline", false, DominantBaselineValues.Auto, 1);

    /**
     * Passes a new Value wrapping Float 0 and has no registered keywords.
     * GlyphOrientationVertical, by contrast, passes a keyword.
     */
    public static final CSS2Property GlyphOrientationHorizontal = new CSS2Property(GlyphOrientationHorizontalID,
        "glyph-orientation-horizontal", true, new Value(new Float(0)), 1);

    public static final CSS2Property GlyphOrientationVertical = new CSS2Property(GlyphOrientationVerticalID,
        "glyph-orientation-vertical", true, GlyphOrientationVerticalValues.Auto, 1);

    /**
     * Kerning passes its Auto keyword, the only one registered for it.
     */
    public static final CSS2Property Kerning = new CSS2Property(KerningID,
        "kerning", true, KerningValues.Auto, 1);

    public static final CSS2Property TextAnchor = new CSS2Property(TextAnchorID,
        "text-anchor", true, TextAnchorValues.Start, 1);

    /**
     * Passes lrtb, whose text is "lr-tb". It is the first of six writing-mode keywords.
     */
    public static final CSS2Property WritingMode = new CSS2Property(WritingModeID,
        "writing-mode", true, WritingModeValues.lrtb, 1);

    /**
     * Each holder class collects the keyword Values for one property, or for several properties
     * that reuse it. Its static fields are built when the class is first touched. None of these
     * holders reads anything from CSS2Properties, so initializing one while the outer class is
     * still being built does not read half-assigned fields.
     */
    public final static class AzimuthValues {

        public static final Value LeftSide = new Value("left-side");

        public static final Value FarLeft = new Value("far-left");

        public static final Value Left = new Value("left");

        public static final Value CenterLeft = new Value("center-left");

        public static final Value Center = new Value("center");

        public static final Value CenterRight = new Value("center-right");

        public static final Value Right = new Value("right");

        public static final Value FarRight = new Value("far-right");

        public static final Value RightSide = new Value("right-side");

        public static final Value Leftwards = new Value("leftwards");

        public static final Value Rightwards = new Value("rightwards");

        public static final Value Behind = new Value("behind");
    }

    /**
     * Both attachment keywords are registered on BackgroundAttachment, in declaration order.
     */
    public final static class BackgroundAttachmentValues {

        public static final Value Scroll = new Value("scroll");

        public static final Value Fixed = new Value("fixed");
    }

    public final static class BackgroundColorValues {

        /**
         * The only keyword outside ColorValues that also wraps a CSSColor constant. It is shared
         * by BackgroundColor and OutlineColor.
         */
        public static final Value Transparent = new Value("transparent",
            CSSColor.TransColor);
    }

    public final static class BackgroundImageValues {

        /**
         * This None is used only by BackgroundImage, as both its Value and its sole registered
         * keyword.
         */
        public static final Value None = new Value("none");
    }

    /**
     * Twenty-two position Values. Orders such as "top left" and "left top" are separate objects,
     * and all twenty-two are registered on BackgroundPosition.
     */
    public final static class BackgroundPositionValues {

        public static final Value LeftTop = new Value("left top");

        public static final Value TopLeft = new Value("top left");

        public static final Value Top = new Value("top");

        public static final Value TopCenter = new Value("top center");

        public static final Value CenterTop = new Value("center top");

        public static final Value RightTop = new Value("right top");

        public static final Value TopRight = new Value("top right");

        public static final Value Left = new Value("left");

        public static final Value LeftCenter = new Value("left center");

        public static final Value CenterLeft = new Value("center left");

        public static final Value Center = new Value("center");

        public static final Value CenterCenter = new Value("center center");

        public static final Value Right = new Value("right");

        public static final Value RightCenter = new Value("right center");

        public static final Value CenterRight = new Value("center right");

        public static final Value BottomLeft = new Value("bottom left");

        public static final Value LeftBottom = new Value("left bottom");

        public static final Value Bottom = new Value("bottom");

        public static final Value BottomCenter = new Value("bottom center");

        public static final Value CenterBottom = new Value("center bottom");

        public static final Value BottomRight = new Value("bottom right");

        public static final Value RightBottom = new Value("right bottom");
    }

    public final static class BackgroundRepeatValues {

        /**
         * Repeat, RepeatX, RepeatY and NoRepeat are registered in that order.
         */
        public static final Value Repeat = new Value("repeat");

        public static final Value RepeatX = new Value("repeat-x");

        public static final Value RepeatY = new Value("repeat-y");

        public static final Value NoRepeat = new Value("no-repeat");
    }

    public final static class BorderCollapseValues {

        /**
         * Collapse is both BorderCollapse's Value argument and its XML default.
         */
        public static final Value Collapse = new Value("collapse");

        public static final Value Separate = new Value("separate");
    }

    public final static class BorderColorValues {

        /**
         * This transparent keyword has text only, no CSSColor. It is the one registered on
         * BorderColor and the four per-side colour properties.
         */
        public static final Value Transparent = new Value("transparent");
    }

    public final static class BorderStyleValues {

        /**
         * Each style keyword carries a distinct int from 0 to 9 in declaration order. The static
         * block registers them in a different order, None, Hidden, Dotted, Dashed, Solid, Double,
         * Groove, Ridge, Inset, Outset, which gives the codes 0, 9, 5, 6, 7, 8, 2, 4, 1, 3. A
         * position in the registered list is therefore not the same as the code.
         */
        public static final Value None = new Value("none", 0);

        public static final Value Inset = new Value("inset", 1);

        public static final Value Groove = new Value("groove", 2);

        public static final Value Outset = new Value("outset", 3);

        public static final Value Ridge = new Value("ridge", 4);

        public static final Value Dotted = new Value("dotted", 5);

        public static final Value Dashed = new Value("dashed", 6);

        public static final Value Solid = new Value("solid", 7);

        public static final Value Double = new Value("double", 8);

        public static final Value Hidden = new Value("hidden", 9);
    }

    public final static class BorderWidthValues {

        /**
         * The three width keywords carry Floats that rise with the keyword: Thin 1, Medium 3,
         * Thick 5. Medium's 3 is what the border and outline width properties get through their
         * shared Value argument.
         */
        public static final Value Thin = new Value("thin", new Float(1));

        public static final Value Medium = new Value("medium", new Float(3));

        public static final Value Thick = new Value("thick", new Float(5));
    }

    public final static class BottomValues {

        /**
         * Auto for Bottom; a separate object from the other auto keywords.
         */
        public static final Value Auto = new Value("auto");
    }

    public final static class CaptionSideValues {

        /**
         * Four caption-side keywords, registered in declaration order. Top is the Value argument
         * and XML default.
         */
        public static final Value Top = new Value("top");

        public static final Value Bottom = new Value("bottom");

        public static final Value Left = new Value("left");

        public static final Value Right = new Value("right");
    }

    public final static class ClearValues {

        /**
         * None, Left, Right and Both, registered in that order on Clear.
         */
        public static final Value None = new Value("none");

        public static final Value Left = new Value("left");

        public static final Value Right = new Value("right");

        public static final Value Both = new Value("both");
    }

    public final static class ClipValues {

        /**
         * Clip's only keyword.
         */
        public static final Value Auto = new Value("auto");
    }

    public final static class ColorValues {

        /**
         * Sixteen palette keywords, each paired with a CSSColor constant. Aqua is paired with
         * CSSColor.cyan, and the rest with the constant of the same name. Every colour property in
         * the static block registers these same objects, always in this declaration order.
         */
        public static final Value Aqua = new Value("aqua", CSSColor.cyan);

        public static final Value Black = new Value("black", CSSColor.black);

        public static final Value Blue = new Value("blue", CSSColor.blue);

        public static final Value Fuchsia = new Value("fuchsia", CSSColor.fuchsia);

        public static final Value Gray = new Value("gray", CSSColor.gray);

        public static final Value Green = new Value("green", CSSColor.green);

        public static final Value Lime = new Value("lime", CSSColor.lime);

        public static final Value Maroon = new Value("maroon", CSSColor.maroon);

        public static final Value Navy = new Value("navy", CSSColor.navy);

        public static final Value Olive = new Value("olive", CSSColor.olive);

        public static final Value Purple = new Value("purple", CSSColor.purple);

        public static final Value Red = new Value("red", CSSColor.red);

        public static final Value Silver = new Value("silver", CSSColor.silver);

        public static final Value Teal = new Value("teal", CSSColor.teal);

        public static final Value White = new Value("white", CSSColor.white);

        public static final Value Yellow = new Value("yellow", CSSColor.yellow);
    }

    public final static class ContentValues {

        /**
         * Four quote keywords registered on Content; Content's Value argument is a separate Value,
         * not one of these.
         */
        public static final Value OpenQuote = new Value("open-quote");

        public static final Value CloseQuote = new Value("close-quote");

        public static final Value NoOpenQuote = new Value("no-open-quote");

        public static final Value NoCloseQuote = new Value("no-close-quote");
    }

    public final static class CounterIncrementValues {

        /**
         * The two counter holders and CueValues each have only a None keyword.
         */
        public static final Value None = new Value("none");
    }

    public final static class CounterResetValues {

        public static final Value None = new Value("none");
    }

    public final static class CueValues {

        public static final Value None = new Value("none");
    }

    public final static class CursorValues {

        /**
         * Sixteen cursor keywords, registered in declaration order. Auto is Cursor's Value
         * argument.
         */
        public static final Value Auto = new Value("auto");

        public static final Value CrossHair = new Value("crosshair");

        public static final Value Default = new Value("default");

        public static final Value Pointer = new Value("pointer");

        public static final Value Move = new Value("move");

        public static final Value EResize = new Value("e-resize");

        public static final Value NEResize = new Value("ne-resize");

        public static final Value NWResize = new Value("nw-resize");

        public static final Value NResize = new Value("n-resize");

        public static final Value SEResize = new Value("se-resize");

        public static final Value SWResize = new Value("sw-resize");

        public static final Value SResize = new Value("s-resize");

        public static final Value WResize = new Value("w-resize");

        public static final Value Text = new Value("text");

        public static final Value Wait = new Value("wait");

        public static final Value Help = new Value("help");
    }

    public final static class DirectionValues {

        /**
         * Ltr and Rtl, registered in that order.
         */
        public static final Value Ltr = new Value("ltr");

        public static final Value Rtl = new Value("rtl");
    }

    public final static class DisplayValues {

        /**
         * Seventeen display keywords, registered in declaration order. Inline, the first, is both
         * Display's Value argument and its XML default.
         */
        public static final Value Inline = new Value("inline");

        public static final Value Block = new Value("block");

        public static final Value ListItem = new Value("list-item");

        public static final Value RunIn = new Value("run-in");

        public static final Value Compact = new Value("compact");

        public static final Value Marker = new Value("marker");

        public static final Value Table = new Value("table");

        public static final Value InlineTable = new Value("inline-table");

        public static final Value TableRowGroup = new Value("table-row-group");

        public static final Value TableHeaderGroup = new Value(
            "table-header-group");

        public static final Value TableFooterGroup = new Value(
            "table-footer-group");

        public static final Value TableRow = new Value("table-row");

        public static final Value TableColumnGroup = new Value(
            "table-column-group");

        public static final Value TableColumn = new Value("table-column");

        public static final Value TableCell = new Value("table-cell");

        public static final Value TableCaption = new Value("table-caption");

        public static final Value None = new Value("none");
    }

    public final static class ElevationValues {

        /**
         * Five elevation keywords; Elevation passes Level, the second.
         */
        public static final Value Below = new Value("below");

        public static final Value Level = new Value("level");

        public static final Value Above = new Value("above");

        public static final Value Higher = new Value("higher");

        public static final Value Lower = new Value("lower");
    }

    public final static class EmptyCellsValues {

        /**
         * Show and Hide; Show is EmptyCells' Value argument and XML default.
         */
        public static final Value Show = new Value("show");

        public static final Value Hide = new Value("hide");
    }

    public final static class FloatValues {

        /**
         * Float registers Left, Right and None, and passes None.
         */
        public static final Value Left = new Value("left");

        public static final Value Right = new Value("right");

        public static final Value None = new Value("none");
    }

    public final static class FontValues {

        /**
         * The six system-font keywords, registered only on the Font shorthand.
         */
        public static final Value Caption = new Value("caption");

        public static final Value Icon = new Value("icon");

        public static final Value Menu = new Value("menu");

        public static final Value MessageBox = new Value("message-box");

        public static final Value SmallCaption = new Value("small-caption");

        public static final Value StatusBar = new Value("status-bar");
    }

    public final static class FontFamilyValues {

        /**
         * Five generic family keywords. FontFamily passes Monospace, the last of them.
         */
        public static final Value Serif = new Value("serif");

        public static final Value SansSerif = new Value("sans-serif");

        public static final Value Cursive = new Value("cursive");

        public static final Value Fantasy = new Value("fantasy");

        public static final Value Monospace = new Value("monospace");
    }

    public final static class FontSizeValues {

        /**
         * The seven size keywords carry Floats that go up by 2 from 6 to 18. Medium, at 12, is the
         * fourth and middle one, so Large is 14 and XXLarge is 18. Larger and Smaller carry no
         * number, and all nine are registered on FontSize.
         */
        public static final Value XXSmall = new Value("xx-small", new Float(6));

        public static final Value XSmall = new Value("x-small", new Float(8));

        public static final Value Small = new Value("small", new Float(10));

        public static final Value Medium = new Value("medium", new Float(12));

        public static final Value Large = new Value("large", new Float(14));

        public static final Value XLarge = new Value("x-large", new Float(16));

        public static final Value XXLarge = new Value("xx-large",
            new Float(18));

        public static final Value Larger = new Value("larger");

        public static final Value Smaller = new Value("smaller");
    }

    public final static class FontSizeAdjustValues {

        /**
         * FontSizeAdjust's only keyword.
         */
        public static final Value None = new Value("none");
    }

    public final static class FontStretchValues {

        /**
         * Eleven stretch keywords, registered in declaration order with Normal first.
         */
        public static final Value Normal = new Value("normal");

        public static final Value Wider = new Value("wider");

        public static final Value Narrower = new Value("narrower");

        public static final Value UltraCondensed = new Value("ultra-condensed");

        public static final Value ExtraCondensed = new Value("extra-condensed");

        public static final Value Condensed = new Value("condensed");

        public static final Value SemiCondensed = new Value("semi-condensed");

        public static final Value SemiExpanded = new Value("semi-expanded");

        public static final Value Expanded = new Value("expanded");

        public static final Value ExtraExpanded = new Value("extra-expanded");

        public static final Value UltraExpanded = new Value("ultra-expanded");
    }

    public final static class FontStyleValues {

        /**
         * Normal, Italic and Oblique, registered in that order.
         */
        public static final Value Normal = new Value("normal");

        public static final Value Italic = new Value("italic");

        public static final Value Oblique = new Value("oblique");
    }

    public final static class FontVariantValues {

        /**
         * Normal and SmallCaps for FontVariant.
         */
        public static final Value Normal = new Value("normal");

        public static final Value SmallCaps = new Value("small-caps");
    }

    public final static class FontWeightValues {

        /**
         * Thirteen weight keywords. The numeric weights are Values built from text such as "100",
         * not from Integers, unlike the numeric Values built elsewhere in this class.
         */
        public static final Value Normal = new Value("normal");

        public static final Value Bold = new Value("bold");

        public static final Value Bolder = new Value("bolder");

        public static final Value Lighter = new Value("lighter");

        public static final Value Val100 = new Value("100");

        public static final Value Val200 = new Value("200");

        public static final Value Val300 = new Value("300");

        public static final Value Val400 = new Value("400");

        public static final Value Val500 = new Value("500");

        public static final Value Val600 = new Value("600");

        public static final Value Val700 = new Value("700");

        public static final Value Val800 = new Value("800");

        public static final Value Val900 = new Value("900");
    }

    public final static class HeightValues {

        /**
         * Height's only keyword; the next four holders are similar single-keyword classes.
         */
        public static final Value Auto = new Value("auto");
    }

    public final static class LeftValues {

        public static final Value Auto = new Value("auto");
    }

    public final static class LetterSpacingValues {

        public static final Value Normal = new Value("normal");
    }

    public final static class LineHeightValues {

        public static final Value Normal = new Value("normal");
    }

    public final static class ListStyleImageValues {

        public static final Value None = new Value("none");
    }

    public final static class ListStylePositionValues {

        /**
         * Inside and Outside; ListStylePosition passes Outside, the second.
         */
        public static final Value Inside = new Value("inside");

        public static final Value Outside = new Value("outside");
    }

    public final static class ListStyleTypeValues {

        /**
         * Twenty-one list marker keywords, all registered on ListStyleType in declaration order.
         * Disc, the first, is its Value argument.
         */
        public static final Value Disc = new Value("disc");

        public static final Value Circle = new Value("circle");

        public static final Value Square = new Value("square");

        public static final Value Decimal = new Value("decimal");

        public static final Value DecimalLeadingZero = new Value(
            "decimal-leading-zero");

        public static final Value LowerRoman = new Value("lower-roman");

        public static final Value UpperRoman = new Value("upper-roman");

        public static final Value LowerGreek = new Value("lower-greek");

        public static final Value LowerAlpha = new Value("lower-alpha");

        public static final Value LowerLatin = new Value("lower-latin");

        public static final Value UpperAlpha = new Value("upper-alpha");

        public static final Value UpperLatin = new Value("upper-latin");

        public static final Value Hebrew = new Value("hebrew");

        public static final Value Armenian = new Value("armenian");

        public static final Value Georgian = new Value("georgian");

        public static final Value CjkIdeographic = new Value("cjk-ideographic");

        public static final Value Hiragana = new Value("hiragana");

        public static final Value Katakana = new Value("katakana");

        public static final Value HiraganaIroha = new Value("hiragana-iroha");

        public static final Value KatakanaIroha = new Value("katakana-iroha");

        public static final Value None = new Value("none");
    }

    public final static class MarginValues {

        /**
         * Auto is registered on Margin and all four margin sides. None of them passes it to the
         * constructor, since they pass zero Values instead.
         */
        public static final Value Auto = new Value("auto");
    }

    public final static class MarkerOffsetValues {

        /**
         * MarkerOffset's only keyword.
         */
        public static final Value Auto = new Value("auto");
    }

    public final static class MarksValues {

        /**
         * Crop, Cross and None for Marks, which passes None.
         */
        public static final Value Crop = new Value("crop");

        public static final Value Cross = new Value("cross");

        public static final Value None = new Value("none");
    }

    public final static class MaxHeightValues {

        /**
         * MaxHeight's and MaxWidth's None keywords are separate objects in separate holders.
         */
        public static final Value None = new Value("none");
    }

    public final static class MaxWidthValues {

        public static final Value None = new Value("none");
    }

    public final static class OutlineColorValues {

        /**
         * Invert is OutlineColor's Value argument and the first keyword registered for it.
         */
        public static final Value Invert = new Value("invert");
    }

    public final static class OverflowValues {

        /**
         * Four overflow keywords; Visible is the Value argument.
         */
        public static final Value Visible = new Value("visible");

        public static final Value Hidden = new Value("hidden");

        public static final Value Scroll = new Value("scroll");

        public static final Value Auto = new Value("auto");
    }

    public final static class PageValues {

        /**
         * Page's only keyword.
         */
        public static final Value Auto = new Value("auto");
    }

    public final static class PageBreakAfterValues {

        /**
         * Page break after and page break before have parallel sets of five keywords in separate
         * holders, so the matching Values are distinct objects.
         */
        public static final Value Auto = new Value("auto");

        public static final Value Always = new Value("always");

        public static final Value Avoid = new Value("avoid");

        public static final Value Left = new Value("left");

        public static final Value Right = new Value("right");
    }

    public final static class PageBreakBeforeValues {

        public static final Value Auto = new Value("auto");

        public static final Value Always = new Value("always");

        public static final Value Avoid = new Value("avoid");

        public static final Value Left = new Value("left");

        public static final Value Right = new Value("right");
    }

    public final static class PageBreakInsideValues {

        /**
         * Auto and Avoid, both registered on PageBreakInside.
         */
        public static final Value Auto = new Value("auto");

        public static final Value Avoid = new Value("avoid");
    }

    public final static class PitchValues {

        /**
         * Five pitch keywords from XLow to XHigh; Medium is the Value argument.
         */
        public static final Value XLow = new Value("x-low");

        public static final Value Low = new Value("low");

        public static final Value Medium = new Value("medium");

        public static final Value High = new Value("high");

        public static final Value XHigh = new Value("x-high");
    }

    public final static class PlayDuringValues {

        /**
         * Mix, Repeat, Auto and None; PlayDuring passes Auto, the third.
         */
        public static final Value Mix = new Value("mix");

        public static final Value Repeat = new Value("repeat");

        public static final Value Auto = new Value("auto");

        public static final Value None = new Value("none");
    }

    public final static class PositionValues {

        /**
         * Four positioning keywords; Static is the Value argument.
         */
        public static final Value Static = new Value("static");

        public static final Value Relative = new Value("relative");

        public static final Value Absolute = new Value("absolute");

        public static final Value Fixed = new Value("fixed");
    }

    public final static class QuotesValues {

        /**
         * Registered on Quotes, although Quotes passes null to its constructor.
         */
        public static final Value None = new Value("none");
    }

    public final static class RightValues {

        public static final Value Auto = new Value("auto");
    }

    public final static class SizeValues {

        /**
         * Auto, Portrait and Landscape for Size.
         */
        public static final Value Auto = new Value("auto");

        public static final Value Portrait = new Value("portrait");

        public static final Value Landscape = new Value("landscape");
    }

    public final static class SpeakValues {

        /**
         * Normal, None and SpellOut for Speak.
         */
        public static final Value Normal = new Value("normal");

        public static final Value None = new Value("none");

        public static final Value SpellOut = new Value("spell-out");
    }

    public final static class SpeakHeaderValues {

        /**
         * Once and Always; SpeakHeader passes Once.
         */
        public static final Value Once = new Value("once");

        public static final Value Always = new Value("always");
    }

    public final static class SpeakNumeralValues {

        /**
         * Digits and Continuous; SpeakNumeral passes Continuous, the second.
         */
        public static final Value Digits = new Value("digits");

        public static final Value Continuous = new Value("continuous");
    }

    public final static class SpeakPunctuationValues {

        /**
         * Code and None; SpeakPunctuation passes None.
         */
        public static final Value Code = new Value("code");

        public static final Value None = new Value("none");
    }

    public final static class SpeechRateValues {

        /**
         * Seven speech-rate keywords; Medium, the third, is the Value argument.
         */
        public static final Value XSlow = new Value("xslow");

        public static final Value Slow = new Value("slow");

        public static final Value Medium = new Value("medium");

        public static final Value Fast = new Value("fast");

        public static final Value XFast = new Value("xfast");

        public static final Value Faster = new Value("faster");

        public static final Value Slower = new Value("slower");
    }

    public final static class TableLayoutValues {

        /**
         * Auto and Fixed; Auto is TableLayout's Value argument and XML default.
         */
        public static final Value Auto = new Value("auto");

        public static final Value Fixed = new Value("fixed");
    }

    public final static class TextAlignValues {

        /**
         * Four alignment keywords; Left is TextAlign's Value argument and XML default.
         */
        public static final Value Left = new Value("left");

        public static final Value Right = new Value("right");

        public static final Value Center = new Value("center");

        public static final Value Justify = new Value("justify");
    }

    public final static class TextDecorationValues {

        /**
         * The codes 0, 1, 2, 4 and 8 are distinct powers of two apart from zero, so any set of
         * them combined with bitwise OR gives a different number. Underline with LineThrough gives
         * 1 | 4 = 5, and all four nonzero codes together give 15.
         */
        public static final Value None = new Value("none", new Integer(0));

        public static final Value Underline = new Value("underline",
            new Integer(1));

        public static final Value Overline = new Value("overline",
            new Integer(2));

        public static final Value LineThrough = new Value("line-through",
            new Integer(4));

        public static final Value Blink = new Value("blink", new Integer(8));

        /**
         * An alias for Blink, the same object, and so the member with the highest code, 8.
         */
        public static final Value MAX_ASSIGNED = Blink;
    }

    public final static class TextShadowValues {

        /**
         * TextShadow's only keyword.
         */
        public static final Value None = new Value("none");
    }

    public final static class TextTransformValues {

        /**
         * Four transform keywords; None is the Value argument.
         */
        public static final Value None = new Value("none");

        public static final Value Capitalize = new Value("capitalize");

        public static final Value Uppercase = new Value("uppercase");

        public static final Value Lowercase = new Value("lowercase");
    }

    public final static class TopValues {

        /**
         * Top's only keyword.
         */
        public static final Value Auto = new Value("auto");
    }

    public final static class UnicodeBidiValues {

        /**
         * Normal, Embed and BidiOverride for UnicodeBidi.
         */
        public static final Value Normal = new Value("normal");

        public static final Value Embed = new Value("embed");

        public static final Value BidiOverride = new Value("bidi-override");
    }

    public final static class VerticalAlignValues {

        /**
         * Eight vertical-align keywords registered in declaration order; Baseline is the Value
         * argument.
         */
        public static final Value Baseline = new Value("baseline");

        public static final Value Sub = new Value("sub");

        public static final Value Super = new Value("super");

        public static final Value Top = new Value("top");

        public static final Value TextTop = new Value("text-top");

        public static final Value Middle = new Value("middle");

        public static final Value Bottom = new Value("bottom");

        public static final Value TextBottom = new Value("text-bottom");
    }

    public final static class VisibilityValues {

        /**
         * Registered on Visibility, though Visibility passes the shared Inherit Value instead of
         * one of these.
         */
        public static final Value Visible = new Value("visible");

        public static final Value Hidden = new Value("hidden");

        public static final Value Collapse = new Value("collapse");
    }

    public final static class VoiceFamilyValues {

        /**
         * Registered on VoiceFamily, which passes null to its constructor.
         */
        public static final Value Male = new Value("male");

        public static final Value Female = new Value("female");

        public static final Value Child = new Value("child");
    }

    public final static class VolumeValues {

        /**
         * Six volume keywords from Silent to XLoud; Medium is the fourth.
         */
        public static final Value Silent = new Value("silent");

        public static final Value XSoft = new Value("x-soft");

        public static final Value Soft = new Value("soft");

        public static final Value Medium = new Value("medium");

        public static final Value Loud = new Value("loud");

        public static final Value XLoud = new Value("x-loud");
    }

    public final static class WhiteSpaceValues {

        /**
         * Normal, Pre and NoWrap; Normal is WhiteSpace's Value argument and XML default.
         */
        public static final Value Normal = new Value("normal");

        public static final Value Pre = new Value("pre");

        public static final Value NoWrap = new Value("nowrap");
    }

    public final static class WidthValues {

        /**
         * Width's only keyword.
         */
        public static final Value Auto = new Value("auto");
    }

    public final static class WordSpacingValues {

        /**
         * WordSpacing's only keyword.
         */
        public static final Value Normal = new Value("normal");
    }

    public final static class ZIndexValues {

        /**
         * ZIndex's only keyword.
         */
        public static final Value Auto = new Value("auto");
    }

    public final static class TableModelValues {

        /**
         * None, Cals and Html. TableModel registers all three and uses Html both as its Value
         * argument and as its XML default.
         */
        public static final Value None = new Value("none");

        public static final Value Cals = new Value("cals");

        public static final Value Html = new Value("html");
    }

    public final static class ClipPathValues {

        /**
         * ClipPath's only keyword.
         */
        public static final Value None = new Value("none");
    }

    public final static class ClipRuleValues {

        /**
         * NonZero and EvenOdd for ClipRule; FillRuleValues holds separate objects with the same
         * text.
         */
        public static final Value NonZero = new Value("nonzero");

        public static final Value EvenOdd = new Value("evenodd");
    }

    public final static class MaskValues {

        /**
         * Mask's only keyword.
         */
        public static final Value None = new Value("none");
    }

    public final static class EnableBackgroundValues {

        /**
         * Accumulate and New; Accumulate is the Value argument.
         */
        public static final Value Accumulate = new Value("accumulate");

        public static final Value New = new Value("new");
    }

    public final static class FilterValues {

        /**
         * Filter's only keyword.
         */
        public static final Value None = new Value("none");
    }

    public final static class FloodColorValues {

        /**
         * FloodColor, LightingColor, StopColor, Fill and Stroke each register a CurrentColor Value
         * from their own holder. These are five distinct objects with the same text.
         */
        public static final Value CurrentColor = new Value("currentColor");
    }

    public final static class LightingColorValues {

        public static final Value CurrentColor = new Value("currentColor");
    }

    public final static class StopColorValues {

        public static final Value CurrentColor = new Value("currentColor");
    }

    public final static class PointerEventsValues {

        /**
         * Nine pointer-events keywords, all registered in declaration order. The last four keep
         * the capitalised text written here.
         */
        public static final Value VisiblePainted = new Value("visiblePainted");

        public static final Value VisibleFill = new Value("visibleFill");

        public static final Value VisibleStroke = new Value("visibleStroke");

        public static final Value Visible = new Value("visible");

        public static final Value Painted = new Value("painted");

        public static final Value Fill = new Value("Fill");

        public static final Value Stroke = new Value("Stroke");

        public static final Value All = new Value("All");

        public static final Value None = new Value("None");
    }

    public final static class ColorInterpolationValues {

        /**
         * Shared by three properties: ColorInterpolation and ColorInterpolationFilters register
         * all three, and ColorProfile registers the first two.
         */
        public static final Value Auto = new Value("auto");

        public static final Value sRGB = new Value("sRGB");

        public static final Value linearRGB = new Value("linearRGB");
    }

    public final static class ColorRenderingValues {

        /**
         * Auto, optimizeSpeed and optimizeQuality for ColorRendering. ImageRenderingValues has its
         * own objects with the same text.
         */
        public static final Value Auto = new Value("auto");

        public static final Value optimizeSpeed = new Value("optimizeSpeed");

        public static final Value optimizeQuality = new Value("optimizeQuality");
    }

    public final static class FillValues {

        /**
         * Fill registers CurrentColor from this holder.
         */
        public static final Value None = new Value("none");

        public static final Value CurrentColor = new Value("currentColor");
    }


    public final static class FillRuleValues {

        /**
         * NonZero and EvenOdd for FillRule.
         */
        public static final Value NonZero = new Value("nonzero");

        public static final Value EvenOdd = new Value("evenodd");
    }

    public final static class ImageRenderingValues {

        /**
         * Three image-rendering keywords; Auto is the Value argument.
         */
        public static final Value Auto = new Value("auto");

        public static final Value optimizeSpeed =
            new Value("optimizeSpeed");

        public static final Value optimizeQuality =
            new Value("optimizeQuality");
    }

    public final static class MarkerValues {

        /**
         * One None object shared by the four marker properties.
         */
        public static final Value None = new Value("none");
    }

    public final static class ShapeRenderingValues {

        /**
         * Four shape-rendering keywords; Auto is the Value argument.
         */
        public static final Value Auto = new Value("auto");

        public static final Value optimizeSpeed =
            new Value("optimizeSpeed");

        public static final Value crispEdges =
            new Value("crispEdges");

        public static final Value geometricPrecision =
            new Value("geometricPrecision");
    }

    public final static class StrokeValues {

        /**
         * Stroke registers CurrentColor from this holder.
         */
        public static final Value None = new Value("none");

        public static final Value CurrentColor =
            new Value("currentColor");
    }

    public final static class StrokeDashArrayValues {

        /**
         * StrokeDashArray's only keyword.
         */
        public static final Value None = new Value("none");


    }

    public final static class StrokeLineCapValues {

        /**
         * Butt, Round and Square; Butt is the Value argument.
         */
        public static final Value Butt = new Value("butt");

        public static final Value Round = new Value("round");

        public static final Value Square = new Value("square");
    }

    public final static class StrokeLineJoinValues {

        /**
         * Miter, Round and Bevel; Miter is the Value argument.
         */
        public static final Value Miter = new Value("miter");

        public static final Value Round = new Value("round");

        public static final Value Bevel = new Value("bevel");
    }

    public final static class TextRenderingValues {

        /**
         * Four text-rendering keywords; Auto is the Value argument.
         */
        public static final Value Auto = new Value("auto");

        public static final Value optimizeSpeed =
            new Value("optimizeSpeed");

        public static final Value optimizeLegibility =
            new Value("optimizeLegibility");

        public static final Value geometricPrecision =
            new Value("geometricPrecision");
    }

    public final static class AlignmentBaselineValues {

        /**
         * Eleven alignment-baseline keywords, all registered in declaration order; Auto is the
         * Value argument.
         */
        public static final Value Auto = new Value("auto");

        public static final Value Baseline = new Value("baseline");

        public static final Value BeforeEdge = new Value("before-edge");

        public static final Value TextBeforeEdge = new Value("text-before-edge");

        public static final Value Middle = new Value("middle");

        public static final Value AfterEdge = new Value("after-edge");

        public static final Value TextAfterEdge = new Value("text-after-edge");

        public static final Value Ideografic = new Value("ideographic");

        public static final Value Alphabetic = new Value("alphabetic");

        public static final Value Hanging = new Value("hanging");

        public static final Value Mathematical = new Value("mathematical");
    }

    public final static class BaselineShiftValues {

        /**
         * Baseline, Sub and Super for BaselineShift.
         */
        public static final Value Baseline = new Value("baseline");

        public static final Value Sub = new Value("sub");

        public static final Value Super = new Value("super");
    }

    public final static class DominantBaselineValues {

        /**
         * Fourteen dominant-baseline keywords, all registered in declaration order; Auto is the
         * Value argument.
         */
        public static final Value Auto = new Value("auto");

        public static final Value UseScript = new Value("use-script");

        public static final Value NoChange = new Value("no-change");

        public static final Value ResetSize = new Value("reset-size");

        public static final Value Alphabetic = new Value("alphabetic");

        public static final Value Hanging = new Value("hanging");

        public static final Value Ideographic = new Value("ideographic");

        public static final Value Mathematical = new Value("mathematical");

        public static final Value Central = new Value("central");

        public static final Value Middle = new Value("middle");

        public static final Value TextAfterEdge = new Value("text-after-edge");

        public static final Value TextBeforeEdge = new Value("text-before-edge");

        public static final Value TextTop = new Value("text-top");

        public static final Value TextBottom = new Value("text-bottom");
    }

    public final static class GlyphOrientationVerticalValues {

        /**
         * GlyphOrientationVertical's only keyword.
         */
        public static final Value Auto = new Value("auto");
    }

    public final static class KerningValues {

        /**
         * Kerning's only keyword.
         */
        public static final Value Auto = new Value("auto");
    }

    public final static class TextAnchorValues {

        /**
         * Start, Middle and End; Start is the Value argument.
         */
        public static final Value Start = new Value("start");

        public static final Value Middle = new Value("middle");

        public static final Value End = new Value("end");
    }

    public final static class WritingModeValues {

        /**
         * The field names drop the hyphen, but the text keeps it, as with lrtb built from "lr-tb".
         * All six are registered on WritingMode.
         */
        public static final Value lrtb = new Value("lr-tb");

        public static final Value rltb = new Value("rl-tb");

        public static final Value tbrl = new Value("tb-rl");

        public static final Value lr = new Value("lr");

        public static final Value rl = new Value("rl");

        public static final Value tb = new Value("tb");
    }

    static {
        // The static block comes after every property field and holder reference in the class, so
        // each property it touches has already been constructed. Java runs static initializers in
        // textual order, which is why the block sits at the end. The twelve azimuth keywords are
        // passed in declaration order.
        Azimuth.addValue(AzimuthValues.LeftSide);
        Azimuth.addValue(AzimuthValues.FarLeft);
        Azimuth.addValue(AzimuthValues.Left);
        Azimuth.addValue(AzimuthValues.CenterLeft);
        Azimuth.addValue(AzimuthValues.Center);
        Azimuth.addValue(AzimuthValues.CenterRight);
        Azimuth.addValue(AzimuthValues.Right);
        Azimuth.addValue(AzimuthValues.FarRight);
        Azimuth.addValue(AzimuthValues.RightSide);
        Azimuth.addValue(AzimuthValues.Leftwards);
        Azimuth.addValue(AzimuthValues.Rightwards);
        Azimuth.addValue(AzimuthValues.Behind);
        // Two attachment keywords, Scroll first.
        BackgroundAttachment.addValue(BackgroundAttachmentValues.Scroll);
        BackgroundAttachment.addValue(BackgroundAttachmentValues.Fixed);
        // Registers seventeen colour keywords: the sixteen palette entries in declaration order,
        // then BackgroundColorValues.Transparent. That Transparent is also the Value argument.
        BackgroundColor.addValue(ColorValues.Aqua);
        BackgroundColor.addValue(ColorValues.Black);
        BackgroundColor.addValue(ColorValues.Blue);
        BackgroundColor.addValue(ColorValues.Fuchsia);
        BackgroundColor.addValue(ColorValues.Gray);
        BackgroundColor.addValue(ColorValues.Green);
        BackgroundColor.addValue(ColorValues.Lime);
        BackgroundColor.addValue(ColorValues.Maroon);
        BackgroundColor.addValue(ColorValues.Navy);
        BackgroundColor.addValue(ColorValues.Olive);
        BackgroundColor.addValue(ColorValues.Purple);
        BackgroundColor.addValue(ColorValues.Red);
        BackgroundColor.addValue(ColorValues.Silver);
        BackgroundColor.addValue(ColorValues.Teal);
        BackgroundColor.addValue(ColorValues.White);
        BackgroundColor.addValue(ColorValues.Yellow);
        BackgroundColor.addValue(BackgroundColorValues.Transparent);
        BackgroundImage.addValue(BackgroundImageValues.None);
        // The twenty-two positions are registered in alphabetical order of their field names, not
        // their declaration order. TopLeft, the Value argument, is the twenty-first call.
        BackgroundPosition.addValue(BackgroundPositionValues.Bottom);
        BackgroundPosition.addValue(BackgroundPositionValues.BottomCenter);
        BackgroundPosition.addValue(BackgroundPositionValues.BottomLeft);
        BackgroundPosition.addValue(BackgroundPositionValues.BottomRight);
        BackgroundPosition.addValue(BackgroundPositionValues.Center);
        BackgroundPosition.addValue(BackgroundPositionValues.CenterBottom);
        BackgroundPosition.addValue(BackgroundPositionValues.CenterCenter);
        BackgroundPosition.addValue(BackgroundPositionValues.CenterLeft);
        BackgroundPosition.addValue(BackgroundPositionValues.CenterRight);
        BackgroundPosition.addValue(BackgroundPositionValues.CenterTop);
        BackgroundPosition.addValue(BackgroundPositionValues.Left);
        BackgroundPosition.addValue(BackgroundPositionValues.LeftBottom);
        BackgroundPosition.addValue(BackgroundPositionValues.LeftCenter);
        BackgroundPosition.addValue(BackgroundPositionValues.LeftTop);
        BackgroundPosition.addValue(BackgroundPositionValues.Right);
        BackgroundPosition.addValue(BackgroundPositionValues.RightBottom);
        BackgroundPosition.addValue(BackgroundPositionValues.RightCenter);
        BackgroundPosition.addValue(BackgroundPositionValues.RightTop);
        BackgroundPosition.addValue(BackgroundPositionValues.Top);
        BackgroundPosition.addValue(BackgroundPositionValues.TopCenter);
        BackgroundPosition.addValue(BackgroundPositionValues.TopLeft);
        BackgroundPosition.addValue(BackgroundPositionValues.TopRight);
        // Four repeat keywords, Repeat first.
        BackgroundRepeat.addValue(BackgroundRepeatValues.Repeat);
        BackgroundRepeat.addValue(BackgroundRepeatValues.RepeatX);
        BackgroundRepeat.addValue(BackgroundRepeatValues.RepeatY);
        BackgroundRepeat.addValue(BackgroundRepeatValues.NoRepeat);
        // Collapse then Separate.
        BorderCollapse.addValue(BorderCollapseValues.Collapse);
        BorderCollapse.addValue(BorderCollapseValues.Separate);
        // BorderColor gets the sixteen palette colours, then BorderColorValues.Transparent, which
        // carries no CSSColor. That makes seventeen in all.
        BorderColor.addValue(ColorValues.Aqua);
        BorderColor.addValue(ColorValues.Black);
        BorderColor.addValue(ColorValues.Blue);
        BorderColor.addValue(ColorValues.Fuchsia);
        BorderColor.addValue(ColorValues.Gray);
        BorderColor.addValue(ColorValues.Green);
        BorderColor.addValue(ColorValues.Lime);
        BorderColor.addValue(ColorValues.Maroon);
        BorderColor.addValue(ColorValues.Navy);
        BorderColor.addValue(ColorValues.Olive);
        BorderColor.addValue(ColorValues.Purple);
        BorderColor.addValue(ColorValues.Red);
        BorderColor.addValue(ColorValues.Silver);
        BorderColor.addValue(ColorValues.Teal);
        BorderColor.addValue(ColorValues.White);
        BorderColor.addValue(ColorValues.Yellow);
        BorderColor.addValue(BorderColorValues.Transparent);
        // Ten style keywords in the order None, Hidden, Dotted, Dashed, Solid, Double, Groove,
        // Ridge, Inset, Outset. The same sequence is repeated below for each side and for
        // OutlineStyle.
        BorderStyle.addValue(BorderStyleValues.None);
        BorderStyle.addValue(BorderStyleValues.Hidden);
        BorderStyle.addValue(BorderStyleValues.Dotted);
        BorderStyle.addValue(BorderStyleValues.Dashed);
        BorderStyle.addValue(BorderStyleValues.Solid);
        BorderStyle.addValue(BorderStyleValues.Double);
        BorderStyle.addValue(BorderStyleValues.Groove);
        BorderStyle.addValue(BorderStyleValues.Ridge);
        BorderStyle.addValue(BorderStyleValues.Inset);
        BorderStyle.addValue(BorderStyleValues.Outset);
        // Each per-side colour property gets the same seventeen calls as BorderColor. The four
        // blocks differ only in the property named.
        BorderTopColor.addValue(ColorValues.Aqua);
        BorderTopColor.addValue(ColorValues.Black);
        BorderTopColor.addValue(ColorValues.Blue);
        BorderTopColor.addValue(ColorValues.Fuchsia);
        BorderTopColor.addValue(ColorValues.Gray);
        BorderTopColor.addValue(ColorValues.Green);
        BorderTopColor.addValue(ColorValues.Lime);
        BorderTopColor.addValue(ColorValues.Maroon);
        BorderTopColor.addValue(ColorValues.Navy);
        BorderTopColor.addValue(ColorValues.Olive);
        BorderTopColor.addValue(ColorValues.Purple);
        BorderTopColor.addValue(ColorValues.Red);
        BorderTopColor.addValue(ColorValues.Silver);
        BorderTopColor.addValue(ColorValues.Teal);
        BorderTopColor.addValue(ColorValues.White);
        BorderTopColor.addValue(ColorValues.Yellow);
        BorderTopColor.addValue(BorderColorValues.Transparent);
        BorderRightColor.addValue(ColorValues.Aqua);
        BorderRightColor.addValue(ColorValues.Black);
        BorderRightColor.addValue(ColorValues.Blue);
        BorderRightColor.addValue(ColorValues.Fuchsia);
        BorderRightColor.addValue(ColorValues.Gray);
        BorderRightColor.addValue(ColorValues.Green);
        BorderRightColor.addValue(ColorValues.Lime);
        BorderRightColor.addValue(ColorValues.Maroon);
        BorderRightColor.addValue(ColorValues.Navy);
        BorderRightColor.addValue(ColorValues.Olive);
        BorderRightColor.addValue(ColorValues.Purple);
        BorderRightColor.addValue(ColorValues.Red);
        BorderRightColor.addValue(ColorValues.Silver);
        BorderRightColor.addValue(ColorValues.Teal);
        BorderRightColor.addValue(ColorValues.White);
        BorderRightColor.addValue(ColorValues.Yellow);
        BorderRightColor.addValue(BorderColorValues.Transparent);
        BorderBottomColor.addValue(ColorValues.Aqua);
        BorderBottomColor.addValue(ColorValues.Black);
        BorderBottomColor.addValue(ColorValues.Blue);
        BorderBottomColor.addValue(ColorValues.Fuchsia);
        BorderBottomColor.addValue(ColorValues.Gray);
        BorderBottomColor.addValue(ColorValues.Green);
        BorderBottomColor.addValue(ColorValues.Lime);
        BorderBottomColor.addValue(ColorValues.Maroon);
        BorderBottomColor.addValue(ColorValues.Navy);
        BorderBottomColor.addValue(ColorValues.Olive);
        BorderBottomColor.addValue(ColorValues.Purple);
        BorderBottomColor.addValue(ColorValues.Red);
        BorderBottomColor.addValue(ColorValues.Silver);
        BorderBottomColor.addValue(ColorValues.Teal);
        BorderBottomColor.addValue(ColorValues.White);
        BorderBottomColor.addValue(ColorValues.Yellow);
        BorderBottomColor.addValue(BorderColorValues.Transparent);
        BorderLeftColor.addValue(ColorValues.Aqua);
        BorderLeftColor.addValue(ColorValues.Black);
        BorderLeftColor.addValue(ColorValues.Blue);
        BorderLeftColor.addValue(ColorValues.Fuchsia);
        BorderLeftColor.addValue(ColorValues.Gray);
        BorderLeftColor.addValue(ColorValues.Green);
        BorderLeftColor.addValue(ColorValues.Lime);
        BorderLeftColor.addValue(ColorValues.Maroon);
        BorderLeftColor.addValue(ColorValues.Navy);
        BorderLeftColor.addValue(ColorValues.Olive);
        BorderLeftColor.addValue(ColorValues.Purple);
        BorderLeftColor.addValue(ColorValues.Red);
        BorderLeftColor.addValue(ColorValues.Silver);
        BorderLeftColor.addValue(ColorValues.Teal);
        BorderLeftColor.addValue(ColorValues.White);
        BorderLeftColor.addValue(ColorValues.Yellow);
        BorderLeftColor.addValue(BorderColorValues.Transparent);
        // Each per-side style property gets the same ten keywords, in the same order, as
        // BorderStyle.
        BorderTopStyle.addValue(BorderStyleValues.None);
        BorderTopStyle.addValue(BorderStyleValues.Hidden);
        BorderTopStyle.addValue(BorderStyleValues.Dotted);
        BorderTopStyle.addValue(BorderStyleValues.Dashed);
        BorderTopStyle.addValue(BorderStyleValues.Solid);
        BorderTopStyle.addValue(BorderStyleValues.Double);
        BorderTopStyle.addValue(BorderStyleValues.Groove);
        BorderTopStyle.addValue(BorderStyleValues.Ridge);
        BorderTopStyle.addValue(BorderStyleValues.Inset);
        BorderTopStyle.addValue(BorderStyleValues.Outset);
        BorderRightStyle.addValue(BorderStyleValues.None);
        BorderRightStyle.addValue(BorderStyleValues.Hidden);
        BorderRightStyle.addValue(BorderStyleValues.Dotted);
        BorderRightStyle.addValue(BorderStyleValues.Dashed);
        BorderRightStyle.addValue(BorderStyleValues.Solid);
        BorderRightStyle.addValue(BorderStyleValues.Double);
        BorderRightStyle.addValue(BorderStyleValues.Groove);
        BorderRightStyle.addValue(BorderStyleValues.Ridge);
        BorderRightStyle.addValue(BorderStyleValues.Inset);
        BorderRightStyle.addValue(BorderStyleValues.Outset);
        BorderBottomStyle.addValue(BorderStyleValues.None);
        BorderBottomStyle.addValue(BorderStyleValues.Hidden);
        BorderBottomStyle.addValue(BorderStyleValues.Dotted);
        BorderBottomStyle.addValue(BorderStyleValues.Dashed);
        BorderBottomStyle.addValue(BorderStyleValues.Solid);
        BorderBottomStyle.addValue(BorderStyleValues.Double);
        BorderBottomStyle.addValue(BorderStyleValues.Groove);
        BorderBottomStyle.addValue(BorderStyleValues.Ridge);
        BorderBottomStyle.addValue(BorderStyleValues.Inset);
        BorderBottomStyle.addValue(BorderStyleValues.Outset);
        BorderLeftStyle.addValue(BorderStyleValues.None);
        BorderLeftStyle.addValue(BorderStyleValues.Hidden);
        BorderLeftStyle.addValue(BorderStyleValues.Dotted);
        BorderLeftStyle.addValue(BorderStyleValues.Dashed);
        BorderLeftStyle.addValue(BorderStyleValues.Solid);
        BorderLeftStyle.addValue(BorderStyleValues.Double);
        BorderLeftStyle.addValue(BorderStyleValues.Groove);
        BorderLeftStyle.addValue(BorderStyleValues.Ridge);
        BorderLeftStyle.addValue(BorderStyleValues.Inset);
        BorderLeftStyle.addValue(BorderStyleValues.Outset);
        // The shorthand and the four sides each register Thin, Medium and Thick, fifteen calls in
        // all.
        BorderWidth.addValue(BorderWidthValues.Thin);
        BorderWidth.addValue(BorderWidthValues.Medium);
        BorderWidth.addValue(BorderWidthValues.Thick);
        BorderTopWidth.addValue(BorderWidthValues.Thin);
        BorderTopWidth.addValue(BorderWidthValues.Medium);
        BorderTopWidth.addValue(BorderWidthValues.Thick);
        BorderRightWidth.addValue(BorderWidthValues.Thin);
        BorderRightWidth.addValue(BorderWidthValues.Medium);
        BorderRightWidth.addValue(BorderWidthValues.Thick);
        BorderBottomWidth.addValue(BorderWidthValues.Thin);
        BorderBottomWidth.addValue(BorderWidthValues.Medium);
        BorderBottomWidth.addValue(BorderWidthValues.Thick);
        BorderLeftWidth.addValue(BorderWidthValues.Thin);
        BorderLeftWidth.addValue(BorderWidthValues.Medium);
        BorderLeftWidth.addValue(BorderWidthValues.Thick);
        // Bottom's only keyword is the auto also passed to its constructor.
        Bottom.addValue(BottomValues.Auto);
        // Four caption-side keywords in declaration order.
        CaptionSide.addValue(CaptionSideValues.Top);
        CaptionSide.addValue(CaptionSideValues.Bottom);
        CaptionSide.addValue(CaptionSideValues.Left);
        CaptionSide.addValue(CaptionSideValues.Right);
        // Four clear keywords.
        Clear.addValue(ClearValues.None);
        Clear.addValue(ClearValues.Left);
        Clear.addValue(ClearValues.Right);
        Clear.addValue(ClearValues.Both);
        // One auto keyword for Clip.
        Clip.addValue(ClipValues.Auto);
        // Color gets the sixteen palette colours and, unlike the background and border colour
        // properties, no transparent keyword.
        Color.addValue(ColorValues.Aqua);
        Color.addValue(ColorValues.Black);
        Color.addValue(ColorValues.Blue);
        Color.addValue(ColorValues.Fuchsia);
        Color.addValue(ColorValues.Gray);
        Color.addValue(ColorValues.Green);
        Color.addValue(ColorValues.Lime);
        Color.addValue(ColorValues.Maroon);
        Color.addValue(ColorValues.Navy);
        Color.addValue(ColorValues.Olive);
        Color.addValue(ColorValues.Purple);
        Color.addValue(ColorValues.Red);
        Color.addValue(ColorValues.Silver);
        Color.addValue(ColorValues.Teal);
        Color.addValue(ColorValues.White);
        Color.addValue(ColorValues.Yellow);
        // The four quote keywords.
        Content.addValue(ContentValues.OpenQuote);
        Content.addValue(ContentValues.CloseQuote);
        Content.addValue(ContentValues.NoOpenQuote);
        Content.addValue(ContentValues.NoCloseQuote);
        // Each counter property and each cue property registers one None keyword. The three cue
        // properties reuse the same object.
        CounterIncrement.addValue(CounterIncrementValues.None);
        CounterReset.addValue(CounterResetValues.None);
        Cue.addValue(CueValues.None);
        CueAfter.addValue(CueValues.None);
        CueBefore.addValue(CueValues.None);
        // Sixteen cursor keywords in declaration order.
        Cursor.addValue(CursorValues.Auto);
        Cursor.addValue(CursorValues.CrossHair);
        Cursor.addValue(CursorValues.Default);
        Cursor.addValue(CursorValues.Pointer);
        Cursor.addValue(CursorValues.Move);
        Cursor.addValue(CursorValues.EResize);
        Cursor.addValue(CursorValues.NEResize);
        Cursor.addValue(CursorValues.NWResize);
        Cursor.addValue(CursorValues.NResize);
        Cursor.addValue(CursorValues.SEResize);
        Cursor.addValue(CursorValues.SWResize);
        Cursor.addValue(CursorValues.SResize);
        Cursor.addValue(CursorValues.WResize);
        Cursor.addValue(CursorValues.Text);
        Cursor.addValue(CursorValues.Wait);
        Cursor.addValue(CursorValues.Help);
        // Ltr then Rtl.
        Direction.addValue(DirectionValues.Ltr);
        Direction.addValue(DirectionValues.Rtl);
        // Seventeen display keywords, starting with Inline.
        Display.addValue(DisplayValues.Inline);
        Display.addValue(DisplayValues.Block);
        Display.addValue(DisplayValues.ListItem);
        Display.addValue(DisplayValues.RunIn);
        Display.addValue(DisplayValues.Compact);
        Display.addValue(DisplayValues.Marker);
        Display.addValue(DisplayValues.Table);
        Display.addValue(DisplayValues.InlineTable);
        Display.addValue(DisplayValues.TableRowGroup);
        Display.addValue(DisplayValues.TableHeaderGroup);
        Display.addValue(DisplayValues.TableFooterGroup);
        Display.addValue(DisplayValues.TableRow);
        Display.addValue(DisplayValues.TableColumnGroup);
        Display.addValue(DisplayValues.TableColumn);
        Display.addValue(DisplayValues.TableCell);
        Display.addValue(DisplayValues.TableCaption);
        Display.addValue(DisplayValues.None);
        // Five elevation keywords.
        Elevation.addValue(ElevationValues.Below);
        Elevation.addValue(ElevationValues.Level);
        Elevation.addValue(ElevationValues.Above);
        Elevation.addValue(ElevationValues.Higher);
        Elevation.addValue(ElevationValues.Lower);
        // Show then Hide.
        EmptyCells.addValue(EmptyCellsValues.Show);
        EmptyCells.addValue(EmptyCellsValues.Hide);
        // Left, Right, None.
        Float.addValue(FloatValues.Left);
        Float.addValue(FloatValues.Right);
        Float.addValue(FloatValues.None);
        // The six system-font keywords go on the Font shorthand.
        Font.addValue(FontValues.Caption);
        Font.addValue(FontValues.Icon);
        Font.addValue(FontValues.Menu);
        Font.addValue(FontValues.MessageBox);
        Font.addValue(FontValues.SmallCaption);
        Font.addValue(FontValues.StatusBar);
        // Five generic families.
        FontFamily.addValue(FontFamilyValues.Serif);
        FontFamily.addValue(FontFamilyValues.SansSerif);
        FontFamily.addValue(FontFamilyValues.Cursive);
        FontFamily.addValue(FontFamilyValues.Fantasy);
        FontFamily.addValue(FontFamilyValues.Monospace);
        // The seven sized keywords in increasing order of their Floats, then Larger and Smaller.
        FontSize.addValue(FontSizeValues.XXSmall);
        FontSize.addValue(FontSizeValues.XSmall);
        FontSize.addValue(FontSizeValues.Small);
        FontSize.addValue(FontSizeValues.Medium);
        FontSize.addValue(FontSizeValues.Large);
        FontSize.addValue(FontSizeValues.XLarge);
        FontSize.addValue(FontSizeValues.XXLarge);
        FontSize.addValue(FontSizeValues.Larger);
        FontSize.addValue(FontSizeValues.Smaller);
        // FontSizeAdjust's single None.
        FontSizeAdjust.addValue(FontSizeAdjustValues.None);
        // Eleven stretch keywords.
        FontStretch.addValue(FontStretchValues.Normal);
        FontStretch.addValue(FontStretchValues.Wider);
        FontStretch.addValue(FontStretchValues.Narrower);
        FontStretch.addValue(FontStretchValues.UltraCondensed);
        FontStretch.addValue(FontStretchValues.ExtraCondensed);
        FontStretch.addValue(FontStretchValues.Condensed);
        FontStretch.addValue(FontStretchValues.SemiCondensed);
        FontStretch.addValue(FontStretchValues.SemiExpanded);
        FontStretch.addValue(FontStretchValues.Expanded);
        FontStretch.addValue(FontStretchValues.ExtraExpanded);
        FontStretch.addValue(FontStretchValues.UltraExpanded);
        // Three font styles.
        FontStyle.addValue(FontStyleValues.Normal);
        FontStyle.addValue(FontStyleValues.Italic);
        FontStyle.addValue(FontStyleValues.Oblique);
        // Two font variants.
        FontVariant.addValue(FontVariantValues.Normal);
        FontVariant.addValue(FontVariantValues.SmallCaps);
        // Thirteen weight keywords: the four named ones, then the nine numeric texts from "100" to
        // "900".
        FontWeight.addValue(FontWeightValues.Normal);
        FontWeight.addValue(FontWeightValues.Bold);
        FontWeight.addValue(FontWeightValues.Bolder);
        FontWeight.addValue(FontWeightValues.Lighter);
        FontWeight.addValue(FontWeightValues.Val100);
        FontWeight.addValue(FontWeightValues.Val200);
        FontWeight.addValue(FontWeightValues.Val300);
        FontWeight.addValue(FontWeightValues.Val400);
        FontWeight.addValue(FontWeightValues.Val500);
        FontWeight.addValue(FontWeightValues.Val600);
        FontWeight.addValue(FontWeightValues.Val700);
        FontWeight.addValue(FontWeightValues.Val800);
        FontWeight.addValue(FontWeightValues.Val900);
        // Height, Left, LetterSpacing and LineHeight each register a single keyword.
        Height.addValue(HeightValues.Auto);
        Left.addValue(LeftValues.Auto);
        LetterSpacing.addValue(LetterSpacingValues.Normal);
        LineHeight.addValue(LineHeightValues.Normal);
        // ListStyleImage registers None. The ListStyle shorthand itself gets no call.
        ListStyleImage.addValue(ListStyleImageValues.None);
        // Inside then Outside.
        ListStylePosition.addValue(ListStylePositionValues.Inside);
        ListStylePosition.addValue(ListStylePositionValues.Outside);
        // Twenty-one list marker keywords in declaration order.
        ListStyleType.addValue(ListStyleTypeValues.Disc);
        ListStyleType.addValue(ListStyleTypeValues.Circle);
        ListStyleType.addValue(ListStyleTypeValues.Square);
        ListStyleType.addValue(ListStyleTypeValues.Decimal);
        ListStyleType.addValue(ListStyleTypeValues.DecimalLeadingZero);
        ListStyleType.addValue(ListStyleTypeValues.LowerRoman);
        ListStyleType.addValue(ListStyleTypeValues.UpperRoman);
        ListStyleType.addValue(ListStyleTypeValues.LowerGreek);
        ListStyleType.addValue(ListStyleTypeValues.LowerAlpha);
        ListStyleType.addValue(ListStyleTypeValues.LowerLatin);
        ListStyleType.addValue(ListStyleTypeValues.UpperAlpha);
        ListStyleType.addValue(ListStyleTypeValues.UpperLatin);
        ListStyleType.addValue(ListStyleTypeValues.Hebrew);
        ListStyleType.addValue(ListStyleTypeValues.Armenian);
        ListStyleType.addValue(ListStyleTypeValues.Georgian);
        ListStyleType.addValue(ListStyleTypeValues.CjkIdeographic);
        ListStyleType.addValue(ListStyleTypeValues.Hiragana);
        ListStyleType.addValue(ListStyleTypeValues.Katakana);
        ListStyleType.addValue(ListStyleTypeValues.HiraganaIroha);
        ListStyleType.addValue(ListStyleTypeValues.KatakanaIroha);
        ListStyleType.addValue(ListStyleTypeValues.None);
        // The margin shorthand and each side register the same MarginValues.Auto object. Padding
        // gets no such call.
        Margin.addValue(MarginValues.Auto);
        MarginTop.addValue(MarginValues.Auto);
        MarginRight.addValue(MarginValues.Auto);
        MarginBottom.addValue(MarginValues.Auto);
        MarginLeft.addValue(MarginValues.Auto);
        // Single keywords for MarkerOffset and the three Marks keywords.
        MarkerOffset.addValue(MarkerOffsetValues.Auto);
        Marks.addValue(MarksValues.Crop);
        Marks.addValue(MarksValues.Cross);
        Marks.addValue(MarksValues.None);
        // MaxHeight and MaxWidth each register their own None.
        MaxHeight.addValue(MaxHeightValues.None);
        MaxWidth.addValue(MaxWidthValues.None);
        // Eighteen calls: Invert first, then the sixteen palette colours, then
        // BackgroundColorValues.Transparent, the variant that carries CSSColor.TransColor.
        OutlineColor.addValue(OutlineColorValues.Invert);
        OutlineColor.addValue(ColorValues.Aqua);
        OutlineColor.addValue(ColorValues.Black);
        OutlineColor.addValue(ColorValues.Blue);
        OutlineColor.addValue(ColorValues.Fuchsia);
        OutlineColor.addValue(ColorValues.Gray);
        OutlineColor.addValue(ColorValues.Green);
        OutlineColor.addValue(ColorValues.Lime);
        OutlineColor.addValue(ColorValues.Maroon);
        OutlineColor.addValue(ColorValues.Navy);
        OutlineColor.addValue(ColorValues.Olive);
        OutlineColor.addValue(ColorValues.Purple);
        OutlineColor.addValue(ColorValues.Red);
        OutlineColor.addValue(ColorValues.Silver);
        OutlineColor.addValue(ColorValues.Teal);
        OutlineColor.addValue(ColorValues.White);
        OutlineColor.addValue(ColorValues.Yellow);
        OutlineColor.addValue(BackgroundColorValues.Transparent);
        // The ten border style keywords again, in the same order.
        OutlineStyle.addValue(BorderStyleValues.None);
        OutlineStyle.addValue(BorderStyleValues.Hidden);
        OutlineStyle.addValue(BorderStyleValues.Dotted);
        OutlineStyle.addValue(BorderStyleValues.Dashed);
        OutlineStyle.addValue(BorderStyleValues.Solid);
        OutlineStyle.addValue(BorderStyleValues.Double);
        OutlineStyle.addValue(BorderStyleValues.Groove);
        OutlineStyle.addValue(BorderStyleValues.Ridge);
        OutlineStyle.addValue(BorderStyleValues.Inset);
        OutlineStyle.addValue(BorderStyleValues.Outset);
        // Thin, Medium, Thick.
        OutlineWidth.addValue(BorderWidthValues.Thin);
        OutlineWidth.addValue(BorderWidthValues.Medium);
        OutlineWidth.addValue(BorderWidthValues.Thick);
        // Four overflow keywords.
        Overflow.addValue(OverflowValues.Visible);
        Overflow.addValue(OverflowValues.Hidden);
        Overflow.addValue(OverflowValues.Scroll);
        Overflow.addValue(OverflowValues.Auto);
        // Page's auto, then the five keywords for each page-break-after and page-break-before
        // holder.
        Page.addValue(PageValues.Auto);
        PageBreakAfter.addValue(PageBreakAfterValues.Auto);
        PageBreakAfter.addValue(PageBreakAfterValues.Always);
        PageBreakAfter.addValue(PageBreakAfterValues.Avoid);
        PageBreakAfter.addValue(PageBreakAfterValues.Left);
        PageBreakAfter.addValue(PageBreakAfterValues.Right);
        PageBreakBefore.addValue(PageBreakBeforeValues.Auto);
        PageBreakBefore.addValue(PageBreakBeforeValues.Always);
        PageBreakBefore.addValue(PageBreakBeforeValues.Avoid);
        PageBreakBefore.addValue(PageBreakBeforeValues.Left);
        PageBreakBefore.addValue(PageBreakBeforeValues.Right);
        // Auto then Avoid.
        PageBreakInside.addValue(PageBreakInsideValues.Auto);
        PageBreakInside.addValue(PageBreakInsideValues.Avoid);
        // Five pitch keywords in rising order.
        Pitch.addValue(PitchValues.XLow);
        Pitch.addValue(PitchValues.Low);
        Pitch.addValue(PitchValues.Medium);
        Pitch.addValue(PitchValues.High);
        Pitch.addValue(PitchValues.XHigh);
        // Mix, Repeat, Auto, None.
        PlayDuring.addValue(PlayDuringValues.Mix);
        PlayDuring.addValue(PlayDuringValues.Repeat);
        PlayDuring.addValue(PlayDuringValues.Auto);
        PlayDuring.addValue(PlayDuringValues.None);
        // Four positioning keywords.
        Position.addValue(PositionValues.Static);
        Position.addValue(PositionValues.Relative);
        Position.addValue(PositionValues.Absolute);
        Position.addValue(PositionValues.Fixed);
        // Quotes registers None despite passing null to its constructor.
        Quotes.addValue(QuotesValues.None);
        // Right and Size.
        Right.addValue(RightValues.Auto);
        Size.addValue(SizeValues.Auto);
        Size.addValue(SizeValues.Portrait);
        Size.addValue(SizeValues.Landscape);
        // Speech keywords for Speak, SpeakHeader, SpeakNumeral and SpeakPunctuation, each in
        // declaration order.
        Speak.addValue(SpeakValues.Normal);
        Speak.addValue(SpeakValues.None);
        Speak.addValue(SpeakValues.SpellOut);
        SpeakHeader.addValue(SpeakHeaderValues.Once);
        SpeakHeader.addValue(SpeakHeaderValues.Always);
        SpeakNumeral.addValue(SpeakNumeralValues.Digits);
        SpeakNumeral.addValue(SpeakNumeralValues.Continuous);
        SpeakPunctuation.addValue(SpeakPunctuationValues.Code);
        SpeakPunctuation.addValue(SpeakPunctuationValues.None);
        // Seven speech-rate keywords.
        SpeechRate.addValue(SpeechRateValues.XSlow);
        SpeechRate.addValue(SpeechRateValues.Slow);
        SpeechRate.addValue(SpeechRateValues.Medium);
        SpeechRate.addValue(SpeechRateValues.Fast);
        SpeechRate.addValue(SpeechRateValues.XFast);
        SpeechRate.addValue(SpeechRateValues.Faster);
        SpeechRate.addValue(SpeechRateValues.Slower);
        // Auto then Fixed.
        TableLayout.addValue(TableLayoutValues.Auto);
        TableLayout.addValue(TableLayoutValues.Fixed);
        // Four alignment keywords.
        TextAlign.addValue(TextAlignValues.Left);
        TextAlign.addValue(TextAlignValues.Right);
        TextAlign.addValue(TextAlignValues.Center);
        TextAlign.addValue(TextAlignValues.Justify);
        // All five decoration keywords, None first.
        TextDecoration.addValue(TextDecorationValues.None);
        TextDecoration.addValue(TextDecorationValues.Underline);
        TextDecoration.addValue(TextDecorationValues.Overline);
        TextDecoration.addValue(TextDecorationValues.LineThrough);
        TextDecoration.addValue(TextDecorationValues.Blink);
        // TextShadow's None, then the four transform keywords.
        TextShadow.addValue(TextShadowValues.None);
        TextTransform.addValue(TextTransformValues.None);
        TextTransform.addValue(TextTransformValues.Capitalize);
        TextTransform.addValue(TextTransformValues.Uppercase);
        TextTransform.addValue(TextTransformValues.Lowercase);
        // Top's auto.
        Top.addValue(TopValues.Auto);
        // Three unicode-bidi keywords.
        UnicodeBidi.addValue(UnicodeBidiValues.Normal);
        UnicodeBidi.addValue(UnicodeBidiValues.Embed);
        UnicodeBidi.addValue(UnicodeBidiValues.BidiOverride);
        // Eight vertical-align keywords.
        VerticalAlign.addValue(VerticalAlignValues.Baseline);
        VerticalAlign.addValue(VerticalAlignValues.Sub);
        VerticalAlign.addValue(VerticalAlignValues.Super);
        VerticalAlign.addValue(VerticalAlignValues.Top);
        VerticalAlign.addValue(VerticalAlignValues.TextTop);
        VerticalAlign.addValue(VerticalAlignValues.Middle);
        VerticalAlign.addValue(VerticalAlignValues.Bottom);
        VerticalAlign.addValue(VerticalAlignValues.TextBottom);
        // Visible, Hidden, Collapse. Visibility's constructor Value, Inherit, is not among them.
        Visibility.addValue(VisibilityValues.Visible);
        Visibility.addValue(VisibilityValues.Hidden);
        Visibility.addValue(VisibilityValues.Collapse);
        // Male, Female, Child.
        VoiceFamily.addValue(VoiceFamilyValues.Male);
        VoiceFamily.addValue(VoiceFamilyValues.Female);
        VoiceFamily.addValue(VoiceFamilyValues.Child);
        // Six volume keywords.
        Volume.addValue(VolumeValues.Silent);
        Volume.addValue(VolumeValues.XSoft);
        Volume.addValue(VolumeValues.Soft);
        Volume.addValue(VolumeValues.Medium);
        Volume.addValue(VolumeValues.Loud);
        Volume.addValue(VolumeValues.XLoud);
        // Three white-space keywords.
        WhiteSpace.addValue(WhiteSpaceValues.Normal);
        WhiteSpace.addValue(WhiteSpaceValues.Pre);
        WhiteSpace.addValue(WhiteSpaceValues.NoWrap);
        // Width, WordSpacing and ZIndex each register one keyword.
        Width.addValue(WidthValues.Auto);
        WordSpacing.addValue(WordSpacingValues.Normal);
        ZIndex.addValue(ZIndexValues.Auto);

        // TableModel is the only application-specific property given keywords. It registers all
        // three, with its Value argument Html last.
        TableModel.addValue(TableModelValues.None);
        TableModel.addValue(TableModelValues.Cals);
        TableModel.addValue(TableModelValues.Html);

        // SVG registrations start here: single None keywords for ClipPath and Mask, and the two
        // fill rules for ClipRule.
        ClipPath.addValue(ClipPathValues.None);
        ClipRule.addValue(ClipRuleValues.NonZero);
        ClipRule.addValue(ClipRuleValues.EvenOdd);
        Mask.addValue(MaskValues.None);
        // Accumulate then New.
        EnableBackground.addValue(EnableBackgroundValues.Accumulate);
        EnableBackground.addValue(EnableBackgroundValues.New);
        Filter.addValue(FilterValues.None);
        // FloodColor gets its own CurrentColor first, then the sixteen palette colours, seventeen
        // calls in all, with no transparent keyword.
        FloodColor.addValue(FloodColorValues.CurrentColor);
        FloodColor.addValue(ColorValues.Aqua);
        FloodColor.addValue(ColorValues.Black);
        FloodColor.addValue(ColorValues.Blue);
        FloodColor.addValue(ColorValues.Fuchsia);
        FloodColor.addValue(ColorValues.Gray);
        FloodColor.addValue(ColorValues.Green);
        FloodColor.addValue(ColorValues.Lime);
        FloodColor.addValue(ColorValues.Maroon);
        FloodColor.addValue(ColorValues.Navy);
        FloodColor.addValue(ColorValues.Olive);
        FloodColor.addValue(ColorValues.Purple);
        FloodColor.addValue(ColorValues.Red);
        FloodColor.addValue(ColorValues.Silver);
        FloodColor.addValue(ColorValues.Teal);
        FloodColor.addValue(ColorValues.White);
        FloodColor.addValue(ColorValues.Yellow);
        // LightingColor follows the FloodColor pattern, starting with its own CurrentColor.
        LightingColor.addValue(LightingColorValues.CurrentColor);
        LightingColor.addValue(ColorValues.Aqua);
        LightingColor.addValue(ColorValues.Black);
        LightingColor.addValue(ColorValues.Blue);
        LightingColor.addValue(ColorValues.Fuchsia);
        LightingColor.addValue(ColorValues.Gray);
        LightingColor.addValue(ColorValues.Green);
        LightingColor.addValue(ColorValues.Lime);
        LightingColor.addValue(ColorValues.Maroon);
        LightingColor.addValue(ColorValues.Navy);
        LightingColor.addValue(ColorValues.Olive);
        LightingColor.addValue(ColorValues.Purple);
        LightingColor.addValue(ColorValues.Red);
        LightingColor.addValue(ColorValues.Silver);
        LightingColor.addValue(ColorValues.Teal);
        LightingColor.addValue(ColorValues.White);
        LightingColor.addValue(ColorValues.Yellow);
        // StopColor follows the same pattern, starting with its own CurrentColor.
        StopColor.addValue(StopColorValues.CurrentColor);
        StopColor.addValue(ColorValues.Aqua);
        StopColor.addValue(ColorValues.Black);
        StopColor.addValue(ColorValues.Blue);
        StopColor.addValue(ColorValues.Fuchsia);
        StopColor.addValue(ColorValues.Gray);
        StopColor.addValue(ColorValues.Green);
        StopColor.addValue(ColorValues.Lime);
        StopColor.addValue(ColorValues.Maroon);
        StopColor.addValue(ColorValues.Navy);
        StopColor.addValue(ColorValues.Olive);
        StopColor.addValue(ColorValues.Purple);
        StopColor.addValue(ColorValues.Red);
        StopColor.addValue(ColorValues.Silver);
        StopColor.addValue(ColorValues.Teal);
        StopColor.addValue(ColorValues.White);
        StopColor.addValue(ColorValues.Yellow);
        // Nine pointer-events keywords in declaration order.
        PointerEvents.addValue(PointerEventsValues.VisiblePainted);
        PointerEvents.addValue(PointerEventsValues.VisibleFill);
        PointerEvents.addValue(PointerEventsValues.VisibleStroke);
        PointerEvents.addValue(PointerEventsValues.Visible);
        PointerEvents.addValue(PointerEventsValues.Painted);
        PointerEvents.addValue(PointerEventsValues.Fill);
        PointerEvents.addValue(PointerEventsValues.Stroke);
        PointerEvents.addValue(PointerEventsValues.All);
        PointerEvents.addValue(PointerEventsValues.None);
        // All three interpolation keywords.
        ColorInterpolation.addValue(ColorInterpolationValues.Auto);
        ColorInterpolation.addValue(ColorInterpolationValues.sRGB);
        ColorInterpolation.addValue(ColorInterpolationValues.linearRGB);
        // The same three shared objects for ColorInterpolationFilters.
        ColorInterpolationFilters.addValue(ColorInterpolationValues.Auto);
        ColorInterpolationFilters.addValue(ColorInterpolationValues.sRGB);
        ColorInterpolationFilters.addValue(ColorInterpolationValues.linearRGB);
        // ColorProfile gets only Auto and sRGB from the shared holder.
        ColorProfile.addValue(ColorInterpolationValues.Auto);
        ColorProfile.addValue(ColorInterpolationValues.sRGB);
        // Three rendering keywords.
        ColorRendering.addValue(ColorRenderingValues.Auto);
        ColorRendering.addValue(ColorRenderingValues.optimizeSpeed);
        ColorRendering.addValue(ColorRenderingValues.optimizeQuality);
        // Fill registers its CurrentColor, then the sixteen palette colours.
        Fill.addValue(FillValues.CurrentColor);
        Fill.addValue(ColorValues.Aqua);
        Fill.addValue(ColorValues.Black);
        Fill.addValue(ColorValues.Blue);
        Fill.addValue(ColorValues.Fuchsia);
        Fill.addValue(ColorValues.Gray);
        Fill.addValue(ColorValues.Green);
        Fill.addValue(ColorValues.Lime);
        Fill.addValue(ColorValues.Maroon);
        Fill.addValue(ColorValues.Navy);
        Fill.addValue(ColorValues.Olive);
        Fill.addValue(ColorValues.Purple);
        Fill.addValue(ColorValues.Red);
        Fill.addValue(ColorValues.Silver);
        Fill.addValue(ColorValues.Teal);
        Fill.addValue(ColorValues.White);
        Fill.addValue(ColorValues.Yellow);
        // NonZero then EvenOdd.
        FillRule.addValue(FillRuleValues.NonZero);
        FillRule.addValue(FillRuleValues.EvenOdd);
        // Three image-rendering keywords.
        ImageRendering.addValue(ImageRenderingValues.Auto);
        ImageRendering.addValue(ImageRenderingValues.optimizeSpeed);
        ImageRendering.addValue(ImageRenderingValues.optimizeQuality);
        // The four marker properties each register the one shared MarkerValues.None.
        Marker.addValue(MarkerValues.None);
        MarkerStart.addValue(MarkerValues.None);
        MarkerEnd.addValue(MarkerValues.None);
        MarkerMid.addValue(MarkerValues.None);
        // Four shape-rendering keywords.
        ShapeRendering.addValue(ShapeRenderingValues.Auto);
        ShapeRendering.addValue(ShapeRenderingValues.optimizeSpeed);
        ShapeRendering.addValue(ShapeRenderingValues.crispEdges);
        ShapeRendering.addValue(ShapeRenderingValues.geometricPrecision);
        // Stroke registers its CurrentColor, then the sixteen palette colours.
        Stroke.addValue(StrokeValues.CurrentColor);
        Stroke.addValue(ColorValues.Aqua);
        Stroke.addValue(ColorValues.Black);
        Stroke.addValue(ColorValues.Blue);
        Stroke.addValue(ColorValues.Fuchsia);
        Stroke.addValue(ColorValues.Gray);
        Stroke.addValue(ColorValues.Green);
        Stroke.addValue(ColorValues.Lime);
        Stroke.addValue(ColorValues.Maroon);
        Stroke.addValue(ColorValues.Navy);
        Stroke.addValue(ColorValues.Olive);
        Stroke.addValue(ColorValues.Purple);
        Stroke.addValue(ColorValues.Red);
        Stroke.addValue(ColorValues.Silver);
        Stroke.addValue(ColorValues.Teal);
        Stroke.addValue(ColorValues.White);
        Stroke.addValue(ColorValues.Yellow);
        // StrokeDashArray's None, then the three line caps.
        StrokeDashArray.addValue(StrokeDashArrayValues.None);
        StrokeLineCap.addValue(StrokeLineCapValues.Butt);
        StrokeLineCap.addValue(StrokeLineCapValues.Round);
        StrokeLineCap.addValue(StrokeLineCapValues.Square);
        // Three line joins.
        StrokeLineJoin.addValue(StrokeLineJoinValues.Miter);
        StrokeLineJoin.addValue(StrokeLineJoinValues.Round);
        StrokeLineJoin.addValue(StrokeLineJoinValues.Bevel);
        // Four text-rendering keywords.
        TextRendering.addValue(TextRenderingValues.Auto);
        TextRendering.addValue(TextRenderingValues.optimizeSpeed);
        TextRendering.addValue(TextRenderingValues.optimizeLegibility);
        TextRendering.addValue(TextRenderingValues.geometricPrecision);
        // Eleven alignment-baseline keywords.
        AlignmentBaseline.addValue(AlignmentBaselineValues.Auto);
        AlignmentBaseline.addValue(AlignmentBaselineValues.Baseline);
        AlignmentBaseline.addValue(AlignmentBaselineValues.BeforeEdge);
        AlignmentBaseline.addValue(AlignmentBaselineValues.TextBeforeEdge);
        AlignmentBaseline.addValue(AlignmentBaselineValues.Middle);
        AlignmentBaseline.addValue(AlignmentBaselineValues.AfterEdge);
        AlignmentBaseline.addValue(AlignmentBaselineValues.TextAfterEdge);
        AlignmentBaseline.addValue(AlignmentBaselineValues.Ideografic);
        AlignmentBaseline.addValue(AlignmentBaselineValues.Alphabetic);
        AlignmentBaseline.addValue(AlignmentBaselineValues.Hanging);
        AlignmentBaseline.addValue(AlignmentBaselineValues.Mathematical);
        // Baseline, Sub, Super.
        BaselineShift.addValue(BaselineShiftValues.Baseline);
        BaselineShift.addValue(BaselineShiftValues.Sub);
        BaselineShift.addValue(BaselineShiftValues.Super);
        // Fourteen dominant-baseline keywords.
        DominantBaseline.addValue(DominantBaselineValues.Auto);
        DominantBaseline.addValue(DominantBaselineValues.UseScript);
        DominantBaseline.addValue(DominantBaselineValues.NoChange);
        DominantBaseline.addValue(DominantBaselineValues.ResetSize);
        DominantBaseline.addValue(DominantBaselineValues.Alphabetic);
        DominantBaseline.addValue(DominantBaselineValues.Hanging);
        DominantBaseline.addValue(DominantBaselineValues.Ideographic);
        DominantBaseline.addValue(DominantBaselineValues.Mathematical);
        DominantBaseline.addValue(DominantBaselineValues.Central);
        DominantBaseline.addValue(DominantBaselineValues.Middle);
        DominantBaseline.addValue(DominantBaselineValues.TextAfterEdge);
        DominantBaseline.addValue(DominantBaselineValues.TextBeforeEdge);
        DominantBaseline.addValue(DominantBaselineValues.TextTop);
        DominantBaseline.addValue(DominantBaselineValues.TextBottom);
        // Single keywords for GlyphOrientationVertical and Kerning.
        GlyphOrientationVertical.addValue(GlyphOrientationVerticalValues.Auto);
        Kerning.addValue(KerningValues.Auto);
        // Start, Middle, End.
        TextAnchor.addValue(TextAnchorValues.Start);
        TextAnchor.addValue(TextAnchorValues.Middle);
        TextAnchor.addValue(TextAnchorValues.End);
        // Six writing-mode keywords, lrtb first.
        WritingMode.addValue(WritingModeValues.lrtb);
        WritingMode.addValue(WritingModeValues.rltb);
        WritingMode.addValue(WritingModeValues.tbrl);
        WritingMode.addValue(WritingModeValues.lr);
        WritingMode.addValue(WritingModeValues.rl);
        WritingMode.addValue(WritingModeValues.tb);

        // Default values used for XML documents
        BackgroundColor.setXMLDefaultValue(BackgroundColorValues.Transparent);
        // Counting BackgroundColor just above, nineteen properties get an XML default here. Each
        // keyword default is the same object already passed to that property's constructor. For
        // BackgroundColor, Display, Color and FontSize, setXMLDefaultValue receives Transparent,
        // Inline, Black and Medium again.
        Display.setXMLDefaultValue(DisplayValues.Inline);
        Color.setXMLDefaultValue(ColorValues.Black);
        FontSize.setXMLDefaultValue(FontSizeValues.Medium);
        // Each margin side gets a brand-new zero Value, separate from the zero Value it received
        // at construction and from those of the other sides.
        MarginTop.setXMLDefaultValue(new Value(new Integer(0)));
        MarginBottom.setXMLDefaultValue(new Value(new Integer(0)));
        MarginLeft.setXMLDefaultValue(new Value(new Integer(0)));
        MarginRight.setXMLDefaultValue(new Value(new Integer(0)));
        // The padding sides get fresh zero Values too. The padding shorthand and the margin
        // shorthand get no XML default.
        PaddingTop.setXMLDefaultValue(new Value(new Integer(0)));
        PaddingBottom.setXMLDefaultValue(new Value(new Integer(0)));
        PaddingLeft.setXMLDefaultValue(new Value(new Integer(0)));
        PaddingRight.setXMLDefaultValue(new Value(new Integer(0)));
        // WhiteSpace's XML default is the same Normal object passed to its constructor.
        WhiteSpace.setXMLDefaultValue(WhiteSpaceValues.Normal);
        // The four table properties reuse their constructor Values, Collapse, Top, Show and Auto,
        // as XML defaults.
        BorderCollapse.setXMLDefaultValue(BorderCollapseValues.Collapse);
        CaptionSide.setXMLDefaultValue(CaptionSideValues.Top);
        EmptyCells.setXMLDefaultValue(EmptyCellsValues.Show);
        TableLayout.setXMLDefaultValue(TableLayoutValues.Auto);
        // TextAlign's XML default is Left, the same object passed to its constructor.
        TextAlign.setXMLDefaultValue(TextAlignValues.Left);

        // TableModel's XML default is Html, the object its constructor also received. It is the
        // only application-specific property with one.
        TableModel.setXMLDefaultValue(TableModelValues.Html);
    }
}
