/*
 * Plugin registry for views. It supplies the PluginRegistry base with the plugin base type, the
 * info base type and a single Element constructor parameter, then casts the base's createPlugin
 * and createInfo results.
 */
package com.zalbenix.utils;

import com.zalbenix.share.plugin.PluginView;
import com.zalbenix.share.plugin.PluginViewInfo;

import javax.swing.text.Element;

/**
* Finds and loads the plugins that are available for views that can display
* text elements.
*/
public class PluginViewLookup extends PluginRegistry
{
    protected Class getBaseClass()
    {
        return PluginView.class;
    }

    protected Class getInfoBaseClass()
    {
        return PluginViewInfo.class;
    }

    protected Class[] getConstructorArgTypes()
    {
        return elementClasses;
    }

    public synchronized PluginView createPluginView(String className,Element element)
    {
        return (PluginView)createPlugin(className,new Element[]{element});
    }

    public synchronized PluginViewInfo findPluginViewInfo(String icon)
    {
        return (PluginViewInfo)createInfo(icon);
    }

    /**
     * Must match the one-element Element array passed in createPluginView.
     */
    static final Class[] elementClasses={Element.class};
}
