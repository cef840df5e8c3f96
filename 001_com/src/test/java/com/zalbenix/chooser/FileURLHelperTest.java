/*
 * Checks the helper behind the open and save choosers against real files in a temporary folder. A
 * null result means the path is accepted; otherwise the returned handler carries a message, and on
 * save an existing file gives a warning rather than an error.
 */
package com.zalbenix.chooser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.share.url.PaneErrorHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.BeforeClass;
import org.junit.Test;

/** The file helper's checks behind the open and save choosers. */
public class FileURLHelperTest {
	static FileURLHelper helper;
	static File dir;

	@BeforeClass
	public static void setUp() throws Exception {
		// The expected message texts below depend on these English resources being loaded before
		// the helper is built.
		CssEditorResources.setDefaultResources(new Locale("en", "EN"), "CSSEditor");
		helper = new FileURLHelper("File", CssEditorResources.getInstance(), null);
		// Both tests share this folder, and each writes a file under its own name, so their order
		// does not matter.
		dir = Files.createTempDirectory("chooser").toFile();
	}

	static HistoryInfo info(String path) {
		return new HistoryInfo(path, "3");
	}

	@Test
	public void loadingNeedsAnExistingFileThatIsNoFolder() throws Exception {
		File sheet = new File(dir, "a.css");
		Files.write(sheet.toPath(), "p { }".getBytes());
		// An existing file is accepted, shown by the null result.
		assertNull(helper.isValidForLoad(info(sheet.getPath())));
		assertEquals("Style sheet: The file does not exist.", helper.isValidForLoad(info(new File(dir, "b.css").getPath())).getErrorMessage());
		assertEquals("Style sheet: This is a folder.", helper.isValidForLoad(info(dir.getPath())).getErrorMessage());
		// An empty path gets its own message instead of the missing-file one.
		assertEquals("Style sheet: no file given", helper.isValidForLoad(info("")).getErrorMessage());
	}

	@Test
	public void savingWarnsBeforeReplacingAndNeedsAnExistingFolder() throws Exception {
		File sheet = new File(dir, "c.css");
		Files.write(sheet.toPath(), "p { }".getBytes());
		PaneErrorHandler replace = helper.isValidForSave(info(sheet.getPath()));
		// Replacing an existing file is only a warning, not an error.
		assertTrue(replace.isWarningMessage() && !replace.isErrorMessage());
		assertNull(helper.isValidForSave(info(new File(dir, "d.css").getPath())));
		// A missing parent folder is an error for save.
		assertEquals("Style sheet: The folder does not exist.",
			helper.isValidForSave(info(new File(dir, "none/d.css").getPath())).getErrorMessage());
	}
}
