/*
 * Callback interface for reporting DTD declarations, comments and processing instructions, and for
 * adding or removing DOM child elements.
 */
package com.zalbenix.xml;

import org.w3c.dom.Element;

public interface DtdEventSink
{
    public void notifyElement(String name);

    public void notifyAttlist(String name);

    public void notifyNotation(String name);

    public void notifyEntity(String name);

    public void notifyComment(String comment);

    public void addChildNode(Element child);

    public void removeChildNode(Element child);

    public void notifyProcessingInstruction(String target, String data);
}
