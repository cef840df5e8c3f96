/*
 * Stand-in: part of the additions to Xerces 2.4 that no registry serves. A content model seen as
 * states reached child by child; ContentModelAccess (DTD) and XSContentModelAccess (XML Schema)
 * supply the states, this class answers what may be inserted and how to make children valid.
 */
package org.apache.xerces.impl;

import java.lang.reflect.Array;
import java.util.Vector;

import org.apache.xerces.xni.QName;

public abstract class ContentStates {
    /** Longest particle sequence that getValidationInfo tries to insert. */
    static final int MAX_INSERT = 4;

    public abstract Object start();

    /** The state after child, or null when the model refuses it; state itself is left as is. */
    public abstract Object next(Object state, QName child);

    public abstract boolean isFinal(Object state);

    /** Everything the model can take: QNames, or schema element and wildcard declarations. */
    public abstract Object[] particles();

    /** A name that the particle accepts. */
    public abstract QName nameOf(Object particle);

    protected Object run(Object state, QName[] children, int from, int to) {
        for (int i = from; i < to && state != null; i++)
            if (children[i] != null)
                state = next(state, children[i]);
        return state;
    }

    /** Fills possibleChildren and results of info; returns resultsCount. */
    public int whatCanGoHere(boolean fullyValid, InsertableElementsInfo info) {
        Object[] particles = info.insertAt < 0 ? new Object[0] : particles();
        info.possibleChildren = new QName[particles.length];
        info.results = new boolean[particles.length];
        info.resultsCount = particles.length;
        int length = Math.max(info.childCount, info.insertAt + 1);
        QName[] children = new QName[length];
        System.arraycopy(info.curChildren, 0, children, 0, Math.min(info.childCount, info.curChildren.length));
        for (int i = 0; i < particles.length; i++) {
            children[info.insertAt] = info.possibleChildren[i] = nameOf(particles[i]);
            Object state = run(start(), children, 0, info.insertAt + 1);
            info.results[i] = state != null
                && (!fullyValid || isFinal(run(state, children, info.insertAt + 1, length)));
        }
        return info.resultsCount;
    }

    /**
     * Walks the children; the first child the model refuses (or the end, if the content is not
     * complete) gets the shortest particle sequences whose insertion before it mends the content.
     * Children that still do not fit are marked for removal.
     */
    public ValidationInfo getValidationInfo(QName[] children, int offset, int length) {
        ValidationInfo info = new ValidationInfo();
        info.validatedElems = new QName[length];
        System.arraycopy(children, offset, info.validatedElems, 0, length);
        info.validatedInfos = new short[length];
        info.toInsertIndex = length;
        Object state = start();
        for (int i = 0; i <= length; i++) {
            QName child = i < length ? info.validatedElems[i] : null;
            if (child != null ? next(state, child) != null : isFinal(state)) {
                state = child != null ? next(state, child) : state;
                continue;
            }
            if (info.toInsert == null) {
                Vector found = insertions(state, child);
                if (found.size() > 0) {
                    info.toInsert = found;
                    info.toInsertIndex = i;
                    Object[] group = (Object[]) found.elementAt(0);
                    for (int k = 0; k < group.length; k++)
                        state = next(state, nameOf(group[k]));
                    if (child != null)
                        state = next(state, child);
                    continue;
                }
            }
            if (child != null)
                info.validatedInfos[i] = 1;
        }
        return info;
    }

    /** Shortest particle sequences after which child is taken (or, for null, the content is complete). */
    protected Vector insertions(Object state, QName child) {
        Object[] particles = particles();
        Vector found = new Vector();
        Vector states = new Vector(), groups = new Vector();
        states.addElement(state);
        groups.addElement(new Object[0]);
        for (int depth = 1; depth <= MAX_INSERT && found.isEmpty() && !states.isEmpty(); depth++) {
            Vector nextStates = new Vector(), nextGroups = new Vector();
            for (int s = 0; s < states.size(); s++) {
                Object[] group = (Object[]) groups.elementAt(s);
                for (int p = 0; p < particles.length; p++) {
                    Object after = next(states.elementAt(s), nameOf(particles[p]));
                    if (after == null)
                        continue;
                    Object[] longer = (Object[]) Array.newInstance(particles.getClass().getComponentType(), depth);
                    System.arraycopy(group, 0, longer, 0, group.length);
                    longer[group.length] = particles[p];
                    if (child != null ? next(after, child) != null : isFinal(after))
                        found.addElement(longer);
                    else if (nextStates.size() < 1000) {
                        nextStates.addElement(after);
                        nextGroups.addElement(longer);
                    }
                }
            }
            states = nextStates;
            groups = nextGroups;
        }
        return found;
    }
}
