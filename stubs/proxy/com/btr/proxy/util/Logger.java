/*
 * Stand-in for the proxy search library's logger (com.btr.proxy), which no registry serves: the
 * backend set here receives proxy-vole's log, at the levels the backend enables.
 */
package com.btr.proxy.util;

public class Logger {
  public enum LogLevel {
    ERROR, WARNING, INFO, TRACE, DEBUG
  }

  public interface LogBackEnd {
    void log(Class clazz, LogLevel level, String msg, Object... params);

    boolean isLogginEnabled(LogLevel level);
  }

  public static void setBackend(final LogBackEnd backend) {
    com.github.markusbernhardt.proxy.util.Logger.setBackend(
        new com.github.markusbernhardt.proxy.util.Logger.LogBackEnd() {
          public void log(Class<?> clazz, com.github.markusbernhardt.proxy.util.Logger.LogLevel level,
              String msg, Object... params) {
            LogLevel ours = LogLevel.valueOf(level.name());
            if (backend.isLogginEnabled(ours)) {
              backend.log(clazz, ours, msg, params);
            }
          }
        });
  }
}
