package appmain;

import java.io.File;
import java.io.FileOutputStream;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

/**
 * The app's log: the console until init, then also one file per app key.
 */
public class Logger
{
   private static final java.util.logging.Logger log = java.util.logging.Logger.getLogger("appmain");

   /**
    * Every launch with the app key appends to the one file, record by record.
    */
   public static void init(String appKey)
   {
      try
      {
         // Opened in append mode, so every launch with this app key adds to the same file.
         StreamHandler file = new StreamHandler(new FileOutputStream(new File(AppPaths.getAppDataPathOrTemp(), appKey + ".log"), true), new LogFormatter())
         {
            @Override
            public synchronized void publish(LogRecord record)
            {
               super.publish(record);
               // Flushed per record, so the file holds everything up to a crash.
               flush();
            }
         };
         file.setLevel(Level.ALL);
         log.addHandler(file);
         log.setLevel(Level.ALL);
      }
      catch (Exception e)
      {
         // On failure, logging carries on to the console only.
         error("Failed to open the log file for " + appKey, e);
      }
      // Uncaught exceptions on any thread reach this log.
      Thread.setDefaultUncaughtExceptionHandler(new LoggingExceptionHandler());
   }

   public static void info(Object msg)
   {
      log.info(String.valueOf(msg));
   }

   public static void warn(Object msg)
   {
      log.warning(String.valueOf(msg));
   }

   public static void debug(Object msg)
   {
      // Before init the level is the default INFO, so debug records are dropped; after it they
      // reach the file.
      log.fine(String.valueOf(msg));
   }

   /**
    * Logs a message, or a Throwable with its stack trace.
    */
   public static void error(Object msg)
   {
      log.log(Level.SEVERE, String.valueOf(msg), msg instanceof Throwable ? (Throwable) msg : null);
   }

   public static void error(String msg, Throwable t)
   {
      log.log(Level.SEVERE, msg, t);
   }

   public static void exception(String msg, Throwable t)
   {
      error(msg, t);
   }
}
