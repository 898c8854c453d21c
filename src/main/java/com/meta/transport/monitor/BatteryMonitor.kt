/*
 * Tracks whether the battery is usable for transport work and tells subscribed listeners when that
 * changes. The first subscribe() registers a receiver for the sticky battery-changed broadcast and
 * reads the current state from the returned intent. Later broadcasts pass through checkBattery(),
 * which updates the shared batteryOk and statusIsChanged values. reportBatteryStatus() runs only
 * when that state flips. All listener callbacks are launched on a single-parallelism dispatcher.
 * stop() unregisters the receiver, drops all listeners and resets the state to not OK.
 */
package com.meta.transport.monitor

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import com.facebook.debug.log.BLog
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

class BatteryMonitor(
    private val coroutineDispatcher: CoroutineDispatcher,
) : MonitorInterface {
  interface Listener {
    fun onBatteryOk()

    fun onBatteryNotOk()
  }

  internal val TAG = "BatteryMonitor"
  /**
   * Iterating a copy-on-write set sees a snapshot, so a subscribe or stop during delivery does not
   * disturb a running loop.
   */
  internal val subscribers: MutableSet<Listener> = CopyOnWriteArraySet<Listener>()

  private var receiverRegistered = false
  private val receiverRegisteredLock = Object()
  private val batteryOk = AtomicBoolean(false)

  /**
   * Limiting to one keeps listener callbacks from running in parallel with each other.
   */
  private val callbackDispatcher = coroutineDispatcher.limitedParallelism(1, "BatteryMonitor")
  private val coroutineScope = CoroutineScope(SupervisorJob() + callbackDispatcher)

  /**
   * Written by checkBattery and read right after it by the receiver to decide whether to notify.
   */
  internal var statusIsChanged: Boolean = false

  override fun subscribe(context: Context, callback: Any): Boolean {
    // Any callback that is not a Listener throws ClassCastException here.
    val listener = callback as Listener
    BLog.d(TAG, "subscribe")
    if (!subscribers.add(listener)) {
      // already subscribed
      BLog.e(TAG, "callback is already subscribed")
      return false
    }
    // The new listener hears the current state at once. On the very first subscribe this is the
    // reset value (not OK), since the receiver has not yet been read.
    if (batteryOk.get()) {
      coroutineScope.launch { listener.onBatteryOk() }
    } else {
      coroutineScope.launch { listener.onBatteryNotOk() }
    }
    synchronized(receiverRegisteredLock) {
      if (!receiverRegistered) {
        val batteryLowFilter =
            IntentFilter().also { filter -> filter.addAction(Intent.ACTION_BATTERY_CHANGED) }
        // For a sticky broadcast, registerReceiver returns the last battery intent (or null), so
        // the initial state is known without waiting for the next broadcast.
        checkBattery(
            context.applicationContext.registerReceiver(
                batteryReceiver, batteryLowFilter, null, null))
        receiverRegistered = true
        // This notifies every subscriber, including the one just added, so the first listener can
        // get two callbacks in a row.
        reportBatteryStatus()
      }
    }
    return true
  }

  override fun stop(context: Context) {
    synchronized(receiverRegisteredLock) {
      BLog.d(TAG, "stop")
      subscribers.clear()
      // Skipped when not registered, since unregistering an unknown receiver throws.
      if (receiverRegistered) context.applicationContext.unregisterReceiver(batteryReceiver)
      receiverRegistered = false
      // This is reset so that a later subscribe starts from not OK until the sticky intent is read
      // again.
      batteryOk.set(false)
    }
  }

  private val batteryReceiver =
      object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
          when (intent.action) {
            Intent.ACTION_BATTERY_CHANGED -> {
              checkBattery(intent)
              if (statusIsChanged) {
                reportBatteryStatus()
              }
            }
            else -> BLog.i(TAG, "Received unknown action: ${intent.action}")
          }
        }
      }

  private fun checkBattery(intent: Intent?) {
    if (intent == null) {
      return
    }
    val batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
    val batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
    val status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)
    // For example, level 42 and scale 100 give 42.0; the value is only logged.
    val batteryPct = batteryLevel / batteryScale.toFloat() * 100
    // The battery counts as not OK only when the system flags it low and it is not charging. For
    // example, a low battery that is discharging after an OK state sets statusIsChanged to true
    // and batteryOk to false.
    if (intent.getBooleanExtra(BatteryManager.EXTRA_BATTERY_LOW, false) &&
        status != BatteryManager.BATTERY_STATUS_CHARGING) {
      statusIsChanged = batteryOk.get()
      batteryOk.set(false)
    } else {
      statusIsChanged = !batteryOk.get()
      batteryOk.set(true)
    }
    if (statusIsChanged) {
      BLog.i(
          TAG,
          "batteryOk: ${batteryOk.get()}, battery level: ${batteryLevel}," +
              " battery scale: ${batteryScale}, battery status:" +
              " ${batteryStatusToString(status)}, battery pct: ${batteryPct}")
    }
  }

  private fun batteryStatusToString(batteryStatus: Int): String {
    return when (batteryStatus) {
      BatteryManager.BATTERY_STATUS_UNKNOWN -> "UNKNOWN"
      BatteryManager.BATTERY_STATUS_CHARGING -> "CHARGING"
      BatteryManager.BATTERY_STATUS_DISCHARGING -> "DISCHARGING"
      BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "NOT_CHARGING"
      BatteryManager.BATTERY_STATUS_FULL -> "FULL"
      else -> "INVALID"
    }
  }

  private fun reportBatteryStatus() {
    if (batteryOk.get()) {
      // Send the event to all of the subscribers
      coroutineScope.launch { subscribers.forEach { subscriber -> subscriber.onBatteryOk() } }
    } else {
      coroutineScope.launch { subscribers.forEach { subscriber -> subscriber.onBatteryNotOk() } }
    }
  }
}
