/*
 * Sends the proxy library's log calls to Logger at info, with its level and parameters.
 */
package appmain;

import com.btr.proxy.util.Logger.LogBackEnd;
import com.btr.proxy.util.Logger.LogLevel;

import java.util.Arrays;

final class ProxyLogBackend implements LogBackEnd {
  public void log(Class clazz, LogLevel level, String msg, Object... parameter) {
    Logger.info("ProxySearch " + level + ": " + msg + " (" + Arrays.toString(parameter) + ")");
  }

  public boolean isLogginEnabled(LogLevel level) {
    // Enabled for INFO and every level declared before it in LogLevel.
    return level.ordinal() <= LogLevel.INFO.ordinal();
  }
}
