package com.zalbenix.xml.entityresolvers;

import com.zalbenix.net.UrlUtils;

import org.apache.xerces.util.URI;

public abstract class AbstractUrlEntityResolver extends BaseEntityResolver {

    /**
     * Set by setupBase from the last system ID seen and kept across calls. Later requests reuse
     * them until another ID overrides them.
     */
    protected String username = null;
    protected String password = null;
    protected String host = null;

    public AbstractUrlEntityResolver(String method) {
	super(method);
    }

    /**
     * Called by setupBase. Subclasses must override this
     * method and return 'true' if the protocol given as the parameter
     * is handled by the entity resolver, otherwise return 'false'.
     */
    public abstract boolean isProtocolHandled(String protocol);


    /**
     * Sets up the entity resolver (user info and host) for the specified
     * systemID and returns the path part of the uri.
     * If the protocol is not handled by the entity resolver this method
     * returns 'null'. If the systemID is not a valid URI it is returned
     * unchanged.
     */
    public String setupBase(String systemID) {
	if (UrlUtils.isValidUri(systemID)) {
	    try {
		URI uri = new URI(systemID);
		// Schemes are not case sensitive
		if (!isProtocolHandled(uri.getScheme().toLowerCase())) {
		    return null;
		}
		String[] userinfo = UrlUtils.getUserInfo(systemID);
		// One element sets only the username and keeps any earlier password. Any other length
		// changes nothing.
		if (userinfo != null) {
		    switch (userinfo.length) {
			case 2:
			    username = userinfo[0];
			    password = userinfo[1];
			    break;
			case 1:
			    username = userinfo[0];
			    break;
		    }
		}
		host = UrlUtils.getHost2(systemID);
		return uri.getPath();

	    } catch (URI.MalformedURIException e) {
		; // ignore
	    } catch (Exception e) {
		;
	    }
	}
	// Invalid URIs, and URIs that throw while being parsed, come back unchanged rather than as
	// null. In that case host and credentials keep their earlier values.
	return systemID;
    }

}
