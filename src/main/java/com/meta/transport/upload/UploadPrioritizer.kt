package com.meta.transport.upload

import com.facebook.debug.log.BLog
import com.meta.transport.config.TransportManagerConfig
import com.meta.transport.monitor.TaskBudget

class UploadPrioritizer(private val config: TransportManagerConfig) {
    /**
     * Sorts the caller's list in place. The sort is stable, so fully tied tasks keep their order.
     */
    fun prioritize(taskList: MutableList<UploadTask>) {
        // Sort in place in ascending order
        taskList.sortWith(compareBy<UploadTask> {
            // This sorts streaming tasks first, followed by time sensitive tasks, followed by default tasks.
            it.taskType
        }.thenBy {
            // This sorts tasks based on the package name priority list. Lower index in the list is higher priority.
            val packageNameList = TransportManagerConfig.PACKAGE_PRIORITY_LIST
            when {
                // A listed package ranks by its index. Any other package gets size + 1, which puts
                // it after every listed one; with three listed, unlisted tasks get 4.
                packageNameList.contains(it.ownerPackageName) -> packageNameList.indexOf(it.ownerPackageName)
                else -> packageNameList.size + 1
            }
        }
            .thenBy {
                // If still tied, sort by commit time (lowest commit time first, so oldest tasks get priority). Tasks with a commitTime of -1 are not committed and should be at the end.
                if (it.commitTime == -1L) Long.MAX_VALUE else it.commitTime
            })
        BLog.d(TAG, "prioritization complete")
    }

    companion object {
        private const val TAG = "UploadPrioritizer"

        // Stop and replace any running tasks that are lower priority than the highest priority queued task.
        suspend fun preemptLowPriorityRunningTasks(list: List<UploadTask>, budget: TaskBudget) {
            BLog.d(TAG, "preemptLowPriorityRunningTasks")
            // Relies on the list already being in priority order, so a QUEUED task before an
            // UPLOADING one outranks it.
            var stopIndex: Int
            var startIndex: Int
            var preemptRequired: Boolean
            do {
                // First QUEUED is the highest-priority waiting task. Last UPLOADING is the
                // lowest-priority running one.
                startIndex = list.indexOfFirst { it.status == TaskStatus.QUEUED }
                stopIndex = list.indexOfLast { it.status == TaskStatus.UPLOADING }
                // Preempts only while more tasks are scheduled than the budget allows and a
                // waiting task outranks a running one. Statuses are read again each pass, so swaps
                // continue one pair at a time.
                preemptRequired = budget.maxConcurrentTasks < list.count { it.isScheduled() }
                    &&
                    stopIndex > -1 && startIndex > -1
                    &&
                    startIndex < stopIndex
                if (preemptRequired) {
                    swapRunningAndQueuedTask(list[startIndex], list[stopIndex])
                }
            } while (preemptRequired)
            BLog.d(TAG, "Preempt complete")
        }

        // Re-queue the running task and start the queued task in its place.
        internal suspend fun swapRunningAndQueuedTask(
            taskToStart: UploadTask?,
            taskToStop: UploadTask?
        ) {
            // Either task may be null because the parameters are nullable; the call then only
            // logs.
            if (taskToStart == null || taskToStop == null) {
                BLog.e(TAG, "Cannot preempt task, taskToStart or taskToStop is null")
                return
            }
            // Statuses are checked again here, since a task may have changed state after it was
            // picked. A mismatch only logs and swaps nothing.
            if (taskToStart.status != TaskStatus.QUEUED || taskToStop.status != TaskStatus.UPLOADING) {
                BLog.e(
                    TAG,
                    "Cannot preempt task ${taskToStop.sessionId} status: ${taskToStop.status} with task ${taskToStart.sessionId} status: ${taskToStart.status}"
                )
            } else {
                // The running task is queued before the waiting one starts, so the slot is freed
                // first.
                taskToStop.queue()
                taskToStart.run()
                BLog.d(TAG, "Preempted task ${taskToStop.sessionId} with task ${taskToStart.sessionId}")
            }
        }
    }
}
