// Stand-in for the platform's on-demand dump service base (no registry serves it): the platform's
// dump of this service (dumpsys) reaches onDemandDump with the output descriptor and arguments.
package horizonos.os.ondemanddump;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;

public abstract class OnDemandDumpService extends Service {
  private final Binder mBinder = new Binder();

  public abstract void onDemandDump(ParcelFileDescriptor fd, PrintWriter pw, String[] args);

  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }

  @Override
  protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
    try (ParcelFileDescriptor pfd = ParcelFileDescriptor.dup(fd)) {
      onDemandDump(pfd, writer, args);
    } catch (IOException e) {
      writer.println("Dump failed: " + e);
    }
  }
}
