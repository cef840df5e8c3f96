/*
 * Static helpers that reshape Vectors of content-model particles. collectElements walks nested
 * MandatorySequence and VectorHolder entries depth first to gather ElementInfo objects.
 * flattenSequences and flattenLists each splice one level of wrappers into a new vector, and
 * removeRemoved strips removedMarker entries in place. sortElementsByName builds a name-ordered
 * vector, placing each ElementInfo at the index that the recursive binarySearchIndex finds, with
 * compareNames putting null names first.
 */
package com.zalbenix.xml;

import java.util.Vector;

import com.zalbenix.utils.Encodings2;

public class ElementVectors
{
  // object used to mark particles to be removed
  public final static Object removedMarker = new Integer(-1);


  /*-------------------------------------------------------------------------
  | collectElements
  |
  | Flattens a supplied source vector and stores elements in a target list.
  |
  o-----------------------------------------------------------------------*/
  public static void collectElements (Vector source, Vector target)
  {
    // Matches are appended to target in the order they are met, so elements inside a nested
    // sequence land where that sequence stood; target is not cleared first.
    for (int idx = 0; idx < source.size(); ++idx)
    {
      Object entry = source.elementAt(idx);

      if (entry instanceof MandatorySequence)
        collectElements(((MandatorySequence)entry).getParticles(), target);

      else if (entry instanceof ElementInfo)
        target.addElement(entry);

      else if (entry == removedMarker)
      {
        // skip over object
      }
      else if (entry instanceof VectorHolder)
      {
        VectorHolder holder = (VectorHolder) entry;

        // Only a holder's first item counts. An empty holder adds nothing, later items are
        // ignored, and a first item that is neither a Vector nor an ElementInfo is dropped without
        // the error message.
        if (holder.getItems().size() > 0)
        {
          Object item = holder.getItems().elementAt(0);

          if (item instanceof Vector)
            collectElements((Vector)item, target);
          else if (item instanceof ElementInfo)
            target.addElement(item);
        }
      }
      else
        System.err.println("fillElementVector found bogus in vector[" + idx + "]" + entry);
    }
  }


  /*-------------------------------------------------------------------------
  | flattenSequences                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public static Vector flattenSequences (Vector levels)
  {
    // If empty or only one element to store then flattening doesn't
    // get simpler
    //
    if (levels == null || levels.size() <= 1)
      return levels;

    // Only one level is unwrapped: for [A, Seq(B, C), D] the result holds A, then the sequence's
    // compacted particles, then D. A sequence nested inside those particles stays a single entry.
    // With one entry or none, the input itself is returned.
    Vector newLevels = new Vector();

    for (int i = 0; i < levels.size(); ++i)
    {
      Object level = levels.elementAt(i);

      if (level instanceof MandatorySequence)
      {
        Vector vlevel = ((MandatorySequence) level).getParticles();
        Encodings2.compact(vlevel);
        Encodings2.appendAll(vlevel, newLevels);
      }
      else
        newLevels.addElement(level);
    }

    return newLevels;
  }



  /*-------------------------------------------------------------------------
  | flattenLists                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public static Vector flattenLists (Vector levels)
  {
    // If empty or only one element to store then flattening doesn't
    // get simpler
    //
    if (levels == null || levels.size() <= 1)
      return levels;

    // As in flattenSequences, one level of VectorHolder is opened, but here the holder's whole
    // item list is appended, not only the first item as in collectElements.
    Vector newLevels = new Vector();

    for (int i = 0; i < levels.size(); ++i)
    {
      Object level = levels.elementAt(i);

      if (level instanceof VectorHolder)
        Encodings2.appendAll(((VectorHolder) level).getItems(),
                 newLevels);
      else
        newLevels.addElement(level);
      }

    return newLevels;
  }


  /*-------------------------------------------------------------------------
  | containsRemoved                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public static boolean containsRemoved (Vector levels)
  {
    if (levels == null || levels.size() <= 1)
      return true;

    for (int i = 0; i < levels.size(); ++i)
      if (levels.elementAt(i) == removedMarker)
        return true;

    return false;
  }


  /*-------------------------------------------------------------------------
  | removeRemoved                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public static Vector removeRemoved (Vector levels)
  {
    if (levels == null || levels.size() == 0)
      return levels;

    // Changes and returns the given vector. After a removal, i steps back so the entry that slid
    // into slot i is checked too. For [x, M, M, y], removing slot 1 moves the second M there, the
    // next pass removes it, and [x, y] remains.
    for (int i = 0; i < levels.size(); ++i)
      if (levels.elementAt(i) == removedMarker)
      {
        levels.removeElementAt(i);
        --i;
      }

    return levels;
  }

  /*-------------------------------------------------------------------------
  | sortElementsByName                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public static Vector sortElementsByName (Vector elements)
  {
    if (elements == null)
      return null;

    // Entries are taken last to first. Non-ElementInfo entries are appended, and binarySearchIndex
    // treats such a midpoint as greater than any name, so ElementInfo objects are placed ahead of
    // them in name order. Equal names go after those already inserted, so elements sharing a name
    // end up in reverse input order.
    Vector sorted = new Vector(elements.size());

    for (int i = elements.size() - 1; i >= 0; --i)
    {
      if (elements.elementAt(i) instanceof ElementInfo)
      {
        ElementInfo ei = (ElementInfo) elements.elementAt(i);
        int idx = findInsertIndex(sorted, ei.getName());
        sorted.insertElementAt(ei, idx);
      }
      else
        sorted.addElement(elements.elementAt(i));
    }

    return sorted;
  }


  /*-------------------------------------------------------------------------
  | findInsertIndex                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public static int findInsertIndex (Vector elements, String name)
  {
    return binarySearchIndex(elements, name, 0, elements.size());
  }


  /*-------------------------------------------------------------------------
  | binarySearchIndex                                                            
  |                                                                      
  o-----------------------------------------------------------------------*/
  public static int binarySearchIndex (Vector elements, String name, int l, int r)
  {
    if (l == elements.size())
      return r;

    if (l < r)
    {
      // Example with names [a, c, e] and name d: l=0, r=3 gives m=1 (c); d > c, so l=2. Then m=2
      // (e); d < e, so r=2. Now l equals r and 2 is returned. A non-ElementInfo at m keeps
      // comparison at -1 and moves the search left.
      int m = l + (r - l) / 2;
      int comparison = -1;

      if (elements.elementAt(m) instanceof ElementInfo)
        comparison = compareNames(name, ((ElementInfo)(elements.elementAt(m))).getName());

      if (comparison < 0)
        r = m;
      else
        l = m + 1;

      return binarySearchIndex(elements, name, l, r);
    }

    return l;
  }


  /**
   * Null sorts before every non-null name and equals another null; otherwise String.compareTo
   * orders by UTF-16 code units, so uppercase comes before lowercase.
   */
  private static int compareNames (String a, String b)
  {
    if (a == null)
      return (b == null) ? 0 : -1;
    if (b == null)
      return 1;
    return a.compareTo(b);
  }
}
