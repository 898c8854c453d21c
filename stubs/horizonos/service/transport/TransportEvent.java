// Stand-in for the platform transport framework's event (no registry serves it): it carries a
// session id, an event type, a code and extras to the platform.
package horizonos.service.transport;

import android.os.Bundle;

public final class TransportEvent {
  public final long sessionId;
  public final int eventType;
  public final int code;
  public final Bundle extras;

  private TransportEvent(Builder builder) {
    sessionId = builder.mSessionId;
    eventType = builder.mEventType;
    code = builder.mCode;
    extras = builder.mExtras;
  }

  @Override
  public String toString() {
    return "TransportEvent{session=" + sessionId + ", type=" + eventType + ", code=" + code
        + ", extras=" + extras + "}";
  }

  public static final class Builder {
    private final long mSessionId;
    private final int mEventType;
    private int mCode = -1;
    private Bundle mExtras = new Bundle();

    public Builder(long sessionId, int eventType) {
      mSessionId = sessionId;
      mEventType = eventType;
    }

    public Builder setCode(int code) {
      mCode = code;
      return this;
    }

    public Builder setExtras(Bundle extras) {
      mExtras = extras;
      return this;
    }

    public TransportEvent build() {
      return new TransportEvent(this);
    }
  }
}
