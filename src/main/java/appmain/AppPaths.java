/*
 * Works out where the app is installed, where its data lives and how to start it again, all from
 * system properties set by the launching wrapper. Paths in those properties encode spaces as the
 * marker "-!SPACE!-", which is turned back into spaces before use. The install directory and the
 * launch command both come from som.exe.path, so getExePath throws IllegalStateException while
 * that property is unset.
 */
package appmain;

import java.io.File;
import java.io.IOException;

public class AppPaths {
  public static String getInstallDir() {
    return getInstallDirOrDefault(null);
  }

  /**
   * The install directory is the executable's parent with a trailing separator, e.g.
   * "C:\App\app.exe" gives "C:\App\"; if that directory doesn't exist, the caller's fallback,
   * which may be null, is returned.
   */
  public static String getInstallDirOrDefault(String whenNoInstallDir) {
    File exe = getExePath();
    String installDir = exe.getParent();
    if (!installDir.endsWith(File.separator)) {
      installDir += File.separator;
    }
    if (!new File(installDir).exists()) {
      installDir = whenNoInstallDir;
    }
    return installDir;
  }

  public static String getAppDataPath() {
    String appDataDir = System.getProperty("som.appdata.path");
    // A missing property and the literal value "error", in any case, both mean there is no
    // app-data path.
    if (appDataDir == null || appDataDir.equalsIgnoreCase("error")) {
      return null;
    }
    // Convert to spaces.
    if (appDataDir != null) {
      appDataDir = appDataDir.replace("-!SPACE!-", " ");
    }
    if (!new File(appDataDir).exists()) {
      // Treat a missing directory as no app data.
      return null;
    }
    return appDataDir;
  }

  /**
   * The app data path, or the temp dir where there is none.
   */
  static String getAppDataPathOrTemp() {
    String appDataDir = getAppDataPath();
    return appDataDir != null ? appDataDir : System.getProperty("java.io.tmpdir");
  }

  /**
   * Set by the wrapper when it wants the launch checked first (see StartupGuard).
   */
  static boolean hasStartupCheck() {
    return System.getProperty("som.startup.check") != null;
  }

  public static boolean isMacLauncher() {
    return System.getProperty("som.mac.launcher") != null;
  }

  /**
   * args is appended as is, so callers quote it themselves, as relaunch does. On Mac, "open -n"
   * starts a new instance of the bundle named by som.mac.app. On Windows and Mac the command runs
   * in the executable's directory; any other platform throws.
   */
  public static LaunchCommand createLaunchCommand(String args) throws IOException {
    File exe = getExePath();
    String launchCommand;
    if (OsUtil.isWindows()) {
      launchCommand = LaunchCommand.quote(exe.getPath()) + " " + args;
      return new LaunchCommand(launchCommand, new File(exe.getParent()), false);
    } else if (OsUtil.isMac()) {
      String appPath = System.getProperty("som.mac.app");
      launchCommand = "open -n -a " + LaunchCommand.quote(appPath) + " --args " + args;
      return new LaunchCommand(launchCommand, new File(exe.getParent()), false);
    } else {
      throw new IllegalStateException("No way to launch app for platform: " + OsUtil.getPlatformId());
    }
  }

  /**
   * Starts the app again with the given launch argument.
   */
  static void relaunch(String arg) throws IOException {
    // Quoting keeps an argument with spaces as a single argument.
    createLaunchCommand(LaunchCommand.quote(arg)).execute();
  }

  public static File getExePath() {
    String exePath = System.getProperty("som.exe.path");
    if (exePath == null) {
      throw new IllegalStateException("No som.exe.path set in system properties!");
    }
    exePath = exePath.replace("-!SPACE!-", " ");
    return new File(exePath);
  }
}
