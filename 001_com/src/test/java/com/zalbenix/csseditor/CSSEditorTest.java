/*
 * Drives one CSSEditor through its actions, dialogs, rule and panel trees, history manager and
 * directory listings, then checks the rule list that editor.getCSS() holds and the files the
 * editor writes. The editor and the fixture folder dir are shared static state, so edits, open
 * tabs, history entries and the chosen profile carry over from one test to the next. For that
 * reason the tests that open b.css or c.css close those tabs from the last one back and then
 * select tab 0 again. Swing work goes through onEdt, or through invokeLater where a modal dialog
 * would block. Work the editor finishes later, on its own threads or events, is awaited by polling
 * with waitFor.
 */
package com.zalbenix.csseditor;

import static com.zalbenix.csseditor.EditorFixture.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import com.zalbenix.chooser.HistoryInfo;
import com.zalbenix.chooser.HistoryManager;
import com.zalbenix.csseditor.dialogs.DirectoryDialog;
import com.zalbenix.csseditor.dialogs.FindStyleRuleDialog;
import com.zalbenix.csseditor.dialogs.UriDialog;
import com.zalbenix.csseditor.panel.DefaultPanel;
import com.zalbenix.csseditor.panel.SummaryTab;
import com.zalbenix.csseditor.panel.simplepanel.JListPanel;
import com.zalbenix.csseditor.utils.CssEditorResources;
import com.zalbenix.csseditor.utils.EditorSettings;
import com.zalbenix.utils.FileUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleRule;

/** The CSS editor's jobs, started as its main starts it and driven through its actions. */
public class CSSEditorTest {
	/**
	 * The only editor for the whole class. Tests see each other's edits to sample.css, so a test
	 * that relies on a rule being present or absent has to allow for the tests before it.
	 */
	static CSSEditor editor;

	/**
	 * Runs once before the first test, so every test starts from whatever the earlier tests left
	 * open or selected.
	 */
	@BeforeClass
	public static void startEditor() throws Exception {
		editor = start();
	}

	/** The selectors of the sheet's style rules, @media blocks included, in order. */
	static List selectors() {
		// Fills the list depth first in rule order. For a sheet "h1{} @media print{h1{}} p{}" the
		// result is [h1, h1, p]; duplicates are kept, so contains() is the only safe check.
		List result = new ArrayList();
		addSelectors(editor.getCSS().rules, result);
		return result;
	}

	private static void addSelectors(CSSRuleList rules, List result) {
		for (int i = 0; i < rules.getLength(); i++) {
			CSSRule rule = rules.item(i);
			if (rule instanceof CSSStyleRule)
				result.add(((CSSStyleRule) rule).getSelectorText());
			else if (rule instanceof org.w3c.dom.css.CSSMediaRule)
				addSelectors(((org.w3c.dom.css.CSSMediaRule) rule).getCssRules(), result);
		}
	}

	static CSSStyleRule rule(String selector) {
		CSSRuleList rules = editor.getCSS().rules;
		for (int i = 0; i < rules.getLength(); i++)
			if (rules.item(i) instanceof CSSStyleRule && selector.equals(((CSSStyleRule) rules.item(i)).getSelectorText()))
				return (CSSStyleRule) rules.item(i);
		return null;
	}

	/**
	 * Lists the direct children of a tree node. A style rule gives its selector text and any other
	 * user object, such as a grouping node, gives its toString(), so a group named p and its rule
	 * p both read as "p".
	 */
	static List childNames(DefaultMutableTreeNode node) {
		List names = new ArrayList();
		for (Enumeration e = node.children(); e.hasMoreElements();) {
			Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			names.add(o instanceof CSSStyleRule ? ((CSSStyleRule) o).getSelectorText() : o.toString());
		}
		return names;
	}

	/** Runs an action whose rule dialog is answered with the selector, or cancelled with null. */
	static void answerRuleDialog(String action, final String selector) throws Exception {
		// The action opens the Rule dialog, and dialog("Rule") obtains it by that title. A null
		// selector cancels the dialog, so an action can be tried without changing the sheet.
		perform(editor.getActionForName(action));
		final JDialog dialog = dialog("Rule");
		if (selector == null) {
			click(dialog, "Cancel");
			return;
		}
		// The text field is set on the event thread because it is a live Swing component. OK is
		// pressed only after that task has run.
		onEdt(new Runnable() {
			public void run() {
				((JTextField) find(dialog.getContentPane(), JTextField.class)).setText(selector);
			}
		});
		// The rule may show up in the sheet only after OK has been handled, so callers wait with
		// waitUntil before checking selectors().
		click(dialog, "OK");
	}

	static String save() throws Exception {
		// The save runs on the event thread and the file is read as soon as that task returns, so
		// the write is expected to be done when saveAction returns.
		onEdt(new Runnable() {
			public void run() {
				editor.saveAction.actionPerformed(null);
			}
		});
		// Always reads sample.css, whatever tab is selected. It is meaningful only while the first
		// tab, the start sheet, is selected, which the cleanup of the other tests restores.
		return new String(Files.readAllBytes(new File(dir, "sample.css").toPath()), "UTF-8");
	}

	/**
	 * Polls until the selector's presence in selectors() equals present, for example
	 * waitUntil("h4", false) after an undo. The return value is always null and is not used.
	 */
	static Object waitUntil(final String selector, final boolean present) throws Exception {
		waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(selectors().contains(selector) == present);
			}
		});
		return null;
	}

	@Test
	public void opensTheSheetGivenAtStartWithItsRulesGroupedByMediaAndSelector() throws Exception {
		// The window title has to name the sheet given at start, which is sample.css in the
		// fixture folder.
		assertTrue(editor.getTitle(), editor.getTitle().indexOf("sample.css") != -1);
		// Under the node for all media, rules are grouped by element. The group named p holds both
		// p and p:before, and the print media node holds the h1 from the @media print block of
		// sample.css.
		DefaultMutableTreeNode all = editor.getRulesTree().findMediaNode(com.zalbenix.css.EditableStyleSheet.allName);
		List groups = childNames(all);
		assertTrue(groups.toString(), groups.contains("h1") && groups.contains("p"));
		DefaultMutableTreeNode p = (DefaultMutableTreeNode) all.getChildAt(groups.indexOf("p"));
		assertTrue(childNames(p).containsAll(java.util.Arrays.asList(new String[] { "p", "p:before" })));
		assertTrue(childNames(editor.getRulesTree().findMediaNode("print")).contains("h1"));
	}

	@Test
	public void addsARuleThroughTheRuleDialogAndSavesIt() throws Exception {
		answerRuleDialog("addaction", "h2.note");
		waitUntil("h2.note", true);
		assertTrue(save().indexOf("h2.note") != -1);
	}

	@Test
	public void refusesAWrongSelectorWithItsMessage() throws Exception {
		// The count taken before the attempt proves at the end that the wrong selector added no
		// rule.
		int before = selectors().size();
		// "p >" ends with a combinator that has nothing after it, which is the input the selector
		// check has to refuse.
		answerRuleDialog("addaction", "p >");
		JDialog error = dialog(CssEditorResources.getResourceString("SELECTOR_ERROR"));
		JOptionPane pane = (JOptionPane) find(error.getContentPane(), JOptionPane.class);
		assertEquals("This selector is not correct.", pane.getMessage());
		click(error, "OK");
		// After the error box is acknowledged the Rule dialog is still open with the wrong text
		// and has to be cancelled as well.
		click(dialog("Rule"), "Cancel");
		// Waits until no dialog shows at all, so the count below is taken after Cancel has been
		// handled.
		waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(!dialog0Showing());
			}
		});
		assertEquals(before, selectors().size());
	}

	/**
	 * True while any JDialog of the application shows, not only the Rule dialog. A dialog another
	 * test left open would keep it true.
	 */
	static boolean dialog0Showing() {
		java.awt.Window[] windows = java.awt.Window.getWindows();
		for (int i = 0; i < windows.length; i++)
			if (windows[i] instanceof JDialog && windows[i].isShowing())
				return true;
		return false;
	}

	@Test
	public void modifiesAndDeletesRulesAndTheSavedFileHoldsTheEdits() throws Exception {
		// Modify acts on the rule selected in the rules tree, so em is selected first. sample.css
		// has to hold em and em:after as top-level rules, or rule() returns null.
		onEdt(new Runnable() {
			public void run() {
				editor.getRulesTree().selectRule(rule("em"));
			}
		});
		answerRuleDialog("modifyaction", "em.key");
		waitUntil("em.key", true);
		// Selection and delete run in one event task so the delete sees em:after selected. The
		// check that follows does not wait, so the deletion is expected to be done when
		// actionPerformed returns.
		onEdt(new Runnable() {
			public void run() {
				editor.getRulesTree().selectRule(rule("em:after"));
				editor.getActionForName("delaction").actionPerformed(null);
			}
		});
		assertFalse(selectors().contains("em:after"));
		// The saved sample.css must show both the rename to em.key and the removal of em:after.
		String saved = save();
		assertTrue(saved, saved.indexOf("em.key") != -1 && saved.indexOf("em:after") == -1);
	}

	@Test
	public void undoesAndRedoesAnAddedRule() throws Exception {
		// Each step is awaited because the undo and redo actions are performed and their effect on
		// the sheet is checked afterwards.
		answerRuleDialog("addaction", "h4");
		waitUntil("h4", true);
		perform(editor.getUndoAction());
		waitUntil("h4", false);
		perform(editor.getRedoAction());
		waitUntil("h4", true);
	}

	/**
	 * Depth-first search of the panel tree for the DefaultPanel with the id, returning null when
	 * there is none. While the mode thread rebuilds the tree the enumeration can throw
	 * NoSuchElementException, which the callers in chooseProfile and rebuildPanels catch.
	 */
	static DefaultPanel panel(String id) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) editor.getPanelTree().getModel().getRoot();
		for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
			Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			if (o instanceof DefaultPanel && id.equals(((DefaultPanel) o).getId()))
				return (DefaultPanel) o;
		}
		return null;
	}

	/**
	 * Depth-first search by Component.getName(), returning the first match or null. A subtree that
	 * holds the match is searched twice, once to test it and once to return the result.
	 */
	static Component named(Container c, String name) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (name.equals(child.getName()))
				return child;
			if (child instanceof Container && named((Container) child, name) != null)
				return named((Container) child, name);
		}
		return null;
	}

	/** Chooses a profile in the tool bar and waits until the panels offer min-width or not. */
	static void chooseProfile(final String profile, final int mode, final boolean minWidth) throws Exception {
		// The profile combo box is found by its component name changemodeaction and set on the
		// event thread. The editor then switches mode on a thread of its own.
		onEdt(new Runnable() {
			public void run() {
				((JComboBox) named(editor.getContentPane(), "changemodeaction")).setSelectedItem(profile);
			}
		});
		// Done only when getMode() equals mode and the box panel's offer of min-width matches
		// minWidth. In the test below, CSS 1 is mode 128 without min-width and CSS 2 is mode 1
		// with it.
		waitFor(new Callable() {
			public Object call() {
				try {
					DefaultPanel box = panel("box");
					return Boolean.valueOf(CSSEditor.getMode() == mode && box != null && box.containsProperty("min-width") == minWidth);
				} catch (java.util.NoSuchElementException e) {
					return Boolean.FALSE; // the mode thread is still rebuilding the panel tree
				}
			}
		});
	}

	@Test
	public void theChosenProfileDecidesWhichPropertiesThePanelsOffer() throws Exception {
		// The profile is switched to CSS 1 and back to CSS 2, so the tests that follow find the
		// CSS 2 panels again.
		chooseProfile("CSS 1", 128, false);
		assertTrue(panel("box").containsProperty("width"));
		// The summary tab must refuse position under CSS 1 and accept it once CSS 2 is chosen.
		assertFalse(((SummaryTab) panel("summary")).isValidProperty("position"));
		chooseProfile("CSS 2", 1, true);
		assertTrue(((SummaryTab) panel("summary")).isValidProperty("position"));
	}

	@Test
	public void theOpenedSheetIsKeptInTheHistoryAndTheRecentFiles() throws Exception {
		// Category "3" is the one the tests use for style sheets, as in openSheet. Entries are
		// reduced to their file names because the stored path includes the fixture folder.
		HistoryManager history = editor.getHistoryManager();
		List names = new ArrayList();
		for (Enumeration e = history.getEntriesByCategory("3").elements(); e.hasMoreElements();)
			names.add(new File(((HistoryInfo) e.nextElement()).getSystemID()).getName());
		assertTrue(names.toString(), names.contains("sample.css"));
		// Menu 0 is File. A recent sheet is listed with a text ending in "...sample.css", a
		// shortened form of its path.
		JMenu file = editor.getMenubar().getMenu(0);
		boolean listed = false;
		for (int i = 0; i < file.getItemCount(); i++)
			listed |= file.getItem(i) != null && file.getItem(i).getText().endsWith("...sample.css");
		assertTrue(listed);
		// A fresh HistoryManager built after save() reads the history back from disk, so finding
		// the first sheet entry proves that save wrote it.
		history.save();
		HistoryManager reloaded = new HistoryManager(CssEditorResources.getInstance());
		assertNotNull(reloaded.findBySystemId(((HistoryInfo) history.getEntriesByCategory("3").elementAt(0)).getSystemID()));
	}

	@Test
	public void aSheetWhoseNameHasAnAmpersandIsReadBackFromTheSavedHistory() throws Exception {
		HistoryManager history = editor.getHistoryManager();
		// The name holds an ampersand and spaces, characters the saved history has to store and
		// read back intact.
		HistoryInfo sheet = new HistoryInfo(new File(dir, "print & screen.css").getPath(), "3");
		history.addEntry(sheet);
		history.save();
		HistoryManager reloaded = new HistoryManager(CssEditorResources.getInstance());
		// The entry is removed from the live history only after the copy has been reloaded, so
		// later tests and menus do not see it while the reloaded manager still has it.
		history.removeEntry(sheet);
		assertNotNull(reloaded.findBySystemId(sheet.getSystemID()));
	}

	@Test
	public void theHistoryLeftInTheNewFileByAnInterruptedSaveIsReadAtTheNextStart() throws Exception {
		HistoryManager history = editor.getHistoryManager();
		history.save();
		// The history file lies in the settings directory "morphon" under the name held by the
		// resource history.file. Renaming it to name.new leaves only the new file, as an
		// interrupted save would.
		File saved = new File(FileUtils.getSettingsDirectory("morphon"), CssEditorResources.getResourceString("history.file"));
		assertTrue(saved.renameTo(new File(saved.getPath() + ".new")));
		HistoryManager reloaded = new HistoryManager(CssEditorResources.getInstance());
		// The reload must find the entry in the .new file, and afterwards the file must exist
		// again under its own name.
		assertNotNull(reloaded.findBySystemId(((HistoryInfo) history.getEntriesByCategory("3").elementAt(0)).getSystemID()));
		assertTrue(saved.exists());
	}

	@Test
	public void attachesADtdWhoseElementNamesTheRuleDialogOffers() throws Exception {
		// The fixture copies sample.dtd into the test folder. Its path is typed into the text
		// field of the chooser's BasePane, and genericdiag.load confirms it.
		final File dtd = copy("sample.dtd");
		perform(editor.getActionForName("choosedtdaction"));
		final JDialog chooser = dialog(CssEditorResources.getResourceString("choosedtd.title"));
		onEdt(new Runnable() {
			public void run() {
				Container pane = (Container) find(chooser.getContentPane(), com.zalbenix.chooser.BasePane.class);
				((JTextField) find(pane, JTextField.class)).setText(dtd.getPath());
			}
		});
		click(chooser, CssEditorResources.getResourceString("genericdiag.load"));
		// The grammar is attached after the dialog closes, so the list of element names is checked
		// only once getXMLGrammar() is set.
		waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(editor.getXMLGrammar() != null);
			}
		});
		assertEquals("[body, memo, to]", com.zalbenix.csseditor.dialogs.RuleDialog.generateList(null, true).toString());
	}

	/** Tests open their sheets as b.css and c.css: the File menu keeps only five recent sheets. */
	static void openSheet(String name, String css, final int tabs) throws Exception {
		// The sheet is written as UTF-8 and loaded in category "3". tabs is the tab count expected
		// afterwards: 2 when the first extra sheet opens and 3 for the second.
		File file = new File(dir, name);
		Files.write(file.toPath(), css.getBytes("UTF-8"));
		editor.checkAndLoadCSSDocument(new HistoryInfo[] { new HistoryInfo(file.getPath(), "3") });
		waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(editor.getTabbedPane().getTabCount() == tabs);
			}
		});
	}

	static void selectAndRun(final int tab, final String action) throws Exception {
		// Selection and action run in one event task so the action acts on the tab just selected.
		// A null action only selects, which is how tests put tab 0 back.
		onEdt(new Runnable() {
			public void run() {
				editor.getTabbedPane().setSelectedIndex(tab);
				if (action != null)
					editor.getActionForName(action).actionPerformed(null);
			}
		});
	}

	@Test
	public void savesAsTheSheetOfTheSelectedTabAndRetitlesThatTab() throws Exception {
		// Tab 0 is sample.css, tab 1 is b.css and tab 2 is c.css. Tab 1 is selected so that Save
		// As applies to b.css and not to the last sheet opened.
		openSheet("b.css", "p { color: blue }\n", 2);
		openSheet("c.css", "em { }\n", 3);
		selectAndRun(1, null);
		perform(editor.saveAsAction);
		final JDialog chooser = dialog(CssEditorResources.getResourceString("newsave.title"));
		final File saved = new File(dir, "d.css");
		onEdt(new Runnable() {
			public void run() {
				Container pane = (Container) find(chooser.getContentPane(), com.zalbenix.chooser.BasePane.class);
				((JTextField) find(pane, JTextField.class)).setText(saved.getPath());
			}
		});
		click(chooser, CssEditorResources.getResourceString("genericdiag.ok"));
		// The titles are read from the JTabbedPane found inside the editor's tabbed pane
		// component.
		final javax.swing.JTabbedPane tabs = (javax.swing.JTabbedPane) find(editor.getTabbedPane(), javax.swing.JTabbedPane.class);
		waitFor(new Callable() {
			public Object call() {
				// Waits until d.css exists on disk and the selected tab is retitled. Tab 2 has to
				// keep c.css, proving only the selected sheet was saved under the new name.
				return Boolean.valueOf(saved.exists() && "d.css".equals(tabs.getTitleAt(1)));
			}
		});
		assertEquals("c.css", tabs.getTitleAt(2));
		// Tabs are closed from the last one back, so each index still points at the intended tab:
		// closing 1 first would move c.css to index 1.
		selectAndRun(2, "closeaction");
		selectAndRun(1, "closeaction");
		selectAndRun(0, null);
	}

	@Test
	public void closingASheetTitlesTheSheetWhoseTabIsThenSelected() throws Exception {
		openSheet("b.css", "p { }\n", 2);
		openSheet("c.css", "em { }\n", 3);
		// Closing b.css at index 1 moves c.css to index 1 and selects it, so the window title has
		// to name c.css. The second close at index 1 then closes c.css.
		selectAndRun(1, "closeaction");
		assertTrue(editor.getTitle(), editor.getTitle().indexOf("c.css") != -1);
		selectAndRun(1, "closeaction");
		selectAndRun(0, null);
	}

	/** Closing the save question with the window's close box keeps the modified sheet open, as Cancel does. */
	@Test
	public void closingTheSaveQuestionKeepsTheModifiedSheetOpen() throws Exception {
		openSheet("b.css", "p { }\n", 2);
		// Adding a rule marks b.css as modified, so closing it asks the save question titled
		// RELOAD_BOX_TITLE.
		answerRuleDialog("addaction", "h5.kept");
		waitUntil("h5.kept", true);
		perform(editor.getActionForName("closeaction"));
		final JDialog question = dialog(CssEditorResources.getResourceString("RELOAD_BOX_TITLE"));
		onEdt(new Runnable() {
			public void run() {
				// A WINDOW_CLOSING event imitates the close box of the question's window rather
				// than any of its buttons.
				question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING));
			}
		});
		// The empty task runs after the events already queued, so the tab count is read once the
		// close has been handled.
		onEdt(new Runnable() { public void run() {} });
		assertEquals(2, editor.getTabbedPane().getTabCount());
		assertTrue(selectors().contains("h5.kept"));
		perform(editor.getActionForName("closeaction"));
		// No closes without saving, which is why b.css on disk keeps its original rules for later
		// tests.
		click(dialog(CssEditorResources.getResourceString("RELOAD_BOX_TITLE")), "No");
		waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(editor.getTabbedPane().getTabCount() == 1);
			}
		});
		selectAndRun(0, null);
	}

	/** Reloading a modified sheet whose tab is not the selected one leaves the rules of the selected sheet. */
	@Test
	public void reloadingAModifiedSheetOfAnotherTabKeepsTheRulesOfTheSelectedOne() throws Exception {
		// b.css is opened in tab 1 and modified. Tab 0 is then selected and its rule count
		// recorded, so the reload of b.css happens while another sheet is selected.
		final File sheet = new File(dir, "b.css");
		openSheet("b.css", "p { }\n", 2);
		answerRuleDialog("addaction", "h5.reload");
		waitUntil("h5.reload", true);
		final Object modified = editor.getCSS();
		selectAndRun(0, null);
		int rules = editor.getRulesTree().getRootNode().getChildCount();
		// checkAndLoadCSSDocument shows a modal question about the modified sheet, so it is queued
		// with invokeLater. That way this thread is not blocked and can answer Yes.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				editor.checkAndLoadCSSDocument(new HistoryInfo[] { new HistoryInfo(sheet.getPath(), "3") });
			}
		});
		click(dialog(CssEditorResources.getResourceString("RELOAD_BOX_TITLE")), "Yes");
		// The reload counts as done when tab 1 is selected and holds a sheet object other than the
		// modified one. Tab 0 must then show the same number of rule nodes as before, so none of
		// the reloaded rules leaked into it.
		waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(editor.getTabbedPane().getTabCount() == 2 && editor.getTabbedPane().getSelectedIndex() == 1
					&& editor.getCSS() != null && editor.getCSS() != modified);
			}
		});
		selectAndRun(0, null);
		assertTrue(rules > 0);
		assertEquals(rules, editor.getRulesTree().getRootNode().getChildCount());
		selectAndRun(1, "closeaction");
		selectAndRun(0, null);
	}

	@Test
	public void opensTheSheetOfTheSelectedImportFromTheRuleMenu() throws Exception {
		// The import gives the absolute path of c.css, so it resolves whatever folder b.css is
		// read from.
		File imported = new File(dir, "c.css");
		Files.write(imported.toPath(), "h6 { }\n".getBytes("UTF-8"));
		openSheet("b.css", "@import \"" + imported.getPath() + "\";\n", 2);
		onEdt(new Runnable() {
			public void run() {
				editor.getRulesTree().selectRule(editor.getCSS().rules.item(0));
			}
		});
		// Menu 2 is the Rule menu. Its Open Imported Sheet item must be enabled once the @import,
		// the first rule, is selected.
		javax.swing.JPopupMenu rules = editor.getMenubar().getMenu(2).getPopupMenu();
		assertTrue(button(rules, "Open Imported Sheet").isEnabled());
		click(rules, "Open Imported Sheet");
		waitFor(new Callable() {
			public Object call() {
				// The imported sheet opens as a third tab, and selectors() then holds its h6
				// because the new tab is the selected one.
				return Boolean.valueOf(editor.getTabbedPane().getTabCount() == 3 && selectors().contains("h6"));
			}
		});
		selectAndRun(2, "closeaction");
		selectAndRun(1, "closeaction");
		selectAndRun(0, null);
	}

	/** Selects the sheet's rule at index and answers Modify's at-rule dialog with an item of its enabled list. */
	static void answerAtRuleDialog(final int index, final String item) throws Exception {
		onEdt(new Runnable() {
			public void run() {
				editor.getRulesTree().selectRule(editor.getCSS().rules.item(index));
			}
		});
		perform(editor.getActionForName("modifyaction"));
		final JDialog dialog = dialog(CssEditorResources.getResourceString("AT_DIALOG_TITLE"));
		onEdt(new Runnable() {
			public void run() {
				// Only the direct children of the content pane are searched. Every enabled combo
				// box among them is set to item, and disabled ones are left alone.
				Component[] controls = dialog.getContentPane().getComponents();
				for (int i = 0; i < controls.length; i++)
					if (controls[i] instanceof JComboBox && controls[i].isEnabled())
						((JComboBox) controls[i]).setSelectedItem(item);
			}
		});
		click(dialog, "OK");
		// Waits for the dialog to close so the next call can select another rule without this
		// dialog in the way.
		waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(!dialog.isShowing());
			}
		});
	}

	@Test
	public void modifiesTheCharsetAndThePageRuleAndTheSavedFileHoldsThem() throws Exception {
		// The @charset is rule 0 and the @page is rule 1. They are changed to ISO-8859-1 and
		// :right through their at-rule dialogs.
		openSheet("b.css", "@charset \"UTF-8\";\n@page :left { margin: 1cm }\n", 2);
		answerAtRuleDialog(0, "ISO-8859-1");
		answerAtRuleDialog(1, ":right");
		assertTrue(editor.getCSS().isModified());
		onEdt(new Runnable() {
			public void run() {
				editor.saveAction.actionPerformed(null);
			}
		});
		// The file is read with the charset its @charset now names. It is read right after the
		// save task, so the write is expected to be done by then.
		String saved = new String(Files.readAllBytes(new File(dir, "b.css").toPath()), "ISO-8859-1");
		assertTrue(saved, saved.startsWith("@charset \"ISO-8859-1\";") && saved.indexOf("@page :right") != -1);
		selectAndRun(1, "closeaction");
		selectAndRun(0, null);
	}

	@Test
	public void findsStyleRulesMatchingCaseOnlyWhenAsked() throws Exception {
		// found[0] is the match count with Match case ticked and found[1] without it. Since the
		// sheet's selector is h1, searching for "H1" has to give 0 and then more than 0.
		final int[] found = new int[2];
		// Showing, searching and disposing all happen in one event task, so the result list is
		// read right after each Find click.
		onEdt(new Runnable() {
			public void run() {
				FindStyleRuleDialog dialog = editor.getFindDialog();
				dialog.show();
				((JTextField) find(dialog.getContentPane(), JTextField.class)).setText("H1");
				for (int i = 0; i < 2; i++) {
					button(dialog.getContentPane(), "Match case").setSelected(i == 0);
					button(dialog.getContentPane(), "Find").doClick();
					found[i] = ((JList) find(dialog.getContentPane(), JList.class)).getModel().getSize();
				}
				dialog.dispose();
			}
		});
		assertEquals(0, found[0]);
		assertTrue(found[1] > 0);
	}

	/** The URI dialog of the play-during panel opens its image chooser for a file. */
	@Test
	public void theUriDialogOpensTheImageChooserForAFile() throws Exception {
		final UriDialog uri = new UriDialog(editor, true);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				((JComboBox) find(uri.getContentPane(), JComboBox.class)).setSelectedItem("file://");
			}
		});
		final JDialog chooser = dialog("Choose an image");
		// Cancelling the chooser and disposing the URI dialog leave no window open for the next
		// test.
		onEdt(new Runnable() {
			public void run() {
				((JFileChooser) find(chooser.getContentPane(), JFileChooser.class)).cancelSelection();
				uri.dispose();
			}
		});
	}

	@Test
	public void associatingCssFilesOutsideWindowsSaysThePlatformIsNotSupported() throws Exception {
		// The test is skipped on Windows, where association is handled another way and gives no
		// such message.
		assumeFalse(System.getProperty("os.name").startsWith("Windows"));
		perform(editor.getActionForName("associatecssfilesaction"));
		JDialog message = dialog("Message");
		JOptionPane pane = (JOptionPane) find(message.getContentPane(), JOptionPane.class);
		assertEquals("This is not supported on this platform.", pane.getMessage());
		click(message, "OK");
	}

	/**
	 * With a browser command set, "preview in browser" writes a page showing each rule with its
	 * declarations as the style of an example and hands its URL to the command (one that records it).
	 */
	@Test
	public void previewsTheSheetInTheBrowserCommand() throws Exception {
		// (?s) lets .* span lines, and \s* allows any spacing around the declarations. The page
		// has to hold a div whose style carries a rule's color red and font-size 20pt before its
		// example text.
		String html = previewInBrowser();
		assertTrue(html, html.matches("(?s).*<div style=\"\\s*color: red;\\s*font-size: 20pt;\\s*\" >The quick.*"));
	}

	/** The double quotes of a quoted font family are kept inside the style attribute of the example. */
	@Test
	public void previewsARuleWithAQuotedFontFamily() throws Exception {
		// The page is read before the tabs are closed, and the check comes after the cleanup, so a
		// failing check still leaves only tab 0 open.
		openSheet("b.css", "h2 { font-family: \"Times New Roman\"; color: green }\n", 2);
		String html = previewInBrowser();
		selectAndRun(1, "closeaction");
		selectAndRun(0, null);
		// Inside the double-quoted style attribute, the quotes of the font family have to appear
		// as &quot;.
		assertTrue(html, html.matches("(?s).*<div style=\"\\s*font-family: &quot;Times New Roman&quot;;\\s*color: green;\\s*\" >The quick.*"));
	}

	/** Runs "preview in browser" with a browser command that records the URL; returns the page. */
	static String previewInBrowser() throws Exception {
		// url.txt is deleted first so that a URL left by an earlier preview cannot satisfy the
		// wait below.
		final File url = new File(dir, "url.txt");
		url.delete();
		File browser = new File(dir, "browser.sh");
		// The script writes its first argument, the page URL, into url.txt. It needs /bin/sh, and
		// setExecutable lets the editor run it as a command.
		Files.write(browser.toPath(), ("#!/bin/sh\necho \"$1\" > " + url.getPath() + "\n").getBytes("UTF-8"));
		browser.setExecutable(true);
		// The browser setting is switched to the command browser, and {url} in the command stands
		// for the page address. These settings stay in force for the later previews.
		EditorSettings.instance().setProperty(EditorSettings.CSSEDITOR_INI_BROWSER, EditorSettings.CSSEDITOR_INI_COMMANDBROWSER);
		EditorSettings.instance().setProperty(EditorSettings.CSSEDITOR_INI_COMMANDBROWSER_COMMAND, browser.getPath() + " {url}");
		perform(editor.getActionForName("previewInBrowser"));
		// The command runs outside the test, so the wait lasts until url.txt holds something.
		waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(url.length() > 0);
			}
		});
		// echo adds a newline, which trim() removes before the URL is built. The page is then read
		// through that URL and decoded with the platform charset.
		return new String(new URL(new String(Files.readAllBytes(url.toPath())).trim()).openStream().readAllBytes());
	}

	/** The rules of an imported sheet are previewed where the import stands, and the rules after it too. */
	@Test
	public void previewsAnImportedSheetAndTheRulesAfterTheImport() throws Exception {
		// The import is relative, so c.css is found beside b.css in the fixture folder.
		Files.write(new File(dir, "c.css").toPath(), "h6 { margin: 0 }\n".getBytes("UTF-8"));
		openSheet("b.css", "@import \"c.css\";\nh2 { color: blue }\n", 2);
		String html = previewInBrowser();
		selectAndRun(1, "closeaction");
		selectAndRun(0, null);
		// The h6 cell must come before the h2 cell. This shows that the imported rules stand where
		// the @import is and the rules after it follow.
		assertTrue(html, html.indexOf(">h6</TD>") > 0 && html.indexOf(">h6</TD>") < html.indexOf(">h2</TD>"));
	}

	/** An import whose sheet cannot be found, once the broker's questions are cancelled, is left out of the preview. */
	@Test
	public void previewsTheRulesAfterAnImportThatCannotBeFound() throws Exception {
		openSheet("b.css", "@import \"nothere.css\";\nh2 { color: blue }\n", 2);
		// previewInBrowser blocks this thread while waiting, so a second thread answers the two
		// broker dialogs. Its exceptions are dropped, so if a dialog never comes the thread just
		// ends.
		new Thread() {
			public void run() {
				try {
					click(dialog("Message"), "OK");
					click(dialog("No entity was given."), "Cancel");
				} catch (Exception e) {
				}
			}
		}.start();
		String html = previewInBrowser();
		selectAndRun(1, "closeaction");
		selectAndRun(0, null);
		assertTrue(html, html.indexOf(">h2</TD>") > 0);
	}

	/** Links the current sheet into the file through the Link dialog; returns the file its href leads to. */
	static File link(final File file) throws Exception {
		// The Link dialog's Browse... opens an Open chooser, in which the file is selected and
		// approved. The Link dialog's OK is followed by a second confirmation titled Link.
		perform(editor.getActionForName("linkaction"));
		JDialog link = dialog(CssEditorResources.getResourceString("LINK_DIALOG_TITLE"));
		click(link, "Browse...");
		final JDialog open = dialog("Open");
		onEdt(new Runnable() {
			public void run() {
				JFileChooser chooser = (JFileChooser) find(open.getContentPane(), JFileChooser.class);
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		click(link, "OK");
		click(dialog("Link"), "OK");
		// Takes the first href attribute in the file after linking.
		Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
		assertTrue(href.find());
		// The href is resolved against the linked file's own URI and made canonical for
		// comparison. For example, dir/x/page.html with href "../b.css" gives dir/b.css.
		return new File(file.toURI().resolve(href.group(1))).getCanonicalFile();
	}

	/** Selects the sheet's first rule, an @import, and opens its sheet as the Rule menu does. */
	static void openImport() throws Exception {
		onEdt(new Runnable() {
			public void run() {
				editor.getRulesTree().selectRule(editor.getCSS().rules.item(0));
			}
		});
		// The action opens the sheet named by the selected @import in a new tab, or asks for it if
		// it cannot be found.
		perform(editor.getActionForName("openimportaction"));
	}

	/** A sheet opened by a path relative to the working folder, and its import, linked into files elsewhere. */
	@Test
	public void linksTheSheetAndItsImportSoThatTheHrefsLeadToThemFromTheLinkedFile() throws Exception {
		File sheet = new File(dir, "b.css");
		Files.write(sheet.toPath(), "@import \"c.css\";\n".getBytes("UTF-8"));
		Files.write(new File(dir, "c.css").toPath(), "h6 { }\n".getBytes("UTF-8"));
		// deeper than the working folder, so an href relative to that folder leads elsewhere from here
		File pages = new File(dir, System.getProperty("user.dir"));
		pages.mkdirs();
		File html = new File(pages, "page.html");
		Files.write(html.toPath(), "<html><head><title>Page</title></head><body></body></html>\n".getBytes("UTF-8"));
		File xml = new File(pages, "doc.xml");
		Files.write(xml.toPath(), "<?xml version=\"1.0\"?>\n<memo/>\n".getBytes("UTF-8"));
		// A path from the working folder to the sheet, such as ../../tmp/t/b.css. The sheet is
		// opened by that relative path, not by its absolute one.
		String relative = new File(System.getProperty("user.dir")).toPath().relativize(sheet.toPath()).toString();
		editor.checkAndLoadCSSDocument(new HistoryInfo[] { new HistoryInfo(relative, "3") });
		waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(editor.getTabbedPane().getTabCount() == 2);
			}
		});
		// The href written into page.html must still lead to b.css from the page's own folder.
		assertEquals(sheet.getCanonicalFile(), link(html));
		openImport();
		waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(editor.getTabbedPane().getTabCount() == 3 && selectors().contains("h6"));
			}
		});
		// c.css, opened through the relative import, is linked into doc.xml, and that href must
		// lead to c.css.
		assertEquals(new File(dir, "c.css").getCanonicalFile(), link(xml));
		selectAndRun(2, "closeaction");
		selectAndRun(1, "closeaction");
		selectAndRun(0, null);
	}

	/** A page whose style element is never closed is linked all the same; its styles are dropped as asked. */
	@Test
	public void linksTheSheetIntoAPageWhoseStyleElementIsNotClosed() throws Exception {
		File html = new File(dir, "open.html");
		Files.write(html.toPath(), "<html><head><title>Page</title><style>p { }\n</head><body></body></html>\n".getBytes("UTF-8"));
		// Tab 0 is selected here, so the sheet linked is sample.css, and the href must lead to it
		// even though the page's style element is never closed.
		assertEquals(new File(dir, "sample.css").getCanonicalFile(), link(html));
	}

	@Test
	public void aMissingImportIsAskedForInTheBrokersOwnWords() throws Exception {
		openSheet("b.css", "@import \"nothere.css\";\n", 2);
		openImport();
		JDialog message = dialog("Message");
		String text = (String) ((JOptionPane) find(message.getContentPane(), JOptionPane.class)).getMessage();
		// The message has to begin with "Cannot find" on a line of its own and end with the
		// bracketed path of nothere.css followed by "Look elsewhere".
		assertTrue(text, text.startsWith("Cannot find\n") && text.endsWith("nothere.css]\nLook elsewhere"));
		click(message, "OK");
		// Cancelling the request for another entity ends the open without a new tab, so only b.css
		// has to be closed.
		click(dialog("No entity was given."), "Cancel");
		selectAndRun(1, "closeaction");
		selectAndRun(0, null);
	}

	/** The preview is painted with the window's panes, as the window shows itself when it opens. */
	@Test
	public void theRulePreviewShowsTheSelectedRuleWhenItOpens() throws Exception {
		// h1 is selected first so the preview shows it. sample.css gives h1 red text, which the
		// pixel check below looks for.
		onEdt(new Runnable() {
			public void run() {
				editor.getRulesTree().selectRule(rule("h1"));
			}
		});
		perform(editor.getActionForName("previewaction"));
		final JDialog preview = dialog(CssEditorResources.getResourceString("PREVIEW_TITLE"));
		// An RGB image the size of the dialog, into which the root pane is painted on the event
		// thread.
		final BufferedImage image = new BufferedImage(preview.getWidth(), preview.getHeight(), BufferedImage.TYPE_INT_RGB);
		onEdt(new Runnable() {
			public void run() {
				preview.getRootPane().paint(image.getGraphics());
				// The action is run a second time in the same task, after the paint.
				editor.getActionForName("previewaction").actionPerformed(null);
			}
		});
		// Every pixel is checked with the alpha masked off. A single pure red pixel, 0xff0000, is
		// enough.
		boolean red = false;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				red |= (image.getRGB(x, y) & 0xffffff) == 0xff0000;
		assertTrue("the text of h1 is red", red);
	}

	/** A background image that cannot be decoded (an SVG) is left out of the rule preview, which is painted as before. */
	@Test
	public void theRulePreviewOfARuleWithAnUnreadableBackgroundImageIsPainted() throws Exception {
		// The SVG file exists but holds no raster image, which is the case where decoding the
		// background image fails.
		Files.write(new File(dir, "pic.svg").toPath(), "<svg xmlns=\"http://www.w3.org/2000/svg\"/>\n".getBytes("UTF-8"));
		openSheet("b.css", "h1 { background-image: url(pic.svg) }\n", 2);
		onEdt(new Runnable() {
			public void run() {
				editor.getRulesTree().selectRule(editor.getCSS().rules.item(0));
				editor.getPreviewDialog().update();
			}
		});
		// painted on a thread of its own, so that a paint that never ends does not stop the editor
		Thread paint = new Thread() {
			public void run() {
				editor.getPreviewDialog().getContentPane().paint(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB).getGraphics());
			}
		};
		// A daemon thread cannot keep the JVM alive if the paint hangs. join waits at most 10000
		// ms, and isAlive tells afterwards whether the paint ended.
		paint.setDaemon(true);
		paint.start();
		paint.join(10000);
		// The tab is closed before the check, so a failure does not leave b.css open for the next
		// test.
		selectAndRun(1, "closeaction");
		selectAndRun(0, null);
		assertFalse("the preview is painted", paint.isAlive());
	}

	@Test
	public void theLookAndFeelMenuTicksTheOneInUse() {
		// Menu 4 is Options. At least one item of its Look and Feel submenu must be selected.
		JMenu options = editor.getMenubar().getMenu(4);
		JMenu menu = (JMenu) button(options.getPopupMenu(), "Look and Feel");
		boolean ticked = false;
		for (int i = 0; i < menu.getItemCount(); i++)
			ticked |= menu.getItem(i).isSelected();
		assertTrue(ticked);
	}

	/** Help on Item, then a press on the font size control of the Font panel, shows its topic. */
	@Test
	public void helpOnItemShowsTheTopicOfTheClickedPropertyControl() throws Exception {
		// The fonts panel is selected in the panel tree so that its font-size control is on screen
		// when it is pressed.
		onEdt(new Runnable() {
			public void run() {
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) editor.getPanelTree().getModel().getRoot();
				for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
					if (node.getUserObject() == panel("fonts"))
						editor.getPanelTree().setSelectionPath(new TreePath(node.getPath()));
				}
			}
		});
		final Component control = named(panel("fonts"), "font-size");
		// The action starts help on item. The next press on a component then shows that
		// component's help topic.
		perform(editor.getActionForName("mousehelpaction"));
		EventQueue events = Toolkit.getDefaultToolkit().getSystemEventQueue();
		// A move and then a button 1 press at (5, 5) inside the control are posted to the system
		// event queue, as a real mouse would send them.
		events.postEvent(new MouseEvent(control, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 5, 5, 0, false));
		events.postEvent(new MouseEvent(control, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false));
		// The help window opens asynchronously. Its current ID must be font-size, and it is hidden
		// again afterwards.
		waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(editor.getHelpBroker() != null && editor.getHelpBroker().isDisplayed());
			}
		});
		assertEquals("font-size", editor.getHelpBroker().getCurrentID().getIDString());
		onEdt(new Runnable() {
			public void run() {
				editor.getHelpBroker().setDisplayed(false);
			}
		});
	}

	/** Selects the sheet's rule at index, then the node of the panel with the id. */
	static void showPanel(int index, String id) throws Exception {
		// Picks the rule by index among top-level rules, which are not searched inside @media
		// blocks.
		showPanel(editor.getCSS().rules.item(index), id);
	}

	/** Selects the rule, then the node of the panel with the id. */
	static void showPanel(final CSSRule rule, final String id) throws Exception {
		// The rule is selected before the panel, so the panel shows that rule's values.
		onEdt(new Runnable() {
			public void run() {
				editor.getRulesTree().selectRule(rule);
				DefaultMutableTreeNode root = (DefaultMutableTreeNode) editor.getPanelTree().getModel().getRoot();
				for (Enumeration e = root.depthFirstEnumeration(); e.hasMoreElements();) {
					DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.nextElement();
					if (node.getUserObject() == panel(id))
						editor.getPanelTree().setSelectionPath(new TreePath(node.getPath()));
				}
			}
		});
	}

	/** Runs an action on the event thread, as a click does, and returns the dialog with the title that it opens. */
	static JDialog opened(Runnable click, String title) throws Exception {
		// The action runs later on the event thread because it opens a modal dialog that would
		// block onEdt. This thread then waits for the dialog by title.
		SwingUtilities.invokeLater(click);
		return dialog(title);
	}

	/** Presses a button of the dialog and waits until the dialog has closed and its caller is done. */
	static void close(final JDialog dialog, String button) throws Exception {
		// The empty task queued after the dialog closes lets the code that showed the modal dialog
		// finish, for example storing the value chosen.
		click(dialog, button);
		waitFor(new Callable() {
			public Object call() {
				return Boolean.valueOf(!dialog.isShowing());
			}
		});
		onEdt(new Runnable() {
			public void run() {}
		});
	}

	static String property(String name) {
		// Reads from rule 0, which has to be a style rule or the cast fails.
		return ((CSSStyleRule) editor.getCSS().rules.item(0)).getStyle().getPropertyValue(name);
	}

	/** Saves and closes the sheet of the second tab, which the tests below open. */
	static void saveAndCloseSheet() throws Exception {
		// The sheet is saved before it is closed, so the close finds nothing unsaved to ask about.
		onEdt(new Runnable() {
			public void run() {
				editor.saveAction.actionPerformed(null);
			}
		});
		selectAndRun(1, "closeaction");
		selectAndRun(0, null);
	}

	/** Chooses a profile whose panels offer min-width, and waits until the mode thread has built the panels again. */
	static void rebuildPanels(String profile, int mode) throws Exception {
		// The box panel is remembered before the switch. The rebuild counts as done when a
		// different box panel object exists and the editor is enabled again.
		final DefaultPanel box = panel("box");
		chooseProfile(profile, mode, true);
		waitFor(new Callable() {
			public Object call() {
				try {
					return Boolean.valueOf(panel("box") != box && editor.isEnabled());
				} catch (java.util.NoSuchElementException e) {
					return Boolean.FALSE; // the mode thread is still rebuilding the panel tree
				}
			}
		});
	}

	/** In the Morphon profile, selects the style rule of the sheet's morphon media rule (the second rule), then the Plug-ins panel. */
	static void showPlugins() throws Exception {
		// The Morphon profile is mode 256. The rule shown is the first rule inside the sheet's
		// second rule, the @media morphon block.
		rebuildPanels("Morphon", 256);
		showPanel(morphonRule(), "plugins");
	}

	static CSSStyleRule morphonRule() {
		// Assumes rule 1 is an @media block whose first rule is a style rule, as in the sheets the
		// plug-in tests open.
		return (CSSStyleRule) ((org.w3c.dom.css.CSSMediaRule) editor.getCSS().rules.item(1)).getCssRules().item(0);
	}

	/** A plug-in name stored in a morphon rule, of a plug-in not installed here, is kept when the Plug-ins panel shows the rule. */
	@Test
	public void thePluginsPanelKeepsTheStoredNameOfAPluginNotInstalled() throws Exception {
		openSheet("b.css", "h1 { color: red }\n@media morphon {\n  h2 { plugin-view: \"foo\" }\n}\n", 2);
		showPlugins();
		onEdt(new Runnable() {
			public void run() {
				// Selecting rule 0 makes the Plug-ins panel leave the morphon rule. Its stored
				// value is read only after that.
				editor.getRulesTree().selectRule(editor.getCSS().rules.item(0));
			}
		});
		String value = morphonRule().getStyle().getPropertyValue("plugin-view");
		// The profile goes back to CSS 2 before the check so that the later tests find the usual
		// panels.
		rebuildPanels("CSS 2", 1);
		saveAndCloseSheet();
		assertEquals("\"foo\"", value);
	}

	/**
	 * Taking the plug-in away with the empty entry is an edit that unload keeps: the sheet stays modified. The plugin-view
	 * tab is updated and unloaded alone, as its panel does, since the spplugin-view tab beside it marks the sheet modified too.
	 */
	@Test
	public void takingAwayThePluginKeepsTheSheetModified() throws Exception {
		openSheet("b.css", "h1 { color: red }\n@media morphon {\n  h2 { plugin-view: \"foo\" }\n}\n", 2);
		showPlugins();
		final com.zalbenix.csseditor.panel.StyleTab tab = (com.zalbenix.csseditor.panel.StyleTab) panel("plugins").getComponent().get("plugin-view");
		final boolean[] modified = new boolean[1];
		onEdt(new Runnable() {
			public void run() {
				// The sheet is saved first so that isModified() afterwards can reflect only the
				// change made here.
				editor.saveAction.actionPerformed(null);
				// update() runs with isNotUpdate false, while the selection and unload() run with
				// it true, the order the panel itself uses.
				editor.isNotUpdate = false;
				tab.update();
				editor.isNotUpdate = true;
				((JComboBox) find(tab, JComboBox.class)).setSelectedIndex(0);
				tab.unload();
				modified[0] = editor.getCSS().isModified();
			}
		});
		rebuildPanels("CSS 2", 1);
		saveAndCloseSheet();
		assertTrue(modified[0]);
	}

	/** Cancelling the colour chooser keeps a stored value that is no colour. */
	@Test
	public void cancellingTheColorChooserKeepsAValueThatIsNoColor() throws Exception {
		openSheet("b.css", "h2 { color: inherit }\n", 2);
		showPanel(0, "colors");
		// The colour combo box sits inside the component that the colors panel maps to "color".
		final JComboBox color = (JComboBox) find((Container) panel("colors").getComponent().get("color"), JComboBox.class);
		close(opened(new Runnable() {
			public void run() {
				// Index 1 opens the colour chooser. Cancel must leave the value inherit, which is
				// not a colour, untouched.
				color.setSelectedIndex(1);
			}
		}, "Choose a color"), "Cancel");
		assertEquals("inherit", property("color"));
		saveAndCloseSheet();
	}

	/** Choosing the URL of play-during again shows its address in the URI dialog, and OK keeps it. */
	@Test
	public void choosingThePlayDuringUrlAgainShowsItsAddressAndOkKeepsIt() throws Exception {
		openSheet("b.css", "h2 { play-during: url(http://host/a.wav) mix }\n", 2);
		showPanel(0, "aural");
		final JComboBox play = (JComboBox) find((Container) panel("aural").getComponent().get("play-during"), JComboBox.class);
		JDialog uri = opened(new Runnable() {
			public void run() {
				// Index 1 opens the URI dialog again, whose field must show host/a.wav, the
				// address without its scheme.
				play.setSelectedIndex(1);
			}
		}, "URI");
		assertEquals("host/a.wav", ((JTextField) find(uri.getContentPane(), JTextField.class)).getText());
		close(uri, "OK");
		// OK has to keep the whole value, including the url and the mix keyword.
		assertEquals("url(http://host/a.wav) mix", property("play-during"));
		saveAndCloseSheet();
	}

	/** The button with the tool tip under a container, depth first. */
	static AbstractButton tipped(Container c, String tip) {
		// Depth-first search by tool tip text, returning the first match or null. A subtree that
		// holds the match is searched twice.
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (child instanceof AbstractButton && tip.equals(((AbstractButton) child).getToolTipText()))
				return (AbstractButton) child;
			if (child instanceof Container && tipped((Container) child, tip) != null)
				return tipped((Container) child, tip);
		}
		return null;
	}

	/** Two font families chosen together in the Add dialog become two entries of font-family. */
	@Test
	public void twoFontFamiliesChosenTogetherAreAddedAsTwo() throws Exception {
		openSheet("b.css", "h2 { color: red }\n", 2);
		showPanel(0, "fonts");
		final JListPanel family = (JListPanel) panel("fonts").getComponent().get("font-family");
		final JDialog add = opened(new Runnable() {
			public void run() {
				// The font-family list's Add button is found by its tool tip. Clicking it opens a
				// modal dialog, so opened() queues the click.
				tipped(family, "Add").doClick();
			}
		}, "Add font family");
		final List chosen = new ArrayList();
		onEdt(new Runnable() {
			public void run() {
				JList list = (JList) find(add.getContentPane(), JList.class);
				// The first two entries are chosen together, and the values the list reports are
				// recorded for comparison.
				list.setSelectedIndices(new int[] { 0, 1 });
				chosen.addAll(list.getSelectedValuesList());
			}
		});
		close(add, "Add");
		// The list model must hold exactly the two chosen families, added as two entries rather
		// than one.
		List entries = java.util.Collections.list(family.getDLM().elements());
		assertTrue(entries.toString(), entries.size() == 2 && entries.containsAll(chosen));
		saveAndCloseSheet();
	}

	/** Cancelling a long folder listing, as Refresh does, stops it instead of waiting for its end. */
	@Test
	public void cancelStopsAListingStillRunning() throws Exception {
		// The folder holds one sheet, so the first pass of the listing finds something and
		// releases the latch.
		File folder = new File(dir, "listed");
		folder.mkdir();
		new File(folder, "a.css").createNewFile();
		final java.util.concurrent.CountDownLatch running = new java.util.concurrent.CountDownLatch(1);
		final int[] passes = new int[1];
		// A long listing: the folder again and again, until a pass finds nothing
		DirectoryDialog.FillTreeThread fill = editor.getDirectoryDialog().new FillTreeThread(folder.getPath(), new DefaultMutableTreeNode()) {
			// Each pass lists the folder again into the same node and sleeps 100 ms, stopping only
			// when a pass adds nothing. Left alone it runs 50 passes, about 5 s.
			protected synchronized void fillNode(String path, DefaultMutableTreeNode node) {
				for (passes[0] = 0; passes[0] < 50; passes[0]++) {
					int before = node.getChildCount();
					super.fillNode(path, node);
					if (node.getChildCount() == before)
						return;
					running.countDown();
					try { Thread.sleep(100); } catch (InterruptedException e) { }
				}
			}
		};
		fill.start();
		// cancel() is called only once a pass has added nodes, that is, while the listing is still
		// running.
		running.await();
		fill.cancel();
		// passes reaches 50 only when the loop has run to its end, so a lower count shows that
		// cancel cut it short.
		assertTrue("passes " + passes[0], passes[0] < 50);
	}

	/** With subfolders included, a folder whose style sheets all lie in a subfolder is listed. */
	@Test
	public void listsAFolderWhoseSheetsLieInASubfolder() throws Exception {
		File folder = new File(dir, "site");
		new File(folder, "styles").mkdirs();
		new File(folder, "styles/a.css").createNewFile();
		final DirectoryDialog directory = editor.getDirectoryDialog();
		final DefaultMutableTreeNode root = new DefaultMutableTreeNode();
		// The listing starts from site, whose only sheet lies in site/styles.
		final DirectoryDialog.FillTreeThread fill = directory.new FillTreeThread(folder.getPath(), root);
		onEdt(new Runnable() {
			public void run() {
				((JCheckBox) find(directory.getContentPane(), JCheckBox.class)).setSelected(true);
				fill.run();
			}
		});
		// The empty task lets any node insertions that the listing queued on the event thread be
		// applied before the tree is read.
		onEdt(new Runnable() { public void run() {} });
		// The first leaf has to be the a.css file itself, so site appears in the listing only
		// because of its subfolder.
		assertEquals(new File(folder, "styles/a.css"), root.getFirstLeaf().getUserObject());
	}

	/** A listing running on its own thread puts its nodes into the tree on the event thread. */
	@Test
	public void aListingPutsItsNodesIntoTheTreeOnTheEventThread() throws Exception {
		File folder = new File(dir, "painted");
		folder.mkdir();
		new File(folder, "a.css").createNewFile();
		final List onEdt = new ArrayList();
		DefaultMutableTreeNode root = new DefaultMutableTreeNode() {
			// Records for each insert into the root whether it ran on the event thread.
			public void insert(javax.swing.tree.MutableTreeNode child, int index) {
				onEdt.add(Boolean.valueOf(SwingUtilities.isEventDispatchThread()));
				super.insert(child, index);
			}
		};
		DirectoryDialog.FillTreeThread fill = editor.getDirectoryDialog().new FillTreeThread(folder.getPath(), root);
		fill.start();
		// After join, the listing thread is done. The empty task then flushes whatever it queued,
		// and exactly one insert must have run on the event thread.
		fill.join();
		onEdt(new Runnable() { public void run() {} });
		assertEquals(java.util.Arrays.asList(new Boolean[] { Boolean.TRUE }), onEdt);
	}

	/** An attribute selector with a quoted value, given back to its dialog, is built again by OK. */
	@Test
	public void anAttributeSelectorWithAQuotedValueGivenBackToItsDialogIsKeptByOk() throws Exception {
		// The dialog class and its constructor are reached by reflection with setAccessible, as
		// they are not open to this package.
		Class type = Class.forName("com.zalbenix.csseditor.dialogs.AttributeSelectorDialog");
		final java.lang.reflect.Constructor make = type.getDeclaredConstructor(new Class[] { CSSEditor.class });
		final java.lang.reflect.Method show = type.getMethod("show", new Class[] { String.class });
		java.lang.reflect.Method value = type.getMethod("getValue", new Class[0]);
		make.setAccessible(true);
		show.setAccessible(true);
		value.setAccessible(true);
		final Object[] made = new Object[1];
		// The dialog is built on the event thread. show(String) is queued separately because it
		// blocks until the dialog closes.
		onEdt(new Runnable() {
			public void run() {
				try {
					made[0] = make.newInstance(new Object[] { editor });
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					show.invoke(made[0], new Object[] { "[lang|=\"en\"]" });
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		// OK builds the selector again from the dialog's fields. After the flush, getValue() must
		// give back the input with its quoted value unchanged.
		click(dialog("Attribute or class selector"), "OK");
		onEdt(new Runnable() { public void run() {} });
		assertEquals("[lang|=\"en\"]", value.invoke(made[0], new Object[0]));
	}
}
