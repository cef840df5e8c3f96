/*
 * Runs the editor as one shared instance: bigInit attaches the host, reads settings and bundles,
 * and then init builds the look and feel, splash, history, plug-ins, loader, split layout and
 * menus before the host's document is opened. Open documents live in DocumentContexts, and the
 * editor keeps the title, undo and redo, commit and view items in step with their selection and
 * edits. setUIState is the one switch for which actions are enabled and which status text shows.
 * Locale and look-and-feel changes go out through two static listener lists. performExitAction
 * writes settings and history, removes the plug-ins and asks the host to exit.
 */
package com.zalbenix.xmleditor;

import com.apple.mrj.MRJAboutHandler;
import com.apple.mrj.MRJOpenDocumentHandler;
import com.apple.mrj.MRJPrefsHandler;
import com.apple.mrj.MRJQuitHandler;
import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.chooser.HistoryManager;
import com.zalbenix.dialogs.SplashScreen;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.text.css.StyleResolver;
import com.zalbenix.text.dialogs.filter.Filter;
import com.zalbenix.text.dialogs.filter.FilterRegistry;
import com.zalbenix.ui.AboutDialog;
import com.zalbenix.ui.AppHost;
import com.zalbenix.ui.DraggedURLListener;
import com.zalbenix.ui.DropTarget;
import com.zalbenix.ui.LookAndFeelMenu;
import com.zalbenix.ui.SplitPane;
import com.zalbenix.ui.StatusPanel;
import com.zalbenix.ui.UILafActionListener;
import com.zalbenix.utils.InterruptableTarget;
import com.zalbenix.utils.LocaleEvent;
import com.zalbenix.utils.LocaleListener;
import com.zalbenix.utils.PluginViewLookup;
import com.zalbenix.utils.PluginViewRegistry;
import com.zalbenix.utils.SignificantUndoManager;
import com.zalbenix.utils.TemporaryFilesPool;
import com.zalbenix.xmleditor.actions.ActionRegistry;
import com.zalbenix.xmleditor.actions.EditPrefsAction;
import com.zalbenix.xmleditor.actions.OpenRecentAction;
import com.zalbenix.xmleditor.actions.OpenTemplateAction;
import com.zalbenix.xmleditor.actions.RedoAction;
import com.zalbenix.xmleditor.actions.UndoAction;
import com.zalbenix.xmleditor.configuration.ConfigurationLauncher;
import com.zalbenix.xmleditor.dialogs.DialogManager;
import com.zalbenix.xmleditor.dialogs.DialogRegistry;
import com.zalbenix.xmleditor.dialogs.DocumentTabbedPane;
import com.zalbenix.xmleditor.dialogs.EditorWindow;
import com.zalbenix.xmleditor.dialogs.UnsavedChangesDialog;
import com.zalbenix.xmleditor.dialogs.panels.KeyBindingPanel;
import com.zalbenix.xmleditor.event.PositionEvent;
import com.zalbenix.xmleditor.event.PositionListener;
import com.zalbenix.xmleditor.model.DocumentContextException;
import com.zalbenix.xmleditor.model.DocumentContexts;
import com.zalbenix.xmleditor.model.DocumentLoader;
import com.zalbenix.xmleditor.model.PlugInDocumentData;
import com.zalbenix.xmleditor.model.SaveManager;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.model.XMLEditorPane;
import com.zalbenix.xmleditor.model.actions.EditorKitActions;
import com.zalbenix.xmleditor.plaf.Default.XMLEditorPaneUI;
import com.zalbenix.xmleditor.plugin.DOMPlugInDocument;
import com.zalbenix.xmleditor.plugin.LoadingListener;
import com.zalbenix.xmleditor.plugin.PlugInDocument;
import com.zalbenix.xmleditor.plugin.StreamBasedPlugInDocument;
import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;
import com.zalbenix.xmleditor.pluginsupport.PluginManager;
import com.zalbenix.xmleditor.pluginsupport.ScriptingManager;
import com.zalbenix.xmleditor.print.PrintPreviewPanel;
import com.zalbenix.xmleditor.sourceview.XMLSourceEditor;
import com.zalbenix.xmleditor.tree.XmlElementTree;
import com.zalbenix.xmleditor.utils.BuildInfo;
import com.zalbenix.xmleditor.utils.DebugResources;
import com.zalbenix.xmleditor.utils.MenuManager;
import com.zalbenix.xmleditor.utils.ResourceManager;
import com.zalbenix.xmleditor.utils.StyleSheetMenu;
import com.zalbenix.xmleditor.utils.XmlEditorSettings;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import org.w3c.dom.Document;

/**
 * The XML editor application. One instance, reached through getInstance, builds the main window
 * inside its AppHost (XMLEditorFrame or XMLEditorApplet): menus and toolbar from the resource
 * bundle, the element tree beside the tabbed documents, and the status bar. It keeps the open
 * documents, the dialogs, the plug-ins, the history and the settings together.
 */
public class XMLEditor extends JComponent implements LocaleListener, UILafActionListener,
        InterruptableTarget, DraggedURLListener, PositionListener, EditorWindow.CloseListener,
        MRJAboutHandler, MRJQuitHandler, MRJPrefsHandler, MRJOpenDocumentHandler {

    /** The name of the resource bundle of the menus, labels and messages. */
    public static final String RESOURCES = "XMLEditor";

    /** History category of XML documents. */
    static final String XML_CATEGORY = "2";

    /**
     * The one instance, created by the first getInstance call; the static helpers below read its
     * menuItems and documentPane through it.
     */
    private static XMLEditor editor;
    /**
     * Set from Locale.getDefault() by loadResources and localeChanged; it is null until
     * loadResources runs, so getPreferredLocale returns null before then.
     */
    private static Locale currentLocale;
    /**
     * Static, so a listener added before the editor is built still gets later events;
     * localeChanged walks it in the order of registration.
     */
    private static Vector localeListeners = new Vector();
    /**
     * The document pane, source panes and help broker join this list; closeDoc and
     * replaceEditingPane take source panes out again so panes that are gone stop being called.
     */
    private static Vector lafListeners = new Vector();
    /**
     * Shared by every use of the class; performExitAction calls cleanUp on it just before the host
     * exits.
     */
    protected static TemporaryFilesPool temporaryFilesPool = new TemporaryFilesPool(".XMLEditor");

    /** Supplies the frame, content pane, menu bar, parameters and exit. */
    protected AppHost container;

    /**
     * Built with the object, unlike dialogDirector, which init creates, so getDialogStateDirector
     * has a value even before init.
     */
    protected DialogRegistry dialogStateDirector = new DialogRegistry();
    protected DialogManager dialogDirector;
    /**
     * Built with the object; createMenubarAndToolbar hands it the builder, items, button groups,
     * menu bar and toolbar, and init calls initPluginMenus on it again once plug-ins are
     * registered.
     */
    protected MenuManager menuManager = new MenuManager();
    protected PluginManager plugInManager;
    protected DocumentLoader loader;
    protected HistoryManager historyManager;
    protected HelpBroker helpBroker;
    protected ScriptingManager scriptingManager;
    /**
     * Loaded on the first getFilter call from the file the settings name, and never reloaded
     * afterwards.
     */
    protected FilterRegistry filters;

    protected JPanel panel;
    protected SplitPane splitHor;
    /**
     * Set by the display configuration actions through setInnerSplit and setOuterSplit;
     * storeSplitPaneValue reads innerSplit for configurations 2 to 4 and outerSplit for 3 and 4.
     */
    protected SplitPane innerSplit;
    protected SplitPane outerSplit;
    protected JScrollPane treeScroll;
    protected DocumentTabbedPane documentPane;
    protected StatusBar statusBar;
    protected JMenuBar menuBar;
    protected JToolBar toolBar;
    /**
     * Menu items by resource key, filled by DebugResources; it is null until
     * createMenubarAndToolbar runs, which is why the static menu helpers check for null first.
     */
    protected Hashtable menuItems;
    /**
     * Actions by their NAME value, used by the builder to bind menu items and by getDefaultActions
     * and createCommandsAndKeystrokes to map commands back to actions.
     */
    protected Hashtable actionsByName;
    protected DebugResources menuBuilder;
    protected SplashScreen splashScreen;
    protected Timer autosaveTimer;
    /**
     * Pane to its DropTarget, so that unregisterPaneForDnD can find the target again and detach it
     * when the pane closes.
     */
    protected Hashtable dropTargets = new Hashtable();

    /** Newest first, OpenRecentAction entries. */
    protected Vector recentlyUsed = new Vector();
    /**
     * Starts at 4, the nothing-loaded state of setUIState; init moves it to 1.
     */
    protected int uiState = 4;

    /**
     * Held as fields because setUIState enables closeAction and editStyleSheetAction itself, and
     * handleAbout fires aboutAction directly.
     */
    protected Action closeAction = new CloseAction();
    protected Action exitAction = new ExitAction();
    protected Action aboutAction = new AboutAction();
    protected Action editStyleSheetAction = new EditStyleSheetAction();

    /** The actions of the editor itself, beside those of ActionRegistry and EditorKitActions. */
    private Action[] ownActions = {closeAction, exitAction, aboutAction, editStyleSheetAction,
        new EditPrefsAction(), new OpenTemplateAction()};

    /**
     * The editor is made bare, so that the host and the settings of bigInit come first; init
     * builds the rest.
     */
    public static XMLEditor getInstance() {
        if (editor == null)
            editor = new XMLEditor();
        return editor;
    }

    /**
     * Starts the editor in a frame; the frame parses the arguments and prints the usage for
     * wrong ones.
     */
    public static void main(String[] args) {
        // The frame is built from the arguments and handed to bigInit, which does the rest,
        // including showing the frame from init.
        bigInit(new XMLEditorFrame(args));
    }

    /**
     * Starts the editor in the given host: settings and resources first, then the window, then
     * the document the host's parameters name (file, or dtd with rootelement, and style).
     */
    public static void bigInit(AppHost host) {
        // The host is set before anything reads parameters or the frame through container.
        XMLEditor ed = getInstance();
        ed.container = host;
        // The redirect is done before the other startup steps, so their messages already land in
        // the file; it needs both the parameter and the host's support.
        String err = host.getParameter("redirect-err");
        if (err != null && host.supports("FEATURE_ALLOW_REDIRECT_OUTPUT"))
            ed.redirectOutput(err);
        try {
            // May be set only once per JVM; an applet that is started again keeps the first one.
            URL.setURLStreamHandlerFactory(new com.zalbenix.net.URLHandlerFactory());
        } catch (Error e) {
            // URL.setURLStreamHandlerFactory throws an Error when a factory is already installed;
            // startup goes on with the one already set.
            System.err.println("URL stream handler factory already set");
        }
        // An ini parameter replaces the settings before loadResources reads them; toURL accepts
        // both a URL and a plain file path.
        String ini = host.getParameter("ini");
        if (ini != null)
            XmlEditorSettings.createInstance(toURL(ini));
        loadResources();
        // init depends on the host, the settings and the resources set up above.
        ed.init();
        // The style entry, history category "3", goes to whichever document is opened below, or is
        // unused when none is.
        HistoryInfo css = host.getParameter("style") != null
                ? new HistoryInfo(host.getParameter("style"), "3") : null;
        // file takes precedence over dtd; with neither parameter nothing is being loaded, so the
        // splash is closed here.
        if (host.getParameter("file") != null)
            ed.loadDocument(new HistoryInfo(null, host.getParameter("file"), XML_CATEGORY), css);
        else if (host.getParameter("dtd") != null)
            ed.loader.openSchema(null, new HistoryInfo(host.getParameter("dtd"), "1"),
                    host.getParameter("rootelement"), css);
        else
            ed.closeSplash();
    }

    /**
     * Tries the string as a URL first and then as a file path; for example "docs/a.xml" has no
     * protocol, fails as a URL and becomes a file URL resolved against the working directory.
     * Returns null only when the file path cannot be turned into a URL either.
     */
    static URL toURL(String location) {
        try {
            return new URL(location);
        } catch (MalformedURLException e) {
            try {
                return new File(location).toURI().toURL();
            } catch (MalformedURLException e2) {
                return null;
            }
        }
    }

    /**
     * The en_EN bundle is required; a bundle for the JVM's default locale is added on top of it.
     * The settings are read last.
     */
    protected static void loadResources() {
        // The base bundle; without it there are no labels or messages at all, so startup stops.
        Locale defaultLocale = new Locale("en", "EN");
        if (!ResourceManager.setDefaultResources(defaultLocale, RESOURCES)) {
            System.err.println("XMLEditor loading default en_EN resources failed. Editor stops.");
            // The exit goes through the host, which bigInit set before calling this.
            getInstance().exit(1);
        }
        currentLocale = Locale.getDefault();
        // The local bundle is added only when the default locale differs from en_EN; if adding it
        // fails, the English texts from the base bundle stay in use.
        if (!defaultLocale.equals(currentLocale) && !ResourceManager.addResources(currentLocale, RESOURCES))
            System.err.println("XMLEditor loading localized resources failed, using default ones.");
        XmlEditorSettings.getInstance().loadProperties();
    }

    /** Duplicates standard error into the given file. */
    protected void redirectOutput(String fileName) {
        try {
            // Autoflush is on, so every println reaches the file at once; FileOutputStream with a
            // name overwrites an existing file rather than appending.
            System.setErr(new PrintStream(new FileOutputStream(fileName), true));
        } catch (IOException e) {
            // When opening the file fails the old stream is still in place, so this message goes
            // to the original standard error.
            System.err.println("Cannot redirect standard error to " + fileName + ": " + e);
        }
    }

    /**
     * Builds the window and the services behind it; call once the host is set.
     */
    public void init() {
        XmlEditorSettings settings = XmlEditorSettings.getInstance();
        // Created before createGUI, since createXMLEditorPane passes it to every pane.
        dialogDirector = new DialogManager();
        // The look and feel is installed before any component is built, so the splash and window
        // are created with it.
        setLAF();
        showSplash();
        // Called for its side effect: the manager is created here and registered as the shared
        // HistoryManager instance if none is set yet.
        getHistoryManager();
        plugInManager = new PluginManager(this);
        loader = new DocumentLoader(this);
        createGUI();
        // Fills menuItems, which setUIState, setViewMenuItems and the style sheet helpers read, so
        // it has to come before setUIState below.
        createMenubarAndToolbar();
        // The plug-ins come once the menus stand: this second initPluginMenus adds their items to
        // the Plug-ins menu and lets them rebuild their own menus and toolbars.
        plugInManager.registerPluginsFromPluginsDirs(settings.getPropertyAsString("plugindirs"),
                settings.getPropertyAsString("plugins.disabled"));
        menuManager.initPluginMenus(plugInManager);
        KeyBindingPanel.loadBindings(settings);
        DocumentContexts.addEditListener(this);
        // Every undoable edit refreshes undo and redo enabling and the modified star in the title.
        DocumentContexts.addUndoListener(new UndoableEditListener() {
            public void undoableEditHappened(UndoableEditEvent e) {
                updateUndoState();
                updateTitleForModified();
            }
        });
        // Size and position are set before the frame is shown, so it does not first appear at
        // another size.
        setLocation();
        // State 1 means started with no document, so close and edit style sheet are disabled.
        setUIState(1);
        updateTitle();
        // Only made visible here when the host is itself the frame; other hosts are not shown by
        // this code.
        if (getFrame() == container)
            getFrame().setVisible(true);
        // Autosaved documents are recovered once the window and loader exist.
        SaveManager.recoverAutosavedDocuments(this);
        // Autosave runs every autosave_time minutes while the "autosave" setting is on.
        autosaveTimer = new Timer(Math.max(1, settings.getPropertyAsInt("autosave_time")) * 60000,
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        // The setting is read on each tick, so turning autosave off takes effect
                        // without touching the timer; the interval is fixed when init builds the
                        // timer, for example autosave_time 5 gives 5 * 60000 = 300000 ms, and 0 or
                        // a negative value becomes 60000 ms.
                        if (XmlEditorSettings.getInstance().getPropertyAsBoolean("autosave"))
                            SaveManager.autoSaveAll();
                    }
                });
        autosaveTimer.start();
    }

    /** Installs the look and feel of the settings, or the system's one. */
    protected void setLAF() {
        // The stored class name; a null or unknown name makes setLookAndFeel throw, which leads to
        // the system look and feel below.
        String laf = XmlEditorSettings.getInstance().getPropertyAsString(XmlEditorSettings.XMLEDITOR_INI_LAF);
        try {
            UIManager.setLookAndFeel(laf);
        } catch (Exception e) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e2) {
                // When both attempts fail, Swing keeps the look and feel it already had.
                System.err.println("Error loading L&F: " + e2);
            }
        }
    }

    protected void showSplash() {
        // Only a frame host shows the splash, and only while the setting allows it.
        if (getFrame() != container
                || !XmlEditorSettings.getInstance().getPropertyAsBoolean(XmlEditorSettings.SHOWSPLASHSCREEN))
            return;
        splashScreen = new SplashScreen(getClass().getResource("/images/xmleditor.gif"));
        splashScreen.setVisible(true);
    }

    public void closeSplash() {
        // A second call finds the field cleared and returns at once.
        if (splashScreen == null)
            return;
        splashScreen.setVisible(false);
        splashScreen.dispose();
        splashScreen.cleanUp();
        splashScreen = null;
    }

    /**
     * The tree on the left of the documents, the status bar below; the display configuration of
     * the settings then arranges the dialog panels around them.
     */
    protected void createGUI() {
        // The layout is built in the host's content pane, which the host supplies.
        Container content = container.getContentPane();
        content.setLayout(new BorderLayout());
        // panel is added empty here and splitHor is built but not placed; storeSplitPaneValue
        // treats an empty panel as no configuration shown yet.
        panel = new JPanel(new BorderLayout());
        treeScroll = new JScrollPane();
        documentPane = new DocumentTabbedPane();
        // The tab pane reports closed tabs to panelClosed and follows locale and look-and-feel
        // changes through the two listener lists.
        documentPane.setCloseListener(this);
        addLocaleChangeListener(documentPane);
        addLAFActionListener(documentPane);
        splitHor = new SplitPane(JSplitPane.HORIZONTAL_SPLIT);
        splitHor.setLeftComponent(treeScroll);
        splitHor.setRightComponent(documentPane);
        statusBar = new StatusBar();
        content.add(panel, BorderLayout.CENTER);
        content.add(statusBar, BorderLayout.SOUTH);
        // Defaults to 1 when the setting is missing.
        int configuration = XmlEditorSettings.getInstance().getPropertyAsInt("xmleditor.display.configuration", 1);
        String[] layouts = {"framesdefaultaction", "frameswithattributedialogaction",
            "frameswithalldialogsaction", "frameswithalldialogsrightaction"};
        // Configurations 1 to 4 map to indices 0 to 3; for example 3 runs
        // "frameswithalldialogsaction", while 0 or 7 fall back to index 0, the default layout. The
        // action is run at once with a null event.
        ActionRegistry.getAction(layouts[configuration >= 1 && configuration <= 4 ? configuration - 1 : 0])
                .actionPerformed(null);
        // setTreeVisible also restores the stored divider and writes tree_visible back to the
        // settings.
        setTreeVisible(XmlEditorSettings.getInstance().getPropertyAsBoolean("tree_visible"));
    }

    /**
     * Menu bar and toolbar are built by DebugResources from the bundle's "menubar" and "toolbar"
     * keys; every menu item finds its action by name.
     */
    protected void createMenubarAndToolbar() {
        // Both tables are rebuilt on every call, so after a locale change the items and bindings
        // belong to the new bundle.
        menuItems = new Hashtable();
        actionsByName = new Hashtable();
        // Keyed by the action's NAME; when two actions share a name the later one in getActions
        // wins, so editing actions override registry ones, which override the editor's own.
        Action[] all = getActions();
        for (int i = 0; i < all.length; i++)
            actionsByName.put(all[i].getValue(Action.NAME), all[i]);
        menuBuilder = new DebugResources(Locale.getDefault(), actionsByName, menuItems, new Hashtable());
        // The key binding preferences offer the actions the bundle marks bindable.
        menuBuilder.setBindingProperties(all);
        // Besides the editor's actions, the editing pane UI and element tree actions are offered
        // for key binding too.
        menuBuilder.setBindingProperties(XMLEditorPaneUI.getActions());
        menuBuilder.setBindingProperties(XmlElementTree.getActions());
        menuBar = menuBuilder.createMenuBar();
        // The debug menu is appended after the normal menus only when its setting is on.
        if (XmlEditorSettings.getInstance().getPropertyAsBoolean(XmlEditorSettings.SHOWDEBUGMENU))
            menuBar.add((JMenu) menuBuilder.createDebugMenu());
        container.setJMenuBar(menuBar);
        // On a rebuild the old toolbar is taken out of the host and passed to createToolBar; on
        // the first call toolBar is null.
        if (toolBar != null)
            container.removeJToolBar(toolBar);
        toolBar = menuBuilder.createToolBar(toolBar);
        toolBar.setName("xmleditor.toolbar");
        container.addJToolBar(toolBar, 1);
        menuManager.setResources(menuBuilder);
        menuManager.setMenuItems(menuItems);
        menuManager.setButtonGroups(menuBuilder.getButtonGroups());
        menuManager.setMenuBar(menuBar);
        menuManager.setToolBar(toolBar);
        menuManager.setToolBarContainer(container);
        // Present only when the bundle's menu bar has a "lookandfeel" menu; the editor is passed
        // in as the UILafActionListener of its entries.
        JMenu lafMenu = (JMenu) menuItems.get("lookandfeel");
        if (lafMenu != null) {
            LookAndFeelMenu lookAndFeelMenu = new LookAndFeelMenu();
            lookAndFeelMenu.populateMenu(lafMenu, getFrame(), this);
            lookAndFeelMenu.updateMenuSelection();
        }
        // instanceof also rejects a missing entry; the menu starts disabled until
        // takeCareOfStyleSheetMenu populates it for a document.
        if (menuItems.get("stylesheet") instanceof JMenu) {
            new StyleSheetMenu(this, (JMenu) menuItems.get("stylesheet"));
            StyleSheetMenu.disableMenu();
        }
        setSelectedSpellCheckerMenu(XmlEditorSettings.getInstance().getPropertyAsBoolean("spellchecker.enabled"));
        // On the first build the plug-ins are not registered yet; init calls initPluginMenus again
        // after registration.
        menuManager.initPluginMenus(plugInManager);
        // Filled from the history only while the list is empty, so a rebuild after a locale change
        // keeps the list that addToRecentlyUsed maintains; for example with 12 XML entries and
        // maxnum_recently_used 4, the first 4 entries become actions.
        if (recentlyUsed.isEmpty()) {
            Vector entries = getHistoryManager().getEntriesByCategory(XML_CATEGORY);
            for (int i = 0; i < entries.size() && i < getMaxRecentlyUsed(); i++)
                recentlyUsed.addElement(new OpenRecentAction((HistoryInfo) entries.elementAt(i)));
        }
        // The recently used items are added after the menu bar is in place, since addRecentlyUsed
        // writes into its first menu.
        addRecentlyUsed();
    }

    /**
     * All actions: the editor's own, those of ActionRegistry and the editing actions.
     */
    public Action[] getActions() {
        // Concatenated in the order own, registry, editing; with the 6 own actions, 40 registry
        // and 20 editing ones, the result has 66 entries and the editing ones sit at indices 46 to
        // 65. A new array is built on each call.
        Action[] registry = ActionRegistry.getActions();
        Action[] editing = EditorKitActions.getActions();
        Action[] all = new Action[ownActions.length + registry.length + editing.length];
        System.arraycopy(ownActions, 0, all, 0, ownActions.length);
        System.arraycopy(registry, 0, all, ownActions.length, registry.length);
        System.arraycopy(editing, 0, all, ownActions.length + registry.length, editing.length);
        return all;
    }

    /**
     * The actions the menu bar and toolbar hold, that is those bound by default.
     */
    public Action[] getDefaultActions() {
        Vector v = new Vector();
        // Menus are AbstractButtons too and pass the check; an item counts only when its action
        // command names a known action, and the order follows the Hashtable, not the menu layout.
        for (Enumeration e = menuItems.elements(); e.hasMoreElements();) {
            Object item = e.nextElement();
            if (item instanceof AbstractButton) {
                Object action = actionsByName.get(((AbstractButton) item).getActionCommand());
                // contains keeps an action once even when several items, such as a menu item and
                // its toolbar button, point to it.
                if (action != null && !v.contains(action))
                    v.addElement(action);
            }
        }
        Action[] result = new Action[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * Returns the command actions by name and the accelerators of the menu items by action, for
     * the popup menus built outside the menu bar.
     */
    public Hashtable[] createCommandsAndKeystrokes() {
        // Only actions with an accelerator in the builder get an entry; actionsByName is returned
        // itself, not a copy.
        Hashtable keystrokes = new Hashtable();
        for (Enumeration e = actionsByName.elements(); e.hasMoreElements();) {
            Action action = (Action) e.nextElement();
            KeyStroke stroke = menuBuilder.getAccelerator(action);
            if (stroke != null)
                keystrokes.put(action, stroke);
        }
        return new Hashtable[] {actionsByName, keystrokes};
    }

    /**
     * Size from the settings, clamped to the screen; centred unless the position is remembered.
     */
    protected void setLocation() {
        XmlEditorSettings settings = XmlEditorSettings.getInstance();
        // The size is applied to every host; clamping and placing below apply only to a frame
        // host.
        container.setSize(settings.getPropertyAsInt("width"), settings.getPropertyAsInt("height"));
        if (getFrame() != container)
            return;
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension size = getFrame().getSize();
        // On a 1280x800 screen a stored 1600x1000 becomes 1280x800 and is centred at (0,0); a
        // stored 800x600 that is not remembered is centred at (240,100).
        size.width = Math.min(size.width, screen.width);
        size.height = Math.min(size.height, screen.height);
        getFrame().setSize(size);
        boolean remember = settings.getPropertyAsBoolean(XmlEditorSettings.REMEMBER_POSITION);
        // -1 means no stored value, and any negative value centres on that axis; each axis is
        // decided on its own, so a stored x with no y keeps x and centres vertically.
        int x = remember ? settings.getPropertyAsInt("xmleditor.x", -1) : -1;
        int y = remember ? settings.getPropertyAsInt("xmleditor.y", -1) : -1;
        getFrame().setLocation(x < 0 ? (screen.width - size.width) / 2 : x,
                y < 0 ? (screen.height - size.height) / 2 : y);
    }

    // ------------------------------------------------------------ host

    public Frame getFrame() {
        // Null until bigInit sets the host; updateTitle, handleError and afterLAFAction check for
        // that.
        return container != null ? container.getFrame() : null;
    }

    public Container getContentPane() {
        return container.getContentPane();
    }

    public void addJToolBar(JToolBar bar, int position) {
        container.addJToolBar(bar, position);
    }

    public void removeJToolBar(JToolBar bar) {
        container.removeJToolBar(bar);
    }

    public void exit(int code) {
        container.exit(code);
    }

    public JToolBar getToolbar() {
        return toolBar;
    }

    public JPanel getPanel() {
        return panel;
    }

    public SplitPane getSplitHor() {
        return splitHor;
    }

    public SplitPane getInnerSplit() {
        return innerSplit;
    }

    public void setInnerSplit(SplitPane split) {
        innerSplit = split;
    }

    public SplitPane getOuterSplit() {
        return outerSplit;
    }

    public void setOuterSplit(SplitPane split) {
        outerSplit = split;
    }

    public StatusBar getStatusBar() {
        return statusBar;
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }

    public DialogManager getDialogDirector() {
        return dialogDirector;
    }

    public DialogRegistry getDialogStateDirector() {
        return dialogStateDirector;
    }

    public PluginManager getPlugInManager() {
        return plugInManager;
    }

    public DocumentLoader getLoader() {
        return loader;
    }

    public PluginViewLookup getPluginViews() {
        return plugInManager.getPluginViews();
    }

    public PluginViewRegistry getSPPluginViews() {
        return plugInManager.getSPPluginViews();
    }

    public TemporaryFilesPool getTemporaryFilesPool() {
        return temporaryFilesPool;
    }

    /**
     * The undo manager is kept by DocumentContexts, not by the editor.
     */
    public SignificantUndoManager getUndoManager() {
        return DocumentContexts.getUndoManager();
    }

    public ScriptingManager getScriptingManager() {
        // Created on first use only.
        if (scriptingManager == null)
            scriptingManager = new ScriptingManager();
        return scriptingManager;
    }

    public HistoryManager getHistoryManager() {
        // The manager is created once and registered as the shared HistoryManager instance only
        // when none is set yet; if another one is set, the editor still works with its own.
        if (historyManager == null)
            historyManager = new HistoryManager(ResourceManager.getInstance());
        if (HistoryManager.getInstance() == null)
            HistoryManager.setInstance(historyManager);
        return historyManager;
    }

    /**
     * The filter of the dialogs: the one named by "morphon.ini.filters.current.name" in the filter
     * file of "morphon.ini.filters.url"; null when none is named.
     */
    public Filter getFilter() {
        XmlEditorSettings settings = XmlEditorSettings.getInstance();
        // The filter file is read once; later calls only look the current name up again, so a new
        // filter name takes effect at once while a new filter URL does not.
        if (filters == null) {
            filters = new FilterRegistry();
            filters.load(ResourceManager.getInstance(), settings.getPropertyAsString("morphon.ini.filters.url"));
        }
        return filters.getFilter(settings.getPropertyAsString("morphon.ini.filters.current.name"));
    }

    public void setProperty(String key, Object value) {
        XmlEditorSettings.getInstance().setProperty(key, value);
    }

    /**
     * Stores the divider locations of the current display configuration in the settings, once a
     * configuration is shown.
     */
    public void storeSplitPaneValue() {
        XmlEditorSettings settings = XmlEditorSettings.getInstance();
        // An empty panel means no display configuration has been laid out yet, so there are no
        // divider positions to keep.
        if (panel.getComponentCount() == 0)
            return;
        // Uses the same default 1 as createGUI, and each layout has its own keys, so switching
        // layouts keeps the others' positions; configuration 1 and any unknown value store only
        // horizontal_split.
        switch (settings.getPropertyAsInt("xmleditor.display.configuration", 1)) {
        case 2:
            settings.setProperty("xmleditor.ini.vertical_split2", new Integer(splitHor.getDividerLocation()));
            settings.setProperty("xmleditor.ini.horizontal_split2", new Integer(innerSplit.getDividerLocation()));
            break;
        case 3:
            settings.setProperty("xmleditor.ini.vertical_split3.1", new Integer(splitHor.getDividerLocation()));
            settings.setProperty("xmleditor.ini.vertical_split3.2", new Integer(innerSplit.getDividerLocation()));
            settings.setProperty("xmleditor.ini.horizontal_split3", new Integer(outerSplit.getDividerLocation()));
            break;
        case 4:
            settings.setProperty("xmleditor.ini.vertical_split4.1", new Integer(splitHor.getDividerLocation()));
            settings.setProperty("xmleditor.ini.horizontal_split4", new Integer(innerSplit.getDividerLocation()));
            settings.setProperty("xmleditor.ini.vertical_split4.2", new Integer(outerSplit.getDividerLocation()));
            break;
        default:
            settings.setProperty("horizontal_split", new Integer(splitHor.getDividerLocation()));
        }
    }

    public void setTreeVisible(boolean visible) {
        // The divider is restored only when the tree is shown, and left where it is when hidden;
        // tree_visible is stored in both cases, so createGUI uses it at the next start.
        treeScroll.setVisible(visible);
        if (visible)
            splitHor.setDividerLocation(XmlEditorSettings.getInstance().getPropertyAsInt("horizontal_split"));
        XmlEditorSettings.getInstance().setProperty("tree_visible", Boolean.valueOf(visible));
        splitHor.revalidate();
    }

    public void setWaitCursor() {
        // Needs a host with a frame, as getFrame is null before bigInit.
        getFrame().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }

    public void restoreCursor() {
        getFrame().setCursor(Cursor.getDefaultCursor());
    }

    // ------------------------------------------------------------ state, title, menus

    /**
     * Enables the actions of the given state (see ActionRegistry) and shows its status text:
     * 1 started, 2 loaded, 3 created, 4 nothing loaded, 5 loading, 6 and 8 plug-in document
     * loaded, 7 plug-in document created, 9 source view, 10 print preview.
     */
    public void setUIState(int state) {
        // uiState is set first, so getUIState already reports the new state while the actions
        // below update.
        uiState = state;
        ActionRegistry.setActionsForState(state);
        // States 1, 4 and 5 have no usable document: state 5 (loading) disables close, while state
        // 9 (source view) enables it.
        boolean document = state != 1 && state != 4 && state != 5;
        closeAction.setEnabled(document);
        editStyleSheetAction.setEnabled(document);
        updateCommitState();
        String[] texts = {ResourceManager.XMLEDITOR_STATUSTEXT_INITIAL, ResourceManager.XMLEDITOR_STATUSTEXT_LOADED,
            ResourceManager.XMLEDITOR_STATUSTEXT_CREATED, ResourceManager.XMLEDITOR_STATUSTEXT_NOTLOADED,
            ResourceManager.XMLEDITOR_STATUSTEXT_LOADING, ResourceManager.XMLEDITOR_STATUSTEXT_PLUGIN_LOADED,
            ResourceManager.XMLEDITOR_STATUSTEXT_PLUGIN_CREATED, ResourceManager.XMLEDITOR_STATUSTEXT_PLUGIN_LOADED,
            ResourceManager.XMLEDITOR_STATUSTEXT_SOURCEVIEW, ResourceManager.XMLEDITOR_STATUSTEXT_PRINTPREVIEW};
        // texts is indexed by state - 1, so state 9 shows index 8, the source view text; a state
        // outside 1 to 10 still changes the actions but leaves the status text as it was.
        if (state >= 1 && state <= texts.length)
            statusBar.setStatus(ResourceManager.getResourceString(texts[state - 1]));
        updateUndoState();
    }

    /** Commit writes a local copy to its place, so it needs a document that has one. */
    protected void updateCommitState() {
        // The pane is checked first, so no document data is read when nothing is selected; commit
        // is enabled only for a document whose history entry has a local copy.
        EditorSettings data = getCurrentEditingPane() != null ? getCurrentDocumentData() : null;
        ActionRegistry.getAction("commit").setEnabled(data != null && data.getChooser() != null
                && data.getChooser().hasLocalCopy());
    }

    public int getUIState() {
        return uiState;
    }

    /** After a save the state follows the pane: source view, or a loaded document. */
    public void changeUIStateForSave() {
        // 9 for a source view pane, otherwise 2; a plug-in document also returns to 2 here.
        setUIState(getCurrentEditingPane() instanceof XMLSourceEditor ? 9 : 2);
    }

    protected void updateUndoState() {
        // Looked up by name on each call; the instanceof checks skip any action under these names
        // that is not an UndoAction or RedoAction.
        Action undo = ActionRegistry.getAction("Undo");
        Action redo = ActionRegistry.getAction("Redo");
        if (undo instanceof UndoAction)
            ((UndoAction) undo).updateUndoState(this);
        if (redo instanceof RedoAction)
            ((RedoAction) redo).updateRedoState(this);
    }

    /**
     * "Title (document) *" while the document is modified, the no-file title without documents.
     */
    public void updateTitle() {
        // For a modified document named a.xml the title reads "<title> (a.xml) *"; a document
        // without a name shows the no-name text in the parentheses; with no pane at all the
        // no-file text follows the title.
        String title = ResourceManager.getResourceString(ResourceManager.XMLEDITOR_TITLE);
        String name = getCurrentEditingPane() != null ? documentPane.getCurrentDocumentFileName() : null;
        if (getCurrentEditingPane() == null)
            title += " " + ResourceManager.getResourceString(ResourceManager.XMLEDITOR_TITLE_NOFILE);
        else
            title += " (" + (name != null ? name : ResourceManager.getResourceString(ResourceManager.XMLEDITOR_TITLE_NONAME)) + ")"
                    + (documentPane.isCurrentDocumentModified() ? " *" : "");
        // getFrame is null until a host is set, and then no title is written.
        if (getFrame() != null)
            getFrame().setTitle(title);
    }

    /**
     * Called from the undo listener in init; the star comes from the document pane's modified
     * flag, so a full title refresh is enough.
     */
    public void updateTitleForModified() {
        updateTitle();
    }

    public void performedUNDO() {
        DocumentContexts.undo();
    }

    public void performedREDO() {
        DocumentContexts.redo();
    }

    /** Selects the view items of the menu that match the pane and its decoration. */
    public static void setViewMenuItems(TextEditorComponent pane) {
        // Static but reads the instance's items, so before the menus exist, or without a pane, it
        // does nothing.
        Hashtable items = getInstance().menuItems;
        if (items == null || pane == null)
            return;
        // For example "views.deco.tags" selects "inlinetagsview", while a missing or unknown
        // decoration selects "notagsview".
        Object decoration = pane.getDocument() != null ? pane.getDocument().getProperty("views.decoration") : null;
        // The pane type is checked before the decoration, so a source editor is "viewsource"
        // whatever its document property says.
        String selected = pane instanceof XMLSourceEditor ? "viewsource"
                : pane instanceof PrintPreviewPanel ? "printpreview"
                : "views.deco.names".equals(decoration) ? "boxedtagsview"
                : "views.deco.tags".equals(decoration) ? "inlinetagsview" : "notagsview";
        String[] keys = {"notagsview", "boxedtagsview", "inlinetagsview", "viewsource", "printpreview"};
        // The matching item is selected and the other four cleared; keys the menu lacks are
        // skipped.
        for (int i = 0; i < keys.length; i++)
            if (items.get(keys[i]) instanceof JMenuItem)
                ((JMenuItem) items.get(keys[i])).setSelected(keys[i].equals(selected));
    }

    public static void setSelectedSpellCheckerMenu(boolean selected) {
        Hashtable items = getInstance().menuItems;
        if (items != null && items.get("autospelling") instanceof JMenuItem)
            ((JMenuItem) items.get("autospelling")).setSelected(selected);
    }

    /**
     * Only when the bundle built a stylesheet menu; without one, StyleSheetMenu was never set up
     * by createMenubarAndToolbar.
     */
    public static void takeCareOfStyleSheetMenu(EditorDocument document) {
        if (getInstance().menuItems != null && getInstance().menuItems.get("stylesheet") instanceof JMenu)
            StyleSheetMenu.populateMenu(document);
    }

    public static void resetAndDisableStyleSheetMenu() {
        if (getInstance().menuItems != null && getInstance().menuItems.get("stylesheet") instanceof JMenu) {
            StyleSheetMenu.clearMenu();
            StyleSheetMenu.disableMenu();
        }
    }

    protected int getMaxRecentlyUsed() {
        // Read on each call, so a changed limit applies at the next addToRecentlyUsed.
        return XmlEditorSettings.getInstance().getPropertyAsInt("maxnum_recently_used");
    }

    /**
     * Records the document in the history and puts it first in the recently used list, which
     * keeps maxnum_recently_used entries.
     */
    public void addToRecentlyUsed(HistoryInfo info) {
        if (info == null)
            return;
        // The history entry is recorded and marked before the menu list changes.
        getHistoryManager().addEntry(info);
        getHistoryManager().markRecentlyUsed(info);
        // An equal entry is removed first, so opening a file again moves it to the top instead of
        // adding a duplicate.
        for (int i = 0; i < recentlyUsed.size(); i++)
            if (info.equals(((OpenRecentAction) recentlyUsed.elementAt(i)).getRecentFile())) {
                recentlyUsed.removeElementAt(i);
                break;
            }
        recentlyUsed.insertElementAt(new OpenRecentAction(info), 0);
        // With a limit of 4 and the list A B C D, opening C gives C A B D and then opening E gives
        // E C A B, dropping D; a limit of 0 empties the list.
        while (recentlyUsed.size() > getMaxRecentlyUsed())
            recentlyUsed.removeElementAt(recentlyUsed.size() - 1);
        addRecentlyUsed();
    }

    /**
     * Rebuilds the recently used items at the end of the first menu; their action command is
     * "oru".
     */
    public void addRecentlyUsed() {
        // Nothing to rebuild before the menu bar exists or while it has no menus.
        if (menuBar == null || menuBar.getMenuCount() == 0)
            return;
        // The file menu is taken by position, as the first menu of the bar.
        JMenu fileMenu = menuBar.getMenu(0);
        // Walks backwards so removing an item does not shift the items still to be visited.
        for (int i = fileMenu.getItemCount() - 1; i >= 0; i--)
            if (fileMenu.getItem(i) != null && "oru".equals(fileMenu.getItem(i).getActionCommand()))
                fileMenu.remove(i);
        for (int i = 0; i < recentlyUsed.size(); i++) {
            OpenRecentAction action = (OpenRecentAction) recentlyUsed.elementAt(i);
            // Numbered from 1 in list order, so the newest entry reads for example "1 a.xml".
            JMenuItem item = new JMenuItem((i + 1) + " " + action.getDisplayName(), action.getIcon());
            // The "oru" command is what the removal loop above looks for on the next rebuild.
            item.setActionCommand("oru");
            item.addActionListener(action);
            fileMenu.add(item);
        }
    }

    // ------------------------------------------------------------ documents

    public static TextEditorComponent getCurrentEditingPane() {
        return DocumentContexts.getSelectedEditingPane();
    }

    public static XMLEditorPane getCurrentEditorPane() {
        TextEditorComponent pane = getCurrentEditingPane();
        // Null when the current pane is some other TextEditorComponent or there is no pane.
        return pane instanceof XMLEditorPane ? (XMLEditorPane) pane : null;
    }

    public static EditorDocument getCurrentDocument() {
        TextEditorComponent pane = getCurrentEditingPane();
        return pane != null ? pane.getXmlDocument() : null;
    }

    public static EditorSettings getCurrentDocumentData() {
        return DocumentContexts.getSelectedDocument();
    }

    public static EditorWindow getCurrentEditorPanel() {
        return getInstance().documentPane;
    }

    public static void setCurrentDocumentFileName(String name) {
        getInstance().documentPane.setCurrentDocumentFileName(name);
        getInstance().updateTitle();
    }

    public void setCurrentDocumentModified() {
        // The flag is set on the selected context, then the title is refreshed.
        DocumentContexts.markSelectedModified();
        updateTitle();
    }

    /** A recovered document has not been saved to its place yet, so it counts as modified. */
    public static void setCurrentDocumentRecovery() {
        getInstance().setCurrentDocumentModified();
    }

    public XMLEditorPane createXMLEditorPane() {
        // Every pane receives the frame, settings, resources and the shared dialog manager, so
        // dialogDirector must already exist, as init arranges.
        return new XMLEditorPane(getFrame(), XmlEditorSettings.getInstance(), ResourceManager.getInstance(),
                dialogDirector);
    }

    public TextEditorComponent createXMLEditingPane(StyleResolver styleSheet) {
        XMLEditorPane pane = createXMLEditorPane();
        // Without a style sheet the pane keeps the one it was built with.
        if (styleSheet != null)
            pane.setStyleSheet(styleSheet);
        return pane;
    }

    public XMLSourceEditor createXMLSourcePane() {
        XMLSourceEditor pane = new XMLSourceEditor();
        // Source panes join the look-and-feel listeners; closeDoc and replaceEditingPane remove
        // them again.
        addLAFActionListener(pane);
        return pane;
    }

    public void addEditingPane(TextEditorComponent pane, String name) {
        addEditingPane(pane, name, false);
    }

    /** A created document starts modified. */
    public void addEditingPane(TextEditorComponent pane, String name, boolean created) {
        // The tab pane returns the new panel's id, which selectPanel uses to bring the new tab
        // forward.
        int id = documentPane.addPanel(pane, name, created);
        // Every added pane becomes a drop target, and dropped files reach draggedURL.
        registerPaneForDnD(pane);
        documentPane.selectPanel(id);
        showTree(pane);
        updateTitle();
    }

    public static void replaceEditingPane(TextEditorComponent pane) {
        XMLEditor ed = getInstance();
        // The old pane is read before the replace, because afterwards the current pane is the new
        // one.
        TextEditorComponent old = getCurrentEditingPane();
        ed.documentPane.replacePanel(pane);
        // The old source pane leaves the listener list only when it is really replaced, not when
        // the same pane is passed again.
        if (old instanceof XMLSourceEditor && old != pane)
            removeLAFActionListener((XMLSourceEditor) old);
        ed.registerPaneForDnD(pane);
        setViewMenuItems(pane);
        ed.showTree(pane);
    }

    protected void registerPaneForDnD(TextEditorComponent pane) {
        // Keyed by the pane so the target can be found again on close.
        dropTargets.put(pane, new DropTarget(pane.getComponent(), this));
    }

    public void unregisterPaneForDnD(TextEditorComponent pane) {
        // Detaches the target by clearing its component; a pane that was never registered is
        // ignored.
        DropTarget target = (DropTarget) dropTargets.remove(pane);
        if (target != null)
            target.setComponent(null);
    }

    /** Shows the element tree of the pane, or nothing, on the left. */
    protected void showTree(TextEditorComponent pane) {
        // A null pane empties the left view.
        treeScroll.setViewportView(pane != null ? pane.getTree() : null);
    }

    /** A new document is selected: its tree, title, undo state and view items follow. */
    public void positionChanged(PositionEvent e) {
        // Everything here is read from the current selection, not from the event.
        TextEditorComponent pane = getCurrentEditingPane();
        showTree(pane);
        setViewMenuItems(pane);
        updateUndoState();
        updateCommitState();
        updateTitle();
    }

    /** The close button of a tab. */
    public void panelClosed(int id) {
        // The tab is selected first because closeCurrentDocument works on the selected document.
        documentPane.selectPanel(id);
        closeCurrentDocument(false);
    }

    /**
     * Closes the current document; unless forced, a modified one is first offered for saving, and
     * cancelling keeps it open.
     */
    public void closeCurrentDocument(boolean force) {
        // A negative id means no document is selected, and nothing is closed.
        int id = DocumentContexts.getSelectedId();
        if (id < 0)
            return;
        if (!force && documentPane.isCurrentDocumentModified()) {
            // Yes saves and then closes only if the save succeeded; No closes without saving;
            // Cancel or dismissing the dialog keeps the document open.
            int answer = JOptionPane.showConfirmDialog(getFrame(),
                    ResourceManager.getResourceString("xmleditor.close.save.message"),
                    documentPane.getCurrentDocumentFileName(), JOptionPane.YES_NO_CANCEL_OPTION);
            if (answer == JOptionPane.CANCEL_OPTION || answer == JOptionPane.CLOSED_OPTION)
                return;
            // save returns false when saving throws or leaves the document modified, and then the
            // document stays open.
            if (answer == JOptionPane.YES_OPTION && !save(id))
                return;
        }
        closeDoc(id);
    }

    public void closeDoc(int id) {
        try {
            // A missing context throws, and then nothing is closed or changed.
            TextEditorComponent closed = DocumentContexts.getEditingPane(id);
            unregisterPaneForDnD(closed);
            if (closed instanceof XMLSourceEditor)
                removeLAFActionListener((XMLSourceEditor) closed);
        } catch (DocumentContextException e) {
            return;
        }
        // The current document's autosave is dropped before its panel goes; this matches id when
        // the caller selected it first, as closeCurrentDocument and panelClosed do.
        SaveManager.discardCurrentAutosave();
        documentPane.removePanel(id);
        // After the last document: empty tree, cleared style sheet menu and state 4.
        if (getCurrentEditingPane() == null) {
            showTree(null);
            resetAndDisableStyleSheetMenu();
            setUIState(4);
        }
        updateTitle();
    }

    /** Returns false when the save failed or was cancelled. */
    protected boolean save(int id) {
        try {
            SaveManager.saveDocument(id);
            // The saved document is selected before its modified flag is read, so the check
            // concerns that document, and the selection stays on it.
            DocumentContexts.selectContext(id);
            // Success means the document is no longer modified; any exception counts as failure.
            return !DocumentContexts.isSelectedModified();
        } catch (Exception e) {
            return false;
        }
    }

    /** The id of the open document with the system id of the history entry, or -1. */
    public int getDocumentLoaded(HistoryInfo info) {
        // Matches by system id only, so documents without a history entry or system id never
        // match, and an info with a null system id finds nothing; info itself must not be null.
        for (Enumeration e = DocumentContexts.getContextIds(); e.hasMoreElements();) {
            int id = ((Integer) e.nextElement()).intValue();
            EditorSettings document = DocumentContexts.findDocument(id);
            HistoryInfo open = document != null ? document.getChooser() : null;
            if (open != null && open.getSystemID() != null && open.getSystemID().equals(info.getSystemID()))
                return id;
        }
        return -1;
    }

    public void switchToDocument(int id) {
        documentPane.selectPanel(id);
    }

    public void loadDocument(HistoryInfo source, HistoryInfo css) {
        loadDocument(source, css, false);
    }

    /** With wait, returns only once the document is loaded. */
    public void loadDocument(HistoryInfo source, HistoryInfo css, boolean wait) {
        // false marks a normal open, as against loadDocumentAsTemplate, which passes true.
        loader.openUrl(source, css, false, wait);
    }

    public void loadDocumentAsTemplate(HistoryInfo source, HistoryInfo css, boolean wait) {
        loader.openUrl(source, css, true, wait);
    }

    /**
     * A new document of the grammar (the root element is asked for); xmlInfo carries the choices
     * made for it, such as starting in source view.
     */
    public void createDocument(HistoryInfo xmlInfo, HistoryInfo dtdInfo, HistoryInfo cssInfo) {
        // Unlike bigInit, the xml entry is passed and the root element name is left null.
        loader.openSchema(xmlInfo, dtdInfo, null, cssInfo);
    }

    public void changeStyle(StyleResolver styleSheet) {
        TextEditorComponent pane = getCurrentEditingPane();
        // Without a current pane the call is ignored.
        if (pane != null)
            pane.setStyleSheet(styleSheet);
    }

    /** Errors outside the loaders' own handling are shown to the user. */
    public static void handleError(Throwable e) {
        // Printed and shown; before a host exists the dialog has no parent frame.
        e.printStackTrace();
        JOptionPane.showMessageDialog(getInstance().container != null ? getInstance().getFrame() : null,
                e.toString(), ResourceManager.getResourceString(ResourceManager.XMLEDITOR_EXCEPTION_TITLE),
                JOptionPane.ERROR_MESSAGE);
    }

    // ------------------------------------------------------------ plug-in documents

    public void openDocument(StreamBasedPlugInDocument document) {
        loader.openStreamDocument(document);
    }

    public void openDocument(DOMPlugInDocument document) {
        loader.openDomDocument(document);
    }

    public void newDocument(PlugInDocument document) {
        loader.loadDocument(document);
    }

    public void saveDocument(PlugInDocument document) {
        // false only saves; commitDocument passes true to commit as well.
        SaveManager.savePlugInDocuments(document, false);
    }

    public void commitDocument(PlugInDocument document) {
        SaveManager.savePlugInDocuments(document, true);
    }

    public void saveDocumentFromPlugin(EditorSettings document) {
        SaveManager.saveEditorDocument(document, false);
    }

    public void commitDocumentFromPlugin(EditorSettings document) {
        SaveManager.saveEditorDocument(document, true);
    }

    /** The plug-in document of the current document, or null. */
    public PlugInDocument getDocument() {
        EditorSettings data = getCurrentDocumentData();
        // Only documents opened for plug-ins carry PlugInDocumentData; all others give null.
        return data instanceof PlugInDocumentData ? ((PlugInDocumentData) data).getPlugInDocument() : null;
    }

    public DOMPlugInDocument getDOMDocument() {
        PlugInDocument document = getDocument();
        return document instanceof DOMPlugInDocument ? (DOMPlugInDocument) document : null;
    }

    /** A plug-in tells of an event on its document: saved, committed, or a save or commit asked for. */
    public void notify(PlugInDocument document, int event) {
        // Compares by identity, so every context holding this very document object is notified.
        for (Enumeration e = DocumentContexts.getContextIds(); e.hasMoreElements();) {
            int id = ((Integer) e.nextElement()).intValue();
            if (DocumentContexts.findDocument(id) instanceof PlugInDocumentData
                    && ((PlugInDocumentData) DocumentContexts.findDocument(id)).getPlugInDocument() == document)
                notifyContext(id, event);
        }
    }

    public void notify(EditorDocument document, int event) {
        notifyContext(DocumentContexts.findIdByEditor(document), event);
    }

    protected void notifyContext(int id, int event) {
        try {
            // SAVED and COMMITED only update undo bookkeeping in DocumentContexts, while
            // SHOULDSAVE and SHOULDCOMMIT start the save themselves; any other code just leads to
            // the title refresh.
            switch (event) {
            case PlugInDocument.SAVED:
                DocumentContexts.resetUndoState(id);
                break;
            case PlugInDocument.COMMITED:
                DocumentContexts.clearUndoFlags(id);
                break;
            case PlugInDocument.SHOULDSAVE:
                SaveManager.saveDocument(id);
                break;
            case PlugInDocument.SHOULDCOMMIT:
                SaveManager.saveAndCommit(id);
                break;
            }
        } catch (Exception e) {
            // Failures are only logged, and the title is refreshed in every case.
            System.err.println("Notification " + event + " for document " + id + " failed: " + e);
        }
        updateTitle();
    }

    public void openDocumentFromPlugin(XMLEditorPlugIn plugIn, LoadingListener listener, HistoryInfo source,
            HistoryInfo css) {
        loader.openStreamPlugIn(plugIn, listener, source, css);
    }

    public void openDocumentFromPlugin(XMLEditorPlugIn plugIn, LoadingListener listener, Document document,
            HistoryInfo source, HistoryInfo doctype, HistoryInfo css) {
        loader.openDomPlugIn(plugIn, listener, document, source, doctype, css);
    }

    public void newDocumentFromPlugin(XMLEditorPlugIn plugIn, LoadingListener listener, HistoryInfo source,
            HistoryInfo doctype, HistoryInfo css, String rootElementName) {
        loader.openPlugIn(plugIn, listener, source, doctype, css, rootElementName);
    }

    // ------------------------------------------------------------ help

    public HelpBroker getHelpBroker() {
        return helpBroker;
    }

    /** Creates the help broker from the help set the bundle names, once. */
    public void loadHelp() {
        // Later calls return at once once a broker exists; a failed load leaves helpBroker null,
        // so the next call tries again.
        if (helpBroker != null)
            return;
        String location = ResourceManager.getResourceString(ResourceManager.HELPSET_LOCATION);
        // Looked up for the default locale, which lets JavaHelp prefer a localized help set when
        // one exists.
        URL url = location != null ? HelpSet.findHelpSet(null, location, Locale.getDefault()) : null;
        if (url == null) {
            System.err.println("Cannot locate helpset: " + location);
            return;
        }
        try {
            com.zalbenix.utils.LafAwareHelpBroker broker = new com.zalbenix.utils.LafAwareHelpBroker();
            broker.setHelpSet(new HelpSet(null, url));
            // The broker follows look-and-feel changes and becomes the default broker for other
            // help users.
            addLAFActionListener(broker);
            helpBroker = broker;
            com.zalbenix.utils.HelpManager.setDefaultHelpBroker(broker);
        } catch (Exception e) {
            System.err.println("Helpset " + location + " not loaded: " + e);
        }
    }

    // ------------------------------------------------------------ quitting

    /**
     * Quits: with unsaved documents (where the host asks about lost changes) the user picks those
     * to save first, and a failed save keeps the editor open. Settings and history are then
     * written as the host allows, plug-ins removed and the host told to exit.
     */
    public void performExitAction() {
        // Without the host feature the user is not asked about unsaved documents and the exit goes
        // ahead.
        if (container.supports("FEATURE_INTERACTIVE_LOST_CHANGES") && !saveUnsavedDocuments())
            return;
        XmlEditorSettings settings = XmlEditorSettings.getInstance();
        // Geometry is stored only for a frame host; setLocation reads these keys at the next
        // start.
        if (getFrame() == container) {
            settings.setProperty("xmleditor.x", new Integer(getFrame().getX()));
            settings.setProperty("xmleditor.y", new Integer(getFrame().getY()));
            settings.setProperty("width", new Integer(getFrame().getWidth()));
            settings.setProperty("height", new Integer(getFrame().getHeight()));
        }
        // Dividers are stored before the settings file is written, so the file holds them.
        storeSplitPaneValue();
        // Each file is written only when the host supports it.
        if (container.supports("FEATURE_SAVE_INI_FILE"))
            settings.saveProperties();
        if (container.supports("FEATURE_SAVE_BOOKMARK_FILE"))
            getHistoryManager().save();
        // Stopped before plug-ins and temporary files go, so no further autosave tick fires during
        // shutdown.
        autosaveTimer.stop();
        plugInManager.deInstallXMLEditorPlugIns();
        temporaryFilesPool.cleanUp();
        exit(0);
    }

    /** Returns false when the editor must stay open. */
    protected boolean saveUnsavedDocuments() {
        // Both tables use the same label; the id in brackets keeps two documents of the same name
        // apart, for example "a.xml [3]" and "a.xml [5]".
        Hashtable files = new Hashtable();
        Hashtable ids = new Hashtable();
        int selected = DocumentContexts.getSelectedId();
        for (Enumeration e = DocumentContexts.getContextIds(); e.hasMoreElements();) {
            Integer id = (Integer) e.nextElement();
            // Each context is selected in turn because the name and modified flag are read from
            // the selection; the former selection is restored after the loop.
            DocumentContexts.selectContext(id.intValue());
            try {
                // A context that throws here is left out, as if it were unmodified.
                if (DocumentContexts.isSelectedModified()) {
                    String label = DocumentContexts.getSelectedDocumentName() + " [" + id + "]";
                    files.put(label, Boolean.TRUE);
                    ids.put(label, id);
                }
            } catch (DocumentContextException ex) {
            }
        }
        // Restored only when a document was selected before.
        if (selected >= 0)
            DocumentContexts.selectContext(selected);
        // Nothing is modified, so the exit goes on without a dialog.
        if (files.isEmpty())
            return true;
        Vector checked = askUnsavedChanges(files);
        // Saved one by one in the dialog's order; the first failure stops and keeps the editor
        // open, while documents saved before it stay saved. Unchecked documents are left unsaved.
        for (int i = 0; i < checked.size(); i++)
            if (!save(((Integer) ids.get(checked.elementAt(i))).intValue()))
                return false;
        return true;
    }

    /** Shows the modal dialog and returns the labels the user keeps checked for saving. */
    protected Vector askUnsavedChanges(Hashtable files) {
        // The labels the dialog returns map back to ids through the table built in
        // saveUnsavedDocuments.
        UnsavedChangesDialog dialog = new UnsavedChangesDialog(files);
        dialog.setVisible(true);
        return dialog.getCheckedLabels();
    }

    // ------------------------------------------------------------ listeners

    public static Locale getPreferredLocale() {
        return currentLocale;
    }

    public static void addLocaleChangeListener(LocaleListener listener) {
        localeListeners.addElement(listener);
    }

    public static void removeLocaleChangeListener(LocaleListener listener) {
        localeListeners.removeElement(listener);
    }

    public static void addLAFActionListener(UILafActionListener listener) {
        lafListeners.addElement(listener);
    }

    public static void removeLAFActionListener(UILafActionListener listener) {
        lafListeners.removeElement(listener);
    }

    /**
     * The new locale is already the default: its resources are added, the listeners told, and
     * the menus, toolbar and title built again.
     */
    public void localeChanged(LocaleEvent event) {
        currentLocale = Locale.getDefault();
        ResourceManager.addResources(currentLocale, RESOURCES);
        // Listeners are told before the menus are rebuilt, so their own texts change first.
        for (int i = 0; i < localeListeners.size(); i++)
            ((LocaleListener) localeListeners.elementAt(i)).localeChanged(event);
        // The rebuild makes new menu items, so setUIState runs again to apply enabling to them;
        // the recently used list is kept.
        createMenubarAndToolbar();
        setUIState(uiState);
        updateTitle();
    }

    public void beforeLAFAction() {
        // Each listener is called in order of registration.
        for (int i = 0; i < lafListeners.size(); i++)
            ((UILafActionListener) lafListeners.elementAt(i)).beforeLAFAction();
    }

    /** Records the look and feel and updates every component of the window. */
    public void afterLAFAction() {
        // The class name is stored so setLAF installs the same look and feel at the next start.
        XmlEditorSettings.getInstance().setProperty(XmlEditorSettings.XMLEDITOR_INI_LAF, UIManager.getLookAndFeel().getClass().getName());
        for (int i = 0; i < lafListeners.size(); i++)
            ((UILafActionListener) lafListeners.elementAt(i)).afterLAFAction();
        // Components that do not listen themselves are refreshed by walking the frame's component
        // tree.
        if (getFrame() != null)
            SwingUtilities.updateComponentTreeUI(getFrame());
    }

    /** Stops the loader thread that the editor handed to a loader. */
    public void interrupt(Object thread, Object reason) {
        // Only Thread objects are interrupted; reason is not used here.
        if (thread instanceof Thread)
            ((Thread) thread).interrupt();
    }

    /** A dropped file or URL is opened. */
    public void draggedURL(String location) {
        // History category "2" for XML, with no name; the null style leaves the choice to the
        // loader.
        loadDocument(new HistoryInfo(null, location, XML_CATEGORY), null);
    }

    public void handleAbout() {
        // The MRJ handlers take the same paths as the menus: the about action, the exit, the
        // configuration and the drop handling.
        aboutAction.actionPerformed(null);
    }

    public void handleQuit() {
        performExitAction();
    }

    public void handlePrefs() {
        ConfigurationLauncher.showConfiguration(null);
    }

    public void handleOpenFile(File file) {
        // An opened file goes the same way as a drop, by its absolute path.
        draggedURL(file.getAbsolutePath());
    }

    // ------------------------------------------------------------ own actions and status bar

    class CloseAction extends AbstractAction {
        CloseAction() {
            // "close" is the NAME the menus use to find this action in actionsByName.
            super("close");
        }

        public void actionPerformed(ActionEvent e) {
            closeCurrentDocument(false);
        }
    }

    class ExitAction extends AbstractAction {
        ExitAction() {
            super("exit");
        }

        public void actionPerformed(ActionEvent e) {
            performExitAction();
        }
    }

    class AboutAction extends AbstractAction {
        AboutAction() {
            super("about");
        }

        public void actionPerformed(ActionEvent e) {
            // A modal dialog on the frame, showing the splash image and the build suffix.
            new AboutDialog(getClass().getResource("/images/xmleditor.gif"), getFrame(), true,
                    ResourceManager.getInstance(), BuildInfo.getBuildSuffix()).setVisible(true);
        }
    }

    /** Opens the style sheet of the document in the CSS editor, which can push it back. */
    class EditStyleSheetAction extends AbstractAction {
        EditStyleSheetAction() {
            super("editstylesheet");
        }

        public void actionPerformed(ActionEvent e) {
            // Ignored without a document; the shared CSS editor receives the document's style
            // sheet and parser.
            EditorDocument document = getCurrentDocument();
            if (document != null)
                ((CSSEditor) CSSEditor.getInstance()).load(document.getStyleSheet(), document.getXmlParser());
        }
    }

    /**
     * The status bar: the state on the right, messages in the middle, and the stop button that
     * cancels loading on the left.
     */
    public static class StatusBar extends StatusPanel {
        public JComponent getContainer() {
            return getContentPanel();
        }

        public JButton getProgressComponent() {
            return getStopButton();
        }

        public String getStatusText() {
            return getStatus();
        }

        public void setStatusText(String text) {
            setStatus(text);
        }

        /**
         * Messages and clear share one text field; clear passes null to empty it.
         */
        public void setMessage(String message) {
            showTextField(message);
        }

        public void clear() {
            showTextField(null);
        }
    }
}
