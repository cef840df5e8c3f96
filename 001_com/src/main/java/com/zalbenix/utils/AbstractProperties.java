/*
 * Wraps a PropertyStore and forwards typed reads and writes, change listeners and action listeners
 * to it, adding file loading and saving on top. Loading reads the named file, or if that is
 * missing, the same name with tmpExtension appended. Saving writes that tmp file first and then
 * moves it onto the real name. After every stream load the processProperties hook runs, and
 * defaultProperties runs the same hook with nothing loaded, so subclasses derive their state in
 * one place either way.
 */
package com.zalbenix.utils;

import com.zalbenix.share.utils.PropertiesSource;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public abstract class AbstractProperties implements PropertiesSource{
	/**
	 * The store that every method here dereferences; it is left null when built with createStore
	 * false, so such a subclass must assign it before calling anything else.
	 */
	protected PropertyStore properties; 

	public static Boolean TRUE = PropertyStore.TRUE_VALUE;
	public static Boolean FALSE = PropertyStore.FALSE_VALUE;
	/**
	 * Suffix for the intermediate save file and the load fallback, e.g. "app.ini" becomes
	 * "app.ini.tmp".
	 */
	public static String tmpExtension = ".tmp";
/*
 * ---------------------------------------------------------------------------------------------------------
 * 
 * Constructor (s)
 * 
 * ---------------------------------------------------------------------------------------------------------
 */

	protected AbstractProperties() {
		this(true);
	}
	protected AbstractProperties(boolean createStore) {
		if (createStore) {
			// The store is handed this object when it is created.
			properties = new PropertyStore(this);
		}
	}

/*
 * ---------------------------------------------------------------------------------------------------------
 * 
 * Basic (de-) serialization 
 * 
 * ---------------------------------------------------------------------------------------------------------
 */
	
	public Properties getProperties() {
		return (properties.getProperties());
	}

	/**
	 * Reads fn when it exists and is readable, otherwise fn plus tmpExtension, and throws
	 * FileNotFoundException when neither can be read; each stream is closed in finally even if
	 * loading throws.
	 */
	public void loadProperties(String fn) throws IOException {
		File file = new File(fn);

		/** open the ini file if it exists */
		if (file.exists() && file.canRead()) {
			System.err.println ("INI File: " + fn);
			InputStream in = new FileInputStream(file);
			try {
				loadProperties(in);
			} finally {
				in.close();
			}
		}
		/** if there is no ini file, try with the tmp file */
		else {
			// The fallback reads the file saveProperties(String, String) writes before its move,
			// so a tmp file left behind by an incomplete save can still be loaded.
			file = new File(fn + tmpExtension);
			if (file.exists() && file.canRead()) {
				System.err.println ("INI File: " + fn);
				InputStream in = new FileInputStream(file);
				try {
					loadProperties(in);
				} finally {
					in.close();
				}
			}
			else {
				throw new FileNotFoundException(fn + " Not Found.");
			}
		}

	}

	/**
	 * The hook runs only after the store has loaded, so a subclass always processes the freshly
	 * read values.
	 */
	public void loadProperties(InputStream stream) {
		properties.load(stream);
		
		processProperties();
	}

	/**
	 * Runs the hook without loading anything, letting a subclass set up from its defaults when no
	 * file is available.
	 */
	public void defaultProperties() {
		processProperties();
	}

	/**
	 * Default implementation
	 */

	public void saveProperties() {
	}

	/**
	 * Empty here; called after each stream load and by defaultProperties.
	 */
	protected void processProperties() {
		/**
		 * Let the subclass decide.
		 */
	}

	public void initString(String overWrittenBy, String canBeOverWritten) {
		properties.setDefaultString(overWrittenBy, canBeOverWritten);
	}
	public void initBoolean(String overWrittenBy, Boolean canBeOverWritten) {
		properties.setDefaultBoolean(overWrittenBy, canBeOverWritten);
	}
	/**
	 * Parses canBeOverWritten and stores the result as text under overWrittenBy; null or
	 * non-numeric input falls back to defValue, e.g. "12" stores "12" and "abc" with defValue 5
	 * stores "5".
	 */
	public void initInt(String overWrittenBy, String canBeOverWritten, int defValue) {
		properties.getString(overWrittenBy);
		
		int i = defValue;
		if (canBeOverWritten != null) {
			try {
				i = Integer.parseInt(canBeOverWritten.toString());
			} catch (NumberFormatException ignored) {
			}
		}
		setProperty(overWrittenBy, Integer.toString(i));
	}
	/**
	 * Normalises the stored value: "42" stays "42", while a missing or unparsable value such as
	 * "x" is replaced by defValue. Writing it back means later string reads of the key always see
	 * a valid integer.
	 */
	public void initInt(String key, int defValue) {
		int i = defValue;
		String str = properties.getString(key);
		if (str != null) {
			try {
				i = Integer.parseInt(str);
			} catch (NumberFormatException ignored) {
			}
		}
		/**
		 * Write back the value or the default value to the properties
		 */
		setProperty(key, Integer.toString(i));
	}
	
	/**
	 * Writes to fn plus tmpExtension, closes that stream, then moves it onto fn; if the save
	 * throws, the exception propagates and the move is skipped, so fn is not touched by this call.
	 */
	public void saveProperties(String fn, String comment)
			throws IOException {
		/** saves to a tmp file */
		String tmpFile = fn + tmpExtension;
		FileOutputStream fileOut = new FileOutputStream(new File(tmpFile));
		try {
			properties.save(fileOut, comment);
		} finally {
			fileOut.close();
		}

		/** rename the tmp file */
		FileUtils.move(new File(tmpFile),new File(fn));
	}

	/**
	 * The caller owns the stream: it is not closed here, and an IOException is only printed to
	 * stderr rather than thrown.
	 */
	public void saveProperties(OutputStream fileOut, String comment) {
		try {
			properties.save(fileOut, comment);
		} catch (IOException e1) {
			System.err.println("Could not save INI File: "+e1);
		}
	}

/*
 * ---------------------------------------------------------------------------------------------------------
 * 
 * Property accessors and convenience methods
 * 
 * ---------------------------------------------------------------------------------------------------------
 */
	
	public void removeProperty(Object key) {
		properties.removeProperty(key);
	}
	
	public void removeObject(Object key) {
		properties.removeSilently(key);
	}

	public void setProperty(Object key,int i) {
		properties.setInteger(key, i);
	}
	
	/**
	 * Forwards Boolean or String values to the store's setProperty2.
	 */
	public void setProperty(Object key,Object boolOrString) {
		properties.setProperty2(key, boolOrString);
	}
	
	public void setBooleanProperty(Object key,boolean bool) {
		properties.setBoolean(key, bool);
	}
	public void setIntProperty(Object key,int i) {
		properties.setIntProperty(key, i);
	}
	
	public void setFloatProperty(Object key,float f) {
		properties.setFloat(key, f);
	}
	
	public Object getProperty(Object propertyName) {
		return (properties.getRawProperty(propertyName));
	}

	public Object getProperty(Object propertyName, Object defaultValue) {
		return (properties.getRawPropertyOr(propertyName, defaultValue));

	}
	public int getPropertyAsInt(Object propertyName)  {
		return (properties.getInt(propertyName));
	}	
	public int getPropertyAsInt(Object propertyName, int defaultValue)  {
		return (properties.getIntOr(propertyName, defaultValue));
	}	
	public float getPropertyAsFloat(Object propertyName) {
		return (properties.getFloat(propertyName));
	}
	public float getPropertyAsFloat(Object propertyName, float defaultValue) {
		return (properties.getFloatOr(propertyName, defaultValue));
	}
	public boolean getPropertyAsBoolean(Object propertyName)  {
		return (properties.getBoolean(propertyName));
	}
	public boolean getPropertyAsBoolean(Object propertyName, boolean defaultValue)  {
		return (properties.getBooleanOr(propertyName, defaultValue));
	}
	public String getPropertyAsString(Object propertyName)  {
		return (properties.getString(propertyName));
	}
	public String getPropertyAsString(Object propertyName,String defaultValue)  {
		return (properties.getStringOr(propertyName, defaultValue));
	}
	public Character getPropertyAsCharacter(Object propertyName) {
		return (properties.getCharacter(propertyName));
	}
	public Character getPropertyAsCharacter(Object propertyName, Character defaultValue) {
		return (properties.getCharacterOr(propertyName, defaultValue));
	}
	/**
	 * Reads an array written by setPropertyAsStringArray, so both calls must use the same prefix,
	 * separator and emptyValue.
	 */
	public String [] getPropertyAsStringArray(Object keyPrefix, String separator, String emptyValue )  {
		return (properties.getStringArray(keyPrefix, separator, emptyValue));
	}
	public void setPropertyAsStringArray(Object keyPrefix, String separator, String emptyValue, String [] value) {
		this.properties.setStringArray(keyPrefix, separator, emptyValue, value);
	}

/*
 * ---------------------------------------------------------------------------------------------------------
 * 
 * Property Change support
 * 
 * ---------------------------------------------------------------------------------------------------------
 */
	
    public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    	// These listener methods synchronise on this object, not on the store.
    	properties.addChangeListener(listener);
    }

    public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    	properties.removeChangeListener(listener);
    }
    
    public void firePropertyChange(String propertyName,Object oldValue,Object newValue) {
    	properties.notifyChange(propertyName,oldValue,newValue);
    }
    
    
    
/*
 * ---------------------------------------------------------------------------------------------------------
 * 
 * Properties Action support
 * 
 * ---------------------------------------------------------------------------------------------------------
 */
    public synchronized void addPropertiesActionListener(PropertiesListener listener) {
    	properties.addPropertiesListener(listener);
    }

    public synchronized void removePropertiesActionListener(PropertiesListener listener) {
    	properties.removePropertiesListener(listener);
    }
    
    /**
     * The action code is passed unchanged to the store, which notifies the registered
     * PropertiesListeners.
     */
    public void firePropertiesAction(int action) {
    	properties.fireAction(action);
    }
    
}
