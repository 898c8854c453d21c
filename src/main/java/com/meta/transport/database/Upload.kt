/*
 * Upload describes one upload session as a Room row: who owns it, where and how it is sent, its
 * progress counters, its retry settings and the last server response. Room maps each constructor
 * parameter to the column named in its @ColumnInfo. The caller supplies sessionId as the primary
 * key, since autoGenerate is not set. Only status is a var, so changing any other field means
 * writing a new copy back through UploadDao.update.
 */
package com.meta.transport.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.facebook.kotlin.compilerplugins.dataclassgenerate.superclass.DataClassSuper
import com.meta.transport.upload.TaskStatus
import com.meta.transport.upload.TaskType

@Entity
data class Upload(
    @PrimaryKey @JvmField val sessionId: Long,
    @ColumnInfo(name = "owner_package_name") @JvmField val ownerPackageName: String,
    @ColumnInfo(name = "owner_uid") @JvmField val ownerUID: Int,
    @ColumnInfo(name = "creation_time") @JvmField val creationTime: Long,
    @ColumnInfo(name = "commit_time") @JvmField val commitTime: Long,
    @ColumnInfo(name = "recent_start_time") @JvmField val recentStartTime: Long,
    @ColumnInfo(name = "recent_upload_start_time") @JvmField val recentUploadStartTime: Long,
    @ColumnInfo(name = "complete_time") @JvmField val completeTime: Long,
    @ColumnInfo(name = "url") @JvmField val url: String,
    @ColumnInfo(name = "mode") @JvmField val mode: Int,
    @ColumnInfo(name = "method") @JvmField val method: Int,
    @ColumnInfo(name = "file_path") @JvmField val filePath: String,
    @ColumnInfo(name = "headers") @JvmField val headers: Map<String, String>,
    @ColumnInfo(name = "transport_data_callback_service_name") @JvmField val transportDataCallbackServiceName: String,
    @ColumnInfo(name = "status") @JvmField var status: TaskStatus,
    @ColumnInfo(name = "code") @JvmField val code: Int,
    @ColumnInfo(name = "task_type") @JvmField val taskType: TaskType,
    @ColumnInfo(name = "timeout_msec") @JvmField val timeoutMsec: Long,
    @ColumnInfo(name = "bytes_uploaded") @JvmField val bytesUploaded: Long,
    @ColumnInfo(name = "cumulative_bytes_uploaded") @JvmField val cumulativeBytesUploaded: Long,
    @ColumnInfo(name = "data_length") @JvmField val dataLength: Long,
    @ColumnInfo(name = "form_data_part_name") @JvmField val formDataPartName: String?,
    @ColumnInfo(name = "form_data_part_file_name") @JvmField val formDataPartFileName: String?,
    @ColumnInfo(name = "attempted_retries") @JvmField val attemptedRetries: Int,
    @ColumnInfo(name = "retry_delay") @JvmField val retryDelay: Long,
    @ColumnInfo(name = "time_spent_uploading") @JvmField val timeSpentUploading: Long,
    @ColumnInfo(name = "last_error_msg") @JvmField val lastErrorMsg: String,
    @ColumnInfo(name = "retry_job_id") @JvmField val retryJobId: Int,
    @ColumnInfo(name = "retryOnServerError") @JvmField val retryOnServerError: Boolean,
    @ColumnInfo(name = "resumePolicy") @JvmField val resumePolicy: Int,
    @ColumnInfo(name = "attemptDeduplication") @JvmField val attemptDeduplication: Boolean,
    @ColumnInfo(name = "response_body") @JvmField val responseBody: String?,
    @ColumnInfo(name = "max_retries", defaultValue = "8") @JvmField val maxRetries: Int,
    @ColumnInfo(name = "retry_backoff_factor", defaultValue = "3.0") @JvmField val retryBackoffFactor: Float,
    @ColumnInfo(name = "retry_base_timeout_msec", defaultValue = "15000") @JvmField val retryBaseTimeoutMsec: Long,
    @ColumnInfo(name = "response_headers") @JvmField val responseHeaders: String?,
    @ColumnInfo(name = "current_ip_address", defaultValue = "") @JvmField val currentIpAddress: String,
    @ColumnInfo(name = "use_server_retry_backoff", defaultValue = "0") @JvmField val useServerRetryBackoff: Boolean
): DataClassSuper()
