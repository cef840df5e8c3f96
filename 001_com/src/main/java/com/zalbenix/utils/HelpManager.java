package com.zalbenix.utils;

import java.awt.Component;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Locale;

import javax.help.HelpBroker;
import javax.help.HelpSet;

public class HelpManager {
	private static Hashtable brokers = new Hashtable();
	private static Hashtable keyedObjects = new Hashtable();
	private static Hashtable refCounts = new Hashtable();
	private static HelpManager instance = new HelpManager();
	
	public static HelpManager getInstance() {
		return instance;
	}
	
	protected HelpManager() {
	}
	
	public static void setHelpBroker(Locale loc, HelpBroker broker) {
		HelpManager.brokers.put(loc, broker);
	}
	public static void setDefaultHelpBroker(HelpBroker broker) {
		HelpManager.setHelpBroker(Locale.getDefault(), broker);
	}
	public HelpBroker getHelpBroker(Locale loc) {
		HelpBroker broker = (HelpBroker)HelpManager.brokers.get(loc);
		return broker;
	}
	
	public HelpBroker getDefaultHelpBroker() {
		return getHelpBroker(Locale.getDefault());
	}
	
	public void enableHelpKey(Component comp, String id) {
		HelpBroker broker = getDefaultHelpBroker();
		if(broker != null && comp != null && id != null) {
			HelpSet hs = broker.getHelpSet();
			if(hs != null) broker.enableHelpKey(comp, id, hs);
		}
	}
	
	public void disableHelpKey(Component comp) {
		LafAwareHelpBroker broker = (LafAwareHelpBroker)getDefaultHelpBroker();
		if(broker != null && comp != null) broker.disableHelpKey(comp);
	}
	
	public HelpSetLoader get(String appDir, String helpSet, String mapFile) {
		String key = makeKey(appDir, helpSet, mapFile);
		return (HelpSetLoader)keyedObjects.get(key);
	}
	
	public void put(String appDir, String helpSet, String mapFile, HelpSetLoader loader) {
		String key = makeKey(appDir, helpSet, mapFile);
		keyedObjects.put(key, loader);
	}
	
	public void retain(HelpSetLoader loader) {
		Integer count = (Integer) refCounts.get(loader);
		if(count == null)
			refCounts.put(loader, new Integer(1));
		else
			refCounts.put(loader, new Integer(count.intValue() + 1));
	}

	public void release(HelpSetLoader loader) {
		Integer iObj = (Integer) refCounts.get(loader);
		if(iObj == null) return;
		
		int count = iObj.intValue();
		
		if (count == 1) {
			// remove from cache
			refCounts.remove(loader);
			keyedObjects.values().removeAll(Collections.singleton(loader));
		} else {
			refCounts.put(loader, new Integer(count - 1));
		}
		
	}

	public int getRefCount(HelpSetLoader loader) {
		Integer ref = (Integer) refCounts.get(loader);
		if (ref == null) return 0;
		return ref.intValue();
	}

	protected String makeKey(String appDir, String helpSet, String mapFile) {
		return appDir + '\u0000' + helpSet + '\u0000' + mapFile;
	}

}
