/*
 * Runs the real service end to end against a local MockWebServer. Each test gets fresh databases,
 * a started server and a service bound with Wi-Fi up. It then drives sessions through the binder
 * and checks the recorded callbacks, the requests the server received, and the service's files and
 * jobs.
 */
package com.meta.transport

import android.app.job.JobScheduler
import android.content.ComponentName
import android.os.Binder
import android.os.ParcelFileDescriptor
import horizonos.service.transport.TransportDataFetcher
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class TransportServiceTest {
  @get:Rule val tmp = TemporaryFolder()
  private val server = MockWebServer()
  private lateinit var platform: TransportPlatform
  /**
   * This is a getter rather than a stored value because platform is assigned only in setUp.
   */
  private val events get() = platform.callback

  @Before
  fun setUp() {
    resetDatabases()
    server.start()
    platform = TransportPlatform().bind()
  }

  @After
  fun tearDown() {
    server.shutdown()
  }

  private fun file(content: String) = tmp.newFile().apply { writeText(content) }

  @Test
  fun clientDataHandedOverIsUploadedAndDeleted() {
    // Waits for the service to report idle before the session is created.
    await { events.idle.get() > 0 }
    server.enqueue(MockResponse().setBody("stored"))
    // No path is given and the length is 5, the size of the data handed over below, so the content
    // can only arrive through openRead.
    platform.binder.createTransport(
        platform.session(1, server.url("/up").toString(), length = 5) {
          addHeaders(mapOf("X-Auth" to "token"))
        })
    await { events.has(1, 98) }

    val descriptor = ParcelFileDescriptor.open(file("hello"), ParcelFileDescriptor.MODE_READ_ONLY)
    platform.binder.openRead(1, descriptor)
    // The descriptor's content is copied under clientData/<package>/<session> in the service's
    // files. Events with codes 1015 and 1014 of type 98 both arrive for the session.
    await { events.has(1, 98, 1015) }
    assertTrue(events.has(1, 98, 1014))
    val sessionDir = File(platform.app.filesDir, "clientData/com.client/1")
    assertEquals("hello", File(sessionDir, "client_data_to_upload").readText())

    platform.binder.startTransport(1)
    await { events.has(1, 130) }
    val request = server.takeRequest()
    assertEquals("POST", request.method)
    assertEquals("hello", request.body.readUtf8())
    assertEquals("token", request.getHeader("X-Auth"))
    // The last progress report equals the 5 bytes of "hello".
    assertEquals(5L, events.progress.last())
    // The type-130 event carries the server's response body under KEY_RESPONSE_BODY.
    assertEquals("stored", events.events.last { it.eventType == 130 }.extras.getString("KEY_RESPONSE_BODY"))
    // The copied client data is deleted after the upload ends.
    await { !sessionDir.exists() }
    // Finished manager jobs are let go, so a long-running service does not keep every one.
    val manager = readField(platform.controller.get(), "uploadManager")
    // Reads the manager's private jobs list by reflection and waits until it is empty.
    await { (readField(manager, "jobs") as List<*>).isEmpty() }
  }

  /**
   * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
   * throws NoSuchFieldException.
   */
  private fun readField(owner: Any, name: String): Any =
      owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner)

  @Test
  fun privateFilesAreFetchedFromTheClientsDataService() {
    val source = file("private")
    val service = ComponentName("com.client", "com.client.DataService")
    val asked = CopyOnWriteArrayList<String>()
    val fetcher =
        object : Binder(), TransportDataFetcher.Source {
          override fun asBinder() = this

          override fun onNextTransportDataFd(sessionId: Long, filePath: String): ParcelFileDescriptor {
            asked.add("$sessionId:$filePath")
            return ParcelFileDescriptor.open(source, ParcelFileDescriptor.MODE_READ_ONLY)
          }
        }
    fetcher.attachInterface(fetcher, TransportDataFetcher.DESCRIPTOR)
    // Binding to this component now yields the fetcher.
    shadowOf(platform.app).setComponentNameAndServiceForBindService(service, fetcher)
    server.enqueue(MockResponse())
    platform.upload(
        platform.session(12, server.url("/up").toString(), "/data/user/0/com.client/files/p", 7) {
          // Mode 2 with a data component makes the service ask that component for the file's
          // content, as the assertions below check.
          setTransportMode(2).setTransportDataComponentStr(service.flattenToString())
        })
    await { events.has(12, 130) }
    assertEquals("private", server.takeRequest().body.readUtf8())
    // The component was asked exactly once, with the session id and the path exactly as given.
    assertEquals(listOf("12:/data/user/0/com.client/files/p"), asked)
  }

  @Test
  fun pathsInsideTheAppAndOversizedSessionsAreRefused() {
    val url = server.url("/up").toString()
    val inside = File(platform.app.applicationInfo.dataDir, "files/secret").path
    // Three refusals: a path inside this app's own data directory, a /proc path, and a length of
    // Long.MAX_VALUE.
    platform.binder.createTransport(platform.session(2, url, path = inside))
    platform.binder.createTransport(platform.session(3, url, path = "/proc/self/environ"))
    platform.binder.createTransport(platform.session(4, url, length = Long.MAX_VALUE))
    // Each refusal names the session it refuses.
    await { events.has(2, 140, 1017) && events.has(3, 140, 1017) && events.has(4, 140, 1017) }
    // None of the three may be stored, so no type-98 event appears for any of them.
    assertFalse(events.has(2, 98) || events.has(3, 98) || events.has(4, 98))
  }

  @Test
  fun serverErrorsFollowTheRetryRules() {
    val url = server.url("/up").toString()
    val jobs = platform.app.getSystemService(JobScheduler::class.java)!!
    server.enqueue(MockResponse().setResponseCode(503))
    // Retry on server error is on, with at most 2 retries, so the 503 leads to a scheduled retry
    // job.
    platform.upload(platform.session(5, url, file("a").path) { setRetryOnServerError(true).setMaxRetries(2) })
    await { events.has(5, 99, 1203) }
    // single() also asserts that exactly one job is pending. Its extras carry session id 5, and
    // its latency is the 1000 ms base.
    assertEquals(5L, jobs.allPendingJobs.single().extras.getLong("com.meta.transport.EXTRA_SESSION_ID"))
    assertEquals(1000L, jobs.allPendingJobs.single().minLatencyMillis)
    // The platform commits the session again once its retry delay has passed.
    Thread.sleep(1100)
    server.enqueue(MockResponse().setResponseCode(503))
    platform.binder.startTransport(5)
    await { events.events.count { it.sessionId == 5L && it.code == 1203 } == 2 }
    // Second retry: 1000 ms × factor 2 = 2000 ms, and there is still exactly one pending job.
    assertEquals(2000L, jobs.allPendingJobs.single().minLatencyMillis)

    server.enqueue(MockResponse().setResponseCode(503))
    // With no retries allowed, the first 503 ends the session with event 140.
    platform.upload(platform.session(6, url, file("b").path) { setRetryOnServerError(true).setMaxRetries(0) })
    await { events.has(6, 140) }

    server.enqueue(MockResponse().setResponseCode(503))
    // Without retry on server error, the 503 ends the session at once with code 503, even though
    // three retries are allowed.
    platform.upload(platform.session(7, url, file("c").path) { setMaxRetries(3) })
    await { events.has(7, 140, 503) }
  }

  @Test
  fun pausedAndCanceledUploadsStopTheRunningRequest() {
    val url = server.url("/up").toString()
    // The server accepts the request and never answers, so the upload stays in flight until it is
    // stopped.
    server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
    platform.upload(platform.session(8, url, file("a").path))
    // Waits until the request reaches the server, so the stop meets a request that is still
    // running.
    assertNotNull(server.takeRequest(10, TimeUnit.SECONDS))
    // With true the test expects event 110 with code 1007; with false, further below, it expects
    // event 150.
    platform.binder.stopTransport(8, true)
    await { events.has(8, 110, 1007) }

    server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
    platform.upload(platform.session(9, url, file("b").path))
    assertNotNull(server.takeRequest(10, TimeUnit.SECONDS))
    platform.binder.stopTransport(9, false)
    await { events.has(9, 150) }
  }

  @Test
  fun anUploadPastItsTimeoutFails() {
    server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
    platform.upload(
        platform.session(10, server.url("/up").toString(), file("a").path) {
          setTimeoutMsec(1000).setRetryOnServerError(true).setMaxRetries(3)
        })
    assertNotNull(server.takeRequest(10, TimeUnit.SECONDS))
    // Moves Robolectric's SystemClock 2 seconds forward, past the 1000 ms timeout, without real
    // time passing.
    ShadowSystemClock.advanceBy(2, TimeUnit.SECONDS)
    // The timeout fails the session with code 1022 even though retries are allowed.
    await { events.has(10, 140, 1022) }
  }

  @Test
  fun aFormUploadSendsOnePartAndKeepsTheResponseCutToTheConfiguredLength() {
    server.enqueue(MockResponse().setBody("x".repeat(20_050)))
    platform.upload(
        platform.session(11, server.url("/up").toString(), file("abc").path, 3) {
          setFormDataPartName("file").setFormDataPartFileName("a.txt")
        })
    await { events.has(11, 130) }
    val form = server.takeRequest()
    assertTrue(form.getHeader("Content-Type")!!.startsWith("multipart/form-data"))
    // The part carries the configured name and file name, an octet-stream content type and length
    // 3, the size of "abc".
    assertTrue(form.body.readUtf8().contains("name=\"file\"; filename=\"a.txt\"\r\nContent-Type: application/octet-stream\r\nContent-Length: 3\r\n\r\nabc\r\n"))
    val body = events.events.last { it.eventType == 130 }.extras.getString("KEY_RESPONSE_BODY")
    // The 20,050-character response is cut to 20,000 characters.
    assertEquals(20_000, body!!.length)
  }
}
