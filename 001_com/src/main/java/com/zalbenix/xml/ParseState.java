package com.zalbenix.xml;

/**
 * This class represents the current state of the parser while parsing an XML document.
 */

public class ParseState
{
    /**
     * depth represents the current level of nesting when parsing an XML document
     */

    public int depth = 0;
    /**
     * parentIndex is an index into the parse stack indicating the nesting parent.
     */

    public int parentIndex = -1;

    /**
     * Base URI for current parser location
     */

    public String baseUri = null;

    /**
     * Indicates whether or not the current input source (if any) is still open
     */

    public boolean inputOpen = true;

    /**
     * true if document is being parsed in validating mode, false if in non-validating mode.
     */

    public boolean validating = true;
}
