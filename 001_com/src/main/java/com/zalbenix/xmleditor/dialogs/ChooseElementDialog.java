/*
 * Dialog built on ChooserHost: when an entity is applied, it asks the editor's dialog director to
 * select that element. It also keeps its help key bound across locale changes.
 */
package com.zalbenix.xmleditor.dialogs;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.EditAction;
import com.zalbenix.text.dialogs.ChooserHost;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.help.HelpFrame;

import java.awt.event.ActionListener;

/**
 *  Choose one of the found elements; the chosen element is selected in the editor.
 */
public class ChooseElementDialog extends ChooserHost {

	public ChooseElementDialog ( ResourcesSource resources, PropertiesSource settings )
	{	super( resources, settings );
	}	  

	public ChooseElementDialog ( ActionListener actionListener, ResourcesSource resources, PropertiesSource settings )
	{	super( actionListener,resources, settings );
	}	  

	/**
	*   Select the item for display.
	*/
	protected void applyForEntity( EditAction ea ) {
	    // Passes the chosen entry's element, index and position on to the dialog director of the
	    // single XMLEditor instance, which does the selecting.
	    XMLEditor.getInstance().getDialogDirector().selectElement(ea.getElement(), ea.getIndex(), ea.getPosition());   
	}
	 
	protected void setHelpInfo() {
        HelpFrame.getInstance().enableHelpKey(this,"choose.element");
	}

    protected void disableHelpInfo() {
        HelpFrame.getInstance().disableHelpKey(this);
	}

    /**
     *  Locale changed.
     */
    public void localeChanged(LocaleEvent ev) {
       // Help is unbound before the localized resources are reloaded and bound again afterwards,
       // so the help registration brackets the relabelling.
       disableHelpInfo();
       setLocalizedResources();
       setHelpInfo();
    }

}
