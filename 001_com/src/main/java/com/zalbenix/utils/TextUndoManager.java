package com.zalbenix.utils;

/**
 * The undo manager of a text component, listening to its document's edits.
 */
public class TextUndoManager extends SignificantUndoManager {
}
