/*
 * Runs the XML editor as a desktop window and implements AppHost for it. The constructor parses
 * the command-line arguments into a parameter table that getParameter reads, and prints usage and
 * exits on bad input. It then tries to register the editor as the About, Quit, Open Document and
 * Preferences handler through the MRJ utility class, loaded by reflection. Closing the window goes
 * through the editor's exit action rather than disposing the frame. supports enables two more
 * features than the applet host: output redirection and local saving.
 */
package com.zalbenix.xmleditor;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJOpenDocumentHandler;
import com.apple.mrj.MRJPrefsHandler;
import com.apple.mrj.MRJQuitHandler;
import com.zalbenix.ui.AppHost;
import com.zalbenix.ui.BaseFrame;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.swing.WindowConstants;

public class XMLEditorFrame extends BaseFrame implements AppHost {
	
	String[] arguments;
	Hashtable parameters;
	
	public XMLEditorFrame(String[] args) {
		super();
		// The default close does nothing, so AppCloser alone decides, through performExitAction,
		// whether the application exits.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new AppCloser());
		this.arguments = args;
		parameters = parseArguments(args);
		// printUsage ends with exit(0), so the constructor never goes on with a null table.
		if (parameters == null)
			printUsage();

		
		// Any Throwable is swallowed, so a failure at one step also skips the registrations after
		// it.
		try{
			XMLEditor app = XMLEditor.getInstance();
			 
			Class mrjUtils = Class.forName("com.apple.mrj.MRJApplicationUtils");
			 
			Method register = mrjUtils.getMethod("registerAboutHandler",
				new Class[]{MRJAboutHandler.class});
			// Each cast requires the XMLEditor instance to implement that handler interface.
			register.invoke(null, new Object[]{(MRJAboutHandler)app});
			 
			register = mrjUtils.getMethod("registerQuitHandler",
				new Class[]{MRJQuitHandler.class});
			register.invoke(null, new Object[]{(MRJQuitHandler)app});
			 
			register = mrjUtils.getMethod("registerOpenDocumentHandler",
				new Class[]{MRJOpenDocumentHandler.class});
			register.invoke(null, new Object[]{(MRJOpenDocumentHandler)app});
			 
			register = mrjUtils.getMethod("registerPrefsHandler",
				new Class[]{MRJPrefsHandler.class});
			register.invoke(null, new Object[]{(MRJPrefsHandler)app});
		}
		catch (Throwable e){
		}
		 
	}
	
	protected class AppCloser  extends WindowAdapter{
		public void windowClosing(WindowEvent event) {
			XMLEditor.getInstance().performExitAction();
		}
	}

	public Frame getFrame() {
		return this;
	}

	public void setSize(int width, int height) {
		super.setSize(width, height);
	}

	public void exit(int exitCode) {
		System.exit(exitCode);
	}

	public String getParameter(java.lang.String name) {
		// Returns null for an option that was not given.
		return (String) parameters.get(name);
	}

	/**
	 * For example, a single argument a.xml yields {file=a.xml}, while -dtd d.dtd -rootelement r
	 * yields {dtd=d.dtd, rootelement=r}.
	 */
	static Hashtable parseArguments(String[] args) {
		String[] shortOptions = {
			"dtd",
			"style",
			"file",
			"rootelement",
			"redirect-err",
			"ini",
		};

		Hashtable result = new Hashtable();
		boolean found = false;

		// A lone argument is always taken as the file, even when it starts with a dash.
		if (args.length == 1) {
			result.put("file", args[0]);
		} else {

			for (int i = 0; i < args.length; i++) {
				found = false;
				for (int j = 0;
					j < shortOptions.length && i < args.length;
					j++) {
					if (args[i].equals("-" + shortOptions[j])) {
						found = true;
						// Advances to the option's value; an option given as the last argument has
						// no value, so the parse fails.
						i++;
						if (i >= args.length)
							return null;
						result.put(shortOptions[j], args[i]);

						break;
					}
				}

				// Any token that is not a known option, including --help, fails the parse so that
				// usage is printed.
				if (!found) {
					if (args[i].equals("--help"))
						return null;
					return null;
				}
			}
		}
		// -file and -dtd cannot be given together
		if (result.containsKey("file") && result.containsKey("dtd"))
			return null;

		return result;
	}

	/**
	 * Exits with status 0 even after invalid arguments.
	 */
	void printUsage() {
		System
			.err
			.println(
				"usage: XMLEditor [-redirect-err file_name] [-file xml url|[-dtd dtd url [-rootelement rootelement_name]]] [-style style url] [-ini ini file url] ");
		System.err.println(
			"  If only one argument is given it is considered the xml url.");

		exit(0);
	}
	

    /**
     * Returns true if the feature is supported
     */
    public boolean supports(String feature) {
    	// Seven feature names return true and anything else returns false.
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
    	} else if ("FEATURE_ALLOW_REDIRECT_OUTPUT".equals(feature)) {
    		return true;
    	} else if ("FEATURE_LOCAL_SAVE".equals(feature)) {
    		return true;
    	}
    	return false;
    }
}
