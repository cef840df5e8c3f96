package com.zalbenix.xmleditor.dialogs;

import java.util.Vector;

/**
 * RootElementDialog enables the user to choose one of a list of elements, introduced as possible
 * root elements.
 */
public class RootElementDialog extends ItemListDialog {

    protected String getDialogTitle() {
        // The title is read from the key "rootelement.dialog.title" through the inherited
        // resources field.
        return resources.getResourceAsString("rootelement.dialog.title");
    }

    /**
     * creates RootElementDialog for a Vector of Elements.
     */
    public RootElementDialog(Vector items) {
        // The items are passed to ItemListDialog unchanged.
        super(items);
    }


}
