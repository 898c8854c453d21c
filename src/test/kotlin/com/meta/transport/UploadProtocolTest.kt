/*
 * Tests the upload request classes directly, without the service. NetRequest.create picks the
 * upload-service protocol by host, and MetaUploadServiceNetRequest is pointed at a local
 * MockWebServer to check deduplication, resuming from the server's offset, the resume policy after
 * a failed offset query, and the traffic tag. Each execute runs to completion under runBlocking,
 * so assertions can follow it directly.
 */
package com.meta.transport

import android.net.TrafficStats
import android.provider.DeviceConfig
import com.meta.transport.config.TransportManagerConfig
import com.meta.transport.log.TransportManagerStatus
import com.meta.transport.net.MetaUploadServiceNetRequest
import com.meta.transport.net.NetRequest
import com.meta.transport.upload.SharedFileDataStream
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class UploadProtocolTest {
  @get:Rule val tmp = TemporaryFolder()
  private val app = RuntimeEnvironment.getApplication()
  private val server = MockWebServer()
  private val data = "abcdefgh"
  /**
   * Holds the thread stats tag seen on each callback that moved bytes.
   */
  private val tags = CopyOnWriteArrayList<Int>()
  private val callback =
      object : NetRequest.NetRequestCallback {
        override fun onBytesTransferred(resumeOffset: Long, count: Long) {
          // Zero-byte reports are skipped, so only calls that moved data add a tag.
          if (count > 0) tags.add(TrafficStats.getThreadStatsTag())
        }

        override fun onNewIpAddressDetected(ipAddress: String) {}
      }

  @Before
  fun setUp() {
    resetDatabases()
    server.start()
    // One offset query, so a failed one is not retried with seconds of backoff.
    DeviceConfig.setProperty(
        "transport_manager_sessionless", "meta_upload_service_resume_offset_query_max_retries", "0", false)
  }

  @After
  fun tearDown() {
    server.shutdown()
  }

  private fun stream() = SharedFileDataStream(tmp.newFile().apply { writeText(data) }.path)

  private val logger = TransportManagerStatus.Builder("test")

  /** A later attempt of an upload, as UploadTask has NetRequest.create make it. */
  private fun request(url: String = server.url("/up").toString()) =
      NetRequest.create(
          app, TransportManagerConfig, stream(), data.length.toLong(), url,
          mutableMapOf("Authorization" to "OAuth t"), null, null, callback, false, false, 2, false,
          "com.lorletix.captis", 0, logger)

  /** The request create() makes for the upload service's host, pointed at this machine's server. */
  private fun uploadServiceRequest(resumePolicy: Int = 1, deduplicate: Boolean = false) =
      MetaUploadServiceNetRequest(
          app, TransportManagerConfig, stream(), data.length.toLong(), server.url("/up").toString(),
          mutableMapOf("Authorization" to "OAuth t"), null, null, callback, false, false,
          resumePolicy, deduplicate, "com.client", 0, logger)

  @Test
  fun uploadServiceUrlsGetTheUploadServiceProtocol() {
    // A URL on the upload-service host gets the upload-service subclass, while the local server's
    // URL gets plain NetRequest.
    assertTrue(request(url = "https://rupload.facebook.com/u/1") is MetaUploadServiceNetRequest)
    assertEquals(NetRequest::class.java, request().javaClass)
  }

  @Test
  fun aDuplicateEndsWithoutSendingTheBody() {
    server.enqueue(MockResponse().setBody("""{"duplicate": true}"""))
    server.enqueue(MockResponse().setBody("""{"h": "kept"}"""))
    // With deduplication on, the first request must carry the digest of the data.
    val request = uploadServiceRequest(deduplicate = true)
    runBlocking { request.execute() }

    // The duplicate reply ends the request with status 1400, and the body of the second response
    // is kept.
    assertEquals(1400, request.statusCode)
    assertEquals("""{"h": "kept"}""", request.responseBody)
    val digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(data.toByteArray()))
    // The first request carries the SHA-256 of the whole data, Base64-encoded, with a "sha256 "
    // prefix.
    assertEquals("sha256 $digest", server.takeRequest().getHeader("X-Entity-Digest"))
    val commit = server.takeRequest()
    assertEquals(0L, commit.bodySize)
    // The commit has no body and an offset of 8, the full length of "abcdefgh".
    assertEquals("8", commit.getHeader("Offset"))
    assertEquals(2, server.requestCount)
  }

  @Test
  fun aResumedUploadSendsOnlyTheBytesAfterTheServersOffset() {
    // The server reports that 3 bytes are already stored.
    server.enqueue(MockResponse().setBody("""{"offset": 3}"""))
    server.enqueue(MockResponse())
    val request = uploadServiceRequest()
    runBlocking { request.execute() }

    assertEquals(200, request.statusCode)
    assertEquals("GET", server.takeRequest().method)
    val upload = server.takeRequest()
    // Only bytes 3 to 7 are sent, "defgh", with Offset 3 and Content-Length 8 − 3 = 5.
    assertEquals("defgh", upload.body.readUtf8())
    assertEquals("3", upload.getHeader("Offset"))
    assertEquals("5", upload.getHeader("Content-Length"))
  }

  @Test
  fun aFailedOffsetQueryFailsOrRestartsByPolicy() {
    server.enqueue(MockResponse().setResponseCode(500))
    val failing = uploadServiceRequest(resumePolicy = 1)
    runBlocking { failing.execute() }
    // Under policy 1, a failed offset query ends the request with 1019 after that single query,
    // because setUp allows no retries.
    assertEquals(1019, failing.statusCode)
    assertEquals(1, server.requestCount)

    server.enqueue(MockResponse().setResponseCode(500))
    server.enqueue(MockResponse())
    val restarting = uploadServiceRequest(resumePolicy = 0)
    runBlocking { restarting.execute() }
    assertEquals(200, restarting.statusCode)
    // The first request taken is still the failing run's query, and the second is the restarting
    // run's query. The third is the full upload from offset 0.
    server.takeRequest()
    server.takeRequest()
    assertEquals(data, server.takeRequest().body.readUtf8())
  }

  @Test
  fun aTaggedClientsRequestRunsWithItsTag() {
    server.enqueue(MockResponse())
    val request = request()
    runBlocking { request.execute() }
    assertEquals(200, request.statusCode)
    // Exactly one callback moved bytes, and it ran under tag 23.
    assertEquals(listOf(23), tags)
  }
}
