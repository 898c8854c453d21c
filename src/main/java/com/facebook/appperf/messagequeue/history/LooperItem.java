package com.facebook.appperf.messagequeue.history;

import android.os.Message;

import com.facebook.infer.annotation.Nullsafe;

import javax.annotation.Nullable;

/**
 * One dispatched message. It is handed to the processor at its start and again at its end; the
 * flags say which of the two the observers have still to hear.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class LooperItem {
  /**
   * Volatile because the looper thread writes the flags and end time while the processor thread
   * reads them. A new item is pending its start.
   */
  public volatile boolean startFlag = true;
  public volatile boolean endFlag;
  public final String target;
  @Nullable public final String callback;
  public final int what;
  public final long startUptime;
  public volatile long endUptime;

  public LooperItem(Message msg, long uptimeMillis) {
    // Without a target the text "null" is stored, so target is never null.
    target = msg.getTarget() == null ? "null" : msg.getTarget().getClass().getName();
    callback = msg.getCallback() == null ? null : msg.getCallback().getClass().getName();
    what = msg.what;
    startUptime = uptimeMillis;
  }

  public void end(long uptimeMillis) {
    // endUptime is written before the volatile endFlag, so a reader that sees endFlag true also
    // sees the end time.
    endUptime = uptimeMillis;
    endFlag = true;
  }
}
