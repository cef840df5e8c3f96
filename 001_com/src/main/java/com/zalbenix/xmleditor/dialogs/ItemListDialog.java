/*
 * Element list dialog tied to the application's main frame and the shared resource manager,
 * showing the given vector of elements.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.text.dialogs.ElementListDialog;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.util.Vector;

public class ItemListDialog extends ElementListDialog {

	public ItemListDialog	( Vector elements)	
	{	super(  XMLEditor.getInstance().getFrame()
			, ResourceManager.getInstance()
			, elements);
	}	
}
