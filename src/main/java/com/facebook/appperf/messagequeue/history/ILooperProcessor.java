package com.facebook.appperf.messagequeue.history;

/** Hands looper items to the observers on a background thread. */
public interface ILooperProcessor {
  /**
   * Each item comes twice, at its start and at its end; its flags tell which.
   */
  void process(LooperItem item);

  void start();
}
