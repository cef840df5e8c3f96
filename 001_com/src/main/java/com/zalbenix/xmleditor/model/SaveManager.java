/*
 * Coordinates saving, autosave and local-copy recovery for all open documents through static
 * state. The static initializer creates an autosave directory and a local-copy directory under the
 * settings directory and loads an index list for each. autosavedDocs maps each editing pane to its
 * autosave key. commonSave is the central path: it may ask for a new target, notifies
 * pending-event and will-save listeners, then serializes either into the local-copy list or
 * through acceptsNode. On success it updates history, undo state, autosave and local copy. The
 * recovery methods read the lists back and reopen the entries the user picks.
 */
package com.zalbenix.xmleditor.model;

import com.zalbenix.chooser.ChooserDialogs;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.text.DocumentInfo;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.text.LocalSaveList;
import com.zalbenix.text.NodeEditor;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.dialogs.RecoveryDialog;
import com.zalbenix.xmleditor.plugin.PlugInDocument;
import com.zalbenix.xmleditor.sourceview.SourceSaver;
import com.zalbenix.xmleditor.sourceview.XMLSourceDocument;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.apache.xerces.util.URI;

public class SaveManager
{
    /**
     * Called by firePendingEvents at the start of every commonSave, before the will-save
     * listeners.
     */
    public static interface PendingEventsListener
    {

        public abstract void commitPendingEvents(Document document);
    }

    /**
     * Called by fireDocumentWillBeSaved before serialization. Throwing CancelException aborts the
     * save, and commonSave restores the status text and cursor before rethrowing.
     */
    public static interface DocumentSaveListener
    {

        public abstract void documentWillBeSaved(Document document)
            throws CancelException;
    }


    /**
     * Both listener lists are static, so a listener registered once is called for every document's
     * save.
     */
    static Vector documentSaveListeners = new Vector();
    static Vector pendingEventsListeners = new Vector();
    /**
     * While this is true, the progress messages throughout the class are printed to standard
     * error.
     */
    private static boolean debug = true;
    private static String localDirectory;
    private static String autosaveDirectory;
    private static String localIndexPath;
    private static String autosaveIndexPath;
    private static LocalSaveList autosaveList;
    private static LocalSaveList localCopyList;
    /**
     * Numbers untitled recovered documents. It is reset to 1 on each autosave recovery run and
     * increased once for each new document it names.
     */
    static int newDocCounter;
    /**
     * Maps an editing pane to its autosave directory name, so that repeated autosaves of one pane
     * reuse the same key.
     */
    private static Hashtable autosavedDocs;

    /**
     * If a directory or list cannot be set up, the error is printed and the lists may stay null.
     * The counter and the map are still created.
     */
    static 
    {
        try
        {
            initDirectories();
            initAutosaveLists();
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            System.err.println("Could not read autosave list.");
        }
        newDocCounter = 1;
        autosavedDocs = new Hashtable();
    }

    public static void addDocumentSaveListener(DocumentSaveListener documentsavelistener)
    {
        documentSaveListeners.addElement(documentsavelistener);
    }

    public static void removeDocumentSaveListener(DocumentSaveListener documentsavelistener)
    {
        documentSaveListeners.removeElement(documentsavelistener);
    }

    protected static void fireDocumentWillBeSaved(Document document)
        throws CancelException
    {
        // The loop body is empty; each listener is called in the update clause, in registration
        // order. The first CancelException stops the remaining listeners from being called.
        for(Enumeration enumeration = documentSaveListeners.elements(); enumeration.hasMoreElements(); ((DocumentSaveListener)enumeration.nextElement()).documentWillBeSaved(document));
    }

    public static void addPendingEventsListener(PendingEventsListener pendingeventslistener)
    {
        pendingEventsListeners.addElement(pendingeventslistener);
    }

    public static void removePendingEventsListener(PendingEventsListener pendingeventslistener)
    {
        pendingEventsListeners.removeElement(pendingeventslistener);
    }

    protected static void firePendingEvents(Document document)
    {
        // Listeners are called in registration order with the same document.
        for(Enumeration enumeration = pendingEventsListeners.elements(); enumeration.hasMoreElements(); ((PendingEventsListener)enumeration.nextElement()).commitPendingEvents(document));
    }

    private static void initDirectories()
    {
        // Each directory is created if it is absent. mkdirs returns false when a directory already
        // exists, and that result is ignored.
        autosaveDirectory = (new StringBuffer()).append(FileUtils.getSettingsDirectory("morphon")).append("auto").toString();
        (new File(autosaveDirectory)).mkdirs();
        localDirectory = (new StringBuffer()).append(FileUtils.getSettingsDirectory("morphon")).append("local").toString();
        (new File(localDirectory)).mkdirs();
        // Each index file sits inside its own directory, so the autosave and local-copy lists
        // never share a file.
        autosaveIndexPath = (new StringBuffer()).append(autosaveDirectory).append(File.separator).append("morphon.ind").toString();
        localIndexPath = (new StringBuffer()).append(localDirectory).append(File.separator).append("morphon.ind").toString();
    }

    public static void recoverAutosavedDocuments(final XMLEditor editor)
    {
        newDocCounter = 1;
        // With an empty autosave list, no dialog is shown.
        if(autosaveList.getCount() > 0)
        {
            RecoveryDialog recoverydialog = new RecoveryDialog(editor, autosaveList, true);
            recoverydialog.show();
            Enumeration enumeration = autosaveList.getKeys();
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                final String key = (String)enumeration.nextElement();
                if(recoverydialog.isChecked(key))
                {
                    URI uri = autosaveList.getUri(key);
                    String systemId = uri != null ? uri.toString() : null;
                    // The HistoryInfo is rebuilt from the list entry, marked as a recovery, and
                    // given the entry's entity map as its backup map and the entry's method.
                    final HistoryInfo historyInfo = new HistoryInfo(autosaveList.getPublicId(key), systemId, "2");
                    historyInfo.setRecovery(true);
                    historyInfo.setBackupMap(autosaveList.getEntityMap(key));
                    historyInfo.setMethod(autosaveList.getMethod(key));
                    editor.loadDocument(historyInfo, null, true);
                    // Once the recovered document is open, bind its pane to the autosave key
                    SwingUtilities.invokeLater(new Runnable() {

                        public void run()
                        {
                            // Runs later on the Swing event thread and uses whichever pane is
                            // current at that moment.
                            TextEditorComponent texteditorcomponent = XMLEditor.getCurrentEditingPane();
                            if(texteditorcomponent != null)
                            {
                                // An entry marked new had no file. Its ids and catalog are cleared
                                // and the pane gets a numbered untitled name: the first such
                                // document gets 1, the next 2.
                                if(SaveManager.getAutosaveList().isNew(key))
                                {
                                    historyInfo.setSystemID(null);
                                    historyInfo.setPublicID(null);
                                    texteditorcomponent.getEditorView().setCatalog(null);
                                    XMLEditor.getCurrentEditorPanel().setCurrentDocumentFileName((new StringBuffer()).append(ResourceManager.getResourceString("xmleditor.creator.newdoc")).append(" ").append(SaveManager.newDocCounter++).toString());
                                }
                                if(SaveManager.isDebug())
                                    System.err.println((new StringBuffer()).append("Put key ").append(key).append(" in autosaveddoc for pane").append(texteditorcomponent.hashCode()).toString());
                                // Binding the pane to the key makes getAutosaveKey return this
                                // recovered key, so later autosaves of the pane reuse the existing
                                // directory instead of creating a new one.
                                SaveManager.getAutosavedDocs().put(texteditorcomponent, key);
                                XMLEditor.setCurrentDocumentRecovery();
                            }
                        }

                    
                    });
                } else
                {
                    // Entries the user left unchecked are removed from the autosave list, and the
                    // index is saved.
                    removeAutosaveEntry(key);
                }
            } while(true);
        }
    }

    /**
     * Unlike autosave recovery, unchecked local copies are kept. A checked entry's history is
     * found through the history manager by its local id. With no local copies, an information
     * message is shown instead.
     */
    public static void recoverLocalCopies(XMLEditor xmleditor)
    {
        if(localCopyList.getCount() > 0)
        {
            RecoveryDialog recoverydialog = new RecoveryDialog(xmleditor, localCopyList, false);
            recoverydialog.show();
            Enumeration enumeration = localCopyList.getKeys();
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                String key = (String)enumeration.nextElement();
                if(recoverydialog.isChecked(key))
                {
                    URI uri = localCopyList.getUri(key);
                    String systemId = uri != null ? uri.toString() : null;
                    HistoryInfo historyinfo = XMLEditor.getInstance().getHistoryManager().findByLocalId(key);
                    historyinfo.setRecovery(true);
                    xmleditor.loadDocument(historyinfo, null);
                }
            } while(true);
        } else
        {
            ResourceManager.getInstance();
            JOptionPane.showMessageDialog(xmleditor, ResourceManager.getResourceString("savemanager.nolocalcopies.label"), ResourceManager.getResourceString("savemanager.nolocalcopies.title"), JOptionPane.INFORMATION_MESSAGE);
        }
    }

    /**
     * Returns true only when the history has a local copy and either it is already a recovery load
     * or the user answers yes; the copy's entity map then becomes the backup map. A null history,
     * no local copy, or a "no" answer gives false.
     */
    public static boolean promptLocalCopy(HistoryInfo historyinfo, XMLEditor xmleditor)
    {
        if(historyinfo == null)
            return false;
        if(historyinfo.hasLocalCopy())
        {
            String localId = historyinfo.getLocalID();
            if(!historyinfo.isRecovery())
            {
                if(JOptionPane.showConfirmDialog(xmleditor, ResourceManager.getResourceString("savemanager.local.copy.found.expl"), ResourceManager.getResourceString("savemanager.local.copy.found.title"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE) != JOptionPane.YES_OPTION)
                    return false;
                historyinfo.setRecovery(true);
            }
            historyinfo.setBackupMap(localCopyList.getEntityMap(localId));
            return true;
        }
        return false;
    }

    /**
     * Autosaves each open context, then writes the autosave index once. The result is true if at
     * least one document was saved. Any exception, including one from the index save, is swallowed
     * and the result so far is returned.
     */
    public static boolean autoSaveAll()
    {
        boolean saved = false;
        try
        {
            for(Enumeration enumeration = DocumentContexts.getContextIds(); enumeration.hasMoreElements();)
                saved |= autoSaveDocument(((Integer)enumeration.nextElement()).intValue());

            autosaveList.save();
        }
        catch(Exception exception) { }
        return saved;
    }

    /**
     * A key is the name of a fresh temporary directory under the autosave directory. It is created
     * on a pane's first autosave and reused afterwards.
     */
    private static String getAutosaveKey(TextEditorComponent texteditorcomponent)
    {
        if(autosavedDocs.containsKey(texteditorcomponent))
            return (String)autosavedDocs.get(texteditorcomponent);
        String key = FileUtils.createTempDirectory(autosaveDirectory).getName();
        autosavedDocs.put(texteditorcomponent, key);
        return key;
    }

    /**
     * The local key is stored in the HistoryInfo itself instead of a map, so it stays with the
     * document's history entry.
     */
    private static String getLocalKey(HistoryInfo historyinfo)
    {
        if(historyinfo.getLocalID() != null)
            return historyinfo.getLocalID();
        String key = FileUtils.createTempDirectory(localDirectory).getName();
        historyinfo.setLocalID(key);
        return key;
    }

    /**
     * Serializes one context into the autosave list under its pane's key. Any exception is printed
     * and counted as not saved.
     */
    private static boolean autoSaveDocument(int contextId)
    {
        try
        {
            if(debug)
                System.err.println((new StringBuffer()).append("Auto-saving doc ").append(contextId).toString());
            TextEditorComponent texteditorcomponent = DocumentContexts.getEditingPane(contextId);
            EditorSettings editorsettings = texteditorcomponent.getEditorView();
            String key = getAutosaveKey(texteditorcomponent);
            if(debug)
                System.err.println((new StringBuffer()).append("Auto-saving key is ").append(key).toString());
            EntityBroker entitybroker = editorsettings.getEntityResolverConfig();
            UniqueId uniqueid = editorsettings.getCatalog();
            NodeEditor nodeeditor = getSerializer(texteditorcomponent.getDocument());
            boolean saved = nodeeditor.editNode(editorsettings, autosaveList, key);
            if(saved)
                DocumentContexts.markModified(contextId);
            return saved;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
            return false;
        }
    }

    public static void discardCurrentAutosave()
    {
        discardAutosave(DocumentContexts.getSelectedId());
    }

    public static boolean hasLocalCopy(String key)
    {
        return localCopyList.hasDir(key);
    }

    /**
     * Marks the context saved and removes its pane's autosave key and list entry. A
     * DocumentContextException is swallowed, and with no pane nothing is removed.
     */
    private static void discardAutosave(int contextId)
    {
        TextEditorComponent texteditorcomponent = null;
        try
        {
            texteditorcomponent = DocumentContexts.getEditingPane(contextId);
            if(texteditorcomponent != null)
                DocumentContexts.markSaved(contextId);
        }
        catch(DocumentContextException documentcontextexception) { }
        if(texteditorcomponent == null)
            return;
        String key = (String)autosavedDocs.get(texteditorcomponent);
        synchronized(autosavedDocs)
        {
            autosavedDocs.remove(texteditorcomponent);
            removeAutosaveEntry(key);
        }
    }

    /**
     * Moves a pane's autosave key to newPane. With a null newPane, the entry is deleted instead. A
     * pane that has no key is left alone.
     */
    public static void moveAutosave(TextEditorComponent texteditorcomponent, TextEditorComponent newPane)
    {
        if(texteditorcomponent == null)
            return;
        synchronized(autosavedDocs)
        {
            String key = (String)autosavedDocs.get(texteditorcomponent);
            if(debug)
                System.err.println((new StringBuffer()).append("key is ").append(key).toString());
            if(key == null)
                return;
            autosavedDocs.remove(texteditorcomponent);
            if(debug)
                System.err.println((new StringBuffer()).append("remove olddoc ").append(texteditorcomponent).append(" autosavedDocs is ").append(autosavedDocs).toString());
            if(newPane != null)
            {
                autosavedDocs.put(newPane, key);
                if(debug)
                    System.err.println((new StringBuffer()).append("added newDoc ").append(newPane).append(" autosavedDocs is ").append(autosavedDocs).toString());
            } else
            {
                removeAutosaveEntry(key);
            }
        }
    }

    /**
     * Removes the entry and rewrites the index at once. Does nothing if the autosave list failed
     * to load.
     */
    private static void removeAutosaveEntry(String key)
    {
        if(autosaveList != null)
        {
            autosaveList.removeDir(key);
            autosaveList.save();
        }
    }

    private static void initAutosaveLists()
    {
        autosaveList = LocalSaveList.load(autosaveDirectory, autosaveIndexPath);
        localCopyList = LocalSaveList.load(localDirectory, localIndexPath);
    }

    public static void discardCurrentLocalCopy()
    {
        discardLocalCopyById(DocumentContexts.getSelectedId());
    }

    private static void discardLocalCopyById(int contextId)
    {
        TextEditorComponent texteditorcomponent = DocumentContexts.getSelectedEditingPane();
        EditorSettings editorsettings = texteditorcomponent.getEditorView();
        HistoryInfo historyinfo = editorsettings.getChooser();
        discardLocalCopy(historyinfo);
    }

    /**
     * The id is cleared after removal, so the next local save through getLocalKey creates a fresh
     * directory.
     */
    private static void discardLocalCopy(HistoryInfo historyinfo)
    {
        removeLocalCopy(historyinfo.getLocalID());
        historyinfo.setLocalID(null);
    }

    public static void removeLocalCopy(String localId)
    {
        localCopyList.removeDir(localId);
        localCopyList.save();
    }

    public static Enumeration getLocalCopyKeys()
    {
        return localCopyList.getKeys();
    }

    /**
     * Saves the context that owns these settings. Any CancelException is rethrown as a new one
     * with an empty message; other exceptions are only printed.
     */
    public static void saveEditorDocument(EditorSettings editorsettings, boolean commit)
        throws CancelException
    {
        try
        {
            HistoryInfo historyinfo = editorsettings.getChooser();
            saveDocumentWithCommit(DocumentContexts.findIdByDocument(editorsettings), commit);
        }
        catch(CancelException cancelexception)
        {
            throw new CancelException("");
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Saves each open context whose settings belong to the given plug-in document. A cancel is
     * rethrown. Any other exception ends the loop and prints one message.
     */
    public static void savePlugInDocuments(PlugInDocument plugindocument, boolean commit)
        throws CancelException
    {
        try
        {
            for(Enumeration enumeration = DocumentContexts.getContextIds(); enumeration.hasMoreElements();)
            {
                int contextId = ((Integer)enumeration.nextElement()).intValue();
                EditorSettings editorsettings = DocumentContexts.getDocument(contextId);
                if((editorsettings instanceof PlugInDocumentData) && ((PlugInDocumentData)editorsettings).getPlugInDocument() == plugindocument)
                    saveDocumentWithCommit(contextId, commit);
            }

        }
        catch(CancelException cancelexception)
        {
            throw new CancelException("");
        }
        catch(Exception exception)
        {
            System.err.println("Error when saving plugin document");
        }
    }

    public static void saveDocument(int contextId)
        throws Exception
    {
        saveDocumentWithCommit(contextId, false);
    }

    /**
     * saveDocumentAs passes no history to commonSave, which makes commonSave show the save-as
     * dialog.
     */
    public static void saveAsAndCommit(int contextId)
        throws Exception
    {
        saveDocumentAs(contextId, true);
    }

    public static void saveAndCommit(int contextId)
        throws Exception
    {
        saveDocumentWithCommit(contextId, true);
    }

    /**
     * A commit drops the local copy; a non-commit save creates or updates it.
     * The recently-used entry is added only when a copy was discarded or newly created.
     */
    private static void updateLocalCopy(EditorSettings editorsettings, boolean commit)
        throws URI.MalformedURIException
    {
        boolean localCopyChanged = false;
        EntityBroker entitybroker = editorsettings.getEntityResolverConfig();
        HistoryInfo historyinfo = editorsettings.getChooser();
        String localId = historyinfo.getLocalID();
        UniqueId uniqueid = editorsettings.getCatalog();
        // When the history does not want a local copy, neither branch runs and nothing changes.
        if(commit && historyinfo.wantsLocalCopy())
        {
            localCopyChanged = true;
            discardLocalCopy(historyinfo);
        } else
        if(historyinfo.wantsLocalCopy() && !commit)
        {
            if(!localCopyList.hasDir(localId))
            {
                localCopyChanged = true;
                localCopyList.addDir(localId);
            }
            // The entry is refreshed on every non-commit save, keeping its existing entity map.
            localCopyList.setEntry(localId, historyinfo, entitybroker, uniqueid, localCopyList.getEntityMap(localId));
            localCopyList.save();
        }
        if(localCopyChanged)
            XMLEditor.getInstance().addRecentlyUsed();
    }

    /**
     * Uses the document's current history, so commonSave prompts only when that history lacks a
     * usable system id.
     */
    public static void saveDocumentWithCommit(int contextId, boolean commit)
        throws CancelException, Exception
    {
        EditorSettings editorsettings = DocumentContexts.findDocument(contextId);
        HistoryInfo historyinfo = editorsettings.getChooser();
        commonSave(contextId, historyinfo, commit);
    }

    public static void saveDocumentAs(int contextId, boolean commit)
        throws CancelException, Exception
    {
        commonSave(contextId, null, commit);
    }

    /**
     * Each call sets the document on the object returned by getInstance before returning it.
     * Document types other than the two handled here give null.
     */
    protected static NodeEditor getSerializer(Document document)
    {
        if(document instanceof EditorDocument)
        {
            DocumentSaver documentsaver = DocumentSaver.getInstance();
            documentsaver.setDocument((EditorDocument)document);
            return documentsaver;
        }
        if(document instanceof XMLSourceDocument)
        {
            SourceSaver sourcesaver = SourceSaver.getInstance();
            sourcesaver.setDocument((XMLSourceDocument)document);
            return sourcesaver;
        } else
        {
            return null;
        }
    }

    public static void commonSave(int contextId, HistoryInfo historyinfo, boolean commit)
        throws CancelException, Exception
    {
        if(debug)
            System.err.println((new StringBuffer()).append("SaveManager.commonSave ").append(contextId).append(", ").append(historyinfo).append(", ").append(commit).toString());
        TextEditorComponent texteditorcomponent = DocumentContexts.getEditingPane(contextId);
        EditorSettings editorsettings = DocumentContexts.findDocument(contextId);
        HistoryInfo previousHistory = editorsettings.getChooser();
        EntityBroker entitybroker = editorsettings.getEntityResolverConfig();
        UniqueId uniqueid = editorsettings.getCatalog();
        int selectedId = DocumentContexts.getSelectedId();
        NodeEditor nodeeditor = getSerializer(texteditorcomponent.getDocument());
        // Without an entity broker, the save is refused with a message and the selection returns
        // to the context that was selected before.
        if(entitybroker == null)
        {
            showNewSaveNotSupported();
            DocumentContexts.selectContext(selectedId);
            return;
        }
        boolean flag2 = !editorsettings.isEnabled();
        editorsettings.setEnabled(false);
        XMLEditor xmleditor = XMLEditor.getInstance();
        String statusText = xmleditor.getStatusBar().getStatusText();
        xmleditor.getStatusBar().setStatusText(ResourceManager.getInstance().getResourceAsString("xmleditor.statustext.saving"));
        if(debug)
            System.err.println((new StringBuffer()).append("  hist system id: ").append(historyinfo != null ? historyinfo.getSystemID() : "").append(" commit: ").append(commit).toString());
        boolean noHistory = historyinfo == null;
        Document document = texteditorcomponent.getDocument();
        try
        {
            // The dialog is shown when there is no history or no system id, or when the id is
            // empty, a local copy is wanted and this is a commit. Because && binds tighter than
            // ||, the last three conditions form one group. For example, an empty id on a
            // non-commit save skips the dialog.
            if(noHistory || historyinfo.getSystemID() == null || historyinfo.getSystemID().length() == 0 && historyinfo.wantsLocalCopy() && commit)
            {
                // The dialog returns new settings; a cancel in it throws CancelException, which
                // the catch below handles.
                editorsettings = showSaveAsDialog(editorsettings);
                historyinfo = editorsettings.getChooser();
            }
            xmleditor.setWaitCursor();
            // Pending events are committed before the will-save listeners run.
            firePendingEvents(document);
            fireDocumentWillBeSaved(document);
        }
        catch(CancelException cancelexception)
        {
            // On cancel, the status text and cursor are restored and the exception is rethrown, so
            // nothing is serialized.
            DocumentContexts.findDocument(contextId).setEnabled(flag2);
            xmleditor.getStatusBar().setStatusText(statusText);
            xmleditor.restoreCursor();
            throw cancelexception;
        }
        try
        {
            editorsettings.setEnabled(false);
            String localKey;
            boolean serialized;
            // A non-commit save of a document that wants a local copy writes only into the
            // local-copy list under its local key. Every other case goes through acceptsNode.
            if(historyinfo.wantsLocalCopy() && !commit)
            {
                localKey = getLocalKey(historyinfo);
                if(debug)
                    System.err.println((new StringBuffer()).append("  local key is : ").append(localKey).toString());
                serialized = nodeeditor.editNode(editorsettings, localCopyList, localKey);
            } else
            {
                serialized = nodeeditor.acceptsNode(editorsettings);
            }
            if(debug)
                System.err.println((new StringBuffer()).append("  serialization succeeded : ").append(serialized).toString());
            if(serialized)
            {
                texteditorcomponent.setEditorView(editorsettings);
                xmleditor.getHistoryManager().addEntry(historyinfo);
                // When the saved history differs from the one before, for example after the dialog
                // produced new settings, the old autosave entry keyed by its system id and its
                // local copy are dropped.
                if(!previousHistory.equals(historyinfo))
                {
                    removeAutosaveEntry(previousHistory.getSystemID());
                    discardLocalCopy(previousHistory);
                }
                editorsettings.setLocale(historyinfo.getPresentationString());
                // A commit clears the undo flags, while a plain save only resets the undo state.
                if(commit)
                    DocumentContexts.clearUndoFlags(contextId);
                else
                    DocumentContexts.resetUndoState(contextId);
                // The autosave is discarded after every successful save, and updateLocalCopy then
                // updates or drops the local copy.
                discardAutosave(contextId);
                updateLocalCopy(editorsettings, commit);
                // The system id is replaced by the fully resolved path from the broker before the
                // history goes into the recently used list.
                String fullPath = entitybroker.getResolvedSysID(uniqueid);
                if(debug)
                    System.err.println((new StringBuffer()).append("  fullpath : ").append(fullPath).toString());
                historyinfo.setSystemID(fullPath);
                xmleditor.addToRecentlyUsed(historyinfo);
                xmleditor.changeUIStateForSave();
                DocumentContexts.selectContext(contextId);
            } else
            {
                // A serialization that reports failure without throwing only restores the status
                // text and the earlier selection.
                xmleditor.getStatusBar().setStatusText(statusText);
                DocumentContexts.selectContext(selectedId);
            }
        }
        catch(Exception exception)
        {
            // Errors are shown to the user, the status text is restored, and the exception is
            // rethrown. The finally block restores the cursor on every path through this try.
            System.err.println((new StringBuffer()).append("Exception in SaveManager.commonSave ").append(exception).toString());
            if(debug)
                exception.printStackTrace();
            showSaveError(exception);
            xmleditor.getStatusBar().setStatusText(statusText);
            throw exception;
        }
        finally
        {
            xmleditor.restoreCursor();
        }
    }

    protected static void showSaveError(Throwable throwable)
    {
        JOptionPane.showMessageDialog(XMLEditor.getInstance().getFrame(), (new StringBuffer()).append(ResourceManager.getResourceString("xmleditor.saveaction.error.message")).append(": ").append(throwable.toString()).toString(), ResourceManager.getResourceString("xmleditor.saveaction.error.title"), JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Asks for a new file, then points the broker entry for the document's id at the chosen system
     * id, with its method and credentials. Returns new DocumentInfo settings carrying the new
     * history, id and broker, disabled. Any CancelException from the chooser propagates to
     * commonSave.
     */
    protected static EditorSettings showSaveAsDialog(EditorSettings editorsettings)
        throws CancelException
    {
        UniqueId uniqueid = editorsettings.getCatalog();
        EntityBroker entitybroker = editorsettings.getEntityResolverConfig();
        HistoryInfo historyinfo = ChooserDialogs.saveNewFile(XMLEditor.getInstance().getFrame(), ResourceManager.getInstance(), XmlEditorSettings.getInstance(), editorsettings.getLocale(), editorsettings.getChooser());
        EditorSettings newSettings = new DocumentInfo();
        entitybroker.setEntityInfo(uniqueid, historyinfo.getSystemID(), historyinfo.getSystemID(), historyinfo.getMethod());
        entitybroker.setUsername(uniqueid, historyinfo.getUsername());
        entitybroker.setPassword(uniqueid, historyinfo.getPassword());
        newSettings.setTitle(historyinfo.getEncoding());
        newSettings.setChooser(historyinfo);
        newSettings.setCatalog(uniqueid);
        newSettings.setEntityResolver(entitybroker);
        newSettings.setEnabled(false);
        return newSettings;
    }

    private static void showNewSaveNotSupported()
    {
        JOptionPane.showMessageDialog(null, ResourceManager.getResourceString("newsave.plugin"));
    }

    /**
     * These package-private accessors are used by the Runnable in recoverAutosavedDocuments.
     */
    static LocalSaveList getAutosaveList()
    {
        return autosaveList;
    }

    static boolean isDebug()
    {
        return debug;
    }

    static Hashtable getAutosavedDocs()
    {
        return autosavedDocs;
    }

}
