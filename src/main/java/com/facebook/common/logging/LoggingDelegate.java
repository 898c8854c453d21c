package com.facebook.common.logging;

/** A sink for log lines with a minimum level below which callers drop them. */
public interface LoggingDelegate {
  void setMinimumLoggingLevel(int level);

  /**
   * Levels are the android.util.Log constants, as BLog passes them.
   */
  boolean isLoggable(int level);

  void d(String tag, String msg);

  void i(String tag, String msg);

  void w(String tag, String msg);

  void w(String tag, String msg, Throwable throwable);

  void e(String tag, String msg);

  void e(String tag, String msg, Throwable throwable);
}
