/*
 * Builds and runs the CSS editor as a singleton Swing component inside an AppHost container, with
 * menus, toolbar, panel tree, one rule-tree tab per open style sheet, and a status bar. Startup
 * goes through main or bigInit: they load resources, parse arguments and call init, which reads
 * settings, locale, look and feel and plugins before createGUI; any requested files are then
 * handed to a background CSSBrokerOpener. The document list and the tab pane are kept at the same
 * indexes, and currentDocumentNumber picks the entry that getCSSDocument and most other accessors
 * work on. A static mode number selects the target CSS level or browser, and setUIState,
 * updateGuiForKind, isModeOK and setMorphonPanelsVisible use it to enable actions, selectors and
 * panels. Locale and look-and-feel changes go out to static listener lists, and saveProperties
 * writes window, dialog and mode state back to EditorSettings.
 */
package com.zalbenix.csseditor;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJOpenDocumentHandler;
import com.apple.mrj.MRJPrefsHandler;
import com.apple.mrj.MRJQuitHandler;
import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.actions.AboutAction;
import com.zalbenix.csseditor.actions.AddAfterRuleAction;
import com.zalbenix.csseditor.actions.AddBeforeRuleAction;
import com.zalbenix.csseditor.actions.AddCommentAction;
import com.zalbenix.csseditor.actions.AddFirstLetterRuleAction;
import com.zalbenix.csseditor.actions.AddFirstLineRuleAction;
import com.zalbenix.csseditor.actions.AddImportAction;
import com.zalbenix.csseditor.actions.AddMediaAction;
import com.zalbenix.csseditor.actions.AddNamespaceAction;
import com.zalbenix.csseditor.actions.AddNormalRuleAction;
import com.zalbenix.csseditor.actions.AddRuleAction;
import com.zalbenix.csseditor.actions.AssociateCssFilesAction;
import com.zalbenix.csseditor.actions.ChangeLanguageAction;
import com.zalbenix.csseditor.actions.ChooseDtdAction;
import com.zalbenix.csseditor.actions.CloseAction;
import com.zalbenix.csseditor.actions.CopyAction;
import com.zalbenix.csseditor.actions.CutAction;
import com.zalbenix.csseditor.actions.DeleteAction;
import com.zalbenix.csseditor.actions.EditPreferencesAction;
import com.zalbenix.csseditor.actions.FindRuleAction;
import com.zalbenix.csseditor.actions.MouseHelpAction;
import com.zalbenix.csseditor.actions.ModifyAction;
import com.zalbenix.csseditor.actions.NewAction;
import com.zalbenix.csseditor.actions.OpenAction;
import com.zalbenix.csseditor.actions.OpenImportAction;
import com.zalbenix.csseditor.actions.PreviewInBrowserAction;
import com.zalbenix.csseditor.actions.QuitAction;
import com.zalbenix.csseditor.actions.RecentFileAction;
import com.zalbenix.csseditor.actions.RedoAction;
import com.zalbenix.csseditor.actions.SaveAction;
import com.zalbenix.csseditor.actions.SaveAsAction;
import com.zalbenix.csseditor.actions.ShowHelpAction;
import com.zalbenix.csseditor.actions.ShowPickerAction;
import com.zalbenix.csseditor.actions.SourceAction;
import com.zalbenix.csseditor.actions.ToggleDirectoryAction;
import com.zalbenix.csseditor.actions.ToggleImportAction;
import com.zalbenix.csseditor.actions.ToggleNamespaceAction;
import com.zalbenix.csseditor.actions.UndoAction;
import com.zalbenix.csseditor.actions.UpdateStyleAction;
import com.zalbenix.csseditor.dialogs.DirectoryDialog;
import com.zalbenix.csseditor.dialogs.NamespaceDialog;
import com.zalbenix.csseditor.panel.DefaultPanel;
import com.zalbenix.csseditor.panel.StyleTab;
import com.zalbenix.csseditor.ui.CSSTreeCellRenderer;
import com.zalbenix.csseditor.utils.PanelTreeManager;
import com.zalbenix.dialogs.SplashScreen;
import com.zalbenix.net.UrlDecoder;
import com.zalbenix.share.event.CancelException;
import com.zalbenix.ui.AppHost;
import com.zalbenix.ui.DraggedURLListener;
import com.zalbenix.ui.SearchTree;
import com.zalbenix.ui.StatusPanel;
import com.zalbenix.ui.GuiUtils;
import com.zalbenix.ui.RolloverButton;
import com.zalbenix.ui.TabbedOverlayPane;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.FontUtils;
import com.zalbenix.utils.TemporaryFilesPool;
import com.zalbenix.utils.TeePrintStream;
import com.zalbenix.utils.Enumerations;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.BidirectionalHashtable;
import com.zalbenix.utils.PluginViewRegistry;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.xml.ElementGrammar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicToolBarUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.w3c.dom.css.CSSMediaRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;
import org.xml.sax.EntityResolver;

/*
 * This class is the main component of the application.
 * It is used both standalone and as plugin.
 */
public class CSSEditor extends JComponent implements DraggedURLListener,
        LocaleListener, UILafActionListener, EditableStyleSheet.AttributeChangedListener,
        MRJAboutHandler, MRJQuitHandler,
        MRJPrefsHandler, MRJOpenDocumentHandler {
    /**
     * Host that supplies the frame, content pane, menu bar, toolbars and process exit. bigInit
     * sets it before loadResources and parseArguments, because both can exit through it; the
     * content pane, title and frame accessors below all fail until it is set.
     */
    protected AppHost container;
    /**
     * Singleton created lazily by getInstance. installMacOSProperties and init reach the instance
     * through this static field rather than through this, so getInstance must have run before
     * either is called.
     */
    public static CSSEditor editor;

    /**
     * Locale last chosen by loadResources, setLocale or localeChanged and returned by
     * getPreferredLocale; null until one of them has run.
     */
    private static Locale currentLocale = null;
    /**
     * Static flag set by init. When false (embedded use) the mode is forced to 256, the stored
     * language is ignored, and the look and feel, splash, plugin directories and output
     * redirection are skipped.
     */
    protected static boolean standalone = false;
    /**
     * Holds a window only between showSplash and hideSplash in standalone runs; hideSplash
     * disposes it and sets this back to null.
     */
    private SplashScreen splashScreen;
    /**
     * One CSSDocumentEditor per tab, at the same index as its tab in tabbedPane. close and
     * isCSSDocumentShouldBeLoaded remove a tab and its entry together so that this pairing holds
     * for every later index.
     */
    private Vector cssDocuments = new Vector();
    /**
     * Shared mode number. The no-argument setMode maps the stored setting text to it (for example
     * "CSS 1" becomes 128 and unknown text becomes 1). The combo maps its items the same way, and
     * isModeOK, setUIState and updateGuiForKind branch on the value.
     */
    private static int mode;
    /**
     * Created once, on the first call to createMenubarAndToolbar; its selected text is what
     * saveProperties stores as csseditor.mode.
     */
    private JComboBox modeCombo;

    /**
     * Set to false only while updatePanel runs and set back to true on both of its exit paths;
     * isNotUpdate() exposes it to other code.
     */
    public boolean isNotUpdate = true;
    public com.zalbenix.csseditor.dialogs.SourceDialog sourceCodeDialog = null;

    // States
    public static final int DOCUMENT_LOADED_STATE = 1;
    /**
     * A created document enables the same actions as a loaded one, except that closeAllAction
     * stays disabled, and it shows a different status text.
     */
    public static final int DOCUMENT_CREATED_STATE = 2;
    /**
     * getStatus returns -1 when no document is open; setUIState and localeChanged handle that
     * value together with this state.
     */
    public static final int NODOCUMENT_LOADED_STATE = 3;

    /**
     * Action command given to each recent-file menu item. addRecentlyUsed removes File menu items
     * whose command starts with this text before it adds the current list again.
     */
    public static final String RECENTLY_USED_PREFIX = "oru";
    /**
     * Newest entry first. The code here keeps at most five: createMenubarAndToolbar rebuilds the
     * list from history category "3", and addToRecentlyUsed moves an entry to the front and trims
     * the rest.
     */
    public Vector recentlyUsed; // of RecentFileAction

    /**
     * Static lists, so every instance shares them and listeners are notified in the order they
     * were added; removal goes through Vector.removeElement, which matches by equals.
     */
    private static Vector localeListeners = new Vector();
    private static Vector lafListeners = new Vector();

    /**
     * Index of the active document in cssDocuments and of its tab. The tab change listener and
     * isCSSDocumentShouldBeLoaded update it, and close removes the document at this index.
     */
    private int currentDocumentNumber = 0;
    // Actions for menu/toolbar
    private AddMediaAction closeDocumentAction = new AddMediaAction(this);
    private AddRuleAction closeAction = new AddRuleAction(this);
    public ModifyAction modifyAction = new ModifyAction(this);
    public DeleteAction delAction = new DeleteAction(this);
    private OpenAction openFileAction = new OpenAction(this);
    private ChooseDtdAction revertAction = new ChooseDtdAction(this);
    private NewAction exportAction = new NewAction(this);
    public SaveAction saveAction = new SaveAction(this);
    private UpdateStyleAction openUrlAction = new UpdateStyleAction(this);
    public SaveAsAction saveAsAction = new SaveAsAction(this);
    /**
     * The close buttons built in createPane forward their events to this CloseAction, so closing a
     * tab from its button runs the same path as the menu entry.
     */
    private CloseAction newDocumentAction = new CloseAction(this);
    /**
     * handleQuit calls quit() on this action, on the event thread when a screen menu bar is in
     * use.
     */
    protected QuitAction quitAction = new QuitAction(this);
    /**
     * Triggered by handlePrefs with a null event.
     */
    private EditPreferencesAction preferencesAction = new EditPreferencesAction(this);
    private ChangeLanguageAction clearHistoryAction = new ChangeLanguageAction(this);

    /**
     * The five rule-adding actions are switched per rule kind in updateGuiForKind; the
     * before/after pair and the first-letter/first-line pair also depend on the mode.
     */
    public AddNormalRuleAction addNormalRuleAction = new AddNormalRuleAction(this);
    public AddBeforeRuleAction addBeforeRuleAction = new AddBeforeRuleAction(this);
    public AddAfterRuleAction addAfterRuleAction = new AddAfterRuleAction(this);
    public AddFirstLetterRuleAction addFirstLetterRuleAction = new AddFirstLetterRuleAction(this);
    public AddFirstLineRuleAction addFirstLineRuleAction = new AddFirstLineRuleAction(this);

    /**
     * Triggered by handleAbout with a null event.
     */
    private AboutAction helpAction = new AboutAction(this);
    private ShowHelpAction cutAction = new ShowHelpAction(this);
    private MouseHelpAction showHelpAction = new MouseHelpAction(this);

    /**
     * These toggle actions own the side dialogs. getNamespaceDialog, getImportDialog,
     * getDirectoryDialog and getPreviewDialog delegate to them, and show() triggers them at
     * startup when the matching display flag is set.
     */
    private ToggleNamespaceAction namespaceDialogAction = new ToggleNamespaceAction(this);
    private ToggleImportAction importDialogAction = new ToggleImportAction(this);
    private ToggleDirectoryAction directoryDialogAction = new ToggleDirectoryAction(this);
    private ShowPickerAction printAction = new ShowPickerAction(this);
    private com.zalbenix.csseditor.actions.PreviewAction previewDialogAction = new com.zalbenix.csseditor.actions.PreviewAction(this);

    private com.zalbenix.csseditor.actions.LinkAction closeAllAction = new com.zalbenix.csseditor.actions.LinkAction(this);

    public AddCommentAction addCommentAction = new AddCommentAction(this);

    private SourceAction copyAction = new SourceAction(this);
    /**
     * getFindDialog delegates to this action, and updateExternalDialogs resets its dialog when
     * that dialog is visible.
     */
    private FindRuleAction findDialogAction = new FindRuleAction(this);;
    private AssociateCssFilesAction expandAllAction = new AssociateCssFilesAction(this);
    private CopyAction duplicateAction = new CopyAction(this);

    public com.zalbenix.csseditor.actions.PasteAction pasteAction = new com.zalbenix.csseditor.actions.PasteAction(this);
    private CutAction reloadAction = new CutAction(this);
    private UndoAction undoAction = new UndoAction(this);
    private RedoAction redoAction = new RedoAction(this);
    private PreviewInBrowserAction refreshAction = new PreviewInBrowserAction(this);
    public OpenImportAction openImportAction = new OpenImportAction(this);
    public AddNamespaceAction addNamespaceAction = new AddNamespaceAction(this);
    public AddImportAction addImportAction = new AddImportAction(this);

    /**
     * Pseudo-element suffixes. isModeOK looks for the same texts, in lower case, anywhere in a
     * selector.
     */
    public static final String beforeStr = ":before";
    public static final String afterStr = ":after";
    public static final String firstLineStr = ":first-line";
    public static final String firstLetterStr = ":first-letter";

    /**
     * Static pool shared by all instances and returned by getTemporaryFilesPool.
     */
    protected static TemporaryFilesPool temporaryFilesPool
            = new TemporaryFilesPool(".CSSEditor");

    /**
     * Every action in one array. createMenubarAndToolbar keys them by Action.NAME for the menu and
     * toolbar builder, and getActionForName scans them in this order, so the first action with a
     * given name wins.
     */
    private Action[] actions = {closeDocumentAction, closeAction, modifyAction,
            delAction, openFileAction, revertAction, exportAction, saveAction,
            openUrlAction, saveAsAction, newDocumentAction, quitAction,
            clearHistoryAction, addNormalRuleAction, addBeforeRuleAction,
            addAfterRuleAction, addFirstLetterRuleAction,
            addFirstLineRuleAction, helpAction, cutAction,
            showHelpAction, preferencesAction, importDialogAction,
            directoryDialogAction,
            namespaceDialogAction, printAction, previewDialogAction,
            closeAllAction, addCommentAction, copyAction, duplicateAction,
            pasteAction, reloadAction, findDialogAction, undoAction, redoAction,
            expandAllAction, addNamespaceAction, addImportAction, refreshAction,
            openImportAction};

    /**
     * Set by loadHelp, which returns at once while this is non-null; null until help is first
     * loaded.
     */
    private javax.help.HelpBroker helpBroker;
    /**
     * Created on the first call to getRuleDialog and reused after that.
     */
    private com.zalbenix.csseditor.dialogs.RuleDialog ruleDialog;
    /**
     * Supplied by an embedding host through init, or created empty there;
     * registerPluginsFromPluginsDirs adds to this registry and to the one below.
     */
    protected com.zalbenix.utils.PluginViewLookup pluginViews;
    protected PluginViewRegistry sppluginViews;
    /**
     * Startup visibility of the side dialogs. setMode() reads them from settings, show() and
     * createMenubarAndToolbar act on them, and saveProperties sets them again from the dialogs'
     * current visibility.
     */
    public static boolean displayImport = false;
    public static boolean displayDirectory = false;
    public static boolean displayNamespace = false;
    public static boolean displayPreview = false;
    /**
     * Background thread started by setMode() with the first mode. Later changes from the combo and
     * from localeChanged are passed to it through its setMode instead of being applied here
     * directly.
     */
    public com.zalbenix.csseditor.utils.ModeChangeThread changeMode;
    /**
     * Style tab now shown in the card area; updatePanel, unloadPanel and updateGuiForKind use it
     * only when it is non-null.
     */
    public StyleTab currentPanel = null;

    /**
     * Maps each registered component to the drop target created for it by reflection, so
     * unregisterPaneForDnD can find and detach it later.
     */
    protected static Hashtable dropTargets = new Hashtable();

    // GUI Elements
    private SearchTree panelTree;
    /**
     * Wraps the panel toolbar that holds the tab pane and the filter row; showDocumentPanel swaps
     * it into the top of verticalSplit in place of the logo.
     */
    private JPanel panelHolder;
    /**
     * Top holds the logo or panelHolder, bottom holds the panel card container; its divider is
     * saved, collapsed and restored as the content pane changes.
     */
    JSplitPane verticalSplit;
    /**
     * Panel tree on the left, verticalSplit on the right; its divider comes from csseditor.hsplit
     * and is saved back by saveProperties.
     */
    JSplitPane horizontalSplit;

    /**
     * Filled by the resource-bundle builder with menu items keyed by name; createMenubarAndToolbar
     * looks up "lookandfeel", "displayimport", "displaydirectory", "displaynamespace" and
     * "preview" in it.
     */
    public Hashtable menuItems; // For easy retrieval - in createMenubarAndToolbar
    /**
     * Name-to-action table given to the menu and toolbar builder; it is cleared and refilled from
     * actions on each rebuild.
     */
    private Hashtable actionsByName;
    private JMenuBar menuBar;
    private JToolBar toolBar;
    private StatusPanel statusBar;
    /**
     * Builds and refreshes the panel tree; setMode(int) creates one if this is still null.
     */
    private PanelTreeManager panelController = null;
    private boolean suppressUpdate = false;
    /**
     * One tab per entry of cssDocuments, in the same order; the tab change listener in createGUI
     * keeps currentDocumentNumber in step with the selection.
     */
    private TabbedOverlayPane tabbedPane;
    /**
     * On each key release its text becomes the current document's filter; it is enabled only while
     * a document pane exists.
     */
    private JTextField filterField;
    private JLabel filterLabel;
    private JButton filterButton;
    private JToolBar panelToolBar;
    /**
     * Static so afterLAFAction can install it again after a look-and-feel switch has replaced the
     * toolbar's UI.
     */
    private static BasicToolBarUI toolBarUI;
    /**
     * Shown at the top of verticalSplit while no document is open, and registered as a drop target
     * in createGUI so files can be dropped on it.
     */
    JLabel logoLabel = new BevelKamo(new ImageIcon(
            getClass().getResource("/images/nodoclogo.gif")));
    /**
     * -1 means nothing is saved. The content pane listener stores the divider here when a
     * component is removed and restores it when one is added; saveProperties prefers this value
     * over the live divider.
     */
    private int savedVerticalDivider = -1;
    /**
     * Margin for the tab close buttons, so the icon fills the button.
     */
    private static final Insets zeroInsets = new Insets(0, 0, 0, 0);

    // Rule kinds
    public static final short KIND_STYLE_RULE = 0;
    /**
     * Rule kinds passed to updateGuiForKind from the document's getMode. STYLE_RULE_MORPHON is
     * handled as STYLE_RULE plus the morphon-specific panels being shown.
     */
    public static final short KIND_STYLE_RULE_MORPHON = 1;
    public static final short KIND_MEDIA_RULE = 2;
    public static final short KIND_MEDIA_RULE_ALL = 3;
    public static final short KIND_FONT_RULE = 4;
    public static final short KIND_PAGE_RULE = 5;
    public static final short KIND_CHARSET_RULE = 6;
    public static final short KIND_COMMENT_RULE = 7;
    public static final short KIND_MEDIA_RULE_MORPHON = 8;
    public static final short KIND_NAMESPACE_RULE = 9;
    /**
     * In mode 256 a namespace rule falls through to this kind's handling in updateGuiForKind.
     */
    public static final short KIND_IMPORT_RULE = 10;
    /**
     * Non-null only while setMorphonPanelsVisible(false) has detached the morphon-specific node
     * from the panel tree; setMorphonPanelsVisible(true) puts it back and clears this field.
     */
    private DefaultMutableTreeNode morphonNode = null;
    /**
     * Created on demand by getHistoryManager, which also installs it as the shared HistoryManager
     * instance when none is set.
     */
    com.zalbenix.chooser.HistoryManager historyManager;

    public Container getContentPane() {
        return container.getContentPane();
    }

    public Frame getFrame() {
        return container.getFrame();
    }

    public String getTitle() {
        return container.getFrame().getTitle();
    }

    /**
     * Titles can carry URL-encoded document locations, so they are decoded before they reach the
     * frame.
     */
    public void setTitle(String title) {
        container.getFrame().setTitle(UrlDecoder.decode(title));
    }

    public void setJMenuBar(JMenuBar bar) {
        container.setJMenuBar(bar);
    }

    public void addJToolBar(JToolBar bar, int which) {
        container.addJToolBar(bar, which);
    }

    public void removeJToolBar(JToolBar bar) {
        container.removeJToolBar(bar);
    }

    public void exit(int errorCode) {
        container.exit(errorCode);
    }

    public UndoAction getUndoAction() {
        return undoAction;
    }

    public RedoAction getRedoAction() {
        return redoAction;
    }

    /**
     * Called by the style sheet of each open document, since createPane registers this editor on
     * it. It refreshes the modified marker in the title and the preview dialog if that is visible.
     */
    public void attributeChanged() {

        updateTitleForModified();
        updatePreview();
    }

    /**
     * Null or empty input does nothing. The path list is split into directories, and each one is
     * offered to both view registries and to the network plugin registry. The catch is outside the
     * loop, so an IllegalArgumentException from one directory also skips every directory after it.
     */
    public void registerPluginsFromPluginsDirs(String plugindirs) {
        if (plugindirs == null || plugindirs.length() == 0) return;
        Vector dirs = FileUtils.splitPathList(plugindirs);
        try {
            Enumeration e = dirs.elements();
            while (e.hasMoreElements()) {
                String dir = (String) e.nextElement();
                System.err.println("Inspecting "+dir);
                getPluginViews().registerFromDir(dir);
                getSPPluginViews().registerFromDir(dir);
                com.zalbenix.net.PluginRegistry.
                    registerFromDirectory(dir);
            }
        } catch (IllegalArgumentException e) {
            System.err.println(e);
            System.err.println(
                "Probably caused by invalid plugin.\nPlease check all plugins"
                + " in plugin directory.");
        }

    }

    /**
     * The en_EN bundle must load, otherwise the editor exits with code 1 through the container, so
     * container must already be set. The bundle for the JVM default locale is then added on top;
     * if that fails the default locale is set back to en_EN. Editor settings are loaded last.
     */
    protected static void loadResources() {
        final Locale defaultLocale = new Locale("en", "EN");
        final boolean ok = com.zalbenix.csseditor.utils.CssEditorResources.
                setDefaultResources(defaultLocale, "CSSEditor");
        if (!ok) {
            System.err.println(
                "CSSEditor loading default en_EN resources failed."
                + " Editor stops.");
            // Can not start
            CSSEditor.getInstance().container.exit(1);
        }
        {
            Locale locale = Locale.getDefault();
            currentLocale = locale;
            if (defaultLocale != locale) {
                System.err.println("CSSEditor loading localized resources."
                        + locale);

                final boolean ok2 = com.zalbenix.csseditor.utils.
                        CssEditorResources.addResources(
                        locale, "CSSEditor");
                if (!ok2) {
                    System.err.println(
                            "CSSEditor loading localized resources failed,"
                            + " reverting to default ones.");
                    locale = defaultLocale;
                }
            }
            // The chosen locale becomes the JVM default, which later resource lookups and
            // setLocale compare against.
            Locale.setDefault(locale);
        }
        // Settings are loaded only here, so every EditorSettings read in init and later depends on
        // loadResources having run first, as bigInit ensures.
        com.zalbenix.csseditor.utils.EditorSettings.instance().loadProperties();
        System.err.println("properties loaded ...");
    }

    public static Locale getPreferredLocale() {
        return currentLocale;
    }

    /**
     * Linear scan in the order of the actions array; a null name, or one matching no action's
     * NAME, gives null.
     */
    public Action getActionForName(String actionName) {
        if (actionName == null) return null;
        for (int i = 0; i < actions.length; i++) {
            if (actionName.equals(actions[i].getValue(Action.NAME)))
                return actions[i];
        }
        return null;
    }

    /**
     * Resets the title to the plain resource text and clears the window's modified flag on a
     * JFrame host.
     */
    public void setTitleNoDoc() {
        setTitle(com.zalbenix.csseditor.utils.CssEditorResources.
                getResourceString("TITLE"));
        final Frame frame = getFrame();
        if (frame instanceof JFrame) GuiUtils.setWindowModified((JFrame) frame,
                false);
    }

    /**
     * With a known location the title reads TITLE (presentation) followed by " *" when the sheet
     * is modified and a space when it is not. A sheet without info reads TITLE ( NEW_FILE ) *, and
     * no sheet falls back to setTitleNoDoc.
     */
    public void updateTitle() {
        EditableStyleSheet css = getCSS();
        if (css != null && css.getCSSInfo() != null) {
            final String title = com.zalbenix.csseditor.utils.CssEditorResources.
                    getResourceString("TITLE")
                    + " " + "(" +
                    (getCSS().getCSSInfo().getPresentationString());
            if (css.isModified()) {
                setTitle(title + ") " + "*");
            } else {
                setTitle(title + ")" + " ");
            }
        } else if (css != null) {
            setTitle(com.zalbenix.csseditor.utils.CssEditorResources.
                    getResourceString("TITLE")
                    + " "
                    + " ( "
                    + com.zalbenix.csseditor.utils.CssEditorResources.getResourceString(
                    "NEW_FILE") + " ) " + "*");
        } else {
            setTitleNoDoc();
        }
        // The window's modified flag follows the sheet's state and is false when no sheet is open.
        final boolean modified = (css != null)
                ? css.isModified()
                : false;

        final Frame frame = getFrame();
        if (frame instanceof JFrame) GuiUtils.setWindowModified((JFrame) frame,
                modified);
    }


    /**
     * init Call before using the editor. Sets all UI parameters from the user
     * settings. Creates GUI
     */
    public void init(boolean standalone,
                     com.zalbenix.utils.PluginViewLookup pluginViews,
                     PluginViewRegistry sppluginViews) {
        // The field is static, so this sets the flag for the whole class; redirectOutput is
        // reached through the static editor, which bigInit has already created.
        this.standalone = standalone; //save standalone value
        if (CSSEditor.standalone) editor.redirectOutput();
        // setMode must run before createGUI, whose menu and combo read the mode and the display
        // flags, and it starts the changeMode thread that the combo and localeChanged use later.
        setMode();
        // setLocale reads the standalone flag, so it has to follow the assignment above.
        setLocale();
        if (standalone) setLAF();
        setHistoryMenu();
        // The splash is created after the look and feel is set, so it is built with the chosen
        // look and feel.
        if (standalone) showSplash();
        // A host may pass its own registries; otherwise empty ones are created so the getters
        // never return null after init.
        if (pluginViews != null) {
            this.pluginViews = pluginViews;
        } else {
            this.pluginViews = new com.zalbenix.utils.PluginViewLookup();
        }
        if (sppluginViews != null) {
            this.sppluginViews = sppluginViews;
        } else {
            this.sppluginViews = new PluginViewRegistry();
        }
        // Only standalone runs read plugin directories and the backup suffix and flag that
        // EntityBroker uses.
        if (standalone) {
            //register plugins from plugin directories
            String prop = com.zalbenix.csseditor.utils.EditorSettings.instance().
                    getPropertyAsString("plugindirs");
            System.err.println("CSSEditor.registerPluginsFromPluginsDirs for " +
                    prop);
            registerPluginsFromPluginsDirs(prop);
            com.zalbenix.xml.entityresolvers.EntityBroker.
                    setBackupSuffix(com.zalbenix.csseditor.utils.EditorSettings.instance()
                    .getPropertyAsString("extbackup"));
            com.zalbenix.xml.entityresolvers.EntityBroker.
                    setBackupEnabled(com.zalbenix.csseditor.utils.EditorSettings.instance()
                    .getPropertyAsBoolean("dobackup"));
        }
        // The GUI is built last, once mode, locale, look and feel and plugins are in place.
        createGUI();
    }

    /**
     * Valid only after showSplash. setLocation calls it in standalone runs once the frame has been
     * sized and placed.
     */
    private void hideSplash() {
        splashScreen.setVisible(false);
        splashScreen.dispose();
        splashScreen.cleanUp();
        splashScreen = null;
    }

    /**
     * When the splash image or the version overlay fails, a text-only splash showing the version
     * string is used instead.
     */
    private void showSplash() {
        try {
            final URL resource = getClass().getResource(
                    "/images/csseditor.gif");
            splashScreen = new SplashScreen(resource);
            splashScreen.setVersion(
                    com.zalbenix.csseditor.utils.CssEditorResources.getResourceString(
                    "VERSION"), 330, 160, 4);
        } catch (Exception ex) {
            splashScreen = new SplashScreen(com.zalbenix.csseditor.utils.CssEditorResources.
                    getResourceString("VERSION"));
        }
        splashScreen.setVisible(true);
    }

    //Singleton Instance
    public static CSSEditor getInstance() {
        if (editor == null) editor = new CSSEditor();
        return editor;
    }

    /**
     * Does nothing outside Mac OS. The properties select the screen menu bar, under a name that
     * depends on the JDK level, and set the application menu name. The handlers are registered by
     * reflection so this class still loads where those Mac OS classes are absent, and any failure
     * is ignored. It reads the static editor, so getInstance must have run first.
     */
    protected static void installMacOSProperties() {
        if (com.zalbenix.utils.Encodings2.isMacOSX() ||
                com.zalbenix.utils.Encodings2.isMacOS()) {
            try {
                final Properties props = System.getProperties();
                if (com.zalbenix.utils.JdkVersion.atLeastJdk14())
                    props.put("apple.laf.useScreenMenuBar", "true");
                else
                    props.put("com.apple.macos.useScreenMenuBar", "true");
                props.put("com.apple.mrj.application.apple.menu.about.name",
                        "CSS-Editor");
            } catch (Throwable e) {
                System.out.println("\n*** Exception setting apple properties: "
                        + e + "\n***\n");
            }
            try {
                // Register Mac OS handlers
                final Class appUtilsClass =
                        Class.forName("com.apple.mrj.MRJApplicationUtils");
                appUtilsClass.getMethod("registerAboutHandler",
                        new Class[]{MRJAboutHandler.class}).invoke(
                        null, new MRJAboutHandler[]{editor});
                appUtilsClass.getMethod("registerQuitHandler",
                        new Class[]{MRJQuitHandler.class}).invoke(
                        null, new MRJQuitHandler[]{editor});
                appUtilsClass.getMethod("registerOpenDocumentHandler",
                        new Class[]{MRJOpenDocumentHandler.class}).
                        invoke(
                        null, new MRJOpenDocumentHandler[]{
                    editor});
                appUtilsClass.getMethod("registerPrefsHandler",
                        new Class[]{MRJPrefsHandler.class}).invoke(
                        null, new MRJPrefsHandler[]{editor});
            } catch (Throwable e) {
            }
            // Masked exceptions - expected on other than OSX
        }
    }

    public static void main(String[] args) {
        // MainWindow is the standalone host; embedding code can call bigInit with its own AppHost.
        bigInit(args, new MainWindow());
    }

    /**
     * Order matters. The singleton exists before the Mac OS handlers read it, the container is set
     * before anything can exit through it, arguments are parsed before init so a help request
     * exits early, and files are loaded only after the frame is visible.
     */
    public static void bigInit(String[] args, AppHost container) {
        // A JVM accepts this factory only once (a second call throws an Error), so bigInit can run
        // only once per process.
        URL.setURLStreamHandlerFactory(new com.zalbenix.net.URLHandlerFactory());
        final CSSEditor editor = getInstance();
        installMacOSProperties();
        editor.container = container;
        loadResources();
        // A help flag or bad arguments print usage and exit through the container before any GUI
        // is built.
        final Hashtable entries = parseArguments(args); // may also handle arguments (--help)
        editor.init(true, (com.zalbenix.utils.PluginViewLookup) null,
                (PluginViewRegistry) null);
        // setLocation sizes and places the frame and hides the splash; show() then opens the side
        // dialogs whose display flags are set.
        editor.setLocation();
        editor.show();
        editor.getFrame().setVisible(true);
        // Font names are cached in the background so the first font list the user opens does not
        // have to build the cache.
        new StartupThread().start();

        // Either argument alone still builds both HistoryInfo entries, one of them with a null
        // location, and hands the pair to the background opener.
        if (entries.containsKey("css") || entries.containsKey("dtd")) {
            com.zalbenix.chooser.HistoryInfo info1
                    = new com.zalbenix.chooser.HistoryInfo(null,
                    (String) entries.get("css"),
                    "3");

            com.zalbenix.chooser.HistoryInfo info2
                    = new com.zalbenix.chooser.HistoryInfo(null,
                    (String) entries.get("dtd"),
                    "1");


            editor.loadWithBroker(new com.zalbenix.chooser.HistoryInfo[]{info1, info2});

        }
    }

    /**
     * Runs once at startup to fill the font family name cache for the preferred locale, off the
     * event thread.
     */
    static class StartupThread extends com.zalbenix.utils.NamedThread {
        StartupThread() {
            super("CSSEditor.StartupThread");
        }

        public void run() {
            FontUtils.getFamilyNames(getPreferredLocale());
        } // for caching
    }

    /**
     * Called only in standalone runs. Both standard streams are teed into a buffer whose flush
     * writes the collected text to the debug log under a newly registered source id, so output
     * still reaches the console as well.
     */
    protected void redirectOutput() {
        final int debugSourceId = com.zalbenix.utils.debug.DebugLog.
                registerSource("stdout/err", 0);

        final ByteArrayOutputStream redir = new ByteArrayOutputStream() {
            private final int sourceId = debugSourceId; // not static

            // Each flush forwards the buffered text as one log entry and empties the buffer; the
            // auto-flushing PrintStream below makes println and newline writes trigger it.
            public void flush() throws IOException {
                super.flush();
                com.zalbenix.utils.debug.DebugLog.writeLog(sourceId,
                        toString());
                reset();
            }
        };
        final PrintStream redirOut = new PrintStream(redir, true);
        System.setErr(new TeePrintStream(redirOut, System.err));
        System.setOut(new TeePrintStream(redirOut, System.out));
        System.err.println("Duplicating output to Morphon.log");
    }

    /**
     * Exactly one argument other than a help flag is taken as the css location. Otherwise -css
     * and -dtd each need a following value. A missing value, an unknown flag or a help flag prints
     * usage and exits through the container. If a flag is repeated, the last value wins. No
     * arguments give an empty table.
     */
    private static Hashtable parseArguments(String[] args) {
        final Hashtable ht = new Hashtable();
        // A single argument that is not a help flag is the css location: "style.css" gives
        // {css=style.css}, while "-css a.css -dtd b.dtd" gives both keys.
        if (args.length == 1 && !args[0].equals("--help") && !args[0].equals("-help")
                && !args[0].equals("/?")) {
            ht.put("css", args[0]);
        } else {
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("-css")) {
                    // Steps past the flag to its value; if no value follows, usage is printed.
                    i++;
                    if (i >= args.length) printUsage(true);
                    ht.put("css", args[i]);
                } else if (args[i].equals("-dtd")) {
                    i++;
                    if (i >= args.length) printUsage(true);
                    ht.put("dtd", args[i]);
                } else if (args[i].equals("--help") || args[i].equals("-help") ||
                        args[i].equals("/?")) {
                    printUsage(false);
                } else {
                    printUsage(true);
                }
            }
        }
        return ht;
    }

    /**
     * Exits with code 0 even when error is true; the flag only adds the "Invalid parameters" line
     * to the output.
     */
    static void printUsage(boolean error) {
        if (error) System.err.println("Invalid parameters");
        System.err.println(
                "\nusage: CSSEditor [ [-css css_name] [-dtd dtd_name] | --help ]");
        System.err.println(
                "  If only one argument is given it is considered the css url.");
        getInstance().container.exit(0);
    }

    /** Load the mode and the display settings from the ini file */
    protected void setMode() {

        String modestr = com.zalbenix.csseditor.utils.EditorSettings.instance().
                getPropertyAsString("csseditor.mode");

        // Maps the stored text to a mode number, for example "CSS 1" to 128 and "All Browsers" to
        // 8192; any text that matches none of the strings gives 1.
        if (standalone) {
            if (modestr.equals("CSS 3")) mode = 512;
            else if (modestr.equals("Morphon")) mode = 256;
            else if (modestr.equals("CSS 1")) mode = 128;
            else if (modestr.equals("Internet Explorer 4")) mode = 2;
            else if (modestr.equals("Internet Explorer 5")) mode = 4;
            else if (modestr.equals("Internet Explorer 5.5")) mode = 8;
            else if (modestr.equals("Internet Explorer 6")) mode = 16;
            else if (modestr.equals("Netscape Navigator 4")) mode = 32;
            else if (modestr.equals("Mozilla / Netscape Navigator 6")) mode = 64;
            else if (modestr.equals("Opera 3.5")) mode = 1024;
            else if (modestr.equals("Opera 5")) mode = 2048;
            else if (modestr.equals("All Browsers")) mode = 8192;
            else if (modestr.equals("CSS Mobile Profile ( WAP 2 )")) mode = 4096;
            else if (modestr.equals("Scalable Vector Graphics ( SVG )")) mode = 16384;
            else mode = 1;
        } else {
            // Embedded use always starts in mode 256, whatever the setting says.
            mode = 256;
        }

        // display settings of the external dialogs
        displayImport = com.zalbenix.csseditor.utils.EditorSettings.instance().
                getPropertyAsBoolean("csseditor.display.import");

        displayDirectory = com.zalbenix.csseditor.utils.EditorSettings.instance().
                getPropertyAsBoolean("csseditor.display.directory");

        displayNamespace = com.zalbenix.csseditor.utils.EditorSettings.instance().
                getPropertyAsBoolean("csseditor.display.namespace");

        displayPreview = com.zalbenix.csseditor.utils.EditorSettings.instance().
                getPropertyAsBoolean("csseditor.display.preview");

        // The namespace dialog can be used only in mode 256.
        if (getMode() != 256) {
            namespaceDialogAction.setEnabled(false);
        }

        // The thread is started with the initial mode; combo and locale changes later reach it
        // through its setMode.
        changeMode = new com.zalbenix.csseditor.utils.ModeChangeThread(this, mode);
        changeMode.start();
    }

    /**
     * Only forces the history manager into existence and makes it the shared instance if none is
     * set; the recent-file menu is built later in createMenubarAndToolbar.
     */
    public void setHistoryMenu() {
        getHistoryManager();
    }

    /** Set the L&F*/
    public void setLAF() {
        // Tries the stored look-and-feel class name, falls back to the system look and feel, and
        // only logs if that fails too. The listeners are notified in every case.
        final String laf =
                com.zalbenix.csseditor.utils.EditorSettings.instance().
                getPropertyAsString("csseditor.laf");
        try {
            UIManager.setLookAndFeel(laf);
        } catch (Exception e) {
            // use default
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e2) {
                System.err.println("Error loading L&F: " + e2);
            }
        }
        fireLAFChanged();
    }

    /** Set the location of editor*/
    public void setLocation() {
        // Applies the stored width and height to the host, then computes a position from the frame
        // size clamped to the screen.
        com.zalbenix.csseditor.utils.EditorSettings settings = com.zalbenix.csseditor.utils.EditorSettings.instance();

        final int height = settings.getPropertyAsInt("csseditor.main.height");
        final int width = settings.getPropertyAsInt("csseditor.main.width");

        container.setSize(width, height);

        final Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        final Dimension preferredSize = getFrame().getSize();
        // clamp the frame size to the screen size
        if (preferredSize.height > screenSize.height) {
            preferredSize.height = screenSize.height;
        }
        if (preferredSize.width > screenSize.width) {
            preferredSize.width = screenSize.width;
        }

        int x = settings.getPropertyAsInt("csseditor.main.x");
        int y = settings.getPropertyAsInt("csseditor.main.y");

        // A negative stored coordinate means centre on that axis: with a 1280-pixel-wide screen
        // and a 1000-pixel-wide frame, x becomes (1280 - 1000) / 2 = 140.
        if (x < 0)
            x = (screenSize.width - preferredSize.width) / 2;
        if (y < 0)
            y = (screenSize.height - preferredSize.height) / 2;

        // The computed position is applied only when the remember-position setting is on;
        // otherwise the host keeps its own placement.
        if ((com.zalbenix.csseditor.utils.EditorSettings.getInstance()).
                getPropertyAsBoolean("csseditor.ini.remember.position")) {
            getFrame().setLocation(x, y);
        }
        try {
            applyWindowPosition();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (standalone) hideSplash();
    }

    /** Show the external dialogs as stored in the settings */
    public void show() {
        // The namespace dialog opens only in mode 256. Each action is triggered with a null event,
        // the same way the MRJ handlers trigger theirs.
        if (getMode() == 256 && displayNamespace) {
            namespaceDialogAction.actionPerformed(null);
        }
        if (displayImport) {
            importDialogAction.actionPerformed(null);
        }
        if (displayDirectory) {
            directoryDialogAction.actionPerformed(null);
        }
        if (displayPreview) {
            previewDialogAction.actionPerformed(null);
        }
    }

    /** Set Editor locale */
    public void setLocale() {
        // Only standalone runs take language and country from settings; embedded use keeps the JVM
        // default locale.
        final String language = com.zalbenix.csseditor.utils.EditorSettings.
                instance().
                getPropertyAsString("csseditor.language");
        final String country = com.zalbenix.csseditor.utils.EditorSettings.
                instance().
                getPropertyAsString("csseditor.country");
        Locale locale = Locale.getDefault();
        if (language != null && country != null && standalone == true) {
            locale = new Locale(language, country);
            currentLocale = locale;
        }
        System.err.println("CSSEditor locale " + locale + "  " +
                Locale.getDefault());
        // Extra resources are added only when the chosen locale differs from the current default;
        // if that fails the default locale is kept.
        if (!Locale.getDefault().equals(locale)) {
            System.err.println("CSSEditor loading localized resources." +
                    locale);

            final boolean ok = com.zalbenix.csseditor.utils.CssEditorResources.
                    addResources(
                    locale, "CSSEditor");
            if (!ok) {
                System.err.println(
                        "CSSEditor loading localized resources failed,"
                        + " reverting to default ones.");
                locale = Locale.getDefault();
            }
        }
        // Listeners get a null event here; localeChanged passes its own event on instead.
        Locale.setDefault(locale);
        fireLocaleChanged(null);
    }

    /**
     * Swaps the logo back into the top of the split on the event thread, keeping the divider where
     * it was; it does nothing if the logo is already there.
     */
    void showLogo() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                final int dividerLocation = verticalSplit.getDividerLocation();
                if (verticalSplit.getTopComponent() != logoLabel) {
                    verticalSplit.setTopComponent(logoLabel);
                    verticalSplit.setDividerLocation(dividerLocation);
                }
            }
        });
    }

    /**
     * Swaps only while the logo is on top. The split is hidden during the swap and the divider
     * restored, so the change appears as one layout step.
     */
    void showDocumentPanel() {
        if (verticalSplit.getTopComponent() == logoLabel) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    final int dividerLocation = verticalSplit.
                            getDividerLocation();
                    verticalSplit.setVisible(false);
                    verticalSplit.setTopComponent(getPanelHolderOf(CSSEditor.this));
                    verticalSplit.setVisible(true);
                    verticalSplit.setDividerLocation(dividerLocation);
                }
            });
        }
    }

    /** Create base GUI - other elements added in createPane */
    public
    void createGUI() {
        panelHolder = new JPanel();

        // The pane paints nothing while no tab is selected, leaving its background to show
        // through.
        tabbedPane = new TabbedOverlayPane() {
            protected void paintComponent(Graphics g) {
                if (getSelectedIndex() != -1) {
                    super.paintComponent(g);
                }
            }
        };
        // A missing icon resource is ignored and the frame keeps its default icon.
        try {
            editor.getFrame().setIconImage((new ImageIcon(getClass().
                    getResource("/images/kamo16x16.gif")).getImage()));
        } catch (Exception dummy) {
        }
        getContentPane().setLayout(new BorderLayout());
        createMenubarAndToolbar();
        getContentPane().add(toolBar, BorderLayout.NORTH);
        //Trees
        panelController = new PanelTreeManager(this);
        panelTree = panelController.createTree();
        panelTree.setName("csseditor.paneltree");
        selectFirstPanel();//shows the default panel

        final Box fieldHolder = Box.createVerticalBox();
        fieldHolder.add(getTabbedPane());

        final Box tmpBox = Box.createHorizontalBox();
        filterLabel = new JLabel("  "
                + com.zalbenix.csseditor.utils.CssEditorResources.getResourceString(
                "FILTER_LABEL") + "   ");
        filterLabel.setName("csseditor.filter");
        tmpBox.add(filterLabel);


        // The field caps its height at 25 pixels so the vertical box does not stretch it.
        filterField = new JTextField() {
            Dimension maxSize = new Dimension(super.getMaximumSize().width, 25);

            public Dimension getMaximumSize() {
                return maxSize;
            }
        };
        filterField.setName("csseditor.filter");

        // Fixed 25 by 25 pixels for minimum, preferred and maximum size.
        filterButton = new JButton(new ImageIcon(
                getClass().getResource("/images/invalid.gif"))) {
            Dimension fixedSize = new Dimension(25, 25);

            public Dimension getMaximumSize() {
                return fixedSize;
            }

            public Dimension getMinimumSize() {
                return fixedSize;
            }

            public Dimension getPreferredSize() {
                return fixedSize;
            }
        };
        filterButton.setToolTipText(com.zalbenix.csseditor.utils.CssEditorResources.
                getResourceString("FILTER_BUTTON"));
        filterButton.setName("csseditor.filter");

        tmpBox.add(filterButton);
        tmpBox.add(filterField);


        // Clears the filter only when the current document has one, then rebuilds the rule list
        // without it.
        filterButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!getCSSDocument().getFilter().equals("")) {
                    resetFilter();
                    getCSSDocument().setFilter("");
                    initRuleList();
                }
            }
        });
        // Both stay disabled until createPane or initRuleList enables them, because the listeners
        // need a current document.
        filterButton.setEnabled(false);
        filterField.setEnabled(false);

        fieldHolder.add(tmpBox);

        // Rebuilds the rule list, stores the field's text as the document filter, and rebuilds
        // again so the tree reflects the new filter.
        filterField.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                initRuleList();
                getCSSDocument().setFilter(getFilterText());
                initRuleList();
            }
        });

        // Fixed at 400 by 400 pixels for preferred and maximum size.
        panelToolBar = new JToolBar() {
            Dimension fixedSize = new Dimension(400, 400);

            public Dimension getMaximumSize() {
                return fixedSize;
            }

            public Dimension getPreferredSize() {
                return fixedSize;
            }
        };
        // floating frame of the panel toolbar is resizable
        toolBarUI = new BasicToolBarUI() {
            // The floating frame is resizable and uses the standard frame listener that
            // BasicToolBarUI supplies for floating toolbars.
            protected JFrame createFloatingFrame(JToolBar bar) {
                JFrame frame = new JFrame(bar.getName());
                frame.setResizable(true);
                frame.addWindowListener(createFrameListener());
                return frame;
            }

            // A Synth (Nimbus) tool bar UI takes its layout away when it is replaced.
            public void installUI(JComponent c) {
                super.installUI(c);
                if (c.getLayout() == null)
                    c.setLayout(new javax.swing.BoxLayout(c, javax.swing.BoxLayout.X_AXIS));
            }
        };
        panelToolBar.setUI(toolBarUI);
        panelToolBar.setBorderPainted(false);
        panelToolBar.add(fieldHolder);

        // A 1 by 1 grid makes the toolbar fill the holder.
        panelHolder.setLayout(new GridLayout(1, 1));
        panelHolder.add(panelToolBar);
        // The split starts with the logo on top, since no document is open yet.
        verticalSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                false, logoLabel, PanelTreeManager.getCardContainer());
        horizontalSplit = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
                false, new JScrollPane(panelTree), verticalSplit);

        getContentPane().add(horizontalSplit, BorderLayout.CENTER);
        getContentPane().add(createStatusBar(), BorderLayout.SOUTH);

        // When a component is removed from the content pane the divider is saved and the split
        // collapsed to 5 pixels; when one is added the saved value is restored and the slot reset
        // to -1.
        getContentPane().addContainerListener(new ContainerListener() {
            public void componentAdded(ContainerEvent e) {
                verticalSplit.setDividerLocation(getSavedVerticalDivider(
                        CSSEditor.this));
                setSavedVerticalDivider(CSSEditor.this, -1);
            }

            public void componentRemoved(ContainerEvent e) {
                setSavedVerticalDivider(CSSEditor.this, verticalSplit.
                        getDividerLocation());
                verticalSplit.setDividerLocation(5);
            }
        });
        final int vsplit = com.zalbenix.csseditor.utils.EditorSettings.
                instance().
                getPropertyAsInt("csseditor.vsplit");
        final int hsplit = com.zalbenix.csseditor.utils.EditorSettings.
                instance().
                getPropertyAsInt("csseditor.hsplit");
        // Stored divider positions are applied later on the event thread, after the panes have
        // been laid out.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                verticalSplit.setDividerLocation(vsplit);
                horizontalSplit.setDividerLocation(hsplit);
            }
        });

        // Starts with every document action disabled and the logo shown.
        setUIState(com.zalbenix.csseditor.CSSEditor.NODOCUMENT_LOADED_STATE);
        // Drag and drop targets
        if (com.zalbenix.utils.JdkVersion.atLeastJdk12()) {
            // The drop target class is created by reflection, so a missing class only makes the
            // result null; the tab pane is registered only when creation succeeded.
            final Object piddleDrop =
                    // Tolerate absent DropTarget
                    createInstance("com.zalbenix.ui.DropTarget",
                    new Class[]{Component.class,
                        DraggedURLListener.class},
                    new Object[]{getTabbedPane(), this});
            CSSEditor.dropTargets
                    .put(
                    logoLabel,
                    createInstance(
                    "com.zalbenix.ui.DropTarget",
                    new Class[]{
                        Component.class,
                        DraggedURLListener.class},
                    new Object[]{logoLabel, this}));
            {
                if (piddleDrop != null)
                    CSSEditor.dropTargets.put(getTabbedPane(),
                            piddleDrop);
            }
        }


        // Runs on every tab switch. It syncs the current document number, title, UI state and undo
        // actions, the filter, the style panel and the side dialogs, then the morphon panels and
        // the actions for the selected rule's kind.
        tabbedPane.addTabChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The index is -1 once the last tab is gone; the stored document number then stays
                // as it was.
                if (getTabbedPaneOf(CSSEditor.this).getSelectedIndex() >= 0) {
                    setCurrentDocumentNumber(getTabbedPaneOf(CSSEditor.this).
                            getSelectedIndex());
                }
                updateTitle();
                if (getCSSDocument() != null) {
                    int status = getStatus();
                    setUIState(status);
                    getCSSDocument().updateUndoActions();
                }
                // Without a rule tree root there is nothing to filter or show, so the rest is
                // skipped.
                if (getRootElement() == null) return;

                // reset filter;
                if (!getFilterText().equals(getCSSDocument().getFilter())) {
                    // The shared filter field may hold text from another tab, so the document
                    // takes over the field's text and the list is rebuilt.
                    initRuleList();
                    getCSSDocument().setFilter(getFilterText());
                }
                updatePanel();

                updateExternalDialogs();

                // The morphon panels are shown only in mode 256 for a declaration whose style rule
                // sits inside the morphon media node.
                if (getCurrentDeclaration() == null) {
                    setMorphonPanelsVisible(false);
                } else if (!(getCurrentDeclaration().getParentRule()
                        instanceof CSSStyleRule)) {
                    setMorphonPanelsVisible(false);
                } else {
                    if (getMode() == 256) {
                        if (isMorphonRule((CSSStyleRule)
                                getCurrentDeclaration().getParentRule())) {
                            setMorphonPanelsVisible(true);
                        } else {
                            setMorphonPanelsVisible(false);
                        }
                    } else {
                        setMorphonPanelsVisible(false);
                    }
                }
                // The document's getMode supplies the rule kind of its selection, not the editor's
                // mode number.
                updateGuiForKind(getCSSDocument().getMode());
            }
        });
        // The title starts without a document name.
        setTitleNoDoc();
    }

    /** Create and add a new rules Pane*/
    public
    void createPane(String name) {
        // The current document must already be added and selected, because this method works only
        // through getCSSDocument.
        getCSSDocument().setComponent(createRulesScroll());

        JButton closeButton = null;
        try {
            final java.net.URL closeIconRef = com.zalbenix.csseditor.utils.CssEditorResources.
                    getResource(
                    Locale.getDefault(), "tabs.closeIcon");
            // Falls back to a one-character text button if the localized close icon cannot be
            // loaded.
            closeButton = new RolloverButton(new ImageIcon(closeIconRef));
        } catch (Exception tryAlternate) {
        }
        if (closeButton == null) {
            closeButton = new RolloverButton("\u03de");
        }
        closeButton.setBorderPainted(false);
        closeButton.setRolloverEnabled(true);
        closeButton.setContentAreaFilled(true);
        closeButton.setFocusPainted(false);
        closeButton.setToolTipText(com.zalbenix.csseditor.utils.CssEditorResources.
                getResourceString(
                "close.button"));
        closeButton.setMargin(zeroInsets);
        // Every tab's button closes through the same CloseAction, which works on the current
        // document.
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newDocumentAction.actionPerformed(e);
            }
        });

        // In mode 256 each new sheet gets a "@media morphon" rule if none exists yet.
        if (mode == 256) {
            createMorphonRule();
        }
        // enable filter
        filterButton.setEnabled(true);
        filterField.setEnabled(true);
        // The tab title is the URL-decoded name, and the tab content is the scroll pane set on the
        // document above.
        tabbedPane.addWrappedTab(
                UrlDecoder.decode(name),
                closeButton,
                getCSSDocument().getComponent());

        // The rule tree accepts dropped files, and the editor listens for attribute changes to
        // refresh the title and preview.
        registerPaneForDnD(getCSSDocument().getRuleTree());
        getCSSDocument().getCss().registerAttributeChangedListener(this);
    }

    /**
     * Adds the media rule only when the rule tree has no "morphon" media node. addMedia may return
     * null, and then the tree is left as it was.
     */
    public void createMorphonRule() {
        if (mediaExist("morphon") == null) {
            CSSMediaRule morphonrule = (CSSMediaRule) getCSS().addMedia(
                    "@media morphon", false);
            if (morphonrule != null) {
                getRulesTree().addMediaRule(morphonrule);// to add it to the tree!
            }
        }
    }


    /** Create Menubar and Toolbar */
    protected
    void createMenubarAndToolbar() {
        // Reuses and clears both tables so a rebuild after a locale change starts from a clean
        // state.
        if (menuItems == null) {
            menuItems = new Hashtable();
        } else {
            menuItems.clear();
        }

        if (actionsByName == null) {
            actionsByName = new Hashtable();
        } else {
            actionsByName.clear();
        }
        for (int i = 0; i < actions.length; i++) {
            final Action a = actions[i];
            actionsByName.put(a.getValue(Action.NAME), a);
        }

        // The builder creates menus and toolbar from the resource bundle of the current default
        // locale, filling menuItems as it goes.
        final com.zalbenix.csseditor.utils.EditorResourceBundle mb_tb = new com.zalbenix.csseditor.utils.EditorResourceBundle(Locale.
                getDefault(), actionsByName, menuItems, this);

        menuBar = mb_tb.createMenuBar();
        setJMenuBar(menuBar);

        // In standalone runs the look-and-feel menu is filled with the installed look and feels
        // and the active one is marked.
        if (standalone) {
            // overwrite default look and feels menu
            final JMenu lafMenu = (JMenu) menuItems.get("lookandfeel");
            if (lafMenu != null) {
                final com.zalbenix.ui.LookAndFeelMenu lafMenuMgr = new com.zalbenix.ui.LookAndFeelMenu();
                lafMenuMgr.populateMenu(lafMenu, this, this);
                lafMenuMgr.updateMenuSelection();
            }
        }

        // A separator closes the first menu; addRecentlyUsed appends the recent-file items after
        // it.
        getMenubar().getMenu(0).addSeparator();

        toolBar = mb_tb.createToolBar(toolBar);
        toolBar.setName("csseditor.toolbar");
        // These texts must match those in setMode(), the combo listener and the selection switch,
        // since modes are stored and restored by this text.
        final String[] items = {
            "Morphon",
            "CSS 1",
            "CSS 2",
            "CSS Mobile Profile ( WAP 2 )",
            "Scalable Vector Graphics ( SVG )",
            "Internet Explorer 4",
            "Internet Explorer 5",
            "Internet Explorer 5.5",
            "Internet Explorer 6",
            "Netscape Navigator 4",
            "Mozilla / Netscape Navigator 6",
            "Opera 3.5",
            "Opera 5",
            "All Browsers"};

        // The combo and its listener are created once; later rebuilds keep the existing combo and
        // do not add it to the toolbar again.
        if (modeCombo == null) {
            modeCombo = new JComboBox(items) {
                private Dimension fixedSize = new Dimension(25, 25);

                public Dimension getMinimumSize() {
                    return fixedSize;
                }

                public Dimension getPreferredSize() {
                    // Takes its natural width in a horizontal toolbar and shrinks to 25 by 25
                    // pixels in a vertical one.
                    return getToolBarOf(CSSEditor.this).getOrientation() ==
                            JToolBar.HORIZONTAL ?
                            super.getPreferredSize() :
                            fixedSize;
                }

                // Never reports a size smaller than the preferred size.
                public Dimension getSize() {
                    final Dimension d = super.getPreferredSize();
                    final Dimension s = super.getSize();
                    return s.width > d.width ? s : d;
                }
            };
            modeCombo.setName("changemodeaction");
            toolBar.add(modeCombo);
            // Preselects the item for the current mode; a mode with no case leaves the default
            // selection.
            switch (getMode()) {

            case 2:
                modeCombo.setSelectedItem("Internet Explorer 4");
                break;

            case 4:
                modeCombo.setSelectedItem("Internet Explorer 5");
                break;

            case 8:
                modeCombo.setSelectedItem("Internet Explorer 5.5");
                break;

            case 16:
                modeCombo.setSelectedItem("Internet Explorer 6");
                break;

            case 32:
                modeCombo.setSelectedItem("Netscape Navigator 4");
                break;

            case 64:
                modeCombo.setSelectedItem("Mozilla / Netscape Navigator 6");
                break;

            case 128:
                modeCombo.setSelectedItem("CSS 1");
                break;

            case 256:
                modeCombo.setSelectedItem("Morphon");
                break;

            case 1024:
                modeCombo.setSelectedItem("Opera 3.5");
                break;

            case 2048:
                modeCombo.setSelectedItem("Opera 5");
                break;

            case 4096:
                modeCombo.setSelectedItem("CSS Mobile Profile ( WAP 2 )");
                break;

            case 8192:
                modeCombo.setSelectedItem("All Browsers");
                break;

            case 16384:
                modeCombo.setSelectedItem("Scalable Vector Graphics ( SVG )");
                break;

            case 1:
                modeCombo.setSelectedItem("CSS 2");
                break;

            default:
                break;
            }

            modeCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    // Maps the selected text back to a mode number; text that matches none of the
                    // items leaves 0.
                    int _mode = 0;
                    final String selection = (String)
                            getModeComboOf(CSSEditor.this).
                            getSelectedItem();

                    if (selection.equals("Morphon")) {
                        _mode = 256;
                    } else if (selection.equals("Internet Explorer 4")) {
                        _mode = 2;
                    } else if (selection.equals("Internet Explorer 5")) {
                        _mode = 4;
                    } else if (selection.equals("Internet Explorer 6")) {
                        _mode = 16;
                    } else if (selection.equals("Internet Explorer 5.5")) {
                        _mode = 8;
                    } else if (selection.equals(
                            "Mozilla / Netscape Navigator 6")) {
                        _mode = 64;
                    } else if (selection.equals("Netscape Navigator 4")) {
                        _mode = 32;
                    } else if (selection.equals("CSS 1")) {
                        _mode = 128;
                    } else if (selection.equals("CSS 2")) {
                        _mode = 1;
                    } else if (selection.equals("CSS Mobile Profile ( WAP 2 )")) {
                        _mode = 4096;
                    } else if (selection.equals("Opera 3.5")) {
                        _mode = 1024;
                    } else if (selection.equals("Opera 5")) {
                        _mode = 2048;
                    } else if (selection.equals("All Browsers")) {
                        _mode = 8192;
                    } else if (selection.equals(
                            "Scalable Vector Graphics ( SVG )")) {
                        _mode = 16384;
                    }
                    // Thread currently running
                    if (_mode != getMode()) {
                        // Only a different mode is passed on, so selecting the current item again
                        // does nothing.
                        changeMode.setMode(_mode);
                    }
                }
            });
        }

        // Menu items start checked; each one whose dialog is not meant to be shown is unchecked.
        if (!displayImport) {
            ((JMenuItem) menuItems.get("displayimport")).setSelected(false);
        }
        if (!displayDirectory) {
            ((JMenuItem) menuItems.get("displaydirectory")).setSelected(false);
        }
        if (!displayNamespace) {
            ((JMenuItem) menuItems.get("displaynamespace")).setSelected(false);
        }
        if (!displayPreview) {
            ((JMenuItem) menuItems.get("preview")).setSelected(false);
        }

        int maxentries = 0;

        recentlyUsed = new Vector();
        // The recent-file list starts from the first five entries of history category "3".
        Vector v = getHistoryManager().getEntriesByCategory("3");
        for (int i = 0; i < 5 && i < v.size(); i++) {

            com.zalbenix.chooser.HistoryInfo info = (com.zalbenix.chooser.HistoryInfo)
                    v.elementAt(i);
            RecentFileAction rfa = new RecentFileAction(info, this);

            recentlyUsed.addElement(rfa);

        }

        addRecentlyUsed();
    }

    /**
     * The parameter is a rule kind (one of the KIND constants), while getMode() in the body is the
     * editor's mode number. The delete action starts disabled and each case turns it back on.
     */
    public void updateGuiForKind(short mode) {
        if (mode != KIND_STYLE_RULE_MORPHON) setMorphonPanelsVisible(false);
        addCommentAction.setEnabled(true);
        delAction.setEnabled(false);

        switch (mode) {

        // Falls through on purpose: after showing the morphon panels it takes the normal
        // style-rule setup.
        case KIND_STYLE_RULE_MORPHON:
            setMorphonPanelsVisible(true);
        case KIND_STYLE_RULE:
            // :before and :after rules can be added only in modes 1, 64, 2048 and 256.
            if (getMode() == 1 || getMode() == 64 || getMode() == 2048
                    || getMode() == 256) {
                addBeforeRuleAction.setEnabled(true);
                addAfterRuleAction.setEnabled(true);
            } else {
                addBeforeRuleAction.setEnabled(false);
                addAfterRuleAction.setEnabled(false);
            }
            // :first-letter and :first-line rules can be added only in modes 1, 128, 8, 16, 64,
            // 1024 and 2048.
            if (getMode() == 1 || getMode() == 128 || getMode() == 8
                    || getMode() == 16 || getMode() == 64
                    || getMode() == 1024 || getMode() == 2048) {
                addFirstLetterRuleAction.setEnabled(true);
                addFirstLineRuleAction.setEnabled(true);
            } else {
                addFirstLetterRuleAction.setEnabled(false);
                addFirstLineRuleAction.setEnabled(false);
            }
            addNormalRuleAction.setEnabled(true);
            modifyAction.setEnabled(true);
            delAction.setEnabled(true);
            panelTree.setEnabled(true);

            break;

        case KIND_COMMENT_RULE:
            addBeforeRuleAction.setEnabled(false);
            addAfterRuleAction.setEnabled(false);
            addFirstLetterRuleAction.setEnabled(false);
            addFirstLineRuleAction.setEnabled(false);
            addNormalRuleAction.setEnabled(false);
            addCommentAction.setEnabled(true);
            modifyAction.setEnabled(true);
            delAction.setEnabled(true);
            break;

        case KIND_MEDIA_RULE:
            delAction.setEnabled(true);
            addCommentAction.setEnabled(true);
            addBeforeRuleAction.setEnabled(false);
            addAfterRuleAction.setEnabled(false);
            addFirstLetterRuleAction.setEnabled(false);
            addFirstLineRuleAction.setEnabled(false);
            addNormalRuleAction.setEnabled(false);
            modifyAction.setEnabled(false);
            panelTree.setEnabled(true);
            break;

        case KIND_MEDIA_RULE_ALL:
            delAction.setEnabled(true);
            addCommentAction.setEnabled(false);
            addBeforeRuleAction.setEnabled(false);
            addAfterRuleAction.setEnabled(false);
            addFirstLetterRuleAction.setEnabled(false);
            addFirstLineRuleAction.setEnabled(false);
            addNormalRuleAction.setEnabled(false);
            modifyAction.setEnabled(false);
            panelTree.setEnabled(true);
            break;

        // Page and font rules get no selector actions, and the panel tree is disabled with its
        // selection cleared.
        case KIND_PAGE_RULE:
        case KIND_FONT_RULE:
            addCommentAction.setEnabled(true);
            addBeforeRuleAction.setEnabled(false);
            addAfterRuleAction.setEnabled(false);
            addFirstLetterRuleAction.setEnabled(false);
            addFirstLineRuleAction.setEnabled(false);
            addNormalRuleAction.setEnabled(false);
            modifyAction.setEnabled(false);
            delAction.setEnabled(true);
            panelTree.setEnabled(false);
            panelTree.clearSelection();
            break;

        // Charset rules also disable the current style panel, since they have no declarations to
        // edit.
        case KIND_CHARSET_RULE:
            if (getCurrentPanel() != null) {
                getCurrentPanel().setEnabled(false);
            }
            addCommentAction.setEnabled(false);
            addBeforeRuleAction.setEnabled(false);
            addAfterRuleAction.setEnabled(false);
            addFirstLetterRuleAction.setEnabled(false);
            addFirstLineRuleAction.setEnabled(false);
            addNormalRuleAction.setEnabled(false);
            modifyAction.setEnabled(true);
            delAction.setEnabled(true);
            panelTree.setEnabled(false);
            panelTree.clearSelection();
            break;

        case KIND_MEDIA_RULE_MORPHON:
            delAction.setEnabled(true);
            addCommentAction.setEnabled(true);
            addBeforeRuleAction.setEnabled(false);
            addAfterRuleAction.setEnabled(false);
            addFirstLetterRuleAction.setEnabled(false);
            addFirstLineRuleAction.setEnabled(false);
            addNormalRuleAction.setEnabled(false);
            modifyAction.setEnabled(false);
            panelTree.setEnabled(true);
            break;

        case KIND_NAMESPACE_RULE:
            if (getMode() != 256) {
                if (getCurrentPanel() != null) {
                    getCurrentPanel().setEnabled(false);
                }
                addCommentAction.setEnabled(true);
                addBeforeRuleAction.setEnabled(false);
                addAfterRuleAction.setEnabled(false);
                addFirstLetterRuleAction.setEnabled(false);
                addFirstLineRuleAction.setEnabled(false);
                addNormalRuleAction.setEnabled(false);
                modifyAction.setEnabled(false);
                delAction.setEnabled(true);
                panelTree.setEnabled(false);
                panelTree.clearSelection();
                break;
            }
            // in Morphon mode a namespace rule is handled like an import rule

        case KIND_IMPORT_RULE:
            if (getCurrentPanel() != null) {
                getCurrentPanel().setEnabled(false);
            }
            addCommentAction.setEnabled(true);
            addBeforeRuleAction.setEnabled(false);
            addAfterRuleAction.setEnabled(false);
            addFirstLetterRuleAction.setEnabled(false);
            addFirstLineRuleAction.setEnabled(false);
            addNormalRuleAction.setEnabled(false);
            modifyAction.setEnabled(true);
            delAction.setEnabled(true);
            panelTree.setEnabled(false);
            panelTree.clearSelection();
            break;

        // Other kinds keep only the setup before the switch: comments enabled and delete disabled.
        default:
        }

    }

    private JComponent createRulesScroll() {
        return new JScrollPane(getRulesTree());
    }

    /**
     * Hiding searches the root's children for the node whose user object is the localized
     * morphon-specific label, detaches it and keeps it in morphonNode; showing adds that node back
     * at the end of the root. After either change the model is reloaded, the tree expanded and the
     * earlier selection restored when possible.
     */
    public
    void setMorphonPanelsVisible(boolean visible) {
        final DefaultMutableTreeNode mediaroot = (DefaultMutableTreeNode)
                ((DefaultTreeModel) panelTree.getModel()).getRoot();
        TreePath treePath = panelTree.getSelectionPath();
        if (visible && morphonNode != null) { // add it
            mediaroot.add(morphonNode);
            morphonNode = null;

            ((DefaultTreeModel) panelTree.getModel()).reload();
            panelTree.expandAll();
            if (treePath != null) panelTree.setSelectionPath(treePath);
        } else if (morphonNode == null && !visible) { // hide it
            final String morphonRuleName = (String)
                    com.zalbenix.csseditor.utils.CssEditorResources.
                    getResourceString("morphonspecificLabel");
            Enumeration children = mediaroot.children();
            while (children.hasMoreElements()) {
                DefaultMutableTreeNode tn = (DefaultMutableTreeNode)
                        children.nextElement();
                Object nO = tn.getUserObject();
                if (nO instanceof String && ((String) nO).equals(
                        morphonRuleName)) {
                    morphonNode = tn;
                    mediaroot.remove(morphonNode);

                    ((DefaultTreeModel) panelTree.getModel()).reload();
                    panelTree.expandAll();
                    if (treePath != null) {
                        final TreePath selectionPath = treePath;
                        // select the first panel if the selection was inside the removed node
                        while (treePath != null) {
                            if ((DefaultMutableTreeNode) treePath.getLastPathComponent() ==
                                morphonNode
                                    && getCurrentPanel() == null) {
                                selectFirstPanel();
                                return;
                            }
                            treePath = treePath.getParentPath();
                        }
                        panelTree.setSelectionPath(selectionPath);
                    }
                    break;
                }
            }
        }
    }

    /** Reset filter field */
    public
    void resetFilter() {
        filterField.setText("");
    }

    /**
     * Null when no document is open; otherwise the rule tree's media node with that name, or
     * whatever its findMediaNode gives when none matches.
     */
    public DefaultMutableTreeNode mediaExist(String name) {
        if (getRulesTree() != null) {
            return getRulesTree().findMediaNode(name);
        } else {
            return (DefaultMutableTreeNode) null;
        }
    }

    /**
     * Looks two levels under the morphon media node, its children and their children, and compares
     * user objects with the rule by identity, not by equals.
     */
    public boolean isMorphonRule(CSSStyleRule sr) {
        DefaultMutableTreeNode media = mediaExist("morphon");
        if (media == null) {
            return false;
        }
        Enumeration e = media.children();
        while (e.hasMoreElements()) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
            Enumeration children = node.children();
            while (children.hasMoreElements()) {
                DefaultMutableTreeNode n =
                        (DefaultMutableTreeNode) children.nextElement();
                if (n.getUserObject() == sr) {
                    return true;
                }
            }

        }
        return false;
    }

    /** Initialise the rules Tree */
    public
    void initRuleList() {
        // Rebuilds the current document's tree and enables the filter controls, so it needs an
        // open document.
        getRulesTree().rebuildTree();
        // enable filter
        filterButton.setEnabled(true);
        filterField.setEnabled(true);
    }

    /** Create help broker from xml file content
     * <br>
     * The xml file location is stated at properties file
     */
    public void loadHelp() {
        // Runs once; later calls return while a broker exists. A help set that cannot be found is
        // logged and help stays unloaded.
        String help_file = "";
        if (helpBroker != null) {
            return;
        }
        try {
            help_file = com.zalbenix.csseditor.utils.CssEditorResources.
                    getResourceString(
                    "HELPSET_LOCATION");
            final java.net.URL url = HelpSet.findHelpSet(null, help_file,
                    Locale.getDefault());
            if (url == null) {
                System.err.println("Cannot locate helpset: " + help_file);
                return;
            }

            final HelpSet helpSet = new HelpSet(null, url);
            helpBroker = helpSet.createHelpBroker();
            helpBroker = new com.zalbenix.utils.LafAwareHelpBroker();
            addLAFActionListener((com.zalbenix.utils.LafAwareHelpBroker)
                    helpBroker);
            ((com.zalbenix.utils.LafAwareHelpBroker) helpBroker).setHelpSet(
                    helpSet);

            // Presentation is set up later on the event thread with the current default locale, so
            // help opens in the editor's language.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    // We have to change Locale for updating help lang
                    getHelpBrokerOf(CSSEditor.this).setLocale(Locale.getDefault());
                    try {
                        getHelpBrokerOf(CSSEditor.this).initPresentation();
                    } catch (Exception ex) {
                        System.out.println("Helpset not loaded");
                    }
                }
            });
        } catch (Exception ex) {
            System.out.println("Helpset " + help_file + " not loaded. ");
        }
    }

    protected JMenuBar getMenubar() {
        return menuBar;
    }

    /**
     * Records the entry in the history manager, moves it to the front of the recent list, and
     * rebuilds the menu items.
     */
    public void addToRecentlyUsed(final com.zalbenix.chooser.HistoryInfo info) {
        if (info == null) return;
        com.zalbenix.chooser.HistoryManager mgr = getHistoryManager();
        mgr.addEntry(info);
        mgr.markRecentlyUsed(info);

        // remove duplicate
        for (int i = 0; i < recentlyUsed.size(); i++) {
            final com.zalbenix.chooser.HistoryInfo curDoc =
                    ((RecentFileAction) (recentlyUsed.elementAt(i))).
                    getDocument();
            // Removes only the first equal entry, which is enough because the list never holds
            // duplicates it added itself.
            if (info.equals(curDoc)) {
                recentlyUsed.removeElementAt(i);
                break;
            }
        }

        RecentFileAction rfi = new RecentFileAction(info, this);
        //push at beginning of list
        recentlyUsed.insertElementAt(rfi, 0);
        //remove > 5
        for (int i = 5; i < recentlyUsed.size(); i++) {
            // Trims to five: if six entries remain after the insert, the one at index 5 is
            // removed.
            recentlyUsed.removeElementAt(5);
        }

        // delete all old stuff & append again all recently used to menu
        addRecentlyUsed();
    }

    /**
     * Old recent items are found by their action command, detached from their action's listeners,
     * and removed; the current list is then appended, numbered from 0.
     */
    public void addRecentlyUsed() {
        final JMenu fileMenu = getMenubar().getMenu(0);

        for (int i = 0; i < fileMenu.getItemCount(); i++) {
            // getItem returns null for separators, so they are skipped.
            if (fileMenu.getItem(i) == null // separators have no item
                || fileMenu.getItem(i).getActionCommand() == null) {
                continue;
            }
            if (fileMenu.getItem(i).getActionCommand().startsWith("oru")) {
                final JMenuItem oldItem = fileMenu.getItem(i);
                final Object oldAction = oldItem.getClientProperty("oru.action");
                final Object oldListener = oldItem.getClientProperty("oru.listener");
                if (oldAction instanceof RecentFileAction
                        && oldListener instanceof com.zalbenix.utils.ActionPropertyListener) {
                    ((RecentFileAction) oldAction).removePropertyChangeListener(
                            (com.zalbenix.utils.ActionPropertyListener) oldListener);
                }
                // Steps the index back after a removal so the next item, now at this index, is
                // checked too.
                fileMenu.remove(i--);
            }
        }

        for (int i = 0; i < recentlyUsed.size(); i++) {
            RecentFileAction rfa =
                    (RecentFileAction) recentlyUsed.elementAt(i);
            // The first digit of the list index labels the item and sets its mnemonic; with five
            // entries the labels run from 0 to 4.
            String strAcc = Integer.toString(i).substring(0, 1);

            final com.zalbenix.chooser.HistoryInfo info = rfa.getDocument();
            String file = null;
            if (info != null) {
                if (info.getSystemID() != null) {
                    file = FileUtils.getFileName(info.getSystemID());
                }
            }

            // Entries without a system id get no menu item.
            if (file != null) {
                JMenuItem recentUsed = new JMenuItem("" + strAcc + " ..." + UrlDecoder.decode(file),
                        info.getIcon());
                recentUsed.setToolTipText(rfa.getSystemId()); // Full document location as tooltip
                recentUsed.setActionCommand(RECENTLY_USED_PREFIX);
                recentUsed.addActionListener(rfa);
                // The listener is stored on the item together with the action so the next rebuild
                // can detach it and the action does not keep old items.
                final com.zalbenix.utils.ActionPropertyListener propertyListener =
                        new com.zalbenix.utils.ActionPropertyListener(recentUsed);
                rfa.addPropertyChangeListener(propertyListener);
                recentUsed.putClientProperty("oru.action", rfa);
                recentUsed.putClientProperty("oru.listener", propertyListener);
                recentUsed.setEnabled(rfa.isEnabled());

                KeyStroke keyStroke = null;

                try {
                    // The accelerator is control plus the digit; if no key stroke can be built the
                    // item simply has none.
                    keyStroke = KeyStroke.getKeyStroke("control " + Integer.toString(i).charAt(0));
                } catch (Exception dontCareMuch) {
                }

                if (keyStroke != null) {
                    recentUsed.setAccelerator(keyStroke);
                }
                recentUsed.setMnemonic(strAcc.charAt(0));
                fileMenu.add(recentUsed);
            }
        }
    }

    protected
    Component createStatusBar() {
        statusBar = new StatusPanel();
        return statusBar;
    }

    /**
     * Refreshes the preview only when its dialog exists and is visible.
     */
    public void updatePreview() {
        com.zalbenix.csseditor.dialogs.PreviewDialog dialog = getPreviewDialog();

        if (dialog != null) {
            if (dialog.isVisible()) dialog.update();
        }
    }

    public void unloadPanel() {
        StyleTab tab = getCurrentPanel();
        if (tab != null) tab.unload();
    }

    /**
     * With no current panel it only repaints the tree and preview. Otherwise the panel is enabled
     * and refreshed when a document is loaded and a declaration is selected, and disabled if not.
     */
    public void updatePanel() {
        isNotUpdate = false;
        panelTree.repaint();
        updatePreview();
        StyleTab tab = getCurrentPanel();

        if (tab == null) {
            isNotUpdate = true;
            return;
        }
        final int uiState = getStatus();

        if (uiState !=
                com.zalbenix.csseditor.CSSEditor.NODOCUMENT_LOADED_STATE &&
                getCurrentDeclaration() != null) {
            tab.setEnabled(true);
            tab.update();
        } else {
            tab.setEnabled(false);
        }
        isNotUpdate = true;
    }

    public boolean isNotUpdate() {
        return isNotUpdate;
    }

    /**
     * Forwards the notice to every registered listener before the switch.
     */
    public void beforeLAFAction() {
        fireBeforeLAFChanged();
    }

    /**
     * Stores the new look and feel, gives each rule tree a new renderer, and notifies the
     * listeners. It then validates and updates the frame, content pane and this component, and
     * reinstalls the panel toolbar's custom UI that the update replaced.
     */
    public void afterLAFAction() {
        com.zalbenix.csseditor.utils.EditorSettings.instance().setProperty(
                "csseditor.laf",
                javax.swing.UIManager.getLookAndFeel().getClass().getName());
        for (int i = 0; i < cssDocuments.size(); i++) ((com.zalbenix.csseditor.model.CSSDocumentEditor) cssDocuments.elementAt(i))
                .getRuleTree()
                .setCellRenderer(new CSSTreeCellRenderer());

        fireLAFChanged();
        // validateTree must be called while holding the AWT tree lock.
        synchronized (getTreeLock()) {
            validateTree();
        }
        panelTree.setCellRenderer(new com.zalbenix.csseditor.utils.StyleTabCellRenderer());
        SwingUtilities.updateComponentTreeUI(getFrame());
        SwingUtilities.updateComponentTreeUI(getContentPane());
        SwingUtilities.updateComponentTreeUI(this);
        panelTree.toggleCellIcons(false);
        panelToolBar.setUI(toolBarUI);
        com.zalbenix.csseditor.utils.EditorSettings.instance().setProperty(
                "csseditor.laf",
                javax.swing.UIManager.getLookAndFeel().getClass().getName());
    }

    /**
     * Adds resources for the new default locale, stores language and country in settings, passes
     * the event to every listener, and rebuilds title, menus and labels. The mode thread then gets
     * the current mode again so the combo follows.
     */
    public void localeChanged(LocaleEvent evt) {
        try {
            Locale locale = Locale.getDefault();
            currentLocale = locale;
            System.err.println("CSSEditor loading localized resources." +
                    locale);

            final boolean ok = com.zalbenix.csseditor.utils.CssEditorResources.
                    addResources(
                    locale, "CSSEditor");
            if (!ok) {
                System.err.println(
                        "CSSEditor loading localized resources failed, No change of language.");
            } else {
                Locale.setDefault(locale);
            }

            System.out.println("LOCALE : " + locale);
            com.zalbenix.csseditor.utils.EditorSettings.instance().setProperty(
                    "csseditor.language",
                    currentLocale.getLanguage());
            com.zalbenix.csseditor.utils.EditorSettings.instance().setProperty(
                    "csseditor.country",
                    currentLocale.getCountry());

            // Forwards the event to every registered locale listener.
            fireLocaleChanged(evt);

            if (getStatus() ==
                    com.zalbenix.csseditor.CSSEditor.NODOCUMENT_LOADED_STATE
                    || getStatus() == -1) {
                setTitleNoDoc();
            } else {
                updateTitle();
            }
            // Menus and toolbar are rebuilt from the new bundle; the existing combo is kept.
            createMenubarAndToolbar();
        } catch (MissingResourceException mre) {
            System.err.println("CSSEditor_" +
                    Locale.getDefault().toString() +
                    ".properties not found");
        }

        // The filter texts are refreshed after the catch, so they update even when the bundle
        // lookup above failed.
        filterLabel.setText("  "
                + com.zalbenix.csseditor.utils.CssEditorResources.getResourceString(
                "FILTER_LABEL") + "   ");
        filterButton.setToolTipText(com.zalbenix.csseditor.utils.CssEditorResources.
                getResourceString("FILTER_BUTTON"));

        //modeCombo Update
        changeMode.setMode(mode);
    }

    /**
     * Static, so listeners stay registered for the life of the class and are called in the order
     * they were added.
     */
    public
    static void addLAFActionListener(UILafActionListener listener) {
        lafListeners.addElement(listener);
    }

    public static void removeLAFActionListener(UILafActionListener listener) {
        lafListeners.removeElement(listener);
    }

    /**
     * Calls afterLAFAction on each listener in registration order.
     */
    protected void fireLAFChanged() {
        for (int i = 0; i < lafListeners.size(); i++)
            ((UILafActionListener) lafListeners.elementAt(i)).afterLAFAction();
    }

    /**
     * Calls beforeLAFAction on each listener in registration order.
     */
    protected void fireBeforeLAFChanged() {
        for (int i = 0; i < lafListeners.size(); i++)
            ((UILafActionListener) lafListeners.elementAt(i)).beforeLAFAction();
    }

    public
    static void addLocaleChangeListener(LocaleListener listener) {
        localeListeners.addElement(listener);
    }

    public
    static void removeLocaleChangeListener(LocaleListener listener) {
        localeListeners.removeElement(listener);
    }


    /**
     * Calls localeChanged on each listener in registration order, passing the event on as given,
     * null included.
     */
    protected
    void fireLocaleChanged(LocaleEvent le) {
        for (int i = 0; i < localeListeners.size(); i++) {
            ((LocaleListener) localeListeners.elementAt(i)).localeChanged(le);
        }
    }

    /** Enables or disables the actions for the given document state */
    public void setUIState(int state) {
        // -1 (no current document) is handled like the no-document state.
        switch (state) {
        case -1:
        case com.zalbenix.csseditor.CSSEditor.NODOCUMENT_LOADED_STATE:
            addNamespaceAction.setEnabled(false);
            addImportAction.setEnabled(false);
            findDialogAction.setEnabled(false);
            reloadAction.setEnabled(false);
            duplicateAction.setEnabled(false);
            pasteAction.setEnabled(false);
            closeDocumentAction.setEnabled(false);
            closeAction.setEnabled(false);
            modifyAction.setEnabled(false);
            delAction.setEnabled(false);
            saveAction.setEnabled(false);
            closeAllAction.setEnabled(false);
            openUrlAction.setEnabled(false);
            saveAsAction.setEnabled(false);
            newDocumentAction.setEnabled(false);
            revertAction.setEnabled(false);
            copyAction.setEnabled(false);
            addNormalRuleAction.setEnabled(false);
            addBeforeRuleAction.setEnabled(false);
            addAfterRuleAction.setEnabled(false);
            addFirstLetterRuleAction.setEnabled(false);
            addFirstLineRuleAction.setEnabled(false);
            addCommentAction.setEnabled(false);
            // The directory dialog is the only side dialog action enabled while no document is
            // open.
            directoryDialogAction.setEnabled(true);
            getStatusBar().setStatus(com.zalbenix.csseditor.utils.CssEditorResources.
                    getResourceString("STATUSTEXT_NOTHING_LOADED"));
            undoAction.setEnabled(false);
            redoAction.setEnabled(false);
            // Brings the logo back into the top of the split.
            showLogo();
            break;
        case com.zalbenix.csseditor.CSSEditor.DOCUMENT_LOADED_STATE:
            addImportAction.setEnabled(true);
            findDialogAction.setEnabled(true);
            reloadAction.setEnabled(true);
            duplicateAction.setEnabled(true);
            // Outside mode 256 the namespace actions are disabled and a visible namespace dialog
            // is hidden.
            if (getMode() != 256) {
                namespaceDialogAction.setEnabled(false);
                NamespaceDialog nsd = getNamespaceDialog();
                if (nsd != null && nsd.isVisible()) nsd.setVisible(false);
                addNamespaceAction.setEnabled(false);
            } else {
                addNamespaceAction.setEnabled(true);
                namespaceDialogAction.setEnabled(true);
            }
            importDialogAction.setEnabled(true);
            // This AddMediaAction field is enabled only in modes 1, 256, 8, 16, 64, 16384 and
            // 2048.
            if (getMode() == 1 ||
                getMode() == 256 ||
                getMode() == 8 ||
                getMode() == 16 ||
                getMode() == 64 ||
                getMode() == 16384
                || getMode() == 2048) {
                closeDocumentAction.setEnabled(true);
            } else {
                closeDocumentAction.setEnabled(false);
            }
            closeAction.setEnabled(true);
            saveAction.setEnabled(true);
            closeAllAction.setEnabled(true);
            // This UpdateStyleAction field is enabled only when the editor is embedded; in
            // standalone runs it keeps its previous state.
            if (!isStandalone()) {
                openUrlAction.setEnabled(true);
            }
            saveAsAction.setEnabled(true);
            newDocumentAction.setEnabled(true);
            revertAction.setEnabled(true);
            copyAction.setEnabled(true);
            getStatusBar().setStatus(com.zalbenix.csseditor.utils.CssEditorResources.
                    getResourceString("STATUSTEXT_LOADED"));
            showDocumentPanel();
            break;
        // Same as the loaded state except that the close-all action stays disabled and the status
        // text differs.
        case com.zalbenix.csseditor.CSSEditor.DOCUMENT_CREATED_STATE:
            addImportAction.setEnabled(true);
            findDialogAction.setEnabled(true);
            reloadAction.setEnabled(true);
            duplicateAction.setEnabled(true);
            if (getMode() != 256) {
                addNamespaceAction.setEnabled(false);
                namespaceDialogAction.setEnabled(false);
                NamespaceDialog nsd = getNamespaceDialog();
                if (nsd != null && nsd.isVisible()) nsd.setVisible(false);
            } else {
                namespaceDialogAction.setEnabled(true);
                addNamespaceAction.setEnabled(true);
            }
            importDialogAction.setEnabled(true);
            if (getMode() == 1 ||
                getMode() == 8 ||
                getMode() == 16 ||
                getMode() == 64 ||
                getMode() == 16384
                || getMode() == 256 ||
                getMode() == 2048) {

                closeDocumentAction.setEnabled(true);
            } else {
                closeDocumentAction.setEnabled(false);
            }
            closeAction.setEnabled(true);
            saveAction.setEnabled(true);
            closeAllAction.setEnabled(false);
            if (!isStandalone()) {
                openUrlAction.setEnabled(true);
            }
            saveAsAction.setEnabled(true);
            newDocumentAction.setEnabled(true);
            revertAction.setEnabled(true);
            copyAction.setEnabled(true);
            getStatusBar().setStatus(com.zalbenix.csseditor.utils.CssEditorResources.
                    getResourceString("STATUSTEXT_CREATED"));
            showDocumentPanel();
        // The created case falls through to here, which does nothing more.
        default:
            break;
        }
    }

    /** Closes the current document */
    public void close() {

        // The current tab is closed: its broker index entry is dropped and later ones renumbered,
        // the tree cleared, drops detached, its entity closed, the document disposed, and tab and
        // list entry removed at the same index.
        int docNum = getCurrentDocumentNumber();

        if (tabbedPane.getTabCount() > 0) {

            Integer currentDocNum = new Integer(docNum);
            // The broker table is rebuilt without the closed document: lower indexes keep their
            // numbers and higher ones move down by one, so closing document 1 of 0, 1 and 2 leaves
            // 0 as it was and turns 2 into 1.
            if (com.zalbenix.csseditor.utils.CSSBrokerOpener.
                 documentIndexes.get(currentDocNum) != null) {
                // renumber the document indexes behind the closed document
                BidirectionalHashtable hash = com.zalbenix.csseditor.utils.
                        CSSBrokerOpener.
                        documentIndexes;
                com.zalbenix.csseditor.utils.CSSBrokerOpener.documentIndexes =
                        new BidirectionalHashtable();
                for (int i = 0; i < docNum; i++) {
                    if (hash.get(new Integer(i)) != null) com.zalbenix.csseditor.
                            utils.
                            CSSBrokerOpener.documentIndexes
                            .put(hash.get(new Integer(i)), new Integer(i));
                }
                // The loop runs up to half the old table's size.
                for (int i = docNum + 1; i < (hash.size() / 2); i++) {
                    if (hash.get(new Integer(i)) != null) com.zalbenix.csseditor.
                            utils.
                            CSSBrokerOpener.documentIndexes
                            .put(hash.get(new Integer(i)),
                            new Integer(i - 1));
                }
            }
            if (getRootElement() != null) {
                getRootElement().removeAllChildren();
            }

            unregisterPaneForDnD(getRulesTree());
            //remove css management stuff
            if (getCSSDocument().getCss() != null &&
                getCSSDocument().getCss().getEntityBroker() instanceof
                    com.zalbenix.xml.entityresolvers.EntityBroker) {
                EditableStyleSheet styles = getCSSDocument().getCss();
                ((com.zalbenix.xml.entityresolvers.EntityBroker)
                 styles.getEntityBroker()).closeEntity(
                        styles.getUID());
            }
            getCSSDocument().dispose();

            // Tab and list entry are removed at the same index to keep them aligned.
            tabbedPane.removeTabAt(docNum);

            removeCSSDocumentAt(docNum);
        }

        // With no documents left the UI goes back to the logo state and the filter is cleared and
        // disabled.
        if (cssDocuments.isEmpty()) {
            setUIState(com.zalbenix.csseditor.CSSEditor.NODOCUMENT_LOADED_STATE);
            // disable filter field because pane gets closed

            filterButton.setEnabled(false);
            filterField.setEnabled(false);
            filterField.setText("");
        }
        // Refreshes the panel, dialogs and title for whichever document is now current, if any.
        updatePanel();
        updateExternalDialogs();
        updateTitle();

        // If a document remains, its stored state and undo actions take over the UI.
        if (getCSSDocument() != null) {
            setUIState(getStatus());
            // update undo-redo Action
            getCSSDocument().updateUndoActions();
        }
    }

    /**
     * Refreshes the import dialog's panel tree and resets the find dialog when they are visible.
     * Outside mode 256 the namespace action is disabled; in that mode a visible namespace dialog
     * is refreshed.
     */
    public void updateExternalDialogs() {
        com.zalbenix.csseditor.dialogs.ImportRuleDialog dialog = getImportDialog();
        com.zalbenix.csseditor.dialogs.FindStyleRuleDialog finddialog = getFindDialog();

        if (dialog != null) {
            if (dialog.isVisible()) dialog.updatePanelTree();
        }

        if (getMode() != 256) {
            namespaceDialogAction.setEnabled(false);
        } else {
            NamespaceDialog nsdialog = getNamespaceDialog();
            if (nsdialog != null) {
                if (nsdialog.isVisible()) nsdialog.updatePanelTree();
            }
        }

        if (finddialog != null) {
            if (finddialog.isVisible()) finddialog.reset();
        }
    }

    /**
     * Skips the rebuild when the sheet is modified and the title already ends with "*"; an
     * unmodified sheet always rebuilds the title so the marker is removed.
     */
    public void updateTitleForModified() {
        EditableStyleSheet css = getCSS();
        if (css == null) return;
        if (css.isModified()) {
            // Avoid updating if the title is already flagged as modified
            if (!(getTitle().endsWith("*"))) updateTitle();
        } else updateTitle();
    }

    /**
     * Visits the tabs one at a time by selecting tab 0 each round. Cancel stops with false, Yes
     * saves and then closes, No closes without saving; true means every tab was closed.
     */
    public boolean checkAllModified() {
        final int count = tabbedPane.getTabCount();
        for (int i = 0; i < count; i++) {
            tabbedPane.setSelectedIndex(0);
            int result = checkModified(getCSS());
            if (result == 1) return false;
            if (result == -1) {
                this.saveAction.actionPerformed(null);
            }
            this.close();
        }
        return true;
    }

    /**
     * True when no document is open, or when the sheet is modified and the user chooses Yes; an
     * unmodified sheet gives false without asking.
     */
    public boolean checkReload() {
        EditableStyleSheet css = getCSS();
        if (css == null) return true;
        if (css.isModified()
                && JOptionPane
                .showConfirmDialog(
                CSSEditor.this,
                com.zalbenix.csseditor.utils.CssEditorResources
                .getResourceString("RELOAD_BOX_TEXT"),
                com.zalbenix.csseditor.utils.CssEditorResources
                .getResourceString("RELOAD_BOX_TITLE"),
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) { return true; }
        return false;
    }

    /**
     * Loads an imported sheet with the current document's grammar, its UID as the including
     * document and its entity broker as resolver, unless the path is already open.
     */
    public void checkAndLoadForImportedCSSDocument(String path) {
        boolean ok = isCSSDocumentShouldBeLoaded(path);
        if (ok) try {
            loadWithBroker(
                    getXMLGrammar(),
                    new com.zalbenix.chooser.HistoryInfo(
                    path,
                    "3"),
                    getCSS().getUID(),
                    getCSS().getEntityBroker());
        } catch (Exception ex) {
            System.err.println("File does not exist !");
        }
    }


    /**
     * Only the first entry's location decides whether loading goes ahead; an empty array is logged
     * and ignored.
     */
    public void checkAndLoadCSSDocument(com.zalbenix.chooser.HistoryInfo[] info) {
        if (info == null || info.length == 0) {
            System.err.println("checkAndLoadCSSDocument received no HistoryInfo");
            return;
        }

        boolean ok = isCSSDocumentShouldBeLoaded(info[0].getSystemID());
        if (ok) try {//load broker
            loadWithBroker(info);
        } catch (Exception ex) {
            System.err.println("File does not exist !");
            ex.printStackTrace();
        }
    }

    /**
     * Returns true when the path is not open. It also returns true when the path is open and
     * modified and the user agrees to reload; the old tab and document are removed first. Only Yes
     * counts as reload; closing the dialog does not. In all other cases the
     * existing tab is selected and focused, and false is returned.
     */
    public boolean isCSSDocumentShouldBeLoaded(String path) {

        // -1 means the path is not open in any tab.
        int index = com.zalbenix.csseditor.utils.CSSBrokerOpener.
                getDocumentIndex(
                path);

        if (index != -1) {
            if (checkDocumentModifiedAt(index)) {
                if (JOptionPane
                        .showConfirmDialog(
                        CSSEditor.this,
                        com.zalbenix.csseditor.utils.CssEditorResources
                        .getResourceString(
                        "RELOAD_BOX_TEXT"),
                        com.zalbenix.csseditor.utils.CssEditorResources
                        .getResourceString(
                        "RELOAD_BOX_TITLE"),
                        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                    setCurrentDocumentNumber(index);
                    getTabbedPane().setSelectedIndex(index);
                    // gives focus to rules panel
                    getRulesTree().requestFocus();
                    return false;
                } else {
                    com.zalbenix.csseditor.utils.CSSBrokerOpener.
                            removeDocumentIndex(
                            index);

                    // Disposes of the old document in the same order as close, but at the found
                    // index rather than the current one.
                    final com.zalbenix.csseditor.model.CSSDocumentEditor oldDoc =
                            (com.zalbenix.csseditor.model.CSSDocumentEditor)
                            cssDocuments.elementAt(index);
                    oldDoc.getRuleTree().getRootNode().removeAllChildren();
                    unregisterPaneForDnD(oldDoc.getRuleTree());
                    if (oldDoc.getCss() != null &&
                        oldDoc.getCss().getEntityBroker() instanceof
                            com.zalbenix.xml.entityresolvers.EntityBroker) {
                        EditableStyleSheet styles = oldDoc.getCss();
                        ((com.zalbenix.xml.entityresolvers.EntityBroker)
                         styles.getEntityBroker()).closeEntity(
                                styles.getUID());
                    }
                    oldDoc.dispose();
                    getTabbedPane().removeTabAt(index);
                    removeCSSDocumentAt(index);

                    return true;
                }
            } else {
                setCurrentDocumentNumber(index);
                getTabbedPane().setSelectedIndex(index);
                // gives focus to rules panel
                getRulesTree().requestFocus();
                return false;
            }
        }
        return true;
    }

    /**
     * False when there is no document at the index or it has no sheet.
     */
    public boolean checkDocumentModifiedAt(int index) {
        boolean ok = false;
        com.zalbenix.csseditor.model.CSSDocumentEditor doc = getCSSDocumentAt(
                index);

        if (doc != null && doc.getCss() != null) {
            ok = doc.getCss().isModified();
        }

        return ok;
    }

    /**
     * Determines if an Editor has been modified and if so, asks whether it should be saved or discarded
     * @return -1 if document has been modified and should be saved,
     *  1 if the user cancelled, 0 otherwise
     */
    public int checkModified(EditableStyleSheet css) {
        // No and the absence of changes both give 0, so the caller closes without saving.
        if (css == null) return 0;
        if (css.isModified()) {
            int res = 0;
            if ((res = JOptionPane
                    .showConfirmDialog(
                    CSSEditor.this,
                    com.zalbenix.csseditor.utils.CssEditorResources
                    .getResourceString("MODIFIED_BOX_TEXT"),
                    com.zalbenix.csseditor.utils.CssEditorResources
                    .getResourceString("RELOAD_BOX_TITLE"),
                    JOptionPane.YES_NO_CANCEL_OPTION)) == JOptionPane.
                    YES_OPTION) {
                return -1;
            } else if (res == JOptionPane.CANCEL_OPTION
                    || res == JOptionPane.CLOSED_OPTION) { return 1; }
        }
        return 0;
    }

    /** Loads the documents in a background thread */
    public void loadWithBroker(com.zalbenix.chooser.HistoryInfo[] info) {
        (new com.zalbenix.csseditor.utils.CSSBrokerOpener(this, info)).start();
    }

    /**
     * Each overload only starts a new CSSBrokerOpener thread and returns at once; this one adds
     * the including document and resolver for imported sheets.
     */
    public void loadWithBroker(com.zalbenix.chooser.HistoryInfo[] info,
                               com.zalbenix.utils.UniqueId includingDocument,
                               EntityResolver resolver) {
        (new com.zalbenix.csseditor.utils.CSSBrokerOpener(this, info,
                includingDocument,
                resolver)).start();
    }

    /**
     * Like the one above, but also passes the grammar to use.
     */
    public void loadWithBroker(ElementGrammar grammar,
                               com.zalbenix.chooser.HistoryInfo info,
                               com.zalbenix.utils.UniqueId includingDocument,
                               EntityResolver resolver) {
        (new com.zalbenix.csseditor.utils.CSSBrokerOpener(grammar, this, info,
                includingDocument,
                resolver)).start();
    }

    /*
     * Stores the window and dialog settings.
     */

    public void saveProperties() {
        // The dialogs' visibility is read first and stored as the display flags, so the next start
        // reopens the same dialogs.
        com.zalbenix.csseditor.dialogs.ImportRuleDialog rid = getImportDialog();
        NamespaceDialog nsd = getNamespaceDialog();
        DirectoryDialog dd = getDirectoryDialog();
        com.zalbenix.csseditor.dialogs.PreviewDialog pd = getPreviewDialog();
        displayPreview = pd.isVisible();
        displayNamespace = nsd.isVisible();
        displayDirectory = dd.isVisible();
        displayImport = rid.isVisible();
        com.zalbenix.csseditor.utils.EditorSettings ini = com.zalbenix.csseditor.utils.EditorSettings.instance();

        // Width and height are always stored; position only when the remember-position setting is
        // on.
        ini.setProperty("csseditor.main.height",
                getFrame().getSize().height);
        ini
                .setProperty("csseditor.main.width",
                getFrame().getSize().width);

        if ((com.zalbenix.csseditor.utils.EditorSettings.getInstance()).
                getPropertyAsBoolean("csseditor.ini.remember.position")) {
            ini.setProperty("csseditor.main.x",
                    getFrame().getLocation().x);
            ini.setProperty("csseditor.main.y",
                    getFrame().getLocation().y);
        }
        if (rid != null) {
            ini.setProperty(
                    "csseditor.import.width",
                    rid.getSize().width);
            ini.setProperty(
                    "csseditor.import.height",
                    rid.getSize().height);
            ini.setProperty("csseditor.import.x",
                    rid.getLocation().x);
            ini.setProperty("csseditor.import.y",
                    rid.getLocation().y);
        }
        ini
                .setProperty("csseditor.display.import",
                String.valueOf(displayImport));

        if (dd != null) {
            ini
                    .setProperty(
                    "csseditor.directory.width",
                    dd.getSize().width);
            ini
                    .setProperty(
                    "csseditor.directory.height",
                    dd.getSize().height);
            ini
                    .setProperty(
                    "csseditor.directory.x",
                    dd.getLocation().x);
            ini
                    .setProperty(
                    "csseditor.directory.y",
                    dd.getLocation().y);
            ini
                    .setProperty(
                    "csseditor.directory.recursion",
                    String.valueOf(dd.isRecursive()));
            ini
                    .setProperty(
                    "csseditor.directory.path",
                    dd.getPath());
        }
        ini.setProperty("csseditor.display.directory",
                String.valueOf(displayDirectory));

        if (nsd != null) {
            ini
                    .setProperty(
                    "csseditor.namespace.width",
                    nsd.getSize().width);
            ini
                    .setProperty(
                    "csseditor.namespace.height",
                    nsd.getSize().height);
            ini
                    .setProperty(
                    "csseditor.namespace.x",
                    nsd.getLocation().x);
            ini
                    .setProperty(
                    "csseditor.namespace.y",
                    nsd.getLocation().y);
        }
        ini
                .setProperty("csseditor.display.namespace",
                String.valueOf(displayNamespace));

        if (pd != null) {
            ini
                    .setProperty(
                    "csseditor.preview.width",
                    pd.getSize().width);
            ini
                    .setProperty(
                    "csseditor.preview.height",
                    pd.getSize().height);
            ini
                    .setProperty(
                    "csseditor.preview.x",
                    pd.getLocation().x);
            ini
                    .setProperty(
                    "csseditor.preview.y",
                    pd.getLocation().y);
        }
        ini.setProperty("csseditor.display.preview",
                String.valueOf(displayPreview));

        ini.setProperty("csseditor.hsplit",
                horizontalSplit.getDividerLocation());
        // While the divider is saved because the content pane changed, that saved value is stored
        // instead of the collapsed live one.
        if (savedVerticalDivider == -1)
            ini.setProperty("csseditor.vsplit",
                    verticalSplit.getDividerLocation());
        else
            ini.setProperty("csseditor.vsplit",
                    savedVerticalDivider);
        // The mode is stored as the combo's text, which setMode() maps back to a number at the
        // next start.
        ini.setProperty("csseditor.mode",
                (String) modeCombo.getSelectedItem());

        // Writes all collected settings in one save at the end.
        ini.saveProperties();
    }

    /**
     * Does nothing when no document is open.
     */
    public void setCSS(EditableStyleSheet css) {
        if (getCSSDocument() != null) {
            getCSSDocument().setCss(css);
        }
    }

    public EditableStyleSheet getCSS() {
        if (getCSSDocument() != null) return getCSSDocument().getCss();
        return null;
    }

    /**
     * Needs an open document; clears its selected declaration.
     */
    public void resetCurrent() {
        getCSSDocument().setDeclaration((CSSStyleDeclaration) null);
    }

    /**
     * Null when no document is open.
     */
    public DefaultMutableTreeNode getRootElement() {
        if (getRulesTree() != null) return getRulesTree().getRootNode();
        return null;

    }

    public boolean isStandalone() {
        return standalone;
    }

    /*
     * This is the method called on Mode change:
     * refreshes the panel tree and the rules tree selection
     */
    public
    void setMode(int _mode) {
        // Stores the new mode, remembers the selected panel's name and the rule tree selection,
        // and refreshes the panel tree, dialogs and UI state. It then selects the remembered panel
        // or the first one, restores the rule selection, and shows or hides the morphon panels for
        // the current declaration.
        mode = _mode;
        String oldPanelState = null;
        // A DefaultPanel is remembered by its name, any other node by its user object's toString.
        if (getPanelTree() != null &&
                getPanelTree().getLastSelectedPathComponent() != null) {
            Object o = ((DefaultMutableTreeNode)
                    getPanelTree().getLastSelectedPathComponent()).
                    getUserObject();
            if (o instanceof DefaultPanel) {
                oldPanelState = ((DefaultPanel) o).
                        getName();
            } else {
                oldPanelState = o.toString();
            }
        }
        TreePath oldSelection = null;
        if (getRulesTree() != null) {
            oldSelection = getRulesTree().getSelectionPath();
            // Switching into mode 256 adds the morphon media rule to an open document if it is
            // missing.
            if (mode == 256) {
                createMorphonRule();
            }
        }

        if (panelController == null)
            panelController = new PanelTreeManager(this);

        panelController.refreshTree(panelTree);
        updateExternalDialogs();
        if (getCSSDocument() != null) {
            setUIState(getStatus());
        }

        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)
                getPanelTree().getModel().getRoot();

        if (oldPanelState != null) {
            selectNodeInPanelTree(rootNode, oldPanelState);
        }
        // If the remembered panel is not in the refreshed tree, the first panel is selected.
        if (getPanelTree().getLastSelectedPathComponent() == null) {
            selectFirstPanel();
        }
        getStatusBar().showTextField("");

        // The rule selection is restored, or cleared when there was none.
        if (getRulesTree() != null) {
            if (oldSelection != null) {
                getRulesTree().setSelectionPath(oldSelection);
            } else {
                getRulesTree().setSelectionPath((TreePath) null);
            }
        }

        CSSStyleDeclaration decl = getCurrentDeclaration();
        if (decl == null) {
            setMorphonPanelsVisible(false);
        } else if (!(decl.getParentRule() instanceof CSSStyleRule)) {
            setMorphonPanelsVisible(false);
        } else {
            if (getMode() == 256) {
                if (isMorphonRule((CSSStyleRule) decl.getParentRule())) {
                    setMorphonPanelsVisible(true);
                } else {
                    setMorphonPanelsVisible(false);
                }
            } else {
                setMorphonPanelsVisible(false);
            }

        }

    }

    /** Shows the font face panel in the panel tree */
    public void showFontFacePanel() {
        panelController.showFontFacePanel();
    }

    public void showPagePanel() {
        panelController.showPagePanel();
    }

    /**
     * Static, so code without an editor reference, such as isModeOK, can read the mode.
     */
    public static int getMode() {
        return mode;
    }

    public void setResources(ResourceBundle reso) {
    }

    /**
     * Ignored when no document is open.
     */
    public void setXMLGrammar(ElementGrammar dtd) {
        if (getCSSDocument() != null) getCSSDocument().setXmlDocument(dtd);
    }

    /**
     * Needs an open document; getNamespaces relies on it.
     */
    public ElementGrammar getXMLGrammar() {
        return getCSSDocument().getXmlDocument();
    }

    public com.zalbenix.utils.PluginViewLookup getPluginViews() {
        return pluginViews;
    }

    public PluginViewRegistry getSPPluginViews() {
        return sppluginViews;
    }

    public StatusPanel getStatusBar() {
        return statusBar;
    }

    public com.zalbenix.csseditor.ui.RuleTree getRulesTree() {
        if (getCSSDocument() != null) {
            return getCSSDocument().getRuleTree();
        } else {
            return null;
        }
    }

    /**
     * Needs an open rule tree. Returns the text of the selected node's parent, which is the name
     * of the rule that holds the selection.
     */
    public String getSelectedRuleName() {
        if (getRulesTree().isSelectionEmpty()) return null;
        return ((DefaultMutableTreeNode) getRulesTree().getSelectionPath()
                .getParentPath().getLastPathComponent()).getUserObject()
                .toString();
    }

    /**
     * Needs an open rule tree, and the selected node's user object must be a CSSRule.
     */
    public CSSRule getSelectedRule() {
        if (getRulesTree().isSelectionEmpty()) return null;
        return (CSSRule) ((DefaultMutableTreeNode) getRulesTree()
                .getSelectionPath().getLastPathComponent()).getUserObject();
    }

    public boolean isDocumentOpen() {
        boolean ok = getCSS() != null;
        return ok;
    }

    /**
     * The entry at the current document number, or null when there is none.
     */
    public com.zalbenix.csseditor.model.CSSDocumentEditor getCSSDocument() {
        return getCSSDocumentAt(getCurrentDocumentNumber());
    }

    public CSSStyleDeclaration getCurrentDeclaration() {
        if (getCSSDocument() != null) return getCSSDocument().getDeclaration();
        else return null;
    }

    public void setCurrentDeclaration(CSSStyleDeclaration d) {
        if (getCSSDocument() != null) getCSSDocument().setDeclaration(d);
    }

    public int getCurrentDocumentNumber() {
        return currentDocumentNumber;
    }

    /**
     * Callers must keep this index in step with the tab selection; most accessors read the
     * document at this index.
     */
    public void setCurrentDocumentNumber(int currentDocumentNumber) {
        this.currentDocumentNumber = currentDocumentNumber;
    }

    /**
     * Appends at the end, so the document gets the index of the next tab added.
     */
    public void addCSSDocument(com.zalbenix.csseditor.model.CSSDocumentEditor cssDoc) {
        this.cssDocuments.addElement(cssDoc);
    }

    public void removeCSSDocumentAt(int index) {
        this.cssDocuments.removeElementAt(index);
    }

    /**
     * Sets the currentPanel.
     * @param currentPanel The currentPanel to set
     */
    public void setCurrentPanel(StyleTab currentPanel) {
        this.currentPanel = currentPanel;
    }

    /**
     * Returns the currentPanel.
     * @return StyleTab
     */
    public StyleTab getCurrentPanel() {
        return currentPanel;
    }

    /**
     * Null when the list is empty or the current document number is not below its size; otherwise
     * the element at the given index.
     */
    public com.zalbenix.csseditor.model.CSSDocumentEditor getCSSDocumentAt(int index) {
        if (cssDocuments.isEmpty() || cssDocuments.size() <= getCurrentDocumentNumber() || cssDocuments.size() == 0) {
            return null;
        }
        return (com.zalbenix.csseditor.model.CSSDocumentEditor) this.cssDocuments.elementAt(index);
    }

    /** Return the help broker
     * @return helpbroker
     */
    public HelpBroker getHelpBroker() {
        return helpBroker;
    }

    /**
     * The current document's stored UI state, or -1 when no document is open.
     */
    public int getStatus() {
        if (getCSSDocument() != null) return getCSSDocument().getIndex();
        else return -1;
    }

    public void setStatus(int v) {
        if (getCSSDocument() != null) getCSSDocument().setIndex(v);
    }

    private void applyWindowPosition() throws Exception {
    }

    public TabbedOverlayPane getTabbedPane() {
        return tabbedPane;
    }

    public void updateStyle() {
    }

    public void unRegister() {
    }


    /**
     * Does nothing while the tree is disabled; otherwise selects the first direct child of the
     * root that has no children, or nothing if every child has some.
     */
    public void selectFirstPanel() {
        if (!panelTree.isEnabled()) {
            return;
        }
        DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)
                panelTree.getModel().getRoot();
        int count = rootNode.getChildCount();

        for (int i = 0; i < count; i++) {
            final DefaultMutableTreeNode currentNode =
                    (DefaultMutableTreeNode) rootNode.getChildAt(i);
            if (currentNode.getChildCount() == 0) {
                panelTree.setSelectionPath(new TreePath(currentNode.getPath()));
                return;
            }
        }
    }

    /**
     * @param node Root node of which children should be scanned
     * @param nodeName Object name of node to be searched for
     */
    public void selectNodeInPanelTree(DefaultMutableTreeNode node,
            String nodeName) {

        // Searches depth first. DefaultPanel nodes match by their name and other nodes by equals
        // on their user object; a match at this level selects it and returns, while a match in a
        // subtree selects it and the search goes on through the later siblings.
        int count = node.getChildCount();

        for (int i = 0; i < count; i++) {
            final DefaultMutableTreeNode currentNode =
                    (DefaultMutableTreeNode) node.getChildAt(i);
            if (currentNode.getUserObject() instanceof
                    DefaultPanel) {
                DefaultPanel pane =
                        (DefaultPanel)
                        currentNode.getUserObject();
                System.err.println(" pane.getName() is " + pane.getName() +
                        " nodeName  is " + nodeName);
                if (pane.getName().equals(nodeName)) {
                    System.err.println(" Selected");
                    panelTree.setSelectionPath(new TreePath(currentNode.
                            getPath()));
                    return;
                } else {
                    if (currentNode.getChildCount() > 0) {
                        selectNodeInPanelTree(currentNode, nodeName);
                    }
                }
            }
            // nodes having other user objects are compared with the name
            else {
                if (currentNode.getUserObject().equals(nodeName)) {
                    panelTree.setSelectionPath(new TreePath(currentNode.
                            getPath()));
                    return;
                } else {
                    if (currentNode.getChildCount() > 0) {
                        selectNodeInPanelTree(currentNode, nodeName);
                    }
                }
            }
        }

    }

    /**
     * Returns the panelTree.
     */
    public JTree getPanelTree() {
        return (JTree) panelTree;
    }

    /**
     * Returns the dialog.
     * @return RuleDialog
     */
    public com.zalbenix.csseditor.dialogs.RuleDialog getRuleDialog() {
        if (ruleDialog == null) {
            ruleDialog = new com.zalbenix.csseditor.dialogs.RuleDialog(this);
        }
        return ruleDialog;
    }

    /**
     * Empty when no grammar is attached; like getXMLGrammar it needs an open document.
     */
    public Enumeration getNamespaces() {
        ElementGrammar doc = getXMLGrammar();
        if (doc != null) {
            return doc.getNamespaces();
        } else {
            return Enumerations.EMPTY;
        }

    }

    /**
     * Tests the selector text, lower-cased, against each mode's limits. For example "a:hover" in
     * mode 32 gives false, "p:focus" is allowed only in modes 64, 1, 4096 and 16384, and "div > p"
     * in mode 128 gives false.
     */
    public static boolean isModeOK(String name) {
        boolean active = name.toLowerCase().indexOf(":active") != -1;
        boolean hover = name.toLowerCase().indexOf(":hover") != -1;
        if ((active || hover) && (mode == 32 || mode == 1024 || mode == 256)) {
            return false;
        }

        boolean focus = name.toLowerCase().indexOf(":focus") != -1;
        boolean firstChild = name.toLowerCase().indexOf(":first-child") != -1;
        boolean beforeOrAfter = name.toLowerCase().indexOf(":before") != -1
                || name.toLowerCase().indexOf(":after") != -1;
        boolean firstLetter = name.toLowerCase().indexOf(":first-letter") != -1;
        boolean firstLine = name.toLowerCase().indexOf(":first-line") != -1;
        boolean lang = name.toLowerCase().indexOf(":lang") != -1;
        // Adjacent and child combinators are found only with spaces around them, so "a+b" or "a>b"
        // pass these checks.
        boolean adjacent = name.trim().indexOf(" + ") != -1;
        // An attribute selector is counted when the trimmed text contains both "[" and "]".
        boolean attribute = name.trim().indexOf("[") != -1 && name.trim().indexOf("]") != -1;
        boolean child = name.trim().indexOf(" > ") != -1;

        if (focus && mode != 64 && mode != 1 && mode != 4096 && mode != 16384) {
            return false;
        }
        if (firstChild && mode != 64 && mode != 1 && mode != 256 && mode != 16384) {
            return false;
        }
        if (beforeOrAfter && mode != 64 && mode != 1 && mode != 2048 && mode != 256) {
            return false;
        }
        if (firstLetter && (mode == 32 || mode == 4096)) {
            return false;
        }
        if (firstLine && (mode == 32 || mode == 4096)) {
            return false;
        }
        if (lang && mode != 1 && mode != 16384) {
            return false;
        }
        if (adjacent && mode != 64 && mode != 1 && mode != 2048 && mode != 256
                && mode != 16384) {
            return false;
        }
        if (attribute && mode != 64 && mode != 1 && mode != 2048 && mode != 256
                && mode != 16384) {
            return false;
        }
        if (child && mode != 64 && mode != 1 && mode != 2048 && mode != 256
                && mode != 16384) {
            return false;
        }
        return true;
    }

    /**
     * Files ending in .css are loaded as new documents. Files ending in .dtd or .xsd are parsed
     * with the current sheet's entity broker and attached to the current document; a cancelled
     * parse is ignored and a parse error is printed. Other files are ignored.
     */
    public void draggedURL(String path) {
        if (path.toLowerCase().endsWith(".css")) {

            com.zalbenix.chooser.HistoryInfo css =
                    new com.zalbenix.chooser.HistoryInfo(null, path, "0");

            loadWithBroker(new com.zalbenix.chooser.HistoryInfo[]{css, null});
        } else if (path.toLowerCase().endsWith(".dtd") || path.toLowerCase()
                .endsWith(".xsd")) {
            EntityResolver resolver = getCSS().getEntityBroker();
            try {
                ElementGrammar doc = com.zalbenix.xml.XMLLibraryFactory.parseGrammar(
                        resolver,
                        new com.zalbenix.chooser.HistoryInfo(path, path, "1"),
                        null, false);

                setXMLGrammar(doc);
            } catch (CancelException arrr) {
            } catch (com.zalbenix.text.XmlEditException ex) {
                ex.printStackTrace();
            }
        }
    }

    public String getFilterText() {
        return filterField.getText();
    }

    /**
     * Returns the historyManager.
     * @return com.zalbenix.chooser.HistoryManager
     */
    public com.zalbenix.chooser.HistoryManager getHistoryManager() {
        // Created once; each call also installs it as the shared instance when none is set, so a
        // cleared shared instance is set again.
        if (historyManager == null) {
            historyManager = new com.zalbenix.chooser.HistoryManager(com.zalbenix.csseditor.utils.CssEditorResources
                    .getInstance());
            if (com.zalbenix.chooser.HistoryManager.getInstance() == null) {
                com.zalbenix.chooser.HistoryManager
                        .setInstance(historyManager);
            }
        } else {
            if (com.zalbenix.chooser.HistoryManager.getInstance() == null) {
                com.zalbenix.chooser.HistoryManager
                        .setInstance(historyManager);
            }
        }

        return historyManager;
    }

    /**
     * Builds the object through the constructor matching paramTypes; a missing class, missing
     * constructor or failing constructor is logged and gives null.
     */
    public static Object createInstance(String fqc, Class[] paramTypes, Object[] params) {
        try {
            Class clazz = Class.forName(fqc);
            Constructor c =
                    clazz.getDeclaredConstructor(paramTypes);

            return c.newInstance(params);
        } catch (NoClassDefFoundError e) {
            System.err
                    .println("Error in createInstance: " + e);
        } catch (Exception e) {
            System.err
                    .println("Exception in createInstance: " + e);
        }
        return null;
    }

    /**
     * Only on JDK 1.2 or later; the created drop target is stored under the component so
     * unregisterPaneForDnD can detach it.
     */
    protected void registerPaneForDnD(JComponent pane) {
        if (com.zalbenix.utils.JdkVersion.atLeastJdk12()) {
            CSSEditor.dropTargets
                    .put(
                    pane,
                    createInstance("com.zalbenix.ui.DropTarget",
                    new Class[]{Component.class,
                        DraggedURLListener.class},
                    new Object[]{pane, this}));
        }
    }

    /**
     * Detaches the stored drop target by calling its setComponent with null through reflection,
     * ignores any failure, and removes the map entry.
     */
    protected void unregisterPaneForDnD(JComponent pane) {
        if (com.zalbenix.utils.JdkVersion.atLeastJdk12()) {
            try { // DropTarget may be unavailable
                Class.forName("com.zalbenix.ui.DropTarget").
                        getMethod("setComponent",
                        new Class[]{Component.class}).invoke(
                        dropTargets.get(pane), new Object[]{null});
            } catch (Throwable dontMind) {
            }
            CSSEditor.dropTargets
                    .remove(pane);
        }
    }

    // MRJ handler GUI helpers
    public void handleAbout() {
        // Triggered by the Mac OS application menu; it runs the about action with a null event.
        helpAction.actionPerformed(null);
    }

    public void handlePrefs() {
        // Triggered by the Mac OS preferences menu item.
        preferencesAction.actionPerformed(null);
    }

    public void handleQuit() {
        // With a screen menu bar the quit runs later on the event thread; otherwise it runs at
        // once.
        if (com.zalbenix.utils.Encodings2.usesScreenMenuBar()) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    quitAction.quit();
                }
            });
        } else {
            quitAction.quit();
        }
    }

    public void handleOpenFile(File file) {
        // Routed through draggedURL, so only .css, .dtd and .xsd files are handled.
        draggedURL(file.getAbsolutePath());
    }

    /**
     * Returns the dialog.
     * @return ImportRuleDialog
     */
    public com.zalbenix.csseditor.dialogs.ImportRuleDialog getImportDialog() {
        // Delegates to the toggle action that owns the dialog.
        return importDialogAction.getImportDialog();
    }

    /**
     * Returns the dialog.
     * @return NamespaceDialog
     */
    public NamespaceDialog getNamespaceDialog() {
        return namespaceDialogAction.getNamespaceDialog();
    }

    /**
     * Returns the dialog.
     * @return DirectoryDialog
     */
    public DirectoryDialog getDirectoryDialog() {
        return directoryDialogAction.getDirectoryDialog();
    }

    /**
    * Returns the Preview dialog.
    * @return PreviewDialog
    */
    public com.zalbenix.csseditor.dialogs.PreviewDialog getPreviewDialog() {
        return previewDialogAction.getPreviewDialog();
    }

    /**
    * Returns the Find Rules dialog.
    * @return FindStyleRuleDialog
    */
    public com.zalbenix.csseditor.dialogs.FindStyleRuleDialog getFindDialog() {
        return findDialogAction.getFindRuleDialog();
    }

    /**
     * Returns the TemporaryFilesPool.
     * @return TemporaryFilesPool
     */
    public static TemporaryFilesPool getTemporaryFilesPool() {
        return temporaryFilesPool;
    }

    /**
     * Static accessors used by the anonymous listeners in createGUI, createMenubarAndToolbar and
     * loadHelp to reach private fields.
     */
    static JPanel getPanelHolderOf(CSSEditor csseditor) {
        return csseditor.panelHolder;
    }

    static int getSavedVerticalDivider(CSSEditor csseditor) {
        return csseditor.savedVerticalDivider;
    }

    /**
     * Returns the value it assigned.
     */
    static int setSavedVerticalDivider(CSSEditor csseditor, int divider) {
        return csseditor.savedVerticalDivider = divider;
    }

    static TabbedOverlayPane getTabbedPaneOf(CSSEditor csseditor) {
        return csseditor.tabbedPane;
    }

    static JToolBar getToolBarOf(CSSEditor csseditor) {
        return csseditor.toolBar;
    }

    static JComboBox getModeComboOf(CSSEditor csseditor) {
        return csseditor.modeCombo;
    }

    static HelpBroker getHelpBrokerOf(CSSEditor csseditor) {
        return csseditor.helpBroker;
    }

    /**
     * Logo label held at 200 by 200 pixels as its minimum and preferred size, so the split keeps
     * room for it.
     */
    public class BevelKamo extends JLabel {
        protected Dimension size = new Dimension(200, 200);

        public BevelKamo(ImageIcon ii) {
            super(ii);
        }

        public Dimension getMinimumSize() {
            return size;
        }

        /**
         * Follows getMinimumSize, so changing size changes both.
         */
        public Dimension getPreferredSize() {
            return getMinimumSize();
        }
    }

}
