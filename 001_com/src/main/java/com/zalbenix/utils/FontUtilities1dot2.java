package com.zalbenix.utils;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Interface to fonts, allowing access to the available fontfamilys.
 */
public class FontUtilities1dot2 extends FontUtils2
{
    /**
     * Static caches keyed by Locale, shared by all instances. They are filled once per locale by
     * loadFontFamilies and never cleared.
     */
    static Hashtable localeFamilies= new Hashtable();
    static Hashtable localeIndexes= new Hashtable();

    /**
     * Returns null when loading failed for this locale. Otherwise it returns the cached array
     * itself, so changes by the caller alter the cache.
     */
    public synchronized String[] getFontFamilyNames(Locale locale)
    {
        loadFontFamilies(locale);
        return (String[])localeFamilies.get(locale);
    }

    /**
    * Returns true if the specified font can display a string that is
    * the same as font name in it's own language.
    * @param font Font
    * @param locale Locale
    */
    public boolean canDisplayItsName(Font font, Locale locale)
    {
        String name = font.getFontName(locale);
        // canDisplayUpTo returns -1 only when every character of the string can be shown.
        if (font.canDisplayUpTo(name)==-1)
        return true;
        else
        return false;
    }

    /**
     * Returns true if the specified font can display the complete string.
     * @param font Font
     * @param name String
     */
    public boolean canDisplay(Font font, String name)
    {
        if (font.canDisplayUpTo(name)==-1)
        return true;
        else
        return false;
    }

    public boolean isFontInstalled(String fontFamily, Locale locale)
    {
        loadFontFamilies(locale);
        // A null index means loading failed, and that is reported as not installed.
        SortedStringList typedFamilies= (SortedStringList)localeIndexes.get(locale);
        if(typedFamilies!=null)
            return typedFamilies.indexOf(fontFamily)!=-1;
        else
            return false;
    }

    /**
     * This method return the angle for italic version of this font.<br>
     * @param font   Font italic version of this font.<br>
     * @return        Angle for italic version of this font.<br>
     */
    public float getFontItalicAngle(Font font)
    {
        // legacy handling is done by the base class
        if (Encodings2.usesLegacyItalic() )
        {
            return super.getFontItalicAngle(font);
        }
        else
        {
            return font.getItalicAngle();
        }
    }

    private synchronized void loadFontFamilies(Locale locale)
    {
        // On an exception nothing is stored, so the next call for the same locale tries again.
        if(!localeFamilies.containsKey(locale))
        {
            try
            {
             //Loading and setting font
                GraphicsEnvironment gEnv=
                    GraphicsEnvironment.getLocalGraphicsEnvironment();
                String[] fontName = gEnv.getAvailableFontFamilyNames(locale);
                localeFamilies.put(locale,fontName);
                localeIndexes.put(locale,new SortedStringList(fontName));
            }
            catch (Exception e)
            {
                System.err.println("Exception in FontUtilities1dot2.checkLoaded "+e);
                e.printStackTrace();
            }
        }
    }
}
