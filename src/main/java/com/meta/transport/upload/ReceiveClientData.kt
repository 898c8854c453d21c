package com.meta.transport.upload

import android.os.ParcelFileDescriptor
import com.facebook.debug.log.BLog
import java.io.FileInputStream
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

private const val TAG = "UploadTask"

/**
 * Copies the client data to upload from [pfdToRead] into a local file while the [CoroutineScope]
 * is still active.
 *
 * @param pfdToRead [ParcelFileDescriptor] provided by client for transport to read from
 */
internal suspend fun CoroutineScope.receiveClientData(
    pfdToRead: ParcelFileDescriptor,
    task: UploadTask,
) {
  val inStream = FileInputStream(pfdToRead.fileDescriptor)
  val buffer = ByteArray(1024)

  // The copy is stored under the task's local client data area under a fixed name.
  val localFileResult = task.localClientData.createFile("client_data_to_upload")
  var outStream: FileOutputStream? = null

  try {
    val localFile = localFileResult.getOrThrow()
    outStream = FileOutputStream(localFile)
    // 1014 reports that the copy has started; 1015 reports it finished and the path is usable.
    task.notifyStatusChange(1014)

    var totalSize = 0
    // Cancellation is checked between blocks; a blocking read is not interrupted by it.
    while (isActive) {
      val bytesReceived = inStream.read(buffer)
      if (bytesReceived == -1) {
        break
      }
      outStream.write(buffer, 0, bytesReceived)
      totalSize += bytesReceived
    }
    BLog.d(TAG, "Read $totalSize bytes from client")

    // The copy loop may have ended because the coroutine was cancelled; the streams are closed
    // in finally either way.
    if (isActive) {
      task.filepath = localFile.canonicalPath
      task.notifyStatusChange(1015)
    } else {
      BLog.i(TAG, "Cancelled while copying client data: ${task.sessionId}")
      task.lastErrorMsg = "Cancelled while copying client data"
      // A partial copy is removed so its path is never set on the task.
      localFile.delete()
    }
  } catch (ex: Exception) {
    BLog.e(TAG, "Failed to receive client data: ${task.sessionId}", ex)
    task.lastErrorMsg = "Failed to receive client data : ${ex.message}"
    // A copy failure fails the task directly, unlike cancellation, which leaves the status to the
    // caller.
    task.status = TaskStatus.FAILED
    task.notifyStatusChange(1016)
  } finally {
    outStream?.close()
    inStream.close()
    pfdToRead.close()
  }
}
