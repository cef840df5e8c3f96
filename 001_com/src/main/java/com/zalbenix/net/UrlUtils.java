package com.zalbenix.net;

import com.zalbenix.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

import org.apache.xerces.util.URI;

/**
 * Static helpers for URL and URI strings and for opening sockets with a connect time-out.
 */
public class UrlUtils {
  /**
   * Retrieve the user information part from the url
   */
  public static String[] getUserInfo(String url) {
    try {
      // Only an '@' before the path separates user information from the host.
      int k = url.indexOf("/", url.indexOf("//")+2);
      int a = url.lastIndexOf("@", (k == -1) ? url.length() : k);
      if (a == -1) return null;

      String user = url.substring(url.indexOf("//")+2,a);
      int i = user.indexOf(":");
      if (i!=-1) {
        String[] userInfo = new String[2];
        userInfo[0] = user.substring(0,i);
        userInfo[1] = user.substring(i+1);
        return userInfo;
      } else {
        String[] userInfo = new String[1];
        userInfo[0] = user;
        return userInfo;
      }
    } catch (Exception e) {
      return null;
    }
  }
	
  /**
   * Check if the string is a valid url
   */
  public static boolean isValidUrl(String url) {
    try {
      try {
        URL urlClass = new URL(url);
      } catch (MalformedURLException e) {
        // try to encode the url ;
        URL t = new URL(UrlEncoder.encode(url)); 
      }
      return true;
    } catch (MalformedURLException e) {
      return false;
    }   
  }

  /**
   * Check if the string is a valid uri
   *
   * Security on uri without protocol : a correct uri must have a protocol expression
   */
  public static boolean isValidUri(String url) {
    try {
      try {
        URI uri = new URI(url);
      } catch (URI.MalformedURIException e) {
        // try to encode the uri ;
        URI t = new URI(UrlEncoder.encode(url)); 
      }
      return true;
    } 
    catch (URI.MalformedURIException e) {
      return false;
    }   
  }

  /**
   * @return  the normalized uri, or the argument itself if it cannot be parsed
   */
  public static String normalizeUri(String uri) {
    try {
      URI aUri = FileUtils.toUri(uri);
      // FileUtils.toUri may return null, and then the input comes back unchanged.
      if (aUri == null) {
        return uri;
      }
      return aUri.toString();
    } 
    catch (URI.MalformedURIException e) {
      return uri;
    }   
  }

  /**
   * @return  the url, or null if it is malformed
   */
  public static URL toUrl(String uri) {
    try {
      return FileUtils.toUrl(uri);
    } 
    catch (MalformedURLException e) {
      return null;
    }   
  }


  /**
   * @return  the uri, or null if it is malformed
   */
  public static URI toUri(String uri) {
    try {
      return FileUtils.toUri(uri);
    } 
    catch (URI.MalformedURIException e) {
      return null;
    }   
  }

  /**
   * Return relFile relative to baseFile
   * 
   * Both <code>baseFile</code> and <code>relFile</code> can be
   * absolute uri (with some protocols) or local pathname
   *
   * In case of an uri, protocols and hostnames must be equals
   * to make relative uri
   *
   * @param     baseFile
   * @param     relFile
   * @return    relFile relative to baseFile, or relFile when no
   *            relative form can be built
   */
  public static String makeRelative(String baseFile, String relFile) {
    boolean	debug = false;

    if (debug) {
      System.err.println("makeRelative baseFile=" + baseFile + ", relFile=" + relFile);      
    }
    try {
        // A null or empty argument returns relFile as it is, which may be null.
        if ((baseFile == null) || (relFile == null) || ("".equals(relFile)) || ("".equals(baseFile))) {
          // unable to construct a relative path
          if (debug) {
            System.err.println("  returning relFile");      
          }
          return relFile;
        }
        if (!UrlUtils.isValidUri(baseFile)) {
          // baseFile is not absolute so we can't compute a relative relFile
          if (debug) {
            System.err.println("  base is not absolute so returning original relFile");      
          }
          return relFile;
        }
        final String sep = String.valueOf('/');
        String origFile 	= relFile;
        String result 		= null;
        String protoBase 	= null;
        String protoRel 	= null;
        String hostBase 	= null;
        String hostRel 		= null;

        // Normalize base and relative _URLs_
       	URI base 	= UrlUtils.toUri(baseFile);
        if (base != null) {
          protoBase = base.getScheme();
          hostBase = base.getHost();
          // keep the path part only
          baseFile = base.getPath();
        }
	URI rel = UrlUtils.toUri(relFile);
	if (rel != null) {
	  protoRel = rel.getScheme();
	  hostRel = rel.getHost();
	  // keep the path part only
	  relFile = rel.getPath();
	}
        if (debug) {
          System.err.println("  protoBase=" + protoBase + ", protoRel=" + protoRel);
          System.err.println("  hostBase=" + hostBase + ", hostRel=" + hostRel);
          System.err.println("  fileBase=" + baseFile + ", fileRel=" + relFile);
        }

        // protocols must be the same
        if ((protoBase == null) || ((protoRel != null) && (!protoBase.equals(protoRel)))) {
          if (debug) {
            System.err.println("  returning origFile (!=protocol)");      
          }
          return origFile;
        }

        // hosts must be the same
        if ((hostBase == null) || ((hostRel != null) && (!hostBase.equals(hostRel)))) {
          if (debug) {
            System.err.println("  returning origFile (!=host)");      
          }
          return origFile;
        }

        // if protocol is a file we can canonize 
        // the relative path
        if ("file".equals(protoBase)) {
          File base_ = new File(baseFile);
          try {
            baseFile = base_.getCanonicalPath();
          } catch (IOException e) {}
          File rel_ = new File(relFile);
          try {
            relFile = rel_.getCanonicalPath();
          } catch (IOException e) {}
            if (debug) {
            System.err.println("  canonical base " + baseFile);      
            System.err.println("  canonical rel " + relFile);      
          }
        }

        // one level up
        final String upOne = ".." + '/';
        // internal buffer so we can put upOne after each '/'
        StringBuffer result_ = new StringBuffer(Math.max(baseFile.length(), relFile.length()));
        boolean startDiffer = true;
        int i = 0;
        // smallest length
        int j = Math.min(baseFile.length(), relFile.length());
				
        // keep the index where we start to differ
        for (i = 0; i < j; i ++) {
          if (baseFile.charAt(i) != relFile.charAt(i)) {
            // differ !
            break;
          }
        }
        // Example: base "/a/b/c.xml" and rel "/a/d/e.xml" give i=3, pos=2 and lastPos=4. toUp is
        // "/b", giving one "../", and toAdd gives "d/e.xml/". After the trailing '/' is dropped,
        // the result is "../d/e.xml".
        int pos = baseFile.substring(0, i).lastIndexOf('/');
        if (pos == -1) {
          if (debug) {
            System.err.println("  no separator found returning relFile=" + relFile);      
          }
          // This returns the path part only, not origFile.
          return relFile;
        }

        int lastPos = baseFile.lastIndexOf('/');
        if (debug) {
          System.err.println("  pos=" + pos);      
          System.err.println("  toUp=" + baseFile.substring(pos, lastPos));      
          System.err.println("  toAdd=" + relFile.substring(pos));      
        }
        StringTokenizer toUp = new StringTokenizer(baseFile.substring(pos, lastPos), sep);
        StringTokenizer toAdd = new StringTokenizer(relFile.substring(pos), sep);
				
        // result_ += upOne * needed
        while (toUp.hasMoreElements()) {
          toUp.nextToken();
          result_.append(upOne);
        }
        if (debug) {
          System.err.println("  result[1]=" + result_);      
        }
				
        // result_ += toAdd
        while (toAdd.hasMoreElements()) {
          result_.append(toAdd.nextToken());
          result_.append('/');
        }
        if (debug) {
          System.err.println("  result[2]=" + result_);      
        }
				
        result = result_.toString();
        // Every appended token ends with '/', so only the last one is stripped. An empty result is
        // returned as "".
        if (result.endsWith(sep)) {
          relFile = result.substring(0, result.length() - 1);
          if (debug) {
            System.err.println("  ends with separator returning " + relFile);      
          }
          return relFile;
        }
        if (debug) {
          System.err.println("  does not end with separator returning " + result);      
        }
        return result;
    } 
    catch (Exception e) {
      // After an exception, relFile is returned, which may already be reduced to its path.
      e.printStackTrace();
    }

    if (debug) {
      System.err.println("  exception so returning " + relFile);      
    }
    return relFile;
  }

  /**
   * @return  the host part of the url, with or without user information
   */
  public static String getHost2(String url) {
    // With '@' before the path, the host is the text after the last such '@' up to the first '/',
    // so a port stays attached. Without it, the host comes from URI parsing.
    int start = url.indexOf("//") + 2;
    int end = start;
    while ((end < url.length()) && ("/?#".indexOf(url.charAt(end)) == -1)) end++;
    int i = url.lastIndexOf("@", end - 1);
    if (i < start) i = -1;
    // with or without userInfo
    if (i == -1) {
      try {
        String host = new URI(url).getHost();
        return host;
      } catch (Exception e) {
        return null;
      }
    } else {
      String host = url.substring(i+1);
      i = host.indexOf("/");
      if (i == -1) {
        return host;
      } else {
        return host.substring(0,i);
      }
    }
  }

  /**
   * Replace the password of an http, https or ftp url by "PASSWORD"
   */
  
  public static String maskPassword(String url) {
    if (url == null) return null;
    try {
      if ( !(url.startsWith("http://")) && !(url.startsWith("https://")) && !(url.startsWith("ftp://")) ) {
        // we can't maskPassword of this kind of url
        return url;
      }
      // Only an '@' before the path separates user information from the host.
      int k = url.indexOf("/", url.indexOf("//")+2);
      int i = url.lastIndexOf("@", (k == -1) ? url.length() : k);
      if (i == -1) {
        return url;
      }
      String user = url.substring(url.indexOf("//")+2,i);
      int j = user.indexOf(":");
      if (j == -1) {
        return url;
      }
      String login;
      String host;
      String protocol;
      String file;

      protocol = null;
      login = user.substring(0,j);
      if (k != -1) {
        host = url.substring(i+1, k);
      } else { 
        host = url.substring(i+1);
      }
      file = (k != -1) ? url.substring(k+1) : "";
      protocol = url.substring(0, url.indexOf("//") + 2);

      StringBuffer result = new StringBuffer();

      result = result.append(protocol);
      result = result.append(login);
      result = result.append(":PASSWORD@");
      result = result.append(host);
      result = result.append("/");
      result = result.append(file);

      return result.toString();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Resolve uri against base, unless uri is already absolute
   */
  public static String resolveUri(String base, String uri) {
    // An absolute uri wins, and it is resolved only against an absolute base. Otherwise uri comes
    // back unchanged.
    if (UrlUtils.isValidUri(uri)) {
      return uri;
    }
    if (UrlUtils.isValidUri(base)) {
      try {
        return new URI(new URI(base),uri).toString();
      } 
      catch (URI.MalformedURIException e) {
        return uri;
      }
    }
    return uri;
  }


  /**
   * Create a new Socket connected to the specified remote host on the specified port.
   * Use the value of <var>a_nTimeout</var> as the time-out length, in milliseconds, 
   * to wait for a connection.
   *
   * @param     a_nTimeout		time-out in milliseconds; a value of 0 or less means no time-out
   */
  public static Socket openSocket(String a_strHost, int a_nPort, int a_nTimeout) 
    throws IOException, UnknownHostException
  {
    /*** 
     * The Socket() constructor may take too long to establish a connection, 
     * so the socket is opened in a separate thread that is waited for at most
     * the time-out.
     **/
    if (a_nTimeout <= 0) {
      // A time-out of 0 or less means a blocking connect.
      return new Socket(a_strHost, a_nPort);
    }

    // Holds the worker's socket or failure. It is written under k__lock.
    class SocketContainer {
      Socket socket = null;
      Throwable failure = null;
      boolean timedOut = false;
    }
    final SocketContainer k__socketContainer = new SocketContainer();
    final String k__strHost = a_strHost;
    final int k__nPort = a_nPort;
    final int k__nTimeout = a_nTimeout;

    final Object k__lock = new Object();

    Thread thread = new Thread(new Runnable() {
      public void run() {
        Socket	socket = null;
        Throwable	failure = null;
        try {
          socket = new Socket(k__strHost, k__nPort);
          // The same value also becomes the read time-out of the connected socket.
          socket.setSoTimeout(k__nTimeout);
        } catch (Throwable t) {
          failure = t;
        }
        synchronized (k__lock) {
          if (k__socketContainer.timedOut) {
            // The caller has timed out and left, so nobody will read this socket.
            if (socket != null) {
              try { socket.close(); } catch (IOException e) {}
            }
          } else {
            k__socketContainer.socket = socket;
            k__socketContainer.failure = failure;
            k__lock.notify();
          }
        }
      }
    });

    // start to open Socket
    thread.start();

    synchronized (k__lock) {
      // The worker may finish before this lock is taken. Without this check its notify would be
      // missed and the wait would run the full time-out.
      if ((k__socketContainer.socket == null) && (k__socketContainer.failure == null)) {
        try { 
          // The wait can also end early on interruption or wake-up; the interrupt is swallowed and
          // the result checked again.
          k__lock.wait(k__nTimeout);
        } 
        catch (InterruptedException e) {
        }
        if ((k__socketContainer.socket == null) && (k__socketContainer.failure == null)) {
          // Still nothing set means the connect timed out. The worker is told to discard its
          // result and InterruptedIOException is thrown below.
          k__socketContainer.timedOut = true;
        }
      }
    }
    // The worker's failure is rethrown with its own type where the signature allows it. Other
    // Throwables become a RuntimeException carrying only their text.
    if (k__socketContainer.failure != null) {
      if (k__socketContainer.failure instanceof UnknownHostException) {
        throw (UnknownHostException) k__socketContainer.failure;
      }
      if (k__socketContainer.failure instanceof IOException) {
        throw (IOException) k__socketContainer.failure;
      }
      if (k__socketContainer.failure instanceof RuntimeException) {
        throw (RuntimeException) k__socketContainer.failure;
      }
      throw new RuntimeException(k__socketContainer.failure.toString());
    }
    if (k__socketContainer.socket == null) {
      throw new InterruptedIOException("Socket timed-out");
    }
    return k__socketContainer.socket;
  }
}
