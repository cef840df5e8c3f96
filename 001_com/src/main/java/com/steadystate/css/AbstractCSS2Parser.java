/*
 * Parses style-sheet text, read token by token from an AbstractCSS2ParserTokenManager, into a tree
 * of AST nodes kept on the jjtree stack. Each node-building rule opens a scope, its sub-rules push
 * their nodes into it, and closing the scope attaches them as children. styleSheet() is the entry
 * point: it walks the rule list and copies the owner, href, title, media and reference metadata
 * held in fields onto the root node. Syntax errors are mostly recovered locally by
 * error_skipblock, error_skipdecl and error_skipline, which skip tokens, record their text in
 * errorBuffer and let parsing go on, so callers find problems through getParsingError rather than
 * exceptions. Comments that the token manager chains to tokens as special tokens become
 * ASTCommentRule nodes at many points. Subclasses supply the input through createReader and build
 * further parsers through createNewParser.
 */
package com.steadystate.css;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.RGBColor;
import org.w3c.dom.css.Rect;
import org.w3c.dom.stylesheets.StyleSheet;
import org.xml.sax.EntityResolver;

/**
 * Abstract because subclasses decide where input comes from (createReader) and how further parsers
 * are made. The two constant interfaces supply names used below, such as tokenImage, which
 * generateParseException passes to each ParseException.
 */
public abstract class
AbstractCSS2Parser
	implements
		AbstractCSS2ParserTreeConstants,
		AbstractCSS2ParserConstants
{
	
	/**
	 * endOfLine is static, so this setting is shared by every parser in the JVM. It replaces the
	 * value the static initializer read from the line.separator property.
	 */
	public static void setEndOfLine(String eol)
	{
		endOfLine = eol;
	}
	
	public static String getEndOfLine()
	{
		return endOfLine;
	}
	
	/**
	 * Stack of open node scopes. Every node-building rule opens a scope on it, and nodes pushed
	 * while the scope is open become that node's children when it closes. The ReInit methods reset
	 * it.
	 */
	protected JJTAbstractCSS2ParserState jjtree = new JJTAbstractCSS2ParserState();

/**
 * When false, each error_skip method prints a ParseException for the current position to
 * System.err. Only this initializer sets it in the class shown.
 */
private boolean _quiet = true;
	
/**
 * The metadata fields from here through _ownerRule are set by the constructors and copied onto the
 * root node at the end of styleSheet(). Constructors that do not set a field leave it null.
 */
private org.w3c.dom.Node _ownerNode = null;
private StyleSheet _parentStyleSheet = null;
protected String _href = null;
private String _title = null;
private String _media = null;
private CSSRule _ownerRule = null;
private EntityResolver _broker = null;
/**
 * Set at the start of styleSheet() and passed to every rule node as its parent style sheet. It
 * stays null if a rule method such as styleSheetRuleSingle is called without styleSheet() having
 * run first.
 */
private ASTStyleSheet _thisStyleSheet = null;
     /**
      * Holds a user-supplied object that is passed on to the
      * created style sheet.
      */
protected Object _uid = null;
    /** A buffer containing parsing errors encountered. Either a StringBuffer
	containing all errors encountered or <code>null</code> if no errors occurred */
    public StringBuffer errorBuffer = null;

	/**
	 * Delegates to the plain stream constructor, which sets up the character stream, token manager
	 * and lookahead state, then records the metadata for a sheet owned by a document node. Parent
	 * sheet and owner rule stay null.
	 */
	public AbstractCSS2Parser(InputStream source, org.w3c.dom.Node ownerNode, String href, String title, String media )
	{
		this( source );
		
		_ownerNode = ownerNode;
		_href = href;
		_title = title;
		_media = media;
	}

	/**
	 * Same as the InputStream form but reads characters from a Reader. No decoding step is
	 * involved.
	 */
	public AbstractCSS2Parser(Reader reader, org.w3c.dom.Node ownerNode, String href, String title, String media ) throws Throwable
	{
		this( reader );
		
		_ownerNode = ownerNode;
		_href = href;
		_title = title;
		_media = media;
	}

	/**
	 * Used for a sheet that belongs to another sheet through a rule, so it records the parent
	 * sheet and owner rule. The owner node stays null.
	 */
	public AbstractCSS2Parser(InputStream source, StyleSheet parentStyleSheet, CSSRule ownerRule, String href, String title, String media )
	{
		this( source );
		
		_parentStyleSheet = parentStyleSheet;
		_ownerRule = ownerRule;
		_href = href;
		_title = title;
		_media = media;
	}

	/**
	 * Reader version of the parent-sheet constructor. Only the input type differs.
	 */
	public AbstractCSS2Parser(Reader reader, StyleSheet parentStyleSheet, CSSRule ownerRule, String href, String title, String media )
	{
		this( reader );
		
		_parentStyleSheet = parentStyleSheet;
		_ownerRule = ownerRule;
		_href = href;
		_title = title;
		_media = media;
	}

	/**
	 * Unlike the other constructors, the URI is the only input. The href and resolver are stored
	 * before createReader is called, so an override can read them through getHref and
	 * getEntityResolver. The rest repeats the stream constructor's setup by hand, without
	 * resetting jjtree.
	 */
	public
	AbstractCSS2Parser(
		String					newURI,
		EntityResolver			broker
		)
		throws
			UnsupportedEncodingException
	{
		this._href = newURI;
		this.setEntityResolver( broker );
		
		Reader in = null;

		if ( this._parentStyleSheet != null )
		{
			in = this.createReader();
		}
		else
		{
			in = this.createReader();
		}
		
		jj_input_stream =
			new SimpleCharStream(in,1,1);
		
		// token starts as an empty placeholder; the first real token is linked to its next field
		// on demand. jj_ntk -1 means the next kind has not been looked at yet.
		token_source = new AbstractCSS2ParserTokenManager(jj_input_stream);
		token = new Token();
		jj_ntk = -1;
		jj_gen = 0;
		// Each choice-point mark starts at -1. generateParseException reports a choice point only
		// when its mark equals jj_gen, and jj_gen starts at 0, so no point is reported before it
		// is tried.
		for (int i = 0; i < 103; i++) jj_la1[i] = -1;
		// One JJCalls record per syntactic lookahead routine, jj_2_1 to jj_2_4, indexed 0 to 3.
		// jj_save and jj_rescan_token rely on these entries being non-null.
		for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
	}

	public
	String
	getHref()
	{
		return( this._href );
	}
	
	protected
	void
	setHref( String href )
	{
		this._href = href;
	}
	
	public
	EntityResolver
	getEntityResolver()
	{
		return( this._broker );
	}
	
	/**
	 * Sets the EntityResolver, if any, for this StyleSheet.
	 */
	public
	void
	setEntityResolver(
		EntityResolver	r
		)
	{
		this._broker = r;
	}
	
	public
	Object
	getUID()
	{
		return( this._uid );
	}
	
	public
	void
	setUID(
		Object	uid
		)
	{
		this._uid = uid;
	}
	
		/** if parsing errors occurred, returns the errors encountered */
		public String getParsingError()
		{
		// Returns null when no recovery method has ever run, or when error_skipline cleared a
		// buffer that held only blank text.
		if ( this.errorBuffer != null )
			{
			return this.errorBuffer .toString() ;
			}
		return null;
		}
		
		/** @return a Reader to read data from while parsing */
	public abstract
		InputStreamReader 
		createReader()
			throws java.io.UnsupportedEncodingException ;
		
		/**
		 * Creates a new parser using the supplied <code>input</code> as source
		 * @return the new parser
		 */
	public abstract
		AbstractCSS2Parser 
		createNewParser( Reader input ) ;
		
		/**
		 * creates (and <em>opens</em>) a new parser using the supplied <code>uri</code> as source
		 * @return the new parser
		 */
	public abstract
		AbstractCSS2Parser 
		createNewParser( String uri , EntityResolver resolver ) 
			throws java.io.UnsupportedEncodingException ;
		
		/**
		 * closes the Reader used by this parser
		 */
	public abstract
		void
		closeReader();
	
  final public 
  	ASTStyleSheet 
  	styleSheet() 
		throws 
		ParseException 
  	{
		// The root node uses tree id 0. Its scope stays open through the whole parse, so every
		// rule node and comment node pushed at top level becomes its child.
		final ASTStyleSheet jjtn000 = new ASTStyleSheet( 0 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		try { 
			// Assigned before any rule is parsed, so every rule method called below can pass this
			// root node to its rule node as the parent sheet.
			_thisStyleSheet  = jjtn000 ;
			try {
				styleSheetRuleList();
				// Kind 0 marks end of input. styleSheetRuleList returns only after its loop ends
				// with an exception, and error_skipline at end of input leaves token on the kind 0
				// token.
				jj_consume_token(0);
			}
			catch ( Throwable ex  )
			{
				// A failure while matching the end token is recovered by skipping rather than
				// thrown. The root node is still closed and returned below.
				error_skipdecl();
			}
			// Closing with true pops every node pushed since openNodeScope and attaches them to
			// the root, then pushes the root. jjtc000 is cleared so the finally block does not
			// close it a second time.
			jjtree.closeNodeScope(jjtn000, true);
			jjtc000 = false;
			jjtn000.setOwnerNode( _ownerNode ) ;
			jjtn000.setParentStyleSheet( _parentStyleSheet ) ;
			jjtn000.setReference( _uid ) ;
			jjtn000.setHref( _href ) ;
			jjtn000.setTitle( _title ) ;
			jjtn000.setMedia( _media ) ;
			jjtn000.setOwnerRule( _ownerRule ) ;
			// Nodes keep a reference back to this parser. Other classes may use it, for example to
			// reach errorBuffer.
			jjtn000._parser = this;
			return jjtn000;
		} catch ( Throwable jjte000 ) {
			// If the scope is still open, clearNodeScope throws away the nodes pushed inside it.
			// If it was already closed, the root itself sits on the stack and popNode removes it.
			// Either way the stack is left as it was before this rule.
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			// Rethrows with the original type. Only RuntimeException, ParseException or Error can
			// reach here, so the final cast to Error cannot fail for a checked exception.
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			// Runs only when an exception escaped before the scope was closed and the catch did
			// not clear it. It keeps the jjtree marks balanced.
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
	}

  final public 
	ASTStyleSheetRuleList 
	styleSheetRuleList() 
		throws 
		ParseException 
	{
		// Rule order is enforced by loop order. An optional kind 43 charset rule comes first, then
		// kind 38 import rules, then kind 39 namespace rules, then all other rules. An import or
		// namespace rule that appears later falls to error_skipline in the last loop.
		final ASTStyleSheetRuleList jjtn000 = new ASTStyleSheetRuleList( 1 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		ASTStyleSheetRuleList result;
		Token currentToken;
		try { 
			try {
				// jj_ntk caches the kind of the next token; -1 means the cache is stale and
				// jj_ntk() must fetch it. Every switch on the next kind uses this pattern.
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 43:
					charsetRule();
					break;
				default:
					// Storing jj_gen marks this choice point as tried at the current token.
					// generateParseException then lists the kinds this point would have accepted.
					jj_la1[0] = jj_gen;
				}
				label_1:
				while (true) {
					// Kinds 1, 34 and 35 are filler between rules. They are consumed one at a
					// time, and any comments attached to each one are turned into nodes.
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
					case 34:
					case 35:
						break;
					default:
						jj_la1[1] = jj_gen;
						break label_1;
					}
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
						jj_consume_token(1);
						break;
					case 34:
						jj_consume_token(34);
						break;
					case 35:
						jj_consume_token(35);
						break;
					default:
						jj_la1[2] = jj_gen;
						// Consuming kind -1 never matches, so jj_consume_token throws a
						// ParseException that lists the expected kinds. The explicit throw after
						// it is not reached.
						jj_consume_token(-1);
						throw new ParseException();
					}
					// Comments hang off a token as a backward chain of special tokens. The code
					// walks back to the oldest one, then forward through next, so nodes are pushed
					// in source order. For example, if comments A then B precede the token,
					// specialToken is B, B.specialToken is A, and A is pushed before B.
					currentToken = this.token.specialToken;
					  if ( currentToken != null )
					  {
						while ( currentToken.specialToken != null )
						{
						  currentToken = currentToken.specialToken;
						}
					  }
				
					while ( currentToken != null )
					{
					  // Each comment node goes straight onto the stack inside the current scope,
					  // here the rule list, so it sits among the rule nodes in document order.
					  jjtree.pushNode(new ASTCommentRule(currentToken.image));
					  currentToken = currentToken.next;
					}
				}
				label_2:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 38:
						break;
					default:
						jj_la1[3] = jj_gen;
						break label_2;
					}
					// importRule recovers from its own errors and always returns normally, so this
					// loop goes on to the next import rule.
					importRule();
					label_3:
					while (true) {
						switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
						case 1:
						case 34:
						case 35:
							break;
						default:
							jj_la1[4] = jj_gen;
							break label_3;
						}
						switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
						case 1:
							jj_consume_token(1);
							break;
						case 34:
							jj_consume_token(34);
							break;
						case 35:
							jj_consume_token(35);
							break;
						default:
							jj_la1[5] = jj_gen;
							jj_consume_token(-1);
							throw new ParseException();
						}
						currentToken = this.token.specialToken;
						  if ( currentToken != null )
						  {
							while ( currentToken.specialToken != null )
							{
							  currentToken = currentToken.specialToken;
							}
						  }
					
						while ( currentToken != null )
						{
						  jjtree.pushNode(new ASTCommentRule(currentToken.image));
						  currentToken = currentToken.next;
						}
					}
				}
				label_4:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 39:
						break;
					default:
						jj_la1[6] = jj_gen;
						break label_4;
					}
					// Namespace rules are read only after all leading import rules. A kind 38
					// token after this point goes to error_skipline in the last loop.
					nameSpaceRule();
					label_5:
					while (true) {
						switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
						case 1:
						case 34:
						case 35:
							break;
						default:
							jj_la1[7] = jj_gen;
							break label_5;
						}
						switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
						case 1:
							jj_consume_token(1);
							break;
						case 34:
							jj_consume_token(34);
							break;
						case 35:
							jj_consume_token(35);
							break;
						default:
							jj_la1[8] = jj_gen;
							jj_consume_token(-1);
							throw new ParseException();
						}
						currentToken = this.token.specialToken;
						  if ( currentToken != null )
						  {
							while ( currentToken.specialToken != null )
							{
							  currentToken = currentToken.specialToken;
							}
						  }
					
						while ( currentToken != null )
						{
						  jjtree.pushNode(new ASTCommentRule(currentToken.image));
						  currentToken = currentToken.next;
						}
					}
				}
				// only left through an exception, error_skipline() throws at the end of input
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
					case 15:
					case 17:
					case 18:
					case 24:
					case 25:
					case 30:
					case 68:
					case 89:
					case 90:
					case 91:
						// The eleven kinds listed here can start a selector, including kind 1
						// filler, which elementName skips before an identifier.
						styleRule();
						break;
					case 10:
					case 11:
						unknownRule();
						break;
					case 40:
						pageRule();
						break;
					case 41:
						mediaRule();
						break;
					case 42:
						fontFaceRule();
						break;
					default:
						jj_la1[9] = jj_gen;
						// Any other token kind starts a bad region. error_skipline records it and
						// skips to the next kind 16, 13 or 0 token. At kind 0 it throws, which is
						// the normal way this loop ends.
						error_skipline();
					}
					label_7:
					while (true) {
						switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
						case 1:
						case 34:
						case 35:
							break;
						default:
							jj_la1[10] = jj_gen;
							break label_7;
						}
						switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
						case 1:
							jj_consume_token(1);
							break;
						case 34:
							jj_consume_token(34);
							break;
						case 35:
							jj_consume_token(35);
							break;
						default:
							jj_la1[11] = jj_gen;
							jj_consume_token(-1);
							throw new ParseException();
						}
						currentToken = this.token.specialToken;
						  if ( currentToken != null )
						  {
							while ( currentToken.specialToken != null )
							{
							  currentToken = currentToken.specialToken;
							}
						  }
					
						while ( currentToken != null )
						{
						  jjtree.pushNode(new ASTCommentRule(currentToken.image));
						  currentToken = currentToken.next;
						}
					}
				}
			}
			catch ( Throwable ex  )
			{
				jjtree.closeNodeScope(jjtn000, true);
				jjtc000 = false;
				jjtn000._parser = this;
				result = jjtn000;
			}
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
		// The try block's loop has no break, so control reaches here only through the inner catch,
		// which always assigns result.
		return result;
	}

  final public 
	ASTStyleSheetRuleSingle 
	styleSheetRuleSingle() 
		throws 
		ParseException 
	{
		// Parses exactly one rule of any kind. Unlike the sheet-level list, it places no order on
		// charset, import or namespace rules, and it also accepts a media rule.
		final ASTStyleSheetRuleSingle jjtn000 = new ASTStyleSheetRuleSingle( 2 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		Token currentToken;
		try { 
			try {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 43:
					charsetRule();
					break;
				case 38:
					importRule();
					break;
				case 39:
					nameSpaceRule();
					break;
				case 41:
					mediaRule();
					break;
				case 40:
					pageRule();
					break;
				case 42:
					fontFaceRule();
					break;
				case 10:
					unknownRule();
					// Only the two unknown-rule branches collect comments after the rule. Comments
					// around other rule kinds are not turned into nodes by this method.
					currentToken = this.token.specialToken;
					  if ( currentToken != null )
					  {
						while ( currentToken.specialToken != null )
						{
						  currentToken = currentToken.specialToken;
						}
					  }
				
					while ( currentToken != null )
					{
					  jjtree.pushNode(new ASTCommentRule(currentToken.image));
					  currentToken = currentToken.next;
					}
					break;
				case 11:
					unknownRule();
					currentToken = this.token.specialToken;
					  if ( currentToken != null )
					  {
						while ( currentToken.specialToken != null )
						{
						  currentToken = currentToken.specialToken;
						}
					  }
				
					while ( currentToken != null )
					{
					  jjtree.pushNode(new ASTCommentRule(currentToken.image));
					  currentToken = currentToken.next;
					}
					break;
				case 1:
				case 15:
				case 17:
				case 18:
				case 24:
				case 25:
				case 30:
				case 68:
				case 89:
				case 90:
				case 91:
					styleRule();
					break;
				default:
					jj_la1[12] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
			}
			catch ( Throwable ex  )
			{
				// errors in a single rule are ignored
			}
			jjtree.closeNodeScope(jjtn000, true);
			jjtc000 = false;
			jjtn000._parser = this;
			return jjtn000;
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
	}

  final public 
  	ASTCharsetRule 
  	charsetRule() 
		throws 
		ParseException 
	{
		// Matches a kind 43 token, optional kind 1 filler, a kind 32 token for the encoding,
		// optional filler, and a kind 16 terminator. The node is returned even after recovery.
		final ASTCharsetRule jjtn000 = new ASTCharsetRule( 3 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		Token token = null;
		try {
			jj_consume_token(43);
			label_8:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[13] = jj_gen;
					break label_8;
				}
				jj_consume_token(1);
			}
			token = jj_consume_token(32);
			// The first and last characters of the image are dropped. For example, an image of
			// seven characters abcdefg gives bcdef. Import and namespace rules trim kind 32 images
			// the same way.
			jjtn000.setEncoding( token.image.substring( 1 , token.image.length() - 1 ) );
			label_9:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[14] = jj_gen;
					break label_9;
				}
				jj_consume_token(1);
			}
			jj_consume_token(16);
			jjtn000._parser = this;
			jjtn000.setParentStyleSheet( _thisStyleSheet ) ;
			return jjtn000;
		}
		catch ( Throwable ex  )
		{
			// error_skipdecl leaves the terminating token unread. No outer catch clears the scope
			// here, so the finally block still closes this node with whatever was pushed.
			error_skipdecl();
			jjtn000._parser = this;
			jjtn000.setParentStyleSheet( _thisStyleSheet ) ;
			return jjtn000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
	}

  final public 
  	ASTUnknownRule 
  	unknownRule() 
		throws 
		ParseException 
	{
		// Accepts a single kind 10 or kind 11 token and keeps its whole image as the rule text. No
		// further structure is parsed.
		final ASTUnknownRule jjtn000 = new ASTUnknownRule( 4 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		Token token = null;
		try {
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 10:
				token = jj_consume_token(10);
				break;
			case 11:
				token = jj_consume_token(11);
				break;
			default:
				jj_la1[15] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
			jjtn000.setText( token.image ) ;
			jjtn000._parser = this;
			jjtn000.setParentStyleSheet( _thisStyleSheet ) ;
			return jjtn000;
		}
		catch ( Throwable ex  )
		{
			error_skipdecl();
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
		throw new Error("Missing return statement in function");
	}

  final public 
  	ASTImportRule 
  	importRule() 
		throws 
		ParseException 
	{
		// Matches a kind 38 token, then the href as either a kind 32 token or a uri() form, then
		// an optional media list and a kind 16 terminator.
		final ASTImportRule jjtn000 = new ASTImportRule( 5 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		Token token = null;
		try { 
			try {
				jj_consume_token(38);
				label_10:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
						break;
					default:
						jj_la1[16] = jj_gen;
						break label_10;
					}
					jj_consume_token(1);
				}
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 32:
					token = jj_consume_token(32);
					// A kind 32 href has its first and last characters trimmed like the charset
					// encoding. The uri() branch below stores the image uri() returns, with no
					// trimming.
					jjtn000.setHref( token.image.substring( 1 , token.image.length() - 1 ) ) ;
					break;
				case 64:
					jjtn000.setHref( uri() ) ;
					break;
				default:
					jj_la1[17] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
				label_11:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
						break;
					default:
						jj_la1[18] = jj_gen;
						break label_11;
					}
					jj_consume_token(1);
				}
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 68:
					// A media list is parsed only when the next token is kind 68, the kind
					// medium() requires. Otherwise the rule goes straight to its terminator.
					mediaList();
					break;
				default:
					jj_la1[19] = jj_gen;
				}
				jj_consume_token(16);
			}
			catch ( Throwable ex  )
			{
				// On any error the tokens up to the next terminator are skipped. The node is still
				// returned with the href and media set before the failure.
				error_skipdecl();
			}
			jjtree.closeNodeScope(jjtn000, true);
			jjtc000 = false;
			jjtn000._parser = this;
			jjtn000.setParentStyleSheet( _thisStyleSheet ) ;
			return jjtn000;
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
	}

  final public 
  	ASTNameSpaceRule 
  	nameSpaceRule() 
		throws 
		ParseException 
	{
		// Matches a kind 39 token, an optional kind 68 prefix, then the namespace as a uri() form
		// or a kind 32 token, and a kind 16 terminator.
		final ASTNameSpaceRule jjtn000 = new ASTNameSpaceRule( 6 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		Token token = null;
		try { 
			try {
				jj_consume_token(39);
				label_12:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
						break;
					default:
						jj_la1[20] = jj_gen;
						break label_12;
					}
					jj_consume_token(1);
				}
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 68:
					token = jj_consume_token(68);
					jjtn000.setPrefix( token.image );
					label_13:
					while (true) {
						switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
						case 1:
							break;
						default:
							jj_la1[21] = jj_gen;
							break label_13;
						}
						jj_consume_token(1);
					}
					break;
				default:
					jj_la1[22] = jj_gen;
				}
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 64:
					// In the uri() form the same text is stored as both namespace and href. In the
					// kind 32 form only the namespace is set, with its first and last characters
					// trimmed.
					String nsuri = uri();
					jjtn000.setNamespace( nsuri );
					jjtn000.setHref( nsuri ) ;
					break;
				case 32:
					token = jj_consume_token(32);
					jjtn000.setNamespace( token.image.substring( 1 , token.image.length() - 1 ) ) ;
					break;
				default:
					jj_la1[23] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
				label_14:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
						break;
					default:
						jj_la1[24] = jj_gen;
						break label_14;
					}
					jj_consume_token(1);
				}
				jj_consume_token(16);
			}
			catch ( Throwable ex  )
			{
				error_skipdecl();
			}
			jjtree.closeNodeScope(jjtn000, true);
			jjtc000 = false;
			jjtn000._parser = this;
			jjtn000.setParentStyleSheet( _thisStyleSheet ) ;
			return jjtn000;
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
	}

  final public 
  	ASTMediaRule 
  	mediaRule() 
		throws 
		ParseException 
	{
		// Matches a kind 41 token, a media list, a kind 12 token, optional nested rules, and a
		// kind 13 token. The success and recovery paths both return the node with its parent sheet
		// set.
		final ASTMediaRule jjtn000 = new ASTMediaRule( 7 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		try { 
			try {
				jj_consume_token(41);
				label_15:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
						break;
					default:
						jj_la1[25] = jj_gen;
						break label_15;
					}
					jj_consume_token(1);
				}
				mediaList();
				jj_consume_token(12);
				label_16:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
						break;
					default:
						jj_la1[26] = jj_gen;
						break label_16;
					}
					jj_consume_token(1);
				}
				// Nested rules are parsed only when the next kind can start one: a style rule, an
				// unknown rule or a page rule. Charset, import, namespace, font-face and media
				// rules are not among them, so they end the rule with an error.
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
				case 10:
				case 11:
				case 15:
				case 17:
				case 18:
				case 24:
				case 25:
				case 30:
				case 40:
				case 68:
				case 89:
				case 90:
				case 91:
					mediaRuleList();
					break;
				default:
					jj_la1[27] = jj_gen;
				}
				jj_consume_token(13);
				jjtn000._parser = this;
				jjtn000.setParentStyleSheet( _thisStyleSheet ) ;
				return jjtn000;
			}
			catch ( Throwable ex  )
			{
				error_skipdecl();
				jjtn000._parser = this;
				jjtn000.setParentStyleSheet( _thisStyleSheet ) ;
				return jjtn000;
			}
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
	}

  final public 
	ASTMediaList 
	mediaList() 
		throws 
		ParseException 
	{
		final ASTMediaList jjtn000 = new ASTMediaList( 8 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		try { 
			try {
				// Each medium() result is appended as text. Media after the first are introduced
				// by a kind 14 token and optional filler.
				jjtn000.append( medium() ) ;
				label_18:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 14:
						break;
					default:
						jj_la1[28] = jj_gen;
						break label_18;
					}
					jj_consume_token(14);
					label_17:
					while (true) {
						switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
						case 1:
							break;
						default:
							jj_la1[29] = jj_gen;
							break label_17;
						}
						jj_consume_token(1);
					}
					jjtn000.append( medium() ) ;
				}
			}
			catch ( Throwable ex  )
			{
				// Media appended before the failure stay in the list. Recovery stops before the
				// next kind 16, 13 or 0 token, so the caller can still match its terminator.
				error_skipdecl();
			}
			jjtree.closeNodeScope(jjtn000, true);
			jjtc000 = false;
			jjtn000._parser = this;
			return jjtn000;
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
	}

  final public 
	ASTMediaRuleList 
	mediaRuleList() 
		throws 
		ParseException 
	{
		// Loops like a do-while: comments attached to the last consumed token are captured first,
		// then a rule must follow, then filler. Another round starts only while the next kind can
		// begin a rule.
		final ASTMediaRuleList jjtn000 = new ASTMediaRuleList( 9 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		Token currentToken;
		try { 
			try {
				label_19:
				while (true) {
					currentToken = this.token.specialToken;
					  if ( currentToken != null )
					  {
						while ( currentToken.specialToken != null )
						{
						  currentToken = currentToken.specialToken;
						}
					  }
				
					while ( currentToken != null )
					{
					  jjtree.pushNode(new ASTCommentRule(currentToken.image));
					  currentToken = currentToken.next;
					}
					
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
					case 15:
					case 17:
					case 18:
					case 24:
					case 25:
					case 30:
					case 68:
					case 89:
					case 90:
					case 91:
						styleRule();
						break;
					case 10:
						// The kind 10 and kind 11 branches do the same thing. Both are parsed by
						// unknownRule, which checks the kind again itself.
						unknownRule();
						break;
					case 11:
						unknownRule();
						break;
					case 40:
						pageRule();
						break;
					default:
						jj_la1[30] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
					}
					label_20:
					while (true) {
						switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
						case 1:
						case 34:
						case 35:
							break;
						default:
							jj_la1[31] = jj_gen;
							break label_20;
						}
						// Unlike the top-level list, filler here is consumed without turning its
						// comments into nodes. Those comments are picked up at the top of the next
						// round, as the last consumed token's special tokens.
						switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
						case 1:
							jj_consume_token(1);
							break;
						case 34:
							jj_consume_token(34);
							break;
						case 35:
							jj_consume_token(35);
							break;
						default:
							jj_la1[32] = jj_gen;
							jj_consume_token(-1);
							throw new ParseException();
						}
					}
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
					case 10:
					case 11:
					case 15:
					case 17:
					case 18:
					case 24:
					case 25:
					case 30:
					case 40:
					case 68:
					case 89:
					case 90:
					case 91:
						break;
					default:
						jj_la1[33] = jj_gen;
						break label_19;
					}
				}
			}
			catch ( Throwable ex  )
			{
// This message is printed to System.err whatever _quiet is set to. The skip that follows then
// moves to the next terminator.
System.err.println( "OEOPR"  + ex );				
				error_skipdecl();
			}
			jjtree.closeNodeScope(jjtn000, true);
			jjtc000 = false;
			jjtn000._parser = this;
			return jjtn000;
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
	}

  final public 
	ASTMediaRuleSingle 
	mediaRuleSingle() 
		throws 
		ParseException 
	{
		// Parses one rule of the kinds allowed inside a media rule: style, unknown or page. It
		// does not capture comments, and any error is recovered here.
		final ASTMediaRuleSingle jjtn000 = new ASTMediaRuleSingle( 10 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		try { 
			try {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
				case 15:
				case 17:
				case 18:
				case 24:
				case 25:
				case 30:
				case 68:
				case 89:
				case 90:
				case 91:
					styleRule();
					break;
				case 10:
					unknownRule();
					break;
				case 11:
					unknownRule();
					break;
				case 40:
					pageRule();
					break;
				default:
					jj_la1[34] = jj_gen;
					jj_consume_token(-1);
					throw new ParseException();
				}
			}
			catch ( Throwable ex  )
			{
				error_skipdecl();
			}
			jjtree.closeNodeScope(jjtn000, true);
			jjtc000 = false;
			jjtn000._parser = this;
			return jjtn000;
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
	}

  final public 
	String 
	medium() 
		throws 
		ParseException 
	{
		// Returns only the identifier image. Trailing kind 1 filler is consumed so that the caller
		// sees the kind 14 separator or the next token directly.
		Token token = null;
		token = jj_consume_token(68);
		label_21:
		while (true) {
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 1:
				break;
			default:
				jj_la1[35] = jj_gen;
				break label_21;
			}
			jj_consume_token(1);
		}
		return token.image;
	}

  final public 
  	ASTPageRule 
  	pageRule() 
		throws 
		ParseException 
	{
		// Matches a kind 40 token, optional filler, then an optional page selector in one of three
		// shapes: identifier, pseudo-page, or identifier followed by pseudo-page. A declaration
		// block follows.
		final ASTPageRule jjtn000 = new ASTPageRule( 12 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		Token token = null;
		String pseudoPage = null;
		try { 
			try {
				jj_consume_token(40);
				label_22:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
						break;
					default:
						jj_la1[36] = jj_gen;
						break label_22;
					}
					jj_consume_token(1);
				}
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 17:
				case 68:
					// This branch takes the identifier form when the kind 68 token is not followed
					// by a kind 17 token. A kind 17 token goes to the pseudo-page branch.
					if (jj_2_1(2) && getToken(2).kind != 17) {
						// Example: for tokens 68, 17, 68, jj_2_1 succeeds but getToken(2) is the
						// kind 17 token, so the else branch runs. Its kind 68 case then takes the
						// identifier and the pseudo-page together.
						token = jj_consume_token(68);
						jjtn000.setIdent( token.image ) ;
					} else {
						switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
						case 17:
							// pseudoPage consumes the kind 17 token and returns only the following
							// identifier's image, so the stored pseudo page has no leading marker.
							pseudoPage = pseudoPage();
							jjtn000.setPseudoPage( pseudoPage ) ;
							label_23:
							while (true) {
								switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
								case 1:
									break;
								default:
									jj_la1[37] = jj_gen;
									break label_23;
								}
								jj_consume_token(1);
							}
							break;
						case 68:
							token = jj_consume_token(68);
							jjtn000.setIdent( token.image ) ;
							pseudoPage = pseudoPage();
							jjtn000.setPseudoPage( pseudoPage ) ;
							// This loop does the same job as the labelled filler loops but does
							// not record a choice-point mark. A failure after it therefore lists
							// fewer expected kinds.
							while (((jj_ntk==-1)?jj_ntk():jj_ntk) == 1) {
								jj_consume_token(1);
							}
							break;
						default:
							jj_la1[38] = jj_gen;
							jj_consume_token(-1);
							throw new ParseException();
						}
					}
					break;
				default:
					jj_la1[39] = jj_gen;
				}
				// The declaration block is required whether or not a page selector was present. If
				// it fails, the page node keeps any ident and pseudo page set above.
				styleDeclaration();
			}
			catch ( Throwable ex  )
			{
				error_skipdecl();
			}
			jjtree.closeNodeScope(jjtn000, true);
			jjtc000 = false;
			jjtn000._parser = this;
			jjtn000.setParentStyleSheet( _thisStyleSheet ) ;
			return jjtn000;
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
	}

  final public 
	String 
	pseudoPage() 
		throws 
		ParseException 
	{
		// Consumes a kind 17 token and then requires a kind 68 token. A failure throws to
		// pageRule, whose catch recovers.
		jj_consume_token(17);
		Token token = jj_consume_token(68);
		return token.image;
	}

  final public 
	ASTFontFaceRule 
	fontFaceRule() 
		throws 
		ParseException 
	{
		// Matches a kind 42 token and filler, then one declaration block. Errors are recovered
		// here and the node is returned with its parent sheet set.
		final ASTFontFaceRule jjtn000 = new ASTFontFaceRule( 13 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		try { 
			try {
				jj_consume_token(42);
				label_24:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
						break;
					default:
						jj_la1[40] = jj_gen;
						break label_24;
					}
					jj_consume_token(1);
				}
				styleDeclaration();
			}
			catch ( Throwable ex  )
			{
				error_skipdecl();
			}
			jjtree.closeNodeScope(jjtn000, true);
			jjtc000 = false;
			jjtn000._parser = this;
			jjtn000.setParentStyleSheet( _thisStyleSheet ) ;
			return jjtn000;
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
	}

  final public 
  	String 
  	operator() 
		throws 
		ParseException 
  	{
		Token token = null;
		Token currentToken;
		switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
		case 14:
			token = jj_consume_token(14);
			// Only the kind 14 operator collects comments attached to it, pushing them into the
			// current scope. The kind 19 branch below does not.
			currentToken = token.specialToken;
			  if ( currentToken != null )
			  {
				while ( currentToken.specialToken != null )
				{
				  currentToken = currentToken.specialToken;
				}
			  }
			
			while ( currentToken != null )
			{
			  jjtree.pushNode(new ASTCommentRule(currentToken.image));
			  currentToken = currentToken.next;
			}
			
			label_25:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[42] = jj_gen;
					break label_25;
				}
				jj_consume_token(1);
			}
			return token.image;
		case 19:
			token = jj_consume_token(19);
			label_26:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[41] = jj_gen;
					break label_26;
				}
				jj_consume_token(1);
			}
			return token.image;
		default:
			jj_la1[43] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
	}

  /**
   * Returns the image of a kind 20 or kind 23 token and consumes the filler after it. selector()
   * stores the text on the left-hand simple selector.
   */
  final public 
  	String 
  	combinator() 
  		throws 
  		ParseException 
  	{
		Token token = null;
		switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
		case 20:
			token = jj_consume_token(20);
			label_27:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[44] = jj_gen;
					break label_27;
				}
				jj_consume_token(1);
			}
			return token.image;
		case 23:
			token = jj_consume_token(23);
			label_28:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[45] = jj_gen;
					break label_28;
				}
				jj_consume_token(1);
			}
			return token.image;
		default:
			jj_la1[46] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
	}

  final public 
	String 
	unaryOperator() 
		throws 
		ParseException 
	{
		// Returns fixed sign text rather than the token image. term() prepends it to the value
		// text, for example "-" and "5" giving "-5".
		switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
		case 20:
			jj_consume_token(20);
			return "+";
		case 21:
			jj_consume_token(21);
			return "-";
		default:
			jj_la1[47] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
	}

  final public 
	String 
	property() 
		throws 
		ParseException 
	{
		// Returns the property name's image and consumes the filler after it, so that
		// declaration() can match the kind 17 token next.
		Token token = null;
		token = jj_consume_token(68);
		label_29:
		while (true) {
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 1:
				break;
			default:
				jj_la1[48] = jj_gen;
				break label_29;
			}
			jj_consume_token(1);
		}
		return token.image;
	}

  final public 
	ASTStyleRule 
	styleRule() 
		throws 
		ParseException 
	{
		// ok tracks whether both halves parsed. selst records that the selector list node has
		// already been pushed, so that a failure in the declaration block can remove it.
		final ASTStyleRule jjtn000 = new ASTStyleRule( 14 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		boolean ok = true;
		boolean selst = false;
		try { 
			try {
				selectorList();
				selst = true;
				styleDeclaration();
			}
			catch ( Throwable ex  )
			{
				ok = false;
				// Skips to the end of the block. If the selector list had finished, its node is on
				// top of the stack, because the failed styleDeclaration cleared its own scope, and
				// popNode drops it.
				error_skipblock();
				
				if ( selst )
				{
					jjtree.popNode();
				}
			}
			// The scope is closed with condition ok, so a failed rule is treated as a conditional
			// node left out of the tree. It is still returned to the caller.
			jjtree.closeNodeScope(jjtn000,  ok);
			jjtc000 = false;
			jjtn000._parser = this;
			jjtn000.setParentStyleSheet( _thisStyleSheet ) ;
			return jjtn000;
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000,  ok);
			}
		}
	}

  final public 
	ASTSelectorList 
	selectorList() 
		throws 
		ParseException 
	{
		// There is no local recovery. Any failure in a selector propagates to styleRule, which
		// skips the whole block.
		final ASTSelectorList jjtn000 = new ASTSelectorList( 15 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		try { 
			selector();
			label_30:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 14:
					break;
				default:
					jj_la1[49] = jj_gen;
					break label_30;
				}
				jj_consume_token(14);
				label_31:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
						break;
					default:
						jj_la1[50] = jj_gen;
						break label_31;
					}
					jj_consume_token(1);
				}
				selector();
			}
			jjtree.closeNodeScope(jjtn000, true);
			jjtc000 = false;
			jjtn000._parser = this;
			return jjtn000;
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
	}

  final public 
	ASTSelector 
	selector() 
		throws 
		ParseException 
	{
		// Builds a readable name while parsing. For example, simple selectors div and p with no
		// combinator give "div p". With a combinator whose image is X between them they give "div
		// X p", and X is also stored on div through setSeparator.
		final ASTSelector jjtn000 = new ASTSelector( 16 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		String combtor = null;
		String name = null;
		try { 
			ASTSimpleSelector selA = simpleSelector();
			name = selA.toStringBase();
			label_32:
			while (true) {
				// The loop continues while the next kind can start a simple selector or a
				// combinator. The kind 12 token that opens a declaration block is not listed, so
				// it ends the selector.
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
				case 15:
				case 17:
				case 18:
				case 20:
				case 23:
				case 24:
				case 25:
				case 30:
				case 68:
				case 89:
				case 90:
				case 91:
					break;
				default:
					jj_la1[51] = jj_gen;
					break label_32;
				}
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 20:
				case 23:
					combtor = combinator();
					selA.setSeparator( combtor );
					name = name + " " + combtor;
					break;
				default:
					jj_la1[52] = jj_gen;
				}
				selA = simpleSelector();
				name = name + " " + selA.toStringBase();
			}
			jjtree.closeNodeScope(jjtn000, true);
			jjtc000 = false;
			jjtn000._parser = this;
			jjtn000.setName( name ) ;
			return jjtn000;
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
	}

  final public 
	ASTSimpleSelector 
	simpleSelector() 
		throws 
		ParseException 
	{
		// Accepts two shapes. One is an element name, optionally with a namespace prefix, followed
		// by any number of suffixes. The other is one or more suffixes with no element name.
		// Suffixes are pseudo, class, attribute and ID parts.
		final ASTSimpleSelector jjtn000 = new ASTSimpleSelector( 17 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		String prefix = "";
		try { 
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 1:
			case 18:
			case 24:
			case 68:
			case 89:
			case 90:
			case 91:
				// Kind 1 and kind 68 can begin both an element name and a namespace prefix, so a
				// one-token check cannot choose. jj_2_2 scans ahead with no limit and succeeds
				// only when a kind 24 token follows the optional prefix.
				if (jj_2_2(Integer.MAX_VALUE)) {
					jjtn000.setNameSpacePrefix( namespaceSelector() ) ;
				}
				String name = elementName();
				jjtn000.setName(name) ;
				label_33:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 15:
					case 17:
					case 25:
					case 30:
						break;
					default:
						jj_la1[53] = jj_gen;
						break label_33;
					}
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 17:
						String pseudo = pseudo();
						jjtn000.setPseudo( pseudo ) ;
						break;
					case 15:
						String _class = _class();
						// Class and attribute parts share one list through addAttrOrClass. The
						// class text starts with "." and attribute text is wrapped in brackets, so
						// the two forms stay apart.
						jjtn000.addAttrOrClass( _class ) ;
						break;
					case 25:
						String attrib = attrib();
						jjtn000.addAttrOrClass( attrib ) ;
						break;
					case 30:
						// The ID is stored as the raw kind 30 image, unlike class and attribute
						// parts, which are rebuilt as text.
						jjtn000.setID( jj_consume_token(30).image ) ;
						break;
					default:
						jj_la1[54] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
					}
				}
				break;
			case 15:
			case 17:
			case 25:
			case 30:
				label_34:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 17:
						String pseudo = pseudo();
						jjtn000.setPseudo( pseudo ) ;
						break;
					case 15:
						String _class = _class();
						jjtn000.addAttrOrClass( _class ) ;
						break;
					case 25:
						String attrib = attrib();
						jjtn000.addAttrOrClass( attrib ) ;
						break;
					case 30:
						jjtn000.setID( jj_consume_token(30).image ) ;
						break;
					default:
						jj_la1[55] = jj_gen;
						jj_consume_token(-1);
						throw new ParseException();
					}
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 15:
					case 17:
					case 25:
					case 30:
						break;
					default:
						jj_la1[56] = jj_gen;
						break label_34;
					}
				}
				break;
			default:
				jj_la1[57] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
			label_35:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[58] = jj_gen;
					break label_35;
				}
				// Trailing filler is consumed here rather than in elementName's identifier branch.
				// selector() then sees the next combinator or simple selector directly.
				jj_consume_token(1);
			}
			jjtree.closeNodeScope(jjtn000, true);
			jjtc000 = false;
			jjtn000._parser = this;
			return jjtn000;
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
	}

  final public 
	String 
	_class() 
		throws 
		ParseException 
	{
		// Returns "." followed by the identifier image. For example, an identifier image box gives
		// ".box".
		jj_consume_token(15);
		Token token = jj_consume_token(68);
		return "." + token.image;
	}

  final public 
	String 
	elementName() 
		throws 
		ParseException 
	{
		Token token = null;
		// Leading kind 1 filler is skipped only before an identifier. Kind 18 returns "*" instead
		// of the token image, and kinds 89, 90 and 91 return their image and skip trailing filler.
		switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
		case 1:
		case 68:
			label_36:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[59] = jj_gen;
					break label_36;
				}
				jj_consume_token(1);
			}
			token = jj_consume_token(68);
			return token.image;
		case 18:
			jj_consume_token(18);
			return "*";
		case 89:
			token = jj_consume_token(89);
			label_37:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[60] = jj_gen;
					break label_37;
				}
				jj_consume_token(1);
			}
			return token.image;
		case 90:
			token = jj_consume_token(90);
			label_38:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[61] = jj_gen;
					break label_38;
				}
				jj_consume_token(1);
			}
			return token.image;
		case 91:
			token = jj_consume_token(91);
			label_39:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[62] = jj_gen;
					break label_39;
				}
				jj_consume_token(1);
			}
			return token.image;
		default:
			jj_la1[64] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
	}

  final public 
	String 
	namespaceSelector() 
		throws 
		ParseException 
	{
		// The prefix before the kind 24 token is optional: an identifier, or kind 18, which gives
		// "*". Filler is allowed on both sides. With no prefix the result is empty, so for a lone
		// kind 24 token the result is "".
		Token token = null;
		String ident = "";
		switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
		case 18:
		case 68:
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 68:
				token = jj_consume_token(68);
				ident = token.image;
				break;
			case 18:
				jj_consume_token(18);
				ident = "*";
				break;
			default:
				jj_la1[65] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
			break;
		default:
			jj_la1[66] = jj_gen;
		}
		label_40:
		while (true) {
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 1:
				break;
			default:
				jj_la1[67] = jj_gen;
				break label_40;
			}
			jj_consume_token(1);
		}
		jj_consume_token(24);
		label_41:
		while (true) {
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 1:
				break;
			default:
				jj_la1[68] = jj_gen;
				break label_41;
			}
			jj_consume_token(1);
		}
		return ident;
	}

  final public 
	String 
	attrib() 
		throws 
		ParseException 
	{
		Token token = null;
		String attrib = "";
		String value = "";
		String prefix = "";
		// Builds the attribute text. For example, name lang, a kind 37 operator and value en give
		// "[lang|=en]", and a prefix x found by namespaceSelector gives "[x|lang]".
		jj_consume_token(25);
		label_42:
		while (true) {
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 1:
				break;
			default:
				jj_la1[69] = jj_gen;
				break label_42;
			}
			jj_consume_token(1);
		}
		label_43:
		while (true) {
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 1:
				break;
			default:
				jj_la1[70] = jj_gen;
				break label_43;
			}
			jj_consume_token(1);
		}
		// Unbounded lookahead decides whether a namespace prefix and kind 24 token come before the
		// attribute name. Without it, an identifier name and a prefix could not be told apart.
		if (jj_2_3(Integer.MAX_VALUE)) {
			value = namespaceSelector();
			prefix = prefix + value + "|";
		}
		token = jj_consume_token(68);
		attrib = prefix + token.image;
		label_45:
		while (true) {
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 1:
				break;
			default:
				jj_la1[71] = jj_gen;
				break label_45;
			}
			jj_consume_token(1);
		}
		switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
		case 22:
		case 36:
		case 37:
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 22:
				jj_consume_token(22);
				attrib = attrib + "=";
				break;
			case 36:
				jj_consume_token(36);
				attrib = attrib + "~=";
				break;
			case 37:
				jj_consume_token(37);
				attrib = attrib + "|=";
				break;
			default:
				jj_la1[72] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
			label_47:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[73] = jj_gen;
					break label_47;
				}
				jj_consume_token(1);
			}
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 68:
				token = jj_consume_token(68);
				attrib = attrib + token.image;
				break;
			case 32:
				token = jj_consume_token(32);
				// A kind 32 value keeps its full image. Unlike the charset and import rules, no
				// characters are trimmed.
				attrib = attrib + token.image;
				break;
			default:
				jj_la1[74] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
			label_48:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[75] = jj_gen;
					break label_48;
				}
				jj_consume_token(1);
			}
			break;
		default:
			jj_la1[76] = jj_gen;
		}
		// The kind 26 token ends the attribute. The operator and value are optional, so "[name]"
		// alone is valid.
		jj_consume_token(26);
		return "[" + attrib + "]";
	}

  final public 
	String 
	pseudo() 
		throws 
		ParseException 
	{
		Token token = null;
		String func = null;
		// Returns ":" and the identifier, or the function form: the kind 67 image, the identifier
		// and ")". For example, a kind 67 image F and identifier x give ":Fx)".
		jj_consume_token(17);
		switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
		case 67:
			token = jj_consume_token(67);
			func = token.image;
			label_49:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[77] = jj_gen;
					break label_49;
				}
				jj_consume_token(1);
			}
			token = jj_consume_token(68);
			func = func + token.image;
			label_50:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[78] = jj_gen;
					break label_50;
				}
				jj_consume_token(1);
			}
			jj_consume_token(33);
			return ":" + func + ")";
		case 68:
			token = jj_consume_token(68);
			return ":" + token.image;
		default:
			jj_la1[79] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
	}

  final public 
  	ASTStyleDeclaration 
  	styleDeclaration() 
		throws 
		ParseException 
  	{
		// Matches kind 12, then a list of declarations separated by kind 16 tokens, then kind 13.
		// Each declaration is optional, so consecutive kind 16 tokens and a trailing kind 16 token
		// are accepted.
		final ASTStyleDeclaration jjtn000 = new ASTStyleDeclaration( 18 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		Token currentToken;
		try { 
			jj_consume_token(12);
			label_51:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[80] = jj_gen;
					break label_51;
				}
				jj_consume_token(1);
			}
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 68:
				// Captures comments attached to the last consumed token, the kind 12 token or its
				// filler, before the first declaration's node is opened. They become siblings that
				// come before it in this block.
				currentToken = this.token.specialToken;
				  if ( currentToken != null )
				  {
					while ( currentToken.specialToken != null )
					{
					  currentToken = currentToken.specialToken;
					}
				  }
				
				while ( currentToken != null )
				{
				  jjtree.pushNode(new ASTCommentRule(currentToken.image));
				  currentToken = currentToken.next;
				}
				
				// declaration() recovers from its own errors and leaves the terminator unread, so
				// this method can still match the kind 16 or kind 13 token that follows.
				declaration();
				break;
			default:
				jj_la1[81] = jj_gen;
			}
			label_52:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 1:
					break;
				default:
					jj_la1[82] = jj_gen;
					break label_52;
				}
				jj_consume_token(1);
				currentToken = this.token.specialToken;
				  if ( currentToken != null )
				  {
					while ( currentToken.specialToken != null )
					{
					  currentToken = currentToken.specialToken;
					}
				  }
				
				while ( currentToken != null )
				{
				  jjtree.pushNode(new ASTCommentRule(currentToken.image));
				  currentToken = currentToken.next;
				}
				
			}
			label_53:
			while (true) {
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 16:
					break;
				default:
					jj_la1[83] = jj_gen;
					break label_53;
				}
				// After each separator, comments on the separator and on any filler are captured
				// before the next declaration is tried.
				jj_consume_token(16);
				currentToken = this.token.specialToken;
				  if ( currentToken != null )
				  {
					while ( currentToken.specialToken != null )
					{
					  currentToken = currentToken.specialToken;
					}
				  }
				
				while ( currentToken != null )
				{
				  jjtree.pushNode(new ASTCommentRule(currentToken.image));
				  currentToken = currentToken.next;
				}
				label_54:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
						break;
					default:
						jj_la1[84] = jj_gen;
						break label_54;
					}
					jj_consume_token(1);
					currentToken = this.token.specialToken;
					  if ( currentToken != null )
					  {
						while ( currentToken.specialToken != null )
						{
						  currentToken = currentToken.specialToken;
						}
					  }
					
					while ( currentToken != null )
					{
					  jjtree.pushNode(new ASTCommentRule(currentToken.image));
					  currentToken = currentToken.next;
					}
				}
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 68:
					declaration();
					break;
				default:
					jj_la1[85] = jj_gen;
				}
				label_55:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
						break;
					default:
						jj_la1[86] = jj_gen;
						break label_55;
					}
					jj_consume_token(1);
					currentToken = this.token.specialToken;
					  if ( currentToken != null )
					  {
						while ( currentToken.specialToken != null )
						{
						  currentToken = currentToken.specialToken;
						}
					  }
					
					while ( currentToken != null )
					{
					  jjtree.pushNode(new ASTCommentRule(currentToken.image));
					  currentToken = currentToken.next;
					}
				}
			}
			// A missing kind 13 token is not recovered here. The exception reaches styleRule,
			// pageRule or fontFaceRule, which skip ahead.
			jj_consume_token(13);
			jjtree.closeNodeScope(jjtn000, true);
			jjtc000 = false;
			jjtn000._parser = this;
			return jjtn000;
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000, true);
			}
		}
	}

  final public 
	ASTDeclaration 
	declaration() 
		throws 
		ParseException 
	{
		// ok decides whether the declaration node is kept. important records a successful prio()
		// so that comments after it can be captured once the node is closed.
		final ASTDeclaration jjtn000 = new ASTDeclaration( 19 );
		boolean jjtc000 = true;
		jjtree.openNodeScope(jjtn000);
		boolean ok = true;
		boolean important = false;
		Token currentToken;
		try { 
			try {
				String propertyName = property();
				// Comments attached to the property's last token become children of this
				// declaration, because its scope is still open.
				currentToken = this.token.specialToken;
				  if ( currentToken != null )
				  {
					while ( currentToken.specialToken != null )
					{
					  currentToken = currentToken.specialToken;
					}
				  }
				
				while ( currentToken != null )
				{
				  jjtree.pushNode(new ASTCommentRule(currentToken.image));
				  currentToken = currentToken.next;
				}
				
				jjtn000.setName( propertyName ) ;
				jj_consume_token(17);
				label_56:
				while (true) {
					switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
					case 1:
						break;
					default:
						jj_la1[87] = jj_gen;
						break label_56;
					}
					jj_consume_token(1);
					currentToken = this.token.specialToken;
					  if ( currentToken != null )
					  {
						while ( currentToken.specialToken != null )
						{
						  currentToken = currentToken.specialToken;
						}
					  }
					
					while ( currentToken != null )
					{
					  jjtree.pushNode(new ASTCommentRule(currentToken.image));
					  currentToken = currentToken.next;
					}
				}
				// expr() returns either a single value or a list value. Comments between terms are
				// pushed inside this declaration's scope, so they become its children.
				CSSValue value = expr();
				currentToken = this.token.specialToken;
				  if ( currentToken != null )
				  {
					while ( currentToken.specialToken != null )
					{
					  currentToken = currentToken.specialToken;
					}
				  }
				
				while ( currentToken != null )
				{
				  jjtree.pushNode(new ASTCommentRule(currentToken.image));
				  currentToken = currentToken.next;
				}
				
				jjtn000.setExpression( value ) ;
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 44:
					prio();
					important = true;
					// The priority is stored as fixed text whenever a kind 44 token follows the
					// expression. It does not depend on the token image.
					jjtn000.setPriority( "important" ) ;
					break;
				default:
					jj_la1[88] = jj_gen;
				}
			}
			catch ( Throwable ex  )
			{
				ok = false;
				// Any failure, including a NumberFormatException from a number term in term(), is
				// treated as a syntax error. The terminator is left unread for styleDeclaration.
				error_skipdecl();
			}
			// A failed declaration is closed with a false condition and left out of the tree. Its
			// name and partial expression are still set on the returned object.
			jjtree.closeNodeScope(jjtn000,  ok);
			jjtc000 = false;
			if ( ok && important )
			{
			  // This runs after the scope is closed, so comments attached to the last token of the
			  // priority part become siblings that follow the declaration, not its children.
			  currentToken = this.token.specialToken;
			  while ( currentToken != null && currentToken.specialToken != null )
			  {
				  currentToken = currentToken.specialToken;
			  }
			  while( currentToken != null )
			  {
				  jjtree.pushNode(new ASTCommentRule(currentToken.image));
				  currentToken = currentToken.next;
			  }
			}
			
			jjtn000._parser = this;
			return jjtn000;
		} catch ( Throwable jjte000 ) {
			if ( jjtc000 )
			{
				jjtree.clearNodeScope(jjtn000);
				jjtc000 = false;
			}
			else
			{
				jjtree.popNode();
			}
			if (jjte000 instanceof RuntimeException) throw (RuntimeException)jjte000;
			if (jjte000 instanceof ParseException) throw (ParseException)jjte000;
			throw (Error)jjte000;
		} finally {
			if ( jjtc000 )
			{
				jjtree.closeNodeScope(jjtn000,  ok);
			}
		}
	}

  final public 
	void 
	prio() 
		throws 
		ParseException 
	{
		// Consumes the kind 44 token and any filler after it. It builds no node; declaration()
		// records the priority itself.
		jj_consume_token(44);
		label_57:
		while (true) {
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 1:
				break;
			default:
				jj_la1[89] = jj_gen;
				break label_57;
			}
			jj_consume_token(1);
		}
	}

  final public 
	CSSValue 
	expr() 
		throws 
		ParseException 
	{
		// A single term is returned as it is. A list value is created only when a second term
		// appears. For example, terms a, b, c with a kind 14 operator after a give the list a,
		// marker, b, c.
		CSSValueImpl retVal = null;
		CSSValue v1 = null;
		CSSValue v2 = null;
		String operator = null;
		Token currentToken = null;
		v1 = term();
		label_58:
		while (true) {
			// The loop continues while the next kind can start an operator or a term. Terms may
			// follow one another with no operator between them.
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 14:
			case 19:
			case 20:
			case 21:
			case 30:
			case 32:
			case 45:
			case 46:
			case 47:
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
			case 58:
			case 59:
			case 60:
			case 61:
			case 62:
			case 63:
			case 64:
			case 65:
			case 66:
			case 67:
			case 68:
			case 71:
				switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
				case 14:
				case 19:
					operator = operator();
					break;
				default:
					jj_la1[91] = jj_gen;
				}
				currentToken = token.specialToken;
				  if ( currentToken != null )
				  {
					while ( currentToken.specialToken != null )
					{
					  currentToken = currentToken.specialToken;
					}
				  }
				
				while ( currentToken != null )
				{
				  jjtree.pushNode(new ASTCommentRule(currentToken.image));
				  currentToken = currentToken.next;
				}
				v2 = term();
				if ( retVal == null )
				  {
					retVal = new CSSValueImpl();
					retVal._parser = this;
					retVal.addValue( v1 );
				  }
				
				// The marker value is the same for both operator kinds, so the list records that
				// an operator stood there but not which one.
				if ( operator != null )
				{
				  // operator marker value
				  retVal.addValue( new CSSValueImpl( (short) 254, null ) );
				  operator = null;
				}
				
				if ( v2 != null )
				{
				  retVal.addValue( v2 );
				  v2 = null;
				}
				
				break;
			default:
				jj_la1[90] = jj_gen;
				break label_58;
			}
		}
		return retVal != null ? retVal : v1;
	}

  final public 
	CSSValue 
	term() 
		throws 
		ParseException 
	{
		// op holds the optional unary sign. It is prepended to the text of number, dimension, kind
		// 45, function, URI and identifier terms, and ignored for hex color, string, rgb and rect
		// terms.
		String op = "";
		Token token = null;
		CSSValueImpl retVal = null;
		RGBColor color = null;
		String func = null;
		Rect rect = null;
		Token currentToken;
		switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
		case 20:
		case 21:
			op = unaryOperator();
			break;
		default:
			jj_la1[92] = jj_gen;
		}
		switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
		case 30:
			color = hexcolor();
			// Each branch picks the DOM primitive type from the token kind alone. For example,
			// kind 48 becomes CSS_PX and kind 62 becomes CSS_PERCENTAGE, with the number built
			// from the sign and image text.
			retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_RGBCOLOR, color  ) ;
			break;
		case 32:
			token = jj_consume_token(32);
			// The string value keeps its full image, with no trimming and no sign.
			retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_STRING, token.image  ) ;
			break;
		case 45:
			token = jj_consume_token(45);
			retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_UNKNOWN, op + token.image  ) ;
			break;
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 62:
		case 63:
		case 67:
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 46:
				token = jj_consume_token(46);
				// new Float parses the joined text. For example, sign "-" and an image 12 give
				// -12.0. Text it cannot parse throws NumberFormatException, which reaches
				// declaration()'s catch.
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_EMS, new Float(op + token.image  ) );
				break;
			case 47:
				token = jj_consume_token(47);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_EXS, new Float(op + token.image  ) );
				break;
			case 48:
				token = jj_consume_token(48);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_PX, new Float(op + token.image  ) );
				break;
			case 49:
				token = jj_consume_token(49);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_CM, new Float(op + token.image  ) );
				break;
			case 50:
				token = jj_consume_token(50);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_MM, new Float(op + token.image  ) );
				break;
			case 51:
				token = jj_consume_token(51);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_IN, new Float(op + token.image  ) );
				break;
			case 52:
				token = jj_consume_token(52);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_PT, new Float(op + token.image  ) );
				break;
			case 53:
				token = jj_consume_token(53);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_PC, new Float(op + token.image  ) );
				break;
			case 54:
				token = jj_consume_token(54);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_DEG, new Float(op + token.image  ) );
				break;
			case 55:
				token = jj_consume_token(55);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_RAD, new Float(op + token.image  ) );
				break;
			case 56:
				token = jj_consume_token(56);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_GRAD, new Float(op + token.image  ) );
				break;
			case 57:
				token = jj_consume_token(57);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_MS, new Float(op + token.image  ) );
				break;
			case 58:
				token = jj_consume_token(58);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_S, new Float(op + token.image  ) );
				break;
			case 59:
				token = jj_consume_token(59);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_HZ, new Float(op + token.image  ) );
				break;
			case 60:
				token = jj_consume_token(60);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_KHZ, new Float(op + token.image  ) );
				break;
			case 62:
				token = jj_consume_token(62);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_PERCENTAGE, new Float(op + token.image  ) );
				break;
			case 63:
				token = jj_consume_token(63);
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_NUMBER, new Float(op + token.image  ) );
				break;
			case 67:
				func = function();
				// A function term is stored as identifier text: the sign followed by the whole
				// text that function() rebuilt.
				retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_IDENT, op + func ) ;
				break;
			default:
				jj_la1[93] = jj_gen;
				jj_consume_token(-1);
				throw new ParseException();
			}
			break;
		case 61:
			token = jj_consume_token(61);
			retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_DIMENSION, new Float(op + token.image  ) );
			break;
		case 64:
			func = uri();
			retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_URI, op + func ) ;
			break;
		case 65:
			color = rgb();
			retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_RGBCOLOR, color  ) ;
			break;
		case 66:
			rect = rect();
			retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_RECT, rect  ) ;
			break;
		case 68:
			token = jj_consume_token(68);
			retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_IDENT, op + token.image  ) ;
			break;
		case 71:
			token = jj_consume_token(71);
			retVal = new CSSValueImpl( CSSPrimitiveValue.CSS_IDENT, op + token.image  ) ;
			break;
		default:
			jj_la1[94] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		// Comments attached to the term's last token are pushed into the current scope, usually
		// the enclosing declaration.
		currentToken = this.token.specialToken;
		  if ( currentToken != null )
		  {
			while ( currentToken.specialToken != null )
			{
			  currentToken = currentToken.specialToken;
			}
		  }
		
		while ( currentToken != null )
		{
		  jjtree.pushNode(new ASTCommentRule(currentToken.image));
		  currentToken = currentToken.next;
		}
		
		label_59:
		while (true) {
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 1:
				break;
			default:
				jj_la1[95] = jj_gen;
				break label_59;
			}
			jj_consume_token(1);
		}
		// Every branch above either assigns retVal or throws, so this step only attaches the
		// parser reference.
		if ( retVal != null )
		  {
			retVal._parser = this;
		  }
		
		return retVal;
	}

  final public 
	String 
	function() 
		throws 
		ParseException 
	{
		// Rebuilds the call as text: the kind 67 image, an optional namespace prefix with "|", the
		// argument expression's toString(), then ")". For example, image F, prefix ns and argument
		// text E give "Fns|E)".
		Token name = null;
		String prefix = "";
		String expr = "";
		name = jj_consume_token(67);
		expr = name.image;
		label_60:
		while (true) {
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 1:
				break;
			default:
				jj_la1[96] = jj_gen;
				break label_60;
			}
			jj_consume_token(1);
		}
		if (jj_2_4(Integer.MAX_VALUE)) {
			prefix = namespaceSelector();
			expr = expr + prefix + "|";
		}
		switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
		case 20:
		case 21:
		case 30:
		case 32:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 51:
		case 52:
		case 53:
		case 54:
		case 55:
		case 56:
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 62:
		case 63:
		case 64:
		case 65:
		case 66:
		case 67:
		case 68:
		case 71:
			// The argument is parsed with expr(), which can push comment nodes, but only its text
			// form is kept in the result.
			CSSValue value = expr();
			expr = expr + value.toString();
			break;
		default:
			jj_la1[97] = jj_gen;
		}
		jj_consume_token(33);
		return expr + ")";
	}

  final public 
	RGBColor 
	rgb() 
		throws 
		ParseException 
	{
		CSSValue value = null;
		// Everything between the kind 65 token and the kind 33 token is parsed as one expression,
		// and RGBColorImpl interprets it.
		jj_consume_token(65);
		label_62:
		while (true) {
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 1:
				break;
			default:
				jj_la1[98] = jj_gen;
				break label_62;
			}
			jj_consume_token(1);
		}
		value = expr();
		jj_consume_token(33);
		return new RGBColorImpl( value );
	}

  final public 
	Rect 
	rect() 
		throws 
		ParseException 
	{
		CSSValue value = null;
		// Same pattern as rgb(): the whole argument expression is handed to RectImpl.
		jj_consume_token(66);
		label_63:
		while (true) {
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 1:
				break;
			default:
				jj_la1[99] = jj_gen;
				break label_63;
			}
			jj_consume_token(1);
		}
		value = expr();
		jj_consume_token(33);
		return new RectImpl( value );
	}

  final public 
	RGBColor 
	hexcolor() 
		throws 
		ParseException 
	{
		Token token = null;
		// The color is built directly from the kind 30 token image. Any check on the text is left
		// to HexColor.
		token = jj_consume_token(30);
		return new HexColor( token.image );
	}

  final public 
	String 
	uri() 
		throws 
		ParseException 
	{
		Token token = null;
		// Accepts the address as a kind 31 or kind 32 token, with filler around it, inside the
		// kind 64 token and a kind 33 token. The image is returned untrimmed.
		jj_consume_token(64);
		label_64:
		while (true) {
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 1:
				break;
			default:
				jj_la1[100] = jj_gen;
				break label_64;
			}
			jj_consume_token(1);
		}
		switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
		case 31:
			token = jj_consume_token(31);
			break;
		case 32:
			token = jj_consume_token(32);
			break;
		default:
			jj_la1[101] = jj_gen;
			jj_consume_token(-1);
			throw new ParseException();
		}
		label_65:
		while (true) {
			switch ((jj_ntk==-1)?jj_ntk():jj_ntk) {
			case 1:
				break;
			default:
				jj_la1[102] = jj_gen;
				break label_65;
			}
			jj_consume_token(1);
		}
		jj_consume_token(33);
		return token.image;
	}

  void error_skipblock() throws ParseException
  {
    // The exception is built before any tokens are skipped, so it describes the place where
    // parsing failed.
    if ( ! _quiet )
    {
      ParseException e = generateParseException();
      System.err.println("** error_skipblock **\n" + e.toString());
    }
    
    // nesting starts at 0. Each kind 12 token adds one and each kind 13 token subtracts one.
    // Skipping stops at the first kind 13 token that brings nesting to 0 or below, or at kind 0.
    Token t = token;
    int nesting = 0;
    
    if ( errorBuffer == null )
    {
      errorBuffer = new StringBuffer();
    }
    // Examples: failing in a selector, tokens X 12 a 16 13 raise nesting to 1 at the kind 12 token
    // and stop at the kind 13 token, which closes that block. Failing inside a block, tokens a 16
    // 13 stop at the kind 13 token with nesting -1.
    do
    {
      if (t.image != null)
        errorBuffer.append( t.image );
      t = getNextToken();
      if (t.kind == 12)
        nesting++;
      else if (t.kind == 13)
        nesting--;
      else if (t.kind == 0)
        break;
    }
    while (! (t.kind == 13 && nesting <= 0));
    
    // The terminating kind 13 token has been consumed and its image is not added. The reported
    // line is that terminator's line, not the line of the failure.
    errorBuffer.append( " at line " + token.beginLine + 
      System.getProperty( "line.separator" ) );
  }

  /**
   * Skips the rest of one declaration or rule. Unlike error_skipblock, it leaves the terminator
   * unread so the caller can match it.
   */
  void error_skipdecl() throws ParseException
  {
    if ( ! _quiet )
    {
      ParseException e = generateParseException();
      System.err.println("** error_skipdecl **\r\n" + e.toString());
    }

    if ( errorBuffer == null )
    {
      errorBuffer = new StringBuffer();
    }
    Token t = token;
    if (t.image != null)  {
    	errorBuffer.append( t.image );
    }
    Token t2;
    // The image of every token read is added, including the terminator's. For example, with
    // current token A, then B, then a kind 16 token, A, B and the terminator's image are all
    // recorded.
    do
    {
      t2 = t;
      t = getNextToken();
      if (token.image != null) {
      	errorBuffer.append( token.image );
      }
    }
    while (! (t.kind == 16 || t.kind == 13 || t.kind == 0));
    
    errorBuffer.append( " at line " + token.beginLine + 
      System.getProperty( "line.separator" ) );

    // step back so that the terminating token is read again
    token = t2;
  }

  /**
   * Skips the rest of an unrecognised top-level construct and consumes its terminator. At end of
   * input it rethrows the exception built at the start, which ends styleSheetRuleList's loop.
   */
  void error_skipline() throws ParseException
  {
    // Built before skipping so that the exception thrown at end of input names the expected kinds
    // at the failure point.
    ParseException e = generateParseException();
    if ( ! _quiet )
    {
      System.err.println("** error_skipdecl **\n" + e.toString());
    }

    Token t = token;
    if ( errorBuffer == null )
    {
      errorBuffer = new StringBuffer();
    }
    // don't emit a whitespace token
    if (t.kind != 1 && t.image != null) {
      errorBuffer.append( t.image );
    }
    t = getNextToken();
    // Images of skipped tokens are recorded, but not the terminator's. For example, tokens X Y and
    // then a kind 16 token add X and Y.
    while (! (t.kind == 16 ||
          t.kind == 13 ||
          t.kind == 0))
    {
      if (t.image != null)			{
      	errorBuffer.append( t.image );		
      }
      t = getNextToken();
    }

    // If everything collected so far, including earlier errors, trims to empty text, the buffer is
    // dropped so that getParsingError reports no error.
    if ( errorBuffer != null && 
      errorBuffer.toString().trim().equals( "" ) )
    {
      errorBuffer = null;
    }
    else if ( token.kind != 0)
    {
      errorBuffer.append( " at line " + token.beginLine + 
        System.getProperty( "line.separator" ) );
    }
    // Setting token to the terminator consumes it. jj_ntk stays -1 from the last getNextToken, so
    // the next peek reads the token after it.
    token = t;
    if (t.kind == 0)
      throw e;
  }

  /** Generated Token Manager. */
  public 
  AbstractCSS2ParserTokenManager token_source;
  /**
   * Null when the parser was built directly from a token manager. The ReInit methods that take a
   * stream or Reader call ReInit on it.
   */
  SimpleCharStream jj_input_stream;
  /** Current token. */
  public 
  Token token;
  /** Next token. */
  public Token jj_nt;
  /**
   * Cached kind of token.next, or -1 when it has not been looked at since the last advance.
   */
  private int jj_ntk;
  /**
   * Scan cursor and furthest token reached during a syntactic lookahead. They are moved by
   * jj_scan_token without changing token.
   */
  private Token jj_scanpos, jj_lastpos;
  /**
   * Remaining lookahead budget. It drops each time the scan reaches a new furthest token, and the
   * scan stops counting further once it hits 0.
   */
  private int jj_la;
  /**
   * getToken counts from the scan cursor instead of token when this is true. Nothing in the class
   * shown sets it.
   */
  public boolean lookingAhead = false;
  private boolean jj_semLA;
  /**
   * Increases each time a token is consumed. Choice-point marks and JJCalls generations are
   * compared against it.
   */
  private int jj_gen;
  /**
   * One mark per choice point, 103 in all, each holding the jj_gen value at which that point was
   * last tried.
   */
  final private int[] jj_la1 = new int[103];
  /**
   * For each choice point, three bitsets of the kinds it accepts: this table covers kinds 0 to 31,
   * jj_la1_1 covers 32 to 63 and jj_la1_2 covers 64 to 95. Bit j of a row stands for kind j plus
   * the table's offset.
   */
  final private int[] jj_la1_0 = {0, 2, 2, 0, 2, 2, 0, 2, 2, 1124502530, 2, 2, 1124502530, 2, 2, 3072, 2, 0, 2, 0, 2,
            2, 0, 0, 2, 2, 2, 1124502530, 16384, 2, 1124502530, 2, 2, 1124502530, 1124502530, 2, 2, 2, 131072, 131072,
            2, 2, 2, 540672, 2, 2, 9437184, 3145728, 2, 16384, 2, 1133936642, 9437184, 1107460096, 1107460096,
            1107460096, 1107460096, 1124499458, 2, 2, 2, 2, 2, 2, 262146, 262144, 262144, 2, 2, 2, 2, 2, 4194304, 2, 0,
            2, 4194304, 2, 2, 0, 2, 0, 2, 65536, 2, 0, 2, 2, 0, 2, 1077428224, 540672, 3145728, 0, 1073741824, 2, 2,
            1076887552, 2, 2, 2, Integer.MIN_VALUE, 2};
  final private int[] jj_la1_1 = {2048, 12, 12, 64, 12, 12, 128, 12, 12, 1792, 12, 12, 4032, 0, 0, 0, 0, 1, 0, 0, 0,
            0, 0, 1, 0, 0, 0, 256, 0, 0, 256, 12, 12, 256, 256, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 48, 0, 1, 0, 48, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
            4096, 0, -8191, 0, 0, -536887296, -8191, 0, 0, -8191, 0, 0, 0, 1, 0};
  final private int[] jj_la1_2 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 234881040, 0, 0, 234881040, 0, 0, 0, 0, 1, 0, 16, 0, 0,
            16, 1, 0, 0, 0, 234881040, 0, 0, 234881040, 0, 0, 234881040, 234881040, 0, 0, 0, 16, 16, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 234881040, 0, 0, 0, 0, 0, 234881040, 0, 0, 0, 0, 0, 0, 234881040, 16, 16, 0, 0, 0, 0, 0, 0,
            0, 16, 0, 0, 0, 0, 24, 0, 16, 0, 0, 0, 16, 0, 0, 0, 0, 159, 0, 0, 8, 159, 0, 0, 159, 0, 0, 0, 0, 0};
  /**
   * One list of saved scans per lookahead routine. jj_rescan_token replays them to build the
   * expected-sequence part of an error message.
   */
  final private JJCalls[] jj_2_rtns = new JJCalls[4];
  /**
   * True only while jj_rescan_token replays saved scans. jj_scan_token then records each kind
   * tried at each position.
   */
  private boolean jj_rescan = false;
  /**
   * Counts successful consumptions. On the 101st, jj_consume_token resets it and releases stale
   * saved scan positions.
   */
  private int jj_gc = 0;

  /**
   * Sets up a fresh character stream, token manager and lookahead state. The metadata constructors
   * call this one first, through this().
   */
  public AbstractCSS2Parser(InputStream stream) 
  {
    jj_input_stream = new SimpleCharStream(stream, 1, 1);
    token_source = new AbstractCSS2ParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 103; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /**
   * Reuses the existing stream and token manager on new input. Unlike the constructors it also
   * resets jjtree, so nodes left from an earlier parse are discarded.
   */
  public void ReInit(InputStream stream) 
  {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
		jjtree.reset();
    jj_gen = 0;
    for (int i = 0; i < 103; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  public AbstractCSS2Parser(Reader stream) 
  {
    jj_input_stream = new SimpleCharStream(stream, 1, 1);
    token_source = new AbstractCSS2ParserTokenManager(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 103; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  public void ReInit(Reader stream) 
  {
    jj_input_stream.ReInit(stream, 1, 1);
    token_source.ReInit(jj_input_stream);
    token = new Token();
    jj_ntk = -1;
		jjtree.reset();
    jj_gen = 0;
    for (int i = 0; i < 103; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /**
   * Takes an already built token manager, so jj_input_stream is left null.
   */
  public AbstractCSS2Parser(AbstractCSS2ParserTokenManager tm) 
  {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
    jj_gen = 0;
    for (int i = 0; i < 103; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  public void ReInit(AbstractCSS2ParserTokenManager tm) 
  {
    token_source = tm;
    token = new Token();
    jj_ntk = -1;
		jjtree.reset();
    jj_gen = 0;
    for (int i = 0; i < 103; i++) jj_la1[i] = -1;
    for (int i = 0; i < jj_2_rtns.length; i++) jj_2_rtns[i] = new JJCalls();
  }

  /**
   * Moves to the next token, fetching it if it has not been read yet. It is kept linked on
   * token.next even if the kind does not match.
   */
  final private Token jj_consume_token(int kind) throws ParseException 
  {
    Token oldToken;
    if ((oldToken = token).next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    if (token.kind == kind) 
    {
      jj_gen++;
      // Every 101st match, saved lookahead entries whose generation is behind jj_gen drop their
      // first-token reference, so old tokens are no longer held.
      if (++jj_gc > 100) 
      {
        jj_gc = 0;
        for (int i = 0; i < jj_2_rtns.length; i++) 
        {
          JJCalls c = jj_2_rtns[i];
          while (c != null) 
          {
            if (c.gen < jj_gen) c.first = null;
            c = c.next;
          }
        }
      }
      return token;
    }
    // On a mismatch the position is restored and the wanted kind is recorded for
    // generateParseException, which adds it to the expected set.
    token = oldToken;
    jj_kind = kind;
    throw generateParseException();
  }

  /**
   * Returns true when the scanned token does NOT match, which is the opposite of what the name
   * suggests. Callers treat true as failure.
   */
  final private boolean jj_scan_token(int kind) 
  {
    // Reaching the furthest token scanned so far uses up one unit of the budget and extends the
    // scan by one token, reusing one already fetched if there is one.
    if (jj_scanpos == jj_lastpos) 
    {
      jj_la--;
      if (jj_scanpos.next == null) 
      {
        jj_lastpos = jj_scanpos = jj_scanpos.next = token_source.getNextToken();
      } 
      else 
      {
        jj_lastpos = jj_scanpos = jj_scanpos.next;
      }
    } 
    else 
    {
      jj_scanpos = jj_scanpos.next;
    }
    // During a rescan the token's distance from the current token is counted, for example 2 for
    // the token after next, and the kind is recorded at that position.
    if (jj_rescan) 
    {
      int i = 0; Token tok = token;
      while (tok != null && tok != jj_scanpos) { i++; tok = tok.next; }
      if (tok != null) jj_add_error_token(kind, i);
    }
    return (jj_scanpos.kind != kind);
  }

  /**
   * Advances without checking the kind. Used by the error_skip methods. The jj_gen increment also
   * makes choice-point marks from earlier positions stop counting as current.
   */
  final public Token getNextToken() 
  {
    if (token.next != null) token = token.next;
    else token = token.next = token_source.getNextToken();
    jj_ntk = -1;
    jj_gen++;
    return token;
  }

  /**
   * Index 0 is the current token, 1 the next, and so on, fetching tokens as needed. For example,
   * pageRule's getToken(2) is the token after the next one.
   */
  final public Token getToken(int index) 
  {
    Token t = lookingAhead ? jj_scanpos : token;
    for (int i = 0; i < index; i++) 
    {
      if (t.next != null) t = t.next;
      else t = t.next = token_source.getNextToken();
    }
    return t;
  }

  /**
   * Peeks at the next token's kind, reading it from the token manager the first time and caching
   * the kind in jj_ntk until the next advance.
   */
  final private int jj_ntk() 
  {
    if ((jj_nt=token.next) == null)
      return (jj_ntk = (token.next=token_source.getNextToken()).kind);
    else
      return (jj_ntk = jj_nt.kind);
  }

  /**
   * Expected token sequences gathered for the next ParseException. Each entry is an int array of
   * kinds.
   */
  private Vector jj_expentries = new Vector();
  private int[] jj_expentry;
  private int jj_kind = -1;
  /**
   * Kinds of the sequence being built during a rescan, by position. Positions of 100 or more are
   * ignored.
   */
  private int[] jj_lasttokens = new int[100];
  private int jj_endpos;

  /**
   * When pos extends the current sequence by one, the kind is appended. Otherwise the sequence
   * built so far is stored unless an equal one is already stored, and a new sequence starts at
   * pos. Calling it with pos 0 flushes the last sequence.
   */
  private void jj_add_error_token(int kind, int pos) 
  {
    if (pos >= 100) return;
    if (pos == jj_endpos + 1) 
    {
      jj_lasttokens[jj_endpos++] = kind;
    } 
    else if (jj_endpos != 0) 
    {
      jj_expentry = new int[jj_endpos];
      for (int i = 0; i < jj_endpos; i++) 
      {
        jj_expentry[i] = jj_lasttokens[i];
      }
      boolean exists = false;
      for (Enumeration e = jj_expentries.elements(); e.hasMoreElements();) 
      {
        int[] oldentry = (int[])(e.nextElement());
        if (oldentry.length == jj_expentry.length) 
        {
          exists = true;
          for (int i = 0; i < jj_expentry.length; i++) 
          {
            if (oldentry[i] != jj_expentry[i]) 
            {
              exists = false;
              break;
            }
          }
          if (exists) break;
        }
      }
      if (!exists) jj_expentries.addElement(jj_expentry);
      if (pos != 0) jj_lasttokens[(jj_endpos = pos) - 1] = kind;
    }
  }

  /**
   * Reports each kind expected at the failure point as a one-token sequence, then adds the longer
   * sequences found by replaying lookaheads.
   */
  final public ParseException generateParseException() 
  {
    jj_expentries.removeAllElements();
    boolean[] la1tokens = new boolean[94];
    for (int i = 0; i < 94; i++) 
    {
      la1tokens[i] = false;
    }
    // The kind from the last failed jj_consume_token comes first. It is then cleared so that a
    // later report does not repeat it.
    if (jj_kind >= 0) 
    {
      la1tokens[jj_kind] = true;
      jj_kind = -1;
    }
    for (int i = 0; i < 103; i++) 
    {
      // Only choice points tried at the current position count, that is those whose mark equals
      // jj_gen. For example, a row of 2 in jj_la1_0 has bit 1 set and adds kind 1.
      if (jj_la1[i] == jj_gen) 
      {
        for (int j = 0; j < 32; j++) 
        {
          if ((jj_la1_0[i] & (1<<j)) != 0) 
          {
            la1tokens[j] = true;
          }
          if ((jj_la1_1[i] & (1<<j)) != 0) 
          {
            la1tokens[32+j] = true;
          }
          if ((jj_la1_2[i] & (1<<j)) != 0) 
          {
            la1tokens[64+j] = true;
          }
        }
      }
    }
    for (int i = 0; i < 94; i++) 
    {
      if (la1tokens[i]) 
      {
        jj_expentry = new int[1];
        jj_expentry[0] = i;
        jj_expentries.addElement(jj_expentry);
      }
    }
    jj_endpos = 0;
    jj_rescan_token();
    jj_add_error_token(0, 0);
    int[][] exptokseq = new int[jj_expentries.size()][];
    for (int i = 0; i < jj_expentries.size(); i++) 
    {
      exptokseq[i] = (int[])jj_expentries.elementAt(i);
    }
    // The exception carries the current token as the place of failure, the expected sequences, and
    // tokenImage for turning kinds into readable text.
    return new ParseException(token, exptokseq, tokenImage);
  }

  /**
   * Tracing is not supported, so both tracing methods do nothing.
   */
  final public void enable_tracing() 
  {
  }

  final public void disable_tracing() 
  {
  }

  /**
   * Replays every saved lookahead whose generation is still ahead of jj_gen, meaning it covered
   * the current position, with jj_rescan set so that each tried kind is recorded.
   */
  final private void jj_rescan_token() 
  {
    jj_rescan = true;
    for (int i = 0; i < 4; i++) 
    {
      JJCalls p = jj_2_rtns[i];
      do 
      {
        if (p.gen > jj_gen) 
        {
          jj_la = p.arg; jj_lastpos = jj_scanpos = p.first;
          switch (i) 
          {
            case 0: jj_3_1(); break;
            case 1: jj_3_2(); break;
            case 2: jj_3_3(); break;
            case 3: jj_3_4(); break;
          }
        }
        p = p.next;
      } while (p != null);
    }
    jj_rescan = false;
  }

  /**
   * Finds a reusable entry (one whose generation is not ahead) or appends a new one, then stores
   * how far the scan got. For example, jj_2_1(2) scanning one new token leaves jj_la at 1, so gen
   * is jj_gen plus 1.
   */
  final private void jj_save(int index, int xla) 
  {
    JJCalls p = jj_2_rtns[index];
    while (p.gen > jj_gen) 
    {
      if (p.next == null) { p = p.next = new JJCalls(); break; }
      p = p.next;
    }
    p.gen = jj_gen + xla - jj_la; p.first = token; p.arg = xla;
  }

  /**
   * One saved lookahead: the generation up to which it matters, the token it started from, the
   * budget it used, and the next entry for the same routine.
   */
  static final class JJCalls 
  {
    int gen;
    Token first;
    int arg;
    JJCalls next;
  }

/**
 * Shared by every instance. The static block below replaces this default with the line.separator
 * property when that property is set.
 */
protected static String endOfLine = "\n";

  static
  {
    endOfLine = System.getProperty( "line.separator" );
    if ( endOfLine == null )
    {
      endOfLine = "\n";
    }
  }

/**
 * Each jj_2 routine starts a scan at the current token with budget xla, saves it for error
 * reports, and returns true when the pattern matched.
 */
private boolean jj_2_1(int xla)
 {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    boolean result = !jj_3_1();
    jj_save(0, xla);
    return result;
  }

  private boolean jj_2_2(int xla)
 {
    // Called with Integer.MAX_VALUE, so the budget never reaches 0 and the scan runs through the
    // whole pattern.
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    boolean result = !jj_3_2();
    jj_save(1, xla);
    return result;
  }

  private boolean jj_2_3(int xla)
 {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    boolean result = !jj_3_3();
    jj_save(2, xla);
    return result;
  }

  private boolean jj_2_4(int xla)
 {
    jj_la = xla; jj_lastpos = jj_scanpos = token;
    boolean result = !jj_3_4();
    jj_save(3, xla);
    return result;
  }

  /**
   * Scans the namespace-prefix pattern: an optional identifier or kind 18, any kind 1 filler, a
   * kind 24 token, then any filler. A false return means the pattern matched so far.
   */
  private boolean jj_3R_64()
 {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_65()) jj_scanpos = xsp;
    else if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    while (true) {
      xsp = jj_scanpos;
      // Repetition is tried by scanning one more filler token; on failure the cursor is reset to
      // where that try began and the loop ends.
      if (jj_3R_66()) { jj_scanpos = xsp; break; }
      if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    }
    if (jj_scan_token(24)) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    while (true) {
      xsp = jj_scanpos;
      if (jj_3R_67()) { jj_scanpos = xsp; break; }
      if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    }
    return false;
  }

  /**
   * jj_3_2, jj_3_3 and this routine all scan the same prefix pattern, for simpleSelector, attrib
   * and function respectively.
   */
  private boolean jj_3_4()
 {
    if (jj_3R_64()) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    return false;
  }

  private boolean jj_3R_69()
 {
    if (jj_scan_token(18)) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    return false;
  }

  private boolean jj_3R_68()
 {
    if (jj_scan_token(68)) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    return false;
  }

  /**
   * Tries an identifier first and, if that fails, resets the cursor and tries kind 18. It fails
   * only if neither matches.
   */
  private boolean jj_3R_65()
 {
    Token xsp;
    xsp = jj_scanpos;
    if (jj_3R_68()) {
    jj_scanpos = xsp;
    if (jj_3R_69()) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    }
    else if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    return false;
  }

  private boolean jj_3R_67()
 {
    if (jj_scan_token(1)) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    return false;
  }

  private boolean jj_3R_66()
 {
    if (jj_scan_token(1)) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    return false;
  }

  private boolean jj_3_2()
 {
    if (jj_3R_64()) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    return false;
  }

  private boolean jj_3_3()
 {
    if (jj_3R_64()) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    return false;
  }

  /**
   * Checks only that the next token is kind 68. pageRule adds its own test on the token after it.
   */
  private boolean jj_3_1()
 {
    if (jj_scan_token(68)) return true;
    if (jj_la == 0 && jj_scanpos == jj_lastpos) return false;
    return false;
  }

}
