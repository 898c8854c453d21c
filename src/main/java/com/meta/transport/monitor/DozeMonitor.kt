/*
 * Tracks whether the device is in full or light Doze and pushes the state to subscribed listeners.
 * The first successful subscribe registers a receiver for both idle-mode broadcasts, reads
 * PowerManager into a shared flag and reports it. Each later broadcast repeats that
 * read-then-report step. Callbacks run as coroutines one at a time, and stop unregisters the
 * receiver and resets the flag to not dozing.
 */
package com.meta.transport.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.PowerManager

import com.facebook.debug.log.BLog

import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Handles the monitoring of the Doze status.
 */
class DozeMonitor(private val coroutineDispatcher: CoroutineDispatcher) : MonitorInterface {
  interface Listener {
    /**
     * Callback when the app is moved from Active to Doze mode.
     */
    fun onStartDoze()
    /**
     * Callback when the app is moved from Doze mode to Active.
     */
    fun onStopDoze()
  }

  internal val TAG = "DozeMonitor"

  internal val subscribers: MutableSet<Listener> = CopyOnWriteArraySet()
  private val receiverRegisteredLock = Any()

  private var receiverRegistered = false
  private val dozing = AtomicBoolean(false)
  /**
   * A parallelism of 1 serialises all listener callbacks, whichever thread launched them.
   */
  private val callbackDispatcher = coroutineDispatcher.limitedParallelism(1, "DozeMonitor")
  private val coroutineScope = CoroutineScope(SupervisorJob() + callbackDispatcher)

  private val dozeReceiver =
      object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
          when (intent.action) {
            // Both actions take the same path because checkIfDozing reads both idle modes
            // together.
            PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED -> {
              checkIfDozing(context)
              reportDozeStatus()
            }
            PowerManager.ACTION_DEVICE_LIGHT_IDLE_MODE_CHANGED -> {
              checkIfDozing(context)
              reportDozeStatus()
            }
            else -> BLog.i(TAG, "Received unknown action: ${intent.action}")
          }
        }
      }

  override fun subscribe(context: Context, callback: Any): Boolean {
    val listener = callback as Listener
    BLog.d(TAG, "subscribe")

    // A duplicate listener returns false with no callback. A new one is told the cached flag,
    // which stays false until the first read, so the first subscriber may get onStopDoze followed
    // by onStartDoze.
    if (subscribers.add(listener)) {

      if (dozing.get()) {
        coroutineScope.launch { listener.onStartDoze() }
      } else {
        coroutineScope.launch { listener.onStopDoze() }
      }

      synchronized(receiverRegisteredLock) {
        if (!receiverRegistered) {
          receiverRegistered = true

          val intentFilter = IntentFilter()
          intentFilter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
          intentFilter.addAction(PowerManager.ACTION_DEVICE_LIGHT_IDLE_MODE_CHANGED)

          // With a null scheduler, onReceive runs on the main thread.
          context.applicationContext.registerReceiver(dozeReceiver, intentFilter, null, null)
          checkIfDozing(context)
          reportDozeStatus()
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
      if (receiverRegistered) context.applicationContext.unregisterReceiver(dozeReceiver)
      receiverRegistered = false
      dozing.set(false)
    }
  }

  private fun checkIfDozing(context: Context) {
    // Throws NullPointerException if no PowerManager is returned.
    val powerManager = context.getSystemService(PowerManager::class.java)!!
    // Light idle alone counts as dozing. For example, light idle true with full idle false sets
    // the flag to true.
    if (powerManager.isDeviceIdleMode || powerManager.isDeviceLightIdleMode) {
      BLog.i(TAG, "Device in Doze Mode")
      dozing.set(true)
    } else {
      BLog.i(TAG, "Device not in Doze Mode")
      dozing.set(false)
    }
  }

  /**
   * The flag is read when the coroutine is launched, but subscribers is iterated when it runs.
   */
  private fun reportDozeStatus() {
    if (dozing.get()) {
      coroutineScope.launch { subscribers.forEach { listener -> listener.onStartDoze() } }
    } else {
      coroutineScope.launch { subscribers.forEach { listener -> listener.onStopDoze() } }
    }
  }
}
