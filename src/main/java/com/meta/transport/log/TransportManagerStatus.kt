/*
 * Turns a set of optional transport details into one telemetry event and queues it for sending.
 * The Builder collects a task budget, an upload-queue snapshot, an upload record and some override
 * values. report() copies every present section into a TransportManagerStatusBuilder and applies
 * the overrides last. It then wraps that builder in a TelemetryManager event and offers the event
 * to the telemetry channel without suspending. It returns the event's completion to the caller.
 */
package com.meta.transport.log

import com.facebook.debug.log.BLog
import com.meta.transport.database.Upload
import com.meta.transport.monitor.TaskBudget
import com.meta.transport.upload.UploadQueueStatus
import com.meta.transport.upload.UploadTask
import com.lorletix.os.statsdstructuredlogger.events.transportmanagerstatus.TransportManagerStatusBuilder
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.channels.onFailure

/**
 * Holds the three optional sections that report() reads back when it fills the event builder; a
 * null section is skipped entirely.
 */
class TransportManagerStatus(
    internal val eventTrigger: String,
    internal val taskBudget: TaskBudget?,
    internal val uploadQueueStatus: UploadQueueStatus?,
    internal val uploadTask: Upload?,
) {

  private val TAG = "TransportManagerStatus"

  /**
   * Nothing is sent until report() is called; each setter returns this same builder so calls can
   * be chained.
   */
  class Builder(private val eventTrigger: String = "Error") {

    private var taskBudget: TaskBudget? = null
    private var uploadQueueStatus: UploadQueueStatus? = null
    private var uploadTask: Upload? = null

    /**
     * These values are applied after the fields taken from the upload record, so a set override
     * replaces the record's value in the event.
     */
    private var errorMsgOverride: String? = null
    private var sessionIdOverride: Long? = null
    /**
     * These public fields have no chained setter for status code or task status, so callers assign
     * them directly.
     */
    @JvmField var currentIpAddressOverride: String? = null
    @JvmField var statusCodeOverride: Long? = null
    @JvmField var taskStatusOverride: String? = null

    fun setTaskBudget(taskBudget: TaskBudget): Builder {
      this.taskBudget = taskBudget
      return this
    }

    fun setUploadQueueStatus(uploadQueueStatus: UploadQueueStatus): Builder {
      this.uploadQueueStatus = uploadQueueStatus
      return this
    }

    /**
     * The task is converted to its database record form, so both overloads fill the same field;
     * whichever is called last wins.
     */
    fun setUploadTask(uploadTask: UploadTask): Builder {
      this.uploadTask = uploadTask.toUploadDataBaseEntity()
      return this
    }

    fun setUploadTask(dbRecord: Upload): Builder {
      this.uploadTask = dbRecord
      return this
    }

    fun setErrorMessage(msg: String): Builder {
      this.errorMsgOverride = msg
      return this
    }

    fun setCurrentIpAddressOverride(ipAddress: String?): Builder {
      this.currentIpAddressOverride = ipAddress
      return this
    }

    fun setSessionId(id: Long): Builder {
      this.sessionIdOverride = id
      return this
    }

    /**
     * Fills the event in a fixed order: budget, then upload record, then queue counts, then
     * overrides. A later setter on the same event field replaces an earlier one.
     */
    fun report(): Deferred<Unit> {
      val managerStatus =
          TransportManagerStatus(
              eventTrigger = eventTrigger,
              taskBudget = taskBudget,
              uploadQueueStatus = uploadQueueStatus,
              uploadTask = uploadTask)
      val builder = TransportManagerStatusBuilder(managerStatus.eventTrigger)
      // log task budget
      managerStatus.taskBudget?.let { taskBudget ->
        builder.setConcurrentTaskBudget(taskBudget.maxConcurrentTasks.toLong())
        builder.setTaskDataSizeBudgetBytes(taskBudget.maxTaskDataSize)

        // Task types are logged by their service numbering (TaskType.toInt).
        builder.setTaskTypeBudget(taskBudget.allowedTaskTypes.map { it.toInt().toLong() })
      }
      managerStatus.uploadTask?.let { uploadTask ->
        builder.setTransportSessionId(uploadTask.sessionId)
        builder.setTaskType(uploadTask.taskType.toString())
        builder.setTransportType("UPLOAD")
        builder.setTaskStatus(uploadTask.status.toString())
        // A blank stored error is skipped, so the event's error message stays unset rather than
        // empty.
        if (uploadTask.lastErrorMsg.isNotBlank()) {
          builder.setErrorMessage(uploadTask.lastErrorMsg)
        }
        builder.setRetryCount(uploadTask.attemptedRetries.toLong())
        builder.setCreationTime(uploadTask.creationTime)
        builder.setCommitTime(uploadTask.commitTime)
        builder.setRecentStartTime(uploadTask.recentStartTime)
        builder.setCompleteTime(uploadTask.completeTime)
        builder.setRetryDelayMsec(uploadTask.retryDelay)
        builder.setTimeSpentTransportingMsec(uploadTask.timeSpentUploading)
        builder.setDataTransferredBytes(uploadTask.cumulativeBytesUploaded)
        builder.setDataSizeBytes(uploadTask.dataLength)
        builder.setEndpoint(uploadTask.url)
        builder.setRequestor(uploadTask.ownerPackageName)
        builder.setStatusCode(uploadTask.code.toLong())
        builder.setTransportMode(uploadTask.mode.toLong())
        builder.setTransportMethod(uploadTask.method.toLong())
        builder.setCurrentIpAddress(uploadTask.currentIpAddress)
      }
      managerStatus.uploadQueueStatus?.let { status ->
        builder.setPendingTaskCount(status.pendingUploads.size.toLong())
        builder.setActiveTaskCount(status.activeUploads.size.toLong())
        builder.setCanceledTaskCount(status.canceledUploads.size.toLong())
        builder.setFailedTaskCount(status.failedUploads.size.toLong())
        builder.setSuccessfulTaskCount(status.successfulUploads.size.toLong())
      }

      // For example, with a record whose status is "FAILED" and taskStatusOverride = "CANCELED",
      // the event reports "CANCELED"; a blank override message is ignored, so the record's message
      // stays.
      errorMsgOverride?.let { msg ->
        if (msg.isNotBlank()) {
          builder.setErrorMessage(msg)
        }
      }
      sessionIdOverride?.let { id -> builder.setTransportSessionId(id) }
      currentIpAddressOverride?.let { ip -> builder.setCurrentIpAddress(ip) }
      statusCodeOverride?.let { code -> builder.setStatusCode(code) }
      taskStatusOverride?.let { status -> builder.setTaskStatus(status) }

      val event = TelemetryManager.TelemetryEvent(builder)
      // The completion is listed before the send, so it is already tracked by the time the event
      // can be taken from the channel.
      TelemetryManager.pendingCompletions.add(event.completion)
      // Only the first call launches the consumer coroutine.
      TelemetryManager.ensureConsumerStarted()
      // trySend never suspends; if the channel is full or closed, the completion is unlisted and
      // completed at once so anyone awaiting the returned Deferred does not wait forever.
      TelemetryManager.telemetryChannel.trySend(event).onFailure { error ->
        TelemetryManager.pendingCompletions.remove(event.completion)
        event.completion.complete(Unit)
        BLog.e(
            "TelemetryManager",
            "Failed to enqueue telemetry event: ${error?.message}",
        )
      }
      return event.completion
    }
  }
}
