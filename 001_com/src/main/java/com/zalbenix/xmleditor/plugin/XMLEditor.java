package com.zalbenix.xmleditor.plugin;

import com.zalbenix.share.event.DOMDocumentListener;
import com.zalbenix.share.event.SelectionListener;
import com.zalbenix.share.plugin.XMLPane;
import com.zalbenix.share.scripting.ScriptingSupport;
import com.zalbenix.share.text.XMLDocumentFilter;
import com.zalbenix.share.url.DialogFactory;
import com.zalbenix.share.url.URLPlugin;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.LookAndFeel;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * XMLEditor. Handles all loading/saving of documents.
 * This interface decribes the way plugins talk with the XMLEditor.
 *
 * The functions defined in <b>this</b> interface have the responsibility for:
 * <ul>
 * <li>Giving an inputStream of local resources to a plugin</li>
 * <li>Retrieving output streams of local resources on behalf of a plugin</li>
 * <li>Maintaining relationships upon files given</li>
 * </ul>
 *
 */
public interface XMLEditor {
	/** add menuitem to Plugin menu */
	public static final int ADD_TO_PLUGINMENU=0;
	/** add menuitem to menubar */
	public static final int ADD_TO_MENUBAR=1;
	
	/**
	 * Get the frame of the XMLEditor.
	 */
	public Frame getFrame();

	/**
	 * Get the editors feature manager.	 
	 * @returns A FeatureManager
	 */
	public FeatureManager getFeatureManager();
	
	/**
	 * Open generic stream based document. This function can be called multiple times and will
	 * open a new window.
	 */
	public void openDocument(StreamBasedPlugInDocument doc);

    /**
     * Save the document to disk, using the style stuff
     */
    public void saveDocument(PlugInDocument doc);
    
    /**
     * Commit the document to the text-manager, using the style stuff
     */
    public void commitDocument(PlugInDocument doc);
	

	/**
	 * Open DOM based document. This function can be called multiple times and will
	 * open a new window.
	 */
	public void openDocument(DOMPlugInDocument doc);


	/**
	 * Creates a new document using the given plugin document.
	 */
	public void newDocument(PlugInDocument doc);

	/**
	 * Fetch a document.
	 * @return A plugin document or null if no document is obtained
	 */ 
	public PlugInDocument getDocument();

	/**
	 * Fetch a DOM based document.
	 * @return A plugin document or null if no document is obtained
	 */ 
	public DOMPlugInDocument getDOMDocument();
	
	/**
	 * Notify a document of a specific event
	 */
	public void notify(PlugInDocument doc, int event);
	
	/**
	 * Add menu component in plugin menu. 
	 * @param index Add in the main menu or the plugin menu, use ADD_TO_MENUBAR or ADD_TO_PLUGINMENU 
	 */
	public void addMenuItem(JMenuItem item, int index);

	/**
	 * Counterpart of addMenuItem. It takes no index, so pass the same JMenuItem that was added,
	 * whether it went to the plugin menu or the menubar.
	 */
	public void removeMenuItem(JMenuItem item);

	/**
	 * Add item to the toolbar
	 */ 
	public void addToolBarItem(JButton button);

	/**
	 * Counterpart of addToolBarItem. Pass the same button that was added.
	 */
	public void removeToolBarItem(JButton button);

	/**
	 * Add a toolbar to the xmleditor.
	 * @param bar Toolbar
	 */
	public void addToolBar(JToolBar bar);

	/**
	 * Remove a toolbar from the xmleditor
	 * @param bar Toolbar to remove
	 */
	public void removeToolBar(JToolBar bar);

	/**
	 * Add a menu item component to the pop up menu.
	 */
	public void addPluginPopupItem(JMenuItem menuitem);

    /**
     * Counterpart of addPluginPopupItem. Pass the same item that was added.
     */
    public void removePluginPopupItem(JMenuItem menuitem);
	
	/**
	 * The pane the editor treats as current, the one switchToXMLPane selects. The result when no
	 * document is open is not stated.
	 */
	public XMLPane getCurrentXMLPane();
	
	/** get enumeration with xmlpanes. this is useful for applying functions on every panel no matter
	 * what the internal presentation is.
	 */
	public java.util.Enumeration getXMLPanes();
	
	/**
	 * Switch focus to a certain document.
	 */ 
	
	public void switchToXMLPane(XMLPane pane);
	
	/** Add selection listener to the form
	 */
	public void addSelectionListener(SelectionListener listener);
	
	/**
	 * Counterpart of addSelectionListener. Pass the same listener that was added.
	 */
	public void removeSelectionListener(SelectionListener listener);

	/** Add Document listener to the form
	 */
	public void addDOMDocumentListener(DOMDocumentListener listener);
	
	/**
	 * Counterpart of addDOMDocumentListener. Pass the same listener that was added.
	 */
	public void removeDOMDocumentListener(DOMDocumentListener listener);

	/**
	 * Registers a URLPlugin with the editor. Ordering among several plugins is not stated.
	 */
	public void addURLPlugin(URLPlugin plugin);

	/**
	 * Counterpart of addURLPlugin. Pass the same plugin that was added.
	 */
	public void removeURLPlugin(URLPlugin plugin);

	// ResourceManager / plugin support...

	/**
	 * Return properties object to store the plugin's settings in.
	 * @param name Name of the properties for this plugin
	 * @return Properties object or null if the requested object could not be made
	 */
	public com.zalbenix.share.utils.PropertiesSource getProperties(String name);

	/**
	 * Return properties object to store the plugin's settings in.
	 * @param stream InputStream from which the settings are taken
	 * @return Properties object or null if the requested object could not be made
	 */
	public com.zalbenix.share.utils.PropertiesSource getProperties(
		java.io.InputStream stream);

	/**
	 * Give a resources source based upon a resource set, locale and fallback properties source.
	 */
	public com.zalbenix.share.utils.ResourcesSource getResources
		(
		XMLEditorPlugIn plugin,
		String resourceSetName,
		java.util.Locale locale,
		com
			.zalbenix
			.share
			.utils
			.PropertiesSource fallbackSource);

	/** register configuration data from the plugin */
	public void registerConfiguration
		(
		XMLEditorPlugIn plugin,
		java.util.Properties plugInProperties,
		com.zalbenix.share.utils.PropertiesSource pluginPropertiesOverSource,
		com.zalbenix.share.utils.ResourcesSource pluginResources);

	/** Unregister configuration data from the plugin. */
	public void unregisterConfiguration(XMLEditorPlugIn plugin);

	/** 
	 * ReportError. This communicates an error with the user.
	 */
	public void reportError(String errorDescription, Throwable t);
	
	/**
	 * RegisterAction
	 * Provide a Action and possible keyBinding, so the Action can also be called from the 
	 * Plugin Menu and Keyboard
	 * @param listener The action listener to register
	 * @param defaultDescription Description of the action
	 * @param keyStroke The default keyBinding
	 */
	 public void registerAction(java.awt.event.ActionListener listener,
							    String defaultDescription, javax.swing.KeyStroke keyStroke);
	
	/**
	 * UnregisterAction
	 * Remove a Action and possible keyBinding that were provided in registerAction
	 * @param listener The action listener that was provided in registerAction
	 * @param defaultDescription Description of the action
	 * @param keyStroke The keyBinding that was provided in registerAction
	 */
	
	 public void unregisterAction(java.awt.event.ActionListener listener, 
							    String defaultDescription, javax.swing.KeyStroke keyStroke);
									
	/** make file info. */
	public com.zalbenix.share.url.FileInfo makeFileInfo(
		String systemID,
		String contentEncoding,
		String contentType);

	/**
	 * Same as the three-argument makeFileInfo, but with no content encoding.
	 */
	public com.zalbenix.share.url.FileInfo makeFileInfo
		(String systemID, String contentType);

	/** 
	 * Load document into XMLEditor
	 * @param file: file to load
	 * @param style: optional styledocument
	 */
	public void loadDocument(XMLEditorPlugIn plugin, LoadingListener loadingListener, com.zalbenix.share.url.FileInfo file, com.zalbenix.share.url.FileInfo style);

	/** load document into XMLEditor
	 * @param document: the DOM document
	 * @param file: the file info structure 
	 * @param style: optional styledocument
	 * @param outFile: optional output filename
	 */
	public void loadDocument(XMLEditorPlugIn plugin, LoadingListener loadingListener, org.w3c.dom.Document document, com.zalbenix.share.url.FileInfo file, com.zalbenix.share.url.FileInfo style, com.zalbenix.share.url.FileInfo outFile);

	/**
	 * create a new document
	 * @param plugin: The editor plugin
	 * @param file: The FileInfo template based upon which the document is created */
	public void createDocument(XMLEditorPlugIn plugin, LoadingListener loadingListener, com.zalbenix.share.url.FileInfo file, com.zalbenix.share.url.FileInfo suggestedStyle,  com.zalbenix.share.url.FileInfo save, String title);

	/** save document to disk. */
	public void saveDocument(XMLPane xmlPane);

	/**
	 * commit document of the pane
	 */
	public void commitDocument(XMLPane xmlPane);
	
    /** 
     * Close the document of the pane
     */
    public void closeDocument(XMLPane xmlPane);
    
	/** 
	 * Get XMLPane for certain DOM document
	 */
	public XMLPane getXMLPaneForDocument(org.w3c.dom.Document document);
	
    /** 
     * XMLEditor notification. In contrast to the XMLEditorPlugIn this does not give
     * away a PlugInDocument.
     */
    public void notify(XMLPane pane, int event);
    
    /** Sets the LookAndFeel of the XMLEditor */
    public void setLookAndFeel(LookAndFeel laf)	throws UnsupportedLookAndFeelException;
    
    /** gets the DialogFactory that is being used in this XMLEditor
     */
    public DialogFactory getDialogFactory();
    
    /** returns the scriptingSupport or null of there is none
     */
    public ScriptingSupport getScriptingSupport();
    
    /**
     * Get InputStream for file.
     * @param file: file to get inputstream for
     * @returns inputstream to read from, null if not found
     */
    public java.io.InputStream getInputStream( com.zalbenix.share.url.FileInfo file );
	/**
	 * Get OutputStream for file.
	 * @param file: file to get outputstream for
	 * @returns outputstream to write to, null if not found
	 */
    public java.io.OutputStream getOutputStream( com.zalbenix.share.url.FileInfo file );
	
        /**
	 * showPreferenceFrame
	 * Open the preference frame in the given tab.
	 * 
	 * @param tab name of the tab
	 */
	public void showPreferenceFrame(String tab);

	
	/** opens an output stream for an ini file. Returns null if it can not open this file
	 * for writing.
	 */
	public java.io.OutputStream getIniOutputStream(String name);
	
	/** opens an input stream for an ini file.
	 */
	public java.io.InputStream getIniInputStream(String name);

    /**
     * Takes a single filter, not a list. Whether a later call replaces an earlier filter is not
     * stated.
     */
    public void setDocumentFilter(XMLDocumentFilter rmdocf);


}
