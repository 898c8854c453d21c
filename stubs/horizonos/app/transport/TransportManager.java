// Stand-in for the platform's TransportManager system service (no registry serves it): it holds the
// sessions the platform knows and keeps each commit it receives, where a run or test can read it.
package horizonos.app.transport;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class TransportManager {
  public final Map<Long, Session> sessions = new ConcurrentHashMap<>();
  public final List<Long> commits = new CopyOnWriteArrayList<>();

  public Session getSession(long sessionId) {
    return sessions.get(sessionId);
  }

  /** A session the platform holds for a client; commit hands it to the transport service again. */
  public class Session {
    private final long mSessionId;

    public Session(long sessionId) {
      mSessionId = sessionId;
    }

    public void commit() {
      commits.add(mSessionId);
    }
  }
}
