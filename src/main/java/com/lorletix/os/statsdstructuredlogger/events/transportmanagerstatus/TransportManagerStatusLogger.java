/*
 * Reports one TransportManagerStatus event to TelemetryManager under a fixed atom id. The payload
 * comes from a lambda that asks the provider for a builder, builds it and serializes it. An
 * IllegalArgumentException while building is logged and yields a null payload.
 */
package com.lorletix.os.statsdstructuredlogger.events.transportmanagerstatus;

import android.util.Log;

import androidx.annotation.NonNull;

import horizonos.os.telemetry.TelemetryManager;

/** Log TransportManagerStatus events. */
public class TransportManagerStatusLogger {

  private static final String TAG = "TransportManagerStatusLogger";
  private static final int ATOM_ID = 121749;

  /** Interface to provide log data for TransportManagerStatusLogger. */
  @FunctionalInterface
  public interface TransportManagerStatusProvider {

    @NonNull
    TransportManagerStatusBuilder getCompletedBuilder();
  }

  public boolean log(@NonNull TransportManagerStatusProvider statsProvider) {
    int err =
        TelemetryManager.reportPlatformEvent(
            ATOM_ID,
            () -> {
              byte[] payload = null;
              try {
                payload = statsProvider.getCompletedBuilder().build().toByteArray();
              } catch (IllegalArgumentException e) {
                Log.e(TAG, "IllegalArgumentException: Failed to build TransportManagerStatus");
              }

              return payload;
            });

    // Only the codes 0 and -3 count as success; for example -1 returns false and -3 returns true.
    if (err != 0 && err != -3) {
      return false;
    }
    return true;
  }
}
