/*
 * Stops or pauses a session by passing pauseFlag to the task's stop. Requests before
 * initialization and unknown session ids are logged, reported to status and recorded in the
 * ledger, but the client gets no transport event. A session that is already complete is left
 * untouched, with only an info log.
 */
package com.meta.transport.upload

import com.facebook.debug.log.BLog
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.log.TransportManagerStatus

internal class StopTransportJob(
    private val manager: UploadManager,
    private val sessionId: Long,
    private val pauseFlag: Boolean
) {
  suspend fun invoke() {
    BLog.d(manager.TAG, "stopTransport() $sessionId")
    if (!manager.initialized.get()) {
      manager.reportError("Cannot stop session before initialization is complete", sessionId)
      return
    }
    val taskToStop = manager.uploadQueue.getUploadTaskById(sessionId)
    if (taskToStop == null) {
      BLog.e(manager.TAG, "Cannot stop upload, no existing session id found : $sessionId")
      TransportManagerStatus.Builder()
          .setErrorMessage("Cannot stop upload, no existing session id found")
          .setUploadQueueStatus(manager.queueStatus)
          .setSessionId(sessionId)
          .setTaskBudget(manager.taskBudget)
          .report()
      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .transportEventRecordType(TransportEventRecordType.ERROR)
              .sessionId(sessionId)
              .metadata(mapOf("msg" to "Cannot stop upload, no existing session id found"))
              .build(),
          manager.context)
      return
    }
    // Completed tasks are skipped, so stop is never called on a finished session.
    if (taskToStop.isComplete()) {
      BLog.i(manager.TAG, "task ${taskToStop.sessionId} is already complete")
      return
    }
    taskToStop.stop(pauseFlag)
  }
}
