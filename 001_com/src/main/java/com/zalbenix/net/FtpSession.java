package com.zalbenix.net;

import com.zalbenix.utils.TokenList;
import com.zalbenix.utils.debug.DebugLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;

/**
 * Base class for ftp clients, supporting PASV and ACTIVE connection modes.
 * <p>
 * Uses java native ServerSocket and Sockets, plus the BufferedReader,
 * BufferedWriter and PrintWriter interfaces to implement a basic ftp client.
 */
public class FtpSession	{

	/**
	 * The current directory for the connection as it is known.
	 */

	protected String currentDirectory = null;

	/**
	 * The user for the connection as it is known.
	 */

	protected String user = null;

	/**
	 * The password for the connection as it is known.
	 */

	protected String password = null;

	/**
	 * The server socket for the data connection.
	 */

	protected ServerSocket dataServerSocket = null;

	/**
	 * The socket for the control connection.
	 */

	protected Socket controlSocket = null;

	/**
	 * The socket for the data connection.
	 */

	protected Socket dataSocket = null;

	/**
	 * The host for the connection as it is known.
	 */

	protected String host = null;

	/**
	 * The last response from the server we stored.
	 */

	protected String lastResponse = null;

	/**
	 * The BufferedReader for the control connection
	 */

	protected BufferedReader reader = null;

	/**
	 * The BufferedWriter for the control connection
	 */

	protected BufferedWriter writer = null;

	/**
	 * The PrintWriter for the control connection
	 */

	protected PrintWriter printer = null;

	/**
	 * Indicates whether this connection is connected to a server or not.
	 */

	protected boolean connected = false;

	/**
	 * Indicates whether PASV or ACTIVE mode is set.
	 */

	protected boolean passive = false;

	/**
	 * Transfer type, "I" = Image = binary mode (DEFAULT) or
	 * "A" ASCII (i.e. line separators converted to / from CR/LF pairs)
	 */

	protected String transferType =  "I";

	protected static final int DEBUG_LEVEL = DebugLog.registerSource("FTPSession",0);

	/**
	 * The default constructor creates an ACTIVE mode connection.
	 * Binary transfer (IMAGE) type is used.
	 */

	public FtpSession()	{

		this(null, null, null, false);

	}

	/**
	 * Constructor for FTPSession.
	 * Binary transfer (IMAGE) type is used.
	 */

	public FtpSession(String host, String user, String password, boolean passive) {

		this(host, user, password, passive, "I");

	}

	/**
	 * Constructor for FTPSession
	 */

	public FtpSession(String host, String user, String password, boolean passive, String transferType) {

		this.host	  = host;
		this.user	  = user;
		this.password = password;
		this.passive  = passive;

		if( !transferType.equals("I") && !transferType.equals("A") )
			throw new RuntimeException("Illegal parameter for transferType");

		this.transferType = transferType;
	}

	/**
	 * Connects to the passed host.
	 *
	 */

	protected void connect(String host, int port) throws IOException {

		// Same monitor as login, disconnect, changeDirectory and printWorkingDirectory, so
		// commands and replies from different threads do not interleave on the control connection.
		synchronized(this) {

            // Open the control connection

			try {

    			controlSocket = openSocket(host, port);

			}	catch (Exception e)	{

                // Any failure is reported as an IOException naming only the host; the cause is not
                // kept.
                throw new IOException(new StringBuffer("Unable to connect to host:\n").append(host).toString());

            }

            // Initialize the reader, writer and printer

            try {
            reader  = new BufferedReader( new InputStreamReader(controlSocket.getInputStream()) );
            writer  = new BufferedWriter( new OutputStreamWriter(controlSocket.getOutputStream()) );
            printer = new PrintWriter(writer);

            // Store last reply and check its code

			lastResponse = readReply();

            // The greeting must be a 2xx reply such as 220; anything else throws here and
            // connected stays false.
            checkReply(lastResponse,'2');

            } catch (IOException e) {
                try { controlSocket.close(); } catch (IOException ce) { }
                throw e;
            }

            // Indicate that we're connected

            connected = true;

		}

	}

	/**
	 * Reconnects to the same host
	 */

	public void reconnect() throws IOException {

		// Nothing is closed first; login opens a new control connection only when connected is
		// false.
		login(user, password);

	}

	/**
	 * Logs on with the given user and password
	 */

	public void login(String user, String password) throws IOException {

		synchronized(this) {

			this.user      = user;
			this.password  = password;

			// The control port is fixed at 21.
			if( !connected )
				connect(host, 21);

            // Log in

			lastResponse = sendCommand(new StringBuffer("USER ").append(user).toString());

            // USER must be answered with 3xx (331, password required), or with 2xx (230) when no
            // password is needed, in which case PASS is not sent.
            if( lastResponse.charAt(0) != '2' ) {
            checkReply(lastResponse,'3');

            lastResponse = sendCommand(new StringBuffer("PASS ").append(password).toString());

            checkReply(lastResponse,'2');
            }

            // Store the current directory

			currentDirectory = printWorkingDirectory();

		}

	}


	/**
	 * Logs out and disconnects from the current host
	 */

	public void disconnect() throws IOException {

		synchronized(this) {

            // Send QUIT command

			try {
				sendCommand("QUIT");
			} catch (IOException e) { e.printStackTrace(); }

            try {

            // Close the data connection, if necessary

    		    if( dataSocket != null ) {		// passive
    				dataSocket.close();
        		}

                    // Close the data socket, if necessary

    	        if( dataServerSocket != null ) { // active
    		    	dataServerSocket.close();
                }

            // Close down the control connection

		        printer.flush();
        		printer.close();
        		writer.close();
        		reader.close();

                // Shut down the control connection to the server

        		controlSocket.close();

            } catch (IOException e) { e.printStackTrace(); }

	        // Reset even when a close above threw, because that catch only prints.
	        connected = false;

	    }

	}

	/**
	 * Checks that the given response matches the requested code.
	 * Throws an IOException is not satisfied.
	 */
	protected void checkReply(String reply,char requested) throws IOException {

        // Only the first digit is compared, so '2' accepts 200 to 299; readReply guarantees at
        // least three characters.
        if ( reply.charAt(0) != requested ) {

            throw new IOException(reply);

        }
	}

	/**
	 * Sends a command to the server.
	 * This method returns the response to the send command.
	 *
     * @param command FTP command to be sent
	 *
	 * @return java.lang.String containing the response that the server gives
     * on completion of the command.
     * @see #readReply
	 */

	protected String sendCommand(String command) throws IOException {

        // FTP command lines end in CR LF on every platform, so the terminator is written
        // explicitly.
        printer.print(new StringBuffer(command).append("\r\n").toString());
        printer.flush();

        return readReply();

	}

	/**
	 * Reads lines from the server until the last line of the reply,
	 * skipping continuation lines of a multi-line response.
	 * The <code>lastResponse</code> field is used to store the last
	 * complete response.
	 * @see #sendCommand
	 */

	protected String readReply() throws IOException {

		// A multi-line reply such as "230-Welcome" ... "230 Done" is skipped up to its last line,
		// the first later line that starts with the same code and a space or is the code alone.
		String code = null;
		do {

        	lastResponse = reader.readLine();

        	if( lastResponse==null )
        		throw new IOException("Bad (null) response from server");
        	if( code!=null )
        		continue;
        	// Together with the length check below, this keeps charAt(3) in range.
        	if( lastResponse.length() < 3 )
        		throw new IOException("Bad (short) response from server: '" + lastResponse + "'");
        	if( (lastResponse.length()!=3)&&(lastResponse.charAt(3)=='-') )
        		code = lastResponse.substring(0,3);
        	else
        		break;

  		} while( !lastResponse.startsWith(code+" ") && !lastResponse.equals(code) );

		return lastResponse;

	}

	/**
	 * Establishes a connection to the server at the given port
	 */

	private Socket openSocket(String host, int port) throws IOException	{

        int timeout = 0;

        try {

            // Socket timeout in milliseconds from this system property; unset or unparseable gives
            // 0.
            timeout = (int)Integer.getInteger("com.zalbenix.net.ftp.SoTimeout",new Integer(0));

		} catch( Exception e) {  }

		return UrlUtils.openSocket(host,port,timeout);

	}


	/**
	 * Gets the data connection.
	 *
	 * In PASV mode, this method returns the already opened data
	 * socket, or opens one to the port the server announces.
	 *
	 * In ACTIVE mode, this method waits for the server to connect
	 * back, and returns the newly opened socket connection.
	 *
     * @return java.net.Socket, the Socket connected to the server.
	 * @exception IOException thrown if any I/O error occurs.
	 */

	protected Socket getDataSocket() throws IOException {

		// A socket opened by prepareDataChannel is reused; otherwise a new PASV exchange opens
		// one.
		if (passive)	{

			if( dataSocket==null)
				return enterPassiveMode();
            else
		    	return dataSocket;

		}

        // Active mode blocks in accept until the server connects, so sendPort must have run first.
        return acceptDataConnection();

	}

	/**
	 * Prepares data channel.
	 *
	 * When in active mode, sends a PORT command to ask the server to
	 * try and connect back on the given channel. Else, it initiates
	 * a PASV connection to an open port at the server location.
	 *
	 */

	protected void prepareDataChannel() throws IOException {

		// Prepare server data connection

        if( passive ) {

	        // PASV mode

    		dataSocket = enterPassiveMode();

        } else {

	        // PORT mode

        	sendPort();

		}

	}

	/**
	 * Sends a PORT command to notify the server that we are ready for the
	 * connection at the server's port.
	 *
	 */

	protected void sendPort() throws IOException {

		// Create server socket, with backlog of 1

        dataServerSocket = new ServerSocket(0, 1);

		// Send a PORT command
		int localDataPort = dataServerSocket.getLocalPort();

		lastResponse = sendCommand(new StringBuffer("PORT ")
            .append(controlSocket.getLocalAddress().getHostAddress().replace('.', ',')).append(",")		// Local address
            .append(localDataPort>>8).append(",")		// Port Hi byte
            .append( localDataPort & 0x00ff ).toString()); // Port Lo byte

		checkReply(lastResponse,'2');

	}

	/**
	 * Wait until a connection is established at the passed local server port.
	 * Callback method, when in active mode, this method will block
	 * until the remote server connects.
	 */

	protected Socket acceptDataConnection() throws IOException {

        if( dataServerSocket == null ) {

            throw new IOException(" client not listening on any socket. ABORT.");

        }

        // Return when socket is created

        Socket sock = dataServerSocket.accept();

        // The listener serves one connection, so each active transfer needs a new sendPort;
        // nulling it makes a second accept throw above.
        dataServerSocket.close();
        dataServerSocket = null;

		return sock;

	}

	/**
	 * Establishes a connection to the server for data transfer.
	 *
     * @return java.net.Socket connected to the host of the control connection,
     * at the port announced by the server in its PASV reply
	 */

	protected Socket enterPassiveMode()	throws IOException {

		String host = null;
		int    port = -1;

		String[] address = new String[6];

		Enumeration e;

		// Initiate the connection

		lastResponse = sendCommand("PASV");

		checkReply(lastResponse,'2');

		e = new TokenList(lastResponse,",").elements2();

        // We now have six string tokens. The first four
		// represent the IP address, and the last two the port
		// The last token has one char ")" appended.
        // Put the six tokens into the address array for parsing

		int count = 0;

		while(e.hasMoreElements()) {

		    String current = (String)e.nextElement();

			// More than six tokens means a malformed reply.
			if( count >= address.length )
				throw new IOException(new StringBuffer("Badly formed response from server: \n").append(lastResponse).toString());

			// The last field may carry ")" or ")."; the first keeps only the text after "(".
			if( current.endsWith( ").") )
				address[count++] = current.substring(0,current.length()-2);
			else
			if( current.endsWith( ")" ) )
				address[count++] = current.substring(0,current.length()-1);
		    else
			if( current.lastIndexOf("(")>=0 ) {
				int brace = current.lastIndexOf("(");
				address[count++] = current.substring(brace+1,current.length());
			} else
				address[count++] = current;

		}

		// The data connection goes to the host of the control connection;
		// decode the response to get the port

       	host = controlSocket.getInetAddress().getHostAddress();
   		try {
   			// Port = p5*256 + p6, so "195" and "80" give 50000. A missing or non-numeric field
   			// leaves port at -1, which the check below turns into an IOException.
   			port = (Integer.parseInt(address[4])<<8)+Integer.parseInt(address[5]);
   		}
		catch(NumberFormatException ex) {
			ex.printStackTrace();
		}

        if(    (host!=null)
            && (port !=-1) ) {

    		try {

                return openSocket(host,port);

    		} catch (Exception ex)	{

    			ex.printStackTrace();
        		throw new IOException(new StringBuffer("Unable to connect to address/port: ")
                                                        .append(ex.getMessage()).toString());

    		}

        } else {

    		throw new IOException("Invalid IP address or port received");

        }

	}

	/**
	 * Changes the current remote directory on the server
	 *
	 */

	public void changeDirectory(String directory) throws IOException {

		// Null, empty or single-space names are ignored and no CWD is sent.
		if (directory!=null&&!directory.equals("")&&!directory.equals(" ")) {

			synchronized(this) {

				if( !connected )
					reconnect();

				lastResponse = sendCommand(new StringBuffer("CWD ").append(directory).toString());
				checkReply(lastResponse,'2');

			}

		}

	}

	/**
	 * Gets the current remote directory on the server.
	 *
     * @return java.lang.String The current remote directory
	 */

	public String printWorkingDirectory() throws IOException {

		String dir = null;

		synchronized(this) {

			if( !connected )
				reconnect();

			lastResponse = sendCommand("PWD");

			checkReply(lastResponse,'2');

			// Sift out the directory string
			try {

				// The directory is the second element when splitting on '"', as in 257 "/home". A
				// reply without quotes ends in the IOException below.
				Enumeration e = new TokenList(lastResponse,"\"").elements2();
				e.nextElement();
				dir = (String)e.nextElement();

			} catch ( Exception ex )  {
				throw new IOException(new StringBuffer("Badly formed response from server: \n").append(lastResponse).toString());
 			}

		}

		return dir;

	}

	/**
	 * The host, user and password of the session, for a second connection with the same login.
	 */

	public String getHost() { return host; }

	public String getUser() { return user; }

	public String getPassword() { return password; }

	/**
	 * Ensures we close the connection before finishing
	 */

	public void finalize() {

		try	{

			// Every failure is ignored, including those of a session that never connected.
			this.disconnect();

		} catch( Exception e ) {  }

	}

}
