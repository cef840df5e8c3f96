/*
 * Pairs a table of current values with a table of defaults and looks a key up in either; a missing
 * key gives null.
 */
package com.zalbenix.configuration;

import java.util.Hashtable;

public class ConfigurationMaps {
	Hashtable valueMap;

	Hashtable defaultMap;

	public ConfigurationMaps(Hashtable valueMap, Hashtable defaultMap) {
		this.valueMap = valueMap;
		this.defaultMap = defaultMap;
	}

	public Object getValue(Object key) {
		return valueMap.get(key);
	}

	public Object getDefault(Object key) {
		return defaultMap.get(key);
	}
}
