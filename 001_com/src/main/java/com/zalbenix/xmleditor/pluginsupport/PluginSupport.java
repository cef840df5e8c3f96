package com.zalbenix.xmleditor.pluginsupport;

import com.zalbenix.net.PluginRegistry;
import com.zalbenix.share.event.DOMDocumentEvent;
import com.zalbenix.share.event.DOMDocumentListener;
import com.zalbenix.share.event.SelectionEvent;
import com.zalbenix.share.event.SelectionListener;
import com.zalbenix.share.event.XMLElementChange;
import com.zalbenix.share.event.XtendedMultipleEvent;
import com.zalbenix.share.plugin.XMLPane;
import com.zalbenix.share.scripting.ScriptingSupport;
import com.zalbenix.share.text.XMLDocumentFilter;
import com.zalbenix.share.url.DialogFactory;
import com.zalbenix.share.url.FileInfo;
import com.zalbenix.share.url.OutputSource;
import com.zalbenix.share.url.URLPlugin;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.text.XmlEditorModel;
import com.zalbenix.text.XmlElement;
import com.zalbenix.text.EditorSettings;
import com.zalbenix.text.FilterBypassDispatcher;
import com.zalbenix.text.EditorDocument;
import com.zalbenix.text.dom.DocumentImpl2;
import com.zalbenix.text.event.SelectionListener2;
import com.zalbenix.text.event.MultipleEventListener;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.Attribute;
import com.zalbenix.xml.entityresolvers.EntityBroker;
import com.zalbenix.xmleditor.event.PositionEvent;
import com.zalbenix.xmleditor.event.PositionListener;
import com.zalbenix.xmleditor.event.TypedIntEvent;
import com.zalbenix.xmleditor.model.PlugInLoadRequest;
import com.zalbenix.xmleditor.model.DocumentContextException;
import com.zalbenix.xmleditor.model.DocumentContexts;
import com.zalbenix.xmleditor.model.EditorDocument2;
import com.zalbenix.xmleditor.model.TextEditorComponent;
import com.zalbenix.xmleditor.plugin.DOMPlugInDocument;
import com.zalbenix.xmleditor.plugin.FeatureManager;
import com.zalbenix.xmleditor.plugin.LoadingListener;
import com.zalbenix.xmleditor.plugin.PlugInDocument;
import com.zalbenix.xmleditor.plugin.StreamBasedPlugInDocument;
import com.zalbenix.xmleditor.plugin.XMLEditor;
import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;
import com.zalbenix.xmleditor.utils.ResourceManager;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This class provides support for external plug-ins. Provides an easier interface for them
 * to access the inner implementations and models of XMLEditor
 */
public class PluginSupport implements XMLEditor{

  protected FeatureManager featureManager;
  /**
   * Set once by install and shared by all instances; instance methods that use it need install to
   * have run.
   */
  static protected com.zalbenix.xmleditor.XMLEditor editor;

  /**
   * Maps a context id, as an Integer, to its EditorPaneAdapter. All access to the map synchronizes
   * on it.
   */
  static protected Hashtable xmlpanes = new Hashtable();
  /**
   * Holds listeners as flat pairs: a Class marker at an even index, then the listener at the next
   * index. Fire and remove rely on this pairing and step by 2 from size - 2. The Vector is static,
   * so every plug-in's listeners get every event, whichever PluginSupport registered them.
   */
  static protected Vector listeners = new Vector();

  /**
   * Per instance, keyed by the item itself, so deinstall and reinstall touch only this plug-in's
   * items.
   */
  protected Hashtable menuItems = new Hashtable();
  static protected XMLDocumentFilter pluginXMLDocumentFilter;

  ScriptingSupportAdapter scriptingSupport;

  /**
   * Adds the support provided by this class to the passed editor. Also listens to document activations, etc,
   * in order to keep the XMLPane adapters within this PluginSupport up-to-date to the current visual state of the editor.
   * @param ed the {@link com.zalbenix.xmleditor.XMLEditor} for which the XMLPane instances should be managed
   */
  public static void install(com.zalbenix.xmleditor.XMLEditor ed) {
    editor = ed;
    DocumentContexts.addContextListener(new com.zalbenix.xmleditor.event.IntEventListener() {
      public void typedEventOccurred(TypedIntEvent e) {
        int id = e.getValue();
        if(id != -1) {
          // A closed context loses its cached adapter. -1 carries no id.
          synchronized(xmlpanes) {
            xmlpanes.remove(new Integer(id));
          }
        }
      }
    });
    final CaretListener caret = new CaretListener() {
      public void caretUpdate(CaretEvent e) { fireSelectionEvent(new MySelectionEvent(1)); }
    };
    final SelectionListener2 selection = new SelectionListener2() {
      public void selectionChanged(com.zalbenix.text.event.SelectionEvent2 e) { fireSelectionEvent(new MySelectionEvent(2)); }
    };
    final MultipleEventListener multiple = new MultipleEventListener() {
      public void multipleChanged(XtendedMultipleEvent e) {
        Element[] r = e.getRoots();
        // Documents whose change carries no roots raise no DOM event.
        if(r != null && r.length > 0)
          fireDOMDocumentEvent(new MyDOMDocEvent(e));
      }
    };
    DocumentContexts.addEditListener(new PositionListener() {
      // Copies the shared instances into fields so that add and remove on the models see the very
      // same objects.
      private final CaretListener caretListener = caret;
      private final SelectionListener2 selectionListener = selection;
      private final MultipleEventListener multipleListener = multiple;
      // X is the context being left and Y is the context being entered; -1 on either side means no
      // such context. The listeners are detached from the old model before being attached to the
      // new one, so each model carries them only while it is active.
      public void positionChanged(PositionEvent e) {
        if(e.getXPosition() != -1) {
          TextEditorComponent old = editorModelForId(e.getXPosition());
          if(old != null) {
            old.removeCaretListener(caretListener);
            old.removeTextListener(selectionListener);
            if(old.getXmlDocument() != null)
              old.getXmlDocument().removeEditListener(multipleListener);
          }
          synchronized(xmlpanes) {
            // Drops the cached adapter of the context being left, so a new adapter is built the
            // next time that id is asked for.
            xmlpanes.remove(new Integer(e.getXPosition()));
          }
        }
        int newId = e.getYPosition();
        if(newId != -1) {
          TextEditorComponent nw = editorModelForId(newId);
          if(nw != null) {
            try {
              EditorSettings es = DocumentContexts.getDocument(newId);
              if(es instanceof PlugInLoadRequest) {
                PlugInLoadRequest rq = (PlugInLoadRequest)es;
                // The loading listener is called at most once per request. Clearing it keeps later
                // activations of the same document from firing it again.
                if(!rq.isListenerCleared()) {
                  rq.getListener().loadingFinished(xmlPaneById(newId));
                  rq.clearListener();
                }
              }
            }
            catch(Exception ex) {
              // A failing loading listener is only printed, so the caret, text and edit listeners
              // below are still attached.
              ex.printStackTrace();
            }
            nw.addCaretListener(caretListener);
            nw.addTextListener(selectionListener);
            if(nw.getXmlDocument() != null) {
              nw.getXmlDocument().addEditListener(multipleListener);
              // The plug-in filter is wrapped per activation with the pane it belongs to. A filter
              // set with setDocumentFilter reaches a document only the next time that document is
              // activated.
              if(pluginXMLDocumentFilter != null) {
                PluginXMLDocumentFilter fil = new PluginXMLDocumentFilter(pluginXMLDocumentFilter, getXMLPaneInternal(nw));
                nw.getXmlDocument().setFilterBypass(fil);
              }
            }
          }
        }
        // Type 3 marks a change of active document. Type 1 comes from the caret and type 2 from
        // the text selection.
        fireSelectionEvent(new MySelectionEvent(3));
      }
    });
  }

  static public void notifyPlugin(XMLEditorPlugIn plugin, int what) {
    try {
      plugin.notify(currentXMLPane(), what);
    } catch(Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Finds the adapter whose model is this very component. If none is cached, it builds one under
   * the id found for its view and replaces any adapter already kept under that id.
   */
  static public XMLPane getXMLPaneInternal(TextEditorComponent ta) {
    if(ta == null)
      return null;
    synchronized(xmlpanes) {
      Enumeration en = xmlpanes.elements();
      while(en.hasMoreElements()) {
        EditorPaneAdapter epa = (EditorPaneAdapter)en.nextElement();
        if(epa.model == ta)
          return epa;
      }
    }
    int id = DocumentContexts.findIdByDocument(ta.getEditorView());
    Integer key = new Integer(id);
    EditorPaneAdapter epa = new EditorPaneAdapter(ta, id);
    xmlpanes.put(key, epa);
    return epa;
  }

  private static XMLPane currentXMLPane() {
    return xmlPaneOrCreate(DocumentContexts.getSelectedId());
  }

  /**
   * Returns null for -1 and for ids the contexts reject. A failed lookup is not cached, so it is
   * tried again next time.
   */
  private static XMLPane xmlPaneOrCreate(int what) {
    synchronized(xmlpanes) {
      if(what != -1) {
        Integer key = new Integer(what);
        if(xmlpanes.containsKey(key))
          return (XMLPane)xmlpanes.get(key);
        else {
          try {
            EditorPaneAdapter epa = new EditorPaneAdapter(DocumentContexts.getEditingPane(what), what);
            xmlpanes.put(key, epa);
            return epa;
          } catch(DocumentContextException dce) {
            return null;
          }
        }
      }
      return null;
    }
  }

  private static TextEditorComponent editorModel(int what) {
    try {
      return DocumentContexts.getEditingPane(what);
    } catch(DocumentContextException dce) {
      // The exception is printed and null returned; callers check for null.
      dce.printStackTrace();
      return null;
    }
  }


  /**
   * Create an instance to be passed to a plug-in
   * @param fm FeatureManager instance of the plug-in
   */
  public PluginSupport(FeatureManager fm) {
    // One instance is made per plug-in; the pane cache and listener list are static and shared
    // across instances.
    this.featureManager = fm;
  }

  /**
   * Obtain the parent frame of the editor
   * @return the parent frame (may be passed to file choosers etc. for dialogs)
   */
  public Frame getFrame() { return editor.getFrame(); }

  /**
   * An entry is null for any context id whose pane could not be built.
   */
  public Enumeration getXMLPanes() {
    Vector v = new Vector();
    Enumeration en = DocumentContexts.getContextIds();
    while(en.hasMoreElements())
      v.addElement(xmlPaneOrCreate(((Integer)en.nextElement()).intValue()));
    return v.elements();
  }

  public void switchToXMLPane(XMLPane p) {
    synchronized(xmlpanes) {
      // Only adapters still held in the cache can be switched to; any other pane is ignored
      // without notice.
      if(xmlpanes.contains(p) && p instanceof EditorPaneAdapter) {
        EditorPaneAdapter epa = (EditorPaneAdapter)p;
        com.zalbenix.xmleditor.XMLEditor.getInstance().getCurrentEditorPanel().selectPanel(epa.getID());
      }
    }
  }

  /**
   * Obtain the XMLPane associated with the current document
   * @return the XMLPane associated with the current doc
   */
  public XMLPane getCurrentXMLPane() {
    return currentXMLPane();
  }

  /**
   * Add a DOMDocumentListener to this plug-in. Release it with
   * removeDOMDocumentListener when you release a document
   * @param dl the DOMDocumentListener to be added
   */
  public void addDOMDocumentListener(DOMDocumentListener dl) {
    // The marker is added first so the listener sits at the odd index after it.
    listeners.addElement(DOMDocumentListener.class);
    listeners.addElement(dl);
  }

  /**
   * Remove a DOMDocumentListener from this plug-in
   * @param dl the DOMDocumentListener to be removed
   */
  public void removeDOMDocumentListener(DOMDocumentListener dl) {
    // Walks the pairs backwards from the last marker so that removing a pair never shifts a pair
    // not yet checked. The loop does not stop at the first match, so a listener added twice is
    // removed twice.
    for( int i = listeners.size() -2; i >= 0;  i -= 2) {
      if(listeners.elementAt(i) == DOMDocumentListener.class
          && listeners.elementAt(i + 1) == dl) {
        listeners.removeElementAt(i);
        listeners.removeElementAt(i);
      }
    }
  }

  /**
   * Add a SelectionListener to this plug-in.
   * Release it with removeSelectionListener when you release a document
   * @param sl the SelectionListener to be added
   */
  public void addSelectionListener(SelectionListener sl) {
    listeners.addElement(SelectionListener.class);
    listeners.addElement(sl);
  }

  /**
   * Remove a SelectionListener from this plug-in
   * @param sl the SelectionListener to be removed
   */
  public void removeSelectionListener(SelectionListener sl) {
    for( int i = listeners.size() -2; i >= 0;  i -= 2) {
      if(listeners.elementAt(i) == SelectionListener.class
          && listeners.elementAt(i + 1) == sl) {
        listeners.removeElementAt(i);
        listeners.removeElementAt(i);
      }
    }
  }

  /**
   * Fire a SelectionEvent to all listeners
   * @param e the SelectionEvent to be fired
   */
  static protected void fireSelectionEvent(SelectionEvent e) {
    // Listeners are called in reverse order of registration. A listener that throws stops delivery
    // to the rest.
    for( int i = listeners.size() -2; i >= 0;  i -= 2) {
      if(listeners.elementAt(i) == SelectionListener.class) {
        ((SelectionListener)listeners.elementAt(i + 1)).selectionUpdated(e);
      }
    }
  }

  /**
   * Fire a DOMDocumentEvent to all listeners
   * @param e the DOMDocumentEvent to be fired
   */
  static protected void fireDOMDocumentEvent(DOMDocumentEvent e) {
    for( int i = listeners.size() -2; i >= 0;  i -= 2) {
      if(listeners.elementAt(i) == DOMDocumentListener.class) {
        ((DOMDocumentListener)listeners.elementAt(i + 1)).DOMEventHappened(e);
      }
    }
  }

  /**
   * Obtain the FeatureManager that is associated with this plug-in
   * @return The FeatureManager associated with this plug-in
   */
  public FeatureManager getFeatureManager() {
    return featureManager;
  }

  /**
   * Load a StreamBasedPlugInDocument in the editor
   * @param doc the StreamBasedPlugInDocument to be opened by the editor
   */
  public void openDocument(StreamBasedPlugInDocument doc) {
    editor.openDocument(doc);
  }

  public void saveDocument(PlugInDocument doc) {
    editor.saveDocument(doc);
  }

  public void commitDocument(PlugInDocument doc) {
    editor.commitDocument(doc);
  }

  public void openDocument(DOMPlugInDocument doc) {
    editor.openDocument(doc);
  }

  public void newDocument(PlugInDocument doc) {
    editor.newDocument(doc);
  }

  public PlugInDocument getDocument() {
    return editor.getDocument();
  }

  public DOMPlugInDocument getDOMDocument() {
    return editor.getDOMDocument();
  }

  public void notify(PlugInDocument doc, int value) {
    editor.notify(doc, value);
  }

  /**
   * Add a JButton item to the tool bar
   * @param item The JButton to be added to the tool bar
   */
  public void addToolBarItem(JButton item) {
    editor.getMenuManager().addToolBarButton(item);
  }

  /**
   * Removed a JButton from the tool bar
   * @param item The JButton to be removed
   */
  public void removeToolBarItem(JButton item) {
    editor.getMenuManager().removeToolBarButton(item);
  }

  /**
   * Add a tool bar to the current editor view
   * @param bar The JToolBar to be added to the view
   */
  public void addToolBar(JToolBar bar) {
    editor.getMenuManager().addToolBar(bar);
  }

  /**
   * Removed the specified JToolBar from the current editor view
   * @param bar The JToolBar to be removed
   */
  public void removeToolBar(JToolBar bar) {
    editor.getMenuManager().removeToolBar(bar);
  }

  /**
   * Add a JMenuItem to the menu.
   * @param item The JMenuItem to be added
   * @param dividerPosition 0 or 1; other values are ignored
   */
  public void addMenuItem(JMenuItem item, int dividerPosition) {
    // Only divider positions 0 and 1 are recorded and added; any other value does nothing.
    // Re-adding the same item replaces its stored position.
    if(dividerPosition == 0 || dividerPosition == 1) {
      menuItems.put(item, new MenuItemData(item, dividerPosition));
      editor.getMenuManager().addMenuItem(item, dividerPosition);
    }
  }

  /**
   * Remove a JMenuItem from the menu.
   * @param item The JMenuItem to be removed
   */
  public void removeMenuItem(JMenuItem item) {
    menuItems.remove(item);
    editor.getMenuManager().removeMenuItem(item);
  }

  /**
   * Add a JMenuItem to the plug-in context menu
   * @param item The JMenuItem to be added
   */
  public void addPluginPopupItem(JMenuItem item) {
    editor.getMenuManager().registerPluginMenuItem(item);
  }

  /**
   * Remove a menu item from the plug-in context menu
   * @param item The JMenuItem to be removed
   */
  public void removePluginPopupItem(JMenuItem item) {
    editor.getMenuManager().unregisterPluginMenuItem(item);
  }

  /**
   * Register an URLPlugin instance with the editor IO layer for handling
   * special URI schemes
   * @param plugin the URLPlugin instance to be registered
   */
  public void addURLPlugin(URLPlugin plugin) {
    PluginRegistry.register(plugin);
  }

  /**
   * Unregister an URLPlugin instance with the editor IO layer for handling
   * special URI schemes
   * @param plugin the URLPlugin instance to be removed
   */
  public void removeURLPlugin(URLPlugin plugin) {
    PluginRegistry.unregister(plugin);
  }

  /**
   * Returns a PropertiesSource object that represents the properties file named by the resourceName passed
   * @param resourceName the file path of the properties source
   * @return A properties source object which represents the resource named by resourceName
   */
  public PropertiesSource getProperties(String resourceName) {
    return new PlugInPropertiesFile(resourceName);
  }

  /**
   * Returns a PropertiesSource object that represents the properties read from the InputStream passed
   * @param in the stream of the properties
   * @return A properties source object which represents the resource properties expressed by the InputStream
   */
  public PropertiesSource getProperties(InputStream in) {
    return new PlugInPropertiesFile(in);
  }

  /**
   * Returns a ResourceSource object that represents the resource named by the resourceName and the locale passed
   * @param caller the plug-in whose class loader loads the resource
   * @param resourceName the name of the resource to load
   * @param loc the Locale of the resource to load
   * @param properties the implementation properties of the resourceName
   * @return A ResourceSource object representing the properties and implementation properties of the resource passed
   */
  public ResourcesSource getResources(XMLEditorPlugIn caller, String resourceName, Locale loc, PropertiesSource properties) {
    return new BundleResourcesSource(resourceName, loc, properties, caller.getClass().getClassLoader());
  }

  /**
   * Adds the plug-in's configuration to the configurable plug-ins managed by the PlugInManager of the editor
   * @param plugin the plug-in to be registered
   * @param configuration the configuration properties
   * @param ps the properties source
   * @param rs the resources source
   */
  public void registerConfiguration (XMLEditorPlugIn plugin, Properties configuration, PropertiesSource ps, ResourcesSource rs) {
    editor.getPlugInManager().addPluginConf(plugin, configuration, ps, rs);
  }

  /**
   * Remove the configuration support of that XMLEditorPlugIn
   * @param plugin the XMLEditorPlugIn to deprived of configuration support
   */
  public void unregisterConfiguration (XMLEditorPlugIn plugin) {
    editor.getPlugInManager().removePluginConf(plugin);
  }

/**
   * Removes the menu items added by this plug-in from the menu
   */
  public void deinstall() {
    Enumeration items = menuItems.elements();
    while(items.hasMoreElements()) {
      MenuItemData itemdata = (MenuItemData)items.nextElement();
      // Only items added through this instance are removed. The record is kept for reinstall.
      editor.getMenuManager().removeMenuItem(itemdata.item);
    }
  }

  /**
   * Adds the menu items of this plug-in to the menu again
   */
  public void reinstall() {
    Enumeration items = menuItems.elements();
    while(items.hasMoreElements()) {
      MenuItemData itemdata = (MenuItemData)items.nextElement();
      // Re-adds each recorded item with the divider position it was added with.
      editor.getMenuManager().addMenuItem(itemdata.item, itemdata.mode);
    }
  }

  /**
   * Report an error to the user in a dialog
   * @param message The text to show to the user
   * @param t The exception whose stack trace is shown, may be null
   */
  public void reportError(String message, Throwable t) {
    String title = ResourceManager.getResourceString("plugin.user.error");
    // A null message is replaced by the dialog title.
    if(message == null)
      message = title;
    Object comp = null;
    // With a throwable, the dialog shows the message above a ten-row scrolling stack trace;
    // without one, it shows the plain message.
    if(t != null) {
      JPanel p = new JPanel();
      p.setLayout(new BorderLayout());
      p.add(new JLabel(message), BorderLayout.NORTH);
      StringWriter sw = new StringWriter();
      t.printStackTrace(new PrintWriter(sw));
      String s = sw.toString();
      JTextArea area = new JTextArea(s);
      area.setRows(10);
      JScrollPane sp = new JScrollPane(area, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      p.add(sp, BorderLayout.CENTER);
      comp = p;
    } else
      comp = message;
    JOptionPane.showMessageDialog(editor.getFrame(), comp, title, JOptionPane.ERROR_MESSAGE);
  }

/**
   * Bind an ActionListener to an specific key on the content pane of the XMLEditor so when the
   * specific key occures the listener is fired
   * @param listener the ActionListener to be notify of keystrokes in the key passed within the editor view
   * @param name the name of the ActionListener
   * @param keyStroke the keyStroke that fires the listener
   */
  public void registerAction(ActionListener listener, String name, KeyStroke keyStroke) {
    ((JComponent)editor.getContentPane()).registerKeyboardAction(listener, name, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
  }

  /**
   * Unbind an ActionListener from an specific key on the content pane of the XMLEditor
   * @param listener the ActionListener to be notify of keystrokes in the key passed within the editor view
   * @param name the name of the ActionListener
   * @param keyStroke the keyStroke that fires the listener
   */
  public void unregisterAction(ActionListener listener, String name, KeyStroke keyStroke) {
    ((JComponent)editor.getContentPane()).unregisterKeyboardAction(keyStroke);
  }

  public FileInfo makeFileInfo(String publicId, String systemId, String method) {
    return new com.zalbenix.chooser.HistoryInfo(systemId, publicId, method);
  }

  public FileInfo makeFileInfo(String publicId, String systemId) {
    return new com.zalbenix.chooser.HistoryInfo(publicId, systemId);
  }

  public void loadDocument(XMLEditorPlugIn plugIn, LoadingListener listener, FileInfo info, FileInfo def) {
    // The FileInfo arguments are cast to HistoryInfo, so they must come from makeFileInfo or
    // another HistoryInfo source; other implementations throw ClassCastException.
    editor.openDocumentFromPlugin(plugIn, listener, (com.zalbenix.chooser.HistoryInfo)info, (com.zalbenix.chooser.HistoryInfo)def);
  }

  public void loadDocument(XMLEditorPlugIn plugIn, LoadingListener listener, Document document, FileInfo dtd, FileInfo schema, FileInfo schemaLocation) {
    editor.openDocumentFromPlugin(plugIn, listener, document, (com.zalbenix.chooser.HistoryInfo)dtd, (com.zalbenix.chooser.HistoryInfo)schema, (com.zalbenix.chooser.HistoryInfo)schemaLocation);
  }

  public void createDocument(XMLEditorPlugIn plugIn, LoadingListener listener, FileInfo systemId, FileInfo publicId, FileInfo def, String content) {
    editor.newDocumentFromPlugin(plugIn, listener, (com.zalbenix.chooser.HistoryInfo)systemId, (com.zalbenix.chooser.HistoryInfo)publicId, (com.zalbenix.chooser.HistoryInfo)def, content);
  }

  public void saveDocument(XMLPane xp) {
    // The pane must be an EditorPaneAdapter, as obtained from this class; the same holds for
    // commit, close and notify.
    editor.saveDocumentFromPlugin(((EditorPaneAdapter)xp).getXMLDocument().getViewState());
  }

  public void commitDocument(XMLPane xp) {
    editor.commitDocumentFromPlugin(((EditorPaneAdapter)xp).getXMLDocument().getViewState());
  }

  public void closeDocument(XMLPane xp) {
    editor.closeDoc(DocumentContexts.findIdByEditor(((EditorPaneAdapter)xp).getXMLDocument()));
  }

  public XMLPane getXMLPaneForDocument(Document domdoc) {
    // The document must be a DocumentImpl2, since its editor content is used to find the context.
    return xmlPaneOrCreate(DocumentContexts.findIdByEditor(((DocumentImpl2)domdoc).getContent()));
  }

  public void notify(XMLPane xp, int value) {
    editor.notify(((EditorPaneAdapter)xp).getXMLDocument(), value);
  }

  /**
   * Changes the current Look And Feel dynamically for the entire UI user interface
   * of the XMLEditor.
   * @param laf the LookAndFeel to be installed
   */
  public void setLookAndFeel(LookAndFeel laf) throws UnsupportedLookAndFeelException {
    // Order matters: the plug-in manager is told first, then the editor runs its before and after
    // hooks around the switch. If UIManager throws, the exception propagates and afterLAFAction
    // does not run.
    editor.getPlugInManager().pluginOverridesLAF();
    editor.beforeLAFAction();
    UIManager.setLookAndFeel(laf);
    editor.afterLAFAction();
  }

  public ScriptingSupport getScriptingSupport() {
    // Created on first request and kept for this instance.
    if(scriptingSupport == null)
      scriptingSupport = new ScriptingSupportAdapter(com.zalbenix.xmleditor.XMLEditor.getInstance().getScriptingManager());
    return scriptingSupport;
  }

  public DialogFactory getDialogFactory() {
    return PluginFileDialogs.getInstance();
  }

  public OutputStream getIniOutputStream(String resource) {
    // The resource name is appended to the settings directory string as is, with no separator
    // added. Any failure yields null; the caller closes the stream.
    String path = FileUtils.getSettingsDirectory("morphon");
    String full_path = path + resource;
    File file = new File(full_path);
    try {
      return new FileOutputStream(file);
    } catch(Exception e) {
      System.err.println("Exception in getIniOutputStream "+e);
    }
    return null;
  }

  public InputStream getIniInputStream(String resource) {
    String path = FileUtils.getSettingsDirectory("morphon");
    String full_path = path + resource;
    File file = new File(full_path);
    // A missing or unreadable file yields null without an attempt to open it.
    if(!file.exists() || !file.canRead())
      return null;
    else
      try {
        return new FileInputStream(file);
      } catch(Exception e) {
        System.err.println("Exception in getIniInputStream "+e);
      }
    return null;
  }

  public InputStream getInputStream(FileInfo fa) {
    try {
      EntityBroker eb = com.zalbenix.xmleditor.XMLEditor.getInstance().getLoader().createEntityResolver();
      // A FileInfo that is not a HistoryInfo is copied into one from its public and system ids,
      // method and category.
      com.zalbenix.xml.entityresolvers.DelegatingInputSource is = eb.resolveInput(fa instanceof com.zalbenix.chooser.HistoryInfo ? (com.zalbenix.chooser.HistoryInfo)fa :
        new com.zalbenix.chooser.HistoryInfo(fa.getPublicID(), fa.getSystemID(), fa.getMethod(), fa.getCategory()));
      if(is == null)
        return null;
      return is.getByteStream();
    } catch(Exception e) {
      System.err.println("Exception in getInputStream "+e);
    }
    return null;
  }

  public OutputStream getOutputStream(FileInfo fa) {
    try {
      EntityBroker eb = com.zalbenix.xmleditor.XMLEditor.getInstance().getLoader().createEntityResolver();
      UniqueId uid = eb.resolveID(fa.getPublicID(), fa.getSystemID());
      // When no id is known for this public and system id pair, a fresh one is registered first so
      // the entity can be saved.
      if(uid == null) {
        uid = new UniqueId();
        eb.setEntityInfo(uid, fa.getPublicID(), fa.getSystemID(), fa.getMethod());
      }
      OutputSource os = eb.saveEntity(uid);
      if(os == null)
        return null;
      return os.getOutputStream();
    } catch(Exception e) {
      System.err.println("Exception in getOutputStream "+e);
    }
    return null;
  }

  public void showPreferenceFrame(String caller) {
    com.zalbenix.xmleditor.configuration.ConfigurationLauncher.showConfiguration(caller);
  }

  public void setDocumentFilter(XMLDocumentFilter filter) {
    // The filter is static and therefore shared by all plug-ins; the last call wins.
    pluginXMLDocumentFilter = filter;
  }

  static public class PluginXMLDocumentFilter extends FilterBypassDispatcher {
    XMLDocumentFilter filter;
    XMLFilterBypass last;
    PluginXMLFilterBypass  lastTwin;
    XMLPane xmlPane;
    public PluginXMLDocumentFilter(XMLDocumentFilter filter, XMLPane xmlPane) {
      this.filter = filter;
      this.xmlPane = xmlPane;
    }
    /**
     * Keeps one wrapper for the most recently seen bypass, compared by identity. A new wrapper is
     * built only when a different bypass arrives.
     */
    protected PluginXMLFilterBypass bypassFor(XMLFilterBypass fb) {
      if(last != fb) {
        last = fb;
        lastTwin = new PluginXMLFilterBypass(fb, xmlPane);
      }
      return lastTwin;
    }
    public void removeText(XMLFilterBypass fb, int offset, int length) throws BadLocationException {
      filter.remove(bypassFor(fb), offset, length);
    }
    public void insertText(XMLFilterBypass fb, int offset, String text) throws BadLocationException {
      filter.insertString(bypassFor(fb), offset, text);
    }
    public void replaceText(XMLFilterBypass fb, int offset, int length, String text) throws BadLocationException {
      filter.replace(bypassFor(fb), offset, length, text);
    }
    public void insertNode(XMLFilterBypass fb, XmlEditorModel model, Attribute xmlAttribute) {
      EditorDocument doc = fb.getDocument();
      String[] nsname = null;
      // For grammar type 1 the namespace and name come straight from the attribute; otherwise the
      // document resolves them into a three-slot array, of which only the first two are used.
      if(doc.getXmlParser().getGrammarType() == 1)
        nsname = new String[] { xmlAttribute.getNamespace(), xmlAttribute.getName() };
      else
        nsname = doc.getAttributeNamesFor((XmlElement)model, xmlAttribute, new String[3]);
      filter.setXMLAttribute(bypassFor(fb), (org.w3c.dom.Element)model.getDomNode(), nsname[0], nsname[1], xmlAttribute.getValue());
    }
    public void setAttribute(XMLFilterBypass fb, XmlEditorModel model, String namespaceURI, String localName) {
      // This callback reaches the plug-in filter as an attribute removal.
      filter.removeXMLAttribute(bypassFor(fb), (org.w3c.dom.Element)model.getDomNode(), namespaceURI, localName);
    }
  }

  static public class PluginXMLFilterBypass implements com.zalbenix.share.text.XMLFilterBypass {
    FilterBypassDispatcher.XMLFilterBypass bypass;
    XMLPane xmlPane;
    PluginXMLFilterBypass(FilterBypassDispatcher.XMLFilterBypass bypass, XMLPane xmlPane) {
      this.bypass = bypass;
      this.xmlPane = xmlPane;
    }
    public void insertString(int offset, String text) throws BadLocationException {
      bypass.insertText(offset, text);
    }
    public void remove(int offset, int length) throws BadLocationException {
      bypass.removeText(offset, length);
    }
    public void replace(int offset, int length, String text) throws BadLocationException {
      bypass.replaceText(offset, length, text);
    }
    public void setXMLAttribute(org.w3c.dom.Element node, String namespaceURI, String localName, String value) {
      XmlElement xmle = unwrap(((EditorDocument2)bypass.getDocument()), node);
      // Acts only on nodes that map to an editor element whose getLineNumber() is 1 or 3; any
      // other node is ignored without notice.
      if(xmle != null && (xmle.getLineNumber() == 1 || xmle.getLineNumber() == 3)) {
        Attribute attr = bypass.getDocument().createNodeWithAttributes((XmlEditorModel)xmle, namespaceURI, localName, null, value, true);
        bypass.insertNode((XmlEditorModel)xmle, attr);
      }
    }
    public void removeXMLAttribute(org.w3c.dom.Element node, String namespaceURI, String localName) {
      XmlElement xmle = unwrap(((EditorDocument2)bypass.getDocument()), node);
      if(xmle != null && (xmle.getLineNumber() == 1 || xmle.getLineNumber() == 3))
        bypass.setAttribute((XmlEditorModel)xmle, namespaceURI, localName);
    }
    public XMLPane getXMLPane() {
      return xmlPane;
    }
  }

  /**
   * Callers treat a null result as a node with no editor element.
   */
  static protected XmlElement unwrap(EditorDocument2 doc, Node node) {
    return doc.getWrapperFactory().toNativeNode(node);
  }

  static class MenuItemData {
    public JMenuItem item;
    /**
     * Holds the divider position passed to addMenuItem.
     */
    public int mode;
    MenuItemData(JMenuItem item, int mode) {
      this.item = item;
      this.mode = mode;
    }
  }

  private static class MySelectionEvent implements SelectionEvent {
    int type;
    XMLPane xmlp;
    MySelectionEvent(int type) {
      this.type = type;
      // The pane is captured when the event is built, not when a listener reads it.
      xmlp = currentPane();
    }
    public int getChangeType() { return type; }
    public XMLPane getXMLPane() { return xmlp; }
  }


  static XMLPane currentPane() { return currentXMLPane(); }

  static TextEditorComponent editorModelForId(int id) {
    return editorModel(id);
  }

  static XMLPane xmlPaneById(int id) {
    return xmlPaneOrCreate(id);
  }

  private static class MyDOMDocEvent implements DOMDocumentEvent {
    XtendedMultipleEvent xme;
    MyDOMDocEvent(XtendedMultipleEvent xme) {
      this.xme = xme;
    }
    public Node[] getChangedNodes() { return getRoots(); }
    private Node[] toNodes(Element[] ars) {
      if(ars == null)
        return null;
      Node[] d = new Node[ars.length];
      for(int i = 0; i < ars.length; i++) {
        // Every root and path element must be an XmlElement, or the cast throws.
        d[i] = ((XmlElement)ars[i]).getDomNode();
      }
      return d;
    }
    private XmlElement resolveElement(Node node) {
      // The DOM mapping is taken from the document of the first root. With no roots every node
      // query answers null or false.
      Element[] rs = xme.getRoots();
      if(rs == null || rs.length == 0)
        return null;
      EditorDocument2 doc = (EditorDocument2)rs[0].getDocument();
      return doc.getWrapperFactory().toNativeNode(node);
    }
    public XMLElementChange[] getChanges(Node node) {
      XmlElement xme = resolveElement(node);
      if(xme == null)
        return null;
      return this.xme.getChanges(xme);
    }
    public boolean hasChangedAttributes(Node node) {
      XmlElement xme = resolveElement(node);
      if(xme == null)
        return false;
      return this.xme.hasChangedAttributes(xme);
    }
    public boolean hasChangedContent(Node node) {
      XmlElement xme = resolveElement(node);
      if(xme == null)
        return false;
      return this.xme.hasChangedContent(xme);
    }
    public Node[] getPaths(Node node) {
      XmlElement xme = resolveElement(node);
      if(xme == null)
        return null;
      return toNodes(this.xme.getPaths(xme));
    }
    public Node[] getRoots() { return toNodes(xme.getRoots()); }
  }

}
