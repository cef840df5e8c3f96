package com.zalbenix.sourceview;

import java.io.IOException;

public abstract interface TokenScanner
{
    public int getState();
    public void setRange(int startLine, int endLine, int totalLines)
	throws IOException;
    public int getStartOffset();
    /**
     * SourceView adds 1 to this value to get the position after the token.
     */
    public int getEndOffset();
    /** Get the integer representing current token. */
    public int getToken();
    /**
     * Advance to and scan for the next token.
     */
    public void advance();
}
