/*
 * Recycles javax.swing.SizeRequirements objects through one shared pool. acquire hands one out
 * reset, acquireSized sets all four fields, and release puts one back.
 */
package com.zalbenix.utils;

import javax.swing.SizeRequirements;

public class SizeRequirementsPool {
    private static ObjectPool pool;

    static {
        // A WeakPool is tried only when the level is 1.2 or later; if none results, a plain
        // ObjectPool is used.
        if (JdkVersion.atLeastJdk12())
            pool = (ObjectPool) Encodings2.createInstance("com.zalbenix.utils.WeakPool");
        if (pool == null)
            pool = new ObjectPool();
    }

    protected SizeRequirementsPool() {
    }

    public static SizeRequirements acquire() {
        SizeRequirements reqs = (SizeRequirements) pool.get();

        if (reqs == null)
            return new SizeRequirements();

        // Reset to the values a new SizeRequirements starts with, so reused and fresh objects
        // match.
        reqs.minimum = 0;
        reqs.maximum = 0;
        reqs.preferred = 0;
        reqs.alignment = 0.5f;

        return reqs;
    }

    public static SizeRequirements acquireSized(int min, int pref, int max,
                                                float align) {
        SizeRequirements reqs = (SizeRequirements) pool.get();

        if (reqs == null)
            reqs = new SizeRequirements();

        reqs.minimum = min;
        reqs.maximum = max;
        reqs.preferred = pref;
        reqs.alignment = align;

        return reqs;
    }

    public static void release(SizeRequirements reqs) {
        if (reqs != null)
            pool.put(reqs);
    }
}
