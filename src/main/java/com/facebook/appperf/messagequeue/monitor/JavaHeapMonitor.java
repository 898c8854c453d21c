/*
 * Snapshots the runtime's total, free and maximum heap sizes into the record on each capture;
 * update has nothing to accumulate, so it does nothing.
 */
package com.facebook.appperf.messagequeue.monitor;

import com.facebook.infer.annotation.Nullsafe;

/**
 * Java heap monitor
 */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public final class JavaHeapMonitor implements IExecutionMonitor {
  @Override
  public final String getName() {
    return "heap";
  }

  @Override
  public final void update() {
    // Do nothing
  }

  @Override
  public final void capture(final MonitorRecord record) {
    record.mTotalMemory = Runtime.getRuntime().totalMemory();
    record.mFreeMemory = Runtime.getRuntime().freeMemory();
    record.mMaxMemory = Runtime.getRuntime().maxMemory();
  }
}
