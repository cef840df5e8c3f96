/*
 * Replays an EditorDocument's element tree as SAX events. generateSAXEvents calls visitDocument,
 * which wraps the walk in startDocument and endDocument and sends a DTD block when the grammar
 * type is DTD. visitXMLElement then sends each node to the tag, text, entity,
 * processing-instruction or comment visitor, recursing into children. Subclasses supply namespace
 * declarations, attributes and DTD content through the abstract methods, and tag visiting keeps
 * namespaceSupport and saxAttributes in step with them. Handlers start as one DefaultHandler2,
 * which ignores events, and can be replaced through the setters or the SAX property methods.
 */
package com.zalbenix.xml;

import com.zalbenix.share.xml.SAXDriver;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.LabelledOffset;
import com.zalbenix.text.SystemIdentified;
import com.zalbenix.text.XmlDocumentSource;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.utils.CharArraySegment;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.text.BadLocationException;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.DefaultHandler2;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.NamespaceSupport;

public abstract class SaxEventGenerator implements SAXDriver
{
  public final static boolean DEBUG = false;


  /*-------------------------------------------------------------------------
  | member variables                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  // SAX2: We use DefaultHandler2 as the default handler, which already
  // implements the SAX2 extensions and thus saves us from some work.
  //
  private Hashtable extraFeatures;
  /**
   * Both tables are created on first use with room for 5. They hold ids that have no fixed answer
   * here: features map to Boolean values, properties to the object set.
   */
  private Hashtable extraProperties;

  /** Object providing -all- handler interfaces. */
  protected final DefaultHandler2 base = new DefaultHandler2();

  // All the interface handlers cached in separate fields
  //
  protected ContentHandler contentHandler = base;
  /**
   * Each handler starts as base. setProperty with null restores base for the declaration and
   * lexical handlers, while the plain setters store whatever they receive, null included.
   */
  protected LexicalHandler lexicalHandler = base;
  protected DeclHandler  declHandler = base;
  protected DTDHandler dtdHandler = base;

  /**
   * One list, refilled by collectSAXAttributes for each element just before startElement and
   * reused for every element, so a handler must copy attributes during startElement to keep them.
   */
  protected AttributesImpl saxAttributes = new AttributesImpl();

  // Temporary attribute to build NamespaceSupport
  //
  protected NamespaceSupport namespaceSupport = new NamespaceSupport();

  /**
   * Reported and changed only through the namespaces and namespace-prefixes features in this
   * class.
   */
  protected boolean namespaces = true; // default
  protected boolean namespacePrefixes = false; // default

  /**
   * Set once by the constructor; when it is null, generateSAXEvents sends no events at all, not
   * even startDocument.
   */
  EditorDocument document;



  /*-------------------------------------------------------------------------
  | constructor                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public SaxEventGenerator (EditorDocument doc)
  {
    this.document = doc;
  }

  
  /*-------------------------------------------------------------------------
  | abstract methods                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  protected abstract void collectNamespaceDeclarations (XmlEditorModel xmlNode);
  /**
   * visitXMLTagElement calls collectNamespaceDeclarations right after pushing a namespace context
   * and before prefix mappings are sent, then collectSAXAttributes before startElement.
   * deliverDTDEvents runs between startDTD and endDTD and may use deliverNotationDeclEvent and
   * deliverEntityDeclEvent.
   */
  protected abstract void collectSAXAttributes (XmlEditorModel xmlNode);
  protected abstract void deliverDTDEvents (EditorDocument document) throws SAXException;

  /*==========================================================================
  |                                                                          |
  |  SAXDriver Interface Methods                                             |
  |                                                                          |
  o=========================================================================*/
  /*-------------------------------------------------------------------------
  | setContentHandler                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public void setContentHandler (ContentHandler handler)
  {
    // Unlike setProperty, these setters do not fall back to base when given null.
    contentHandler = handler;
  }

  /*-------------------------------------------------------------------------
  | setDeclHandler                                                             
  |                                                                      
  o-----------------------------------------------------------------------*/
  public void setDeclHandler (DeclHandler handler)
  {
    declHandler = handler;
  }


  /*-------------------------------------------------------------------------
  | setDTDHandler                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public void setDTDHandler (DTDHandler handler)
  {
    dtdHandler = handler;
  }

  /*-------------------------------------------------------------------------
  | setLexicalHandler                                                          
  |                                                                      
  o-----------------------------------------------------------------------*/
  public void setLexicalHandler (LexicalHandler handler)
  {
    lexicalHandler = handler;
  }
  

  /*-------------------------------------------------------------------------
  | generateSAXEvents                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public void generateSAXEvents () throws SAXException
  {
    if (document == null)
      return;

    visitDocument(document);
  }


  /*-------------------------------------------------------------------------
  | visitDocument                                                             
  |                                                                      
  o-----------------------------------------------------------------------*/
  protected void visitDocument (EditorDocument document) throws SAXException
  {
    try 
    {    
      // endDocument sits in finally, so it is sent even when the walk throws, including when
      // startDocument itself fails.
      contentHandler.startDocument();

      // The DTD block is sent only for a DTD grammar, always as startDTD, the subclass's
      // declarations, then endDTD. If deliverDTDEvents throws, endDTD is skipped but endDocument
      // still follows.
      if (document.getXmlParser().getGrammarType() == ElementGrammar.XMLGRAMMAR_DTD)
      {
        ElementGrammar parser = document.getXmlParser();
        
        lexicalHandler.startDTD(parser.getName(),
                                parser.getPublicId(), 
                                parser.getSystemId());

        deliverDTDEvents(document);

        lexicalHandler.endDTD();
      }

      // Only the root is visited directly; everything below it is reached by recursion.
      visitXMLElement(document.getXmlRoot());
    }
    finally
    {
      contentHandler.endDocument();
    }
  }

  /*-------------------------------------------------------------------------
  | visitXMLElement                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  protected void visitXMLElement (XmlElement xmlNode) throws SAXException
  {
    // Dispatches on the number getLineNumber returns: 1 and 3 go to tags, 2 to text, 4 to
    // entities, 5 to processing instructions and 7 to comments. Any other value sends no event,
    // and that node's children are not visited. Each cast must match the node's runtime type, or a
    // ClassCastException ends the walk.
    switch (xmlNode.getLineNumber())
    {
      case 1: 
      case 3:
        visitXMLTagElement((XmlEditorModel) xmlNode);
        break;

      case 2:
        visitXMLTextElement((EditableElement) xmlNode);
        break;

      case 4:
        visitXMLEntityElement((XmlDocumentSource) xmlNode);
        break;
 
      case 5:
        visitXMLPIElement((SystemIdentified) xmlNode);
        break;

      case 7:
        visitXMLCommentElement((LabelledOffset) xmlNode);
        break;
    }
  }

  /*-------------------------------------------------------------------------
  | visitXMLEntityElement                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  protected void visitXMLEntityElement (XmlDocumentSource xmlEntity) throws SAXException
  {
    // startEntity and endEntity, both under the entity's name, wrap the events of its children. An
    // exception from a child leaves endEntity unsent.
    lexicalHandler.startEntity(xmlEntity.getName());

    Enumeration children = xmlEntity.elements();
    while (children.hasMoreElements())
    {
      XmlElement childNode = (XmlElement) children.nextElement();
      visitXMLElement(childNode);
    }

    lexicalHandler.endEntity(xmlEntity.getName());
  }

  /*-------------------------------------------------------------------------
  | visitXMLPIElement                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  protected void visitXMLPIElement (SystemIdentified ident) throws SAXException
  {
    // SAX takes the target first and the data second; here they are filled from the node's
    // getSystemId and getPublicId.
    contentHandler.processingInstruction(ident.getSystemId(),
                                         ident.getPublicId());
  }

  /*-------------------------------------------------------------------------
  | visitXMLCommentElement                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  protected void visitXMLCommentElement (LabelledOffset commentNode) throws SAXException
  {
    try
    {
      // The text is read straight from the node's document between its offsets each time, not from
      // a stored copy.
      CharArraySegment comment = new CharArraySegment();

      int offset = commentNode.getStartOffset();
      // end is an index one before the element's exclusive end offset.
      // For offsets 10 to 20, 9 characters (10 to 18) are read.
      int end = commentNode.getEndOffset() - 1;
    
      commentNode.getDocument().getText(offset, end-offset, comment);
    
      // The segment's array, offset and count are passed on as they are, where the text visitor
      // copies into a new array.
      lexicalHandler.comment(comment.array, comment.offset, comment.count);
    }
    catch (BadLocationException ex)
    {
      // Wrapping lets a bad offset end the walk with the SAXException the method declares.
      throw new SAXException(ex);
    }
  }

  /*-------------------------------------------------------------------------
  | visitXMLTextElement                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  protected void visitXMLTextElement (EditableElement textNode) throws SAXException
  {
    // isRemovable decides whether the text is wrapped in startCDATA and endCDATA. If reading
    // fails, the exception leaves before endCDATA is sent.
    if (textNode.isRemovable())
      lexicalHandler.startCDATA();

    try
    {
      CharArraySegment text = new CharArraySegment();

      int offset = textNode.getStartOffset();
      // As in the comment visitor, the last offset is left off: start 5 and end 12 give end 11 and
      // a length of 6, so characters 5 to 10 are read.
      int end = textNode.getEndOffset() - 1;

      textNode.getDocument().getText(offset, end-offset, text);

      // The copy has exactly the read length, so characters goes out with start 0 and the array's
      // full length.
      char[] characters = text.toCharArray();

      contentHandler.characters(characters, 0, characters.length);
    }
    catch (BadLocationException ex)
    {
      throw new SAXException(ex);
    }


    if (textNode.isRemovable())
      lexicalHandler.endCDATA();
  }


  /*-------------------------------------------------------------------------
  | generateStartPrefixMapping
  |                                                          
  o-----------------------------------------------------------------------*/
  protected void generateStartPrefixMapping () throws SAXException
  {
    // getDeclaredPrefixes lists only prefixes declared in the current context, that is, by the
    // element being visited; a default namespace appears as the empty string.
    Enumeration prefixes = namespaceSupport.getDeclaredPrefixes();

    while (prefixes.hasMoreElements())
    {
      String prefix = (String) prefixes.nextElement();
      String uri = namespaceSupport.getURI(prefix);

      contentHandler.startPrefixMapping(prefix, uri);
    }
  }

  /*-------------------------------------------------------------------------
  | generateEndPrefixMapping
  |                                                                    
  o-----------------------------------------------------------------------*/
  protected void generateEndPrefixMapping () throws SAXException
  {
    // Reads the same context as generateStartPrefixMapping, so it must run before popContext, or
    // it would report the parent's declarations instead.
    Enumeration prefixes = namespaceSupport.getDeclaredPrefixes();

    while (prefixes.hasMoreElements())
    {
      String prefix = (String) prefixes.nextElement();

      contentHandler.endPrefixMapping(prefix);
    }
  }

  /*-------------------------------------------------------------------------
  | getElementNames                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  protected void getElementNames (XmlEditorModel xmlNode, String[] names)
  {
    // With false (an element name), processName fills names with URI, local name and qualified
    // name. For an undeclared prefix it returns null without filling, so the three entries stay
    // null.
    namespaceSupport.processName(xmlNode.getName(),
                                 names, false);
  }

  
  /*-------------------------------------------------------------------------
  | visitXMLTagElement                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  protected void visitXMLTagElement (XmlEditorModel xmlNode) throws SAXException
  {
    // The context is pushed before the subclass declares prefixes, so the declarations belong to
    // this element alone and popContext at the end discards them.
    namespaceSupport.pushContext();

    collectNamespaceDeclarations(xmlNode);
    // SAX requires startPrefixMapping before the startElement it belongs to and endPrefixMapping
    // after the matching endElement; the order of calls in this method keeps that rule.
    generateStartPrefixMapping();

    // Attributes are collected after the declarations, so this element's own prefixes are already
    // in namespaceSupport when collectSAXAttributes runs.
    collectSAXAttributes(xmlNode);

    // Fill name with right vals
    //
    String[] names = new String[3];
    // names[0] is the namespace URI, names[1] the local name and names[2] the qualified name, the
    // order startElement and endElement take them.
    getElementNames(xmlNode, names);

    contentHandler.startElement(names[0],names[1], names[2], saxAttributes);

    Enumeration children = xmlNode.elements();
    while (children.hasMoreElements())
    {
      XmlElement childNode = (XmlElement) children.nextElement();
      // Each child tag pushes and pops its own context, so when the loop ends namespaceSupport is
      // back at this element's context and the end mappings below read this element's
      // declarations.
      visitXMLElement(childNode);
    }

    contentHandler.endElement(names[0],names[1],names[2]);

    generateEndPrefixMapping();

    namespaceSupport.popContext();
  }


  /*-------------------------------------------------------------------------
  | deliverNotationDeclEvent                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  protected void deliverNotationDeclEvent (NotationDecl notationDecl) throws SAXException
  {
    // Passes the notation's name and both ids straight to dtdHandler; when a subclass calls it
    // from deliverDTDEvents, it runs inside the startDTD and endDTD block.
    dtdHandler.notationDecl(notationDecl.getNodeName(),
                            notationDecl.getPublicId(),
                            notationDecl.getSystemId());
  }

  /*-------------------------------------------------------------------------
  | deliverEntityDeclEvent                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  protected void deliverEntityDeclEvent (StreamableEntityDecl entity) throws SAXException
  {
    // The unparsed test comes first, so an unparsed entity goes only to dtdHandler, whatever
    // isExternal reports. Other external entities go to declHandler with their ids, and internal
    // ones with their value.
    if (entity.isUnparsedEntity())
    {
      dtdHandler.unparsedEntityDecl(entity.getNodeName(),
                                    entity.getPublicId(),
                                    entity.getSystemId(),
                                    entity.getNotationName());
    }
    else if (entity.isExternal())
    {
      declHandler.externalEntityDecl(entity.getNodeName(),
                                     entity.getPublicId(),
                                     entity.getSystemId());
    }
    else
    {
      declHandler.internalEntityDecl(entity.getNodeName(),
                                     entity.getValue());
    }
  }

  
  
  
  /*==========================================================================
  |                                                                          |
  |  Configurable SAX                                                        |
  |                                                                          |
  o=========================================================================*/


  /*-------------------------------------------------------------------------
  | getFeature                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public boolean getFeature (String featureId)
      throws SAXNotRecognizedException
  {
    // features
    if("http://xml.org/sax/features/validation".equals(featureId))
      return false;

    else if("http://xml.org/sax/features/external-general-entities".equals(featureId))
      return true;

    else if("http://xml.org/sax/features/external-parameter-entities".equals(featureId))
      return false;

    else if("http://xml.org/sax/features/string-interning".equals(featureId))
      return true;

    else if("http://xml.org/sax/features/is-standalone".equals(featureId))
      return false;

    else if("http://xml.org/sax/features/lexical-handler/parameter-entities".equals(featureId))
      return false;

    else if("http://xml.org/sax/features/resolve-dtd-uris".equals(featureId))
      return false;

    // SAX2
    //
    else if ("http://xml.org/sax/features/use-attributes2".equals(featureId))
      return false;

    else if ("http://xml.org/sax/features/use-locator2".equals(featureId))
      return false;

    else if ("http://xml.org/sax/features/use-entity-resolver2".equals(featureId))
      return false;

    // Namespaces
    //
    else if ("http://xml.org/sax/features/namespace-prefixes".equals(featureId))
      return namespacePrefixes;

    else if ("http://xml.org/sax/features/namespaces".equals(featureId))
      return namespaces;

    else if ("http://xml.org/sax/features/xmlns-uris".equals(featureId))
      return true;

    // Other features.
    //
    else if (extraFeatures != null && extraFeatures.containsKey(featureId))
    {
      // Reached only for ids stored by setFeature, which always stores a Boolean.
      Boolean state = (Boolean) extraFeatures.get(featureId);
      return state.booleanValue();
    }

    // Any id that is neither fixed above nor stored as an extra is rejected; setFeature relies on
    // this exception to detect new ids.
    throw new SAXNotRecognizedException(featureId);
  }


  /*-------------------------------------------------------------------------
  | getProperty                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public Object getProperty (String propertyId)
      throws SAXNotRecognizedException
  {
    // properties
    //
    if ("http://xml.org/sax/properties/declaration-handler".equals(propertyId))
      return declHandler;

    else if ("http://xml.org/sax/properties/lexical-handler".equals(propertyId))
      return lexicalHandler;


    // Other properties
    //
    else if (extraProperties != null && extraProperties.containsKey(propertyId))
      return extraProperties.get(propertyId);

    // setProperty calls this first, and an unknown id reaching this throw is what makes
    // setProperty store it as a new extra property.
    throw new SAXNotRecognizedException(propertyId);
  }


  /*-------------------------------------------------------------------------
  | setFeature                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public void setFeature (String featureId, boolean state)
          throws SAXNotRecognizedException, SAXNotSupportedException
  {
    // The two namespace flags accept either value. Other built-in features accept only their fixed
    // answer: setFeature(validation, true) compares against false and throws
    // SAXNotSupportedException, since validation is not an extra feature. An id getFeature does
    // not know throws SAXNotRecognizedException inside this try; the catch keeps it, so
    // setFeature("urn:x:f", true) stores TRUE under that id.
    try
    {
      // features
      //
      if ("http://xml.org/sax/features/namespace-prefixes".equals(featureId))
      {
        namespacePrefixes = state;
        return;
      }

      if ("http://xml.org/sax/features/namespaces".equals(featureId))
      {
        namespaces = state;
        return;
      }

      // Unchanged state
      //
      if (state == getFeature(featureId))
        return;

      // Only extra features may change state
      //
      if (extraFeatures == null || !extraFeatures.containsKey(featureId))
        throw new SAXNotSupportedException(featureId);
    }
    catch (SAXNotRecognizedException ex)
    {
      // Unknown features are stored as extra features
      if (extraFeatures == null)
        extraFeatures = new Hashtable(5);
    }

    // Reached after the catch for a new id, or when an existing extra feature changes value;
    // setting an extra feature to its current value returns earlier without writing.
    extraFeatures.put(featureId,
      state ? Boolean.TRUE : Boolean.FALSE);
  }


  /*-------------------------------------------------------------------------
  | setProperty                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public void setProperty (String propertyId, Object state)
      throws SAXNotRecognizedException, SAXNotSupportedException
  {
    try
    {
      // Used only as a recognition test, with the result ignored: an unknown id throws into the
      // catch below, which records it as a new extra property.
      getProperty(propertyId);

      // properties
      //
      if ("http://xml.org/sax/properties/declaration-handler".equals(propertyId))
      {
        // Null puts base back; any other value must implement DeclHandler, or
        // SAXNotSupportedException is thrown.
        if (state == null)
        {
          declHandler = base;
          return;
        }

        if (!(state instanceof DeclHandler))
          throw new SAXNotSupportedException(propertyId);

        declHandler = (DeclHandler)state;
        return;
      }

      if ("http://xml.org/sax/properties/lexical-handler".equals(propertyId)
              || "http://xml.org/sax/handlers/LexicalHandler".equals(propertyId))
      {
        // Same rule as for the declaration handler: null restores base, and any other value must
        // implement LexicalHandler.
        if (state == null)
        {
          lexicalHandler = base;
          return;
        }

        if (!(state instanceof LexicalHandler))
          throw new SAXNotSupportedException(propertyId);

        lexicalHandler = (LexicalHandler)state;
        return;
      }

      // Other properties
      //
      if (extraProperties == null || !extraProperties.containsKey(propertyId))
        throw new SAXNotSupportedException(propertyId);
    }
    catch (SAXNotRecognizedException ex)
    {
      // Unknown properties are stored as extra properties
      if (extraProperties == null)
        extraProperties = new Hashtable(5);
    }

    // Adds new ids and replaces the values of known extras. Hashtable rejects a null value with
    // NullPointerException, so null cannot be stored for an extra property.
    extraProperties.put(propertyId,state);
  }

}
