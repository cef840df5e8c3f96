/*
 * Reads and writes entities over FTP with one FTPClient that stays connected between calls. Each
 * request runs setupBase on the ID, which fills the inherited host, username and password, and the
 * path it returns is what gets retrieved or stored. When the host differs from the connected one,
 * the session is dropped and reopened. A rejected login shows an error and then a LoginDialog,
 * repeating until the login succeeds or the user cancels. Saving goes through FtpOutputSource,
 * which uploads the closed cache file using the same connect and login steps.
 */
package com.zalbenix.xml.entityresolvers;

import com.zalbenix.net.UrlUtils;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.share.url.OutputSource;
import com.zalbenix.share.url.URLEntityInfo;
import com.zalbenix.share.utils.Interruptable;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.ui.LoginDialog;
import com.oroinc.net.ftp.FTPClient;
import com.oroinc.net.ftp.FTPReply;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.JOptionPane;

import org.xml.sax.InputSource;

/**
 * EntityResolver to assist resolution of ftp entities.
 */
public class FtpEntityResolver extends AbstractUrlEntityResolver {

    /**
     * Same key that resolveEntity and flushit pass to Integer.getInteger; when the property is
     * unset, no timeout is set.
     */
    public final static String lunaSoTimeout = "com.zalbenix.net.ftp.SoTimeout";


    protected FTPClient ftp;
    protected Frame frame;

    protected boolean DEBUG = false;
    protected ResourcesSource res = null;
    protected PropertiesSource prop = null;

    /**
     * Both fields hold the last request's values. FtpOutputSource sets filePath, with the host and
     * login, again from its own entity when it is flushed.
     */
    private String systemID;
    private String filePath;
    /**
     * Host of the open session, compared with host to decide whether the connection can be reused.
     */
    private String connectedHost;

    public FtpEntityResolver(String method) {
	super(method);
	ftp = new FTPClient();
    }

    public void install(PropertiesSource prop, Frame ff,
			ResourcesSource res, Interruptable inter) {
	this.prop = prop;
	this.frame = ff;
	this.res = res;
    }

    public void deinstall() {
	if (ftp.isConnected()) {
	    try {
		ftp.logout();
	    } catch (Exception e) {}
	    try {
		ftp.disconnect();
	    } catch (Exception e) {}
	}
	frame = null;
	res = null;
    }

    public boolean isProtocolHandled(String protocol) {
	return (protocol != null && protocol.equals("ftp"));
    }

    public OutputSource getOutputSource(URLEntityInfo ei) {
	systemID = ei.getResolvedID();
	filePath = setupBase(systemID);

	if (filePath == null || host == null || host.equals("")) {
	    return null;
	}
	return new FtpOutputSource(ei);
    }


    /**
     * This method is the central method. First of all it receives
     * a publicID or a systemID and tries to open an InputStream
     * based on the protocol and path part of the URI.
     *
     */
    public InputSource resolveEntity(String publicID, String sid) {
	// The public ID stands in when no system ID is given, and is then parsed as a URI like any
	// system ID.
	systemID = (sid != null) ? sid : publicID;

	debugLog("FTPEntityResolver.GetInputStream:," + publicID + ", " +
		 UrlUtils.maskPassword(sid));
	filePath = setupBase(systemID);

	if (filePath == null || host == null || host.equals("")) {
	    return null;
	}

	try {
	    // The one client serves a single host at a time, so a request for another host closes the
	    // current session first.
	    if (ftp.isConnected() && !host.equals(connectedHost)) {
		ftp.disconnect();
	    }
	    if (!ftp.isConnected()) {
		ftp.connect(host);
		connectedHost = host;

		Integer to =
		    Integer.getInteger("com.zalbenix.net.ftp.SoTimeout");
		debugLog("TIMEOUT IS : " + to);
		if (to != null) {
		    try {
			ftp.setSoTimeout(to.intValue());
		    } catch (Exception e) {
			e.printStackTrace();
		    }
		}
		ftp.login(username, password);
		int reply = ftp.getReplyCode();
		// Each rejected login disconnects, shows the error, and asks again with the last values
		// filled in. Cancelling throws CancelException, which is unchecked because this method
		// declares no exceptions, and the catch below lets it through.
		while (!FTPReply.isPositiveCompletion(reply)) {
		    ftp.disconnect();

		    JOptionPane.showMessageDialog(frame,
			res.getResourceAsString("ftpfilebrowser.wrong.login"));

		    LoginDialog loginDialog =
			new LoginDialog(frame, res, "ftpupload.title.login", host);

		    loginDialog.setUsername(username);
		    loginDialog.setPassword(password);
		    loginDialog.show();
		    if (!loginDialog.isConfirmed()) {
			throw
			    new CancelException("User cancel when choosing" +
						" FTP login");
		    }
		    username = loginDialog.getUsername();
		    password = loginDialog.getPassword();
		    ftp.connect(host);
		    ftp.login(username, password);
		    reply = ftp.getReplyCode();
		}
	    }
	    // Passive mode is set on every request, not only on connect, and stays off when no
	    // properties were installed.
	    boolean passive = (prop != null) ?
		    prop.getPropertyAsBoolean("entitybroker.ftp.passive")
		    : false;
		// false by default

	    if (passive) {
		ftp.enterLocalPassiveMode();
	    }
	    debugLog("BEFORE RETRIEVE ");
	    debugLog(" FILE = " + filePath);
	    InputStream is = null;
	    byte[] datas = null;

	    is = ftp.retrieveFileStream(filePath);
	    debugLog (" GOT ISTREAM");
	    // The IOException rethrown here ends in the outer catch, so the caller sees null.
	    try {
		datas = retrieveDataAsBytes(is);
	    } catch (IOException ioe) {
		// The transfer cannot be completed, so the session is dropped and the next call reconnects.
		try {
		    is.close();
		} catch (IOException x) {}
		ftp.disconnect();
		throw ioe;
	    }
	    debugLog(" GOT DATAS");
	    is.close();
	    debugLog(" CLOSED ISTREAM");

		// The server's final reply must confirm the transfer; otherwise the session is closed and
		// null is returned.
		if (!ftp.completePendingCommand()) {
		    debugLog("PENDING ERROR");
		    ftp.logout();
		    ftp.disconnect();
		    debugLog("ERRRROOOOOORRRR");
		    return null;
		}

		debugLog("PENDING OK");
		InputSource source = new InputSource(new
						     ByteArrayInputStream(datas != null ? datas : new byte[0]));
		debugLog("GOT THE InputSource");
		return source;
	} catch (CancelException ce) {
	    throw ce;
	} catch (Exception e) {
	    if (DEBUG) debugLog("Exception in resolveEntity:" + e.toString());
	    return null;
	}
    }


    /**
     * Reads byte by byte into a buffer that grows 100000 bytes at a time. It returns null for an
     * empty stream, the buffer itself when that buffer is exactly full, and a trimmed copy
     * otherwise.
     */
    protected byte[] retrieveDataAsBytes(InputStream fdis) throws IOException {
		//beware of empty bytes that are added at the end of file
	int d;
	byte[] content = new byte[100000];
	int sz = content.length;
	int i = 0;
	try {
	    while ((d = fdis.read()) != -1) {
		// sz counts free slots. After 100000 bytes it is 0, so the next byte drives it to -1; the
		// buffer then becomes 200000 long, and sz becomes 99999, the slots left after this byte.
		if (--sz < 0) {
		    byte[] t = new byte[i + 100000];
		    sz = t.length - i - 1;
		    System.arraycopy(content, 0, t, 0, i);
		    content = t;
		}
		content[i++] = (byte)d;
	    }
	} catch (IOException e) {
	    e.printStackTrace();
	    throw
		new IOException("Problems encountered while reading " +
				"file from Server");
	}
	// For example, 250 bytes give a 250-byte copy, while exactly 100000 bytes give the original
	// buffer with no copy.
	if (d == -1 && i == 0) { // empty file
	    return null;
	} else if (i == content.length) { // Buffer fits, return it directly
	    return content;
	} else { // Otherwise return the part of buffer that is not null
	    byte[] output = new byte[i];
	    System.arraycopy(content, 0, output, 0, i);
	    return output;
	}
    }

    public void debugLog(String log) {
	if (DEBUG)
	    System.out.println(log);
    }


    public String getHost() {
	return host;
    }

    public String getUsername() {
	return username;
    }

    public String getPassword() {
	return password;
    }

    public String getSystemID() {
	return systemID;
    }

    /**
     * Uploads the saved cache file to the entity's resolved FTP location. It shares the outer
     * resolver's client, host and login fields, so a login entered here also serves later reads.
     */
    class FtpOutputSource extends AbstractFileOutputSource {

	public FtpOutputSource(URLEntityInfo ei) {
	    super(ei);
	}
	protected void flushit() throws IOException {
	    FileInputStream fis = null;
	    try {
		// Parsing the entity's own resolved ID again resets host, login and path, since another
		// request may have changed them after getOutputSource.
		filePath = setupBase(ei.getResolvedID());
		if (ftp.isConnected() && !host.equals(connectedHost)) {
		    ftp.disconnect();
		}
		if (!ftp.isConnected()) {
		    ftp.connect(host);
		    connectedHost = host;
		    Integer to =
			Integer.getInteger("com.zalbenix.net.ftp.SoTimeout");
		    debugLog("TIMEOUT IS : " + to);
		    if (to != null) {
			try {
			    ftp.setSoTimeout(to.intValue());
			} catch (Exception e) {
			}
		    }
		    ftp.login(username, password);
		    int reply = ftp.getReplyCode();
		    while (!FTPReply.isPositiveCompletion(reply)) {
			ftp.disconnect();
			JOptionPane.showMessageDialog(frame,
				      res.getResourceAsString(
				      "ftpfilebrowser.wrong.login"));

			LoginDialog loginDialog = new LoginDialog(frame, res,
					    "ftpupload.title.login", host);

			loginDialog.setUsername(username);
			loginDialog.setPassword(password);
			loginDialog.show();
			if (!loginDialog.isConfirmed()) {
			    throw
				new CancelException("User canceled ftp upload");
			}
			username = loginDialog.getUsername();
			password = loginDialog.getPassword();
			ftp.connect(host);
			ftp.login(username, password);
			reply = ftp.getReplyCode();
		    }
		}
		boolean passive = (prop != null) ?
			prop.getPropertyAsBoolean("entitybroker.ftp.passive")
			: false;
			    // false by default
		if (passive) {
		    ftp.enterLocalPassiveMode();
		}

		fis = new FileInputStream(file);
		boolean stored;
		try {
		    stored = ftp.storeFile(filePath, fis);
		} finally {
		    fis.close();
		}
		// storeFile reports failure by returning false, so the server's reply text is turned into
		// an IOException here.
		if (!stored) {
		    throw new IOException("FTP upload failed: " + ftp.getReplyString());
		}

	    } catch (Exception e) {
		if (DEBUG) debugLog("Exception in resolveEntity:" + e.toString());
		// IOException and CancelException pass through as they are; anything else is wrapped in an
		// IOException, which close() then throws.
		if (e instanceof IOException) throw (IOException)e;
		if (e instanceof CancelException) throw (CancelException)e;
		throw
		    new IOException("Exception in FTPEntityResolver: " +
				    e.getMessage());
	    }
	}
    }
}
