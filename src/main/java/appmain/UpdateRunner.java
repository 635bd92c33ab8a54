/*
 * Runs the update task on its own thread; on success it closes the window on the event thread and
 * wakes the main thread.
 */
package appmain;

import java.awt.EventQueue;

class UpdateRunner implements Runnable
{
   final UpdateWindow window;
   final UpdateStarter starter;

   UpdateRunner(UpdateStarter starter, UpdateWindow window)
   {
      this.starter = starter;
      this.window = window;
   }

   @Override
   public void run()
   {
      try
      {
         Logger.info("=== starting update.");
         // The update returns false when it did not finish and the window stays open.
         if (!starter.updateTask.perform(window))
         {
            // On false the window stays open with its error and the main thread is not signalled.
            return;
         }
         Logger.info("=== update done so closing window.");
         // Close the dialog and also empty AppLauncher.updateWindow.
         EventQueue.invokeLater(new WindowCloseTask(this));
         Logger.info("=== notifying main thread they can continue.");
         synchronized (starter.doneSignal)
         {
            // The non-empty set tells the launcher the update finished even if it reaches its
            // check after this notify.
            starter.doneSignal.add(true);
            starter.doneSignal.notifyAll();
         }
      }
      catch (Exception e)
      {
         Logger.exception("Failed to update jars!", e);
         String errorMsg = AppLauncher.getAppProperty("updateonstart.error.msg")
               .replace("ERROR", String.valueOf(e.getMessage()));
         window.showError(errorMsg,
               AppLauncher.getAppProperty("updateonstart.error.button"));
      }
   }
}
