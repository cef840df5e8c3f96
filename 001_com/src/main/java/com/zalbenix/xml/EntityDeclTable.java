/*
 * Manages notation declarations on top of NotationTable. Internally declared notations go in
 * notations and externally declared ones in externalNotations, both keyed by node name and stored
 * as NotationInfo objects. updateNotation moves an external notation into the internal map with
 * new ids, and the external map keeps a copy with the old ids.
 */
package com.zalbenix.xml;

/**
* EntityDeclarationTable, a bit clearer than NotationTable
*/
public class EntityDeclTable extends NotationTable
{
	/** Adds a notation declared in this instance. */
    public void addNotation(String nodeName, String publicId, String systemId) {
      NotationInfo ninf = new NotationInfo(nodeName, publicId, systemId);
      notations.put(nodeName, ninf);
    }
    /** Updates the ids of a notation already declared in this instance.*/
    public void setNotation(String nodeName, String publicId, String systemId) {
      // Unknown names are ignored rather than added; addNotation creates an entry.
      if (!notations.containsKey(nodeName)) {
        return;
      }
      NotationDecl notation = (NotationDecl)notations.get(nodeName);
      notation.setSystemId(systemId);
      notation.setPublicId(publicId);
    }    

    /** Special method to set a notation from Extended to this instance.*/
    public void updateNotation(String nodeName, String publicId, String systemId) {
      if (!externalNotations.containsKey(nodeName)) {
        return;
      }
      NotationDecl notation = (NotationDecl)externalNotations.get(nodeName);
      // The copy keeps the old ids in the external map, because the original object is changed
      // below and then shared into notations.
      NotationInfo externalCopy = new NotationInfo(nodeName, notation.getPublicId(), notation.getSystemId());
      externalNotations.put(nodeName, externalCopy);
      notation.setPublicId(publicId);
      notation.setSystemId(systemId);
      notations.put(nodeName, notation);
    }

	public void addNotationDecl(String name, String publicId, String systemId, boolean in) {
		// Once closed is set, declarations are dropped silently.
		if (closed) { return; }
		NotationInfo nd = new NotationInfo(name, publicId, systemId);
		if (in) {
			notations.put(nd.getNodeName(),nd);
		}
		else {
			externalNotations.put(nd.getNodeName(),nd);
		}
	}
	
	public void addNotationObject(NotationDecl notation, boolean in) {
		if (closed) { return; }
		NotationInfo ni;
		// A NotationInfo is stored as is, so later changes to the caller's object show in the
		// table; other implementations are copied into a new NotationInfo.
		if (notation instanceof NotationInfo) {
			ni = (NotationInfo)notation;
		}
		else {
			ni = new NotationInfo(notation.getNodeName(), notation.getPublicId(), notation.getSystemId());
		}
		
		if (in) {
			notations.put(ni.getNodeName(), ni);
		}
		else {
			externalNotations.put(ni.getNodeName(), ni);
		}
	}	            

}
