package com.zalbenix.xmleditor.model.actions;

/**
 *  Pastes only the structure of the clipboard content after the
 *  selected element.
 *
 */
public class PasteStructureAfterElementAction extends PasteAfterElementAction {

    /**
     * This name must match the key EditorKitActions uses to enable and disable this action.
     */
    public PasteStructureAfterElementAction() {
        super("pastestructureonlyafterelement");
    }

    /**
     * @see com.zalbenix.xmleditor.model.actions.PasteAfterElementAction#includesContent()
     */
    protected boolean includesContent() {
        // structure
        return false;
    }

}
