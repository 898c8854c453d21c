// Stand-in for the platform transport framework's service base (no registry serves it): onBind
// returns a binder through which the platform reaches the service's hooks.
package horizonos.service.transport;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

public abstract class TransportService extends Service {
  private final TransportServiceBinder mBinder = new TransportServiceBinder();

  public abstract void onRegisterCallback(TransportServiceCallback callback);

  public abstract void onInitialized();

  public abstract void onCreateTransport(TransportSessionParams params);

  public abstract void onStartTransport(long sessionId);

  public abstract void onStopTransport(long sessionId, boolean pause);

  public abstract void onOpenRead(long sessionId, ParcelFileDescriptor clientData);

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  /** The binder the platform holds; each call runs the matching hook. */
  public final class TransportServiceBinder extends Binder {
    public void registerCallback(TransportServiceCallback callback) {
      onRegisterCallback(callback);
    }

    public void initialized() {
      onInitialized();
    }

    public void createTransport(TransportSessionParams params) {
      onCreateTransport(params);
    }

    public void startTransport(long sessionId) {
      onStartTransport(sessionId);
    }

    public void stopTransport(long sessionId, boolean pause) {
      onStopTransport(sessionId, pause);
    }

    public void openRead(long sessionId, ParcelFileDescriptor clientData) {
      onOpenRead(sessionId, clientData);
    }
  }
}
