// Stand-in for the platform's main-looper observer hook (no registry serves it): what the platform
// calls around each main-thread message.
package horizonos.os.diagnostics.utils;

import android.os.Message;

public interface HorizonMessageQueueObserver {
  Object messageDispatchStarting(Message msg);

  void messageDispatched(Object token, Message msg);

  void dispatchingThrewException(Object token, Message msg, Exception exception);

  String dumpAllMessages();
}
