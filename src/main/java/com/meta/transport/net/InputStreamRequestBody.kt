/*
 * Streams an open file stream to OkHttp as a request body of a declared type and length, reporting
 * progress as it goes. writeTo reads in bufferSize pieces into the sink's buffer and flushes after
 * each one. Cumulative byte counts go to ProgressListener, throttled by byte count or elapsed
 * time. A final report ensures the last total is always delivered.
 */
package com.meta.transport.net

import android.os.SystemClock
import com.facebook.debug.log.BLog
import com.meta.transport.config.TransportManagerConfig
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import java.io.FileInputStream

class InputStreamRequestBody(
    private val config: TransportManagerConfig,
    private val contentType: MediaType,
    private val dataStream: FileInputStream,
    private val length: Long,
    private val listener: ProgressListener,
) : RequestBody() {
  interface ProgressListener {
    fun onBytesTransferred(bytesTransferred: Long)
  }

  private val skipCallBack = false
  private val TAG = "InputStreamRequestBody"
  /**
   * This is the upper bound on bytes taken from the file per read, and so on how much one flush
   * sends.
   */
  private val bufferSize: Long = TransportManagerConfig.uploadBufferSize
  private val chunkSizeToUpdateDB: Long = TransportManagerConfig.defaultDbUpdateChunkSize

  override fun contentType(): MediaType = contentType

  override fun contentLength(): Long = length

  /**
   * Progress is reported at most once per chunkSizeToUpdateDB bytes or dbUpdatePeriodMsec,
   * whichever comes first, to limit how often the listener is called.
   */
  override fun writeTo(sink: BufferedSink) {
    val source = dataStream.source()
    try {
      var bytesSinceLastUpdate = 0L
      var totalBytes = 0L
      // Whether the last read already reported progress
      var updatedOnLastRead = false
      val dbUpdatePeriodMsec = TransportManagerConfig.dbUpdatePeriodMsec
      var lastDbUpdateTime = SystemClock.elapsedRealtime()
      // read returns -1 at end of stream, and any non-positive result ends the loop.
      var read = source.read(sink.buffer, bufferSize)
      while (read > 0L) {
        sink.flush()
        totalBytes += read
        if (!skipCallBack) {
          bytesSinceLastUpdate += read
          val currentTime = SystemClock.elapsedRealtime()
          val timeSinceLastUpdate = currentTime - lastDbUpdateTime

          // If chunkSizeToUpdateDB were 100 and each read gave 40 bytes, the third read would
          // bring the counter to 120 and report a total of 120, unless the time period had already
          // elapsed earlier.
          val shouldUpdate =
              bytesSinceLastUpdate >= chunkSizeToUpdateDB ||
                  timeSinceLastUpdate >= dbUpdatePeriodMsec
          updatedOnLastRead = shouldUpdate

          if (shouldUpdate) {
            listener.onBytesTransferred(totalBytes)

            lastDbUpdateTime = currentTime
            bytesSinceLastUpdate = 0L
          }
        }

        // A length of zero or less disables this guard. When it trips, the bytes already flushed
        // have been sent, and the loop stops before reading more.
        if (totalBytes > length && length > 0L) {
          BLog.w(
              TAG,
              "read more bytes than expected, read: $totalBytes, expected: $length",
          )
          break
        }

        read = source.read(sink.buffer, bufferSize)
      }

      // This covers totals not yet reported, including an empty stream, which reports 0.
      if (!skipCallBack && !updatedOnLastRead) {
        listener.onBytesTransferred(totalBytes)
      }
    } finally {
      // The source is closed on every path, also when a read or flush throws.
      source.close()
    }
  }
}
