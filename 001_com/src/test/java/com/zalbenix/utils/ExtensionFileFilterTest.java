/*
 * Adds extensions to an empty ExtensionFileFilter after construction and checks that it then
 * accepts directories and files with an added extension in any letter case, and keeps a
 * description set by setter or constructor.
 */
package com.zalbenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/** The HTML filter of the XSL preview's output chooser, filled after it is made. */
public class ExtensionFileFilterTest {

	@Test
	public void acceptsAddedExtensionsAndFolders() {
		ExtensionFileFilter filter = new ExtensionFileFilter();
		// With no extensions, an ordinary file is refused.
		assertFalse(filter.accept(new File("out.html")));
		filter.addExtension("html");
		filter.addExtension("htm");
		filter.setDescription("HTML files");
		assertTrue(filter.accept(new File("out.HTML")) && filter.accept(new File("a.htm")));
		assertFalse(filter.accept(new File("out.xml")));
		assertTrue(filter.accept(new File(System.getProperty("java.io.tmpdir"))));
		assertEquals("HTML files", filter.getDescription());
		assertEquals("xml files", new ExtensionFileFilter("xml", "xml files").getDescription());
	}
}
