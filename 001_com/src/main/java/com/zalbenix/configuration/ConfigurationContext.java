/*
 * Bundles the services that configuration items share: the properties and PropertiesSource,
 * localized resources, the locale, the parent frame, a class loader and a HistoryManager. String
 * lookups return the key itself when their source is null. The context also hands out one
 * ButtonGroup per key. As the model's restart listener, it warns at most once per key that a
 * restart is needed.
 */
package com.zalbenix.configuration;

import com.zalbenix.chooser.HistoryManager;
import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;

import java.awt.Frame;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JOptionPane;

public class ConfigurationContext implements
		ConfigurationModel.NeedsRestartListener {

	Properties properties;

	PropertiesSource propertiesSource;

	ResourcesSource resources;

	Hashtable buttonGroups = new Hashtable();

	ClassLoader classLoader;

	Locale locale;

	Frame parentFrame;

	HistoryManager chooser;

	public ConfigurationContext(Properties properties,
			PropertiesSource propertiesSource, ResourcesSource resources,
			Locale locale, Frame parentFrame, HistoryManager chooser) {
		this.properties = properties;
		this.propertiesSource = propertiesSource;
		this.resources = resources;
		this.locale = locale;
		this.parentFrame = parentFrame;

		this.chooser = chooser;
	}

	public HistoryManager getChooser() {
		return chooser;
	}

	public Frame getParentFrame() {
		return parentFrame;
	}

	public Locale getLocale() {
		return locale;
	}

	public void setClassLoader(ClassLoader loader) {
		classLoader = loader;
	}

	/**
	 * Uses the loader set through setClassLoader, otherwise the loader that loaded this class.
	 */
	public ClassLoader getClassLoader2() {
		if (classLoader != null) {
			return classLoader;
		}

		return getClass().getClassLoader();
	}

	/**
	 * Reads the plain Properties object, while getPropertyValue reads the PropertiesSource; both
	 * return the key unchanged when their source is null.
	 */
	public String getProperty(String key) {
		if (properties == null) {
			return key;
		}

		return properties.getProperty(key);
	}

	public String getPropertyValue(String key) {
		if (propertiesSource == null) {
			return key;
		}

		return (String) propertiesSource.getProperty(key);
	}

	public PropertiesSource getPropertiesSource() {
		return propertiesSource;
	}

	public void setProperty(String key, Object value) {
		propertiesSource.setProperty(key, value);
	}

	public String getResourceString(String key) {
		if (resources == null) {
			return key;
		}

		return resources.getResourceAsString(key);
	}

	public ResourcesSource getResources() {
		return resources;
	}

	public Action getAction(String key) {
		return null;
	}

	/**
	 * Lazily creates and caches one group per key, so buttons added under the same key form one
	 * exclusive set; a null key gets no group.
	 */
	public ButtonGroup getButtonGroup(String key) {
		if (key == null) {
			return null;
		}

		ButtonGroup group = (ButtonGroup) buttonGroups.get(key);

		if (group == null) {
			group = new ButtonGroup();
			buttonGroups.put(key, group);
		}

		return group;
	}

	// keys for which the restart message has already been shown
	Hashtable notifiedKeys = new Hashtable();

	/**
	 * Suppresses repeats: a second change to the same key shows no dialog for the life of this
	 * context.
	 */
	public void onRestartNeeded(String key) {
		if (notifiedKeys.get(key) != null) {
			return;
		}

		showRestartMessage(key);
		notifiedKeys.put(key, key);
	}

	public void showRestartMessage(String key) {
		JOptionPane.showMessageDialog(getParentFrame(), getResourceString(
				"configuration.needsrestart.query"),
				getResourceString("configuration.needsrestart.title"),
				JOptionPane.WARNING_MESSAGE);
	}
}
