/*
 * Test harness that plays the device around the real transport service. TransportPlatform creates
 * the service under Robolectric, binds it, feeds it battery and Wi-Fi state and builds session
 * parameters, while RecordingCallback keeps every callback for assertions. Tests poll that record
 * with await, which also runs the main looper so that work posted there proceeds. resetDatabases
 * and ledgerRecords reach into the database singletons and the event ledger, which all tests in a
 * process share. bind must come before any binder call, because binder is lateinit and the
 * callback is registered there.
 */
package com.meta.transport

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import android.os.Looper
import android.os.ParcelFileDescriptor
import com.meta.transport.database.TransportDatabaseUtil
import com.meta.transport.database.TransportEventDatabaseUtil
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.service.DefaultTransportService
import com.meta.transport.service.TransportManagerDumpsysService
import horizonos.service.transport.TransportEvent
import horizonos.service.transport.TransportService
import horizonos.service.transport.TransportServiceCallback
import horizonos.service.transport.TransportSessionParams
import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.concurrent.thread
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Records what the transport service tells the platform, and hands each call to [log]. */
class RecordingCallback(private val log: (String) -> Unit = {}) : TransportServiceCallback {
  // These are thread-safe lists and counters because the test thread reads them while the service
  // may call back from its own threads.
  val events = CopyOnWriteArrayList<TransportEvent>()
  val progress = CopyOnWriteArrayList<Long>()
  val restored = CopyOnWriteArrayList<TransportSessionParams>()
  val initialized = AtomicInteger()
  val idle = AtomicInteger()

  override fun onTransportEvent(event: TransportEvent) {
    log("$event")
    events.add(event)
  }

  override fun onProgressUpdate(sessionId: Long, bytesUploaded: Long) {
    log("progress: session $sessionId, $bytesUploaded bytes")
    progress.add(bytesUploaded)
  }

  override fun onServiceIdle() {
    log("service idle")
    idle.incrementAndGet()
  }

  override fun onServiceInitialized() {
    log("service initialized")
    initialized.incrementAndGet()
  }

  override fun onSessionInitialized(params: TransportSessionParams) {
    log("restored session ${params.sessionId}, state ${params.sessionState}")
    restored.add(params)
  }

  // A null code matches any code. For example, has(1, 98) is true for an event of type 98 with
  // code 1015.
  fun has(sessionId: Long, type: Int, code: Int? = null) =
      events.any { it.sessionId == sessionId && it.eventType == type && (code == null || it.code == code) }
}

/** Waits for [condition] while the main looper runs, as a device's main thread would. */
fun await(timeoutMs: Long = 15_000, condition: () -> Boolean) {
  val end = System.currentTimeMillis() + timeoutMs
  while (!condition()) {
    // check throws IllegalStateException with this message once the deadline passes. A condition
    // that is true on the first call returns without idling.
    check(System.currentTimeMillis() < end) { "condition not met within $timeoutMs ms" }
    // Runs the tasks queued on the paused main looper, so callbacks the service posts there are
    // delivered while this thread waits.
    shadowOf(Looper.getMainLooper()).idle()
    Thread.sleep(10)
  }
}

/** Each test gets the databases of its own app, as a new process would. */
fun resetDatabases() {
  // Queued ledger writes finish first, so that none of them lands in the database the next test
  // opens.
  await { TransportEventLedger.pendingCompletions.isEmpty() }
  for (util in listOf(TransportDatabaseUtil, TransportEventDatabaseUtil)) {
    // Clears the private cached instance by reflection, so the next getDb call opens the database
    // afresh.
    util.javaClass.getDeclaredField("dbInstance").apply { isAccessible = true }.set(util, null)
  }
}

/** Plays the platform: binds the transport service and delivers device state to its monitors. */
class TransportPlatform(val callback: RecordingCallback = RecordingCallback()) {
  val app: Application = RuntimeEnvironment.getApplication()
  val controller = Robolectric.buildService(DefaultTransportService::class.java).create()
  lateinit var binder: TransportService.TransportServiceBinder

  fun bind(wifi: Boolean = true): TransportPlatform {
    // The battery broadcast is sticky, so it is already in place when the service reads battery
    // state.
    battery(low = false)
    binder =
        controller.get().onBind(Intent(app, DefaultTransportService::class.java))
            as TransportService.TransportServiceBinder
    if (wifi) {
      // Wi-Fi is delivered after onBind because deliverWifi reaches only network callbacks that
      // are already registered.
      wifiUp()
    }
    binder.registerCallback(callback)
    // Returns only after onServiceInitialized has arrived, so sessions are created on an
    // initialized service.
    binder.initialized()
    await { callback.initialized.get() > 0 }
    return this
  }

  fun battery(low: Boolean) {
    // low sends level 5 of 100 with the low flag; otherwise level 80 of 100. Both report
    // discharging.
    app.sendStickyBroadcast(
        Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, if (low) 5 else 80)
            .putExtra(BatteryManager.EXTRA_SCALE, 100)
            .putExtra(BatteryManager.EXTRA_BATTERY_LOW, low)
            .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
  }

  fun wifiUp() = deliverWifi(true)

  fun wifiLost() = deliverWifi(false)

  /**
   * The defaults are an empty path and length -1. The retry base of 1000 ms and factor 2 give the
   * delays the retry test expects, 1000 ms and then 2000 ms. more is applied last, so it can
   * override any default.
   */
  fun session(
      id: Long,
      url: String,
      path: String = "",
      length: Long = -1,
      more: TransportSessionParams.Builder.() -> Unit = {},
  ): TransportSessionParams =
      TransportSessionParams.Builder()
          .setSessionId(id)
          .setOwnerPackageName("com.client")
          .setOwnerUid(10123)
          .setUrl(url)
          .addPath(path)
          .setTransportMode(1)
          .setDataLength(length)
          .setRetryBackoffFactor(2f)
          .setRetryBaseTimeoutMsec(1000)
          .apply(more)
          .build()

  /** Creates the session and starts it once the service has stored it. */
  fun upload(params: TransportSessionParams) {
    binder.createTransport(params)
    // Starting before the type-98 event for this session could reach a session the service has not
    // stored yet.
    await { callback.has(params.sessionId, 98) }
    binder.startTransport(params.sessionId)
  }
}

/** Delivers Wi-Fi gained or lost to the registered network callbacks, as the platform does. */
fun deliverWifi(up: Boolean) {
  val app = RuntimeEnvironment.getApplication()
  // Both directions use the same network id 1, so a later loss names the network that an earlier
  // gain reported.
  val network = ShadowNetwork.newInstance(1)
  val capabilities = ShadowNetworkCapabilities.newInstance()
  shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
  shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
  shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
  // Only callbacks registered at this moment are told.
  for (networkCallback in shadowOf(app.getSystemService(ConnectivityManager::class.java)!!).networkCallbacks) {
    if (up) {
      networkCallback.onAvailable(network)
      networkCallback.onCapabilitiesChanged(network, capabilities)
    } else {
      networkCallback.onLost(network)
    }
  }
}

/** The ledger's records once every queued one is written, read off the main thread as Room requires. */
fun ledgerRecords(): List<TransportEventRecord> {
  // Waits out queued ledger writes so the read sees all of them.
  await { TransportEventLedger.pendingCompletions.isEmpty() }
  var records: List<TransportEventRecord> = emptyList()
  // The read runs on a new thread, and join makes the assignment to records visible here before
  // the return.
  thread {
        records =
            TransportEventDatabaseUtil.getDb(RuntimeEnvironment.getApplication())
                .transportEventRecordDao()
                .getAll()
      }
      .join()
  return records
}

/** Dumps the dump service as the platform's dumpsys does and returns its output once [last] is written. */
fun dumpService(vararg args: String, last: String): String {
  val out = File.createTempFile("dump", ".txt")
  val service = Robolectric.buildService(TransportManagerDumpsysService::class.java).create().get()
  ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY).use {
    // The PrintWriter writes into a StringWriter that is discarded; the dump is read from the file
    // descriptor instead.
    service.onDemandDump(it, PrintWriter(StringWriter()), arrayOf(*args))
  }
  // Polls the file because the dump can still be writing after onDemandDump returns. If last never
  // appears, await fails after 15 seconds.
  await { out.readText().contains(last) }
  return out.readText()
}
