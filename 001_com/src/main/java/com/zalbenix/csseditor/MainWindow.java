package com.zalbenix.csseditor;

import com.zalbenix.ui.AppHost;
import com.zalbenix.ui.ToolBarFrame;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class MainWindow extends ToolBarFrame implements AppHost {
    /**
     * The frame never closes itself; the close request is sent to the editor's quit action
     * instead.
     */
    public MainWindow(){
        // Ensure that close is not performed and let
        // the window listener deal with it
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new AppCloser());
    }
    
    /**
     * Frame is us.
     * 
     * @return Us.
     */
    public Frame getFrame() {
        return this;
    }

    /**
     * Sets the size of the window. Calls super.setSize().
     * 
     * @param x Width
     * @param y Height
     */
    public void setSize(int x, int y){
        super.setSize( x, y );
    }

    protected class AppCloser extends WindowAdapter {
        public void windowClosing( WindowEvent event ){
	    // Uses the shared editor instance, so the window close button behaves exactly like the
	    // quit action.
	    CSSEditor.getInstance().quitAction.actionPerformed(null);
        }
    }

    /**
     * How to exit the CECSSEditor MainWindow.
     * Call System.exit().
     * 
     * @param exitCode the exit code for the JVM
     */
    public void exit(int exitCode) {
        // Terminates the whole JVM with the given code.
        System.exit( exitCode );
    }
    
    /**
     * A way of returning a parameter.
     * Unsupported in this case.
     *
     * @param p Name of the parameter
     * @return the given name itself
     */
    public String getParameter(String p) {
        // The name is echoed back: getParameter("x") returns "x".
        return p;
    }
    
    /**
     * A way of determining whether a feature is supported.
     * Unsupported in this case.
     *
     * @param p Name of the feature
     * @return false
     */
    public boolean supports(String p) {
        return false;
    }
}
