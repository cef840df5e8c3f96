/*
 * Static wrappers that hand URL encoding and decoding to UrlEncoder and UrlDecoder, and user-info
 * escaping to the Commons HttpClient URIUtil.
 */
package com.zalbenix.share.url;

import com.zalbenix.net.UrlDecoder;
import com.zalbenix.net.UrlEncoder;

import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.util.URIUtil;

/**
	Static helpers for encoding and decoding URL parts.
 */

public class URLUtilities {
    public static String encode(String g) {
        return (UrlEncoder.encode(g));
    }

    public static String encode(String g, String encoding)
        throws java.io.UnsupportedEncodingException {
        return (UrlEncoder.encode(g, encoding));
    }

    public static String decode(String u) {
        return (UrlDecoder.decode(u));
    }

    public static String decode(String u, String encoding)
        throws java.io.UnsupportedEncodingException {
        return (UrlDecoder.decode(u, encoding));
    }

    /**
     * Escapes every character outside the URI user-info set, using the given charset for the
     * bytes; any failure, such as an unsupported encoding, is logged and turns into a null result.
     */
    public static String encodeUserInfo(String username,String encoding) {
        try { return URIUtil.encode(username,URI.allowed_userinfo, encoding); }
        catch(Exception e) { 
            System.err.println("Exception in URLUtilities.decodeUserInfo " + e);
            return null;
        }
    }

    /**
     * Reverses percent escapes with the given charset, returning null instead of throwing when
     * decoding fails.
     */
    public static String decodeUserInfo(String username,String encoding) {
        try { return URIUtil.decode(username,encoding); }
        catch(Exception e) { 
            System.err.println("Exception in URLUtilities.decodeUserInfo " + e);
            return null;
        }
    }
}
