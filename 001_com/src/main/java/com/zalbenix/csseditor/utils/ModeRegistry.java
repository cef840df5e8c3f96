package com.zalbenix.csseditor.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 *  Class reads the properties file and pass Modes
 */
public class ModeRegistry {
	/**
	 *  Reference to the singleton instance
	 *
	 */
	private static ModeRegistry instance ;

	/**
	* Stream for loading separated INI file
	*
	*/
	private static InputStream iniStream;

	/**
	 *  Properties read from the INI file
	 *
	 */
	private static Properties properties;
	/**
	 *  Modes by property name
	 *
	 */
	private static Hashtable modes = new Hashtable();

	/**
	 *  Get a reference to the singleton ModeRegistry instance
	 *
	 *@return    Reference to the singleton ModeRegistry instance
	 */
	public static ModeRegistry getInstance() {
		// Created on the first call. The constructor loads the INI and parses all modes at that
		// point.
		if (instance == null) {
			instance = new ModeRegistry();
		}
		return instance;
	}

	/**
	 *  Constructor.
	 *
	 */
	protected ModeRegistry() {
		properties = new Properties();

		// load the separated propertues file
		try {
			// getResourceAsStream returns null when the resource is missing. loadIni skips a null
			// stream, so a missing file leaves the registry with no modes. The leading slash looks
			// the file up from the classpath root.
			iniStream = getClass().getResourceAsStream("/MorphonProperty.ini");
		} catch (Exception e) {
			System.err.println("Error while loading properties " + e);
		}

		// Properties must be loaded before parseModes runs, since parsing reads only what has been
		// loaded.
		loadIni();
		if (iniStream != null) {
			try {
				iniStream.close();
			} catch (IOException e) {
				System.err.println("Error while closing properties " + e);
			}
		}

		parseModes();
	}

	/* the following are the low level functions */
	/**
	 *  Loads the INI stream if it was found
	 *
	 */
	public void loadIni() {
		if (iniStream != null) {
			loadProperties(iniStream);
		}
	}

	/**
	 *  Load all Morphon properties
	 *
	 */
	public void loadProperties(InputStream stream) {
		try {
			// A failed load is only printed, and parsing goes on with whatever was read.
			properties.load(stream);
		} catch (IOException ex) {
			System.err.println("Exception while loading properties " + ex);
		}
	}


	/**
	 * Each property name becomes one mode, and its value is split on whitespace into flag names.
	 * For example, "mystyle=IE5 CSS2" gives a mode with the IE5 and CSS2 flags.
	 */
	public void parseModes() {
		Enumeration ste =properties.propertyNames();

		while(ste.hasMoreElements()) {
			String propName=(String)ste.nextElement();
			StringTokenizer tk = new StringTokenizer(properties.getProperty(propName));
			String[] modeList;
			modeList = new String[tk.countTokens()];
			int index = 0;
			while (tk.hasMoreTokens()) {
				modeList[index++] = tk.nextToken();
			}
			modes.put(propName, new Mode(modeList));
		}
	}

	/**
	 *  This method checks for a Morphon Style sheet.
	 *  @return the state of MORPHON flag
	 */
	public boolean isMorphon(String modeName) {
		// A mode name not in the INI answers false for every check.
		if ( modes.get(modeName) == null) {
			return false;
		}
		return (((Mode) modes.get(modeName)).getFlags() & Mode.MORPHON) != 0;
	}

	/**
	 *  This method checks for a IE4 Style sheet.
	 *  @return the state of IE4 flag
	 */
	public boolean isIe4(String modeName) {
		if ( modes.get(modeName) == null) {
			return false;
		}
		return (((Mode) modes.get(modeName)).getFlags() & Mode.IE4) != 0;
	}

	/**
	 *  This method checks for a IE5 Style sheet.
	 *  @return the state of IE5 flag
	 */
	public boolean isIe5Plus(String modeName) {
		if ( modes.get(modeName) == null) {
			return false;
		}

		// account IE4 super class
		if (isIe4(modeName) == true) {
			return true;
		}
		return (((Mode) modes.get(modeName)).getFlags() & Mode.IE5) != 0;
	}

	/**
	 *  This method checks for a IE5.5 Style sheet.
	 *  @return the state of IE5.5 flag
	 */
	public boolean isIe55Plus(String modeName) {
		if ( modes.get(modeName) == null) {
			return false;
		}

		// account IE5 super class
		if (isIe5Plus(modeName) == true) {
			return true;
		}
		return (((Mode) modes.get(modeName)).getFlags() & Mode.IE55) != 0;
	}

	/**
	 *  This method checks for a IE6 Style sheet.
	 *  @return the state of IE6 flag
	 */
	public boolean isIe6Plus(String modeName) {
		if ( modes.get(modeName) == null) {
			return false;
		}

		// account IE5.5 super class
		if (isIe55Plus(modeName) == true) {
			return true;
		}

		return (((Mode) modes.get(modeName)).getFlags() & Mode.IE6) != 0;
	}


	/**
	 *  This method checks for a NN4 Style sheet.
	 *  @return the state of NN4 flag
	 */
	public boolean isNn4(String modeName) {
		if ( modes.get(modeName) == null) {
			return false;
		}
		return (((Mode) modes.get(modeName)).getFlags() & Mode.NN4) != 0;
	}


	/**
	 *  This method checks for a NN6 Style sheet.
	 *  @return the state of Nn6Plus flag
	 */
	public boolean isNn6Plus(String modeName) {
		if ( modes.get(modeName) == null) {
			return false;
		}

		// account NN4 super class
		if (isNn4(modeName) == true) {
			return true;
		}
		return (((Mode) modes.get(modeName)).getFlags() & Mode.NN6) != 0;
	}

	/**
	 *  This method checks for a CSS1 Style sheet.
	 *  @return the state of CSS1 flag
	 */
	public boolean isCss1(String modeName) {
		if ( modes.get(modeName) == null) {
			return false;
		}

		return (((Mode) modes.get(modeName)).getFlags() & Mode.CSS1) != 0;
	}

	/**
	 *  This method checks for a CSS 2 Style sheet.
	 *  @return the state of Css2Plus flag
	 */
	public boolean isCss2Plus(String modeName) {
		if ( modes.get(modeName) == null) {
			return false;
		}

		// account CSS1 supper class
		if (this.isCss1(modeName) == true) {
			return true;
		}

		return (((Mode) modes.get(modeName)).getFlags() & Mode.CSS2) != 0;
	}

	/**
	 *  This method checks for a CSS3 Style sheet.
	 *  @return the state of Css3 flag
	 */
	public boolean isCss3Plus(String modeName) {
		if ( modes.get(modeName) == null) {
			return false;
		}

		// account CSS2 supper class
		if (this.isCss2Plus(modeName) == true) {
			return true;
		}
		return (((Mode) modes.get(modeName)).getFlags() & Mode.CSS3) != 0;
	}

	/**
	* This method checks for a Opera3.5 Style sheet.
	* @return the state of isOpera35 flag
	*/
	public boolean isOpera35(String modeName) {
		if ( modes.get(modeName) == null) {
			return false;
		}

		return (((Mode) modes.get(modeName)).getFlags() & Mode.OPERA35) != 0;
	}


	/**
	* This method checks for a Opera5 Style sheet.
	* @return the state of isOpera5Plus flag
	*/
	public boolean isOpera5Plus(String modeName) {
		if ( modes.get(modeName) == null) {
			return false;
		}

		// account Opera3.5 supper class
		if (this.isOpera35(modeName) == true) {
			return true;
		}

		return (((Mode) modes.get(modeName)).getFlags() & Mode.OPERA5) != 0;
	}

	/**
	* Method check for IE4/NN4/Opera35 Style sheet
	* @return the state of isIe4Nn4Opera35 flag.
	*/
	public boolean isIe4Nn4Opera35(String modeName) {
		// True only when the mode carries the OPERA3.5, NN4 and IE4 flags together.
		if ( modes.get(modeName) == null) {
			return false;
		}

		// account OPERA 35 supper class
		return this.isOpera35(modeName) && this.isNn4(modeName) && this.isIe4(modeName);
	}

	/**
	* This method checks for a CSS3 mobile Style sheet
	* @return the state of Css3Mobile flag
	*/
	public boolean isCss3Mobile(String modeName) {
		if ( modes.get(modeName) == null) {
			return false;
		}

		return (((Mode) modes.get(modeName)).getFlags() & Mode.CSS3MOBILE) != 0;
	}

	public boolean isSvg(String modeName) {
		if ( modes.get(modeName) == null) {
			return false;
		}

		return (((Mode) modes.get(modeName)).getFlags() & Mode.SVG) != 0;
	}

	/**
	 * Tokens are matched exactly and case-sensitively. Unknown tokens are ignored, and repeated
	 * tokens have no extra effect because flags are ORed in.
	 */
	public class Mode {

		public Mode(String[] modes) {
			if (modes != null) {
				for (int i=0;i<modes.length;i++) {
					if (modes[i].equals("MORPHON"))		flags |= MORPHON;
					if (modes[i].equals("IE4"))			flags |= IE4;
					if (modes[i].equals("IE5"))			flags |= IE5;
					if (modes[i].equals("IE5.5"))		flags |= IE55;
					if (modes[i].equals("IE6"))			flags |= IE6;
					if (modes[i].equals("NN4"))			flags |= NN4;
					if (modes[i].equals("NN6"))			flags |= NN6;
					if (modes[i].equals("CSS1"))		flags |= CSS1;
					if (modes[i].equals("CSS2"))		flags |= CSS2;
					if (modes[i].equals("CSS3"))		flags |= CSS3;
					if (modes[i].equals("OPERA3.5"))	flags |= OPERA35;
					if (modes[i].equals("OPERA5"))		flags |= OPERA5;
					if (modes[i].equals("CSS3MOBILE"))	flags |= CSS3MOBILE;
					if (modes[i].equals("SVG"))		flags |= SVG;
				}
			}
		}

		// IE flags
		public static final int IE4			= 0x00000002;
		public static final int IE5			= 0x00000004;
		public static final int IE55		= 0x00000008;
		public static final int IE6			= 0x00000010;

		// NN flags
		public static final int NN4			= 0x00000020;
		public static final int NN6			= 0x00000040;

		// CSS flags
		public static final int CSS1		= 0x00000080;
		public static final int CSS2		= 0x00000001;
		public static final int CSS3		= 0x00000200;
		public static final int CSS3MOBILE	= 0x00001000;
		public static final int SVG	= 0x00004000;

		// OPERA flags
		public static final int OPERA35		= 0x00000400;
		public static final int OPERA5		= 0x00000800;

		// MORPHON style check
		public static final int MORPHON		= 0x00000100;

		/**
		 * Every flag constant is a distinct single bit, so flags combine with | and are tested
		 * with &. A new flag needs a bit that no other constant uses.
		 */
		int flags = 0;

		public int getFlags() {
			return flags;
		}
	}
}
