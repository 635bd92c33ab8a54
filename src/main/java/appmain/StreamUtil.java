/*
 * Reads a stream to its end into a byte array, 8 KB at a time; closing the stream is left to the
 * caller.
 */
package appmain;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class StreamUtil
{
   static byte[] readAll(InputStream in) throws IOException
   {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buf = new byte[8192];
      int read;
      while ((read = in.read(buf)) != -1)
      {
         out.write(buf, 0, read);
      }
      return out.toByteArray();
   }
}
