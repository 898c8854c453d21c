/*
 * Performs the first registration. It stores the callback, builds the UploadQueue from the
 * database and takes its status snapshot, and replays every stored task to the client through
 * onSessionInitialized. It then deletes client data directories no pending session needs and marks
 * the manager initialized before signalling onServiceInitialized. A later registration changes
 * nothing and only re-signals initialization.
 */
package com.meta.transport.upload

import com.facebook.debug.log.BLog
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.log.TransportManagerStatus

import horizonos.service.transport.TransportServiceCallback

internal class RegisterCallbackJob(
    private val manager: UploadManager,
    private val callback: TransportServiceCallback
) {
  fun invoke() {
    BLog.d(manager.TAG, "registerCallback()")
    // On a repeat call the new callback argument is ignored, and onServiceInitialized goes to the
    // callback stored by the first registration.
    if (manager.initialized.get()) {
      BLog.i(manager.TAG, "already initialized, previous sessions will not be sent")
      manager.transportCallback.onServiceInitialized()
      return
    }
    BLog.d(manager.TAG, "initializing")
    // transportCallback is lateinit, so any use before this assignment throws
    // UninitializedPropertyAccessException.
    manager.transportCallback = callback
    manager.uploadQueue =
        UploadQueue(manager.context, manager.config, manager.transportDatabase, manager)
    manager.queueStatus = manager.uploadQueue.getUploadQueueStatus()
    // The same list feeds both the replay and cleanupUnusedClientDataDirectories. That means
    // cleanup sees exactly the sessions that were replayed, including those whose callback failed.
    val allTasks = manager.uploadQueue.getAllTasks()
    for (task in allTasks) {
      // The try is per task, so one failing callback is reported and the replay and initialization
      // carry on.
      try {
        manager.transportCallback.onSessionInitialized(task)
      } catch (e: Exception) {
        BLog.e(manager.TAG, "Failed to initialize previous session :${task.sessionId}", e)
        TransportManagerStatus.Builder()
            .setErrorMessage("Failed to initialize previous session: ${e.message}")
            .setSessionId(task.sessionId)
            .report()
        TransportEventLedger.saveRecordToLedgerAsync(
            TransportEventRecord.Builder()
                .transportEventRecordType(TransportEventRecordType.ERROR)
                .sessionId(task.sessionId)
                .metadata(
                    mapOf(
                        "msg" to "Failed to initialize previous session",
                        "exception" to e.message.toString()))
                .build(),
            manager.context)
      }
    }

    manager.cleanupUnusedClientDataDirectories(allTasks)
    // Set only after replay and cleanup. From here on, create, start, stop and save jobs stop
    // rejecting requests.
    manager.initialized.set(true)
    TransportEventLedger.saveRecordToLedgerAsync(
        TransportEventRecord.Builder()
            .transportEventRecordType(TransportEventRecordType.SERVICE_INITIALIZED)
            .build(),
        manager.context)
    manager.transportCallback.onServiceInitialized()
  }
}
