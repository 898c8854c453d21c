/*
 * Forwards debug, info, warning and error messages straight to Android's Log and keeps a minimum
 * level that only isLoggable reads; the write methods never check it, so callers must filter
 * first.
 */
package com.facebook.debug.log;

import android.util.Log;

import com.facebook.common.logging.LoggingDelegate;
import com.facebook.infer.annotation.Nullsafe;

/**
 * Class that provides a default implementation of the LoggingDelegate interface.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class AbstractLoggingDelegate implements LoggingDelegate {
  private int mMinimumLoggingLevel;

  public final void setMinimumLoggingLevel(int level) {
    mMinimumLoggingLevel = level;
  }

  public final boolean isLoggable(int level) {
    // Inclusive comparison: with a minimum of 4, level 4 and higher return true and 3 returns
    // false; before any set, the minimum is 0.
    return mMinimumLoggingLevel <= level;
  }

  public final void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  public final void i(String tag, String msg) {
    Log.i(tag, msg);
  }

  public final void w(String tag, String msg) {
    Log.w(tag, msg);
  }

  public final void w(String tag, String msg, Throwable throwable) {
    Log.w(tag, msg, throwable);
  }

  public final void e(String tag, String msg) {
    Log.e(tag, msg);
  }

  public final void e(String tag, String msg, Throwable throwable) {
    Log.e(tag, msg, throwable);
  }
}
