package appmain;

import java.io.File;

/**
 * The check a start-up entry asks for before launching.
 */
final class StartupGuard
{
   /**
    * True, which stops the launch, when the exe that the wrapper names is gone: the start-up entry
    * outlived its install.
    */
   static boolean check()
   {
      File exe = AppPaths.getExePath();
      if (!exe.exists())
      {
         Logger.info("Not launching: the exe is gone (" + exe + ")");
         // True means stop, so callers launch only on false.
         return true;
      }
      return false;
   }
}
