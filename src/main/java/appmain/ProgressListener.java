package appmain;

/**
 * Receives progress as a percentage from 0 to 100.
 */
public interface ProgressListener {
  /**
   * Callback to receive progress percentage
   * 
   * @param progress
   *          Progress [0,100]
   */
  void onProgress(int progress);
}
