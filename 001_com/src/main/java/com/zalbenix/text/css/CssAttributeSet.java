/*
 * Holds CSS attribute name/value pairs in a Hashtable that is created lazily, and exposes them
 * through the Swing AttributeSet interface plus an addAttribute mutator. A null table stands for
 * an empty set, so every reader checks for null first, and the first addAttribute call creates the
 * table. A clone gets its own table but shares the key and value objects. The nested comparator
 * orders PropertyContainer objects by name.
 */
package com.zalbenix.text.css;

import com.zalbenix.utils.Enumerations;
import com.zalbenix.utils.ObjectComparator;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.text.AttributeSet;

public class CssAttributeSet implements AttributeSet, Cloneable {
    Hashtable attributes;

    public boolean hasAttribute(Object name) {
        return attributes == null ? false : attributes.get(name) != null;
    }

    public Object getAttribute(Object name) {
        return attributes == null ? null : attributes.get(name);
    }

    /**
     * No parent is ever returned, so lookups see only this set's own entries and never fall back
     * to another set.
     */
    public AttributeSet getResolveParent() {
        return null;
    }

    public void addAttribute(Object name, Object value) {
        if (value == null) {
            System.err.println("addAttribute name=" + name + ", value="+value);
        }
        if (attributes == null) {
            attributes = new Hashtable();
        }
        attributes.put(name, value);
    }

    public boolean isEmpty() {
        return (attributes == null || attributes.isEmpty());
    }

    public boolean isDefined(Object attrName) {
        return getAttribute(attrName) != null;
    }

    public int getAttributeCount() {
        return (attributes == null) ? 0 : attributes.size();
    }

    /**
     * Equal means the same size and every entry of attr found here with an equal value; for sets
     * with unique names these two checks together give a match in both directions.
     */
    public boolean isEqual(AttributeSet attr) {
        return
                (getAttributeCount() == attr.getAttributeCount() &&
                containsAttributes(attr));
    }

    public Enumeration getAttributeNames() {
        return (attributes == null) ? Enumerations.EMPTY : attributes.keys();
    }

    /**
     * Entries appear in Hashtable key order, which is unspecified.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer("CSSSimpleAttributeSet {");
        for (Enumeration e = getAttributeNames(); e.hasMoreElements(); ) {
            Object name = e.nextElement();
            sb.append(name + " = " + getAttribute(name));
            if (e.hasMoreElements()) {
                sb.append(", ");
            }
        }
        sb.append("}");
        return sb.toString();
    }

    /**
     * value must be non-null because equals is called on it; an absent name compares against null
     * and yields false.
     */
    public boolean containsAttribute(Object name, Object value) {
        return value.equals(getAttribute(name));
    }

    /**
     * Stops at the first name whose value here differs or is missing; an empty attr yields true.
     */
    public boolean containsAttributes(AttributeSet attr) {
        boolean result = true;
        for (Enumeration e = attr.getAttributeNames(); result && e.hasMoreElements(); ) {
            Object name = e.nextElement();
            Object value = attr.getAttribute(name);
            result = value.equals(getAttribute(name));
        }
        return result;
    }

    public AttributeSet copyAttributes() {
        return (AttributeSet) clone();
    }

    /**
     * Hashtable.clone is shallow, so the copy can add or replace entries on its own while sharing
     * the key and value objects; since the class implements Cloneable, the null fallback is not
     * reached.
     */
    public Object clone() {
        CssAttributeSet result;
        try {
            result = (CssAttributeSet) super.clone();
            if (attributes != null) {
                result.attributes = (Hashtable) attributes.clone();
            }
        }
        catch (CloneNotSupportedException e) {
            result = null;
        }
        return result;
    }


    static class PropertyContainer {
        String name;
    }
    static PropertyContainer propertyProbe = new PropertyContainer();
    public static SortedVector sortedProperties = new SortedVector();
    public static class SortedVector extends Vector{
    };

    public static CSS2PropertyComparator propertyComparator = new CSS2PropertyComparator();
    /**
     * Casts both arguments to PropertyContainer and orders them by String.compareTo on name, so
     * arguments of other types or a null name throw at runtime.
     */
    public static class CSS2PropertyComparator implements ObjectComparator {
        public int compare(Object o1, Object o2) {
            PropertyContainer property1 = (PropertyContainer)o1;
            PropertyContainer property2 = (PropertyContainer)o2;

            return property1.name.compareTo(property2.name);
        }
    };
}
