/*
 * Delivers a looper item's pending start or end event to every observer in the shared array, then
 * clears that flag so the same event is not delivered twice.
 */
package com.facebook.appperf.messagequeue.history.processor;

import com.facebook.appperf.messagequeue.history.ILooperObserver;
import com.facebook.appperf.messagequeue.history.LooperItem;
import com.facebook.infer.annotation.Nullsafe;

/** Common logic for {@link ILooperProcessor} */
@Nullsafe(Nullsafe.Mode.RUNTIME)
abstract class BaseProcessor {
  private final ILooperObserver[] mObservers;

  BaseProcessor(final ILooperObserver[] observers) {
    mObservers = observers;
  }

  /**
   * Start takes priority: an item with both flags set reports only its start on this call and
   * keeps endFlag for a later call.
   */
  protected final void handleLooperItem(final LooperItem item) {
    if (item.startFlag) {
      for (ILooperObserver observer : mObservers) {
        observer.messageStartAsync(item);
      }
      item.startFlag = false;
    } else if (item.endFlag) {
      for (ILooperObserver observer : mObservers) {
        observer.messageEndAsync(item);
      }
      item.endFlag = false;
    }
  }
}
