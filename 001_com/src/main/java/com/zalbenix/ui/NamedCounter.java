/*
 * Holds a name and a priority set at construction, and a count that starts at zero and goes up by
 * one with each increment call.
 */
package com.zalbenix.ui;

public  class NamedCounter
{
  String name;

  int count=0;

  int priority;

  public NamedCounter(String aname, int ppriority)
  {
    name = aname;
    priority=ppriority;
  }
  public void increment() { count++; }
  public String getName() { return name; }
  public int getCount() { return count; }
  public int getPriority() { return priority; }
}
