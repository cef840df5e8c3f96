/*
 * Keeps filters by name and fills them by SAX-parsing a filter description found through the given
 * resources. FiltersParser tracks the open filter and the open rule. A filter tag selects or
 * creates the named Filter. An elements or attributes tag inside it creates a rule and adds it to
 * that filter at once. The text gathered before the rule's end tag is split on whitespace into the
 * rule's patterns. Parse errors are printed to standard error, not thrown.
 */
package com.zalbenix.text.dialogs.filter;

import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class FilterRegistry {
  Hashtable filters = new Hashtable();
  String filterFile;
  
  public FilterRegistry() { }
  
  public Filter getFilter(String filterName) {
    return (Filter)filters.get(filterName);
  }
  
  public Enumeration getFilters() {
    return filters.elements();
  }
  
  /**
   * @param filterFile name of the file to parse, from within resources 
   */
  public void load(ResourcesSource resources, String filterFile) {
    this.filterFile = filterFile;
    try {
      new FiltersParser().parse(resources, filterFile);
    } catch (Exception ex) {
      System.err.println("Exception while loading filters: " + ex);
      ex.printStackTrace();
    }
  }

  static void log(String message) {
  }

  public class FiltersParser extends DefaultHandler {
    Filter currentFilter;
    AbstractContext currentContext;
    StringBuffer currentText = new StringBuffer();

    public void startElement(String uri, String localName, String n, Attributes a) {
      log("startElement uri=" + uri + ", localName=" + localName + ", name=" + n);
      if ("filter".equals(n)) {
        String name = a.getValue("name");
        // An existing Filter of the same name is reused, so repeated filter tags, or repeated
        // loads, add rules to it rather than replace it.
        currentFilter = (Filter)filters.get(name);
        if (currentFilter == null) {
          currentFilter = new Filter(name);
          filters.put(name, currentFilter);
        }
      } else if ("elements".equals(n) && currentFilter != null) {
        currentContext = createElementsContext(
            a.getValue("position"),
            a.getValue("name"),
            a.getValue("color"),
            a.getValue("display"));
        // The rule is added before its patterns are read; endElement fills them in later.
        currentFilter.addContext(currentContext);
      } else if ("attributes".equals(n) && currentFilter != null) {
        currentContext = createAttributesContext(
            a.getValue("element"),
            a.getValue("display"));
        currentFilter.addContext(currentContext);
      }
    }
    
    public void endElement(String uri, String localName, String n) {
      log("endElement uri=" + uri + ", localName=" + localName + ", name=" + n);
      if ("filter".equals(n))
        currentFilter = null;
      // Example: the text "para title\n note" gives the patterns para, title and note, because
      // StringTokenizer splits on spaces, tabs and line breaks.
      if ("elements".equals(n) || "attributes".equals(n)) {
        if (currentContext != null) {
          StringTokenizer tokenizer = new StringTokenizer(currentText.toString());
          while (tokenizer.hasMoreTokens())
            currentContext.addPattern(tokenizer.nextToken());
        }
        // Clearing the buffer and the open rule keeps this text from being added to the next rule.
        currentText.setLength(0);
        currentContext = null;
      }
    }
    
    public void characters(char[] ch, int start, int length) throws SAXException {
      if (currentContext == null)
        return;
      // SAX may deliver one run of text in several chunks, so the text is appended until the end
      // tag.
      currentText.append(ch, start, length);
    }

    protected ElementsContext createElementsContext(String position, String name, String color, String display) {
      ElementsContext rv = new ElementsContext();
      // A missing or unknown position leaves the rule at UNSPECIFIED, which matches any position.
      if ("in".equals(position)) {
        rv.setPosition(ElementsContext.Position.IN);
      } else if ("before".equals(position)) {
        rv.setPosition(ElementsContext.Position.BEFORE); 
      } else if ("after".equals(position)) {
        rv.setPosition(ElementsContext.Position.AFTER);
      } else if ("inline".equals(position)) {
        rv.setPosition(ElementsContext.Position.INLINE);
      } else if ("replace".equals(position)) {
        rv.setPosition(ElementsContext.Position.REPLACE);
      } else if ("convert".equals(position)) {
        rv.setPosition(ElementsContext.Position.CONVERT);
      }
      // A non-empty color wins over display="none". With neither, the action stays UNSPECIFIED,
      // and ElementStyler passes the rule over.
      if (color != null && color.length() > 0) {
        rv.setAction(AbstractContext.Action.COLORS);
        rv.setColor(Encodings2.decodeColor(color));
      } else if ("none".equals(display)) {
        rv.setAction(AbstractContext.Action.HIDES);
      }
      // A missing or empty name leaves the element name null, which matches any element.
      if (name != null && name.length() > 0)
        rv.setElementName(name);
      return rv;
    }

    protected AttributesContext createAttributesContext(String element, String display) {
      AttributesContext rv = new AttributesContext();
      // This is set even when null; a null element name makes the rule apply to every element.
      rv.setElementName(element);
      if ("none".equals(display)) {
        rv.setAction(AbstractContext.Action.HIDES);
      }
      return rv;
    }

    /**
     * @param filterFile name of the file to parse, from within resources 
     */
    public void parse (ResourcesSource resources, String filterFile) {
      try {
        SAXParser parser = new SAXParser();
         
        // Neither validation nor DTD grammar loading is done while parsing the filter file.
        parser.setFeature("http://xml.org/sax/features/validation", false); 
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
        parser.setContentHandler(this);
        
        EntityBroker broker = EntityBroker.createBroker(resources, null, null, null, null);
        // The file name is resolved as a system id through a broker built on the resources. A null
        // result stops loading with a message.
        InputSource source = broker.resolveEntity(null, filterFile);
        if (source == null) {
          System.err.println("Could not resolve filters.");
          return;
        } 
        
        parser.parse(source); 
        parser.setDocumentHandler(null);
      } catch (SAXParseException e) { 
        e.printStackTrace(System.err);
      } catch (SAXException e) { 
        // When the SAXException wraps another exception, the wrapped one's stack trace is printed,
        // because it holds the cause.
        if (e.getException() != null)
          e.getException().printStackTrace(System.err);
        else
          e.printStackTrace(System.err);
      } catch (Exception e) { 
        e.printStackTrace(System.err);
      } 
    }
  }
}
