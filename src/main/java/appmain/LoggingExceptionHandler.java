/*
 * Logs any uncaught thread exception as an error, with the thread's name.
 */
package appmain;

final class LoggingExceptionHandler implements Thread.UncaughtExceptionHandler {
  @Override
  public void uncaughtException(Thread t, Throwable e) {
    Logger.error("Uncaught exception in thread: " + t.getName(), e);
  }
}
