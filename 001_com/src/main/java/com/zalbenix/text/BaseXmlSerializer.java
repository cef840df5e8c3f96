package com.zalbenix.text;

import com.zalbenix.net.UrlUtils;
import com.zalbenix.utils.CharArraySegment;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.EncodingNames;
import com.zalbenix.xml.NotationDecl;
import com.zalbenix.xml.StreamableEntityDecl;
import com.zalbenix.xml.XMLUtils;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import org.apache.xerces.util.URI;
import org.apache.xml.serialize.EncodingInfo;

import sun.io.CharToByteConverter;

/**
 *	Class for writing a Document to a Writer.
 *	@see EditorDocument
 */
public abstract class BaseXmlSerializer implements DocumentWriter {
	
	protected final boolean compactOutput =false;

	
/** Remember, if printing a clipboard doctype, we don't need to make relative paths for entities.
 */
	private boolean inClipboardDoctype	= false;



/**	Internal hashtable for saving entities. */
	private Hashtable savedEntities		= new Hashtable();

/** Print mode: 0 full document, 1 fragment, 3 clipboard children. */
	private int printMode				= 0;
	
	
/** Spaces per indentation level. */
	private int indentWidth;

/** Writer to print to. */
	private Writer out;

/** Converter used to test whether a character can be encoded. */
	private sun.io.CharToByteConverter charConverter;
	

/**	Encoding. */
	private EncodingInfo encodingInfo;

	private int savedDepth					= 0;

/** Line separator for current operation. */	
	private	String lineSeparator			= FileUtils.getLineSeparator();
	private	int lineSeparatorLength			= lineSeparator.length();

/** Whether empty elements are written as a single empty tag. */
	private boolean printEmptyTags			= false;
	
/**
 *	EditorSettings this doc forms a view of.
 */
	protected EditorSettings format;

/**
 *	Create an XMLBuilder.
 */
	public BaseXmlSerializer() {
		super();
	}


/**
 *	Set the EditorSettings for this serializer.
 */
	protected void setFormat(EditorSettings esi) {
		format =esi;
	}

/**
 *	Write the document to an OutputStream in the locale encoding.
 *	@param esi the EditorSettings which contains ini meta information of the document.
 *	@param out the OutputStream to write to
 *	@throws IOException
 */
	public void writeToStream(final EditorSettings esi, final EditorDocument ed, final OutputStream out)
				throws IOException, UnsupportedEncodingException {
		writeToWriter(esi, ed, createWriter(out, esi.getLocale()));
	}



	/**
	 Wrap a bytestream in a buffered Writer for the given encoding.
	 */
	private Writer createBufferedWriter(OutputStream stream, String encodingCode) throws UnsupportedEncodingException {
		// If no converter can be made, charConverter is cleared, and the encodability
		// check is skipped while it is null.
		try
		{
			charConverter	= CharToByteConverter.getConverter(encodingCode);
		}catch(Throwable e)
		{
			charConverter	= null;
		}

		return new BufferedWriter(new OutputStreamWriter(stream, mapEncodingName(encodingCode)));
	}

	
/*
 *	Uses the name "UTF8" for UTF-8 when running with the Microsoft toolkit.
 */

	protected String mapEncodingName(String enc) {
		if ("UTF-8".equals(enc) && "com.ms.awt.WToolkit".equals(System.getProperties().getProperty("awt.toolkit"))) {
			return "UTF8";
		}


		return enc;

	}


/**	Create a bufferedwriter according to the given encoding.
 *	@param o Outputstream to wrap a Writer around
 *	@param enc the encoding to print the XML document with
 *	@return Writer the java.io.Writer to print with
 *	@throws UnsupportedEncodingException
 */
	public Writer createWriter(OutputStream o, String enc)
			throws UnsupportedEncodingException {
		String javaEncName = null;

		try {
			javaEncName = EncodingNames.toJavaEncoding(enc);
		} catch (Exception e) {
		}

		// The writer falls back to UTF-8 when the name cannot be mapped, while encodingInfo still
		// uses the name as given.
		if (javaEncName == null) {
			javaEncName = "UTF-8";
		}

		encodingInfo = new EncodingInfo(enc, javaEncName, 0xFFFF);

		return createBufferedWriter(o, javaEncName);
	}

	/**
	 * The base for relative ids is the view title, else the settings title, else the user
	 * directory. Setting 0 makes the id relative to the settings title, except inside the
	 * clipboard DOCTYPE. Setting 1 or the clipboard DOCTYPE makes it absolute. Setting 3 turns it
	 * into a file path. Any other value keeps the id as given. A null id returns null.
	 */
	public String resolveSystemId(EditorDocument ed, String systemId) {

		if (systemId == null) {
			return null;
		}

		EditorSettings esi = ed.getViewState();
		
		boolean update_resolved_systemids=ed.getProperties().getPropertyAsBoolean("xmleditor.ini.update.resolved.systemids");
		int makeRelativeSystemIds = ed.getLayoutEngine().getPropertyAsInt("morphon.document.settings.relative.systemids");

		String viewState = esi.getTitle();

		String systemFileSettings = format.getTitle();
		
		// without a title, fall back to the user directory
		try {
			if (systemFileSettings == null) {
				systemFileSettings =
					FileUtils.toUri(FileUtils.getUserDirectoryFile()).toString();
			}

		} catch (URI.MalformedURIException mue) {
			mue.printStackTrace();
		}
		if (viewState != null) {
			systemFileSettings = viewState;
		}

		EntityBroker resolver = esi.getEntityResolverConfig();

		

		if (update_resolved_systemids && resolver != null) { // resolve entity to
						// its unambiguous
						// internal rep.
			UniqueId id =
				resolver.lookupID(null,
					UrlUtils.resolveUri(systemFileSettings, systemId),
					false);
			if (id != null) {
				String
					actualID =
						null;

				// The broker's resolved id replaces the given one only when the broker reports
				// trouble for that id and has a resolved value.
				if (resolver.hadTrouble(id))
					actualID = resolver.getResolvedSysID(id);

				if (actualID != null) {
					systemId = actualID;
				}
			}
		}

		String tocUrl = format.getTitle();





		if (makeRelativeSystemIds == 0 &&!inClipboardDoctype) {
			systemId =
				UrlUtils.makeRelative(
					tocUrl,
					UrlUtils.resolveUri(systemFileSettings, systemId));
		} else if (makeRelativeSystemIds == 1||inClipboardDoctype) {
			systemId =
				UrlUtils.resolveUri(systemFileSettings, systemId);	
		} else if (makeRelativeSystemIds == 3&&systemId!=null) {
				systemId=FileUtils.urlToPath(UrlUtils.resolveUri(systemFileSettings, systemId));
		}




		return systemId;
	}




/**
 *	Dumps the document this class was constructed with to the Writer.
 *	@param esi the EditorSettings of this document (contains ini state)
 *	@param ed the EditorDocument to write
 *	@param out the Writer to print to
 */
	public void writeToWriter(final EditorSettings esi, final EditorDocument ed, Writer out)
			throws IOException {
		// The format must be set before the prolog, which reads its locale.
		setFormat(esi);
				
		setupSerialization(ed, 0); //PRINT_FULLDOC	
		setWriter(out);
		writeProlog(ed);
		writeDocument(ed);
		serializeRoot(ed);
		flushOutput();

	}



/**
 * this is used to dump a node and all its children to a writer.
 */
	public void writeNode(XmlElement e, Writer out)
			throws IOException {
		EditorDocument xd = (EditorDocument) e.getDocument();
		
		// Uses the separator and line limit left by the last setupSerialization call, since none
		// is made here.
		printMode		= 0;
		setWriter(out);
		writeText(xd, e, 0, getStartOffset(xd),false);
		flushOutput();

	}


/**
 *	Dumps the document to a Stream with the given Encoding. 
 *	@param esi the EditorSettings of this document (contains ini state)
 *	@param ed the EditorDocument to write
 *	@param out the OutputStream to write to
 */
	public void writeFragment(EditorSettings esi, EditorDocument ed, OutputStream out)
			throws IOException {
	
		String encodingCode;
		try{
			encodingCode = EncodingNames.toJavaEncoding(esi.getLocale());
		} catch(Exception e) {
		encodingCode ="UTF-8";	// our default
		}		
		if (encodingCode == null) {
			encodingCode = "UTF-8";
		}

		setFormat(esi);

		
		
		
		setupSerialization(ed, 1); // PRINT_FRAGMENT
	

		setWriter(new BufferedWriter(createBufferedWriter(out, encodingCode)));
		writeProlog(ed);
		serializeRoot(ed);
		flushOutput();
	}

	/**
	Used for copy paste of a series of nodes. Entity declarations referenced by the nodes
	are written into an internal DOCTYPE subset.
	*/	
	
	public void writeChildren(EditorDocument ed, XmlElement nodes[], Writer out) throws IOException {
		setFormat(ed.getViewState());

		setupSerialization(ed, 3); // PRINT_CHILDREN
	
		
		setWriter(out);
		writeEntity(ed.getXmlString(), ed.getViewState().getLocale());
		
			Hashtable hashtable=new Hashtable();
					
		
			NodeUtils.Executer exec=new NodeUtils.Executer() {
								
					public void execute(XmlElement p){
							if(p.getLineNumber()==4){ 			// entity reference
								StreamableEntityDecl elem=((XmlDocumentSource)p).getEntityDecl();
								if (elem!=null){
									hashtable.put(p.getName(), elem);
								}
								
							}						
							
						} 

					};

		
		for(int i=0;i<nodes.length;i++){
			NodeUtils.forEachFrom(exec, nodes[i]);
		}			


		
		// An internal subset is written only when the copied nodes reference declared entities.
		// Entities with the same name are written once, in Hashtable order.
		if(!hashtable.isEmpty()){
		
			writeString("<!DOCTYPE ");

			writeString("morphon-clipboard"); 
			
			writeString(" [\n");
			
			Enumeration entities=hashtable.keys();
			
			// While this flag is set, entity system ids are written absolute, not relative.
			inClipboardDoctype=true;
			
			while (entities.hasMoreElements()){
				StreamableEntityDecl entity=(StreamableEntityDecl)hashtable.get((String)entities.nextElement());

				UniqueId id=entity.getStreamUID();		
				
				String sysid=null;
				
				// The broker's resolved id is preferred. Without one, the declaration's own system
				// id is used.
				if(id!=null){ // if available use the resolved UniqueId
				

					EntityBroker resolver = ed.getViewState().getEntityResolverConfig();
					
				
					if(resolver!=null)
						sysid=resolver.getResolvedSysID(id);
							
					
				}
				
				if(sysid==null)
					sysid=entity.getSystemId();
			
				writeEntityDeclaration(ed, 
				entity.getNodeName(), 
				entity.getValue(), 
				entity.isParameter(), 
				entity.getPublicId(), 
				sysid, 
				entity.getNotationName());
			
			}
		
			
			inClipboardDoctype=false;
		
			writeString("]>\n");
		
			
		}
		
		writeString("<"+"morphon-clipboard"+">");
		
		int start=getStartOffset(ed);
		
		for(int i=0;i<nodes.length;i++){
		
			beforeNode(nodes[i]);
			
			writeText(ed, nodes[i], 1, start, true);
			
			afterNode(nodes[i]);		
			
		}
		

		
		writeString("</"+"morphon-clipboard"+">\n");
		flushOutput();		
	}
		
protected void beforeNode(XmlElement node) {}	

protected void afterNode(XmlElement node) {}


	/**
	 * @param out1 Writer to print with
	 */ 
	public void setWriter(Writer out1) {
		out = out1;
	}

/**
flush the writer
*/
	
	protected void flushOutput() throws IOException {
		if (out == null)
			return;
			
		flushPending();
		out.flush();
		
	}

	// -----------------------------------------------------------------------
	// -----------------------  wrapping support -----------------------
	// -----------------------------------------------------------------------
	

	int wrapIndent = 0;
    int maxLineLength = 0;
    int column = 0;
    boolean wrapEnabled = true;
    boolean cdataWrapFlag = false;
	
    StringBuffer lineBuffer = new StringBuffer();
    
	protected int getMaxLineLength(){return maxLineLength;}
	protected void setMaxLineLength(int l){maxLineLength = l;}
		
	/**
	 * Returns 0 when the property is missing, empty or not a number, and 0 turns wrapping off.
	 */
	protected int  readMaxLineLength(EditorDocument ed) {
		int maxLineLength = 0;
		String str = ed.getLayoutEngine().getPropertyAsString("morphon.document.settings.maxlinelength");
		if (str != null && !str.equals("")) {
			try {
				maxLineLength = Integer.parseInt(str);
			} catch (NumberFormatException nfe) {
			}
		}		
	
		return maxLineLength;
	}
	
	protected void enableWrapping() {
		wrapEnabled = true;
	}	
	
	protected void disableWrapping() {
		wrapEnabled = false;
	}
	
	protected boolean isWrapping() {
		return wrapEnabled;
	}	
	
	protected boolean isWrapActive() {
		return wrapEnabled && maxLineLength > 0;
	}


	int[] breakPositions = new int[4];
	int breakCount       = 0;


    /**
     * Records the index of the last buffered character as a possible split point. Nothing is
     * recorded on an empty buffer. The array doubles when full, so there is no upper bound on
     * breaks per line.
     */
    protected void recordBreak() {
    	if (lineBuffer.length() == 0)
    		return;
    		
    	if (breakCount >= breakPositions.length) {
    		int[] enlarge = new int[breakPositions.length*2];
    		System.arraycopy(breakPositions, 0, enlarge, 0, breakPositions.length);
    		breakPositions = enlarge;
    	}
    		
        // The same index is never stored twice in a row, so repeated calls at one position add
        // only one break.
        if (breakCount == 0 || breakPositions[breakCount-1] != lineBuffer.length() - 1) {
    	    breakPositions[breakCount++] = lineBuffer.length() - 1;        		
        }    	
    }

	
	protected void recordBreakIfWrapping() throws IOException {
    	if (!isWrapActive())
    		return;	
    		
    	recordBreak();
    }
		
	
	public void writeNewline() throws IOException{
		writeLineEnd(true);
		}
	
	/**
	 * A new-element line end first flushes pending text so it comes before the separator. The
	 * false form is used from flushPending itself and must not flush again.
	 */
	protected void writeLineEnd(boolean newElement) throws IOException {

		if (out == null)
			return;
			
		if (newElement && lineBuffer.length() > 0) 
			flushPending();     	

		out.write(lineSeparator);
		
		// A continuation line gets wrapIndent levels of spaces only if the limit still leaves
		// room. With width 2 and wrapIndent 3, six spaces are written only when the limit is above
		// 6.
		if (!newElement && wrapIndent > 0 && getMaxLineLength() > getIndentWidth() * wrapIndent) {
			int indent = wrapIndent * getIndentWidth();
			for (int i=0;i<indent;i++)
				out.write(' ');
			column = indent;
		} else {
   			column = 0;	
		}
	}	
	

	/**
	 * A '\n' is turned into writeNewline so the configured separator is used. With no line limit,
	 * chars bypass the buffer. Otherwise they are buffered and flushed once column plus buffer
	 * length passes the limit.
	 */
	public void writeChar(char ch) throws IOException {

		if (out==null) return;
		
		if (ch=='\n') {
			writeNewline();
			return;
		}

			
		if (getMaxLineLength() <= 0) { 
			out.write(ch);		
			return;
		}

  		lineBuffer.append(ch);
  		
  		if (isWrapActive() && ch == ' ') {
  				recordBreak();
  		}
    		
    	if (column + lineBuffer.length() > getMaxLineLength()) {    		    	
			flushPending();
		}
	}
	
	/**
	 * Writes out the buffered text. When the line would pass the maximum and a break was recorded,
	 * the line is split at the last recorded break. Otherwise the whole buffer is written
	 * unbroken, so a run with no break point can exceed the limit.
	 */
	protected void flushPending() throws IOException {
	
		if (out == null || lineBuffer.length() == 0)
			return;
	
		// Where should we break?
		
		int end = column + lineBuffer.length();
		// With a recorded space at index 2 in "ab cd", "ab" is written, the space is dropped, a
		// line end (plus any wrap indent) follows, and then "cd" is written.
		int breakAt = lineBuffer.length();
		if (end > getMaxLineLength() && breakCount > 0)
		{
			breakAt = breakPositions[breakCount-1];
		}
		

		 for(int i=0;i<breakAt;i++)
			out.write(lineBuffer.charAt(i)); 

		// A break index below the buffer length means a split. A space at the split is not
		// written, so lines never end in the space that caused the wrap.
		if (breakAt < lineBuffer.length()) {
			if (lineBuffer.charAt(breakAt) != ' ') // don't emit spaces at the end
				out.write(lineBuffer.charAt(breakAt)); 
				
			writeLineEnd(false);
		}
	
		 for(int i=breakAt + 1;i<lineBuffer.length();i++)
			out.write(lineBuffer.charAt(i)); 

		// The buffer and its break list are reset together, because break indexes are only valid
		// against the current buffer contents.
		column += (breakAt < lineBuffer.length()) ? (lineBuffer.length() - breakAt - 1) : lineBuffer.length();

		lineBuffer.setLength(0);
		breakCount = 0;

		
	}

	/**
	writes a string of character to Writer
	*/
	
	public void writeString(String s) throws IOException {

		if(out==null || s==null)
			return;
		
		for(int i=0;i<s.length();i++)
				writeChar(s.charAt(i));
    }

	public Writer getWriter(){
		return out;
	};

    
// -----------  The methods below are for preparation and layout -----------

	
/**	
 * sets the printmode and some settings from the document layout engine 
 */

    protected void setupSerialization(final EditorDocument ed, int mode){
        // Marks every entity unsaved and reads the line separator and limits before any output, so
        // the settings of one run do not carry into the next.
        savedEntities.clear();
        printMode	= mode;


        {
		for(java.util.Enumeration enumerator= ed.getEntityStore().getGeneralEntities();enumerator.hasMoreElements();){
			
			StreamableEntityDecl ent=(StreamableEntityDecl)enumerator.nextElement();
			
			ent.setSaved(false);


		}
        }
        {

        lineSeparator = FileUtils.lineSeparatorForCode(ed.getLayoutEngine().getPropertyAsInt("morphon.document.settings.endofline.type"));
		lineSeparatorLength = lineSeparator.length();
	}

        setMaxLineLength(readMaxLineLength(ed));

	printEmptyTags=ed.getLayoutEngine().getPropertyAsBoolean("morphon.document.settings.print.empty.tags",true);
	
	}

	protected String getLineSeparator() {
		return lineSeparator;
	}


	public int getStartOffset(EditorDocument ed) {
	/*  whitespace mode: 0 none, 1 indent, 2 indent attributes	*/	
	    DocumentSettings layout = ed.getLayoutEngine();
		String str = null;
		// The whitespace value defaults to 1 (indent) when the property is missing or has an
		// unknown value.
		int val = 1;
		
		
		str = layout.getPropertyAsString("morphon.document.settings.whitespaces.type");
		if (str != null) {
			if (str.equals("indent.attr"))
				val = 2;
			else if (str.equals("none"))
				val = 0;
		}

		return val;
	}


	
	public void setIndent(int width){
		indentWidth=width;	
	}
	
	public int getIndentWidth(){
		return indentWidth;	
	}
	
	public int getEndOffset(EditorDocument ed) {

	    DocumentSettings layout = ed.getLayoutEngine();	
	    // The indent width defaults to 2 when the property is missing, empty or not a number.
	    int value = 2;
	    String val;
	    
		val = layout.getPropertyAsString("morphon.document.settings.whitespaces.amount");		
		if (val != null && !val.equals("")) {
			try {
				value = Integer.parseInt(val);
			} catch (NumberFormatException nfe) {
			}
		}
		
		return value;
	}

/**	Walk the root of the document.
 *	@throws IOException
 */
	
	protected void serializeRoot(EditorDocument doc) throws IOException {
		
		javax.swing.text.Element rootElement = doc.getDefaultRootElement();
		
		if (rootElement instanceof XmlElement) {
			int start = getStartOffset(doc);
			int rev  = doc.getRevision();
			// A revision of -1 takes the indent width from settings. Any other revision is used as
			// the width itself.
			if (rev == -1)
				setIndent(getEndOffset(doc));
			else
				setIndent(rev);
				
			boolean suppressIndent = !NodeUtils.hasContentChild((XmlEditorModel) rootElement);
		
			writeText(doc, (XmlElement)((XmlEditorModel)rootElement), 0, start, suppressIndent);
		}
	}
	
	protected abstract void writeDocument(EditorDocument doc) throws IOException ;
// ---------------------------  methods for serialization ----------------------
/**	Write a XML header.
 *	@param version the XML version, "1.0" if null
 *	@param encoding the encoding name, omitted if null
 *	@throws IOException
 */
	 
	public void writeEntity(String version, String encoding) throws IOException {
		if (version == null)
			version = "1.0";
		writeString("<?xml version=\"" + version + "\"");
		if (encoding != null) {
			writeString(" encoding=\"");
			writeString(encoding);
			writeString("\"");
		}
		// standalone is written only in fragment mode.
		if (printMode == 1) // PRINT_FRAGMENT
			writeString(" standalone='yes'");
		writeString("?>");
		writeNewline();
	}

	private boolean inProlog=false;
	
	protected void writeProlog(EditorDocument doc) throws IOException {
	
		// The flag limits stylesheet href resolution to PIs written in the prolog.
		inProlog=true;
		
		writeEntity(doc.getXmlString(), format.getLocale());
				
		Vector errors=doc.getErrors();
		
		
		for(int i=0;i<errors.size();i++){
			 writeText(doc, (SystemIdentified)errors.elementAt(i),0,1,false); 
		}


		DocumentSettings layout = doc.getLayoutEngine();
		if (layout.isSet()) {

			StringWriter layoutSettings = new StringWriter();
			layout.saveProperties(layoutSettings);
		
			writeString("<?"+"morphon-document-settings");
			writeNewline();

			// writeString turns each \n into the line end itself, so a \r\n of the settings
			// would come out as \r\r\n.
			writeString(layoutSettings.toString().replace("\r\n", "\n"));

			writeString("?>");
			writeNewline();
		}

		inProlog = false;
	}


	protected void writeEntityDeclaration(EditorDocument doc, String name, String value, boolean param, String publicId, String systemId, String notationName) throws IOException {
					

		writeString("<!ENTITY ");
	 		
		if (param)
			writeString("% ");
	 			
	 	writeString(name + " ");
	 	if (value != null) {
	 		writeString("\"");
	 					
	 		// If escaping fails, the value is left out but the quotes are still closed.
	 		try{
	 					
		 		writeString(XMLUtils.escapeAttribute(value,""));
	 		}catch (Exception e){
	 			System.err.println("Exception in printEntityDeclaration "+e);
	 		}
	 					
	 					
	 		writeString("\">");
	 	} else {
	 		writeExternalId(publicId, resolveSystemId(doc, systemId));
	 		if (notationName != null) {
	 			writeString(" NDATA ");
	 			writeString(notationName);
	 		}
	 		writeString(">");
	 	}
	 	writeNewline();

	}
/** prints an <!ENTITY name pub sys...> declaration for the given entity.
*/
 	
	public void writeEntity(EditorDocument ed, StreamableEntityDecl decl) throws IOException 	{

		writeEntityDeclaration(ed, decl.getNodeName(), decl.getValue(), decl.isParameter(), decl.getPublicId(), decl.getSystemId(),decl.getNotationName());
	}
	
	
	/**
	 *	Writes the proper external DOCTYPE strings for public and system ids.
 	 *	@param pubid The value for the public id. May be null.
 	 *	@param sysid The value for the system id. May be null.
 	 *	@throws IOException
 	 */
 	public void writeExternalId(String pubid, String sysid) throws IOException {
 		String externalID = null;
 		// With no public id, SYSTEM is written. With both ids, PUBLIC with both. With only a
 		// public id, PUBLIC alone.
 		if (pubid == null)
 			externalID = "SYSTEM \"" + sysid + "\"";
 		else if (null != sysid)
 			externalID = "PUBLIC \"" + pubid + "\" \"" + sysid + "\"";
 		else
 			externalID = "PUBLIC \"" + pubid + "\"";
 			
 		writeString(externalID);
 	}
 	

/** prints an  <!NOTATION name pub sys...> declaration, resolving its system id.
*/

	public void writeNotation(EditorDocument doc, NotationDecl decl) throws IOException 	{		
	
		writeString("<!NOTATION " + decl.getNodeName() + " ");
		
		writeExternalId(decl.getPublicId(), resolveSystemId(doc, decl.getSystemId()));
		writeString(">");
		writeNewline();
	}

/**	Writes as many indents needed to output an nested node.
 *	@param doc the EditorDocument
 *	@param n the number of levels down
 *	@throws IOException
 */
	final protected void writeIndent(EditorDocument doc, int n) throws IOException {
		// Spaces go through writeChar so they count toward the line length.
		int numSpaces = n * getIndentWidth();
		for(int i=0;i<numSpaces;i++){
			writeChar(' ');
		}
	}

/**
 *	Prints the element. 
 *	@param doc the EditorDocument
 *	@param e the node to print
 *	@param depth nesting depth for indentation 
 *	@param start how to print white space
 *	@throws IOException
 */
	public void writeText(EditorDocument doc, XmlElement e, int depth, int start,boolean suppressIndent) throws IOException  {
		
		// Dispatches on getLineNumber(). Codes other than 1, 2, 3, 4, 5 and 7 write nothing. A
		// break point is recorded before non-text children unless indentation is suppressed.
		switch(e.getLineNumber()){
			
			case 1:
			case 3:		// elements
					if(!suppressIndent)					
						recordBreakIfWrapping();
					writeElement(doc, (XmlEditorModel) e, depth, start,suppressIndent);
			break;
			
			case 2:		// text
					writeTextElement(doc,( EditableElement) e, depth, start,suppressIndent);
			break;
			
			case 4:		// entity reference
					if(!suppressIndent)
						recordBreakIfWrapping();
					writeEntityRefNode(doc, (XmlDocumentSource) e, depth, start,suppressIndent);
			break;
			
			case 5:		// processing instruction
					if(!suppressIndent)
						recordBreakIfWrapping();
					writePI(doc, (SystemIdentified)e, depth, start,suppressIndent);
			break;
			
			case 7:		// comment
					if(!suppressIndent)
						recordBreakIfWrapping();					
					writeComment(doc, (LabelledOffset) e, depth, start,suppressIndent);
			break;		
		}
	}

/*
	Writes an entity reference node, either as a reference or by expanding its children.
*/
	public void writeEntityRefNode(EditorDocument doc, XmlDocumentSource entityRef, int depth, int start,boolean suppressIndent) throws IOException {

	// A dirty reference is kept once per declaration, so the first node seen for a declaration is
	// the one stored.
	if(entityRef.isDirty() && !savedEntities.containsKey(entityRef.getEntityDecl())) {
		
		savedEntities.put(entityRef.getEntityDecl(), entityRef);
		        
	}
	
	// Full-document and clipboard modes keep the reference. Fragment mode expands the children in
	// its place at depth 0.
	if(printMode==0 || printMode==3){	// PRINT_FULLDOC && PRINT_CHILDREN
		writeEntityRef(doc, entityRef.getEntityDecl(), depth, start,suppressIndent);
	} else {
		int count = entityRef.getElementCount();
		for (int i = 0; i < count; i++) {
			writeText(doc, (XmlElement)entityRef.getElement(i), 0, start,suppressIndent);
		}						
	}
	
	}



/*
	Prints an entity ref node, respecting endlines and comments
*/


	protected void writeEntityRef(EditorDocument doc, StreamableEntityDecl enti, int depth, int start,boolean suppressIndent) throws IOException {

	if(matchesMode(start,1)&&!suppressIndent)
		writeIndent(doc, depth);

	
	writeString("&");
	writeString(enti.getNodeName());
	writeString(";");
	
	// writeString("\n") reaches writeNewline, so the configured separator is used.
	if(matchesMode(start,1)&&!suppressIndent)
		writeString("\n");			
	
	
	}

/**	
	Writes the PI from a node.
	<p>An xml-stylesheet PI for text/css in the prolog has its href resolved like a system id.</p>
*/
	protected void writePI(EditorDocument doc, SystemIdentified p, int depth, int start, boolean suppressIndent) throws IOException {
	
	if(matchesMode(start,1)&&!suppressIndent)
		writeIndent(doc, depth);	

	// The PI target is read from getSystemId and its data from getPublicId.
	String nml=p.getSystemId();
	String data=p.getPublicId();



// Only in the prolog, for a text/css xml-stylesheet with a non-empty href: the data is rebuilt
// with the resolved href. Null pseudo-attributes are dropped, and the rebuilt data ends with a
// space. When the href resolves to itself, the data is left as it was.
if(inProlog&&"xml-stylesheet".equals(nml)){

	String href = XMLUtils.getStylesheetHref(data);
	String type = XMLUtils.getStylesheetType(data);


	if (href != null && href.length()>0 && "text/css".equals(type))
	{
	    String title = XMLUtils.getStylesheetTitle(data);
	    String media = XMLUtils.getStylesheetMedia(data);
	    String charset = XMLUtils.getStylesheetCharset(data);
	    String alternate = XMLUtils.getStylesheetAlternate(data);
	    	    
	    String resolved = resolveSystemId(doc, href);
	    if(resolved!=null && !resolved.equals(href)) {
			StringBuffer sb = new StringBuffer();
			appendAttribute(sb, "href", resolved);
			appendAttribute(sb, "type", "text/css");
			appendAttribute(sb, "title", title);		
			appendAttribute(sb, "media", media);
			appendAttribute(sb, "charset", charset);
			appendAttribute(sb, "alternate", alternate);					
			data = sb.toString();
	    }
	    
	}



}

	writeString("<?");
	writeString(nml);
	writeString(" ");
	writeString(data);
	writeString("?>");

	if(matchesMode(start,1)&&!suppressIndent)
		writeNewline();
    };

protected void appendAttribute (StringBuffer sb, String name, String value) {
	if (value != null) {
		sb.append(name);
		sb.append("=\"");
		sb.append(value);
		sb.append("\" ");
	}
}


/**
	Finds the text of this element and writes it as a comment.
*/
	protected void writeComment(EditorDocument doc, LabelledOffset node, int depth, int start,boolean suppressIndent) throws IOException {
	
		int off;
		int length;
		int i=0;
			
		if(matchesMode(start,1)&&!suppressIndent)
			writeIndent(doc, depth);

		try{

			CharArraySegment cs = new CharArraySegment();
			off=node.getStartOffset();

			// The length stops one short of the element's end offset, so the element's final
			// position is not written.
			doc.getText(off, node.getEndOffset()-1-off,cs );
			length = cs.getGlyphCount();

			int savedSave= savedDepth;


/* 
save wrapping state in local var to reenable after writing the comment 
*/

			boolean wrapFlag = isWrapping();
			
			// With wrapping off, no break points are recorded, so no line end is inserted inside
			// the comment text. The earlier state is restored afterwards.
			if(wrapFlag) {
				disableWrapping();
			}					

			
			writeString("<!--");
			
			if(length > 0 && cs.charAtIndex(0)=='-')
				writeChar(' ');
			
			
			// Each "--" is written as "- - " because "--" may not appear inside an XML comment.
			while (i < length){
		// "--" is not allowed inside a comment
		if(cs.charAtIndex(i)=='-' && cs.charAtIndex(i+1)=='-'){
			writeString("- - ");
			i+=2; 
			continue;			
		 }
		char c=cs.charAtIndex(i);
	
			
		writeChar(c);

			i++;

			}

			// A trailing '-' gets a space so it does not run into the closing "-->".
			if(length > 0 && cs.charAtIndex(length-1)=='-')
				writeChar(' ');
			
			
			writeString("-->");
			

			if(matchesMode(start,1)&&!suppressIndent)
				writeNewline();
				
			if (wrapFlag) {
				enableWrapping();
			}

									
		}catch(javax.swing.text.BadLocationException ble) {
			System.err.println("badloc exception in printCommentElement");
		}
	}



/**	Prints the attribute of the element. 
 */
    protected void writeAttribute(EditorDocument doc, XmlEditorModel e, Attribute attr, boolean nl, int depth, int indentCorrect) throws IOException {		

	    String value = attr.getValue();
	    if (value == null)
		value = "";

	    if (nl) {
		writeNewline();
		writeIndent(doc, depth);
		writeString("  ");
		writeAttributeName(e, attr); 
		// Pads each name up to the longest declared name. A negative fill writes nothing.
		int fill = indentCorrect - attr.getName().length();
		for (int i = 0; i < fill; i++) {
		    writeString(" ");
		}
				
		writeString(" = ");
	    } else {
		writeString(" ");
		writeAttributeName(e, attr);
		writeString("=");
	    }
		    
		
	    writeString("\"");
	    writeEscaped(value, "<&\"");			
	    writeString("\"");

	}
	
    
    protected void writeAttributeName(XmlEditorModel e, Attribute attr) throws IOException {
		writeString(attr.getName());
    }
	
    
/**	Prints attributes, respecting options like default, sorted and indent.
 */
    protected void writeAttributes(EditorDocument doc, XmlEditorModel e, int depth, int start, boolean nl) throws IOException { 
		
		DocumentSettings layout = doc.getLayoutEngine();
		// indentCorrect becomes the length of the longest declared attribute name, so that " = "
		// lines up in indented mode. With "id" and "class" it is 5, and "id" is padded with 3
		// spaces.
		int indentCorrect = 0; // this many spaces less
		
		boolean indent = nl && start == 2;
		boolean includeFixed = printMode == 3 || printMode == 1 || layout.getPropertyAsBoolean("morphon.document.settings.print.fixed.attributes");
		boolean includeDefault = printMode == 3 || printMode == 1 || layout.getPropertyAsBoolean("morphon.document.settings.print.defaultvalues.attributes");
		boolean printedAttrs=false;
		
// run through the element's attributes to find the longest name
		for(Enumeration attributeDecls = e.getDocumentType().getAttributes(); attributeDecls.hasMoreElements();){
			
			int attName=((Attribute)attributeDecls.nextElement()).getName().length();		
			if (indentCorrect < attName)
				indentCorrect = attName;
		}

		Enumeration attributes;
		if(layout.getPropertyAsBoolean("morphon.document.settings.print.attributes.sorted")) {
			attributes=e.getDocumentType().sortedAttributes();
		} else {
			Enumeration specifiedAttributes = doc.getXmlParser().getXMLAttributeDeclarations(e);
			attributes= e.getDocumentType().merge(specifiedAttributes);
		}
		
		
		
		
// for each attribute in the attribute list of the element
		for(Enumeration attEnum = attributes; attEnum.hasMoreElements();) {
			Attribute att = (Attribute) attEnum.nextElement();
			// An attribute is written if it is undeclared, specified, or fixed and fixed values
			// are wanted. A non-fixed one is also written when it has no default, differs from the
			// default, or defaults are wanted. A fixed attribute that is not specified is dropped
			// unless fixed values are wanted. Modes 1 and 3 always want both.
			String value=att.getValue();

// if attribute is fixed or always writeable by the rules outlined above
			
			
			if(att.getDeclaration()==null || att.isSpecified() || att.getDeclaration().isFixed()&&includeFixed)	{

				writeAttribute(doc, e, att, indent, depth, indentCorrect);
				printedAttrs=true;

			  } else { 
				 if(!att.getDeclaration().isFixed()){
			String defValue = att.getDeclaration().getDefaultValue();
			if (defValue == null || !defValue.equals(value) || includeDefault || att.isSpecified()){
					writeAttribute(doc, e, att, indent, depth, indentCorrect);
					printedAttrs=true;
			}

		}
	    }
	
	}

		
		if(indent && printedAttrs){
			writeNewline();
			writeIndent(doc, depth);  // fill up with proper number of spaces
		}
	    }
        /**
         * Mode 1 matches whitespace values 1 and 2. Mode 2 matches only 2. Value 0 never matches.
         */
        protected boolean matchesMode(int val, int mode) { //printwhitespace mode
			if(mode==1) { //ALSO_ON_INDENT
			   if(val==1 || val==2)
		  		return true;
		  	}else if (mode==2){ //ONLY_ON_INDENT
			  	if(val==2) 
			  		return true;
			}
			return false;
    	}

	/**
	 *	Prints an element with its attributes and children.
	 */
	
	protected void writeElement(EditorDocument doc, XmlEditorModel e, int depth, int start,boolean suppressIndent) throws IOException {
			
	if(matchesMode(start,1)&&!suppressIndent)
		writeIndent(doc, depth);	
	
	writeString("<");
	writeTagName(e);	
	
	if(!suppressIndent)				

	recordBreakIfWrapping();
	
	if(e.getPosition()>0)
		writeAttributes(doc,e, depth,start,matchesMode(start,1)&&!suppressIndent);
	
	if(!e.isEmptyElement()) {
		
		int numChildren=e.getElementCount();
		boolean childrenInline = !NodeUtils.hasContentChild(e);
		
		writeString(">");
		
		// In indent modes these children go on their own lines, and the closing tag is indented to
		// this element's depth.
		if (childrenInline && matchesMode(start, 1)) {
			writeNewline();
		}
		
			int saveWrapIndent = wrapIndent;
			
			// Children of this kind wrap two levels deeper than this element. The previous
			// wrapIndent is restored after the children.
			if (childrenInline) { //turn on child indenting of wrapping
				wrapIndent = depth + 2; // One for me and one for child;
			}
		
	 		for(int i=0;i<numChildren;i++) {
				writeText(doc, (XmlElement)e.getElement(i), depth+1,start,!childrenInline);
	   		}
	   		
	   		if (childrenInline && matchesMode(start, 1)) {
				writeIndent(doc, depth);
			}
	   		
   		
	   		wrapIndent = saveWrapIndent;
	   		
			writeString("</");
			writeTagName(e);
			
			if(!suppressIndent)
				recordBreakIfWrapping();
			writeString(">");

			// After the closing tag, a newline is written only for line-number 3 elements or when
			// indentation is active for this element.
			if(e.getLineNumber()!=3  && !(matchesMode(start,1)&&!suppressIndent)) return ;
		
			writeNewline();
	
		}else{
			
			// The print.empty.tags setting picks between "<x/>" and "<x></x>".
			if(printEmptyTags)
				writeString("/>");
			else {
			 	writeString("></"); writeTagName(e); writeString(">");
			}
			
			if(matchesMode(start,1)&&!suppressIndent)
				writeNewline();
		}
	}
	

	/**	Print tag name of an element. Default implementation calls getName().
	 */	
	protected void writeTagName(XmlEditorModel e) throws IOException  {


	writeString( e.getName());
	}
	



	
	
	protected void writeTextElement(EditorDocument doc, EditableElement p, int depth, int start, boolean suppressIndent) throws IOException {

		try{
			
			int off;
			int savedDepth=depth;
			
			boolean wrapFlag = isWrapping();
			CharArraySegment cs = new CharArraySegment();
			off=p.getStartOffset();
		
			doc.getText(off,p.getEndOffset()-1-off,cs);

				// Removable text is written as CDATA. A section opens only when the previous
				// sibling is not also removable text and closes only when the next one is not. A
				// run of such siblings therefore shares one section, and wrapping stays off from
				// the opening to the closing marker.
				if(p.isRemovable()) {	
					// adjacent CDATA siblings share one CDATA section
					int idx = p.getChildIndex();
					if (idx == 0
							|| !(p.getParentElement().getElement(idx-1) instanceof EditableElement)
							|| !((EditableElement)p.getParentElement().getElement(idx-1)).isRemovable()) {
						cdataWrapFlag = wrapFlag;
						disableWrapping();
						writeString("<![CDATA[");
					}
								
					writeCData(cs);
					
					if (idx == p.getParentElement().getElementCount()-1
							|| !(p.getParentElement().getElement(idx+1) instanceof EditableElement)
							|| !((EditableElement)p.getParentElement().getElement(idx+1)).isRemovable()) {
						writeString("]]>");
						if (cdataWrapFlag) {
							enableWrapping();
						}
					}		
				}
				else {
					// Text with preserved whitespace is written with wrapping off, so no line ends
					// are inserted into it. Wrapping is turned back on only if it was on before.
					boolean wsp = NodeUtils.isWhitespacePreserved(p);
					if (wsp) {
						disableWrapping();
					}
					writeCharData(cs, false);		
					if (wsp && wrapFlag) {
						enableWrapping();
					}					
				}
			
	
			
		}catch(javax.swing.text.BadLocationException ble) {
			System.err.println("badloc exception in printTextElement");
		}
	}
	
    
//---------------- other primitives on chars ---------
 	protected void writeCData(CharArraySegment cs) throws IOException {
		int i=0;
		int length;
		length=cs.getGlyphCount();
				
			while(i<length){
				// "]]>" cannot occur inside a CDATA section. The section is closed after "]]", the
				// ">" is written as &gt; outside it, and a new section is opened, so the text
				// still reads "]]>".
				if(cs.charAtIndex(i)==']' && cs.charAtIndex(i+1)==']' && cs.charAtIndex(i+2)=='>'){
					writeString("]]]]>&gt;<![CDATA[");
					i+=3; 
					continue;			
				
				 }
				// Newlines go through writeNewline so the configured line separator is used inside
				// CDATA too.
				if('\n' == cs.charAtIndex(i)){
					writeNewline();
					i++;
				}else
					writeChar(cs.charAtIndex(i++));
				
			}
	}    
    
    
protected void writeCharData(CharArraySegment cs, boolean escapeQuotes) throws IOException
{
	final int len = cs.getGlyphCount();
	
		for(int i=0; i<len; ++i){
			
			char c			= cs.charAtIndex(i);
		
			// Only the high-surrogate range is caught here. Any other char, including a lone low
			// surrogate, goes through writeEscapedChar.
			if('\uD800' <= c && c < '\uDC00' )		// this is the first half of a surrogate pair
			{
				// an unpaired high surrogate at the end is dropped
				if ( i + 1 < len )
				{
					// The high and low halves are combined into one code point and written as a
					// hex character reference. For example, D83D DE00 gives (0x3D << 10) + 0x200 +
					// 0x10000 = 0x1F600. The second char is taken as the low half without checking
					// it.
					++i;
					// there is a second character, get it and combine the values
					int charValue = (((c - ((int) 0xD800)) << 10)
						+ cs.charAtIndex(i) - ((int) 0xDC00)
						+ ((int) 0x10000));
						
					writeString("&#x");
					writeString(Integer.toHexString(charValue));
					writeString(";");
				}
			}
			else{				
				writeEscapedChar(c,escapeQuotes);		
			}
		}
}

    /**
     * '<', '>' and '&' are always escaped. A quote is escaped only if it appears in escapeChars,
     * so with "<&\"" an apostrophe is written as is.
     */
    protected void writeEscaped(String chars, String escapeChars) throws IOException {		
	for(int i=0; i<chars.length(); i++){
			char c = chars.charAt(i);
			if (escapeChars.indexOf(c) >= 0) 
			    writeEscapedChar(c, true);
			else 
			    writeEscapedChar(c, false);
		}
    }
    

    /**
     * Markup characters are escaped first. Quotes are escaped only when allQuotes is set, and a
     * newline uses the configured separator. A char the output encoding cannot hold becomes a
     * lower-case hex reference, but only when a converter was obtained.
     */
    protected void writeEscapedChar(char c, boolean allQuotes) throws IOException {
		
		if('<'==c)
			writeString("&lt;");

		else if('>'==c)
			writeString("&gt;");		
		
		else if('&'==c)
			writeString("&amp;");		

		else if(allQuotes && '"'==c)
			writeString("&quot;");
		
		else if (allQuotes && '\''==c)
			writeString("&apos;");		
		else if ('\n'==c) {
			writeNewline();
		}
		else if(null!=charConverter && !charConverter.canConvert(c)){
			// characters the encoding can't represent become character references
			writeString("&#x");
			writeString(Integer.toString(c, 16));
			writeString(";");
		}else{
 			writeChar(c);
		}   

	}	
    
}
