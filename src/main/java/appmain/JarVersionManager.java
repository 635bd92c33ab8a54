package appmain;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

/**
 * The product's versions: the user's current one, kept with the partner's jar dir, the version
 * folders there and in the install dir, and the downloads of new ones.
 *
 * The update server's version file is a properties file naming the version and its jars
 * ("version=1.2", "jars=a.jar,b.jar"); the jars of version V are at V/name beside it.
 */
final class JarVersionManager
{
   /** No real version: a user whose current version it is ignores the install dir's version. */
   static final String markerVersion = "0";

   private static final String CURRENT_VERSION_FILE = "current.version";
   private static final String JAR_LIST_FILE = "jars.list";

   /**
    * The user's current version, or null when there is none yet.
    */
   static String getCurrentVersion() throws IOException
   {
      File file = new File(JarLocator.getInstance().getJarDir(), CURRENT_VERSION_FILE);
      // Trimmed, so a trailing newline in the file doesn't take part in version comparisons.
      return file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8").trim() : null;
   }

   static void setCurrentVersion(String version) throws IOException
   {
      write(CURRENT_VERSION_FILE, version);
   }

   /**
    * Keeps the jar list that the launch named.
    */
   static void recordJars(String jars)
   {
      try
      {
         write(JAR_LIST_FILE, jars);
      }
      catch (IOException e)
      {
         Logger.error("Failed to record jars: " + jars, e);
      }
   }

   private static void write(String name, String value) throws IOException
   {
      // Makes the jar dir first; the whole file is replaced, as UTF-8 with no newline.
      Files.write(new File(JarLocator.getInstance().getJarDir(), name).toPath(), value.getBytes("UTF-8"));
   }

   /**
    * The highest version folder in dir, or null when it has none.
    */
   static String findVersion(File dir)
   {
      String highest = null;
      File[] files = dir.listFiles();
      if (files != null)
      {
         for (File f : files)
         {
            // Only dotted numbers count, so compareVersions never meets other names; "1.10" beats
            // "1.9".
            if (f.isDirectory() && f.getName().matches("\\d+(\\.\\d+)*")
                  && (highest == null || compareVersions(f.getName(), highest) > 0))
            {
               highest = f.getName();
            }
         }
      }
      return highest;
   }

   /**
    * Compares dotted numbers part by part; a missing part counts as 0.
    */
   static int compareVersions(String a, String b)
   {
      // Every part must be a decimal number, or parseInt throws; e.g. "1.2" equals "1.2.0", and
      // "1.10" is above "1.9".
      String[] as = a.split("\\.");
      String[] bs = b.split("\\.");
      for (int i = 0; i < Math.max(as.length, bs.length); i++)
      {
         int x = i < as.length ? Integer.parseInt(as[i]) : 0;
         int y = i < bs.length ? Integer.parseInt(bs[i]) : 0;
         if (x != y)
         {
            return x < y ? -1 : 1;
         }
      }
      return 0;
   }

   static File getVersionDir(File base, String version)
   {
      return new File(base, version);
   }

   /**
    * The jar files of the version in the jar dir, by name.
    */
   static List<File> getJars(String version)
   {
      List<File> jars = new ArrayList<File>();
      // A missing version folder gives an empty list.
      File[] files = getVersionDir(JarLocator.getInstance().getJarDir(), version).listFiles();
      if (files != null)
      {
         // Sorted because listFiles has no set order; the jar order is then the same on every run.
         Arrays.sort(files);
         for (File f : files)
         {
            // Matches ".JAR" as well.
            if (f.getName().toLowerCase().endsWith(".jar"))
            {
               jars.add(f);
            }
         }
      }
      return jars;
   }

   /**
    * Reads the version file at url: the version it names when that is above the current one, else
    * null.
    */
   static RemoteVersion checkForNewVersion(String url) throws IOException
   {
      Properties file = new Properties();
      InputStream in = NetworkUtil.openStream(url);
      try
      {
         file.load(in);
      }
      finally
      {
         in.close();
      }
      String version = file.getProperty("version");
      if (version == null)
      {
         throw new IOException("No version in " + url);
      }
      String current = getCurrentVersion();
      Logger.info("Version at " + url + ": " + version + " (current: " + current + ")");
      // With no current version yet, any server version counts as new.
      if (current != null && compareVersions(version, current) <= 0)
      {
         return null;
      }
      String base = url.substring(0, url.lastIndexOf('/') + 1) + version + "/";
      List<String> jarUrls = new ArrayList<String>();
      for (String jar : file.getProperty("jars", "").split(","))
      {
         // Blank entries, such as after a trailing comma, are skipped.
         if (jar.trim().length() > 0)
         {
            jarUrls.add(base + jar.trim());
         }
      }
      return new RemoteVersion(version, jarUrls);
   }

   /**
    * Downloads all the version's jars into its folder of the jar dir, with progress over all of
    * them.
    */
   static void downloadVersion(RemoteVersion version, final ProgressListener listener) throws IOException
   {
      File dir = getVersionDir(JarLocator.getInstance().getJarDir(), version.getVersion());
      // With no jars the loop never runs, so nothing is divided by zero and no progress is
      // reported.
      final int count = version.jarUrls.size();
      for (int i = 0; i < count; i++)
      {
         final int done = i;
         downloadJar(version.jarUrls.get(i), dir, new ProgressListener()
         {
            public void onProgress(int progress)
            {
               // Overall percent: with 3 jars, the second at 50% gives (100 + 50) / 3 = 50.
               listener.onProgress((done * 100 + progress) / count);
            }
         });
      }
   }

   /**
    * Downloads one jar into dir under its URL's last name, with progress for that jar.
    */
   static void downloadJar(String url, File dir, ProgressListener listener) throws IOException
   {
      Files.createDirectories(dir.toPath());
      // Named by the text after the URL's last '/'; an existing file of that name is overwritten.
      File jar = new File(dir, url.substring(url.lastIndexOf('/') + 1));
      Logger.info("Downloading " + url + " to " + jar);
      InputStream in = NetworkUtil.openConnection(url);
      try
      {
         // NetworkUtil's stream reports the content length here, or -1 when it is unknown.
         int length = in.available();
         OutputStream out = new FileOutputStream(jar);
         try
         {
            byte[] buf = new byte[8192];
            long total = 0;
            int lastPercent = -1;
            int read;
            while ((read = in.read(buf)) != -1)
            {
               out.write(buf, 0, read);
               total += read;
               // Capped at 99, so 100 is only sent once the file is closed; an unknown length
               // reports 0 until then.
               int percent = length > 0 ? (int) Math.min(99, total * 100 / length) : 0;
               // Only changes are reported, not every buffer.
               if (percent != lastPercent)
               {
                  listener.onProgress(percent);
                  lastPercent = percent;
               }
            }
         }
         finally
         {
            out.close();
         }
      }
      finally
      {
         in.close();
      }
      listener.onProgress(100);
   }
}
