/*
 * Asks the user to type an HTTP address in an input dialog, for browsing or for saving, and stores
 * the normalised result in the URLPane. Both actions format the same prompt with the pane's
 * category, pass the typed text through fixUrl, and set it together with getMethod. Pressing
 * Cancel returns false and leaves the pane unchanged.
 */
package com.zalbenix.chooser;

import com.zalbenix.net.UrlUtils;
import com.zalbenix.share.url.URLPane;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.utils.debug.DebugLog;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

public class HttpChooser extends AbstractUrlHelper {

    String name;

    public HttpChooser(String category, ResourcesSource resources, PropertiesSource preferences) {
        super(category, resources, preferences);
        name = getResource("httphelper.name");
    }

    public String getName() {
        return name;
    }

    public boolean browseAction(URLPane c) throws IOException {
        String cat = getNiceTypeString(c.getCategory());

		String message = MessageFormat.format(getResource("httphelper.message"), 
                                               new Object[] {cat});

		// Browsing pre-fills the dialog with the pane's current system id; saving starts empty.
		String prevUrl = c.getSystemID();
		String val = (String) JOptionPane.showInputDialog(c.getComponent(), 
							message, 
							getResource("httphelper.title"),
							JOptionPane.QUESTION_MESSAGE, 
							null, //icon
							null, //values
							prevUrl);
		if (val==null) {
		    return false;
		} else {
		    c.setIDs(null, fixUrl(val), null, null, getMethod());
		    return true;
		}
    }

    public boolean saveAction(URLPane c) {
	try {
	    String val = (String) JOptionPane.showInputDialog(c.getComponent(), 
							      MessageFormat.format(getResource("httphelper.message"), new Object[] {getNiceTypeString(c.getCategory())}),
							      getResource("httphelper.title"),
							      JOptionPane.QUESTION_MESSAGE, 
							      null, //icon
							      null, //values
							      null);
	    
	    if (val==null) {
		return false;
	    } else {
		c.setIDs(null, fixUrl(val), null, null, getMethod());
		return true;
	    }

	} catch (Exception e) {
	    if (debug) {
		DebugLog.logException(e);
	    }
	}

	return false;
    }

    public String getButtonString() {
	return getResource("httphelper.browse");
    }

    private String fixUrl(String url) {
	System.err.println("fixUrl: "+url);
	if (!UrlUtils.isValidUrl(url)) {
	    url = "http://"+url;
	} else {
	    // Any protocol other than http/https is replaced by http.
	    try {
		URL u = new URL(url);
		if (!"http".equals(u.getProtocol()) && !"https".equals(u.getProtocol())) {
		    u = new URL("http", u.getHost(), u.getPort(), u.getFile());
		}
		url = u.toExternalForm();
	    } catch (MalformedURLException e) {
	    }
	}

	if (url.lastIndexOf("/")<url.indexOf("//")+2) {
	    url = url + "/";
	}

	System.err.println("  fixed : "+url);
	return url;
    }

    /**
     * Controls only whether exceptions caught in saveAction are logged.
     */
    boolean debug = false;

}
