/*
 * Decodes and validates a 39-character license key against a shared KeyBase, then exposes the
 * decoded expiry dates, per-module levels and limits, key id, feature bits, user count and host
 * id. parseKey builds an InternalLicenseDef, whose constructor does all decoding and checking, and
 * then copies the results into this instance through applyTo. The static keyBase must be set with
 * setKeyBase before any parse, because the constructor reads its alphabets, checksum, shift and
 * index map. Any failed check raises NumberFormatException before applyTo runs, so a rejected key
 * leaves the object's earlier state unchanged.
 */
package com.zalbenix.jlk;

import java.text.DecimalFormat;

public class LicenseKey2
{
  /**
   * Supplies the decoding tables; the parser needs at least 32 alphabets of at least 64 characters
   * each, and an index map with at least 32 entries in the range 0 to 31.
   */
  public interface KeyBase
  {

    public abstract String getProductName();

    public abstract int getChecksum();

    public abstract int getShift();

    public abstract String[] getAlphabets();

    public abstract int[] getIndexMap();
  }

  /**
   * A limit of -1 is the default here and is also what applyTo stores for an encoded limit of 3.
   */
  class ModuleLicense
  {

    int level;
    int limit;
    private final LicenseKey2 outer;

    ModuleLicense()
    {
      super();
      outer = LicenseKey2.this;
      level = 0;
      limit = -1;
    }
  }


  public static void setKeyBase(KeyBase keyBase)
  {
    LicenseKey2.keyBase = keyBase;
  }

  /**
   * Until parseKey succeeds, the key id reads "AA0001", every module has level 0 and limit -1, and
   * the remaining numeric fields are zero.
   */
  LicenseKey2()
  {
    expiryDates = (new ExpiryDate[] {
      new ExpiryDate(), new ExpiryDate(), new ExpiryDate()
    });
    moduleLicenses = (new ModuleLicense[] {
      new ModuleLicense(), new ModuleLicense(), new ModuleLicense(), new ModuleLicense(), new ModuleLicense(), new ModuleLicense()
    });
    prefix = (new char[] {
      'A', 'A'
    });
    serial = 1;
    features = 0;
    maxUsersRaw = 0;
    hostIdLow = 0;
    hostIdHigh = 0;
  }

  public int getModuleLevel(int i)
  {
    return moduleLicenses[i].level;
  }

  int getModuleLimit(int i)
  {
    return moduleLicenses[i].limit;
  }

  /**
   * Returns a fresh ExpiryDate built from the stored date's year, month and day, rather than the
   * array element itself.
   */
  public ExpiryDate getExpiryDate(int i)
  {
    return new ExpiryDate(expiryDates[i].getYear(), expiryDates[i].getMonth(), expiryDates[i].getDay());
  }

  /**
   * The serial is zero-padded to four digits, so prefix "AB" with serial 42 gives "AB0042".
   */
  public String getKeyId()
  {
    String s = new String(prefix);
    DecimalFormat decimalformat = new DecimalFormat("0000");
    String digits = decimalformat.format(serial);
    StringBuffer stringbuffer = new StringBuffer(s);
    stringbuffer.append(digits);
    return stringbuffer.toString();
  }

  public int getFeatures()
  {
    return features;
  }

  /**
   * Only the low 7 bits are used, offset by 13; for example, raw 20 gives 7 and raw 10 gives -3,
   * which throws.
   */
  public int getMaxUsers()
    throws NumberFormatException
  {
    int i = (maxUsersRaw & 0x7f) - 13;
    if(i < 0 || i > 101)
      throw new NumberFormatException("illegal maxUsers");
    else
      return i;
  }

  int getHostId()
    throws NumberFormatException
  {
    // The top two bits come from hostIdHigh; for example, low 5 and high 6 give (6 & 3) << 8 plus
    // 5, which is 517.
    int i = hostIdLow + ((hostIdHigh & 3) << 8);
    if(i < 0 || i > 1023)
      throw new NumberFormatException("illegal HostID");
    else
      return i;
  }

  /**
   * If decoding throws, applyTo is never reached and this key keeps its previous values.
   */
  void parseKey(String s)
    throws NumberFormatException
  {
    InternalLicenseDef internallicensedef = new InternalLicenseDef(s);
    internallicensedef.applyTo(this);
  }

  /**
   * These static helpers return the live arrays and assign the private fields, which is how
   * InternalLicenseDef writes its results into the key.
   */
  static ExpiryDate[] expiryDatesOf(LicenseKey2 licensekey)
  {
    return licensekey.expiryDates;
  }

  static ModuleLicense[] moduleLicensesOf(LicenseKey2 licensekey)
  {
    return licensekey.moduleLicenses;
  }

  static char[] prefixOf(LicenseKey2 licensekey)
  {
    return licensekey.prefix;
  }

  static int setSerial(LicenseKey2 licensekey, int i)
  {
    return licensekey.serial = i;
  }

  static int setFeatures(LicenseKey2 licensekey, int i)
  {
    return licensekey.features = i;
  }

  static int setMaxUsersRaw(LicenseKey2 licensekey, int i)
  {
    return licensekey.maxUsersRaw = i;
  }

  static int setHostIdLow(LicenseKey2 licensekey, int i)
  {
    return licensekey.hostIdLow = i;
  }

  static int setHostIdHigh(LicenseKey2 licensekey, int i)
  {
    return licensekey.hostIdHigh = i;
  }

  private ExpiryDate expiryDates[];
  private ModuleLicense moduleLicenses[];
  private char prefix[];
  private int serial;
  private int features;
  private int maxUsersRaw;
  private int hostIdLow;
  private int hostIdHigh;
  static KeyBase keyBase;

  /**
   * Holds one key's decoded fields together with their redundancy fields; the constructor fills
   * and verifies everything, and applyTo only copies.
   */
  class InternalLicenseDef
  {

    /**
     * Each reader pulls a small bit field out of one 6-bit symbol value; for example, readMid3 on
     * 46 (binary 101110) masks to 40 and shifts to 5.
     */
    int readLow3(int i)
    {
      return bits[i] & 7;
    }

    int readMid3(int i)
    {
      return (bits[i] & 0x38) >>> 3 & 7;
    }

    int readLow2(int i)
    {
      return bits[i] & 3;
    }

    int readBits2At2(int i)
    {
      return (bits[i] & 12) >>> 2 & 3;
    }

    int readBits2At4(int i)
    {
      return (bits[i] & 48) >>> 4 & 3;
    }

    int readLow4(int i)
    {
      return bits[i] & 15;
    }

    int readBits4At2(int i)
    {
      return (bits[i] & 60) >>> 2 & 15;
    }

    InternalLicenseDef(String s)
      throws NumberFormatException
    {
      super();
      outer = LicenseKey2.this;
      int checksum = 0;
      expDates = (new InternalExpDate[] {
        new InternalExpDate(), new InternalExpDate(), new InternalExpDate()
      });
      moduleLicenses = (new InternalModuleLicense[] {
        new InternalModuleLicense(), new InternalModuleLicense(), new InternalModuleLicense(), new InternalModuleLicense(), new InternalModuleLicense(), new InternalModuleLicense()
      });
      // Each slot holds the 6-bit value of one of the 32 key symbols, stored at the position given
      // by the index map.
      bits = new int[32];
      // sum of all alphabet characters must match the key base checksum
      for(int row = 0; row < 32; row++)
      {
        String alphabet = LicenseKey2.keyBase.getAlphabets()[row];
        for(int col = 0; col < 64; col++)
          checksum += alphabet.charAt(col);

      }

      if(checksum != LicenseKey2.keyBase.getChecksum())
        throw new NumberFormatException("checksum error");
      // The key is eight groups of four symbols with seven dashes between them, which makes 32
      // symbols and 39 characters.
      if(s.length() != 39 || s.charAt(4) != '-' || s.charAt(9) != '-' || s.charAt(14) != '-' || s.charAt(19) != '-' || s.charAt(24) != '-' || s.charAt(29) != '-' || s.charAt(34) != '-')
        throw new NumberFormatException("malformed string");
      int pos = 0;
      for(int index = 0; index < 32; index++)
      {
        String alphabet = LicenseKey2.keyBase.getAlphabets()[index];
        char ch;
        // The dash positions are already verified, so stepping over a dash here keeps pos on the
        // next symbol.
        if((ch = s.charAt(pos)) == '-')
          ch = s.charAt(++pos);
        int value = alphabet.indexOf(ch);
        if(value == -1)
        {
          throw new NumberFormatException("invalid string");
        } else
        {
          // Each position has its own alphabet; the symbol's index is reduced by the shift and
          // taken modulo 64, then stored at the slot the index map names.
          bits[LicenseKey2.keyBase.getIndexMap()[index]] = (value - LicenseKey2.keyBase.getShift()) % 64;
          pos++;
          continue;
        }
      }

      // Each field gathers bits scattered across several symbols: day and yearOffset are 5 bits,
      // month is 4 bits and check is 6 bits.
      expDates[0].day = readMid3(11) + (readBits2At4(4) << 3);
      expDates[0].month = readLow2(1) + (readBits2At4(18) << 2);
      expDates[0].yearOffset = readMid3(2) + (readBits2At4(17) << 3);
      expDates[0].check = readLow3(12) + (readLow3(22) << 3);
      expDates[1].day = readMid3(12) + (readBits2At2(16) << 3);
      expDates[1].month = readLow2(8) + (readBits2At2(6) << 2);
      expDates[1].yearOffset = readLow3(11) + (readBits2At2(19) << 3);
      expDates[1].check = readMid3(0) + (readLow3(23) << 3);
      expDates[2].day = readMid3(22) + (readBits2At2(7) << 3);
      expDates[2].month = readBits2At4(14) + (readLow2(21) << 2);
      expDates[2].yearOffset = readMid3(9) + (readBits2At2(13) << 3);
      expDates[2].check = readMid3(23) + (readLow3(0) << 3);
      // Each module has a 2-bit level and a 2-bit limit, each guarded by three 2-bit check fields.
      moduleLicenses[0].level = readBits2At2(3);
      moduleLicenses[0].limit = readLow2(18);
      moduleLicenses[0].check1 = readBits2At4(8);
      moduleLicenses[0].check2 = readBits2At2(14);
      moduleLicenses[0].check3 = readLow2(16);
      moduleLicenses[1].level = readLow2(13);
      moduleLicenses[1].limit = readBits2At4(19);
      moduleLicenses[1].check1 = readBits2At4(1);
      moduleLicenses[1].check2 = readLow2(7);
      moduleLicenses[1].check3 = readBits2At2(10);
      moduleLicenses[2].level = readLow2(4);
      moduleLicenses[2].limit = readBits2At2(17);
      moduleLicenses[2].check1 = readBits2At4(6);
      moduleLicenses[2].check2 = readLow2(15);
      moduleLicenses[2].check3 = readBits2At4(21);
      moduleLicenses[3].level = readBits2At4(10);
      moduleLicenses[3].limit = readBits2At4(3);
      moduleLicenses[3].check1 = readLow2(20);
      moduleLicenses[3].check2 = readBits2At2(4);
      moduleLicenses[3].check3 = readLow2(14);
      moduleLicenses[4].level = readLow2(6);
      moduleLicenses[4].limit = readBits2At2(21);
      moduleLicenses[4].check1 = readBits2At4(16);
      moduleLicenses[4].check2 = readLow2(10);
      moduleLicenses[4].check3 = readBits2At4(13);
      moduleLicenses[5].level = readBits2At2(1);
      moduleLicenses[5].limit = readBits2At4(5);
      moduleLicenses[5].check1 = readLow2(17);
      moduleLicenses[5].check2 = readBits2At2(8);
      moduleLicenses[5].check3 = readBits2At2(18);
      // The prefix indices are 6 bits each, so their range is 0 to 63.
      prefixIndex0 = readLow3(9) + (readLow3(2) << 3);
      prefixIndex1 = readMid3(25) + (readLow3(27) << 3);
      // The serial is 14 bits in total (4 + 4 + 2, plus 4 more at bit 10), a range of 0 to 16383,
      // which is later limited to 1 to 9999.
      serial = readLow4(5) + (readBits4At2(20) << 4) + (readBits2At4(15) << 8);
      serial += readLow4(29) << 10;
      features = readBits2At2(15) + (readLow2(3) << 2) + (readBits2At4(7) << 4) + (readLow2(19) << 6);
      // The three auxiliary values are 8, 8 and 3 bits wide, and checkA, checkB and checkC are
      // their bitwise complements at the same widths.
      maxUsersRaw = readLow2(26) + (readLow2(31) << 2) + (readBits4At2(24) << 4);
      hostIdLow = readBits4At2(30) + (readBits2At4(28) << 4) + (readLow2(24) << 6);
      hostIdHigh = readMid3(27);
      checkA = readLow2(30) + (readLow4(28) << 2) + (readBits2At4(29) << 6);
      checkB = readBits4At2(26) + (readBits4At2(31) << 4);
      checkC = readLow3(25);
      boolean flag = false;
      for(int dateIndex = 0; dateIndex < 3; dateIndex++)
      {
        // Month 13 marks a date with no expiry; its only rule is that yearOffset equals the
        // complement of day within 5 bits.
        if(expDates[dateIndex].month == 13)
        {
          if(expDates[dateIndex].yearOffset != (~expDates[dateIndex].day & 0x1f))
          {
            flag = true;
            break;
          }
        } else
        {
          // A real date needs a nonzero day and a month from 0 to 11.
          if(expDates[dateIndex].day == 0)
          {
            flag = true;
            break;
          }
          if(expDates[dateIndex].month > 11)
          {
            flag = true;
            break;
          }
        }
        // The XOR binds tighter than the OR, so this computes ((day << 1) ^ yearOffset) | ~month;
        // for example, day 3, yearOffset 5 and month 2 give 6 ^ 5 = 3, then 3 | ~2, masked to 63.
        if(expDates[dateIndex].check != ((expDates[dateIndex].day << 1 ^ expDates[dateIndex].yearOffset | ~expDates[dateIndex].month) & 0x3f))
        {
          flag = true;
          break;
        }
      }

      if(flag)
        throw new NumberFormatException("invalid exp date");
      for(int moduleIndex = 0; moduleIndex < 6; moduleIndex++)
      {
        // Example: level 1 and limit 2 require check1 = 2, check2 = 1 and check3 = 3.
        if(moduleLicenses[moduleIndex].check1 != (~moduleLicenses[moduleIndex].level & 3))
        {
          flag = true;
          break;
        }
        if(moduleLicenses[moduleIndex].check2 != (~moduleLicenses[moduleIndex].limit & 3))
        {
          flag = true;
          break;
        }
        if(moduleLicenses[moduleIndex].check3 != ((moduleLicenses[moduleIndex].level ^ moduleLicenses[moduleIndex].limit) & 3))
        {
          flag = true;
          break;
        }
      }

      if(flag)
        throw new NumberFormatException("invalid module license");
      // Indices 26 to 37 are rejected because applyTo maps 0 to 25 onto 'A' to 'Z' and 38 to 63
      // onto 'a' to 'z'.
      if(prefixIndex0 > 25 && prefixIndex0 < 38)
        flag = true;
      else
      if(prefixIndex1 > 25 && prefixIndex1 < 38)
        flag = true;
      else
      if(serial < 1 || serial > 9999)
        flag = true;
      // The flag is still false here because each earlier failing group has already thrown, so
      // only the prefix and serial checks can set it.
      if(flag)
        throw new NumberFormatException("invalid serial number");
      if(checkA != (~maxUsersRaw & 0xff))
        flag = true;
      else
      if(checkB != (~hostIdLow & 0xff))
        flag = true;
      else
      if(checkC != (~hostIdHigh & 7))
        flag = true;
      if(flag)
        throw new NumberFormatException("invalid aux values");
      else
        return;
    }

    void applyTo(LicenseKey2 licensekey)
    {
      // The stored day is inverted: an encoded day of 1 becomes day 31, and 31 becomes day 1;
      // month is stored zero-based and yearOffset is added to 1999.
      for(int i = 0; i < 3; i++)
        if(expDates[i].month == 13)
          licensekey.expiryDatesOf(licensekey)[i] = new ExpiryDate();
        else
          licensekey.expiryDatesOf(licensekey)[i] = new ExpiryDate(expDates[i].yearOffset + 1999, expDates[i].month + 1, 31 - expDates[i].day + 1);

      for(int j = 0; j < 6; j++)
      {
        licensekey.moduleLicensesOf(licensekey)[j].level = moduleLicenses[j].level;
        // The encoded limit 3 becomes -1, the same value ModuleLicense starts with.
        if(moduleLicenses[j].limit == 3)
          licensekey.moduleLicensesOf(licensekey)[j].limit = -1;
        else
          licensekey.moduleLicensesOf(licensekey)[j].limit = moduleLicenses[j].limit;
      }

      // Example: index 2 gives 'C', and index 40 gives 97 + 40 - 38 = 99, which is 'c'.
      if(prefixIndex0 <= 25)
        licensekey.prefixOf(licensekey)[0] = (char)(65 + prefixIndex0);
      else
        licensekey.prefixOf(licensekey)[0] = (char)((97 + prefixIndex0) - 38);
      if(prefixIndex1 <= 25)
        licensekey.prefixOf(licensekey)[1] = (char)(65 + prefixIndex1);
      else
        licensekey.prefixOf(licensekey)[1] = (char)((97 + prefixIndex1) - 38);
      // maxUsersRaw and the host id parts are stored unchecked; getMaxUsers and getHostId check
      // their ranges when they are read.
      licensekey.setSerial(licensekey, serial);
      licensekey.setFeatures(licensekey, features);
      licensekey.setMaxUsersRaw(licensekey, maxUsersRaw);
      licensekey.setHostIdLow(licensekey, hostIdLow);
      licensekey.setHostIdHigh(licensekey, hostIdHigh);
    }

    /**
     * These hold the raw decoded values, before applyTo inverts the day, shifts the month, adds
     * the year base and maps the limit.
     */
    InternalExpDate expDates[];
    InternalModuleLicense moduleLicenses[];
    int prefixIndex0;
    int prefixIndex1;
    int serial;
    int features;
    int maxUsersRaw;
    int hostIdLow;
    int hostIdHigh;
    int checkA;
    int checkB;
    int checkC;
    /**
     * Filled once by the constructor from the key symbols and read only by the bit readers.
     */
    transient int bits[];
    private final LicenseKey2 outer;

    /**
     * day, month and yearOffset are the raw encoded fields; check must agree with them for the key
     * to be accepted.
     */
    class InternalExpDate
    {

      int day;
      int month;
      int yearOffset;
      int check;
      private final InternalLicenseDef outer;

      InternalExpDate()
      {
        super();
        outer = InternalLicenseDef.this;
      }
    }


    /**
     * check1 through check3 are redundancy fields that are verified against level and limit and
     * never copied to the key.
     */
    class InternalModuleLicense
    {

      int level;
      int limit;
      int check1;
      int check2;
      int check3;
      private final InternalLicenseDef outer;

      InternalModuleLicense()
      {
        super();
        outer = InternalLicenseDef.this;
      }
    }


  }
}
