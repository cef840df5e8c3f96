package com.zalbenix.chooser;

/**
 * What the history tree asks of the dialog that holds it.
 */
public interface ChooserCallback {
    /** Loads the entry selected in the history tree into the dialog's panes. */
    public void confirm();

    /** Called on a double click on a single entry. */
    public void cancel();
}
