package com.meta.transport.upload

import com.meta.transport.database.Upload

/**
 * Receives queue events: status changes carry the task plus a queue snapshot, while progress
 * carries only the task id and byte count.
 */
interface UploadQueueCallback {
    // Called each time a task is updated in the queue
    fun onTaskStatusChanged(
        uploadTaskParams: Upload,
        uploadQueueStatus: UploadQueueStatus,
    )

    // Called as the task progresses to update upload progress
    fun onTaskProgressUpdate(taskId: Long, progressBytes: Long)
}
