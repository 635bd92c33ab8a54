/*
 * Finds supported browsers and opens URLs, trying a chosen browser first and falling back to the
 * system default. On Windows the installed browsers come from the registry as open commands; on
 * Mac, from osascript, as application names for "open -a". Either set is cached in browserPaths by
 * BrowserType, which the shown code fills only while it is null. openUrlInBrowser tries the chosen
 * browser, then rundll32 on XP, then java.awt.Desktop through reflection. If Desktop fails, it
 * tries Apple's FileManager, rundll32, or the first Linux browser that `which` finds.
 */
package appmain;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BrowserLauncher {
  /**
   * Checked in this order on Linux; only the first one that `which` finds is started.
   */
  static final String[] LINUX_BROWSERS = {"google-chrome", "firefox", "opera", "konqueror", "epiphany", "seamonkey", "galeon", "kazehakase", "mozilla"};
  /**
   * Raw map from BrowserType to a Windows command string or a Mac application name; null until the
   * first lookup.
   */
  static Map browserPaths;
  /**
   * Browser used by openUrl; DEFAULT skips the specific-browser attempt.
   */
  static BrowserType preferredBrowser = BrowserType.DEFAULT;

  /**
   * Get a list of the browsers on the client machine that we currently support.
   * On windows machines this reads the registry.
   * @throws IllegalAccessException
   * @throws InvocationTargetException
   */
  public static List getBrowsers() throws IOException, IllegalAccessException, InvocationTargetException {
    // On other platforms this returns null and leaves the cache unfilled.
    if (OsUtil.isWindows()) {
      return getWindowsBrowsers();
    } else if (OsUtil.isMac()) {
      return getMacBrowsers();
    } else {
      return null;
    }
  }

  private static List getMacBrowsers() throws IOException {
    if (browserPaths == null) {
      browserPaths = new HashMap();
      registerBrowser("Safari", BrowserType.SAFARI);
      registerBrowser("Firefox", BrowserType.FIREFOX);
      registerBrowser("Google Chrome", BrowserType.CHROME);
    }
    return new ArrayList(browserPaths.keySet());
  }

  private static void registerBrowser(String name, BrowserType type) throws IOException {
    // A browser is kept only when osascript gives an id for it.
    if (findMacAppId(name) != null) {
      browserPaths.put(type, name);
    }
  }

  /**
   * Only the first line of standard output is read. No output, a blank line, or a line containing
   * "error" all mean the app isn't installed.
   */
  private static String findMacAppId(String name) throws IOException {
    String[] cmds = new String[] {
      "osascript", "-e", "id of application \"" + name + "\""
    };
    Process process = Runtime.getRuntime().exec(cmds);
    InputStream inputStream = process.getInputStream();
    BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
    String line;
    try {
      line = reader.readLine();
    } finally {
      // Destroying the process also closes its other streams.
      reader.close();
      process.destroy();
    }
    if (line == null) {
      return null;
    }
    line = line.trim();
    if (line.length() == 0 || (line.contains("error"))) {
      return null;
    }
    return line;
  }

  private static List getWindowsBrowsers() throws IllegalAccessException, InvocationTargetException {
    if (browserPaths == null) {
      String key = "SOFTWARE\\Clients\\StartMenuInternet";
      // 0x80000002 is HKEY_LOCAL_MACHINE
      List children = WindowsRegistry.listSubKeys(0x80000002, key);
      System.out.println("Found browsers subkeys in StartMenuInternet: " + children);
      browserPaths = new HashMap();
      for (Iterator iter = children.iterator(); iter.hasNext();) {
        String child = (String) iter.next();
        // Reads the default (empty-named) value of each browser's shell\open\command key.
        String path = WindowsRegistry.readValue(0x80000002, key + "\\" + child + "\\shell\\open\\command", "");
        // Subkeys match by case-insensitive prefix, e.g. "FIREFOX.EXE" maps to FIREFOX; if two
        // subkeys match the same type, the later one replaces the earlier.
        if (child.toLowerCase().startsWith("firefox")) {
          browserPaths.put(BrowserType.FIREFOX, path);
        } else if (child.toLowerCase().startsWith("google")) {
          browserPaths.put(BrowserType.CHROME, path);
        } else if (child.toLowerCase().startsWith("iexplore")) {
          browserPaths.put(BrowserType.IE, path);
        } else {
          Logger.info("Ignoring browser that isn't what we want: " + child);
        }
      }
    }
    return new ArrayList(browserPaths.keySet());
  }

  public static boolean openUrl(String url) {
    return openUrlInBrowser(preferredBrowser, url);
  }

  public static boolean openUrlInBrowser(BrowserType browser, String url) {
    Logger.info("openUrl: " + browser + " url: " + url);
    boolean success = false;
    // An exception or a false result here falls through to the default-browser routes.
    if (browser != BrowserType.DEFAULT) {
      try {
        if (OsUtil.isWindows()) {
          success = openWithPath(browser, url);
        } else if (OsUtil.isMac()) {
          success = openWithAppId(browser, url);
        }
      } catch (Exception e) {
        Logger.error(e);
      }
      if (success) {
        return success;
      } else {
        Logger.info("Failed to open using browser so using the default one.");
      }
    }
    // On XP, rundll32 counts as success once the process starts, and Desktop is not tried.
    if (OsUtil.isWindowsXp()) {
      try {
        Logger.info("Using rundll32 to launch since we're on XP.");
        Runtime.getRuntime().exec("rundll32 url.dll, FileProtocolHandler " + url);
        return true;
      } catch (Exception e) {
        Logger.error(e);
      }
    }

    try {
      Class<?> d = Class.forName("java.awt.Desktop");
      // Reflection lets this class load where Desktop is absent; a failed or unsupported browse
      // throws and leads to the fallbacks.
      d.getDeclaredMethod("browse", new Class<?>[]{URI.class}).invoke(d.getDeclaredMethod("getDesktop").invoke(null), URI.create(url));
      //above code mimics: java.awt.Desktop.getDesktop().browse(uri)
      success = true;
    } catch (Exception e) {
      try {
        if (OsUtil.isMac()) {
          Class<?> fileMgr = Class.forName("com.apple.eio.FileManager");
          fileMgr.getDeclaredMethod("openURL", new Class<?>[]{String.class}).invoke(null, url);
        } else if (OsUtil.isWindows()) {
          Runtime.getRuntime().exec("rundll32 url.dll, FileProtocolHandler " + url);
        } else {
          //assume Linux or Unix
          boolean found = false;
          // Once found is true, the remaining names are skipped, so at most one browser is
          // started.
          for (String linuxBrowser : LINUX_BROWSERS) {
            if (!found) {
              Process which = Runtime.getRuntime().exec(new String[]{"which", linuxBrowser});
              found = which.waitFor() == 0;
              which.getInputStream().close();
              which.getErrorStream().close();
              which.getOutputStream().close();
              if (found) {
                Runtime.getRuntime().exec(new String[]{linuxBrowser, url});
              }
            }
          }
          if (!found) {
            // The exception names the candidates so that the logged error shows what was tried,
            // and the method then returns false.
            throw new Exception(Arrays.toString(LINUX_BROWSERS));
          }
        }
      } catch (Exception e1) {
        Logger.error(e1);
        return false;
      }
      // Success here means a launch call returned without an exception, not that a page was shown.
      success = true;
    }
    return success;
  }

  private static boolean openWithPath(BrowserType browser, String url) throws IOException, IllegalAccessException, InvocationTargetException {
    String path = getBrowserPath(browser);
    if (path == null) {
      return false;
    }
    Logger.info("Using open with path: " + path);
    // The stored registry command may quote the program and add arguments; only the program is run.
    int exeEnd = path.toLowerCase().indexOf(".exe");
    if (exeEnd != -1) {
      path = path.substring(path.startsWith("\"") ? 1 : 0, exeEnd + 4);
    }
    String[] cmds = new String[] {path, url};
    Runtime.getRuntime().exec(cmds);
    return true;
  }

  private static boolean openWithAppId(BrowserType browser, String url) throws IOException, IllegalAccessException, InvocationTargetException {
    String id = getBrowserPath(browser);
    if (id == null) {
      return false;
    }
    Logger.info("Using open with id: " + id);
    // id is an application name such as "Google Chrome", as stored by registerBrowser.
    String[] cmds = new String[] {"open", "-a", id, url};
    Runtime.getRuntime().exec(cmds);
    return true;
  }

  private static String getBrowserPath(BrowserType browser) throws IOException, IllegalAccessException, InvocationTargetException {
    // Make sure we've tried getting the list of browsers already.
    if (browserPaths == null) {
      // Fills the cache on first use, so openWithPath and openWithAppId work without an earlier
      // getBrowsers call.
      getBrowsers();
    }
    return (String) browserPaths.get(browser);
  }
}
