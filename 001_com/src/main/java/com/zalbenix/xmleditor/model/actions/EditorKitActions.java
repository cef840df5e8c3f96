/*
 * Keeps the enabled state of the editor's actions in step with the current editor, its selection
 * and the clipboard, and offers static helpers that test or perform element edits such as
 * follow-up insertion. One shared instance listens for clipboard, selection and focus changes.
 * Each notification leads into updateSelectionActions and updateAllActions, which look actions up
 * by name through getAction and switch them on or off. The current editor lives in a static field
 * that setEditor sets and clearEditor clears, so setEditor must run before selection or focus
 * events have any effect. The feasibility checks set the document's undo level to 1 around each
 * can... query and reset it to 0 afterwards.
 */
package com.zalbenix.xmleditor.model.actions;

import com.zalbenix.share.css.Value;
import com.zalbenix.text.EditableElement;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.XmlEditor;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.ElementContainer;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.actions.CustomAction;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.text.datatransfer.ClipboardTransferable;
import com.zalbenix.text.event.SelectionEvent2;
import com.zalbenix.text.event.SelectionListener2;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.utils.ClipboardUtils;
import com.zalbenix.utils.JdkVersion;
import com.zalbenix.utils.debug.DebugLog;
import com.zalbenix.xml.ElementInfo;
import com.zalbenix.xmleditor.XMLEditor;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.XMLEditorPane;
import com.zalbenix.sourceview.SourcePane;
import com.macmillan.nmeyers.XClipboard;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.Hashtable;

import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultEditorKit;

import org.w3c.dom.DocumentFragment;

/**
 * set actions for menu and States of UI Items
 */
public class EditorKitActions implements ClipboardUtils.ClipboardListener, SelectionListener2, FocusListener {
    /**
     * Shared X clipboard access. It stays null when construction fails in the static initializer,
     * and getSelectionText then falls back to the toolkit's system selection.
     */
    private static XClipboard clipboard;

    /**
     * Actions contributed by this class. Each is indexed by its Action.NAME in actionsByName, and
     * getActions returns this same array.
     */
    private static final Action[] actions = {
        new CommentAction(),
        new DebugViewAction(0),
        new DebugViewAction(1),
        new DebugViewAction(2),
        new FollowUpElementAction(),
        new PasteAfterElementAction(),
        new PasteInElementAction(),
        new PasteStructureAfterElementAction(),
        new PasteStructureOnlyInElementAction(),
        new ShowAttributesAction(),
        new ShowInfoDialogAction(),
        new ShowInsertElementDialogAction(),
        new ShowInsertElementUsingKeysAction(),
        new ShowInsertDialogAction(),
        new ToggleInsertDialogAction(),
        new DefaultEditorKit.PasteAction(),
        new CopyToClipboardAction(),
        new CutToClipboardAction(),
        new CopyCurrentElementAction(),
        new UncommentAction(),
        new CommentElementAction(),
        new UncommentElementAction(),
        new EnterPressedAction(),
        new DeletePrevCharAction(
            DefaultEditorKit.deletePrevCharAction),
        new ShowCharMapAction(),
        new FlattenAction(),
        new ShowInsertDialogModalAction(),
        new CheckSpellingOnWordAction()
    };

    /**
     * Maps action names to the actions above. getAction consults it before the static editor kit.
     */
    private static Hashtable actionsByName = new Hashtable();

    /**
     * Current editor, reached through static access. It is null until setEditor runs, and null
     * again after clearEditor is called with that same editor.
     */
    private static TextEditorComponent editor;
    /**
     * Last selection seen by setSelectionIfChanged, compared element by element by identity to
     * detect a change.
     */
    XmlElement selectedNodes[] = null;
    private static EditorKitActions instance;
    
    static {
        // Hashtable.put replaces an earlier entry, so if two actions share a name, the later one
        // in the array wins.
        for (int i = 0; i < actions.length; i++) {
            actionsByName.put(actions[i].getValue(Action.NAME), actions[i]);
        }
        // Any Throwable from constructing the X clipboard is swallowed so class initialisation
        // still completes, leaving clipboard null.
        try{
        clipboard = new XClipboard();        
        }catch(Throwable t){
        }
        // Created after the name table is filled, so the instance can look actions up straight
        // away.
        instance = new EditorKitActions();
    }

    public static EditorKitActions getInstance() {
        return instance;
    }
    /**
     *  Gets the actions registered by this class
     *
     * @return    The actions value
     */
    public static Action[] getActions() {
        return (actions);
    }

    /*
     *  Gets the action by name from our table or, if not found,
     *  from the static editor kit
     *
     * @param  name String name of action to search
     * @return      The extended action found or null
     */
    public static javax.swing.Action getAction(String name) {
        // This class's own table is searched first, so an action registered here takes precedence
        // over a same-named action in the static editor kit. Returns null when neither source
        // knows the name.
        Object o = actionsByName.get(name);

        if (o != null && o instanceof javax.swing.Action) {
            return ((javax.swing.Action) o);
        }
        o = XMLEditorPane.getStaticEditorKit().getAction(name);

        if (o != null && o instanceof javax.swing.Action) {
            return ((javax.swing.Action) o);
        }
        return null;
    }

    protected void disableElementActions() {
        getAction("follow-up-element").setEnabled(false);
        getAction("copycurrentelement").setEnabled(false);
        getAction("foldaction").setEnabled(false);
        getAction("unfoldaction").setEnabled(false);
        getAction("foldallaction").setEnabled(false);
        getAction("unfoldallaction").setEnabled(false);
        getAction("fixelementwizard").setEnabled(false);
    }

    /**
     *  sets the enabledState of the action according to editor state for the
     *  action
     */
    private void updateElementActions(XmlElement XmlElement) {
        // With no element, every element-scoped action is switched off rather than left in its
        // previous state.
        if (XmlElement == null) {
            disableElementActions();
            return;
        }

        EditorDocument node = (EditorDocument) XmlElement.getDocument();
        XmlEditorModel afterNode = (XmlEditorModel) XmlElement.getLastChild();
        int level = XmlElement.getDepthLevel();

        getAction("showinfodialog").setEnabled(true);
        getAction("showattributesdialog").setEnabled(true);
        // copy-current-element is enabled only for XmlEditorModel elements whose last child could
        // take the element one level deeper, as tested by moveElementAfterParent.
        boolean isEnabled = XmlElement instanceof XmlEditorModel && moveElementAfterParent((XmlEditorModel) XmlElement);
        getAction("copycurrentelement").setEnabled(isEnabled);

        // follow-up-element is touched only when the element carries a FollowUp style attribute;
        // otherwise its previous state is kept.
        if (XmlElement.getAttribute(StyleResolver.FollowUp) != null) {
            // check for followUp
            String contextOfFollowUp = null;
            Value follow_up = (Value) XmlElement.getAttribute(StyleResolver.FollowUp);

            if (follow_up != null) {
                contextOfFollowUp = follow_up.getValueAsString();
            }
            // The FollowUp value names what to insert, and insertFollowUpAt checks it against the
            // last child at depth level + 1.
            isEnabled = XmlElement instanceof XmlEditorModel && insertFollowUpAt(contextOfFollowUp, (XmlEditorModel) XmlElement, afterNode, level);
            getAction("follow-up-element").setEnabled(isEnabled);
        }
        getAction("foldaction").setEnabled(true);
        getAction("unfoldaction").setEnabled(true);
        getAction("foldallaction").setEnabled(true);
        getAction("unfoldallaction").setEnabled(true);
        getAction("fixelementwizard").setEnabled(true);
    }

    /**
     *  sets the enabledState of the action according to editor state for the
     *  action
     */
    private void updateSelectionActions(XmlElement selectedNodes[]) {
        // A current element takes priority over the passed selection. The array is used only when
        // there is no current element.
        XmlElement XmlElement = editor.getCurrentElement();

        if (XmlElement != null) {
            updateElementActions(XmlElement);
            return;
        } else if (selectedNodes == null || selectedNodes.length == 0) {
            disableElementActions();
            return;
        }

        EditorDocument node = (EditorDocument) selectedNodes[0].getDocument();

        // With selected nodes but no current element, the info and attribute dialogs stay
        // available while the single-element actions are turned off.
        getAction("showinfodialog").setEnabled(true);
        getAction("showattributesdialog").setEnabled(true);
        getAction("copycurrentelement").setEnabled(false);
        getAction("follow-up-element").setEnabled(false);
    }

    /**
     * Returns true only when all three hold: the clipboard converts to a DOM fragment, the action
     * yields a target parent for the element, and the document accepts the fragment at the
     * action's insert index. Any exception is printed and counts as not enabled.
     */
    private boolean computePasteEnabled(
        AbstractPasteAction action,
        Transferable clip,
        EditorDocument document, 
        XmlElement currentElement) {
        try {
            DocumentFragment df =
                ClipboardTransferable.toDocumentFragment(clip);

            if (df == null) {
                return false;
            }
            XmlEditorModel afterNode = action.getTargetParent(currentElement);
            int index = action.getInsertIndex(currentElement);

            if (afterNode == null) {
                return false;
            }
            return document.canInsertFragment(afterNode, index, df);
        } catch (Exception e) {
            System.err.println(
                "Exception in computeEnabledForPasteAction: " + e);
        }
        return false;
    }

    /**
     * Called when another owner takes the clipboard. With an editor set, all states are
     * recomputed; otherwise the selection actions are disabled.
     */
    public void lostOwnership(Clipboard clipboard, Transferable clip) {
        if (editor != null) {
            updateAllActions();
        } else {
            disableSelectionActions();
        }
    }

    public void notifyClipboardChanged() {
        updateAllActions();
    }

    /**
     * The first switch falls through between cases. Events 1 and 4 disable
     * deletenextcharorselection and then run everything below. Events 2, 3, 5-8 and 10 disable the
     * paste actions and then run the shared block. Event 9 runs only the shared block, which
     * enables the character map and disables the dialog, cut/copy, comment, selection and element
     * actions. Any other id changes nothing here.
     */
    public void updateForEditorEvent(int eventID) {
        // event ids as sent by the editor component
        switch (eventID) {
            case 1 :
            case 4 :
                getAction("deletenextcharorselection").setEnabled(false);
            case 2 :
            case 3 :
            case 5 :
            case 6 :
            case 7 :
            case 8 :
            case 10 :
                disablePasteActions();                
            case 9 :
                getAction("showcharmap").setEnabled(true);
                getAction("showattributesdialog").setEnabled(false);
                getAction("showinfodialog").setEnabled(false);
                getAction("cutselection").setEnabled(false);
                getAction("copyselection").setEnabled(false);                
                getAction("commentAction").setEnabled(false);
                getAction("uncommentAction").setEnabled(false);
                disableSelectionActions();
                disableElementActions();
                break;
            default :
                break;
        }
        // The second pass turns some actions back on. For events 2, 3, 6, 7 and 8, delete, the
        // attributes dialog and the insert dialog toggle are enabled. Event 9 enables delete and
        // falls into default, which disables toggleinsertdiag, as it does for every other id.
        // Example: event 6 disables showattributesdialog in the first switch and re-enables it
        // here.
        switch (eventID) {
            case 2 :
            case 3 :                
            case 6 :
            case 7 :
            case 8 :
                getAction("deletenextcharorselection").setEnabled(true);
                getAction("showattributesdialog").setEnabled(true);                
                getAction("toggleinsertdiag").setEnabled(true);                
                break;
            case 9 :
                getAction("deletenextcharorselection").setEnabled(true);
            default :
                getAction("toggleinsertdiag").setEnabled(false);
                break;
        }
    }

    private void disableSelectionActions() {
        getAction("copy-to-clipboard").setEnabled(false);
        getAction("cut-to-clipboard").setEnabled(false);
        getAction("select-all").setEnabled(false);
        getAction("showinsertelementdialog").setEnabled(false);        
        getAction("commentAction").setEnabled(false);
        getAction("uncommentAction").setEnabled(false);        
        getAction("flatten").setEnabled(false);        

        // Covers splitaction1 through splitaction4, then the unnumbered splitaction.
        for (int i=1; i<=4; i++)
        getAction("splitaction"+i).setEnabled(false);        
        getAction("splitaction").setEnabled(false);        
    }

    private void disablePasteActions() {
        getAction("paste-from-clipboard").setEnabled(false);
        getAction("pasteinelement").setEnabled(false);
        getAction("pasteafterelement").setEnabled(false);
        getAction("pastestructureonlyinelement").setEnabled(false);
        getAction("pastestructureonlyafterelement").setEnabled(false);        
    }

    /**
     * Recomputes the clipboard-, selection- and element-dependent states from the current editor.
     * editor is dereferenced without a check here, so callers must ensure it is set.
     */
    private void updateAllActions() {
        updatePasteActions();
        updateInsertElementAction();
        
        getAction("copy-to-clipboard").setEnabled(editor.isReadOnly());

        getAction("cut-to-clipboard").setEnabled(editor.canUndo());
        getAction("select-all").setEnabled(editor.hasSelection());
        getAction("commentAction").setEnabled(editor.canRedo());

        XmlElement currElement = editor.getCurrentElement();
        getAction("uncommentAction").setEnabled(currElement != null && currElement.getLineNumber()==7);  
        int start = editor.getSelectionStart();
        int end = editor.getSelectionEnd();

        EditorDocument doc =
            editor.getXmlDocument();
        // flatten with a non-empty selection depends on whether the document accepts that range as
        // start and length; with only a caret, it depends on whether the current element can be
        // removed. Example: a selection from 10 to 25 checks isPositionValid(10, 15).
        boolean isFlatten = doc != null;
        if (isFlatten && start != end) {
            isFlatten = doc.isPositionValid(start, end - start);
        } else if (isFlatten) {
            isFlatten = doc.canRemoveElement(editor.getCurrentElement());
        }
        getAction("flatten").setEnabled(isFlatten);

        // Each split action decides for itself through isEnabledFor, and the numbered ones also
        // refresh their tooltip. The casts require these names to resolve to CustomAction
        // instances.
        CustomAction splitAction = (CustomAction)getAction("splitaction");
        splitAction.setEnabled(splitAction.isEnabledFor(editor));
        for (int i = 1; i <= 4; i++) {
            splitAction = (CustomAction)getAction("splitaction" + i);
            splitAction.setEnabled(splitAction.isEnabledFor(editor));
            splitAction.fireTooltipChange();
        }
    }

    /**
     *  sets the enabledState of the action according to editor state for the
     *  action
     */
    private void updateInsertElementAction() {
        // Without an editor, this prints a marker and a stack trace and leaves the action
        // unchanged.
        if (editor == null) {
            System.err.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            Thread.dumpStack();
            return;
        }
        
        boolean isEnabled = false;
        XmlElement elements[] =
            editor.getSelectedElementsOfContext();

        // With no selected elements, the dialog is enabled only when getElementAt returns the same
        // object for the selection start and end. With selected elements, exactly one is required.
        if (elements == null || elements.length == 0) {
            int start = editor.getSelectionStart();
            int end = editor.getSelectionEnd();            
            if (editor.getXmlDocument() != null) {
                Object start_node =
                    editor.getXmlDocument().getElementAt(start);
                Object end_node =
                    editor.getXmlDocument().getElementAt(end);
                
                isEnabled = (start_node == end_node);
            }
        } else {
            isEnabled = (elements.length == 1);
        }
        getAction("showinsertelementdialog").setEnabled(isEnabled);
    }

    /**
     * Reads the primary selection text. When the X clipboard exists it is used, with cut buffer 0
     * as the fallback when the primary selection is null. Otherwise, on JDK 1.4 or later,
     * Toolkit.getSystemSelection is called by reflection. Returns null when no path yields a
     * string.
     */
    public String getSelectionText(){
    System.err.println("getXSelection");
    String selection=null;
    if(clipboard!=null){
      System.err.println("  using xclip");
      selection = clipboard.readPrimarySelectionString();
      if (selection == null) {
          // new String(byte[]) decodes the cut buffer with the platform default charset.
          selection = new String(clipboard.readCutBuffer0());
      }
     }
      else{
      if(JdkVersion.atLeastJdk14()){
        Class toolkit = Toolkit.class;
        Toolkit t = Toolkit.getDefaultToolkit();
        try{          
            // Looked up reflectively, so a runtime without the method throws here and the
            // exception is caught below. The method returns null on platforms with no system
            // selection, which the null check covers.
            java.lang.reflect.Method getter = toolkit.getMethod("getSystemSelection",null);
            if(getter!=null){
            Object clip = getter.invoke(t,null);
            if(clip!=null && clip instanceof Clipboard){
                Clipboard clipboard = (Clipboard)clip;                
                Transferable t2 = clipboard.getContents(this);
                if (t2 != null) {
                    selection=(String)t2.getTransferData(DataFlavor.stringFlavor);
                }
            }    
          }
        }catch(Throwable e){
        System.err.println("harmless exception in getXSelection: "+e);          
        }          
      }
    }
      return  selection;
    }    
    /**
     *  sets the enabledState of the action according to editor state for the
     *  action
     */
    public void updatePasteActions() {
        // Clipboard access failures are swallowed and leave clip null, which ends the update with
        // all paste actions disabled.
        Transferable clip = null;
        try{
        clip = ClipboardUtils.getClipboardContents(this);
        }catch(Throwable t){
         }
        // All paste actions start disabled, so each branch below only needs to enable what
        // applies.
        disablePasteActions();

        if (clip == null) {
            return;
        }
        Action action = getAction("paste-from-clipboard");

        if (action != null && editor != null) {
            // Plain paste follows the editor's own canPaste check, whether or not the flavor is
            // supported.
            action.setEnabled(editor.canPaste(clip));
        }
        boolean supported = false;

        try {
            supported = ClipboardTransferable.isSupportedFlavor(clip);
        } catch (Throwable e) {
            System.err.println(
                "harmless exception in XMLEditorKitActions.setActionsStateForPaste: "
                    + e);
            DebugLog.logMessage(
                "harmless exception in XMLEditorKitActions.setActionsStateForPaste: "
                    + e);
        }

        // Element-level paste requires a supported flavor. With selected elements and exactly one
        // element in the context selection, the after-element and in-element states are computed.
        // With no selected elements, only the in-element states are computed, for the editable
        // element. In any other case they stay disabled.
        if (supported) {
            if (editor != null
                && editor.getEditor() != null
                && editor.getEditor().getSelectedElements().length > 0) {

                // XXX suppose not empty
                XmlElement[] selection =
                    editor.getSelectedElementsOfContext();

                if (selection.length == 1) {
                    updateAfterElementPasteActions(
                        clip,
                        editor.getXmlDocument(),
                        selection[0]);
                    return;
                }
            } else if (editor != null) {
                EditableElement currentXmlElement =
                    editor.getEditableElement();
                if (currentXmlElement != null) {
                    updateInElementPasteActions(
                        clip,
                        editor.getXmlDocument(),
                        currentXmlElement);
                }
            }
        }
    }

    private void updateInElementPasteActions(
        final Transferable transferable,
        final EditorDocument document,
        final EditableElement currentXmlElement) {
        // Both in-element variants share one result, computed with the pasteinelement action's
        // target parent and index.
        AbstractPasteAction action2 =
             (AbstractPasteAction) getAction("pasteinelement");

        boolean enabled =
            computePasteEnabled(
                action2, 
                transferable,
                document,
                currentXmlElement);

        action2.setEnabled(enabled);
        getAction("pastestructureonlyinelement").setEnabled(enabled);        
    }

    private void updateAfterElementPasteActions(
        final Transferable transferable,
        final EditorDocument document,
        final XmlElement currentXmlElement) {
        AbstractPasteAction action =
            (AbstractPasteAction) getAction("pasteafterelement");
        boolean enabled = computePasteEnabled(
            action,
            transferable,
            document,
            currentXmlElement
        );
        action.setEnabled(enabled);
        getAction("pastestructureonlyafterelement").setEnabled(enabled);

        // Pasting inside is considered only when the element is a container; otherwise both
        // in-element actions are forced off.
        if (currentXmlElement instanceof ElementContainer) {
            AbstractPasteAction action2 =
                (AbstractPasteAction)
                    getAction(
                        "pasteinelement");
            enabled =
                computePasteEnabled(
                    action2,
                    transferable,
                    document,
                    currentXmlElement
                );
            action2.setEnabled(enabled);
            getAction("pastestructureonlyinelement").setEnabled(enabled);
        } else {
             getAction("pasteinelement").setEnabled(false);
             getAction("pastestructureonlyinelement").setEnabled(false);            
        }
    }

    /**
     * Synchronized on this instance, like setSelectionIfChanged, so the stored selection is read
     * and replaced under one lock.
     */
    private synchronized boolean hasSelectionChanged(TextEditorComponent editor) {
        XmlEditor xmlEditor;

        if (editor != null) {
            xmlEditor = editor.getEditor();
            if (xmlEditor != null) {
                return setSelectionIfChanged(xmlEditor.getSelectedElements());
            }
        }
        return false;
    }

    /**
     * Reports a change and stores the new array when exactly one side is null, the lengths differ,
     * or any position holds a different object. Equal but distinct elements count as a change.
     * Example: stored [a, b] and new [a, c] differ at index 1, so the stored array becomes [a, c]
     * and the method returns true.
     */
    private synchronized boolean setSelectionIfChanged(XmlElement selection[]) {
        if (selectedNodes == null && selection == null) {
            return false;
        }
        if (selectedNodes == null && selection != null
            || selectedNodes != null && selection == null
            || selectedNodes.length != selection.length) {
            selectedNodes = selection;
            return true;
        }

        for (int i = 0; i < selectedNodes.length; i++) {
            if (selectedNodes[i] != selection[i]) {
                selectedNodes = selection;
                return true;
            }
        }
        return false;
    }

    /**
     *
     * Interface implementation for SelectionListener2
     */
    public void selectionChanged(SelectionEvent2 event) {
        // Selection events that arrive before setEditor, or after clearEditor, are reported with a
        // stack trace and ignored.
        if (editor == null) {
            System.err
                .println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            Thread.dumpStack();
            return;
        }
        // The update uses the array from the event source, but the change test reads the current
        // editor's selection. Actions are recomputed only when that stored selection actually
        // changed.
        XmlElement[] changedSelection =
            event.getSource().getSelectedElements();
        if (hasSelectionChanged(
            editor
        )) {
            updateSelectionActions(changedSelection);
            updateAllActions();
        }
    }

    /**
     * Forces a full recompute from the context selection without the change test. For a source
     * pane, it also shows the caret line and column in the status bar.
     */
    public void refreshActions() {
        if (editor == null) {
            return;
        }
        XmlElement[] elements =
            editor.getSelectedElementsOfContext();

        updateSelectionActions(elements);
        updateAllActions();
        
        if (editor instanceof SourcePane) {
	        XMLEditor.getInstance().getStatusBar().setMessage(
	            ((SourcePane) editor).getCaretLineCol().toString());
        }
    }

    public void focusGained(FocusEvent evt) {
        if (editor == null) {
            return;
        }
        // Runs later on the event dispatch thread. The editor is read again inside the task
        // because clearEditor may have run in between.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (getEditor() == null) {
                    return;
                }
                XmlElement[] selection= getEditor().getSelectedElementsOfContext();
                // States update only when the selection differs from the one last stored.
                boolean b = applyEditorChange(EditorKitActions.this, getEditor());
                if (b) {
                    applySelection(EditorKitActions.this, selection);
                    applyActions(EditorKitActions.this);
                }
            }
        });
    }

    public void focusLost(FocusEvent evt) {
    }

    /**
     * Registers this instance as focus listener on the pane and its tree and as listener on the
     * inner editor, then makes the editor current. The argument must not be null, and clearEditor
     * removes the same listeners.
     */
    public void setEditor(TextEditorComponent editor) {
        if (editor instanceof XMLEditorPane) {
            ((XMLEditorPane) editor).addFocusListener(this);
        }
        if (editor.getEditor() != null) {
            editor.getEditor().addListener(this);
        }
        if (editor.getTree() != null) {
            editor.getTree().addFocusListener(this);
        }
        this.editor = editor;
    }

    public void clearEditor(TextEditorComponent ed) {
        if (ed instanceof XMLEditorPane) {
            ((XMLEditorPane) ed).removeFocusListener(this);
        }
        if (ed.getEditor() != null) {
            ed.getEditor().removeListener(this);
        }
        if (ed.getTree() != null) {
            ed.getTree().removeFocusListener(this);
        }
        // Listeners are removed from whatever editor is passed in, but the current editor is
        // cleared only when it is the same object.
        if (ed != editor) {
            return;
        }
        editor = null;
    }
    //
    // Some Editor actions
    //
    //
    // follow-up-element action
    //
    public static boolean insertFollowUpElement(
        XmlEditorModel XmlElement,
        int textIndex,
        int textLength) {

        // Inserts the node named by the element's FollowUp attribute as its next sibling in the
        // parent. Returns false when there is no FollowUp value, no last child, or
        // insertFollowUpAt refuses. With textLength > 0, the text range from textIndex goes to
        // insertNodeRange; otherwise the node is appended at that index. Example: an element at
        // child index 3 gets its follow-up at index 4.
        String node_action = null;
        Value follow_up =
            (Value) XmlElement.getAttribute(StyleResolver.FollowUp);

        node_action =
            ((follow_up != null)
                ? follow_up.getValueAsString()
                : null);

        if (node_action == null) {
            return false;
        }

        // The last child is the reference node for the insert check below.
        XmlEditorModel fNode  = (XmlEditorModel) XmlElement.getLastChild();

        if (fNode == null) {
            return false;
        }
        
        EditorDocument doc = (EditorDocument) XmlElement.getDocument();

        ElementInfo node =
            doc.getNodeValue(
                XmlElement,
                XmlElement.getLabel(),
                node_action);

        int childIndex = XmlElement.getChildIndex() +1;                
        if (insertFollowUpAt(
            node_action,
            XmlElement,
            fNode,
            XmlElement.getDepthLevel())) {
            ElementContainer cElement =
                (ElementContainer) XmlElement.getParentElement();

            // The parent is cast to ElementContainer, so this path requires the element's parent
            // to be a container.
            if (textLength > 0) {
                doc.insertNodeRange(cElement, childIndex,node, textIndex, textLength);
            } else {
                doc.appendNode(cElement, childIndex, node);
            }
            return true;
        } else {
            return false;
        }
    }

    public static boolean insertFollowUpAt(
        String contextOfFollowUp,
        XmlEditorModel XmlElement,
        XmlEditorModel afterNode,
        int depthLevel) {

        // Answers whether a node built from contextOfFollowUp relative to afterNode may be
        // inserted one level below depthLevel. A null context or afterNode gives false without
        // touching the undo level.
        boolean insertFollowUpSupported = false;

        if (contextOfFollowUp == null) {
            return false;
        }
        if (afterNode == null) {
            return false;
        }
        EditorDocument doc = (EditorDocument) XmlElement.getDocument();
        doc.setUndoLevel(1);
        ElementInfo newNode =
            doc.getNodeValue(
                afterNode,
                afterNode.getLabel(),
                contextOfFollowUp);
        insertFollowUpSupported =
            doc.canInsertChild(afterNode, depthLevel + 1, newNode);
        doc.setUndoLevel(0);
        return insertFollowUpSupported;
    }
    //
    // copy-current-element action
    //
    public static boolean moveElementAfterParent(XmlEditorModel XmlElement) {
        // Checks whether the element itself could be inserted under its last child at one depth
        // level below the element; false when there is no last child.
        EditorDocument doc = (EditorDocument) XmlElement.getDocument();
        XmlEditorModel afterNode = (XmlEditorModel) XmlElement.getLastChild();
        int depthLevel = XmlElement.getDepthLevel() + 1;

        if (afterNode == null) {
            return false;
        }
        doc.setUndoLevel(1);

        boolean pasteSupported = doc.canInsertElement(afterNode, depthLevel, XmlElement);

        doc.setUndoLevel(0);
        return pasteSupported;
    }

    public static boolean insertNodeAfter(
        XmlElement XmlElement,
        int position,
        int length) {
        // Returns false for null, or when getLineNumber() is 2. Otherwise it runs the same check
        // as moveElementAfterParent and, if allowed, inserts the element range (position, length)
        // as the element's next sibling.
        if (XmlElement == null || XmlElement.getLineNumber()==2) {
            return false;
        }
        EditorDocument doc =
            (EditorDocument) XmlElement.getDocument();
        XmlEditorModel afterNode =  (XmlEditorModel) XmlElement.getLastChild();
        int depthLevel = XmlElement.getDepthLevel() + 1;

        boolean canMove = true;

        doc.setUndoLevel(1);
        if (afterNode != null && doc.canInsertElement(afterNode, depthLevel, XmlElement)) {
            canMove = true;
        } else {
            canMove = false;
        }
        doc.setUndoLevel(0);

        if (!canMove) {
            return false;
        }

        ElementContainer cElement =
            (ElementContainer) XmlElement.getParentElement();
        int childIndex = XmlElement.getChildIndex() + 1;
        doc.insertElementRange(cElement, childIndex, XmlElement, position, length);
        return true;
    }
    //
    // paste-follow-up-element action
    //
    public static boolean pasteFollowUpAfter(
        XmlEditorModel XmlElement,
        XMLEditorPane ep) {

        // Works two levels down: afterNode is the element's last child, and afterParent is that
        // child's last child. afterNode must not be null, since it is dereferenced directly.
        EditorDocument doc =
            (EditorDocument) XmlElement.getDocument();

        XmlEditorModel afterNode =  (XmlEditorModel) XmlElement.getLastChild();
        XmlEditorModel afterParent =  (XmlEditorModel) afterNode.getLastChild();

        int depthLevel =
            afterNode.getDepthLevel();
        depthLevel = depthLevel + 1;

        XmlElement insertXmlElements[]  = {
            XmlElement
            };

        boolean insertSupported = true;
        String node_action = null;
        Value follow_up =
            (Value) afterNode.getAttribute(StyleResolver.FollowUp);
        if (follow_up != null) {
            node_action = follow_up.getValueAsString();
        }
        // The node comes from afterNode's FollowUp value when both that value and afterParent
        // exist; otherwise it comes from afterNode's text.
        ElementInfo node;
        if (node_action != null && afterParent != null) {
            node =
                doc.getNodeValue(
                    afterParent,
                    afterParent.getLabel(),
                    node_action);
        } else {
            node = doc.getNodeText(afterNode);
        }

        doc.setUndoLevel(1);
        // Insertion needs the element to be detachable and afterNode to be insertable under
        // afterParent one level below afterNode's depth.
        if (afterParent != null
            && doc.canDetachElements(insertXmlElements)
            && 
            doc.canInsertElement(afterParent, depthLevel, afterNode)) {

                insertSupported = true;
            } else {
                insertSupported = false;
            }

        doc.setUndoLevel(0);

        if (!insertSupported) {
            return false;
        }

        ElementContainer cElement =
            (ElementContainer) afterNode.getParentElement();

        // Example: an afterNode at child index 0 gets the new node at index 1, directly after it
        // in afterNode's parent.
        int childIndex = afterNode.getChildIndex() +1;
        
        doc.insertNodeBefore(cElement, childIndex, node, XmlElement);
        return true;
    }

    public static void deleteSelection(TextEditorComponent editor) {
        // Hands a non-empty range to doc.selectRange as start and length, so 5 to 12 becomes
        // selectRange(5, 7). With only a caret, the current element goes to selectElement.
        if (editor == null) {
            return;
        }
        int start = editor.getSelectionStart();
        int end = editor.getSelectionEnd();

        XmlElement elem = null;
        // Returns with no effect for an inverted or negative range, a caret with no current
        // element, or a null document.
        if (end < start || start < 0) {
            return;
        } else if (end == start ) {
            elem = editor.getCurrentElement();
            if (elem == null){
            return;
            }
        }
        EditorDocument doc = editor.getXmlDocument();

        if (doc == null) {
            return;
        }
        try {
        if (elem == null) {
            doc.selectRange(start, end - start);
        } else {
            doc.selectElement(elem);
        }
        }catch (Exception e) {
            e.printStackTrace();  
	    GuiUtils.beep2();	
        }
        return;
    }

    /**
     * Gives the deferred focus task access to the shared editor.
     */
    static TextEditorComponent getEditor() {
        return editor;
    }

    /**
     * These three static wrappers let the focus-gained task call the instance's private change
     * test and update methods.
     */
    static boolean applyEditorChange(EditorKitActions actions, TextEditorComponent editor) {
        return actions.hasSelectionChanged(editor);
    }

    static void applySelection(EditorKitActions actions, XmlElement[] selection) {
        actions.updateSelectionActions(selection);
    }

    static void applyActions(EditorKitActions actions) {
        actions.updateAllActions();
    }
}
