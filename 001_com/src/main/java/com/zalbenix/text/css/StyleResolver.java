/*
 * Indexes a CSS sheet's style rules by the name in each selector's last simple selector and
 * answers style queries for XML elements and their pseudo-element slots. initLevel2Cache builds
 * that index from the rule list, following import rules and chosen media blocks.
 * cleanupForXMLDocument tears the index down, so lookups are only valid between a build and the
 * next cleanup. getStyle and its siblings pick a container by the element's local name and ask it
 * for one slot's styles, with printMode passing the print flag down. The value methods turn parsed
 * CSS values into numbers: processContextInsensitiveStyle converts what needs no element and
 * returns null for parent-relative values, which convertRawValue and convertFontSize later resolve
 * against a parent size. evaluate answers CSS functions by reading attributes and content of XML
 * nodes.
 */
package com.zalbenix.text.css;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.css.CSSFunction;
import com.zalbenix.css.CSSParseException;
import com.zalbenix.css.CSSValue2;
import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.cssparser.CharsetDetectingParser;
import com.zalbenix.dom.css.CSSNameSpaceRule;
import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.Value;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.steadystate.css.ASTImportRule;
import com.steadystate.css.ASTSelector;
import com.steadystate.css.ASTSimpleSelector;
import com.steadystate.css.ASTStyleRule;
import com.steadystate.css.ASTStyleSheet;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import org.w3c.dom.css.CSSCharsetRule;
import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSPageRule;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.CSSValue;
import org.xml.sax.EntityResolver;

/**
 * CSS stylesheet that indexes its style rules by element name and resolves
 * the styles of elements.
 */
public class StyleResolver extends EditableStyleSheet {
    /**
     * When true, indexing and lookups trace their steps to standard error; the flag is static, so
     * it affects every instance at once.
     */
    static public boolean DEBUG = false;

    /**
     * Read through isInPrintMode; when set, every getStyle* call passes inPrint true to the
     * selector containers instead of false.
     */
    public boolean printMode = false;

    /**
     * Kinds accepted by setType; getType reports which one is stored, NORMAL by default.
     */
    public static final int NORMAL = 0;
    public static final int FALLBACK = 1;
    public static final int DEFAULT = 2;

    private int type = StyleResolver.NORMAL;

    /**
     * Longhand lists that getPropertiesList returns for shorthand ids; the arrays are public and
     * handed out as they are, so writing into one changes it for every caller.
     */
    public static CSS2Property[] MarginIDSet={
        CSS2Properties.MarginTop,
        CSS2Properties.MarginBottom,
        CSS2Properties.MarginLeft,
        CSS2Properties.MarginRight
    };

    public static CSS2Property[] PaddingIDSet={
        CSS2Properties.PaddingTop,
        CSS2Properties.PaddingBottom,
        CSS2Properties.PaddingLeft,
        CSS2Properties.PaddingRight
    };

    public static CSS2Property[] BorderWidthIDSet={
        CSS2Properties.BorderTopWidth,
        CSS2Properties.BorderBottomWidth,
        CSS2Properties.BorderLeftWidth,
        CSS2Properties.BorderRightWidth
    };

    public static CSS2Property[] BorderStyleIDSet={
        CSS2Properties.BorderTopStyle,
        CSS2Properties.BorderBottomStyle,
        CSS2Properties.BorderLeftStyle,
        CSS2Properties.BorderRightStyle
    };

    public static CSS2Property[] BorderColorIDSet={
        CSS2Properties.BorderTopColor,
        CSS2Properties.BorderBottomColor,
        CSS2Properties.BorderLeftColor,
        CSS2Properties.BorderRightColor
    };

    /**
     * Sixteen entries: the twelve width, style and color longhands, then the four per-side
     * properties; getPropertiesList returns this array for id 8.
     */
    public static CSS2Property[] BorderIDSet={
        CSS2Properties.BorderTopWidth, CSS2Properties.BorderBottomWidth,
        CSS2Properties.BorderLeftWidth, CSS2Properties.BorderRightWidth,

        CSS2Properties.BorderTopStyle, CSS2Properties.BorderBottomStyle,
        CSS2Properties.BorderLeftStyle, CSS2Properties.BorderRightStyle,

        CSS2Properties.BorderTopColor, CSS2Properties.BorderBottomColor,
        CSS2Properties.BorderLeftColor, CSS2Properties.BorderRightColor,

        // duplication but messing with that is perilous for now..
        CSS2Properties.BorderTop, CSS2Properties.BorderBottom,
        CSS2Properties.BorderRight, CSS2Properties.BorderLeft
    };

    /**
     * Each per-side list holds width, style and color in that order; ids 13 to 16 map to top,
     * right, bottom and left.
     */
    public static CSS2Property[] BorderTopIDSet={
        CSS2Properties.BorderTopWidth,
        CSS2Properties.BorderTopStyle,
        CSS2Properties.BorderTopColor
    };

    public static CSS2Property[] BorderRightIDSet={
        CSS2Properties.BorderRightWidth,
        CSS2Properties.BorderRightStyle,
        CSS2Properties.BorderRightColor
    };

    public static CSS2Property[] BorderBottomIDSet={
        CSS2Properties.BorderBottomWidth,
        CSS2Properties.BorderBottomStyle,
        CSS2Properties.BorderBottomColor
    };

    public static CSS2Property[] BorderLeftIDSet={
        CSS2Properties.BorderLeftWidth,
        CSS2Properties.BorderLeftStyle,
        CSS2Properties.BorderLeftColor
    };

    public static CSS2Property[] ListStyleIDSet={
        CSS2Properties.ListStyleType,
        CSS2Properties.ListStyleImage,
        CSS2Properties.ListStylePosition
    };

    public static CSS2Property[] BackgroundIDSet={
        CSS2Properties.BackgroundColor,
        CSS2Properties.BackgroundImage,
        CSS2Properties.BackgroundRepeat
    };

    /**
     * Wraps an already parsed sheet, sharing its rule list, sheet info, broker, ss, uid and
     * document number, then builds the index; the modified flag is copied from the original only
     * after indexing.
     */
    public StyleResolver(EditableStyleSheet originalSheet) throws CSSParseException {
        this.rules = originalSheet.rules;
        this.cssInfo = originalSheet.getCSSInfo();

        this.broker = originalSheet.getEntityBroker();
        this.ss = originalSheet.ss;

        this.uid = originalSheet.uid;
        this.newDocNb = originalSheet.newDocNb;

        initLevel2Cache();
        this.modified = originalSheet.isModified();
    }

    /**
     * Starts a sheet through defaultIt for the given uid, indexes whatever rules that leaves, and
     * marks the sheet unmodified.
     */
    public StyleResolver(EntityResolver broker, UniqueId uid) {
        this.broker = broker;
        defaultIt(uid);
        initLevel2Cache();
        this.modified = false;
    }

    /**
     * Parses the sheet described by info through createIt, indexes the rules, and only then closes
     * the parser's reader.
     */
    public StyleResolver(HistoryInfo info, EntityResolver broker) throws CSSParseException {
        this.broker = broker;
        this.cssInfo = info;
        CharsetDetectingParser sheetProcessor = createIt();
        initLevel2Cache();
        sheetProcessor.closeReader();
        this.modified = false;
    }
    /**
     * createInputStream runs before indexing so the rule list exists when initLevel2Cache reads
     * it.
     */
    public StyleResolver(InputStream in, EntityResolver broker) throws CSSParseException {
        this.createInputStream(in, broker);
        initLevel2Cache();
        this.modified = false;
    }

    /**
     * basic construction and loading of ruleset.
     */
    public void initLevel2Cache() {
        if (DEBUG) System.err.println(" CSS : initLevel2Cache()");

        // cleanupForXMLDocument resets every container and sets the index to null, so the check
        // below always ends up creating a fresh Hashtable.
        cleanupForXMLDocument();

        if(selectorsByElement!=null) selectorsByElement.clear();
        else selectorsByElement = new Hashtable();

        // The universal container is registered under "*" before the rules are read, so rules
        // keyed by "*" are added to this same object, which getStarRuleSelectors returns.
        starRuleSelectors = new SelectorsContainer(this);
        selectorsByElement.put("*", starRuleSelectors);

        if(images!=null) images.clear();

        // Relative import hrefs are resolved against the sheet's system id; the top call passes
        // inPrint false, and only print media blocks switch it on further down.
        if(rules!=null) {
            addToRuleList(getSystemID(), rules, false);
        }
    }


    /**
     * Runs when the object is collected; cleanupForXMLDocument checks each table for null, so it
     * is harmless if cleanup already ran.
     */
    protected void finalize()throws Throwable {
        super.finalize();
        cleanupForXMLDocument();
        cleanup();
    }

    /**
     * Resets every container in both tables and drops them; afterwards the element index is null
     * until initLevel2Cache runs again, so style lookups must not run in between.
     */
    public void cleanupForXMLDocument() {
        if(selectorsByElement!=null) {
            for(Enumeration en=selectorsByElement.elements(); en.hasMoreElements();) {
                ((SelectorsContainer)en.nextElement()).reset();
            }
            selectorsByElement.clear();
            selectorsByElement = null;
        }
        if(secondarySelectors!=null) {
            for(Enumeration en=secondarySelectors.elements(); en.hasMoreElements();) {
                ((SelectorsContainer)en.nextElement()).reset();
            }
            secondarySelectors.clear();
            secondarySelectors = null;
        }
        starRuleSelectors = null;
    }

    Hashtable selectorsByElement;
    SelectorsContainer starRuleSelectors;

    public SelectorsContainer getStarRuleSelectors() {
        return starRuleSelectors;
    }

    /**
     * Returns null when no rule's subject carries that name.
     */
    public SelectorsContainer getSelectorsOnElementName(String name) {
        return (SelectorsContainer) selectorsByElement.get(name);
    }

    public SelectorsContainer getNoRuleSelectors() {
        return noRuleSelectors;
    }
    /**
     * getStyleInternal queries this container for elements whose name has no entry of its own, so
     * such elements still get a container to ask.
     */
    SelectorsContainer noRuleSelectors = new SelectorsContainer(this);

    Hashtable secondarySelectors;

    /**
     * Walks one rule list, recursing into imported sheets and chosen media blocks;
     * absoluteLocation is the base for relative import hrefs, and inPrint marks rules read from a
     * print media block.
     */
    private void addToRuleList(String absoluteLocation, CSSRuleList rules, boolean inPrint) {
        if (DEBUG) System.err.println("CSS : addToRuleList "+ rules);

        for(int j=0; j<rules.getLength(); j++) {
            CSSRule rule = rules.item(j);

            if(rule.getType() == CSSRule.STYLE_RULE) {
                ASTStyleRule ruleToAdd = (ASTStyleRule)rule;
                // One StyleRuleProperties is shared by every selector of the rule, so a rule like
                // "h1, h2 { ... }" adds two SelectorRules that point at the same properties.
                StyleRuleProperties props = new StyleRuleProperties(this, ruleToAdd, inPrint);
                for(Enumeration en=ruleToAdd.getSelectorList().getChildren().elements(); en.hasMoreElements();) {
                    ASTSelector sel = (ASTSelector) en.nextElement();
                    // The key is the selector's last simple selector, its subject: for "div p" the
                    // rule is filed under p, so a lookup by element name finds it.
                    String nameKey = ((ASTSimpleSelector)sel.getChildren().lastElement()).getNameWithoutEscape();
                    SelectorsContainer selectors = (SelectorsContainer)selectorsByElement.get(nameKey);
                    if(selectors==null) {
                        selectors = new SelectorsContainer(this);
                        selectorsByElement.put(nameKey, selectors);
                    }
                    selectors.addSelector(new SelectorRule(sel, props));
                }
            } else if(rule.getType() == 8) {
                // namespace rule
                namespaces.addElement((CSSNameSpaceRule)rule);
            } else if(rule.getType() == CSSRule.IMPORT_RULE) {
                CSSStyleSheet importedSsheet=null;
                // With an EntityBroker the imported sheet is fetched while the broker's context is
                // switched to this sheet's uid; the prior id is saved first and restored after,
                // and a null prior id leaves the context on this uid.
                if(this.broker!=null && this.broker instanceof EntityBroker) {
                    EntityBroker myBroker = (EntityBroker) this.broker;
                    UniqueId currentUid = myBroker.getCurrentID();
                    myBroker.resetContextTo(this.uid);
                    importedSsheet = ((CSSImportRule)rule).getStyleSheet();
                    if(importedSsheet!=null) {
                        addToRuleList(absoluteLocation, importedSsheet.getCssRules(), false);
                    }
                    myBroker.onEntityName((String)null);

                    // just change back the broker ID to what it was:
                    if(currentUid!=null) myBroker.resetContextTo(currentUid);
                    importRules.addElement(rule);
                } else {
                    ASTImportRule import_rule = (ASTImportRule) rule;

                    // Without an EntityBroker the href is resolved against the importing sheet's
                    // location, e.g. "b.css" inside dir/a.css gives dir/b.css, and that result
                    // becomes the base for the imported sheet's own imports.
                    String effectiveHref = com.zalbenix.net.UrlUtils.resolveUri(absoluteLocation, import_rule.getHref());
                    import_rule.setAbsoluteHref(effectiveHref);

                    CSSStyleSheet importedSheet = ((CSSImportRule)rule).getStyleSheet();
                    if (importedSheet != null) {
                        addToRuleList(effectiveHref, importedSheet.getCssRules(), false);
                    }
                    importRules.addElement(rule);
                }
        } else if(rule.getType() == CSSRule.MEDIA_RULE) {
            // Only media rules whose text is exactly "morphon" or "print" are indexed; other media
            // rules are skipped. A later rule of the same kind replaces the stored field, but all
            // of their rules are indexed. The sheet's own media rules are listed once each, as
            // EditableStyleSheet lists them for the CSS editor.
            if(rules == this.rules && !mediaRules.contains(rule)) mediaRules.addElement(rule);
            if( ((CSSMediaRule)rule).getMedia().getMediaText().equals("morphon")) {
                morphon = (CSSMediaRule)rule;
                addToRuleList(absoluteLocation, ((CSSMediaRule)rule).getCssRules(), false);
            }
            if( ((CSSMediaRule)rule).getMedia().getMediaText().equals("print")) {
                print = (CSSMediaRule)rule;
                addToRuleList(absoluteLocation, ((CSSMediaRule)rule).getCssRules(), true);
            }
        } else if(rule.getType() == CSSRule.CHARSET_RULE) {
            // Only the last charset and page rule seen are kept, including ones met while
            // recursing into imported sheets.
            charsetRule = (CSSCharsetRule)rule;
        } else if(rule.getType() == CSSRule.PAGE_RULE) {
            page = (CSSPageRule)rule;
        }
        }
    }


    private static Stack styleStack = new Stack();

    private  CssAttributeSet getStyleFor(XmlElement elt, int styleType) {
        return getStyleInternal(elt, styleType, false);
    }

    /**
     * Picks the container for the element's local name, falling back to the no-rule container, and
     * asks it for the requested slot; null or empty results are replaced by the shared
     * noStylesSet, so callers must not modify what they receive.
     */
    private CssAttributeSet getStyleInternal(XmlElement elt, int styleType, boolean inPrint) {
        if (DEBUG) System.err.println ("getStyleInternal for "+ elt +":"+styleType);
        XmlElement parent = elt.getLastChild();
        if(parent!=null) {
            parent.getAttributes();
        }
        CssAttributeSet  parentStyle = null;
        
        // getAttributeNames fills a three-slot array; slot 1, the local name, is the key, while
        // slot 0, the namespace uri, plays no part in the lookup, so same-named elements in
        // different namespaces share rules.
        String[] parts=elt.getDocument2().getAttributeNames(elt, new String[3]);
        String namekey = parts[1];
        if (DEBUG) { 
          System.err.println("  uri = " + parts[0]);  
          System.err.println("  localName = " + parts[1]);  
          System.err.println("  namekey = " + namekey); 
        }
        SelectorsContainer selectors=(SelectorsContainer)selectorsByElement.get(namekey);
        if(selectors==null) {
            selectors = getNoRuleSelectors();
        }

        CssAttributeSet result=selectors.getStyles(elt, styleType, inPrint);

        if((result==null) || (result.isEmpty())) result = noStylesSet;
        return result;
    }

    /**
     * The style methods pass slot codes 1 normal, 2 before, 4 after, 8 first-line and 16
     * first-letter, the first three matching PseudoElementStyles; print mode only adds inPrint
     * true to the same lookup.
     */
    public  CssAttributeSet getStyle(XmlElement elt) {
        if(isInPrintMode()) return getStyleInternal(elt, 1, true);
        return getStyleFor(elt, 1);
    }

    public  CssAttributeSet getStyleAfter(XmlElement elt) {
        if(isInPrintMode()) return getStyleInternal(elt, 4, true);
        return getStyleFor(elt, 4);
    }

    public  CssAttributeSet getStyleBefore(XmlElement elt) {
        if(isInPrintMode()) return getStyleInternal(elt, 2, true);
        return getStyleFor(elt, 2);
    }

    public  CssAttributeSet getStyleFirstLine(XmlElement elt) {
        if(isInPrintMode()) return getStyleInternal(elt, 8, true);
        return getStyleFor(elt, 8);
    }

    public  CssAttributeSet getStyleFirstLetter(XmlElement elt) {
        if(isInPrintMode()) return getStyleInternal(elt, 16, true);
        return getStyleFor(elt, 16);
    }

    public void setPrintMode(boolean mode) {
        printMode = mode;
    }

    public boolean isInPrintMode() {
        return printMode;
    }

    public int getType() {
        return type;
    }

    /**
     * Any code other than FALLBACK or DEFAULT, e.g. 7, is stored as NORMAL.
     */
    public void setType(int toConst) {
        if(toConst==StyleResolver.FALLBACK) {
            type = StyleResolver.FALLBACK;
        } else if(toConst==StyleResolver.DEFAULT) {
            type = StyleResolver.DEFAULT;
        } else {
            type = StyleResolver.NORMAL;
        }
    }

    /**
     * returns a Value for a rule property in the context of a property list inside a rule.
     * Any value that depends on the context insisde a selector (like e.g. parents, siblings, 
     * attributes, etc) will return null.
     * The actual state of the value for a given element can however be retrieved by a 
     * call to convertRawValue
     */
    public Value processContextInsensitiveStyle(ASTStyleRule rule, CSS2Property prop, boolean inPrint) {
        // A property absent from the rule yields Value.noValue, which callers can tell apart from
        // null, the marker for a value that needs element context.
        CSSValue value = CssValueProcessor.getValue(prop, rule.getStyle());
        
        if(value==null) {
            return Value.noValue;
        }

        Value requestedValue = null;

        // The owning sheet's reference, when there is one, is passed to processCSSValue as the
        // uid; otherwise null is passed.
        ASTStyleSheet parent = (ASTStyleSheet)((ASTStyleRule)rule).getParentStyleSheet();
        if(parent==null) {
            requestedValue = processCSSValue(prop, value, null, inPrint);
        } else {
            requestedValue = processCSSValue(prop, value, (UniqueId)parent.getReference(), inPrint);
        }

        // A null result or inherit is returned before any unit handling.
        if((requestedValue==null) || (requestedValue==CSS2Properties.Inherit)) {
            return requestedValue;
        }
        
        // larger and smaller depend on the parent's font size, so they return null here and are
        // resolved later for a given element.
        if((requestedValue==CSS2Properties.FontSizeValues.Larger)
            || (requestedValue==CSS2Properties.FontSizeValues.Smaller)) {
            return null;
        }

        // The switch works by property id: relative units (em, ex, percent) become null because
        // they need a parent size, and absolute units are converted right away.
        short type = ((CSSPrimitiveValue)value).getPrimitiveType();
        switch(prop.getId()) {
            // For id 58 a bare number also becomes null, and after the fall-through it stays null,
            // since CSS_NUMBER matches none of the unit tests below.
            case 58:
                if(type==CSSPrimitiveValue.CSS_NUMBER) {
                    requestedValue=null;
                }
                // falls through

            case 11:
            case 25:
            case 26:
            case 27:
            case 28:
            case 64:
            case 65:
            case 66:
            case 67:
            case 81:
            case 82:
            case 83:
            case 84:
            case 109:
                // An unknown or generic dimension unit falls back to the property's default value;
                // the checks after this still test the original unit type.
                if((type==CSSPrimitiveValue.CSS_UNKNOWN) || (type==CSSPrimitiveValue.CSS_DIMENSION)) {
                    requestedValue=prop.getDefaultValue();
                }
                if((type!=CSSPrimitiveValue.CSS_EMS) && (type!=CSSPrimitiveValue.CSS_PERCENTAGE) && (type!=CSSPrimitiveValue.CSS_EXS)) {
                    if(type==CSSPrimitiveValue.CSS_PT || type==CSSPrimitiveValue.CSS_PX || type==CSSPrimitiveValue.CSS_IN
                        || type==CSSPrimitiveValue.CSS_CM || type==CSSPrimitiveValue.CSS_MM || type==CSSPrimitiveValue.CSS_PC) {
                        // Absolute lengths are converted with parentSize 0, which those units
                        // ignore: 1cm gives 1/0.028, about 35.71, and 2in gives 2*90.71428, about
                        // 181.43.
                        requestedValue = new CSSValue2(convert(null, requestedValue, type, 0), inPrint);
                    }
                } else {
                    requestedValue = (Value)null; 
                }
                break;

            case 48: // font-family
                requestedValue = CssValueProcessor.getJavaFontName(requestedValue); 
                break; 

            case 49: // font-size
                if((type==CSSPrimitiveValue.CSS_UNKNOWN) || (type==CSSPrimitiveValue.CSS_DIMENSION)) {
                    requestedValue=prop.getDefaultValue();
                }
                if((type!=CSSPrimitiveValue.CSS_EMS) && (type!=CSSPrimitiveValue.CSS_PERCENTAGE) && (type!=CSSPrimitiveValue.CSS_EXS)) {
                    if(type==CSSPrimitiveValue.CSS_PT || type==CSSPrimitiveValue.CSS_PX || type==CSSPrimitiveValue.CSS_IN
                        || type==CSSPrimitiveValue.CSS_CM || type==CSSPrimitiveValue.CSS_MM || type==CSSPrimitiveValue.CSS_PC) {
                        // elt is passed as null; the values that read the element's neighbour (em,
                        // ex, percent, larger, smaller) were already turned to null above, so only
                        // branches that ignore elt run. For example, 10px gives 10*0.7937008,
                        // about 7.94.
                        requestedValue=new CSSValue2(convertFontSize(null, requestedValue), inPrint);
                    }
                } else {
                    requestedValue = (Value)null;
                }
                break;
        }
        return requestedValue;
    }

    /**
     * direct access to the raw value as processed by processContext[In]SensitiveStyle.
     */
    public Value getRawValueForProperty(SelectorRule rule, CSS2Property prop, int kind) {
        // kind is a bit mask: the property is read only when its own kind shares a bit with it;
        // otherwise the result is null.
        if((prop.getKind() & kind)==0) return null;
        CSSValue value = CssValueProcessor.getValue(prop, rule.sheet.styleRule.getStyle());
        // inPrint is set whenever the declaration carries a non-empty priority.
        boolean inPrint = ! rule.sheet.styleRule.getStyle().getPropertyPriority(prop.getName()).equals("");

        Value requestedValue = null;

        // Unlike processContextInsensitiveStyle, no unit conversion or nulling of relative values
        // happens here; the raw value is meant for convertRawValue.
        ASTStyleSheet parent = (ASTStyleSheet)((ASTStyleRule)rule.sheet.styleRule).getParentStyleSheet();
        if(parent==null) {
            requestedValue = processCSSValue(prop, value, null, inPrint);
        } else {
            requestedValue = processCSSValue(prop, value, (UniqueId)parent.getReference(), inPrint);  
        }   
        return requestedValue;
    }

    /**
     * convert a raw value to a value. <code>parent</code> is the parent XmlElement from which the unit conversion 
     * feeds it's data.
     */
    public Value convertRawValue(XmlElement parent, CSS2Property prop, Value rawValue, float parentSize) {
        // The ids listed go through convert with parentSize, font-family is mapped to a Java font
        // name, font-size ignores the raw value and returns parentSize, and any other property
        // comes back unchanged.
        short type = rawValue.getUnit().getType();

        switch(prop.getId()) {
            case 11:
            case 25:
            case 26:
            case 27:
            case 28:
            case 58:
            case 64:
            case 65:
            case 66:
            case 67:
            case 81:
            case 82:
            case 83:
            case 84:
            case 109:

                // For example, 2em with parentSize 10 gives 10*2*1.2599206, about 25.2.
                Float f_result = convert(parent, rawValue, type, parentSize);
                return new CSSValue2(f_result);

            case 48: // font-family
                return CssValueProcessor.getJavaFontName(rawValue); 

            case 49: // font-size
                return new CSSValue2(new Float(parentSize));
        }
        return rawValue;
    }

    /**
     * Expands a shorthand id to its longhand array, e.g. id 80 gives the padding list; any other
     * property gets a new one-element array holding just itself, so callers can loop over the
     * result in every case.
     */
    public static CSS2Property[] getPropertiesList(CSS2Property prop) {
        switch(prop.getId()) {
            case 2: return BackgroundIDSet;
            case 8: return BorderIDSet;
            case 10: return BorderColorIDSet;
            case 12: return BorderStyleIDSet;
            case 13: return BorderTopIDSet;
            case 14: return BorderRightIDSet;
            case 15: return BorderBottomIDSet;
            case 16: return BorderLeftIDSet;
            case 29: return BorderWidthIDSet;
            case 59: return ListStyleIDSet;
            case 63: return MarginIDSet;
            case 80: return PaddingIDSet;
        }  
        CSS2Property[] result = { prop };
        return result;
    }

    /**
     * The magnitude is first clamped at 0, then scaled by unit, with relative units using
     * parentSize and absolute units fixed factors; a positive result under 1 is raised to 1.
     */
    public Float convert(XmlElement parent, Value value, short type, float parentSize) {
        Float initialResult = value.getValueAsFloat();
        Float result = new Float(Math.max(initialResult.floatValue(), 0.0f)); 

        switch(type) {
            case CSSPrimitiveValue.CSS_NUMBER:
            case CSSPrimitiveValue.CSS_EXS: 

                // A bare number and ex both multiply by parentSize: 1.5 with parentSize 10 gives
                // 15.
                result  = new Float(parentSize*result.floatValue());
                break;

            case CSSPrimitiveValue.CSS_PERCENTAGE: 
                // For example, 50% with parentSize 10 gives 10*50*1.2599206/100, about 6.30.
                result = new Float(parentSize*result.floatValue()*1.2599206f/100.0f);
                break;
            case CSSPrimitiveValue.CSS_EMS:             
                result = new Float(parentSize*result.floatValue()*1.2599206f);
                break;
            case CSSPrimitiveValue.CSS_PX: 
                result = result ;
                break;
            case CSSPrimitiveValue.CSS_IN: 
                result = new Float(result.floatValue()*90.71428f);
                break;
            case CSSPrimitiveValue.CSS_CM: 
                result = new Float(result.floatValue()/0.028f);
                break;
            case CSSPrimitiveValue.CSS_MM: 
                result = new Float(result.floatValue()/0.28f);
                break;
            case CSSPrimitiveValue.CSS_PC: 
                result = new Float(result.floatValue()*15.119047f);
                break;
            // Any other unit, points included, is scaled by the same factor as em: 12pt gives
            // about 15.12.
            default: 
                result = new Float(result.floatValue()*1.2599206f);
        }
        // -5px is clamped to 0 and stays 0, because only values strictly between 0 and 1 are
        // raised; 0.4px becomes 1.
        if(((float)result)<1 && (float)result>0) return new Float(1.0f);
        else return result;
    }

    /**
     * falls back to the medium font size for a missing or negative size.
     */
    protected Float postProcessFontSize(Float nonValidatedFontSize) {
        if(nonValidatedFontSize==null || (nonValidatedFontSize.floatValue()<0)) {
            nonValidatedFontSize = CSS2Properties.FontSizeValues.Medium.getValueAsFloat();
        }
        return nonValidatedFontSize;
    }

    /**
     * larger and smaller add or subtract 2 from the size stored on elt.getLastChild(); relative
     * units scale that size, or 12 when there is none; absolute units get a fixed factor; every
     * result passes through postProcessFontSize.
     */
    public Float convertFontSize(XmlElement elt,  Value value) {
        Float parentFontValue=null;

        // The keyword values are compared by identity, so only the shared constants match.
        if(value==CSS2Properties.FontSizeValues.Larger) {
            XmlElement parent = elt.getLastChild();
            if(parent!=null) {
                Float parentSize = ((Value) parent.getAttributeAt(CSS2Properties.FontSize, 1)).getValueAsFloat();
                if(parentSize!=null) parentFontValue = new Float(parentSize.floatValue()+2.0);
            }
            return postProcessFontSize(parentFontValue);
        }
        if(value==CSS2Properties.FontSizeValues.Smaller) {
            XmlElement parent = elt.getLastChild();
            if(parent!=null) {
                Float parentSize = ((Value) parent.getAttributeAt(CSS2Properties.FontSize, 1)).getValueAsFloat();
                // For example, a stored size of 1 gives -1, which postProcessFontSize replaces
                // with the medium size.
                if(parentSize!=null) parentFontValue = new Float(parentSize.floatValue()-2.0f);
            }
            return postProcessFontSize(parentFontValue);
        }
        
        Float rawValue = value.getValueAsFloat(); 
        short unit = value.getUnit().getType(); 
        Float f_result =  null; 
        switch(unit) {
            case CSSPrimitiveValue.CSS_EMS:
                XmlElement parent = elt.getLastChild();
                if(parent==null) {
                    // With no such node, 1.5em gives 12*1.5 = 18.
                    f_result  = new Float(12.0f*rawValue.floatValue());
                } else {
                    f_result  = new Float(((Value) parent.getAttributeAt(CSS2Properties.FontSize, 1)).getValueAsFloat().floatValue()*rawValue.floatValue());
                }
                break;

            case CSSPrimitiveValue.CSS_EXS:
                XmlElement exsParent = elt.getLastChild();
                if(exsParent!=null) {
                    parentFontValue = ((Value) exsParent.getAttributeAt(CSS2Properties.FontSize, 1)).getValueAsFloat();
                }
                if(parentFontValue!=null) {
                    f_result = new Float(parentFontValue.floatValue()*rawValue.floatValue());
                } else {
                    // Without a parent size the result is based on 12: 2ex gives 24.
                    f_result = new Float(12.0f*rawValue.floatValue());
                }

                break;
            case CSSPrimitiveValue.CSS_PERCENTAGE: 
                XmlElement parentP = elt.getLastChild();
                if(parentP==null) {
                    // With no such node, 150% gives 12*150/100 = 18.
                    f_result = new Float(12*rawValue.floatValue()/100.00f);
                }   else {
                    parentFontValue = ((Value) parentP.getAttributeAt(CSS2Properties.FontSize, 1)).getValueAsFloat();
                    f_result = new Float(parentFontValue.floatValue()*rawValue.floatValue()/100f);
                }
                break;
        // Absolute units use the factors from convert times 0.7937008: 1in gives about 72 and 10px
        // about 7.94.
        case CSSPrimitiveValue.CSS_IN: f_result = new Float(rawValue.floatValue()*90.71428f*0.7937008f); break;
            case CSSPrimitiveValue.CSS_CM : f_result = new Float(rawValue.floatValue()/0.028f*0.7937008f); break;
            case CSSPrimitiveValue.CSS_MM: f_result = new Float(rawValue.floatValue()/0.28f*0.7937008f); break;
            case CSSPrimitiveValue.CSS_PC: f_result = new Float(rawValue.floatValue()*15.119047f*0.7937008f); break;
            case CSSPrimitiveValue.CSS_PX: f_result = new Float(rawValue.floatValue()*0.7937008f); break;
            // Other units, points included, keep their number: 12pt stays 12.
            default: f_result = rawValue;
        }

        return postProcessFontSize(f_result);
    }

    /**
     * Prints each container's own dump, then the totals of their totalCount, combinationCount and
     * combinationUses; it needs the index built by initLevel2Cache.
     */
    public void dump() {
        int totalCount = 0;
        int countCombinations = 0;
        int countUsedCombinations = 0;

        System.err.println("CSS stats");
        for(Enumeration en=selectorsByElement.elements(); en.hasMoreElements();) {
            SelectorsContainer sh = (SelectorsContainer)en.nextElement();
            sh.dump();
            totalCount += sh.totalCount;
            countCombinations += sh.combinationCount;
            countUsedCombinations += sh.combinationUses;
        }
        System.err.println();
        System.err.println("totalCount            = " + totalCount);
        System.err.println("countCombinations     = " + countCombinations);
        System.err.println("countUsedCombinations = " + countUsedCombinations);
        
    }

    // tools ----------------------------------------
    
    public String evaluate(CSSFunction cssFunction, Object node) {
        // Dispatches on the function-type code; codes without a case, and lookups that find no
        // attribute, return null.
        switch(cssFunction.getFunctionType()) {
            case 1:
                Attribute at = getXMLAttribute(cssFunction, node);
                if(at!=null) return at.getValue();
                break;
            case 2: 
                if ( node == null || !(node instanceof XmlElement) ) {
                    return null;
                } else {
                    return ((XmlElement) node).getContent3();                   
                }  
            case 4:
                Attribute atn = getXMLAttribute(cssFunction, node);
                if(atn!=null) {
                    return atn.getName(); 
                }
                break;
            case 5:
                Attribute atu = getXMLAttribute(cssFunction, node);
                if(atu!=null) {
                    // getXMLAttribute returns non-null only when node is an XmlEditorModel, so
                    // this cast holds whenever an attribute was found; type 5 reads slot 1 and
                    // type 6 slot 0 of the name info.
                    String[] parts = getNameInfo((XmlEditorModel)node, atu);
                    return parts[1];                     
                }
                break;
            case 6:
                Attribute atp = getXMLAttribute(cssFunction, node);
                if(atp!=null) {
                    String[] parts = getNameInfo((XmlEditorModel)node, atp);
                    return parts[0];                     
                }  
                break;
            default: break;
        }
        return null;
    }

    /**
     * Returns the Attribute indicated by the name, taking into account the
     * prefix and namespace.
     */
    protected Attribute getXMLAttribute(CSSFunction cssFunction, Object node) {
        Attribute result = null; 
        // Any node that is not an XmlEditorModel gives null.
        if (node instanceof XmlEditorModel) {
            XmlEditorModel model = (XmlEditorModel) node;
            String attributeName = cssFunction.getAttributeName();
            String prefix = cssFunction.getPrefix();
            String namespace = cssFunction.getNamespace();
            if (DEBUG) {
                System.err.println (" attr( " +  cssFunction.getRawArgument() +" )");
                System.err.println (" CSS attribute name : " + attributeName);
                System.err.println (" CSS prefix : " + prefix);
                System.err.println (" CSS Rule Namespace : " + namespace);
            }
            // With prefix *, the document type's attributes are scanned, the part up to the first
            // colon is stripped, and the first whose local name matches wins, e.g. a declared
            // xlink:href matches the name href; no match gives null.
            if ("*".equals(prefix)) {
                // wildcard prefix, matching is on attribute local name only.
                for(Enumeration atEn = model.getDocumentType().getAttributes(); atEn.hasMoreElements();) {
                    Attribute at = (Attribute)atEn.nextElement();
                    String name = at.getName();
                    int indx= name.indexOf(":");
                    if(indx>-1) name = name.substring(indx+1);
                    if(Encodings2.matches(attributeName, name)) {
                        return at;
                    }
                }
                return result;        
            } else {
                // Otherwise the document builds the attribute node from the function's namespace
                // and attribute name.
                result = model.getDocument2().createNode(model, namespace, attributeName);
            }
        }
        return result;
    }
    
    /**
     * Fills a three-slot array with the attribute's name parts; evaluate reads slot 0 for type 6
     * and slot 1 for type 5.
     */
    protected String[] getNameInfo(XmlEditorModel model, Attribute at) {
        String[] parts = model.getDocument2().getAttributeNamesFor(model, at, new String[3]);
        return parts;
    }

    /**
     * One empty set shared by all instances; getStyleInternal hands it out in place of null or
     * empty results.
     */
    public static CssAttributeSet noStylesSet = new CssAttributeSet();
}
