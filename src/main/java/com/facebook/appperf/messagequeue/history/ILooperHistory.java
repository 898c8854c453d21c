package com.facebook.appperf.messagequeue.history;

/** An observer that keeps a history it can dump. */
public interface ILooperHistory extends ILooperObserver {
  /**
   * uptimeMillis uses the SystemClock.uptimeMillis clock that the items' times use.
   */
  String getStateAsJson(long uptimeMillis);
}
