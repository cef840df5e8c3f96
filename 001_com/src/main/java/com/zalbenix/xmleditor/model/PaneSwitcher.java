package com.zalbenix.xmleditor.model;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.AbstractXMLEditorPane;
import com.zalbenix.text.DocumentWriter;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.text.XmlEditException;
import com.zalbenix.text.views.ViewNavigator;
import com.zalbenix.utils.NamedThread;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.print.PrintManager;
import com.zalbenix.xmleditor.print.PrintPreviewPanel;
import com.zalbenix.xmleditor.sourceview.XMLSourceDocument;
import com.zalbenix.xmleditor.sourceview.XMLSourceEditor;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;
import com.zalbenix.xmleditor.xml.XMLFactory;

import java.io.IOException;
import java.io.PipedReader;
import java.io.PipedWriter;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.EditorKit;
import javax.swing.text.View;

/** Toggles between source view and editor view.
  */
public class PaneSwitcher {


    /** Converts a text pane to a source pane.
      */
    public static synchronized void convertSourceDocument(TextEditorComponent pane) {
        if (pane instanceof XMLSourceEditor)
            return;

        // Create a new source pane
        XMLSourceEditor sourcePane = XMLEditor.getInstance().createXMLSourcePane();

        Document txtDocument = pane.getDocument();

        // The new pane is disabled and read-only while it is filled, then enabled and made
        // editable once its document and decoration are set.
        sourcePane.setEnabled(false);
        sourcePane.setEditable(false);
        if (txtDocument instanceof EditorDocument)
            serializeIntoSourcePane(sourcePane, (EditorDocument)txtDocument);
        else
            sourcePane.setDocument(txtDocument);
        
        // Saves the caret position and, if the option is enabled, the folded keys;
        // switchToXMLEditor reads this UIInfo back from the new pane and clears it after
        // restoring.
        EditorSettings.UIInfo info = new EditorSettings.UIInfo();
        info.setFlags(pane.getCaretPosition());
        if (isOptionEnabled("xmleditor.ini.folding.restore.states.aftersourceview")
                && pane instanceof AbstractXMLEditorPane)
            info.setProperties(ViewNavigator.collectFoldedKeys(((AbstractXMLEditorPane)pane).getRootView()));
        pane.getEditorView().setUIInfo(info);

        sourcePane.getDocument().putProperty("views.decoration", "views.source");

        sourcePane.setEnabled(true);
        sourcePane.setEditable(true);
        sourcePane.getCaret().setVisible(true);
        sourcePane.getCaret().setSelectionVisible(true);

        // The order matters: the new pane replaces the old one, autosave moves to it, and only
        // then is the old pane reinitialized.
        XMLEditor.replaceEditingPane(sourcePane);
        // Change the autosave instance
        SaveManager.moveAutosave(pane, sourcePane);
        // Prepare old editor pane for final collection
        pane.reinitialize();

    }

    
    /** Check whether a configuration option is enabled.
      */
    static boolean isOptionEnabled(String option) {
        // Get the current setting from the configuration
        return XmlEditorSettings.getInstance().getPropertyAsBoolean(option);
    }
    
    
    /** Converts the source pane in the main pane to an editor doc.
      * This is invoked when leaving source view mode.
      */
    public static synchronized void switchToXMLEditor(TextEditorComponent pane) {
        if (pane instanceof XMLEditorPane)
            return;
        
        // Create a new editing pane
        XMLEditor editor1 = XMLEditor.getInstance();
		TextEditorComponent xmlPane = editor1.createXMLEditorPane();
        
        Document txtdoc = pane.getDocument();
        // A null document means the source could not be parsed; the user then stays in the source
        // pane and the view state is restored.
        if (txtdoc instanceof XMLSourceDocument)
            txtdoc = createDocumentFromSource((XMLSourceDocument)txtdoc);
        if (txtdoc!=null) {
            DocumentContexts.resetSelectedUndo();
            xmlPane.setDocument(txtdoc);
            
            XMLEditor.replaceEditingPane(xmlPane);
            // Change the autosave instance
            SaveManager.moveAutosave(pane, xmlPane);
            // Prepare old pane for final collection 
            pane.reinitialize();
            DocumentLoader2.setDocumentState();
            
            EditorSettings.UIInfo info = xmlPane.getEditorView().getUIInfo();
            if (info!=null) {
            	xmlPane.setCaretPosition2(info.getFlags());
                if (xmlPane instanceof XMLEditorPane) {
                	((XMLEditorPane)xmlPane).getRootView().setSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
                	ViewNavigator.restoreFolded(((XMLEditorPane)xmlPane).getRootView(), info.getProperties());
                }
            	
                // Cleared so the saved position and folds are applied only once.
                xmlPane.getEditorView().setUIInfo(null);
            }
        }
        else {
            restoreViewState(pane);
        }
    }
    
    /** Converts a source document to an editable document.
     * @return an EditorDocument or null if there is an error
      */
    public static synchronized EditorDocument createDocumentFromSource(XMLSourceDocument sourceDocument) {

        EditorDocument txtdoc = null;

        EditorSettings orgSettings = sourceDocument.getEditorSettings();
        HistoryInfo cssinfo = orgSettings.getChooser();
        // cssinfo must not be null. Its method is set to "Morphon-Source" only while parsing and
        // is restored in finally on every path, including errors and cancellation.
        String m0=cssinfo.getMethod();
        try {
            UniqueId cat = orgSettings.getCatalog();
            EntityBroker resolver = orgSettings.getEntityResolverConfig();

            sourceDocument.setEntityResolver(resolver);
            if (cat!=null)
                resolver.resetContextTo(cat);
            cssinfo.setMethod("Morphon-Source");

            // Parse further
            txtdoc=XMLFactory.createModel(resolver,
                    cssinfo, sourceDocument.createCssModel(),
                    null, null);

            txtdoc.setViewState(orgSettings);

            // Current view decoration
            txtdoc.putProperty("views.decoration", 
                    				sourceDocument.getProperty("views.decoration"));
            sourceDocument.setXmlInfo(txtdoc.getDocumentNode());
            return txtdoc;
        }
        catch (XmlEditException xpe) {
        	// The error location is stored on the source document so that it can point to where
        	// parsing failed.
        	SourceLocation info = xpe.getNode();
            if (info!=null) {
                sourceDocument.setXmlInfo(xpe.getNode());
            }
            if (txtdoc!=null)
                txtdoc.commitChanges();
            return null;
        }
        catch (CancelException ce) {
        }
        finally {
            cssinfo.setMethod(m0);
        }
        return null;
    }

    /** Converts the editing pane into the print preview pane.
      * This is triggered from the Print Preview action.
      */
    public static synchronized void showPrintPreview(TextEditorComponent pane) {
        // Only JEditorPane panes that are not already a preview are handled; any other pane leaves
        // the view unchanged.
        if (pane instanceof PrintPreviewPanel)
            return;
        else if (!(pane instanceof JEditorPane))
            return;
        
        if (pane.getEditor()!=null) pane.getEditor().refreshView();
    
        if (pane instanceof JEditorPane && ((JEditorPane)pane).getCaret()!=null)
            ((JEditorPane)pane).getCaret().setSelectionVisible(false);
       
        View view;
        Document xmlDoc = pane.getDocument();
        // A source pane must parse first; on failure the view state is restored and no preview is
        // shown.
        if (xmlDoc instanceof XMLSourceDocument) {
            // Returns null if document cannot be parsed
            xmlDoc = createDocumentFromSource((XMLSourceDocument)xmlDoc);
            if (xmlDoc==null) {
                restoreViewState(pane);
                return;
            }
            
            TextEditorComponent xmlPane = XMLEditor.getInstance().createXMLEditorPane();
            DocumentContexts.resetSelectedUndo();
            xmlPane.setDocument(xmlDoc);
            view=((JEditorPane)xmlPane).getUI().getRootView((JEditorPane)xmlPane).getView(0);
            
            // Prepare old pane for final collection 
            pane.reinitialize();
        }
        else {
            view=((JEditorPane)pane).getUI().getRootView((JEditorPane)pane).getView(0);
        }
        
        xmlDoc.putProperty("views.decoration", "views.print.preview");
       
        PrintManager printManager = PrintManager.getInstance();
        printManager.setDocument(xmlDoc);
        printManager.setView(view);

        final PrintManager task = printManager;
        final TextEditorComponent oldpane = pane;
        // The pane swap runs on the event thread; autosave moves only after the preview panel has
        // replaced the old pane.
        Runnable runner = new Runnable() {
            public void run() {
                PrintPreviewPanel printView=task.createPrintView();
                XMLEditor editor = XMLEditor.getInstance();
                XMLEditor.replaceEditingPane(printView);
                editor.restoreCursor();
                editor.setUIState(10);
                // Change the autosave instance
                SaveManager.moveAutosave(oldpane, printView);
            }
        };
        SwingUtilities.invokeLater(runner);
    }

    protected static void restoreViewState(TextEditorComponent pane) {
        XMLEditor editor = XMLEditor.getInstance();
		XMLEditor.setViewMenuItems(pane);
        // Re-applies the current UI state so that menus and actions match the pane again.
        editor.setUIState(editor.getUIState());
        editor.restoreCursor();
    }


    /**
     * Writes the document into a pipe on the calling thread while a second thread reads the pipe
     * into a new source document. PipedWriter blocks when the pipe is full, so reading and writing
     * on one thread would deadlock.
     */
    public static void serializeIntoSourcePane(
    	final XMLSourceEditor sourcePane, EditorDocument srcDocument)
    {
        try {
            final PipedWriter wr=new PipedWriter();
            final PipedReader rd=new PipedReader(wr);

            // Serialize document
            DocumentWriter srcContext=srcDocument.getEditContext();
            final String lang=srcDocument.getLanguage();
            final EditorSettings ctx=srcDocument.getViewState();
            final HistoryInfo info=srcDocument.getStyleSheet().getCSSInfo();

            // set up serializer destination
            EditorKit srcEditorKit=sourcePane.getUI().getEditorKit(sourcePane);
            
            final XMLSourceDocument newDoc=(XMLSourceDocument)srcEditorKit.createDefaultDocument();

            newDoc.putProperty("stream", "source");
            newDoc.putProperty("views.decoration", "views.source");
            newDoc.setEditorSettings(ctx);
            newDoc.setChooser(info);
            newDoc.setLanguage(lang);
            final EditorKit editorKit=srcEditorKit;
            final PipedReader rd2=rd;
            final TextEditorComponent tcpane = sourcePane;
                        
            NamedThread rdthread = new NamedThread("PaneConverter.serializeIntoSourcePane") {
                public void run() {
                    try {
                        editorKit.read(rd2, newDoc, 0);
                        rd2.close();
                        DocumentContexts.resetSelectedUndo();
                        newDoc.setActive(true);
                        // The document is set on the pane only after the read finishes on the
                        // reader thread; this method waits for that thread before returning.
                        tcpane.setDocument(newDoc);
                    }
                	catch (Exception e) {
                		e.printStackTrace();
                	}
                } // run
            };
            // Started before writing, so the reader is already draining the pipe while it is
            // filled.
            rdthread.start();
            
            // serialize to rd by pushing the writer through wr
            try {
                srcContext.writeToWriter(srcDocument.getViewState(), srcDocument, wr);
                
                wr.flush();
            }
            finally {
                // Closing the writer ends the stream, which lets editorKit.read return.
                wr.close();
            }
            // Wait until the reader has set the new document on the pane.
            rdthread.join();
        }
        catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        catch (IOException e) {
            System.err.println("Error in PaneConverter.serializeIntoSourcePane "+e);
        }
    }
}
