package com.zalbenix.utils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

/**
 * Properties with typed accessors and change notification. Values are stored as strings, and
 * change events carry the owner as source.
 */
public class PropertyStore {
    public static final String[] EMPTY_ARRAY = new String[0];
    public static final Boolean TRUE_VALUE = Boolean.TRUE;
    public static final Boolean FALSE_VALUE = Boolean.FALSE;

	protected Properties properties;
    protected PropertyChangeSupport changeSupport;

    /** Here we store the delegations to the add_/remove_/Listeners */
    protected Vector changeListeners = new Vector();
    protected Vector actionListeners = new Vector();
    protected Object owner;

    public PropertyStore(Object owner) {
        this.owner = owner;
        this.properties = new Properties();
        this.changeSupport = new PropertyChangeSupport(owner);
    }

	public Enumeration propertyNames() {
		return properties.propertyNames();
	}

    public Properties getProperties() {
        return properties;
    }

	public void load(InputStream is) {
		// Replaces the table instead of filling it, so references taken from getProperties stay on
		// the old one. No change events are fired, and a read error leaves the store empty.
		properties = new Properties();
		try {
			properties.load(is);
		} 
		catch (IOException e1) {
			System.err.println("Could not load INI File: "+e1);
		}
	}

	public void save(OutputStream os, String header) throws IOException {
		// Listeners get action 0 before writing, so they can store their current values first.
		fireAction(0);
		properties.store(os, header);
	}

    /** Set the property to the value if it is not already present.
      * Useful for initialization. */
    public void setDefaultString(String attr, String value) {
        if (properties.getProperty(attr) == null)
            setProperty2(attr,value);
    }

    public void setDefaultBoolean(String attr, Boolean value) {
    	// An existing value is rewritten as "true" or "false"; any text other than "true", in any
    	// case, becomes "false".
    	String foo = properties.getProperty(attr);
        if (foo != null) {	// it's already set: use current value
            if (Boolean.valueOf(foo).booleanValue())
                setProperty2(attr,TRUE_VALUE);
            else
                setProperty2(attr,FALSE_VALUE);
        }
        else	// else use default value
            setProperty2(attr,value);
    }

    public void setInteger(Object attr, int value) {setProperty2(attr, new Integer(value));}
    public void removeProperty(Object key) {
		// Fires only if the key was present; the key must be a String.
		Object bak = properties.get(key);
		if (bak != null) {
			properties.remove(key);
		    notifyChange((String)key, bak, null);
		}
	}

    /**
     * Removes the key without a change event.
     */
    public void removeSilently(Object key) {properties.remove(key);}

    /**
     * value must not be null; it is stored as its toString() text.
     */
    public void setProperty2(Object key, Object value) {
		Object bak = properties.get(key);
	    if (bak != value) {
		    properties.put((String)key, value.toString());
		    notifyChange((String)key, bak, value);
		}
    }
    
    public void setBoolean(Object key, boolean newValue) {

        Boolean boolNewValue = newValue ? TRUE_VALUE : FALSE_VALUE;
        // The event fires only when the parsed stored text differs, so storing true over "TRUE" is
        // silent.
        Object oldValue = properties.get(key);

        // only store if the stored String differs from the new value
        if (oldValue == null || !(oldValue instanceof String)
                || Boolean.valueOf((String) oldValue).booleanValue() != newValue) {
            properties.put(key, boolNewValue);
            properties.put((String) key, boolNewValue.toString());
            notifyChange((String)key, oldValue, boolNewValue.toString());
        }
    }

    public void setIntProperty(Object key, int value) {
    	Integer newInteger = new Integer(value);
        // An old value that is not an integer string counts as changed.
        Object oldValue = properties.get(key);

        // only store if the stored String differs from the new value
        if (oldValue == null || !(oldValue instanceof String)
                || intDiffers((String) oldValue, value)) {
        	properties.put(key, newInteger);
            properties.put((String) key, newInteger.toString());
            notifyChange((String)key, oldValue, newInteger.toString());
        }
    }

    public void setFloat(Object key, float value) {
    	Float newFloat = new Float(value);
        // Values are compared as floats, so a stored "1.50" with 1.5 given counts as unchanged.
        Object oldValue = properties.get(key);

        // only store if the stored String differs from the new value
        if (oldValue == null || !(oldValue instanceof String)
                || floatDiffers((String) oldValue, value)) {
            properties.put(key, newFloat);
            properties.put((String) key, newFloat.toString());
            notifyChange((String)key, oldValue, newFloat.toString());
        }
    }

    private static boolean intDiffers(String oldValue, int value) {
        try {
            return Integer.parseInt(oldValue) != value;
        } catch (NumberFormatException nfe) {
            return true;
        }
    }

    private static boolean floatDiffers(String oldValue, float value) {
        try {
            return Float.valueOf(oldValue).floatValue() != value;
        } catch (NumberFormatException nfe) {
            return true;
        }
    }

    public Object getRawProperty(Object key) { 
        return getRawPropertyOr(key, null);
    }
    
    public Object getRawPropertyOr(Object key, Object defaultValue) { 
        Object value = properties.get(key);
        return (value != null) ? value : defaultValue;
    }
    
    public int getInt(Object key) {
        // A stored -1 cannot be told apart from a missing or malformed value.
        return getIntOr(key, -1);
    }

    /**
     * Gets the contribution from the props, defaulting to the <code>defI</code> if
     * there is no value.
     *
     * @param key identifies the given property.
     * @param defI provides a default value.
     */
    public int getIntOr(Object key, int defI) {
        Object value = getRawProperty(key);
        if (value instanceof Integer)
            return ((Integer) value).intValue();
        // Text that is not an integer is reported and gives the default.
        if (value != null) {
            try {
                return Integer.parseInt(value.toString());
            } catch (NumberFormatException nfe) {
                System.err.println("NumberFormatException for key="+key+", property="+value);
            }
        }
        return defI;
    }
    
    public float getFloat(Object key) {
        return getFloatOr(key, -1);
    }
    
    /**
     * Gets the contribution from the props, defaulting to the <code>defI</code> if
     * there is no value.
     *
     * @param key identifies the given property.
     * @param defI provides a default value.
     */
    public float getFloatOr(Object key, float defI) {
        Object value = getRawProperty(key);
        if (value instanceof Float)
            return ((Float) value).floatValue();
        if (value != null) {
            try {
                return Float.valueOf(value.toString()).floatValue();
            } catch (NumberFormatException nfe) {
                System.err.println("NumberFormatException for key="+key+", property="+value);
            }
        }
        return defI;
    }

    public Integer getInteger(Object key) { 
        return getIntegerOr(key, null);
    }

    /**
     * Gets the contribution as an Integer from the props, defaulting to the <code>defI</code> if
     * there is no value.
     *
     * @param key identifies the given property.
     * @param defI provides a default Integer value.
     */
    public Integer getIntegerOr(Object key, Integer defI) {
        Object value = getRawProperty(key);
        if (value instanceof Integer)
            return (Integer) value;
        // Unlike getIntOr, a non-numeric value throws NumberFormatException here.
        if (value != null)
            return new Integer(value.toString());
        return defI;
    }
    
	public boolean getBoolean(Object key) {
		return getBooleanOr(key, false);
	}

    public boolean getBooleanOr(Object key, boolean defaultValue) {
        Object value = getRawProperty(key);
        if (value instanceof Boolean)
            return ((Boolean) value).booleanValue();
        // Only "true", ignoring case, gives true; "yes" or "1" give false.
        if (value != null)
            return new Boolean(value.toString()).booleanValue();
        return defaultValue;
    }

    public String getString(Object key) {
        return getStringOr(key, null);
    }

    /**
     * Gets the contribution as a String from the props, defaulting to the <code>defS</code> if there is no value.
     *
     * @param key identifies the given property.
     * @param defS provides a default String.
     * @return the value of the property expecting it to be a String.
     */
    public String getStringOr(Object key, String defS) {
        Object value = getRawProperty(key);
        if (value != null)
            return value.toString();
        return defS;
    }

    public Character getCharacter(Object key) {
        return getCharacterOr(key, null);
    }

    /**
     * Gets the contribution as a Character from the props, defaulting to the <code>defC</code> if there is no value.
     *
     * @param key identifies the given property.
     * @param defC provides a default Character.
     */
    public Character getCharacterOr(Object key, Character defC) {
        Object value = getRawProperty(key);
        if (value != null) {
            String foo = value.toString();
            // An empty string counts as missing and gives the default.
            if (foo.length() > 0)
                return new Character(foo.charAt(0));
        }
        return defC;
    }

    /**
     * Retrieves all array values.
     * @return array with value elements, empty array if none
     * @param key the array name
     * @param prefix not used when reading
     * @param suffix not used when reading
     */
    public String[] getStringArray(Object key, String prefix, String suffix) {
        // The key holds a list of element keys, split by Encodings2.tokenize, and each element is
        // read from its own key. A missing element key yields a null entry. prefix and suffix are
        // not used.
        Object oValue = getRawProperty(key);
        String s = "";
        if (prefix == null)
            prefix = s;
        if (suffix == null)
            suffix = s;
        String[] elems;
        if (oValue != null) {
        	String[] arrayHeaders = Encodings2.tokenize(oValue.toString());
            elems = new String[arrayHeaders.length];
	        for (int i=0; i<arrayHeaders.length; i++)
	            elems[i] = getString(arrayHeaders[i]);
        }
        else
            elems = EMPTY_ARRAY;
        return elems;
    }
    
    /**
     * Stores all elements of the array into local props.
     * @param key the array name
     * @param prefix the String to prepend to the value number
     * @param suffix the String to append t the value number
     * @param values the array elements to set
     */
    public void setStringArray(Object key, String prefix, String suffix, String[] values) {
        Object value = getRawProperty(key);
        String s = "";
        if (prefix == null)
            prefix = s;
        if (suffix == null)
            suffix = s;
        // Old element keys are removed first, each with a change event.
        if (value != null) {	// a previous value was set
        	String[] arrayHeaders = Encodings2.tokenize(value.toString());
	        for (int i=0; i<arrayHeaders.length; i++) {
	            removeProperty(arrayHeaders[i]);
	        }
        }
        // now set new values
        String arrayHeader = "";
        for (int i=0; i<values.length; i++) {
            // Element keys are prefix + index + suffix. With prefix "item" and values {"a","b"},
            // the keys are "item0" and "item1" and the header is " item0 item1". Keys are not
            // scoped by key, so arrays sharing prefix and suffix overwrite each other.
            s = prefix + Integer.toString(i) + suffix;
            arrayHeader = arrayHeader + " " + s;
            setProperty2(s, values[i]);
        }
        if (values.length > 0)
            setProperty2(key, arrayHeader);	// only store header line if values are available
        else
            removeProperty(key);
    }
    /**
     * Add an Listener for Property changes.
     *
     * @param l The new Listener.
     */
    public synchronized void addChangeListener(PropertyChangeListener l) {
        changeSupport.addPropertyChangeListener(l);
        // Kept next to changeSupport so removeAllChangeListeners can unregister them.
        changeListeners.addElement(l);
    }

    /**
     * Remove a Listener.
     *
     * @param l The Listener to remove.
     */
    public synchronized void removeChangeListener(PropertyChangeListener l) {
        changeSupport.removePropertyChangeListener(l);
        changeListeners.removeElement(l);
    }

    /**
     * Remove all change Listeners.
     */
    public synchronized void removeAllChangeListeners() {
        for (int pos = 0; pos < changeListeners.size(); pos++)
            changeSupport.removePropertyChangeListener((PropertyChangeListener) changeListeners.elementAt(pos));
        changeListeners.removeAllElements();
    }
    public void notifyChange(String key, Object oldValue, Object newValue) {
    	// PropertyChangeSupport fires nothing when old and new values are equal and non-null.
    	changeSupport.firePropertyChange(key, oldValue, newValue);
    }

    /**
     * Add an Listener for Property actions (Read / Write)
     *
     * @param l The new Listener.
     */
    public synchronized void addPropertiesListener(PropertiesListener l) {
        actionListeners.addElement(l);
    }

    /**
     * Remove a Listener.
     *
     * @param l The Listener to remove.
     */
    public synchronized void removePropertiesListener(PropertiesListener l) {
        actionListeners.removeElement(l);
    }

	public void fireAction(int action) {
        // Listeners are called in registration order on the caller's thread.
        IndexedEvent event = new IndexedEvent(owner, action);
        for (int pos = 0; pos < actionListeners.size(); pos++)
            ((PropertiesListener)actionListeners.elementAt(pos)).propertiesAction(event);
	}
}
