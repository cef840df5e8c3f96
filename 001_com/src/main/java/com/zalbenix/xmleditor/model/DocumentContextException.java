package com.zalbenix.xmleditor.model;

/**
 * Exception used when a document context cannot be found
 */
public class DocumentContextException extends Exception
{
    /**
     * Carries the message given by callers such as DocumentContexts.getContext.
     */
    public DocumentContextException(String msg)
    {
        super(msg);
    }
}
