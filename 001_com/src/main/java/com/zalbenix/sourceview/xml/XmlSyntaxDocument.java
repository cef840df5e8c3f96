package com.zalbenix.sourceview.xml;

import com.zalbenix.sourceview.SourceDocument;
import com.zalbenix.sourceview.TokenScanner;
import com.zalbenix.sourceview.xml.SyntaxInfoBuilder.SyntaxInfo;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** XML specific extension of the SourceDocument class.
 * Maintains an associated text scanner.
 * Listens to document changes and re-computes the syntax information.
 */
public class XmlSyntaxDocument extends SourceDocument {
    /* -- Inner classes --------------------------------------------------- */

    /** Listens to document changes and schedules a syntax recalculation. */
    protected class DocumentEventHandler implements DocumentListener {
	/* -- DocumentListener methods ------------------------------------- */

	/** Invoked when un-styled text is inserted. */
	public void insertUpdate(DocumentEvent e) {
	    handleEvent(e);
	}

	/** Attribute changes do not affect the syntax information. */
	public void changedUpdate(DocumentEvent e) {
	}

	/** Invoked when text is removed. */
	public void removeUpdate(DocumentEvent e) {
	    handleEvent(e);
	}

	/* -- Other methods ------------------------------------------------ */

	/** Perform an update of the syntax information. */
	void handleEvent(DocumentEvent e) {
	    updateFromOffset(e.getOffset());
	}
    }

    /* -- Class fields ---------------------------------------------------- */

    static boolean debug=false;

    /* -- Document model fields ------------------------------------------- */

    /** True when the syntax information is being updated. */
    protected boolean active = false;
	
    /** First position which must be updated for any visible text. */
    protected int updateStart = -1;

    /* -- Scanner fields -------------------------------------------------- */
    
    /** Used to track the current processing state. */
    protected int state;

    /** ID of the current token. */
    protected int tokenIndex;

    /** Lazily created scanner for this document. */
    protected XmlScanner infoProvider;

    /* -- Syntax information --------------------------------------------- */

    /** Current syntax information collected from document. */
    protected SyntaxInfo syntaxInfo;

    /* -- Syntax update scheduling fields ------------------------------- */

    /** Handles updates of the syntax information. */
    protected SyntaxInfoUpdater updater;
    

    /* -- Constructor ----------------------------------------------------- */

    public XmlSyntaxDocument() {
	// Listen for edits to keep the syntax information current.
	addDocumentListener(new DocumentEventHandler());
	// syntaxInfo and updater must exist before the first update request; edits arriving before
	// activation are ignored by updateFromOffset.
	syntaxInfo = new SyntaxInfo();
	updater = new SyntaxInfoUpdater(this);
	// Request an initial update from the start of the document.
	updater.requestUpdate(0, 0, -1);
    }

    /* -- Other methods --------------------------------------------------- */

    public void reset() {
	// After reset, updater and syntaxInfo are null; getScanner builds a new scanner on demand.
	if (infoProvider != null)
	    infoProvider.close();
	infoProvider = null;
	if (updater != null)
	    updater.dispose();
	updater = null;
	syntaxInfo = null;
	active = false;
    }

    public boolean isActive() {
	return active;
    }

    /** Start or stop background syntax analysis.
     * @param b <code>true</code> to start analysis.
     */
    public void setActive(boolean b) {
	// True only when the requested state differs from the current one; asking for the state
	// already in force instead schedules a full re-scan from offset 0.
	boolean changed = b ^ active;
	active = b;
	if (changed) {
	    if (b)
		updater.start();
	    else
		updater.reset();
	} else
	    scheduleUpdate(0, 0, -1);
    }

    /** Dissect the text from an offset position and determine what
     * to parse from there on.
     */
    protected synchronized void updateFromOffset(int offset) {
	if (!isActive())
	    return;
	// lineOf also sets the state field and the tokenIndex field (-1 outside a range), so it must
	// run before getLineCount and getTokenIndex are read.
	int line = lineOf(offset);
	int tokenIndex = getTokenIndex();
	int start = 0, mode = 0;
	// Offsets just after a block or group start, or inside a known
	// range, restart at that earlier position.
	if (line >= 0) {
	    mode = getLineCount();
	    if (mode == XmlScanner.INCDATA) {
		// Only when lineOf clamped the offset and the offset lies fewer than 9 past that clamp
		// does parsing restart at the clamp in state 19. Example: block at 100, length 20, clamp
		// 117; offset 120 restarts at 117.
		if (offset > line && offset < line + 9) {
		    start = line;
		    mode = XmlScanner.CONTENT;
		} else
		    start = offset;
	    } else if (mode == XmlScanner.INCOMMENT) {
		if (offset > line && offset < line + 4) {
		    start = line;
		    mode = XmlScanner.CONTENT;
		} else
		    start = offset;
	    } else if (mode == XmlScanner.CONTENT) {
		start = line;
		mode = XmlScanner.CONTENT;
	    }
	}
	int parentIndex = -1;
	if (tokenIndex >= 0) {
	    // The parent index is the value recorded for the current range index; otherwise -1 is
	    // passed, which means the top level.
	    parentIndex = syntaxInfo.rangeValues[tokenIndex];
	}
	scheduleUpdate(start, mode, parentIndex);
    }

    /** First position which must be redrawn.
     * If the return value is -1, the syntax information is invalid.
     * The default value is -1 as an invalid flag.
     */
    public synchronized int getUpdateStart() {
	return updateStart;
    }

    /** Set the first position that must be repainted. */
    public synchronized void setUpdateStart(int pos) {
	updateStart = pos;
    }

    /** Get the current syntax information.
     */
    public SyntaxInfo getSyntaxInfo() {
	return syntaxInfo;
    }

    /* -- Syntax information collection methods --------------------------- */

    public int getLineCount() {
	return state;
    }

    public int getTokenIndex() {
	return tokenIndex;
    }

    /** Returns an XML layout scanner for this document.
     */
    public TokenScanner getScanner() {
	if (infoProvider == null)
	    infoProvider = new XmlScanner(this);
	return infoProvider;
    }

    /** Determines where parsing should restart for a given offset and
     * records the matching state and token index.
     * Inside a block or group, parsing restarts from a slightly earlier
     * location; otherwise from the start of the enclosing range.
     */
    public synchronized int lineOf(int offset) {
	// A negative update start means the syntax information is invalid, so parsing restarts at 0 in
	// state 0.
	tokenIndex = -1;
	if (getUpdateStart() < 0) {
	    state = XmlScanner.NO_STATE;
	    return 0;
	}
	SyntaxInfo info = getSyntaxInfo();
	int blkindex = info.findBlock(offset);
	if (blkindex >= 0) {
	    state = XmlScanner.INCDATA;
	    // Restart is never later than three characters before the block end. Example: start 100,
	    // length 20 gives 117.
	    int maxoff = (info.blockStarts[blkindex] + 
		info.blockLengths[blkindex]) - 3;
	    if (offset > maxoff)
		offset = maxoff;
	    return offset;
	}
	int groupindex = info.findGroup(offset);
	if (groupindex >= 0) {
	    state = XmlScanner.INCOMMENT;
	    int maxoff = (info.groupStarts[groupindex] + 
		info.groupLengths[groupindex]) - 3;
	    if (offset > maxoff)
		offset = maxoff;
	    return offset;
	}
	// Assigns the tokenIndex field, which updateFromOffset later uses to find the parent range of
	// the update.
	if ((tokenIndex = info.findRange(offset)) < 0) {
	    state = XmlScanner.NO_STATE;
	    return 0;
	}
	state = XmlScanner.CONTENT;
	return info.rangeStarts[tokenIndex];
    }
    
    /* -- Background updating methods ----------------------------------------*/

    /* ----
     * schedule an update of syntax info starting at a given offset
     * ----
     */
    protected synchronized void scheduleUpdate(int offset, int startState, int parentIndex) {
	if (debug)
	    System.err.println("scheduleSyntaxInfoUpdate "+offset+", "+startState+", "+isActive());
	if (!isActive())
	    // do not schedule syntax info updates when turned off
	    // or destroyed
	    return;
	if (debug) {
	    System.err.println("  isCollecting()       ="+updater.isCollecting());
	    System.err.println("  getCurrentPosition() ="+updater.getProcessedOffset());
	}
	// interrupt the updater if it is running and already past the offset
	if (updater.isCollecting()) {
	    if (offset >= updater.getProcessedOffset()) {
		return; // syntaxUpdater will see the start later
	    }
	    if (debug)
		System.err.println("going to interrupt syntaxInfoUpdater");
	    // The updater has already passed the offset, so its current run is reset before a new one
	    // is requested.
	    updater.reset();
	}
	updater.requestUpdate(offset, startState, parentIndex);
	if (debug)
	    System.err.println("going to notify syntaxInfoUpdater start="+offset+", startState="+startState);
	updater.wakeUp();
    }

};
