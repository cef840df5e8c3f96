/*
 * Editor pane for XML source that always uses one shared XMLSourceEditorKit and a font read from
 * the given properties. Its static initializer loads XMLSourcePaneUI, whose own static setup binds
 * the shared kit's actions into a keymap. For that reason sharedXMLEditorKit must be declared and
 * created before that block runs.
 */
package com.zalbenix.sourceview.xml;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.sourceview.SourcePane;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.LocaleAware;

import java.awt.Font;

import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.text.EditorKit;

public class XMLSourcePane extends SourcePane implements LocaleAware
{
    /** the editor kit shared by all XML source panes
     */
    public static XMLSourceEditorKit sharedXMLEditorKit = new XMLSourceEditorKit();

    static {
        /**
         * make sure XMLSourcePaneUI and its keymap are loaded
         */
        XMLSourcePaneUI.getKeymap();
        /**
         * register the editor's class
         */
        JEditorPane.registerEditorKitForContentType("text/xml", "com.zalbenix.sourceview.xml.XMLSourceEditorKit");

    }

    public String getUIClassID()
    {
        // Maps the UI class ID to XMLSourcePaneUI on every call, so UIManager can resolve the ID
        // to that class.
        UIManager.put("XMLSourcePaneUI", "com.zalbenix.sourceview.xml.XMLSourcePaneUI");
        return "XMLSourcePaneUI";
    }

    /**
     * name of keymap for use in editor
     */
    public static String DEFAULT_KEYMAP = GuiUtils.getClassName(XMLSourcePane.class);

    /**
     * Returns the shared XML editor kit.
     */
    protected EditorKit createDefaultEditorKit() {
        return sharedXMLEditorKit;
    }

    protected PropertiesSource properties;
    protected ResourcesSource resources;
    public XMLSourcePane(PropertiesSource properties,
                              ResourcesSource resources)
    {
        setContentType("text/xml");
        this.properties = properties;
        this.resources = resources;
        init();
    }

    protected void init()
    {
        // Defaults to Monospaced at size 12; the font is set only when the family is neither null
        // nor empty.
        String fontFamily = properties.getPropertyAsString( "xmleditor.ini.sourceview.fontfamily", "Monospaced");
        if (fontFamily!=null && fontFamily.length()>0) {
            int fontSize = properties.getPropertyAsInt( "xmleditor.ini.sourceview.fontsize", 12);
            setFont(new Font(fontFamily, Font.PLAIN, fontSize));
        }
    }

    public void beforeLAFAction() { };
    public void afterLAFAction() {
        // Shows the caret again once a look-and-feel change has been applied.
        getCaret().setVisible(true);
    };
}
