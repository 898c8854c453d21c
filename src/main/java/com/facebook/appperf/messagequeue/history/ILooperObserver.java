package com.facebook.appperf.messagequeue.history;

/** Hears each message's start and end, off the watched looper's thread. */
public interface ILooperObserver {
  /**
   * Both calls receive the same LooperItem; only its end fields change between them.
   */
  void messageStartAsync(LooperItem item);

  void messageEndAsync(LooperItem item);

  String getName();
}
