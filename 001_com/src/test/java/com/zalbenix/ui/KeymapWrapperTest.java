/*
 * Exercises KeymapWrapper with multi-stroke bindings: after the first stroke of a sequence,
 * getAction answers with one shared placeholder action, not the bound one, until the sequence is
 * completed or broken; a second test lists an action's bindings, then removes them all.
 */
package com.zalbenix.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.junit.Test;

/** Key sequences, as the tree's fold bindings (Alt+F, then A) are loaded and typed. */
public class KeymapWrapperTest {

	static Action action(String name) {
		return new AbstractAction(name) {
			public void actionPerformed(ActionEvent e) {
			}
		};
	}

	static final KeyStroke ALT_F = KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.ALT_MASK);
	static final KeyStroke ALT_A = KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.ALT_MASK);
	static final KeyStroke F = KeyStroke.getKeyStroke(KeyEvent.VK_F, 0);
	static final KeyStroke DELETE = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);

	@Test
	public void sequencesLeadToTheirActionAndSingleStrokesToTheKeymap() {
		Action foldAll = action("foldall"), fold = action("fold"), delete = action("delete");
		KeymapWrapper keymap = new KeymapWrapper("tree");
		// The fourth binding names an action no entry supplies; DELETE still returns delete below.
		keymap.loadBindings(new JTextComponent.KeyBinding[] {
			new MultiKeyBinding(new KeyStroke[] { ALT_F, ALT_A }, "foldall"),
			new MultiKeyBinding(new KeyStroke[] { ALT_F, F }, "fold"),
			new MultiKeyBinding(new KeyStroke[] { DELETE }, "delete"),
			new MultiKeyBinding(new KeyStroke[] { DELETE }, "unknown") },
			new Action[] { foldAll, fold, delete });

		assertSame(delete, keymap.getAction(DELETE));
		Action first = keymap.getAction(ALT_F);
		assertNotSame(foldAll, first);
		// While Alt+F waits, the typed 'f' and the Alt key itself get the same placeholder.
		assertSame(first, keymap.getAction(KeyStroke.getKeyStroke('f')));
		assertSame(first, keymap.getAction(KeyStroke.getKeyStroke(KeyEvent.VK_ALT, InputEvent.ALT_MASK)));
		assertSame(foldAll, keymap.getAction(ALT_A));
		// Alt+A completed the sequence, so a second Alt+A, bound alone to nothing, returns null.
		assertNull(keymap.getAction(ALT_A));

		keymap.getAction(ALT_F);
		assertSame(fold, keymap.getAction(F));
		// The character typed with the last stroke does not reach the document.
		assertSame(first, keymap.getAction(KeyStroke.getKeyStroke('f')));
		// Only one typed character is held back; the next 'f' gets no action.
		assertNull(keymap.getAction(KeyStroke.getKeyStroke('f')));

		keymap.getAction(ALT_F);
		// A stroke that does not continue the sequence gets the placeholder once and ends it; only
		// the next DELETE reaches its binding.
		assertSame(first, keymap.getAction(DELETE));
		assertSame(delete, keymap.getAction(DELETE));
	}

	@Test
	public void bindingsOfAnActionAreListedReplacedAndRemoved() {
		Action fold = action("fold");
		KeymapWrapper keymap = new KeymapWrapper("pane", new BindingKeymap("pane", null));
		keymap.addBinding(new KeyStroke[] { ALT_F, F }, fold);
		keymap.addBinding(new KeyStroke[] { DELETE }, fold);
		KeyStroke[][] strokes = keymap.getKeyStrokes(fold);
		assertEquals(2, strokes.length);
		// The single-stroke binding is listed before the two-stroke one, though it was added
		// later.
		assertArrayEquals(new KeyStroke[] { DELETE }, strokes[0]);
		assertArrayEquals(new KeyStroke[] { ALT_F, F }, strokes[1]);

		for (KeyStroke[] combo : strokes)
			keymap.removeBinding(combo, fold);
		assertEquals(0, keymap.getKeyStrokes(fold).length);
		assertNull(keymap.getAction(DELETE));
	}
}
