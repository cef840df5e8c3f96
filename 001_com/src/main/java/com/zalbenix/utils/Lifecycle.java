package com.zalbenix.utils;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Helper for controlling a (threaded) process: die listeners can be
 * asked to stop, and finished listeners are notified when the process
 * has finished.
 */

public class Lifecycle {
    /**
     * Set by requestStop and never reset.
     */
    volatile boolean dying = false;
    Vector dieListeners = new Vector();
    Vector finishedListeners = new Vector();
    Object owner;

    public Lifecycle() {
    }

    public void setOwner(Object owner) {
        this.owner = owner;
    }

    public void finalize() {
        dieListeners.removeAllElements();
        finishedListeners.removeAllElements();
        dieListeners = null;
        owner = null;
    }

    /**
     * Once an owner is set, only that exact object (compared by reference) triggers notification;
     * calls from others are ignored.
     */
    public void fireFinished(Object firer) {
        // only notify when no owner is set or the owner itself fires
        if (this.owner == null || firer == this.owner)
            for (Enumeration e = finishedListeners.elements(); e.hasMoreElements();)
                ((Lifecycle.FinishedListener)e.nextElement()).onFinished();
    }

    public void requestStop() {
        // Set before the listeners run, so a listener that checks isDying already sees true.
        dying = true;
        for (Enumeration e = dieListeners.elements(); e.hasMoreElements();)
            ((Lifecycle.PleaseDieListener)e.nextElement()).onPleaseDie();
    }

    public synchronized boolean isDying() {
        return dying;
    }

    public void addDieListener(Lifecycle.PleaseDieListener l) {
        dieListeners.addElement(l);
    }

    public void removeDieListener(Lifecycle.PleaseDieListener l) {
        dieListeners.removeElement(l);
    }

    public void addFinishedListener(Lifecycle.FinishedListener l) {
        finishedListeners.addElement(l);
    }

    public interface PleaseDieListener {
        void onPleaseDie();
    }

    public interface FinishedListener {
        void onFinished();
    }
}
