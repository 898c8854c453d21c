/*
 * Every static call goes to one shared delegate, first asking whether the call's android.util.Log
 * level passes the delegate's minimum; calls that fail the check return without reaching the
 * delegate.
 */
package com.facebook.debug.log;

import android.util.Log;

/**
 * Static logging front end. It drops lines below the level set with setLogLevel, since the
 * delegate's own methods write everything they are given.
 */
public final class BLog {
  /**
   * The delegate is the shared DefaultLoggingDelegate instance, so setLogLevel changes the level
   * for every holder of that instance.
   */
  private static final AbstractLoggingDelegate sDelegate = DefaultLoggingDelegate.sInstance;

  private BLog() {}

  public static void setLogLevel(int level) {
    sDelegate.setMinimumLoggingLevel(level);
  }

  public static void d(String tag, String msg) {
    // The checks use android.util.Log's level constants, whose values rise from DEBUG through INFO
    // and WARN to ERROR.
    if (sDelegate.isLoggable(Log.DEBUG)) {
      sDelegate.d(tag, msg);
    }
  }

  public static void i(String tag, String msg) {
    if (sDelegate.isLoggable(Log.INFO)) {
      sDelegate.i(tag, msg);
    }
  }

  public static void w(String tag, String msg) {
    if (sDelegate.isLoggable(Log.WARN)) {
      sDelegate.w(tag, msg);
    }
  }

  public static void w(String tag, String msg, Throwable throwable) {
    if (sDelegate.isLoggable(Log.WARN)) {
      sDelegate.w(tag, msg, throwable);
    }
  }

  public static void e(String tag, String msg) {
    if (sDelegate.isLoggable(Log.ERROR)) {
      sDelegate.e(tag, msg);
    }
  }

  public static void e(String tag, String msg, Throwable throwable) {
    if (sDelegate.isLoggable(Log.ERROR)) {
      sDelegate.e(tag, msg, throwable);
    }
  }
}
