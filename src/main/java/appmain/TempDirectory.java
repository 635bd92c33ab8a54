package appmain;

import java.io.File;

/**
 * Temp directory for tmp files and dirs, kept per partner id.
 */
public class TempDirectory {

  /**
   * Set once and kept; later partner id changes do not update it.
   */
  private static String baseDir;

  /**
   * Sets the base temp dir; the partner id is appended to it.
   *
   * @param dir The temp dir to use.
   */
  public static void setBaseDir(String dir) {
    baseDir = dir;
    if (!baseDir.endsWith(File.separator)) {
      baseDir += File.separator;
    }
    // A null partner id would add "null" here; getTempDir only calls this once an id is set.
    baseDir += PartnerRegistry.getPartnerId() + File.separator;
  }

  public static String getTempDir() {
    if (PartnerRegistry.getPartnerId() == null) {
      // Without a partner id the shared system temp dir is used and is never created.
      return System.getProperty("java.io.tmpdir") + File.separator;
    }

    if (baseDir == null) {
      setBaseDir(System.getProperty("java.io.tmpdir"));
    }
    File dir = new File(baseDir);
    if (!dir.exists()) {
      // mkdir creates only the last directory, so the parent must already exist.
      if (!dir.mkdir()) {
        throw new RuntimeException("Failed to make tmp dir: " + dir);
      }
    }
    return baseDir;
  }
}
