/*
 * Static font helpers: a static initializer picks an implementation object, created by class name
 * when the JDK check passes and otherwise a plain FontUtils2, and the family, display,
 * installation and italic-angle queries forward to it. Font creation and metrics go through
 * FontCache unless useToolkitFonts is set. applyFontConfiguration copies properties named
 * fontconfiguration.* into Swing's UIManager as fonts.
 */
package com.zalbenix.utils;

import com.zalbenix.share.utils.PropertiesSource;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

public class FontUtils {
    private static boolean useToolkitFonts = false;
    static FontUtils2 impl;

    static {
        if(JdkVersion.atLeastJdk12())
            impl = (FontUtils2) Encodings2.createInstance("com.zalbenix.utils.FontUtilities1dot2");
        // Used when the reflective creation is skipped or leaves impl null.
        if(impl == null) impl = new FontUtils2();
        if(impl == null) {
            System.err.println("Impossible to instanciate FontUtilities. Program halts");
            System.exit(0);
        }
    }
    private FontUtils() {}
    public static String[] getFamilyNames(Locale locale) { return impl.getFontFamilyNames(locale); }
    public static boolean canDisplay(Font font, String s) { return impl.canDisplay(font, s); }
    public static boolean isInstalled(String fontFamilyName, Locale locale) { return impl.isFontInstalled(fontFamilyName, locale); }
    public static float getItalicAngle(Font font) { return impl.getFontItalicAngle(font); }

    public static FontMetrics getFontMetrics2(Font font) {
        if(useToolkitFonts)
            return Toolkit.getDefaultToolkit().getFontMetrics(font);
        else
            return FontCache.getFontMetrics3(font);
    }

    public static Font createFont(String name, int style, int size) {
        if(useToolkitFonts)
            return new Font(name, style, size);
        else
            return FontCache.getFont(name, style, size);
    }

    public static String toStyleKey(Font f) {
        // Bold italic Dialog at 12 points gives Dialog-bolditalic-12.
        String style = f.isBold() ? (f.isItalic() ? "bolditalic" : "bold") : (f.isItalic() ? "italic" : "plain");
        return f.getFamily() + "-" + style + "-"+ f.getSize();
    }

    public static Font decodeFont(String s) {
        return Font.decode(s);
    }

    public static void applyFontConfiguration(PropertiesSource source) {
        Properties p = source.getProperties();
        for(Enumeration e = p.propertyNames(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            if(key.startsWith("fontconfiguration.")) {
                String val = p.getProperty(key);
                // Cutting off the prefix turns fontconfiguration.Label.font into the UI key
                // Label.font; the value is parsed by Font.decode, as in Dialog-BOLD-12.
                key = key.substring("fontconfiguration.".length());
                Font font = FontUtils.decodeFont(val);
                UIDefaults defaults = UIManager.getDefaults();
                defaults.remove(key);
                // Wrapping the font in FontUIResource marks it as a look-and-feel default, which
                // Swing replaces when a new look and feel is installed.
                UIManager.put(key, new FontUIResource(font));

            }
        }
    }
}
