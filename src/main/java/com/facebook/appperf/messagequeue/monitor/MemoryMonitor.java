/*
 * During capture, fills a fresh Debug.MemoryInfo with this process's memory details and stores it
 * on the record. Below API 23 capture leaves the record untouched, and update never does anything.
 */
package com.facebook.appperf.messagequeue.monitor;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Debug;

import com.facebook.infer.annotation.Nullsafe;

/**
 * Memory monitor
 */
@SuppressLint("NewApi")
@Nullsafe(Nullsafe.Mode.RUNTIME)
public final class MemoryMonitor implements IExecutionMonitor {
  // Memory info is captured only on API 23 and above
  public static final boolean ALLOWED = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

  @Override
  public final String getName() {
    return "memory";
  }

  @Override
  public final void update() {
    // Do nothing
  }

  @Override
  public final void capture(final MonitorRecord record) {
    if (!ALLOWED) {
      return;
    }
    Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
    Debug.getMemoryInfo(memoryInfo);
    record.mMemoryInfo = memoryInfo;
  }
}
