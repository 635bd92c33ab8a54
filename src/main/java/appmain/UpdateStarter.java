/*
 * Runs on the event thread: builds the update window from app properties, publishes it for the pin
 * callbacks, wires closing to cancel, shows it, then starts the update thread; failures exit with
 * the update-fail code.
 */
package appmain;

import java.util.Set;

import javax.swing.UIManager;

final class UpdateStarter implements Runnable
{
   final UpdateTask updateTask;
   final Set doneSignal;

   UpdateStarter(UpdateTask updateTask, Set doneSignal)
   {
      this.updateTask = updateTask;
      this.doneSignal = doneSignal;
   }

   @Override
   public void run()
   {
      try
      {
         UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
         final UpdateWindow win = new UpdateWindow(
               AppLauncher.getAppProperty("updateonstart.starting.msg"), true);
         AppLauncher.updateWindow = win;
         // The thread is made before the close handler so closing can interrupt it, and starts
         // only after the window is displayed.
         final Thread updateThread = new Thread(new UpdateRunner(this, win));
         win.setCloseHandler(new CancelHandler(this, updateThread));
         win.setTitle(AppLauncher.getAppProperty("updateonstart.title"));
         String windowIcon = AppLauncher.getAppProperty("updateonstart.icon");
         if (windowIcon != null)
         {
            win.setIconImage(ImageLoader.readResource("png", "/" + windowIcon));
         }
         win.display();
         updateThread.start();
      }
      catch (Exception e)
      {
         Logger.exception("Failed while starting update!", e);
         System.exit(ExitCode.updateFail.ordinal());
      }
   }
}
