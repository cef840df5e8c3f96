/*
 * Base for the entity resolvers. It keeps the method name given at construction and a reason
 * string, and gives no-op install, deinstall, entityClosed and backupEntity hooks for subclasses
 * to override.
 */
package com.zalbenix.xml.entityresolvers;

import com.zalbenix.share.url.URLEntityInfo;
import com.zalbenix.share.url.URLEntityResolver;
import com.zalbenix.share.utils.Interruptable;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;

import java.awt.Frame;

public abstract class BaseEntityResolver implements URLEntityResolver {

    private String method;

    /**
     * Empty until a subclass sets it to explain a refusal, as CatalogEntityResolver does when
     * asked to save.
     */
    protected String reason = "";

    public String getReason() {
	return reason;
    }

    public BaseEntityResolver(String method) {
	this.method = method;
    }

    public void install(Frame ff, Interruptable inter) {
    }

    public void install(PropertiesSource prop, Frame ff,
			ResourcesSource res, Interruptable inter) {
    }

    public void deinstall() {
    }

    public String getMethod() {
	return method;
    }

    public void entityClosed(URLEntityInfo ui) {
    }

    public void backupEntity(URLEntityInfo ui, String strBackupDir){
    }

}
