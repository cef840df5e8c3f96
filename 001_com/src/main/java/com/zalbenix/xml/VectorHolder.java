/*
 * Wraps a Vector and hands back the same instance, not a copy.
 */
package com.zalbenix.xml;

import java.util.Vector;

public class VectorHolder
{
    Vector items;

    public VectorHolder(Vector items)
    {
        this.items = items;
    }

    public Vector getItems()
    {
        return items;
    }
}
