/*
 * Gives a client-supplied file descriptor to the task for its session through receiveClientData.
 * On each rejection path the descriptor is closed here, because nothing else receives it. An
 * unknown session is only reported to status and the ledger, and the client gets no transport
 * event.
 */
package com.meta.transport.upload

import android.os.ParcelFileDescriptor

import com.facebook.debug.log.BLog
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.log.TransportManagerStatus

internal class SaveDataFromClientJob(
    private val manager: UploadManager,
    private val sessionId: Long,
    private val clientData: ParcelFileDescriptor
) {
  fun invoke() {
    BLog.d(manager.TAG, "saveDataFromClient() $sessionId")
    if (!manager.initialized.get()) {
      manager.reportError(
          "Cannot copy data from client before initialization is complete", sessionId)
      // Closed here because the early return gives the descriptor to no task.
      clientData.close()
      return
    }
    val task = manager.uploadQueue.getUploadTaskById(sessionId)

    if (task == null) {
      TransportManagerStatus.Builder()
          .setErrorMessage("Cannot save data, no existing session id found")
          .setUploadQueueStatus(manager.queueStatus)
          .setSessionId(sessionId)
          .setTaskBudget(manager.taskBudget)
          .report()
      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .transportEventRecordType(TransportEventRecordType.ERROR)
              .sessionId(sessionId)
              .metadata(mapOf("msg" to "Cannot save data, no existing session id found"))
              .build(),
          manager.context)
      clientData.close()
      return
    }
    // The descriptor is not closed here; receiveClientData receives it still open.
    task.receiveClientData(clientData)
  }
}
