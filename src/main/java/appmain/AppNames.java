package appmain;

/**
 * App keys: the prefix of the app properties, the log's name and the name the running instance is
 * found by.
 */
final class AppNames
{
   /**
    * Renaming one of these moves its log file and stops a running instance under the old name from
    * being found.
    */
   static final String defaultApp = "ScreenRecorder";

   /** A first argument naming the tray app starts it; its jars have "tray" in their names. */
   static final String trayApp = "ScreenRecorderTray";

   /** Name the browser callback server's port is stored under. */
   static final String browserCallbackName = "ScreenRecorderCallback";
}
