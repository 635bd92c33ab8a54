package appmain;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

/**
 * A named lock shared by all processes on this machine: an OS lock on a file in the temp dir, held
 * until release or exit.
 */
final class RunLock
{
   final File file;
   private RandomAccessFile raf;
   private FileLock lock;

   RunLock(String name)
   {
      // The same name gives the same file in every process, which is what makes the lock shared.
      file = new File(System.getProperty("java.io.tmpdir"), name + ".lock");
   }

   /**
    * Takes the lock; false while another holder has it.
    */
   synchronized boolean acquire()
   {
      try
      {
         raf = new RandomAccessFile(file, "rw");
         // tryLock returns null, without waiting, while another process holds the lock.
         lock = raf.getChannel().tryLock();
      }
      catch (OverlappingFileLockException e)
      {
         // Held by another RunLock in this process.
         lock = null;
      }
      catch (IOException e)
      {
         Logger.error("Failed to lock: " + file, e);
         lock = null;
      }
      if (lock == null)
      {
         // Closes the file, so a failed attempt holds nothing.
         release();
         return false;
      }
      return true;
   }

   synchronized void release()
   {
      try
      {
         if (lock != null)
         {
            lock.release();
         }
         if (raf != null)
         {
            raf.close();
         }
      }
      catch (IOException e)
      {
         Logger.error("Failed to release lock: " + file, e);
      }
      // Cleared, so a second release does nothing.
      lock = null;
      raf = null;
   }
}
