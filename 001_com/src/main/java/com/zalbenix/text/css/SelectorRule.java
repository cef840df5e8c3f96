/*
 * Pairs a parsed CSS selector with its property block and decides whether it applies to an
 * XmlElement. The constructor takes the last simple selector as the subject and fixes context
 * sensitivity and a creation order number; specificity and text are computed on first use and then
 * cached. matches first tests the subject through matchesSelector, then walks the remaining simple
 * selectors from right to left, moving between related elements according to each separator.
 * matchesSelector checks namespace, name, pseudo-classes, ID and attribute conditions, and parsed
 * attribute conditions are shared by all rules through the static attrCache.
 */
package com.zalbenix.text.css;

import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.xml.Attribute;
import com.steadystate.css.ASTSelector;
import com.steadystate.css.ASTSimpleSelector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class SelectorRule {

    static boolean debug = false;

    /**
     * Shared by all rules and never reset; each constructor call takes the next value as its
     * order.
     */
    static int instanceCount = 0;

    public int order;

    public ASTSelector selector;

    public StyleRuleProperties sheet;

    /**
     * -2 marks a value not yet computed; getSpecificity fills it on its first call.
     */
    int specificity = -2;

    ASTSimpleSelector subjectSelector;

    boolean contextSensitive;

    String text = null;

    /**
     * Maps the raw text of an attribute condition to its parsed CachedAttr; because it is shared
     * by every rule, identical condition text is parsed only once.
     */
    protected static Hashtable attrCache = new Hashtable();

    /**
     * Also empties the shared attrCache for every rule; matchesAttribute parses and caches again
     * on a miss, so results stay the same. Afterwards the selector fields are null, so the rule
     * must not be matched again.
     */
    public void dispose() {

        selector = null;

        if (sheet != null) {
            sheet.clear();
            sheet = null;
        }

        subjectSelector = null;
        attrCache.clear();
    }

    public SelectorRule(ASTSelector selector, StyleRuleProperties sheet) {
        super();
        this.selector = selector;
        this.sheet = sheet;
        // The last child is the subject, which the tested element itself must match; a selector
        // with no children makes lastElement throw here.
        this.subjectSelector = (ASTSimpleSelector) (selector.getChildren()
                .lastElement());
        // Must run after subjectSelector is set, because the computation reads it.
        this.contextSensitive = computeContextSensitive();
        this.order = instanceCount++;
    }

    public ASTSelector getSelector() {
        return selector;
    }

    /** Determine the pseudo-element selector
     * @return the pseudo-element selector that this rule is attached to.
     *<pre>
     * 1 - not a pseudo
     * 2 - :before
     * 4 - :after
     * 8 - :first_line
     * 16 - :first_letter
     * 32 - :owndefined
     *
     * </pre>
     */
    public int getPseudoElementType() {

        // The checks run in a fixed order, so the first flag that holds decides the value.
        if (subjectSelector.isBefore())
            return 2;
        if (subjectSelector.isAfter())
            return 4;
        if (subjectSelector.isFirstLine())
            return 8;
        if (subjectSelector.isFirstLetter())
            return 16;
        if (subjectSelector.isPseudoDefined()
         && !subjectSelector.isFirstChild()
         && !subjectSelector.isLink()
         && !subjectSelector.isVisited()
         && !subjectSelector.isActive()
         && !subjectSelector.isHover()
         && !subjectSelector.isFocus())
            return 32;
        return 1;

    }

    public int getSpecificity() {

        // Weights IDs by 100, attribute entries and pseudos by 10 and names other than * by 1,
        // summed over all simple selectors. Example: two simple selectors with real names, one of
        // them carrying one attribute entry and a pseudo, give 0*100 + 2*10 + 2 = 22.
        if (specificity == -2) {
            int a = 0;
            int b = 0;
            int c = 0;
            Enumeration e = selector.getChildren().elements();
            while (e.hasMoreElements()) {
                ASTSimpleSelector simple = (ASTSimpleSelector) e.nextElement();
                if (simple.getID() != null)
                    a++;
                if (true
                    && !simple.isFirstLine()
                    && simple.isFirstLetter()) {
                }
                if (simple.isAttrOrClassDefined())
                    b += simple.getAttrClassListWithoutEscape().length;
                if (simple.isPseudoDefined())
                    b++;
                if (!simple.getNameWithoutEscape().equals("*"))
                    c++;
            }
            specificity = (100 * a) + (10 * b) + c;
        }
        return specificity;
    }

    public String getText() {
        if (text == null) {
            text = getSelector().toString();
        }
        return text;
    }

    public boolean isContextSensitive() {
        return contextSensitive;
    }

    /**
     * True when there is more than one simple selector or the subject has a namespace prefix,
     * pseudo, ID or attribute/class part; false only for a lone bare name or *, whose match then
     * depends on the element name and the default namespace alone.
     */
    public boolean computeContextSensitive() {
        if (debug)
            System.err.println("isRuleContextSensitive  " + selector);
        if (selector.getChildren().size() > 1) {
            if (debug)
                System.err.println("  -> true due to size()>1");
            return true;
        }
        if (subjectSelector.isNameSpacePrefix()) {
            if (debug)
                System.err.println("  -> true due to isNameSpacePrefix()");
            return true;
        }
        if (subjectSelector.isPseudoDefined()) {
            if (debug)
                System.err.println("  -> true due to isPseudoDefined()");
            return true;
        }
        if (subjectSelector.getID() != null) {
            if (debug)
                System.err.println("  -> true due to getID()");
            return true;
        }
        if (subjectSelector.isAttrOrClassDefined()) {
            if (debug)
                System.err.println("  -> true due to isAttrOrClassDefined()");
            return true;
        }
        if (debug)
            System.err.println("  -> false");
        return false;
    }

    /** Fast check */
    public boolean matches(XmlElement e_element) {
        if (debug)
            System.err.println("Call checkTag()");

        // first check that this selector applies to the subject of the rule
        if (!matchesSelector(e_element, subjectSelector)) {
            return false;
        }
        // element holds the position reached so far; each step to the left starts from where the
        // previous step stopped.
        XmlElement element = e_element;
        Vector children = selector.getChildren();
        ASTSimpleSelector simple;
        // Starts at size-2 because the subject at size-1 was checked above; the separator of each
        // simple selector decides how to reach the next element to test.
        for(int i = children.size()-2; i>=0; i--) {
            simple = (ASTSimpleSelector) children.elementAt(i);
            switch (simple.getSeparator()) {
                case 1 : // space ancestor
                    // Repeats getLastChild until an element matches simple or null is reached; the
                    // first match is kept, and no other candidate is tried if a later step fails.
                    element =  element.getLastChild();
                    boolean found = false;
                    while (element != null && !found) {
                        found = matchesSelector(element, simple);
                        if (!found) {
                            element =  element.getLastChild();
                        }
                    }
                    if (!found) {
                        return false;
                    }
                    break;
                case 2 : // child
                    // Only one getLastChild step is allowed here, and the element reached must
                    // match.
                    element =  element.getLastChild();
                    if (element == null) {
                        return false;
                    }
                    if (!matchesSelector(element, simple)) {
                        return false;
                    }
                    break;
                case 3 : // sibling
                    // Only the immediately preceding sibling is tested; on success the walk
                    // continues from it.
                    XmlElement sibling =  element.getPreviousSibling();
                    if (sibling == null) {
                        return false;
                    }
                    if (!matchesSelector(sibling, simple)) {
                        return false;
                    }
                    element = sibling;
                    break;
                // Any other separator value leaves element unchanged and adds no condition.
                default:
            }
        }
        return true;
    }

    protected boolean matchesSelector(XmlElement element, ASTSimpleSelector simple) {

        String tag = simple.getNameWithoutEscape();

        // get the namesapce prefix
        String attrNSPrefix = null;

        // namespace URI, local name and prefix of the element
        String[] ss = element.getDocument2().getAttributeNames(element,new String[3]);
        String uri = ss[0];
        String elem_name = ss[1];

        if (debug) {
            System.err.println(" ELEMENT : " + elem_name + " ("+element.getContent3()+")");
            System.err.println(" uri : " + uri + " ("+element.getLabel()+")");
            System.err.println(" RULE : " + simple);
            System.err.println("Namespaces registery : "
                    + sheet.resolver.namespaces);
            System.err.println("Rule prefix : -"
                    + simple.getNameSpacePrefix() + "-");
            System.err.println("Attributes for " + simple.getName()
                    + "  ... " + simple.getAttrClassList());
        }
        // first match namespace
        // if CSSrule has the form [|identifier] => CSSrule matches element whose NS is void
        // if CSSrule has the form [|*] => CSSrule matches element whose NS is void
        // if CSSrule has the form [namespace.NS|*] => CSSrule matches element whose  { NS = namespace.NS }
        // if CSSrule has the form [*|identifier] => CSSrule matches element whose { NS = * }

        if (simple.isNameSpacePrefix()) {
            if (debug)
                System.err.println("Element Namespace : " + uri + "  CSS Rule Namespace : "
                                   + sheet.resolver.getNamespaceForPrefix(simple.getNameSpacePrefix()));
            // The prefix is accepted when it is empty and the element has no namespace URI, when
            // it resolves to the element's URI, or when it is *; in each case the text up to and
            // including | is dropped from tag, so p|item becomes item. Any other prefix rejects
            // the element.
            attrNSPrefix = simple.getNameSpacePrefix();
            String resolvedPrefix = sheet.resolver.getNamespaceForPrefix(attrNSPrefix);
            if (attrNSPrefix.equals("") && uri == null) {
                // If tag has no |, indexOf returns -1 and the substring starts at 0, keeping the
                // whole tag.
                tag = tag.substring(tag.indexOf("|")+1, tag.length());
            }
            else {
                if (resolvedPrefix != null && resolvedPrefix.equals(uri)) {
                    tag = tag.substring(tag.indexOf("|")+1, tag.length());
                }
                else{
                    if (attrNSPrefix.equals("*")) {
                        tag = tag.substring(tag.indexOf("|")+1, tag.length());
                    }
                    else{
                        if (debug) {
                            System.err.println("OUT !!!!!!!!!");
                        }
                        return false ;
                    }
                }
            }
        }
        // Applied even after a prefix has matched: when the resolver has a default namespace, the
        // element's URI must equal it, and an element with no namespace is rejected.
        String defaultNS = sheet.resolver.getDefaultNamespace();
        if (defaultNS != null) {
            if ((uri == null || !defaultNS.equals(uri))) {
                return false ;
            }
        }

        if (debug)
            System.err.println(" TAG : " + tag + " Element Name : " + elem_name);
        // test the element name
        if (!tag.equals(elem_name) && !tag.equals("*")) {
            return false;
        }

        if (debug)
            System.err.println("  simple.isPseudoDefined " + simple.isPseudoDefined());

        // Among the pseudo-classes only first-child can succeed; the listed dynamic ones, :lang
        // and the pseudo-elements make the rule fail for every element.
        if (simple.isPseudoDefined()) {
            if (simple.isFirstChild()) {
                if (debug)
                    System.err.println("  isFirstChild(): " + isFirstChild2(element) + ", " + element.getTagName());
                if (!isFirstChild2(element))
                    return false;
            }

            //dynamic pseudo classes, :lang and pseudo-elements are not supported
            if (simple.isLink() || simple.isVisited() || simple.isActive()
             || simple.isHover() || simple.isFocus() || simple.isLang()
             || simple.isFirstLine() || simple.isFirstLetter()) {
                return false;
            }
        }

        // The ID is compared with getEncoding only for XmlEditorModel elements, where a null value
        // fails; other element types skip the ID test.
        String id = simple.getID();
        if (id != null) {
            if (debug)
                System.err.println("  checking ID");
            if (element instanceof XmlEditorModel) {
                if (((XmlEditorModel) element).getEncoding() != null) {
                    if (!((XmlEditorModel) element).getEncoding().equals(id)) {
                        return false;
                    }
                }
                else {
                    return false;
                }
            }
        }

        // check the class & attribute values
        if (simple.isAttrOrClassDefined()) {
            if (debug)
                System.err.println("  checking attributes");
            // Every entry must pass; an entry starting with . rejects the whole rule, so class
            // conditions never match.
            String[] list = simple.getAttrClassListWithoutEscape();
            for (int i = 0; i < list.length; ++i) {
                if (list[i].startsWith(".")) {
                    // invalid rule
                    return false;
                }
                // check attributes
                else if  (!matchesAttribute(element,  list[i])) {
                    return false;
                }
            }
        }
        if (debug)
            System.err.println("  : true");
        return true;
    }

    /**
     * Checks the parent 'element' to see if 'this' xml element is the first
     * child
     */
    protected static final boolean isFirstChild2(XmlElement this_element) {

        // Takes one getLastChild step from this_element and asks the result for its first
        // non-entity child; the result is true only when that child equals this_element, and false
        // when either lookup returns null.
        XmlElement element = this_element.getLastChild();
        if (element == null) {
            return false;
        }
        XmlElement yaroot = element.getFirstNonEntityChild();
        if (yaroot == null) {
            return false;
        }
        return this_element.equals(yaroot);
    }

    /**
     * Parsed form of one condition string: operator 0 tests presence only, 1 is ~=, 2 is |= and 3
     * is =; attrValue stays null for operator 0.
     */
    static class CachedAttr {
        short operator;
        String attrName;
        String attrValue;

        CachedAttr(String attrName, String attrValue, short operator) {
            this.attrName = attrName;
            this.attrValue = attrValue;
            this.operator = operator;
        }
    }

    protected boolean matchesAttribute(XmlElement element, String attr) {

        if (debug) {
            System.err.println("--> ATTRIBUTE :  " + attr);
        }

        // Attribute conditions are evaluated only on XmlEditorModel elements whose getPosition is
        // above zero; all other elements fail.
        if (!(element instanceof XmlEditorModel)) {
            return false;
        }
        XmlEditorModel root = (XmlEditorModel) element;

        if (root.getPosition() <= 0) {
            return false;
        }

        // search for attribute name & value
        short operator = 0;
        String attrValue = null;
        String attrName;

        // for caching
        CachedAttr ca = (CachedAttr) attrCache.get(attr);
        // The two-character operators are searched before = because both contain =. Trace for
        // [lang|="en"]: |= is at index 5, the name is substring(1,5) = lang, and substring(7,11) =
        // "en" has its quotes turned into spaces and is trimmed to en.
        if (ca == null) {
            // for example [class~="foo"]
            int found = attr.indexOf("~=");
            if (found != -1) {
                operator = 1;
                attrName = attr.substring(1, found);
                attrValue = attr.substring(found + 2, attr.length() - 1).replace('"', ' ').trim();
            }
            // for example [lang|="en"]
            else if ((found = attr.indexOf("|=")) != -1) {
                operator = 2;
                attrName = attr.substring(1, found);
                attrValue = attr.substring(found + 2, attr.length() - 1).replace('"', ' ').trim();
            }
            // for example [lang="en"]
            else if ((found = attr.indexOf("=")) != -1) {
                operator = 3;
                attrName = attr.substring(1, found);
                attrValue = attr.substring(found + 1, attr.length() - 1).replace('"', ' ').trim();
            }
            else {
                // The brackets are dropped by starting at 1 and ending at length-1, so [title]
                // gives the name title with operator 0.
                attrName = attr.substring(1, attr.length() - 1);
            }
            // The cached name may still carry a namespace prefix, so the split below runs on every
            // call.
            attrCache.put(attr, new CachedAttr(attrName, attrValue, operator));
        }
        else {
            attrName = ca.attrName;
            attrValue = ca.attrValue;
            operator = ca.operator;
        }

        // look for prefix in attribute name
        String nsPrefix = "";
        String ns = null;
        // A prefix before | is trimmed and resolved; without one the default namespace is used,
        // and a namespace that resolves to null becomes the empty string.
        int attrPrefPosition = attrName.indexOf("|");
        if (attrPrefPosition != -1) {
            nsPrefix = attrName.substring(0, attrPrefPosition).trim();
            attrName = attrName.substring(attrPrefPosition + 1);
            ns = sheet.resolver.getNamespaceForPrefix(nsPrefix);
        }
        else {
            ns = sheet.resolver.getDefaultNamespace();
        }

        if (ns == null)
            ns = "";

        if (debug) {
            System.err.println("ATTRIBUTE FOR ELEMENT : " + root.getName());
            System.err.println("TAG                   : " + attr);
            System.err.println("ATTRIBUTE NAME        : "
                    + attrName);
            System.err.println("Namespace prefix      : "
                    + nsPrefix);
            System.err.println("CSS Rule Namespace    : " + ns);
        }

        Attribute attribute = null;
        // A "*" prefix accepts the first attribute of the element, in any namespace, whose local
        // name is the selector's and whose value satisfies the operator.
        if ("*".equals(nsPrefix)) {
            Enumeration enum1 = root.getDocumentType().getAttributes();
            while (enum1.hasMoreElements()) {
                attribute = (Attribute) enum1.nextElement();
                String name = attribute.getName();
                // Strips any prefix up to the first colon, so xml:lang compares as lang.
                int doublePoints = name.indexOf(":");
                if (doublePoints > -1) {
                    name = name.substring(doublePoints + 1);
                }
                if (name.equals(attrName) && matchesAttributeValue(attribute, attrValue, operator)) {
                    return true;
                }
            }
            return false;
        }
        else {
            // Other prefixes look the attribute up through createNode with the resolved namespace
            // and the local name; a null result fails the condition.
            attribute = root.getDocument2().createNode(root,ns, attrName);
            if (debug) {
                System.err.println("case 2 found: " + attribute);
            }
            if (attribute == null) {
                return false;
            }
        }
        // operator is set in the correct part of the if(found...) statement above
        boolean match = matchesAttributeValue(attribute, attrValue, operator);

        if (debug) {
            System.err.println("  match: " + match);
        }
        return match;
    }

    // used by matchesAttribute
    protected boolean matchesAttributeValue(Attribute attribute, String value, short operator) {

        switch (operator) {
            case 1: //~= is for whitespace separated lists of words
                // Splits on single spaces only, so tabs or newlines stay inside tokens; for the
                // value b, the attribute value "a b" matches.
                StringTokenizer tokens =
                        new StringTokenizer(attribute.getValue(), " ");
                while (tokens.hasMoreTokens()) {
                    if (tokens.nextToken().equals(value)) {
                        return true;
                    }
                }
                return false;

            case 2: //|= is for hyphen separated lists that begin with the same word
                // For the value en, both en and en-US match, but english does not.
                return
                ((attribute.getValue().startsWith(value + "-")) || (attribute.getValue().equals(value)));

            case 3: //= is for single word values
                if (value.equals(attribute.getValue())) {
                    return true;
                }
                else {
                    return false;
                }

            // Operator 0 returns true because finding the attribute is enough for a presence test;
            // this is the only case where value is null, and it is never read.
            default:
                return true;
        }

    }



}
