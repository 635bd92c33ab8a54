package appmain;

import java.util.Properties;

/**
 * Keeps the window callback where the product can get it.
 */
public class ListenerSetup
{
   private static WindowCallback windowCallback;

   static void init(Properties props, WindowCallback callback)
   {
      windowCallback = callback;
   }

   public static WindowCallback getWindowCallback()
   {
      // Null until init has run.
      return windowCallback;
   }
}
