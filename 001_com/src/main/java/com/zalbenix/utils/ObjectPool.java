package com.zalbenix.utils;

import java.util.Stack;

/**
 * The ObjectPool maintains a simple stack of objects that CAN be
 * reallocated.  The implication is that the objects themselves are
 * not aware of the pool that they belong, nor is there an interface
 * that objects have to implement, rather, instances are likely to be
 * registered with the pool as shutdown time.  The code below suggests
 * typical use of the object pool, where '<code>MyClass</code>' is the class
 * the objects genrically belong to.
 *
 * <p><pre><code>
 * MyClass object = (MyClass) pool.get();
 * if (object != null) {
 *    object.anotherInitMethod(arg1);
 * } else {
 *    object = new MyClass(arg1, arg2);
 * }
 * //..do stuff
 * pool.put(object);
 * </code></pre>
 *
 * @see WeakPool
 */
public class ObjectPool {
    /**
     * put and get, here and in WeakPool, synchronize on this stack.
     */
    protected Stack items = new Stack();
    public ObjectPool() { }
    /**
     * Registers a given object with the pool.  This method does of course
     * not check that the object is not already in the pool.
     */
    public void put(Object obj) {
        synchronized(items) {
        items.push(obj);
        }
    }

    /**
     * Returns the most recently registered object, or <code>null</code>
     * if the pool is empty.  Callers have to cast the result to their
     * own type.
    */
    public Object get() {
    // Last in, first out. A null that was put is returned as null, which cannot be told apart from
    // an empty pool.
    synchronized(items) {
            if (!items.isEmpty()) {
       return items.pop();
           } else {
       return null;
           }
    }
    }
}
