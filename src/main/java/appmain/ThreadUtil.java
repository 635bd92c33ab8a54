package appmain;

final class ThreadUtil
{
   /**
    * Sleeps, keeping the interrupt for the caller to see instead of throwing.
    */
   static void sleep(long millis)
   {
      try
      {
         Thread.sleep(millis);
      }
      catch (InterruptedException e)
      {
         Thread.currentThread().interrupt();
      }
   }

   /**
    * When interrupted it returns while the thread may still run, keeping the interrupt set.
    */
   static void join(Thread thread, String name)
   {
      try
      {
         thread.join();
      }
      catch (InterruptedException e)
      {
         Logger.info("Interrupted while waiting for " + name + " to end.");
         Thread.currentThread().interrupt();
      }
   }
}
