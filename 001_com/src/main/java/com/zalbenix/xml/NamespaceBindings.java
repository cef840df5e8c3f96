/*
 * Holds the namespace bindings and schema locations found on an XML element. It keeps a list of
 * NamespaceInfo (URI, prefix, undeclared flag), a list of LocationInfo (namespace, schema
 * location) and the current default namespace. processAttribute reads xmlns and xsi attributes
 * from a DOM node, consults NodeUtils for what the XmlElement already knows, then adds or updates
 * entries here or on the root element's bindings. Both lists are kept sorted by namespace through
 * namespaceComparator, so lookups by URI can binary search using the shared searchKey; lookup by
 * prefix scans linearly.
 */
package com.zalbenix.xml;

import com.zalbenix.text.NodeUtils;
import com.zalbenix.text.XmlElement;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.Enumerations;
import com.zalbenix.utils.ObjectComparator;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.impl.xs.SchemaSymbols;
import org.w3c.dom.Attr;

public class NamespaceBindings
{
  /**
   * Entries go in through addNamespace, or in copied order through clone, which keeps the URI
   * order the binary searches depend on. The list is null until the first add and again after the
   * last removal.
   */
  private Vector namespaces;
  /**
   * Ordered and managed the same way as namespaces, but keyed by each LocationInfo's namespace.
   */
  private Vector locations;
  /**
   * Set only by setCurrentNamespace, which processAttribute calls for a default-namespace
   * declaration; null until then.
   */
  private NamespaceInfo currentNamespace;

  
  /*-------------------------------------------------------------------------
  | constructor                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public NamespaceBindings ()
  {
  }

  /**
   * Shared base so one comparator can order both info types by namespace. The constructor and
   * setNamespace turn a null namespace into the empty string.
   */
  public abstract static class NamespaceKeyedInfo
  {
    String namespace = "";

    NamespaceKeyedInfo (String namespace)
    {
      if (namespace != null)
        this.namespace = namespace;
    }

    public String getNamespace ()
    {
      return namespace;
    }

    public void setNamespace (String namespace)
    {
      if (namespace == null)
        this.namespace = "";
      else
        this.namespace = namespace;
    }
  }

  /*==========================================================================
  |                                                                          |
  |  nameSpaceInfo                                                           |
  |                                                                          |
  o=========================================================================*/
  public static class NamespaceInfo extends NamespaceKeyedInfo
  {
    boolean undeclared = false;
    /**
     * Unlike namespace, a null prefix is stored as given; processAttribute creates
     * default-namespace entries with a null prefix.
     */
    String prefix = "";

    public NamespaceInfo (String namespaceName, String prefixName)
    {
      super(namespaceName);
      this.prefix = prefixName;
    }
  
    public String getPrefix ()
    {
      return prefix;
    }

    public void setPrefix (String prefix)
    {
      this.prefix = prefix;
    }

    public boolean isUndeclared ()
    {
      return undeclared;
    }

    public void undeclare ()
    {
      undeclared = true;
      prefix = "";
      namespace = "";
    }

    /**
     * Builds a new object through the constructor and copies the undeclared flag by hand, because
     * the constructor always starts it at false.
     */
    public Object clone ()
    {
      NamespaceInfo info = new NamespaceInfo(namespace, prefix);
      info.undeclared = undeclared;
      return info;
    }

    public String toString ()
    {
      return "[NamespaceInfo"
      + " namespace=" + namespace
      + ", prefix=" + prefix + "]";
    }
  }

  /*==========================================================================
  |                                                                          |
  |  locationInfo                                                            |
  |                                                                          |
  o=========================================================================*/
  public static class LocationInfo extends NamespaceKeyedInfo
  {
    String location;
    
    /**
     * A namespace of "" marks a schema with no target namespace, which is how processAttribute
     * stores noNamespaceSchemaLocation.
     */
    public LocationInfo (String namespace, String location)
    {
      super(namespace);
      this.location = location;
    }

    public String getLocation ()
    {
      return location;
    }

    public Object clone ()
    {
      return new LocationInfo(namespace, location);
    }

    public String toString ()
    {
      return "[LocationInfo"
      + " namespace=" + namespace
      + ", location=" + location + "]";
    }
  }
  
  /*-------------------------------------------------------------------------
  | addNamespace                                                             
  |                                                                      
  o-----------------------------------------------------------------------*/
  public void addNamespace (NamespaceInfo namespace)
  {
    // Inserts where insertionIndex finds the URI's place, keeping the list ordered. Nothing checks
    // for an existing entry with the same URI, so one URI can get a second entry.
    if (namespaces == null)
      namespaces = new Vector();

    int idx = Encodings2.insertionIndex(namespaces, namespace, namespaceComparator);

    namespaces.insertElementAt(namespace, idx);
  }

  /*-------------------------------------------------------------------------
  | setCurrentNamespace                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public void setCurrentNamespace (NamespaceInfo namespace)
  {
    // contains uses equals, which NamespaceInfo does not override, so this tests for this very
    // object; a different object with the same URI is added as a further entry.
    if (namespaces == null || !namespaces.contains(namespace))
      addNamespace(namespace);

    currentNamespace = namespace;
  }

  /*-------------------------------------------------------------------------
  | getCurrentNamespace                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public NamespaceInfo getCurrentNamespace ()
  {
    return currentNamespace;
  }

  /*-------------------------------------------------------------------------
  | isCurrentUndeclared                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public boolean isCurrentUndeclared ()
  {
    return currentNamespace != null && currentNamespace.isUndeclared();
  }

  /*-------------------------------------------------------------------------
  | removeNamespace
  |                                                                    
  o-----------------------------------------------------------------------*/
  public void removeNamespace (NamespaceInfo namespace)
  {
    // Matches by URI alone through searchKey, so the entry removed is any one with the argument's
    // namespace, not necessarily the argument itself. The list must already exist; unlike the find
    // methods, this one does not check for null.
    searchKey.namespace = namespace.namespace;
    int idx = Encodings2.binarySearch(namespaces, searchKey, namespaceComparator);

    if (idx != -1)
      namespaces.removeElementAt(idx);

    // Returning the list to null keeps the rule that an empty set of bindings is represented by
    // null, which the lookups and getNamespaces test for.
    if (namespaces.size() == 0)
      namespaces = null;
  }


  /*-------------------------------------------------------------------------
  | findNamespaceByUri                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public NamespaceInfo findNamespaceByUri (String uri)
  {
    if (namespaces == null)
      return null;

    // searchKey is one object reused by every lookup on this instance, so its namespace field is
    // overwritten here before each search.
    searchKey.namespace = uri;
    int idx = Encodings2.binarySearch(namespaces, searchKey, namespaceComparator);

    if (idx != -1)
      return (NamespaceInfo) namespaces.elementAt(idx);

    return null;
  }

  /*-------------------------------------------------------------------------
  | findNamespaceByPrefix                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public NamespaceInfo findNamespaceByPrefix (String prefix)
  {
    if (namespaces == null)
      return null;

    // The list is ordered by URI, not prefix, so entries are compared one by one and the first
    // match in URI order wins. A null prefix matches only an entry whose prefix is null, such as
    // one made for a default namespace, while "" does not match it.
    searchKey.prefix = prefix;
    for (int idx = 0; idx < namespaces.size(); ++idx)
      if (prefixComparator.compare(namespaces.elementAt(idx), searchKey) == 0)
        return (NamespaceInfo) namespaces.elementAt(idx);

    return null;
  }



  /*-------------------------------------------------------------------------
  | getNamespaces                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public Enumeration getNamespaces ()
  {
    // Enumerates the live list in URI order, or a shared empty enumeration when nothing has been
    // added.
    if (namespaces == null)
      return Enumerations.EMPTY;

    return namespaces.elements();
  }

  /*-------------------------------------------------------------------------
  | isReservedPrefix         
  |  Check whether the prefix name is one of the reserved prefixes                                                           
  o-----------------------------------------------------------------------*/
  public static boolean isReservedPrefix (String prefixName)
  {
    // Exact, case-sensitive match; null gives false.
    return "xsi".equals(prefixName)
        || "xsd".equals(prefixName)
        || "xmlns".equals(prefixName)
        || "xml".equals(prefixName);
  }


  /*-------------------------------------------------------------------------
  | declareXsiNamespace                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public void declareXsiNamespace ()
  {
    // Adds a fresh xsi entry on each call, without looking for one already present.
    addNamespace(new NamespaceInfo("http://www.w3.org/2001/XMLSchema-instance", "xsi"));
  }

  /*-------------------------------------------------------------------------
  | processAttribute                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public boolean processAttribute (Attr attr, XmlElement xmlNode)
  {
    // The result is true after a namespace entry was added or rebound, or after a schemaLocation
    // pair was stored. Storing a noNamespaceSchemaLocation leaves it false.
    boolean refresh = false;

    if ("http://www.w3.org/2000/xmlns/".equals(attr.getNamespaceURI()))
    {
      // For xmlns:p="uri", DOM reports prefix xmlns, local name p and value uri. A null or empty
      // prefix is the default form xmlns="uri", handled in the else branch.
      if (attr.getPrefix() != null && !"".equals(attr.getPrefix()))
      {
        // Nothing to do when the namespace is already bound to this prefix
        //
        NamespaceInfo namespace = NodeUtils.lookupNamespaceInfo(xmlNode, attr.getValue());
        // The check asks NodeUtils about the element, not this object's list; if that already
        // pairs this URI with this prefix, nothing changes and false is returned.
        if (namespace != null && stringsEqual(namespace.getPrefix(), attr.getLocalName()))
          return refresh;

        // Otherwise an entry here for the URI is reused with its prefix replaced, or a new one is
        // added. For example, xmlns:b="urn:x" when this list holds urn:x under prefix a leaves one
        // entry, urn:x with prefix b.
        NamespaceInfo namespace2 = findNamespaceByUri(attr.getValue());
        if (namespace2 == null)
        {
          namespace2 = new NamespaceInfo(attr.getValue(), attr.getLocalName());
          addNamespace(namespace2);
        }
        else
        {
          namespace2.setPrefix(attr.getLocalName());
        }

        refresh = true;
      }
      else
      {
        // Nothing to do when the default namespace is unchanged
        //
        NamespaceInfo namespace = NodeUtils.findNamespaceInfo(xmlNode);
        if (namespace != null && namespace.getNamespace().equals(attr.getValue()))
          return refresh;

        // A reused entry keeps its old prefix and a new one gets a null prefix.
        // setCurrentNamespace then finds the object already listed, so it is not added twice.
        NamespaceInfo namespace2 = findNamespaceByUri(attr.getValue());
        if (namespace2 == null)
        {
          namespace2 = new NamespaceInfo(attr.getValue(), null);
          addNamespace(namespace2);
        }
        setCurrentNamespace(namespace2);

        refresh = true;
      }
    }
    else if ("http://www.w3.org/2001/XMLSchema-instance".equals(attr.getNamespaceURI()))
    {
      // This value is stored on the root element's bindings, not on this object, under namespace
      // "". The first value recorded there is kept and later ones are ignored. The root gets a new
      // NamespaceBindings if it has none.
      if (SchemaSymbols.XSI_NONAMESPACESCHEMALOCATION.equals(attr.getLocalName()))
      {
        XmlElement root = NodeUtils.getRootElement(xmlNode);
        NamespaceBindings attributes = root.getXmlNode();

        if (attributes == null || attributes.findLocation("") == null)
        {
          if (attributes == null)
          {
            attributes = new NamespaceBindings();
            root.setXmlNode(attributes);
          }

          attributes.addLocation(new LocationInfo("", attr.getValue()));
        }
      }
      else if (SchemaSymbols.XSI_SCHEMALOCATION.equals(attr.getLocalName()))
      {
        // The value holds whitespace-separated namespace and location pairs: "urn:a a.xsd urn:b
        // b.xsd" gives 4 tokens, so two pairs. An odd token count adds nothing and only prints the
        // message.
        StringTokenizer tokens = new StringTokenizer(attr.getValue(), " \n\t\r", false);
        if (tokens.countTokens() % 2 == 0)
        {
          while (tokens.hasMoreTokens())
          {
            String namespace = tokens.nextToken();
            String location = tokens.nextToken();

            // A pair is stored only when neither this object nor NodeUtils.findLocationOf for the
            // element has a location for that namespace, so an existing location is never
            // replaced.
            String knownLocation = getLocationFor(namespace);
            if (knownLocation == null)
              knownLocation = NodeUtils.findLocationOf(xmlNode, namespace);

            if (knownLocation == null)
            {
              refresh = true;
              addLocation(new LocationInfo(namespace, location));
            }
          }
        }
        else
          System.err.println("Incorrect Namespace-URI pairs: " + attr.getValue());
      }
    }

    return refresh;
  }


  /*-------------------------------------------------------------------------
  | clone                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public Object clone ()
  {
    // Every NamespaceInfo and LocationInfo is copied, so changing an entry in the clone leaves
    // this object alone. The current namespace is cloned separately, so in the clone it is a
    // different object from its matching list entry, and setPrefix on one does not change the
    // other.
    NamespaceBindings clone = new NamespaceBindings();

    if (namespaces != null)
    {
      clone.namespaces = new Vector();
      for (int i = 0; i < namespaces.size(); ++i)
      {
        NamespaceInfo info = (NamespaceInfo) namespaces.elementAt(i);
        clone.namespaces.addElement(info.clone());
      }
    }

    if (locations != null)
    {
      clone.locations = new Vector();
      for (int i = 0; i < locations.size(); ++i)
      {
        LocationInfo info = (LocationInfo) locations.elementAt(i);
        clone.locations.addElement(info.clone());
      }
    }

    if (currentNamespace != null)
    {
      clone.currentNamespace = (NamespaceInfo) currentNamespace.clone();
    }

    return clone;
  }


  /*-------------------------------------------------------------------------
  | isSchemaAttribute                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public static boolean isSchemaAttribute (Attr attr)
  {
    // Only the attribute's name parts are examined, never its value.
    return isSchemaAttribute(attr.getPrefix(), attr.getLocalName(), attr.getNamespaceURI());
  }

  /**
   * True for any namespace declaration, recognised by the xmlns namespace URI, the local name
   * xmlns or the prefix xmlns.
   */
  public static boolean isSchemaAttribute (String prefix,
                                           String localName,
                                           String namespaceUri)
  {
    // Check if it is startsWith xmlns:
    //
    if ("http://www.w3.org/2000/xmlns/".equals(namespaceUri)
        || "xmlns".equals(localName)
        || "xmlns".equals(prefix))
      return true;

    // Check for namespace info
    //
    if ("http://www.w3.org/2001/XMLSchema-instance".equals(namespaceUri) || "xsi".equals(prefix))
    {
      // Schema-location attributes count when either the XML Schema instance URI or the literal
      // prefix xsi is present, so xsi:schemaLocation reported with no namespace URI still
      // qualifies.
      if (SchemaSymbols.XSI_NONAMESPACESCHEMALOCATION.equals(localName)
          || SchemaSymbols.XSI_SCHEMALOCATION.equals(localName))
        return true;
    }

    return false;
  }

  /*-------------------------------------------------------------------------
  | addLocation                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public void addLocation (LocationInfo location)
  {
    // Inserted in namespace order like addNamespace, and likewise without checking for an existing
    // location for the same namespace; processAttribute makes that check before calling.
    if (locations == null)
      locations = new Vector();

    int idx = Encodings2.insertionIndex(locations, location, namespaceComparator);

    locations.insertElementAt(location, idx);
  }

  /*-------------------------------------------------------------------------
  | removeLocation                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public void removeLocation (LocationInfo location)
  {
    // Like removeNamespace, this matches by namespace only and expects the list to exist. A
    // NamespaceInfo search key works here because the comparator reads only the namespace field
    // that both info types share.
    searchKey.namespace = location.namespace;
    int idx = Encodings2.binarySearch(locations, searchKey, namespaceComparator);

    if (idx != -1)
      locations.removeElementAt(idx);

    if (locations.size() == 0)
      locations = null;
  }

  /*-------------------------------------------------------------------------
  | findLocation                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public LocationInfo findLocation (String namespace)
  {
    if (locations == null)
      return null;

    searchKey.namespace = namespace;
    int idx = Encodings2.binarySearch(locations, searchKey, namespaceComparator);

    if (idx != -1)
      return (LocationInfo) locations.elementAt(idx);

    return null;
  }


  /*-------------------------------------------------------------------------
  | getLocationFor                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public String getLocationFor (String namespace)
  {
    // Same search as findLocation, but returns only the location string; both give null for an
    // unknown namespace.
    if (locations == null)
      return null;

    searchKey.namespace = namespace;
    int idx = Encodings2.binarySearch(locations, searchKey, namespaceComparator);

    if (idx != -1)
    {
      LocationInfo location = (LocationInfo) locations.elementAt(idx);
      return location.getLocation();
    }

    return null;
  }
  

  /*-------------------------------------------------------------------------
  | getLocations                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public Enumeration getLocations ()
  {
    if (locations == null)
      return Enumerations.EMPTY;

    return locations.elements();
  }


  /*-------------------------------------------------------------------------
  | namesEqual                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public static boolean namesEqual (String name1, String name2)
  {
    // Null and "" count as equal: namesEqual(null, "") is true, while namesEqual("a", "A") is
    // false.
    if (name1 == null)
      name1 = "";

    if (name2 == null)
      name2 = "";

    return name1.equals(name2);
  }


  /*-------------------------------------------------------------------------
  | stringsEqual                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public static boolean stringsEqual (String name1, String name2)
  {
    // Same test as namesEqual.
    if (name1 == null)
      name1 = "";

    if (name2 == null)
      name2 = "";

    return name1.equals(name2);
  }

  /*-------------------------------------------------------------------------
  | isNullOrEmpty                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public static boolean isNullOrEmpty (String str)
  {
    return str == null || "".equals(str);
  }


  /*-------------------------------------------------------------------------
  | search key, comparators & helper classes                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  NamespaceInfo searchKey = new NamespaceInfo("", "");

  /**
   * searchKey, declared just above, is the probe these comparators receive from the lookups. This
   * comparator orders any NamespaceKeyedInfo by namespace with String.compareTo, so both lists
   * share it. A null namespace in the first argument sorts after a non-null one.
   */
  public NamespaceInfoComparator namespaceComparator = new NamespaceInfoComparator();
  public static class NamespaceInfoComparator implements ObjectComparator
  {
    public int compare (Object info1, Object info2)
    {
      String namespace1 = ((NamespaceKeyedInfo) info1).namespace;
      String namespace2 = ((NamespaceKeyedInfo) info2).namespace;

      if (namespace1 == null)
        return namespace2 == null ? 0 : 1;

      return namespace1.compareTo(namespace2);
    }
  }

  /**
   * Used only by findNamespaceByPrefix to test equality; non-null prefixes compare with
   * String.compareTo, and a null prefix sorts after any non-null one.
   */
  public PrefixInfoComparator prefixComparator = new PrefixInfoComparator();
  public static class PrefixInfoComparator implements ObjectComparator
  {
    public int compare (Object info1, Object info2)
    {
      String prefix1 = ((NamespaceInfo) info1).prefix;
      String prefix2 = ((NamespaceInfo) info2).prefix;

      if (prefix1 != null)
        return prefix2 == null ? -1 : prefix1.compareTo(prefix2);

      return prefix2 == null ? 0 : 1;
    }
  }
}
