/*
 * Runs one upload session: it takes the client's data, sends it through a NetRequest, and turns
 * the outcome into a status and code that it reports to the UploadQueue. receiveClientData()
 * copies the client's descriptor into a local file on taskScope, and queue() and stop() join that
 * copy before they change the status. run() sets UPLOADING and launches execute(), which opens a
 * data stream chosen by mode, creates the request with whatever timeout remains, and in its
 * finally block decides the final status, possibly scheduling a retry through RetryJobService.
 * Status, code and the timestamps are shared with caller threads and with NetRequest callbacks
 * under taskLock. notifyStatusChange() snapshots everything into an Upload entity and then clears
 * lastErrorMsg.
 */
package com.meta.transport.upload

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.os.UserHandle
import com.facebook.debug.log.BLog
import com.meta.transport.config.TransportManagerConfig
import com.meta.transport.data.ClientData
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.database.Upload
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.log.TransportManagerStatus
import com.meta.transport.net.NetRequest
import com.meta.transport.net.UploadDataStream
import com.meta.transport.service.RetryJobService
import horizonos.service.transport.TransportDataFetcher
import horizonos.service.transport.TransportSessionParams
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * A dataLength of -1 means the length is unknown; init then tries to fill it from the request
 * headers. A timeout of zero or less turns off all timeout checks in execute() and
 * getNewStatusWhenInterrupted().
 */
class UploadTask(
    private val context: Context,
    private val config: TransportManagerConfig,
    private val uploadQueue: UploadQueue,
    internal val ownerPackageName: String,
    private val ownerUID: Int,
    internal val sessionId: Long,
    internal val creationTime: Long,
    private val url: String,
    internal val mode: Int,
    private val headers: Map<String, String>,
    var dataLength: Long,
    private val transportDataCallbackServiceName: String?,
    val taskType: TaskType,
    private val timeout: Long,
    private val formDataPartName: String?,
    private val formDataPartFileName: String?,
    private val retryOnServerError: Boolean,
    private val resumePolicy: Int,
    private val attemptDeduplication: Boolean,
    private val method: Int,
    private val maxRetries: Int,
    private val retryBackoffFactor: Float,
    private val retryBaseTimeoutMsec: Long,
    /**
     * Use the backoff provided by the server, when there is one, as the retry delay instead of the
     * locally computed backoff. Defaults to `false`.
     */
    private val useServerRetryBackoff: Boolean = false,
    ) : NetRequest.NetRequestCallback {

  /**
   * The position reached in the data, taken from offset + count in onBytesTransferred. It moves
   * back when a request restarts from an earlier offset, unlike cumulativeBytesUploaded.
   */
  internal var bytesUploaded: Long = 0L
  /**
   * The progress-event flags are seeded in init, so a task built with bytesUploaded already past a
   * threshold never reports that threshold again.
   */
  private var isHalfUploadNotified: Boolean
  private var isLastByteUploadNotified: Boolean
  // Total bytes sent across attempts, including bytes sent again after a rewind.
  internal var cumulativeBytesUploaded: Long = 0L
  /**
   * Incremented only by scheduleRetry(). It serves as the backoff exponent and is compared against
   * maxRetries.
   */
  internal var attemptedRetries: Int = 0
  /**
   * Milliseconds of elapsed realtime summed over all attempts by recordUploadStopTime(). execute()
   * subtracts it from timeout to get the budget for the next attempt.
   */
  internal var timeSpentUploading: Long = 0L
  /**
   * Holds at most TransportManagerConfig.maxResponsePayloadLength characters, because execute()
   * truncates longer bodies before storing them.
   */
  internal var responseBody: String? = null
  internal var responseHeaders: String? = null

  // setter on status recording complete time when status is terminal
  internal var status: TaskStatus = TaskStatus.CREATED
    get() {
      // Reading under taskLock is reentrant, so methods that already hold the lock, such as
      // toUploadDataBaseEntity(), can read status without blocking themselves.
      return synchronized(taskLock) { field }
    }
    set(value) {
      synchronized(taskLock) {
        field = value
        // completeTime is set only once, when the first terminal status arrives; later terminal
        // assignments keep that first timestamp.
        if (TaskStatus.terminalStatusList.contains(field) && completeTime == -1L) {
          completeTime = System.currentTimeMillis()
        }
      }
    }
  /**
   * Set by receiveClientData to the canonical path of the local copy. execute() opens it directly
   * for modes 1 and 4 and passes it on to the data fetcher for mode 2.
   */
  var filepath: String = ""
  /**
   * Every timestamp below uses -1 to mean not yet set. recentStartTime is refreshed on each
   * queue() call.
   */
  internal var recentStartTime: Long = -1
  /**
   * Written only on the first queue() call, because queue() assigns it only while it is still zero
   * or less.
   */
  internal var commitTime: Long = -1
  /**
   * Wall-clock start of the latest attempt. waitingForRetry() measures retryDelay from this time,
   * so the delay counts from when the failed attempt began.
   */
  internal var recentUploadStartTime: Long = -1
  internal var completeTime: Long = -1
  /**
   * Elapsed-realtime marker of the running attempt. recordUploadStopTime() resets it to -1, and
   * getNewStatusWhenInterrupted() treats -1 as no attempt in progress.
   */
  private var uploadStartTime: Long = -1
  internal var retryDelay: Long = -1
  /**
   * Stays -1 whenever no retry job is pending. queue() and stop() pass it to cancelRetry and then
   * reset it.
   */
  internal var retryJobId: Int = -1
  /**
   * Holds the code passed to the most recent notifyStatusChange() call; the entity snapshot
   * includes it.
   */
  internal var code: Int = -1
  /**
   * Cleared right after each notifyStatusChange(). Any message written between notifications
   * travels with the next one, including truncation warnings on successful uploads.
   */
  var lastErrorMsg: String = ""
  /**
   * Atomic because NetRequest callbacks replace it while other methods read it for event metadata
   * and the entity snapshot.
   */
  internal val currentIpAddress: AtomicReference<String?> = AtomicReference<String?>(null)
  private val taskLock = Any()
  /**
   * A separate single-slot dispatcher for telemetry reports, so reporting never occupies the
   * task's own dispatcher.
   */
  private val loggingDispatcher: CoroutineDispatcher =
      Dispatchers.IO.limitedParallelism(1, "UploadTask_logging")
  /**
   * A parallelism of 1 lets at most one of this task's coroutines run at any moment, though they
   * can still interleave at suspension points.
   */
  private val taskDispatcher = Dispatchers.IO.limitedParallelism(1, "UploadTask")
  /**
   * SupervisorJob keeps one failed child, such as a copy job, from cancelling the other coroutines
   * on this scope.
   */
  internal val taskScope = CoroutineScope(SupervisorJob() + taskDispatcher)

  /**
   * Kept after execute() creates it, so queue() and stop() can cancel the attempt that is in
   * flight.
   */
  private var netRequest: NetRequest? = null
  /**
   * Set while binding in connectToDataFetcher(). disconnectFromDataFetcher() unbinds it but does
   * not clear it.
   */
  private var clientDataConnection: ServiceConnection? = null
  internal val localClientData = ClientData(context, ownerPackageName, sessionId)

  /**
   * Example: a timeout of 0 gives false, and execute() then passes 0 to NetRequest as the timeout.
   */
  private val timeoutEnabled = timeout > 0
  internal var dataCopyJob: Job? = null
  /**
   * Reset at the start of each execute() call, so every attempt reports its own first-byte event.
   */
  private var isFirstByteNotified = false

  init {
    // Content-Length wins over X-Entity-Length when both are present. A value that fails to parse,
    // such as "abc", leaves the length at -1 and does not fall back to the other header.
    if (dataLength == -1L) {
      if (headers.containsKey("Content-Length")) {
        dataLength = headers["Content-Length"]?.toLongOrNull() ?: -1
      } else if (headers.containsKey("X-Entity-Length")) {
        dataLength = headers["X-Entity-Length"]?.toLongOrNull() ?: -1
      }
    }

    // Example: with an unknown length of -1, -1 / 2 is 0 in Long division, so 0 >= 0 marks the
    // halfway event as already sent, and 0 == -1 keeps the last-byte event pending forever. With a
    // length of 0, both flags start out true.
    isHalfUploadNotified = bytesUploaded >= dataLength / 2
    isLastByteUploadNotified = bytesUploaded == dataLength
  }

  /**
   * Builds the persisted record under taskLock, so a concurrent status change cannot mix old and
   * new fields in one snapshot.
   */
  fun toUploadDataBaseEntity(): Upload {
    BLog.d(TAG, "toUploadDataBaseEntity() $sessionId")
    synchronized(taskLock) {
      return Upload(
          sessionId,
          ownerPackageName,
          ownerUID,
          creationTime,
          commitTime,
          recentStartTime,
          recentUploadStartTime,
          completeTime,
          url,
          mode,
          method,
          filepath,
          headers,
          transportDataCallbackServiceName ?: "",
          status,
          code,
          taskType,
          timeout,
          bytesUploaded,
          cumulativeBytesUploaded,
          dataLength,
          formDataPartName,
          formDataPartFileName,
          attemptedRetries,
          retryDelay,
          timeSpentUploading,
          lastErrorMsg,
          retryJobId,
          retryOnServerError,
          resumePolicy,
          attemptDeduplication,
          responseBody,
          maxRetries,
          retryBackoffFactor,
          retryBaseTimeoutMsec,
          responseHeaders,
          currentIpAddress.get() ?: "",
          useServerRetryBackoff,
      )
    }
  }

  /**
   * Produces the client-facing view of the session under the same lock; status is converted
   * through toSessionState().
   */
  fun toTransportSessionParams(): TransportSessionParams {
    BLog.d(TAG, "toTransportSessionParams() $sessionId")
    synchronized(taskLock) {
      return TransportSessionParams.Builder()
          .setSessionId(sessionId)
          .setOwnerPackageName(ownerPackageName)
          .setOwnerUid(ownerUID)
          .setSessionState(status.toSessionState())
          .setStatusCode(code)
          .setResponseBody(responseBody)
          .setResponseHeaders(responseHeaders)
          .setUrl(url)
          .addPath(filepath)
          .setTransportMode(mode)
          .setMethod(method)
          .addHeaders(headers)
          .setDataLength(dataLength)
          .setFormDataPartName(formDataPartName)
          .setFormDataPartFileName(formDataPartFileName)
          .setRetryOnServerError(retryOnServerError)
          .setResumePolicy(resumePolicy)
          .setAttemptDeduplication(attemptDeduplication)
          .setTransportTaskType(taskType.toInt())
          .setTransportDataComponentStr(transportDataCallbackServiceName)
          .setTimeoutMsec(timeout)
          .setMaxRetries(maxRetries)
          .setRetryBackoffFactor(retryBackoffFactor)
          .setRetryBaseTimeoutMsec(retryBaseTimeoutMsec)
          .build()
    }
  }

  /** Copies the client's data on the task's scope; queue() and stop() wait for or cancel it. */
  fun receiveClientData(clientData: ParcelFileDescriptor) {
    // The Job is stored so that queue() can wait for the copy and stop() can cancel it. The copy
    // runs on the task dispatcher, one coroutine at a time with execute().
    dataCopyJob = taskScope.launch { receiveClientData(clientData, this@UploadTask) }
  }

  fun run() {
    // Status becomes UPLOADING before the launch, so isScheduled() is already true and queue() or
    // stop() defer to execute() even if execute() has not started yet.
    status = TaskStatus.UPLOADING
    notifyStatusChange(-1)

    taskScope.launch { execute() }
  }

  fun isScheduled(): Boolean {
    synchronized(taskLock) {
      return (status == TaskStatus.QUEUED || status == TaskStatus.UPLOADING)
    }
  }

  fun getTaskState(): TaskState {
    synchronized(taskLock) {
      val isOutstanding = !TaskStatus.terminalStatusList.contains(status)
      return TaskState(status, isOutstanding)
    }
  }

  fun isComplete(): Boolean {
    synchronized(taskLock) {
      return (TaskStatus.terminalStatusList.contains(status))
    }
  }

  /**
   * Returns true only while in WAITING_FOR_RETRY and the delay has not yet passed. Example: with
   * retryDelay 30000 and an attempt that began 10000 ms ago, it logs 20 sec remaining and returns
   * true.
   */
  fun waitingForRetry(): Boolean {
    synchronized(taskLock) {
      if (status == TaskStatus.WAITING_FOR_RETRY) {
        val timeGap = System.currentTimeMillis() - recentUploadStartTime
        val isTimeForRetry = timeGap > retryDelay
        BLog.d(
            TAG,
            "${(retryDelay - timeGap) / 1000} sec remaining of ${retryDelay / 1000} sec retry delay for $sessionId")
        return !isTimeForRetry
      }
    }
    return false
  }

  suspend fun queue() {
    // Waits for any client-data copy to finish first, so the upload never starts from a partly
    // written file.
    dataCopyJob?.join()
    val shouldRequeue: Boolean
    synchronized(taskLock) {
      recentStartTime = System.currentTimeMillis()
      if (commitTime <= 0) {
        commitTime = recentStartTime
      }
      // When the task was UPLOADING, notification is left to the running execute(). If that
      // attempt ends through its exception path, it reads QUEUED in getNewStatusWhenInterrupted().
      shouldRequeue =
          (status == TaskStatus.UPLOADING) // no need to notify since we will requeue anyway
      status = TaskStatus.QUEUED
      // The request is cancelled and the pending retry job dropped while still holding the lock,
      // so the new status and the cleanup are seen together.
      netRequest?.cancel()
      RetryJobService.cancelRetry(context, retryJobId)
      retryJobId = -1
    }

    if (shouldRequeue) {
      BLog.d(TAG, "Requesting to requeue in-progress upload for $sessionId")
    } else {
      notifyStatusChange(-1)
    }
  }

  /**
   * Fails the task right away. completeTime is stamped by the status setter, and lastErrorMsg
   * travels with this notification.
   */
  fun expired() {
    lastErrorMsg = "Expired"
    status = TaskStatus.FAILED
    notifyStatusChange(1300)
  }

  suspend fun stop(shouldPause: Boolean) {
    val newStatus = if (shouldPause) TaskStatus.PAUSED else TaskStatus.CANCELED
    // Only a cancel aborts the copy; receiveClientData then deletes the partial file. A pause lets
    // the copy finish, and join waits for it in both cases.
    if (!shouldPause) {
      dataCopyJob?.cancel()
    }
    dataCopyJob?.join()
    val shouldStop: Boolean
    synchronized(taskLock) {
      // Same hand-off as in queue(): an attempt that is in progress reports PAUSED or CANCELED
      // itself from its finally block.
      shouldStop =
          (status == TaskStatus.UPLOADING) // no need to notify since we will handle it ourselves
      status = newStatus
      netRequest?.cancel()
      RetryJobService.cancelRetry(context, retryJobId)
      retryJobId = -1
    }

    if (shouldStop) {
      BLog.d(TAG, "Requesting to stop in-progress upload for $sessionId")
    } else {
      notifyStatusChange(-1)
    }
  }

  /**
   * Runs one attempt on taskScope. Every path, including early returns, ends in a
   * notifyStatusChange() call, and only the path that creates the request goes through the finally
   * block.
   */
  internal suspend fun execute() {
    BLog.d(TAG, "execute() $sessionId")
    // Modes 1 and 4 read filepath directly, and only if the file exists. Mode 2 binds the client's
    // data-fetcher service. Any other mode, a missing file or a failed bind yields null and fails
    // the task with code 1013.
    val dataStream: UploadDataStream? =
        when (mode) {
          // shared file
          1,
          4 -> {
            val path = File(filepath)
            if (path.exists()) {
              SharedFileDataStream(filepath)
            } else {
              null
            }
          }
          // private file served by the client's data fetcher
          2 -> {
            try {
              // Suspends until the client's service connects, or throws if the bind fails or the
              // service name is null.
              val dataFetcher = connectToDataFetcher(context)
              PrivateFileDataStream(dataFetcher, sessionId, filepath)
            } catch (e: Exception) {
              BLog.e(TAG, "Failed to connect to data fetcher", e)
              lastErrorMsg = "Failed to connect to data fetcher : ${e.message}"
              null
            }
          }
          else -> null
        }
    if (dataStream == null) {
      status = TaskStatus.FAILED
      notifyStatusChange(1013)
      return
    }

    var finalStatus = TaskStatus.FAILED
    var finalCode = -1
    var interrupted = false

    // This logic is needed to calculate timeout accurately, especially in cases where
    // the execute call is followed by a retry or a pause/resume cycle. We cannot assume
    // that the entire timeout is available for the current upload attempt.
    val timeoutToSet = timeout - timeSpentUploading
    if (timeoutEnabled && timeoutToSet <= 0) {
      BLog.e(TAG, "Execution timeout exceeded from previous attempts")
      lastErrorMsg = "Execution timeout exceeded from previous attempts"
      // A mode-2 stream may already hold a service binding, so it is released before returning.
      disconnectFromDataFetcher()
      status = finalStatus
      notifyStatusChange(1022)
      return
    }

    isFirstByteNotified = false
    BLog.d(TAG, "Uploading $sessionId")
    try {
      recentUploadStartTime = System.currentTimeMillis()
      val uploadStartTimeMarker = SystemClock.elapsedRealtime()
      // Reaching this warning means an earlier attempt ended without recordUploadStopTime(), and
      // its elapsed time is dropped.
      if (uploadStartTime != -1L) {
        BLog.w(TAG, "Overwriting existing uploadStartTime for session: $sessionId")
      }
      uploadStartTime = uploadStartTimeMarker
      // True only when no upload time has been recorded yet, so resumed or retried attempts pass
      // false.
      val firstUpload: Boolean = timeSpentUploading == 0L
      netRequest =
          NetRequest.create(
              context,
              config,
              dataStream,
              dataLength,
              url,
              headers.toMutableMap(),
              formDataPartName,
              formDataPartFileName,
              this,
              firstUpload,
              retryOnServerError,
              resumePolicy,
              attemptDeduplication,
              ownerPackageName,
              if (timeoutEnabled) timeoutToSet else 0,
              TransportManagerStatus.Builder("NetRequestEvent").setUploadTask(this))
      netRequest?.execute()
      // Status code and response are read from the request after execute() returns; with no
      // request the code defaults to -1.
      finalCode = netRequest?.statusCode ?: -1
      val responseBody: String? = netRequest?.responseBody
      if (responseBody != null) {
        // Oversized bodies are cut to the configured maximum, and the truncation is both reported
        // and written to the ledger as an error record. lastErrorMsg is set even when the upload
        // itself succeeds.
        if (responseBody.length > TransportManagerConfig.maxResponsePayloadLength) {
          val reason =
              "Response payload is too large [${responseBody.length}]," +
                  " truncating to ${TransportManagerConfig.maxResponsePayloadLength} characters"
          this.responseBody =
              responseBody.substring(0, TransportManagerConfig.maxResponsePayloadLength)
          BLog.e(TAG, "$reason : $sessionId")
          lastErrorMsg = reason

          TransportManagerStatus.Builder().setUploadTask(this).report()

          TransportEventLedger.saveRecordToLedgerAsync(
              TransportEventRecord.Builder()
                  .transportEventRecordType(TransportEventRecordType.ERROR)
                  .sessionId(sessionId)
                  .metadata(mapOf("msg" to reason))
                  .build(),
              context)
        } else {
          this.responseBody = responseBody
        }
      }
      val retrievedResponseHeaders: String? = netRequest?.responseHeaders
      if (retrievedResponseHeaders != null) {
        // Headers follow the same truncate, report and ledger steps as the body, with their own
        // limit.
        if (retrievedResponseHeaders.length >
            TransportManagerConfig.maxResponseHeadersLength) {
          val reason =
              "Response headers is too large [${retrievedResponseHeaders.length}]," +
                  " truncating to ${TransportManagerConfig.maxResponseHeadersLength} characters"
          this.responseHeaders =
              retrievedResponseHeaders.substring(
                  0, TransportManagerConfig.maxResponseHeadersLength)
          BLog.e(TAG, "$reason : $sessionId")
          lastErrorMsg = reason

          TransportManagerStatus.Builder().setUploadTask(this).report()

          TransportEventLedger.saveRecordToLedgerAsync(
              TransportEventRecord.Builder()
                  .transportEventRecordType(TransportEventRecordType.ERROR)
                  .sessionId(sessionId)
                  .metadata(mapOf("msg" to reason))
                  .build(),
              context)
        } else {
          this.responseHeaders = retrievedResponseHeaders
        }
      }

      BLog.i(TAG, "post response: statusCode=$finalCode")

      // 1400 is treated as success as well
      if (finalCode == 200 || finalCode == 1400) {
        finalStatus = TaskStatus.SUCCESS
      } else {
        finalStatus = TaskStatus.FAILED
        lastErrorMsg = "Upload failed with status code: $finalCode and response: ${this.responseBody}"
        BLog.i(TAG, "Upload failed for $sessionId with status code: $finalCode")
        if (netRequest?.retryRecommendation?.shouldRetry == true) {
          finalStatus = TaskStatus.WAITING_FOR_RETRY
        }
      }
    } catch (e: Exception) {
      // An exception leaves finalStatus and finalCode as placeholders; the finally block replaces
      // them from getNewStatusWhenInterrupted().
      interrupted = true
      lastErrorMsg = e.message ?: "UnknownException"
      BLog.e(TAG, "Exception while uploading $sessionId", e)
    } finally {
      // Unbinding and recording the stop time happen before the status is worked out, so the
      // timeout check there sees the full elapsed time.
      disconnectFromDataFetcher()
      recordUploadStopTime()

      if (interrupted) {
        // Wait before reading the status while it still reports UPLOADING
        if (status == TaskStatus.UPLOADING) {
          delay(TransportManagerConfig.postInterruptDelayMsec)
        }

        val interruptedStatusInfo = getNewStatusWhenInterrupted()

        finalStatus = interruptedStatusInfo.first
        finalCode = interruptedStatusInfo.second
      }

      if (finalStatus == TaskStatus.WAITING_FOR_RETRY) {
        // Example: with maxRetries 3, retries are scheduled at attemptedRetries 0, 1 and 2, and
        // the fourth failed attempt turns into FAILED.
        if (attemptedRetries < maxRetries) {
          BLog.i(TAG, "Retrying upload for $sessionId")
          val serverBackoffMsec = netRequest?.retryRecommendation?.serverBackoffMsec
          scheduleRetry(serverBackoffMsec)
          // The code of the failed attempt is replaced by 1203 in the notification, but
          // lastErrorMsg still names the original status code.
          finalCode = 1203
        } else {
          BLog.e(TAG, "Exceeded max retry attempts for $sessionId")
          finalStatus = TaskStatus.FAILED
          lastErrorMsg = "Exceeded max retry attempts: $lastErrorMsg"
        }
      }

      // One status write and one notification per attempt, carrying the code chosen above.
      status = finalStatus
      notifyStatusChange(finalCode)
    }
  }

  /**
   * Example: at bytesUploaded 1000, a callback of offset 1000 and count 500 adds 500 to the
   * cumulative total and moves the position to 1500. A restart of offset 0 and count 200 adds 200
   * and moves the position back to 200. An overlapping chunk adds only its part beyond the old
   * position.
   */
  override fun onBytesTransferred(offset: Long, count: Long) {
    synchronized(taskLock) {
      val inferredPosition = offset + count
      val cumulativeCount =
          if (inferredPosition > bytesUploaded)
              inferredPosition - bytesUploaded // the usual case
          else count // the upload restarted from an earlier position

      cumulativeBytesUploaded += cumulativeCount

      bytesUploaded = inferredPosition

      uploadQueue.updateTaskProgress(sessionId, bytesUploaded, cumulativeBytesUploaded)
    }

    // The event flags are read and set outside taskLock; they are separate from the progress
    // counters updated above.
    if (!isFirstByteNotified && count > 0) {
      TransportManagerStatus.Builder("First bytes transported")
          .setUploadTask(this)
          .setUploadQueueStatus(uploadQueue.getUploadQueueStatus())
          .report()

      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .transportEventRecordType(TransportEventRecordType.SESSION_FIRST_BYTE)
              .sessionId(sessionId)
              .metadata(mapOf("endpoint_ip_address" to (currentIpAddress.get() ?: "")))
              .build(),
          context)
      isFirstByteNotified = true
    }

    // With an unknown length, this flag was already set in init, so no halfway event is sent.
    if (!isHalfUploadNotified && bytesUploaded >= dataLength / 2) {
      TransportManagerStatus.Builder("50% uploaded")
          .setUploadTask(this)
          .setUploadQueueStatus(uploadQueue.getUploadQueueStatus())
          .report()

      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .transportEventRecordType(TransportEventRecordType.SESSION_HALFWAY)
              .sessionId(sessionId)
              .metadata(mapOf("endpoint_ip_address" to (currentIpAddress.get() ?: "")))
              .build(),
          context)
      isHalfUploadNotified = true
    }

    // Exact equality is required, so the event never fires for an unknown length, and it fires
    // only if some callback lands exactly on dataLength.
    if (!isLastByteUploadNotified && bytesUploaded == dataLength) {
      TransportManagerStatus.Builder("last byte uploaded")
          .setUploadTask(this)
          .setUploadQueueStatus(uploadQueue.getUploadQueueStatus())
          .report()

      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .transportEventRecordType(TransportEventRecordType.SESSION_LAST_BYTE)
              .sessionId(sessionId)
              .metadata(mapOf("endpoint_ip_address" to (currentIpAddress.get() ?: "")))
              .build(),
          context)
      isLastByteUploadNotified = true
    }
  }

  /**
   * getAndSet compares against the previous address atomically, so the first address seen,
   * compared with null, is always reported and repeats of the same address are not.
   */
  override fun onNewIpAddressDetected(ipAddress: String) {
    // Report only when the endpoint IP address changed
    if (currentIpAddress.getAndSet(ipAddress) != ipAddress) {
      val builder =
          TransportManagerStatus.Builder("New Endpoint IP Address Detected")
              .setUploadTask(this)
              .setUploadQueueStatus(uploadQueue.getUploadQueueStatus())
              .setErrorMessage("New endpoint IP: $ipAddress")
      // The report runs on the logging dispatcher, so the callback does not wait for it.
      // Exceptions are caught because an uncaught failure would be lost in a SupervisorJob child.
      taskScope.launch(loggingDispatcher) {
        try {
          builder.report()
        } catch (e: Exception) {
          BLog.e(TAG, "Failed to report telemetry event", e)
        }
      }
      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .transportEventRecordType(TransportEventRecordType.SESSION_NEW_IP_ADDRESS_DETECTED)
              .sessionId(sessionId)
              .metadata(mapOf("endpoint_ip_address" to ipAddress))
              .build(),
          context)
    }
  }

  /**
   * Computes base * factor ^ attemptedRetries, truncated to whole milliseconds. Example: base 1000
   * and factor 2.0 give 1000, 2000, then 4000 ms for attempts 0, 1 and 2.
   */
  private fun calculateRetryDelayMsec(): Long {
    return (retryBaseTimeoutMsec *
            Math.pow(retryBackoffFactor.toDouble(), attemptedRetries.toDouble()))
        .toLong()
  }

  private fun scheduleRetry(serverBackoffMsec: Long?) {
    // A server backoff is used only when the flag is on and the request supplied one; otherwise
    // the exponential delay applies.
    val delay =
        if (useServerRetryBackoff && serverBackoffMsec != null) {
          BLog.d(TAG, "Using server-provided backoff: ${serverBackoffMsec}ms for session $sessionId")
          serverBackoffMsec
        } else {
          calculateRetryDelayMsec()
        }
    retryDelay = delay
    retryJobId = RetryJobService.scheduleRetry(context, sessionId, delay)
    // The counter goes up after the delay is computed, so the first retry uses exponent 0 and
    // waits exactly the base delay.
    attemptedRetries++
  }

  private fun getNewStatusWhenInterrupted(): Pair<TaskStatus, Int> {
    var code = -1
    // Inside execute() the marker has already been reset by recordUploadStopTime(), so
    // timeSinceUploadStart is 0 and the total comes from timeSpentUploading alone.
    val timeSinceUploadStart =
        if (uploadStartTime == -1L) 0 else (SystemClock.elapsedRealtime() - uploadStartTime)
    val timeSpentInExecutionMsec = timeSpentUploading + timeSinceUploadStart
    // The timeout check comes first. Example: with a timeout of 60000 and 61000 ms spent, the
    // result is FAILED with code 1022 even if the client paused or cancelled.
    if (timeoutEnabled && timeSpentInExecutionMsec > timeout) {
      lastErrorMsg = "Execution timeout exceeded: $lastErrorMsg"
      BLog.i(TAG, "Execution timeout exceeded for $sessionId")
      return Pair(TaskStatus.FAILED, 1022)
    }
    val outputStatus =
        when (status) {
          // If upload was canceled by the client
          TaskStatus.CANCELED -> {
            lastErrorMsg = "Upload canceled by client"
            BLog.i(TAG, "$lastErrorMsg for $sessionId")
            TaskStatus.CANCELED
          }
          // If upload was paused by the client
          TaskStatus.PAUSED -> {
            code = 1007
            lastErrorMsg = "Upload paused by client"
            BLog.i(TAG, "$lastErrorMsg for $sessionId")
            TaskStatus.PAUSED
          }
          // If upload was requeued
          TaskStatus.QUEUED -> {
            code = 1008
            lastErrorMsg = "Upload paused by system"
            BLog.i(TAG, "$lastErrorMsg for $sessionId")
            TaskStatus.QUEUED
          }
          // All other failure/interrupt cases
          else -> TaskStatus.WAITING_FOR_RETRY
        }

    // With resume policy 3, an interrupt that leaves the task in a non-terminal status fails it.
    if (resumePolicy == 3 && !TaskStatus.terminalStatusList.contains(outputStatus)) {

      BLog.e(TAG, "Upload failed because of interrupt for $sessionId")
      // The code chosen above is kept, so a requeue that fails this way still reports code 1008.
      return Pair(TaskStatus.FAILED, code)
    }

    return Pair(outputStatus, code)
  }

  /**
   * The code is stored and the snapshot taken under the lock, while the queue update runs outside
   * it. Whatever lastErrorMsg holds at this moment, including text set by receiveClientData or
   * expired(), goes out in the snapshot.
   */
  internal fun notifyStatusChange(code: Int) {
    BLog.d(TAG, "notifyStatusChange() $sessionId")
    val uploadData: Upload
    synchronized(taskLock) {
      this.code = code
      uploadData = toUploadDataBaseEntity()
    }

    uploadQueue.updateTaskStatus(uploadData)
    // The lastErrorMsg is reset after notifying status change to ensure that if there's a
    // subsequent exception, it doesn't carry over the error message from the previous
    // operation, preventing incorrect or stale error reporting.
    lastErrorMsg = ""
  }

  /**
   * Suspends until onServiceConnected resumes the continuation with a fetcher, or until a failed
   * bind or constructor error resumes it with an exception. The connection is stored in
   * clientDataConnection, so the caller must later call disconnectFromDataFetcher().
   */
  internal suspend fun connectToDataFetcher(context: Context): TransportDataFetcher {
    BLog.d(TAG, "connectToDataFetcher")
    if (transportDataCallbackServiceName == null) {
      throw IllegalArgumentException("Service name cannot be null")
    }
    val dataFetcher =
        suspendCancellableCoroutine<TransportDataFetcher> { cancellable ->
          clientDataConnection =
              object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                  BLog.d(TAG, "onServiceConnected for ${name.flattenToString()}")
                  // When the waiting coroutine has already been cancelled, no fetcher is built
                  // here, and the binding stays until disconnectFromDataFetcher() runs.
                  if (!cancellable.isActive) {
                    BLog.w(
                        TAG,
                        "onServiceConnected but continuation is not active for ${name.flattenToString()}",
                    )
                    return
                  }
                  try {
                    val dataFetcher = TransportDataFetcher(service)
                    cancellable.resume(dataFetcher)
                  } catch (e: Exception) {
                    BLog.e(
                        TAG,
                        "Exception while connecting to data fetcher for ${name.flattenToString()}",
                        e,
                    )
                    // After resuming with the error, the connection is unbound so a fetcher that
                    // failed to build does not keep the client's service bound.
                    cancellable.resumeWithException(e)
                    context.unbindService(this)
                  }
                }

                override fun onServiceDisconnected(name: ComponentName) {
                  BLog.d(TAG, "onServiceDisconnected for ${name.flattenToString()}")
                }

                override fun onBindingDied(name: ComponentName) {
                  BLog.d(TAG, "onBindingDied for ${name.flattenToString()}")
                }

                override fun onNullBinding(name: ComponentName) {
                  BLog.d(TAG, "onNullBinding for ${name.flattenToString()}")
                }
              }

          val serviceIntent = Intent()
          serviceIntent.setComponent(
              ComponentName.unflattenFromString(transportDataCallbackServiceName))
          clientDataConnection?.let {
            // The service is bound in the owning app's user, which is derived from its UID.
            val userHandle = UserHandle.getUserHandleForUid(ownerUID)
            BLog.d(TAG, "Binding with userHandle $userHandle")
            if (!context.bindServiceAsUser(serviceIntent, it, Context.BIND_AUTO_CREATE, userHandle)) {
              BLog.e(TAG, "Bind not started for $transportDataCallbackServiceName")
              cancellable.resumeWithException(
                  IllegalArgumentException(
                      "Failed to bind to client's data fetcher service, check service name and permissions"
                  )
              )
              // bindServiceAsUser returning false still requires unbindService to release the
              // connection, which is why it is unbound after resuming with the error.
              context.unbindService(it)
            } else {
              BLog.d(TAG, "Bind started for $transportDataCallbackServiceName")
            }
          } ?: BLog.e(TAG, "null clientDataConnection when connecting $transportDataCallbackServiceName")
        }
    BLog.d(TAG, "Connected to data fetcher $transportDataCallbackServiceName")
    return dataFetcher
  }

  private fun disconnectFromDataFetcher() {
    BLog.d(TAG, "disconnectFromDataFetcher")
    // A null connection is logged and ignored, which covers modes 1 and 4 where execute() calls
    // this without ever binding.
    val connection = clientDataConnection ?: run {
      BLog.e(TAG, "null clientDataConnection when disconnecting")
      return
    }

    try {
      // The connection field is not cleared here, so a second call unbinds again and ends in the
      // IllegalArgumentException branch.
      context.unbindService(connection)
    } catch (e: IllegalArgumentException) {
      // The service is no longer bound; nothing left to release.
      BLog.w(TAG, "Client data service already unbound")
    }
  }

  /**
   * Uses elapsed realtime, so wall-clock changes do not distort the accumulated time. The marker
   * is reset to -1 so the same interval cannot be added twice.
   */
  private fun recordUploadStopTime() {
    val uploadStopTime = SystemClock.elapsedRealtime()
    if (uploadStartTime == -1L) {
      BLog.e(TAG, "No uploadStartTime found for session: $sessionId")
      lastErrorMsg = "No uploadStartTime found for session"
      TransportManagerStatus.Builder().setUploadTask(this).report()
      return
    }
    // The new total is persisted straight away through the queue, so the remaining timeout budget
    // survives a requeue or retry.
    timeSpentUploading += uploadStopTime - uploadStartTime
    uploadStartTime = -1
    uploadQueue.updateTimeSpentUploading(sessionId, timeSpentUploading)
  }

  companion object {
    private const val TAG = "UploadTask"
  }
}
