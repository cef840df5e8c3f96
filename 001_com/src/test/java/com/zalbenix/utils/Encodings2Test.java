/*
 * Exercises Encodings2's static helpers together with FontCache and PropertyStore: cached fonts,
 * sorted-vector insertion and search, stored string arrays, key-stroke text, white-space handling,
 * color parsing, list and namespace normalization, and creating objects by class name.
 */
package com.zalbenix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zalbenix.text.spellingchecker.SpellingError;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.KeyStroke;

import org.junit.Test;

/** The shared helpers of Encodings2, as their callers use them. */
public class Encodings2Test {

	@Test
	public void fontCacheFindsItsFontsInTheSortedCache() {
		Font serif12 = FontCache.getFont("Serif", Font.PLAIN, 12);
		Font dialog = FontCache.getFont("Dialog", Font.BOLD, 12);
		Font serif14 = FontCache.getFont("Serif", Font.PLAIN, 14);
		// Repeat lookups return the very Font object of the first call with the same family, style
		// and size.
		assertSame(serif12, FontCache.getFont("Serif", Font.PLAIN, 12));
		assertSame(dialog, FontCache.getFont("Dialog", Font.BOLD, 12));
		assertSame(serif14, FontCache.getFont("Serif", Font.PLAIN, 14));
		assertNotSame(serif12, serif14);
	}

	/** As XMLEditorPane keeps its spelling errors: sorted, no duplicates, found by location. */
	@Test
	public void sortedVectorsCompareTheKeyFirst() {
		Vector errors = new Vector();
		int[][] spans = { { 20, 25 }, { 5, 8 }, { 40, 44 }, { 20, 25 } };
		for (int i = 0; i < spans.length; i++) {
			SpellingError e = new SpellingError("w", spans[i][0], spans[i][1], 0, 0);
			// The insertion index keeps the vector in spellingComparator order; an equal element
			// just before it marks a duplicate, which is skipped.
			int index = Encodings2.insertionIndex(errors, e, SpellingError.spellingComparator);
			if (index > 0 && SpellingError.spellingComparator.compare(e, errors.elementAt(index - 1)) == 0)
				continue;
			errors.insertElementAt(e, index);
		}
		assertEquals(3, errors.size());
		assertEquals(5, ((SpellingError) errors.elementAt(0)).start);
		assertEquals(40, ((SpellingError) errors.elementAt(2)).start);

		SpellingError probe = new SpellingError("w", 22, 22, 0, 0);
		// 22 falls inside 20–25, so both searches give index 1; 30 falls in no span and gives -1.
		assertEquals(1, Encodings2.search(errors, probe, SpellingError.locationComparator));
		assertEquals(1, Encodings2.binarySearch(errors, probe, SpellingError.locationComparator));
		probe.start = 30;
		assertEquals(-1, Encodings2.search(errors, probe, SpellingError.locationComparator));
		assertEquals(-1, Encodings2.binarySearch(errors, probe, SpellingError.locationComparator));
	}

	@Test
	public void propertyArraysAreKeptAsTokenizedKeyLists() {
		PropertyStore store = new PropertyStore(this);
		store.setStringArray("files", "file", null, new String[] { "a.xml", "b.xml" });
		assertArrayEquals(new String[] { "a.xml", "b.xml" }, store.getStringArray("files", null, null));
		// Writing a shorter array replaces the stored one entirely: only c.xml is read back.
		store.setStringArray("files", "file", null, new String[] { "c.xml" });
		assertArrayEquals(new String[] { "c.xml" }, store.getStringArray("files", null, null));
		assertEquals(0, Encodings2.tokenize(null).length);
	}

	@Test
	public void keyStrokesAreWrittenAsTheyAreRead() {
		KeyStroke[] strokes = Encodings2.parseKeyStrokes("ctrl X ctrl S");
		assertArrayEquals(new KeyStroke[] { KeyStroke.getKeyStroke("ctrl X"), KeyStroke.getKeyStroke("ctrl S") }, strokes);
		String text = Encodings2.formatKeyStroke(strokes[0]) + " " + Encodings2.formatKeyStroke(strokes[1]);
		assertArrayEquals(strokes, Encodings2.parseStrokes(text));
		// Blank text gives no strokes; a modifier with no key, or an unknown key name, throws an
		// Error.
		assertEquals(0, Encodings2.parseKeyStrokes(" ").length);
		for (String bad : new String[] { "ctrl", "ctrl NOSUCHKEY" }) {
			try {
				Encodings2.parseKeyStrokes(bad);
				fail(bad);
			} catch (Error expected) {
			}
		}
	}

	@Test
	public void whiteSpaceIsCollapsedAndTrimmedOnRequest() {
		// Runs of spaces, tabs and newlines collapse to one space; with both flags false the outer
		// spaces stay, with both true they are trimmed.
		assertEquals(" a b ", Encodings2.normalize("  a \n\t b  ", false, false));
		assertEquals("a b", Encodings2.normalizeWhitespace(" a  b\n", true, true));
		// trim with true, false strips only the leading white space; adjustSpacing turns a lone
		// space into the empty string.
		assertEquals("x  y ", Encodings2.trim("\t x  y ", true, false));
		assertEquals("", Encodings2.adjustSpacing(" ", true, false));
		// isWordChar holds for the space and not for a letter; isBlank holds for white space only
		// and for null.
		assertTrue(Encodings2.isWordChar(' ') && !Encodings2.isWordChar('a'));
		assertTrue(Encodings2.isBlank(" \n") && Encodings2.isBlank(null));
		assertTrue(Encodings2.containsNonWhitespace(" x "));
	}

	@Test
	public void colorsAreReadByNameOrNumber() {
		// A Color field name, a decimal RGB integer and #rrggbb hex are all read; text that is
		// none of these gives null.
		assertEquals(Color.darkGray, Encodings2.decodeColor("darkGray"));
		assertEquals(Color.red, Encodings2.decodeColor(String.valueOf(Color.red.getRGB())));
		assertEquals(Color.green, Encodings2.decodeColor("#00ff00"));
		assertNull(Encodings2.decodeColor("no color"));
	}

	@Test
	public void contentModelListsAndNamesAreNormalized() {
		Vector sequence = new Vector(Arrays.asList("c", "b", "a"));
		Encodings2.normalizeList(sequence);
		assertEquals(Arrays.asList("a", "b", "c"), sequence);
		assertTrue(Encodings2.sameNamespace(null, ""));
		assertTrue(!Encodings2.sameNamespace("urn:a", null));
	}

	@Test
	public void classesAreCreatedByNameOrNotAtAll() {
		assertTrue(Encodings2.createInstance("com.zalbenix.utils.WeakPool") instanceof WeakPool);
		assertNull(Encodings2.createInstance("com.zalbenix.utils.NoSuchClass"));
		// An unknown class gives null, not an exception, and so does instantiate with a String
		// argument for WeakPool.
		assertNull(Encodings2.instantiate("com.zalbenix.utils.WeakPool", new Class[] { String.class }, new Object[] { "x" }));
	}
}
