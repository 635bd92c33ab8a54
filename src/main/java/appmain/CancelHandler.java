/*
 * Close handler for the update window: interrupts the update thread, allows it about a second to
 * clean up, then exits with the update-cancel code.
 */
package appmain;

class CancelHandler implements Runnable
{
   final Thread thread;

   final UpdateStarter starter;

   CancelHandler(UpdateStarter starter, Thread updateThread)
   {
      this.starter = starter;
      this.thread = updateThread;
   }

   @Override
   public void run()
   {
      Logger.info("=== Closing update jar window so we are either cancelling or there was an error.");
      thread.interrupt();
      // Give the thread a chance to clean up.
      ThreadUtil.sleep(1000);
      System.exit(ExitCode.updateCancel.ordinal());
   }
}
