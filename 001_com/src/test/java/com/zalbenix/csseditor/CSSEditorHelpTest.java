package com.zalbenix.csseditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The CSS editor started with a help flag alone, in a test JVM of its own: the start runs once a JVM. */
public class CSSEditorHelpTest {

	@Test
	public void helpAloneGivesTheUsageAndEnds() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setErr(new PrintStream(out, true));
		try {
			CSSEditor.bigInit(new String[] { "--help" }, new MainWindow() {
				public void exit(int code) {
					throw new IllegalStateException("exit " + code);
				}
			});
			fail("the editor started on a sheet named --help");
		} catch (IllegalStateException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setErr(err);
		}
		assertTrue(out.toString(), out.toString().indexOf("usage: CSSEditor") != -1);
	}
}
