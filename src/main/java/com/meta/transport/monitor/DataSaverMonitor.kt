/*
 * Tracks whether Data Saver restricts background data for the app and pushes the state to
 * subscribed listeners. The first successful subscribe registers a receiver, reads the status into
 * a shared flag and reports it; each ACTION_RESTRICT_BACKGROUND_CHANGED broadcast repeats that
 * read-then-report step. stop clears subscribers, unregisters the receiver and resets the flag, so
 * a later subscribe starts over.
 */
package com.meta.transport.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

import com.facebook.debug.log.BLog

import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Handles the monitoring of the DataSaver status.
 */
class DataSaverMonitor(private val coroutineDispatcher: CoroutineDispatcher) : MonitorInterface {

  interface Listener {
    fun onDataSaverEnable()
    fun onDataSaverDisable()
  }

  internal val TAG = "DataSaverMonitor"

  internal val subscribers: MutableSet<Listener> = CopyOnWriteArraySet()
  private val receiverRegisteredLock = Any()

  private var receiverRegistered = false
  private val dataSaverOn = AtomicBoolean(false)
  /**
   * A parallelism of 1 makes listener callbacks run one at a time, even though they are launched
   * from subscribe and the receiver on different threads.
   */
  private val callbackDispatcher = coroutineDispatcher.limitedParallelism(1, "DataSaverMonitor")
  private val coroutineScope = CoroutineScope(SupervisorJob() + callbackDispatcher)

  private val dataSaverReceiver: BroadcastReceiver =
      object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
          when (intent.action) {
            ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED -> {
              BLog.d(TAG, "Received ACTION_RESTRICT_BACKGROUND_CHANGED")
              checkDataSaverStatus(context)
              reportDataSaverStatus()
            }
            else -> BLog.i(TAG, "Received unknown action: ${intent.action}")
          }
        }
      }

  override fun subscribe(context: Context, callback: Any): Boolean {
    // A callback that is not a Listener throws ClassCastException here, before anything is
    // registered.
    val listener = callback as Listener
    BLog.d(TAG, "subscribe")

    // A duplicate add returns false with no callback. A new listener first gets the cached flag,
    // which is false before the first read. For example, the first subscriber while Data Saver is
    // on gets onDataSaverDisable, then onDataSaverEnable from the report below.
    if (subscribers.add(listener)) {
      if (dataSaverOn.get()) {
        coroutineScope.launch { listener.onDataSaverEnable() }
      } else {
        coroutineScope.launch { listener.onDataSaverDisable() }
      }

      synchronized(receiverRegisteredLock) {
        if (!receiverRegistered) {
          receiverRegistered = true

          val intentFilter = IntentFilter()
          intentFilter.addAction(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED)

          // With a null scheduler, onReceive runs on the main thread.
          context.applicationContext.registerReceiver(dataSaverReceiver, intentFilter, null, null)
          checkDataSaverStatus(context)
          reportDataSaverStatus()
        }
      }
      return true
    } else {
      BLog.e(TAG, "callback already subscribed")
      return false
    }
  }

  override fun stop(context: Context) {
    synchronized(receiverRegisteredLock) {
      BLog.d(TAG, "stop")
      subscribers.clear()
      // Skipped when not registered, since unregistering an unknown receiver throws.
      if (receiverRegistered) context.applicationContext.unregisterReceiver(dataSaverReceiver)
      receiverRegistered = false
      dataSaverOn.set(false)
    }
  }

  private fun checkDataSaverStatus(context: Context) {
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val restrictBackgroundStatus: String
    // ENABLED and WHITELISTED both set the flag to true, so an allowlisted app is still reported
    // as Data Saver on. An unrecognised status leaves the flag unchanged.
    when (connectivityManager.restrictBackgroundStatus) {
      ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED -> {
        restrictBackgroundStatus = "RESTRICT_BACKGROUND_STATUS_DISABLED"
        dataSaverOn.set(false)
      }
      ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED -> {
        restrictBackgroundStatus = "RESTRICT_BACKGROUND_STATUS_WHITELISTED"
        dataSaverOn.set(true)
      }
      ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED -> {
        restrictBackgroundStatus = "RESTRICT_BACKGROUND_STATUS_ENABLED"
        dataSaverOn.set(true)
      }
      else -> restrictBackgroundStatus = "Unknown"
    }
    BLog.d(TAG, "restrictBackgroundStatus: $restrictBackgroundStatus")
  }

  /**
   * The callback is chosen from the flag at launch time, but subscribers is iterated when the
   * coroutine runs. Listeners added or cleared in between are therefore included or skipped.
   */
  private fun reportDataSaverStatus() {
    if (dataSaverOn.get()) {
      coroutineScope.launch { subscribers.forEach { listener -> listener.onDataSaverEnable() } }
    } else {
      coroutineScope.launch { subscribers.forEach { listener -> listener.onDataSaverDisable() } }
    }
  }
}
