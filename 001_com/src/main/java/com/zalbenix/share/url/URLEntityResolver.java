/*
 * SAX entity resolver bound to one access method, named by getMethod, with hooks to install into a
 * frame, supply output for a resolved entity, back it up and release it.
 */
package com.zalbenix.share.url;

import com.zalbenix.share.utils.Interruptable;

import java.awt.Frame;

import org.xml.sax.EntityResolver;

/**
    Method-specific way of getting information into a URL.
 */
public interface URLEntityResolver extends EntityResolver {

    public void install(Frame f, Interruptable content);

    public void deinstall();

    public String getReason();

    public String getMethod();

    public OutputSource getOutputSource(URLEntityInfo info);

    public void backupEntity(URLEntityInfo info, String path);

    public void entityClosed(URLEntityInfo info);
}
