package com.facebook.appperf.messagequeue.common;

import android.os.Message;

/** Hears a looper's work: each message dispatched and each native poll for the next one. */
public interface MessageQueueObserver {
  void startDispatching(Message msg);

  /**
   * This carries no message, so an implementation matches it to the last startDispatching.
   */
  void finishDispatching();

  void startNativePollOnce();

  void finishNativePollOnce();
}
