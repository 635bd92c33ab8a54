/*
 * Checks a URL for a newer jar version and, when one is found, downloads it with progress in the
 * update window and marks it current; a failed check falls back to the local version.
 */
package appmain;

import java.io.IOException;

final class RemoteUpdateCheck implements UpdateTask
{
   final String url;

   RemoteUpdateCheck(String url)
   {
      this.url = url;
   }

   @Override
   public boolean perform(final UpdateWindow win) throws IOException, InterruptedException
   {
      Logger.info("Checking for new jars from url: " + url);
      RemoteVersion newVersion = null;
      try
      {
         newVersion = JarVersionManager.checkForNewVersion(url);
      }
      catch (Exception e)
      {
         // If we can't check for a new version we go on with the current one.
         Logger.exception("Failed to check for new version.", e);
      }

      // With no remote version, the launcher's current version, copied from the install dir if
      // newer, must exist or the update reports a noversion error.
      if (newVersion == null)
      {
         String currentVersion = null;
         try
         {
            currentVersion = AppLauncher.ensureLatestVersion();
         }
         catch (Exception e)
         {
            Logger.exception("Failed to get curent version.", e);
         }
         if (currentVersion == null)
         {
            AppLauncher.onUpdateError(win, "noversion");
            return false;
         }
      }

      if (newVersion != null)
      {
         // Download the jars.
         JarVersionManager.downloadVersion(newVersion,
               new DownloadProgressListener(this, win));
         // Mark the new version as current.
         JarVersionManager.setCurrentVersion(newVersion.getVersion());
      }
      return true;
   }
}
