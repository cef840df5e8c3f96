package com.zalbenix.ui;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorMap;
import java.awt.datatransfer.SystemFlavorMap;
import java.util.HashMap;
import java.util.Map;

/**
 * Drop target whose flavor map adds three stream flavors, for "text/uri-list", "_NETSCAPE_URL" and
 * "text/plain", on top of the answers from the platform flavor map.
 */
public class DropTarget extends java.awt.dnd.DropTarget {

  DTListener dtListener;
  boolean debug = false;

  /**
   * An internal class that marks the custom flavors that are
   * generated.
   */
  static class MyDataFlavor extends DataFlavor {
    /**
     * The proxy gives custom natives only to flavors of this subclass; the instanceof test is what
     * marks a flavor as custom.
     */
    public MyDataFlavor(String mimeType) throws ClassNotFoundException {
      super(mimeType);
    }
  }

  /**
   * This internal map contains the mapping from the custom flavors
   * to their native datatypes
   */
  static HashMap flavorNatives = new HashMap();

  /**
   * This internal map contains the mapping from native datatypes to
   * the custom flavors
   */
  static HashMap nativeFlavors = new HashMap();

  public static DataFlavor listData;
  public static DataFlavor netsData;
  public static DataFlavor textData;

  /**
   * Prepare the custom flavor map. These flavors are the extensions
   * to the native data types that Java makes available at
   * startup. 
   */
  static {
    // If a flavor string fails to parse, the exception is only printed, the remaining flavors and
    // all mappings are skipped, and those fields stay null.
    try {
      /*
       * Create the flavors
       */
      listData = new MyDataFlavor("text/uri-list;charset=ascii;class=java.io.InputStream");

      netsData = new MyDataFlavor("text/uri;charset=ascii;class=java.io.InputStream");

      textData = new MyDataFlavor("text/plain;charset=unknown;class=java.io.InputStream");

    
      /*
       * Install the mappings
       */
      nativeFlavors.put("text/uri-list", listData);
      // Each native maps to exactly one custom flavor here.
      nativeFlavors.put("_NETSCAPE_URL", netsData);
      nativeFlavors.put("text/plain", textData);

      // Reverse of the pairs above; both maps must be kept in step when a flavor is added.
      flavorNatives.put(listData, "text/uri-list");
      flavorNatives.put(netsData, "_NETSCAPE_URL");
      flavorNatives.put(textData, "text/plain");
    
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public DropTarget(Component c, DraggedURLListener dul) {
    // The no-argument constructor is used so the component is attached through the overriding
    // setComponent below.
    super();

    this.setComponent(c);

    /*
     * Install the drop listener on this target.
     */
    try {
      // Any exception here is swallowed, which leaves this target without a listener.
      dtListener = new DTListener(dul);
      this.addDropTargetListener(dtListener);
    } catch (Exception e) {}

    if(debug) System.err.println("registering DTListener for " + c);
  }

  /**
   * Link this target with a component. When the component is
   * cleared, the drop listener is released and unregistered.
   */
  public synchronized void setComponent(Component c) {
    super.setComponent(c);

    // Clearing the component releases the listener; because dtListener is then null, a second null
    // call does nothing.
    if(c == null && dtListener != null) {
      dtListener.clearListener();
      try {
      	// DropTarget throws IllegalArgumentException when this is not the registered listener;
      	// that case is ignored.
      	this.removeDropTargetListener(dtListener);
      } catch (IllegalArgumentException x) { } // ignore
      dtListener = null;
    } 
  }

  FlavorMap flavorMap = null;

  /**
   * Created lazily on first call around whatever the superclass returns then; later calls reuse
   * the same proxy.
   */
  public FlavorMap getFlavorMap () {
    if (flavorMap == null) {
      flavorMap = new FlavorMapProxy(super.getFlavorMap());
    }
    return flavorMap;
  }

  /**
   * Wraps the platform map without changing it. Custom flavors always override the delegate's
   * native, but custom natives are used only where the delegate gives no flavor or a null one.
   */
  class FlavorMapProxy implements FlavorMap {
    /**
     * The real flavor map that is shrouded by the proxy
     */
    FlavorMap delegate;

    /**
     * Constructor that links the delegate into this instance.
     */
    FlavorMapProxy(FlavorMap delegate) {
      this.delegate = delegate;
    }

    /**
     * Return a map relating the flavors to the native
     * types that are registered with this flavor map. This
     * method extends the map returned by the delegate
     * by adding the custom flavors that this flavor
     * map maintains and their native types.
     *
     * @param flavors a list of flavors to match with native
     * datatypes
     *
     * @return A Map in which each key is a flavor from the
     * flavors list.
     */
    public Map getNativesForFlavors(DataFlavor[] flavors) {
      
      /*
       * Print some logging
       */
      if(debug) {
	System.err.print("getNativesForFlavors: ");
	for(int i = 0; i < flavors.length; i++)
	  System.err.print(flavors[i] + " ");
	System.err.println();
	System.err.println("list from proxy: ");
      }
	
      /*
       * Ask the delegate for the list
       */
      Map m = delegate.getNativesForFlavors(flavors);

      if(debug) {
	logMap(m);
	System.err.println("list from system default: ");
	m = SystemFlavorMap.getDefaultFlavorMap().getNativesForFlavors(flavors);
	logMap(m);
	System.err.println("after extension: ");
      }

      /*
       * Create a new hash map to work on. Fill it with the mapping
       * from the delegate
       */
      HashMap newm = new HashMap(m);

      /*
       * Run through the flavors list again
       */
      for(int i = 0; i < flavors.length; i++) {
	/*
	 * If the flavor is from our special type, attempt to get a
	 * mapping to our special natives
	 */
	DataFlavor flavor = flavors[i];
	if(flavor instanceof MyDataFlavor) {
	  // Replaces any native the delegate returned for this flavor.
	  newm.put(flavor, flavorNatives.get(flavor));
	}
      }

      /*
       * Print the list if logging is requested
       */
      if(debug) logMap(newm);

      /*
       * Return the new list
       */
      return newm;
    }


    /**
     * Return a map relating the native platform datatypes to
     * flavors that are registered with this flavor map. This 
     * method extends the map of the delegate with the
     * mappings for the custom natives.
     *
     * @param natives A list of native platform data types
     *
     * @return A map relating the native types from the natives
     * list to the flavors that were matched during
     * the search.
     */
    public Map getFlavorsForNatives(String[] natives) {
      
      /*
       * Print some logging
       */
      if(debug) {
	System.err.print("getFlavorsForNatives: ");
	for(int i = 0; i < natives.length; i++)
	  System.err.print(natives[i] + " ");
	System.err.println();
	System.err.println("list from proxy: ");
      }

      /*
       * Ask the delegate for the list
       */
      Map m = delegate.getFlavorsForNatives(natives);
     
      if(debug) {
	logMap(m);
	System.err.println("list from system default: ");
	m = SystemFlavorMap.getDefaultFlavorMap().getFlavorsForNatives(natives);
	logMap(m);
	System.err.println("after extension: ");
      }
      
      /*
       * Create a new hash map to work on. Fill it with the mapping
       * from the delegate
       */
      HashMap newm = new HashMap(m);

      /*
       * Run through the natives list again
       */
      for(int i = 0; i < natives.length; i++) {
	/*
	 * If there was no mapping, or the mapping contained a null
	 * value, and the native is recognized by the map, then add
	 * the mapping in
	 */
	if((!newm.containsKey(natives[i]) ||
	   newm.get(natives[i]) == null) &&
	   nativeFlavors.containsKey(natives[i]))
	  newm.put(natives[i], nativeFlavors.get(natives[i]));
      }
      
      /*
       * Print the list if logging is requested
       */
      if(debug) logMap(newm);

      /*
       * Return the new list
       */
      return newm;
    }

    /**
     * Prints each key with its value, for debug output only.
     */
    void logMap(Map m) {
      Object[] o = m.keySet().toArray();
      for(int i = 0; i < o.length; i++)
	System.err.println(o[i] + " => " + m.get(o[i]));
    }
  }
}
