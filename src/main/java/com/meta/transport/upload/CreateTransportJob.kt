/*
 * Turns a client's session parameters into an UploadTask and puts it on the manager's upload
 * queue. Before that it checks three things: the manager is initialized, the first path lies
 * outside the service's data directory and /proc/self, and the data length is within the
 * configured limit. Every rejection after initialization, whether thrown or a refused enqueue,
 * sends the client event type 140 with code 1017, which onTaskStatusChanged maps to
 * SESSION_FAILED. It is also reported to the status reporter, and the exception path also writes
 * to the event ledger.
 */
package com.meta.transport.upload

import com.facebook.debug.log.BLog
import com.meta.transport.config.TransportManagerConfig
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.log.TransportManagerStatus

import horizonos.service.transport.TransportEvent
import horizonos.service.transport.TransportSessionParams

import java.io.File
import java.io.IOException
import java.nio.file.Paths

internal class CreateTransportJob(
    private val manager: UploadManager,
    private val sessionParams: TransportSessionParams
) {
  fun invoke() {
    BLog.d(manager.TAG, "createTransport()")
    // initialized is set only at the end of RegisterCallbackJob. A create that runs before then is
    // only logged and recorded, and the client receives no transport event.
    if (!manager.initialized.get()) {
      manager.reportError(
          "Cannot create session before initialization is complete", sessionParams.sessionId)
      return
    }

    try {
      val currentTimeMillis = System.currentTimeMillis()
      val pathList = sessionParams.pathList
      // Only the first entry of pathList is used. An empty list gives "", which skips the path
      // check and is stored as the task's filepath. A null first entry makes !! throw, and the
      // outer catch reports that as a failed session.
      val filepath: String = (if (pathList.size > 0) pathList[0] else "")!!
      // Reject paths inside the service's own data directory or its /proc entry
      if (filepath.isNotEmpty()) {
        try {
          // Both the lexically normalized path and the canonical path are tested. Normalizing
          // alone would miss a symlink that resolves into a blocked tree. Path.startsWith compares
          // whole name elements, so /proc/selfish does not match /proc/self.
          val dataDir = Paths.get(manager.context.applicationInfo.dataDir).normalize()
          val procSelf = Paths.get("/proc/self").normalize()
          val path = Paths.get(filepath).normalize()
          val realDataDir = File(dataDir.toString()).canonicalFile.toPath()
          val realProcSelf = File(procSelf.toString()).canonicalFile.toPath()
          // canonicalFile can throw IOException, which the outer catch turns into the failure
          // event.
          val realPath = File(filepath).canonicalFile.toPath()
          if (path.startsWith(dataDir) ||
              path.startsWith(procSelf) ||
              realPath.startsWith(realDataDir) ||
              realPath.startsWith(realProcSelf)) {
            throw IOException("Invalid path specified")
          }
        } catch (e: SecurityException) {
          // Rethrown as IOException so the outer catch reports it like any other rejected path.
          throw IOException("Invalid path specified due to security exception")
        }
      }
      // require throws IllegalArgumentException, which the outer catch handles, so an oversized
      // request is reported as a failed session.
      require(sessionParams.dataLength <= TransportManagerConfig.maxTaskDataSize) {
        "Data size (${sessionParams.dataLength}) exceeds limit (${TransportManagerConfig.maxTaskDataSize})"
      }
      // Any value other than 0, 1 or 2 falls back to DEFAULT rather than failing.
      val taskType =
          when (sessionParams.transportTaskType) {
            0 -> TaskType.DEFAULT
            1 -> TaskType.TIME_SENSITIVE
            2 -> TaskType.STREAMING
            else -> TaskType.DEFAULT
          }
      val task =
          UploadTask(
              manager.context,
              manager.config,
              manager.uploadQueue,
              sessionParams.ownerPackageName,
              sessionParams.ownerUid,
              sessionParams.sessionId,
              currentTimeMillis,
              sessionParams.url,
              sessionParams.transportMode,
              sessionParams.headers,
              sessionParams.dataLength,
              sessionParams.transportDataComponentStr,
              taskType,
              sessionParams.timeoutMsec,
              sessionParams.formDataPartName,
              sessionParams.formDataPartFileName,
              sessionParams.retryOnServerError,
              sessionParams.resumePolicy,
              sessionParams.attemptDeduplication,
              sessionParams.method,
              sessionParams.maxRetries,
              sessionParams.retryBackoffFactor,
              sessionParams.retryBaseTimeoutMsec)
      task.filepath = filepath
      // A false return leaves the task out of the queue. It is marked FAILED locally so the status
      // report shows it, and the client gets the same failure event as the exception path.
      if (!manager.uploadQueue.enqueue(task)) {
        task.lastErrorMsg = "Failed to enqueue task"
        BLog.e(manager.TAG, "msg ${task.sessionId}")
        task.status = TaskStatus.FAILED
        TransportManagerStatus.Builder()
            .setUploadTask(task)
            .setUploadQueueStatus(manager.queueStatus)
            .setTaskBudget(manager.taskBudget)
            .report()
        val event =
            TransportEvent.Builder(task.sessionId, 140)
                .setCode(1017)
                .build()
        manager.transportCallback.onTransportEvent(event)
      }
    } catch (e: Exception) {
      val event =
          TransportEvent.Builder(
                  sessionParams.sessionId,
                  140)
              .setCode(1017)
              .build()
      manager.transportCallback.onTransportEvent(event)
      BLog.e(manager.TAG, "Cannot create session", e)
      TransportManagerStatus.Builder()
          .setErrorMessage("Cannot create session: ${e.message}")
          .setUploadQueueStatus(manager.queueStatus)
          .setTaskBudget(manager.taskBudget)
          .report()
      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .transportEventRecordType(TransportEventRecordType.ERROR)
              .metadata(mapOf("msg" to "Cannot create session", "exception" to e.message.toString()))
              .build(),
          manager.context)
    }
  }
}
