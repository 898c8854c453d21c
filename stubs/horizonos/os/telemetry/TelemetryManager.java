// Stand-in for the platform telemetry service (no registry serves it): it takes each atom's payload
// by calling the supplier, as the platform would, and keeps the atom id and payload where a run or
// test can read them.
package horizonos.os.telemetry;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public final class TelemetryManager {
  /** One reported atom. */
  public static final class Atom {
    public final int atomId;
    public final byte[] payload;

    Atom(int atomId, byte[] payload) {
      this.atomId = atomId;
      this.payload = payload;
    }
  }

  public static final List<Atom> sReported = new CopyOnWriteArrayList<>();

  private TelemetryManager() {}

  public static int reportPlatformEvent(int atomId, Supplier<byte[]> payloadSupplier) {
    byte[] payload = payloadSupplier.get();
    if (payload == null) {
      return -1;
    }
    sReported.add(new Atom(atomId, payload));
    return 0;
  }
}
