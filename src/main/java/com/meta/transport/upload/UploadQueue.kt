/*
 * Keeps upload tasks in an in-memory list guarded by queueLock, writes changes to the upload table
 * through a single-threaded database coroutine scope, and tells a callback when a task's status
 * changes. On construction it rebuilds the list from the database. Retry-waiting rows with no
 * pending scheduler job and resumable rows are set back to QUEUED, stale rows are deleted and
 * reported, and the remaining rows are prioritized. Most readers take a snapshot of the list under
 * the lock and then work on the copy, so per-task work runs outside the lock. enqueue adds a task,
 * notifies the callback, and then inserts the row and runs cleanupTasks on the database scope.
 */
package com.meta.transport.upload

import android.app.job.JobScheduler
import android.content.Context
import android.provider.DeviceConfig
import com.facebook.debug.log.BLog
import com.meta.transport.config.TransportManagerConfig
import com.meta.transport.database.TransportDatabase
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.database.Upload
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.log.TransportManagerStatus
import com.meta.transport.monitor.TaskBudget
import horizonos.service.transport.TransportSessionParams
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/*
 * Thread-safe priority queue used to maintain the list of upload requests, as well as manage their lifecycle and state
 */
class UploadQueue(
    private val context: Context,
    private val config: TransportManagerConfig,
    internal val transportDatabase: TransportDatabase,
    internal val callback: UploadQueueCallback
) {

    companion object {
        private const val TAG = "UploadQueue"
    }

    /**
     * Every access goes through queueLock. The order left by prioritize decides which QUEUED task
     * getNextTask returns first.
     */
    private val queue = mutableListOf<UploadTask>()

    /**
     * With parallelism limited to 1, at most one database coroutine runs at a time on this
     * dispatcher.
     */
    private val databaseDispatcher: CoroutineDispatcher =
        Dispatchers.IO.limitedParallelism(1, "Database")
    /**
     * SupervisorJob keeps one failing database coroutine from cancelling the scope, so later
     * writes launched on it still run.
     */
    internal val databaseScope = CoroutineScope(SupervisorJob() + databaseDispatcher)

    private val queueLock = Any()
    private val prioritizer = UploadPrioritizer(config)

    /**
     * restartQueue must run before cleanupTasks, because cleanupTasks only looks at tasks already
     * loaded into the list.
     */
    init {
        restartQueue()
        cleanupTasks()
        BLog.d(TAG, "initialization complete")
    }

    /**
     * The conversion happens while the lock is held, so the returned list is a consistent
     * snapshot.
     */
    fun getAllTasks(): List<TransportSessionParams> = synchronized(queueLock) { queue.map { it.toTransportSessionParams() } }

    /**
     * Returns the live task object, not a copy. Returns null when no task has that session id.
     */
    fun getUploadTaskById(sessionId: Long): UploadTask? = synchronized(queueLock) { queue.firstOrNull { it.sessionId == sessionId } }

    /**
     * Returns false without touching the database or the callback on a duplicate session id, a
     * failed add or any exception. Each of these cases is also reported and saved to the ledger.
     * On success the callback sees the new status before the row is written.
     */
    fun enqueue(task: UploadTask): Boolean {
        val dbTask = task.toUploadDataBaseEntity()
        synchronized(queueLock) {
            try {
                // Session ids are unique within the list. A second task with the same id is
                // rejected rather than replacing the first.
                if (queue.firstOrNull { dbTask.sessionId == it.sessionId } != null) {
                    val errorMsg = "Duplicate session id: ${task.sessionId}"
                    BLog.e(TAG, errorMsg)
                    TransportManagerStatus.Builder()
                        .setErrorMessage(errorMsg)
                        .setUploadTask(dbTask)
                        .report()

                    TransportEventLedger.saveRecordToLedgerAsync(
                        TransportEventRecord.Builder()
                            .transportEventRecordType(TransportEventRecordType.ERROR)
                            .sessionId(task.sessionId)
                            .metadata(mapOf("msg" to errorMsg))
                            .build(),
                        context
                    )

                    return false
                }

                if (!queue.add(task)) {
                    val errorMsg = "Failed to add task to queue"
                    BLog.e(TAG, errorMsg)
                    TransportManagerStatus.Builder()
                        .setErrorMessage(errorMsg)
                        .setUploadTask(dbTask)
                        .report()

                    TransportEventLedger.saveRecordToLedgerAsync(
                        TransportEventRecord.Builder()
                            .transportEventRecordType(TransportEventRecordType.ERROR)
                            .sessionId(task.sessionId)
                            .metadata(mapOf("msg" to errorMsg))
                            .build(),
                        context
                    )

                    return false
                }
            } catch (e: Exception) {
                val errorMsg = "Exception when enqueueing task."
                BLog.e(TAG, errorMsg, e)
                TransportManagerStatus.Builder()
                    .setErrorMessage("$errorMsg ${e.message}")
                    .report()

                TransportEventLedger.saveRecordToLedgerAsync(
                    TransportEventRecord.Builder()
                        .transportEventRecordType(TransportEventRecordType.ERROR)
                        .sessionId(task.sessionId)
                        .metadata(
                            mapOf(
                                "msg" to errorMsg,
                                "exception" to e.message.toString()
                            )
                        )
                        .build(),
                    context
                )
                return false
            }
        }

        // These steps run after the lock is released, so the callback is not invoked while
        // queueLock is held.
        BLog.d(TAG, "session id: ${task.sessionId} added to queue")
        callback.onTaskStatusChanged(dbTask, getUploadQueueStatus())
        // The insert is asynchronous, so true is returned before the row exists. cleanupTasks runs
        // in the same coroutine, after the insert.
        databaseScope.launch {
            transportDatabase.uploadDao().insert(dbTask)
            cleanupTasks()
        }
        return true
    }

    /**
     * Scans a snapshot in list order and returns the first QUEUED task that the budget allows.
     * Returns null when none qualifies or on any other exception. The status is not changed here,
     * so two calls can return the same task.
     */
    fun getNextTask(budget: TaskBudget): UploadTask? {
        BLog.d(TAG, "getNextTask()")

        val queueCopy = synchronized(queueLock) { queue.toMutableList() }

        try {
            // first throws NoSuchElementException when nothing matches, which is the ordinary
            // no-work case handled below.
            val nextTask = queueCopy.first {
                it.status == TaskStatus.QUEUED && budget
                .isTaskAllowed(it)
            }

            BLog.d(TAG, "retrieved next task, session id: ${nextTask.sessionId}")
            return nextTask
        } catch (e: NoSuchElementException) {
            // No queued tasks
            BLog.i(TAG, "No queued task found")
        } catch (e: Exception) {
            val errorMsg = "Exception when getting next task."
            BLog.e(TAG, errorMsg, e)
            TransportManagerStatus.Builder()
                .setErrorMessage("$errorMsg ${e.message}")
                .report()

            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(
                        mapOf(
                            "msg" to errorMsg,
                            "exception" to e.message.toString()
                        )
                    )
                    .build(),
                context
            )
        }
        return null
    }

    /**
     * Groups session ids by status from a snapshot. On any exception it reports the error and
     * returns a default UploadQueueStatus.
     */
    fun getUploadQueueStatus(): UploadQueueStatus {
        BLog.d(TAG, "getUploadQueueStatus()")
        val queueCopy = synchronized(queueLock) { queue.toMutableList() }
        val sessionToTaskStateMap: MutableMap<Long, TaskState>
        try {
            // associate keeps only the last state if a session id is repeated.
            sessionToTaskStateMap = queueCopy.associate { it.sessionId to it.getTaskState() }.toMutableMap()
        } catch (e: Exception) {
            val errorMsg = "Exception when getting queue status."
            BLog.e(TAG, errorMsg, e)
            TransportManagerStatus.Builder()
                .setErrorMessage("$errorMsg ${e.message}")
                .report()

            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(
                        mapOf(
                            "msg" to errorMsg,
                            "exception" to e.message.toString()
                        )
                    )
                    .build(),
                context
            )
            return UploadQueueStatus()
        }

        // A task counts as pending for any status in pendingStatusList, not just one value.
        val pending =
            sessionToTaskStateMap.filterValues {
                TaskStatus.pendingStatusList.contains(
                    it.status
                )
            }.keys.toList()
        val inProgress =
            sessionToTaskStateMap.filterValues {
                it.status == TaskStatus.UPLOADING
            }.keys.toList()
        val canceled =
            sessionToTaskStateMap.filterValues {
                it.status == TaskStatus.CANCELED
            }.keys.toList()
        val failed =
            sessionToTaskStateMap.filterValues {
                it.status == TaskStatus.FAILED
            }.keys.toList()
        val success =
            sessionToTaskStateMap.filterValues {
                it.status == TaskStatus.SUCCESS
            }.keys.toList()
        // Example: with two tasks, one of them actionable, actionable is true and the last
        // argument is false. The last argument is true when no task is actionable, and also when
        // the list is empty.
        val actionable =
            if (!sessionToTaskStateMap.isNullOrEmpty()) {
                sessionToTaskStateMap.values.any { it.actionable }
            } else {
                // If session map is empty, there is nothing that transport
                // manager can do at this point and it is considered not actionable.
                false
            }

        return UploadQueueStatus(pending, inProgress, canceled, failed, success, !actionable)
    }

    /**
     * The callback is told first, and the row is updated later on the database scope. The
     * in-memory task is not touched here, so the status passed to the callback reflects the
     * caller's changes only if the task object was already updated.
     */
    fun updateTaskStatus(dbTask: Upload) {
        BLog.d(TAG, "updateTaskRecord, session id: ${dbTask.sessionId}")

        callback.onTaskStatusChanged(dbTask, getUploadQueueStatus())
        databaseScope.launch {
            transportDatabase.uploadDao().update(listOf(dbTask))
        }
    }

    /**
     * Progress goes to the callback at once; the byte counts reach the database on its dispatcher.
     */
    fun updateTaskProgress(sessionId: Long, bytes: Long, cumulativeBytes: Long) {
        callback.onTaskProgressUpdate(sessionId, bytes)
        databaseScope.launch {
            // Passes this queue so the lambda can reach its transportDatabase.
            UploadQueueUpdateTaskProgressLambda(this@UploadQueue, sessionId, bytes, cumulativeBytes)
                .execute()
        }
    }

    /**
     * Only the database row is updated. The callback is not notified.
     */
    fun updateTimeSpentUploading(sessionId: Long, timeSpentUploading: Long) {
        databaseScope.launch {
            transportDatabase.uploadDao().updateTimeSpentUploading(
                sessionId,
                timeSpentUploading
            )
        }
    }

    /**
     * Reorders the live list while holding the lock, then preempts from a snapshot outside the
     * lock. Any exception is reported and swallowed, so the caller always continues.
     */
    internal suspend fun prioritizeAndPrempt(budget: TaskBudget) {
        BLog.d(TAG, "start prioritizing")

        try {
            val queueCopy =
                synchronized(queueLock) {
                    prioritizer.prioritize(queue)
                    queue.toMutableList()
                }
            // The flag is read from TransportManagerConfig's companion, not from the config
            // instance passed in.
            if (TransportManagerConfig.preemptRunningTasksFlag) {
                UploadPrioritizer.preemptLowPriorityRunningTasks(queueCopy, budget)
            }
        } catch (e: Exception) {
            val errorMsg = "Exception when prioritizing queue."
            BLog.e(TAG, errorMsg, e)
            TransportManagerStatus.Builder()
                .setErrorMessage("$errorMsg ${e.message}")
                .report()

            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(
                        mapOf(
                            "msg" to errorMsg,
                            "exception" to e.message.toString()
                        )
                    )
                    .build(),
                context
            )
        }
        BLog.d(TAG, "prioritizing complete")
    }

    /**
     * Deletes the row synchronously on the caller's thread and reports status code 1300. A row
     * whose status is in terminalStatusList gets reason "complete_stale". Any other row gets
     * "incomplete_stale" and is also reported with task status FAILED.
     */
    private fun cleanupAndReportStaleDbEntity(dbTask: Upload) {
        val isCompleteStaleTask = TaskStatus.terminalStatusList.contains(dbTask.status)
        val isIncompleteStaleTask = !isCompleteStaleTask
        val taskDeletionMessage =
            if (!isIncompleteStaleTask) "Task Deleted from DB" else "Incomplete Task Deleted from DB"
        val cleanupReason = if (!isIncompleteStaleTask) "complete_stale" else "incomplete_stale"

        BLog.d(
            TAG,
            "Cleaning up stale task: ${dbTask.sessionId}, incomplete: $isIncompleteStaleTask"
        )
        // Only remove task from database since the task is not in memory anymore
        transportDatabase.uploadDao().delete(dbTask)
        val statusBuilder =
            TransportManagerStatus.Builder(taskDeletionMessage)
                .setUploadTask(dbTask)
                .setUploadQueueStatus(getUploadQueueStatus())
        statusBuilder.statusCodeOverride = 1300L
        if (isIncompleteStaleTask) {
            statusBuilder.taskStatusOverride = TaskStatus.FAILED.toString()
        }
        statusBuilder.report()

        TransportEventLedger.saveRecordToLedgerAsync(
            TransportEventRecord.Builder()
                .sessionId(dbTask.sessionId)
                .transportEventRecordType(TransportEventRecordType.DB_CLEANUP)
                .metadata(
                    mapOf(
                        "reason" to cleanupReason,
                        "status" to dbTask.status.toString()
                    )
                )
                .build(),
            context
        )
    }

    /**
     * Runs wholly under queueLock with synchronous DAO calls, so the constructor blocks on
     * database reads and writes. The status resets come before getAll so that the rebuilt tasks
     * carry QUEUED.
     */
    private fun restartQueue() {
        synchronized(queueLock) {
            val uploadDao = transportDatabase.uploadDao()

            val waitingForRetryTasks = uploadDao.getAllWithStatus(listOf(TaskStatus.WAITING_FOR_RETRY))
            for (dbTask in waitingForRetryTasks) {
                // Tasks whose retry job is still scheduled keep waiting for it
                val hasPendingJob =
                    dbTask.retryJobId != -1 &&
                        (context.getSystemService(Context.JOB_SCHEDULER_SERVICE) as JobScheduler)
                            .getPendingJob(dbTask.retryJobId) != null
                if (!hasPendingJob) {
                    uploadDao.update(dbTask.sessionId, TaskStatus.QUEUED)
                }
            }

            val resumeableTasks = uploadDao.getAllWithStatus(TaskStatus.resumeableStatusList)
            val resumeableTaskSessionIds = resumeableTasks.map { it.sessionId }
            // Every row whose status is in resumeableStatusList becomes QUEUED in a single update.
            uploadDao.update(resumeableTaskSessionIds, TaskStatus.QUEUED)

            val dbTasks = uploadDao.getAll()

            // One timestamp is used for every row in this pass.
            val now = System.currentTimeMillis()
            for (dbTask in dbTasks) {
                // Example: a terminal row completed at 1000 with staleTaskExpiryMsec 500 is stale
                // at now 1600, since 600 > 500. A non-terminal row is measured from creationTime
                // instead. Its limit comes from DeviceConfig and defaults to 2592000000 ms, which
                // is 30 days.
                val isStaleTask =
                    if (TaskStatus.terminalStatusList.contains(dbTask.status)) {
                        // Stale if task has terminated
                        now - dbTask.completeTime >
                            TransportManagerConfig
                            .staleTaskExpiryMsec
                    } else {
                        // Stale if task is still "incomplete" but also was
                        // created a very long time ago
                        now - dbTask.creationTime >
                            DeviceConfig.getLong(
                                "transport_manager_sessionless",
                                "stale_incomplete_session_expiration_period_msec",
                                2592000000L
                            )
                    }
                if (isStaleTask) {
                    // Stale rows are deleted and never enter the list.
                    cleanupAndReportStaleDbEntity(dbTask)
                    continue
                }

                val task =
                    UploadTask(
                        context,
                        config,
                        this@UploadQueue,
                        sessionId = dbTask.sessionId,
                        creationTime = dbTask.creationTime,
                        ownerPackageName = dbTask.ownerPackageName,
                        ownerUID = dbTask.ownerUID,
                        url = dbTask.url,
                        mode = dbTask.mode,
                        headers = dbTask.headers,
                        dataLength = dbTask.dataLength,
                        transportDataCallbackServiceName = dbTask.transportDataCallbackServiceName,
                        taskType = dbTask.taskType,
                        timeout = dbTask.timeoutMsec,
                        formDataPartName = dbTask.formDataPartName,
                        formDataPartFileName = dbTask.formDataPartFileName,
                        retryOnServerError = dbTask.retryOnServerError,
                        resumePolicy = dbTask.resumePolicy,
                        attemptDeduplication = dbTask.attemptDeduplication,
                        method = dbTask.method,
                        maxRetries = dbTask.maxRetries,
                        retryBackoffFactor = dbTask.retryBackoffFactor,
                        retryBaseTimeoutMsec = dbTask.retryBaseTimeoutMsec,
                        useServerRetryBackoff = dbTask.useServerRetryBackoff
                    )
                // Fields outside the constructor are copied after construction. This restores the
                // persisted progress, timing, retry state and response.
                task.status = dbTask.status
                task.filepath = dbTask.filePath
                task.recentStartTime = dbTask.recentStartTime
                task.commitTime = dbTask.commitTime
                task.recentUploadStartTime = dbTask.recentUploadStartTime
                task.completeTime = dbTask.completeTime
                task.bytesUploaded = dbTask.bytesUploaded
                task.cumulativeBytesUploaded = dbTask.cumulativeBytesUploaded
                task.attemptedRetries = dbTask.attemptedRetries
                task.retryDelay = dbTask.retryDelay
                task.timeSpentUploading = dbTask.timeSpentUploading
                task.code = dbTask.code
                task.responseBody = dbTask.responseBody
                task.responseHeaders = dbTask.responseHeaders
                task.lastErrorMsg = dbTask.lastErrorMsg
                task.retryJobId = dbTask.retryJobId
                // An empty stored address becomes null.
                task.currentIpAddress.set(dbTask.currentIpAddress.ifEmpty { null })

                queue.add(task)
            }

            // Prioritizing first means the callbacks below fire in priority order.
            prioritizer.prioritize(queue)

            for (task in queue) {
                // Only incomplete tasks are announced. Each announcement computes a fresh status
                // under the lock already held.
                if (!task.isComplete()) {
                    BLog.d(
                        TAG,
                        "Initializing incomplete task, session id: ${task.sessionId}, status: ${task.status}"
                    )
                    callback.onTaskStatusChanged(
                        task.toUploadDataBaseEntity(),
                        getUploadQueueStatus()
                    )
                }
            }
        }
    }

    /**
     * The first pass expires CREATED tasks older than newTaskExpiryMsec since creation and PAUSED
     * tasks older than pausedTaskExpiryMsec since recentStartTime. Expired tasks stay in the list.
     * The second pass removes complete tasks older than staleTaskExpiryMsec and deletes their
     * rows. Each pass catches its own exception, so a failure in the first still lets the second
     * run, but it stops the rest of that pass.
     */
    private fun cleanupTasks() {
        BLog.d(TAG, "Cleaning up tasks")
        val queueCopy = synchronized(queueLock) { queue.toMutableList() }
        val staleTasks = mutableListOf<UploadTask>()

        try {
            queueCopy.forEach {
                val status = it.status
                // The current time is read again for each task rather than once per pass.
                val now = System.currentTimeMillis()

                if (status == TaskStatus.CREATED) {
                    if (now - it.creationTime >
                        TransportManagerConfig
                        .newTaskExpiryMsec
                    ) {
                        it.expired()
                    }
                } else if (status == TaskStatus.PAUSED) {
                    if (now - it.recentStartTime >
                        TransportManagerConfig
                        .pausedTaskExpiryMsec
                    ) {
                        it.expired()
                    }
                } else if (it.isComplete()) {
                    if (now - it.completeTime >
                        TransportManagerConfig
                        .staleTaskExpiryMsec
                    ) {
                        // Stale tasks are collected here and removed in the second pass.
                        staleTasks.add(it)
                    }
                }
            }
            BLog.d(TAG, "completed check for expired or stale tasks")
        } catch (e: Exception) {
            val errorMsg = "Exception when expiring tasks."
            BLog.e(TAG, errorMsg, e)
            TransportManagerStatus.Builder()
                .setErrorMessage("$errorMsg ${e.message}")
                .report()

            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(
                        mapOf(
                            "msg" to errorMsg,
                            "exception" to e.message.toString()
                        )
                    )
                    .build(),
                context
            )
        }

        try {
            staleTasks.forEach {
                // Each removal takes the lock on its own, and the row deletion runs outside the
                // lock.
                synchronized(queueLock) { queue.remove(it) }
                // When reached from enqueue, this runs on the database dispatcher. From init, it
                // runs on the constructing thread.
                cleanupAndReportStaleDbEntity(it.toUploadDataBaseEntity())
                BLog.d(TAG, "Removed task from queue: ${it.sessionId}")
            }
        } catch (e: Exception) {
            val errorMsg = "Exception when cleaning up stale tasks."
            BLog.e(TAG, errorMsg, e)
            TransportManagerStatus.Builder()
                .setErrorMessage("$errorMsg ${e.message}")
                .report()

            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(
                        mapOf(
                            "msg" to errorMsg,
                            "exception" to e.message.toString()
                        )
                    )
                    .build(),
                context
            )
        }

        BLog.d(TAG, "task cleanup complete")
    }
}
