package dorvonex.os.ondemanddump;

import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import horizonos.os.ondemanddump.OnDemandDumpService;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Asynchronous version of OnDemandDumpService.
 * The onDemandDumpAsync method is called on a separate thread.
 *
 */
public abstract class AsyncOnDemandDumpService extends OnDemandDumpService {
    @WorkerThread
    public abstract void onDemandDumpAsync(@NonNull ParcelFileDescriptor fd, @NonNull PrintWriter pw, @Nullable String[] args);

    @Override
    public void onDemandDump(@NonNull ParcelFileDescriptor fd, @NonNull PrintWriter pw, @Nullable String[] args) {
        // Clone the ParcelFileDescriptor.
        // Since the onDemandDump(fd, ...) returns immediately for the asyncronous version,
        // we need to clone the PFD so that it can be closed after the dump is complete.
        @NonNull ParcelFileDescriptor clonedFd = dup(fd);
        try {
            // Make sure to close the cloned fd
            new Thread(() -> {
                try {
                    PrintWriter writer = new PrintWriter(new BufferedOutputStream(new FileOutputStream(clonedFd.getFileDescriptor())));
                    // Closing the writer flushes the buffered output before the descriptor is
                    // closed.
                    try (writer) {
                        onDemandDumpAsync(clonedFd, writer, args);
                    }
                } finally {
                    try {
                        // The thread owns clonedFd and closes it here, after the writer is flushed
                        // and closed, whether the dump returns or throws.
                        clonedFd.close();
                    } catch (IOException ignored) {
                        // Closing the cloned fd fail? What can we do anyway?
                    }
                }
            }).start();
        } catch (Throwable t) {
            // Ensure to close the cloned fd
            try {
                // Reached only if creating or starting the thread throws; the thread never ran, so
                // its finally will not close the clone.
                clonedFd.close();
            } catch (IOException ignored) {
                // Ditto. If closing the cloned fd fail, we can't do anything anyway.
            }
            // Rethrowing after closing keeps the clone from leaking while the caller still sees
            // the failure.
            throw t;
        }
    }


    @NonNull
    private static ParcelFileDescriptor dup(@NonNull ParcelFileDescriptor fd) {
        try {
            // A failed dup becomes an unchecked exception, so onDemandDump fails before any thread
            // is started.
            return fd.dup();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
