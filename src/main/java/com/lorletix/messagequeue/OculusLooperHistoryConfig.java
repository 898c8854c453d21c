/*
 * Fixes the history settings for every subclass: a 45-second window (45000 ms), an 18 ms
 * threshold, and all three monitor flags on, which makes run add every monitor. Subclasses supply
 * only isEnabled.
 */
package com.lorletix.messagequeue;

import com.facebook.appperf.messagequeue.history.LooperHistoryConfig;
import com.facebook.infer.annotation.Nullsafe;

import java.util.concurrent.TimeUnit;

@Nullsafe(Nullsafe.Mode.LOCAL)
public abstract class OculusLooperHistoryConfig extends LooperHistoryConfig {

  /** History is kept for 45 seconds. */
  @Override
  public final long getHistoryLength() {
    return TimeUnit.SECONDS.toMillis(45);
  }

  @Override
  public final long getHistoryThresholdInMs() {
    return 18;
  }

  @Override
  public final boolean isEnableExecutionMonitor() {
    return true;
  }

  @Override
  public final boolean isEnableCpuAndIoUsageMonitor() {
    return true;
  }

  @Override
  public final boolean isEnableGcMonitoring() {
    return true;
  }

  /**
   * Checked by MessageQueueDoctorInitializer.run after the system property and before any history
   * is built.
   */
  public abstract boolean isEnabled();
}
