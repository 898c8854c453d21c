package com.facebook.appperf.messagequeue.common;

import android.os.HandlerThread;
import android.os.Looper;

import com.facebook.infer.annotation.Nullsafe;

import javax.annotation.Nullable;

/** Owns the background thread on which looper history is processed, away from the watched looper. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class MessageExecutor {
  @Nullable private static MessageExecutor sInstance;

  private final HandlerThread mBackgroundThread = new HandlerThread("mqd_background");

  private MessageExecutor() {
    mBackgroundThread.start();
  }

  /**
   * Synchronized, so concurrent first calls create and start only one thread.
   */
  public static synchronized MessageExecutor getInstance() {
    if (sInstance == null) {
      sInstance = new MessageExecutor();
    }
    return sInstance;
  }

  public Looper getBackgroundLooper() {
    // getLooper() waits until the thread started in the constructor has prepared its looper.
    return mBackgroundThread.getLooper();
  }
}
