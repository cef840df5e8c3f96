package com.zalbenix.xmleditor.plugin;

import com.zalbenix.share.event.LAFActionListener;
import com.zalbenix.share.plugin.XMLPane;

/**
 *  Base class of every XMLEditor PlugIn. The most important class that
 *  needs to be filled in for a plugin.
 */
public class XMLEditorPlugIn implements LoadingListener, LAFActionListener {
	/**
	 * Keep reference to the editor
	 */
	protected XMLEditor editor;
    
		/**
		 * Let the plugin know that it has been installed in an XMLEditor.
		 *
		 * @param editor: XMLEditor that calls the plugin
		 */
		public void install(XMLEditor editor) {
				// notify relies on this reference for save and commit requests.
				this.editor = editor;
		}

		/**
		 * Let the plugin know that it has been uninstalled.
		 */
		public void deinstall() {
				// After this, and before install, notify with SHOULDSAVE or SHOULDCOMMIT throws
				// NullPointerException, because editor is null.
				this.editor = null;
		}

		/**
		 * Fetch menu-items for the plugin menu.
		 * @return The menu items, or null if there are none
		 */

		public java.util.Vector getMenuItems() {
				// Returns null, not an empty Vector, so callers must check for null.
				return null;
		}

		/**
		 * Fetch Name of the plugin for the plugin menu
		 * @return Name of the plugin
		 */
		public String getName() {
				// Placeholder text; subclasses override this.
				return "No Name";
		}

		/**
		 * Get about string for the plugin menu
		 * @return About information
		 */
		public String getAboutString() {
				// Placeholder text; subclasses override this.
				return "Nothing here";
		}

		/**
		 * Get usage string for the plugin menu
		 * @return Usage information
		 */
		public String getUsage() {
				// Placeholder text; subclasses override this.
				return "No Usage";
		}

		/**
		 * Does nothing by default; subclasses may override.
		 */
		public void rebuildUI() {
		}

		/** Called when the locale is changed
		 */
		public void localeChanged(java.util.Locale newLocale) {
		}

		// Document notification methods
		
		/** Notification for a plugin document; does nothing by default.
		 */
		 public void notify(PlugInDocument plugInDoc, int event) {
		 }
		 
		// event codes for notify
		 public static final int SAVED            = 0;
		 public static final int COMMITED         = 1;
		 public static final int STYLECHANGED     = 2;
		 public static final int SHOULDSAVE       = 3;
		 public static final int SHOULDCOMMIT     = 4;
		 /**
		  * Values 0 to 4 match PlugInDocument's codes. DOCUMENT_CLOSED exists only here.
		  */
		 public static final int DOCUMENT_CLOSED  = 5;

		 /** Handles a pane notification: requests to save or commit the document
		 * are passed on to the editor.
		 */
		 public void notify(XMLPane xmlPane, int event) {
		 		// Only save and commit requests reach the editor. DOCUMENT_CLOSED and unknown
		 		// values fall through with no effect.
		 		switch (event) {
		 				case SAVED:         break;
		 				case COMMITED:      break;
		 				case STYLECHANGED:  break;
		 				// A subclass overriding notify should call this version, or save and
		 				// commit requests stop reaching the editor.
		 				case SHOULDSAVE:    editor.saveDocument(xmlPane); break;
		 				case SHOULDCOMMIT:  editor.commitDocument(xmlPane); break;
		    }
		}
		
		/**
		 * called after the document has loaded.
		 */
   public void loadingFinished(XMLPane xmlPane) {
   }
    
    /**
     * Does nothing by default, as does loadingFinished.
     */
    public void loadingAborted() {
    }
    
    /**
     * Do preparations so the Look and Feel of the application can be swapped at runtime.
     * For example, dialog windows in the JVM cache their component UI's.
     * These calls might be optional.
     **/
    public void beforeLAFAction() {}
    
    /**
     * Do preparations so the Look and Feel of the application can be swapped at runtime.
     * For example, dialog windows in the JVM cache their component UI's.
     * These calls might be optional.
     **/
     public void afterLAFAction() {}
	
}
