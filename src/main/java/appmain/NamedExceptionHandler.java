/*
 * Logs any exception that escapes a thread, labelled with the name given at construction rather
 * than the thread's own name.
 */
package appmain;

final class NamedExceptionHandler implements Thread.UncaughtExceptionHandler {
    final String threadName;

    NamedExceptionHandler(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.error("Uncaught exception in thread: " + threadName, e);
    }
}
