/*
 * Pairs a display name with a NamedItemList. toString returns the name, so components that render
 * items through toString show just the name.
 */
package com.zalbenix.text;

public class NamedValue {



    ////// Attributes ////////////////////////////////////////////////////////////////////////////////



    protected String name;
    protected NamedItemList value;


    //////////////////////////////////////////////////////////////////////////////////////////////////



    ////// Constructors



    public NamedValue(String s, NamedItemList namedvalue) {
        name = s;
        value = namedvalue;
    }


    ////// Methods



    public String getName() {
        return name;
    }
    public NamedItemList getValue() {
        return value;
    }


    ////// Object Override



    public String toString() {
        return getName();
    }


}
