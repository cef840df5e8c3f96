/*
 * Builds a spelling session from a properties source: the constructor installs an in-memory
 * lexicon, then passes every property that SpellingSupport.isSpellingOption accepts to
 * applyProperty. applyProperty either turns one option name into a setOption call or loads a
 * numbered list of main or user lexicons. Lexicons live in one array ordered as memory lexicon,
 * user lexicons, then main lexicons, and installLexicons rebuilds that array so that replacing one
 * group keeps the other. When no user lexicon results, a default userdic.tlx in the user
 * dictionary directory is opened and written back into the properties.
 */
package com.zalbenix.text.spellingchecker;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.utils.FileUtils;
import com.wintertree.ssce.CompressedLexicon;
import com.wintertree.ssce.FileTextLexicon;
import com.wintertree.ssce.Lexicon;
import com.wintertree.ssce.MemTextLexicon;
import com.wintertree.ssce.SpellingSession;
import com.wintertree.ssce.StreamTextLexicon;
import com.wintertree.ssce.TypographicalComparator;
import com.wintertree.ssce.WordComparator;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Read the configuration parameters into the spelling session
 */
public class ConfiguredSpellingSession extends SpellingSession implements SpellChecker {

    /**
     * Null until getWordComparator first runs, then the same instance is returned on every later
     * call.
     */
    private WordComparator wordComparator;

    /**
     * Maps one property name to a session option bit and sets that bit from the property's boolean
     * value; the two lexicon-count names instead rebuild the user or main lexicon group and skip
     * setOption.
     */
    public void applyProperty(PropertiesSource pSrc, String param) {
        // Stays 0 for any name not matched below, such as spellchecker.enabled or
        // spellchecker.nb.suggestions, and that 0 still reaches setOption along with the
        // property's boolean.
        int option = 0;
        boolean applyVal = true;

        if ("CASE_SENSITIVE_OPT".equals(param)) {
            option = 1;
        }
        else if ("IGNORE_ALL_CAPS_WORD_OPT".equals(param)) {
            option = 2;
        }	
        else if ("IGNORE_CAPPED_WORD_OPT".equals(param)) {
            option = 4;
        }				
        else if ("IGNORE_MIXED_CASE_OPT".equals(param)) {	   
            option = 8;
        }				
        else if ("IGNORE_MIXED_DIGITS_OPT".equals(param)) {
            option = 16;
        }				
        else if ("IGNORE_NON_ALPHA_WORD_OPT".equals(param)) {
            option = 32;
        }	
        else if ("SPLIT_CONTRACTED_WORDS_OPT".equals(param)) {
            option = 2048;
        }			
        else if ("SPLIT_HYPHENATED_WORDS_OPT".equals(param)) {
            option = 4096;
        }				
        else if ("SPLIT_WORDS_OPT".equals(param)) {
            option = 8192;
        }				
        else if ("STRIP_POSSESSIVES_OPT".equals(param)) {
            option = 16384;
        }				
        else if ("SUGGEST_SPLIT_WORDS_OPT".equals(param)) {
            option = 32768;
        }				
        else if ("IGNORE_DOMAIN_NAMES_OPT".equals(param)) {
            option = 65536;
        }				
        else if ("ALLOW_ACCENTED_CAPS_OPT".equals(param)) {
            option = 131072;
        }				
        else if ("REPORT_DOUBLED_WORD_OPT".equals(param)) {
            option = 64;
        }				
        else if ("REPORT_MIXED_CASE_OPT".equals(param)) {
            option = 128;
        }				
        else if ("REPORT_MIXED_DIGITS_OPT".equals(param)) {
            option = 256;
        }				
        else if ("REPORT_UNCAPPED_OPT".equals(param)) {
            option = 1024;
        } 
        else if ("spellchecker.nb.user.lexicons".equals(param)) {
            // Reads UserLexicon1 to UserLexiconN, with N taken from this same property, and tags
            // text file lexicons with type 1 so getUserLexicons and installLexicons can tell them
            // from main ones.
            Lexicon[] userLexicons = createLexicons(pSrc, pSrc.getPropertyAsInt("spellchecker.nb.user.lexicons"), "UserLexicon", 1);
            installLexicons(userLexicons, 1);
            applyVal = false;
        } 
        else if ("spellchecker.nb.main.lexicons".equals(param)) {
            Lexicon[] mainLexicons = createLexicons(pSrc, pSrc.getPropertyAsInt("spellchecker.nb.main.lexicons"), "MainLexicon", 0);
            // Replaces only the main group; user lexicons already installed are kept, so it does
            // not matter which of the two count properties is applied first.
            installLexicons(mainLexicons, 0);
            applyVal = false;
        }
        if (applyVal) // if ok to apply, then apply
            setOption(option, pSrc.getPropertyAsBoolean(param));
    }


    // return word comparator
    public WordComparator getWordComparator() {
        if (wordComparator == null) {
            wordComparator = new TypographicalComparator(true);
        }
        return wordComparator;
    }

    public ConfiguredSpellingSession(PropertiesSource pSrc) {

        // start with a memory lexicon
        Lexicon[] defaultLexicons = { new MemTextLexicon() };
        // Installed first so getMemLexicon finds it and installLexicons keeps it at the head of
        // every rebuilt array.
        setLexicons(defaultLexicons);

        // Apply user preferences
        // enumerate properties
        Enumeration enumeration = pSrc.getProperties().propertyNames();
        for (;enumeration.hasMoreElements();) {
            String param = (String) enumeration.nextElement();
            if (SpellingSupport.isSpellingOption(param)) {
                applyProperty(pSrc, param);
            }
        }

        // If the user lexicon list is empty, then add the default one
        try {
            // Only TypedFileTextLexicon instances of type 1 count, so user lexicons that failed to
            // open or were loaded from URLs or .clx files leave this empty.
            FileTextLexicon[] users = getUserLexicons();
            if (users == null || users.length == 0) {
                String dir = SpellingSupport.getUserDictionaryDir();
                // The language form creates the file when it is missing; it is then opened as a
                // user lexicon, the type getUserLexicons counts.
                new FileTextLexicon(dir + FileUtils.fileSeparator + "userdic.tlx", 30840);
                // Opened again with type 1 so that getUserLexicons recognises it as the user
                // lexicon.
                FileTextLexicon userLex = new TypedFileTextLexicon(dir + FileUtils.fileSeparator + "userdic.tlx", 1);
                installLexicons(new Lexicon[] {userLex}, 1);
                // The ',file' suffix matches the format createLexicons strips, and the count of 1
                // overwrites any earlier count, including one whose entries all failed to load.
                pSrc.setProperty("UserLexicon1", dir + FileUtils.fileSeparator + "userdic.tlx"+",file");
                pSrc.setProperty("spellchecker.nb.user.lexicons", new Integer(1));
            }
        } catch (Exception ex) {
            // Any failure is only printed; the session keeps whatever lexicons were already
            // installed.
            System.err.println("Exception in createSpellingSession: "+ex);
        }
    }

    /**
     * Builds up to total lexicons from the properties key1 to keyN; entries that fail to open are
     * skipped, so the array may be shorter than total, and it is empty when total is 0 or
     * negative.
     */
    protected Lexicon[] createLexicons(PropertiesSource pSrc, int total, String key, int lexiconType) {

        System.err.println("createLexicons");
        Vector resources = new Vector();
        String gotLexicon;
        for (int i = 0; i < total; i++) {
            // Keys are 1-based: with key MainLexicon and total 2, this reads MainLexicon1 and
            // MainLexicon2.
            gotLexicon = pSrc.getPropertyAsString(key+(i + 1));
            System.err.println("  raw location: "+gotLexicon);
            boolean isURL = true;
            // A trailing ',file' marks a local path: '/d/ssceam.tlx,file' becomes '/d/ssceam.tlx'
            // with isURL false, while a value without the suffix is opened as a URL.
            if (gotLexicon.endsWith(",file")) {
                gotLexicon = gotLexicon.substring(0, gotLexicon.length() - ",file".length());
                isURL = false;
            }
            System.err.println("  new location: "+gotLexicon+", isURL="+isURL);

            Object r = null;
            try {
                if (isURL) {
                    InputStream is = null;
                    try {
                        is = (new URL(gotLexicon)).openStream();
                        if (is != null) {
                            // A '.clx' suffix selects the compressed format; any other name is
                            // read as a text lexicon.
                            if (gotLexicon.endsWith(".clx"))
                                r = new CompressedLexicon(is);
                            else
                                r = new StreamTextLexicon(is);
                        }
                    }
                    catch (Exception ex) {
                        System.err.println("Exception in createLexicons: "+ex);
                    }
                    finally {
                        if (is != null) {
                            try {
                                // The stream is closed whether or not a lexicon was built, and
                                // close failures are ignored.
                                is.close();
                            } catch (Exception closeEx) {
                            }
                        }
                    }
                } else {
                    // Only text file lexicons get the type tag; a compressed file lexicon carries
                    // no type and is kept with the main group by installLexicons.
                    if (gotLexicon.endsWith(".clx"))
                        r = new CompressedLexicon(gotLexicon);
                    else
                        r = new TypedFileTextLexicon(gotLexicon, lexiconType);
                }
            } catch (Exception ex) {
                System.err.println("Exception in createLexicons "+ex);
            }
            // A null r means opening failed and the exception has already been printed.
            if (r != null)
                resources.addElement(r);
        }

        Lexicon[] lexicon = new Lexicon[resources.size()];
        resources.copyInto(lexicon);
        return lexicon;
    }

    /**
     * @param newLexicons   the lexicons to install
     * @param defaultType   0 for main, 1 for user
     */
    protected void installLexicons(Lexicon[] newLexicons, int defaultType) {

        // Rebuilds the array as memory lexicon, user group, main group; the group matching
        // defaultType is replaced by newLexicons and the other is copied from the current array.
        Vector lexicons = new Vector();
        MemTextLexicon localLex = getMemLexicon();

        if (localLex != null)
            lexicons.addElement(localLex);

        Lexicon[] current = getLexicons();

        // Example: current [mem, U(type 1), M(type 0)] and new main [M2] with defaultType 0 keeps
        // U here and adds M2 below, giving [mem, U, M2].
        if (defaultType == 1) {
            for (int i = 0; i < newLexicons.length; i++) {
                lexicons.addElement(newLexicons[i]);
            }
        } else if (current != null) {
            for (int i = 0; i < current.length; i++) {
                // Keeping the user group means keeping only typed lexicons of type 1.
                if (current[i] instanceof TypedFileTextLexicon &&
                    ((TypedFileTextLexicon)current[i]).getLexiconType() == 1)
                    lexicons.addElement(current[i]);
            }
        }

        if (defaultType == 0) {
            for (int i = 0; i < newLexicons.length; i++)
                lexicons.addElement(newLexicons[i]);
        } else if (current != null) {
            // The kept main group is typed lexicons of type 0 plus any compressed or stream
            // lexicons, which carry no type.
            for (int i = 0; i < current.length; i++) {
                if (current[i] instanceof TypedFileTextLexicon &&
                    ((TypedFileTextLexicon)current[i]).getLexiconType() == 0)
                    lexicons.addElement(current[i]);
                else if (current[i] instanceof CompressedLexicon)
                    lexicons.addElement(current[i]);
                else if (current[i] instanceof StreamTextLexicon)
                    lexicons.addElement(current[i]);
            }
        }
        Lexicon[] newOne = new Lexicon[lexicons.size()];
        lexicons.copyInto(newOne);
        setLexicons(newOne);
    }

    /**
     * Returns the memory lexicon
     */
    public MemTextLexicon getMemLexicon() {
        // Returns the first MemTextLexicon in the current array, or null when there is no array or
        // none is present.
        Lexicon[] result = getLexicons();
        if (result == null)
            return null;
        for (int i = 0; i < result.length; i++) {
            if (result[i] instanceof MemTextLexicon)
                return (MemTextLexicon) result[i];
        }
        return null;
    }

    /**
     * Returns the array of user lexicons, empty if there are none
     */
    public FileTextLexicon[] getUserLexicons() {
        // Collects type-1 typed lexicons in array order and never returns null.
        Vector result = new Vector();
        Lexicon[] lexicons = getLexicons();
        if (lexicons == null)
            return new FileTextLexicon[0];
        for (int i = 0; i < lexicons.length; i++) {
            if (lexicons[i] instanceof TypedFileTextLexicon &&
                ((TypedFileTextLexicon)lexicons[i]).getLexiconType() == 1)
                result.addElement(lexicons[i]);
        }
        FileTextLexicon[] r = new FileTextLexicon[result.size()];
        result.copyInto(r);
        return r;
    }

    /**
     * Delegates to getUserLexicons, so it returns the same type-1 list and never null.
     */
    public FileTextLexicon[] getUserDictionary() {
        return getUserLexicons();
    }
    
}
