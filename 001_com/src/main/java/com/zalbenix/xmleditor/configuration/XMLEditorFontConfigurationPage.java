/*
 * Supplies the font entries for the font configuration page: one under the settings key
 * "sandr.expression.font" and one under "xpath.expression.font". For each, collectFonts reads the
 * label from the resources and the current value from the settings. It decodes that value into a
 * FontUIResource and wraps the label, key and font in a FontInfoContainer.
 */
package com.zalbenix.xmleditor.configuration;

import com.zalbenix.configuration.ConfigurationContext;
import com.zalbenix.configuration.FontConfigurationPage;
import com.zalbenix.utils.FontUtils;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.util.Vector;

import javax.swing.plaf.FontUIResource;

/**
 * ConfigurationPage for fonts.
 */
public class XMLEditorFontConfigurationPage extends FontConfigurationPage
{

    public XMLEditorFontConfigurationPage(String panelName,
                               ConfigurationContext confcontext)
    {
        super(panelName, confcontext);
    }

    protected Vector collectFonts(){
        Vector vector = new Vector();
        String fontname = ResourceManager.getInstance().getResourceString("xmleditorfontconfigurationpage.sandr.font");
        // The same key is used to read the current value and is stored in the container beside the
        // font.
        String fontid = "sandr.expression.font";
        String font = XmlEditorSettings.getInstance().getPropertyAsString(fontid);
        FontUIResource fontuiresource = new FontUIResource(FontUtils.decodeFont(font));
        FontConfigurationPage.FontInfoContainer fontinfocontainer = new FontConfigurationPage.FontInfoContainer(
                fontname, fontid, fontuiresource);
        vector.addElement(fontinfocontainer);
        String xpfontname = ResourceManager.getInstance().getResourceString("xmleditorfontconfigurationpage.xpath.font");
        String xpfontid = "xpath.expression.font";
        String xpfont = XmlEditorSettings.getInstance().getPropertyAsString(xpfontid);
        // The XPath entry is built the same way as the first entry, with its own resource label
        // and settings key.
        FontUIResource xpfontuiresource = new FontUIResource(FontUtils.decodeFont(xpfont));
        FontConfigurationPage.FontInfoContainer xpfontinfocontainer = new FontConfigurationPage.FontInfoContainer(
                xpfontname, xpfontid, xpfontuiresource);
        vector.addElement(xpfontinfocontainer);
        // Entries appear in the order they were added: the sandr font first, then the XPath font.
        return vector;
    }
}
