/*
 * Queries the shared profile registry and the value tables that the property panels read, checking
 * which properties each profile admits and which values and units it offers.
 */
package com.zalbenix.csseditor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

/** The profile rules behind the property panels: which properties and values each profile has. */
public class ProfileDataTest {

	@Test
	public void aPropertyOfAProfileIsAlsoInItsLaterVersionsOnly() {
		ModeRegistry profiles = ModeRegistry.getInstance();
		assertTrue(profiles.isCss2Plus("color"));
		assertFalse(profiles.isCss1("position"));
		assertTrue(profiles.isIe6Plus("position"));
		assertFalse(profiles.isNn4("min-width"));
		assertTrue(profiles.isIe4Nn4Opera35("color"));
		assertFalse(profiles.isIe4Nn4Opera35("position"));
		// An unknown property belongs to no profile.
		assertFalse(profiles.isCss1("no-such-property"));
	}

	@Test
	public void aProfileHasItsOwnValuesElseTheCss2Ones() {
		MorphonValues values = MorphonValues.getInstance();
		// Profile key 32 has its own four display values, while key 1 gives a longer list that
		// ends in inherit.
		assertEquals("[block, inline, list-item, none]", Arrays.asList(values.getValues("display", 32)).toString());
		String[] css2 = values.getValues("display", 1);
		assertEquals("inherit", css2[css2.length - 1]);
		assertTrue(css2.length > 4);
	}

	@Test
	public void unitGroupsExpandInOrderAndLengthsAreTheDefault() {
		MorphonValues values = MorphonValues.getInstance();
		// Unit groups expand in a fixed order: line-height gets an empty entry, eight lengths and
		// %, while margin-top gets just the eight lengths.
		assertEquals("[, pt, in, cm, mm, pc, px, em, ex, %]", Arrays.asList(values.getUnitValues("line-height", 1)).toString());
		assertEquals("[deg, grad, rad]", Arrays.asList(values.getUnitValues("azimuth", 64)).toString());
		assertEquals(8, values.getUnitValues("margin-top", 1).length);
	}
}
