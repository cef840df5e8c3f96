package com.zalbenix.jlk;

import java.util.Calendar;

/**
 * The date a licence ends on. The date made without arguments (year 0) never ends.
 */
public class ExpiryDate
{
  private int year;
  private int month;
  private int day;

  public ExpiryDate()
  {
    this(0, 0, 0);
  }

  public ExpiryDate(int year, int month, int day)
  {
    this.year = year;
    this.month = month;
    this.day = day;
  }

  public int getYear()
  {
    return year;
  }

  public int getMonth()
  {
    return month;
  }

  public int getDay()
  {
    return day;
  }

  /**
   * True once today lies after this date.
   */
  public boolean isExpired()
  {
    Calendar now = Calendar.getInstance();
    int today = now.get(Calendar.YEAR) * 10000 + (now.get(Calendar.MONTH) + 1) * 100 + now.get(Calendar.DAY_OF_MONTH);
    return year != 0 && today > year * 10000 + month * 100 + day;
  }

  public String toString()
  {
    return year == 0 ? "never" : year + "-" + (month < 10 ? "0" : "") + month + "-" + (day < 10 ? "0" : "") + day;
  }
}
