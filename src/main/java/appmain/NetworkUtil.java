package appmain;

import java.io.IOException;
import java.io.InputStream;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Opens URLs for the launcher. A timeout that is set holds for the calling thread's next connection
 * only; the one after it has the default again.
 */
public class NetworkUtil
{
   private static final int DEFAULT_TIMEOUT = 30 * 1000;

   private static final ValueThreadLocal timeout = new ValueThreadLocal(DEFAULT_TIMEOUT);
   private static final ValueThreadLocal readTimeout = new ValueThreadLocal(DEFAULT_TIMEOUT);
   private static volatile boolean verbose;
   private static volatile String contentType;
   private static volatile boolean ipv6Issue;

   public static void setVerbose(boolean verbose)
   {
      NetworkUtil.verbose = verbose;
   }

   /**
    * The connect timeout in ms.
    */
   public static void setTimeout(int millis)
   {
      timeout.set(millis);
   }

   /**
    * The read timeout in ms.
    */
   public static void setReadTimeout(int millis)
   {
      readTimeout.set(millis);
   }

   /**
    * The response body, for the caller to read and close; its available() is the content length
    * (-1 when unknown).
    */
   public static InputStream openConnection(String url) throws IOException
   {
      if (verbose)
      {
         Logger.info("Opening: " + url);
      }
      try
      {
         URLConnection connection = new URL(url).openConnection();
         // Each take returns the value set for this thread's next connection and goes back to the
         // default.
         connection.setConnectTimeout((Integer) timeout.takeValue());
         connection.setReadTimeout((Integer) readTimeout.takeValue());
         InputStream body = connection.getInputStream();
         // Shared by all threads and set only on success, so it belongs to whichever response came
         // last.
         contentType = connection.getContentType();
         if (verbose)
         {
            Logger.info("Response from " + url + ": " + contentType + ", " + connection.getContentLength() + " bytes");
         }
         // Wrapped so available() reports the content length rather than the buffered bytes.
         return new SizedInputStream(body, connection.getContentLength());
      }
      catch (IOException e)
      {
         // valueOf turns a null message into "null", so contains never meets null.
         String msg = String.valueOf(e.getMessage());
         // The ways a connection fails where the IPv6 route is broken.
         ipv6Issue = e instanceof NoRouteToHostException || e instanceof SocketException
               && (msg.contains("Network is unreachable") || msg.contains("Protocol family unavailable"));
         throw e;
      }
   }

   public static InputStream openStream(String url) throws IOException
   {
      // Same stream and timeouts as openConnection.
      return openConnection(url);
   }

   /**
    * The content type of the last response.
    */
   public static String getContentType()
   {
      return contentType;
   }

   /**
    * Whether the last failed connection failed the way a broken IPv6 route does.
    */
   public static boolean hasIpv6Issue()
   {
      return ipv6Issue;
   }
}
