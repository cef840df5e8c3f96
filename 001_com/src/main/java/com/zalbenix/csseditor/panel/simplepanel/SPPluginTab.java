/*
 * A plugin tab whose views come from the owner's getSPPluginViews; all other behaviour is
 * inherited from PluginTab.
 */
package com.zalbenix.csseditor.panel.simplepanel;

import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.utils.PluginViewLookup;

public class SPPluginTab extends PluginTab {

    public SPPluginTab(CSSEditor mediator, String propertyName) {
        super(mediator, propertyName);
    }

    protected PluginViewLookup getPluginViews() {
        return owner.getSPPluginViews();
    }
}
