package com.zalbenix.text;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.utils.UniqueId;
import com.zalbenix.xml.entityresolvers.EntityBroker;

import java.util.Hashtable;

import org.xml.sax.EntityResolver;

/**
  * Interface to implement to customise an Editor.
  */
public interface EditorSettings {

	/**
	 * As a class nested in an interface, UIInfo is implicitly static, so it can be created without
	 * any EditorSettings instance.
	 */
	public class UIInfo{
		/**
		 * Stays 0 until setFlags is called.
		 */
		int flags;
		/**
		 * Stays null until setProperties is called.
		 */
		Hashtable	properties;
		
		/**
		 * Returns the flags.
		 * @return int
		 */
		public int getFlags() {
			return flags;
		}

		/**
		 * Returns the properties.
		 * @return Hashtable
		 */
		public Hashtable getProperties() {
			// Returns the stored table itself, so callers that change it change this UIInfo.
			return properties;
		}

		/**
		 * Sets the flags.
		 * @param flags The flags to set
		 */
		public void setFlags(int flags) {
			this.flags = flags;
		}

		/**
		 * Sets the properties.
		 * @param properties The properties to set
		 */
		public void setProperties(Hashtable properties) {
			// Keeps the caller's table by reference, so later changes to it show through
			// getProperties. Null is accepted.
			this.properties = properties;
		}

	}
	


	/** 
	  * @return the name of the configuration
	  */
	public String getName();


	/**
	  * @return title to be used by the editor for this Settings
	  */
	public String getTitle();


	/**
	  * @return description to be used by the editor for this Settings
	  */
	public String getDescription();


	/**
	 * @return the entity catalog used by this configuration
	 */
	public UniqueId getCatalog();


	/**
	 * @return the entity resolver used by this configuration
	 */
	public EntityResolver getEntityResolver();

	/**
	 * @return the entity resolver configuration used by this configuration
	 */
	public EntityBroker getEntityResolverConfig();

	/**
	 * @return the history info for this configuration
	 */
	public HistoryInfo getChooser();


	/**
	 * @return the locale used by this configuration
	 */
	public String getLocale();


	/**
	  * Sets a new title for this settings
	  *
	  * @param aNewTitle the new title for this settings
	  */
	public void setTitle(String aNewTitle);


	/**
	 * Sets the resolver to use while parsing and validating documents
	 * @param aEntityResolver Entity resolver.
	 */
	public void setEntityResolver(EntityResolver aEntityResolver);


	/**
	  * Sets the locale to use for this configuration
	  *
	  * @param aNewLocale the new locale ID
	  */
	public void setLocale(String aNewLocale);


	/**
	  * Sets the catalog to use for this configuration
	  *
	  * @param aNewCatalog the new catalog
	  */
	public void setCatalog(UniqueId aNewCatalog);

	/**
	  * Sets the history info for this settings
	  *
	  * @param aNewChooser the new history info
	  */
	public void setChooser(HistoryInfo aNewChooser);


	/**
	  * @return the enabled state of this settings
	  */
	public boolean isEnabled();

	/**
	  * Sets the enabled state for this settings
	  *
	  * @param aFlag the new flag
	  */
	public void setEnabled(boolean aFlag);


	/**
	 * Returns the uiInfo.
	 * @return UIInfo
	 */
	public UIInfo getUIInfo();

	/**
	 * Sets the uiInfo.
	 * @param uiInfo The uiInfo to set
	 */
	public void setUIInfo(UIInfo uiInfo);



	

}
