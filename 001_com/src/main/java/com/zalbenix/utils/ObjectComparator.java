package com.zalbenix.utils;

/**
 * Orders objects for sorted-vector lookups. A zero result must mean the same entry.
 */
public interface ObjectComparator
{
  /**
   * @return a negative integer, zero, or a positive integer if the first object is less than, equal to, or greater than the second.
   */
  abstract public int compare(Object cell1State, Object searchState);
}
