/*
 * Finds the next occurrence of a plain string or a regular expression in a Swing Document by
 * copying its whole text into a CharArraySegment. Either method returns -1 or null on any
 * exception, after printing the exception to stderr.
 */
package com.zalbenix.utils;

import gnu.regexp.RE;
import gnu.regexp.REMatch;
import gnu.regexp.RESyntax;

import javax.swing.text.Document;

public class DocumentSearch {
    /**
     * Shared by every call; findNext is synchronised so that one call's pattern and source cannot
     * be replaced mid-search by another.
     */
    static StringSearcher searcher = new StringSearcher();
    
    public static synchronized int findNext(Document doc, String string,
	                           int start, int flags, boolean caseSensitive) {
    
        int r = -1;
        
        // For case-insensitive searches the pattern is lowercased before searchIgnoreCase is used.
        if(caseSensitive)
            searcher.setPattern(string);
        else
            searcher.setPattern(string.toLowerCase());
    
        CharArraySegment docText = new CharArraySegment();
        try {
            // start is an offset into this full copy of the document text.
            doc.getText(0, doc.getLength(), docText);
        
            searcher.setSource(docText);
        
            if(caseSensitive)
                r = searcher.search(start, flags);        
            else
                r = searcher.searchIgnoreCase(start, flags);
                
        }
        catch(Exception e) {
            System.err.println("findNext: "+e);
        }
        
        return r;
    }
    

    public static REMatch findRegExpNext(Document doc, String string, int start,
                                         RESyntax syntax, boolean caseSensitive) {
    
        REMatch m = null;
    
        CharArraySegment docText = new CharArraySegment();
        
        try {
            doc.getText(0, doc.getLength(), docText);
        
            int flags = 0;
            
            if(!caseSensitive)
                flags |= RE.REG_ICASE;
            
            // Compiled anew on each call; an invalid expression is caught below and yields null.
            RE r = new RE(string, flags, syntax);
        
            m = r.getMatch(docText, start);
        }
        catch(Exception e) {
            System.err.println("findRegExpNext: "+e);
        }
        
        return m;
    }
    
}
