/*
 * A snapshot of the upload queue, grouping Long ids by state. Every list defaults to empty, and
 * the internal flag defaults to true.
 */
package com.meta.transport.upload

class UploadQueueStatus(
    @JvmField val pendingUploads: List<Long> = emptyList(),
    @JvmField val activeUploads: List<Long> = emptyList(),
    @JvmField val canceledUploads: List<Long> = emptyList(),
    @JvmField val failedUploads: List<Long> = emptyList(),
    @JvmField val successfulUploads: List<Long> = emptyList(),
    @JvmField internal val noActionableTasksFlag: Boolean = true,
) {
    companion object
}
