/*
 * Tracks CPU usage through two ProcStatCollectors, one given this process's id and one built
 * without arguments, and tracks scheduler statistics through a SchedStatCollector. For the
 * scheduler stats, update moves the stored baseline forward. capture computes deltas against that
 * baseline without changing it, so every capture between two updates measures from the same point.
 * Those deltas reach the record as one comma-separated string.
 */
package com.facebook.appperf.messagequeue.monitor;

import android.os.SystemClock;

import com.facebook.appperf.messagequeue.collector.ProcStatCollector;
import com.facebook.appperf.messagequeue.collector.SchedStatCollector;
import com.facebook.infer.annotation.Nullsafe;

/**
 * Current thread/process stat monitor
 */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public final class ProcStatMonitor implements IExecutionMonitor {
  private final ProcStatCollector mThreadProcStatCollector =
      new ProcStatCollector(android.os.Process.myPid());
  private final ProcStatCollector mProcStatCollector = new ProcStatCollector();
  public final SchedStatCollector mThreadSchedStatCollector =
      new SchedStatCollector(android.os.Process.myPid());

  @Override
  public final String getName() {
    return "procstat";
  }

  @Override
  public final void update() {
    mThreadProcStatCollector.update();
    mProcStatCollector.update();
    SchedStatCollector collector = mThreadSchedStatCollector;
    if (collector.mIsEnabled) {
      long uptimeMillis = SystemClock.uptimeMillis();
      // A failed read changes nothing and leaves mFirst and the baselines as they were.
      if (collector.readSchedStat(collector.mBuffer)) {
        long timeSpentOnCpu = collector.mBuffer[0];
        long timeSpentOnWaiting = collector.mBuffer[1];
        long numberOfTimeSlice = collector.mBuffer[2];
        // The first successful read only sets the baselines and zeroes the deltas, because there
        // is no earlier sample to subtract.
        if (collector.mFirst) {
          collector.mBaseTimeSpentOnCpu = timeSpentOnCpu;
          collector.mBaseTimeSpentOnWaiting = timeSpentOnWaiting;
          collector.mBaseNumberOfTimeSlice = numberOfTimeSlice;
          collector.mBaseUpTime = uptimeMillis;
          collector.mRelTimeSpentOnCpu = 0L;
          collector.mRelTimeSpentOnWaiting = 0L;
          collector.mRelNumberOfTimeSlice = 0L;
          collector.mRelUpTime = 0L;
        } else {
          // Each delta is the current value minus the previous baseline, and then the baseline
          // becomes the current value. For example, base CPU 1000 and a read of 1500 give a delta
          // of 500 and a new base of 1500.
          collector.mRelUpTime = uptimeMillis - collector.mBaseUpTime;
          collector.mBaseUpTime = uptimeMillis;
          collector.mRelTimeSpentOnCpu = timeSpentOnCpu - collector.mBaseTimeSpentOnCpu;
          collector.mRelTimeSpentOnWaiting = timeSpentOnWaiting - collector.mBaseTimeSpentOnWaiting;
          collector.mRelNumberOfTimeSlice = numberOfTimeSlice - collector.mBaseNumberOfTimeSlice;
          collector.mBaseTimeSpentOnCpu = timeSpentOnCpu;
          collector.mBaseTimeSpentOnWaiting = timeSpentOnWaiting;
          collector.mBaseNumberOfTimeSlice = numberOfTimeSlice;
        }
        collector.mFirst = false;
      }
    }
  }

  @Override
  public final void capture(final MonitorRecord record) {
    record.mThreadCpuUsage = mThreadProcStatCollector.temporaryUpdate();
    record.mProcCpuUsage = mProcStatCollector.temporaryUpdate();
    SchedStatCollector collector = mThreadSchedStatCollector;
    String schedStat = null;
    if (collector.mIsEnabled) {
      long uptimeMillis = SystemClock.uptimeMillis();
      if (collector.readSchedStat(collector.mBuffer)) {
        long timeSpentOnCpu = collector.mBuffer[0];
        long timeSpentOnWaiting = collector.mBuffer[1];
        long numberOfTimeSlice = collector.mBuffer[2];
        // Deltas since last update: cpu time, waiting time, time slices, uptime
        schedStat = timeSpentOnCpu - collector.mBaseTimeSpentOnCpu + ","
            + (timeSpentOnWaiting - collector.mBaseTimeSpentOnWaiting) + ","
            + (numberOfTimeSlice - collector.mBaseNumberOfTimeSlice) + ","
            + (uptimeMillis - collector.mBaseUpTime);
      }
    }
    // Stays null when sched stat is disabled or the read fails.
    record.mThreadSchedStat = schedStat;
  }

  public static ProcStatMonitor sProcStatMonitor;
}
