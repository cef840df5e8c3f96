/*
 * Classifies characters as word starts or word characters and scans EditableContent for word
 * bounds. Whether apostrophes (ASCII or right single quote) and hyphens belong to a word is held
 * in two static flags. The constructor reads them from the properties source and propertyChange
 * refreshes them. Because the flags are static, the most recent instance to read them decides them
 * for every caller, including the static getStartOfFirstWord. findNextWord fills a
 * WhitespaceBounds with the found word's start and end and the whitespace run before it.
 */
package com.zalbenix.text;

import com.zalbenix.share.utils.PropertiesSource;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * This class contains static method to perform various
 * <i>word boundary</i> tests
 */
public class WordBoundaries implements PropertyChangeListener
{
  protected EditableContent text;
  protected PropertiesSource properties;
  /**
   * Static, so one setting is shared by all instances and static methods.
   */
  protected static boolean   splitContracted;
  protected static boolean   splitHyphenated;

  public WordBoundaries(EditableContent text, PropertiesSource properties)
  {
    this.text       = text;
    this.properties = properties;

    WordBoundaries.splitContracted
      = properties.getPropertyAsBoolean("SPLIT_CONTRACTED_WORDS_OPT");
    WordBoundaries.splitHyphenated
      = properties.getPropertyAsBoolean("SPLIT_HYPHENATED_WORDS_OPT");

    properties.addPropertyChangeListener(this);
  }

  public static int getStartOfFirstWord(EditorDocument doc, int offset)
  {
    EditableContent text = doc.getContent2();

    // Checked before clamping, because clamping an empty text would give offset -1.
    if (text.length() == 0) return -1;

    if (offset < 0)
    {
      offset = 0;
    }

    if (offset >= text.length())
    {
      offset = text.length() - 1;
    }

    int i = offset;
    try
    {
      boolean started = isWordCharacter(text.charAt(i));

      // When the offset character is not a word character, the character just before it is skipped
      // unchecked. Example: in "ab cd" with offset 4, the scan meets the space at 2 and returns 3.
      while (--i >= 0)
      {
        char c = text.charAt(i);

        if (started)
        {
          if (!isWordCharacter(c))
          {
            return i + 1;
          }
        }
        else
        {
          started = true;
        }
      }

      // Reached only when the backward scan ran down to index 0 without meeting a non-word
      // character.
      if (isWordCharacter(text.charAt(0))) return 0;		// start of document...
      i = offset;				// first word is a dud...

      // Searches forward from the original offset for a word start; a hyphen alone never
      // qualifies, and running off the end yields -1.
      do
      {
        i++;
        if (i >= text.length())
        {
          return -1;							// we reached eod without finding a word start...
        }
      }
      while (!isWordStart(text.charAt(i)));

      return i;
    }
    catch (Exception ex)
    {
      System.err.println("Exception in getStartOfFirstWord " + ex);
    }
    return -1;
  }

  public static boolean isContractionMark(char c)
  {
    return ((c == '\'' || c == '\u2019') && !WordBoundaries.splitContracted);
  }

  public static boolean isHyphen(char c)
  {
    return (c == '-' && !WordBoundaries.splitHyphenated);
  }

  public EditableContent getText()
  {
    return this.text;
  }

  public static boolean isWordStart(char c)
  {
    return (Character.isLetter(c) || WordBoundaries.isContractionMark(c));
  }

  public static boolean isWordCharacter(char c)
  {
    // A hyphen can continue a word but, unlike a contraction mark, can never start one.
    return (Character.isLetter(c) | WordBoundaries.isHyphen(c)
            || WordBoundaries.isContractionMark(c));
  }

  /**
   * Counts consecutive whitespace before the word, and any other non-word character resets the
   * count. Reading past the end throws, which ends the scan with end set to the failing offset.
   */
  public boolean findNextWord(int offset, WhitespaceBounds whiteSpaceBounds)
  {
    boolean found = false;

    whiteSpaceBounds.whitespace = 0;

    try
    {
      while (true)
      {
        char c = (text.charAt(offset));

        if (WordBoundaries.isWordStart(c))
        {
          found                 = true;
          whiteSpaceBounds.start = offset;
          // If the word runs to the end of the text, this read throws and the catch sets end. For
          // "  ab" from 0: whitespace is 2, start is 2 and end is 4, and true is still returned
          // through found.
          while (WordBoundaries.isWordCharacter(text.charAt(offset)))
          {
            offset++;
          }
          whiteSpaceBounds.end = offset;
          break;
        }
        else if (Character.isWhitespace(c))
        {
          whiteSpaceBounds.whitespace++;
        }
        else
        {
          whiteSpaceBounds.whitespace = 0;
        }
        offset++;
      }
      return true;
    }
    catch (Exception ex)
    {
      // reading past the end of the text ends the search
      whiteSpaceBounds.end = offset;
    }
    return found;
  }

  public void propertyChange(PropertyChangeEvent pcEvt)
  {
    String propName = pcEvt.getPropertyName();
    // Any other property name is ignored.
    if (propName.equals("SPLIT_CONTRACTED_WORDS_OPT"))
    {
      WordBoundaries.splitContracted
        = this.properties.getPropertyAsBoolean("SPLIT_CONTRACTED_WORDS_OPT");
    }
    else if (propName.equals("SPLIT_HYPHENATED_WORDS_OPT"))
    {
      WordBoundaries.splitHyphenated
        = this.properties.getPropertyAsBoolean("SPLIT_HYPHENATED_WORDS_OPT");
    }
  }

}
