package com.facebook.appperf.messagequeue.monitor;

import com.facebook.infer.annotation.Nullsafe;

/**
 * Interface for monitors
 */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public interface IExecutionMonitor {
  /** The name of monitor. */
  String getName();

  /**
   * Update the tracking status.
   */
  void update();

  /**
   * Capture monitor data to given record.
   */
  void capture(MonitorRecord record);
}
