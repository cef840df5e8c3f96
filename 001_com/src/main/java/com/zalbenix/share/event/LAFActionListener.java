package com.zalbenix.share.event;

/**
 * Each LAF action is bracketed by one beforeLAFAction call and one afterLAFAction call.
 */
public interface LAFActionListener {

    /** This method is called before a LAF action is performed. */
    public void beforeLAFAction();
    /** This method is called after a LAF action has been performed. */
    public void afterLAFAction();
}
