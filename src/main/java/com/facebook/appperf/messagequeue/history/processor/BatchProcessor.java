/*
 * Buffers looper items in a concurrent queue and dispatches them on a background looper's handler.
 * A repeating timer launched by start() drains the queue, and a drain is also posted early when
 * the queue grows past a threshold. The timer period is fixed at construction: 250 ms in the
 * foreground, one minute otherwise. Items arriving once the queue reaches the global cap are
 * dropped.
 */
package com.facebook.appperf.messagequeue.history.processor;

import android.os.Handler;

import com.facebook.appperf.messagequeue.common.AppStateTrigger;
import com.facebook.appperf.messagequeue.common.MessageExecutor;
import com.facebook.appperf.messagequeue.history.ILooperObserver;
import com.facebook.appperf.messagequeue.history.ILooperProcessor;
import com.facebook.appperf.messagequeue.history.LooperItem;
import com.facebook.infer.annotation.Nullsafe;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Collects {@link LooperItem}s and processes them in batch with {@link Handler} and timer.
 */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public final class BatchProcessor extends BaseProcessor
    implements AppStateTrigger.AppStateListener, ILooperProcessor {
  // Queue size that triggers immediate processing, and the maximum queue size
  private static final int LIMITATION_PER_HANDLER = 256;
  private static final int LIMITATION_GLOBAL = 1024;
  private static final long NORMAL_INTERVAL = 250;
  private static final long DOWN_CLOCK_INTERVAL = 1000 * 60;

  private final ConcurrentLinkedQueue<LooperItem> mQueue = new ConcurrentLinkedQueue<>();
  private final long mTargetInterval = NORMAL_INTERVAL;
  private final Handler mHandler;
  final AtomicBoolean mProcessImmediately = new AtomicBoolean(false);
  private long mInterval;
  private final Runnable mRunAndSchedule = new Runnable() {
    @Override
    public final void run() {
      // Drains only the count sampled on entry, so items added during the loop wait for a later
      // run; with 3 queued it polls exactly 3 times.
      for (int size = mQueue.size(); size != 0 && size-- > 0; ) {
        LooperItem item = mQueue.poll();
        if (item != null) {
          handleLooperItem(item);
        }
      }
      // Reposting keeps the periodic chain alive, and each start() call begins its own chain.
      schedule();
    }
  };

  private final Runnable mRunImmediately = new Runnable() {
    @Override
    public final void run() {
      for (int size = mQueue.size(); size != 0 && size-- > 0; ) {
        LooperItem item = mQueue.poll();
        if (item != null) {
          handleLooperItem(item);
        }
      }
      // Cleared after draining so that the next crossing of 256 items can post another early run.
      mProcessImmediately.set(false);
    }
  };

  public BatchProcessor(ILooperObserver[] observers) {
    super(observers);
    mHandler = new Handler(MessageExecutor.getInstance().getBackgroundLooper());
    mInterval = AppStateTrigger.sInstance.isInForeground()
        ? NORMAL_INTERVAL : DOWN_CLOCK_INTERVAL;
    AppStateTrigger.sInstance.register(this);
  }

  @Override
  public final void start() {
    schedule();
  }

  @Override
  public final void process(LooperItem item) {
    // Once 1024 items are waiting, new items are discarded rather than queued.
    if (mQueue.size() >= LIMITATION_GLOBAL) {
      return;
    }
    mQueue.add(item);
    // Posts an early drain when the queue reaches 256 items, and skips the post while the flag
    // shows one is already pending.
    if (mQueue.size() >= LIMITATION_PER_HANDLER && !mProcessImmediately.get()) {
      mProcessImmediately.set(true);
      mHandler.post(mRunImmediately);
    }
  }

  final void schedule() {
    mHandler.postDelayed(mRunAndSchedule, mInterval);
  }
}
