/*
 * Builds an editable document in the background. configure stores the sources and the system
 * identifier, and parseDocument then parses the root element, loads a stylesheet and wraps both
 * with the locator in an EditorDocument2. Cancellation is checked after parsing and again after
 * style loading.
 */
package com.zalbenix.xmleditor.model;

import com.zalbenix.text.CssLoader;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.css.CSSParseException;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.XmlEditException;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.ui.TaskMonitor;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.xml.ElementGrammar;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;
import com.zalbenix.xmleditor.xml.XMLFactory;

public class DocumentCreatorThread
    extends
        DocumentLoader2 {

    String systemId;

    public DocumentCreatorThread(XMLEditor editor,
			   Lifecycle     parentResource) {
	super(editor,  "EntityBrokerCreatorThread", parentResource, true);
    }

    public void configure(EntityBroker entityResolver,
                          HistoryInfo       source,
                          HistoryInfo       stylesheet,
                          String            systemId,
                          HistoryInfo warningsHistory) {
	// The shared sources go to DocumentLoader2, and only the system identifier is kept here.
	// parseDocument hands it to XMLFactory.createRootElement.
	super.setSources(entityResolver, source, stylesheet, warningsHistory);
	this.systemId = systemId;
    }

    protected EditorDocument parseDocument(TaskMonitor taskMonitor)
	throws XmlEditException, CancelException {
	SourceLocation metadata = XMLFactory.createLocator();
	ElementGrammar documentNode   = null;
        StyleResolver styleSheet = null;
	try {
    	    documentNode =
		XMLFactory.createRootElement(editor,
    					 entityResolver,
                                             systemId,
    					 resolvedSource,
    					 metadata,
    					 cancelToken,
    					 isGrammarCachingEnabled());
	} finally {
	    // documentNode is still null here when createRootElement threw or returned nothing.
	    // warnOnError is then cleared, and any exception still propagates.
	    if (documentNode == null) {
		warnOnError = false;
	    }
	}
	checkCancelled();

	try {
	    XmlEditorSettings props  = XmlEditorSettings.getInstance();
            HistoryInfo hi = new HistoryInfo(props.getPropertyAsString("xmleditor.ini.default.css"), "3");

            // The default stylesheet is used only when both settings are true. Otherwise the
            // stylesheet given to configure is loaded, with progress reported to taskMonitor.
            if (props.getPropertyAsBoolean("xmleditor.ini.use.default.css") && props.getPropertyAsBoolean("xmleditor.ini.always.default.css")) {
                styleSheet = CssLoader.loadCssWithDialog(entityResolver, props, ResourceManager.getInstance(), hi);
            } else {
                styleSheet =
                    CssLoader.loadCssWithProgress(entityResolver, stylesheet, taskMonitor);
            }
	} catch (CSSParseException e) {
	    // A parse error is only printed. styleSheet stays null and the document is still built,
	    // without styles.
	    System.err.println("Can not load styles : " + e.toString());
	}
	if (styleSheet != null) {
	    // A stylesheet that loaded but reports itself invalid is dropped, just like a missing one.
	    if (!styleSheet.isValid()) {
		styleSheet = null;
	    }
	}
	checkCancelled();

	// Create Document 'model'
	EditorDocument doc =
	    new EditorDocument2(documentNode,
				         styleSheet,
				         metadata,
				         entityResolver,
				         taskMonitor,
                         XmlEditorSettings.getInstance(),
				         ResourceManager.getInstance());

        HistoryInfo localCopy = new HistoryInfo(null, "2");
        doc.getViewState().setChooser(localCopy);
        // The chooser is always attached. Its local-copy flag is turned on only when a resolved
        // source exists and asks for one.
        if (resolvedSource != null && resolvedSource.wantsLocalCopy()) {
            localCopy.setWorkOnLocalCopy(true);
        }


        StyleResolver ss = doc.getStyleSheet();
        if (ss != null && ss.getSystemID() != null) {
            // Metadata is rewritten only for a stylesheet that has a system ID and is of type
            // NORMAL, and only when auto-update is enabled.
            if (doc.getProperties().getPropertyAsBoolean("xmleditor.ini.stylesheetpi.autoupdate")) {

                if (ss.getType() == StyleResolver.NORMAL) {
                    doc.setMetadata(ss.getSystemID(),
                                    ss.getTitle());
                }
            }
        }
	return doc;
    }
}
