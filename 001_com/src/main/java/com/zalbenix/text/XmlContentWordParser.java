package com.zalbenix.text;

import com.wintertree.ssce.WordParser;

import java.util.NoSuchElementException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;

/**
 * Word parser over XML content, used for spellchecking.
 */
public class XmlContentWordParser implements WordParser
{
    EditorDocument document;
    EditableContent textSegment;
    AbstractXMLEditorPane textComponent;
    int previousStart = -1;
    int previousEnd = -1;
    int wordStart = -1;
    int wordEnd = -1;
    int wordType = 0;
    int cursor = -1;
    boolean finished;
    boolean firstWord;
    WhitespaceBounds position;
    WordBoundaries finder;
    int replacements = 0;
    int nextCount = 0;
    Caret caret;
    int countStart = -1;
    int endLimit = -1;


    public XmlContentWordParser (AbstractXMLEditorPane textComponent) {
	this.textComponent = textComponent;
	document = textComponent.getXmlDocument();
	finder = document.getUndoManager();
	textSegment = finder.getText();
	position = new WhitespaceBounds();
	caret = textComponent.getCaret();
	resetRange(0, -1);
    }

    public XmlContentWordParser (AbstractXMLEditorPane textComponent, 
				 int start, int end) {
	this(textComponent);
	resetRange(start, end);
    }


    /**
     * Determine the range to scan for words; 
     * after this, the
     * next word after the starting position is immediately available.
     * An end of -1 means no end limit.
     **/
    public void resetRange(int start, int end) {
	wordStart = start;
	wordEnd = start;
	position.start = start;
	// One before start, so advance begins its search, at end plus 1, exactly at start.
	position.end = start - 1;
	countStart = start;
	endLimit = end;
	nextCount = 0;
	advance();
	// Set after advance, since the first word counts as first only once it is found.
	firstWord = true;
    }


    /** Return the text of a word (specified with start/length). **/
    protected String readText(int start, int length) {
	// Returns null when the range is out of bounds.
	String segment = null;
	try {
	    segment = textSegment.getString(start, length);
	} catch (BadLocationException e) {
	}
	return segment;
    }


    /** Advance to the next word. **/
    protected void advance() 
    {
	// The previous word's bounds are kept for isDoubledWord.
	previousStart = wordStart;
	previousEnd = wordEnd;
	cursor = position.end + 1;
	finished = !(finder.findNextWord(cursor, position));
	wordStart = position.start;
	wordEnd = position.end;
	wordType = position.whitespace;

	// A word starting beyond endLimit ends the scan; a word starting exactly at endLimit is still
	// returned.
	if (endLimit != -1 && wordStart > endLimit)
	    finished = true;

	if (!finished)
	    cursor = position.start;
    }



    /** 
     * Return the boundary type of the current word.
     **/
    public int getWordType() {
	return wordType;
    }


    /** Return the result of hasMoreWords. **/
    public boolean	hasMoreElements() {
	return !finished;
    }

    /** 
     * Return the next word as a string; 
     * A NoSuchElementException exception if there are no more
     * words to scan.
     **/
    public Object nextElement() throws NoSuchElementException {
	String dummy = nextWord();
	return dummy;
    }

    /** 
     * Return number of words subsituted.
     **/
    public int getNumReplacements() {
	return replacements;
    }

    /** 
     * Return number of words scanned.
     * (Methods on this instance will not be affected.)
     **/
    public int getNumWords() {
	// Counts with a fresh parser over the same range, so this instance's position is untouched;
	// each call rescans the whole range.
	XmlContentWordParser dupe = new XmlContentWordParser(textComponent,
							     countStart,
							     endLimit);
	int count = 0;
	while (dupe.hasMoreElements()) {
	    Object dummy = dupe.nextElement();
	    ++count;
	}
	return count;
    }

    /** 
     * Return the current word; 
     * A NoSuchElementException exception if there are no more
     * words to scan.
     **/
    public String getWord() throws NoSuchElementException 
    {
	if (finished)
	    throw new NoSuchElementException();
	return readText(wordStart, wordEnd - wordStart);
    }


    /** 
     *Is the word a repeat of the previous word? 
     *NoSuchElementException if there are no more words to scan.
     **/
    public boolean isDoubledWord(boolean caseSensitive)
    throws NoSuchElementException
    {
	if (finished)
	    throw new NoSuchElementException();
	String prev = readText(previousStart, previousEnd - previousStart);
	// A failed read of the previous word counts as not doubled.
	if (prev == null)
	    return false;
	String current = readText(wordStart, wordEnd - wordStart);

	if (caseSensitive)
	    return prev.equals(current);
	else
	    return prev.equalsIgnoreCase(current);
    }

    /** 
     * Is this the first word in this scan?
     * **/
    public boolean isFirstWord() {
	return firstWord;
    }


    /** 
     * Return the current word and advance to the next one;
     * A NoSuchElementException exception if there are no more words to scan.
     * **/
    public String nextWord() throws NoSuchElementException {
	if (finished)
	    throw new NoSuchElementException();
	// nextCount is reset by resetRange, so the first nextWord call in each range reports a first
	// word.
	firstWord = (0 == nextCount++);
	String dummy = getWord();
	advance();
	return dummy;
    }


    /** 
     * Insert a string and extend the current word by its length.
     * **/
    public void insertText(int position, String s) { 
	try {
	    document.insertString(position, s, null);
	} catch (BadLocationException e) {
	    System.err.println("Exception in XMLContentWordParser: " + e);
	}

	// The word end moves by the inserted length, whether or not the insert succeeded.
	wordEnd += s.length();
    }

    /** 
     * Delete from the current word. 
     * A NoSuchElementException exception if there are no more words to scan.
     * **/
    public void deleteText(int count)
	throws NoSuchElementException
    {
	if (finished)
	    throw new NoSuchElementException();
	try {
	    int offset = wordStart;
	    // Removes count characters starting at the word start.
	    document.remove(offset, count);
	} catch (BadLocationException e) {
	    System.err.println("Exception in XMLContentWordParser: " + e);
	}
	wordEnd -= count;
    }


    /** Delete the entire word. **/

    public int deleteWord() throws NoSuchElementException {
	if (finished)
	    throw new NoSuchElementException();
	try {
	    document.remove(wordStart, wordEnd - wordStart);
	} catch (BadLocationException e) {
	    System.err.println("Exception in XMLContentWordParser: " + e);
	}
	// The word collapses to an empty range at its start, which is returned.
	wordEnd = wordStart;
	return wordStart;
    }


    /**
     * Delete the entire word, returning the deleted text.
     * **/
    public int deleteWord(StringBuffer containerBuffer) 
	throws NoSuchElementException
    {
	if (finished)
	    throw new NoSuchElementException();
	String word = readText(wordStart, wordEnd - wordStart);
	// The buffer is cleared so it holds only the deleted word.
	containerBuffer.setLength(0);
	containerBuffer.append(word);
	try {
	    document.remove(wordStart, wordEnd - wordStart);
	} catch (BadLocationException e) {
	    System.err.println("Exception in XMLContentWordParser: " + e);
	}
	wordEnd = wordStart;
	return wordStart;
    }


    /** Replace the current word. **/
    public void replaceWord(String replacement) throws NoSuchElementException {
	if (finished)
	    throw new NoSuchElementException();
	int offset = wordStart;
	int count = wordEnd - offset;
	try {
	    document.replaceText(offset, count, replacement);
	} catch (BadLocationException e) {
	    System.err.println("Exception in XMLContentWordParser: " + e);
	}
	// Word end, cursor and position move to the replacement's end. Example: word 10-15 replaced by
	// "ab" gives end 12, and the next search starts at 13.
	wordEnd = offset + replacement.length();
	cursor = wordEnd;
	position.end = wordEnd;
	position.start = wordStart;
	++replacements;
    }

    /** Set word parser to a fixed length **/
    public void setWordLength(int length) {
    }

    
    /**
     * Set the position of the cursor.
     * @param index new index position; between 0 and the number of characters
     * @throws StringIndexOutOfBoundsException if the index is out of range.
     * **/
    public void setCursor(int index) throws StringIndexOutOfBoundsException {
	// Index must be below the text length; the scan restarts at the index.
	if (index < 0 || index >= textSegment.length()) 
	    throw new StringIndexOutOfBoundsException();
	wordStart = -1;
	wordEnd = -1;
	position.start = -1;
	position.end = index - 1;
	advance();
	// The cursor is left at the index, even when the word found starts after it.
	cursor = index;
    }


    /** Get the Index position of the cursor. **/
    public int getCursor() {
	return cursor;
    }

    /** Highlight the current word. **/
    public void highlightWord() 
    {
	textComponent.setSelectionStart(wordStart);
	textComponent.setSelectionEnd(wordEnd);
    }


}
