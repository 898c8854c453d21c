package com.facebook.appperf.messagequeue.collector;

import com.facebook.infer.annotation.Nullsafe;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import javax.annotation.Nullable;

/** Reads a thread's or this process's /proc stat: user and system CPU ticks and major faults. */
@Nullsafe(Nullsafe.Mode.LOCAL)
public final class ProcStatCollector {
  private final String mPath;
  /**
   * Until a successful update() the baseline is zero, so temporaryUpdate() returns totals since
   * the thread or process started.
   */
  private long[] mBase = new long[3];

  public ProcStatCollector(int tid) {
    mPath = "/proc/self/task/" + tid + "/stat";
  }

  public ProcStatCollector() {
    mPath = "/proc/self/stat";
  }

  /** Moves the baseline to the current values. */
  public void update() {
    long[] now = read();
    if (now != null) {
      mBase = now;
    }
  }

  /** "utime,stime,majflt" since the baseline, which stays where it is; null when unreadable. */
  @Nullable
  public String temporaryUpdate() {
    long[] now = read();
    if (now == null) {
      return null;
    }
    // Example: baseline {100, 40, 2} and a reading of {130, 45, 2} give "30,5,0".
    return (now[0] - mBase[0]) + "," + (now[1] - mBase[1]) + "," + (now[2] - mBase[2]);
  }

  @Nullable
  private long[] read() {
    try (BufferedReader reader = new BufferedReader(new FileReader(mPath))) {
      String line = reader.readLine();
      // The command name may hold spaces, so fields are counted from its closing parenthesis:
      // field n of stat(5) is at index n - 3.
      String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
      // The order returned is utime, stime, majflt, which are fields 14, 15 and 12.
      return new long[] {
        Long.parseLong(fields[11]), Long.parseLong(fields[12]), Long.parseLong(fields[9])
      };
    } catch (IOException | RuntimeException e) {
      // A missing line, too few fields or a non-number fails as a RuntimeException, so it also
      // reads as unreadable.
      return null;
    }
  }
}
