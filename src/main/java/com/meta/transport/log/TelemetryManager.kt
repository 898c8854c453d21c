/*
 * Queues transport status telemetry on an unbounded channel and logs it from a single background
 * coroutine on the IO dispatcher. Sent events wait in the channel until ensureConsumerStarted
 * runs. After that, events are logged one at a time in the order they were sent, and a caller can
 * await each event's completion.
 */
package com.meta.transport.log

import com.facebook.debug.log.BLog
import com.lorletix.os.statsdstructuredlogger.events.transportmanagerstatus.TransportManagerStatusBuilder
import com.lorletix.os.statsdstructuredlogger.events.transportmanagerstatus.TransportManagerStatusLogger
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object TelemetryManager {
  private val coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO

  internal data class TelemetryEvent(
      val builder: TransportManagerStatusBuilder,
      val completion: CompletableDeferred<Unit> = CompletableDeferred()
  )

  /**
   * Unlimited capacity means sending never suspends for lack of room.
   */
  internal val telemetryChannel = Channel<TelemetryEvent>(Channel.UNLIMITED)
  private val consumerStarted = AtomicBoolean(false)
  private var consumerJob: Job? = null

  // Completions of events that have been queued but not yet logged.
  internal val pendingCompletions: MutableSet<CompletableDeferred<Unit>> =
      ConcurrentHashMap.newKeySet()

  internal fun ensureConsumerStarted() {
    // compareAndSet lets only the first caller launch the consumer, so later or concurrent calls
    // do nothing.
    if (consumerStarted.compareAndSet(false, true)) {
      // Logs each queued event and then releases its completion, whatever the outcome.
      consumerJob =
          CoroutineScope(coroutineDispatcher).launch {
            // Iteration suspends while the channel is empty and ends only when the channel is
            // closed.
            for (event in telemetryChannel) {
              try {
                Logger.log(
                    object : TransportManagerStatusLogger.TransportManagerStatusProvider {
                      override fun getCompletedBuilder(): TransportManagerStatusBuilder =
                          event.builder
                    })
              } catch (e: Exception) {
                // Catching here keeps one failed event from ending the loop.
                BLog.e("TelemetryManager", "Failed to log telemetry event", e)
              } finally {
                // Removal happens before completing, so a resumed waiter no longer finds its
                // completion pending.
                pendingCompletions.remove(event.completion)
                event.completion.complete(Unit)
              }
            }
          }
    }
  }
}
