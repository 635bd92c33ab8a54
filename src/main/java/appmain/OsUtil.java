/*
 * Reads the OS name, architecture and version from system properties once, when the class loads,
 * and offers platform checks and a short platform id. The Windows 10 checks call the registry on
 * every call and fall back to the system properties on failure.
 */
package appmain;

public class OsUtil {
  private static String arch = System.getProperty("os.arch").toLowerCase();
  private static String osName = System.getProperty("os.name").toLowerCase();
  private static String osVersion = System.getProperty("os.version");
  /**
   * Any OS name that isn't Windows or Mac counts as Linux, including other Unix systems.
   */
  private static boolean windows = osName.contains("win");
  private static boolean mac = osName.startsWith("mac os x") || osName.contains("macos");
  private static boolean linux = !windows && !mac;
  private static boolean java18 = System.getProperty("java.version").startsWith("1.8");
  private static boolean java17 = System.getProperty("java.version").startsWith("1.7");
  private static boolean java16 = System.getProperty("java.version").startsWith("1.6");
  private static boolean java15 = System.getProperty("java.version").startsWith("1.5");

  public static boolean isWindows() {
    return windows;
  }

  public static boolean isMac() {
    return mac;
  }

  public static boolean isWindowsXp() {
    // Matches versions starting with "5", e.g. "5.1"; it may call the registry through
    // getOsVersion.
    return isWindows() && getOsVersion().startsWith("5");
  }

  public static boolean is64Bit() {
    return arch.contains("64");
  }

  public static boolean isPpc() {
    return arch.equals("ppc");
  }

  /**
   * Example: the product name "Windows 10 Pro" gives "10.0". Other Windows versions, and every
   * other platform, return os.version unchanged.
   */
  public static String getOsVersion() {
    // Report "10.0" when the registry product name says Windows 10.
    String windowsProductName = getWindowsProductName();
    if (windowsProductName != null && windowsProductName.contains("Windows 10")) {
      return "10.0";
    }
    return osVersion;
  }

  /**
   * Returns the full registry name, e.g. "Windows 10 Pro", only for Windows 10.
   */
  public static String getOsName() {
    String windowsProductName = getWindowsProductName();
    if (windowsProductName != null && windowsProductName.contains("Windows 10")) {
      return windowsProductName;
    }
    return System.getProperty("os.name");
  }

  private static String getWindowsProductName() {
    if (!isWindows()) {
      return null;
    }

    try {
      // 0x80000002 is HKEY_LOCAL_MACHINE
      return WindowsRegistry.readValue(0x80000002,
          "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion", "ProductName");
    } catch (Exception e) {
      // A registry failure is logged, and null makes callers use the system properties.
      Logger.error("Failed to get windows product name", e);
    }
    return null;
  }

  /**
   * Example: a Linux arch of "amd64" contains "64", so it gives "linux64"; a Mac on "ppc" gives
   * "macppc".
   */
  public static String getPlatformId() {
    if (OsUtil.isMac()) {
      if (OsUtil.isPpc()) {
        return "macppc";
      }
      return "mac";
    } else if (OsUtil.isWindows()) {
      return "win";
    } else {
      if (OsUtil.is64Bit()) {
        return "linux64";
      } else {
        return "linux";
      }
    }
  }
}
