/*
 * Splits a range of CSS text into highlighting tokens with a hand-written state machine. setRange
 * must come first: it gives the text to a DocumentReader, resets the counters, state stack and
 * pushback, and sets the start state. Each advance() dispatches on the current state to a scan
 * method, consumes the characters of one token and leaves a new state, which getToken maps to a
 * CssTokenType id. Characters flow through read(), which prefers the pushback buffer over the
 * reader, so scans can look ahead and give characters back. A state stack records where to return
 * after comments, at-keywords and nested blocks.
 */
package com.zalbenix.csseditor.dialogs.sourceview;

import com.zalbenix.utils.CharArraySegment;
import com.zalbenix.sourceview.TokenScanner;

import java.io.IOException;
import java.util.Stack;

import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class CssScanner implements TokenScanner {

    // scanner states; the values are the indexes into STATE_NAMES,
    // the @import and @charset rule states come after its end
    static final int NO_STATE = 0;
    static final int BLOCK_START = 1;
    static final int BLOCK_ANY = 2;
    static final int BLOCK = 3;
    static final int BLOCK_END = 4;
    static final int AT_RULE = 5;
    static final int AT_KEYWORD = 6;
    static final int AT_RULE_END = 7;
    static final int RULE_SET_START = 8;
    static final int RULE_SET_BLOCK_START = 9;
    static final int RULE_SET_BLOCK = 10;
    static final int RULE_SET_BLOCK_END = 11;
    static final int RULE_SET_DECLARATION = 12;
    static final int RULE_SET_END = 13;
    static final int COMMENT = 14;
    static final int XMLCOMMENT = 15;
    static final int DECLARATION_START = 16;
    static final int DECLARATION_PROPERTY = 17;
    static final int DECLARATION_SEPARATOR = 18;
    static final int DECLARATION_VALUE = 19;
    static final int DECLARATION_END = 20;
    static final int SELECTOR = 21;
    static final int ANY = 22;
    static final int IMPORT_RULE = 23;
    static final int CHARSET_RULE = 24;

    String[] STATE_NAMES = new String[] {
        "NO_STATE", "BLOCK_START", "BLOCK_ANY", "BLOCK", "BLOCK_END",
        "AT_RULE", "AT_KEYWORD", "AT_RULE_END", "RULE_SET_START",
        "RULE_SET_BLOCK_START", "RULE_SET_BLOCK", "RULE_SET_BLOCK_END",
        "RULE_SET_DECLARATION", "RULE_SET_END",
        "COMMENT", "XMLCOMMENT",
        "DECLARATION_START", "DECLARATION_PROPERTY", "DECLARATION_SEPARATOR",
        "DECLARATION_VALUE", "DECLARATION_END",
        "SELECTOR",
        "ANY"
    };

    /**
     * State of the last scanned token; it decides both the type that getToken returns and where
     * the next advance continues.
     */
    int state;
    /**
     * Holds Integer resume states; the advance after a BLOCK_END, AT_KEYWORD or COMMENT token pops
     * it, falling back to NO_STATE when it is empty.
     */
    Stack stateStack = new Stack();

    StringBuffer identifier = new StringBuffer();

    PlainDocument document;

    /**
     * Document offset given to setRange; with consumed it locates the end of what has been
     * scanned.
     */
    int tokenStart;

    /**
     * Counts characters taken since setRange: read adds one, unread and pushBack take one away, so
     * look-ahead that is given back leaves it unchanged.
     */
    int consumed;
    /**
     * Last character read, or -1 at the end of the range or when the reader fails.
     */
    int current;

    /**
     * Characters given back for rereading, used as a stack: read takes from the end, so the last
     * one pushed is read first.
     */
    StringBuffer pushback = new StringBuffer();

    boolean ready;

    /**
     * Created by setRange; before that read() finds no reader and the caught exception yields -1.
     */
    DocumentReader reader;

    /**
     * Only stores the document; nothing can be read until setRange creates the reader.
     */
    CssScanner(PlainDocument document) throws IOException {
        this.document = document;
        ready = true;
    }

    /**
     * The numbers match the CssTokenType ids. States not listed, such as NO_STATE,
     * DECLARATION_START or DECLARATION_END, count as DATA.
     */
    public int getToken() {
        switch (state) {
            case BLOCK_START:
            case RULE_SET_BLOCK_START:
            case DECLARATION_SEPARATOR:
                return 0; // CssTokenType.TAG_START

            case BLOCK_ANY:
            case SELECTOR:
                return 3; // CssTokenType.IDENTIFIER

            case BLOCK_END:
            case AT_RULE_END:
            case RULE_SET_BLOCK_END:
                return 1; // CssTokenType.TAG_END

            case AT_RULE:
            case DECLARATION_VALUE:
            case IMPORT_RULE:
            case CHARSET_RULE:
                return 6; // CssTokenType.PROPERTY_VALUE

            case AT_KEYWORD:
                return 7; // CssTokenType.KEYWORD

            case COMMENT:
            case XMLCOMMENT:
                return 4; // CssTokenType.COMMENT

            case DECLARATION_PROPERTY:
                return 5; // CssTokenType.PROPERTY

            default:
                return 2; // CssTokenType.DATA
        }
    }

    /**
     * The state stack and pushback are emptied, so only the given state carries over from an
     * earlier scan.
     */
    public void setRange(int offset, int end, int state) throws IOException {
        reader = new DocumentReader(offset, end);
        tokenStart = offset;
        consumed = 0;
        stateStack.removeAllElements();
        this.state = state;
        pushback.setLength(0);
    }

    /**
     * Offset of the last character consumed since setRange: after setRange(100, ...) and tokens of
     * 8 characters in all, 100 + 8 - 1 = 107.
     */
    public final int getEndOffset() {
        return tokenStart + getConsumed() - 1;
    }

    public int getConsumed() {
        return consumed;
    }

    public int getState() {
        return state;
    }

    /**
     * Counts the characters not yet consumed: those left in the reader plus those waiting in
     * pushback; 0 before setRange.
     */
    public int getStartOffset() {
        return reader == null ? 0 : reader.remaining() + pushback.length();
    }

    /**
     * Makes s the state of the token being scanned and stacks resumeState for popState on a later
     * advance.
     */
    void pushState(int s, int resumeState) {
        state = s;
        stateStack.push(new Integer(resumeState));
    }

    void popState() {
        state = ((Integer) stateStack.pop()).intValue();
    }

    /**
     * Pushback is drained before the reader. Reading at the end returns -1 and still counts as
     * consumed, which unread cancels; an exception from the reader gives -1 without counting.
     */
    void read() {
        int ix = pushback.length() - 1;
        if (ix >= 0) {
            current = pushback.charAt(ix);
            pushback.setLength(ix);
            consumed++;
        } else {
            try {
                current = reader.read();
                consumed++;
            } catch (Exception e) {
                current = -1;
            }
        }
    }

    /**
     * -1 is not stored, but consumed still drops, balancing the count read added for it.
     */
    void unread() {
        if (current != -1) {
            pushback.append((char) current);
        }
        consumed--;
    }

    /**
     * Gives back any character, not only the current one; callers restoring several push them in
     * reverse so they are reread in their original order.
     */
    void pushBack(int ch) {
        pushback.append((char) ch);
        consumed--;
    }

    void trace(String msg) {
    }
    
    /**
     * Consumes the next token's characters and leaves the state describing it; some cases switch
     * state and recurse so the call still yields a token.
     */
    public void advance() {
        trace("scan started");
        switch (state) {
            case -1:
                // no state to scan in, only step over one character
                consumed++;
                break;
            case CssScanner.NO_STATE:
            case CssScanner.AT_RULE_END:
            case CssScanner.RULE_SET_BLOCK_END:
            case CssScanner.RULE_SET_END:
            case CssScanner.XMLCOMMENT:
                // These states close a statement, so a new one starts; the first character is read
                // here because scanStatement dispatches on current.
                read();
                scanStatement();
                break;
            case CssScanner.BLOCK_START:
            case CssScanner.BLOCK_ANY:
            case CssScanner.BLOCK:
                scanBlock();
                break;
            case CssScanner.BLOCK_END:
            case CssScanner.AT_KEYWORD:
            case CssScanner.COMMENT:
                // These states mark one-token items; the next call first returns to the stacked
                // resume state.
                if (stateStack.isEmpty()) {
                    state = CssScanner.NO_STATE;
                } else {
                    popState();
                }
                // A resumed AT_RULE becomes NO_STATE, so text after an at-keyword such as @media,
                // or after its block's closing brace, is scanned as a new statement, while
                // IMPORT_RULE and CHARSET_RULE keep going to scanAtRule.
                if (state == CssScanner.AT_RULE) {
                    state = CssScanner.NO_STATE;
                }
                // Recursing scans in the restored state, so this call produces a token instead of
                // only switching state.
                advance();
                break;
            case CssScanner.AT_RULE:
            case CssScanner.IMPORT_RULE:
            case CssScanner.CHARSET_RULE:
                scanAtRule();
                break;
            case CssScanner.RULE_SET_START:
            case CssScanner.RULE_SET_BLOCK_START:
            case CssScanner.RULE_SET_BLOCK:
            case CssScanner.RULE_SET_DECLARATION:
            case CssScanner.SELECTOR:
                scanRuleset();
                break;
            case CssScanner.DECLARATION_START:
            case CssScanner.DECLARATION_PROPERTY:
            case CssScanner.DECLARATION_SEPARATOR:
            case CssScanner.DECLARATION_VALUE:
                scanDeclaration();
                break;
            case CssScanner.DECLARATION_END:
                // A declaration has ended, so scanning continues inside the rule set's braces.
                state = CssScanner.RULE_SET_BLOCK;
                scanRuleset();
                break;
            case CssScanner.ANY:
                scanAny();
                break;
        }
        trace("scan ended");
    }

    // start parsing a full (non-nested) statement with read
    protected void scanStatement() {
        trace("  scanStatement");
        switch (current) {
            case '<':
                // For <!-- a --> the whole span through the final '>' becomes one token, typed as
                // a comment through XMLCOMMENT.
                skipCdoCdc();
                state = CssScanner.XMLCOMMENT;
                break;
            case '/':
                if (!tryComment()) {
                    state = CssScanner.RULE_SET_START;
                    scanRuleset();
                }
                break;
            case '@':  // '@media ...' or '@import ...'
                scanIdentifier();
                // Keywords match case-insensitively. For @import url(a.css); this advance yields
                // @import as KEYWORD, the next pops to IMPORT_RULE and scanAtRule yields '
                // url(a.css)' as PROPERTY_VALUE, and the one after reads ';' as AT_RULE_END.
                if ("import".equals(identifier.toString().toLowerCase())) {
                    pushState(CssScanner.AT_KEYWORD, CssScanner.IMPORT_RULE);
                } else if ("charset".equals(identifier.toString().toLowerCase())) {
                    pushState(CssScanner.AT_KEYWORD, CssScanner.CHARSET_RULE);
                } else {
                    pushState(CssScanner.AT_KEYWORD, CssScanner.AT_RULE);
                }
                break;
            case ' ':
            case '\t':
            case '\r':
            case '\n':
                // Leading whitespace joins the following token: skip it, read the first other
                // character and dispatch on that.
                skipWhitespace();
                read();
                scanStatement();
                break;
            case -1:
                break;
            case '}':
                // A lone closing brace becomes a one-character TAG_END token.
                state = CssScanner.RULE_SET_BLOCK_END;
                break;
            default:
                // The first character is already consumed, so for article { the token becomes
                // 'article ' typed IDENTIFIER, and the '{' is left for the next advance.
                state = CssScanner.NO_STATE;
                scanRuleset();
                break;
        }
    }

    // called after a '/'; consumes a whole comment if one starts here
    protected boolean tryComment() {
        read();
        if (current == '*') {
            skipUncapturedComment();
            // Stacking the current state lets the advance after the COMMENT token continue where
            // the comment interrupted.
            pushState(CssScanner.COMMENT, state);
            return true;
        } else {
            unread();
            return false;
        }
    }

    // start parsing a rule statement from read
    protected void scanAtRule() {
        trace("  scanAtRule");
        // Whitespace before the next item joins this token.
        skipWhitespace();
        read();
        if (current == '{') {
            // The block resumes AT_RULE, which advance turns into NO_STATE once the block's
            // closing brace is popped.
            pushState(CssScanner.BLOCK_START, CssScanner.AT_RULE);
        } else if (current == ';') {
            // Both ';' and '}' end the at-rule as a one-token TAG_END.
            state = CssScanner.AT_RULE_END;
        } else if (current == '/') {
            if (tryComment()) {
                // state = COMMENT, nothing to do
                // ... will resume in the current state
            } else {
                // skip single '/'
            }
        } else if (current == '}') {
            state = CssScanner.AT_RULE_END;
        } else {
            // Other text up to the next ';', '{', '}' or comment start becomes the at-rule's
            // PROPERTY_VALUE token.
            scanAny();
        }
    }
    
    // start parsing a block from read
    protected void scanBlock() {
        // Scans the contents of a brace block opened by an at-rule or a nested '{'; nested blocks
        // and at-keywords inside it resume BLOCK.
        trace("  scanBlock");
        skipWhitespace();
        read();
        switch (current) {
            case '/':
                if (!tryComment()) {
                    // skip single '/'
                }
                break;
            case '@':  // nested at rule
                scanIdentifier();
                pushState(CssScanner.AT_KEYWORD, CssScanner.BLOCK);
                break;
            case '{':  // nested block start
                pushState(CssScanner.BLOCK_START, CssScanner.BLOCK);
                break;
            case '}':
                state = CssScanner.BLOCK_END;
                break;
            default:
                // The character is given back so the look-ahead sees it too. 'color: red;' has ':'
                // followed by a space and is scanned as a declaration, while 'a:hover {' and
                // 'color:red;' reach '{' or ';' first and are scanned as rule sets.
                unread();
                if (looksLikeDeclaration()) {
                    state = CssScanner.DECLARATION_START;
                    // then eat the declaration
                    scanDeclaration();
                } else {
                    state = CssScanner.RULE_SET_START;
                    // then parse the ruleset...
                    scanRuleset();
                }
                break;
        }
    }

    // non-destructively check if we are in a declaration or not:
    // reads ahead to a ':' followed by whitespace, then pushes all
    // read characters back
    protected boolean looksLikeDeclaration() {
        // Every character read is recorded, comment bodies included, so all of them can be handed
        // back; if current is already -1 nothing is read and the answer is false.
        StringBuffer tmpRead = new StringBuffer();
        boolean success = false;
        while (current != -1) {
            read();
            tmpRead.append((char) current);
            if (current == ';' || current == '{' || current == '}') {
                success = false;
                break;
            } else if (current == ':') {
                read();
                tmpRead.append((char) current);
                if (isWhitespace()) {
                    success = true;
                    break;
                }
            } else if (current == '/') {
                read();
                tmpRead.append((char) current);
                if (current == '*') {
                    skipComment(tmpRead);
                }
            }
        }
        // Pushing back from last to first makes read return the characters in their original order
        // and brings consumed back to its starting value. When the scan hit the end, the last
        // entry stands for -1 and is undone with unread, which stores nothing.
        for (int i = tmpRead.length() - 1; i >= 0; i--) {
            if (i == tmpRead.length() - 1 && current == -1) {
                unread();
            } else {
                pushBack(tmpRead.charAt(i));
            }
        }
        return success; 
    }

    // start parsing ruleset from read
    protected void scanRuleset() {
        trace("  scanRuleset");
        // The state tells how far into the rule set the scan is: before its brace, just after it
        // or between declarations.
        switch (state) {
            case CssScanner.NO_STATE:
            case CssScanner.RULE_SET_START:
            case CssScanner.SELECTOR:
                skipWhitespace();
                read();
                if (current == '{') {
                    state = CssScanner.RULE_SET_BLOCK_START;
                } else if (current == '/') {
                    if (tryComment()) {
                        // state = COMMENT, will resume in the current state
                    } else {
                        // skip single '/'
                    }
                } else {
                    // Anything else is selector text, taken up to the next ';', '{', '}' or
                    // comment start.
                    state = CssScanner.SELECTOR;
                    scanSelector();
                }
                break;
            case CssScanner.RULE_SET_BLOCK_START:
            case CssScanner.RULE_SET_DECLARATION:
                skipWhitespace();
                read();
                // Inside the braces, '@' starts an at-keyword that resumes RULE_SET_START, and any
                // other character starts a declaration.
                if (current == '@') {
                    scanIdentifier();
                    pushState(CssScanner.AT_KEYWORD, CssScanner.RULE_SET_START);
                } else if (current == '/') {
                    if (tryComment()) {
                        // state = COMMENT, will resume in the current state
                    } else {
                        // skip one '/'
                    }
                } else if (current == '}') {
                    state = CssScanner.RULE_SET_BLOCK_END;
                } else {
                    state = CssScanner.DECLARATION_START;
                    scanDeclaration();
                }
                break;
            case CssScanner.RULE_SET_BLOCK:
                skipWhitespace();
                read();
                if (current == '}') {
                    state = CssScanner.RULE_SET_BLOCK_END;
                    break;
                }
                if (current == '/') {
                    if (tryComment()) {
                        // comment consumed
                    } else {
                        // skip single '/'
                    }
                    break;
                } else if (current == ';') {
                    skipWhitespace();
                    read();
                    if (current == '}') {
                        state = CssScanner.RULE_SET_BLOCK_END;
                        break;
                    } else if (current == '/') {
                        if (tryComment()) {
                            // comment consumed
                        } else {
                            // skip single '/'
                        }
                        break;
                    }
                }
                // The next character goes back so scanIdentifier rereads it; this token is only
                // the gap before the declaration, typed DATA through DECLARATION_START, and
                // RULE_SET_DECLARATION is stacked.
                unread();
                pushState(CssScanner.DECLARATION_START, CssScanner.RULE_SET_DECLARATION);
                break;
        }
    }

    // start parsing a selector from read
    protected void scanSelector() {
        trace("  scanSelector");
        scanAny();
    }

    // start parsing a declaration from read
    protected void scanDeclaration() {
        trace("  scanDeclaration");
        switch (state) {
            case CssScanner.DECLARATION_START:
                // Reads on from the current position up to the first character that cannot be in a
                // name, such as ':', which is left for the next advance.
                scanIdentifier();
                state = CssScanner.DECLARATION_PROPERTY;
                // don't skip whitespace. a comment may follow, will resume
                break;
            case CssScanner.DECLARATION_PROPERTY:
                skipWhitespace();
                read();
                if (current == ':') {
                    // The ':' alone becomes the separator token, typed TAG_START; any other
                    // character here is swallowed into this token and the state stays.
                    state = CssScanner.DECLARATION_SEPARATOR;
                } else if (current == '/') {
                    if (tryComment()) {
                        // nothing to do
                    } else {
                        // state = DECLARATION_PROPERTY, skip single '/'
                    }
                }
                break;
            case CssScanner.DECLARATION_SEPARATOR:
            case CssScanner.DECLARATION_VALUE:
                skipWhitespace();
                read();
                if (current == '/') {
                    if (tryComment()) {
                        // state = COMMENT, will resume in the current state
                    } else {
                        // skip single slash
                    }
                } else {
                    // The value's first character goes back for scanValue to dispatch on. In
                    // font-family:serif; the value token is 'serif' and the ';' comes back later
                    // as its own DECLARATION_END token typed DATA.
                    unread();
                    state = CssScanner.DECLARATION_VALUE;
                    scanValue();
                }
                break;
        }
    }

    // start trying to parse a value from read
    protected void scanValue() {
        trace("  scanValue");
        read();
        switch (current) {
            case '{':  // nested block
                // The nested block returns to the value state once its BLOCK_END token is popped.
                pushState(CssScanner.BLOCK, state);
                break;
            case '}':  // ends declaration, leave non-destructively and fall through
                unread();
            case ';':  // end declaration
                // This token holds the ';', or only preceding whitespace when '}' was given back
                // for the rule-set scan to read as RULE_SET_BLOCK_END.
                state = CssScanner.DECLARATION_END;
                break;
            case '@':
                scanIdentifier();
                skipWhitespace();
                // The keyword and the whitespace after it form one KEYWORD token that then resumes
                // the value state.
                pushState(CssScanner.AT_KEYWORD, state);
                break;
            case '/':
                if (tryComment()) {
                    // nothing to do
                } else {
                    // skip single slash
                }
                break;
            default:
                // The character just read is already part of the value text that scanAny extends.
                scanAny();
                break;
        }
    }

    // start parsing any chars from read
    protected void scanAny() {
        trace("  scanAny");
        // Stops before ';', '{' and '}', leaving them for the next advance; if current is already
        // -1 nothing is read.
        while (current != -1) {
            read();
            if (current == ';' || current == '{' || current == '}') {
                unread();
                break;
            }
            if (current == '/') {
                read();
                if (current == '*') {
                    // '*' goes back first and '/' after it, so read returns '/' then '*' and the
                    // next advance starts with the comment.
                    unread();
                    pushBack('/');
                    // the comment is read by the next advance(), which stays in the current state
                    break;
                }
            }
        }
    }

    // start parsing inside the cdc, consume closing '>'
    protected void skipCdoCdc() {
        trace("  skipCDOCDC");
        // The three characters after '<' are consumed without being compared; the loop then runs
        // until a '>' directly preceded by exactly two '-' or the end of the range.
        skipLiteral("!--");  // skips the "!--" following the '<'
        int dashes = 0;
        while (current != -1) {
            read();
            switch (current) {
                case '-':
                    dashes++;
                    break;
                case '>':
                    if (dashes == 2) {
                        state = CssScanner.XMLCOMMENT;
                        return;
                    }
                // A '>' not preceded by exactly two dashes falls through and resets the count.
                default:
                    dashes = 0;
                    break;
            }
        }
    }

    // start parsing comment from read
    protected void skipUncapturedComment() {
        skipComment((StringBuffer)null);
    }

    // start parsing comment from read
    // consume closing "*/"
    protected void skipComment(StringBuffer tmpRead) {
        trace("  skipComment");
        boolean seenAst = false;
        while (current != -1) {
            read();
            // For looksLikeDeclaration every character, including a final -1, is recorded so it
            // can be given back.
            if (tmpRead != null) tmpRead.append((char) current);
            switch (current) {
                case '/':
                    if (seenAst) {
                        return;
                    }
                    break;
                case '*':
                    seenAst = true;
                    break;
                default:
                    seenAst = false;
                    break;
            }
        }
    }

    /**
     * Always reads at least one character and gives back the first non-whitespace one, so the
     * skipped whitespace stays counted in the current token.
     */
    protected void skipWhitespace() {
        trace("  skipWhitespace");
        do {
            read();
        } while (isWhitespace());
        unread();
    }

    protected boolean isWhitespace() {
        return current == ' ' || current == '\t' || current == '\r' || current == '\n';
    }

    /**
     * Accepts ASCII letters and digits, '_', '|', '-', '.' and any character above 126, and gives
     * back the first other character.
     */
    protected void scanIdentifier() {
        trace("  scanIdentifier");
        identifier.setLength(0);
        while (current != -1) {
            read();
            if (current == '_' || current == '|' || current == '-' || current == '.'
                     || 'a' <= current && current <= 'z' || 'A' <= current && current <= 'Z'
                     || '0' <= current && current <= '9' || current > 126) {
                identifier.append((char) current);
            } else {
                unread();
                break;
            }
        }
    }

    /**
     * Reads as many characters as the literal has, without comparing them.
     */
    protected void skipLiteral(String literal) {
        for (int i = 0; i < literal.length(); i++) {
            read();
        }
    }
    
    /**
     * Fetches the text from offset to the smaller of endOffset and the document length through
     * document.getText at construction, then hands it out by index; pos counts characters already
     * returned.
     */
    class DocumentReader {
        CharArraySegment text=new CharArraySegment();
        int start;
        int end;
        int pos;

        public DocumentReader(int offset, int endOffset) {
            start = offset;
            end = Math.min(document.getLength(), endOffset);
            try {
                document.getText(start, end - start, text);
            } catch (BadLocationException ex) {
                // A range outside the document is reported on standard error and raised as an
                // Error, which setRange does not catch.
                System.err.println("BadLocationException in DocumentInputStream p0=" + offset + ", p1=" + endOffset);
                throw new Error("unexpected: " + ex);
            }
            pos = 0;
        }

        public int read() throws Exception {
            int res;
            // Once pos equals getGlyphCount() every call returns -1, since pos no longer moves.
            if (pos == text.getGlyphCount()) {
                return -1;
            } else if (pos > text.getGlyphCount()) {
                System.err.println("DocumentReader reading past EOF");
                throw new Exception("DocumentReader reading past EOF");
            } else {
                res=(int)text.charAtIndex(pos++);
            }
            return res;
        }
        
        /**
         * Characters the reader has not yet returned; getStartOffset adds the pushback to it.
         */
        public int remaining() {
            return text.getGlyphCount() - pos;
        }
    }

    /**
     * Two rule sets whose declarations have no space after the colon; at top level they go through
     * the rule-set path, which does not need that space.
     */
    static String SAMPLE_CSS = "" +
"article {\n" +
"  font-family:serif;\n" +
"  text-align:left;\n" +
"  color:rgb(0, 0, 0);\n" +
"  display:block;\n" +
"  font-size:12pt;\n" +
"  margin-left:3pt;\n" +
"}\n" +
"author {\n" +
"  display:block;\n" +
"  font-family:serif;\n" +
"  color:rgb(255, 102, 102);\n" +
"  border-top-style:groove;\n" +
"  border-bottom-style:groove;\n" +
"  border-right-style:groove;\n" +
"  border-left-style:groove;\n" +
"  font-size:14pt;\n" +
"}\n";
}
