/*
 * Static factory choosing the concrete serializer, SAX driver, grammar store, tables and locators.
 * The serializer and SAX driver depend on the grammar type of the document's parser, either DTD or
 * schema, with a generic fallback for any other type. A static version index, 0 or 1 and 1 by
 * default, feeds the switch statements, but each has only a default branch, so both values produce
 * the same objects.
 */
package com.zalbenix.xml;

import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.xml.SAXDriver;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditException;
import com.zalbenix.text.DocumentWriter;
import com.zalbenix.text.BaseXmlSerializer;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.xml.xerces2.GrammarLoader;
import com.zalbenix.xml.xerces2.DtdSerializer;
import com.zalbenix.xml.xerces2.ElementHandler;
import com.zalbenix.xml.xerces2.SchemaValidatorAdapter;
import com.zalbenix.xml.xerces2.NamespaceAttributeCollector;
import com.zalbenix.xml.xerces2.DtdEventDeliverer;

import java.io.IOException;

import org.w3c.dom.DocumentFragment;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XMLLibraryFactory {
	
	protected static String [] versionNames = new String [] {"Xerces","Xerces2"};

	protected static int version = 1;

	/**
	 * Values outside 0..1 are ignored, which also keeps versionNames[version] in range for the log
	 * line.
	 */
	public static void setVersion(int eVersion) {
		if (eVersion<0 || eVersion>1)
			return;
		
		version = eVersion;
		System.err.println("XMLLibraryFactory set version to: "+versionNames[version]);
	}
		
	public static DocumentWriter createHandler(EditorDocument doc) {
 		if (doc.getXmlParser().getGrammarType()==ElementGrammar.XMLGRAMMAR_SCHEMA) {
			if (doc.getXmlParser() instanceof SchemaValidatorAdapter)
				return new ElementHandler();
			else
 				return new XMLSerializer2();
		}
		else 
 		if  (doc.getXmlParser().getGrammarType()==ElementGrammar.XMLGRAMMAR_DTD)
 			return new DtdSerializer();

		// Any other grammar type gets a serializer whose writeDocument writes nothing.
		return new BaseXmlSerializer() {
			protected void writeDocument(EditorDocument doc) throws IOException { }
		};
	}
	
	public static DocumentFragment parseFragment(String text,boolean showErrors)
	{
		switch (version)
		{
			default:
				return GrammarLoader.parseFragment(text,showErrors);
		}
	}


	public static ElementGrammar createDocumentBuilder() {
		return new XMLGrammarStore();
	}

	public static int getVersion() {
		return version;
	}
	
	public static EntityStore createReader() {
		switch (version)
		{
			default:
				return new DtdEntityTable();
		}
	}
	
	public static NotationTable createTreeBuilder() {
		switch (version)
		{
			default:
				return new EntityDeclTable();
		}
	}
	
	public static SourceLocation createLocator() {
		switch (version)
		{
			default:
				return new ParseErrorCollector();
		}
	}
	
	public static SAXDriver createSaxDriver(EditorDocument doc) {
 		switch  (version)
		{
			default:
				ElementGrammar grammar = doc.getXmlParser();
				if  (grammar.getGrammarType()==ElementGrammar.XMLGRAMMAR_DTD)
					return new DtdEventDeliverer(doc);
				else
				if (grammar.getGrammarType()==ElementGrammar.XMLGRAMMAR_SCHEMA)
					return new NamespaceAttributeCollector(doc);

		// Reached for grammar types other than DTD and schema.
		return new SAXAttributeCollector(doc);
		}
	}	
	
	public static String loadSchema(ElementGrammar grammar,InputSource input) {
		if (grammar instanceof SchemaValidatorAdapter)
			return ((SchemaValidatorAdapter)grammar).loadSchemaGrammar(input);
		// Grammars that are not a SchemaValidatorAdapter load nothing and yield null.
		return null;
	}	

	public static ElementGrammar parseGrammar(EntityResolver resolver,HistoryInfo info,ParseErrorCollector error,boolean validate) throws CancelException,XmlEditException
	{
		// A missing collector is replaced by a new one, so GrammarLoader always receives a
		// non-null error argument.
		if (error == null)
			error = new ParseErrorCollector();
		switch (version)
		{
			default:
				return GrammarLoader.loadGrammar(resolver,info,error,validate);
		}
	}


	public static SourceLocation createLocatorFor(EntityResolver manager,HistoryInfo historyInfo)throws XmlEditException
	{
		switch (version)
		{
			default:
				return GrammarLoader.loadDocument(manager,historyInfo);
		}
	}
}
