/*
 * Holds pending setting values in a table separate from the PropertiesSource. applyValues writes
 * the changed values back, and revertValues reloads them from the source. init must run before any
 * other call. setValue ignores an unchanged value and notifies the restart listener when a changed
 * key appears in restartKeys.
 */
package com.zalbenix.configuration;

import com.zalbenix.share.utils.PropertiesSource;

import java.util.Enumeration;
import java.util.Hashtable;

public class ConfigurationModel {
	PropertiesSource properties;

	Hashtable values;

	Hashtable restartKeys;

	NeedsRestartListener restartListener;

	public ConfigurationModel() {
	}

	public void setRestartListener(NeedsRestartListener l) {
		restartListener = l;
	}

	public void init(Hashtable valueMap, PropertiesSource properties,
			Hashtable restartKeys) {
		this.properties = properties;
		this.values = valueMap;
		this.restartKeys = restartKeys;
	}

	public boolean isDirty() {
		for (Enumeration en = values.keys(); en.hasMoreElements();) {
			Object key = en.nextElement();

			if (!(values.get(key)).equals(properties.getProperty(key))) {
				return true;
			}
		}

		return false;
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public void setValue(String key, Object value) {
		// The value must be non-null, since equals is called on it.
		if (!value.equals(values.get(key))) {
			values.put(key, value);

			if ((restartKeys.get(key) != null) && (restartListener != null)) {
				restartListener.onRestartNeeded(key);
			}
		}
	}

	public void applyValues() {
		for (Enumeration en = values.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			String value = (String) values.get(key);

			if (!value.equals(properties.getProperty(key))) {
				properties.setProperty(key, value);
			}
		}
	}

	public void revertValues() {
		// Builds a fresh table instead of clearing the old one, so after this call the table
		// passed to init no longer reflects this model.
		Hashtable map = new Hashtable();

		for (Enumeration en = values.keys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			map.put(key, properties.getProperty(key));
		}

		values = map;
	}

	public interface NeedsRestartListener {
		public void onRestartNeeded(String key);
	}
}
