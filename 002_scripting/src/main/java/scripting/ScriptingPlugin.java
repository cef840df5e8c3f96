/*
 * Connects scripting to the XML editor: install sets up properties, resources, a script file
 * category, a menu, a toolbar, a ScriptingManager and a ScriptingDialog whose output handler
 * receives the manager's output. The menu and toolbar contents are rebuilt from loaded scripting
 * items during install and again whenever the "scripting.items" property changes, because the
 * plugin listens to its own properties source. localeChanged refreshes labels from resources, and
 * deinstall removes the menu and toolbar, saves the properties and stops listening. Every other
 * method uses fields that install sets, so install must run first.
 */
package scripting;

import com.zalbenix.share.url.DialogFactory;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;
import com.zalbenix.xmleditor.plugin.PlugInDocument;
import com.zalbenix.xmleditor.plugin.XMLEditor;
import com.zalbenix.xmleditor.plugin.XMLEditorPlugIn;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

import org.w3c.dom.Node;

public class ScriptingPlugin extends XMLEditorPlugIn implements PropertyChangeListener {
  public final static String INI_FILE = "ScriptingPlugin.ini" ;
  public final static String ITEMS_FILE = "ScriptingItems.xml" ;
  public final static String SCRIPT_CATAGORY = "SCRIPT";

  /**
   * Name of the property whose change makes propertyChange rebuild the menu and toolbar.
   */
  static final String propertykey = "scripting.items";
  
  static final String MENU_LABEL = "menu.label";
  static final String ABOUT_LABEL = "about.label";
  static final String ABOUT_TEXT = "about.text";
  static final String ABOUT_TITLE = "about.title";
  static final String TOOLBAR_LABEL = "toolbar.label";
  static final String PLUGIN_ABOUT = "plugin.about";
  static final String PLUGIN_USAGE = "plugin.usage";
  static final String PLUGIN_NAME = "plugin.name";
  static final String SCRIPTDIALOG_MENU = "scriptingdialog.menu";
  static final String SCRIPTDIALOG_TITLE = "scriptingdialog.title";
    
  protected XMLEditor        editor ;
  private PropertiesSource propertiesSource ; 
  private ResourcesSource resourcesSource ;
  private Properties uiProps ;
  private ScriptingManager scriptingManager;
  private ScriptingDialog scriptingDialog;

  private JLabel toolbarLabel;

  private Vector actions = new Vector();
  private JMenu menu;
  private JMenuItem dialogItem;
  private JMenuItem aboutItem;
  
  private JToolBar toolbar;
  private Node currentNode ;
  
  /**
   * Resolves the path on the classpath and returns null when no resource is found.
   */
  protected static ImageIcon getIcon(String pathInJar) {
    URL url = ScriptingPlugin.class.getResource(pathInJar);
    return url != null ? new ImageIcon(url) : null;
  }
    
  /**
   * Looks up a localized string; usable only after install has set resourcesSource.
   */
  private String res(String key) {
    return resourcesSource.getResourceAsString(key);
  }
  
  /**
  * Install the plugin object and create the menu entries
  */
  public void install(XMLEditor editor) {
    this.editor = editor ;
    // Registers this instance with ScriptingManager statically, before the manager instance is
    // created further down.
    ScriptingManager.setPlugin(this);

    // setup the configuration objects
    propertiesSource = editor.getProperties(INI_FILE);
    propertiesSource.addPropertyChangeListener(this);
    resourcesSource = editor.getResources(this, "ScriptingPlugin",Locale.ENGLISH,propertiesSource);
    uiProps = new Properties();
    try {
      // Any failure to read this classpath file leaves uiProps null, and that null is what
      // registerConfiguration receives.
      InputStream in = getClass().getResource("/ScriptingUIProperties.ini").openStream();
      uiProps.load(in);
      in.close();
    } catch (Exception ex) {
      uiProps = null;
    }
    editor.registerConfiguration(this, uiProps, propertiesSource, resourcesSource);

    // register the file catagory
    editor.getDialogFactory().registerFileInfoType(SCRIPT_CATAGORY,
        "history.info.script",
	      "history.info.script.description",
  	    new FileFilter[] {
	          DialogFactory.createFileFilter("JavaScript files", new String[] {"js"}),
	          DialogFactory.createFileFilter("BeanShell files", new String[] {"bsh"})
        },
        "history.info.script.icon",
        getClass().getClassLoader(), resourcesSource);

    // create UI items
    menu = new JMenu();

    // The listener reads scriptingDialog when clicked, so the dialog can be created later in this
    // method.
    dialogItem = new JMenuItem();
    ActionListener l = new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        scriptingDialog.show();
      }
    };
    dialogItem.addActionListener(l);

    aboutItem = new JMenuItem();
    l = new ActionListener() {
      public void actionPerformed(ActionEvent ev) {
        // If the image is missing, getIcon returns null and the message dialog uses its default
        // information icon.
        ImageIcon icon = getIcon("/images/script.gif");
        JOptionPane.showMessageDialog(ScriptingPlugin.this.editor.getFrame(),
            res(ABOUT_TEXT),
            res(ABOUT_TITLE),
            JOptionPane.INFORMATION_MESSAGE, icon);
      }
    };
    aboutItem.addActionListener(l);

    toolbar = new JToolBar();
    toolbar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
    toolbarLabel = new JLabel();
    toolbar.add(toolbarLabel);

    // create the scripting manager
    scriptingManager = new ScriptingManager(editor);

    // create scriptingDialog
    scriptingDialog = new ScriptingDialog(editor.getFrame(),
            resourcesSource, propertiesSource, SCRIPTDIALOG_TITLE, 
            false, scriptingManager, editor.getDialogFactory());
    // Sends the manager's output to the dialog; this needs the dialog to exist, so it follows its
    // construction.
    scriptingManager.setOutputHandler(scriptingDialog.createOutputHandler());

    // build up toolbar and menu
    setupToolbarAndMenu();

    // Sets the initial labels of the menu, items and toolbar; localeChanged does not use its
    // argument.
    localeChanged(null);
    
    rebuildUI();
  }

  public void propertyChange(PropertyChangeEvent ev) {
    if (propertykey.equals(ev.getPropertyName())) {
      setupToolbarAndMenu();
    }
  }

  /**
   * Unregisters the old items before loading and registering the current ones, then rebuilds menu
   * and toolbar from empty so repeated calls do not duplicate entries. The menu ends with the
   * dialog and about items, each after a separator, and the toolbar keeps its label first.
   */
  protected void setupToolbarAndMenu() {
    // clean up the managed items
    scriptingManager.unregisterScriptingItems();
    Vector l = ScriptingManager.loadScriptingItems();
    scriptingManager.registerScriptingItems(l);
    menu.removeAll();
    scriptingManager.addScriptingItemsToMenu(menu);
    menu.addSeparator();
    menu.add(dialogItem);
    menu.addSeparator();
    menu.add(aboutItem);
    toolbar.removeAll();
    toolbar.add(toolbarLabel);
    scriptingManager.addScriptingItemsToToolBar(toolbar);
  }
  
  /**
   * Copies an "enabled" change onto the given button and ignores other properties; the new value
   * is cast to Boolean.
   */
  private PropertyChangeListener createActionChangeListener(final AbstractButton b) {
      return new PropertyChangeListener() {
          public void propertyChange(PropertyChangeEvent e) {
              if (e.getPropertyName().equals("enabled")) {
                  Boolean enabledState = (Boolean)e.getNewValue() ;
                  b.setEnabled(enabledState) ;
              }
          }
      } ;
  }
  
  /**
  * Remove the menu entries
  */
  public void deinstall() {
    editor.removeMenuItem(menu);
    editor.removeToolBar(toolbar);
    editor.unregisterConfiguration(this);
    // Properties are saved before the listener is removed, so saving still notifies this plugin.
    propertiesSource.saveProperties();
    propertiesSource.removePropertyChangeListener(this);
  }
  
  /**
  * Returns the name of plugin
  */
  public String getName() {
    return res(PLUGIN_NAME);
  }
    
  /**
  * Update The menu entries
  */
  public void rebuildUI() {
    // Places the plugin menu at position 1 of the editor's menus.
    editor.addMenuItem(menu, 1);
    editor.addToolBar(toolbar);
  }

  /**
  * Update The menu entries
  */
  public void localeChanged(Locale oldLocale) {
    menu.setText(res(MENU_LABEL));
    dialogItem.setText(res(SCRIPTDIALOG_MENU));
    aboutItem.setText(res(ABOUT_LABEL));
    toolbarLabel.setText(res(TOOLBAR_LABEL));
  }
    
  /**
  * Notify me of changes in the XML Editor
  */
  public void notify(PlugInDocument doc,int changeCode) {
  }

  /**
  * Need to update the scriptingDialog here.
  */
  public void afterLAFAction() {
    // The dialog is refreshed here after a look-and-feel change.
    SwingUtilities.updateComponentTreeUI(scriptingDialog) ;
  }

  /**
  * get the about string for this java plugin
  */
  public String getAboutString() {
    return res(PLUGIN_ABOUT);
  }
  
  /**
  * get the usage string for this java plugin
  */
  public String getUsage() {
    return res(PLUGIN_USAGE);
  }

  /**
   * The scripting items file is read and written through the editor's ini streams, not the
   * properties source.
   */
  protected OutputStream getIniOutputStream() {
    return editor.getIniOutputStream(ITEMS_FILE);
  }
  
  protected InputStream getIniInputStream() {
    return editor.getIniInputStream(ITEMS_FILE);
  }

}
