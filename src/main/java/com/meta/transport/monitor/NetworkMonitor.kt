package com.meta.transport.monitor

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.WifiManager
import com.facebook.debug.log.BLog
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.log.TransportManagerStatus
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class NetworkMonitor(private val coroutineDispatcher: CoroutineDispatcher) :
    ConnectivityManager.NetworkCallback(), MonitorInterface {

  private val upstreamBandwidthKbps = AtomicInteger(0)
  private val downstreamBandwidthKbps = AtomicInteger(0)
  private val TAG = "NetworkMonitor"
  private val networkRequestLock = Object()
  private var networkRequested = false

  private val isNewNetwork = AtomicBoolean(false)
  // The callbacks instances in the list will be called in the same order as they are added. The
  // list need to be thread safe.
  // It will be used inside the callback, at the same time the developer may add/remove callbacks,
  // so use CopyOnWriteArrayList as the list type
  val subscribers: MutableList<Listener> = CopyOnWriteArrayList()
  // Ensure that callback functions run one at a time
  private val callbackDispatcher = coroutineDispatcher.limitedParallelism(1, TAG)
  private val coroutineScope: CoroutineScope =
      CoroutineScope(SupervisorJob() + callbackDispatcher)

  private val isConnected = AtomicBoolean(false)

  private lateinit var wifiLock: WifiManager.WifiLock

  interface Listener {
    fun onNetworkConnected()

    fun onNetworkDisconnected()
  }

  /**
   * A new connected network. It may not have required capabilities or link properties.
   *
   * @param network The new connected network.
   */
  override fun onAvailable(network: Network) {
    super.onAvailable(network)
    BLog.d(TAG, "onAvailable() called with: network = $network")
    // This flag gates onCapabilitiesChanged, so a network is reported as connected at most once
    // per onAvailable, even though capabilities can change many times for the same network.
    isNewNetwork.set(true)
  }

  /**
   * The network capabilities have changed.
   *
   * @param network The network whose capabilities have changed.
   * @param networkCapabilities The new capabilities.
   */
  override fun onCapabilitiesChanged(
      network: Network,
      networkCapabilities: NetworkCapabilities
  ) {
    super.onCapabilitiesChanged(network, networkCapabilities)
    // Subscribers are notified only once a newly available network has internet access and has
    // been validated.
    if (isNewNetwork.get() &&
        networkCapabilities.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
        networkCapabilities.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
      // The flag is cleared before notifying so that later capability updates on the same network
      // do not repeat onNetworkConnected.
      isNewNetwork.set(false)
      isConnected.set(true)
      // Bandwidth is sampled only at the moment the network first qualifies, and is not refreshed
      // on later capability changes.
      upstreamBandwidthKbps.set(networkCapabilities.linkUpstreamBandwidthKbps)
      downstreamBandwidthKbps.set(networkCapabilities.linkDownstreamBandwidthKbps)
      BLog.d(
          TAG,
          "  Network Connected. network = $network, upstream bandwidth: ${upstreamBandwidthKbps} Kbps, downstream bandwidth: $downstreamBandwidthKbps Kbps")
      // Listeners are notified on the single-threaded callback dispatcher, not on the system
      // callback thread, so a slow listener cannot stall ConnectivityManager callbacks, and
      // notifications run one at a time in subscription order.
      coroutineScope.launch {
        for (listener in subscribers) {
          listener.onNetworkConnected()
        }
      }
    }
  }

  /**
   * The network is no longer connected.
   *
   * @param network The lost network.
   */
  override fun onLost(network: Network) {
    super.onLost(network)
    BLog.d(TAG, "onLost() called with: network = $network")
    // Loss resets state and notifies every subscriber unconditionally, so a listener may receive
    // onNetworkDisconnected without a preceding onNetworkConnected.
    isConnected.set(false)
    upstreamBandwidthKbps.set(0)
    downstreamBandwidthKbps.set(0)
    coroutineScope.launch {
      for (listener in subscribers) {
        listener.onNetworkDisconnected()
      }
    }
  }

  /* Returns true if callback is added successfully */
  override fun subscribe(context: Context, callback: Any): Boolean {
    // Any callback that is not a Listener throws ClassCastException here.
    val listener = callback as Listener
    BLog.d(TAG, "subscribe")
    // The membership check runs before add because the list accepts duplicates, so add alone would
    // not reject a listener that is already subscribed.
    if (listener in subscribers || !subscribers.add(listener)) {
      BLog.e(TAG, "callback is already subscribed")
      TransportManagerStatus
          .Builder()
          .setErrorMessage("callback is already subscribed")
          .report()
      TransportEventLedger.saveRecordToLedgerAsync(
          TransportEventRecord.Builder()
              .transportEventRecordType(TransportEventRecordType.ERROR)
              .metadata(mapOf("msg" to "callback is already subscribed"))
              .build(),
          context)
      return false
    }
    // Call the callback immediately with the current network state
    val isConnected = isConnected.get()
    if (isConnected) {
      coroutineScope.launch { listener.onNetworkConnected() }
    } else {
      coroutineScope.launch { listener.onNetworkDisconnected() }
    }
    // The lock keeps registration and WifiLock creation from racing between concurrent subscribe
    // and stop calls; the callback is registered only once no matter how many listeners subscribe.
    synchronized(networkRequestLock) {
      if (!networkRequested) {
        val networkRequest =
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build()
        val connectivityManager =
            context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager
        // The request matches Wi-Fi networks with internet capability; other transports never
        // reach these callbacks.
        connectivityManager.registerNetworkCallback(networkRequest, this)
        networkRequested = true
      }
      if (!this::wifiLock.isInitialized) {
        val wifiManager = context.getSystemService(WifiManager::class.java) as WifiManager
        wifiLock =
            wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "TransportManager")
      }
      // Only one acquire is made across all subscribers, so a single release in stop frees the
      // lock.
      if (wifiLock.isHeld) {
        BLog.d(TAG, "Wifi lock already acquired")
      } else {
        wifiLock.acquire()
        // Failure to hold the lock is reported but does not make subscribe return false.
        if (wifiLock.isHeld) {
          BLog.d(TAG, "Wifi lock acquired")
        } else {
          BLog.e(TAG, "Wifi lock not acquired")
          TransportManagerStatus
              .Builder()
              .setErrorMessage("Wifi lock not acquired")
              .report()
          TransportEventLedger.saveRecordToLedgerAsync(
              TransportEventRecord.Builder()
                  .transportEventRecordType(TransportEventRecordType.ERROR)
                  .metadata(mapOf("msg" to "Wifi lock not acquired"))
                  .build(),
              context)
        }
      }
    }
    return true
  }

  override fun stop(context: Context) {
    synchronized(networkRequestLock) {
      BLog.d(TAG, "stop")
      // The subscribers are not needed anymore after stop
      subscribers.clear()
      val connectivityManager =
          context.getSystemService(ConnectivityManager::class.java) as ConnectivityManager
      // Skipped when not registered, since unregistering an unknown callback throws.
      if (networkRequested) connectivityManager.unregisterNetworkCallback(this)
      // Resetting the flag lets a later subscribe register again with a fresh request.
      networkRequested = false
      if (!this::wifiLock.isInitialized) {
        BLog.d(TAG, "Wifi lock is not created, no need to release")
      } else {
        if (wifiLock.isHeld) {
          try {
            wifiLock.release()
            BLog.d(TAG, "Wifi lock released")
          } catch (e: Exception) {
            BLog.e(TAG, "Exception when releasing WifiLock", e)
            TransportManagerStatus
                .Builder()
                .setErrorMessage("Exception when releasing WifiLock ${e.message}")
                .report()
            TransportEventLedger.saveRecordToLedgerAsync(
                TransportEventRecord.Builder()
                    .transportEventRecordType(TransportEventRecordType.ERROR)
                    .metadata(mapOf("msg" to "Exception when releasing WifiLock"))
                    .build(),
                context)
          }
        } else {
          BLog.d(TAG, "Wifi lock is not held, no need to release")
        }
      }
    }
    // These resets happen outside the lock, so a subscribe racing with stop may briefly observe
    // the old connected state.
    isConnected.set(false)
    isNewNetwork.set(false)
  }
}
