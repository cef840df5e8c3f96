/*
 * Builds spelling sessions from a settings object the way the editor does and checks what they
 * report. setUp points the settings at the packaged word list as the single main lexicon and at a
 * fresh, empty user dictionary in a temporary folder, then hands them to
 * SpellingCheckerPreferences.init before any session is made. The static check helper runs a text
 * through a session with the blank-splitting WordsOf parser, returns the raw result bits and
 * records the word the parser stopped on. Tests assert on those bits, directly or through
 * SpellingSupport.errorKind, and on the lexicons a session holds.
 */
package com.zalbenix.text.spellingchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wintertree.ssce.SuggestionSet;
import com.wintertree.ssce.WordParser;
import com.zalbenix.utils.AbstractProperties;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The spell checker as the editor sets it up from its settings: the word list shipped with the
 * program as main lexicon, a user dictionary file, and the options of the settings.
 */
public class ConfiguredSpellingSessionTest {

	/**
	 * Each test gets its own folder, so words written to the user dictionary by one test never
	 * reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Rebuilt by setUp before every test; a test may change properties on it before creating a
	 * session, as optionsFollowTheirSettings does.
	 */
	AbstractProperties settings;
	/**
	 * The configured user dictionary; wordsAddedByTheUserPassFromThenOn writes to it and also uses
	 * this path with an "x" appended as a name that matches no user dictionary.
	 */
	String userDictionary;

	@Before
	public void setUp() throws Exception {
		// Resolved from the test classpath, so the packaged word list must be on it or getResource
		// gives null and getPath fails.
		String shipped = getClass().getResource("/Dictionaries/American/ssceam.tlx").getPath();
		userDictionary = tmp.newFile("userdic.tlx").getPath();
		// An empty anonymous subclass is enough here; the tests only use the property accessors it
		// inherits.
		settings = new AbstractProperties() {};
		settings.setProperty("spellchecker.nb.main.lexicons", "1");
		// Lexicon entries are a path followed by ",file"; one main and one user entry match the
		// count of one given just above.
		settings.setProperty("MainLexicon1", shipped + ",file");
		settings.setProperty("UserLexicon1", userDictionary + ",file");
		// what the editor settings do once loaded
		SpellingCheckerPreferences.init(settings);
	}

	/** Returns the result bits of the first word with a problem, and that word in found. */
	static int check(ConfiguredSpellingSession session, String text, StringBuffer found) {
		// The parser starts at the first word; check leaves it on the first word with a problem,
		// or past the end when every word passed.
		WordsOf parser = new WordsOf(text);
		// The second buffer is not read afterwards.
		int result = session.check(parser, new StringBuffer());
		// With every word accepted the parser is past the end, and found stays empty.
		if (parser.hasMoreElements())
			found.append(parser.getWord());
		return result;
	}

	@Test
	public void reportsMisspeltWordWithSuggestions() {
		ConfiguredSpellingSession session = SpellingSupport.createSession(settings);
		StringBuffer word = new StringBuffer();
		// "smaple" is the fifth word (index 4), so the parser stops there and it ends up in word.
		int result = check(session, "this is a simple smaple text", word);
		assertEquals("smaple", word.toString());
		// Kind 1 is the misspelt-word kind, the same kind checkResultsMapToOneErrorKind expects
		// for 0x14.
		assertEquals("reported as misspelt", 1, SpellingSupport.errorKind(result));

		// Capacity 5 matches the 5 suggestions requested just below.
		SuggestionSet suggestions = new SuggestionSet(5);
		session.suggest("smaple", 5, session.getWordComparator(), suggestions);
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < suggestions.size(); i++)
			words.add(suggestions.wordAt(i));
		// Checked with contains, so the test does not depend on the ranking; on failure the
		// message lists every suggestion.
		assertTrue(words.toString(), words.contains("sample"));
	}

	@Test
	public void wordsAddedByTheUserPassFromThenOn() throws Exception {
		ConfiguredSpellingSession session = SpellingSupport.createSession(settings);
		// setUp configured one user lexicon, so the session holds exactly one user dictionary.
		assertEquals(1, session.getUserDictionary().length);

		// Ignore All: the word goes to the memory lexicon of this session only
		session.getMemLexicon().addWord("smaple");
		// 0x8 is the result clean text gives (errorKind maps it to 0), so the word added to the
		// memory lexicon now passes.
		assertEquals(0x8, check(session, "a smaple", new StringBuffer()));

		// Add to dictionary: a name that is no user dictionary drops the word
		SpellingSupport.addWordToLexicon(session, "zalbenix", userDictionary + "x");
		// The previous call names a path that is no configured user dictionary, so its word is
		// expected to be dropped; this one writes to the configured file.
		SpellingSupport.addWordToLexicon(session, "morphon", userDictionary);
		// A new session reads the user dictionary file again, so the saved word passes; the first
		// session's memory lexicon is not carried over, which is why "smaple" fails again below.
		ConfiguredSpellingSession next = SpellingSupport.createSession(settings);
		assertEquals(0x8, check(next, "a morphon", new StringBuffer()));
		assertEquals(1, SpellingSupport.errorKind(check(next, "a zalbenix", new StringBuffer())));
		assertEquals(1, SpellingSupport.errorKind(check(next, "a smaple", new StringBuffer())));
	}

	@Test
	public void aFirstRunCreatesTheDefaultUserDictionary() {
		// The user dictionary named here does not exist yet.
		settings.setProperty("UserLexicon1", new File(tmp.getRoot(), "missing.tlx").getPath() + ",file");
		ConfiguredSpellingSession session = SpellingSupport.createSession(settings);
		assertEquals(1, session.getUserLexicons().length);
		String created = session.getUserLexicons()[0].getFileName();
		// The session falls back to a created userdic.tlx file, and the next assertion shows the
		// settings are rewritten to that path with ",file".
		assertTrue(created, created.endsWith("userdic.tlx") && new File(created).exists());
		assertEquals(created + ",file", settings.getPropertyAsString("UserLexicon1"));
	}

	@Test
	public void theShippedWordListsKnowOrdinaryWords() {
		// These settings have no main lexicon entries at all; the test expects init and
		// createSession to find the shipped word lists on their own.
		AbstractProperties defaults = new AbstractProperties() {};
		defaults.setProperty("UserLexicon1", userDictionary + ",file");
		SpellingCheckerPreferences.init(defaults);
		assertEquals(0x8, check(SpellingSupport.createSession(defaults), "the plan for the release within budget", new StringBuffer()));
	}

	@Test
	public void reloadingTheMainLexiconsKeepsUserAndMemoryLexicons() {
		ConfiguredSpellingSession session = SpellingSupport.createSession(settings);
		assertNotNull(session.getMemLexicon());
		// Applying the count key makes the running session reload its main lexicons.
		session.applyProperty(settings, "spellchecker.nb.main.lexicons");
		assertEquals(1, session.getUserLexicons().length);
		// The memory lexicon stays first, and three lexicons remain in all after the reload.
		assertTrue(session.getLexicons()[0] == session.getMemLexicon());
		assertEquals(3, session.getLexicons().length);
	}

	@Test
	public void optionsFollowTheirSettings() {
		settings.setProperty("IGNORE_CAPPED_WORD_OPT", Boolean.TRUE);
		assertEquals(0x8, check(SpellingSupport.createSession(settings), "Zalbenix is here", new StringBuffer()));
		settings.setProperty("IGNORE_CAPPED_WORD_OPT", Boolean.FALSE);
		// The same capitalised word passes with the option on and gives 0x10 with it off; a new
		// session is built after each change of the setting.
		assertEquals(0x10, check(SpellingSupport.createSession(settings), "Zalbenix is here", new StringBuffer()));
		// a repeated word is reported as doubled (kind 2)
		assertEquals(2, SpellingSupport.errorKind(check(SpellingSupport.createSession(settings), "the the word", new StringBuffer())));
	}

	@Test
	public void checkResultsMapToOneErrorKind() {
		// errorKind picks one kind from the combined bits: 0x14 gives 1, 0x24 gives 3, 0x44 gives
		// 4, 0x84 gives 2 (the doubled-word kind), 0x80 gives 5 and the clean result 0x08 gives 0.
		assertEquals(1, SpellingSupport.errorKind(0x14));
		assertEquals(3, SpellingSupport.errorKind(0x24));
		assertEquals(4, SpellingSupport.errorKind(0x44));
		assertEquals(2, SpellingSupport.errorKind(0x84));
		assertEquals(5, SpellingSupport.errorKind(0x80));
		assertEquals(0, SpellingSupport.errorKind(0x08));
	}

	@Test
	public void defaultsMoveOldDictionaryPathsAndKeepSetValues() {
		AbstractProperties old = new AbstractProperties() {};
		String sep = File.separator;
		// An old-style path with a lowercase "dictionaries" folder, built with File.separator so
		// the expected string matches on any platform.
		old.setProperty("MainLexicon1", sep + "opt" + sep + "dictionaries" + sep + "a.tlx,file");
		old.setProperty("spellchecker.nb.main.lexicons", "1");
		old.setProperty("UserLexicon1", "u.tlx,file");
		old.setProperty("CASE_SENSITIVE_OPT", Boolean.FALSE);
		// initDefaults rewrites that folder to "Dictionaries", keeps the explicitly set false
		// option, and fills missing keys such as spellchecker.nb.suggestions with 5.
		SpellingSupport.initDefaults(old);
		assertEquals(sep + "opt" + sep + "Dictionaries" + sep + "a.tlx,file", old.getPropertyAsString("MainLexicon1"));
		assertFalse(old.getPropertyAsBoolean("CASE_SENSITIVE_OPT"));
		assertEquals(5, old.getPropertyAsInt("spellchecker.nb.suggestions"));
	}

	/** The words of a text, split at blanks. */
	static class WordsOf implements WordParser {
		/**
		 * The cursor is an index into this array, not a character offset; getCursor and setCursor
		 * expose it as such.
		 */
		String[] words;
		int index;

		WordsOf(String text) {
			// The tests' texts use single blanks, so every element is a real word.
			words = text.split(" ");
		}

		public boolean hasMoreElements() { return index < words.length; }
		public String getWord() { return words[index]; }
		/**
		 * Returns the current word, then advances to the next.
		 */
		public String nextWord() { return words[index++]; }
		public boolean isDoubledWord(boolean caseSensitive) {
			// Compares the current word with the one before it; at the first word there is none,
			// so the result is false, e.g. "the the word" gives true at index 1.
			return index > 0 && (caseSensitive ? words[index].equals(words[index - 1]) : words[index].equalsIgnoreCase(words[index - 1]));
		}
		public int getCursor() { return index; }
		public void setCursor(int i) { index = i; }
		public void replaceWord(String replacement) { words[index] = replacement; }
		public int deleteWord(StringBuffer deleted) { return index; }
		public void highlightWord() {}
	}
}
