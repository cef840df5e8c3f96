package com.zalbenix.xmleditor.pluginsupport;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.share.utils.ResourcesSource;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resolves strings per locale. It falls back to the bundle loaded for the initial locale, and
 * finally to the key itself.
 */
public class BundleResourcesSource implements ResourcesSource {
	
	/*
	 * Prefix for the used resource bundle
	 */
	String baseName;
	
	/*
	 * Properties of the bundle
	 */
	PropertiesSource properties;
	
	/*
	 * Resource bundle object. Will be used
	 * as default for all language codes not
	 * having a more specific language extension
	 * to the basename of the properties file.
	 * 
	 * If no file was loaded, this bundle is
	 * set to NULL.
	 */
	ResourceBundle bundle;
	
	/*
	 * Internal cache of already loaded bundle files
	 */
	Hashtable bundleCache = new Hashtable();
	
	/*
	 * Locales whose missing bundle has already been reported
	 */
	Hashtable missingBundles = new Hashtable();
	
	/*
	 * Class loader used to retrive the resources
	 */
	ClassLoader classLoader;
	
	BundleResourcesSource(String baseName, Locale initialLangCode,
			PropertiesSource properties, ClassLoader classLoader){
		
		this.properties = properties;
		this.baseName = baseName;
		this.classLoader = classLoader;
		
		bundle = loadBundle(initialLangCode);
	}
	
	private ResourceBundle loadBundle(Locale lc){
		ResourceBundle b = (ResourceBundle)bundleCache.get(lc);
		if(b!=null)
			return b;
		
		try{
			return ResourceBundle.getBundle(baseName, lc, classLoader);
		}catch(MissingResourceException e){
			// Each missing locale is reported only once. Later lookups for it return null quietly.
			if(!missingBundles.containsKey(lc)){
				System.err.println(
						"Loading of properties file " + baseName + " for " +
						"lang_country: " + lc.getLanguage() + "_" + 
						lc.getCountry() + " not found (cl:" + classLoader +
						")");
				missingBundles.put(lc, "");
			}
		}
		
		return null;
	}
	
	/**
	 * Outcomes: the locale bundle's value; else the initial bundle's value; else the key. The
	 * exception is a locale bundle that lacks the key while no initial bundle exists. That case
	 * returns null, not the key.
	 */
	public String getResourceAsString(Locale lc, String name){
		
		String res = name; // if the resource is not found at all, this should be used
		
		ResourceBundle b = loadBundle(lc);
		
		if(b==null){
			b = bundle;
		}
		
		if(b!=null){
			try{
				res = b.getString(name);
			}catch(MissingResourceException e){
				if(bundle==null)
					return null;
				
				/*
				 * If the specific bundle doesn't give the resource
				 * try to get it from the full bundle.
				 */
				try{
					res = bundle.getString(name);
				}catch(MissingResourceException ee){}
			}
		}
		
		return res;				
	}
	
	public String getResourceAsString(String name) {
		return getResourceAsString(Locale.getDefault(), name);
	}
	
	public PropertiesSource getProperties() {
		return properties;	
	}
	
}
