package com.zalbenix.sourceview;

import com.zalbenix.utils.CharArraySegment;
import com.zalbenix.utils.ObjectPool;

/**
 * Reuses the segments that views fill with document text while they paint.
 */
public class SegmentPool {

    static ObjectPool pool = new ObjectPool();

    protected SegmentPool() {
    }

    public static CharArraySegment getSegment() {
        CharArraySegment s = (CharArraySegment) pool.get();
        return s == null ? new CharArraySegment() : s;
    }

    /** A released segment may be handed out again, so the caller must stop using it. */
    public static void releaseSegment(CharArraySegment s) {
        if (s != null)
            pool.put(s);
    }
}
