package com.facebook.appperf.messagequeue.common;

import org.json.JSONObject;

/** A monitor that adds its own data to a looper history dump. */
public abstract class ExtraDataProvider {
  /**
   * Runs after name, uptime and messages are set, so reusing those keys overwrites them.
   */
  public abstract void addExtraData(JSONObject extra, long uptimeMillis);
}
