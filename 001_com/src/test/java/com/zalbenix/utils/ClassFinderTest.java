/*
 * Copies the compiled Plugin class into a temporary plugin directory and checks that ClassFinder
 * loads it through a PluginClassLoader as a class distinct from the test's own, returns the cached
 * class on a repeat call, loads a new class after the file's modification time changes, and throws
 * ClassNotFoundException for unknown names.
 */
package com.zalbenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;

/** Plugin classes are loaded from their plugin directory, and again when the file changes. */
public class ClassFinderTest {

	public static class Plugin {
	}

	@Test
	public void loadsPluginClassesFromTheirDirectoryAndReloadsChangedOnes() throws Exception {
		File dir = Files.createTempDirectory("plugin").toFile();
		String name = Plugin.class.getName();
		File classFile = new File(dir, name.replace('.', '/') + ".class");
		classFile.getParentFile().mkdirs();
		// The resource path is relative to Plugin's package.
		try (InputStream in = Plugin.class.getResourceAsStream("ClassFinderTest$Plugin.class")) {
			Files.copy(in, classFile.toPath());
		}

		Class loaded = ClassFinder.findClass(dir, name);
		assertTrue(loaded.getClassLoader() instanceof PluginClassLoader);
		assertNotSame(Plugin.class, loaded);
		assertSame(loaded, ClassFinder.findClass(dir, name));
		// Classes the plugin does not hold come from the application.
		assertSame(String.class, ClassFinder.findClass(dir, "java.lang.String"));

		classFile.setLastModified(classFile.lastModified() - 60000);
		Class reloaded = ClassFinder.findClass(dir, name);
		assertNotSame(loaded, reloaded);
		assertEquals(name, reloaded.getName());

		// Both a directory lacking the class and a directory that does not exist must fail the
		// same way.
		for (File plugin : new File[] { dir, new File(dir, "missing") }) {
			try {
				ClassFinder.findClass(plugin, "com.zalbenix.NoSuchPlugin");
				fail(plugin.toString());
			} catch (ClassNotFoundException expected) {
			}
		}
	}
}
