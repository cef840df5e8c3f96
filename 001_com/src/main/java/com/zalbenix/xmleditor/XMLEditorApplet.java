/*
 * Hosts the XML editor in a browser applet and supplies the AppHost operations the editor calls
 * for its frame, size, menus, toolbars, exit and feature checks. init builds the shared editor and
 * keeps it. stop, called directly or through destroy, runs the editor's exit action at most once,
 * guarded by the stopped flag. exit hides the applet and asks the browser to show the vendor page.
 */
package com.zalbenix.xmleditor;

import com.zalbenix.ui.AppHost;
import com.zalbenix.ui.BaseApplet;

import java.applet.AppletContext;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;

public class XMLEditorApplet extends BaseApplet implements AppHost {
    private XMLEditor editor;
    private boolean stopped = false;
    public void init() {
	XMLEditor.bigInit(this);
    editor = XMLEditor.getInstance();
    }

    /**
     * Climbs the AWT parent chain to the nearest enclosing Frame and returns null when the applet
     * is not inside one.
     */
    public Frame getFrame() {
        Container c = getParent();
        while (c != null) {
            if (c instanceof Frame)
                return (Frame) c;
            c = c.getParent();

        }
        return null;
    }

    public void setSize(int width, int height) {
        // Applet sizing goes through resize.
        resize(new Dimension(width, height));
    }
    
    public void setJMenuBar(JMenuBar bar){
    	super.setJMenuBar(bar);
    }
    
    public void addJToolBar(JToolBar newToolBar, int position){
    	super.addJToolBar(newToolBar, position);
    }
    
    public void removeJToolBar(JToolBar tb){
    	super.removeJToolBar(tb);
    }
    
    public void destroy(){
    	System.err.println("XMLEditorApplet.destroy()");
    	stop();
    }
    
    public void start(){
    	System.err.println("XMLEditorApplet.start()");
    }
    public void stop(){
    	System.err.println("XMLEditorApplet.stop() running="+ !stopped);
    	// Guards against running the exit action twice when the browser calls stop and then
    	// destroy.
    	if (stopped) {
    	    return;
    	} else {
    	    stopped = true;
    	}
    	editor.performExitAction();
    }
    public void exit(int exitCode){
    	setVisible(false);
    	AppletContext ctx = getAppletContext();
    	// Without an applet context nothing is shown; a MalformedURLException is ignored.
    	if(ctx != null){
    		try {
				ctx.showStatus("Redirecting to vendor.example");
				URL url = new URL("http://www.vendor.example");
	    		ctx.showDocument(url);
	    	} catch (MalformedURLException e) {	
	    	}
    	}
    }
    /**
     * Returns true if the feature is supported
     */
    public boolean supports(String feature) {
    	// Five feature names return true; any other name, including null, returns false, because
    	// equals on the literal accepts a null argument.
    	if ("FEATURE_INTERACTIVE_LOST_CHANGES".equals(feature)) {		
    		return true;		
    	} else if ("FEATURE_RECENTLY_USED_ITEMS".equals(feature)) {
    		return true;
    	} else if ("FEATURE_SAVE_INI_FILE".equals(feature)) {
    		return true;
    	} else if ("FEATURE_SAVE_BOOKMARK_FILE".equals(feature)) {
    		return true;
    	} else if ("FEATURE_ALLOW_LOCAL_PLUGINS".equals(feature)) {
    		return true;
    	}
    	return false;
    }
}
