/*
 * Fetches properties from a URL and merges them into the launcher's shared properties, so later
 * lookups see them; a fail property is shown as an error instead.
 */
package appmain;

import java.io.InputStream;

final class RemoteArgsFetchTask implements UpdateTask
{
   final String url;

   RemoteArgsFetchTask(String url)
   {
      this.url = url;
   }

   @Override
   public boolean perform(UpdateWindow win)
   {
      try
      {
         InputStream propIn = NetworkUtil.openStream(url);
         try
         {
            AppLauncher.appProperties.load(propIn);
         }
         finally
         {
            propIn.close();
         }
         String err = AppLauncher.appProperties.getProperty("fail");
         if (err != null)
         {
            Logger.error("Request reported failure: " + err);
            // There was an error, so show it.
            win.showError(err, AppLauncher.getAppProperty("updateonstart.failed.button"));
            // On false the update window stays open with the error, and the waiting main thread is
            // not signalled.
            return false;
         }
         return true;
      }
      catch (Exception e)
      {
         Logger.exception("Failed while requesting args.", e);
         AppLauncher.onUpdateError(win, "requestProps");
         return false;
      }
   }
}
