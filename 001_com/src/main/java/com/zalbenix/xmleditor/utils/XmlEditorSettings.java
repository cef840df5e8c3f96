package com.zalbenix.xmleditor.utils;

import com.zalbenix.text.spellingchecker.SpellingSupport;
import com.zalbenix.utils.AbstractProperties;
import com.zalbenix.utils.Encodings2;
import com.zalbenix.utils.FileUtils;
import com.zalbenix.xml.catalog.CatalogManager;
import com.zalbenix.xmleditor.pluginsupport.PluginManager;
import com.zalbenix.dialogs.panels.NetworkSettingsPanel;

import java.io.IOException;
import java.net.URL;

/**
 * The ini properties that we want to register:
 * <ul>
 *  <li>location of the window
 *  <li>width and height of the window
 *  <li>proxysettings
 *  <li>the number of recently used files
 *  <li>the horizontal spliting (height of the tree)
 *  <li>the fonts
 *  <li>the look-and-feel
 *  <li>and many more
 * </ul>
 *
 */
public class XmlEditorSettings extends AbstractProperties {
	
	/**
	 * The file separator for the current platform.
	 */
	private static String fileSeparator = System.getProperty("file.separator");

	/**
	 *  The name of the INI file.
	 */
	public static final String XMLEDITOR_INI_FILENAME = "XMLEditor.ini";

	/**
	 * The instance of this class.
	 */
	private static XmlEditorSettings instance = null;
	
	/**
	 * The URL of the Settings file to be loaded.
	 */
	protected static URL _iniFile = null;
	
	/** ini settings for the bindings of key bindings to actions */
	public static final String XMLEDITOR_INI_BINDINGS_GENERAL_ACTIONS = "generalActions";
	public static final String XMLEDITOR_INI_BINDINGS_PANE_ACTIONS = "paneActions";
	public static final String XMLEDITOR_INI_BINDINGS_TREE_ACTIONS= "treeActions";
	

	/**
	 * Indicates whether or not the folding configuration is kept synchronized.
	 */
	public static final String XMLEDITOR_INI_FOLDING_KEEPSYNCH =
		"xmleditor.ini.folding.keepsynch";

	/** 
	 * Property determining whether the XML source view starts as folded or not
	 */
	public static final String XMLEDITOR_INI_FOLDING_START = "xmleditor.ini.folding.start";
	/** 
	 * Property value for {@link #XMLEDITOR_INI_FOLDING_START}
	 */
	public static final String XMLEDITOR_INI_FOLDING_START_FOLDED = "xmleditor.ini.folding.start.folded";
	/** 
	 * Property value for {@link #XMLEDITOR_INI_FOLDING_START}
	 */
	public static final String XMLEDITOR_INI_FOLDING_START_UNFOLDED = "xmleditor.ini.folding.start.unfolded";

	/**
	* Determines how save operations check for dirty documents; the values
	* are the force, check and checkq constants below.
	*/
	public final static String SAVEDOC_CHECK_DIRTY_PROPERTY =
		"xmleditor.ini.savedoc.checkdirty";
	/**
	 * This is the default used when no value has been stored.
	 */
	public final static String SAVEDOC_CHECK_DIRTY_FORCE =
		"xmleditor.ini.savedoc.checkdirty.force";
	public final static String SAVEDOC_CHECK_DIRTY_CHECK =
		"xmleditor.ini.savedoc.checkdirty.check";
	public final static String SAVEDOC_CHECK_DIRTY_CHECKQ =
		"xmleditor.ini.savedoc.checkdirty.checkq";


	/**
	 * The x position of the XMLEditor Screen.
 	 */
	public static final String XMLEDITOR_X = "xmleditor.x";

	/**
	 * The y position of the XMLEditor Screen.
 	 */
	public static final String XMLEDITOR_Y = "xmleditor.y";

	/**
	 * The default type of indentation
	 */
	public static final String DEFAULT_XML_WHITESPACES_TYPE = "indent";

	/**
	 * The default amount of indentation
	 */
	public static final String DEFAULT_XML_WHITESPACES_AMOUNT = "2";

	/**
	 * The default max line length
	 */
	public static final String DEFAULT_XML_MAXLINELENGTH = "0";

	/**
	* A method to use to create an XmlEditorSettings instance.
	*/
	public static void createInstance(URL iniFile) {
		// Once an instance exists this call does nothing, and the iniFile argument is ignored.
		if (XmlEditorSettings.instance != null)
			return;
		// A null argument keeps whatever URL is already set.
		if (iniFile != null)
			XmlEditorSettings._iniFile = iniFile;
		// _iniFile must be assigned before the instance is created, so that creation picks up the
		// URL.
		getInstance(); // Creates XmlEditorSettings with values from _iniFile
	}

	/**
	* A method to use to destroy an XmlEditorSettings instance.
	*/
	public static void destroyInstance() {
		// Expects an instance to exist. Clearing the map also empties the settings for any caller
		// that still holds the old reference.
		XmlEditorSettings.instance.properties.getProperties().clear();
		XmlEditorSettings.instance = null;
		// Resetting the URL means the next instance reads from the settings directory again,
		// unless createInstance supplies a new URL.
		XmlEditorSettings._iniFile = null;
	}

	/**
	 * Singleton pattern.
	 */
	public static XmlEditorSettings getInstance() {
		if (instance == null)
			instance = new XmlEditorSettings();
		return instance;
	}

	/**
	 * Method to read the properties from the INI file, falling back to the defaults.
	 */
	public void loadProperties() {
		// now read them from the file
		try {
			// An explicit URL takes precedence over the file in the settings directory. If reading
			// fails with an IOException, the defaults are used instead.
			if (_iniFile != null)
				try (java.io.InputStream in = _iniFile.openStream()) {
					loadProperties(in);
				}
			else
				loadProperties(getPropertiesFile());
		} catch (IOException ex) {
			// use the default values
			defaultProperties();
			// tell it to the user
			System.err.println("INI File not found, using defaults.");
		}
	}

	/**
	 * Returns the path of the INI file in the settings directory.
	 */
	public static String getPropertiesFile() {
		// If the lookup fails the empty string is returned, so the caller receives an empty path
		// rather than an exception.
		String propertiesFile = "";

		try {
			String settingsDir = FileUtils.getSettingsDirectory("morphon");

			// The directory string is concatenated without adding a separator, so it must already
			// end with one.
			propertiesFile = settingsDir + XMLEDITOR_INI_FILENAME;

		} catch (Exception ex) {
			System.err.println(
				"Exception in getPropertiesFile(): "
					+ "ini files will be saved in the current directory.");
			ex.printStackTrace();
		}

		return propertiesFile;
	}

	public static String getOldPropertiesFile() {
		String propertiesFile = "";
		try {

			// The file name sits directly in the user's home directory.
			String oldSettings =
				System.getProperty("user.home") + fileSeparator;

			propertiesFile = oldSettings + XMLEDITOR_INI_FILENAME;

		} catch (Exception ex) {
			System.err.println(
				"Exception in getOldPropertiesFile(): "
					+ "ini files will be saved in the current directory.");
			ex.printStackTrace();
		}
		return propertiesFile;
	}

	/**
		Method to store the properties in the INI file.
	*/
	public void saveProperties() {
		// Settings loaded from a URL are never written back. Only the settings-directory file is
		// saved.
		if (_iniFile == null) {
			String propertiesFile = getPropertiesFile();
			// The title resource becomes the header comment of the saved file.
			String comments = ResourceManager.getResourceString("Title");

			// now try to write them to the file
			try {
				saveProperties(propertiesFile, comments);
			} catch (IOException ex) {
				System.err.println("Could not save INI File: " + ex);
			}
		}
	} // saveProperties

	/**
	 All properties that we store can be registered here.
	 <p>
	 Now follows the list of all the properties that we support.
	*/
	protected void processProperties() {
		// The method reuses prop first as a key and then as the value read for that key. Read each
		// block in that order.
		String prop;

		// height
		prop = "height";
		String height = properties.getString(prop);
		int h = 600;
		// Integer.parseInt throws NumberFormatException on a non-numeric value, and that exception
		// is not caught here. The same applies to the other unguarded parseInt calls in this
		// method.
		if (height != null)
			h = Integer.parseInt(height);

		setProperty(prop, new Integer(h));

		// maxnum_recently_used
		prop = "maxnum_recently_used";
		String maxnum_recently_used = properties.getString(prop);
		int numb = 5;
		if (maxnum_recently_used != null)
			numb = Integer.parseInt(maxnum_recently_used) % 100;

		setProperty(prop, new Integer(numb));

		// width
		prop = "width";
		String width = properties.getString(prop);
		int w = 500;
		if (width != null)
			w = Integer.parseInt(width);

		setProperty(prop, new Integer(w));

		// horizontal split for tree panes
		prop = "horizontal_split";
		String split = properties.getString(prop);
		int split1 = 100;
		if (split != null)
			split1 = Integer.parseInt(split);

		setProperty(prop, new Integer(split1));

		// vertical split for simple text pane
		prop = "xmleditor.ini.simplepane.verticalsplit";
		split = properties.getString(prop);
		split1 = 200;
		if (split != null)
			split1 = Integer.parseInt(split);

		setProperty(prop, new Integer(split1));

		// tree visible
		initBoolean("tree_visible", AbstractProperties.TRUE);

		// selection borders of simple document editor
		prop = "xmleditor.ini.border";
		initString(prop, XMLEDITOR_INI_BORDER_NOTAGS);

		// use default browser
		prop = "xmleditor.ini.browser";
		// The variable now holds the stored value rather than the key. Any unrecognized value
		// falls back to the internal browser.
		prop = properties.getString(prop);
		if (prop != null) {
			if (prop.equals(XMLEDITOR_INI_EXTERNALBROWSER))
				setProperty("xmleditor.ini.browser", XMLEDITOR_INI_EXTERNALBROWSER);
			else
				if (prop.equals(XMLEDITOR_INI_COMMANDBROWSER))
					setProperty("xmleditor.ini.browser", XMLEDITOR_INI_COMMANDBROWSER);
				else
					setProperty("xmleditor.ini.browser", XMLEDITOR_INI_INTERNALBROWSER);

		// Default to use the internalbrowser
		} else
			setProperty("xmleditor.ini.browser", XMLEDITOR_INI_INTERNALBROWSER);

		// Preferred XSLT Processor (Saxon is default)
		prop = "xmleditor.ini.xsltprocessor";
		prop = properties.getString(prop);
		if (prop != null) {
			// Any value other than the JAXP constant selects Saxon.
			if (prop.equals(XMLEDITOR_INI_JAXPXSLT))
				setProperty("xmleditor.ini.xsltprocessor", XMLEDITOR_INI_JAXPXSLT);
			else
				setProperty("xmleditor.ini.xsltprocessor", XMLEDITOR_INI_SAXONXSLT);

		// Default to Saxon XSLT Processor
		} else
			setProperty("xmleditor.ini.xsltprocessor", XMLEDITOR_INI_SAXONXSLT);

		// Directory to create temporary files with to be used for the stylesheet transformations.
		prop = "xmleditor.ini.xslt.tmpdir";
		prop = properties.getString(prop);
		if (prop != null)
			setProperty("xmleditor.ini.xslt.tmpdir", prop);

		// should we show warnings when a parser is loaded?
		initBoolean(XMLEDITOR_INI_SHOW_PARSER_WARNING, AbstractProperties.TRUE);

		// should we warn about elements at invalid locations?
		initBoolean(XMLEDITOR_INI_SHOW_INVALIDLOCATIONS_WARNING, AbstractProperties.TRUE);

		// font of element boxes
		prop = "elementname_fontfamily";
		String fontfamily = properties.getString(prop);
		if (fontfamily != null)
			setProperty(prop, fontfamily);
		else
			setProperty(prop, DEFAULT_ELEMENTNAME_FONTFAMILY);

		// default font size of element boxes
		prop = "elementname_fontsize";
		String fontsize = properties.getString(prop);
		if (fontsize != null)
			setProperty(prop, fontsize);
		else
			setProperty(prop, DEFAULT_ELEMENTNAME_FONTSIZE);

		// What widget is to be used to choose new element at a certain insertion point?
		prop = "xmleditor.ini.chooseelementwidget";
		prop = properties.getString(prop);
		// Only an exact match with the menu constant selects the menu. Anything else, including a
		// missing value, selects the dialog.
		if (prop != null && prop.equals(XMLEDITOR_INI_CHOOSEELEMENTMENU))
			setProperty(XMLEDITOR_INI_CHOOSEELEMENTWIDGET, XMLEDITOR_INI_CHOOSEELEMENTMENU);
		else // Default is the dialog
			setProperty(XMLEDITOR_INI_CHOOSEELEMENTWIDGET, XMLEDITOR_INI_CHOOSEELEMENTDIALOG);

		// the default whitespaces used for indentations etc.
		prop = "xmleditor.ini.xml.whitespaces.type";
		prop = properties.getString(prop);
		if (prop != null)
			setProperty(XMLEDITOR_INI_XML_WHITESPACES_TYPE, prop);
		else // Default is the whitespace characters
			setProperty(XMLEDITOR_INI_XML_WHITESPACES_TYPE, DEFAULT_XML_WHITESPACES_TYPE);

		prop = "xmleditor.ini.xml.whitespaces.amount";
		prop = properties.getString(prop);
		if (prop != null)
			setProperty(XMLEDITOR_INI_XML_WHITESPACES_AMOUNT, prop);
		else // Default amount of whitespace
			setProperty(XMLEDITOR_INI_XML_WHITESPACES_AMOUNT, DEFAULT_XML_WHITESPACES_AMOUNT);

		prop = "xmleditor.ini.xml.maxlinelength";
		prop = properties.getString(prop);
		if (prop != null)
			setProperty(XMLEDITOR_INI_XML_MAXLINELENGTH, prop);
		else // Default maximum line length
			setProperty(XMLEDITOR_INI_XML_MAXLINELENGTH, DEFAULT_XML_MAXLINELENGTH);

		// What kind of entry field is to be used in namespace aware trees at a certain insertion point?
		initBoolean(XMLEDITOR_INI_TREEWS, AbstractProperties.FALSE);
		initBoolean(XMLEDITOR_INI_TREETEXT, AbstractProperties.FALSE);

		// Does the user want to use automatic StylesheetPI updating in the WYSIWYG pane?
		prop = XMLEDITOR_INI_STYLESHEETPI_AUTO_UPDATE;
		prop = properties.getString(prop);
		if (prop != null)
			setBooleanProperty(XMLEDITOR_INI_STYLESHEETPI_AUTO_UPDATE, prop.equals("true"));
		else // Default is TRUE
			setBooleanProperty(XMLEDITOR_INI_STYLESHEETPI_AUTO_UPDATE, true);

		// What's the default way of treating the systemid an XML instance document written to file?
		prop = XMLEDITOR_INI_RELATIVE_SYSTEMIDS;
		prop = properties.getString(prop);
		// The default of 2 equals XMLEDITOR_INI_RELATIVE_SYSTEMIDS_LEAVEASIS.
		initInt(XMLEDITOR_INI_RELATIVE_SYSTEMIDS, prop, 2);

		// What prefered parser do we use?
		prop = XMLEDITOR_INI_PARSER_TO_USE;
		prop = properties.getString(prop);
		if (prop != null)
			setProperty(XMLEDITOR_INI_PARSER_TO_USE, prop);
		else // Default is Xerces
			setProperty(XMLEDITOR_INI_PARSER_TO_USE, DEFAULT_PARSER);

		// Does the user want to see a fragment of the text in the tree?
		initBoolean(XMLEDITOR_INI_TREETEXTFRAGMENT, AbstractProperties.FALSE);

		// should validation always be on?
		initBoolean(XMLEDITOR_INI_XML_KEEPVALID, AbstractProperties.TRUE);

		// do we want to show the icons in the DOM-tree pane?
		initBoolean(XMLEDITOR_INI_TREEICONSVISIBLE, AbstractProperties.TRUE);

		// do we want to show the caret position in the DOM-tree pane?
		initBoolean("xmleditor.ini.treecaretposition", AbstractProperties.TRUE);

		// do we want to expand the DOM-tree pane at the caret position?
		initBoolean("xmleditor.ini.treecaretexpand", AbstractProperties.TRUE);

		// user setable, default is TRUE
		initBoolean(
			"xmleditor.ini.xml.print.fixed.attributes",
			DEFAULT_XML_PRINT_FIXED_ATTRIBUTES);
		// Empty tag notation
		initBoolean(
			"xmleditor.ini.xml.print.empty.tags",
			AbstractProperties.TRUE);
		// Sorted attributes
		initBoolean(
			"xmleditor.ini.xml.print.attributes.sorted",
			DEFAULT_XML_PRINT_ATTRIBUTES_SORTED);

		initBoolean(
			"xmleditor.ini.xml.print.defaultvalues.attributes",
			DEFAULT_XML_PRINT_DEFAULTVALUES_ATTRIBUTES);
		
		initBoolean(
			"xmleditor.ini.showattributes.showfixedattributes",
			DEFAULT_INI_SHOWATTRIBUTES_SHOWFIXEDATTRIBUTES);
			
		initBoolean(
			"xmleditor.ini.showattributes.autocommit",
			DEFAULT_INI_SHOWATTRIBUTES_AUTOCOMMIT);
			
		// The key is this literal text. No constant of the same name is defined in this class. The
		// default is 10.
		initInt("XMLEDITOR_INI_SHOWATTRIBUTES_SHOWLISTDIALOGTHRESHOLD",
			properties.getString("XMLEDITOR_INI_SHOWATTRIBUTES_SHOWLISTDIALOGTHRESHOLD"), 10);
		
		// Centering of the cursor
		initBoolean(XMLEDITOR_INI_CENTERINGCURSOR, AbstractProperties.FALSE);

		// Indicator for XHTML text absolute copy
		initBoolean(XMLEDITOR_INI_X_COPY, AbstractProperties.FALSE);

		// User setting for use of Anti-Aliasing
		if (Encodings2.prefersGraphicsAcceleration()) {
			setProperty(XMLEDITOR_INI_USE_AA, AbstractProperties.TRUE);
		} else {
			// otherwise the default is no use of AA
			initBoolean(XMLEDITOR_INI_USE_AA, AbstractProperties.FALSE);
		}

		// Remember whether this is the first time for caching graphics
		if (properties.getRawProperty(FIRST_TIME_FOR_CACHING_GRAPHICS) == null) {
			setProperty(FIRST_TIME_FOR_CACHING_GRAPHICS,AbstractProperties.TRUE);
		} else {
			setProperty(FIRST_TIME_FOR_CACHING_GRAPHICS,AbstractProperties.FALSE);
		}


		// User setting for caching graphics
		if (Encodings2.prefersGraphicsAcceleration() && getPropertyAsBoolean(FIRST_TIME_FOR_CACHING_GRAPHICS)) {
			// first time, cache graphics
			setProperty("xmleditor.ini.cache.graphics", AbstractProperties.TRUE);
		} else if (Encodings2.prefersGraphicsAcceleration()) {
			// other times the default is also to cache graphics
			initBoolean("xmleditor.ini.cache.graphics", AbstractProperties.TRUE);
		} else {
			// otherwise the default is no caching
			initBoolean("xmleditor.ini.cache.graphics", AbstractProperties.FALSE);
		}

		//XMLEDITOR_INI_LAF
		prop = XMLEDITOR_INI_LAF;
		prop = properties.getString(prop);
		if (prop != null)
			setProperty(XMLEDITOR_INI_LAF, prop);
		
		// Paint the border of the elements as if it where a lowered bevelborder ?
		initBoolean(THREEDELEMENTBORDER, AbstractProperties.FALSE);

		// Show the SplashScreen
		initBoolean(SHOWSPLASHSCREEN, AbstractProperties.TRUE);

		// Should The editor remember its position and size ?
		initBoolean(REMEMBER_POSITION, AbstractProperties.FALSE);

		// catalog files
		prop = "xml.catalog.override";
		// The override flag is reset to FALSE on every load, before the catalogs are initialized.
		properties.setProperty2(prop, AbstractProperties.FALSE);
		prop = "xml.catalog.files";
		String catalogFiles = properties.getString(prop);
		if (catalogFiles != null)
			properties.setProperty2(prop, catalogFiles);
		// Initialize the catalogs.
		try {
			// CatalogManager reads its settings from this object, so the catalog keys must already
			// be set at this point. Any Throwable is only logged, and the remaining properties are
			// still processed.
			CatalogManager.initialize(this);
		} catch (Throwable th) {
			System.err.println("Throwable thrown while initializing Catalog: " + th);
		}

		// General preferences
		prop = "opendiag.width";
		String openDiagWidth = properties.getString(prop);
		int numb1 = 0;
		if (openDiagWidth != null)
			numb1 = Integer.parseInt(openDiagWidth);
		setProperty(prop, new Integer(numb1));

		// General preferences
		prop = "opendiag.height";
		String openDiagHeight = properties.getString(prop);
		numb1 = 0;
		if (openDiagHeight != null)
			numb1 = Integer.parseInt(openDiagHeight);
		setProperty(prop, new Integer(numb1));

		// General preferences
		prop = "savediag.width";
		String saveDiagWidth = properties.getString(prop);
		numb1 = 0;
		if (saveDiagWidth != null)
			numb1 = Integer.parseInt(saveDiagWidth);
		setProperty(prop, new Integer(numb1));

		// General preferences
		prop = "savediag.height";
		String saveDiagHeight = properties.getString(prop);
		numb1 = 0;
		if (saveDiagHeight != null)
			numb1 = Integer.parseInt(saveDiagHeight);
		setProperty(prop, new Integer(numb1));


		// Network configuration
		prop = "com.zalbenix.net.http.SoTimeout";
		String timeout = getPropertyAsString(prop);
		// A missing timeout is stored as "0".
		if (timeout == null) {
			timeout = "0";
		}
		setProperty(prop, timeout);

		prop = "com.zalbenix.net.http.SoTimeout";
		timeout = getPropertyAsString(prop);
		if (timeout == null) {
			timeout = "0";
		}
		setSystemProperty(prop, timeout);

		prop = "com.zalbenix.net.ftp.SoTimeout";
		timeout = getPropertyAsString(prop);
		if (timeout == null) {
			timeout = "0";
		}
		setProperty(prop, timeout);
		setSystemProperty(prop, timeout);

		prop = "entitybroker.ftp.passive";
		String value = getPropertyAsString(prop);
		// The check is case-sensitive, so only exactly "true" enables passive mode. A missing key
		// enables it.
		if (value != null)
			setBooleanProperty(prop, "true".equals(value));
		else
			setBooleanProperty(prop, true);

		// Property telling whether a proxy host and port are stored
		initBoolean(
			NetworkSettingsPanel.proxySetProperty,
			AbstractProperties.FALSE);

		// If a proxy is set, we should load its host and port
		if (getPropertyAsBoolean(NetworkSettingsPanel.proxySetProperty)) {
			// Initialize in System properties
			String trueStr = Boolean.TRUE.toString();
			setSystemProperty(NetworkSettingsPanel.proxySetProperty, trueStr);

			prop = NetworkSettingsPanel.proxyHostProperty;
			value = properties.getString(prop);
			if (value != null) {
				properties.setProperty2(prop, value);
				setSystemProperty(prop, value);
			}

			prop = NetworkSettingsPanel.proxyPortProperty;
			value = properties.getString(prop);
			if (value != null) {
				setProperty(prop, value);
				setSystemProperty(prop, value);
			}
		}

		// Sorting Column of 'Select attribute' dialog
		prop = "attributes.sorting.col";
		String sortingCol = properties.getString(prop);
		int colVal = -1;
		// A non-numeric value is ignored silently, and the column stays at -1.
		try {
			if (sortingCol != null) {
				colVal = Integer.parseInt(sortingCol);
			}
		} catch (java.lang.Exception e) {
		}
		setProperty(prop, new Integer(colVal));

		// Sorting OrderAscending of Selection Dialog
		initBoolean("attributes.sorting.ascending", AbstractProperties.TRUE);
		// Only a true value is copied to the system properties. A false value leaves any existing
		// system entry in place.
		if (getPropertyAsBoolean("attributes.sorting.ascending")) {
			String trueStr = Boolean.TRUE.toString();
			System.getProperties().put("attributes.sorting.ascending", trueStr);
		}

		// List of all available plugin directories
		prop = PLUGINDIRS;
		prop = properties.getString(prop);
		// Without a stored list, the default plugin directory from PluginManager is used.
		if (prop != null)
			setProperty(PLUGINDIRS, prop);
		else
			setProperty(PLUGINDIRS, PluginManager.getDefaultPluginsDir());

		// List of identifications of disabled plugin modules
		prop = PLUGINS_DISABLED;
		prop = properties.getString(prop);
		if (prop != null)
			setProperty(PLUGINS_DISABLED, prop);

		initBoolean(SHOWDEBUGMENU, AbstractProperties.FALSE);

		initBoolean(DOUBLEBUFFERING, AbstractProperties.TRUE);

		// The backing store default follows the graphics acceleration preference for both the tree
		// and the pane.
		Boolean userDefault = AbstractProperties.FALSE;
		if (Encodings2.prefersGraphicsAcceleration()) {
			userDefault = AbstractProperties.TRUE;
		}
		initBoolean(BACKINGSTORE_TREE, userDefault);
		initBoolean(BACKINGSTORE_PANE, userDefault);

		initBoolean(DOBACKUP, AbstractProperties.FALSE);

		// the default extension of the file name of backup files to add to the document name plus extension
		prop = EXTBACKUP;
		prop = properties.getString(prop);
		// A missing, empty or all-blank extension falls back to ".bak".
		if (prop == null || prop.trim().equals(""))
			prop = ".bak";
		setProperty(EXTBACKUP, prop);

		initBoolean(AUTOSAVE, AbstractProperties.FALSE);

		// time used for autosave
		prop = AUTOSAVE_TIME;
		// getInteger gives null when the key is absent, and then 10 is used.
		Integer intValueObject = properties.getInteger(prop);
		if (intValueObject == null)
			intValueObject = new Integer(10);
		setProperty(prop, intValueObject);

		// set end of line type
		prop = ENDOFLINETYPE;
		// A missing value defaults to 0.
		intValueObject = properties.getInteger(prop);
		if (intValueObject == null)
			intValueObject = new Integer(0);
		setProperty(prop, intValueObject);

		// set default cascading stylesheet for new files
		prop = XMLEDITOR_INI_DEFAULT_CSS;
		// The stored value is written back as is, even when it is null.
		setProperty(prop, properties.getString(prop));

		// Always use the default cascading stylesheet for new files
		initBoolean(XMLEDITOR_INI_USE_DEFAULT_CSS, AbstractProperties.FALSE);

		// Always use default CSS, when CSS fallback loading is noticed
		initBoolean(XMLEDITOR_INI_ALWAYS_DEFAULT_CSS, AbstractProperties.FALSE);

		// Show warning, when CSS fallback loading is noticed
		initBoolean(XMLEDITOR_INI_SHOW_LOAD_FALLBACK_CSS, AbstractProperties.TRUE);

		// set default grammar for new files
		prop = XMLEDITOR_INI_DEFAULT_GRAMMAR;
		setProperty(prop, properties.getString(prop));

		// Always use the default grammar for new files
		initBoolean(XMLEDITOR_INI_USE_DEFAULT_GRAMMAR, AbstractProperties.FALSE);

		// default element box margin in Source-View
		prop = XMLEDITOR_INI_GENERATEDCSS_MARGIN_VALUE;
		String margin = properties.getString(prop);
		if (margin == null)
			margin = "5";
		setProperty(prop, margin);

		// default color for processing instructions
		prop = XMLEDITOR_INI_GENERATEDCSS_PICOLOR_VALUE;
		String picolor = properties.getString(prop);
		if (picolor == null)
			picolor = "red";
		setProperty(prop, picolor);

		// default color for comments
		prop = XMLEDITOR_INI_GENERATEDCSS_COMMENTCOLOR_VALUE;
		String commentcolor = properties.getString(prop);
		if (commentcolor == null)
			commentcolor = "navy";
		setProperty(prop, commentcolor);

		// default comment before
		prop = XMLEDITOR_INI_GENERATEDCSS_COMMENTBEFORE_VALUE;
		String commentbefore = properties.getString(prop);
		if (commentbefore == null)
			commentbefore = "<!--";
		setProperty(prop, commentbefore);

		// default comment after
		prop = XMLEDITOR_INI_GENERATEDCSS_COMMENTAFTER_VALUE;
		String commentafter = properties.getString(prop);
		if (commentafter == null)
			commentafter = "-->";
		setProperty(prop, commentafter);

		// The default whitespace mode for generated CSS is the pre value.
		initString("xmleditor.ini.generatedcss.whitespace", "xmleditor.ini.generatedcss.whitespace.pre");

		// Association view
		prop = XMLEDITOR_DISPLAY_ASSOC;
		String assoc = properties.getString(prop);
		boolean value2 = true;
		// Boolean parsing yields true only for "true" in any letter case. Every other stored text
		// yields false, and only a missing key yields true.
		if (assoc != null)
			value2 = (new Boolean(assoc)).booleanValue();

		setProperty(prop, new Boolean(value2));

		// Configuration view
		prop = XMLEDITOR_DISPLAY_CONFIGURATION;
		String config = properties.getString(prop);
		numb1 = 1;
		if (config != null) {
			// A non-numeric value is ignored silently, and the view stays at 1.
			try {
				numb1 = Integer.parseInt(config);
			} catch (java.lang.Exception e) {
			}
		}
		setProperty(prop, new Integer(numb1));

		// horizontal splitter of frame split
		prop = XMLEDITOR_INI_HOR_SPLIT2;
		String hsplit = properties.getString(prop);
		// The split defaults below are derived from "height" and "width", so those two keys must
		// be set earlier in this method. With the defaults of 600 and 500, half the height gives
		// 300, a tenth of the width gives 50, and half the width gives 250. A stored value
		// replaces the derived one.
		numb1 = (int) (getPropertyAsInt("height") * 0.5);
		if (hsplit != null)
			numb1 = Integer.parseInt(hsplit);

		setProperty(prop, new Integer(numb1));

		// vertical splitter of frame split
		prop = XMLEDITOR_INI_VER_SPLIT2;
		String vsplit = properties.getString(prop);
		numb1 = (int) (getPropertyAsInt("width") * 0.1);
		if (vsplit != null)
			numb1 = Integer.parseInt(vsplit);

		setProperty(prop, new Integer(numb1));

		prop = XMLEDITOR_INI_HOR_SPLIT3;
		hsplit = properties.getString(prop);
		numb1 = (int) (getPropertyAsInt("height") * 0.5);
		if (hsplit != null)
			numb1 = Integer.parseInt(hsplit);

		setProperty(prop, new Integer(numb1));

		// vertical splitter of left split
		prop = XMLEDITOR_INI_VER_SPLIT3_1;
		vsplit = properties.getString(prop);
		numb1 = (int) (getPropertyAsInt("width") * 0.1);
		if (vsplit != null)
			numb1 = Integer.parseInt(vsplit);

		setProperty(prop, new Integer(numb1));

		// vertical splitter of right split
		prop = XMLEDITOR_INI_VER_SPLIT3_2;
		vsplit = properties.getString(prop);
		numb1 = (int) (getPropertyAsInt("width") * 0.5);
		if (vsplit != null)
			numb1 = Integer.parseInt(vsplit);

		setProperty(prop, new Integer(numb1));

		// horizontal splitter of frame split
		prop = XMLEDITOR_INI_HOR_SPLIT4;
		hsplit = properties.getString(prop);
		numb1 = (int) (getPropertyAsInt("width") * 0.5);
		if (hsplit != null)
			numb1 = Integer.parseInt(hsplit);

		setProperty(prop, new Integer(numb1));

		// vertical splitter of left split
		prop = XMLEDITOR_INI_VER_SPLIT4_1;
		vsplit = properties.getString(prop);
		numb1 = (int) (getPropertyAsInt("width") * 0.1);
		if (vsplit != null)
			numb1 = Integer.parseInt(vsplit);

		setProperty(prop, new Integer(numb1));

		// vertical splitter of right split
		prop = XMLEDITOR_INI_VER_SPLIT4_2;
		vsplit = properties.getString(prop);
		numb1 = (int) (getPropertyAsInt("height") * 0.5);
		if (vsplit != null)
			numb1 = Integer.parseInt(vsplit);

		setProperty(prop, new Integer(numb1));

		// x position of frame
		prop = XMLEDITOR_X;
		// The default of -1 is kept when no x position has been stored. The y position below works
		// the same way.
		Integer intValueObj = properties.getInteger(prop);
		if (intValueObj == null)
			intValueObj = new Integer(-1);
		setProperty(prop, intValueObj); // Default is -1

		// y position of frame
		prop = XMLEDITOR_Y;
		intValueObj = properties.getInteger(prop);
		if (intValueObj == null)
			intValueObj = new Integer(-1);
		setProperty(prop, intValueObj); // Default is -1

		// should save operations check for dirty documents in memory?
		prop = SAVEDOC_CHECK_DIRTY_PROPERTY;
		String checkDirty = properties.getString(prop);
		// A missing value defaults to SAVEDOC_CHECK_DIRTY_FORCE.
		if (checkDirty == null) {
			checkDirty = SAVEDOC_CHECK_DIRTY_FORCE;
		}
		setProperty(prop, checkDirty);

		// show line number only at first appearance in source context?
		prop = "sourcecontext.show.linenumber.only.once";
		initBoolean(prop, AbstractProperties.FALSE);

		/////// Spell Checker properties

		SpellingSupport.initDefaults(this);
		// Show how much memory that is currently in use
		prop = SHOW_MEMORY_USE;
		initBoolean(prop, AbstractProperties.FALSE);

		// set the folding to synchronized
		prop = XMLEDITOR_INI_FOLDING_KEEPSYNCH;
		initBoolean(prop, AbstractProperties.FALSE);

		// define if a folding of the source view should be preset on reloading a source document
		prop = XMLEDITOR_INI_FOLDING_START;
		String str = properties.getString(prop);
		// Any value other than the two known ones, including a missing one, is replaced with
		// FOLDED. A valid stored value is left as it was loaded.
		if (! XMLEDITOR_INI_FOLDING_START_FOLDED.equals(str) && ! XMLEDITOR_INI_FOLDING_START_UNFOLDED.equals(str))
			setProperty(prop, XMLEDITOR_INI_FOLDING_START_FOLDED);
				
		// url of filter service
		prop = "morphon.ini.filters.url";
		// The default is a relative path, which resolves against the working directory.
		initString(prop, "examples/filters/filters.xml");

		// filter service mode chooser as combo box or radio buttons
		prop = "morphon.ini.filters.combo";
		initBoolean(prop, AbstractProperties.TRUE);

		// default selected filter in filter mode chooser
		prop = "morphon.ini.filters.current.name";
		initString(prop, "");

		// kind of mode chooser
		prop = "morphon.ini.modechooser";
		initString(prop, "morphon.ini.modechooser.radio");

		// automatic switching of the mode chooser
		prop = "morphon.ini.modechooser.autoswitch";
		initBoolean(prop, AbstractProperties.TRUE);

		// font family of xml source view
		prop = "xmleditor.ini.sourceview.fontfamily";
		initString(prop, "Monospaced");

		// font size of xml source view
		prop = "xmleditor.ini.sourceview.fontsize";
		initInt(prop, 12);
	
		// Tooltips are shown in the WYSIWYG editing mode.
		prop = "xmleditorpane.show.tooltips";
		initBoolean(prop, AbstractProperties.TRUE);
		
		// Maximum number of items of scrollable menus.
		prop = "scrollablemenu.maximum.numberof.items";
		initInt(prop, 0);
			
	} // processProperties

	/**
	 * Set a property to a value that is stored in the system properties
	 * as well.
	 */
	protected void setSystemProperty(String property, Object value) {
		// System.getProperties() can throw a SecurityException under a security manager. Any
		// Throwable is logged and the setting is skipped, without stopping the caller.
		try {
			System.getProperties().put(property, value);
		} catch (Throwable ex) {
			System.err.println(
				"Throwable thrown while setting "
					+ "system property="
					+ property
					+ "\""
					+ " to "
					+ value
					+ "\""
					+ ": "
					+ ex);
		}
	}

	// ********************************************
	// INI file constants
	// ********************************************
	public static final Boolean DEFAULT_XML_PRINT_FIXED_ATTRIBUTES =
		Boolean.TRUE;
		
	public static final Boolean DEFAULT_XML_PRINT_ATTRIBUTES_SORTED =
		Boolean.TRUE;
		
	public static final Boolean DEFAULT_XML_PRINT_DEFAULTVALUES_ATTRIBUTES =
		Boolean.FALSE;
		
	public static final Boolean DEFAULT_INI_SHOWATTRIBUTES_SHOWFIXEDATTRIBUTES =
		Boolean.FALSE;
		
	public static final Boolean DEFAULT_INI_SHOWATTRIBUTES_AUTOCOMMIT =
		Boolean.FALSE;
		
	public final static String XMLEDITOR_INI_XML_WHITESPACES_TYPE = "xmleditor.ini.xml.whitespaces.type";
	public final static String XMLEDITOR_INI_XML_WHITESPACES_AMOUNT = "xmleditor.ini.xml.whitespaces.amount";
	public final static String XMLEDITOR_INI_XML_MAXLINELENGTH = "xmleditor.ini.xml.maxlinelength";
	
	public final static String XMLEDITOR_INI_XML_PRINT_FIXED_ATTRIBUTES = "xmleditor.ini.xml.print.fixed.attributes";
	
	public final static String XMLEDITOR_INI_XML_PRINT_ATTRIBUTES_SORTED = "xmleditor.ini.xml.print.attributes.sorted";
	
	public final static String XMLEDITOR_INI_XML_PRINT_DEFAULTVALUES_ATTRIBUTES = "xmleditor.ini.xml.print.defaultvalues.attributes";

	public final static String XMLEDITOR_INI_STYLESHEETPI_AUTO_UPDATE = "xmleditor.ini.stylesheetpi.autoupdate";
	
	public final static String XMLEDITOR_INI_RELATIVE_SYSTEMIDS = "xmleditor.ini.relative.systemids";
	/**
	 * The values 0 to 3 are the choices stored under XMLEDITOR_INI_RELATIVE_SYSTEMIDS. 2 is the
	 * default.
	 */
	public static final int XMLEDITOR_INI_RELATIVE_SYSTEMIDS_RELATIVE = 0;
	public static final int XMLEDITOR_INI_RELATIVE_SYSTEMIDS_ABSOLUTE = 1;
	public static final int XMLEDITOR_INI_RELATIVE_SYSTEMIDS_LEAVEASIS = 2;
	public static final int XMLEDITOR_INI_RELATIVE_SYSTEMIDS_PATH = 3;
	

	/**
	 * This matches the literal 5 used as the default in processProperties.
	 */
	public static final int DEFAULT_MAXNUM_RECENTLY_USED = 5;
	/**
	 * This equals the modulus applied to maxnum_recently_used in processProperties.
	 */
	public static final int MAXNUM_RECENTLY_USED = 100;
	public final static String DEFAULT_ELEMENTNAME_FONTFAMILY = "System";
	public final static String DEFAULT_ELEMENTNAME_FONTSIZE = "8";

	public static final int XMLEDITOR_PARSER_XERCES = 1;
	public static final int XMLEDITOR_PARSER_XERCES2 = 2;
	/**
	 * The int default is stored under XMLEDITOR_INI_PARSER_TO_USE when no parser has been saved.
	 */
	public static final int DEFAULT_PARSER = XMLEDITOR_PARSER_XERCES;

	public final static String XMLEDITOR_INI_SHOW_PARSER_WARNING =
		"show_parser_warning";
	public final static String XMLEDITOR_INI_SHOW_INVALIDLOCATIONS_WARNING =
		"show.invalidlocations.warning";
	/**
	 * These keys repeat literal strings read in processProperties, so renaming a key here or there
	 * breaks the link between them.
	 */
	public final static String XMLEDITOR_INI_HEIGHT = "height";
	public final static String XMLEDITOR_INI_WIDTH = "width";
	public final static String XMLEDITOR_INI_HOR_SPLIT = "horizontal_split";
	public final static String XMLEDITOR_INI_VER_SPLIT = "xmleditor.ini.simplepane.verticalsplit";
	public final static String XMLEDITOR_INI_BORDER = "xmleditor.ini.border";
	/**
	 * This is the default value for XMLEDITOR_INI_BORDER.
	 */
	public final static String XMLEDITOR_INI_BORDER_NOTAGS = "xmleditor.ini.border.css";
	public final static String XMLEDITOR_INI_BORDER_BOXEDTAGS = "xmleditor.ini.border.names";
	public final static String XMLEDITOR_INI_BORDER_INLINETAGS = "xmleditor.ini.border.tags";
	public final static String XMLEDITOR_INI_TREE_VISIBLE = "tree_visible";
	public final static String XMLEDITOR_INI_MAXNUM_RECENTLY_USED = "maxnum_recently_used";
	public final static String XMLEDITOR_INI_ELEMENTNAME_FONTFAMILY = "elementname_fontfamily";
	public final static String XMLEDITOR_INI_ELEMENTNAME_FONTSIZE = "elementname_fontsize";
	public final static String XMLEDITOR_INI_BROWSER = "xmleditor.ini.browser";
	public final static String XMLEDITOR_INI_EXTERNALBROWSER =	"xmleditor.ini.externalbrowser";
	/**
	 * This is the default value for XMLEDITOR_INI_BROWSER.
	 */
	public final static String XMLEDITOR_INI_INTERNALBROWSER = "xmleditor.ini.internalbrowser";
	public final static String XMLEDITOR_INI_COMMANDBROWSER = "xmleditor.ini.commandbrowser";
	public final static String XMLEDITOR_INI_COMMANDBROWSER_COMMAND = "xmleditor.ini.commandbrowser.command";
	public final static String XMLEDITOR_INI_CHOOSEELEMENTWIDGET = "xmleditor.ini.chooseelementwidget";
	public final static String XMLEDITOR_INI_CHOOSEELEMENTMENU = "xmleditor.ini.chooseelementmenu";
	/**
	 * This is the default value for XMLEDITOR_INI_CHOOSEELEMENTWIDGET.
	 */
	public final static String XMLEDITOR_INI_CHOOSEELEMENTDIALOG = "xmleditor.ini.chooseelementdialog";
	public final static String XMLEDITOR_INI_TREEWS = "xmleditor.ini.treews";
	public final static String XMLEDITOR_INI_TREETEXT = "xmleditor.ini.treetext";
	public final static String XMLEDITOR_INI_TREETEXTFRAGMENT = "xmleditor.ini.treetextfragment";
	public final static String XMLEDITOR_INI_TREEICONSVISIBLE = "xmleditor.ini.treeiconsvisible";
	public final static String XMLEDITOR_INI_PARSER_TO_USE = "xmleditor.ini.parser.to.use";
	public final static String XMLEDITOR_INI_CENTERINGCURSOR = "xmleditor.ini.centeringcursor";
	public final static String XMLEDITOR_INI_X_COPY = "xmleditor.ini.x.copy";
	public final static String XMLEDITOR_INI_USE_AA = "xmleditor.ini.use.aa";
	public final static String XMLEDITOR_INI_LAF = "xmleditor.ini.laf";
	public final static String XMLEDITOR_INI_XML_KEEPVALID = "xmleditor.ini.xml.keepvalid";
	// The preferred XSLT Procesor to use
	public final static String XMLEDITOR_INI_XSLTPROCESSOR = "xmleditor.ini.xsltprocessor";
	public final static String XMLEDITOR_INI_JAXPXSLT = "xmleditor.ini.jaxpxslt";
	/**
	 * This is the default value for XMLEDITOR_INI_XSLTPROCESSOR.
	 */
	public final static String XMLEDITOR_INI_SAXONXSLT = "xmleditor.ini.saxonxslt";
	// Directory for temporary files of the stylesheet transformations
	public final static String XMLEDITOR_INI_XSLT_TMPDIR = "xmleditor.ini.xslt.tmpdir";

	/** default cascading stylesheet for new files */
	public final static String XMLEDITOR_INI_DEFAULT_CSS =	"xmleditor.ini.default.css";
	/** whether the cascading stylesheet defined by XMLEDITOR_INI_DEFAULT_CSS
	 * is used for new files */
	public final static String XMLEDITOR_INI_USE_DEFAULT_CSS = "xmleditor.ini.use.default.css";
	/** Show warning, when CSS fallback loading is noticed*/ 
	public final static String XMLEDITOR_INI_SHOW_LOAD_FALLBACK_CSS = "xmleditor.ini.show.load.fallback.css";	
	/** Always use the default CSS, when CSS fallback loading is noticed */ 
	public final static String XMLEDITOR_INI_ALWAYS_DEFAULT_CSS = "xmleditor.ini.always.default.css";
	/** default grammar for new files */
	public final static String XMLEDITOR_INI_DEFAULT_GRAMMAR = "xmleditor.ini.default.grammar";
	/** whether the grammar defined by XMLEDITOR_INI_DEFAULT_GRAMMAR
	 * is used for new files */
	public final static String XMLEDITOR_INI_USE_DEFAULT_GRAMMAR = "xmleditor.ini.use.default.grammar";
	
	/**
	 * These keys hold the generated CSS defaults: 5 for the margin, red for processing
	 * instructions, navy for comments, and the XML comment delimiters before and after.
	 */
	public final static String XMLEDITOR_INI_GENERATEDCSS_MARGIN_VALUE = "xmleditor.ini.default.margin.value"; //default margin value
	public final static String XMLEDITOR_INI_GENERATEDCSS_PICOLOR_VALUE = "xmleditor.ini.default.picolor.value"; //default color value for processing instructions
	public final static String XMLEDITOR_INI_GENERATEDCSS_COMMENTCOLOR_VALUE = "xmleditor.ini.default.commentcolor.value"; //default color value for comments
	public final static String XMLEDITOR_INI_GENERATEDCSS_COMMENTBEFORE_VALUE = "xmleditor.ini.default.commentbefore.value"; //default comment before string value 
	public final static String XMLEDITOR_INI_GENERATEDCSS_COMMENTAFTER_VALUE = "xmleditor.ini.default.commentafter.value"; //default comment after string value

	// Should a SplashScreen be shown at startup?
	public final static String SHOWSPLASHSCREEN = "xmleditor.ini.showsplashscreen";
	
	// Should the editor remember its position and size?
	public final static String REMEMBER_POSITION = "xmleditor.ini.remember.position";

	// Should the editor be painted as if the elements where lowered bevelborders?
	public final static String THREEDELEMENTBORDER = "xmleditor.ini.3delementborder";

	// Dialog sizes for open, save

	public final static String OPENDIAG_WIDTH = "opendiag.width";
	public final static String OPENDIAG_HEIGHT = "opendiag.height";
	public final static String SAVEDIAG_WIDTH = "savediag.width";
	public final static String SAVEDIAG_HEIGHT = "savediag.height";

	// search and replace ini values

	public final static String SEARCHANDREPLACE_CASE = "searchandreplace.case";
	public final static String SEARCHANDREPLACE_DIRECTION =
		"searchandreplace.direction";
	public final static String SEARCHANDREPLACE_SEARCHON =
		"searchandreplace.searchon";
	public final static String SEARCHANDREPLACE_REGEXP =
		"searchandreplace.regexp";
	public final static String SEARCHANDREPLACE_REGEXP_TYPE =
		"searchandreplace.regexp.type";

	// List of plugin directories
	public final static String PLUGINDIRS = "plugindirs";
	// List of plugins which have been disabled
	public final static String PLUGINS_DISABLED = "plugins.disabled";

	// Show the debug menu
	public final static String SHOWDEBUGMENU = "showdebugmenu";
	// Use double buffering of components
	public final static String DOUBLEBUFFERING = "doublebuffering";

	// Use a backing store
	public final static String BACKINGSTORE_TREE = "backingstore.tree";
	public final static String BACKINGSTORE_PANE = "backingstore.pane";

	// is a file backup to be made before saving on file the next time
	public final static String DOBACKUP = "dobackup";
	// the default extension of the file name of backup files
	public final static String EXTBACKUP = "extbackup";

	// should we use a timer that saves the file automatically
	public final static String AUTOSAVE = "autosave";
	// time used for autosave
	public final static String AUTOSAVE_TIME = "autosave_time";

	// the endoflinetype of the files
	public final static String ENDOFLINETYPE = "endoflinetype";

	// Association view
	public final static String XMLEDITOR_DISPLAY_ASSOC =
		"xmleditor.display.assoc";	

	public final static String XMLEDITOR_COUNTRY = "xmleditor.country";
	public final static String XMLEDITOR_LANGUAGE = "xmleditor.language";

	// Show how much memory is currently in use
	public final static String SHOW_MEMORY_USE = "show.memory.use";

	// Set when no value for caching graphics has been stored yet
	public final static String FIRST_TIME_FOR_CACHING_GRAPHICS =
		"xmleditor.first.time.for.caching.graphics";

	// Configuration view
	public final static String XMLEDITOR_DISPLAY_CONFIGURATION =
		"xmleditor.display.configuration";

	/**
	 * Horizontal spliter of SourceView+WYSIWYG Edit Mode frame split
	 */
	public static final String XMLEDITOR_INI_HOR_SPLIT2 =
		"xmleditor.ini.horizontal_split2";
	
	/**
	 * Vertical spliter of SourceView+WYSIWYG Edit Mode frame split
	 */
	public static final String XMLEDITOR_INI_VER_SPLIT2 =
		"xmleditor.ini.vertical_split2";
	
	/**
	 * Horizontal spliter of Configuration, Source+Preview Mode frame split
	 */
	public static final String XMLEDITOR_INI_HOR_SPLIT3 =
		"xmleditor.ini.horizontal_split3";
	
	/**
	 * Vertical spliter of Configuratiion+Source Split pane of Configuration, Source+Preview Mode frame split
	 */
	public static final String XMLEDITOR_INI_VER_SPLIT3_1 =
		"xmleditor.ini.vertical_split3.1";
	
	/**
	 * Vertical spliter of Preview Split pane of Configuration, Source+Preview Mode frame split
	 */
	public static final String XMLEDITOR_INI_VER_SPLIT3_2 =
		"xmleditor.ini.vertical_split3.2";
	
	/**
	 * Vertical spliter of Preview+Source View + WYSIWYG Split pane of Preview+Source View + WYSIWYG frame split
	 */
	public static final String XMLEDITOR_INI_VER_SPLIT4_1 =
		"xmleditor.ini.vertical_split4.1";
	
	/**
	 * Horizontal spliter of Preview+Source View + WYSIWYG Split pane of Preview+Source View + WYSIWYG frame split
	 */
	public static final String XMLEDITOR_INI_VER_SPLIT4_2 =
		"xmleditor.ini.vertical_split4.2";
	
	/**
	 * Main spliter of Split pane of Preview+Source View + WYSIWYG split 
	 */
	public static final String XMLEDITOR_INI_HOR_SPLIT4 =
		"xmleditor.ini.horizontal_split4";

	// ********************************************
	// Views INI file constants
	// ********************************************

	public final static String VIEWS_PRINT_PREVIEW = "views.print.preview";
	public final static String VIEWS_SOURCE = "views.source";
	
}
