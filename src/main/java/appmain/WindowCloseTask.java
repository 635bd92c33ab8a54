/*
 * Closes the update window and clears the launcher's reference so pin callbacks ignore it.
 */
package appmain;

class WindowCloseTask implements Runnable
{
   final UpdateRunner runner;

   WindowCloseTask(UpdateRunner runner)
   {
      this.runner = runner;
   }

   @Override
   public void run()
   {
      runner.window.close();
      AppLauncher.updateWindow = null;
   }
}
