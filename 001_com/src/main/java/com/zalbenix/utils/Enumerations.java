/*
 * Supplies Enumeration implementations: a shared empty one, one over the first len slots of an
 * array, and one that passes through a source while dropping elements equal to a given value.
 */
package com.zalbenix.utils;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A class with useful implementations of the Enumeration interface.
 */
public class Enumerations {


  /** Returns an enumeration with no elements. */
  public static Enumeration empty() { return EMPTY; }


  /** Returns an enumeration from an array. */
  public static Enumeration fromArray( Object[] a, int len ) { return new ArrayEnumeration( a, len ); }


  /** An enumeration with no elements. */
  public static class EmptyEnumeration implements Enumeration {
    public boolean hasMoreElements () { return false; }
    public Object nextElement () throws NoSuchElementException {
      throw new NoSuchElementException ();
    }
  }

  /**
   * Holds no state, so this one instance is returned by every call to empty().
   */
  public static final EmptyEnumeration EMPTY = new EmptyEnumeration ();

  public static class SkipEnumeration  implements Enumeration {

    Enumeration source;
    Object      skipValue;
    Object      nextValue;

    /**
     * The first element is fetched here, so hasMoreElements can answer from nextValue alone
     * without touching the source.
     */
    public SkipEnumeration( Enumeration source, Object skipValue ) {
      this.source = source;
      this.skipValue = skipValue;
      nextValue = findNext();
    }

    public boolean hasMoreElements () { return nextValue!=null; }
    public Object nextElement () {
      if( !hasMoreElements() ) throw new NoSuchElementException ();
      Object ret = nextValue;
      nextValue = findNext();
      return ret;
    }

    /**
     * Reads from the source until an element not equal to skipValue appears, or returns null when
     * the source runs out; a null skipValue drops nothing.
     */
    Object findNext() {
      Object ret;
      do {
        if( !source.hasMoreElements() ) return null;
        ret = source.nextElement();
      } while( skipValue!=null && skipValue.equals(ret) );
      return ret;
    }
  }

  public static class ArrayEnumeration implements Enumeration {

    private Object array[];

    private int index = -1;

    private int count;

    public ArrayEnumeration (Object[] array, int len) {

      this.array = array;
      this.count = len;
    }

    public boolean hasMoreElements () {

      // index starts at -1, so with len 3 the elements at 0, 1 and 2 come out and index then
      // equals count - 1; len 0 yields nothing.
      return index != count - 1;
    }

    public Object nextElement () {
      if( !hasMoreElements() ) throw new NoSuchElementException ();

      return array[++index];
    }
  }
}
