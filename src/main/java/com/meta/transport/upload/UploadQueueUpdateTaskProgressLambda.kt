/*
 * Writes a session's bytes and cumulative byte counts to the upload table; UploadQueue runs
 * execute on its database scope.
 */
package com.meta.transport.upload

/*
 * Updates task progress in the database
 */
internal class UploadQueueUpdateTaskProgressLambda(
    private val uploadQueue: UploadQueue,
    private val sessionId: Long,
    private val bytes: Long,
    private val cumulativeBytes: Long
) {
    suspend fun execute() {
        uploadQueue.transportDatabase.uploadDao().updateBytesUploaded(
            sessionId,
            bytes,
            cumulativeBytes
        )
    }
}
