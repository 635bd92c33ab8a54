package appmain;

class JarDownloadProgress implements ProgressListener
{
   int lastPercent;
   final int offset;
   final int total;
   final UpdateWindow window;
   final JarDownloadTask parent;

   JarDownloadProgress(JarDownloadTask parent, int offset, int total, UpdateWindow win)
   {
      this.parent = parent;
      this.offset = offset;
      this.total = total;
      this.window = win;
      lastPercent = -1;
   }

   @Override
   public void onProgress(int jarPercent)
   {
      // Make the received jar percent into an overall percent total.
      int percent = (offset + jarPercent) * 100 / total;
      // Skip the update when the overall percent hasn't changed.
      if (lastPercent == percent)
      {
         return;
      }
      lastPercent = percent;

      // Only set the text while below 100 percent.
      if (percent < 100)
      {
         window.setMessage(AppLauncher.getAppProperty("updateonstart.downloading.msg").replace("PERCENT", String.valueOf(percent)));
      }
      window.setProgress(percent);
   }
}
