package appmain;

import java.io.File;

/**
 * Where the registered partner's files live: a folder of its own under the app data path (or the
 * temp dir).
 */
final class PartnerSource
{
   final File partnerDir;

   PartnerSource(File partnerDir)
   {
      this.partnerDir = partnerDir;
   }

   static PartnerSource create()
   {
      // Each partner's jars and version files sit apart, in a folder named by the id.
      return new PartnerSource(new File(AppPaths.getAppDataPathOrTemp(), PartnerRegistry.getPartnerId()));
   }
}
