package com.facebook.appperf.messagequeue.history;

/** How a collector hands its items on. */
public class LooperHistoryCollectorConfig {
  /** Batched processing drains items on a timer; otherwise each item is posted on its own. */
  public boolean isEnableBatchProcessing() {
    // By default each item is posted by itself; subclasses may return true to batch.
    return false;
  }
}
