/*
 * Collector settings that turn batch processing on and keep the other LooperHistoryCollectorConfig
 * defaults; used for the main-looper collector.
 */
package com.lorletix.messagequeue;

import com.facebook.appperf.messagequeue.history.LooperHistoryCollectorConfig;
import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class OculusLooperHistoryCollectorConfig extends LooperHistoryCollectorConfig {
  @Override
  public final boolean isEnableBatchProcessing() {
    return true;
  }
}
