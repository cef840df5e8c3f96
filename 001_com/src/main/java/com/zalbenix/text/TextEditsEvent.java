/*
 * Multiple-event type that also exposes an enumeration of text edit infos and a settable undo
 * position.
 */
package com.zalbenix.text;

import com.zalbenix.share.event.XtendedMultipleEvent;

import java.util.Enumeration;

public interface TextEditsEvent extends XtendedMultipleEvent {
    public abstract void setUndoPos(int undoPos);
    public abstract Enumeration getTextEditInfos();
}
