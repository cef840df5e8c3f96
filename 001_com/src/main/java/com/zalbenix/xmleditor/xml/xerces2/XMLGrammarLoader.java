/*
 * Builds an editor grammar from a DTD or XML Schema using a Xerces grammar-caching configuration.
 * loadGrammar resolves the grammar source through the given entity resolver and parses it, sending
 * errors to a ParseErrorCollector. It then wraps the result in a DTD or schema content-model
 * adapter and fixes the root element. When no root is given, selectRootElement picks one from the
 * grammar's top-level elements.
 */
package com.zalbenix.xmleditor.xml.xerces2;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.XmlEditException;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xml.ParseErrorCollector;
import com.zalbenix.xml.XMLUtils;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xml.xerces2.AbstractContentModelValidator;
import com.zalbenix.xml.xerces2.DTDHandlerAdapter;
import com.zalbenix.xml.xerces2.DtdGrammarAdapter;
import com.zalbenix.xml.xerces2.ErrorHandlerAdapter;
import com.zalbenix.xml.xerces2.GrammarLoader;
import com.zalbenix.xml.xerces2.SchemaValidatorAdapter;
import com.zalbenix.xmleditor.dialogs.RootElementDialog;

import java.awt.Component;
import java.io.IOException;
import java.util.Vector;

import org.apache.xerces.impl.XMLErrorReporter;
import org.apache.xerces.impl.dtd.DTDGrammar;
import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.parsers.XMLGrammarCachingConfiguration;
import org.apache.xerces.util.EntityResolverWrapper;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.grammars.Grammar;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class XMLGrammarLoader extends GrammarLoader {
    
    /**
     * When true, each catch block in loadGrammar prints the stack trace before wrapping the
     * exception.
     */
    private static boolean debug = true;

    /**
     * Returns null when the resolver yields no input source. Throws CancelException if the user
     * dismisses the root dialog, and XmlEditException for parse errors or for an unknown or
     * missing root.
     */
    public static ElementGrammar loadGrammar(Component target, EntityResolver entityResolver, String root, HistoryInfo dtdInfo, ParseErrorCollector errorListener, boolean useCache) throws CancelException, XmlEditException {
        try{    
            ElementGrammar grammar = null;
            // The same pool goes into the configuration and, for schemas, into
            // SchemaValidatorAdapter, so the adapter sees the pool this parse used.
            XMLGrammarPool grammarPool = getGrammarPool(useCache);
            SymbolTable symbolTable = new SymbolTable();
            XMLGrammarCachingConfiguration grammarConfiguration = new XMLGrammarCachingConfiguration(symbolTable,grammarPool);
            
            // This one wrapper is also handed to SchemaValidatorAdapter below.
            EntityResolverWrapper wrapper = new EntityResolverWrapper(entityResolver);
            grammarConfiguration.setEntityResolver(wrapper);
            if (entityResolver instanceof DTDHandler){
                grammarConfiguration.setDTDHandler(new DTDHandlerAdapter((DTDHandler)entityResolver));
            }
            ErrorHandlerAdapter errorHandlerAdapter = new ErrorHandlerAdapter(errorListener);
            grammarConfiguration.setErrorHandler(errorHandlerAdapter);
            // Registering the adapter on the internal error reporter as well routes errors raised
            // inside Xerces to the same errorListener.
            XMLErrorReporter errorReporter = (XMLErrorReporter) grammarConfiguration.
                getProperty("http://apache.org/xml/properties/internal/error-reporter");
            errorReporter.setProperty("http://apache.org/xml/properties/internal/error-handler", errorHandlerAdapter);
            grammarConfiguration.setFeature("http://xml.org/sax/features/external-general-entities", true);
            grammarConfiguration.setFeature("http://xml.org/sax/features/external-parameter-entities", true);
            grammarConfiguration.setFeature("http://xml.org/sax/features/validation", true);
            grammarConfiguration.setFeature("http://apache.org/xml/features/validation/schema", true);
            // Parsing goes on after fatal errors, so errors collect in errorListener and are
            // judged together once parseGrammar returns.
            grammarConfiguration.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);
            String systemId = dtdInfo.getSystemID();
            String publicId = dtdInfo.getPublicID();
            InputSource is = null;
            // An EntityBroker resolves from the whole HistoryInfo, while any other resolver gets
            // only the public and system ids.
            if (entityResolver instanceof EntityBroker){
                is = ((EntityBroker)entityResolver).resolveEntityDefault(dtdInfo);
            } else {
                is = entityResolver.resolveEntity(publicId, systemId);
            }
            if (is == null) return null;
            Grammar xgrammar = null;
            String grammarId = "http://www.w3.org/2001/XMLSchema";
            // Only the system id's extension picks the grammar type: "Book.DTD" lowercases to end
            // in ".dtd" and is parsed as a DTD, while "book.xsd" or a null id is parsed as XML
            // Schema.
            if (systemId != null && systemId.toLowerCase().endsWith(".dtd")) {
                grammarId = "http://www.w3.org/TR/REC-xml";
            }
            xgrammar = grammarConfiguration.parseGrammar(grammarId,
              new XMLInputSource(is.getPublicId(),is.getSystemId(),null,is.getByteStream(),is.getEncoding()));

            // A positive line number in the collector after parsing counts as a failure, and the
            // collector travels with the exception.
            if (errorListener.getLineNumber()>0) throw new XmlEditException("Could not load it, damnit", errorListener);
            AbstractContentModelValidator model = null;
            if (grammarId=="http://www.w3.org/TR/REC-xml") {
                model = new DtdGrammarAdapter((DTDGrammar)xgrammar);
            } else {
                model = new SchemaValidatorAdapter(grammarPool,(SchemaGrammar)xgrammar,wrapper,symbolTable);
            }
            // without a given root element the user is asked which element is the root element
            if (root != null){
                // A content spec type of -1 means the requested root is not declared in the
                // grammar.
                if (model.getElementContentSpecType(root)==-1){
                    throw new XmlEditException("Loading Grammar cancelled because specified rootelement: "+root+" was not found in this grammar");
                }
                model.setName(root);
            } else {                                         
                // Candidates come from getElementInfosVector(null); a null result, which comes
                // from an empty list, becomes an exception here.
                ElementInfo info = selectRootElement(model.getElementInfosVector(null), target);
                if (info == null) {
                    throw new XmlEditException(
                    "Loading Grammar cancelled because "+
                    " we could not find a root element "+
                    " in this grammar");
                }
                // Only this branch also stores the ElementInfo as root infos; a named root sets
                // just the name.
                model.setName(info.getName());
                model.setRootInfos(info);
            }
            model.setPublicId(publicId);
            model.setSystemId(XMLUtils.toForwardSlashes(systemId));
            // The DTD handler installed above is detached before the model is returned.
            if(entityResolver instanceof DTDHandler){
                grammarConfiguration.setDTDHandler(null);
            }
            return model;
        } catch (IOException ex){
            // Each checked parser failure is rethrown as XmlEditException carrying the original
            // message.
            if (debug) ex.printStackTrace(); throw new XmlEditException("Loading grammer cancelled because IOException "+ex.getMessage()+" was received");
        } catch (XNIException ex){
            if (debug) ex.printStackTrace(); throw new XmlEditException("Loading grammer cancelled because XNIException "+ex.getMessage()+" was received");
        } catch (SAXException ex){
            if (debug) ex.printStackTrace(); throw new XmlEditException("Loading grammer cancelled because SAXException "+ex.getMessage()+" was received");
        }
    }

    
    /**
     * The Root Element could be the first top level element, but there might
     * be also be top level comments or ENTITIES and that could be a bit 
     * confusing. Therefore we display a dialog to let the user decide.
     * 
     */
    public static ElementInfo selectRootElement(Vector topLevelInfos, Component component)
      throws CancelException
    {
        // The dialog appears only with a parent component and more than one candidate. Otherwise
        // the first entry is returned, and an empty list gives null.
        if(component != null && topLevelInfos.size()>1) {
            final com.zalbenix.xmleditor.dialogs.RootElementDialog d = new com.zalbenix.xmleditor.dialogs.RootElementDialog(topLevelInfos);
            d.show();
            // Closing the dialog without confirming aborts the whole load through CancelException.
            if (d.confirmed) {
                return d.getSelectedElement();
            } else {
                throw new CancelException("User choose not to select a root element");
            }
        } else if(topLevelInfos.size() > 0){
            return (ElementInfo) topLevelInfos.firstElement();
        }
        return null;
    }
}
