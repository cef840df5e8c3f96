/*
 * Resolves which CSS rules apply to an element and builds the attribute set from their
 * declarations. Selectors are held in priority order, by specificity and then order. During lookup
 * they are merged with the resolver's star-rule selectors. Matching rules are collected into
 * static arrays and joined into a text key. When no matched rule has declarations needing the
 * element, the built set is cached per key and pseudo-element type; otherwise it is rebuilt on
 * every call. Several working structures are static and shared by all instances, so one getStyles
 * call must finish before another starts.
 */
package com.zalbenix.text.css;

import com.zalbenix.css.CSSValue2;
import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.Value;
import com.zalbenix.text.XmlElement;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.ObjectComparator;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A collection of selectors kept sorted by specificity
 * and order. Lookup for a pseudo type considers all
 * the rules.
 */
public class SelectorsContainer {

    /**
     * When true, insertion and matching are traced to standard error; it is static, so it turns
     * tracing on for every container at once.
     */
    static boolean debug = false;
    protected StyleResolver resolver;

    public SelectorsContainer(StyleResolver resolver) {
        this.resolver = resolver;
    }


    /**
     * Drops the resolver and disposes every held rule, then clears the static merge state, match
     * list and pending slots so they hold no references. Those structures are shared, so this also
     * empties them for every other instance; the pending containers themselves stay allocated for
     * reuse.
     */
    public void reset() {
        this.resolver = null;
        if (selectors!=null) {
            for (int i=0; i<this.selectors.size(); i++) {
                SelectorRule selector = (SelectorRule) selectors.elementAt(i);
                selector.dispose();
            }
        }
        selectorEnumeration.selectorsEnum = null;
        selectorEnumeration.otherEnum     = null;
        selectorEnumeration.current       = null;
        selectorEnumeration.nextSelector  = null;
        selectorEnumeration.nextOther     = null;
        for (int i=0; i<selectedSelectors.length; i++)
            selectedSelectors[i] = null;
        for (int i=0; i<pendingProperties.length; i++) {
            pendingProperties[i].property = null;
            pendingProperties[i].value = null;
        }
        this.fontSize = null;
    }
    

    public void addSelector(SelectorRule selector) {
        insertSelector(selectors, selector);
    }

    /**
     * Inserts at the index Encodings2 reports for selectorComparator, which keeps the vector
     * ordered with higher specificity first and, at equal specificity, higher order first.
     */
    protected void insertSelector(Vector selectors, SelectorRule selector) {
        int i = Encodings2.findInsertionIndex(selectors, selector, selectorComparator);
        selectors.insertElementAt(selector, i);
        if (debug) {
            System.err.print("addSelector at index="+i +" s="+selector.getSpecificity()+":"+selector.order);
            for (Enumeration e = selectors.elements(); e.hasMoreElements();) {
                SelectorRule xx = (SelectorRule) e.nextElement();
                System.err.print(" ["+xx.getSpecificity()+","+xx.order+"]");
            }
            System.err.println();
        }
    }


    /**
     * Returns matching styles
     */
    public CssAttributeSet getStyles(XmlElement context, int pseudoType, boolean important) {
        if (debug)
            System.err.println("getStyles for "+ context +":"+pseudoType);
        // The per-call counters and the cache flag start over here; considerSelector may clear
        // cacheable during the loop below.
        propertyCount = 0;
        matchedCount = 0;
        cacheable = true;

        if (debug)
            System.err.println("all:  "+ selectors.size()+":"+resolver.getStarRuleSelectors().selectors.size());
        Enumeration selectorsEnum    = selectors.elements();
        // Both sources are walked in priority order, so the star-rule list must be sorted by the
        // same comparator for the merge to interleave them correctly.
        Enumeration selectorsEnum2 = resolver.getStarRuleSelectors().selectors.elements();
        // start a fresh list of applicable rules
        SelectorsContainer.selectorCount = 0;

        // First, determine list of applicable rules
        selectorEnumeration.init(selectorsEnum, selectorsEnum2);
        // The key is rebuilt from the text of each matched rule while the loop below runs.
        keyBuffer.setLength(0);
        // init already loaded the first rule into current, so each next() hands back that rule and
        // advances; the loop ends once both sources are exhausted.
        while (selectorEnumeration.hasCurrent()) {
            SelectorRule rule = selectorEnumeration.next();
            considerSelector(rule, context, pseudoType);
        }
        // No rule matched this element and pseudo type, so there is no set to return and nothing
        // is cached.
        if (SelectorsContainer.selectorCount==0) {
            return null;
        }
        // Next, get rule properties for list of selectors we have
        // At this point we already know that selector is applicable for context.


        CssAttributeSet attrSet;
        // A matched rule has declarations whose value depends on the element, so a set keyed only
        // by rule text could be wrong for another element; it is built fresh and never stored.
        if (!cacheable) {
            attrSet = new CssAttributeSet();
            for (int i=0; i<SelectorsContainer.selectorCount; i++) {
                SelectorRule rule = SelectorsContainer.selectedSelectors[i];
                applyStyles(attrSet, rule, context, pseudoType, important);
            }
        } else {
            // The key also records the important mode, since that mode changes the built set.
            if (important)
                keyBuffer.append("!");
            // Two matched rules with texts A and B give the key "A&B&", or "A&B&!" in important
            // mode.
            Combination comb = findCombination(keyBuffer.toString());
            // A hit needs both the combination and a set already stored for this pseudo type. A
            // combination created for another pseudo type is filled in here without raising its
            // use count.
            if (comb==null || comb.styles.getStyle(pseudoType)==null) {
                attrSet = new CssAttributeSet();
                for (int i=0; i<SelectorsContainer.selectorCount; i++) {
                    SelectorRule rule = SelectorsContainer.selectedSelectors[i];
                    applyStyles(attrSet, rule, context, pseudoType, important);
                }
                if (comb==null) {
                    comb = new Combination(keyBuffer.toString(), new PseudoElementStyles());
                    insertCombination(keyBuffer.toString(), comb);
                }
                comb.styles.setStyle(attrSet, pseudoType);
            } else {
                attrSet = comb.styles.getStyle(pseudoType);
                // useCount starts at 1 for the call that created the entry and then counts each
                // later hit.
                comb.useCount++;
            }
        }
        // Counts only calls that return a set, since the early null return skips this line.
        totalCount++;
        return attrSet;
    }

    /**
     * Prints the held rules and cache entries and adds to combinationCount and combinationUses as
     * it goes; those counters are never cleared, so each call adds the same entries again.
     */
    public void dump() {
        System.err.println("  selectorscontainer ");
        for (Enumeration e = this.selectors.elements(); e.hasMoreElements();) {
            SelectorRule rule = (SelectorRule) e.nextElement();
            System.err.println("      "+rule.getSelector()+", "+rule.isContextSensitive());
        }
        System.err.println("    totalCount              = "+totalCount );
        System.err.println("    combinations:");
        for (Enumeration e = combinations.elements(); e.hasMoreElements();) {
            Combination comb = (Combination) e.nextElement();
            System.err.println("      "+comb);
            combinationCount++;
            combinationUses += comb.useCount;
        }
    }


    /**
     * Statistics read through dump: totalCount rises in getStyles, the other two only in dump.
     */
    public int totalCount = 0;
    public int combinationCount = 0;
    public int combinationUses = 0;


    /**
     * Rule is applicable?
     */
    protected void considerSelector(SelectorRule rule, XmlElement context, int pseudoType) {

        if (debug)
            System.err.println("    specificity: "+ rule.getSpecificity() + ", serialNumber: "+ rule.order + ", isContextSensitive: "+ rule.isContextSensitive());

        // Rules for another pseudo-element type are dropped before any matching work is done.
        if (rule.getPseudoElementType() != pseudoType) {
            return;
        }
        // A rule that isn't context sensitive applies without calling matches.
        if (!rule.isContextSensitive()||rule.matches(context)) {
            // Unmatched declarations are those the rule could not turn into values without an
            // element, so any matched rule that has one disables the cache for this call.
            if (rule.sheet.getUnmatched().size()>0)
                cacheable = false;
            addMatchedSelector(rule);
        }
    }

    /**
     * Adds the properties of a rule to the attribute set.
     */
    protected void applyStyles(CssAttributeSet attrSet, SelectorRule rule, XmlElement context, int pseudoType, boolean important) {

        // Add matched properties

        Vector matched = rule.sheet.getMatched();
        // Matched declarations already carry context-free values. Rules arrive highest priority
        // first, so the first value set for a key is normally kept, and a later one replaces it
        // only when flagged important.
        matchedCount+=matched.size();
        for (Enumeration e = matched.elements(); e.hasMoreElements(); ) {
            StyleRuleProperties.PropertyContainer container = (StyleRuleProperties.PropertyContainer)e.nextElement();
            Object key = container.key;
            Value value = container.value;
            // In important mode a suppressed declaration may also replace an existing value, while
            // normal mode skips suppressed declarations entirely.
            if (important) {
                // important match..
                if (value!=null && value!=Value.noValue && (!attrSet.hasAttribute(key) || container.important || container.suppressed)) {
                    attrSet.addAttribute(key, value);
                    if (debug) System.err.println("    addedB "+key+":"+value);
                } else {
                    if (debug) System.err.println("    skippedB "+key+":"+value);
                }
            } else {
                //normal
                if (value!=null && value!=Value.noValue && (!attrSet.hasAttribute(key) || container.important) && !container.suppressed) {
                    attrSet.addAttribute(key, value);
                    if (debug) System.err.println("    addedB "+key+":"+value);
                } else {
                    if (debug) System.err.println("    skippedB "+key+":"+value);
                }
            }
        }

        // Pending slots and the font size start fresh for each rule, so the values one rule defers
        // are converted against that rule's font size only.
        pendingCount = 0;
        fontSize = null;
        // Convert and add unmatched properties
        propertyCount += rule.sheet.getUnmatched().size();
        // Each unmatched property gets its raw value from the resolver and is deferred, because
        // converting it needs the font size, which may come from a later declaration of the same
        // rule.
        for (Enumeration e = rule.sheet.getUnmatched().elements(); e.hasMoreElements(); ) {

            CSS2Property property = (CSS2Property)e.nextElement();
            // this is a property as specified, such as font-size,
            // not a higher-level property, such as font
            Value value = resolver.getRawValueForProperty(rule, property, pseudoType);
            // The important branch does not check the sheet's suppressed flag, unlike the normal
            // branch.
            if (important) {
                if (value!=null && value!=Value.noValue && (!attrSet.hasAttribute(property) || value.isImportant())) {
                    if (property==CSS2Properties.FontSize) {
                        // update fontSize!
                        fontSize = value;
                    }
                    addPendingProperty(property, value);
                }
            } else {
                if (value!=null && value!=Value.noValue && (!attrSet.hasAttribute(property) || value.isImportant()) && !rule.sheet.suppressed) {
                    if (property==CSS2Properties.FontSize) {
                        // update fontSize!
                        fontSize = value;
                    }
                    addPendingProperty(property, value);
                }
            }
        } // for all unmatched properties

        // Resolve font-size
        if (fontSize==null || fontSize==Value.noValue) {
            // font-size is not resolved here: the size already set on the element, else
            // (inherit or unset) the parent's, else the default as required by spec
            fontSize = (Value)attrSet.getAttribute(CSS2Properties.FontSize);
            // Without a size of its own, the rule falls back to the value already in the set, then
            // to the element returned by getLastChild, then to the property default. A value found
            // this way is used as it stands, without conversion.
            XmlElement parent = context.getLastChild();
            if ((fontSize==null || fontSize==CSS2Properties.Inherit) && parent != null)
                fontSize = (Value)parent.getAttributeAt(CSS2Properties.FontSize, pseudoType);
            if (fontSize==null || fontSize==CSS2Properties.Inherit)
                fontSize = CSS2Properties.FontSize.getDefaultValue();
        } else {
            // font-size set on previous rule
            if (fontSize==CSS2Properties.Inherit) {
                // check parent as required by spec
                XmlElement element = context.getLastChild();
                // Inherit takes the size from the element returned by getLastChild, or the default
                // when there is none.
                if (element == null) {
                    // no parent, set to default as required by spec
                    fontSize = CSS2Properties.FontSize.getDefaultValue();
                } else {
                    // get parent value
                    fontSize = (Value)element.getAttributeAt(CSS2Properties.FontSize, pseudoType);
                }
            } else {
                // font-size set on previous rule
                // absolute or relative -> convert based on standard default (or parent?)
                fontSize = new CSSValue2(resolver.convertFontSize(context, fontSize));
            }
        }
        // This float is the base against which every deferred value of the rule is converted.
        float parentsize = fontSize.getValueAsFloat();
        // resolve context-sensitive and add the
        // deferred unresolved properties
        for (int i=0; i<pendingCount; i++) {
            // Deferred values go in after the matched ones, so the hasAttribute checks above saw
            // the set as it stood before this rule's deferred values.
            attrSet.addAttribute(
            pendingProperties[i].property,
            resolver.convertRawValue(
            context,
            pendingProperties[i].property,
            pendingProperties[i].value,
            parentsize)
            );
        }
    }

    /**
     * Provides enumeration of selectors that
     * allow their retrieval in proper order
     */
    static class SelectorEnumeration {
        Enumeration selectorsEnum;
        Enumeration otherEnum;
        /**
         * current holds the rule that next() will hand out; nextSelector and nextOther are
         * one-element lookaheads that become null once their source is exhausted.
         */
        SelectorRule current;
        SelectorRule nextSelector;
        SelectorRule nextOther;

        /**
         * Primes both lookaheads, then calls next() once, so current holds the first rule and the
         * discarded return value is the previous null.
         */
        void init(Enumeration se, Enumeration so) {
            selectorsEnum = se;
            otherEnum = so;
            current = null;
            if (selectorsEnum.hasMoreElements()) {
                nextSelector = (SelectorRule)selectorsEnum.nextElement();
            }
            if (otherEnum.hasMoreElements()) {
                nextOther = (SelectorRule)otherEnum.nextElement();
            }
            next();
        }

        public boolean hasCurrent() {
            return current != null;
        }

        /**
         * Returns the rule loaded by the previous call, moves the higher-priority lookahead into
         * current and refills that side from its source. For example, an own rule with specificity
         * 10 and order 3 loses to a star rule with specificity 10 and order 5, since the higher
         * order wins at equal specificity.
         */
        public SelectorRule next() {
            SelectorRule returnValue = current;
            if (nextSelector==null && nextOther==null) {
                current = null;
            } else if (nextSelector == null) {
                current = nextOther;
                if (otherEnum.hasMoreElements())
                    nextOther = (SelectorRule) otherEnum.nextElement();
                else
                    nextOther = null;
            } else if (nextOther == null) {
                current = nextSelector;
                if (selectorsEnum.hasMoreElements())
                    nextSelector = (SelectorRule) selectorsEnum.nextElement();
                else
                    nextSelector = null;
            } else {
                // Only a strictly higher priority lets the star rule go first; at equal
                // specificity and order, the container's own rule is taken.
                if (SelectorComparator.precedes(selectorComparator, nextOther, nextSelector)) {
                    current = nextOther;
                    if (otherEnum.hasMoreElements())
                        nextOther = (SelectorRule) otherEnum.nextElement();
                    else
                        nextOther = null;
                } else {
                    current = nextSelector;
                    if (selectorsEnum.hasMoreElements())
                        nextSelector = (SelectorRule) selectorsEnum.nextElement();
                    else
                        nextSelector = null;
                }
            }
            return returnValue;
        }

    }

    static SelectorComparator selectorComparator = new SelectorComparator();

    static class SelectorComparator implements ObjectComparator {

        /**
         * Never returns 0, so equal rules compare as 1. Specificity 11 against 101 gives 1, so the
         * first rule sorts after; equal specificity with orders 7 and 2 gives -1, so the rule with
         * the later order sorts first.
         */
        public int compare(Object a, Object b) {
            return isHigherPriority((SelectorRule)a, (SelectorRule)b) ? -1 : 1;
        }

        private boolean isHigherPriority(SelectorRule a, SelectorRule b) {
            if (a.getSpecificity()==b.getSpecificity())
                // same specificity, look at order
                return a.order > b.order;
            else
                // test specificity
                return a.getSpecificity() > b.getSpecificity();
        }

        static boolean precedes(SelectorComparator c, SelectorRule a, SelectorRule b) {
            return c.isHigherPriority(a, b);
        }

    }

    /**
     * A reusable slot that holds one deferred property and its raw value until applyStyles
     * converts it.
     */
    static class PropertyContainer {
        CSS2Property property;
        Value value;
    }

    private Vector selectors = new Vector();

    /**
     * Slots are overwritten in place rather than allocated per property; the array is static and
     * so shared by all containers.
     */
    static PropertyContainer[] pendingProperties = new PropertyContainer[100];
    static {
        for (int i=0; i<pendingProperties.length; i++)
            pendingProperties[i] = new PropertyContainer();
    }
    static int pendingCount = 0;

    /**
     * Doubles the array when it is full, for example from 100 to 200 slots, and fills the new half
     * with fresh containers, because callers write into existing slots instead of storing new
     * ones.
     */
    void addPendingProperty(CSS2Property property, Value value) {
        if (pendingCount == pendingProperties.length) {
            int newS = pendingProperties.length*2;
            PropertyContainer[] newPendingProperties = new PropertyContainer[newS];
            System.arraycopy(pendingProperties, 0, newPendingProperties, 0, pendingProperties.length);
            for (int i=pendingProperties.length; i<newS; i++)
                newPendingProperties[i] = new PropertyContainer();
            pendingProperties = newPendingProperties;
        }
        pendingProperties[pendingCount].property = property;
        pendingProperties[pendingCount].value = value;
        pendingCount++;
    }
    static SelectorEnumeration selectorEnumeration = new SelectorEnumeration();

    static Value fontSize = null;

    /**
     * Rules matched by the current getStyles call, in priority order; only the first selectorCount
     * slots are valid.
     */
    static int selectorCount = 0;
    static SelectorRule[] selectedSelectors = new SelectorRule[20];
    /**
     * Records a matched rule, doubling the array when full (20 to 40), and appends its text and
     * "&" to the cache key, so the key depends on which rules matched and in what order.
     */
    void addMatchedSelector(SelectorRule rule) {
        if (selectorCount==selectedSelectors.length) {
            SelectorRule ext[] = new SelectorRule[selectedSelectors.length*2];
            System.arraycopy(selectedSelectors,0,ext,0,selectedSelectors.length);
            selectedSelectors = ext;
        }
        selectedSelectors[selectorCount] = rule;
        selectorCount++;
        keyBuffer.append(rule.getText());
        keyBuffer.append("&");
    }


    /**
     * keyBuffer builds the cache key for the current call; combinations is the cache, kept sorted
     * by key string so that lookups can search it.
     */
    StringBuffer keyBuffer = new StringBuffer();
    Vector combinations = new Vector();
    protected static CombinationComparator combinationComparator = new CombinationComparator();
    /**
     * A single static probe whose key is overwritten before each search, so searches need no new
     * Combination.
     */
    protected static Combination lookupCombination = new Combination(null, null);

    public static class Combination {
        public int useCount = 1;
        public String key;
        /**
         * Sets built for this key, one for each pseudo-element type.
         */
        public PseudoElementStyles styles;

        public Combination(String key, PseudoElementStyles styles) {
            this.key = key;
            this.styles = styles;
        }

        public String toString() {
            return key+" : "+Integer.toString(this.useCount);
        }
    }

    public static class CombinationComparator implements ObjectComparator {

        public int compare(Object a, Object b) {
            Combination c1 = (Combination)a;
            Combination c2 = (Combination)b;
            // Plain string order; findCombination and insertCombination both rely on combinations
            // staying in this order.
            return c1.key.compareTo(c2.key);   // string compare!
        }

    }

    /**
     * Returns the cached entry whose key equals the given one, or null when findIndex reports -1.
     */
    protected Combination findCombination(String key) {
        lookupCombination.key = key;
        int i = Encodings2.findIndex(
        combinations, lookupCombination, combinationComparator);
        if (i == -1)
            return null;
        return (Combination)combinations.elementAt(i);
    }

    /**
     * Inserts at the position that keeps combinations sorted by key; getStyles calls this only
     * after findCombination returned null, so a key is not added twice.
     */
    protected void insertCombination(String key, Combination styleDecl) {
        lookupCombination.key = key;
        int i = Encodings2.findInsertionIndex(
        combinations, lookupCombination, combinationComparator);
        combinations.insertElementAt(styleDecl, i);
    }

    int propertyCount;
    int matchedCount;
    /**
     * propertyCount and matchedCount tally the declarations visited during one getStyles call;
     * considerSelector clears cacheable when a matched rule has unmatched declarations.
     */
    boolean cacheable;

}
