/*
 * Adapts the Horizon message-queue callbacks to a MessageQueueObserver. A non-null message
 * brackets a dispatch with startDispatching and finishDispatching, and a null message brackets a
 * native poll with startNativePollOnce and finishNativePollOnce. dumpAllMessages does not go
 * through the wrapped observer; it finds the history in the static collector map for the main
 * looper.
 */
package com.lorletix.messagequeue;

import android.annotation.SuppressLint;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.facebook.appperf.messagequeue.common.MessageQueueObserver;
import com.facebook.appperf.messagequeue.history.ILooperHistory;
import com.facebook.appperf.messagequeue.history.ILooperObserver;
import com.facebook.appperf.messagequeue.history.LooperHistoryCollector;
import com.facebook.infer.annotation.Nullsafe;
import com.facebook.proguard.annotations.DoNotStripAny;

import horizonos.os.diagnostics.utils.HorizonMessageQueueObserver;

import javax.annotation.Nullable;

/**
 * The wrapper to wrap the Client's MessageQueue Observer.
 *
 * <p>Callers use 3 methods of this class: - dispatch start - dispatch end - method to dump the
 * message history
 *
 * <p>Internally, this call is directed towards a wrapped MessageQueueObserver.
 *
 * <p>Refer to MessageQueueObserver's doc for more details about the implementation.
 *
 * <p>{@hide}
 */
@SuppressLint("Inconsistent Subclass Parameter Annotation")
@Nullsafe(Nullsafe.Mode.LOCAL)
@DoNotStripAny
public class OculusMessageObserverWrapper implements HorizonMessageQueueObserver {
  private final MessageQueueObserver mObserver;

  public OculusMessageObserverWrapper(MessageQueueObserver observer) {
    mObserver = observer;
  }

  /**
   * Always returns a null token; messageDispatched ignores its token, so start and finish are
   * paired only by the observer's own state.
   */
  @Nullable
  public Object messageDispatchStarting(@Nullable Message msg) {
    if (msg != null) {
      mObserver.startDispatching(msg);
    } else {
      mObserver.startNativePollOnce();
    }
    return null;
  }

  /**
   * The pairing depends on the same null or non-null message being passed here as to
   * messageDispatchStarting, for example null in both for a poll.
   */
  public void messageDispatched(Object token, @Nullable Message msg) {
    if (msg != null) {
      mObserver.finishDispatching();
    } else {
      mObserver.finishNativePollOnce();
    }
  }

  /**
   * Exceptions are not forwarded to the observer.
   */
  public void dispatchingThrewException(Object token, Message msg, Exception exception) {}

  /**
   * Scans the main looper collector's observers for the first ILooperHistory named
   * "anr_looper_history" and returns its JSON state as of the current uptime. When the collector
   * or history is missing, for example after run returned early, it returns the fixed disabled
   * text.
   */
  public String dumpAllMessages() {
    ILooperHistory looperHistory = null;
    LooperHistoryCollector looperHistoryCollector =
        LooperHistoryCollector.sLooperHistoryCollectors.get(Looper.getMainLooper());
    if (looperHistoryCollector != null) {
      for (ILooperObserver observer : looperHistoryCollector.mObservers) {
        if (observer instanceof ILooperHistory) {
          String name = observer.getName();
          if (name.equals("anr_looper_history")) {
            looperHistory = (ILooperHistory) observer;
            break;
          }
        }
      }
    }
    String result;
    if (looperHistory != null) {
      result = looperHistory.getStateAsJson(SystemClock.uptimeMillis());
    } else {
      result = "Message Queue Doctor Disabled.";
    }
    return result;
  }
}
