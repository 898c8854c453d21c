/*
 * Validates a session and moves it into the queue, then has the queue prioritize and preempt under
 * the budget current at that moment. There are four rejections: not yet initialized, an unknown
 * session id, a session already scheduled or complete, and a session waiting for retry. Only the
 * unknown-id case sends the client a failure event, type 140 with code 1017. The last two record
 * the reason in the task's lastErrorMsg before reporting it to status and the ledger.
 */
package com.meta.transport.upload

import com.facebook.debug.log.BLog
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.log.TransportManagerStatus

import horizonos.service.transport.TransportEvent

internal class StartTransportJob(private val manager: UploadManager, private val sessionId: Long) {
  suspend fun invoke() {
    BLog.d(manager.TAG, "startTransport() $sessionId")
    if (!manager.initialized.get()) {
      manager.reportError("Cannot start session before initialization is complete", sessionId)
      return
    }
    val taskToUpload = manager.uploadQueue.getUploadTaskById(sessionId)
    // Only the unknown id tells the client, since no task exists to carry an error message.
    if (taskToUpload == null) {
      val event =
          TransportEvent.Builder(sessionId, 140)
              .setCode(1017)
              .build()
      manager.transportCallback.onTransportEvent(event)
      BLog.e(manager.TAG, "Cannot start upload, no existing session id found : $sessionId")
      TransportManagerStatus.Builder()
          .setErrorMessage("Cannot start upload, no existing session id found")
          .setUploadQueueStatus(manager.queueStatus)
          .setSessionId(sessionId)
          .setTaskBudget(manager.taskBudget)
          .report()
      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .transportEventRecordType(TransportEventRecordType.ERROR)
              .sessionId(sessionId)
              .metadata(mapOf("msg" to "Cannot start upload, no existing session id found"))
              .build(),
          manager.context)
      return
    }
    // Prevents a second start from queuing a session twice or restarting one that has finished.
    if (taskToUpload.isScheduled() || taskToUpload.isComplete()) {
      taskToUpload.lastErrorMsg = "Cannot start upload, session is already scheduled, or completed"
      BLog.e(
          manager.TAG,
          "Cannot start upload, session is already scheduled, or completed : $sessionId")
      TransportManagerStatus.Builder()
          .setUploadTask(taskToUpload)
          .setUploadQueueStatus(manager.queueStatus)
          .setTaskBudget(manager.taskBudget)
          .report()
      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .transportEventRecordType(TransportEventRecordType.ERROR)
              .sessionId(sessionId)
              .metadata(
                  mapOf("msg" to "Cannot start upload, session is already scheduled, or completed"))
              .build(),
          manager.context)
      return
    }
    // A task that is waiting for retry cannot be started by hand, so the client cannot skip its
    // backoff.
    if (taskToUpload.waitingForRetry()) {
      taskToUpload.lastErrorMsg = "Cannot start upload, session is waiting for retry"
      BLog.e(manager.TAG, "Cannot start upload, session is waiting for retry : $sessionId")
      TransportManagerStatus.Builder()
          .setUploadTask(taskToUpload)
          .setUploadQueueStatus(manager.queueStatus)
          .setTaskBudget(manager.taskBudget)
          .report()
      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .transportEventRecordType(TransportEventRecordType.ERROR)
              .sessionId(sessionId)
              .metadata(mapOf("msg" to "Cannot start upload, session is waiting for retry"))
              .build(),
          manager.context)
      return
    }

    BLog.d(manager.TAG, "commiting session id: $sessionId")
    // queue() is only reached after all three checks pass.
    taskToUpload.queue()
    // Uses the taskBudget held now; it is replaced only by onTaskBudgetChanged.
    manager.uploadQueue.prioritizeAndPrempt(manager.taskBudget)
  }
}
