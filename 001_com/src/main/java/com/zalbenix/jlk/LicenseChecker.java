package com.zalbenix.jlk;

/**
 * Checks the licence key of a product. A missing, malformed or expired key is refused, and the
 * exit task then runs.
 */
public class LicenseChecker
{
  private static String productName;
  private static String productTitle;
  private static LicenseTask exitTask;
  private static String[] arguments;
  private static int licenseMode;
  private static boolean verbose;
  private static boolean interactive;
  private static LicenseKey2 license = new LicenseKey2();

  public static void setProductName(String name)
  {
    productName = name;
  }

  public static void setProductTitle(String title)
  {
    productTitle = title;
  }

  public static void setExitTask(LicenseTask task)
  {
    exitTask = task;
  }

  public static void setArguments(String[] args)
  {
    arguments = args;
  }

  public static void setLicenseMode(int mode)
  {
    licenseMode = mode;
  }

  public static void setVerbose(boolean on)
  {
    verbose = on;
  }

  public static void setInteractive(boolean on)
  {
    interactive = on;
  }

  /**
   * The licence of the last accepted key; an empty licence while none was accepted.
   */
  public static LicenseKey2 getLicense()
  {
    return license;
  }

  /**
   * Returns the licence of the key, or runs the exit task and returns null when the key is
   * refused.
   */
  public static LicenseKey2 checkLicense(String key, String product)
  {
    String reason;
    if (key == null)
      reason = "no license key";
    else
    {
      LicenseKey2 parsed = new LicenseKey2();
      try
      {
        parsed.parseKey(key);
        if (parsed.getModuleLevel(0) == 0)
          reason = "no license for " + product;
        else if (parsed.getExpiryDate(0).isExpired())
          reason = "license expired on " + parsed.getExpiryDate(0);
        else
        {
          license = parsed;
          return parsed;
        }
      }
      catch (NumberFormatException ex)
      {
        reason = "invalid license key: " + ex.getMessage();
      }
    }
    license = new LicenseKey2();
    if (verbose)
      System.err.println((productTitle != null ? productTitle : product) + ": " + reason);
    if (exitTask != null)
      exitTask.execute();
    return null;
  }
}
