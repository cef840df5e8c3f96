/*
 * Extends the XML view factory so that an element whose CSS style names a plug-in view gets a view
 * built by the editor's plug-in view lookup. getViewType tags such elements with view type 4, and
 * createViewOfType builds the plug-in view for that type. matchesView checks an existing view by
 * comparing its class with the class the lookup loads for the same name. In every other case, and
 * whenever a lookup step yields nothing, the superclass handles the element.
 */
package com.zalbenix.xmleditor.model;

import com.zalbenix.share.css.CSS2Properties;
import com.zalbenix.share.css.Value;
import com.zalbenix.share.plugin.PluginView;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.XmlViewFactory;
import com.zalbenix.utils.PluginViewLookup;
import com.zalbenix.xmleditor.XMLEditor;

import javax.swing.text.Element;
import javax.swing.text.View;

public class PluginEditorKit extends XmlViewFactory
{

    public PluginEditorKit()
    {

    }

    protected View createViewOfType(XmlElement xmlelement, int viewType)
    {
        switch(viewType)
        {
        // If the style gives no plug-in view name, or the lookup returns null for it, control
        // falls through to the superclass's view.
        case 4:
            Value value = (Value)xmlelement.getAttribute(CSS2Properties.PluginView);
            if(value != null)
            {
                String viewName = value.getValueAsString();
                PluginView pluginview = getPluginViews().createPluginView(viewName, xmlelement);
                if(pluginview != null)
                    return pluginview;
            }
            // fall through

        default:
            return super.createViewOfType(xmlelement, viewType);
        }
    }
    protected int getViewType(Element element)
    {
        if(!(element instanceof XmlElement))
            throw new IllegalArgumentException((new StringBuffer()).append("XMLEditorKit works only with XMLDocument documents: ").append(element).toString());
        XmlElement xmlelement = (XmlElement)element;
        // A plug-in view is looked for only when the element's getLineNumber value is 1. Any other
        // value goes straight to the superclass.
        switch(xmlelement.getLineNumber())
        {
        case 1:
            Value value = xmlelement.getAttribute(CSS2Properties.PluginView) != null ? (Value)xmlelement.getAttribute(CSS2Properties.PluginView) : null;
            if(value != null)
            {
                String viewName = value.getValueAsString();
                // Type 4 is returned only for names the lookup reports it has, so createViewOfType
                // is asked to build plug-in views only for known names.
                if(getPluginViews().hasPlugin(viewName))
                    return 4;
            }
            // fall through

        default:
            return super.getViewType(element);
        }
    }

    public boolean matchesView(Element element, View view)
    {
        if(!(element instanceof XmlElement))
            throw new IllegalArgumentException((new StringBuffer()).append("XMLEditorKit works only with XMLDocument documents: ").append(element).toString());
        XmlElement xmlelement = (XmlElement)element;
        EditorDocument editordocument = (EditorDocument)xmlelement.getDocument();
        switch(getViewType(element))
        {
        case 4:
            Value value = (Value)xmlelement.getAttribute(CSS2Properties.PluginView);
            if(value != null)
            {
                String viewName = value.getValueAsString();
                // This compares exact classes, so an instance of a subclass of the loaded plug-in
                // class does not count as a match.
                return view.getClass() == getPluginViews().loadPluginClass(viewName);
            }
            // An element tagged type 4 whose style value is now missing never matches any view.
            return false;

        default:
            return super.matchesView(element, view);
        }
    }
    /**
     * The lookup is fetched from the editor singleton on each call instead of being cached here.
     */
    private PluginViewLookup getPluginViews()
    {
        return XMLEditor.getInstance().getPluginViews();
    }
}
