package appmain;

import com.lorromex.app.AppCommandHandler;
import com.lorromex.app.MainClass;

import java.awt.EventQueue;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**
 * Launch entry point: chooses the app key, loads properties, resolves the partner, then either
 * hands this invocation to a running instance or loads the jars and starts the class named by
 * "<appKey>.startClass". Exit statuses are ExitCode ordinals, so reordering that enum changes the
 * process exit codes.
 */
public class AppLauncher
{
   public static boolean devMode;

   /**
    * Kept in java.io.tmpdir. Only its existence matters: once present, every later Windows start
    * forces IPv4.
    */
   private final static String SOM_BROKEN_IPV6_TEMP_FILE_NAME = "som_ipv6_no_work.tmp";
   private static String appKey;
   static Properties appProperties;
   private static String[] launchArgs;
   private static RunLock runLock;
   private static boolean ipv4Forced = false;
   private static Exception tlsSetupError = null;
   static UpdateWindow updateWindow;

   /**
    * Runs before main, so these system properties are set before launch opens any connection. A
    * TLS failure is only stored here because Logger is not initialised until launch knows the app
    * key.
    */
   static
   {
      // Workaround for IPV6 issues.
      if (OsUtil.isWindows() && hasIpv6Marker())
      {
         System.setProperty("java.net.preferIPv4Stack", "true");
         ipv4Forced = true;
      }
      // Make TLSv1.2 the default context.
      System.setProperty("https.protocols", "SSLv3,TLSv1,TLSv1.1,TLSv1.2");
      try
      {
         SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
         sslContext.init(null, null, null);
         SSLContext.setDefault(sslContext);
      }
      catch (Exception e)
      {
         tlsSetupError = e;
      }
   }

   public static void main(String[] args)
   {
      launch(args);
   }

   public static void launch(String[] args)
   {
      if (AppPaths.hasStartupCheck())
      {
         // Don't proceed with launching.
         if (StartupGuard.check())
         {
            return;
         }
      }
      // Splits at the first "exe" and keeps only the text after it, so the result is always a
      // single-element array. Any later args are dropped. A leading quote is removed, but a
      // trailing quote is left for the next step.
      if (OsUtil.isWindows() && args.length > 0 && args[0].contains("exe"))
      {
         // Strip off the path to the exe from the args.
         String argPart = args[0].split("exe", 2)[1].trim();
         if (argPart.startsWith("\""))
         {
            argPart = argPart.substring(1);
         }
         args = new String[]{argPart.trim()};
      }
      // Removes every quote, including the trailing one left by the exe stripping above.
      if (OsUtil.isWindows() && args.length > 0 && args[0].contains("://"))
      {
         // Remove any quotes from a URL arg.
         args[0] = args[0].replace("\"", "");
      }

      // Kept so loadInstalledJars and the IPv6 relaunch can read the first arg later.
      launchArgs = args;

      // Check if this is the tray app launching and use the proper key.
      appKey = AppNames.defaultApp;
      if (args.length > 0 && args[0].equalsIgnoreCase(AppNames.trayApp))
      {
         appKey = AppNames.trayApp;
      }
      // Logger.init takes the app key, so the key must be chosen before anything is logged.
      Logger.init(appKey);

      // Log the TLS setup error if there was one.
      if (tlsSetupError != null)
      {
         Logger.exception("WARNING - Failed to setup TLSv1.2 context.", tlsSetupError);
      }

      // Check if this instance of the som app needs the run lock and if it can't get the lock then go away.
      if (args.length > 0)
      {
         // appProperties is still null here, so the rl value can only come from the arg, never
         // from a som.*.app.param property.
         String lockId = getLaunchParam(args[0], LaunchParam.rl);
         if (lockId != null)
         {
            // When a run lock id is given we just quit if there is already
            // a launcher holding the lock for that id.
            String lockName = "screen_recorder_launcher_lock_" + lockId;
            // For example, rl=7 gives the lock name "screen_recorder_launcher_lock_7".
            runLock = new RunLock(lockName);
            if (!runLock.acquire())
            {
               Logger.info("Another process has run lock so going away (run lock: " + lockName + ")");
               System.exit(ExitCode.runLock.ordinal());
               return;
            }
         }
      }

      // Load the properties right off the bat so we have them where needed.
      appProperties = loadAppProperties();

      // Default the System proxyCheck property here and allow override for launching app with specific url.
      String proxyCheckUrl = getLaunchParam(args.length > 0 ? args[0] : "", LaunchParam.pc, getAppProperty("proxycheck.url"));
      // The pc value from a property or the arg wins over "<appKey>.proxycheck.url". When neither
      // is present, som.proxycheck.url is left unset.
      if (proxyCheckUrl != null)
      {
         System.setProperty("som.proxycheck.url", proxyCheckUrl);
      }

      // Register the callback that pins and unpins the update window.
      ListenerSetup.init(appProperties, new TopmostController());

      // If there was a URL provided for getting args then we need to do that now and add them
      // to the properties.  A URL whose host part starts with ScreenRecorder is not requested.
      if (args.length > 0)
      {
         // Both "://" and "?" are required, so an arg without a query is never fetched. Everything
         // after "://", query included, goes to fetchRemoteArgs. An empty host part is skipped.
         int protocolIndex = args[0].indexOf("://");
         int paramIndex = args[0].indexOf("?");
         if (protocolIndex != -1 && paramIndex != -1)
         {
            String leftOver = args[0].substring(protocolIndex + 3, paramIndex);
            if (leftOver.length() > 0 && !leftOver.startsWith("ScreenRecorder"))
            {
               try
               {
                  // The fetched keys are loaded into appProperties, so they can supply the partner
                  // info read below. Any failure exits with requestFail.
                  fetchRemoteArgs(args[0].substring(protocolIndex + 3));
               }
               catch (Throwable t)
               {
                  Logger.error("Failed request args.");
                  System.exit(ExitCode.requestFail.ordinal());
                  return;
               }
            }
         }
      }
      // Load any arguments into an arg property.
      if (args.length > 0)
      {
         appProperties.put("app.arg", args[0]);
      }
      // Stored as the array's toString form, for example "[a, b]".
      appProperties.put("app.args", Arrays.toString(args));
      // Get the partner info.
      PartnerInfo partnerInfo = new PartnerInfo(appProperties);
      // The arg is consulted only when the properties name no partner. It is saved back only when
      // it yields a partner.
      if (args.length > 0 && partnerInfo.getPartner() == null)
      {
         String partnerUrl = getLaunchParam(args[0], LaunchParam.jh);
         String partner = getLaunchParam(args[0], LaunchParam.p);
         partnerInfo = new PartnerInfo(partnerUrl, partner);
         if (partnerInfo.getPartner() != null)
         {
            // If the partner information was provided in the args then we save it to the properties.
            partnerInfo.save(appProperties);
         }
      }
      // Ensure we have current partner info.
      if (partnerInfo.getPartner() == null)
      {
         Logger.error("Failed to find partner info.");
         System.exit(ExitCode.partnerFail.ordinal());
         return;
      }
      // Make the current partner setting available to others.
      PartnerRegistry.setPartnerId(partnerInfo.getPartner());
      JarLocator.init(PartnerSource.create());
      // Ensure we're running with a valid partner.
      if (!partnerInfo.verify())
      {
         Logger.error("Failed to verify partner.");
         System.exit(ExitCode.partnerFail.ordinal());
         return;
      }
      Logger.info("Running with args: " + Arrays.toString(args));
      Logger.info("som.exe.path=\"" + System.getProperty("som.exe.path") + "\"");
      Logger.info("som.appdata.path=\"" + System.getProperty("som.appdata.path") + "\"");

      // If appropriate, use the command handler and launch param look for a running app
      // and command it with the event or params from this invocation.
      if (System.getProperty("som-force-launch") == null && AppCommandHandler.send(appKey, args))
      {
         // Reached when a running instance accepted this invocation. Setting the som-force-launch
         // system property skips the hand-off.
         System.exit(ExitCode.success.ordinal());
      }

      // Do the listener setup before starting the app.
      if (args.length > 0 && appKey.equals(AppNames.defaultApp))
      {
         // The browser callback server runs only for the default app, and only when al=true,
         // compared case-insensitively.
         if (getLaunchParam(args[0], LaunchParam.al, "false")
               .equalsIgnoreCase("true"))
         {
            Logger.info("Starting app listener for browser callback...");
            new BrowserCallbackServer(AppNames.browserCallbackName,
                  new BrowserRequestHandler());
         }
      }

      final MainClass mc = startApp(args);
      AppCommandHandler.start(appKey, mc);
   }

   /**
    * app.properties is loaded after the defaults, so its keys override theirs. Finding neither
    * resource, or any load error, prints the trace and exits with propertiesFail.
    */
   private static Properties loadAppProperties()
   {
      Properties props = new Properties();

      try
      {
         InputStream defIn = AppLauncher.class.getResourceAsStream("/app_default.properties");
         if (defIn != null)
         {
            props.load(defIn);
            defIn.close();
         }

         InputStream appIn = AppLauncher.class.getResourceAsStream("/app.properties");
         if (appIn != null)
         {
            props.load(appIn);
            appIn.close();
         }

         if (props.isEmpty())
         {
            throw new IllegalStateException("Failed to find any app properties!");
         }

      }
      catch (Exception e)
      {
         e.printStackTrace();
         System.exit(ExitCode.propertiesFail.ordinal());
      }

      return props;
   }

   /**
    * Every lookup is prefixed with the app key, e.g. "startClass" is read as
    * "<appKey>.startClass". Returns null when the key is absent. appKey must already be set.
    */
   static String getAppProperty(String key)
   {
      return appProperties.getProperty(appKey + "." + key);
   }

   /**
    * The class needs a public no-arg constructor and must implement MainClass. Any failure is
    * logged and rethrown unchecked.
    */
   private static MainClass createMainClass(String className)
   {
      try
      {
         return (MainClass) Class.forName(className).newInstance();
      }
      catch (Exception e)
      {
         Logger.exception("Failed to create new MainClass: " + className, e);
         throw new RuntimeException(e);
      }
   }

   /**
    * Proxy setup runs before loadJars, which may download. A login class must declare a static
    * login(Properties) method, which runs before the start class. Any Throwable exits with
    * unknownError.
    */
   private static MainClass startApp(String[] args)
   {
      try
      {
         loadProxySelector();
         ProxyConfigurator.initProxySearch();
         loadJars();

         String loginClass = getAppProperty("loginClass");
         if (loginClass != null)
         {
            try
            {
               Method method = Class.forName(loginClass).getDeclaredMethod("login",
                     Properties.class);
               method.invoke(null, appProperties);
            }
            catch (Exception e)
            {
               Logger.exception("Failed to run login with class: " + loginClass, e);
               throw new RuntimeException(e);
            }
         }

         MainClass mc = createMainClass(getAppProperty("startClass"));
         mc.start(args, appProperties);
         return mc;
      }
      catch (Throwable e)
      {
         Logger.exception("Failed to start " + appKey, e);
         System.exit(ExitCode.unknownError.ordinal());
         return null;
      }
   }

   /**
    * Returns the version to run. With the marker version the result is null. With no exe version
    * it is the user version, possibly null. When the user has none or compareVersions ranks the
    * exe version higher, the exe version's folder is copied into the jar dir and becomes current.
    * Otherwise the user version is kept.
    */
   static String ensureLatestVersion() throws IOException
   {
      String userVersion = null;
      try
      {
         userVersion = JarVersionManager.getCurrentVersion();
      }
      catch (Exception e)
      {
         Logger.info("No current version for user.");
      }
      if (userVersion != null && userVersion.equals(JarVersionManager.markerVersion))
      {
         // If the user's current version is the marker version then the exe version is not considered.
         return null;
      }

      String exeVersion = JarVersionManager.findVersion(new File(AppPaths.getInstallDir()));
      if (exeVersion == null)
      {
         return userVersion;
      }
      if (userVersion == null || JarVersionManager.compareVersions(exeVersion, userVersion) > 0)
      {
         Logger.info("Copying exe version: (user: " + userVersion + " exe: " + exeVersion + ")");
         File src = JarVersionManager.getVersionDir(new File(AppPaths.getInstallDir()), exeVersion);
         File destDir = JarVersionManager.getVersionDir(JarLocator.getInstance().getJarDir(), exeVersion);
         Files.walkFileTree(src.toPath(), new CopyTreeVisitor(destDir.toPath(), src.toPath()));

         JarVersionManager.setCurrentVersion(exeVersion);

         return exeVersion;
      }
      return userVersion;
   }

   /**
    * The set is the done flag shared with UpdateRunner, which adds to it only when the task
    * succeeds.
    */
   private static void waitForUpdate(UpdateTask updateTask) throws InterruptedException, InvocationTargetException
   {
      final Set condition = new HashSet();
      EventQueue.invokeAndWait(new UpdateStarter(updateTask, condition));
      // The invokeAndWait() call above can happen after the swing thread started and the update
      // already finished. So we first check that the update isn't already done and only
      // actually wait if needed. This makes the two situations not race over the wait/notify stuff.
      synchronized (condition)
      {
         if (condition.isEmpty())
         {
            Logger.info("=== Waiting for update thread to start...");
            // Waits without a timeout. If the task fails, nothing notifies, so this only ends when
            // the window's close handler exits the process.
            condition.wait();
            Logger.info("=== Waiting for update thread to done.");
         }
         else
         {
            Logger.info("=== Update thread already finished so no waiting");
         }
      }
   }

   private static void updateOnStart() throws InterruptedException, InvocationTargetException
   {
      String url = getAppProperty("version.check.url");
      if (url == null)
      {
         throw new RuntimeException("Can't updateonstart without a url to check version.");
      }

      waitForUpdate(new RemoteUpdateCheck(url));
   }

   /**
    * A relaunch is tried at most once per IPv6 problem. After the marker is written, the new
    * process forces IPv4 in the static block, so ipv4Forced stops a second relaunch. The run lock
    * is released first so the new process can take the same lock. With no launch args,
    * launchArgs[0] throws, and the catch falls through to the normal error.
    */
   static void onUpdateError(final UpdateWindow win, String step)
   {
      // The user may be having IPV6 issues unless IPV4 is already forced.
      if (NetworkUtil.hasIpv6Issue() && !ipv4Forced)
      {
         Logger.info("Found IPV6 issue!!!");
         try
         {
            // Attempt to disable future IPV6 for this user.
            Logger.info("Marking IPV6 issue found.");
            markIpv6Broken();
            if (runLock != null)
            {
               Logger.info("Releasing lock after IPV6 issue found.");
               runLock.release();
            }
            Logger.info("Relaunching after IPV6 issue found.");
            AppPaths.relaunch(launchArgs[0]);
            System.exit(ExitCode.restarting.ordinal());
            return;
         }
         catch (Throwable t)
         {
            // Log the problem and show the error as normal.
            Logger.exception("Failed to setup bad ipv6 and relaunch!", t);
         }
      }

      win.showError(
            getAppProperty("updateonstart.failed.msg") + " (error: " + step + ")", getAppProperty("updateonstart.failed.button"));
   }

   private static void loadJars() throws IOException, InterruptedException, InvocationTargetException
   {
      // If we are passed in our jar names from the client and they are in our install location
      // then we can use them before doing any updates etc.
      if (loadInstalledJars())
      {
         return;
      }
      // Find the current version, copying the exe's version if it's newer.
      String ver = ensureLatestVersion();
      String onDemandUpdate = getAppProperty("updateonstart");
      // If there is no version yet or updates on start are requested we need to download the jars.
      if (ver == null || onDemandUpdate != null && onDemandUpdate.equalsIgnoreCase("true"))
      {
         updateOnStart();
      }
      // When in dev mode the jars are not loaded here.
      if (devMode)
      {
         Logger.info("NOT LOADING JARS SINCE RUNNING IN DEV");
         return;
      }

      // Double-check that we have the latest once in case we updated.
      ver = ensureLatestVersion();
      if (ver == null)
      {
         throw new RuntimeException("No current version for app found!");
      }
      Logger.info("Loading version: " + ver);
      List<File> allJars = JarVersionManager.getJars(ver);

      // Remove the tray app jar(s) if this isn't tray mode and vice versa.
      Iterator<File> jarIt = allJars.iterator();
      while (jarIt.hasNext())
      {
         File f = jarIt.next();
         boolean isTrayApp = f.getName().toLowerCase().contains("tray");
         if (appKey.equals(AppNames.trayApp))
         {
            if (!isTrayApp)
            {
               jarIt.remove();
            }
         }
         else if (isTrayApp)
         {
            jarIt.remove();
         }
      }
      for (File jar : allJars)
      {
         try
         {
            Logger.info("Loading jar: " + jar);
            JarLoader.load(jar);
         }
         catch (Exception e)
         {
            throw new RuntimeException("Failed to load jar file: " + jar, e);
         }
      }
   }

   /**
    * Requires both jh and jl in the first arg. Returning true skips the versioned jars entirely.
    * For example, with jl "a.jar,b.jar" where only a.jar is installed, a.jar loads from the
    * install dir and b.jar is fetched from "<jh>/b.jar".
    */
   private static boolean loadInstalledJars() throws IOException, InterruptedException, InvocationTargetException
   {
      if (launchArgs == null || launchArgs.length == 0)
      {
         return false;
      }
      String arg = launchArgs[0];

      String url = getLaunchParam(arg, LaunchParam.jh);
      String jars = getLaunchParam(arg, LaunchParam.jl);
      if (url != null && jars != null)
      {
         // Check if the jars exists in the install location and use them if so.
         String[] jarNames = jars.split(",");
         List<String> notFound = new ArrayList(Arrays.asList(jarNames));
         Path installDir = new File(AppPaths.getInstallDir() + File.separator).toPath().toAbsolutePath().normalize();
         for (String jarName : jarNames)
         {
            File jar = new File(AppPaths.getInstallDir() + File.separator + jarName);
            // A name that leads out of the install dir is refused; it would lead out of the jar dir too.
            if (!jar.toPath().toAbsolutePath().normalize().startsWith(installDir))
            {
               throw new IOException("Jar name leads out of its folder: " + jarName);
            }
            if (jar.exists())
            {
               try
               {
                  Logger.info("Loading jar from the install dir: " + jar);
                  JarLoader.load(jar);
                  notFound.remove(jarName);
               }
               catch (Exception e)
               {
                  throw new RuntimeException("Failed to load jar file: " + jar, e);
               }
            }
         }

         jarNames = notFound.toArray(new String[]{});
         // Runs even when every jar was found, with an empty list, which still shows the update
         // window.
         downloadJars(url, jarNames);
         for (String jarName : jarNames)
         {
            File jar = JarLocator.getInstance().getJarFile(jarName, "");
            try
            {
               Logger.info("Loading jar: " + jar);
               JarLoader.load(jar);
            }
            catch (Exception e)
            {
               throw new RuntimeException("Failed to load jar file: " + jar, e);
            }
         }
         // Records the full jl list, including jars loaded from the install dir.
         JarVersionManager.recordJars(jars);
         return true;
      }
      return false;
   }

   private static String getLaunchParam(String arg, LaunchParam param)
   {
      return getLaunchParam(arg, param, null);
   }

   private static String getLaunchParam(String arg, LaunchParam param, String defParamValue)
   {
      // Inspect the app properties using key: som.*.app.param.{param enum name}.
      if (appProperties != null)
      {
         String systemParamValue = appProperties.getProperty("som.*.app.param." + param.name());
         if (systemParamValue != null)
         {
            if (param == LaunchParam.jh && !systemParamValue.startsWith("http"))
            {
               systemParamValue = "http://" + systemParamValue;
            }
            return systemParamValue;
         }
      }

      int index = arg.indexOf(param + "=");
      if (index == -1)
      {
         return defParamValue;
      }
      int valueStart = index + (param + "=").length();
      index = arg.indexOf("&", valueStart);
      String value;
      if (index > 0)
      {
         value = arg.substring(valueStart, index);
      }
      else
      {
         value = arg.substring(valueStart);
      }
      value = UrlUtil.urlDecode(value);

      if (param == LaunchParam.jh && !value.startsWith("http"))
      {
         value = "http://" + value;
      }

      return value;
   }

   private static void downloadJars(String url, String... jarNames) throws InterruptedException, InvocationTargetException
   {
      waitForUpdate(new JarDownloadTask(jarNames, url));
   }


   private static void loadProxySelector()
   {
      File jar = new File(AppPaths.getInstallDir() + File.separator + "proxy-selector.jar");
      if (!jar.exists())
      {
         return;
      }
      try
      {
         Logger.info("Loading proxy selector jar: " + jar);
         JarLoader.load(jar);
      }
      catch (Exception e)
      {
         Logger.exception("Failed to load proxy selector jar.", e);
      }

   }

   private static void fetchRemoteArgs(String url) throws InterruptedException, InvocationTargetException
   {
      // A leading s/ stands for https, anything else without a scheme gets http.
      if (url.startsWith("s/"))
      {
         url = "https://" + url.substring(2);
      }
      else if (!url.startsWith("http"))
      {
         url = "http://" + url;
      }
      // The task loads the response into appProperties and shows any error in the update window.
      waitForUpdate(new RemoteArgsFetchTask(url));

   }

   private static File getIpv6MarkerFile()
   {
      return new File(System.getProperty("java.io.tmpdir") + File.separator + SOM_BROKEN_IPV6_TEMP_FILE_NAME);
   }

   private static void markIpv6Broken() throws IOException
   {
      File file = getIpv6MarkerFile();
      Logger.info("Marking bad IPV6 by touching file: " + file.getPath());
      // The byte written is never read. hasIpv6Marker checks only that the file exists.
      FileOutputStream out = new FileOutputStream(file);
      out.write(1);
      out.close();
   }

   private static boolean hasIpv6Marker()
   {
      return getIpv6MarkerFile().exists();
   }

}
