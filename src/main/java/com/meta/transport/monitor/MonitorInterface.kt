package com.meta.transport.monitor

import android.content.Context

/**
 * Used for subscribing and stopping different types of monitors
 */
interface MonitorInterface {
  /**
   * This logic registers a listener for [Context]
   */
  fun subscribe(context: Context, callback: Any): Boolean

  /**
   * This logic stops a listener for [Context]
   */
  fun stop(context: Context)
}
