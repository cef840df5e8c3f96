/*
 * Splits a range of a Swing PlainDocument into small XML tokens, one token per call to advance,
 * using an integer state machine. setRange must come first: it builds a DocumentReader over the
 * range, seeds currentChar, clears the pushback buffer and the state stack, and sets the start
 * state. Each advance reads characters through readChar, which serves pushed-back characters
 * before new ones, and dispatches on state to one scan method. That method leaves in state the
 * kind of span it just consumed; getToken turns it into a code and getEndOffset locates its last
 * character. Short-lived token states are pushed over the state to resume, and the following
 * advance pops them.
 */
package com.zalbenix.sourceview.xml;

import com.zalbenix.sourceview.TokenScanner;
import com.zalbenix.utils.CharArraySegment;

import java.util.Stack;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * The Xml Scanner.
 * It implements TokenScanner and splits an Xml document
 * into tokens.
 */
public class XmlScanner implements TokenScanner {

    /** trace state changes */
    public boolean trace = false;
    /** trace character reads */
    public boolean traceChars = false;
    
    /** thrown when scanning needs to be stopped */
    static class StopScanningException extends Exception{ };

    
    /******* START STATE DEFINITIONS ***********/

    /** the start of scanning (contains mixed content) */
    static final int NO_STATE = 0;

    /** start of a start tag */
    static final int START_TAG = NO_STATE + 1;

    /** start of a closing tag */
    static final int END_TAG = START_TAG + 1;

    /** start of a processing instruction */
    static final int START_PI = END_TAG + 1;

    /** start of an opening tag */
    static final int START_ELEMENT = START_PI + 1;

    /** skipping an unrecognised '<!' tag */
    static final int SPECIAL_TAG = START_ELEMENT + 1;

    /** skipping processing instruction identifier */
    static final int PI_NAME = SPECIAL_TAG + 1;

    /** skipping processing instruction content */
    static final int PI_CONTENT = PI_NAME + 1;

    /** end PI */
    static final int END_PI = PI_CONTENT + 1;

    /** after having read '<tag' */
    static final int START_ATTRIB = END_PI + 1;

    /** attribute name was just read */
    static final int ATTRIB_NAME = START_ATTRIB + 1;

    /** '=' was just read */
    static final int ATTRIB_EQUAL = ATTRIB_NAME + 1;

    /** attribute value was just read */
    static final int ATTRIB_VALUE = ATTRIB_EQUAL + 1;

    /** element name was just read */
    static final int ELEMENT_NAME = ATTRIB_VALUE + 1;

    /** reading element attributes */
    static final int ELEMENT_ATTRIBUTES = ELEMENT_NAME + 1;

    /** end of a start tag */
    static final int END_START_ELEMENT = ELEMENT_ATTRIBUTES + 1;

    /** start of an closing tag */
    static final int CLOSING_TAG_START = END_START_ELEMENT + 1;

    /** reading name of closing tag */
    static final int CLOSING_TAG_NAME = CLOSING_TAG_START + 1;

    /** reading name of closing tag end */
    static final int CLOSING_TAG_END = CLOSING_TAG_NAME + 1;

    /** inside element content */
    static final int CONTENT = CLOSING_TAG_END + 1;

    /** scanning an entity or character reference */
    static final int ENTITY = CONTENT + 1;

    /** scanning parsed character data */
    static final int PCDATA = ENTITY + 1;

    /** scanning CDATA section */
    static final int CDATA = PCDATA + 1;

    /** scanning XML comment */
    static final int COMMENT = CDATA + 1;

    /** skipping CDATA content */
    static final int INCDATA = COMMENT + 1;

    /** skipping XML comment content */
    static final int INCOMMENT = INCDATA + 1;

    /** skipping attribute value */
    static final int INATTRIB_VALUE = INCOMMENT + 1;

    /** start of a DOCTYPE declaration */
    static final int DOCTYPE_START = INATTRIB_VALUE + 1;
 
    /** skipping DOCTYPE keyword */
    static final int DOCTYPE_IDENT = DOCTYPE_START + 1;

    /** scanning root element name */
    static final int ROOT_ELEMENT_NAME = DOCTYPE_IDENT + 1;

    /** scanning PUBLIC keyword */
    static final int DOCTYPE_PUBLIC_KEYWORD = ROOT_ELEMENT_NAME + 1;

    /** skipping SYSTEM keyword */
    static final int DOCTYPE_SYSTEM_KEYWORD = DOCTYPE_PUBLIC_KEYWORD + 1;

    /** skipping DOCTYPE identifier */
    static final int DOCTYPE_IDENTIFIER = DOCTYPE_SYSTEM_KEYWORD + 1;

    /** skipping DOCTYPE internal subset start */
    static final int INTERNAL_SUBSET_START = DOCTYPE_IDENTIFIER + 1;

    /** skipping DOCTYPE internal subset end */
    static final int INTERNAL_SUBSET_END = INTERNAL_SUBSET_START + 1;

    /** skipping DOCTYPE end */
    static final int DOCTYPE_END = INTERNAL_SUBSET_END + 1;

    /** scanning ELEMENT keyword */
    static final int INTERNAL_SUBSET_ELEMENT_KEYWORD = DOCTYPE_END + 1;

    /** scanning ENTITY keyword */
    static final int INTERNAL_SUBSET_ENTITY_KEYWORD = INTERNAL_SUBSET_ELEMENT_KEYWORD + 1;

    /** scanning ATTLIST keyword */
    static final int INTERNAL_SUBSET_ATTRIBUTE_KEYWORD = INTERNAL_SUBSET_ENTITY_KEYWORD + 1;
    
    /** scanning NOTATION keyword */
    static final int INTERNAL_SUBSET_NOTATION_KEYWORD = INTERNAL_SUBSET_ATTRIBUTE_KEYWORD + 1;

    /** '<' of an internal subset declaration */
    static final int INTERNALSUBSET_TAG_START = INTERNAL_SUBSET_NOTATION_KEYWORD + 1;
    
    /** '>' of an internal subset declaration */
    static final int INTERNALSUBSET_TAG_END = INTERNALSUBSET_TAG_START + 1;
    
    /** scanning notation name */
    static final int INTERNAL_SUBSET_NOTATION_NAME = INTERNALSUBSET_TAG_END + 1;

    /** skipping PUBLIC keyword */
    static final int INTERNAL_SUBSET_NOTATION_PUBLIC = INTERNAL_SUBSET_NOTATION_NAME + 1;
    
    /** skipping SYSTEM keyword */
    static final int INTERNAL_SUBSET_NOTATION_SYSTEM = INTERNAL_SUBSET_NOTATION_PUBLIC + 1;

    /** public identifier of a notation */
    static final int INTERNAL_SUBSET_NOTATION_PUBLICIDENTIFIER = INTERNAL_SUBSET_NOTATION_SYSTEM + 1;
    
    /** system identifier of a notation */
    static final int INTERNAL_SUBSET_NOTATION_SYSTEMIDENTIFIER = INTERNAL_SUBSET_NOTATION_PUBLICIDENTIFIER + 1;
    
    /** scanning parameter entity */
    static final int INTERNAL_SUBSET_ENTITY_PARAMETER = INTERNAL_SUBSET_NOTATION_SYSTEMIDENTIFIER + 1;

    /** scanning entity name */
    static final int INTERNAL_SUBSET_ENTITY_NAME = INTERNAL_SUBSET_ENTITY_PARAMETER + 1;
    
    /** skipping PUBLIC keyword */
    static final int INTERNAL_SUBSET_ENTITY_PUBLIC = INTERNAL_SUBSET_ENTITY_NAME + 1;
    
    /** skipping SYSTEM keyword */
    static final int INTERNAL_SUBSET_ENTITY_SYSTEM = INTERNAL_SUBSET_ENTITY_PUBLIC + 1;

    /** skipping entity value */
    static final int INTERNAL_SUBSET_ENTITY_VALUE = INTERNAL_SUBSET_ENTITY_SYSTEM + 1;

    /** skipping entity identifier */
    static final int INTERNAL_SUBSET_ENTITY_IDENTIFIER = INTERNAL_SUBSET_ENTITY_VALUE + 1;
    
    /** scanning notation name after NDATA */
    static final int INTERNAL_SUBSET_ENTITY_NDATA_NAME = INTERNAL_SUBSET_ENTITY_IDENTIFIER + 1;
    
    /** skipping NDATA keyword */
    static final int INTERNAL_SUBSET_ENTITY_NDATA = INTERNAL_SUBSET_ENTITY_NDATA_NAME + 1;
    
    /** parameter entity in entity declaration */
    static final int INTERNAL_SUBSET_ENTITY_PENTITY = INTERNAL_SUBSET_ENTITY_NDATA + 1;

    /** parameter entity in element declaration */
    static final int INTERNAL_SUBSET_ELEMENT_PENTITY = INTERNAL_SUBSET_ENTITY_PENTITY + 1;

    /** scanning element name */
    static final int INTERNAL_SUBSET_ELEMENT_NAME = INTERNAL_SUBSET_ELEMENT_PENTITY + 1;

    /** scanning element child */
    static final int INTERNAL_SUBSET_ELEMENT_CMODEL_CHILD = INTERNAL_SUBSET_ELEMENT_NAME + 1;

    /** scanning element character */
    static final int INTERNAL_SUBSET_ELEMENT_CMODEL_CHAR = INTERNAL_SUBSET_ELEMENT_CMODEL_CHILD + 1;

    /** scanning element 'ANY' keyword */
    static final int INTERNAL_SUBSET_ELEMENT_ANY = INTERNAL_SUBSET_ELEMENT_CMODEL_CHAR + 1;

    /** scanning element 'EMPTY' keyword */
    static final int INTERNAL_SUBSET_ELEMENT_EMPTY = INTERNAL_SUBSET_ELEMENT_ANY + 1;

    /** scanning element '#PCDATA' keyword */
    static final int INTERNAL_SUBSET_ELEMENT_PCDATA = INTERNAL_SUBSET_ELEMENT_EMPTY + 1;

    /** scanning attlist element name */
    static final int INTERNAL_SUBSET_ATTRIBUTE_ELEMENT_NAME = INTERNAL_SUBSET_ELEMENT_PCDATA + 1;
    
    /** scanning attribute name */
    static final int INTERNAL_SUBSET_ATTRIBUTE_NAME = INTERNAL_SUBSET_ATTRIBUTE_ELEMENT_NAME + 1;
    
    /** skipping ( */
    static final int INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_START = INTERNAL_SUBSET_ATTRIBUTE_NAME + 1;
    
    /** skipping | */
    static final int INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_OR = INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_START + 1;
    
    /** skipping enum token */
    static final int INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_TOKEN = INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_OR + 1;
    
    /** skipping NOTATION keyword */
    static final int INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_KEYWORD = INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_TOKEN + 1;

    /** skipping NOTATION start */
    static final int INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_START = INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_KEYWORD + 1;

    /** skipping | */
    static final int INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_OR = INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_START + 1;
    
    /** skipping notation token */
    static final int INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_TOKEN = INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_OR + 1;

    /** scanning type */
    static final int INTERNAL_SUBSET_ATTRIBUTE_TYPE = INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_TOKEN + 1;

    /** skipping ) */
    static final int INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_END = INTERNAL_SUBSET_ATTRIBUTE_TYPE + 1;
    
    /** skipping ) */
    static final int INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_END = INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_END + 1;

    /** skipping #REQUIRED etc  */
    static final int INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_TYPE = INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_END + 1;

    /** skipping FIXED keyword  */
    static final int INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_TYPE_FIXED = INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_TYPE + 1;
    
    /** skipping default value */
    static final int INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_VALUE = INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_TYPE_FIXED + 1;

    /** skipping INCLUDE or IGNORE conditionals start */
    static final int INTERNALSUBSET_CONDITIONAL_START = INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_VALUE + 1; 
        
    /** skipping INCLUDE or IGNORE conditions end */
    static final int INTERNALSUBSET_CONDITIONAL_END = INTERNALSUBSET_CONDITIONAL_START + 1;

    /** skipping INCLUDE or IGNORE */
    static final int INTERNALSUBSET_CONDITIONAL_STATE = INTERNALSUBSET_CONDITIONAL_END + 1;

    /** skipping parameter entity inside conditional */
    static final int INTERNALSUBSET_CONDITIONAL_STATE_ENTITY = INTERNALSUBSET_CONDITIONAL_STATE + 1;

    /** skipping whitespace */
    static final int WHITESPACE = INTERNALSUBSET_CONDITIONAL_STATE_ENTITY + 1;



    /** all state names */
    String[] stateNames = {
        "NO_STATE",
        "START_TAG",
        "END_TAG",
        "START_PI",
        "START_ELEMENT",
        "SPECIAL_TAG",
        "PI_NAME",
        "PI_CONTENT",
        "END_PI",
        "START_ATTRIB",
        "ATTRIB_NAME",
        "ATTRIB_EQUAL",
        "ATTRIB_VALUE",
        "ELEMENT_NAME",
        "ELEMENT_ATTRIBUTES",
        "END_START_ELEMENT",
        "CLOSING_TAG_START",
        "CLOSING_TAG_NAME",
        "CLOSING_TAG_END",
        "CONTENT",
        "ENTITY",
        "PCDATA",
        "CDATA",
        "COMMENT",
        "INCDATA",
        "INCOMMENT",
        "INATTRIB_VALUE",
        "DOCTYPE_START",
        "DOCTYPE_IDENT",
        "ROOT_ELEMENT_NAME",
        "DOCTYPE_PUBLIC_KEYWORD",
        "DOCTYPE_SYSTEM_KEYWORD",
        "DOCTYPE_IDENTIFIER",
        "INTERNAL_SUBSET_START",
        "INTERNAL_SUBSET_END",
        "DOCTYPE_END",
        "INTERNAL_SUBSET_ELEMENT_KEYWORD",
        "INTERNAL_SUBSET_ENTITY_KEYWORD",
        "INTERNAL_SUBSET_ATTRIBUTE_KEYWORD",
        "INTERNAL_SUBSET_NOTATION_KEYWORD",
        "INTERNALSUBSET_TAG_START",
        "INTERNALSUBSET_TAG_END",
        "INTERNAL_SUBSET_NOTATION_NAME",
        "INTERNAL_SUBSET_NOTATION_PUBLIC",
        "INTERNAL_SUBSET_NOTATION_SYSTEM",
        "INTERNAL_SUBSET_NOTATION_PUBLICIDENTIFIER",
        "INTERNAL_SUBSET_NOTATION_SYSTEMIDENTIFIER",
        "INTERNAL_SUBSET_ENTITY_PARAMETER",
        "INTERNAL_SUBSET_ENTITY_NAME",
        "INTERNAL_SUBSET_ENTITY_PUBLIC",
        "INTERNAL_SUBSET_ENTITY_SYSTEM",
        "INTERNAL_SUBSET_ENTITY_VALUE",
        "INTERNAL_SUBSET_ENTITY_IDENTIFIER",
        "INTERNAL_SUBSET_ENTITY_NDATA_NAME",
        "INTERNAL_SUBSET_ENTITY_NDATA",
        "INTERNAL_SUBSET_ENTITY_PENTITY",
        "INTERNAL_SUBSET_ELEMENT_PENTITY",
        "INTERNAL_SUBSET_ELEMENT_NAME",
        "INTERNAL_SUBSET_ELEMENT_CMODEL_CHILD",
        "INTERNAL_SUBSET_ELEMENT_CMODEL_CHAR",
        "INTERNAL_SUBSET_ELEMENT_ANY",
        "INTERNAL_SUBSET_ELEMENT_EMPTY",
        "INTERNAL_SUBSET_ELEMENT_PCDATA",
        "INTERNAL_SUBSET_ATTRIBUTE_ELEMENT_NAME",
        "INTERNAL_SUBSET_ATTRIBUTE_NAME",
        "INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_START",
        "INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_OR",
        "INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_TOKEN",
        "INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_KEYWORD",
        "INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_START",
        "INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_OR",
        "INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_TOKEN",
        "INTERNAL_SUBSET_ATTRIBUTE_TYPE",
        "INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_END",
        "INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_END",
        "INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_TYPE",
        "INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_TYPE_FIXED",
        "INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_VALUE",
        "INTERNALSUBSET_CONDITIONAL_START",
        "INTERNALSUBSET_CONDITIONAL_END",
        "INTERNALSUBSET_CONDITIONAL_STATE",
        "INTERNALSUBSET_CONDITIONAL_STATE_ENTITY",
        "WHITESPACE",
    };

    /** our current state */
    int state;

    /** the pushed states */
    Stack stateStack = new Stack();

    /** the document */
    PlainDocument document;

    /** our start offset */
    int startOffset;
    /**
     * Counts characters consumed since startOffset. readChar adds one, unread and unreadChar
     * subtract what they give back, so startOffset + position - 1 is always the document offset of
     * the last consumed character.
     */
    int position; // offset relative to beginning
    
    /** current character */
    int currentChar;

    // pushback buffer
    StringBuffer pushback = new StringBuffer();

    /** are we initialized? */
    boolean initialized;

    /** reader over the scanned range of the document */
    DocumentReader reader;

    /** the current quote char */
    int quoteChar;

    /** have we been stopped? */
    boolean stopped = false;

    /** 
     * Construct scanner for a document.
     * @param document the document
     */
    XmlScanner(PlainDocument document) {
        // Scanning still needs setRange, which builds the reader and sets the start state; until
        // then reader is null and getStartOffset returns 0.
        this.document = document;
        this.initialized = true;
    }


    /**
     * close the Scanner.
     */
    public void close() {
        // Only the document reference is dropped; setRange reads the document length and text
        // through it, so it needs a document.
        document = null;
    }

    /**
     * Used to discover sort of token we are currently on.
     * @return a token code
     */
    public int getToken() {
        // Maps the state left by the last advance to a code for the span just consumed. Related
        // states are grouped: the openers START_ELEMENT and CLOSING_TAG_START share 0 with two
        // others, most keyword states share 5, name states share 10, and quoted or delimited value
        // states share 11. A new state has to be added to one of these groups or it falls to the
        // default.
        switch (state) {
        case START_TAG:
        case START_ELEMENT:
        case CLOSING_TAG_START:
        case INTERNALSUBSET_CONDITIONAL_START:
            return 0;
        case END_TAG:
        case END_START_ELEMENT:
        case CLOSING_TAG_END:
        case INTERNALSUBSET_CONDITIONAL_END:
            return 1;
        case START_PI:
            return 3;
        case SPECIAL_TAG:
        case DOCTYPE_IDENT:
        case DOCTYPE_PUBLIC_KEYWORD:
        case DOCTYPE_SYSTEM_KEYWORD:
        case INTERNAL_SUBSET_ELEMENT_KEYWORD:
        case INTERNAL_SUBSET_ENTITY_KEYWORD:
        case INTERNAL_SUBSET_ATTRIBUTE_KEYWORD:
        case INTERNAL_SUBSET_NOTATION_KEYWORD:
        case INTERNAL_SUBSET_NOTATION_PUBLIC:
        case INTERNAL_SUBSET_NOTATION_SYSTEM:
        case INTERNAL_SUBSET_ENTITY_PARAMETER:
        case INTERNAL_SUBSET_ENTITY_PUBLIC:
        case INTERNAL_SUBSET_ENTITY_SYSTEM:
        case INTERNAL_SUBSET_ENTITY_NDATA:
        case INTERNAL_SUBSET_ELEMENT_ANY:
        case INTERNAL_SUBSET_ELEMENT_EMPTY:
        case INTERNAL_SUBSET_ELEMENT_PCDATA:
        case INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_KEYWORD:
        case INTERNAL_SUBSET_ATTRIBUTE_TYPE:
        case INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_TYPE:
        case INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_TYPE_FIXED:
        case INTERNALSUBSET_CONDITIONAL_STATE:
            return 5;
        case PI_NAME:
        case ATTRIB_NAME:
        case ELEMENT_NAME:
        case CLOSING_TAG_NAME:
        case ROOT_ELEMENT_NAME:
        case INTERNAL_SUBSET_NOTATION_NAME:
        case INTERNAL_SUBSET_ENTITY_NAME:
        case INTERNAL_SUBSET_ELEMENT_NAME:
        case INTERNAL_SUBSET_ELEMENT_CMODEL_CHILD:
        case INTERNAL_SUBSET_ATTRIBUTE_ELEMENT_NAME:
        case INTERNAL_SUBSET_ATTRIBUTE_NAME:
        case INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_TOKEN:
        case INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_TOKEN:
            return 10;
        case PI_CONTENT:
        case ATTRIB_VALUE:
        case INATTRIB_VALUE:
        case DOCTYPE_IDENTIFIER:
        case INTERNAL_SUBSET_NOTATION_PUBLICIDENTIFIER:
        case INTERNAL_SUBSET_NOTATION_SYSTEMIDENTIFIER:
        case INTERNAL_SUBSET_ENTITY_VALUE:
        case INTERNAL_SUBSET_ENTITY_IDENTIFIER:
        case INTERNAL_SUBSET_ENTITY_NDATA_NAME:
        case INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_VALUE:
            return 11;
        case END_PI:
            return 4;
        case ATTRIB_EQUAL:
            return 2;
        case ENTITY:
        case INTERNAL_SUBSET_ENTITY_PENTITY:
        case INTERNAL_SUBSET_ELEMENT_PENTITY:
        case INTERNALSUBSET_CONDITIONAL_STATE_ENTITY:
            // General entity references and parameter-entity references in element declarations,
            // entity declarations and conditional sections all share one code.
            return 12;
        case PCDATA:
            return 8;
        case CDATA:
        case INCDATA:
            return 13;
        case COMMENT:
        case INCOMMENT:
            return 9;
        case DOCTYPE_START:
        case INTERNAL_SUBSET_START:
        case INTERNALSUBSET_TAG_START:
            return 6;
        case INTERNAL_SUBSET_END:
        case DOCTYPE_END:
        case INTERNALSUBSET_TAG_END:
            return 7;
        // Every state not listed, such as NO_STATE, CONTENT, WHITESPACE, START_ATTRIB and the
        // end-of-input state -1, gets the same code as PCDATA.
        default:
            return 8;
        }
    }

    /**
     * Reset the scanner (again) for the specified range of the
     * associated <code>Document</code>.
     * @param p0 begin offset
     * @param p1 end offset
     * @param state start state
     */ 
    public void setRange(int p0, int p1, int state) {
        if (trace) {
            System.err.println("setRange p0="+p0+", p1="+p1+", state="+stateNames[state]);
        }
        // The reader holds characters p0 through p1 inclusive, p1 - p0 + 1 of them. An end offset
        // equal to the document length therefore reaches past the text, and the DocumentReader
        // constructor throws an Error.
        reader = new DocumentReader(p0, p1);
        // peek returns the first character without consuming it, so currentChar is -1 for an empty
        // range and the loops that test currentChar before reading stop at once; otherwise the
        // first readChar returns that same character again.
        currentChar = reader.peek();
        this.startOffset = p0;
        this.position = 0;
        // States saved during an earlier range would otherwise be popped into this one.
        stateStack.removeAllElements();
        // A range starting inside a comment gets CONTENT saved beneath INCOMMENT: skipComment ends
        // in COMMENT, and the next advance pops, which would otherwise hit an empty stack.
        if (state == INCOMMENT) {
            pushState(INCOMMENT, CONTENT);
        } else {
            this.state = state;
        }
        // Characters pushed back during the previous range belong to other offsets and would
        // otherwise be read first.
        pushback.setLength(0);
    }

    /**
     * Find offset of scanner in document.
     * @return offset 
     */
    public final int getEndOffset() {
        // position counts the characters consumed since startOffset, so the last consumed one sits
        // one before it. With startOffset 100 and position 5 this returns 104. Right after
        // setRange, position 0 gives startOffset - 1.
        int p1 = getPosition();
        --p1;
        return startOffset + p1;
    }
    

    /**
     * Return start position.
     * @return start position
     */
    public int getStartOffset() {
        if (reader == null) {
            return 0;
        } else {
            // The result is the count of characters not yet delivered: those left in the reader
            // plus those waiting in pushback. For a 10-character range with reader pos 6 and one
            // pushed-back character it returns 4 + 1 = 5.
            return (reader.remaining() + pushback.length());
        }
    }

    /**
     * return current state.
     * @return an integer constant describing the current state
     */
    public int getState() {
        return state;
    }

    /**
     * Find offset of scanner in document.
     * @return offset 
     */
    public int getPosition() {
        return position;
    }

    /**
     * Call to tell the scanner it can stop whatever it is doing.
     */
    public void stop() {
        // Only sets a flag. The next readChar throws StopScanningException, which advance catches,
        // so the running step ends wherever it was. advance clears the flag on entry, so a stop
        // that comes between calls has no effect.
        stopped = true;
    }

    
    /****** NON-INTERFACE UTILITY METHODS ************/

    /** 
     * Change state and push the state to return to on stack. 
     * @param newState the new state
     * @param oldState the state to return to
     */
    void pushState(int newState, int oldState) {
        if (trace) {
            System.err.print("  pushState new=");
            System.err.print(stateNames[newState]);
            System.err.print(", next=");
            System.err.println(stateNames[oldState]);
        }
        this.state = newState;
        // The resume state is boxed onto stateStack and the new state replaces the current one;
        // popState restores them in last-in, first-out order.
        this.stateStack.push(new Integer(oldState));
    }

    /**
     * pop saved state into current state.
     */
    void popState() {
        // Stack.pop throws EmptyStackException on an empty stack. This must therefore only run in
        // a state whose chain began with pushState, or above the entry that setRange pushes for
        // INCOMMENT.
        int oldState = ((Integer)stateStack.pop()).intValue();
        if (trace) {
            System.err.print("  popState from ");
            System.err.print(stateNames[state]);
            System.err.print(" into ");
            System.err.println(stateNames[oldState]);
        }
        state = oldState;
    }

    /**
     * Read next character from document.
     */
    void readChar() throws StopScanningException {
        // A pending stop aborts the step before anything more is consumed.
        if (stopped) throw new StopScanningException();
        if (pushback.length() > 0) {
            // pushback is read from its end, so it acts as a stack: the last character pushed back
            // comes out first. A '\0' stands for an end of input that unreadChar pushed back, and
            // it turns back into -1 here.
            currentChar = pushback.charAt(pushback.length()-1);
            if (currentChar == '\0') {
                currentChar = -1;
            }
            pushback.setLength(pushback.length()-1);
            position++;
        } else {
            try {
                // At the end of the range the reader returns -1 without throwing, and position
                // still grows by one, matching the decrement unreadChar makes when that -1 is
                // pushed back. Only a thrown exception leaves position unchanged.
                currentChar = reader.read();
                position++;
            } catch (Exception ex) {
                currentChar = -1;
            }
        }
        if (traceChars) {
            if (currentChar == -1) {
                System.err.println(" read [EOF]");
            } else {
                System.err.println(" read ["
                                   + (currentChar=='\n'
                                      ? "\\n"
                                      : String.valueOf((char)currentChar))
                                   + "]");
            }
        }
    }

    /**
     * Unread string.
     * @param s the string to unread.
     */
    void unread(String s) {
        // Characters are appended in reverse because readChar takes from the end. unread("?>")
        // appends '>' and then '?', so the next two reads return '?' and then '>'. position drops
        // by the string length to match.
        for (int i=s.length()-1; i>=0; i--) {
            pushback.append(s.charAt(i));
        }
        position -= s.length();
        if (traceChars) {
            System.err.println(" unread ["+s+"]");
        }
    }

    /**
     * Unread (push back) last read character.
     */
    protected void unreadChar() {
        // An end of input is stored as '\0' so that it fits in the StringBuffer; readChar maps it
        // back to -1. Each call undoes exactly one readChar, including its position increment.
        if (currentChar == -1) {
            pushback.append('\0');
        } else {
            pushback.append((char)currentChar);
        }
        position--;
        if (traceChars) {
            System.err.println(" unread ["
                               + describeChar(currentChar)
                               + "]");
        }
    }

    /**
     * Return nice representation of last read character.
     * @param ch a character
     * @return its description
     */
    protected String describeChar(int ch) {
        String s;
        // Formats currentChar rather than the argument; every caller here passes currentChar, so
        // the result is the same. Newline and -1 get readable forms for the trace output.
        if (currentChar == '\n') {
            s = "\\n";
        } else if (currentChar == -1) {
            s = "EOF";
        } else {
            s = String.valueOf((char)currentChar);
        }
        return s;
    }

    /**
     * Print tracing information.
     */
    protected void traceState(String method) {
        if (!trace) return;
        // The end-of-input state -1 has no entry in stateNames, so it is printed separately to
        // keep the array lookup in range.
        System.err.print(method+" in state "
                         +(state==-1?"EOF":stateNames[state]));
        System.err.println(" at offset "+(startOffset+position)
                           +" currentChar="+describeChar(currentChar));
    }

    /**
     * Called to process the next (smallest) token.
     */
    public void advance() {
        // Clearing the flag here means stop only cuts short a step already running; the recursive
        // advance in the pop cases clears it again.
        stopped = false;
        traceState("scan started");
        try {
            switch (state) {
            // -1 is the state set at end of input. Each further call only moves position on by
            // one, so getEndOffset keeps growing while nothing is read.
            case -1:
                position++;
                break;
            case NO_STATE:
            // scanData dispatches on currentChar without reading, so the next character is read
            // first in these states.
            case END_TAG:
            case DOCTYPE_END:
                readChar();
                scanData();
                break;
            case START_TAG:
                scanSomeTag();
                break;
            case START_PI:
            case PI_NAME:
            case PI_CONTENT:
                scanPI();
                break;
            case START_ELEMENT:
            case ELEMENT_NAME:
            case ELEMENT_ATTRIBUTES:
            case END_START_ELEMENT:
            case CLOSING_TAG_START:
            case CLOSING_TAG_NAME:
                scanElement();
                break;
            case END_PI:
            case ENTITY:
            case PCDATA:
            case COMMENT:
            case WHITESPACE:
                // These states mark a token entered through pushState. Popping restores the saved
                // state, and the recursive call scans the next token at once, so one advance still
                // ends on a new token. After PCDATA, for example, the pop returns to CONTENT and
                // scanContent reads the '<' or '&' that ended the text.
                popState();
                advance();
                break;
            case START_ATTRIB:
            case ATTRIB_NAME:
            case ATTRIB_EQUAL:
            case ATTRIB_VALUE:
                scanAttribute();
                break;
            case CLOSING_TAG_END:
            case CDATA:
                // A closing tag, an empty-element tag or a CDATA section is followed by character
                // content, so scanning resumes in CONTENT, also after the last element.
                state = CONTENT;
                scanContent();
                break;
            case CONTENT:
                scanContent();
                break;
            case INCDATA:
                // INCDATA and INCOMMENT are start states for a range that begins inside a CDATA
                // section or a comment. The scans finish by setting CDATA or COMMENT.
                skipCDATA();
                break;
            case INCOMMENT:
                skipComment();
                break;
            case INATTRIB_VALUE:
                scanAttributeValue();
                break;
            case DOCTYPE_START:
            case DOCTYPE_IDENT:
            case ROOT_ELEMENT_NAME:
            case DOCTYPE_PUBLIC_KEYWORD:
            case DOCTYPE_SYSTEM_KEYWORD:
            case DOCTYPE_IDENTIFIER:
            case INTERNAL_SUBSET_END:
                scanDocType();
                break;
            case INTERNAL_SUBSET_START:
            case INTERNALSUBSET_TAG_START:
            case INTERNALSUBSET_TAG_END:
            case INTERNALSUBSET_CONDITIONAL_END:
                scanInternalSubset();
                break;
            case INTERNAL_SUBSET_ELEMENT_KEYWORD:
            case INTERNAL_SUBSET_ELEMENT_PENTITY:
            case INTERNAL_SUBSET_ELEMENT_NAME:
            case INTERNAL_SUBSET_ELEMENT_CMODEL_CHILD:
            case INTERNAL_SUBSET_ELEMENT_CMODEL_CHAR:
            case INTERNAL_SUBSET_ELEMENT_ANY:
            case INTERNAL_SUBSET_ELEMENT_EMPTY:
            case INTERNAL_SUBSET_ELEMENT_PCDATA:
                scanInternalSubsetElement();
                break;
            case INTERNAL_SUBSET_ENTITY_KEYWORD:
            case INTERNAL_SUBSET_ENTITY_PARAMETER:
            case INTERNAL_SUBSET_ENTITY_NAME:
            case INTERNAL_SUBSET_ENTITY_PUBLIC:
            case INTERNAL_SUBSET_ENTITY_SYSTEM:
            case INTERNAL_SUBSET_ENTITY_VALUE:
            case INTERNAL_SUBSET_ENTITY_IDENTIFIER:
            case INTERNAL_SUBSET_ENTITY_NDATA_NAME:
            case INTERNAL_SUBSET_ENTITY_NDATA:
            case INTERNAL_SUBSET_ENTITY_PENTITY:
                scanInternalSubsetEntity();
                break;
            case INTERNAL_SUBSET_ATTRIBUTE_KEYWORD:
            case INTERNAL_SUBSET_ATTRIBUTE_ELEMENT_NAME:
            case INTERNAL_SUBSET_ATTRIBUTE_NAME:
            case INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_START:
            case INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_OR:
            case INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_TOKEN:
            case INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_KEYWORD:
            case INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_START:
            case INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_OR:
            case INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_TOKEN:
            case INTERNAL_SUBSET_ATTRIBUTE_TYPE:
            case INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_END:
            case INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_END:
            case INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_TYPE:
            case INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_TYPE_FIXED:
            case INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_VALUE:
                scanInternalSubsetAttlist();
                break;
            case INTERNAL_SUBSET_NOTATION_KEYWORD:
            case INTERNAL_SUBSET_NOTATION_NAME:
            case INTERNAL_SUBSET_NOTATION_PUBLIC:
            case INTERNAL_SUBSET_NOTATION_SYSTEM:
            case INTERNAL_SUBSET_NOTATION_PUBLICIDENTIFIER:
            case INTERNAL_SUBSET_NOTATION_SYSTEMIDENTIFIER:
                scanInternalSubsetNotation();
                break;
            case INTERNALSUBSET_CONDITIONAL_START:
            case INTERNALSUBSET_CONDITIONAL_STATE:
            case INTERNALSUBSET_CONDITIONAL_STATE_ENTITY:
                scanConditionalStart();
                break;
            default:
                break;
            }
        } catch (StopScanningException ex) {
        }
        traceState("scan ended");
    } // advance
    

    /**
     * dispatch on content.
     */
    protected void scanData() throws StopScanningException {
        traceState("  scanData");
        // currentChar was read by advance. End of input gives state -1, and '<' hands over to
        // scanSomeTag, which reads the character after it.
        switch (currentChar) {
        case -1:
            state = -1;
            break;
        case '<':
            scanSomeTag();
            break;
        case '\n':
        case ' ':
        case '\t':
        case '\r':
            skipWhitespace();
            // skipWhitespace stops just before the next non-space character. WHITESPACE is pushed
            // over the current state, so the next advance pops back and reads that character
            // again.
            pushState(WHITESPACE, state);
            break;
        // Any other character is passed over together with the one that follows it, and the state
        // stays the same.
        default:
            readChar();
        }
    }

    /**
     * determine type of tag.
     */
    protected void scanSomeTag() throws StopScanningException {
        traceState("  scanSomeTag");
        // The character after '<' tells a declaration or comment ('!'), a closing tag ('/'), a
        // processing instruction ('?') and a start tag apart.
        readChar();
        switch (currentChar) {
        case -1:
            state = -1;
            break;
        case '!':
            scanSpecialTag();
            break;
        case '/':
            state = CLOSING_TAG_START;
            break;
        case '?':
            // The state in force before the tag is saved. After the target, the content and '?>'
            // have been scanned, END_PI pops back into it.
            pushState(START_PI, state);
            break;
        default: // implied non-space save
            // The first letter of the element name is pushed back so that the START_ELEMENT step
            // reads the whole name with scanIdentifier.
            unreadChar();
            state = START_ELEMENT;
        }
    }

    /**
     * scan processing instruction.
     */
    protected void scanPI() throws StopScanningException {
        traceState("  scanPI");
        switch (state) {
        case START_PI:
            // After '<?', the target name becomes its own token.
            scanIdentifier();
            state = PI_NAME;
            break;
        case PI_NAME:
            // skip PI content up to '?>'
            while (currentChar != -1) {
                // The loop reads until it finds a '?' directly followed by '>', then pushes both
                // back. The text between the target and '?>' becomes one token and the closing
                // pair the next. For '<?xml version="1.0"?>' this token is ' version="1.0"'.
                readChar();
                if (currentChar == '?') {
                    readChar();
                    if (currentChar == '>') {
                        unread("?>");
                        state = PI_CONTENT;
                        return;
                    }
                }
            }
            // At end of input the content token simply ends there.
            state = PI_CONTENT;
            break;
        case PI_CONTENT:
            // Consumes the two characters pushed back above without comparing them.
            skipChars("?>");
            state = END_PI;
            break;
        default:
            break;
        }
    }

    /**
     * Parse Attribute.
     */
    protected void scanAttribute() throws StopScanningException {
        traceState("  scanAttribute");
        switch (state) {
        case START_ATTRIB:
            // Whitespace before the name is read in the same step as the name and so belongs to
            // its token.
            skipWhitespace();
            scanIdentifier();
            state = ATTRIB_NAME;
            break;
        case ATTRIB_NAME:
            skipWhitespace();
            // One character is consumed as the '=' without being compared with it.
            skipChars("=");
            state = ATTRIB_EQUAL;
            break;
        case ATTRIB_EQUAL:
            skipWhitespace();
            readChar();
            // The first non-space character after '=' is taken as the delimiter, and the value
            // ends at its next occurrence. The value is scanned in this same step, so the opening
            // quote belongs to the value token, not to ATTRIB_EQUAL.
            quoteChar = currentChar;
            state = INATTRIB_VALUE;
            scanAttributeValue();
            break;
        case ATTRIB_VALUE:
            // scanElement pushed the attribute over ELEMENT_ATTRIBUTES, so popping returns there
            // and the recursive advance looks for the next attribute or the end of the tag.
            popState();
            advance();
            break;
        default:
            break;
        }
    }

    /**
     * Parse an element start tag
     */
    protected void scanElement() throws StopScanningException {
        traceState("  scanElement");
        switch (state) {
        case START_ELEMENT:
            scanIdentifier();
            state = ELEMENT_NAME;
            break;
        case ELEMENT_NAME:
        case ELEMENT_ATTRIBUTES:
            skipWhitespace();
            readChar();
            // A '/' here starts '/>'. The next character is consumed as the '>' unchecked, and the
            // empty-element tag ends in CLOSING_TAG_END, like a closing tag, which then moves on
            // to CONTENT.
            if (currentChar == '/') {
                readChar();
                state = CLOSING_TAG_END;
            } else if (currentChar == '>') {
                state = END_START_ELEMENT;
            } else {
                unreadChar();
                // we read whitespace, that's the signal for
                // more attributes
                pushState(START_ATTRIB, ELEMENT_ATTRIBUTES);
                // The attribute name is read in this same step, so the call ends in ATTRIB_NAME
                // with ELEMENT_ATTRIBUTES saved beneath it.
                scanAttribute();
            }
            break;
        case END_START_ELEMENT:
            // The '>' was already consumed in the previous step, so this step goes straight into
            // the element's content.
            state = CONTENT;
            scanContent();
            break;
        case CLOSING_TAG_START:
            scanIdentifier();
            state = CLOSING_TAG_NAME;
            break;
        case CLOSING_TAG_NAME:
            skipWhitespace();
            // The character after optional whitespace is consumed as the closing '>' without
            // checking it.
            skipChars(">");
            state = CLOSING_TAG_END;
            break;
        default:
            break;
        }
    }

    /**
     * read content up to '<' or '&'.
     */
    protected void scanContent() throws StopScanningException {
        traceState("scanContent");
        // foundSome records whether text came before the delimiter. Such text is returned as its
        // own PCDATA token with the delimiter pushed back; only a delimiter met at once is handled
        // here. For 'ab&lt;' one call stops after 'ab' in PCDATA, and the next pops to CONTENT,
        // reads '&' and skips 'lt;' as an ENTITY token.
        boolean foundSome = false;
        // Text that runs to the end of the range stays in CONTENT; later calls find currentChar at
        // -1 and consume nothing.
        while (currentChar != -1) {
            readChar();
            if (currentChar == '&') {
                if (foundSome) {
                    unreadChar();
                    pushState(PCDATA, CONTENT);
                } else {
                    // ENTITY is pushed over CONTENT, so the next advance returns to content after
                    // the reference, which is skipped through its ';'.
                    pushState(ENTITY, CONTENT);
                    skipEntity();
                }
                break;
            } else if (currentChar == '<') {
                if (foundSome) {
                    unreadChar();
                    pushState(PCDATA, CONTENT);
                } else {
                    // A tag met at once is classified here, and the following calls scan it from
                    // the state that scanSomeTag sets.
                    scanSomeTag();
                }
                break;
            } else {
                foundSome = true;
            }
        }
    }

    /**
     * We have '<!'
     */
    protected void scanSpecialTag() throws StopScanningException {
        traceState("scanSpecialTag");
        // The character after '!' picks the construct: '-' for a comment, 'D' for DOCTYPE, '[' for
        // CDATA. Any other character leaves the state unchanged.
        readChar(); // char after '!'
        switch (currentChar) {
        case '-':
            readChar();
            if (currentChar == '-') {
                // Saving the current state lets the COMMENT token pop back to where the comment
                // appeared, in the prolog or inside content.
                pushState(COMMENT, state);
                skipComment();
            } else {
                // illegal anyway
                state = SPECIAL_TAG;
                // A '<!-' that is not followed by a second '-' is skipped up to its matching '>'.
                skipTag();
            }
            break;
        case 'D':
            // The 'D' is pushed back because the DOCTYPE_START step matches the whole word
            // 'DOCTYPE'.
            unreadChar();
            state = DOCTYPE_START;
            break;
        case '[':
            // After '<![' only a CDATA section is accepted; scanCDATA skips anything else as an
            // unknown tag.
            scanCDATA();
            break;
        default:
            // error
        }
    }


    /**
     * skip attribute value.
     */
    protected void scanAttributeValue() throws StopScanningException {
        traceState("  scanAttributeValue");
        // As in scanContent, text before an '&' is returned first. The '&' is pushed back and the
        // state stays INATTRIB_VALUE, so that text is a value token and the next call begins with
        // the reference.
        boolean foundSome = false;
        while (currentChar != -1) {
            readChar();
            if (currentChar == quoteChar) {
                // Reaching the delimiter ends the value, and the closing quote belongs to the
                // value token.
                state = ATTRIB_VALUE;
                break;
            } else if (currentChar == '&') {
                if (foundSome) {
                    unreadChar();
                } else {
                    // The reference is pushed over INATTRIB_VALUE so that, once the ENTITY token
                    // is popped, scanning continues with the rest of the value.
                    pushState(ENTITY, INATTRIB_VALUE);
                    skipEntity();
                }
                break;
            } else {
                foundSome = true;
            }
        }
        // A value still open at end of input is closed as ATTRIB_VALUE, so the next advance pops a
        // saved state.
        if (currentChar == -1) {
            state = ATTRIB_VALUE;
        }
    }



    /** 
     * scan DOCTYPE declaration.
     */
    protected void scanDocType() throws StopScanningException {
        traceState("  scanDocType");
        switch (state) {
        case DOCTYPE_START:
            // On a mismatch matchKeyword has pushed back only the failing character, and the rest
            // of the construct is skipped as an unknown tag.
            if (matchKeyword("DOCTYPE")) {
                state = DOCTYPE_IDENT;
            } else {
                // error
                state = SPECIAL_TAG;
                skipTag();
            }
            break;
        case DOCTYPE_IDENT:
            // The DOCTYPE_IDENT token covers only the keyword; this step reads the root element
            // name that follows it.
            skipWhitespace();
            scanIdentifier();
            state = ROOT_ELEMENT_NAME;
            break;
        case ROOT_ELEMENT_NAME:
        case DOCTYPE_PUBLIC_KEYWORD:
        case DOCTYPE_SYSTEM_KEYWORD:
        case DOCTYPE_IDENTIFIER:
        case INTERNAL_SUBSET_END:
            skipWhitespace();
            readChar();
            // The first non-space character picks the next part. 'P' and 'S' stand for the PUBLIC
            // and SYSTEM keywords, whose remaining letters are consumed unchecked; '[' opens the
            // internal subset, '>' ends the DOCTYPE, and anything else is taken as an opening
            // quote. This case runs again after each part, including after the internal subset's
            // closing ']'.
            if (currentChar == 'P') {
                skipChars("UBLIC");
                state = DOCTYPE_PUBLIC_KEYWORD;
            } else if (currentChar == 'S') {
                skipChars("YSTEM");
                state = DOCTYPE_SYSTEM_KEYWORD;
            } else if (currentChar == '[') {
                state = INTERNAL_SUBSET_START;
            } else if (currentChar == '>') {
                state = DOCTYPE_END;
            } else {
                // quoted identifier
                state = DOCTYPE_IDENTIFIER;
                // The literal runs up to and including the next occurrence of its opening
                // character.
                skipUntil(currentChar);
            }
            break;
        default:
            break;
        }

    }

    /**
     * scan any tag in internal subset.
     */
    protected void scanInternalSubset() throws StopScanningException {
        traceState("  scanInternalSubset");
        // skip whitespace characters
        skipWhitespace();
        // Every piece of the internal subset outside a declaration's body starts here. The first
        // non-space character is read, and the new state records which piece was consumed.
        readChar();
        if (currentChar == '<') {
            // '<' and the '!' after it form one token, so the next call starts at the keyword's
            // first letter.
            readChar();
            state = INTERNALSUBSET_TAG_START;
        } else if (currentChar == '>') {
            state = INTERNALSUBSET_TAG_END;
        } else if (currentChar == ']') {
            // ']]' ends a conditional section, and the '>' after it is consumed with it. A single
            // ']' ends the internal subset, and the character after it is pushed back for
            // scanDocType, which reads it as '>'.
            readChar();
            if (currentChar == ']') {
                readChar();
                state = INTERNALSUBSET_CONDITIONAL_END;
            } else {
                unreadChar();
                // end of internal subset
                state = INTERNAL_SUBSET_END;
            }
        } else if (currentChar == 'E') {
            // The second letter tells ELEMENT from ENTITY; the rest of either keyword is consumed
            // by count without checking.
            readChar();
            if (currentChar == 'L') {
                skipChars("EMENT");
                state = INTERNAL_SUBSET_ELEMENT_KEYWORD;
            } else {
                skipChars("TITY");
                state = INTERNAL_SUBSET_ENTITY_KEYWORD;
            }
        }  else if (currentChar == 'A') {
            skipChars("TTLIST");
            state = INTERNAL_SUBSET_ATTRIBUTE_KEYWORD;
        }  else if (currentChar == 'N') {
            skipChars("OTATION");
            state = INTERNAL_SUBSET_NOTATION_KEYWORD;
        }  else if (currentChar == '[') {
            // A '[' directly after '<!' starts a conditional section. A character that matches
            // none of these branches is consumed and the state stays the same.
            state = INTERNALSUBSET_CONDITIONAL_START;
        }
    }
    
    /**
     * scan start of a conditional section.
     */
    void scanConditionalStart() throws StopScanningException {
        traceState("  scanConditionalStart");
        switch (state) {
        case INTERNALSUBSET_CONDITIONAL_START:
            skipWhitespace();
            readChar();
            // The condition is either a parameter-entity reference, skipped through its ';', or a
            // keyword read up to the '[' that opens the section body.
            if (currentChar == '%' || currentChar == '&') {
                skipEntity();
                state = INTERNALSUBSET_CONDITIONAL_STATE_ENTITY;
            } else {
                // skip the conditional keyword up to '['
                while (currentChar != '[' && currentChar != -1) {
                    readChar();
                }
                if (currentChar == -1) {
                    state = INTERNALSUBSET_CONDITIONAL_STATE;
                } else {
                    // The '[' is pushed back so that the next step consumes it on its own; at end
                    // of input there is nothing to push back.
                    unreadChar(); 
                    state = INTERNALSUBSET_CONDITIONAL_STATE;
                }
            }
            break;
        case INTERNALSUBSET_CONDITIONAL_STATE:
        case INTERNALSUBSET_CONDITIONAL_STATE_ENTITY:
            skipWhitespace();
            readChar();
            // The '[' that opens the section body is consumed and reported with the same state as
            // a declaration's closing '>', so the next advance returns to scanInternalSubset for
            // the declarations inside. For '<![%draft;[' the tokens are '<!', '[', '%draft;' and
            // '['.
            state = INTERNALSUBSET_TAG_END;
            break;
        default:
            break;
        }
    }
    
    /**
     * scan internal subset element declaration.
     */
    void scanInternalSubsetElement() throws StopScanningException {
        traceState("  scanInternalSubsetElement");
        switch (state) {
        case INTERNAL_SUBSET_ELEMENT_KEYWORD:
            skipWhitespace();
            scanIdentifier();
            state = INTERNAL_SUBSET_ELEMENT_NAME;
            break;
        case INTERNAL_SUBSET_ELEMENT_NAME: 
            skipWhitespace(); 
            readChar();
            // After the element name, 'A' and 'E' stand for ANY and EMPTY, whose remaining letters
            // are consumed unchecked. Anything else is pushed back, and the content model is
            // scanned below in this same step.
            if (currentChar == 'A') {
                skipChars("NY");
                state = INTERNAL_SUBSET_ELEMENT_ANY;
                break;
            } else if (currentChar == 'E') {
                skipChars("MPTY");
                state = INTERNAL_SUBSET_ELEMENT_EMPTY;
                break;
            } else {
                unreadChar();
            }
            // fall through
        case INTERNAL_SUBSET_ELEMENT_PENTITY:
        case INTERNAL_SUBSET_ELEMENT_CMODEL_CHILD:
        case INTERNAL_SUBSET_ELEMENT_CMODEL_CHAR:
        case INTERNAL_SUBSET_ELEMENT_ANY:
        case INTERNAL_SUBSET_ELEMENT_EMPTY:
        case INTERNAL_SUBSET_ELEMENT_PCDATA:
            boolean lastWasIdentifier = false;
            readChar();
            while (currentChar != -1) {
                // The content model is cut at the characters in this set. A run of other
                // characters becomes one CMODEL_CHILD token that ends before the delimiter, which
                // is pushed back. Whitespace is not in the set, so spaces before a child name join
                // its token. For '(#PCDATA|hihi)*>' successive calls give '(', '#PCDATA', '|',
                // 'hihi', ')', '*' and then '>' as INTERNALSUBSET_TAG_END.
                if ("#()?+*,|%>".indexOf(currentChar) != -1) { // a delimiter
                    if (lastWasIdentifier) {
                        unreadChar();
                        state = INTERNAL_SUBSET_ELEMENT_CMODEL_CHILD;
                        break;
                    } else if ("()?+*,|".indexOf(currentChar) != -1) {
                        state = INTERNAL_SUBSET_ELEMENT_CMODEL_CHAR;
                        break;
                    } else if (currentChar == '%') { // pentity
                        // A parameter-entity reference in the model is skipped through its ';'.
                        skipEntity();
                        state = INTERNAL_SUBSET_ELEMENT_PENTITY;
                        break;
                    } else if (currentChar == '>') { // end decl
                        // The declaration's '>' ends element scanning; the next advance goes back
                        // to scanInternalSubset.
                        state = INTERNALSUBSET_TAG_END;
                        break;
                    } else if (currentChar == '#') {
                        skipChars("PCDATA");
                        state = INTERNAL_SUBSET_ELEMENT_PCDATA;
                        break;
                    }
                } else {
                    lastWasIdentifier = true;
                    readChar();
                }
            }
            break;
        default:
            break;
        }
    }

    /** 
     * scan DOCTYPE internal subset entity
     */
    protected void scanInternalSubsetEntity() throws StopScanningException {
        traceState("  scanInternalSubsetEntity");
        switch (state) {
        case INTERNAL_SUBSET_ENTITY_KEYWORD:
        case INTERNAL_SUBSET_ENTITY_PARAMETER:
            skipWhitespace();
            readChar();
            // A '%' here marks a parameter-entity declaration and becomes its own token. The next
            // call, in INTERNAL_SUBSET_ENTITY_PARAMETER, runs this same case again and reads the
            // name.
            if (currentChar == '%') { 
                // parameter entity
                state = INTERNAL_SUBSET_ENTITY_PARAMETER;
            } else {
                unreadChar();
                scanIdentifier();
                state = INTERNAL_SUBSET_ENTITY_NAME;
            }
            break;
        case INTERNAL_SUBSET_ENTITY_NAME:
        case INTERNAL_SUBSET_ENTITY_PUBLIC:
        case INTERNAL_SUBSET_ENTITY_SYSTEM:
        case INTERNAL_SUBSET_ENTITY_VALUE:
        case INTERNAL_SUBSET_ENTITY_IDENTIFIER:
        case INTERNAL_SUBSET_ENTITY_NDATA_NAME:
        case INTERNAL_SUBSET_ENTITY_PENTITY:
            skipWhitespace();
            readChar();
            // After the name, each call reads one part. It may be the PUBLIC, SYSTEM or NDATA
            // keyword, whose remaining letters are consumed unchecked, a parameter-entity
            // reference through ';', the closing '>', or a quoted literal.
            if (currentChar == 'P') {
                skipChars("UBLIC");
                state = INTERNAL_SUBSET_ENTITY_PUBLIC;
            } else if (currentChar == 'S') {
                skipChars("YSTEM");
                state = INTERNAL_SUBSET_ENTITY_SYSTEM;
            } else if (currentChar == '%') {
                skipEntity();
                state = INTERNAL_SUBSET_ENTITY_PENTITY;
            } else if (currentChar == 'N') {
                skipChars("DATA");
                state = INTERNAL_SUBSET_ENTITY_NDATA;
            } else if (currentChar == '>') {
                state = INTERNALSUBSET_TAG_END;
            } else {
                skipUntil(currentChar); 
                // A literal directly after the name is the entity's value; after any other part it
                // is an external identifier. For '<!ENTITY x SYSTEM "bla">' the calls give the
                // name, SYSTEM, '"bla"' as an identifier, and then '>'.
                if (state == INTERNAL_SUBSET_ENTITY_NAME) {
                    state = INTERNAL_SUBSET_ENTITY_VALUE;
                } else {
                    state = INTERNAL_SUBSET_ENTITY_IDENTIFIER;
                }
            }
            break;
        case INTERNAL_SUBSET_ENTITY_NDATA:
            skipWhitespace();
            // The notation name after NDATA is read as one identifier.
            scanIdentifier();
            state = INTERNAL_SUBSET_ENTITY_NDATA_NAME;
            break;
        default:
            // error
        }
    }


    /** 
     * scan DOCTYPE internal subset attribute list declaration.
     */
    protected void scanInternalSubsetAttlist() throws StopScanningException {
        traceState("  scanInternalSubsetAttlist");
        switch (state) {
        // An attribute-list declaration is read one part per call: the element name, then for each
        // attribute its name, type and default, until '>'.
        case INTERNAL_SUBSET_ATTRIBUTE_KEYWORD:
            skipWhitespace();
            scanIdentifier();
            state = INTERNAL_SUBSET_ATTRIBUTE_ELEMENT_NAME;
            break;
        case INTERNAL_SUBSET_ATTRIBUTE_ELEMENT_NAME:
        case INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_TYPE:
            skipWhitespace();
            // After a '#' default keyword, the next identifier is the following attribute's name.
            scanIdentifier();
            state = INTERNAL_SUBSET_ATTRIBUTE_NAME;
            break;
        case INTERNAL_SUBSET_ATTRIBUTE_NAME:
            skipWhitespace();
            readChar();
            // The type is an enumeration in parentheses, the NOTATION keyword, or a plain type
            // word.
            if (currentChar == '(') {
                state = INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_START;
            } else {
                // Two characters are read to tell NOTATION apart from other types that begin with
                // 'N'. Otherwise scanIdentifier continues after the second character, so both stay
                // in the type token: 'CDATA' is read as 'C', 'D' and then 'ATA'.
                int prev = currentChar;
                readChar();
                if (prev == 'N' && currentChar == 'O') {
                    skipChars("TATION");
                    state = INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_KEYWORD;
                } else {
                    scanIdentifier();
                    state = INTERNAL_SUBSET_ATTRIBUTE_TYPE;
                }
            }
            break;
        case INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_START:
        case INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_OR:
        case INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_TOKEN:
            skipWhitespace();
            // Each enumeration call reads one piece: ')' closes the list, '|' separates, and
            // anything else is a value token whose first character is already read.
            readChar();
            if (currentChar == ')') {
                state = INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_END;
            } else if (currentChar == '|') {
                state = INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_OR;
            } else {
                scanIdentifier();
                state = INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_TOKEN;
            }
            break;
        case INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_KEYWORD:
        case INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_START:
        case INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_OR:
        case INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_TOKEN:
            skipWhitespace();
            readChar();
            // The notation list follows the same pattern, with the '(' after the NOTATION keyword
            // as its own piece.
            if (currentChar == '(') {
                state = INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_START;
            } else if (currentChar == ')') {
                state = INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_END;
            } else if (currentChar == '|') {
                state = INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_OR;
            } else {
                scanIdentifier();
                state = INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_TOKEN;
            }
            break;
        case INTERNAL_SUBSET_ATTRIBUTE_TYPE:
        case INTERNAL_SUBSET_ATTRIBUTE_TYPE_ENUMERATION_END:
        case INTERNAL_SUBSET_ATTRIBUTE_TYPE_NOTATION_END:
            // For 'type (bullets|ordered|glossary) "ordered">' the enumeration ends in
            // ENUMERATION_END. This call then finds '"' instead of '#', pushes it back, and falls
            // through to read '"ordered"' as the default value.
            skipWhitespace();
            readChar();
            // A '#' introduces a default keyword; its rest is read with scanIdentifier after the
            // letter that follows it.
            if (currentChar == '#') {
                readChar();
                switch (currentChar) {
                case 'I':
                case 'R':
                    state = INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_TYPE;
                case 'F':
                    state = INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_TYPE_FIXED;
                    break;
                default:
                    break;
                }
                scanIdentifier();
                break;
            }
            // no '#' keyword: a default value may follow
            unreadChar();
            // fall through
        case INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_TYPE_FIXED:
        case INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_VALUE:
            skipWhitespace();
            readChar();
            // A quoted literal is the default value, and '>' ends the declaration. Anything else
            // starts the next attribute definition.
            if (currentChar == '\"' || currentChar == '\'') {
                skipUntil(currentChar);
                state = INTERNAL_SUBSET_ATTRIBUTE_DEFAULT_VALUE;
            } else if (currentChar == '>') {
                state = INTERNALSUBSET_TAG_END;
            } else {
                // next attribute definition
                unreadChar();
                // Setting ATTRIBUTE_ELEMENT_NAME and recursing makes that case read the
                // pushed-back name as the next attribute's name, so this call ends in
                // INTERNAL_SUBSET_ATTRIBUTE_NAME.
                state = INTERNAL_SUBSET_ATTRIBUTE_ELEMENT_NAME;
                scanInternalSubsetAttlist();
            }
            break;
        default:
            // impossible
        }
    }

    /** 
     * scan DOCTYPE internal subset NOTATION 
     */
    protected void scanInternalSubsetNotation() throws StopScanningException {
        traceState("  scanInternalSubsetNotation");
        switch (state) {
        case INTERNAL_SUBSET_NOTATION_KEYWORD: 
            skipWhitespace();
            scanIdentifier();
            state = INTERNAL_SUBSET_NOTATION_NAME;
            break;
        case INTERNAL_SUBSET_NOTATION_NAME:
            skipWhitespace();
            readChar();
            // 'P' or 'S' picks PUBLIC or SYSTEM, with the remaining letters consumed unchecked;
            // any other character is consumed and the state stays the same.
            if (currentChar == 'P') {
                skipChars("UBLIC");
                state = INTERNAL_SUBSET_NOTATION_PUBLIC;
            } else if (currentChar == 'S') {
                skipChars("YSTEM");
                state = INTERNAL_SUBSET_NOTATION_SYSTEM;
            }
            break;
        case INTERNAL_SUBSET_NOTATION_PUBLIC:
            skipWhitespace();
            readChar();
            // The first non-space character is taken as the quote, and the identifier runs to its
            // next occurrence.
            skipUntil(currentChar);
            state = INTERNAL_SUBSET_NOTATION_PUBLICIDENTIFIER;
            break;
        case INTERNAL_SUBSET_NOTATION_SYSTEM:
        case INTERNAL_SUBSET_NOTATION_PUBLICIDENTIFIER:
            skipWhitespace();
            readChar();
            // After a public identifier this case reads a system identifier, in the same way.
            skipUntil(currentChar);
            state = INTERNAL_SUBSET_NOTATION_SYSTEMIDENTIFIER;
            break;
        case INTERNAL_SUBSET_NOTATION_SYSTEMIDENTIFIER:
            skipWhitespace();
            readChar();
            // One character is consumed as the declaration's close, and the state becomes
            // INTERNALSUBSET_TAG_END whatever that character is.
            if (currentChar=='>') {
            } else {
                // error
            }
            state = INTERNALSUBSET_TAG_END;
            break;
        default:
            break;
        }
    }


    /**
     * skip CDATA section.
     */
    protected void scanCDATA() throws StopScanningException {
        traceState("  scanCDATA");
        // After '<![' the text 'CDATA[' must follow. A mismatch pushes back only the failing
        // character and skips the rest as an unknown tag.
        if (matchKeyword("CDATA[")) {
            state = CDATA;
            skipCDATA();
        } else {
            // error
            state = SPECIAL_TAG;
            skipTag();
        }
    }

    /**
     * End of CDATA is "]]>"
     */
    protected void skipCDATA() throws StopScanningException {
        traceState("  skipCDATA");
        // rBracketCount counts the ']' characters just before the current one, so a run of two or
        // more followed by '>' ends the section. In ']]]>' the count reaches 3 and the section
        // still ends. A '>' after fewer than two falls into the default case and resets the count.
        int rBracketCount = 0;
        while (currentChar != -1) {
            readChar();
            switch (currentChar) {
            case ']':
                rBracketCount += 1;
                continue;
            case '>':
                if (rBracketCount >= 2) {
                    state = CDATA;
                    return;
                }
            default:
                rBracketCount = 0;
                break;
            }
        }
        // Reaching the end of input also gives CDATA, so an unfinished section is reported as one
        // token.
        state = CDATA; // EOF seen
    }


    /**
     * Skip an unknown tag, counting nested '<' and '>'.
     */
    protected void skipTag() throws StopScanningException {
        traceState("  skipTag");
        // depth starts at 1 for the '<' already consumed. Each further '<' nests and each '>'
        // closes one level, so '<!x <y> z>' is skipped through its final '>'. End of input also
        // stops the loop.
        int depth = 1;
        while (depth > 0 && currentChar!= -1) {
            readChar();
            switch (currentChar) {
            case '<': 
                depth++;
                break;
            case '>':
                depth--;
                break;
            }
        }        
    }

    /**
     * An XML comment is terminated by '-->'
     */
    protected void skipComment() throws StopScanningException {
        traceState("  skipComment");
        // dashCount holds the number of '-' directly before the current character, and only
        // exactly two before '>' end the comment. When the count differs, the '>' case falls into
        // default and resets it.
        int dashCount = 0;
        while (currentChar != -1) {
            readChar();
            switch (currentChar) {
            case '-':
                dashCount++;
                break;
            case '>':
                if (dashCount == 2) {
                    state = COMMENT;
                    return;
                }
            default:
                dashCount = 0;
                break;
            }
        }
        // An unterminated comment at end of input still ends as one COMMENT token.
        state = COMMENT; // EOF seen
    }

    /**
     * skip whitespace.
     */
    protected void skipWhitespace() throws StopScanningException {
        traceState("  skipWhitespace");
        // At least one character is always read, and the first non-whitespace one, or the end of
        // input, is pushed back. With no whitespace the call consumes nothing net.
        do {
            readChar();
        } while (currentChar == ' '||currentChar == '\t'
                 || currentChar == '\n'
                 || currentChar == '\r');
        unreadChar(); // last one was not a space
    }


    /**
     * scan tag identifier.
     */
    protected void scanIdentifier() throws StopScanningException {
        traceState("  scanIdentifier");
        // Same read-then-push-back pattern as skipWhitespace: it consumes the longest run of name
        // characters, possibly none, and leaves the next character to be read again.
        do {
            readChar();
        } while (isNameChar(currentChar));
        unreadChar(); // last one was not a name character
    }

    /**
     * only a subset.
     */
    protected static boolean isNameChar(int ch) {
        // Accepts ASCII letters, digits, '_', ':', '-' and '.', plus every code above 126, so all
        // non-ASCII characters count. -1 does not, so identifiers stop at end of input.
        return (ch == '_' || ch == ':' || ch == '-' || ch == '.'
                || ('a'<=ch && ch<='z')
                || ('A'<=ch && ch<='Z')
                || ('0'<=ch && ch<='9')
                || (ch > 126)
                );
    }

    /**
     * keep reading until character is seen.
     */
    protected void skipUntil(int ch) throws StopScanningException {
        traceState("  scanDelimitedString");
        // Consumes up to and including the first occurrence of ch, or up to end of input. Because
        // currentChar is tested before reading, nothing is read if it is already -1 on entry.
        while (currentChar != -1) {
            readChar();
            if (currentChar == ch) {
                break;
            }
        }
    }

    /**
     * Read the following characters.
     * @param s a string of characters
     */
    protected void skipChars(String s) throws StopScanningException {
        // Consumes s.length() characters without comparing them with s. A keyword is thus
        // recognised by its leading letters alone, and the rest is skipped by count.
        for (int i=0; i<s.length(); i++) {
            readChar();
        }
    }

    /**
     * Read next characters and return true if they match the argument
     * @param s a string of characters
     */
    protected boolean matchKeyword(String s) throws StopScanningException {
        // On the first mismatch only the failing character is pushed back, and the characters that
        // matched stay consumed. An empty s returns true.
        for (int i=0; i<s.length(); i++) {
            readChar();
            if (currentChar != s.charAt(i)) {
                unreadChar();
                return false;
            }
        }
        return true;
    }

    /**
     * we have '&'
     */
    protected void skipEntity() throws StopScanningException {
        traceState("  skipEntity");
        // Called after '&' or '%' has been read. Consumes through the first ';', or up to end of
        // input when none follows.
        while (currentChar != -1) {
            readChar();
            if (currentChar == ';') {
                break;
            }
        }
    }


    /**
     * Holds the text of the scanned range in a CharArraySegment filled by getText, and hands it
     * out one character at a time. As an inner class it reads the enclosing scanner's document.
     */
    class DocumentReader {
        CharArraySegment buffer = new CharArraySegment();
        int start;
        int end;
        int pos;

        public DocumentReader(int p0, int p1) {
            this.start = p0;
            this.end = Math.min(document.getLength(), p1);
            try {
                // Reads p1 - p0 + 1 characters, so p1 is inclusive. A BadLocationException is
                // reported on stderr and rethrown as an Error, which setRange does not catch.
                document.getText(p0, p1-p0+1, buffer);
                pos = 0;
            } catch (BadLocationException ex) {
                System.err.println("BadLocationException in DocumentInputStream p0="+p0+", p1="+p1);
                throw new Error("unexpected: "+ex);
            }
        }

        /**
         * Looks at the next character without advancing: -1 once every character has been read, -2
         * if pos has passed the end.
         */
        public int peek() {
            if (pos == buffer.getGlyphCount()) {
                return -1;
            } else if (pos > buffer.getGlyphCount()) {
                return -2;
            } else {
                return buffer.charAtIndex(pos);
            }
        }

        /**
         * At the end it returns -1 and leaves pos where it is, so later reads keep returning -1;
         * otherwise it returns the character and moves pos on.
         */
        public int read() throws Exception {
            if (pos == buffer.getGlyphCount()) {
                return -1;
            } else if (pos > buffer.getGlyphCount()) {
                System.err.println("DocumentReader reading past EOF");
                throw new Exception("DocumentReader reading past EOF");
            }
            return buffer.charAtIndex(pos++);
        }

        /**
         * Counts characters not yet taken from the segment; getStartOffset adds the pushed-back
         * ones itself.
         */
        public int remaining() {
            return buffer.getGlyphCount() - pos;
        }
    }


    /************************* SAMPLE DOCUMENTS ***********************/
    static String SAMPLE_SIMPLE =
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                  + "<article/>\n";
    
    /**
     * A fuller sample with processing instructions in the prolog, a DOCTYPE whose internal subset
     * has entity, notation, element and attribute-list declarations and conditional sections, and
     * then comments, CDATA sections, entity references and mixed content.
     */
    static String SAMPLE_DOCUMENT =
                    "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                  + "<?xml-stylesheet href=\"/home/user/projects/XMLEditor/xml-files/article.css\" type=\"text/css\"?>\n"
                  + "<!DOCTYPE article PUBLIC \"a/blabla/a\" SYSTEM \"article.dtd\" [\n"
                  + "  <!ENTITY extentity SYSTEM \"bla\">\n"
                  + "  <!ENTITY extentity PUBLIC \"-//ho/hum//-\" SYSTEM \"bla\">\n"
                  + "  <!NOTATION CGM-CLEAR  PUBLIC \"ISO 8632/4//NOTATION Clear text encoding//EN\">\n"
                  + "  <!NOTATION DITROFF  SYSTEM \"DITROFF\">\n"
                  + "  <!ENTITY extentity SYSTEM \"bla\" NDATA DITROFF>\n"
                  + "  <!ENTITY % pentity \"(#PCDATA)\">\n" 
                  + "  <!ENTITY entity %pentity;>\n"
                  + "  <!ELEMENT hihi (#PCDATA)>\n"
                  + "  <!ELEMENT hoho (#PCDATA|hihi)*>\n"
                  + "  <!ELEMENT leeg EMPTY>\n"
                  + "  <!ELEMENT text %pentity;>\n"
                  + "  <!ATTLIST hoho\n"
                  + "    id  ID\n"
                  + "    hum CDATA #IMLIED>\n"
                  + "  <!ATTLIST text\n"
                  + "    id      ID      #REQUIRED\n"
                  + "    name    CDATA   #IMPLIED>\n"
                  + "  <!ATTLIST list\n"
                  + "    type    (bullets|ordered|glossary)  \"ordered\">\n"
                  + "  <!ATTLIST form\n"
                  + "    method  CDATA   #FIXED \"POST\">\n"
                  + "  <!NOTATION CGM-CLEAR  PUBLIC \"ISO 8632/4//NOTATION Clear text encoding//EN\">\n"
                  + "  <!NOTATION DITROFF  SYSTEM \"DITROFF\">\n"
                  + "  <!ENTITY % draft 'INCLUDE' >\n"
                  + "  <!ENTITY % final 'IGNORE' >\n" 
                  + "  <![%draft;[\n"
                  + "    <!ELEMENT book (comments*, title, body, supplements?)>\n"
                  + "  ]]>\n"
                  + "  <![%final;[\n"
                  + "    <!ELEMENT book (title, body, supplements?)>\n"
                  + "  ]]>\n"
                  + "]>\n"
                  + "<!--hallo-->\n"
                  + "<article id=\"overload\">\n"
                  + "    <h1><?burps a=\"b\"?><a></a></h1>\n"
                  + "    <h1><a><?burps a=\"b\"?></a></h1>\n"
                  + "    <h1><a></a><?burps a=\"b\"?></h1>\n"
                  + "  <meta>\n"
                  + "    <topics>\n"
                  + "      <topic>itnews</topic>\n"
                  + "      <topic>perl sucks</topic>\n"
                  + "    </topics>\n"
                  + "  </meta>\n"
                  + "  <title>Operator &Overloading; in Perl</title>\n"
                  + "  <date>January 6, 1999</date>\n"
                  + "  <author email=\"webmaster@sample.example\">John Doe</author>\n"
                  + "  <body>\n"
                  + "    <intro>\n"
                  + "      <p><link>This</link> articl<![CDATA[e <b>describes</b> ]]]]>&gt;<![CDATA[humhum]]]]>0perator overloading in Perl. Operator overloading is a language feature that allows user-defined types to act in the same way as built-in types, such as strings and numbers. As such, operator overloading is one of the main strengths of <code>C++</code> and one of the most glaring omissions in Java.</p>\n"
                  + "      <p>&This; article will start by implementing a simple user-defined type, then extend it to act as much like a built-in type as possible. After reading it, you will be able to decide how and when operator overloading should be used and how to implement these features for your own types.</p>\n"
                  + "    </intro>\n"
                  + "    <h1>&bla;<a></a></h1>\n"
                  + "    <h1><a>&bla;</a></h1>\n"
                  + "    <h1><a></a>&bla;</h1>\n"
                  + "    <h1>Defining your own types&This;</h1>\n"
                  + "    <p>Perl 5 has al<!--hallo-->ways allowed y&amp;o&hello;u to add you own data types to the language through the use of object-oriented programming. In this article, we will <link>define </link>our own `Date' type, which stores date stamps with a resolution of 1 day. This data-type should easy formatting in textual, European and US formats, easy comparison between dates and simple arithmetic on dates.</p>\n"
                  + "    <notep>We start by defining a simple <code>Date</code> class, in its own module. As we want to be able to create <code>Date</code>values, the class contains a <code>new</code> method shown below:</notep>\n"
                  + "    <sidebar>\n"
                  + "      <p><link>The</link> code for all scripts and<code> modules</code> is shown in fragmentary form through this article. Full source<code> code</code> is available through the references at the end of this <link>article.</link></p>\n"
                  + "    </sidebar>\n"
                  + "    <listing># Constructor: get day, month, year, return object\n"
                  + "sub new {\n"
                  + "    my ($class, %args) = @_;  # Argument checking\n"
                  + "    $args{'month'} -= 1;  # should be done here\n"
                  + "    $args{'year'} -= 1900;  # and here\n"
                  + "\n"
                  + "    my $ctime = timelocal(0,0,0, $args{'day'}, $args{'month'}, $args{'year'});\n"
                  + "    my $this = { 'ctime' =&gt; $ctime };\n"
                  + "    return bless $this, $class;\n"
                  + "}\n"
                  + "  </listing>\n"
                  + "    <h1>References</h1>\n"
                  + "    <ul>\n"
                  + "      <li>For perl, the <code>overload</code> manual page (<code>perldoc overload</code>) is the definitive reference</li>\n"
                  + "      <li>For operator overloading in general, the C++ language reference (Stroustrup) introduces all the concepts you need, as well as the C++ implementation, which is both more powerful and less elegant than the perl version.</li>\n"
                  + "      <li>All sample source code for this article is available<link>here</link></li>\n"
                  + "    </ul>\n"
                  + "  </body>\n"
                  + "</article>\n"
                  + "<!--hallo-->\n";
}
