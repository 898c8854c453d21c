package com.facebook.appperf.messagequeue.collector;

import com.facebook.infer.annotation.Nullsafe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads a thread's schedstat: nanoseconds on the CPU, nanoseconds waiting to run, and time slices.
 * The base and rel fields are kept by ProcStatMonitor.
 */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class SchedStatCollector {
  private final File mFile;
  public final boolean mIsEnabled;
  /**
   * Scratch space for readSchedStat; its length of 3 sets how many counters are parsed.
   */
  public final long[] mBuffer = new long[3];
  public boolean mFirst = true;
  public long mBaseTimeSpentOnCpu;
  public long mBaseTimeSpentOnWaiting;
  public long mBaseNumberOfTimeSlice;
  public long mBaseUpTime;
  public long mRelTimeSpentOnCpu;
  public long mRelTimeSpentOnWaiting;
  public long mRelNumberOfTimeSlice;
  public long mRelUpTime;

  public SchedStatCollector(int tid) {
    mFile = new File("/proc/self/task/" + tid + "/schedstat");
    // Checked only here. If the file can no longer be read later, readSchedStat returns false.
    mIsEnabled = mFile.canRead();
  }

  /** Fills buffer with the three counters; false when the file cannot be read. */
  public boolean readSchedStat(long[] buffer) {
    try (BufferedReader reader = new BufferedReader(new FileReader(mFile))) {
      String[] fields = reader.readLine().trim().split(" ");
      // A buffer longer than the line's fields fails part way, after the earlier entries are
      // overwritten.
      for (int i = 0; i < buffer.length; i++) {
        buffer[i] = Long.parseLong(fields[i]);
      }
      return true;
    } catch (IOException | RuntimeException e) {
      return false;
    }
  }
}
