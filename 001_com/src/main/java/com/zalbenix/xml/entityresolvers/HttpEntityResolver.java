/*
 * Reads entities with HTTP GET and saves them with HTTP PUT over HttpConnection. resolveEntity
 * runs setupBase to fill the inherited host and login fields, then loops. Each pass opens a new
 * connection, with basic auth when a login is known, and a 401 shows the AuthenticationDialog, if
 * one is installed, and retries with the login entered there. HttpOutputSource is built for any
 * entity without checks and uploads the closed cache file to the resolved ID, using the same login
 * fields and dialog.
 */
package com.zalbenix.xml.entityresolvers;

import com.zalbenix.net.HttpConnection;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.url.OutputSource;
import com.zalbenix.share.url.URLEntityInfo;
import com.zalbenix.share.utils.Interruptable;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.AuthenticationDialog;
import com.zalbenix.utils.debug.DebugLog;

import java.awt.Frame;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class HttpEntityResolver extends AbstractUrlEntityResolver {

    protected Frame frame;
    protected ResourcesSource resources;
    protected HttpConnection connection;
    protected AuthenticationDialog authBox;

    protected boolean DEBUG = false;

    public HttpEntityResolver(String method) {
	super(method);
    }

    public void install(PropertiesSource prop, Frame ff,
			ResourcesSource res, Interruptable inter) {
	this.frame = ff;
	this.resources = res;
	// Without both a frame and resources no dialog is built, so a 401 is never retried.
	if (ff == null || res == null) return;
	authBox = new AuthenticationDialog(ff, res,
			  res.getResourceAsString("entitybroker.server"),
			  null, null, null);
    }

    public void deinstall() {
	connection = null;
	if (authBox != null) {
	    authBox.dispose();
	}
	authBox = null;
	frame = null;
	resources = null;
    }

    public boolean isProtocolHandled(String protocol) {
	return (protocol != null && ("http".equals(protocol) ||
				     "https".equals(protocol)));
    }

    public OutputSource getOutputSource(URLEntityInfo ei) {
	return new HttpOutputSource(ei);
    }

    public InputSource resolveEntity(String publicID, String systemID)
	    throws SAXException, IOException {
	String method = "GET";
	String sid = (systemID != null) ? systemID : publicID;
	// Built before setupBase, so an ID that is not a URL fails here with MalformedURLException
	// instead of returning null.
	URL url = new URL(sid);

	String uriPath = setupBase(sid);
	if (uriPath == null || host == null || host.equals("")) {
	    return null;
	}

	// The dialog opens with the login from the URI and the server name already filled in.
	if (authBox != null) {
	    authBox.setUsername(username);
	    authBox.setPassword(password);
	    authBox.setServer(host);
	}

	InputStream is = null;
	IOException readError = null;
	while (true) {
	    connection = new HttpConnection(url);

	    // Both values must be non-null, and basic auth is sent when at least one is non-blank, so
	    // a user name with an empty password still gets a header.
	    if (password != null && username != null) {
		if (!password.trim().equals("") ||
		    !username.trim().equals("")) {
		    connection.setBasicAuth("", username, password);
		}
	    }

	    connection.setFollowRedirects(true);
	    if (authBox != null) {
		connection.setAuthBox(authBox);
	    }

	    connection.setRequestMethod2(method);
	    connection.setUrl(uriPath);
	    connection.setHeader("Accept", "*/*");
	    connection.setHeader("Accept-Encoding", "identity");

	    String jversion = System.getProperty("java.version");
	    if (jversion != null && !jversion.equals(""))
		connection.setHeader("User-Agent",
		    "Morphon/2.0 " + "Java" + jversion);
	    else
		connection.setHeader("User-Agent",
		    "Morphon/2.0");

	    if (DEBUG) log ("HTTPEntityResolver going for: " + uriPath);
	    if (DEBUG) log ("connexion " + connection);

	    is = null;
	    readError = null;
	    // A failed read is kept here. The response code decides whether to retry, and a stream
	    // still null afterwards means the request failed.
	    try {
		is = connection.getInputStream();
	    } catch (IOException e) {
		readError = e;
	    }

	    int respcode = -1;  // buggy work around for jdk<1.4
	    try {
		respcode = connection.getResponseCode();
	    } catch (FileNotFoundException fnf) {
		// JDK 1.4 bug
		if (DEBUG) log("---- Work-around HTTP authentification "
			       + "jdk<1.4 bugs");
		// A FileNotFoundException counts as 401 only when the server sent a WWW-Authenticate
		// header; otherwise respcode stays -1 and the loop ends.
		if (connection.getHeaderField("WWW-Authenticate") != null) {
		    respcode = 401; // authentification required
		}
	    }

	    // Any code other than 401, redirects turned off, or no dialog ends the loop; only a 401
	    // with redirects on and a dialog asks the user and tries again.
	    if (respcode != 401 || !connection.isFollowRedirects() ||
		    authBox == null) break;
	    authBox.show();
	    authBox.dispose();
	    // Any result other than 1 is taken as a cancel and aborts the read.
	    if (authBox.getResult() != 1) {
		throw
		    new CancelException("User do not provide "
					+ "authenfication details");
	    }
	    username = authBox.getUsername();
	    password = authBox.getPassword();
	}

        // A read error is raised only now, after the response code has been checked, so a 401 can
        // still be retried first.
        if (is == null) {
	    if (readError != null) {
		throw readError;
	    }
	    log("Error in HTTPEntityResolver.resolveEntity: " +
	    "server returned empty body");
	    return null;
	}
	return new InputSource(is);
    }

    private static void log(String s) {
	DebugLog.logMessage(s);
    }

    /**
     * Sends the saved cache file as an HTTP PUT, with Content-Type text/xml, to the entity's
     * resolved ID, using the login fields last set by resolveEntity or by the dialog.
     */
    class HttpOutputSource extends AbstractFileOutputSource {

	public HttpOutputSource(URLEntityInfo ei) {
	    super(ei);
	}

	protected void flushit() throws IOException {
	    // Each pass rebuilds the request and reads the whole file again, so a retry after a 401
	    // resends the full body.
	    while (true) {
		String sid = ei.getResolvedID();
		URL url = new URL(sid);
		HttpConnection putConnection = new HttpConnection(url);

		putConnection.setFollowRedirects(true);
		putConnection.setRequestMethod2("PUT");

		putConnection.setHeader("Content-Type", "text/xml");

		                    // password set in resolveEntity
		if (password != null && username != null) {
		    if (!password.trim().equals("") ||
			!username.trim().equals("")) {
			putConnection.setBasicAuth("", username, password);
		    }
		}
		if (authBox != null) {
		    putConnection.setAuthBox(authBox);
		}

		String jversion = System.getProperty("java.version");
		if (jversion != null && !jversion.equals(""))
		    putConnection.setHeader("User-Agent", "Morphon " + jversion);
		else
		    putConnection.setHeader("User-Agent", "Morphon");

		PrintWriter writer = putConnection.getOutputWriter();

		FileReader reader = new FileReader(file);
		char data[] = new char[8192];
		int l = 0;
		while ((l = reader.read(data, 0, data.length)) >= 0) {
		    writer.write(data, 0, l);
		}
		reader.close();
		writer.close();

		int respcode = -1;
		try {
		    respcode = putConnection.getResponseCode();
		} catch (FileNotFoundException fnf) {
		    // JDK 1.4 bug
		    if (DEBUG) log ("---- Work-around HTTP authentification "
				    + "jdk<1.4 bugs");
		    if (putConnection.getHeaderField("WWW-Authenticate") != null) {
			respcode = 401; // authentification required
		    }
		}
		if (respcode != 401 || !putConnection.isFollowRedirects() ||
		    authBox == null) {
		    // Any response that is not retried and is 300 or above, or no response code at all,
		    // counts as a failed save; for example, 204 returns normally and 403 throws.
		    if (respcode >= 300 || respcode == -1) {
			throw
			    new IOException("Could not save because of HTTP "
					    + "status code: " + respcode);
		    }
		    return;
		}

		authBox.show();
		authBox.dispose();
		if (authBox.getResult() != 1) {
		    throw
			new CancelException("User do not provide"
					    + " authenfication details");
		}
		username = authBox.getUsername();
		password = authBox.getPassword();
	    }
	}
    }
}
