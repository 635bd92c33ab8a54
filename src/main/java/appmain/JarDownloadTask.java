/*
 * Downloads each named jar from the base URL into the jar directory with one combined progress; a
 * failure goes to the launcher's update-error path and yields false.
 */
package appmain;

final class JarDownloadTask implements UpdateTask
{
   final String[] jarNames;
   final String baseUrl;

   JarDownloadTask(String[] jarNames, String baseUrl)
   {
      this.jarNames = jarNames;
      this.baseUrl = baseUrl;
   }

   @Override
   public boolean perform(UpdateWindow win)
   {
      // The total is the percent total so 100 for each jar.
      int total = jarNames.length * 100;
      // Offset counts finished jars times 100: with three jars, half of the second gives
      // (100+50)*100/300 = 50.
      int offset = 0;
      try
      {
         for (String jarName : jarNames)
         {
            JarVersionManager.downloadJar(
                  baseUrl + "/" + jarName,
                  JarLocator.getInstance().getJarDir(),
                  new JarDownloadProgress(this, offset, total, win));
            offset += 100;

         }
      }
      catch (Exception e)
      {
         Logger.exception("Failed while downloading jars.", e);
         AppLauncher.onUpdateError(win, "updatejars");
         return false;
      }
      return true;
   }
}
