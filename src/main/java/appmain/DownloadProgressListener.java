/*
 * Shows version-download progress in the update window, as a number in the message and on the
 * progress bar.
 */
package appmain;

class DownloadProgressListener implements ProgressListener
{
   final UpdateWindow window;
   final RemoteUpdateCheck updateTask;

   DownloadProgressListener(RemoteUpdateCheck updateTask, UpdateWindow win)
   {
      this.updateTask = updateTask;
      this.window = win;
   }

   @Override
   public void onProgress(int percent)
   {
      // Only set the text while below 100 percent.
      if (percent < 100)
      {
         // The PERCENT token in the configured message becomes the number, so 42 reads as 42.
         window.setMessage(AppLauncher.getAppProperty("updateonstart.downloading.msg").replace(
               "PERCENT", String.valueOf(percent)));
      }
      window.setProgress(percent);
   }
}
