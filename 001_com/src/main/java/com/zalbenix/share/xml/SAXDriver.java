package com.zalbenix.share.xml;

import org.xml.sax.ContentHandler;
import org.xml.sax.DTDHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.ext.DeclHandler;
import org.xml.sax.ext.LexicalHandler;

/**
 *
 *  <p>The interface of a SAX driver.</p>
 *
 *
 */
public interface SAXDriver
{

    /**
     *
     *  <p>Generate the SAX events based on an XML model.</p>
     *
     *  @throws     SAXException                An exception occurs.
     *
     */
    public void generateSAXEvents()
        throws  SAXException;

    /**
     *
     *  <p>Look up the value of a feature.</p>
     *
     *  @param  name                        The feature name, which is a fully-qualified URI.
     *
     */
    boolean getFeature(
                            String          name
                        )
            throws  SAXNotRecognizedException,
                    SAXNotSupportedException;
    /**
     *
     *  <p>Set the value of a feature.</p>
     *
     *  @param  name                        The feature name, which is a fully-qualified URI.
     *  @param  value                       The requested feature value.
     *
     */
    void setFeature(
                            String          name,
                            boolean         value
                    )
            throws  SAXNotRecognizedException,
                    SAXNotSupportedException;

    /**
     *
     *  <p>Look up the value of a property.</p>
     *
     *  @param  name                        The property name, which is a fully-qualified URI.
     *
     */
    Object getProperty(
                            String          name
                        )
            throws  SAXNotRecognizedException,
                    SAXNotSupportedException;

    /**
     *
     *  <p>Set the value of a property.</p>
     *
     *  @param  name                        The property name, which is a fully-qualified URI.
     *  @param  value                       The requested value for the property.
     *
     */
    void setProperty(
                            String          name,
                            Object          value
                    )
            throws  SAXNotRecognizedException,
                    SAXNotSupportedException;

    /**
     *  <p>Set the content event handler.</p>
     *
     *  @param  handler                     The set ContentHandler.
     *
     */
    void setContentHandler(
                            ContentHandler      handler
                          );


    /**
     *
     *  <p>Set the declaration handler.</p>
     *
     *  @param  handler                     The new handler.
     *
     */
    void    setDeclHandler(
                           DeclHandler      handler
                          );

    /**
     *  <p>Set the DTD event handler.</p>
     *
     *  @param  handler                     The set DTD Handler.
     *
     */
    void setDTDHandler(
                            DTDHandler      handler
                     );

    /**
     *
     *  <p>Set the lexical handler.</p>
     *
     *  @param  handler                     The new handler.
     *
     */
    void    setLexicalHandler(
                            LexicalHandler  handler
                             );
}
