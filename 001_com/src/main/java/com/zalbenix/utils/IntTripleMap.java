/*
 * Maps pairs of int keys to int values using 128 buckets; each bucket is an int array with the
 * entry count in slot 0, followed by key1, key2, value triples.
 */
package com.zalbenix.utils;

public final class IntTripleMap {

  private int[][] table = new int[128][];

  public void put( int key1, int key2, int value )
  {
    // floorMod keeps the index in 0 to 127 even when the sum is negative or overflows; keys 3 and
    // 4 land in bucket 8.
    int index = Math.floorMod( key1 + key2 + 1, 128 );
    int[] e = table[ index ];

    if( e != null ) {

      int n_elem = e[ 0 ];

      int last = 1 + (n_elem*3);

      int len = e.length;
      if( last == len ) {
        // A full bucket grows by room for four triples: at 4 entries, length 13 becomes 25.
        int nlen = 3*(n_elem + 4) + 1 ;
        int[] ne = new int[ nlen ];
        System.arraycopy( e, 0, ne, 0, last );
        table[ index ] = ne;
        e = ne;
      }

      boolean repl = false;

      for( int i=1; i<=(3*n_elem); i+=3 )
        if( e[i]==key1 && e[i+1]==key2 ) {
          e[i+2] = value;
          repl = true;
          break;
        }

      if( !repl ) {
        e[ last++ ] = key1;
        e[ last++ ] = key2;
        e[ last ]   = value;
        ++n_elem;
        e[ 0 ]  = n_elem;
      }

    } else {
      // A new bucket holds four triples, 1 + 3 * 4 = 13 slots.
      e = new int[13];
      e[ 0 ] = 1;
      e[ 1 ] = key1;
      e[ 2 ] = key2;
      e[ 3 ] = value;
      table[ index ] = e;
    }
  }

  /**
   * Returns -1 when the pair is absent, so a stored value of -1 reads the same as a missing pair.
   */
  public int get( int key1, int key2 ) {

    int index = Math.floorMod( key1 + key2 + 1, 128 );
    int[] e = table[ index ];
    if( e == null ) return -1;
    int n_elem = e[ 0 ];

    boolean found = false;

    for( int i=1; i<=(3*n_elem); i+=3 )
      if( e[i]==key1 && e[i+1]==key2 )
        return e[i+2];

    if( !found ) return -1;
    return -1;
  }
}
