/*
 * Holds the monitor readings for one slow message. Fields start at zero or null, are filled by the
 * monitors' capture calls and are read when the history is dumped.
 */
package com.facebook.appperf.messagequeue.monitor;

import android.os.Debug;

import com.facebook.infer.annotation.Nullsafe;

import java.util.function.Supplier;

import javax.annotation.Nullable;

/** What the execution monitors captured for one slow message. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class MonitorRecord {
  public long mGcCount;
  public long mGcTime;
  public long mBlockingGcCount;
  public long mBlockingGcTime;
  public long mGcMonitorInterval;
  public long mTotalMemory;
  public long mFreeMemory;
  public long mMaxMemory;
  @Nullable public Debug.MemoryInfo mMemoryInfo;
  @Nullable public String mThreadCpuUsage;
  @Nullable public String mProcCpuUsage;
  @Nullable public String mThreadSchedStat;

  /**
   * Each get returns a fresh record, and LooperHistory calls it once per kept message.
   */
  public static Supplier<MonitorRecord> getCreator() {
    return MonitorRecord::new;
  }
}
