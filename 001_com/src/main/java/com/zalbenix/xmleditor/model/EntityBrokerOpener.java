package com.zalbenix.xmleditor.model;

import com.zalbenix.text.CssLoader;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.css.CSSParseException;
import com.zalbenix.net.UrlUtils;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditException;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.ui.TaskMonitor;
import com.zalbenix.utils.InterruptableTarget;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.utils.debug.DebugLog;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;
import com.zalbenix.xmleditor.xml.XMLFactory;

/**
 *  The class implements entity aware document loader
 */
public class EntityBrokerOpener extends DocumentLoader2
{
    private InterruptableTarget interruptable;

    private boolean asTemplate;
    private static int logChannel = DebugLog.registerSource("EBOpener", 2);
    /**
     * Shared by all openers, so template numbers keep counting up for the whole run of the
     * program.
     */
    private static int templateCounter = 1;
    private static boolean debug = false;

    /**
     * Constructor for the EntityBrokerOpener object.
     *
     * @param editor the xmleditor
     * @param lifecycle the lifecycle passed to the loader
     */
    public EntityBrokerOpener(XMLEditor editor, Lifecycle lifecycle)
    {
        super(editor, "EntityBrokerOpenerThread", lifecycle, false);
    }

    /**
     * Sets the entity broker, the document and stylesheet sources
     * and whether the document is opened as a template.
     *
     * @param t the interruptable target
     */
    public void open(EntityBroker broker, HistoryInfo docInfo,
            HistoryInfo cssInfo, boolean asTemplate, InterruptableTarget t)
    {
        super.setSources(broker, docInfo, null, cssInfo);
        this.asTemplate = asTemplate;
        // A template is loaded as a newly created document.
        creating = asTemplate;
        this.interruptable = t;
        if (debug)
        {
            System.err.println("parametersters:\n"
                    + "  broker        : " + broker + "\n"
                    + "  docInfo       : " + docInfo + "\n"
                    + "  cssInfo       : " + cssInfo + "\n"
                    + "  asTemplate    : " + asTemplate + "\n"
                    + "  interruptable : " + t);
            DebugLog.writeLog(logChannel, "parametersters:\n"
                    + "  broker        : " + broker + "\n"
                    + "  docInfo       : " + docInfo + "\n"
                    + "  cssInfo       : " + cssInfo + "\n"
                    + "  asTemplate    : " + asTemplate + "\n"
                    + "  interruptable : " + t);
        }
    }

    /**
     * Parse the document stream and return the document model.
     *
     * @param monitor the task progress monitor
     *
     * @return the document model
     */
    protected EditorDocument parseDocument(TaskMonitor monitor) throws
            XmlEditException, CancelException
    {
        // Reset so that a stylesheet from an earlier parse by this loader is not reused.
        css = null;
        // A stylesheet without system and public ID is dropped,
        // otherwise its system ID is resolved against the document.
        if ((null == stylesheet) ||
                (stylesheet.getSystemID() == null &&
                stylesheet.getPublicID() == null))
        {
            stylesheet = null;
        }
        else
        {
            if (debug)
            {
                System.err.println("doc: " + source.getSystemID() +
                        " css: " + stylesheet.getSystemID());
            }
            // A relative stylesheet system ID is resolved against the document's system ID, which
            // must happen before the stylesheet is loaded.
            stylesheet.setSystemID(UrlUtils.resolveUri(source.getSystemID(),
                    stylesheet.getSystemID()));
        }
        try
        {
            XmlEditorSettings p = XmlEditorSettings.getInstance();
            // The configured default stylesheet replaces the document's own only when both
            // settings are true.
            if ( p.getPropertyAsBoolean(
                    "xmleditor.ini.use.default.css") &&
                    p.getPropertyAsBoolean(
                    "xmleditor.ini.always.default.css"))
            {
                HistoryInfo cssInfo = new HistoryInfo(
                        p.getPropertyAsString(
                        "xmleditor.ini.default.css"),
                        "3");
                if (debug)
                {
                    System.err.println("FAll BACK FILE " + cssInfo);
                }
                css = CssLoader.loadCssWithDialog(
                        entityResolver, p,
                        com.zalbenix.xmleditor.utils.ResourceManager.
                        getInstance(), cssInfo);
            } else
            {
                // here use the standard parsing
                css = CssLoader.loadCssWithProgress(entityResolver, stylesheet, monitor);
            }
        } catch (CSSParseException csspe)
        {
            System.err.println("Can not load styles : " + csspe.toString());
        }
        // An invalid stylesheet is dropped together with its source, so the model is built without
        // styles and the PI update below is skipped.
        if (css != null && !css.isValid())
        {
            css = null;
            stylesheet = null;
        }
        // Cancellation is checked before and after building the model, so a cancel stops the load
        // before the name and the history are touched.
        checkCancelled();
        EditorDocument doc = XMLFactory.createModel(entityResolver, source, css, monitor,
                cancelToken);
        checkCancelled();
        if (asTemplate)
        {
            // Templates are named "<resource text> #1", "#2", and so on; the counter is
            // incremented after its value is used.
            documentName = com.zalbenix.xmleditor.utils.ResourceManager.
                    getResourceString("xmleditor.opener.template") +
                    " #" + templateCounter++; // Keep register of template
            // counts...
            // Like a new document, the copy has no file behind it, so the first save asks for one.
            doc.getViewState().setChooser(new HistoryInfo(null, "2"));
        } else
        {
            UniqueId id = doc.getViewState().getCatalog();
            documentName =
                    entityResolver.getFileName(id);
            // take over the location the entity resolver ended up with
            if (entityResolver.hadTrouble(id))
            {
                // The password is masked because this source is added to the recently used list
                // below.
                source.setSystemID(UrlUtils.maskPassword(
                        entityResolver.getResolvedSysID(id)));
                source.setPublicID(entityResolver.getPublicID2(id));
                source.setMethod(entityResolver.getResolverMethod(id));
            }
            // Recovery sources are kept out of the recently used list.
            if (!source.isRecovery())
            {
                DocumentLoader2.editor.addToRecentlyUsed(source);
            }
        }
        // When automatic update is enabled, write the stylesheet in use
        // back into the document's stylesheet PI.
        StyleResolver ss = doc.getStyleSheet();
        if (ss != null && stylesheet != null &&
                stylesheet.getSystemID() != null &&
                ss.getSystemID() != null &&
                doc.getProperties().getPropertyAsBoolean(
                "xmleditor.ini.stylesheetpi.autoupdate") &&
                ss.getType() == StyleResolver.NORMAL)
        {
            doc.setMetadata(ss.getSystemID(),
                    ss.getTitle());
        }
        return doc;
    }
}
