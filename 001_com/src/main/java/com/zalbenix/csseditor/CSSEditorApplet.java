package com.zalbenix.csseditor;

import com.zalbenix.ui.AppHost;
import com.zalbenix.ui.ToolBarApplet;

import java.applet.AppletContext;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;

/**
 * Loader class which can instansiate a CECSSEditor Swing object that
 * will be used in an applet.
 */
public class CSSEditorApplet extends ToolBarApplet implements AppHost {
    /**
     * Set in init() from the instance that bigInit() creates; null until init() has run.
     */
    private CSSEditor editor;

    /**
     * Initialise.
     */
    public void init() {
        // bigInit gets no command-line arguments here and receives this applet as its host.
        CSSEditor.bigInit(new String[0], this);
        // Get the instance created in bigInit()
        editor = CSSEditor.getInstance();
    }

    /**
     * Find a parent frame in the hierarchy and return that.
     * 
     * @return Us in a frame or null
     */
    public Frame getFrame() {
        // Walks up from the direct parent, so the applet itself is never returned; only an
        // enclosing Frame is, or null if there is none.
        for ( Container editorParent = getParent();
              editorParent != null;
              editorParent = editorParent.getParent() ) {
            if (editorParent instanceof Frame) {
                return  (Frame) editorParent;
            }
        }
        return  null;
    }

    /**
     * Sets the size of this component.
     * 
     * @param width  Width
     * @param height Height
     */
    public void setSize(int width, int height) {
        resize(new Dimension(width, height));
    }

    /**
     * Sets the menu bar of the applet.
     * 
     * @param menuBar The JMenuBar to set in the applet
     */
    public void setJMenuBar(JMenuBar menuBar) {
        super.setJMenuBar(menuBar);
    }

    /**
     * addJToolBar
     *
     * @param addition JToolBar
     * @param align int
     */
    public void addJToolBar( JToolBar addition, int align) {
	super.addJToolBar( addition, align );
    }

    /**
     * removeJToolBar
     *
     * @param addition JToolBar
     */
    public void removeJToolBar( JToolBar addition ) {
	super.removeJToolBar( addition );
    }

    /**
     * Destroy the applet
     */
    public void destroy() {
        System.err.println("SEEK AND DESTROY!!!");
    }

    /**
     * Stop the applet.
     */
    public void stop() {
        System.err.println("STOP!!!");
    }

    /**
     * Exit the CECSSEditor Editor.  Redirect to the vendor site.
     * 
     * @param status Not used.
     */
    public void exit(int status) {
	// The applet is hidden first. The redirect happens only when an applet context exists, and a
	// malformed URL is ignored, so exit never throws.
	setVisible( false );

	AppletContext ac = getAppletContext();
	if ( ac != null ) {
	    URL newURL;
	    try {
		ac.showStatus( "Redirecting to vendor.example" );
		newURL = new URL("http://www.vendor.example");
		ac.showDocument(newURL);
	    } catch (MalformedURLException urle) {
	    }
	}
    }

    /**
     * Whether a capability is supported.
     * 
     * @param capability Capability to check.
     * @return false
     */
    public boolean supports(String capability) {
        // No capability is reported as supported, whatever name is passed.
        return false;
    }
}
