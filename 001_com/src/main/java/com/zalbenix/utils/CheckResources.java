/*
 * Command-line checker for translated resource bundles. It loads one bundle for each locale code
 * whose properties file exists on the classpath. It then compares every pair of loaded bundles in
 * both directions, first reporting keys that one side lacks and then reporting menu keys whose
 * values differ. The three vectors filled by checkThem are parallel, and index i of each describes
 * the same bundle. Both comparison passes depend on that alignment. Missing-key reports go to
 * standard output and menu differences go to standard error.
 */
package com.zalbenix.utils;

import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Helps to check your language files for completeness. It loads every
 * language for which a resource file is found and then checks all these
 * languages for missing keys, inconsistencies, etc.
 * It is prepared to use with resource bundles for menus,
 * using suffixes like <key>Image <key>Action <key>Check <key>Submenu
 * <key>RadioButton <key>RadioButtonGroup.
 */
public class CheckResources
{
    protected String bundleBaseName;
    /**
     * Prefix and suffix are joined around each locale code to form the file name tested before
     * loading, e.g. XMLEditor_ plus de plus .properties.
     */
    protected String resourcePrefix;
    protected String resourceSuffix;
    /**
     * Filled in step with locales and bundles inside checkThem.
     */
    Vector displayNames;
    Vector locales;
    Vector bundles;

    /**
     * @param bundleBaseName bundle base name (like XMLEditorRessources)
     * @param resourcePrefix  prefix of the .properties file (like XMLEditorRessources_)
     * @param resourceSuffix  suffix of .properties file (like .properties)
     */
    public CheckResources(String bundleBaseName,String resourcePrefix, String resourceSuffix)
    {
        this.bundleBaseName=bundleBaseName;
        this.resourcePrefix= resourcePrefix;
        this.resourceSuffix= resourceSuffix;
        displayNames= new Vector();
        locales= new Vector();
        bundles= new Vector();
    }

    public void checkThem()
    {

        String[] langs= Encodings2.getLocaleCodes();
        for (int i = 0; i < langs.length; i++)
        {
            String lang= langs[i];
            //check for existence of the file, bacause a bundle is acquired that might match
            if(CheckResources.class.getResource("/"+resourcePrefix+lang+resourceSuffix)!=null)
            {
                Locale loc= new Locale(lang.toUpperCase(),lang);
                try
                {
                    ResourceBundle bundle=null;
                    bundle = ResourceBundle.getBundle(bundleBaseName,loc);
                    bundles.addElement(bundle);
                    // keep the parallel vectors aligned with the loaded bundles
                    displayNames.addElement(loc.getDisplayLanguage(loc));
                    locales.addElement(loc);
                }
                catch( MissingResourceException e)
                {
                    // Reached only when the file exists but getBundle still throws for this
                    // locale.
                    System.err.println ("loading of properties file [XMLEditor] for lang_country: "+loc.getLanguage()+"_"+
                        loc.getCountry()+" not found");
                }

            }
        }
        // With fewer than two bundles there is no pair to compare.
        if(displayNames.size() <=1)
        {
            System.out.println("Sorry, nothing much to check.");
            return;
        }

        // Each unordered pair i<j is checked in both directions, so three bundles give three pairs
        // and six checkMissingKeys calls.
        for (int i = 0; i < locales.size(); i++)
        {
            ResourceBundle bi = (ResourceBundle) bundles.elementAt(i);
            for (int j = i+1; j < locales.size(); j++)
            {
                ResourceBundle bj = (ResourceBundle) bundles.elementAt(j);
                String di=((String) displayNames.elementAt(i));
                String dj=((String) displayNames.elementAt(j));
                checkMissingKeys(bi,di,bj,dj);
                checkMissingKeys(bj,dj,bi,di);
            }
        }

        // The menu pass starts only after every missing-key report has been printed.
        for (int i = 0; i < locales.size(); i++)
        {
            ResourceBundle bi = (ResourceBundle) bundles.elementAt(i);
            for (int j = i+1; j < locales.size(); j++)
            {
                ResourceBundle bj = (ResourceBundle) bundles.elementAt(j);
                String di=((String) displayNames.elementAt(i));
                String dj=((String) displayNames.elementAt(j));
                checkMenuSuffixes(bi,di,bj,dj);
                checkMenuSuffixes(bj,dj,bi,di);
            }
        }
    }

    /**
     * Prints each key of bi that bj cannot resolve. Both getKeys and getString consult the parent
     * chain, so a key supplied only by a shared parent bundle is never reported.
     */
    protected void checkMissingKeys(ResourceBundle bi,String di,ResourceBundle bj,String dj)
    {
        System.out.println ("  starting check "+dj+" against "+di);
        Enumeration elements= bi.getKeys();
        while(elements.hasMoreElements())
        {
            String key = (String)elements.nextElement();
            try
            {
                // Only whether the lookup succeeds matters; the value is discarded.
                bj.getString(key);
            }
            catch( MissingResourceException e)
            {
                System.out.println("    missed key: "+key);
            }
        }
    }

    /**
     * For keys that end in one of the menu suffixes named in the class comment and exist in both
     * bundles, this reports values that differ between the two bundles. No suffix here ends
     * another, so each key yields at most one message.
     */
    protected void checkMenuSuffixes(ResourceBundle bi,String di,ResourceBundle bj,String dj)
    {
        System.out.println ("  starting menu check "+dj+" against "+di);
        Enumeration elements= bi.getKeys();
        while(elements.hasMoreElements())
        {
            String key = (String)elements.nextElement();
            // hasKey is checked before getString on bj, so a key absent there is skipped instead
            // of throwing. Its absence was already reported by the first pass.
            if(hasSuffix(key,"Image") && hasKey(bj,key) && !bi.getString(key).equals(bj.getString(key)) )
                System.err.println("    imageSuffix differs: "+key);
            if(hasSuffix(key,"Action") && hasKey(bj,key) && !bi.getString(key).equals(bj.getString(key)) )
                System.err.println("    actionSuffix differs: "+key);
            if(hasSuffix(key,"Check") && hasKey(bj,key) && !bi.getString(key).equals(bj.getString(key)) )
                System.err.println("    checkSuffix differs: "+key);
            if(hasSuffix(key,"Submenu") && hasKey(bj,key) && !bi.getString(key).equals(bj.getString(key)) )
                System.err.println("    submenuSuffix differs: "+key);
            if(hasSuffix(key,"RadioButton") && hasKey(bj,key) && !bi.getString(key).equals(bj.getString(key)) )
                System.err.println("    radiobuttonSuffix differs: "+key);
            if(hasSuffix(key,"RadioButtonGroup") && hasKey(bj,key) && !bi.getString(key).equals(bj.getString(key)) )
                System.err.println("    radiobuttongroupSuffix differs: "+key);
        }
    }

    private boolean hasSuffix(String key,String testsuffix)
    {
        // Behaves like endsWith, because the last occurrence must start exactly suffix-length from
        // the end. For openAction, lastIndexOf gives 4 and 10 - 6 = 4, so the result is true. For
        // ActionX it gives 0 against 1, so the result is false.
        int index= key.lastIndexOf(testsuffix);
        if(index==-1) return false;
        if(index==(key.length()-testsuffix.length()))
            return true;
        return false;
    }

    /**
     * Tests presence by catching the lookup's MissingResourceException.
     */
    private boolean hasKey(ResourceBundle bj,String key)
    {
        try
        {
            bj.getString(key);
            return true;
        }
        catch( MissingResourceException e)
        {
            return false;
        }
    }

    public static void main(String[] args)
    {
        // Anything other than exactly three arguments prints usage and returns without checking.
        if(args.length!=3)
        {
            System.err.println("\nusage com.zalbenix.utils.CheckResources <displayname> <propfilePrefix> <propfilePostfix>");
            System.err.println("  example: java com.zalbenix.utils.CheckResources XMLEditor XMLEditor_ .properties\n");
            return;
        }
        String bundleBaseName= args[0];
        String resourcePrefix= args[1];
        String resourceSuffix= args[2];
        System.out.println ("Starting CheckResources for "+bundleBaseName+" looking for "+resourcePrefix+"<..>"+resourceSuffix);
        CheckResources checker= new CheckResources(bundleBaseName,resourcePrefix,resourceSuffix);
        checker.checkThem();
        System.out.println ("Finished CheckResources");
    }
}
