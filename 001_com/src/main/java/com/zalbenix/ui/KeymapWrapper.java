/*
 * Wraps a Keymap and adds key sequences to it. Single strokes go to the wrapped keymap. Sequences
 * live in a tree of Hashtables keyed by stroke, whose leaves are Actions. getAction walks that
 * tree one pressed stroke at a time, keeping the current subtree in pending. The other Keymap
 * methods delegate, adding the sequence table where it matters.
 */
package com.zalbenix.ui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.text.Keymap;

/**
 * A keymap that adds key sequences (several strokes for one action, as MultiKeyBinding holds them)
 * to a wrapped keymap, which keeps the single strokes. After the first pressed stroke of a
 * sequence, getAction answers the next pressed stroke from the rest of the sequence and swallows
 * the typed and released strokes in between.
 */
public class KeymapWrapper implements Keymap {

    protected Keymap keymap;

    /** First stroke of each sequence, mapped to an Action or to the table of the next strokes. */
    protected Hashtable sequences = new Hashtable();

    /**
     * Subtree of the strokes that may come next, set after a prefix stroke was pressed; null when
     * no sequence is under way.
     */
    protected Hashtable pending;

    /**
     * Set when a sequence has just been completed, so the KEY_TYPED event after its last press is
     * ignored once.
     */
    protected boolean swallowTyped;

    /**
     * Actions registered by addActions, without duplicates; getBoundActions lists them first.
     */
    protected Vector actions = new Vector();

    /** Consumes a stroke that is part of a sequence. */
    protected static final Action IGNORE = new AbstractAction("ignore") {
        public void actionPerformed(ActionEvent e) {
        }
    };

    public KeymapWrapper(String name) {
        this(name, new BindingKeymap(name, null));
    }

    public KeymapWrapper(String name, Keymap keymap) {
        this.keymap = keymap;
    }

    /**
     * With ctrl-X ctrl-S bound, pressing ctrl-X finds a table, stores it in pending and returns
     * IGNORE. While pending is set, typed and released events and modifier presses also return
     * IGNORE. Pressing ctrl-S then finds the action, sets swallowTyped and returns it.
     */
    public Action getAction(KeyStroke key) {
        if (key.getKeyEventType() != KeyEvent.KEY_PRESSED || isModifierKey(key.getKeyCode())) {
            if (pending != null || (swallowTyped && key.getKeyEventType() == KeyEvent.KEY_TYPED)) {
                swallowTyped = false;
                return IGNORE;
            }
            return keymap.getAction(key);
        }
        Hashtable table = pending == null ? sequences : pending;
        boolean inSequence = pending != null;
        // Every pressed stroke ends the current step: pending is cleared before the lookup, and
        // only a further table sets it again.
        pending = null;
        swallowTyped = false;
        Object o = table.get(key);
        if (o instanceof Hashtable) {
            pending = (Hashtable) o;
            return IGNORE;
        }
        if (o != null) {
            swallowTyped = inSequence;
            return (Action) o;
        }
        // A stroke that does not continue a sequence abandons it and is itself swallowed; outside
        // a sequence the wrapped keymap answers.
        return inSequence ? IGNORE : keymap.getAction(key);
    }

    /**
     * Modifier presses are handled like typed events, so holding ctrl or shift between the strokes
     * of a sequence does not break it.
     */
    private static boolean isModifierKey(int code) {
        return code == KeyEvent.VK_SHIFT || code == KeyEvent.VK_CONTROL || code == KeyEvent.VK_ALT
            || code == KeyEvent.VK_META || code == KeyEvent.VK_ALT_GRAPH;
    }

    /** Binds the strokes, one after the other, to the action. */
    public void addBinding(KeyStroke[] strokes, Action a) {
        // Needs at least one stroke. Longer arrays build a path of tables below sequences, and an
        // action met on the way is replaced by a new table. The last stroke maps to the action,
        // replacing what was there.
        if (strokes.length == 1) {
            keymap.addActionForKeyStroke(strokes[0], a);
            return;
        }
        Hashtable table = sequences;
        for (int i = 0; i < strokes.length - 1; i++) {
            Object o = table.get(strokes[i]);
            if (!(o instanceof Hashtable)) {
                o = new Hashtable();
                table.put(strokes[i], o);
            }
            table = (Hashtable) o;
        }
        table.put(strokes[strokes.length - 1], a);
    }

    /** Removes the binding of the strokes when it leads to the action. */
    public void removeBinding(KeyStroke[] strokes, Action a) {
        if (strokes.length == 1) {
            // Removes only a binding made in the wrapped keymap itself, and only while it still
            // leads to a.
            if (keymap.isLocallyDefined(strokes[0]) && keymap.getAction(strokes[0]) == a)
                keymap.removeKeyStrokeBinding(strokes[0]);
            return;
        }
        Hashtable table = sequences;
        // A missing or non-table entry on the prefix stops the walk, and then nothing is removed.
        for (int i = 0; i < strokes.length - 1 && table != null; i++) {
            Object o = table.get(strokes[i]);
            table = o instanceof Hashtable ? (Hashtable) o : null;
        }
        if (table != null && table.get(strokes[strokes.length - 1]) == a)
            table.remove(strokes[strokes.length - 1]);
    }

    /** Every binding of the action: single strokes, then sequences. */
    public KeyStroke[][] getKeyStrokes(Action a) {
        Vector found = new Vector();
        KeyStroke[] single = keymap.getKeyStrokesForAction(a);
        for (int i = 0; single != null && i < single.length; i++)
            found.addElement(new KeyStroke[] { single[i] });
        // prefix serves as a stack: each key is pushed before descending and popped after, so each
        // found array holds the whole path, such as [ctrl-X, ctrl-S].
        collectSequences(sequences, new Vector(), a, found);
        KeyStroke[][] result = new KeyStroke[found.size()][];
        found.copyInto(result);
        return result;
    }

    private void collectSequences(Hashtable table, Vector prefix, Action a, Vector found) {
        for (Enumeration e = table.keys(); e.hasMoreElements();) {
            Object key = e.nextElement();
            Object o = table.get(key);
            prefix.addElement(key);
            if (o instanceof Hashtable) {
                collectSequences((Hashtable) o, prefix, a, found);
            } else if (o == a) {
                KeyStroke[] strokes = new KeyStroke[prefix.size()];
                prefix.copyInto(strokes);
                found.addElement(strokes);
            }
            prefix.removeElementAt(prefix.size() - 1);
        }
    }

    /** Binds each binding whose action name is among the actions. */
    public void loadBindings(JTextComponent.KeyBinding[] bindings, Action[] actions) {
        // Uses the first action whose NAME equals the actionName and skips bindings that have no
        // such action. A MultiKeyBinding with strokes becomes a sequence; any other binding binds
        // its single key.
        for (int i = 0; i < bindings.length; i++) {
            Action a = null;
            for (int j = 0; j < actions.length && a == null; j++)
                if (bindings[i].actionName.equals(actions[j].getValue(Action.NAME)))
                    a = actions[j];
            if (a == null)
                continue;
            if (bindings[i] instanceof MultiKeyBinding && ((MultiKeyBinding) bindings[i]).strokes != null)
                addBinding(((MultiKeyBinding) bindings[i]).strokes, a);
            else
                addBinding(new KeyStroke[] { bindings[i].key }, a);
        }
    }

    public void loadFilters(JTextComponent.KeyBinding[] filters, Action[] actions) {
        loadBindings(filters, actions);
    }

    /** Makes the actions known to the keymap, bound or not (see getBoundActions). */
    public void addActions(Action[] actions) {
        for (int i = 0; i < actions.length; i++)
            if (!this.actions.contains(actions[i]))
                this.actions.addElement(actions[i]);
    }

    public void bindActions(Action[] actions) {
        addActions(actions);
    }

    public String getName() {
        return keymap.getName();
    }

    public Action getDefaultAction() {
        return keymap.getDefaultAction();
    }

    public void setDefaultAction(Action a) {
        keymap.setDefaultAction(a);
    }

    public KeyStroke[] getBoundKeyStrokes() {
        KeyStroke[] own = keymap.getBoundKeyStrokes();
        // First strokes of the sequences come first, then those of the wrapped keymap's strokes
        // that are not already listed.
        Vector all = new Vector(sequences.keySet());
        for (int i = 0; i < own.length; i++)
            if (!all.contains(own[i]))
                all.addElement(own[i]);
        KeyStroke[] result = new KeyStroke[all.size()];
        all.copyInto(result);
        return result;
    }

    public Action[] getBoundActions() {
        Vector all = (Vector) actions.clone();
        Action[] own = keymap.getBoundActions();
        for (int i = 0; i < own.length; i++)
            if (!all.contains(own[i]))
                all.addElement(own[i]);
        Action[] result = new Action[all.size()];
        all.copyInto(result);
        return result;
    }

    /**
     * Lists only the wrapped keymap's single strokes; getKeyStrokes also lists sequences.
     */
    public KeyStroke[] getKeyStrokesForAction(Action a) {
        return keymap.getKeyStrokesForAction(a);
    }

    public boolean isLocallyDefined(KeyStroke key) {
        return sequences.containsKey(key) || keymap.isLocallyDefined(key);
    }

    public void addActionForKeyStroke(KeyStroke key, Action a) {
        keymap.addActionForKeyStroke(key, a);
    }

    public void removeKeyStrokeBinding(KeyStroke key) {
        // Drops every sequence starting with the stroke, as well as its single binding.
        sequences.remove(key);
        keymap.removeKeyStrokeBinding(key);
    }

    public void removeBindings() {
        sequences.clear();
        keymap.removeBindings();
    }

    public Keymap getResolveParent() {
        return keymap.getResolveParent();
    }

    public void setResolveParent(Keymap parent) {
        keymap.setResolveParent(parent);
    }

    public String toString() {
        return "KeymapWrapper[" + keymap + "]";
    }
}
