/*
 * Edits the catalog file list stored in the "xml.catalog.files" preference, which holds the whole
 * list as one string joined with ";". A subclass's buildPanel builds the panel on first use, and
 * the panel is then loaded from the preference. isDirty compares the list's joined form with the
 * stored string, commit writes that form back, and reset reloads the list. Each of these does
 * nothing while no panel exists.
 */
package com.zalbenix.configuration;

import com.zalbenix.dialogs.panels.CatalogsPanel;
import com.zalbenix.utils.FileUtils;

import javax.swing.JPanel;

public abstract class CatalogsConfigurationPage extends ConfigurationPage {

    protected CatalogsPanel listPanel;
    
    /** constructor */
    public CatalogsConfigurationPage(String key, ConfigurationContext prefs) {
        super(key, prefs);
    }
    
    /** override */
    public boolean fill() {
        return true;
    }
    
    /**
     * Must assign listPanel, because getPanel calls loadList on it right after this returns.
     */
    protected abstract void buildPanel();
    
    public JPanel getPanel() {
        if (listPanel == null) {
            buildPanel();
            loadList();
        }
        return listPanel;
    }

    public void freePanel() {
        listPanel = null;
    }    

    /**
     * Is the page dirty ?
     */
    public boolean isDirty() {
        if (listPanel == null)
            return false;
        String dataStr = FileUtils.joinPathWith(listPanel.getListData(), ";");
	String prefData = preferences.getPropertyValue("xml.catalog.files");            
        // With no stored value the page never reports changes; e.g. stored "a.xml;b.xml" and a
        // list of a.xml, b.xml, c.xml joins to a different string, so the page is dirty.
        return prefData != null && !dataStr.equals(prefData);
    }
    
    /**
     * commit the changes
     */
    public void commit() {
        if (listPanel == null)
            return;
        preferences.setProperty("xml.catalog.files", FileUtils.joinPathWith(listPanel.getListData(), ";"));        
    }
    
    /**
     * reset the page
     */
    public void reset() {
        if (listPanel == null)
            return;
        loadList();
    }
    
    private void loadList() {
        String tableStr = preferences.getPropertyValue("xml.catalog.files");
        listPanel.setListData(FileUtils.splitByDelimiter(tableStr, ";"));
    }
}
