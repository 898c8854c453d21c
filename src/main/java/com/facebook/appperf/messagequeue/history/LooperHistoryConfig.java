package com.facebook.appperf.messagequeue.history;

/** How much looper history is kept, and which monitors run with it. */
public abstract class LooperHistoryConfig {
  /** Milliseconds of history kept. */
  public long getHistoryLength() {
    // 30 seconds; entries that ended earlier than this before the newest end or the dump are
    // dropped.
    return 30_000;
  }

  /** Messages that run longer than this many milliseconds are kept. */
  public long getHistoryThresholdInMs() {
    // Durations must exceed this, so exactly 16 ms is not kept.
    return 16;
  }

  public boolean isEnableExecutionMonitor() {
    return false;
  }

  public boolean isEnableCpuAndIoUsageMonitor() {
    return false;
  }

  public boolean isEnableGcMonitoring() {
    return false;
  }
}
