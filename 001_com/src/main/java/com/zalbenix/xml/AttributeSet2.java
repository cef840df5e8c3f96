/*
 * Keeps an element's attributes in a Vector sorted by local name and then namespace, so lookups,
 * adds and removes all run Encodings2 binary searches with nsComparator. Lookups fill the single
 * static lookupKey instead of building an Attribute, and the comparator accepts that key or an
 * Attribute on either side. Adding a name already present replaces the stored attribute, and a
 * counter tracks stored local names that are xmlns declarations.
 */
package com.zalbenix.xml;

import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.ObjectComparator;

public class AttributeSet2 {
	// Key
	static class XMLAttributeInfo
	{
		String localName=null;
		String namespace=null;
		Attribute attribute;

		/**
		 * Clearing the namespace means a search by local name alone matches only attributes whose
		 * namespace is null or empty.
		 */
		void setName(String name) {
			namespace=null;
			localName=name;
		}

		void setNamespaceAndName(String ns,String name) {
			namespace=ns;
			localName=name;
		}

		public String toString() {
			return localName+":"+namespace+":"+attribute;
		}
	}

	/**
	 * Shared by every instance and overwritten before each search in the lookups, add, remove and
	 * merge.
	 */
	static XMLAttributeInfo lookupKey = new XMLAttributeInfo();

// Orders attributes by local name, then by namespace
static XMLAttributeNSComparator nsComparator = new XMLAttributeNSComparator();

static class XMLAttributeNSComparator implements ObjectComparator
{public int compare (Object a, Object b)
 {
 	String an=null;String alocalName;

 	if (a instanceof XMLAttributeInfo)
 	{an = ((XMLAttributeInfo)a).namespace;alocalName = ((XMLAttributeInfo)a).localName;}
 	else
 	{an=((Attribute)a).getNamespace();
 	 alocalName=((Attribute)a).getLocalName();
 	}
 	String bn=null;String blocalName;

 	if (b instanceof XMLAttributeInfo)
 	{bn=((XMLAttributeInfo)b).namespace;blocalName=((XMLAttributeInfo)b).localName;}
 	else
 	{bn = ((Attribute)b).getNamespace();
 	 blocalName=((Attribute)b).getLocalName();
 	}

 	int val = -2;

 	if ("".equals(an))
	 	an=null;
 	if ("".equals(bn))
	 	bn=null;

	try{
 	val = (alocalName.compareTo(blocalName));

	// Equal local names fall back to namespace, where a null one, including an empty string, sorts
	// after any non-null one: (id, "x") against (id, null) gives -1.
	if (val == 0)
	 {if (an == bn) // Object == is OK.
	 	val = 0;
	  else if (bn==null)
	  	val = -1;
	  else if (an==null)
	  	val = 1;
	  else
	  	val = an.compareTo(bn);
	 }
	}catch (NullPointerException e)
	{System.err.println("compareTo: NullPointerException");
	 System.err.println("  compare a=["+alocalName+","+an+"] , b=["+blocalName+","+bn+"] res="+val);
	 }

 	return val;
 }

}
	// shared empty vector, replaced by an own vector on the first add
	protected Vector attributes;
	protected static Vector EMPTY = new Vector(1);


	public AttributeSet2() {
		attributes = EMPTY;
	}

	public void  clear()
	{attributes.removeAllElements();
	 namespaceDeclCount = 0;
	}

	public Attribute getAt(int i) {
		if (i<0 || i>=attributes.size())
			return null;
		return (Attribute)attributes.elementAt(i);
	}

	public Attribute getByLocalName(String localName)
	{lookupKey.setName(localName);
	 int idx = Encodings2.binarySearch(attributes, lookupKey, nsComparator);

	 if (idx == -1)
	  return null;
	 return (Attribute)attributes.elementAt(idx);
	}
	
	public Attribute getByNamespace(String namespace,String localName)
	{lookupKey.setNamespaceAndName(namespace,localName);
	 int idx = Encodings2.binarySearch(attributes, lookupKey, nsComparator);

	 if (idx == -1)
	  return null;
	 return (Attribute)attributes.elementAt(idx);
	}

	public String getValueByLocalName(String localName)
	{Attribute ret = getByLocalName(localName);
  	 if (ret !=null)
		return (ret.getValue());
	 return (null);
	}
	
	public String getValueByNamespace(String namespace,String localName)
	{Attribute ret = getByNamespace(namespace,localName);
  	 if (ret !=null)
		return (ret.getValue());
	 return (null);
	}

	public void add (Attribute name)
	{
		// Swapping the shared EMPTY for a private vector before the first insert keeps other sets
		// that still use EMPTY empty.
		if (attributes == EMPTY)
			attributes = new Vector();

		// Removing any attribute with the same namespace and local name first keeps keys unique
		// and keeps namespaceDeclCount from counting a replaced xmlns twice.
		remove(name);
		lookupKey.setNamespaceAndName(name.getNamespace(),name.getLocalName());
		// Inserting at the index Encodings2.insertionIndex gives for the key preserves the sort
		// that every binarySearch here depends on.
		int idx = Encodings2.insertionIndex(attributes, lookupKey, nsComparator);
		attributes.insertElementAt(name, idx);
		if (isNamespaceDecl(name.getLocalName()))
			 namespaceDeclCount++;
	}

	/**
	 * Matches by key, not identity: a stored attribute with the same namespace and local name is
	 * removed, even if it is another object.
	 */
	public void remove (Attribute name) {
		lookupKey.setNamespaceAndName(name.getNamespace(),name.getLocalName());
		int idx = Encodings2.binarySearch(attributes, lookupKey, nsComparator);

		if (idx != -1)
		 {attributes.removeElementAt(idx);
		  if (isNamespaceDecl(name.getLocalName()))
			 namespaceDeclCount--;
		 }
	}

	public String toString() {
		StringBuffer buf = new StringBuffer();
		Enumeration en = getAttributes();
		while (en.hasMoreElements()) {
			Attribute attr = (Attribute)en.nextElement();
			buf.append(" "+attr.toString());
		}
		return buf.toString();
	}

	public int size() {
		return attributes.size();
	}

	/**
	 * Yields getName() of each attribute in stored order. hasMoreElements reads the live size, so
	 * adds or removes during iteration shift what comes next.
	 */
	public Enumeration attributeNames() {
		return new Enumeration() {
			int i;
			private final AttributeSet2 set;

			{
				set = AttributeSet2.this;
				i = 0;
			}

			public boolean hasMoreElements() {
				return i<set.attributes.size();
			}

			public Object nextElement() {
				synchronized(set) {
					if (i<set.attributes.size())
						return ((Attribute)set.attributes.elementAt(i++)).getName();
			    }
			    throw new NoSuchElementException("XMLAttributeSet getXMLAttributeNames");
		    }
		};
	}

	/**
	 * Builds a new vector ordered by getName() through Encodings2.stringInsertionIndex and leaves
	 * the set's own order unchanged.
	 */
	public Enumeration sortedAttributes() {
	    Vector v = new Vector();
	    for (Enumeration e = attributes.elements(); e.hasMoreElements(); ) {
	        Attribute attr = (Attribute)e.nextElement();
	        int idx = Encodings2.stringInsertionIndex(v,attr.getName());
	        v.insertElementAt(attr,idx);
	    }
	    return v.elements();
	} 


	public Enumeration getAttributes() {
		return new Enumeration() {
			int i;
			private final AttributeSet2 set;

			{
				set = AttributeSet2.this;
				i = 0;
			}

			public boolean hasMoreElements() {
				return i<set.attributes.size();
			}

			public Object nextElement() {
				synchronized(set) {
					if (i<set.attributes.size())
						return (Attribute)set.attributes.elementAt(i++);
			    }
			    throw new NoSuchElementException("XMLAttributeSet getXMLAttributes");
		    }
		};
	}

	/**
	 * Returns declared attributes in the order of the AttributeDecl enumeration, then the leftover
	 * set attributes in stored order, working on a clone. For example, stored a, b, c with
	 * declarations c, a, x gives c, a, b.
	 */
	public Enumeration merge(Enumeration en) {
		// first collect all the attributes which are set
		// and store them temporarily
		Vector attr = (Vector)attributes.clone();
		
		// construct the merged attributelist to return
		Vector mergedAttr = new Vector();
		
		// first add all the attributes in the order of their declarations
		while (en.hasMoreElements()) {
			AttributeDecl decl = (AttributeDecl)en.nextElement();			
			if (decl.getName()==null)
				continue;
				
			// maybe the attribute was actually set
			lookupKey.setName(decl.getName());
			int idx = Encodings2.binarySearch(attr, lookupKey,nsComparator);				
			if (idx!=-1) {								
				mergedAttr.addElement(attr.elementAt(idx));
				attr.removeElementAt(idx);
			} 
		}
		
		// the attributes still left in attr were not part of the grammar, but
		// they are set, so add them to the list
		Enumeration elms = attr.elements();
		while (elms.hasMoreElements())
			mergedAttr.addElement(elms.nextElement());

		return mergedAttr.elements();
	}

	public boolean hasSpecified() {
		Enumeration en = getAttributes();
		while (en.hasMoreElements()) {
		    Attribute attr = (Attribute)en.nextElement();
		    if (attr.isChanged())
		        return true;
		}					
		
		return false;
	}
	
	public void copyInto(Vector eCopy) {
	    Enumeration en = getAttributes();
		while (en.hasMoreElements()) {
			eCopy.addElement(en.nextElement());
		}
	}	

	/**
	 * Goes up in add and down in remove when the local name is xmlns or starts with xmlns:.
	 */
	int namespaceDeclCount = 0;

	public boolean hasNamespaceDecls() {
		return namespaceDeclCount > 0;
	}

	protected boolean isNamespaceDecl(String name) 
	{if ("xmlns".equals(name))
	  return true;
	 return name.startsWith("xmlns:");
	}
}
