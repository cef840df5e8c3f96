package com.zalbenix.text;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Position;
import javax.swing.text.Segment;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

import com.zalbenix.utils.CharArraySegment;
import com.zalbenix.utils.GapBuffer;

/**
 * Text storage for a Swing document, kept in a char gap buffer. Each mark holds a raw index into
 * the backing array, gap included, and marks stay sorted by that index, so moving the gap only
 * touches the marks between the old and new gap positions.
 */
public class GapContent extends GapBuffer implements Serializable, AbstractDocument.Content {

    private int allocatedSize;
    static char[] gapStartMarker =  new String("<--GAPSTART").toCharArray();
    static char[] gapEndMarker =  new String("GAPEND-->").toCharArray();
    static int markIdCounter = 0;

    private static final char[] emptyChars = new char[] {};

    protected transient MarkVector marks;

    protected transient Vector undoVector = new Vector();

    private transient MarkData gapMark;

    private transient int unusedMarkCount;

    Hashtable attributes = new Hashtable();

    int pendingCount = 0;

    Vector markLog = new Vector();

    /**
     * Creates a GapContent object with default allocation size.
     */
    public GapContent() {
	this(16384);
    }

    /**
     * Creates a GapContent object with an initial
     * size of size.
     *
     * @param size an int specifying the initial size
     */
    public GapContent(int size) {
	// Capacity is never below 2, even for a size of 0 or less.
	super(Math.max(size, 2));
	char[] buff = new char[1];
	buff[0] = '\n';
	// Content always starts as a single newline. The insert, replace and remove checks keep edits
	// strictly before the last character, so that newline stays at the end.
	copyIn(0, 0, buff, buff.length);
	marks = new MarkVector(1024);
	// gapMark is only a search probe for markIndexAt and is never stored in marks.
	gapMark = new MarkData(0);
    }

    public void flush() {
	if (marks != null) {
         marks.resize(0);
	}
        marks = null;
        gapMark = null;
        resize(0);
    }

    protected Object allocate(int nitems) {
	allocatedSize = nitems;
	return new char[nitems];
    }

    protected int capacity() {
	return ((char[]) getData()).length;
    }

    public int length() {
	// Logical length is the allocated size minus the gap width; e.g. 10 slots with a gap from 3 to
	// 7 hold 6 characters.
	return allocatedSize - (gapEnd() - gapStart());
    }

    public UndoableEdit insertString(int where, String str)
	throws BadLocationException {
	// A where equal to length() would land after the trailing newline and is refused.
	if (where >= length()) {
	    throw new BadLocationException("Invalid insert", length());
    }
	char[] chars = str.toCharArray();
	copyIn(where, 0, chars, chars.length);
	return new InsertUndo(where, str.length());
    }

    public UndoableEdit replaceText(int where, int nitems, String str)
    	throws BadLocationException {
	// where + nitems must stay below length(), so the trailing newline is never replaced.
	if ((where + nitems) >= length()) {
	    throw new BadLocationException("Invalid range", length() + 1);
	}
	String removedString = getString(where, nitems);
	char[] chars = str.toCharArray();
	// Built before copyIn because its RemoveUndo captures the marks of the range while they still
	// sit on the old text.
	ReplaceUndo replaceUndo = new ReplaceUndo(where, chars.length, removedString);
	copyIn(where, nitems, chars, chars.length);
	return replaceUndo;
    }

    public UndoableEdit remove(int where, int nitems) throws BadLocationException {
	if ((where + nitems) >= length()) {
	    throw new BadLocationException("Invalid remove"
		        			   + " where=" + where + ", nitems=" + nitems
		                		   + ", length()=" + length(), length() + 1);
	}
	String removedString = getString(where, nitems);
	// Must precede copyIn for the same reason: the constructor captures the marks in the range.
	RemoveUndo removeUndo = new RemoveUndo(where, removedString);
	copyIn(where, nitems, emptyChars, 0);
	return removeUndo;
    }

    public String getString(int where, int len) throws BadLocationException {
	Segment seg = new Segment();
	getChars(where, len, seg);
	return new String(seg.array, seg.offset, seg.count);
    }

    public char charAt(int where) throws BadLocationException {
	if (where < 0) {
	    throw new BadLocationException("Invalid location", -1);
	}
	if (where >= length()) {
	    throw new BadLocationException("Invalid location", length() + 1);
	}
	int g0 = gapStart();
	int g1 = gapEnd();
	char[] array = (char[]) getData();
	// Positions at or above the gap start skip the gap; e.g. with a gap of 4..10, position 5 reads
	// array index 11.
	return (where >= g0) ? array[g1 + where - g0] : array[where];
    }

    public void getChars(int where, int len, Segment txt) throws BadLocationException {
	if (where < 0) {
	    throw new BadLocationException("Invalid location", -1);
	}
	if ((where + len) > length()) {
	    throw new BadLocationException("Invalid location", length() + 1);
	}
	int g0 = gapStart();
	int g1 = gapEnd();
	char[] array = (char[]) getData();
	// A CharArraySegment gets the whole backing array and the gap bounds without copying; its
	// offset stays logical.
	if (txt instanceof CharArraySegment) {
	    CharArraySegment	c = (CharArraySegment) txt;
	    c.array = array;
	    c.count = len;
	    c.offset = where;
	    c.setGap(g0, g1);
	} else {
	    // In both no-copy cases the segment shares the backing array, so its contents change with
	    // later edits.
	    if ((where + len) <= g0) {
	        // below gap
	        txt.array = array;
	        txt.offset = where;
	    } else if (where >= g0) {
	        // above gap
	        txt.array = array;
	        txt.offset = g1 + where - g0;
	    } else {
	        // spans the gap
	        txt.array = new char[len];
	        txt.offset = 0;
	        // Spanning case, e.g. where 2, len 5, gap 4..10: copies array[2..3] and then
	        // array[10..12].
	        int before = g0 - where;
	        System.arraycopy(array, where, txt.array, 0, before);
	        System.arraycopy(array, g1, txt.array, before, len - before);
	    }
	    txt.count = len;
	}
    }

    public Position createPosition(int offset) throws BadLocationException {
	// Compaction may replace marks, so it has to run before the insert index is computed.
	removeUnusedMarks();
	int g0 = gapStart();
	int g1 = gapEnd();
	// An offset equal to the gap start maps past the gap, e.g. gap 4..10 turns offset 4 into raw
	// 10, so text inserted there ends up before the mark.
	int i = (offset < g0) ? offset : offset + (g1 - g0);
	MarkData m = new MarkData(i);
	int nm = findMarkIndex(m);
	marks.insertMark(m, nm);
	return new StickyPosition(m);
    }

    protected final int gapStart() {
	return getGapStart();
    }

    protected final int gapEnd() {
	return getGapEnd();
    }


    // --- local methods -----------------------------------

     static int nextMarkId() {
      // The counter is static, so ids increase across all instances.
      ++markIdCounter;
	return markIdCounter;
    }

    /**
     * Increases the storage of the contents.  The <code>gapEnd</code>
     * points to the first valid character of valid content.
     */
    protected void grow(int nsz) {
	// Growing moves the text above the gap up by delta, and marks from the old gap end onward
	// shift with it; e.g. gap end 10 to 26 moves raw 12 to 28.
	int ng = gapEnd();
	super.grow(nsz);
	int delta = gapEnd() - ng;
	int markIndex = markIndexAt(ng);
	int nm = marks.count();
	for (int i = markIndex; i < nm; i++) {
	    MarkData m = (MarkData) marks.get(i);
	    m.setRawOffset(m.offset + delta);
	}
    }

    /**
     * Shift the gap to the new location.  Since the gap is just
     * a pocket contained in the available storage, this is main
     * method that underlies insert and remove.  When a shift is
     * made, the positions within the gap don't effectively
     * exist so they must be fixed up appropriately.
     *
     * @param newGapStart the desired location for the start of the
     *   gap.  >= 0 && <= length().
     */
    protected void moveGap(int newGapStart) {
	int oldg0 = gapStart();
	int numMoved = newGapStart - oldg0;
	int g1 = gapEnd();
	int ng1 = g1 + numMoved;
	int gapSize = g1 - oldg0;
	super.moveGap(newGapStart);
	// Gap moved up: the text from the old gap end to ng1 now sits below the gap, so those marks
	// drop by the gap width. E.g. gap 4..10 moved to 7 turns raw 11 (position 5) into 5.
	if (numMoved > 0) {
	    // gap moved up, marks in between need adjustment
	    int markIndex = markIndexAt(oldg0);
	    int count = marks.count();
	    // The loop stops at the first mark past the moved text, which relies on marks being
	    // sorted.
	    for (int i = markIndex; i < count; i++) {
	        MarkData mark = (MarkData) marks.get(i);
	        if (mark.offset >= ng1) {
		            break;
	        }
	        mark.setRawOffset(mark.offset - gapSize);
	    }
	} else if (numMoved < 0) {
	    // gap moved down, marks in between need adjustment
	    int markIndex = markIndexAt(newGapStart);
	    // Gap moved down: marks from the new gap start up to the old gap end rise by the gap
	    // width. E.g. gap 4..10 moved to 2 turns raw 3 (position 3) into 9.
	    int count = marks.count();
	    for (int i = markIndex; i < count; i++) {
	        MarkData mark = (MarkData) marks.get(i);
	        if (mark.offset >= g1) {
		            break;
	        }
	        mark.setRawOffset(mark.offset + gapSize);
	    }
	}
	resetMarksAtStart();
    }

    /*
     * When the gap starts at 0, sets every mark up to the gap end
     * to the raw offset 0.
     */
    protected void resetMarksAtStart() {
       if (marks == null) {
	return;
       }
       // Marks at position 0 are held at raw 0, below the gap, so text inserted at 0 goes after
       // them and they stay at 0. The scan stops at the first mark past the gap end.
       if (gapStart() == 0) {
	 int g1 = gapEnd();
	 int count = marks.count();
	 for (int i = 0; i < count; i++) {
           MarkData mark = (MarkData) marks.get(i);
	   if (mark.offset > g1) {
	       return;
	   }
          mark.setRawOffset(0);
	 }
       }
    }

    protected void setGapStart(int newGapStart) {
	// Before the gap start changes, marks from newGapStart through the current gap start move to
	// the gap end, the first character after the gap.
	int markIndex = markIndexAt(newGapStart);
	int count = marks.count();
	int g0 = gapStart();
	int g1 = gapEnd();
	for (int i = markIndex; i < count; i++) {
	    MarkData mark = (MarkData) marks.get(i);
	    if (mark.offset > g0) {
		break;
	    }
	    mark.setRawOffset(g1);
	}
	super.setGapStart(newGapStart);
	resetMarksAtStart();
    }

    protected void setGapEnd(int newGapEnd) {
	// When the gap end moves up, marks from the old gap end up to newGapEnd move to newGapEnd.
	int markIndex = markIndexAt(gapEnd());
	int count = marks.count();
	for (int i = markIndex; i < count; i++) {
	    MarkData mark = (MarkData) marks.get(i);
	    if (mark.offset >= newGapEnd) {
		break;
	    }
	    mark.setRawOffset(newGapEnd);
	}
	super.setGapEnd(newGapEnd);
	resetMarksAtStart();
    }

    /**
     * remembers marks incl. start and between offset and offset+length.
     * Copy and return the input parameter locations where you add these.
     * Creats a new locations when the input parameter locations==null.
     *
     * @param locations	remember the marks here.
     * @param offset		first offset of mark
     * @param length		length of the range
     * @return 			locations
     * @see #restoreMarks
     **/
    protected Vector captureMarks(Vector locations, int offset, int length) {
	// Covers positions offset through end inclusive, hence the +1 on the upper raw offset; offset
	// 0 starts at index 0 to include marks held at raw 0. E.g. gap 4..10, offset 2, length 3: end
	// 5 is past the gap start, so the upper bound is raw 12.
	int end = offset + length;
	int markIndex0;
	int markIndex1;
	int g0 = gapStart();
	int g1 = gapEnd();
	if (offset < g0) {
	    markIndex0 = (offset == 0) ? 0 : markIndexAt(offset);
	    markIndex1 = (end >= g0) ? markIndexAt(end + (g1 - g0) + 1) : markIndexAt(end + 1);
	} else {
	    markIndex0 = markIndexAt(offset + (g1 - g0));
	    markIndex1 = markIndexAt(end + (g1 - g0) + 1);
	}
	Vector mem = (locations == null) ? new Vector(Math.max(1, markIndex1 - markIndex0)) : locations;
	for (int i = markIndex0; i < markIndex1; i++) {
	    mem.addElement(new UndoPosRef((MarkData) marks.get(i)));
	}
	return mem;
    }

    /**
     * restor marks incl. start and between offset and offset+length.
     * A mark which was within the gap (when captureMarks was executed)
     * have to be restored within the gap. But in the mean time the
     * gap have moved.
     *
     * @param locations	remembered marks
     * @param offset		first offset of remembered marks
     * @param length		length of remembered marks
     * @see #captureMarks
     **/
    protected void restoreMarks(Vector locations, int offset, int length) {
	int end = offset + length;
	int g1 = gapEnd();
	int markIndex0 = markIndexAt(g1 + 1);
	int markIndex1 = (offset == 0) ? 0 : markIndexAt(g1);
	// Compaction may replace marks, so it runs before any mark is taken out or reinserted.
	removeUnusedMarks();
	// restore the locations offsets
	for (int i = locations.size() - 1; i >= 0; i--) {
	     UndoPosRef ref = (UndoPosRef) locations.elementAt(i);
	     // Released marks are left out. Each other mark is taken out and reinserted at its sorted
	     // place, since its raw offset changes.
	     if (!ref.mark.removed) {
		removeMark(ref.mark);
		ref.restore(end, g1);
		// entering the remembered marks
		int index0 = findMarkIndex(ref.mark);
		marks.insertMark(ref.mark, index0);
	     }
	}
    }

    /**
     * contains undoable data for a mark.
     **/
    final class UndoPosRef {
	protected int undoLocation;
	protected MarkData mark;
	UndoPosRef(MarkData r) {
	    mark = r;
	    undoLocation = mark.getOffset2();
	}

        /**
         * A mark captured at end goes to the gap end. Any other mark gets its captured position as
         * its raw offset, which equals its position only below the gap.
         */
        protected void restore(int end, int g1) {
	    if (undoLocation != end) {
		mark.setRawOffset(undoLocation);
	    } else {
		mark.setRawOffset(g1);
	    }
        }

	public String toString() {
	    return "UndoPosRef( undoLocation=" + undoLocation + ", rec=" + mark
		        + " )";
	}
    }


    /**
     * This is used to store the marks.
     */
    protected static class MarkVector extends GapBuffer {
	        
	MarkVector() {
	    super();
	}
	MarkVector(int initialLength) {
	    super(initialLength);
	}

	protected Object allocate(int nitems) {
	    size = nitems;
	    return new MarkData[nitems];
	}

	protected int capacity() {
	    return ((MarkData[]) getData()).length;
	}
	
	public void copyIn(int position, int nRemove, Object newItems, int nAdd) {
	    super.copyIn(position, nRemove, newItems, nAdd);
	}

	public int count() {
	    return size - (getGapEnd() - getGapStart());
	}
	
         /**
          * Each call copies the mark in from its own one-element array, so no array is shared
          * between MarkVectors.
          */
         public void insertMark(MarkData nm, int position) {
	    copyIn(position, 0, new MarkData[] { nm }, 1);
	}

	public void addMark(MarkData nm) {
	     insertMark(nm, count());
	}
	
        static MarkData[] singleSlot = new MarkData[1];
	private int size;
    }

    // ---- position management -------------------------------------------

    /**
     * Returns the index of the first mark whose raw offset equals
     * the given one, or the index where such a mark would be inserted.
     * Range: [0, marks.count()]
     **/
    protected final int markIndexAt(int offset2) {
	// A negative offset is searched as 0. The binary search may land on any of several equal
	// marks, so the loop walks back to the first.
	gapMark.setRawOffset(Math.max(offset2, 0));
	int ix = findMarkIndex(gapMark);
	for (int j = ix - 1; j >= 0; j--) {
	    MarkData old = (MarkData) marks.get(j);
	    if (old.offset == gapMark.offset) {
		--ix;
	    }
	    else{
		break;
	    }
	}
	return ix;
    }

    /**
     * Binary search over the marks by raw offset.
     * @param item	a mark
     * @return 		the index of a mark with the same offset as item,
     *              or the index where item would be inserted
     * @see #markIndexAt
     */
    final int findMarkIndex(MarkData item) {
	// The last mark is checked first so that appends skip the search. E.g. raw offsets 2, 5, 9 and
	// an item at 7 give index 2.
	int g1 = 0;
	int g2 = marks.count() - 1;
	int mid = 0;
	if (g2==-1){
	  return 0;
	}
	int cmp = compareMarks( item, (MarkData)marks.get(g2));
	if (cmp>0){
	  return (g2 + 1);
	}
	while (g1 <= g2) {
	    mid = g1 + (g2 - g1) / 2;
	    MarkData old = (MarkData) marks.get(mid);
	    cmp = compareMarks( item, old);	
	    if (cmp == 0) {
		return mid;
	    } else if (cmp < 0) {
		g2 = mid - 1;
	    } else {
		g1 = mid + 1;
	    }
	}
	return (cmp < 0) ? mid : mid + 1;
    }
    
    final int compareMarks(MarkData mPos, MarkData item) { 
	if (mPos.offset < item.offset){
	   return -1;
	}
	else if (mPos.offset >  item.offset){
	    return 1;
	}
	else{
	  return 0;
	}
    }
     
    /*
     * Removes the given mark from marks.
     */
    final void removeMark(MarkData mPos) {
       // Among the marks with the same raw offset, only the identical object is removed; if none
       // of them is it, marks is left unchanged.
       int index0 = markIndexAt(mPos.offset);
	while (true) {
	    MarkData old = (MarkData) marks.get(index0);
	    if (old.offset==mPos.offset){
		if (old==mPos)
		   break; 
		++index0;
	    } else{
		return;
	    }
	}
	    marks.copyIn(index0, 1, null, 0);
    }
    
    static int addUnusedCount(GapContent content, int delta) {
	return content.unusedMarkCount += delta;
    }


    /**
     * Record for a mark.
     **/
    final class MarkData {
	int offset;
	boolean removed;
	private int id;

	MarkData(int index) {
	    id = nextMarkId();
	    setRawOffset(index);
	}

	/**
	 * a human readable form for debugging purpose.
	 */
	public String toString() {
	    int offset2 = getOffset2();
	    return Integer.toString(offset2);
	}

        /**
         * Raw offset to position: offsets at or above the gap start lose the gap width, and the
         * result is never below 0.
         */
        public final int getOffset2() {
	    int g0 = gapStart();
	    if (offset < g0) {
	        return (offset > 0) ? offset : 0;
	    } else {
	        int g1 = gapEnd();
	        int g2 = offset - (g1 - g0);
	        return (g2 > 0) ? g2 : 0;
	    }
        }

        /**
         * Crossing the gap start upward adds the gap width; crossing the gap end downward
         * subtracts it. E.g. with a gap of 4..10, raw 3 shifted by 2 becomes 11. The mark is then
         * removed and reinserted to keep marks sorted; offsets outside the array throw.
         */
        public final void shift(int delta) {
	    int offset2 = offset + delta;
	    int g0 = gapStart();
	    int g1 = gapEnd();
	    if ((offset <= g0) && (offset2 >= g0)) {
	        offset2 = offset2 + (g1 - g0);
	    } else if ((offset >= g1) && (offset2 < g1)) {
	        offset2 = offset2 - (g1 - g0);
	    }
	    if ((offset2 >= 0) && (offset2 < capacity())) {
	        removeUnusedMarks();
	        removeMark(this);
	        setRawOffset(offset2);
	        int index0 = findMarkIndex(this);
	        marks.insertMark(this, index0);
	    }
	    else{
	      throw new IllegalArgumentException("MarkData: cannot move offset outside the boundaries of the text: "+offset2+ " and length="+capacity());
	    }
	    
        }

        /**
         * Same mapping as createPosition: an offset at the gap start lands past the gap.
         */
        public final void setOffset(int offset2) {
	    int g0 = gapStart();
	    int g1 = gapEnd();
        if (offset2 >= g0) {
	    offset2 = offset2 + (g1 - g0);
	}
        if ((offset2 >= 0) && (offset2 < capacity())) {
            removeUnusedMarks();
            removeMark(this);
            setRawOffset(offset2);
            int index0 = findMarkIndex(this);
            marks.insertMark(this, index0);
	    }
	    else{
	      throw new IllegalArgumentException("MarkData: cannot set offset outside the boundaries of the text: "+offset2+ " and length="+capacity());
	    }
        }

	 /**
	  * Removal is lazy: the mark is only flagged and counted, and removeUnusedMarks drops it
	  * later.
	  */
	 final void markRemoved() {
	    removed = true;
	     addUnusedCount(GapContent.this, 1);
        }

	 public void setRawOffset(int index0) {
	    offset = index0;
        }
    }

   /*
    * remove marks which are marked with markRemoved.
    */
    protected final void removeUnusedMarks() {
	// Compacts only once the unused marks reach max(6, a tenth of all marks), e.g. 6 of 30 or 20
	// of 200.
	if (unusedMarkCount < Math.max(6, marks.count() / 10)) {
	    return;
	}
	int n = marks.count();
	System.err.println("removeUnusedMarks size()="+n+ " #unused="+ unusedMarkCount);
	// The new vector has room for at least 1024 marks, and appending in order keeps it sorted.
	// Replacing marks makes indexes computed before this call stale.
	int avail =  (n > 1024) ? n : 1024;	
	MarkVector v = new MarkVector(avail);
	for (int i = 0; i < n; i++) {
	    MarkData mark = (MarkData) marks.get(i);
	    if (!mark.removed)
		v.addMark(mark);
	}	
	marks = v;
	System.err.println("removeUnusedMarks new size()="+marks.count());
	unusedMarkCount = 0;
    }

    /**
     * Act like a position, but don't have a gravity.
     */
    final class StickyPosition implements Position {

	StickyPosition(MarkData r) {
	    mark = r;
	}

	public final int getOffset() {
	    return mark.getOffset2();
	}

	final void setOffset(int offset) {
	    mark.setOffset(offset);
	}

	final void shift(int off) {
	    mark.shift(off);
	}

	void release() {
	    mark.markRemoved();
	}

	public String toString() {
	    return mark.toString();
	}

	MarkData mark;
    }    

     /**
      * marks and gapMark are transient and start empty again, so positions created before
      * serialization are not carried over.
      */
     private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
        s.defaultReadObject();
	marks = new MarkVector();
	gapMark = new MarkData(0);
    }


    class InsertUndo extends ElementUndoableEdit implements ExtendableTextUndoableEdit {
         protected int offset;
         protected int length;
         protected String text;
         protected Vector locations;

	 InsertUndo(int offset, int length) {
	    this.offset = offset;
	    this.length = length;
	}

	/**
	 * Returns the end offset of the inserted text.
	 */
	public int getEndOffset() {
	    return offset + length;
	}

	public void extendBy(int dl) {
	    length += dl;
	}

	/**
	 * The marks in the inserted range and the text are captured before the removal, so redo can
	 * put both back.
	 */
	public void undo() throws CannotUndoException {
	    super.undo();
	    if (length == 0) {
	        return;
	    }
	    try {
	        // remember the captured marks
	        locations = captureMarks(null, offset, length);
	        text = getString(offset, length);
	        remove(offset, length);
	    } catch (BadLocationException e) {
	        System.err.println("BadLocationException in InsertUndo.undo"+ " offset=" + offset
		        		   + ", lenght=" + length);
	        throw new CannotUndoException();
	    }
	}    

    	/**
    	 * The text goes back first, since restoreMarks needs it in place.
    	 */
    	public void redo() throws CannotRedoException {
	    super.redo();
	    if (length == 0) {
	        return;
	    }
	    try {
	        insertString(offset, text);
	        text = null;
	        if (locations != null) {
                restoreMarks(locations, offset, length);
		    locations = null;
	        }
	    } catch (BadLocationException e) {
	        throw new CannotRedoException();
	    }
    	}
	public String getText()
	{
	    try{	
	      return  getString(offset, length);
	    }
	    catch (BadLocationException e) {
	        return "";
	    }
	}
	public String toString() {
	    return super.toString() + " offset="+ offset + " length=" + length;
	}

	/**
	 * The length is negative while the edit is undone, that is, while the text is absent.
	 */
	public TextChange[] getLocations()
	{
            TextChange[] tc = new TextChange[1];
            int llen = length;
            if (canRedo()) {
	            llen = -llen;
            }
            tc[0] = new TextChange(offset, llen);
            return tc;
	}
    }

    class RemoveUndo extends ElementUndoableEdit {
	        
	    protected int offset;
	    protected int length;
	    protected String text;
	    protected Vector locations;

	    /**
	     * Captures the marks at construction, so it must be created before the text is removed.
	     */
	    protected RemoveUndo(int offset, String text) {
	        this.offset = offset;
		this.text = text;
		this.length = text.length();
        // remember the captured marks
		locations = captureMarks(null, offset, length);
	    }

	    /**
	     * Reinserts the text before restoring the marks.
	     */
	    public void undo() throws CannotUndoException {
	        super.undo();
	        if (length == 0) {
		    return;
	        }
	        try {
		    insertString(offset, text);
		    if (locations != null) {
    	                restoreMarks(locations, offset, length);
		        locations = null;
		    }
		    text = null;
	        } catch (BadLocationException e) {
		    throw new CannotUndoException();
		}
	    }

	    public void redo() throws CannotRedoException {
	       	super.redo();
	       	if (length == 0) {
		    return;
		}
	        try {
		    text = getString(offset, length); // save a copy for undo
		    // remember the current marks
		    locations = captureMarks(null, offset, length);
		    remove(offset, length);
	        } catch (BadLocationException e) {
		    throw new CannotRedoException();
	        }
	    }

	    /**
	     * The length is negative while the removal is in effect, that is, while the text is
	     * absent.
	     */
	    public TextChange[] getLocations()
	    {
            TextChange[] tc = new TextChange[1];
            int llen = length;
            if (!canRedo()) {
	            llen = -llen;
            }
            tc[0] = new TextChange(offset, llen);
            return tc;
	    }

    } // class RemoveUndo

    /**
     * Undoable replacement of text, made of a remove and an insert.
     */
    class ReplaceUndo extends ElementUndoableEdit {
	        
	    InsertUndo insertUndo;
	    RemoveUndo removeUndo;

	    protected ReplaceUndo(int offset, int length, String text) {
	        removeUndo = new RemoveUndo(offset, text);
		insertUndo = new InsertUndo(offset, length);
	    }

	    /**
	     * Runs in reverse of redo: the inserted text leaves before the removed text returns.
	     */
	    public void undo() throws CannotUndoException {
	       	super.undo();
		synchronized(GapContent.this) {
		    insertUndo.undo();
		    removeUndo.undo();
		}
	    }

	    public void redo() throws CannotRedoException {
	        super.redo();
	        synchronized(GapContent.this) {
		    removeUndo.redo();
		    insertUndo.redo();
		}
	    }

	    /**
	     * The two changes are listed in the order they were applied in the current direction.
	     */
	    public TextChange[] getLocations() {
        TextChange[] tc1 = insertUndo.getLocations();
        TextChange[] tc2 = removeUndo.getLocations();
	        if (canRedo()) {
                return new TextChange[] {tc1[0], tc2[0]};
            }
            else {
                return new TextChange[] {tc2[0], tc1[0]};
            }
	    }

    } // class ReplaceUndo

     /**
     * UndoableEdit interface for something that maybe can accept
     * more changes may do intermediate results, such as each key-typed
     * event does.
     */
    public static interface ExtendableTextUndoableEdit
					extends UndoableEdit {
       /**
	 * Returns the end offset of the changed range.
  	 * 
  	 * @return the end offset
  	 */
       public int getEndOffset();

       /**
  	 * Add an extra length
  	 * 
  	 * @param newLength the length to add
  	 */
       public void extendBy(int newLength);

        /**
	 * The current String value you obtain by getString(offset, length).
	 */
       public String getText();
    }

} // class GapContent
