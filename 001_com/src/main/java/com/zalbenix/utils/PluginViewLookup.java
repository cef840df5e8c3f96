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
        // The class is resolved lazily on first use. A missing class surfaces as
        // NoClassDefFoundError.
        return pluginViewClass==null?(pluginViewClass=classForName("com.zalbenix.share.plugin.PluginView")):pluginViewClass;
    }

    protected Class getInfoBaseClass()
    {
        return pluginViewInfoClass==null?(pluginViewInfoClass=classForName("com.zalbenix.share.plugin.PluginViewInfo")):pluginViewInfoClass;
    }

    protected Class[] getConstructorArgTypes()
    {
        return elementClasses;
    }

    /**
     * The plugin constructor is looked up with one Element parameter, which matches
     * getConstructorArgTypes.
     */
    public synchronized PluginView createPluginView(String className,Element element)
    {
        return (PluginView)createPlugin(className,new Element[]{element});
    }

    public synchronized PluginViewInfo findPluginViewInfo(String icon)
    {
        return (PluginViewInfo)createInfo(icon);
    }

    /**
     * elementClass has no initializer, so the value assigned here is not reset when the later
     * static fields are initialized.
     */
    static final Class[] elementClasses={PluginViewLookup.elementClass==null?(PluginViewLookup.elementClass=classForName("javax.swing.text.Element")):PluginViewLookup.elementClass};
    static Class pluginViewClass;
    static Class pluginViewInfoClass;
    static Class elementClass;

    static Class classForName(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // The checked exception becomes an Error, so callers, including the static initializer
            // above, need no handling.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
