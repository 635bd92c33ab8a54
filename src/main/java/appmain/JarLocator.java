package appmain;

import java.io.File;

/**
 * Finds the partner's jar dir and the jars of each version in it.
 */
final class JarLocator
{
   private static JarLocator instance;

   final PartnerSource source;

   JarLocator(PartnerSource source)
   {
      this.source = source;
   }

   /**
    * Must run before getInstance, which returns null until then.
    */
   static void init(PartnerSource source)
   {
      instance = new JarLocator(source);
   }

   static JarLocator getInstance()
   {
      return instance;
   }

   /**
    * The jar dir, made when missing.
    */
   File getJarDir()
   {
      File dir = new File(source.partnerDir, "jars");
      // A plain file named "jars" in its place also fails here.
      if (!dir.isDirectory() && !dir.mkdirs())
      {
         throw new AppException("Failed to make jar dir: " + dir);
      }
      return dir;
   }

   /**
    * The jar in the version's folder; version "" is the jar dir itself.
    */
   File getJarFile(String name, String version)
   {
      // Only the jar dir is made; the version folder may not exist.
      return new File(JarVersionManager.getVersionDir(getJarDir(), version), name);
   }
}
