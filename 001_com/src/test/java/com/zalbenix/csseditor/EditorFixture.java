package com.zalbenix.csseditor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Starts the CSS editor once per test JVM, as its main does, on a copy of a test sheet, and drives
 * its modal dialogs from the test thread.
 */
public final class EditorFixture {
	static CSSEditor editor;
	static File dir;

	public static synchronized CSSEditor start() throws Exception {
		if (editor == null) {
			dir = Files.createTempDirectory("csseditor").toFile();
			System.setProperty("user.home", dir.getPath());
			File sheet = copy("sample.css");
			CSSEditor.bigInit(new String[] { sheet.getPath() }, new MainWindow());
			editor = CSSEditor.getInstance();
			waitFor(new Callable() {
				public Object call() {
					return Boolean.valueOf(editor.getTabbedPane().getTabCount() == 1 && editor.getRulesTree() != null
						&& editor.getRulesTree().getRootNode().getChildCount() > 0);
				}
			});
			onEdt(new Runnable() { public void run() {} });
		}
		return editor;
	}

	/** Copies a test sheet into the test folder. */
	static File copy(String name) throws Exception {
		File file = new File(dir, name);
		InputStream in = EditorFixture.class.getResourceAsStream(name);
		Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		return file;
	}

	static void waitFor(Callable condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (Boolean.TRUE.equals(condition.call()))
				return;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Runs an action on the event thread without waiting, as a click does. */
	static void perform(final javax.swing.Action action) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				action.actionPerformed(null);
			}
		});
	}

	/** Waits for a shown dialog with the given title. */
	static JDialog dialog(final String title) throws Exception {
		final JDialog[] found = new JDialog[1];
		waitFor(new Callable() {
			public Object call() {
				Window[] windows = Window.getWindows();
				for (int i = 0; i < windows.length; i++)
					if (windows[i] instanceof JDialog && windows[i].isShowing()
						&& title.equals(((JDialog) windows[i]).getTitle()))
						found[0] = (JDialog) windows[i];
				return Boolean.valueOf(found[0] != null);
			}
		});
		return found[0];
	}

	/** The first component of a type under a container, depth first. */
	static Component find(Container c, Class type) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (type.isInstance(child))
				return child;
			if (child instanceof Container) {
				Component inner = find((Container) child, type);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}

	static AbstractButton button(Container c, String text) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText()))
				return (AbstractButton) child;
			if (child instanceof Container) {
				AbstractButton inner = button((Container) child, text);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}

	static void click(final Container c, final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				button(c, text).doClick();
			}
		});
	}
}
