/*
 * Holds one entity declaration: its name, a literal value or public and system ids, an optional
 * notation name, the parameter and externalDecl flags, an encoding, an XML version, a stream
 * UniqueId, a saved flag and optional DocumentFragment content. External and unparsed status are
 * derived from the ids and the notation rather than stored. The remaining DOM-style methods return
 * fixed values.
 */
package com.zalbenix.xml;

import com.zalbenix.share.xml.XMLEntityDecl;
import com.zalbenix.utils.UniqueId;

import org.w3c.dom.DocumentFragment;

public class EntityDeclarationImpl implements StreamableEntityDecl {
	String nodeName=null;
	String value = null;
	String publicId = null;
	String systemId = null;
	String notationName = null;
	/**
	 * Only the value constructor keeps 1.0. The id constructors assign their argument, and the
	 * six-argument one passes null, leaving both xmlVersion and encoding null.
	 */
	String xmlVersion="1.0";
	
	UniqueId streamUID = null;
	/**
	 * True by default, so needsToBeSaved is false until setSaved(false) is called.
	 */
	boolean saved = true;
	
	boolean parameter = false;
	/**
	 * Set only from constructor arguments; isExternal looks at the ids instead.
	 */
	boolean externalDecl = false;

	String encoding=null;
	
	public static final boolean DEBUG = false;

    //
    // Data
    //

    /** Fragment of content which this entity declaration points to. */
    protected DocumentFragment content;

	public EntityDeclarationImpl(String eName,String eValue,boolean isParameter,boolean isDeclExternal) {
		value = eValue;
		nodeName = eName;
		parameter = isParameter;
		externalDecl = isDeclExternal;
	}
	
	public EntityDeclarationImpl(String eName,String ePublicId,String eSystemId,
								 boolean isParameter,String eNotationName,
								 boolean isDeclExternal) {
		this(eName, ePublicId, eSystemId, isParameter, eNotationName, isDeclExternal, null, null);
	}
	
	public EntityDeclarationImpl(String eName,String ePublicId,String eSystemId,
								 boolean isParameter,String eNotationName,
								 boolean isDeclExternal,
								 String eXmlVersion,String eEncoding) {
		nodeName = eName;
		publicId = ePublicId;
		systemId = eSystemId;
		parameter = isParameter;
		notationName = eNotationName;
		externalDecl = isDeclExternal;
		encoding = eEncoding;
		xmlVersion = eXmlVersion;
	}

    //
    // Public methods
    //

    /** Sets the content of this Entity. */
    public void setContent(DocumentFragment content) {
        this.content = content;
    }

    /** Returns the content of this Entity or null. */
    public DocumentFragment getContent() {
        return content;
    }

	public String getNodeName() {
		return nodeName;
	}
	
	public boolean isParameter() {
		return parameter;
	}

	public String getValue() {
		return value;
	}

	public String getSystemId() {
		return systemId;
	}

	public void setSystemId(String eSystemId) {
		systemId = eSystemId;
	}

	public String getPublicId() {
		return publicId;
	}

	public void setPublicId(String eValue) {
		publicId = eValue;
	}

	public boolean isExternal() {
		// External as soon as either id is set, whatever externalDecl says; an entity with only a
		// value counts as internal.
		return ((publicId != null) || (systemId != null));
	}

	public boolean isUnparsedEntity() {
		return notationName!=null;
	}

	public boolean isExternalDecl() {
		return externalDecl;
	}
	
	public String getNotationName() {
		return notationName;
	}

	public void setNotationName(String eName) {
		notationName = eName;
	}

	public void setValue(String newValue) {
		value = newValue;
	}

	/**
	 * Compares the parameter flag, derived external flag, value, system id, public id and notation
	 * name, but not the name, encoding or version. Because the parameter is XMLEntityDecl, this
	 * overloads Object.equals and is chosen only for that static type.
	 */
	public boolean equals(XMLEntityDecl other) {
		if (other.isParameter() != isParameter())
			return false;
		if (other.isExternal() != isExternal())
			return false;
		
		if (!compareValues(other.getValue(), getValue()))
			return false;
		if (!compareValues(other.getSystemId(), getSystemId()))
			return false;
		if (!compareValues(other.getPublicId(), getPublicId()))
			return false;
		if (!compareValues(other.getNotationName(), getNotationName()))
			return false;
		
		return true;
	}
	
	
	/**
	 * Null-tolerant equality: two nulls match and null against a string does not, so (null, "a")
	 * gives false.
	 */
	protected boolean compareValues(String one,String other) {
		if (one==null) {
			if (other!=null)
				return false;
		}	else {
			if (!one.equals(other))
				return false;
		}
		return true;
	}

	public void setSaved(boolean s) {
		saved = s;
	}

	public boolean needsToBeSaved() {
		return !saved;
	}

	public UniqueId getStreamUID() {
		return streamUID;
	}
	
	public void setStreamUID(UniqueId u) {
		streamUID = u;
	}

	public void setEncoding(String eEncoding) {
		encoding = eEncoding;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setXMLVersion(String eXmlVersion) {
		xmlVersion = eXmlVersion;
	}

	public String getXMLVersion() {
		return xmlVersion;
	}
	
	public String getLocalName() { return getNodeName();}
	/**
	 * Fixed results: an empty namespace and prefix, while setPrefix and normalize do nothing.
	 */
	public String getNamespaceURI() {return "";}
	public String getPrefix() {return "";}
	public void normalize() {}

	public void setPrefix(String prefix) {}

	public boolean supports(String feature, String version) { return false;}
	public String getInternalSubset() { return "";}
}
