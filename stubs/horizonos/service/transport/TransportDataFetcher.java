// Stand-in for the platform transport framework's client data fetcher (no registry serves it):
// it reaches the client's data service through the binder that service returned from onBind,
// which carries a Source under DESCRIPTOR, as an in-process AIDL stub would.
package horizonos.service.transport;

import android.os.IBinder;
import android.os.IInterface;
import android.os.ParcelFileDescriptor;

public final class TransportDataFetcher {
  public static final String DESCRIPTOR = "horizonos.service.transport.TransportDataFetcher";

  /** What the client's data service answers with. */
  public interface Source extends IInterface {
    ParcelFileDescriptor onNextTransportDataFd(long sessionId, String filePath);
  }

  private final Source mSource;

  public TransportDataFetcher(IBinder binder) {
    IInterface local = binder.queryLocalInterface(DESCRIPTOR);
    if (!(local instanceof Source)) {
      throw new IllegalArgumentException("Binder is not a transport data service");
    }
    mSource = (Source) local;
  }

  public ParcelFileDescriptor onNextTransportDataFd(long sessionId, String filePath) {
    return mSource.onNextTransportDataFd(sessionId, filePath);
  }
}
