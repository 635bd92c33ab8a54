package appmain;

import java.util.Arrays;
import java.util.List;

import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

/**
 * Reads the Windows registry; only called on Windows. The hive is a predefined key such as
 * 0x80000002 (HKEY_LOCAL_MACHINE).
 */
final class WindowsRegistry
{
   static List listSubKeys(int hive, String key)
   {
      // Names of the key's direct subkeys only, one level deep.
      return Arrays.asList(Advapi32Util.registryGetKeys(new WinReg.HKEY(hive), key));
   }

   /**
    * The string value of name under key; "" names the key's default value.
    */
   static String readValue(int hive, String key, String name)
   {
      return Advapi32Util.registryGetStringValue(new WinReg.HKEY(hive), key, name);
   }
}
