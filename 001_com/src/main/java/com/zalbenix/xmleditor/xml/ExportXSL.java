/*
 * Runs an XSL transformation of a SAX input source with a stylesheet, writing the result to an
 * output stream and returning false instead of throwing when anything fails. transform records the
 * output file and calls transformIt, which builds a Saxon factory or a JAXP-located one, installs
 * a URI resolver wrapping a shared entity resolver, compiles the stylesheet and transforms. The
 * resolvers, error listener and message stream are static because Saxon creates the nested Parser
 * and Emitter by class name through no-argument constructors, and those read the static fields. So
 * transformIt must set them before the factory builds anything, and the cached resolvers persist
 * across instances until reset clears them.
 */
package com.zalbenix.xmleditor.xml;

import com.icl.saxon.StandardErrorListener;
import com.icl.saxon.TransformerFactoryImpl;
import com.icl.saxon.output.MessageEmitter;
import com.zalbenix.net.UrlUtils;
import com.zalbenix.xml.catalog.CatalogManager;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 *  Performs XSL transformations with SAXON or with a JAXP processor.
 */
public class ExportXSL {

  /**
   * When true, each transformation, resolver call and parser creation writes trace lines to
   * standard error or standard output.
   */
  static public boolean debugEnabled = true;

  protected static EntityResolver entityResolver;
  protected static CustomURIResolver uriResolver;
  protected static CustomErrorListener errorListener;
  protected static PrintStream processorOutput;
  // 1: SAXON's own factory, 0: JAXP factory
  protected int processorMode = 1;
  protected File outputFile;

  /**
   * Clears the shared state so the next transformIt builds a fresh entity resolver and URI
   * resolver instead of reusing the cached ones.
   */
  public void reset() {
    entityResolver = null;
    uriResolver = null;
    errorListener = null;
    processorOutput = null;
    outputFile = null;
  }

  /**
   * Switches to the JAXP factory only when the xsltprocessor setting equals the jaxpxslt key
   * exactly; any other value, including none, keeps Saxon.
   */
  public ExportXSL() {
    if ("xmleditor.ini.jaxpxslt".equals(XmlEditorSettings.getInstance().getPropertyAsString("xmleditor.ini.xsltprocessor"))) {
      processorMode = 0;
    }
  }

  public boolean transform(InputSource source,
                           InputSource stylesheet,
                           OutputStream out,
                           PrintStream processorOutput,
                           File outputFile)
  {
    if (debugEnabled)
      System.err.println("ExportXSL.transform: "+outputFile);

    this.outputFile = outputFile;
    return transformIt(source, stylesheet, out, processorOutput);
  }

  /**
   * Returns true only when the transformation completes; any exception is printed to
   * processorOutput, or to standard error when that is null, and yields false.
   */
  protected boolean transformIt(InputSource source,
                                InputSource stylesheet,
                                OutputStream out,
                                PrintStream processorOutput)
  {
    if (debugEnabled)
      System.err.println(
        "ExportXSL_SAXON.transformIt \n" +
        " source          = " + source + "\n" +
        " stylesheet      = " + stylesheet + "\n" +
        " out             = " + out + "\n" +
        " processorOutput = " + processorOutput
      );

    try
    {
      TransformerFactory transFactory;
      // Stored statically so that Emitter, which Saxon builds later, writes xsl:message output to
      // this same stream.
      this.processorOutput = processorOutput;
      errorListener = new CustomErrorListener(processorOutput);
      if (processorMode == 1) {
        transFactory = new com.icl.saxon.TransformerFactoryImpl();
        // In Saxon mode, Saxon's own listener is redirected to processorOutput; the custom
        // listener is installed on the factory only in JAXP mode.
        if (transFactory.getErrorListener() instanceof StandardErrorListener)
          ((StandardErrorListener)transFactory.getErrorListener()).setErrorOutput(processorOutput);

        // Tells Saxon to build the stylesheet and source parsers and the message emitter from the
        // nested classes; a failure here is only logged and the transformation goes on without
        // them.
        try {
          transFactory.setAttribute("http://icl.com/saxon/feature/styleParserClass", "com.zalbenix.xmleditor.xml.ExportXSL$Parser");
          transFactory.setAttribute("http://icl.com/saxon/feature/sourceParserClass", "com.zalbenix.xmleditor.xml.ExportXSL$Parser");
          transFactory.setAttribute("http://icl.com/saxon/feature/messageEmitterClass", "com.zalbenix.xmleditor.xml.ExportXSL$Emitter");
        }
        catch (Exception e) {
          System.err.println("Exception in transformIt: "+e);
        }
      }
      else {
        // This is the static newInstance inherited from TransformerFactory, so the factory comes
        // from the JAXP lookup rather than being Saxon's class directly.
        transFactory = com.icl.saxon.TransformerFactoryImpl.newInstance();
        transFactory.setErrorListener(errorListener);
      }
	    // Created once and reused by later calls, across instances, until reset.
	    if (entityResolver == null)
        entityResolver = createEntityResolver();
      if (uriResolver == null)
        uriResolver = new CustomURIResolver(entityResolver);

      // Set before newTransformer so that stylesheet includes and imports are already resolved
      // through the entity resolver while the stylesheet compiles.
      transFactory.setURIResolver(uriResolver);
      Source xsltSource = new SAXSource(stylesheet);
      Transformer transformer = transFactory.newTransformer(xsltSource);
      String tmpDirValue = XmlEditorSettings.getInstance().getPropertyAsString("xmleditor.ini.xslt.tmpdir");
      // The temporary directory setting reaches the stylesheet as a parameter only when it is
      // configured.
      if (tmpDirValue != null) {
        transformer.setParameter("{[MORPHON_BASE_DIR]}", tmpDirValue);
      }
      Source src = new SAXSource(source);

      Result result = new StreamResult(out);

      // Transform the Source to the Result.
      transformer.transform(src, result);
    }
    catch (Exception e) {
      if (processorOutput != null) {
        e.printStackTrace(processorOutput);
      }
      else {
        e.printStackTrace();
      }
      return false;
    }
    return true;
  }

  /**
   * Saxon instantiates this by class name, so it takes its handlers from the static fields and
   * reports to whatever listener and resolver the latest transformIt installed.
   */
  static public class Parser extends SAXParser {
    public Parser() {
      if (debugEnabled)
        System.err.println("new Parser created");

      setErrorHandler(errorListener);
      setEntityResolver(uriResolver);
    }
  }

  /**
   * Writes xsl:message output to processorOutput when one was given, otherwise to standard error.
   */
  static public class Emitter extends MessageEmitter {

    public Emitter() {
      if (processorOutput != null)
        setWriter(new OutputStreamWriter(processorOutput));
      else
        setWriter(new OutputStreamWriter(System.err));
    }
  }

  /**
   * Serves both as URI resolver for the transformer and as entity resolver for the parsers,
   * remembering the base of the last resolve call.
   */
  class CustomURIResolver implements URIResolver, EntityResolver {

    EntityResolver delegate;
    public CustomURIResolver(EntityResolver delegate) {
      this.delegate = delegate;
    }

    String baseUri;
    /**
     * Resolves href against base via UrlUtils.resolveUri when base is present and hands the result
     * to the delegate; any failure, including errors, is rethrown wrapped in a
     * TransformerException.
     */
    public Source resolve(String href, String base) throws TransformerException {
      if (debugEnabled)
        System.out.println("CustomURIResolver.resolve\n" +
                           "  href = " + href + "\n" +
                           "  base = " + base
        );
      baseUri = base;
      try {
        if (base != null)
          return new SAXSource(delegate.resolveEntity(null, UrlUtils.resolveUri(base, href)));
        else
          return new SAXSource(delegate.resolveEntity(null, href));
      }
      catch (Throwable t) {
        t.printStackTrace();
        throw new TransformerException(t);
      }
    }

// also serves as entity resolver for the parsers created by Parser,
// resolving relative to the last base seen by resolve()

    public InputSource resolveEntity(String publicId, String baseUri) throws SAXException, IOException {
      if (debugEnabled)
        System.out.println("CustomURIResolver.resolveEntity\n" +
                           "  publicId = " + publicId + "\n" +
                           "  systemId = " + baseUri + "\n" +
                           "  base     = " + this.baseUri
        );
     // When no resolve call has happened yet, or the last one had no base, the system id is passed
     // to the delegate unchanged.
     if (this.baseUri != null)
        return delegate.resolveEntity(publicId, UrlUtils.resolveUri(this.baseUri, baseUri));
      else
        return delegate.resolveEntity(publicId, baseUri);
    }

  }

  /**
   * Collects transformer and parser diagnostics into one stream, falling back to standard error
   * when none is given.
   */
  static class CustomErrorListener implements javax.xml.transform.ErrorListener ,
                                              org.xml.sax.ErrorHandler {
    PrintStream out;

    CustomErrorListener(PrintStream out) {
      if (out != null)
        this.out = out;
      else
        this.out = System.err;
    }

    public void warning(TransformerException e) throws TransformerException {
      reportTransformerError("Warning", e);
    }

    public void error(TransformerException e) throws TransformerException {
      // Errors are also echoed to standard error, whatever stream was given.
      System.err.println("error -> TransformerException "+e);
      reportTransformerError("Error", e);
    }

    public void fatalError(TransformerException e) throws TransformerException {
      reportTransformerError("Fatal Error", e);
    }

    void reportTransformerError(String tp, TransformerException e) {
      out.println("Transformer message of type: " + tp);
      out.println("  Message and Location : " + e.getMessageAndLocation());
      if (e.getException() != null)
        out.println("  Exception            : " + e.getException());
      // The cause is printed only when it differs from the wrapped exception, so the same
      // throwable is not listed twice.
      if (e.getCause() != null && e.getCause() != e.getException())
        out.println("  Cause                : " + e.getCause());
    }

    public void error(SAXParseException e) throws SAXException {
      reportParseError("Error", e);
    }

    public void fatalError(SAXParseException e) throws SAXException {
      reportParseError("Fatal Error", e);
    }

    public void warning(SAXParseException e) throws SAXException {
      reportParseError("Warning", e);
    }

    void reportParseError(String tp, SAXParseException e) {
      out.println("SAXParser message of type: " + tp);
      out.println("  SystemId  : " + e.getSystemId());
      out.println("  line:col  : " + e.getLineNumber() + ":" + e.getColumnNumber());
      out.println("  Exception : " + e.getException());
    }

  }

	/**
	 * Called only while no entity resolver is cached; the broker draws on the editor's resource
	 * manager, main frame, catalog manager and settings.
	 */
	protected EntityResolver createEntityResolver() {
		if (debugEnabled)
			System.out.println("createEntityBroker");
		return EntityBroker.createBroker(ResourceManager.getInstance(), XMLEditor.getInstance().getFrame(), null, CatalogManager.getInstance(), XmlEditorSettings.getInstance());
	}
}
