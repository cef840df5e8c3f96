/*
 * Declares what an editor model offers beyond ElementContainer. It covers attribute values,
 * Attribute nodes looked up by id or by name and value, and the document type. It also checks
 * element and attribute validity, and keeps line, column and encoding settings.
 */
package com.zalbenix.text;

import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.AttributeSet2;

public interface XmlEditorModel extends ElementContainer {
    public String getAttributeValue(String attName);
    String setAttributeValue(String attName, String attValue);
    Attribute getNode(String id);
    Attribute findNode(String attName, String attValue);
    void addNode(Attribute attribute);
    void removeNode(Attribute attribute);
    AttributeSet2 getDocumentType();
    void setDocumentType(AttributeSet2 atts);
    int getPosition();
    boolean isDefined(String elementName);
    boolean isValidAttribute(String ElementName, String childElementName);
    int getColumn2();
    void setColumn(int col);
    int getLine();
    void setLine(int line);
    String getEncoding();
    void setEncoding(String encoding);
}
