/*
 * Loads a document on its own thread and installs it in the editor, either as a structured editing
 * pane or as raw XML source text. The constructor and setSources store the editor, cancel token,
 * resolver and sources that run reads. run shows the wait cursor, starts a three-step progress
 * counter, then either parses through the subclass's parseDocument and builds an editing pane, or
 * goes to source view. If parsing fails, run falls back to the raw text or to an empty header.
 * Every path ends in finishLoading, and updateUIState runs when no pane set the state. The static
 * editor and creating fields are rewritten by each constructor, so setDocumentState uses the flag
 * of the most recently constructed loader.
 */
package com.zalbenix.xmleditor.model;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.DocumentInfo;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.text.XmlEditException;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.NamedCounter;
import com.zalbenix.ui.TaskMonitor;
import com.zalbenix.utils.Lifecycle;
import com.zalbenix.utils.NamedThread;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.SourceLocation;
import com.zalbenix.xml.XMLUtils;
import com.zalbenix.xml.entityresolvers.DelegatingInputSource;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.actions.ActionRegistry;
import com.zalbenix.xmleditor.actions.ParserMessagesAction;
import com.zalbenix.xmleditor.sourceview.XMLSourceDocument;
import com.zalbenix.xmleditor.sourceview.XMLSourceEditor;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.Cursor;
import java.io.BufferedReader;
import java.io.CharConversionException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

/** Runnable that loads a document.
  * Subclasses implement the parsing behaviour.
  *
  */
public abstract class DocumentLoader2 extends NamedThread {

    /**
     * Created by startProgress; the load steps and finishLoading use it, so they rely on
     * startProgress having run first.
     */
    private TaskMonitor progressThread;
    /**
     * A counter of three steps that is advanced by finishTask as each load stage completes.
     */
    private com.zalbenix.ui.NamedCounter progressDialog;

    /** A global reference to the XML Editor
      */
    protected static XMLEditor editor;

    /** An optional token that is checked for cancellation and notified when loading has finished.
      */
    protected Lifecycle cancelToken;

    /** True when a new document is being created rather than an existing one loaded. */
    protected static boolean creating;

    /** The resolver to use.
    */
    protected EntityBroker entityResolver;

    /** Custom style resolver
    */
    protected StyleResolver css;

    /** a stylesheet.
    */
    protected HistoryInfo stylesheet;

    /** The source of the document.
      */
    protected HistoryInfo source;

    /** The resolved source of the document.
      */
    protected HistoryInfo resolvedSource;

    /** The name of the document being loaded.
    */
    protected String documentName;

    /** If true, the source text is shown when parsing fails. */
    protected boolean warnOnError=true;

    /** The number of untitled documents.
      */
    private static int untitledCount=1;

    /**
     * Each new loader overwrites the shared static editor and creating fields for all loaders and
     * for setDocumentState.
     */
    public DocumentLoader2(XMLEditor editor, String name, 
                          Lifecycle cancelToken, boolean creating) {
        super(name);
        setPriority(2);
        DocumentLoader2.editor=editor;
        this.cancelToken=cancelToken;
        DocumentLoader2.creating=creating;
        documentName=null;

        source=null;
        resolvedSource=null;
        stylesheet=null;
    }

    /**
     * Fills the fields that run, loadSourceText and showSourceFallback read; it is meant to be
     * called before the thread starts.
     */
    protected void setSources(EntityBroker resolver,
                              HistoryInfo source, HistoryInfo resolvedSource, HistoryInfo cssSource) {
        this.entityResolver=resolver;
        this.source=source;
        this.resolvedSource=resolvedSource;
        this.stylesheet=cssSource;
    }

    /** Parse the document and return an XMLDocument.
      * The global "source" and "stylesheet" variables will the InputSource info.
      * And "css" is the style resolver to use and "entityResolver" is the Catalog.
      * All these should be set.
      */
    protected abstract EditorDocument parseDocument(TaskMonitor monitor)
                throws XmlEditException, CancelException;

    /**Show wait cursor globally */
    protected void showWaitCursor() {
        editor.setWaitCursor();
    }
    /**Clear wait cursor globally*/
    protected void clearWaitCursor() {
        editor.restoreCursor();
    }

    /**
     * Attaches a monitor to the status bar container and marks the first of the counter's three
     * steps finished at once.
     */
    protected void startProgress() {
        progressThread = new TaskMonitor(editor.getStatusBar().getContainer());
        progressThread.start();
        progressDialog = new NamedCounter(
                     ResourceManager.getResourceString("xmleditor.readying"), 
                     3);
        progressThread.addTask(progressDialog);
        progressThread.finishTask(progressDialog);
    }

    /**
     * Acts when the parse produced a document node or the stylesheet recorded a parsing error. The
     * log is shown later on the Swing event thread, and only when the show_parser_warning setting
     * is on.
     */
    protected void showParserWarnings(final EditorDocument doc) {
        if (doc.getDocumentNode()!=null
            || doc.getStyleSheet().getParsingError()!=null) {

            editor.closeSplash();
            if (XmlEditorSettings.getInstance().getPropertyAsBoolean("show_parser_warning")) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        ParserMessagesAction logger = (ParserMessagesAction)ActionRegistry.getAction("showparsermessages");
                        logger.showParserLog(doc.getDocumentNode());
                    }
                });
            }
        }
    }

    /**
     * Uses state 4 when no document is open; otherwise uses the loaded (2) or created (3) state.
     */
    protected void updateUIState() {
        if (editor.getCurrentDocument()==null)
            editor.setUIState(4);
        else
            setDocumentState();
    }

    /** The loaded or created state of a document in the editor, without the plug-in's aborted
      * notice of updateUIState's error paths; also given back when leaving the source view or the
      * print preview.
      */
    static void setDocumentState() {
        XMLEditor.getInstance().setUIState(creating ? 3 : 2);
    }

    /**
     * When the exception carries a source location, the parser log is shown at that node;
     * otherwise the user hears a beep and gets a modal error dialog titled from the resource key
     * titleID.
     */
    protected void showLoadError(XmlEditException xpe, String titleID) {
        if (xpe.hasNode()) {
            final ParserMessagesAction logger = (ParserMessagesAction)ActionRegistry.getAction("showparsermessages");
            logger.showParserLog(xpe.getNode());
        }
        else {
            GuiUtils.beep2();
            javax.swing.JOptionPane.showMessageDialog(editor.getFrame(),
                    xpe.toString(),
                    ResourceManager.getResourceString(titleID),
                    javax.swing.JOptionPane.ERROR_MESSAGE);
        }
    }

    protected void onLoaded() {
    }

    /**
     * A CancelException thrown here reaches run's handler, which finishes loading and resets the
     * UI state.
     */
    protected void checkCancelled() {
        if (cancelToken!=null && cancelToken.isDying())
            throw new CancelException("user pressed cancel");
    }

    /**
     * cancelToken is cleared after fireFinished, so a second call (loadSourceText's catch, then
     * run's handler) notifies the token only once.
     */
    protected void finishLoading() {
        editor.getStatusBar().clear();
        progressThread.halt();
        progressThread.stop();
        
        if (cancelToken != null) {
            cancelToken.fireFinished(this);
            cancelToken=null;
        }
        editor.closeSplash();
        clearWaitCursor();
    }

    private void loadInSourceView(HistoryInfo source) {
        try {
            // First, parse the document
            entityResolver.setInteractive(false);
            EditorDocument doc;
            try {
                doc = parseDocument(progressThread);
            }
            finally {
                entityResolver.setInteractive(true);
            }
            // Then serialize it into a new source pane
            XMLSourceEditor src = editor.createXMLSourcePane();
            PaneSwitcher.serializeIntoSourcePane(src, doc);
            prepareSourcePane(src);
            prepareDocumentView(src);
        }
        catch (Throwable e) {
            e.printStackTrace();
            showSourceFallback();
        }
    }

    /**
     * The loader's main sequence: it sets UI state 5, starts progress, offers a local copy, loads,
     * runs onLoaded, and then finishLoading. Each exception type gets its own cleanup.
     */
    public void run() {
        showWaitCursor();
        // start progress bar
        editor.setUIState(5);
        try {
            startProgress();
            SaveManager.promptLocalCopy(source, editor);
            // In source view mode, the resolved source is parsed and re-serialized if it has a
            // system or public ID. Otherwise the original source's raw text is read if it has an
            // ID. If neither has one, the pane gets only a header.
            if (source!=null && source.wantsToStartInSourceViewMode()) {
                if (resolvedSource!=null && (resolvedSource.getSystemID()!=null || resolvedSource.getPublicID()!=null)) {
                    loadInSourceView(resolvedSource);
                }
                else if (source.getSystemID()!=null || source.getPublicID()!=null) {
                    loadSourceText((SourceLocation)null);
                }
                else {
                    showSourceFallback();
                }
            }
            else {
                EditorDocument doc = parseDocument(progressThread);
                setupEditingPane(doc);
                
                if (doc!=null)
                	doc.setPreferences(null);
                showParserWarnings(doc);
            }
            // Hook for subclasses; it runs after the pane is set up and before progress and cursor
            // are cleared.
            onLoaded();
            // stop progress bar
            finishLoading();
        }
        catch (XmlEditException xpe) {
            // When warnOnError is set, the raw text is shown with the error location before the
            // error is reported. updateUIState is skipped if that succeeded, because
            // loadSourceText already set state 9.
            boolean loaded=false;
            if (warnOnError)
                loaded=loadSourceText(xpe.getNode());
            showLoadError(xpe, (creating
                                     ?"xmleditor.creator.notcreate"
                                             :"xmleditor.creator.notload"));
            finishLoading();
            if (!loaded)
                updateUIState();
        }
        catch (CancelException ce) {
            finishLoading();
            updateUIState();
       }
        catch (Exception e) {
            // Any other exception shows the whole source unmarked.
            e.printStackTrace();
            // Show full document as source
            boolean loaded=loadSourceText((SourceLocation)null);
            finishLoading();
            if (!loaded)
                updateUIState();
        }
        catch (Throwable e) {
            // Last resort for errors: report, clean up and reset UI state, with a trace line
            // printed after each step.
            System.err.println("LoaderThread kaboom");
            XMLEditor.handleError(e);
            System.err.println("LoaderThread cleanup");
            finishLoading();
            System.err.println("LoaderThread fixUI");
            updateUIState();
            System.err.println("LoaderThread done");
        }
    }

    /** Show the full XML view.
      */
    protected void setupEditingPane(EditorDocument doc) {
    
        // The split panes stay frozen from here until the event-thread task below unfreezes them.
        // That task also runs when adding the pane fails, so the splits are never left frozen.
        final TextEditorComponent pane = editor.createXMLEditingPane(doc.getStyleSheet());

        // Freeze the split panes while the document is set up
        editor.getSplitHor().freeze();
        if (editor.getInnerSplit()!=null)
            editor.getInnerSplit().freeze();
        if (editor.getOuterSplit()!=null)
            editor.getOuterSplit().freeze();

        String defaultBorder = XmlEditorSettings.getInstance().getPropertyAsString("xmleditor.ini.border");
        // Maps the border setting to a decoration, for example "xmleditor.ini.border.tags" to
        // "views.deco.tags". Any other value, null included, gives "views.deco.none".
        if ("xmleditor.ini.border.names".equals(defaultBorder))
            doc.putProperty("views.decoration", "views.deco.names");
        else if ("xmleditor.ini.border.tags".equals(defaultBorder))
            doc.putProperty("views.decoration", "views.deco.tags");
        else
            doc.putProperty("views.decoration", "views.deco.none");
        pane.setEnabled(false);
        pane.setDocument(doc);
        // Together with the step in startProgress and the one at the end of this method, this
        // completes the counter's three steps.
        progressThread.finishTask(progressDialog);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    addToEditor(pane);
                    pane.revalidate();
                    // The document is in the editor now: its loaded or created state.
                    setDocumentState();
                }
                catch (Throwable e) {
                    System.err.println("LoaderThread runner kaboom");
                    XMLEditor.handleError(e);
                }
                pane.setEnabled(true);
                editor.getSplitHor().unfreeze();
                if (editor.getInnerSplit()!=null)
                    editor.getInnerSplit().unfreeze();
                if (editor.getOuterSplit()!=null)
                    editor.getOuterSplit().unfreeze();
            }
        });
        
        editor.updateTitle();
        progressThread.finishTask(progressDialog);
    }

    /** Creates the parse context from the given resolver, catalog and chooser.
      */   
    protected EditorSettings createParseContext(
    								EntityBroker resolver, UniqueId cat, 
    								HistoryInfo cs) {
        // cat may be null, as showSourceFallback passes it, so the context then has no catalog.
        EditorSettings info = new DocumentInfo();
        info.setEntityResolver(resolver);
        info.setChooser(cs);
        info.setCatalog(cat);
        return info;
    }

    /**
     * Used when there is no readable source: an editable pane holding only the XML declaration and
     * an optional stylesheet line.
     */
    protected void showSourceFallback() {
        XMLSourceEditor src=new XMLSourceEditor();
        XMLSourceDocument srcdoc=new XMLSourceDocument();

        srcdoc.setEditorSettings(createParseContext(entityResolver, null, source));
        srcdoc.setActive(true);
        src.setDocument(srcdoc);
        writeHeader(src);
        prepareSourcePane(src);
        prepareDocumentView(src);
        setTextCursor();
        progressThread.finishTask(progressDialog);
    }

    /** Writes a minimal header in the source pane.
      */
    protected final void writeHeader(XMLSourceEditor src) {
        // With a stylesheet whose system ID is "a.css", the text becomes the declaration plus the
        // line <?xml-stylesheet type="text/css" href="a.css"?>.
        String header="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";
        if (stylesheet!=null && stylesheet.getSystemID()!=null)
            header+="<"+"?xml-stylesheet type=\"text/css\" href=\""+stylesheet.getSystemID()+"\"?"+">\n";
        src.setText(header);
    }

    /** Reads the source and gives the resulting stream to the source pane.
      */
    protected boolean loadSourceText(SourceLocation result) {
        // Returns false only when there is no resolver, no resolved input or no stream. Every
        // later outcome, failure included, returns true, so callers do not reset the UI state
        // again.
        try {
            if (entityResolver==null) {
                return false;
            }
            String encoding="UTF-8";
            DelegatingInputSource dis=entityResolver.resolveInput(source);
            if (dis==null)
                return false;
                
            Reader reader = dis.getCharacterStream();
            if (reader==null) {
                InputStream inputStream=dis.getByteStream();
                if (inputStream==null)
                    return false;

                // The 1024-byte pushback buffer lets detectXmlEncoding read ahead before the
                // reader is built on the same stream; if no encoding is detected, UTF-8 is used.
                PushbackInputStream pushin=new PushbackInputStream(inputStream, 1024);
                encoding = XMLUtils.detectXmlEncoding(pushin);
                if (encoding==null)
                    encoding="UTF-8";
    
                reader = new BufferedReader(new InputStreamReader(pushin, encoding));
            }
            
            UniqueId cat=dis.getTracker();
            EditorSettings context = createParseContext(entityResolver, cat, source);

            XMLSourceEditor src=new XMLSourceEditor();
            // Must be set before prepareSourcePane, because addToEditor invents an untitled name
            // when documentName is null.
            this.documentName=context.getName();
            prepareSourcePane(src);
            try {
                src.read(reader, "source");
                src.setEditorView(context);
                reader.close();
            }
            catch (CharConversionException cce) {
                System.err.println("Exception while reading for source pane: "+cce);
                reader.close();
                // Try again with a fresh byte stream.
                InputStream inputStream=null;
                try {
                    inputStream=entityResolver.resolveInput(source).getByteStream();
                    src.read(inputStream, "source");
                    inputStream.close();
                }
                catch (Exception exc) {
                    System.err.println("Exc2 "+exc);
                    if (inputStream!=null)
                        inputStream.close();
                    throw exc;
                }
            }
            catch (Exception exc) {
                reader.close();
                throw exc;
            }
            
            prepareDocumentView(src);
            src.getXMLSourceDocument().setXmlInfo(result);
            src.getXMLSourceDocument().setActive(true);
            progressThread.finishTask(progressDialog);
            // Recovery sources are kept out of the history and the recently used list.
            if (!source.isRecovery()) {
            	XMLEditor.getInstance().getHistoryManager().addEntry(source);
                editor.addToRecentlyUsed(source);
            }
            setTextCursor();
            // update the title
            editor.updateTitle();
            progressThread.finishTask(progressDialog);
            editor.setUIState(9);
            return true;
        }
        catch (Throwable e) {
            // Cleans up here and still returns true, so the caller does not repeat updateUIState.
            e.printStackTrace();
            finishLoading();
            updateUIState();
            return true;
        }
    }

    /**
     * The pane is added while disabled and enabled after revalidation; the caret and selection are
     * made visible, and the UI goes to state 9.
     */
    private void prepareSourcePane(XMLSourceEditor src) {
        src.setEnabled(false);
        addToEditor(src);
        src.revalidate();
        src.setEnabled(true);
        src.getCaret().setVisible(true);
        src.getCaret().setSelectionVisible(true);
        editor.setUIState(9);
    }
    
    /**
     * Tags the document with the source decoration and then releases the pane's resources.
     */
    protected void prepareDocumentView(TextEditorComponent pane) {
        Document doc=pane.getDocument();
        if (doc!=null)
            doc.putProperty("views.decoration", "views.source");
            
        pane.releaseResources();
    }

    /** Registers the XML pane and announces it to the editor.
      */
    public void addToEditor(TextEditorComponent pane) {
        // The counter is static, so untitled documents get increasing numbers across all loaders,
        // for example "<newdoc text> 1" and then "<newdoc text> 2".
        if (documentName==null)
            documentName = ResourceManager.getResourceString("xmleditor.creator.newdoc")
                            + " " + (untitledCount++);
        // Created documents use the addEditingPane overload with the extra true argument.
        if (creating)
            editor.addEditingPane(pane, documentName, true);
        else
            editor.addEditingPane(pane, documentName);
    }

    /**
     * The cast requires the current editing pane to be a JComponent.
     */
    public void setTextCursor() {
        editor.restoreCursor();
        ((JComponent)editor.getCurrentEditingPane()).setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
    }

    /** Checks if the user wants the NGParser to cache grammars.
      * @return true if the user wants to cache NGParser grammars, false if not.
      */
    protected boolean isGrammarCachingEnabled() {
        // Caching is off when the property is absent.
        boolean caching = XmlEditorSettings.getInstance().getPropertyAsBoolean("morphon.xml.grammar.caching", false);
        return caching;
    }

}
