/*
 * Coordinates the service. Each client entry point launches a job object on a single-parallelism
 * view of the given dispatcher, so those jobs run one at a time over the shared callback, queue,
 * budget and queue-status fields. ResourceManager calls back with budget changes, and UploadQueue
 * with status and progress changes. The manager forwards these to the client and the ledger,
 * starts or re-queues tasks within the budget, and deletes client data for sessions in a terminal
 * status. The expected order is onServiceBound, then registerCallback, which sets initialized,
 * then onInitialized, which clears pendingAction. Idle is signalled only once no job is pending
 * and the queue has nothing actionable.
 */
package com.meta.transport.upload

import android.content.Context
import android.os.Bundle
import android.os.ParcelFileDescriptor

import com.facebook.debug.log.BLog
import com.meta.transport.config.TransportManagerConfig
import com.meta.transport.data.ClientData
import com.meta.transport.database.TransportDatabase
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.database.Upload
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.log.TransportManagerStatus
import com.meta.transport.monitor.ResourceManager
import com.meta.transport.monitor.ResourceManagerCallback
import com.meta.transport.monitor.TaskBudget

import horizonos.service.transport.TransportEvent
import horizonos.service.transport.TransportServiceCallback
import horizonos.service.transport.TransportSessionParams

import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class UploadManager(
    internal val config: TransportManagerConfig,
    val context: Context,
    coroutineDispatcher: CoroutineDispatcher,
    internal val transportDatabase: TransportDatabase,
) : ResourceManagerCallback, UploadQueueCallback {
  val TAG = "UploadManager"

  /**
   * With parallelism 1, at most one coroutine runs on this dispatcher at a time. Jobs can still
   * interleave at suspension points.
   */
  private val managerDispatcher = coroutineDispatcher.limitedParallelism(1, TAG)
  /**
   * SupervisorJob keeps one failing job from cancelling the scope or its sibling jobs.
   */
  private val managerScope = CoroutineScope(SupervisorJob() + managerDispatcher)

  /**
   * Copy-on-write because completion handlers read this list from other threads while launches add
   * to it; each job removes itself once completed.
   */
  private val jobs = CopyOnWriteArrayList<Job>()

  /**
   * Set by RegisterCallbackJob. onTaskProgressUpdate or any event delivered before that would
   * throw UninitializedPropertyAccessException.
   */
  internal lateinit var transportCallback: TransportServiceCallback
  /**
   * Built by RegisterCallbackJob. Each job checks initialized before touching it, and
   * onTaskBudgetChanged does the same.
   */
  internal lateinit var uploadQueue: UploadQueue

  /**
   * Receives this manager as its callback, so budget changes arrive through onTaskBudgetChanged.
   */
  val resourceManager = ResourceManager(context, config, this, coroutineDispatcher)

  internal val initialized = AtomicBoolean(false)
  /**
   * True from onServiceBound until OnInitializedJob clears it. While it is true,
   * checkAndSignalIdleIfReady returns without signalling.
   */
  val pendingAction = AtomicBoolean(false)

  /**
   * Holds the default budget until the first onTaskBudgetChanged.
   */
  internal var taskBudget = TaskBudget.Builder().build()
  /**
   * Replaced at registration and on every task status change. executeNextTaskIfAny and the idle
   * check read this snapshot.
   */
  internal var queueStatus = UploadQueueStatus()

  /**
   * Resource monitors run while the platform holds the service bound; idle is held back until the
   * platform calls onInitialized.
   */
  fun onServiceBound() {
    pendingAction.set(true)
    resourceManager.start()
    TransportEventLedger.saveRecordToLedgerAsync(
        TransportEventRecord.Builder()
            .transportEventRecordType(TransportEventRecordType.SERVICE_BOUND)
            .build(),
        context)
  }

  /**
   * Leaves initialized and pendingAction as they are.
   */
  fun onServiceUnbound() {
    resourceManager.stop()
    TransportEventLedger.saveRecordToLedgerAsync(
        TransportEventRecord.Builder()
            .transportEventRecordType(TransportEventRecordType.SERVICE_UNBOUND)
            .build(),
        context)
  }

  /**
   * Each entry point returns at once; the work runs later on the manager dispatcher.
   */
  fun registerCallback(callback: TransportServiceCallback) =
      launchJob { RegisterCallbackJob(this@UploadManager, callback).invoke() }

  fun onInitialized() = launchJob { OnInitializedJob(this@UploadManager).invoke() }

  fun createTransport(params: TransportSessionParams) =
      launchJob { CreateTransportJob(this@UploadManager, params).invoke() }

  fun startTransport(sessionId: Long) =
      launchJob { StartTransportJob(this@UploadManager, sessionId).invoke() }

  fun stopTransport(sessionId: Long, pauseFlag: Boolean) =
      launchJob { StopTransportJob(this@UploadManager, sessionId, pauseFlag).invoke() }

  fun saveDataFromClient(sessionId: Long, clientData: ParcelFileDescriptor) =
      launchJob { SaveDataFromClientJob(this@UploadManager, sessionId, clientData).invoke() }

  /**
   * Delivered through launchJob, so the client event, the status update and the task start all run
   * on the manager dispatcher.
   */
  override fun onTaskStatusChanged(task: Upload, newQueueStatus: UploadQueueStatus) {
    launchJob {
      BLog.d(TAG, "onTaskStatusChanged(), ${task.sessionId}")
      val bundle = Bundle()
      // The extras bundle carries the response body only when the task has one.
      task.responseBody?.let { bundle.putString("KEY_RESPONSE_BODY", it) }
      val eventType = task.status.toTransportEventType()
      val event =
          TransportEvent.Builder(task.sessionId, eventType)
              .setCode(task.code)
              .setExtras(bundle)
              .build()
      transportCallback.onTransportEvent(event)
      // Must be updated before executeNextTaskIfAny below, which reads it to count active uploads.
      queueStatus = newQueueStatus
      TransportManagerStatus.Builder("TaskStatusChange")
          .setUploadTask(task)
          .setUploadQueueStatus(queueStatus)
          .setTaskBudget(taskBudget)
          .report()

      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .sessionId(task.sessionId)
              // Map the transport event type code onto the ledger record type
              .transportEventRecordType(
                  when (eventType) {
                    // Event types not listed here are recorded as UNKNOWN.
                    98 -> TransportEventRecordType.SESSION_CREATED
                    140 -> TransportEventRecordType.SESSION_FAILED
                    100 -> TransportEventRecordType.SESSION_STARTED
                    110 -> TransportEventRecordType.SESSION_PAUSED
                    99 -> TransportEventRecordType.SESSION_QUEUED
                    130 -> TransportEventRecordType.SESSION_COMPLETED
                    150 -> TransportEventRecordType.SESSION_CANCELED
                    else -> TransportEventRecordType.UNKNOWN
                  })
              .metadata(
                  mapOf(
                      "status" to task.status.name,
                      "code" to task.code.toString(),
                      "msg" to task.lastErrorMsg))
              .build(),
          context)
      executeNextTaskIfAny()
      // Passing Dispatchers.IO overrides the scope's dispatcher, so the deletion runs off the
      // single lane and may overlap later jobs. It still goes into jobs, which holds idle back
      // until it finishes.
      if (TaskStatus.terminalStatusList.contains(task.status)) {
        launchJob (dispatcher = Dispatchers.IO) {
          val clientData = ClientData(context, task.ownerPackageName, task.sessionId)
          if (!ClientData.recursiveDelete(clientData.sessionIdDir)) {
            BLog.e(TAG, "Failed to delete client data : ${clientData.sessionId}")
            TransportManagerStatus.Builder()
                .setErrorMessage("Failed to delete client data")
                .setSessionId(clientData.sessionId)
                .report()
            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .sessionId(clientData.sessionId)
                    .metadata(mapOf("msg" to "Failed to delete client data"))
                    .build(),
                context)
          }
      }
      }
    }
  }

  /**
   * Called directly rather than through launchJob. It runs on the caller's thread and has no
   * effect on the idle check.
   */
  override fun onTaskProgressUpdate(taskId: Long, progressBytes: Long) {
    transportCallback.onProgressUpdate(taskId, progressBytes)
  }

  override fun onTaskBudgetChanged(newBudget: TaskBudget) {
    launchJob {
      BLog.i(TAG, "onTaskBudgetChanged(), $newBudget")
      taskBudget = newBudget
      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .transportEventRecordType(TransportEventRecordType.BUDGET_CHANGED)
              .metadata(newBudget.toMap())
              .build(),
          context)
      // Before registration uploadQueue does not exist, so the new budget is only stored, and it
      // is applied by the next start.
      if (initialized.get()) {
        stopTasksOutsideBudget()
        executeNextTaskIfAny()
      }
    }
  }

  private fun launchJob(
      dispatcher: CoroutineDispatcher,
      block: suspend CoroutineScope.() -> Unit
  ) {
    // The job is added only after launch returns. invokeOnCompletion on a job that has already
    // finished runs its handler at once, so the remove always comes after the add.
    val job = managerScope.launch(dispatcher) { block() }
    jobs.add(job)
    job.invokeOnCompletion { throwable ->
      jobs.remove(job)
      if (throwable != null) { 
        BLog.w(TAG, "Job completed with exception", throwable) 
      } else {
        BLog.i(TAG, "Job completed successfully")
      }
      // Every job completion, successful or not, re-evaluates idle.
      checkAndSignalIdleIfReady()
    }
  }

  fun launchJob(block: suspend CoroutineScope.() -> Unit) {
    launchJob(managerDispatcher, block)
  }

  /**
   * Reads the queueStatus snapshot. Of those uploads, only tasks in UPLOADING that the budget no
   * longer allows are put back in the queue, and other statuses are left alone.
   */
  private suspend fun stopTasksOutsideBudget() {
    BLog.d(TAG, "stopping tasks that exceed budget")
    for (id in queueStatus.activeUploads) {
      val task = uploadQueue.getUploadTaskById(id)
      if (task != null && !taskBudget.isTaskAllowed(task)) {
        if (task.status == TaskStatus.UPLOADING) {
          task.queue()
        }
      }
    }
  }

  /**
   * Example: with maxConcurrentTasks 3 and 1 active upload, up to 2 tasks are fetched and run,
   * stopping early when getNextTask returns null. If the active uploads already exceed the
   * maximum, the count is negative and nothing starts.
   */
  internal fun executeNextTaskIfAny() {
    BLog.d(TAG, "executeNextTaskIfAny()")
    if (queueStatus.noActionableTasksFlag) {
      BLog.i(
          TAG,
          "no actionable tasks. pending: ${queueStatus.pendingUploads.size} active: ${queueStatus.activeUploads.size} cancelled: ${queueStatus.canceledUploads.size} failed: ${queueStatus.failedUploads.size} success: ${queueStatus.successfulUploads.size}")
      return
    }

    // The snapshot is not refreshed by task.run(), so the local counter alone limits how many
    // start.
    var numTasksToRun = taskBudget.maxConcurrentTasks - queueStatus.activeUploads.size
    BLog.d(TAG, "$numTasksToRun tasks can be started")
    while (numTasksToRun > 0) {
      val task = uploadQueue.getNextTask(taskBudget)

      if (task != null) {
        task.run()
      } else {
        break
      }
      numTasksToRun--
    }
  }

  // Deletes client data directories unless a session of that owner is still not terminal
  internal fun cleanupUnusedClientDataDirectories(sessions: List<TransportSessionParams>) {
    // listFiles returns null when the directory is missing, and the safe calls then skip
    // everything. An entry is kept only when some session whose ownerPackageName equals its name
    // maps to a status outside terminalStatusList. An entry that matches no session is deleted.
    File(context.filesDir, "clientData").listFiles()
        ?.filterNot { file ->
          sessions.any { params ->
            if (params.ownerPackageName == file.name) {
              val taskStatus =
                  when (params.sessionState) {
                    0 -> TaskStatus.CREATED
                    1 -> TaskStatus.QUEUED
                    2 -> TaskStatus.UPLOADING
                    3 -> TaskStatus.SUCCESS
                    4 -> TaskStatus.FAILED
                    5 -> TaskStatus.CANCELED
                    6 -> TaskStatus.PAUSED
                    else -> null
                  }
              taskStatus !in TaskStatus.terminalStatusList
            } else {
              false
            }
          }
        }
        ?.forEach { file ->
          if (!ClientData.recursiveDelete(file)) {
            val errorMsg = "Failed to cleanup client data directory: ${file.name}"
            BLog.e(TAG, errorMsg)
            TransportManagerStatus.Builder().setErrorMessage(errorMsg).report()
            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(mapOf("msg" to errorMsg, "client_data" to file.name))
                    .build(),
                context)
          }
        }
  }

  /**
   * Signals idle only when three things hold: initialization is no longer pending, every tracked
   * job has finished, and the queue snapshot says nothing is actionable.
   */
  internal fun checkAndSignalIdleIfReady() {
    if (pendingAction.get()) {
      return
    }
    // It runs from completion handlers on other threads, which is why jobs is copy-on-write.
    if (jobs.any { !it.isCompleted }) {
      return
    }

    if (queueStatus.noActionableTasksFlag) {
      BLog.d(TAG, "onServiceIdle()")
      // The launch bypasses launchJob, so it is not tracked in jobs and its completion does not
      // re-run this check. NonCancellable also detaches it from the scope's SupervisorJob.
      managerScope.launch(NonCancellable) {
        TransportEventLedger.saveRecordToLedgerAsync(
            TransportEventRecord.Builder()
                .transportEventRecordType(TransportEventRecordType.SERVICE_IDLE)
                .build(),
            context)
        transportCallback.onServiceIdle()
      }
    }
  }

  /**
   * Logs the error and records it to status and the ledger only; it sends no event to the client.
   */
  internal fun reportError(errorMessage: String, sessionId: Long) {
    BLog.e(TAG, "$errorMessage: $sessionId")
    TransportManagerStatus.Builder()
        .setErrorMessage(errorMessage)
        .setSessionId(sessionId)
        .report()
    TransportEventLedger.saveRecordToLedgerAsync(
        TransportEventRecord.Builder()
            .transportEventRecordType(TransportEventRecordType.ERROR)
            .sessionId(sessionId)
            .metadata(mapOf("msg" to errorMessage))
            .build(),
        context)
  }
}
