/*
 * Builds rule trees from small inline sheets and checks how they group rules by media and
 * selector, filter groups, remove nodes and handle the popup menu. Each test makes its own tree on
 * a fresh root node. The editor started once in startEditor is shared, and its filter field, set
 * through filter(), also shapes every tree built while it holds text, so the filter test clears it
 * again in a finally block.
 */
package com.zalbenix.csseditor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.zalbenix.css.EditableStyleSheet;
import com.zalbenix.csseditor.CSSEditor;
import com.zalbenix.csseditor.EditorFixture;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.css.CSSStyleRule;

/** How the rule tree groups, filters and removes the rules of a sheet. */
public class RuleTreeTest {
	static CSSEditor editor;

	@BeforeClass
	public static void startEditor() throws Exception {
		editor = EditorFixture.start();
	}

	static RuleTree tree(String css) throws Exception {
		// The sheet is parsed from the UTF-8 bytes of the string, so any characters in a test
		// selector reach the parser unchanged.
		EditableStyleSheet sheet = new EditableStyleSheet(new ByteArrayInputStream(css.getBytes("UTF-8")), null);
		return new RuleTree(new DefaultMutableTreeNode(), sheet);
	}

	static List names(DefaultMutableTreeNode node) {
		List names = new ArrayList();
		for (Enumeration e = node.children(); e.hasMoreElements();) {
			Object o = ((DefaultMutableTreeNode) e.nextElement()).getUserObject();
			// Rule nodes are listed by their selector text, and media and group nodes by the
			// string of their user object.
			names.add(o instanceof CSSStyleRule ? ((CSSStyleRule) o).getSelectorText() : o.toString());
		}
		return names;
	}

	static DefaultMutableTreeNode group(RuleTree tree, String media, String name) {
		DefaultMutableTreeNode m = tree.findMediaNode(media);
		// indexOf gives -1 for a missing group and getChildAt then throws, so a wrong name fails
		// the test instead of returning null.
		return (DefaultMutableTreeNode) m.getChildAt(names(m).indexOf(name));
	}

	@Test
	public void pseudoElementRulesAreFiledUnderTheirBaseSelectorOnlyWhenAlone() throws Exception {
		// p:before and p share group p. The rule h1, p:after has two selectors, so p:after keeps a
		// group of its own. a:hover:first-line loses only its last pseudo part. The two print
		// blocks merge into one media node.
		RuleTree tree = tree("p:before { } p { } h1, p:after { } a:hover:first-line { } @media print { h1 { } } @media print { p { } }");
		assertEquals("[a:hover, h1, p:after, p]", names(tree.findMediaNode(EditableStyleSheet.allName)).toString());
		assertEquals(2, group(tree, EditableStyleSheet.allName, "p").getChildCount());
		assertEquals("[a:hover:first-line]", names(group(tree, EditableStyleSheet.allName, "a:hover")).toString());
		// The print node is looked up with the spaces that its name carries.
		assertEquals("[h1, p]", names(tree.findMediaNode(" print ")).toString());
	}

	static void filter(final String text) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				((JTextField) named(editor.getContentPane(), "csseditor.filter")).setText(text);
			}
		});
	}

	static Component named(Container c, String name) {
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponent(i);
			if (child instanceof JTextField && name.equals(child.getName()))
				return child;
			if (child instanceof Container && named((Container) child, name) != null)
				return named((Container) child, name);
		}
		return null;
	}

	@Test
	public void theFilterKeepsOnlyGroupsWhoseNameHoldsItsText() throws Exception {
		filter("H");
		try {
			// The filter ignores case: H keeps h1 and h2 and drops p.
			assertEquals("[h1, h2]", names(tree("h1 { } p { } h2 { }").findMediaNode(EditableStyleSheet.allName)).toString());
		} finally {
			// Clearing the shared field keeps the trees of later tests unfiltered.
			filter("");
		}
	}

	@Test
	public void removingTheLastRuleOfAGroupRemovesTheGroupAndGivesItsNeighbour() throws Exception {
		RuleTree tree = tree("h1 { } p { }");
		DefaultMutableTreeNode h1 = (DefaultMutableTreeNode) group(tree, EditableStyleSheet.allName, "h1").getChildAt(0);
		// h1 is the only rule in its group, so removing it empties the group and removes it, and
		// the p group comes back as the node to select next.
		DefaultMutableTreeNode next = tree.removeNode(h1);
		assertSame(group(tree, EditableStyleSheet.allName, "p"), next);
		assertEquals("[p]", names(tree.findMediaNode(EditableStyleSheet.allName)).toString());
	}

	@Test
	public void aLeftClickAfterARightPressReleasedElsewhereOpensNoMenu() throws Exception {
		final RuleTree tree = tree("h1 { }");
		final JFrame frame = new JFrame();
		final boolean[] shown = new boolean[1];
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				frame.getContentPane().add(tree);
				frame.pack();
				frame.setVisible(true);
				// the right button is released away from where it was pressed, so no click follows
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, 40, 5, 1, false, MouseEvent.BUTTON3));
				// The left press, release and click all land at (5,5), so a normal left click
				// follows the stray right press.
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false, MouseEvent.BUTTON1));
				// The menu is read on the event thread before it is hidden; a null menu means none
				// was ever built.
				shown[0] = tree.popupMenu != null && tree.popupMenu.isVisible();
				if (tree.popupMenu != null)
					tree.popupMenu.setVisible(false);
				frame.dispose();
			}
		});
		assertFalse(shown[0]);
	}
}
