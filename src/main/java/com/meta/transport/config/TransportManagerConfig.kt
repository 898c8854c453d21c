package com.meta.transport.config

import android.provider.DeviceConfig
import java.io.PrintWriter

/**
 * Config values associated with TransportManager's behavior. The current implementation provides
 * default values that are fetched from device config.
 */
object TransportManagerConfig {

  /**
   * Priority list of client packages.
   */
  @JvmField
  val PACKAGE_PRIORITY_LIST: List<String> = emptyList()

  /**
   * The max update period to the database.
   */
  @JvmStatic
  val dbUpdatePeriodMsec: Long
    get() =
      DeviceConfig.getLong(
          "transport_manager_sessionless","database_update_period_msec", 2000L)

  /**
   * The chunk size in bytes used for database updates.
   */
  @JvmStatic
  val defaultDbUpdateChunkSize: Long
    get() =
      DeviceConfig.getLong(
          "transport_manager_sessionless",
          "database_update_chunk_size_bytes", (1024 * 1024).toLong())

  /**
   * The max number of concurrent sessions.
   */
  @JvmStatic
  val maxConcurrentTasks: Int
    get() =
      DeviceConfig.getInt("transport_manager_sessionless","max_concurrent_sessions", 10)

  /**
   * The max number of concurrent sessions when the battery is low.
   */
  @JvmStatic
  val maxConcurrentTasksLowBattery: Int
    get() =
      DeviceConfig.getInt(
          "transport_manager_sessionless",
          "max_concurrent_sessions_low_battery", 3)

  /**
   * The max number of concurrent sessions when data saver is turned on.
   */
  @JvmStatic
  val maxConcurrentTasksDataSaver: Int
    get() =
      DeviceConfig.getInt(
          "transport_manager_sessionless",
          "max_concurrent_sessions_datasaver", 3)

  /**
   * The max number of chars to allow at the start of the response payload.
   */
  @JvmStatic
  val maxResponsePayloadLength: Int
    get() =
      DeviceConfig.getInt(
          "transport_manager_sessionless",
          "max_payload_response_length", 20000)

  /**
   * The max number of chars to allow for the response headers.
   */
  @JvmStatic
  val maxResponseHeadersLength: Int
    get() =
      DeviceConfig.getInt(
          "transport_manager_sessionless",
          "max_response_headers_length", 2000)

  /**
   * The max number of bytes per session.
   */
  @JvmStatic
  val maxTaskDataSize: Long
    get() =
      DeviceConfig.getLong(
          "transport_manager_sessionless",
          "max_session_data_size_bytes", 100 * 1024 * 1024 * 1024L) // 100 GB

  /**
   * The max number of bytes per task
   * to set for default tasks when data saver is on.
   */
  @JvmStatic
  val maxDataSaverDefaultTaskSize: Long
    get() =
      DeviceConfig.getLong(
          "transport_manager_sessionless",
              "max_data_saver_default_session_size_bytes", 50 * 1000 * 1000L) // 50 MB

  /**
   * The time to wait after a thread is interrupted.
   */
  @JvmStatic
  val postInterruptDelayMsec: Long
    get() =
      DeviceConfig.getLong(
          "transport_manager_sessionless",
          "post_interrupt_delay_msec", 2000L)

  /**
   * The max time to wait before timing out the connection.
   */
  @JvmStatic
  val connectTimeoutMsec: Long
    get() =
      DeviceConfig.getLong(
          "transport_manager_sessionless",
          "connect_timeout_msec", 0)

  /**
   * The max time to wait before timing out the read call.
   */
  @JvmStatic
  val readTimeoutMsec: Long
    get() =
      DeviceConfig.getLong(
          "transport_manager_sessionless",
          "read_timeout_msec", 0)

  /**
   * The max time to wait before timing out the write call.
   */
  @JvmStatic
  val writeTimeoutMsec: Long
    get() =
      DeviceConfig.getLong(
          "transport_manager_sessionless",
          "write_timeout_msec", 0)

  /**
   * The max time a new, unspawned task is allowed to stay in the DB.
   */
  @JvmStatic
  val newTaskExpiryMsec: Long
    get() =
      DeviceConfig.getLong(
          "transport_manager_sessionless",
          "new_session_expiration_period_msec", (24 * 60 * 60 * 1000).toLong())

  /**
   * The max time a paused task is allowed to stay in the DB.
   */
  @JvmStatic
  val pausedTaskExpiryMsec: Long
    get() =
      DeviceConfig.getLong(
          "transport_manager_sessionless",
          "paused_session_expiration_period_msec", (24 * 60 * 60 * 1000).toLong())

  /**
   * Whether to preempt currently running tasks.
   */
  @JvmStatic
  val preemptRunningTasksFlag: Boolean
    get() =
      DeviceConfig.getBoolean(
          "transport_manager_sessionless",
          "prempt_running_sessions_flag", true)

  /**
   * The max time a task is allowed to stay in the DB.
   */
  @JvmStatic
  val staleTaskExpiryMsec: Long
    get() =
      DeviceConfig.getLong(
          "transport_manager_sessionless",
          "stale_session_expiration_period_msec", (24 * 60 * 60 * 1000).toLong())

  /**
   * The buffer size for chunking the upload.
   */
  @JvmStatic
  val uploadBufferSize: Long
    get() = DeviceConfig.getLong(
        "transport_manager_sessionless",
        "upload_buffer_size_bytes", (0x40000).toLong())

  /**
   * The time for which we retain the event rows (number of hours times in ms).
   */
  @JvmStatic
  val eventLedgerRetentionPeriodMsec: Long
    get() =
      DeviceConfig.getInt(
          "transport_manager_sessionless",
          "event_retention_hours", 24) * 3600L * 1000
  /**
   * The max number of rows to allow in the event table.
   */
  @JvmStatic
  val eventLedgerRowLimit: Int
    get() =
      DeviceConfig.getInt(
          "transport_manager_sessionless",
          "event_row_limit", 1000)

  /**
   * The max number of times to retry a resume offset query request
   */
  @JvmStatic
  val metaUploadServiceResumeOffsetQueryMaxRetries: Int
    get() =
      DeviceConfig.getInt(
          "transport_manager_sessionless",
          "meta_upload_service_resume_offset_query_max_retries", 3)
  /**
   * The base timeout of a resume offset query request
   */
  @JvmStatic
  val metaUploadServiceResumeOffsetQueryBaseTimeoutMsec: Long
    get() =
      DeviceConfig.getLong(
          "transport_manager_sessionless",
          "meta_upload_service_resume_offset_query_base_timeout_msec", 1000L)
  /**
   * The backoff factor for retrying a resume offset query request
   */
  @JvmStatic
  val metaUploadServiceResumeOffsetQueryBackoffFactor: Double
    get() =
      DeviceConfig.getFloat(
          "transport_manager_sessionless",
          "meta_upload_service_resume_offset_query_backoff_factor", 2f)
          .toDouble()

  /**
   * Each property getter queries DeviceConfig again, so the dump shows current values, not values
   * cached at startup.
   */
  @JvmStatic
  fun printConfiguration(writer: PrintWriter) {
    // The leading newline separates this block from whatever the writer printed before.
    writer.println("\nTransport Manager Configuration:")
    // All values below come from the "transport_manager_sessionless" namespace, falling back to
    // defaults when a flag is unset, e.g. 2000 msec here.
    writer.println(" Database Update Period: $dbUpdatePeriodMsec msec")
    // The default chunk is 1024 * 1024 = 1,048,576 bytes.
    writer.println(" Database Update Chunk Size: $defaultDbUpdateChunkSize bytes")
    // The default buffer is 0x40000 = 262,144 bytes (256 KiB).
    writer.println(" Upload Buffer Size: $uploadBufferSize bytes")
    // Payload and header limits are counted in characters, not bytes, so the units printed differ
    // from the size rows.
    writer.println(" Max Response Payload Length: $maxResponsePayloadLength characters")
    writer.println(" Max Response Headers Length: $maxResponseHeadersLength characters")
    // Each expiry defaults to 24 * 60 * 60 * 1000 = 86,400,000 msec, one day; the product fits in
    // Int before widening to Long.
    writer.println(" New Session Expiration Period: $newTaskExpiryMsec msec")
    writer.println(" Paused Session Expiration Period: $pausedTaskExpiryMsec msec")
    writer.println(" Stale Session Expiration Period: $staleTaskExpiryMsec msec")
    writer.println(" Max Concurrent Sessions: $maxConcurrentTasks")
    writer.println(" Max Concurrent Sessions Low Battery: $maxConcurrentTasksLowBattery")
    writer.println(" Max Concurrent Sessions Data Saver: $maxConcurrentTasksDataSaver")
    // The default is 100 * 1024 * 1024 * 1024 = 107,374,182,400 bytes; the trailing Long literal
    // keeps the product from overflowing Int.
    writer.println(" Max Task Data Size: $maxTaskDataSize bytes")
    // This default uses decimal units: 50 * 1000 * 1000 = 50,000,000 bytes, unlike the binary
    // sizes above.
    writer.println(" Max Data Saver Default Task Size: $maxDataSaverDefaultTaskSize bytes")
    // Every timeout defaults to 0 msec when its flag is unset.
    writer.println(" Connect Timeout: $connectTimeoutMsec msec")
    writer.println(" Read Timeout: $readTimeoutMsec msec")
    writer.println(" Write Timeout: $writeTimeoutMsec msec")
    writer.println(" Post Interrupt Delay: $postInterruptDelayMsec msec")
    // Computed in Long from hours: the default 24 gives 86,400,000 msec.
    writer.println(" Event Ledger Retention Period: $eventLedgerRetentionPeriodMsec msec")
    writer.println(" Event Ledger Row Limit: $eventLedgerRowLimit")
    // The label keeps the flag key's spelling, "prempt", so the dump matches the DeviceConfig key.
    writer.println(" Prempt Running Sessions Flag: $preemptRunningTasksFlag")
    writer.println(" Meta Upload Service Resume Offset Query Max Retries: $metaUploadServiceResumeOffsetQueryMaxRetries")
    // Defaults to 1000 msec; it is paired with the backoff factor printed next.
    writer.println(" Meta Upload Service Resume Offset Query Base Timeout: $metaUploadServiceResumeOffsetQueryBaseTimeoutMsec msec")
    // Read as a Float from DeviceConfig and widened to Double, so the default shows as 2.0.
    writer.println(" Meta Upload Service Resume Offset Query Backoff Factor: $metaUploadServiceResumeOffsetQueryBackoffFactor")
    // The list is a fixed empty list, so this heading is followed by no package names.
    writer.println("\nClient Priority List:")
    for (pkgName in PACKAGE_PRIORITY_LIST) {
      writer.println(" $pkgName")
    }
  }
}
