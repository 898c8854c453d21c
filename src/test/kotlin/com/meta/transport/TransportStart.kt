/*
 * Drives a manual upload run from system properties. The first file is handed to the service as a
 * descriptor with an empty path, and the others are passed by path, all with no retries. The run
 * then waits for every session to end and prints each result, the service dump and the main
 * message queue.
 */
package com.meta.transport

import android.os.ParcelFileDescriptor
import com.lorletix.messagequeue.MessageQueueDoctorInitProvider
import horizonos.os.diagnostics.utils.HorizonMessageQueueLooper
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The app's start: plays the platform and a client app. Not part of the test run; README says how
 * to run it with -Dfiles=a,b,... and -Durl=<an HTTP endpoint that accepts POST>.
 */
@RunWith(RobolectricTestRunner::class)
class TransportStart {
  @Test
  fun start() {
    // Without a files property, the single blank entry from split is filtered out, so the list is
    // empty and nothing is uploaded.
    val files = System.getProperty("files", "").split(',').filter { it.isNotBlank() }.map { File(it) }
    val url = System.getProperty("url") ?: error("give the upload URL with -Durl=")
    println("app: ${RuntimeEnvironment.getApplication().javaClass.name}")
    Robolectric.setupContentProvider(MessageQueueDoctorInitProvider::class.java)

    val platform = TransportPlatform(RecordingCallback { println(it) }).bind()
    files.forEachIndexed { index, file ->
      val id = index + 1L
      val handedOver = index == 0
      platform.binder.createTransport(
          platform.session(id, url, if (handedOver) "" else file.absolutePath, file.length()) {
            setMaxRetries(0)
          })
      await { platform.callback.has(id, 98) }
      if (handedOver) {
        platform.binder.openRead(id, ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))
        await { platform.callback.has(id, 98, 1015) }
      }
      platform.binder.startTransport(id)
    }
    // Event types 130, 140 and 150 count as a session's end. The wait below allows two minutes for
    // each file.
    val ended = listOf(130, 140, 150)
    for ((index, file) in files.withIndex()) {
      await(120_000) { platform.callback.events.any { it.sessionId == index + 1L && it.eventType in ended } }
      val result = platform.callback.events.last { it.sessionId == index + 1L }
      println("result: ${file.name} session ${index + 1}: event ${result.eventType}, code ${result.code}")
    }
    // Waits for the ledger section heading so that the printed dump is complete.
    println(dumpService(last = "Recent Event Ledger Logs:"))
    println(HorizonMessageQueueLooper.sMainThreadObserver?.dumpAllMessages())
  }
}
