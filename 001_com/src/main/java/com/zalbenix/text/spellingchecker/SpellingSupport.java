/*
 * Static helpers around the spelling session. initDefaults fills missing option values and the
 * numbered lexicon lists in an AbstractProperties, and resolveDirectory locates and creates the
 * dictionary folders that those defaults point into. createSession then builds a
 * ConfiguredSpellingSession from the resulting properties. isSpellingOption is the filter the
 * session constructor uses to pick which properties to apply, and errorKind turns the check flags
 * reported by the spelling library into the kind passed to SpellErrorListener. findLexicon and
 * addWordToLexicon add a word to a file lexicon chosen by its file name.
 */
package com.zalbenix.text.spellingchecker;

import com.zalbenix.share.utils.PropertiesSource;
import com.zalbenix.utils.AbstractProperties;
import com.zalbenix.utils.FileUtils;
import com.wintertree.ssce.FileTextLexicon;
import com.wintertree.ssce.Lexicon;
import com.wintertree.ssce.LicenseKey;
import com.wintertree.ssce.SpellingSession;

import java.io.File;

public class SpellingSupport {

    /**
     * Load defaults into the properties if no corresponding value present
     */
    public static void initDefaults(final AbstractProperties properties) {
        properties.initBoolean("spellchecker.enabled", Boolean.FALSE);
        properties.initBoolean("CASE_SENSITIVE_OPT", Boolean.TRUE);
        properties.initBoolean("IGNORE_ALL_CAPS_WORD_OPT", Boolean.TRUE);
        properties.initBoolean("IGNORE_CAPPED_WORD_OPT", Boolean.TRUE);
        properties.initBoolean("IGNORE_MIXED_DIGITS_OPT", Boolean.FALSE);
        properties.initBoolean("IGNORE_MIXED_CASE_OPT", Boolean.FALSE);
        properties.initBoolean("IGNORE_NON_ALPHA_WORD_OPT", Boolean.TRUE);
        properties.initBoolean("SPLIT_CONTRACTED_WORDS_OPT", Boolean.TRUE);
        properties.initBoolean("SPLIT_HYPHENATED_WORDS_OPT", Boolean.TRUE);
        properties.initBoolean("SPLIT_WORDS_OPT", Boolean.FALSE);
        properties.initBoolean("STRIP_POSSESSIVES_OPT", Boolean.FALSE);
        properties.initBoolean("SUGGEST_SPLIT_WORDS_OPT", Boolean.TRUE);
        properties.initBoolean("IGNORE_DOMAIN_NAMES_OPT", Boolean.TRUE);
        properties.initBoolean("ALLOW_ACCENTED_CAPS_OPT", Boolean.TRUE);
        properties.initBoolean("REPORT_DOUBLED_WORD_OPT", Boolean.TRUE);
        properties.initBoolean("REPORT_MIXED_CASE_OPT", Boolean.FALSE);
        properties.initBoolean("REPORT_MIXED_DIGITS_OPT", Boolean.FALSE);
        properties.initBoolean("REPORT_UNCAPPED_OPT", Boolean.FALSE); 
        properties.initBoolean("spellchecker.show_suggestions_box", Boolean.FALSE);
        properties.initBoolean("spellchecker.show_suggestions_contextmenu", Boolean.TRUE);
        
        //  number of suggestions
        String nbSuggestions = "spellchecker.nb.suggestions";
        // A present value must parse as an int; a non-numeric string makes Integer.parseInt throw
        // NumberFormatException, which is not caught here, and the same holds for both lexicon
        // counts below. The value is stored back as an Integer even when it was read as a string.
        String nbValue = properties.getPropertyAsString(nbSuggestions);
        int nb = 5;
        if (nbValue != null)
            nb = Integer.parseInt(nbValue);
        properties.setProperty(nbSuggestions, new Integer(nb));
        String suggestionType = "Suggestion";
        String suggestionValue = properties.getPropertyAsString(suggestionType);
        if (suggestionValue == null)
            suggestionValue = "phonetic";
        // The default phonetic is used only when the key is absent; an existing value is written
        // back unchanged.
        properties.setProperty(suggestionType, suggestionValue);

        // User lexicons, the first one defaults to the user dictionary directory
        String nbUserLex = "spellchecker.nb.user.lexicons";
        nbValue = properties.getPropertyAsString(nbUserLex);
        nb = 1;
        if (nbValue != null)
            nb = Integer.parseInt(nbValue);
        properties.setProperty(nbUserLex, new Integer(nb));
        // Only the first user lexicon gets a default; with a count of 2 and no UserLexicon2,
        // setProperty is called with null for that key.
        for (int i = 0; i < nb; i++) {
            String key = "UserLexicon"+(new Integer(i + 1)).toString();
            String value = properties.getPropertyAsString(key);
            // The ',file' suffix makes createLexicons open the default as a local path rather than
            // a URL.
            if (value == null && i == 0)
                value = getUserDictionaryDir()+File.separator+"userdic.tlx,file";
            properties.setProperty(key, value);
        }

        // Main lexicons, defaulting to the American dictionaries
        String nbMainLex = "spellchecker.nb.main.lexicons";
        nbValue = properties.getPropertyAsString(nbMainLex);
        nb = 2;
        if (nbValue != null)
            nb = Integer.parseInt(nbValue);
        properties.setProperty(nbMainLex, new Integer(nb));
        for (int i = 0; i < nb; i++) {
            String key = "MainLexicon"+(i+1);
            String value = properties.getPropertyAsString(key);

            // Old dictionary paths are rewritten to use the "Dictionaries"
            // directory with an uppercase D
            final String OLD_LEXIPATH = File.separator+"dictionaries"+File.separator;
            int update;
            // Only the first occurrence is rewritten: with '/' as separator,
            // '/opt/app/dictionaries/American/ssceam.tlx,file' becomes
            // '/opt/app/Dictionaries/American/ssceam.tlx,file'. The match is case-sensitive, so
            // paths that have already been updated are left alone.
            if (value != null && 
                (update = value.indexOf(OLD_LEXIPATH)) != -1) {
                System.err.print("Updating old dictionary path '"+value);
                value = value.substring(0, update) 
                    +File.separator+"Dictionaries"+File.separator
                    +value.substring(update + OLD_LEXIPATH.length());
                System.err.println("' into '"+value+"'");
            }

            // Missing entries get defaults by position: the first gets the text lexicon
            // ssceam.tlx, and every later one the compressed ssceam2.clx, both under the American
            // folder.
            if (value == null && i == 0)
                value = getDictionaryDir()+File.separator+"American"+File.separator+"ssceam.tlx,file";
            else if (value == null)
                value = getDictionaryDir()+File.separator+"American"+File.separator+"ssceam2.clx,file";
            properties.setProperty(key, value);
        }        
    }


    public static String getDictionaryDir() {
        return resolveDirectory("Dictionaries");
    }

    /**
     * Default location for user dictionaries
     */
    public static String getUserDictionaryDir() {
        return resolveDirectory("User Dictionaries");
    }


    private static String resolveDirectory(String subDir) {

        // When the base directory is null or does not exist, subDir stays a relative name, which
        // File resolves against the process working directory.
        String trial = FileUtils.getBaseDirWithoutSuffix("jars");
        if (trial != null) {
            File f = new File(trial);
            if (f.exists()) {
                System.err.println(trial+" exists");
                subDir = FileUtils.joinPaths(trial, subDir);
            } else {
                System.err.println(trial+" doesn't exist");                
            }
        } else {
            System.err.println("trial is null");
        }
        System.err.println("Using "+subDir+" as default dictionary directory");
        // create the directory if missing
        try {
            File f = new File(subDir);
            // mkdir creates only the last path element and its result is not checked; the path is
            // returned whether or not the directory exists afterwards.
            if (! f.exists())
                f.mkdir();
        } catch (Exception ex) {
            System.err.println("Exception in getDefaultDictionaryDir: "+ex);
        }
        return subDir;
    }

    public static ConfiguredSpellingSession createSession(PropertiesSource pSrc) {
        LicenseKey.setKey(0); // SSCE licence key goes here
        return new ConfiguredSpellingSession(pSrc);
    }

    /**
     * Adds a word to one of the file based lexicons
     */
    public static void addWordToLexicon(SpellingSession session,
                                        String word, 
                                        String lexicon) {
        // Does nothing when no file lexicon has exactly that file name; failures while adding are
        // printed and not rethrown.
        FileTextLexicon flex = findLexicon(session, lexicon);
        if (flex != null) {
            try {
                flex.addWord(word);
            } catch (Exception ex) {
                System.err.println("Exception while adding word to dictionary: "+ex);
            }
        }
    }    

    /**
     * Finds a file based lexicon among the session lexicons given its
     * file name.
     */
    public static FileTextLexicon findLexicon(SpellingSession session, 
                                              String fullName) {
        // The name must equal getFileName exactly, with no path normalisation; the first match in
        // array order wins, and null is returned when the session has no lexicons or none matches.
        Lexicon[] lexicons = session.getLexicons();

        if (lexicons != null) {
            for (int i = 0; i < lexicons.length; i++) {
                if (lexicons[i] instanceof FileTextLexicon) {
                    FileTextLexicon flex = (FileTextLexicon) lexicons[i];
                    if (flex.getFileName().equals(fullName))
                        return flex;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    public static boolean isSpellingOption(String key) {
        // Names outside this list, such as UserLexicon1 or Suggestion, never reach applyProperty;
        // lexicon entries are read only through the two count properties.
        return "CASE_SENSITIVE_OPT".equals(key) ||
               "IGNORE_ALL_CAPS_WORD_OPT".equals(key) ||
               "IGNORE_CAPPED_WORD_OPT".equals(key) ||
               "IGNORE_MIXED_DIGITS_OPT".equals(key) ||
               "IGNORE_MIXED_CASE_OPT".equals(key) ||
               "IGNORE_NON_ALPHA_WORD_OPT".equals(key) ||
               "SPLIT_CONTRACTED_WORDS_OPT".equals(key) ||
               "SPLIT_HYPHENATED_WORDS_OPT".equals(key) ||
               "SPLIT_WORDS_OPT".equals(key) ||
               "STRIP_POSSESSIVES_OPT".equals(key) ||
               "SUGGEST_SPLIT_WORDS_OPT".equals(key) ||
               "IGNORE_DOMAIN_NAMES_OPT".equals(key) ||
               "ALLOW_ACCENTED_CAPS_OPT".equals(key) ||
               "REPORT_DOUBLED_WORD_OPT".equals(key) ||
               "REPORT_MIXED_CASE_OPT".equals(key) ||
               "REPORT_MIXED_DIGITS_OPT".equals(key) ||
               "REPORT_UNCAPPED_OPT".equals(key) ||
               "spellchecker.enabled".equals(key) ||
               "spellchecker.nb.suggestions".equals(key) ||
               "spellchecker.nb.user.lexicons".equals(key) ||
               "spellchecker.nb.main.lexicons".equals(key);
    }

    /* 
     * Map flags as returned by Wintertree SSCE
     * to SpellingError error kinds
     */
    public static int errorKind(int flags) {

        // Bits are tested in a fixed priority, so when several are set the first match wins: 0x30
        // yields 1, not 3. 0x80 alone yields 5, and flags with none of the tested bits yield 0.
        if ((flags&0x10) != 0)
            return 1;

        if ((flags&0x20) != 0)
            return 3;

        if ((flags&0x40) != 0)
            return 4;

        if ((flags&0x04) != 0)
            return 2;

        if ((flags&0x80) != 0)
            return 5;

        return 0;
    }
}
