package appmain;

final class TopmostController implements WindowCallback
{
   @Override
   public void unpinTopmost()
   {
      // Unpin only if it exists.
      UpdateWindow win = AppLauncher.updateWindow;
      if (win != null)
      {
         win.setAlwaysOnTop(false);
      }
   }

   /**
    * updateWindow is null outside an update. Pinning needs a visible window, while unpinning does
    * not.
    */
   @Override
   public void pinTopmost()
   {
      // Pin only if it is visible.
      UpdateWindow win = AppLauncher.updateWindow;
      if (win != null && win.isVisible())
      {
         win.setAlwaysOnTop(true);
      }
   }
}
