/*
 * Holds one process-wide license state in static fields. setKey stores a key string and clears the
 * initialized flag, and ensureInitialized runs the check only while that flag is clear. The check
 * configures LicenseChecker with a KeyTable key base and an ExitDelegate exit task, keeps the
 * returned license state, then loadKeyInfo copies customer name, key id, feature value, mode and
 * expiry into a KeyInfo record that the getters read. When the checker runs the exit task,
 * ExitDelegate reloads that record, prints it to standard error and ends the process with status
 * 1.
 */
package com.zalbenix.text;

import com.zalbenix.jlk.ExpiryDate;
import com.zalbenix.jlk.LicenseChecker;
import com.zalbenix.jlk.LicenseKey2;
import com.zalbenix.jlk.LicenseTask;

public class LicenseManager
{
  /**
   * Null until setKey is called; passed as it stands both to checkLicense and to the customer-info
   * parser.
   */
  private static String key = null;
  private static boolean initialized = false;
  /**
   * Null until the first loadKeyInfo, and each getter returns "no key!" while it is null.
   */
  private static KeyInfo keyInfo;
  private static LicenseKey2 licenseState;

  //------------------------------------------------------------------------------
  // Internal class KeyInfo
  //------------------------------------------------------------------------------

  static class KeyInfo
  {
    String userId;
    int versionNumber;
    ExpiryDate expiryDate;
    String name;
    String mode;

    public String toString()
    {
      return new StringBuffer()
        .append("KeyInfo:\n")
        .append("  name             = ").append(name).append('\n')
        .append("  userID           = ").append(userId).append('\n')
        .append("  versionNumber    = ").append(versionNumber).append('\n')
        .append("  ExpDate          = ").append(expiryDate).append("\n")
        .append("  Mode             = ").append(mode).toString();
    }
  }

  //------------------------------------------------------------------------------
  // public LicenseManager static methods to access the current key
  //------------------------------------------------------------------------------

  public static final void ensureInitialized()
  {
     // Repeated calls skip the whole check until setKey clears the flag again.
     if (initialized) {
        return;
     }

     initLicense();
  }

  private static void initLicense()
  {
    LicenseKey2.KeyBase base = new KeyTable();
    LicenseKey2.setKeyBase(base);
    LicenseChecker.setProductName(base.getProductName());
    LicenseChecker.setProductTitle("Example Corp XMLComponent suite");
    LicenseChecker.setExitTask(new ExitDelegate());
    LicenseChecker.setArguments((String[])null);
    LicenseChecker.setLicenseMode(1);
    LicenseChecker.setVerbose(false);
    LicenseChecker.setInteractive(false);
    // The result may be null, in which case loadKeyInfo falls back to LicenseChecker.getLicense.
    licenseState = LicenseChecker.checkLicense(key, base.getProductName());

    // loadKeyInfo reads licenseState, so it must run after the check; the flag is set only after
    // both return, so an exception leaves it clear and the next call retries.
    loadKeyInfo();
    initialized = true;
  }

  private static void loadKeyInfo()
  {
    keyInfo = new KeyInfo();
    try
    {
      // The name comes from index 1, so at least two entries are needed; if parsing throws, the
      // error is only logged and name stays null rather than "Unknown".
      String[] custinfo = com.zalbenix.jlk.KeyParser.parseCustomerInfo(key);
      if (custinfo != null && custinfo.length > 1) {
        keyInfo.name = custinfo[1];
      } else {
        keyInfo.name = "Unknown";
      }
    }
    catch(Exception ex) {
      System.err.println("Exception in _checkLicense: "+ex);
    }
    if (licenseState == null) {
      licenseState = LicenseChecker.getLicense();
    }
    keyInfo.userId        = licenseState.getKeyId();
    keyInfo.versionNumber = licenseState.getFeatures();
    keyInfo.mode          = "unknown";
    // The level of module 0 chooses the label: 1 gives normal, 3 gives demo, and any other value
    // keeps "unknown".
    if (licenseState.getModuleLevel(0) == 1) {
      keyInfo.mode = "normal license";
    }
    else
    if (licenseState.getModuleLevel(0) == 3) {
      keyInfo.mode = "demo license";
    }
    keyInfo.expiryDate = licenseState.getExpiryDate(0);
  }

  public static void setKey(String set)
  {
    LicenseManager.key = set;
    // The next ensureInitialized reruns the full check with the new key; until then the getters
    // still report the old KeyInfo.
    initialized = false;
  }

  public static String getKeyName()
  {
    if (keyInfo != null)
    {
      return keyInfo.name;
    }
    else
    {
      return "no key!";
    }
  }

  public static String getKeyId()
  {
    if (keyInfo != null)
    {
      return keyInfo.userId;
    }
    else
    {
      return "no key!";
    }
  }

  public static String getExpiryDate()
  {
    if (keyInfo != null)
    {
      return keyInfo.expiryDate.toString();
    }
    else
    {
      return "no key!";
    }
  }

  //------------------------------------------------------------------------------
  // Internal LicenseManager class methods
  //------------------------------------------------------------------------------

  static class ExitDelegate implements LicenseTask
  {
    public void execute()
    {
      System.err.println("License is invalid!\n"
        + "You have to get a valid license for the\n"
        + "Example Corp XMLComponent suite\n"
        + "at http://www.vendor.example");
      try
      {
        // Exceptions from reloading or printing are swallowed so the process still exits with
        // status 1.
        LicenseManager.revalidate();
        System.err.println("  name       : " + LicenseManager.getKeyName());
        System.err.println("  id         : " + LicenseManager.getKeyId());
        System.err.println("  expires on : " + LicenseManager.getExpiryDate());
      }
      catch (Exception ex)
      {
      }
      System.exit(1);
    }
  }

  static void revalidate()
  {
    loadKeyInfo();
  }

}
