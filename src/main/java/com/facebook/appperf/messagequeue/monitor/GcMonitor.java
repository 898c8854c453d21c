/*
 * Reports garbage-collection deltas from a shared GcCollector, which exists only on API 23 and
 * above; below that every method returns immediately. capture refreshes the collector and copies
 * its relative counts and times into the record. update refreshes it only in periodic mode. In
 * periodic mode each refresh also stores a ten-value row in a ring buffer, and addExtraData writes
 * that buffer out as the recent gc history.
 */
package com.facebook.appperf.messagequeue.monitor;

import android.os.Build;

import com.facebook.appperf.messagequeue.collector.GcCollector;
import com.facebook.appperf.messagequeue.common.ExtraDataProvider;
import com.facebook.infer.annotation.Nullsafe;

import javax.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Gc monitor
 */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public final class GcMonitor extends ExtraDataProvider
    implements IExecutionMonitor {
  private static final boolean SUPPORT_GC_MONITOR = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

  private final @Nullable GcCollector mGcCollector;
  private final boolean mIsEnablePeriodic;

  private int mPeriodicIndex = 0;
  private long[][] mPeriodicRecord;

  private GcMonitor(final boolean enable) {
    if (SUPPORT_GC_MONITOR) {
      // Creates the shared collector lazily, so every GcMonitor reads the same instance.
      if (GcCollector.sInstance == null) {
        GcCollector.sInstance = new GcCollector();
      }
      mGcCollector = GcCollector.sInstance;
    } else {
      mGcCollector = null;
    }
    mIsEnablePeriodic = enable;
    mPeriodicRecord = new long[0][0];
  }

  public GcMonitor() {
    this(false);
  }

  @Override
  public final String getName() {
    return "gc";
  }

  @Override
  public final void update() {
    if (mGcCollector == null) {
      return;
    }
    if (mIsEnablePeriodic) {
      mGcCollector.update();
      savePeriodicRecord();
    }
  }

  @Override
  public final void capture(final MonitorRecord record) {
    if (mGcCollector == null) {
      return;
    }
    mGcCollector.update();
    if (mIsEnablePeriodic) {
      savePeriodicRecord();
    }

    record.mGcCount = mGcCollector.relGcCount;
    record.mGcTime = mGcCollector.relGcTime;
    record.mBlockingGcCount = mGcCollector.relBlockingGcCount;
    record.mBlockingGcTime = mGcCollector.relBlockingGcTime;
    record.mGcMonitorInterval = mGcCollector.relInterval;
  }

  private void savePeriodicRecord() {
    if (mGcCollector == null || mPeriodicRecord.length == 0) {
      return;
    }
    // Each row must hold at least ten longs: the collector's uptime and six deltas, then the
    // runtime's total, free and max memory.
    long[] arr = mPeriodicRecord[mPeriodicIndex];
    arr[0] = mGcCollector.lastUptime;
    arr[1] = mGcCollector.relGcCount;
    arr[2] = mGcCollector.relGcTime;
    arr[3] = mGcCollector.relBlockingGcCount;
    arr[4] = mGcCollector.relBlockingGcTime;
    arr[5] = mGcCollector.relAllocated;
    arr[6] = mGcCollector.relFreed;
    arr[7] = Runtime.getRuntime().totalMemory();
    arr[8] = Runtime.getRuntime().freeMemory();
    arr[9] = Runtime.getRuntime().maxMemory();
    // Advances the write slot with wraparound: with four rows, index 3 becomes 0, so the oldest
    // row is overwritten next.
    this.mPeriodicIndex = ++this.mPeriodicIndex % mPeriodicRecord.length;
  }

  @Override
  public final void addExtraData(final JSONObject extra, final long uptimeMillis) {
    if (this.mPeriodicRecord.length == 0) {
      return;
    }
    // The array is attached to extra before it is filled, so a swallowed exception leaves the rows
    // added so far in place.
    try {
      final JSONArray jsonArray = new JSONArray();
      extra.put("gc_history", jsonArray);
      // Starting at the next write slot visits the rows oldest first and covers each slot once
      // before returning to the start.
      final int startIndex = this.mPeriodicIndex;
      int position = startIndex;
      StringBuilder sb = new StringBuilder();
      long expiredTime = uptimeMillis - 60 * 1000;
      do {
        long[] record = this.mPeriodicRecord[position++];
        // An uptime of zero marks a slot that was never written. Rows older than 60 s are skipped,
        // so at uptime 100000 a row stamped 39999 is left out.
        if (record[0] != 0 && record[0] >= expiredTime) {
          sb.append(record[0]).append(',').append(record[1]).append(',').append(record[2]).append(',')
              .append(record[3]).append(',').append(record[4]).append(',').append(record[5]).append(',')
              .append(record[6]).append(',').append(record[7]).append(',').append(record[8]).append(',')
              .append(record[9]);
          jsonArray.put(sb.toString());
          sb.setLength(0);
        }
        position = position % this.mPeriodicRecord.length;
      } while (position != startIndex);
    } catch (Throwable ignored) {
    }
  }
}
