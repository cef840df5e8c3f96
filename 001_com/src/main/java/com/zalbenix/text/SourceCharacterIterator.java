/*
 * Adapts a ContentItem to the TextSegment iteration and drawing API. Before every access it pulls
 * the item's current length and char array, so reads follow changes to the item. Each override
 * calls refresh and then delegates to the same superclass method.
 */
package com.zalbenix.text;

import com.zalbenix.css.ContentItem;
import com.zalbenix.utils.TextSegment;

import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Character iterator that re-reads its characters from a ContentItem
 * before each access.
 */
public class SourceCharacterIterator extends TextSegment {
    private ContentItem source;
    
    public SourceCharacterIterator (ContentItem item) {
	source = item;
	// Only count and array are refreshed later, so offset stays 0 and indexes always count from
	// the first of the item's chars.
	offset = 0;
    }

    /**
     * Replaces count with getLength and array with getChars on each call. Positions held by the
     * superclass, such as the current index, are not touched here, even when the length changes.
     */
    protected void refresh() {
	count = source.getLength();
	array = source.getChars();	
    }

    public int getGlyphCount() {
	refresh();
	return super.getGlyphCount();
    }

    public char charAtIndex(int i) {
	refresh();
	return super.charAtIndex(i);
    }

    public float measureRun (Graphics g, FontMetrics fm, int begin, int end) {
	refresh();
	return super.measureRun(g, fm, begin, end);
    }

    public void drawRun(Graphics g, int x, int y, float w, int i) {
	refresh();
	super.drawRun(g,x,y,w,i);
    }
    public String toString() {
	refresh();
	return super.toString();
    }

    public char first() {
	refresh();
	return super.first();
    }
    
    public char last() {
	refresh();
	return super.last();
    }
    
    public char current() {
	refresh();
	return super.current();
    }
    
    public char next() {
	refresh();
	return super.next();
    }
    
    public char previous() {
	refresh();
	return super.previous();
    }
    
    public char setIndex(int position) {
	refresh();
	return super.setIndex(position);
    }
    
    public int getBeginIndex() {
	refresh();
	return super.getBeginIndex();
    }
    
    public int getEndIndex() {
	refresh();
	return super.getEndIndex();
    }
    
    public int getIndex() {
	refresh();
	return super.getIndex();
    }


    
}
