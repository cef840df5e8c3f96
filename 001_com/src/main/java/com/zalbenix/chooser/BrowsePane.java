/*
 * Load-side pane on HelperPane that checks entries and runs browsing through the currently
 * selected URLHelper. getPaneErrorHandler asks that helper whether the pane's data is valid for
 * loading, actionPerformed lets it browse on behalf of this pane, and resource keys take the
 * "loadpane" prefix.
 */
package com.zalbenix.chooser;

import com.zalbenix.share.url.PaneErrorHandler;
import com.zalbenix.share.url.URLHelper;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.GuiUtils;

import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JOptionPane;

/** 
 * Pane for choosing a resource to load through a list of URLHelpers. 
 */ 
public class BrowsePane extends HelperPane {
    public BrowsePane( ResourcesSource resources, String title, URLHelper[] helpers, String defaultAction, boolean readAccess ) { 
        super( resources, title, helpers, defaultAction, readAccess ); 
    } 

    protected PaneErrorHandler getPaneErrorHandler() { 
        HistoryInfo hi = getData();
        // When opt is set and both IDs are null, no helper is consulted and null is returned.
        if (opt && hi.getSystemID() == null && hi.getPublicID() == null)
               return null;

        System.err.println(getHelper());
        return getHelper().isValidForLoad(hi);
    } 

    public void actionPerformed( ActionEvent evt ) { 
        URLHelper helper = getHelper(); 
        // The button stays disabled while the helper browses; with no helper it is not re-enabled.
        browseButton.setEnabled( false ); 
        if (helper != null) { 
            try {
                setData(); 
                helper.browseAction( this );
            } catch ( IOException e ) { 
                GuiUtils.beep2();
                e.printStackTrace(); 
                JOptionPane.showMessageDialog( this, getResource( ".notfound" ) + " " + e.getMessage(), title, JOptionPane.ERROR_MESSAGE ); 
            } 
            browseButton.setEnabled( true );
        } else { 
            info = emptyHistory;
        } 
    } 

    protected String getResource( String res ) { 
        // For example ".notfound" reads the "loadpane.notfound" resource.
        return resources.getResourceAsString( "loadpane" + res ); 
    } 

    protected boolean isSavePane() { return false; } 
}
