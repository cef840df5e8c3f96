package com.zalbenix.xmleditor.model.actions;

/**
 * An action to paste the structure of the contents of the clipboard into
 * the selected element.
 *
 */
public class PasteStructureOnlyInElementAction extends PasteInElementAction
{
    
    public PasteStructureOnlyInElementAction ()
    {
	super ("pastestructureonlyinelement");
    } // constructor
    
    
    /**
     * Same target and offsets as pasting in the element, but only the structure of the fragment is
     * pasted.
     */
    protected boolean includesContent()
    {
	return false;
    } // includesContent


} // class PasteStructureOnlyInElementAction
