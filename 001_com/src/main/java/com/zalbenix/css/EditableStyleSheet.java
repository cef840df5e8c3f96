/*
 * Keeps a parsed CSS stylesheet editable in memory. The constructors either parse a HistoryInfo
 * source or a stream, or build an empty sheet; then addRulesIntoCSS indexes the top-level import,
 * media, namespace, charset and page rules into fields that later edits keep in step. Each add or
 * remove method changes ss, sets the modified flag (which notifies every AttributeChangedListener)
 * and reports an undoable edit to the undo listener unless undo is locked. CSSUndoableEdit replays
 * edits through the same public methods while holding that lock, so a replay records no new edits.
 * Property values are read out as Value objects through processCSSValue, and saving goes through
 * an EntityBroker and print.
 */
package com.zalbenix.css;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.dom.css.CSSCommentRule;
import com.zalbenix.dom.css.CSSNameSpaceRule;
import com.zalbenix.dom.css.ExtCSSRule;
import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.CSS2Property;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.url.OutputSource;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.EncodingNames;
import com.zalbenix.xml.entityresolvers.DelegatingInputSource;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.cssparser.CharsetDetectingParser;
import com.steadystate.css.ASTMediaRule;
import com.steadystate.css.ASTStyleRule;
import com.steadystate.css.ASTStyleSheet;

import java.util.Hashtable;
import java.util.Vector;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;

import org.w3c.dom.css.CSSCharsetRule;
import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSPageRule;
import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.w3c.dom.css.CSSStyleSheet;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.CSSValueList;
import org.xml.sax.EntityResolver;

public class EditableStyleSheet extends CSS2Properties implements NamespaceResolver {
  /**
   * Rule list of ss; the insert methods fetch it again from ss after inserting, and the rule they
   * return is read from this list at the insertion index.
   */
  public CSSRuleList rules = null;
  public CSSStyleSheet ss = null;
  public EntityResolver broker = null;
  protected HistoryInfo cssInfo = null;
  public UniqueId uid = null;
  protected boolean modified = false;
  /**
   * Media rule whose media text is exactly "morphon". It is set by addRulesIntoCSS and addMedia,
   * and it is the only rule that getAttribute(selector, attribute) searches.
   */
  public CSSMediaRule morphon = null;
  public CSSPageRule page = null;
  public CSSMediaRule print = null;
  public CSSCharsetRule charsetRule = null;
  /**
   * Read back through isValid as its inverse. Any exception during parsing sets it to true;
   * otherwise it takes the parser's isCharsetFromSource result.
   */
  private boolean parseFailed = false;
  /**
   * Created on the first parser error and appended to on each later one; getParsingError returns
   * null until then.
   */
  protected StringBuffer bufferError = null;
  /**
   * Indexes of top-level rules kept alongside ss; their sizes feed getInsertPosition and
   * getInsertPositionForImport, so they must match the header rules actually in the sheet.
   */
  public Vector importRules = new Vector();
  public Vector mediaRules = new Vector();
  public Vector namespaces = new Vector();
  public Hashtable images = new Hashtable();
  protected String title = null;
  private static boolean DEBUG = false;
  /**
   * Shared by all instances; only the no-argument and the (broker, id) constructors increment it,
   * so newDocNb stays -1 for parsed sheets.
   */
  private static int documentCounter = 0;
  public int newDocNb = -1;
  /**
   * Sentinel media text: passed to addRuleInMedia or addCommentRuleInMedia, it sends the rule to
   * the top level of the sheet instead of to a media rule.
   */
  public static final String allName = "ALL_IMPOSSIBLE_MEDIA_NAME_!@#$%^&&*()";
  /**
   * Created on the first registration, so fireAttributeChanged must handle null.
   */
  private Vector attributeListeners = null;
  /**
   * Static, so a value set through setEndOfLine applies to every instance's print output.
   */
  protected static String endOfLine = "\n";

  /**
    *  Notified whenever the modified state of the stylesheet is set
    */
  public interface AttributeChangedListener {
    void attributeChanged();
  }

  /**
   * Leaves ss and rules null; the only work done is numbering the document.
   */
  public EditableStyleSheet() {
    newDocNb = ++documentCounter;
  }

  /**
   * Builds an empty sheet tagged with id. The final setModified(false) also notifies listeners,
   * though none can be registered yet.
   */
  public EditableStyleSheet(EntityResolver broker, UniqueId id) {
    this.broker = broker;
    defaultIt(id);
    newDocNb = ++documentCounter;
    setModified(false);
  }

  /**
   * The order matters: createIt fills rules before addRulesIntoCSS indexes them, and the reader is
   * closed only after both. A user-cancelled lookup surfaces as CancelException.
   */
  public EditableStyleSheet(HistoryInfo source, EntityResolver broker) throws CSSParseException, CancelException {
    this.broker = broker;
    cssInfo = source;
    CharsetDetectingParser parser = createIt();
    addRulesIntoCSS(rules);
    parser.closeReader();
    // Needed because createIt may call addCharsetRule, which sets the modified flag to true.
    setModified(false);
  }

  /**
   * Import a new stylesheet
   */
  public EditableStyleSheet(java.io.InputStream source, EntityResolver broker) throws CSSParseException {
    // Unlike the HistoryInfo path, this one keeps no parser, so there is no reader to close here.
    createInputStream(source, broker);
    addRulesIntoCSS(rules);
    // Clears the flag that addCharsetRule may have set during parsing.
    setModified(false);
  }

  /**
    * Create a new stylesheet based on an input stream
    */
  protected void createInputStream(java.io.InputStream source, EntityResolver broker) throws CSSParseException {
    try {
      CharsetDetectingParser parser = new CharsetDetectingParser(source);
      parser.setEntityResolver(broker);
      this.broker = broker;
      ss = parser.styleSheet();
      // The parsed sheet's reference is taken as this document's id; the cast requires the parser
      // to return an ASTStyleSheet.
      uid = (UniqueId)((ASTStyleSheet) ss).getReference();
      if (DEBUG) System.err.println("UID from broker : " + uid);
      parseFailed = parser.isCharsetFromSource();
      // setSystemID ignores a null href; otherwise it creates cssInfo or updates it.
      setSystemID(parser.getHref());
      rules = ss.getCssRules();
      // A charset reported by the parser is inserted at index 0 through addCharsetRule, which does
      // nothing if charsetRule is already set.
      if (parser.getCharsetRule() != null) {
        addCharsetRule(parser.getCharsetRule());
      }
    } catch (Exception e) {
      parseFailed = true;
      if (DEBUG) e.printStackTrace();
      // Any failure, including a bad cast, is rethrown as CSSParseException carrying the original
      // exception's toString text.
      throw new CSSParseException(e.toString());
    }
  }

  /**
    * Load an existing stylesheet
    */
  protected CharsetDetectingParser createIt() throws CSSParseException {
    CharsetDetectingParser parser = null;
    try {
      // The parser reads the document described by cssInfo and resolves through broker.
      parser = new CharsetDetectingParser(cssInfo, broker);
      if (DEBUG) System.err.println(" CSS : createIt() " + cssInfo);
      ss = parser.styleSheet();
      uid = (UniqueId)((ASTStyleSheet) ss).getReference();
      rules = ss.getCssRules();
      if (DEBUG) System.err.println(" CSS : createIt() " + rules);
      setSystemID(parser.getHref());          
      // Parser errors do not abort the load: they are collected in bufferError and read later
      // through getParsingError.
      if (parser.getParsingError() != null) {
        if (bufferError == null) {
          bufferError = new StringBuffer();
        }
        bufferError.append(parser.getParsingError());
      }
      parseFailed = parser.isCharsetFromSource();
      if (parser.getCharsetRule() != null) {
        addCharsetRule(parser.getCharsetRule());
      }
    } catch (Exception e) {
      parseFailed = true;
      if (DEBUG) e.printStackTrace();
      // A lookup the user cancelled ends the load as a cancel, not as a parse error.
      Exception cause = e instanceof org.xml.sax.SAXException ? ((org.xml.sax.SAXException) e).getException() : e;
      // SAXException.getException returns null when nothing is wrapped, and null fails the
      // instanceof test, so such errors fall through to CSSParseException.
      if (cause instanceof CancelException) throw (CancelException) cause;
      throw new CSSParseException(e.toString());
    }
    // Returned so the caller can close its reader after indexing the rules.
    return parser;
  }

  /**
    * Registers the import, media, charset, namespace and page rules of the list
    */
  public void addRulesIntoCSS(CSSRuleList rules) {
    // Only the given list is scanned, so rules nested inside media rules are not indexed, and
    // style rules are skipped. Entries are appended without a duplicate check, so indexing the
    // same list twice doubles the vectors.
    for (int i = 0; i < rules.getLength(); i++) {
      CSSRule aRule = rules.item(i);
      switch(aRule.getType()) {
        case CSSRule.IMPORT_RULE:
          importRules.addElement((CSSImportRule) aRule); break;
        case CSSRule.MEDIA_RULE:
          mediaRules.addElement(aRule);
          // Matching is on the exact media text, and a later media rule with the same text
          // replaces the earlier one in morphon or print.
          if (((CSSMediaRule) aRule).getMedia().getMediaText().equals("morphon")) {
            morphon = (CSSMediaRule) aRule;
          } else if (((CSSMediaRule) aRule).getMedia().getMediaText().equals("print")) {
            print = (CSSMediaRule) aRule;
          }
          break;
        case CSSRule.CHARSET_RULE:
          charsetRule = (CSSCharsetRule) aRule; break;
        case ExtCSSRule.NAMESPACE_RULE: // namespace rule
          namespaces.addElement((CSSNameSpaceRule) aRule); break;
        case CSSRule.PAGE_RULE:
          page = (CSSPageRule) aRule; break;
      }
    }
  }


  /**
    * Create a new css
    */
  protected void defaultIt(UniqueId id) {
    // The one-rule sheet is parsed only to obtain a stylesheet object. Its single rule is deleted
    // at index 0, which leaves an empty sheet carrying id as its reference.
    java.io.StringReader aReader = new java.io.StringReader("* { }");
    CharsetDetectingParser parser = new CharsetDetectingParser(aReader);
    try {
      ss = parser.styleSheet();
      ((ASTStyleSheet) ss).setReference(id);
    } catch (Exception e) {
      return;
    }
    ss.deleteRule(0);
    rules = ss.getCssRules();
  }

  /**
   * First index after the charset, import and namespace block. Example: a charset, two imports and
   * one namespace give 1 + 2 + 1 = 4.
   */
  public int getInsertPosition() {
    int number = namespaces.size();
    number += getInsertPositionForImport();
    return number;
  }

  /**
   * First index after the charset and import rules. With the same example, 1 + 2 = 3, so a new
   * import lands before the namespace rule.
   */
  public int getInsertPositionForImport() {
    int number = importRules.size();
    if (charsetRule != null) {
      number++;
    }
    return number;
  }

  /**
    * Add an import rule
    * @param specified : the import rule : "@import url(specified);"
    * @return the new rule, or null
    */
  public CSSImportRule addImportRule(String specified) {
    try {
      // The text must be a complete @import rule. If it parses as another rule type, the cast
      // throws and null is returned, but by then the rule is already inserted.
      CSSImportRule aRule = (CSSImportRule) addRule(specified, getInsertPositionForImport());
      if (aRule != null)
        importRules.addElement(aRule);
      return aRule;
    } catch (Exception e) {
      return null;
    }
  }

  public CSSNameSpaceRule addNamespaceRule(String ruleText) {
    try {
      // Inserted after all imports and namespaces, so namespace rules keep their order of
      // addition.
      CSSNameSpaceRule aRule = (CSSNameSpaceRule) addRule(ruleText, getInsertPosition());
      if (aRule != null)
        namespaces.addElement(aRule);
      return aRule;
    } catch (Exception e) {
      return null;
    }
  }

  /**
    * Add a new rule in the tree, after the charset, import and namespace rules
    * @param rule : new Rule : "h1 {    font-style: bold;    color: blue;}"
    * @return the new rule, or null
    */
  public CSSRule addRule(String rule) {
    // Uses the default position, so new rules follow every header rule but precede earlier body
    // rules.
    return addRule(rule, getInsertPosition());
  }


  /**
    * Add a new rule in the tree, at the given position
    * @param rule : new Rule : "h1 {    font-style: bold;    color: blue;}"
    * @return the new rule, or null
    */
  public CSSRule addRule(String rule, int position) {
    // insertRule returns the new rule's index; a negative result counts as failure. A success
    // refreshes rules, sets the modified flag and records an insertion edit, which undo turns into
    // a removal.
    int newSize = -1;
    try {
      newSize = ss.insertRule(rule, position);
    } catch (Exception ee) {
      // On a parse or position error, the stack trace is printed and null is returned; no edit is
      // recorded.
      ee.printStackTrace();
      return null;
    }
    if (newSize >= 0) {
      rules = ss.getCssRules();
      setModified(true);
      recordRuleEdit(rules.item(position), null, true, position);
      return rules.item(position);
    }
    return null;
  }


  /**
    * For add a comment in the CSSRule
    */
  public CSSCommentRule addCommentRule(String comment, int position) {
    // Needs an ASTStyleSheet. The comment is recorded as an inserted rule, so undo removes it and
    // redo reinserts it at the same position.
    try {
      ((ASTStyleSheet) ss).insertComment(comment, position);
    } catch (Exception e) {
      if (DEBUG) System.err.println("ERROR IN addRule(String rule, int pos) ");
      return null;
    }
    setModified(true);
    recordRuleEdit(rules.item(position), null, true, position);
    return (CSSCommentRule) rules.item(position);
  }


  /**
   * The index entry is dropped before the sheet rule is deleted, so the import block count is
   * already correct when the removal is recorded.
   */
  public void removeImportRule(CSSImportRule rule) {
    importRules.removeElement(rule);
    removeCSSRule(rule);
  }

  public void removeNamespaceRule(CSSNameSpaceRule rule) {
    namespaces.removeElement(rule);
    removeCSSRule(rule);
  }

  /**
   * Searches the top level by identity first and records the removal with the index it had, so
   * undo can reinsert it there. Media, import and namespace rules have their own removers that
   * also update their indexes, and applyEdit routes them there.
   */
  public void removeCSSRule(CSSRule rule) {
    setModified(true);
    if (rule instanceof CSSCharsetRule) {
      // Clearing this makes hasCharset return false and lets addCharsetRule add a charset again.
      charsetRule = null;
    }
    for (int i = 0; i < rules.getLength(); i++) {
      if (rules.item(i) == rule) {
        ss.deleteRule(i);
        recordRuleEdit(rule, null, false, i);
        return;
      }
    }

    // so the rule is not in stylesheet.
    for (int i = 0; i < mediaRules.size(); i++) {
      CSSMediaRule aMediaRule = (CSSMediaRule) mediaRules.elementAt(i);
      CSSRuleList allRules = aMediaRule.getCssRules();
      for (int j = 0; j < allRules.getLength(); j++) {
        if (allRules.item(j).equals(rule)) {
          aMediaRule.deleteRule(j);
          recordRuleEdit(rule, aMediaRule, false, j);
          return;
        }
      }
    }
  }

  public CSSRule addRuleInMedia(String rule, String mediaText) {
    // allName targets the top level. Otherwise the first indexed media rule with exactly this
    // media text gets the rule at position 0; if none matches, null is returned.
    if (mediaText.equals(allName)) {
      return addRule(rule);
    }
    for (int i = 0; i < mediaRules.size(); i++) {
      CSSMediaRule aMediaRule = (CSSMediaRule) mediaRules.elementAt(i);
      if (aMediaRule.getMedia().getMediaText().equals(mediaText)) {
        return addRuleInMedia(rule, aMediaRule);
      }
    }
    return null;
  }

  public CSSRule addRuleInMedia(String rule, String mediaText, int position) {
    // Same lookup as the two-argument form, but the caller chooses the position, both at the top
    // level and inside the media rule.
    if (mediaText.equals(allName)) {
      return addRule(rule, position);
    }

    for (int i = 0; i < mediaRules.size(); i++) {
      CSSMediaRule aMediaRule = (CSSMediaRule) mediaRules.elementAt(i);
      if (aMediaRule.getMedia().getMediaText().equals(mediaText)) {
        return addRuleInMedia(rule, aMediaRule, position);
      }
    }
    return null;
  }


  public CSSCommentRule addCommentRuleInMedia(String comment, String mediaText, int position) {
    // Same lookup as addRuleInMedia, for a comment.
    if (mediaText.equals(allName)) {
      return addCommentRule(comment, position);
    }

    for (int i = 0; i < mediaRules.size(); i++) {
      CSSMediaRule aMediaRule = (CSSMediaRule) mediaRules.elementAt(i);
      if (aMediaRule.getMedia().getMediaText().equals(mediaText)) {
        return addCommentRuleInMedia(comment, aMediaRule, position);
      }
    }
    return null;
  }

  public CSSRule addRuleInMedia(String rule, CSSMediaRule mediaRule) {
    // Position 0 puts the rule first inside the media block.
    return addRuleInMedia(rule, mediaRule, 0);
  }


  public CSSRule addRuleInMedia(String rule, CSSMediaRule mediaRule, int position) {
    try {
      // A failure returns null with nothing recorded. The edit stores mediaRule, so undo deletes
      // the rule from that media block and not from the top level.
      mediaRule.insertRule(rule, position);
    } catch (Exception e) {
      return null;
    }
    setModified(true);
    recordRuleEdit(mediaRule.getCssRules().item(position), mediaRule, true, position);
    return mediaRule.getCssRules().item(position);
  }


  public CSSCommentRule addCommentRuleInMedia(String rule, CSSMediaRule mediaRule, int position) {
    try {
      ((ASTMediaRule) mediaRule).insertComment(rule, position);
    } catch (Exception e) {
      return null;
    }
    setModified(true);
    recordRuleEdit(mediaRule.getCssRules().item(position), mediaRule, true, position);
    return (CSSCommentRule) mediaRule.getCssRules().item(position);
  }

  public Vector getMediaRules() {
    // Returns the live index rather than a copy, so callers that change it change this sheet's
    // bookkeeping.
    return mediaRules;
  }

  public CSSRule addCharsetRule(String charset) {
    // Allows only one charset: null is returned while one exists. The argument must be a full
    // @charset rule, and it always goes to index 0, the slot getInsertPositionForImport counts.
    if (charsetRule != null) {
      return null;
    }
    try {
      ss.insertRule(charset, 0);
    } catch (Exception e) {
      return null;
    }
    setModified(true);
    recordRuleEdit(rules.item(0), null, true, 0);
    charsetRule = (CSSCharsetRule) rules.item(0);
    return charsetRule;
  }

  public CSSRule addAtRule(String rule) {
    // The at-rule gets an empty body, so "@font-face" is inserted as "@font-face{}". The new rule
    // is read back at getInsertPosition, after the header rules.
    String emptyRule = rule + "{}";
    try {
      ss.insertRule(emptyRule, getInsertPosition());
    } catch (Exception e) {
      return null;
    }
    setModified(true);
    recordRuleEdit(rules.item(getInsertPosition()), null, true, getInsertPosition());
    return rules.item(getInsertPosition());
  }

  public CSSRule addMedia(String mediaName) {
    return addMedia(mediaName, true);
  }

  public CSSRule addMedia(String mediaName, boolean fireEvents) {
    // mediaName must include the "@media " prefix. For example, "@media print" matches an existing
    // media whose text is "print", and then null is returned.
    for (int i = 0; i < mediaRules.size(); i++) {
      CSSMediaRule aMediaRule = (CSSMediaRule) mediaRules.elementAt(i);
      if (("@media " + aMediaRule.getMedia().getMediaText()).equals(mediaName)) {
        return null; // the media already exists.
      }
    }
    int i = getInsertPosition();

    int position = i;
    try {
      // The new media goes right after the header rules, before any earlier body rules.
      ss.insertRule(mediaName + "{ }", position);
    } catch (Exception e) {
      return null;
    }
    // With fireEvents false, neither the modified flag nor an undo edit is produced.
    if (fireEvents) {
      setModified(true);
    }
    CSSMediaRule aMediaRule = (CSSMediaRule) rules.item(position);
    mediaRules.addElement(aMediaRule);
    // morphon and print are set by comparing the full "@media ..." name.
    if (mediaName.equals("@media morphon")) {
      morphon = aMediaRule;
    } else if (mediaName.equals("@media print")) {
      print = aMediaRule;
    }
    rules = ss.getCssRules();
    if (fireEvents) {
      recordRuleEdit(aMediaRule, null, true, position);
    }
    return aMediaRule;
  }

  public void removeMedia(String mediaName) {
    setModified(true);
    for (int i = 0; i < rules.getLength(); i++) {
      if (rules.item(i).getType() == CSSRule.MEDIA_RULE) {
        CSSMediaRule aMediaRule = (CSSMediaRule) rules.item(i);
        if (aMediaRule.getMedia().getMediaText().equals(mediaName)) {
          mediaRules.removeElement(aMediaRule);
          if (aMediaRule == morphon) {
            morphon = null;
          } else if (aMediaRule == print) {
            print = null;
          }
          ss.deleteRule(i);
          recordRuleEdit(aMediaRule, null, false, i);
          return;
        }
      }
    }
  }

  public void registerAttributeChangedListener(final AttributeChangedListener listener) {
    if (attributeListeners == null) {
      attributeListeners = new Vector();
    }
    // Duplicates are allowed, and a listener registered twice is notified twice.
    attributeListeners.addElement(listener);
  }

  public void unregisterAttributeChangedListener(final AttributeChangedListener listener) {
    if (attributeListeners != null)
      attributeListeners.removeElement(listener);
  }

  /**
   * Runs on every setModified call, in registration order, whether or not the flag changed.
   */
  private void fireAttributeChanged() {
    if (attributeListeners == null) {
      return;
    }
    for (int i = 0; i < attributeListeners.size(); i++) {
      ((AttributeChangedListener) attributeListeners.elementAt(i)).attributeChanged();
    }
  }

  /**
    * Set an attribute in a declaration
    * @param attribute : css to add : "background" for example.
    * @param attributeText : the value of the attribute
    * @param declaration : the declaration to change
    */
  public void setAttribute(CSS2Property attribute, String attributeText, CSSStyleDeclaration declaration) {
    setAttribute(attribute.getName(), attributeText, declaration);
  }

  /**
   * Arguments go to recordCssTextEdit new-then-old, so the edit's oldText field holds the new text
   * and its newText field the previous text. Undo writes newText, which restores the previous
   * text. On an exception, the trace is printed and no edit is recorded.
   */
  public void setCssText(CSSRule rule, String newText) {
    try {
      String oldText = rule.getCssText();
      if (DEBUG) System.err.println(newText);
      rule.setCssText(newText);
      recordCssTextEdit(newText, oldText, rule);
    } catch (Exception ee) {
      ee.printStackTrace();
      System.err.println("incorrect css content");
    }
  }


  public void setAttribute(String attribute, String attributeText, CSSStyleDeclaration declaration) {
    // The old value is captured with its priority before the change, so undo can restore for
    // example "red !important" and not just "red".
    String oldValue = getAttributeWithPriority(attribute, declaration);
    String importantVal = null;
    // "!important" anywhere in the text sets priority "important"; the text itself is passed to
    // setProperty unchanged.
    if (attributeText.indexOf("!important") != -1) {
      importantVal = "important";
    }
    if (declaration != null && attributeText != null) {
      declaration.setProperty(attribute, attributeText, importantVal);
    }
    setModified(true);
    recordAttributeEdit(attribute, oldValue, attributeText, declaration);
  }

  /**
   * An empty value becomes null, so undo knows to remove the property instead of setting it to "".
   * A priority is appended after a space and "!": "red" with priority "important" gives "red !important".
   */
  private String getAttributeWithPriority(String attribute, CSSStyleDeclaration declaration) {
    String oldValue = getAttributeAsString(attribute, declaration);
    if (oldValue.equals("")) {
      oldValue = null;
    } else {
      // Per the DOM interface, an empty priority string means the property has none, so only a
      // real priority is appended.
      if (!declaration.getPropertyPriority(attribute).equals("")) {
        oldValue += " !" + declaration.getPropertyPriority(attribute);
      }
    }
    return oldValue;
  }

  /**
   * Set an attribute with a hint of this attribute previous name.
   * If the old name is !=null, and the new name !=oldName, the old
   * property is removed and the new one is set.
   */
  public void setAttribute(String attribute, String attributeText, CSSStyleDeclaration declaration,
      String oldName) {
    // The condition holds exactly when oldName is non-null and differs from attribute. That is a
    // rename: the old property is removed, the new one is set, and both steps are recorded as one
    // compound edit.
    if (oldName != null && (oldName == null || !oldName.equals(attribute))) {
      // Read under the old name before removal, so undo can put the old property back with its
      // priority.
      String oldValue = getAttributeWithPriority(oldName, declaration);
      if (oldName != null) {
        declaration.removeProperty(oldName);
      }
      String importantVal = null;
      if (attributeText.indexOf("!important") != -1) {
        importantVal = "important";
      }
      if (declaration != null && attributeText != null) {
        declaration.setProperty(attribute, attributeText, importantVal);
      }
      setModified(true);
      recordAttributeReplaceEdit(attribute, oldValue, attributeText, declaration, oldName);
    } else {
      setAttribute(attribute, attributeText, declaration);
    }
  }

  public void removeAttribute(CSS2Property attribute, CSSStyleDeclaration declaration) {
    removeAttribute(attribute.getName(), declaration);
  }

  /**
   * Marks the sheet modified even when nothing was there. An edit is recorded only when a value
   * existed, so removing an absent property cannot be undone.
   */
  public void removeAttribute(String attributeName, CSSStyleDeclaration declaration) {
    String oldValue = getAttributeWithPriority(attributeName, declaration);
    declaration.removeProperty(attributeName);
    setModified(true);
    if (oldValue != null && !oldValue.equals("")) {
      recordAttributeEdit(attributeName, oldValue, null, declaration);
    }
  }

  /**
    * Return the value of a css attribute
    * @param attribute : css to find "background" for example.
    * @param declaration : the declaration to read
    * @return the value of the css attribute
    */
  public Value getAttribute(CSS2Property attribute, CSSStyleDeclaration declaration) {
    // Reads the important flag from the priority. Only URI primitive values get a docId, taken
    // from the owning stylesheet's reference and passed on to processValueIcon.
    CSSValue value = declaration.getPropertyCSSValue(attribute.getName());
    boolean imp = (!declaration.getPropertyPriority(attribute.getName()).equals(""));
    if (value == null) {
      return null;
    }
    UniqueId docId = null;
    if (value.getCssValueType() == CSSValue.CSS_PRIMITIVE_VALUE
        && ((CSSPrimitiveValue) value).getPrimitiveType() == CSSPrimitiveValue.CSS_URI) {
      docId = (UniqueId)((ASTStyleSheet) declaration.getParentRule().getParentStyleSheet()).getReference();
    }
    return processCSSValue(attribute, value, docId, imp);
  }

  public Value processCSSValue(CSS2Property attribute, CSSValue value, UniqueId docId, boolean important) {
    // inherit maps to the shared Inherit constant. Value lists go to processBitmask for
    // text-decoration and to processSeveralValues otherwise; every other value is cast to a
    // primitive.
    switch (value.getCssValueType()) {
      case CSSValue.CSS_INHERIT:
        return CSS2Properties.Inherit;
      case CSSValue.CSS_VALUE_LIST:
        if (attribute.getId() == CSS2Properties.TextDecorationID) {
          return CssValueProcessor.processBitmask(attribute, (CSSValueList) value, important);
        }

        return CssValueProcessor.processSeveralValues(attribute, (CSSValueList) value, docId, getEntityBroker(), this, important);
    }
    CSSPrimitiveValue fValue = (CSSPrimitiveValue) value;
    switch (fValue.getPrimitiveType()) {
      // Every numeric, length, angle, time and frequency unit goes to processValueFloat.
      case CSSPrimitiveValue.CSS_NUMBER:
      case CSSPrimitiveValue.CSS_PERCENTAGE:
      case CSSPrimitiveValue.CSS_EMS:
      case CSSPrimitiveValue.CSS_EXS:
      case CSSPrimitiveValue.CSS_PX:
      case CSSPrimitiveValue.CSS_CM:
      case CSSPrimitiveValue.CSS_MM:
      case CSSPrimitiveValue.CSS_IN:
      case CSSPrimitiveValue.CSS_PT:
      case CSSPrimitiveValue.CSS_PC:
      case CSSPrimitiveValue.CSS_DEG:
      case CSSPrimitiveValue.CSS_RAD:
      case CSSPrimitiveValue.CSS_GRAD:
      case CSSPrimitiveValue.CSS_MS:
      case CSSPrimitiveValue.CSS_S:
      case CSSPrimitiveValue.CSS_HZ:
      case CSSPrimitiveValue.CSS_KHZ:
        return CssValueProcessor.processValueFloat(attribute, fValue, important);
      case CSSPrimitiveValue.CSS_URI:
        return CssValueProcessor.processValueIcon(attribute, fValue, docId, getEntityBroker(), this, important);
      case CSSPrimitiveValue.CSS_RECT:
        return CssValueProcessor.processValueRect(attribute, fValue, important);
      case CSSPrimitiveValue.CSS_RGBCOLOR:
        return CssValueProcessor.processValueColor(attribute, fValue, important);
      // Strings, identifiers and any other primitive type fall back to processValueString.
      default:
        return CssValueProcessor.processValueString(attribute, fValue, this, important);
    }
  }

  public boolean isDefined(CSS2Property attribute, CSSStyleRule rule) {
    // A property counts as defined only when the rule's own declaration holds it; inherited values
    // from elsewhere are not looked at.
    if (rule.getStyle().getPropertyCSSValue(attribute.getName()) != null) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isInheritedValue(CSS2Property attribute, CSSStyleRule rule) {
    // Assumes the stored value is primitive and compares its text case-insensitively, so "INHERIT"
    // also counts.
    CSSPrimitiveValue fValue = (CSSPrimitiveValue) rule.getStyle().getPropertyCSSValue(attribute.getName());
    return ((fValue != null) ? (fValue.getCssText().toLowerCase().equals("inherit")) : false);
  }

  /**
    * Return the value of a css attribute as a String
    * @param attribute : css to find "background" for example.
    * @param declaration : the declaration to read
    * @return the value of the css attribute as a String
    */
  public String getAttributeAsString(CSS2Property attribute, CSSStyleDeclaration declaration) {
    // A null attribute returns null rather than reaching the declaration.
    if (attribute == null) {
      return null;
    }
    return declaration.getPropertyValue(attribute.getName());
  }

  public String getAttributeAsString(String attribute, CSSStyleDeclaration declaration) {
    return declaration.getPropertyValue(attribute);
  }

  /**
    * Return the value of a css attribute
    * @param attribute : css to find "background" for example.
    * @param selector : the rule tag : "h1" for example
    * @return the value of the css attribute
    */
  public Value getAttribute(String selector, CSS2Property attribute) {
    // Looks only inside the morphon media, so this returns null whenever morphon is absent.
    if (morphon == null) {
      return null;
    }
    CSSStyleRule aStyleRule = null;
    CSSRuleList allRules = morphon.getCssRules();
    // Takes the first style rule whose selector text equals selector exactly. A style rule that
    // does not match resets aStyleRule to null, so a loop that ends without a match leaves it
    // null.
    for (int i = 0; i < allRules.getLength(); i++) {
      if (allRules.item(i).getType() == CSSRule.STYLE_RULE) {
        aStyleRule = (ASTStyleRule) allRules.item(i);
        if (aStyleRule.getSelectorText().equals(selector)) {
          break;
        }
        aStyleRule = null;
      }
    }
    if (aStyleRule == null) {
      return null;
    }
    CSSValue value = aStyleRule.getStyle().getPropertyCSSValue(attribute.getName());
    if (value == null) {
      return null;
    }
    boolean imp = (!aStyleRule.getStyle().getPropertyPriority(attribute.getName()).equals(""));
    UniqueId docId = null;
    // A rule attached to a sheet supplies that sheet's id for resolving URI values; a detached
    // rule passes null.
    if (aStyleRule.getParentStyleSheet() != null) {
      docId = (UniqueId)((ASTStyleSheet) aStyleRule.getParentStyleSheet()).getReference();
      return processCSSValue(attribute, value, docId, imp);
    } else {
      return processCSSValue(attribute, value, null, imp);
    }
  }

  public Value getAttributeFromPageMedia(CSS2Property attribute) {
    // Reads only the @page rule, through CssValueProcessor.getValue, with no document id.
    if (page != null) {
      CSSValue value = CssValueProcessor.getValue(attribute, page.getStyle());
      if (value != null) {
        return processCSSValue(attribute, value, null, (!page.getStyle().getPropertyPriority(attribute.getName()).equals("")));
      }
    }
    return null;
  }

  /**
    * Add a new attribute in the css file, creating the rule for the selector if needed.
    * @param namespace : the namespace prefix of the selector, or null
    * @param selector : the rule tag : "h1" for example
    * @param attribute : css to add : "background" for example.
    * @param attributeText : the value of the attribute
    */
  public void addAttributeRule(String namespace, String selector, CSS2Property attribute, String attributeText) {
    CSSStyleRule currentRule = null;
    // A prefixed selector is built as prefix|selector, each part escaped, and looked up or created
    // at the top level. A null namespace falls back to the plain form.
    if (namespace != null) {
      currentRule = findOrCreateStyleRule(CssValueProcessor.makeIdentEscape(namespace) + "|" +
        CssValueProcessor.makeIdentEscape(selector), rules);
    } else {
      addAttributeRule(selector, attribute, attributeText);
      return;
    }
    setAttribute(attribute, attributeText, currentRule.getStyle());
  }

  /**
    * Add a new attribute in the css file, creating the rule for the selector if needed.
    * @param selector : the rule tag : "h1" for example
    * @param attribute : css to add : "background" for example.
    * @param attributeText : the value of the attribute
    */
  public void addAttributeRule(String selector, CSS2Property attribute, String attributeText) {
    CSSStyleRule currentRule = null;
    // Looks only at top-level rules. A missing rule is created with an empty body after the header
    // block, then the property is set on it.
    currentRule = findOrCreateStyleRule(CssValueProcessor.makeIdentEscape(selector), rules);
    setAttribute(attribute, attributeText, currentRule.getStyle());
  }

  /**
    * Add a new attribute to the morphon media. If it already exists, replace the value.
    * @param selector : the rule tag : "h1" for example
    * @param attribute : css to add : "background" for example.
    * @param attributeText : the value of the attribute
    */
  public void addMorphonAttributeRule(String selector, CSS2Property attribute, String attributeText) {
    CSSStyleRule currentRule = null;
    // The morphon media is created on demand; addMedia assigns morphon itself. If that fails,
    // morphon stays null and the rule is looked up and created at the top level.
    if (morphon == null) {
      addMedia("@media morphon");
    }
    currentRule = findOrCreateStyleRule(CssValueProcessor.makeIdentEscape(selector),
        morphon != null ? morphon.getCssRules() : rules, morphon);
    setAttribute(attribute, attributeText, currentRule.getStyle());
  }

  private CSSStyleRule findOrCreateStyleRule(String selector, CSSRuleList rules) {
    return findOrCreateStyleRule(selector, rules, null);
  }

  private CSSStyleRule findOrCreateStyleRule(String selector, CSSRuleList rules, CSSMediaRule where) {
    // The lookup compares selector text exactly, so the escaped form must match what the parser
    // stores.
    for (int i = 0; i < rules.getLength(); i++) {
      if (rules.item(i).getType() == CSSRule.STYLE_RULE) {
        CSSStyleRule tmp = (CSSStyleRule) rules.item(i);
        if (tmp.getSelectorText().equals(selector)) {
          return tmp;
        }
      }
    }
    // A new empty rule goes to position 0 of the media rule, or after the header block at the top
    // level; the returned rule is the one read back at that index.
    if (where != null) {
      return (CSSStyleRule) addRuleInMedia(selector + " {}", where);
    }
    return (CSSStyleRule) addRule(selector + " {}");
  }

  /**
    * Set the current system id associated with this document
    */
  public void setSystemID(String systemId) {
    if (systemId == null) {
      return;
    }
    // The first system id creates the HistoryInfo; later ones only update it.
    if (cssInfo == null) {
      cssInfo = new HistoryInfo(systemId, "3");
    } else {
      cssInfo.setSystemID(systemId);
    }
  }

  public HistoryInfo getCSSInfo() {
    return cssInfo;
  }


  public void setModified(boolean modified) {
    // Listeners are told on every call, including a call that does not change the flag.
    this.modified = modified;
    fireAttributeChanged();
  }

  /**
    * Whether the stylesheet has a charset.
    */
  public boolean hasCharset() {
    return charsetRule != null;
  }

  public EntityResolver getEntityBroker() {
    return broker;
  }

  public void setEntityBroker(EntityResolver broker) {
    this.broker = broker;
  }

  public String getSystemID() {
    return cssInfo != null ? cssInfo.getSystemID() : null;
  }

  public UniqueId getUID() {
    return uid;
  }

  public void setUID(UniqueId uid) {
    this.uid = uid;
  }

  public boolean isModified() {
    return modified;
  }

  public void saveAs(String systemID, String nid) throws java.io.IOException {
    EntityBroker eb = null;
    // Only an EntityBroker can save. Any other resolver, or none, prints a message and returns
    // without writing anything or clearing the modified flag.
    if (getEntityBroker() instanceof EntityBroker) {
      eb = (EntityBroker) getEntityBroker();
    }

    if (eb == null) {
      System.err.println("No broker.. create one?");
      return;
    }

    // Entity info is updated only when an id exists and a new system id or nid is given; save
    // passes neither.
    if ((getUID() != null) && ((systemID != null) || (nid != null))) {
      eb.setEntityInfo(getUID(), null, systemID, nid);
    }
    commonSave(systemID, eb);
  }

  public void commonSave(String systemID, EntityBroker eb) throws java.io.IOException {
    // A sheet without an id is first registered with the broker from systemID. If the broker
    // returns no source, the method returns silently.
    if (getUID() == null) {
      DelegatingInputSource tmpSource = eb.createFromString(systemID, "3");
      if (tmpSource == null) {
        return;
      }
      setUID(tmpSource.getTracker());
    }
    OutputSource output_entity = eb.saveEntity(getUID());
    // With no output source from the broker, nothing is written and the modified flag stays set.
    if (output_entity != null) {
      java.io.OutputStream save_stream = output_entity.getOutputStream();
      print(save_stream);
      save_stream.flush();
      save_stream.close();
      // The stream is closed before the check, so a print failure is reported only after closing,
      // as an IOException.
      if (printFailed) {
        throw new java.io.IOException("The stylesheet could not be written");
      }
      // The modified flag is cleared only when the broker returned an output and writing to it succeeded.
      setModified(false);
    }
  }

  public void save() throws java.io.IOException {
    // Writes back to the entity the sheet already has, with no change of location.
    saveAs(null, null);
  }

  public boolean isValid() {
    return !parseFailed;
  }

  /**
   * Set by print when writing throws; commonSave reads it right after printing.
   */
  private boolean printFailed = false;

  /**
    *  Print the CSS document in a right file, with the proper encoding
    */
  public void print(java.io.OutputStream outputStream) {
    // Reset at every call, so the flag reflects only the latest print.
    printFailed = false;
    String charset = null;
    // The declared encoding is mapped to a Java encoding name; UTF8 is used when there is no
    // charset rule or the mapping yields null.
    if (charsetRule != null) {
      charset = EncodingNames.javaEncodingOf(charsetRule.getEncoding());
    }
    if (charset == null) charset = "UTF8";

    try {
      java.io.BufferedWriter writer;
      // The @charset line is written and flushed through its own UTF8 writer before the body
      // writer opens on the same stream, so the header bytes come before the body encoded in the
      // declared charset.
      if (charsetRule != null) {
        writer = new java.io.BufferedWriter(new java.io.OutputStreamWriter(outputStream, "UTF8"));
        writer.write("@charset \"" + charsetRule.getEncoding() + "\";" + endOfLine);
        writer.flush();
      }
      writer = new java.io.BufferedWriter(new java.io.OutputStreamWriter(outputStream, charset));
      printIt(writer);
      writer.flush();
    } catch (Throwable ee) {
      printFailed = true;
      ee.printStackTrace();
    }
  }

  /**
    * Sets the end-of-line string used when printing; it is shared with the parser.
    */
  public void setEndOfLine(String theNamespaceStringULine) {
    // Also pushed into the parser's static setting, so it affects every instance and later
    // parsing.
    endOfLine = theNamespaceStringULine;
    CharsetDetectingParser.setEndOfLine(endOfLine);
  }
  
  public String getEndOfLine(){
      return endOfLine;
  }

  /**
   * Top-level style rules are written as selector, two spaces and declaration text, followed by a
   * blank line. Other rules except the charset are written as their own CSS text, because print
   * has already written the charset line.
   */
  public void printIt(java.io.BufferedWriter writer) throws java.io.IOException {
    CSSStyleDeclaration aDeclaration;
    CSSStyleRule aStyleRule;
    CSSMediaRule aMediaRule;
    for (int i = 0; i < rules.getLength(); i++) {
      if (rules.item(i).getType() == CSSRule.STYLE_RULE) {
        aStyleRule = (CSSStyleRule) rules.item(i);
        aDeclaration = aStyleRule.getStyle();
        writer.write(aStyleRule.getSelectorText() + "  " + aDeclaration.getCssText() + endOfLine + endOfLine);
      } else if (rules.item(i).getType() == CSSRule.MEDIA_RULE) {
        aMediaRule = (CSSMediaRule) rules.item(i);
        CSSRuleList allRules = aMediaRule.getCssRules();
        // An empty media rule is written as its own CSS text. A non-empty one becomes "@media text
        // {", then each child on a tab-indented line, then a blank line and "}". Example: print
        // media with rule p gives "@media print {", "\tp  ...", "", "}".
        if (allRules.getLength() == 0) {
          writer.write(rules.item(i).getCssText() + endOfLine);
          continue;
        }
        writer.write("@media " + aMediaRule.getMedia().getMediaText() + " {" + endOfLine);
        for (int j = 0; j < allRules.getLength(); j++) {
          if (allRules.item(j).getType() == CSSRule.STYLE_RULE) {
            aStyleRule = (CSSStyleRule) allRules.item(j);
            aDeclaration = aStyleRule.getStyle();
            writer.write("\t" + aStyleRule.getSelectorText() + "  " + aDeclaration.getCssText() + endOfLine);
          } else {
            writer.write("\t" + allRules.item(j).getCssText() + endOfLine);
          }
        }
        writer.write(endOfLine + "}" + endOfLine + endOfLine);
      } else if (rules.item(i) != charsetRule) {
        writer.write(rules.item(i).getCssText() + endOfLine);
      }
    }
  }

  public CSSCharsetRule getCharsetRule() {
    return charsetRule;
  }

  public String getParsingError() {
    if (bufferError != null) {
      return bufferError.toString();
    }
    return null;
  }

  /**
    * Find a corresponding NameSpace for prefix in namespaces or NULL if none found
    */
  public String getNamespaceForPrefix(String prefix) {
    CSSNameSpaceRule ns;
    // A null prefix matches only a rule whose prefix is null, that is the default namespace. The
    // first matching rule wins.
    for (int i = 0; i < namespaces.size(); i++) {
      ns = (CSSNameSpaceRule) namespaces.elementAt(i);
      if (prefix == null && ns.getPrefix() == null) {
        return ns.getNamespace();
      } else if (prefix != null && prefix.equals(ns.getPrefix())) {
        return ns.getNamespace();
      }
    }
    return null;
  }

  public void addNamespace(String namespace, String prefix) {
    // A null prefix leaves the prefix empty, giving a default-namespace rule. The namespace is
    // quoted but not escaped.
    addNamespaceRule("@namespace " + ((prefix != null) ? prefix : "") +
      " \"" + namespace + "\";");
  }

  public String getDefaultNamespace() {
    return getNamespaceForPrefix(null);
  }

  protected void finalize() throws Throwable {
    // Releasing the content here lets the DOM tree and indexes go even when no caller ran cleanup.
    super.finalize();
    cleanup();
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Releases the content of the stylesheet; the listeners are kept.
   */
  public void cleanup() {
    // Content, indexes and the image table are cleared and set to null. The attribute listeners,
    // undo listener, undo handler and the static end-of-line are kept.
    title = null;
    rules = null;
    ss = null;
    broker = null;
    cssInfo = null;
    uid = null;
    morphon = null;
    page = null;
    print = null;
    charsetRule = null;
    bufferError = null;
    if (importRules != null) importRules.removeAllElements();
    importRules = null;
    if (mediaRules != null) mediaRules.removeAllElements();
    mediaRules = null;
    if (namespaces != null) namespaces.removeAllElements();
    namespaces = null;
    if (images != null) images.clear();
    images = null;
  }

  /**
   * While true, every record method drops its edit. CSSUndoableEdit sets it around a replay so the
   * replayed calls are not recorded again.
   */
  private boolean undoLocked = false;
  
  /**
    *  Locks the undo handling
    */
  public void lockUndo(){
    undoLocked = true;
  }

  /**
    *  Unlocks the undo handling
    */
  public void unlockUndo(){
    undoLocked = false;
  }
  
  private void recordRuleEdit(CSSRule rule, CSSMediaRule mediaRule, boolean inserted, int position) {
    // inserted tells the edit which way to go: undo removes an inserted rule and re-adds a removed
    // one. mediaRule and position say where to re-add it.
    if (!undoLocked && undoListener != null) {
      CSSUndoableEdit theEdit = new CSSUndoableEdit(rule, mediaRule, inserted, position);
      undoListener.undoableEditHappened(new UndoableEditEvent(this, theEdit));
    }
  }

  private void recordAttributeReplaceEdit(String attribute, String oldValue, String attributeText, CSSStyleDeclaration declaration, String oldName) {
    if (!undoLocked && undoListener != null) {
      if (oldName == null) {
          recordAttributeEdit(attribute, oldValue, attributeText, declaration);
      } else {
        // The compound holds the new-property edit first, then the removal of the old one.
        // CompoundEdit undoes in reverse order, so undo restores oldName and then removes the new
        // name; redo sets the new name and then removes the old one.
        AbstractUndoableEdit theEdit = new CSSUndoableEdit(oldName, oldValue, null, declaration);
        AbstractUndoableEdit theEdit2 = new CSSUndoableEdit(attribute, null, attributeText, declaration);
        CompoundEdit all = new CompoundEdit();
        all.addEdit(theEdit2);
        all.addEdit(theEdit);
        all.end();
        undoListener.undoableEditHappened(new UndoableEditEvent(this, all));
      }
    }
  }

  private void recordCssTextEdit(String oldText, String newText, CSSRule rule) {
    if (!undoLocked && undoListener != null) {
      // The parameters arrive already swapped by setCssText; see the note there for which field
      // holds which text.
      AbstractUndoableEdit theEdit = new CSSUndoableEdit(rule, oldText, newText);
      undoListener.undoableEditHappened(new UndoableEditEvent(this, theEdit));
    }
  }

  private void recordAttributeEdit(String attribute, String oldValue, String attributeText, CSSStyleDeclaration declaration) {
    if (!undoLocked && undoListener != null) {
      // A null oldValue marks a property that did not exist, so undo removes it; a null
      // attributeText marks a removal, so redo removes it again.
      AbstractUndoableEdit theEdit = new CSSUndoableEdit(attribute, oldValue, attributeText, declaration);
      undoListener.undoableEditHappened(new UndoableEditEvent(this, theEdit));
    }
  }

  /**
   * Holds one of three edit kinds, depending on which constructor built it: a rule text change, a
   * rule insertion or removal, or a property change. undo and redo tell them apart by which fields
   * are set.
   */
  public class CSSUndoableEdit extends AbstractUndoableEdit {
    private String attribute;
    private String oldValue;
    private String newValue;
    private CSSStyleDeclaration declaration;
    private CSSRule rule = null;
    private CSSMediaRule mediaRule = null;
    private boolean inserted;
    private int position = -1;
    private String oldText = null;
    private String newText = null;
    /**
     * Captured explicitly, so the replay code names the sheet it changes through the static
     * accessors.
     */
    private final EditableStyleSheet owner;

    CSSUndoableEdit(CSSRule rule, String oldText, String newText) {
      super();
      owner = EditableStyleSheet.this;
      this.rule = rule;
      this.oldText = oldText;
      this.newText = newText;
    }

    CSSUndoableEdit(CSSRule rule, CSSMediaRule mediaRule, boolean inserted, int position) {
      super();
      owner = EditableStyleSheet.this;
      this.rule = rule;
      this.mediaRule = mediaRule;
      this.inserted = inserted;
      this.position = position;
    }

    CSSUndoableEdit(String attribute, String oldValue, String newValue, CSSStyleDeclaration declaration) {
      super();
      owner = EditableStyleSheet.this;
      this.attribute = attribute;
      this.oldValue = oldValue;
      this.newValue = newValue;
      this.declaration = declaration;
    }

    public void undo() throws CannotUndoException {
      // super.undo checks that undo is allowed and throws CannotUndoException otherwise. The lock
      // is taken next, so the owner's methods replay the change without recording a new edit.
      super.undo();
      setUndoLocked(owner, true);
      if (rule != null && oldText != null && newText != null) {
        owner.setCssText(rule, newText);
        if (getUndoRedoListener(owner) != null) {
          getUndoRedoListener(owner).handleRule(rule, newText);
        }
      } else if (rule == null && declaration != null) {
        if (oldValue == null) {
          owner.removeAttribute(attribute, declaration);
        } else {
          owner.setAttribute(attribute, oldValue, declaration);
        }
        if (getUndoRedoListener(owner) != null) {
          getUndoRedoListener(owner).handleStyle(declaration.getParentRule(), null, attribute);
        }
      } else {
        // The structural kind: an inserted rule is removed, and a removed rule is re-added.
        applyEdit(inserted);
      }
      setUndoLocked(owner, false);
    }

    public void redo() throws CannotRedoException {
      // Mirrors undo, but the text kind is recognised by oldText alone, which holds the text after
      // the change.
      super.redo();
      setUndoLocked(owner, true);
      if (rule != null && oldText != null) {
        owner.setCssText(rule, oldText);
        if (getUndoRedoListener(owner) != null) {
          getUndoRedoListener(owner).handleRule(rule, oldText);
        }
      } else if (rule == null) {
        if (newValue == null) {
          owner.removeAttribute(attribute, declaration);
        } else {
          owner.setAttribute(attribute, newValue, declaration);
        }
        if (getUndoRedoListener(owner) != null) {
          getUndoRedoListener(owner).handleStyle(declaration.getParentRule(), null, attribute);
        }
      } else {
        // The flag is inverted relative to undo, so an insertion is redone by re-adding the rule.
        applyEdit(!inserted);
      }
      setUndoLocked(owner, false);
    }

    private void applyEdit(boolean doRemove) {
      CSSStyleDeclaration decl = null;
      // Removal goes through the type-specific removers, so the media, import and namespace
      // indexes stay in step with the sheet.
      if (doRemove) {
        if (rule instanceof CSSMediaRule) {
          // Removes by media text, so it takes the first top-level media rule with that text.
          owner.removeMedia(((CSSMediaRule) rule).getMedia().getMediaText());
        } else if (rule instanceof CSSImportRule) {
          owner.removeImportRule((CSSImportRule) rule);
        } else if (rule instanceof CSSNameSpaceRule) {
          owner.removeNamespaceRule((CSSNameSpaceRule) rule);
        } else {
          owner.removeCSSRule(rule);
        }
      } else {
        // Re-adding builds a new rule from the saved rule's text and stores it back in rule, so
        // the next undo or redo works on the live object. decl keeps the old declaration for the
        // listener.
        if (rule instanceof CSSStyleRule) {
          decl = ((CSSStyleRule) rule).getStyle();
          if (mediaRule == null) {
            rule = owner.addRule(rule.getCssText(), position);
          } else {
            rule = owner.addRuleInMedia(rule.getCssText(), mediaRule, position);
          }
        } else if (rule instanceof CSSMediaRule) {
          CSSMediaRule oldMedia = (CSSMediaRule) rule;
          // The media block is rebuilt empty and then refilled with the old children in their
          // original order, index j for child j.
          CSSMediaRule newMedia = (CSSMediaRule) owner.addMedia("@media " + oldMedia.getMedia().getMediaText());
          if (newMedia != null) {
            CSSRuleList children = oldMedia.getCssRules();
            for (int j = 0; j < children.getLength(); j++) {
              owner.addRuleInMedia(children.item(j).getCssText(), newMedia, j);
            }
          }
          rule = newMedia;
        } else if (rule instanceof CSSCharsetRule) {
          rule = owner.addCharsetRule(rule.getCssText());
        } else if (rule instanceof CSSCommentRule) {
          if (mediaRule != null) {
            rule = owner.addCommentRuleInMedia(rule.getCssText(), mediaRule, position);
          } else {
            rule = owner.addCommentRule(rule.getCssText(), position);
          }
        } else if (rule instanceof CSSImportRule) {
          // Imports and namespaces go back at the end of their own block, not at the recorded
          // position.
          rule = owner.addImportRule(rule.getCssText());
        } else if (rule instanceof CSSNameSpaceRule) {
          rule = owner.addNamespaceRule(rule.getCssText());
        } else
            if (position != -1) {
          rule = owner.addRule(rule.getCssText(), position);
        } else {
          rule = owner.addAtRule(rule.getCssText());
        }
      }
      if (getUndoRedoListener(owner) != null) {
        // The handler gets the rule now in the sheet, or the re-added one, plus the previous
        // declaration of a re-added style rule.
        getUndoRedoListener(owner).handleStyle(rule, decl, null);
      }
    }

    public CSSStyleDeclaration getDeclaration() {
      return declaration;
    }

    public void setDeclaration(CSSStyleDeclaration declaration) {
      this.declaration = declaration;
    }
  }

  /**
   * Receives every recorded edit; while it is null, no edits are created at all.
   */
  private UndoableEditListener undoListener = null;
  /**
   * Told after each undo or redo so that views can refresh the changed rule or property.
   */
  private StyleRuleHandler undoRedoListener = null;

  public void setUndoableEditListener(UndoableEditListener undoListener) {
    this.undoListener = undoListener;
  }

  public void setUndoRedoPerformedListener(StyleRuleHandler listener) {
    undoRedoListener = listener;
  }

  /** Proxy methods */

  static boolean setUndoLocked(EditableStyleSheet fm, boolean newVal) {
      fm.undoLocked = newVal;
      return newVal;
  }

  static StyleRuleHandler getUndoRedoListener(EditableStyleSheet fm) {
      return fm.undoRedoListener;
  }
}
