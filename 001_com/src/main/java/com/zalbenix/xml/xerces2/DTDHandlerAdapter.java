/*
 * Passes XNI DTD events from the Xerces parser on to a SAX DTDHandler. Only unparsed entity
 * declarations and notation declarations are forwarded, and every other callback does nothing. A
 * SAXException thrown by the SAX handler is wrapped in an XNIException so that it can travel back
 * out through the XNI pipeline. GrammarLoader installs this adapter on its parser configuration
 * when the entity resolver is also a DTDHandler, and it turns the XNIException into an
 * XmlEditException.
 */
package com.zalbenix.xml.xerces2;

import org.apache.xerces.xni.Augmentations;
import org.apache.xerces.xni.XMLDTDHandler;
import org.apache.xerces.xni.XMLLocator;
import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XMLString;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLDTDSource;
import org.xml.sax.DTDHandler;
import org.xml.sax.SAXException;

/**
 * Adapts a SAX DTDHandler to an XNI XMLDTDHandler.
 */
public class DTDHandlerAdapter implements XMLDTDHandler {
    /**
     * Set once in the constructor and never null afterwards.
     */
    private DTDHandler handler;

    /**
     * Construct a DTDHandlerAdapter from a SAX DTDHandler.
     */
    public DTDHandlerAdapter( DTDHandler handler) {
        // Rejecting null here means the two forwarding methods can call the handler without a
        // check.
        if (handler == null) {
            throw new NullPointerException( "handler cannot be null");
        }
        this.handler = handler;
    }

    // XMLDTDHandler methods:

    public void startDTD(XMLLocator locator, Augmentations augs)
        throws XNIException {
        // NOP
    }

    /**
     * Parameter entity boundaries have no SAX DTDHandler counterpart, so they are dropped.
     */
    public void startParameterEntity(
        String name,
        XMLResourceIdentifier identifier,
        String encoding,
        Augmentations augs)
        throws XNIException {
        // NOP
    }

    public void textDecl(String version, String encoding, Augmentations augs)
        throws XNIException {
        // NOP
    }

    public void endParameterEntity(String name, Augmentations augs)
        throws XNIException {
        // NOP
    }

    /**
     * The external subset's boundaries are not reported; declarations inside it still arrive
     * through the callbacks below.
     */
    public void startExternalSubset(
        XMLResourceIdentifier identifier,
        Augmentations augs)
        throws XNIException {
        // NOP
    }

    public void endExternalSubset(Augmentations augs) throws XNIException {
        // NOP
    }

    public void comment(XMLString text, Augmentations augs)
        throws XNIException {
        // NOP
    }

    public void processingInstruction(
        String target,
        XMLString data,
        Augmentations augs)
        throws XNIException {
        // NOP
    }

    /**
     * The SAX DTDHandler interface has no callbacks for element or attribute declarations, so
     * these events and the attlist boundaries are dropped.
     */
    public void elementDecl(String name, String contentModel, Augmentations augs)
        throws XNIException {
        // NOP
    }

    public void startAttlist(String elementName, Augmentations augs)
        throws XNIException {
        // NOP
    }

    public void attributeDecl(
        String elementName,
        String attributeName,
        String type,
        String[] enumeration,
        String defaultType,
        XMLString defaultValue,
        XMLString nonNormalizedDefaultValue,
        Augmentations augs)
        throws XNIException {
        // NOP
    }

    public void endAttlist(Augmentations augs) throws XNIException {
        // NOP
    }

    /**
     * Internal and external parsed entity declarations are ignored; only unparsed entities reach
     * the SAX handler.
     */
    public void internalEntityDecl(
        String name,
        XMLString text,
        XMLString nonNormalizedText,
        Augmentations augs)
        throws XNIException {
        // NOP
    }

    public void externalEntityDecl(
        String name,
        XMLResourceIdentifier identifier,
        Augmentations augs)
        throws XNIException {
        // NOP
    }

    public void unparsedEntityDecl(
        String name,
        XMLResourceIdentifier identifier,
        String notation,
        Augmentations augs)
        throws XNIException {
        try {
            // Passes the literal system ID as it was written in the DTD, not an expanded one.
            handler.unparsedEntityDecl(
                name,
                identifier.getPublicId(),
                identifier.getLiteralSystemId(),
                notation);
        }
        catch (SAXException e) {
            // Wrapping keeps the SAXException as the cause, so the caller can still see the
            // handler's original error.
            throw new XNIException( e);
        }
    }

    public void notationDecl(
        String name,
        XMLResourceIdentifier identifier,
        Augmentations augs)
        throws XNIException {
        try {
            // Notations are forwarded with the same public ID and literal system ID mapping used
            // for unparsed entities.
            handler.notationDecl(
                name,
                identifier.getPublicId(),
                identifier.getLiteralSystemId());
        }
        catch (SAXException e) {
            throw new XNIException( e);
        }
    }

    /**
     * Conditional sections and the characters they ignore are not reported.
     */
    public void startConditional(short type, Augmentations augs)
        throws XNIException {
        // NOP
    }

    public void ignoredCharacters(XMLString text, Augmentations augs)
        throws XNIException {
        // NOP
    }

    public void endConditional(Augmentations augs)
        throws XNIException {
        // NOP
    }

    public void endDTD(Augmentations augs) throws XNIException {
        // NOP
    }

    /**
     * The source is not stored, so getDTDSource below always returns null.
     */
    public void setDTDSource(XMLDTDSource source) {
        // NOP
    }

    public XMLDTDSource getDTDSource() {
        return null;
    }

}
