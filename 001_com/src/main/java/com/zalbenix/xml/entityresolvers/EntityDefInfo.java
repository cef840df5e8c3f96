/*
 * Records one entity's definition as a node in a tree. Each node holds its public and system IDs
 * and its name, and once resolved also the resolved ID, URI, resolver and unique ID, along with
 * login details and a category. The public constructor links each node into its parent's children,
 * so the tree can be walked with getChild, dumped to the debug log, or searched by ID. cleanup
 * clears a whole subtree and sets the children list to null.
 */
package com.zalbenix.xml.entityresolvers;

import com.zalbenix.net.UrlUtils;
import com.zalbenix.share.url.URLEntityInfo;
import com.zalbenix.share.url.URLEntityResolver;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.utils.debug.DebugLog;

import java.util.Vector;

import org.apache.xerces.util.URI;

public class EntityDefInfo implements URLEntityInfo {

    /**
     * Sets the resolved flag together with the resolution results; setResolvedID alone leaves the
     * flag unchanged.
     */
    public void setResolved(String resolvedID, URI uri,
			    URLEntityResolver resolver,
			    UniqueId id) {
	this.resolvedID = resolvedID;
	this.resolved = true;
	this.uri = uri;
	this.resolver = resolver;
	this.identifier = id;
    }

    public void setResolvedID(String resolvedID) {
	this.resolvedID = resolvedID;
    }

    public void setName(String newName) {
	name = newName;
    }

    public String getName() {
	return name;
    }

    public void setSysID(String newSysID) {
	sysID = newSysID;
    }

    public String getSysID() {
	return sysID;
    }

    public void setPubID(String newPubID) {
	publicID = newPubID;
    }

    public String getPubID() {
	return publicID;
    }

    public void setTrouble(boolean b) {
	trouble = b;
    }

    public boolean hadTrouble() {
	return trouble;
    }

    public void setID(UniqueId id) {
	identifier = id;
    }

    public void addChild(EntityDefInfo child) {
	children.addElement(child);
    }

    public int getChildCount() {
	return children.size();
    }

    /**
     * An index at or past the end gives null; a negative one still reaches Vector.elementAt and
     * throws.
     */
    public EntityDefInfo getChild(int i) {
	if (i >= children.size()) return null;
	return (EntityDefInfo)children.elementAt(i);
    }

    public boolean isResolved() {
	return resolved;
    }

    public URI getURI() {
	return uri;
    }

    public void setURI(URI u) {
	uri = u;
    }

    public EntityDefInfo getParent() {
	return parent;
    }

    public URLEntityResolver getResolver() {
	return resolver;
    }

    public String getResolvedID() {
	return resolvedID;
    }

    public String getPublicID() {
	return publicID;
    }

    /**
     * Each ID goes through UrlUtils.maskPassword, so URL user info is masked in log output.
     */
    public String toString() {
	return "EntityDefInfo name=" + name + "\n" +
	       " systemID=" + UrlUtils.maskPassword(getSysID()) + "\n" +
	       " resolvedID=" + UrlUtils.maskPassword(getResolvedID()) + "\n" +
	       " URI=" + (getURI() != null ? UrlUtils.maskPassword(getURI().toString()) : null);

    }

    protected EntityDefInfo() {
	resolved = false;
	children = new Vector();
    }

    public String getUsername() {
	return username;
    }

    public String getPassword() {
	return password;
    }

    public void setUsername (String username) {
	this.username = username;
    }

    public void setPassword (String password) {
	this.password = password;
    }

    public EntityDefInfo(EntityDefInfo parent, String publicID, String sysID) {
	this.parent = parent;
	this.publicID = publicID;
	this.sysID = sysID;
	resolved = false;
	children = new Vector();
	// Adding itself to the parent here makes every node built with a parent reachable from that
	// parent.
	if (parent != null) parent.addChild(this);
    }

    public void dump(int iLevel) {
	String strIndent = "";
	// One dash per level, so a grandchild's line starts with two dashes.
	for (int i = 0; i < iLevel; i++) {
	    strIndent = strIndent + "-";
	}
	DebugLog.logMessage
	    (strIndent + toString() + "[" + identifier + "]");
	for (int i = 0; i < children.size(); i++) {
	    EntityDefInfo child = (EntityDefInfo)children.elementAt(i);
	    child.dump(iLevel + 1);
	}
    }

    public void dump() {
	dump(0);
    }

    public UniqueId getID() {
	return identifier;
    }

    /**
     * With a null or empty system ID it compares public IDs and treats two nulls as equal.
     * Otherwise only an exact system ID match counts and the public ID is ignored. For example,
     * matches(null, null) is true for a node whose public ID is null.
     */
    public boolean matches(String systemID, String publicID) {
	if (systemID == null || systemID.length() == 0) {
	    if ( (publicID == this.publicID) ||
		 (publicID != null && publicID.equals(this.publicID)) ) {
		return true;
	    } else {
		return false;
	    }
	} else {
	    if (systemID.equals(this.sysID)) {
		return true;
	    } else {
		return false;
	    }
	}
    }

    /**
     * Same rule as matches, but checked against the resolved ID instead of the system ID.
     */
    public boolean matchesResolved(String publicID, String resolvedID) {
	if (resolvedID == null || resolvedID.length() == 0) {
	    if ( (publicID == this.publicID) ||
		 (publicID != null && publicID.equals(this.publicID)) ) {
		return true;
	    } else {
		return false;
	    }
	} else {
	    if (resolvedID.equals(this.resolvedID)) {
		return true;
	    } else {
		return false;
	    }
	}
    }

    // Prepare for GC
    public void cleanup() {
	// Children are cleared first, depth first, before this node drops its own links.
	for (int i = 0; i < children.size(); i++) {
	    EntityDefInfo child = (EntityDefInfo)children.elementAt(i);
	    child.cleanup();
	}
	identifier = null;
	resolvedID = null;
	publicID = null;
	sysID = null;
	password = null;
	username = null;
	uri = null;
	children.removeAllElements();
	name = null;
	parent = null;
	// After this the node cannot be reused; findUnparsedEntity is the only method here that checks
	// for the null list.
	children = null;
	resolver = null;
    }

    protected EntityDefInfo findUnparsedEntity(String publicID,
					       String systemID) {
	if (children == null) return null;
	// Null IDs become empty strings, so they match only children whose stored ID is the empty
	// string, never a null one.
	if (publicID == null) publicID = "";
	if (systemID == null) systemID = "";
	// Scans from the last added child backwards, so the newest of several matching definitions
	// wins; children without a name are skipped.
	for (int i = children.size() - 1; i >= 0; i--) {
	    EntityDefInfo child = (EntityDefInfo)children.elementAt(i);
	    if (child.getName() != null) {
		if (systemID.equals(child.getSysID())) {
		    if (publicID.equals(child.getPublicID())) {
			return child;
		    }
		}
	    }
	}
	return null;
    }

    private boolean trouble = false;

    private String publicID;
    private String sysID;
    private String resolvedID;
    private String name;
    private UniqueId identifier;
    private boolean resolved;
    private URI uri;
    private Vector children;
    private URLEntityResolver resolver;
    private String username;
    private String password;
    private EntityDefInfo parent;
    private String category;

    public String getCategory() {
	return category;
    }

    public void setCategory(String category) {
	this.category = category;
    }
}
