package appmain;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Named settings kept in a file under the app data path (or the temp dir), so that another
 * process can read what this one saved.
 */
final class SettingsStore
{
   final File file;
   final Properties values = new Properties();

   private SettingsStore(File file)
   {
      this.file = file;
      // With no file yet, the store starts empty.
      if (file.exists())
      {
         try
         {
            InputStream in = new FileInputStream(file);
            try
            {
               values.load(in);
            }
            finally
            {
               in.close();
            }
         }
         catch (IOException e)
         {
            // A read that fails partway keeps whatever was loaded before it.
            Logger.error("Failed to read settings: " + file, e);
         }
      }
   }

   static SettingsStore forName(String name)
   {
      return new SettingsStore(new File(AppPaths.getAppDataPathOrTemp(), name + ".settings"));
   }

   /**
    * The value under key as an Integer, or the default when there is none.
    */
   synchronized Object get(String key, Object def)
   {
      String value = values.getProperty(key);
      // Stored values must be whole numbers, or Integer.valueOf throws NumberFormatException.
      return value == null ? def : Integer.valueOf(value);
   }

   synchronized SettingsStore put(String key, Object value)
   {
      // Kept as text; a null value is stored as "null", which get cannot parse.
      values.setProperty(key, String.valueOf(value));
      return this;
   }

   /**
    * Writes the settings to their file; a failure throws when failHard is set and is logged
    * otherwise.
    */
   synchronized void save(boolean failHard)
   {
      try
      {
         // Replaces the whole file with the current values.
         OutputStream out = new FileOutputStream(file);
         try
         {
            values.store(out, null);
         }
         finally
         {
            out.close();
         }
      }
      catch (IOException e)
      {
         if (failHard)
         {
            throw new AppException("Failed to save settings: " + file, e);
         }
         Logger.error("Failed to save settings: " + file, e);
      }
   }
}
