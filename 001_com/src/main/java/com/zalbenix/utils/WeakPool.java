package com.zalbenix.utils;

import java.lang.ref.SoftReference;

/**
 * <p>The WeakPool holds on to any object passed to the <code>put()</code>
 * method in a soft reference.  This enables the pool to hang
 * on to a number of orphaned objects while allowing the garbage collector
 * to collect them if they are needed for more pressing purposes.</p>
 *
 * <p>The pool itself will not release the objects added to it until some
 * outside agent fetches them or the garbage collector clears them.</p>
 *
 * <p>This also means that objects stored in a WeakPool instance should
 * be re-assignable.  This means that the object class has to have an
 * init method that does not depenbs on the constructor or called to somehow
 * cleanup the instance (how to re-set state depends on the context).</p>
 * @see ObjectPool */
public class WeakPool extends ObjectPool {
    public WeakPool() { }
    /**
     * Registers given object into a soft reference and stores it in the
     * pool.
     */
    public void put(Object obj) {
        // The reference is created outside the lock, and items holds references rather than
        // objects.
        SoftReference ref = new SoftReference(obj);
        synchronized(items) {
            items.push(ref);
        }
    }

    /**
     * Returns the most recent object whose soft reference has not been
     * cleared, or <code>null</code> if there is none.
     * In other words, you have to remember to check the result
     * you get back from the <code>get()</code> method.
     */
    public Object get() {
        SoftReference ref;
        Object obj = null;
        // Pops until a live referent is found and discards cleared references. The lock covers
        // only each pop. Returns null when the stack is empty or every reference has been cleared.
        do {
            synchronized(items) {
                if (!items.isEmpty()) {
                    ref = (SoftReference) items.pop();
                } else {
                    ref = null;
                }
            }
        } while (ref != null && (obj = ref.get()) == null );
        return obj;
    }
}
