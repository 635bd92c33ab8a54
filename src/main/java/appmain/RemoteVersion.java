package appmain;

import java.util.List;

/**
 * A version on the update server and the URLs of its jars.
 */
final class RemoteVersion
{
   final String version;
   final List<String> jarUrls;

   RemoteVersion(String version, List<String> jarUrls)
   {
      this.version = version;
      this.jarUrls = jarUrls;
   }

   String getVersion()
   {
      return version;
   }
}
