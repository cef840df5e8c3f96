package com.zalbenix.xmleditor.actions;

import java.awt.event.ActionEvent;

/**
 * Action for Invocation of no tags view
 */  
public class NoTagsViewAction extends DecoratingAction
{		
	public NoTagsViewAction()
	{
        // "notagsview" is the name ActionRegistry enables or disables per editor state.
        super("notagsview");
    }
	
	public void actionPerformed(ActionEvent evt)
	{        
        applyDecoration("views.deco.none");                
    }	
}
