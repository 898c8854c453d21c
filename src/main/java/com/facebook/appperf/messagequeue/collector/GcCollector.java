/*
 * Turns the runtime's garbage collector counters into changes over each interval. Each update
 * reads all six counters from Debug.getRuntimeStats and parses each into a long. It subtracts the
 * snapshot kept from the previous call, writes the differences and the elapsed uptime into the
 * public rel fields, and then keeps the new snapshot.
 */
package com.facebook.appperf.messagequeue.collector;

import android.os.Debug;
import android.os.SystemClock;

import com.facebook.infer.annotation.Nullsafe;

import java.util.Map;

import javax.annotation.Nullable;

/** Reads ART's garbage collector counters; the rel* fields hold the change since the last update. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class GcCollector {
  /**
   * Order matters: update writes index i of the parsed array to the rel field at that position,
   * from gc-count at 0 to bytes-freed at 5.
   */
  private static final String[] KEYS = {
    "art.gc.gc-count",
    "art.gc.gc-time",
    "art.gc.blocking-gc-count",
    "art.gc.blocking-gc-time",
    "art.gc.bytes-allocated",
    "art.gc.bytes-freed",
  };

  @Nullable public static GcCollector sInstance;

  public long relGcCount;
  public long relGcTime;
  public long relBlockingGcCount;
  public long relBlockingGcTime;
  public long relAllocated;
  public long relFreed;
  public long relInterval;
  public long lastUptime;

  private long[] mLast = new long[KEYS.length];

  public void update() {
    long[] now = new long[KEYS.length];
    Map<String, String> stats = Debug.getRuntimeStats();
    for (int i = 0; i < KEYS.length; i++) {
      now[i] = parse(stats == null ? null : stats.get(KEYS[i]));
    }
    long uptime = SystemClock.uptimeMillis();
    relGcCount = now[0] - mLast[0];
    relGcTime = now[1] - mLast[1];
    relBlockingGcCount = now[2] - mLast[2];
    relBlockingGcTime = now[3] - mLast[3];
    relAllocated = now[4] - mLast[4];
    relFreed = now[5] - mLast[5];
    // lastUptime and mLast both start at zero, so the first update reports time since boot and raw
    // totals rather than changes.
    relInterval = uptime - lastUptime;
    lastUptime = uptime;
    mLast = now;
  }

  // A counter the runtime does not report reads as 0.
  private static long parse(@Nullable String value) {
    try {
      return value == null ? 0 : Long.parseLong(value);
    } catch (NumberFormatException e) {
      return 0;
    }
  }
}
