/*
 * Static helpers around Xerces. parseFragment turns a text string into a DOM fragment using the
 * JDK's parser, with external entity and DTD loading switched off. loadGrammar parses a DTD or
 * schema into a content model validator, with errors routed to a ParseErrorCollector. loadDocument
 * performs a non-validating parse to check that a document is well formed. getGrammarPool manages
 * one static grammar pool that grammar loads share when caching is requested. toEnumeration adapts
 * a Xerces StringList to an Enumeration for AttributeDeclWrapper.
 */
package com.zalbenix.xml.xerces2;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.XmlEditException;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.ParseErrorCollector;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xml.XMLUtils;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import java.io.IOException;
import java.util.Enumeration;

import org.apache.xerces.impl.XMLErrorReporter;
import org.apache.xerces.impl.dtd.DTDGrammar;
import org.apache.xerces.impl.xs.SchemaGrammar;
import org.apache.xerces.impl.xs.psvi.StringList;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import org.apache.xerces.parsers.XMLGrammarCachingConfiguration;
import org.apache.xerces.util.EntityResolverWrapper;
import org.apache.xerces.util.SymbolTable;
import org.apache.xerces.util.XMLGrammarPoolImpl;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.grammars.Grammar;
import org.apache.xerces.xni.grammars.XMLGrammarDescription;
import org.apache.xerces.xni.grammars.XMLGrammarPool;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.DTDHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class GrammarLoader {

	/**
	 * The list must be non-null, since hasMoreElements reads its length; an empty list yields an
	 * Enumeration that is empty from the start.
	 */
	static Enumeration toEnumeration( final StringList list) {
		return new Enumeration() {
			private final StringList items = list;
			int index = 0;
			
			public boolean hasMoreElements() {
	            return index < items.getLength();
            }

			public Object nextElement() {
	            return items.item( index++);
            }
		};
	}
	
	/**
	 * Parse a document fragment from a string.
	 */
	public static DocumentFragment parseFragment( String text, boolean entity) {
		// the JDK's DOM: Xerces 2.4's own DOM does not load on this Java
		DocumentBuilderFactory parser = DocumentBuilderFactory.newDefaultInstance();
		// Namespace awareness lets prefixed names in the fragment resolve against the declarations
		// in the text.
		parser.setNamespaceAware( true);
		Document document;
		try {
			// These features stop the fragment parse from reading external entities or an external
			// DTD, so only the supplied text is parsed.
			parser.setFeature( "http://apache.org/xml/features/dom/defer-node-expansion", false);
			parser.setFeature( "http://xml.org/sax/features/external-general-entities", false);
			parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
			parser.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			document = parser.newDocumentBuilder().parse( XMLUtils.toInputSource( text, entity));
		}
		catch (ParserConfigurationException e) {
			// Every parse or configuration failure prints a stack trace and returns null, so
			// callers must handle a null fragment.
			e.printStackTrace();
			return null;
		}
		catch (SAXException e) {
			e.printStackTrace();
			return null;
		}
		catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		// The fragment comes from the same document as the parsed nodes, so the nodes can be moved
		// into it without importing them.
		DocumentFragment fragment = document.createDocumentFragment();
		
		// return fragment
		Element e = document.getDocumentElement();
		Node n = null;
		// appendChild moves each node out of the root element, so getFirstChild returns the next
		// child on every pass and the loop ends when the root is empty. Only the root's children
		// are returned; the root element itself is dropped.
		while ((n = e.getFirstChild()) != null) {
			fragment.appendChild( n);
		}
		return fragment;
	}
	
	/**
	 * Load a grammar.
	 * 
	 * @param info The history info.
	 * @param errorCollector Error collector.
	 * @param useGrammarPool Use grammar pool.
	 * 
	 * @return A content model.
	 */
	public static ElementGrammar loadGrammar( 
		EntityResolver     resolver, 
		HistoryInfo        info, 
		ParseErrorCollector errorCollector,
		boolean            useGrammarPool
	) 
	throws CancelException, XmlEditException {
		
		try {
			// With useGrammarPool true the static pool is shared between loads; with false a fresh
			// pool replaces it.
			XMLGrammarPool grammarPool  = getGrammarPool( useGrammarPool);
			// The same symbol table is handed to SchemaValidatorAdapter below, so later validation
			// uses the same interned names as the grammar parse.
			SymbolTable    symbolTable  = new SymbolTable();
			XMLGrammarCachingConfiguration parserConfiguration 
					= new XMLGrammarCachingConfiguration( symbolTable, grammarPool);

			// Wrap the SAX entity resolver for XNI
			EntityResolverWrapper resolverWrapper = new EntityResolverWrapper( resolver);
				
			// Entity resolving
			parserConfiguration.setEntityResolver( resolverWrapper);
			
			//
			// DTD handler
			//
			if (resolver instanceof DTDHandler) {
				// This is installed only for the grammar parse and is cleared again before a
				// successful return.
				parserConfiguration.setDTDHandler( new DTDHandlerAdapter( (DTDHandler) resolver));
			}

			// Error handler
			ErrorHandlerAdapter handler = new ErrorHandlerAdapter( errorCollector);
			parserConfiguration.setErrorHandler( handler);
		    // The handler is also set directly on the internal error reporter, so that errors
		    // reported through it reach the same collector.
		    XMLErrorReporter reporter = (XMLErrorReporter) parserConfiguration.getProperty( "http://apache.org/xml/properties/internal/error-reporter");
            reporter.setProperty( "http://apache.org/xml/properties/internal/error-handler", handler);
		    
		    // Features
		    parserConfiguration.setFeature( "http://xml.org/sax/features/external-general-entities", true);
		    parserConfiguration.setFeature( "http://xml.org/sax/features/external-parameter-entities", true);
		    parserConfiguration.setFeature( "http://xml.org/sax/features/validation", true);
		    parserConfiguration.setFeature( "http://apache.org/xml/features/validation/schema", true);
		    // Continuing after fatal errors lets the collector gather more than the first error
		    // before the check below.
		    parserConfiguration.setFeature( "http://apache.org/xml/features/continue-after-fatal-error", true);
	
			// -----------------------------------------------------------
			// Get the InputSource.
			//
		    String systemID = info.getSystemID();
		    String publicID = info.getPublicID();

		    // An EntityBroker resolves straight from the HistoryInfo; any other resolver gets the
		    // plain public and system IDs.
		    InputSource is = (resolver instanceof EntityBroker) ? 
		            ((EntityBroker) resolver).resolveEntityDefault( info) :
		            resolver.resolveEntity( publicID, systemID);

		    // An unresolvable source returns null rather than throwing.
		    if (is == null) {
		    	return null;
		    }
		    // The grammar type is chosen by file extension alone, ignoring case: "Doc.DTD" is
		    // parsed as a DTD, while "doc.xsd" or a null system ID is parsed as a schema.
		    String grammarType = (systemID != null && systemID.toLowerCase().endsWith( ".dtd")) 
		    	? XMLGrammarDescription.XML_DTD : XMLGrammarDescription.XML_SCHEMA;
		    
		    //
		    // Parse the grammar
		    //
            Grammar grammar = parserConfiguration.parseGrammar( 
                grammarType, 
                new XMLInputSource(
                    is.getPublicId(), 
                    is.getSystemId(), 
                    null, 
                    is.getByteStream(), 
                    is.getEncoding()
                )
            );
            
            // A positive line number means the collector recorded at least one error, so the load
            // is aborted and the collector goes with the exception.
            if (errorCollector.getLineNumber() > 0) {
                throw new XmlEditException( "Could not load it, damnit", errorCollector);
            }

            AbstractContentModelValidator contentModelValidator = null;
            // Comparing with == works because grammarType was assigned one of these two constants
            // above.
            if (grammarType == XMLGrammarDescription.XML_DTD) {
                contentModelValidator = new DtdGrammarAdapter( (DTDGrammar) grammar);
            }
            else {
                // The schema adapter keeps the pool, the resolver wrapper and the symbol table so
                // that it can parse further schemas on the same setup.
                contentModelValidator = new SchemaValidatorAdapter( 
                    grammarPool, 
                    (SchemaGrammar) grammar, 
                    resolverWrapper, 
                    symbolTable);
            }
		    contentModelValidator.setPublicId( publicID);
		    // The system ID is stored with forward slashes.
		    contentModelValidator.setSystemId( XMLUtils.toForwardSlashes( systemID));
            
		    if (resolver instanceof DTDHandler) {
                parserConfiguration.setDTDHandler( null);
		    }
		    return contentModelValidator;
		}
	    catch (IOException e) {
	        // IOException, XNIException and SAXException are all converted into XmlEditException,
	        // with the original message included in the text.
	        throw new XmlEditException( "Loading grammer cancelled because IOException "+e.getMessage()+" was received");
	    }
	    catch (XNIException e) {
	        throw new XmlEditException( "Loading grammer cancelled because XNIException "+e.getMessage()+" was received");
	    }
	    catch (SAXException e) {
	        throw new XmlEditException( "Loading grammer cancelled because SAXException "+e.getMessage()+" was received");
	    }
	}

	/**
	 * Load an XML document to check whether it is well formed.
	 */
	public static SourceLocation loadDocument( EntityResolver resolver, HistoryInfo info)
	    throws XmlEditException
	{
		// On success the collector itself is returned as the SourceLocation.
		ParseErrorCollector errorCollector = new ParseErrorCollector();
		
	    try {
	        FallbackSAXParser parser = new FallbackSAXParser( false);
	        // With validation, schema checking, external DTD loading and external general entities
	        // all off, the parse checks only well-formedness.
	        parser.setFeature( "http://xml.org/sax/features/validation", false);
	        parser.setFeature( "http://xml.org/sax/features/namespaces", true);
	        parser.setFeature( "http://apache.org/xml/features/validation/schema", false);
	        parser.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	        parser.setFeature( "http://apache.org/xml/features/validation/schema-full-checking", false);
	        parser.setFeature( "http://xml.org/sax/features/external-general-entities", false);
	        parser.setErrorHandler( errorCollector);
	        parser.setEntityResolver( resolver);

	        // The input comes from the resolver's plain resolveEntity, even when the resolver is
	        // an EntityBroker.
	        parser.parse( resolver.resolveEntity( info.getPublicID(), info.getSystemID()));
	        return errorCollector;
	    }
	    catch (Exception e) {
	        // Any exception, whether from the parser or from the resolver, becomes an
	        // XmlEditException that carries the collector with its recorded errors.
	        throw new XmlEditException( e.getMessage(), errorCollector);
	    }
	}
	
	//
	// DEBUG
	//
	static XMLGrammarPoolImpl grammarPool = null; 

	/**
	 * Get a grammar pool.
	 * @param useExisting Should an existing grammar pool be used?
	 */
	protected static XMLGrammarPool getGrammarPool( boolean useExisting) {
		// There are three cases. Caching with no pool yet creates a logging pool. No caching
		// always replaces the static pool with a plain one. Caching with a pool already present
		// reuses it, and that pool may be a plain one left by an earlier non-caching call.
		System.err.println( "getXMLGrammarPool: grammarCaching="+useExisting);

		if (useExisting && grammarPool == null) {
			System.err.println( "  creating new one");
		    // Each override calls the superclass method and prints the request and its result to
		    // standard error.
		    grammarPool = new XMLGrammarPoolImpl() {
		        
		        public boolean containsGrammar( XMLGrammarDescription desc) {
		            boolean result = super.containsGrammar( desc);
		            System.err.println( "containsGrammar: "+desc);
		            System.err.println( "  result "+result);
		            return result;
		        }

		        public Grammar getGrammar( XMLGrammarDescription desc) {
		            Grammar g = super.getGrammar( desc);
		            System.err.println( "getGrammar: "+desc);
		            System.err.println( "  result "+g);
		            return g;
		        }
		        
		        public Grammar retrieveGrammar( XMLGrammarDescription desc) {
		            Grammar g = super.getGrammar( desc);
		            System.err.println( "retrieveGrammar: "+desc);
		            System.err.println( "  result "+g);
		            return g;
		        }

		        public Grammar[] retrieveInitialGrammarSet( String grammarType) {
		            Grammar[] g = super.retrieveInitialGrammarSet( grammarType);
		            System.err.println( "retrieveInitialGrammarSet: "+grammarType);
		            for (int i = 0; i < g.length; i++) {
			            System.err.println( "  "+g[i]);
		            }
		            return g;
		        }

		        public void putGrammar(Grammar grammar) {
		            System.err.println( "putGrammar: "+grammar);
		            super.putGrammar( grammar);
                }

                public Grammar removeGrammar( XMLGrammarDescription grammarDesc) {
                    Grammar g = super.removeGrammar( grammarDesc);
                    System.err.println( "removeGrammar: "+grammarDesc);
                    System.err.println( "  result "+g);
                    return g;
                }
		    };
		}
		else if (!useExisting) {
			System.err.println( "  creating new one");
		    // This overwrites the shared static field, so a later caching call reuses this pool.
		    grammarPool = new XMLGrammarPoolImpl();
		}
		else {
			System.err.println( "  using old one");
		}
		return grammarPool;
	}
}
