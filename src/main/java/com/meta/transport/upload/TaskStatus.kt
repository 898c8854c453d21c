/*
 * Lists upload task states, maps each to two integer codes, and groups states into terminal,
 * pending and resumable lists.
 */
package com.meta.transport.upload

enum class TaskStatus {
    CREATED,
    QUEUED,
    WAITING_FOR_RETRY,
    UPLOADING,
    SUCCESS,
    FAILED,
    CANCELED,
    PAUSED;

    /**
     * QUEUED and WAITING_FOR_RETRY share one code here, so the event type cannot tell them apart.
     */
    fun toTransportEventType(): Int {
        return when (this) {
            CREATED -> 98
            QUEUED -> 99
            WAITING_FOR_RETRY -> 99
            UPLOADING -> 100
            SUCCESS -> 130
            FAILED -> 140
            CANCELED -> 150
            PAUSED -> 110
        }
    }

    /**
     * The same pairing holds here: QUEUED and WAITING_FOR_RETRY both give 1.
     */
    fun toSessionState(): Int {
        return when (this) {
            CREATED -> 0
            QUEUED -> 1
            WAITING_FOR_RETRY -> 1
            UPLOADING -> 2
            SUCCESS -> 3
            FAILED -> 4
            CANCELED -> 5
            PAUSED -> 6
        }
    }

    companion object {
        val terminalStatusList = listOf(
            SUCCESS,
            FAILED,
            CANCELED
        )

        /**
         * PAUSED counts as pending while UPLOADING does not, and QUEUED is in both this list and
         * the resumable one.
         */
        val pendingStatusList = listOf(
            CREATED,
            QUEUED,
            WAITING_FOR_RETRY,
            PAUSED
        )

        val resumeableStatusList = listOf(
            QUEUED,
            UPLOADING
        )
    }
}
