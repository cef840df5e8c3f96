package com.zalbenix.jlk;

/**
 * Reads the customer information a licence key carries.
 */
public class KeyParser
{
  /**
   * Null for no key; a malformed key throws NumberFormatException. A valid key carries only its
   * key id, so the customer name (the second field) is absent.
   */
  public static String[] parseCustomerInfo(String key)
    throws NumberFormatException
  {
    if (key == null)
      return null;
    LicenseKey2 license = new LicenseKey2();
    license.parseKey(key);
    return new String[] { license.getKeyId() };
  }
}
