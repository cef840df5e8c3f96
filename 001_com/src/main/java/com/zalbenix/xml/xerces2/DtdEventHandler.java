/*
 * Callback contract for DTD parsing: start and end of the DTD, entity starts, and attribute
 * declarations carrying Xerces XNI strings and augmentations.
 */
package com.zalbenix.xml.xerces2;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XMLString;

public interface DtdEventHandler {
	public void startDtd();

	public void endDtd();

	public void startEntity(String name, String publicId,
			Augmentations augmentations);

	public void attributeDecl(String elementName, String attributeName,
			String type, String[] enumeration, String defaultType,
			XMLString defaultValue, XMLString nonNormalizedDefaultValue,
			Augmentations augmentations);
}
