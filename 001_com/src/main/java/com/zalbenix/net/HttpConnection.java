package com.zalbenix.net;

import com.zalbenix.ui.BasicAuthDialog;
import com.zalbenix.utils.Base64Codec;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Wraps one HttpURLConnection created lazily by getConnection; setUrl drops it so the next call
 * opens a new one.
 */
public class HttpConnection {

	URL url;
	BasicAuthDialog authBox;
	HttpURLConnection connection;
	String realm;
	String authValue;

	boolean followRedirects = true;

	public String toString() {
		return
			"HTTPConnection :\n"+
			"[url]"+url.toString()+"\n"+
			"[realm]"+realm+"\n"+
			"[authval]"+(authValue!=null ? "<set>" : null)+"\n"+
			"[authbox]"+authBox+"\n";

	}


	protected boolean debug = false;

	public HttpConnection(URL url) {
		this.url = url;
	}

  /**
   *	Set a BasicAuthDialog to get the authentification parameters.
   *
   *@param auth the BasicAuthDialog
   */

	public void setAuthBox(BasicAuthDialog auth) {
		this.authBox = auth;
	}


	/**
	 *	Set the followRedirects attribute, applied as the instanceFollowRedirects
	 *	flag of the HttpURLConnection
	 *
	 *@param b the new value
	 */
	public void setFollowRedirects(boolean b) {
		followRedirects = b;
		// With no connection yet, getConnection applies the flag when it creates one.
		if (connection!=null)
		connection.setInstanceFollowRedirects(followRedirects);
	}


	/**
	 *	return the followRedirects attribute
	 *
	 *@return boolean the followRedirects attribute
	 */
	public boolean isFollowRedirects() {
		return followRedirects;
	}


	/**
	 *	Set a header of the request.
	 *
	 *@param key the key corresponding to the parameter
	 *@param value the value of the parameter
	 */
	public void setHeader(String key, String value) {
			HttpURLConnection conn = null;
			// Creates the connection if needed. Request properties can only be set before
			// connecting; the resulting exception, like any other here, is swallowed.
			try {
				conn = getConnection();
				conn.setRequestProperty(key, value);
			} catch (Exception e) {
			}
		}


	/**
	 *	Gets the header of the HTTP response
	 *
	 *@param headerFieldName the name of the field requested
	 *@return the value of the field, or null if no HttpURLConnection has been created
	 */
	public String getHeaderField(String headerFieldName) {
		String result  = null;
		if (connection!=null)
			result = connection.getHeaderField(headerFieldName);
		return result;
	}


	public void setUrl(String newUrl) {
		try {
	 		if (url!=null)
	 			url = new URL (url.getProtocol(), url.getHost(), url.getPort(), newUrl);
	 		else
	 			url = new URL(newUrl);
			// Cleared before setHeader, so the stored Authorization value lands on the new
			// connection.
			connection = null;
			if (authValue!=null) {
				setHeader("Authorization",authValue);
			}
	 	} catch (Exception e) {
	 		throw new IllegalArgumentException(e);
	 	}
	}


  /**
   *	Add basic authentification to the connection.
   *
	 *@param realm the realm for which this password is valid
   *@param user name of the user
   *@param password the password
   *
	 */

	public void setBasicAuth( String realm, String user, String password ) {
			this.realm = realm;
			// The header value is "Basic " plus the encoded "user:password"; it is also kept for
			// reuse by setUrl.
			String encoding = Base64Codec.encode(user+":"+password);
			authValue = "Basic "+encoding;
			setHeader("Authorization",authValue);
	}

	/**
	 *	Gets the input stream (shortcut !)
	 *
	 *@return InputStream result
	 *@exception IOException propagated exception
	 */
	public InputStream getInputStream() throws IOException {

		InputStream in = null;
		String user = null;
		if (debug) System.err.println("getInputStream1: "+connection+" : "+user);

		HttpURLConnection conn = getConnection();
		if (debug) System.err.println("CONN : "+conn);
		try {


			in = conn.getInputStream();

		} catch (FileNotFoundException e) {
			// no input stream for this

		}

		// HttpURLConnection reports statuses such as 404 as FileNotFoundException; that is
		// replaced by one naming the URL, and other IOExceptions pass through.
		if (in==null) {
			if (debug) System.err.println("Throwing..");
			throw new FileNotFoundException("Could not get "+url);
		}
		return in;
	}
	/**
	 *	Get the corresponding Writer
	 *
	 *@return the Writer for the URLconnection
	 *@exception IOException Description of Exception
	 */
	public PrintWriter getOutputWriter() throws IOException {
		URLConnection conn = getConnection();
		// These must precede connecting; on a connection already used, setDoOutput throws
		// IllegalStateException.
		conn.setDoInput(true);
		conn.setDoOutput( true );
		conn.setUseCaches( false );
		PrintWriter out = new PrintWriter( conn.getOutputStream() );
		return out;

	}
	/**
	 *	Get the corresponding Writer, writing in the given encoding
	 *
	 *@param encoding the name of the encoding
	 *@return the Writer for the URLconnection
	 *@exception IOException Description of Exception
	 */
	public PrintWriter getOutputWriter(String encoding) throws IOException {
		URLConnection conn = getConnection();
		conn.setDoInput(true);
		conn.setDoOutput( true );
		conn.setUseCaches( false );
		return new PrintWriter( new OutputStreamWriter( conn.getOutputStream(), encoding ) );
	}
	protected HttpURLConnection getConnection() throws IOException
	{
			if (connection==null) {
				connection = (HttpURLConnection) url.openConnection();
				// Caching is off for every connection this class opens.
				connection.setUseCaches( false );
				connection.setInstanceFollowRedirects(followRedirects);
			}
		return connection;
	}


	/**
	 *	Gets the response code (200 or 404)
	 *
	 *@return the code of the response, -1 if no connection has been created
	 *@exception IOException propagated exception
	 */
	public int getResponseCode() throws IOException {
		// Does not create a connection; on an existing unsent one, asking for the code sends the
		// request.
		if (connection!=null)
			return connection.getResponseCode();
		else
			return -1;
	}


	/**
	 *	Gets the response corresponding to the HTTP code (e.g. "OK")
	 *
	 *@return the response corresponding to the response code
	 *@exception IOException propagated exception
	 */
	public String getResponseMessage() throws IOException {
		if (connection!=null)
			return connection.getResponseMessage();
		else
			return null;
	}

	/**
	 *	Sets the request method (e.g. "POST")
	 *
	 *@param method the method name
	 *@exception ProtocolException propagated exception
	 */

	public void setRequestMethod2(String method) throws ProtocolException {
		HttpURLConnection conn = null;
			try {
				// Protocol errors, such as an unsupported method name, are rethrown; other errors are printed.
				conn = getConnection();
				conn.setRequestMethod(method);
			} catch (ProtocolException e) {
				throw e;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	/**
	 *	gets the port of the connection's URL, -1 if no connection has been created
	 *
	 *@return the port
     */

	public int getPort2 () {
		if (connection!=null)
			return connection.getURL().getPort();
		else
			return -1;
	}

	/**
	 *	gets the host of the connection's URL, null if no connection has been created
     */

	public String getHost3() {
		if (connection!=null)
			return connection.getURL().getHost();
		else
			return null;
	}
}
