/*
 * Processes each looper item on its own by wrapping it in a Message and sending it to a handler on
 * the background looper. That handler's handleMessage runs the base dispatch on the looper's
 * thread, in the order of the looper's message queue. No timer is involved, so start does nothing.
 */
package com.facebook.appperf.messagequeue.history.processor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.facebook.appperf.messagequeue.common.MessageExecutor;
import com.facebook.appperf.messagequeue.history.ILooperObserver;
import com.facebook.appperf.messagequeue.history.ILooperProcessor;
import com.facebook.appperf.messagequeue.history.LooperItem;
import com.facebook.infer.annotation.Nullsafe;

/** Process {@link LooperItem} with {@link Handler} */
@Nullsafe(Nullsafe.Mode.RUNTIME)
public final class HandlerProcessor extends BaseProcessor implements ILooperProcessor {
  private final Handler mHandler;

  public HandlerProcessor(ILooperObserver[] observers) {
    super(observers);
    mHandler = new LooperProcessHandler(MessageExecutor.getInstance().getBackgroundLooper());
  }

  @Override
  public final void process(LooperItem item) {
    // Message.obtain takes a message from the pool, and obj carries the item through to
    // handleMessage.
    Message message = Message.obtain();
    message.obj = item;
    mHandler.sendMessage(message);
  }

  @Override
  public final void start() {}

  final class LooperProcessHandler extends Handler {
    LooperProcessHandler(Looper looper) {
      super(looper);
    }

    @Override
    public final void handleMessage(Message message) {
      // Messages without an item are ignored.
      if (message.obj == null) {
        return;
      }
      handleLooperItem((LooperItem) message.obj);
    }
  }
}
