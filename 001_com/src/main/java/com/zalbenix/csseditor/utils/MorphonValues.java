/*
 * Supplies value and unit choices for CSS properties per target, read from the classpath resource
 * /MorphonValue.ini. The constructor opens the stream, loadDefaults loads and closes it, and
 * parseValues then splits each entry on whitespace into the static valueCache; this order must
 * hold or the cache stays empty. getValues looks up the property name plus a target suffix and
 * falls back to CssValueProcessor's property definitions. getUnitValues tries the suffixed unit
 * key, then the unsuffixed unit key, and expands category words into concrete unit lists,
 * defaulting to the length units.
 */
package com.zalbenix.csseditor.utils;

import com.zalbenix.css.CssValueProcessor;
import com.zalbenix.share.css.CSS2Property;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class MorphonValues {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static MorphonValues instance;
    /**
     * Set by the constructor, then consumed and set to null by loadDefaults, so a second
     * loadDefaults call loads nothing.
     */
    private static InputStream propertiesStream;
    private static java.util.Properties properties;
    /**
     * Maps each ini key to its whitespace-split tokens; parseValues only adds or overwrites
     * entries and never clears the map.
     */
    private static Hashtable valueCache = new Hashtable();

    /**
     * Absolute units followed by relative units; also returned as-is when a property has no usable
     * unit entry, so callers get this shared array.
     */
    private static String[] lengthUnits = { "pt", "in", "cm", "mm", "pc", "px", "em", "ex" };
    private static String[] relativeUnits = { "px", "em", "ex" };
    private static String[] absoluteUnits = { "pt", "in", "cm", "mm", "pc" };
    /**
     * The "number" category expands to this single empty unit, so the unit list offers a choice
     * with no unit text.
     */
    private static String[] emptyValues = { "" };
    private static String[] angleUnits = { "deg", "grad", "rad" };
    private static String[] frequencyUnits = { "Hz", "kHz" };
    private static String[] timeUnits = { "ms", "s" };
    private static String[] percentageUnits = { "%" };

    /**
     * Target keys are appended straight to the property name with no separator, e.g. "color" with
     * IE5 gives the key "colorIE5".
     */
    private static String morphonKey = "MORPHON";
    private static String ie4Key = "IE4";
    private static String ie5Key = "IE5";
    private static String ie55Key = "IE5.5";
    private static String ie6Key = "IE6";
    private static String nn4Key = "NN4";
    private static String nn6Key = "NN6";
    private static String css3MobileKey = "CSS3MOBILE";
    private static String svgKey = "SVG";
    private static String opera35Key = "OPERA3.5";
    private static String opera5Key = "OPERA5";
    /**
     * Appended after the target key for unit lookups, e.g. "colorIE5.Unit", or straight after the
     * property name for the unsuffixed fallback.
     */
    private static String unitSuffix = ".Unit";

    public static MorphonValues getInstance()
    {
        if (instance == null)
            instance = new MorphonValues();
        return instance;
    }

    /**
     * If the resource is missing, getResourceAsStream returns null rather than throwing, so
     * loadDefaults skips loading and every lookup uses the fallbacks.
     */
    protected MorphonValues()
    {
        properties = new Properties();
        try {
            propertiesStream = this.getClass().getResourceAsStream("/MorphonValue.ini");
        }catch (Exception err){
            System.err.println("Error while loading properties "+err);
        }
        // Must run before parseValues, which reads only what is already in properties.
        loadDefaults();
        parseValues();
    }


    public void loadDefaults() {
        if (propertiesStream != null) {
            loadProperties(propertiesStream);
            try {
                propertiesStream.close();
            }
            catch(IOException err) {
                System.err.println("Exception while closing properties "+err);
            }
            propertiesStream = null;
        }
    }

    /**
     * Adds or overrides keys from any stream, but valueCache changes only after parseValues runs
     * again; this method does not close the stream it is given.
     */
    public void loadProperties(InputStream fileStream) {
        try {
            properties.load(fileStream);
        }
        catch(IOException err) {
            System.err.println("Exception while loading properties "+err);
        }
    }

    /**
     * Example: an entry "widthIE5=auto inherit" becomes {"auto", "inherit"}; an entry with an
     * empty value becomes a zero-length array.
     */
    public void parseValues()
    {
        Enumeration enumeration = properties.propertyNames();
        while(enumeration.hasMoreElements()){
            String key = (String)enumeration.nextElement();
            StringTokenizer tokens = new StringTokenizer(properties.getProperty(key));
            String[] values = new String[tokens.countTokens()];
            int index = 0;
            while ( tokens.hasMoreTokens() ) {
                values[index++] = tokens.nextToken();
            }
            valueCache.put(key,values);
        }
    }

    /**
     * Example: "color" with browser 4 looks up "colorIE5"; a value matching no branch, such as 0
     * or 6, selects no key and goes straight to the fallback.
     */
    public String[] getValues(String propertyName,int browser)
    {

        // browser is a single target flag; each flag selects its own key suffix
        String[] values = null;

        if(browser == 256)
        {
            values = (String[])valueCache.get(propertyName + morphonKey);
        }
        else if(browser == 2)
        {
            values = (String[])valueCache.get(propertyName + ie4Key);
        }
        else if(browser == 4)
        {
            values = (String[])valueCache.get(propertyName + ie5Key);
        }
        else if(browser == 8)
        {
            values = (String[])valueCache.get(propertyName + ie55Key);
        }
        else if(browser == 16)
        {
            values = (String[])valueCache.get(propertyName + ie6Key);
        }
        else if(browser == 32)
        {
            values = (String[])valueCache.get(propertyName + nn4Key);
        }
        else if(browser == 64)
        {
            values = (String[])valueCache.get(propertyName + nn6Key);
        }
        else if(browser == 1024)
        {
            values = (String[])valueCache.get(propertyName + opera35Key);
        }
        else if(browser == 2048)
        {
            values = (String[])valueCache.get(propertyName + opera5Key);
        }
        else if(browser == 4096)
        {
            values = (String[])valueCache.get(propertyName + css3MobileKey);
        }
        else if(browser == 16384)
        {
            values = (String[])valueCache.get(propertyName + svgKey);
        }
        // An empty ini entry still gives a non-null, zero-length array, which is returned instead
        // of falling back.
        if (values != null)
            return values;

        // With no ini entry, the values come from the property definition known to
        // CssValueProcessor.
        CSS2Property p = CssValueProcessor.getProperty(propertyName);
        if (p!=null) {
            return p.getValuesAsString();
        }

        System.err.println("Error property not reconized: " + propertyName);
        // Unknown properties still get a non-null array holding a single empty string.
        return new String[] { "" };
    }

    /**
     * Unit lookup order: target-specific "prop + key + .Unit", then "prop.Unit", then the length
     * units.
     */
    public String[] getUnitValues(String prop, int browser)
    {
        String[] units = null;
        if(browser == 256)
        {
            units = (String[])valueCache.get(prop + morphonKey + unitSuffix);
        }
        else if(browser == 2)
        {
            units = (String[])valueCache.get(prop + ie4Key + unitSuffix);
        }
        else if(browser == 4)
        {
            units = (String[])valueCache.get(prop + ie5Key + unitSuffix);
        }
        else if(browser == 8)
        {
            units = (String[])valueCache.get(prop + ie55Key + unitSuffix);
        }
        else if(browser == 16)
        {
            units = (String[])valueCache.get(prop + ie6Key + unitSuffix);
        }
        else if(browser == 32)
        {
            units = (String[])valueCache.get(prop + nn4Key + unitSuffix);
        }
        else if(browser == 64)
        {
            units = (String[])valueCache.get(prop + nn6Key + unitSuffix);
        }
        else if(browser == 1024)
        {
            units = (String[])valueCache.get(prop + opera35Key + unitSuffix);
        }
        else if(browser == 2048)
        {
            units = (String[])valueCache.get(prop + opera5Key + unitSuffix);
        }
        else if(browser == 4096)
        {
            units = (String[])valueCache.get(prop + css3MobileKey + unitSuffix);
        }
        else if(browser == 16384)
        {
            units = (String[])valueCache.get(prop + svgKey + unitSuffix);
        }
        if(units == null)
        {
            units = (String[])valueCache.get(prop + unitSuffix);
        }

        if(units == null)
            return lengthUnits;

        // Expands each category word in order and drops unknown words; e.g. "length percentage"
        // gives pt, in, cm, mm, pc, px, em, ex, %, while "length relative" repeats px, em, ex.
        Vector tmpUnits = new Vector();
        for (int i = 0; i < units.length; i++)
        {
            if(units[i].equals("number"))
            {
                for (int y = 0; y < emptyValues.length; y++)
                    tmpUnits.addElement(emptyValues[y]);
            }
            else if(units[i].equals("length"))
            {
                for (int y = 0; y < lengthUnits.length; y++)
                    tmpUnits.addElement(lengthUnits[y]);
            }
            else if(units[i].equals("percentage"))
            {
                for (int y = 0; y < percentageUnits.length; y++)
                    tmpUnits.addElement(percentageUnits[y]);
            }
            else if(units[i].equals("absolute"))
            {
                for (int y = 0; y < absoluteUnits.length; y++)
                    tmpUnits.addElement(absoluteUnits[y]);
            }
            else if(units[i].equals("relative"))
            {
                for (int y = 0; y < relativeUnits.length; y++)
                    tmpUnits.addElement(relativeUnits[y]);
            }
            else if(units[i].equals("angle"))
            {
                for (int y = 0; y < angleUnits.length; y++)
                    tmpUnits.addElement(angleUnits[y]);
            }
            else if(units[i].equals("frequency"))
            {
                for (int y = 0; y < frequencyUnits.length; y++)
                    tmpUnits.addElement(frequencyUnits[y]);
            }
            else if(units[i].equals("time"))
            {
                for (int y = 0; y < timeUnits.length; y++)
                    tmpUnits.addElement(timeUnits[y]);
            }       
        }
        // An entry made only of unknown words, or an empty entry, falls back to the length units.
        if(tmpUnits.size() == 0)    
            return lengthUnits;

        String[] newUnits = new String[tmpUnits.size()];
        for (int i = 0; i < tmpUnits.size(); i++)
            newUnits[i] = (String)tmpUnits.elementAt(i);
        return newUnits;
        
    }

}
