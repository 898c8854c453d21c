/*
 * Bridges a looper's dispatch callbacks to its histories. startDispatching builds an item stamped
 * with the start time and hands it to the processor. finishDispatching stamps the end on that same
 * item and hands it over again, so observers hear each message twice through one object. The
 * processor is batched or per-item depending on the config, and it runs the observers off the
 * looper thread after startIntercepting starts it.
 */
package com.facebook.appperf.messagequeue.history;

import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.appperf.messagequeue.common.MessageQueueObserver;
import com.facebook.appperf.messagequeue.history.processor.BatchProcessor;
import com.facebook.appperf.messagequeue.history.processor.HandlerProcessor;
import com.facebook.infer.annotation.Nullsafe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

/** Turns a looper's dispatch callbacks into looper items for its histories. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class LooperHistoryCollector implements MessageQueueObserver {
  private static final String TAG = "LooperHistoryCollector";

  public static final Map<Looper, LooperHistoryCollector> sLooperHistoryCollectors =
      new ConcurrentHashMap<>();

  public final ILooperObserver[] mObservers;
  private final ILooperProcessor mProcessor;
  @Nullable private LooperItem mCurrent;

  public LooperHistoryCollector(
      Looper looper, LooperHistoryCollectorConfig config, ILooperHistory[] histories) {
    mObservers = histories;
    mProcessor =
        config.isEnableBatchProcessing()
            ? new BatchProcessor(mObservers)
            : new HandlerProcessor(mObservers);
  }

  /** Starts handing the looper's items to the histories. */
  public void startIntercepting(Looper looper, String name) {
    // putIfAbsent keeps the first collector listed for a looper; a later one still starts its
    // processor but is not listed.
    sLooperHistoryCollectors.putIfAbsent(looper, this);
    mProcessor.start();
    Log.i(TAG, "Intercepting " + name + " looper " + looper);
  }

  @Override
  public void startDispatching(Message msg) {
    LooperItem item = new LooperItem(msg, SystemClock.uptimeMillis());
    mCurrent = item;
    mProcessor.process(item);
  }

  @Override
  public void finishDispatching() {
    LooperItem item = mCurrent;
    // A finish with no pending start is ignored, and clearing mCurrent makes a repeated finish a
    // no-op.
    if (item == null) {
      return;
    }
    mCurrent = null;
    item.end(SystemClock.uptimeMillis());
    mProcessor.process(item);
  }

  // Waiting for the next message is idle time, which the history does not keep.
  @Override
  public void startNativePollOnce() {}

  @Override
  public void finishNativePollOnce() {}
}
