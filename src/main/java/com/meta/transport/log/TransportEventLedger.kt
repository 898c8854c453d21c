/*
 * Records transport events into a database ledger off the calling thread, and dumps stored events
 * as text. Callers pass records to saveRecordToLedgerAsync, which wraps each in a LedgerEvent,
 * tracks its completion in pendingCompletions and queues it on eventChannel. A single consumer
 * coroutine, started by the first call, saves the events one at a time in queue order and then
 * completes them. The two write methods read the database directly on the caller's thread and
 * print one serialized record per line.
 */
package com.meta.transport.log

import android.content.Context
import com.facebook.debug.log.BLog
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.meta.transport.database.TransportEventDatabaseUtil
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordSerializer
import java.io.PrintWriter
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

object TransportEventLedger {
  private const val TAG = "TransportEventLedger"

  /**
   * Built on first use with the record serializer registered; both write methods pass it to each
   * record's toString.
   */
  private val gson: Gson by lazy(LazyThreadSafetyMode.NONE) {
    GsonBuilder()
        .registerTypeAdapter(
            TransportEventRecord::class.java, TransportEventRecordSerializer())
        .create()
  }
  /**
   * Read only when the consumer is launched, so changing it later does not move a consumer that is
   * already running.
   */
  private var coroutineDispatcher: CoroutineDispatcher = Dispatchers.IO

  /**
   * Channel for ordered event delivery from the caller to the consumer coroutine. Unbounded, so no
   * records are dropped.
   */
  internal var eventChannel = Channel<LedgerEvent>(Channel.UNLIMITED)

  private var consumerJob: Job? = null
  /**
   * Flips to true exactly once, so at most one consumer coroutine is ever launched.
   */
  private val consumerStarted = AtomicBoolean(false)

  /**
   * Completions of events not yet processed. A completion deferred is completed when the ledger
   * processes its event (successfully or with error) or when enqueuing it fails.
   */
  internal val pendingCompletions: MutableSet<CompletableDeferred<Unit>> =
      ConcurrentHashMap.newKeySet()

  @JvmStatic
  fun saveRecordToLedgerAsync(record: TransportEventRecord, context: Context) {
    val ledgerEvent = LedgerEvent(record, context)

    // Completed by the consumer, or below on enqueue failure.
    pendingCompletions.add(ledgerEvent.completion)

    // Lazy consumer startup: first event starts the consumer coroutine
    if (consumerStarted.compareAndSet(false, true)) {
      val scope = CoroutineScope(coroutineDispatcher)
      consumerJob =
          scope.launch {
            // Suspends until an event arrives and handles events one after another, so events are
            // saved in the order they were enqueued; the loop ends only when the channel is
            // closed.
            for (event in eventChannel) {
              try {
                // Exceptions are caught and logged inside, so one bad record does not stop the
                // loop.
                trySaveEvent(event.record, event.context)
              } finally {
                // Remove from pending set and complete the completion deferred
                pendingCompletions.remove(event.completion)
                event.completion.complete(Unit)
              }
            }
          }
    }

    // Trigger send to ledger
    val result = eventChannel.trySend(ledgerEvent)
    // With an unlimited channel, trySend fails only when the channel has been closed.
    if (result.isFailure) {
      // Complete on enqueue failure so waiters don't hang.
      pendingCompletions.remove(ledgerEvent.completion)
      ledgerEvent.completion.complete(Unit)
      BLog.e(TAG, "Failed to enqueue event record: ${result.exceptionOrNull()?.message}")
    }
  }

  private fun trySaveEvent(eventRecord: TransportEventRecord, context: Context) {
    try {
      val db = TransportEventDatabaseUtil.getDb(context)
      val transportEventRecordDao = db.transportEventRecordDao()

      // Old-record cleanup runs after every insert rather than on a schedule.
      transportEventRecordDao.addTransportEventRecords(eventRecord)
      transportEventRecordDao.deleteOldRecords()
    } catch (e: Exception) {
      BLog.e(TAG, "Failed to save event record to ledger", e)
    }
  }

  @JvmStatic
  fun writeRecentEventsToWriter(writer: PrintWriter, context: Context) {
    val db = TransportEventDatabaseUtil.getDb(context)

    val transportEventRecordDao = db.transportEventRecordDao()
    val dbRecords = transportEventRecordDao.getAll()

    // An empty ledger writes a single message with no trailing newline; otherwise each stored
    // record gets its own line.
    if (dbRecords.isEmpty()) {
      BLog.i(TAG, "No events found in the event ledger")
      writer.write("No events found in the event ledger")
    } else {
      dbRecords.forEach { dbRecord -> writer.write(dbRecord.toString(gson) + "\n") }
    }
  }

  @JvmStatic
  fun writeRecentSessionEventsToWriter(writer: PrintWriter, context: Context, sessionId: Long) {
    val db = TransportEventDatabaseUtil.getDb(context)

    val transportEventRecordDao = db.transportEventRecordDao()
    val allRecords = transportEventRecordDao.getAll()

    if (allRecords.isEmpty()) {
      BLog.i(TAG, "No events found in the event ledger")
      writer.write("No events found in the event ledger")
      return
    }

    val sessionRecords = allRecords.filter { it.session_id == sessionId }

    if (sessionRecords.isEmpty()) {
      val noRecordsMessage = "No events found for sessionId: $sessionId"
      BLog.e(TAG, noRecordsMessage)
      writer.write(noRecordsMessage)
      return
    }

    // Find time range
    val minTimestamp = sessionRecords.minOfOrNull { it.timestamp }
    val maxTimestamp = sessionRecords.maxOfOrNull { it.timestamp }

    if (minTimestamp == null || maxTimestamp == null) {
      val errorMessage = "Could not determine time range for sessionId: $sessionId"
      BLog.e(TAG, errorMessage)
      writer.write(errorMessage)
      return
    }

    // Session records plus session-less records within the session's time range
    val filteredRecords =
        allRecords.filter { record ->
          (record.session_id == sessionId) ||
              (record.session_id == null &&
                  record.timestamp >= minTimestamp &&
                  record.timestamp <= maxTimestamp)
        }

    filteredRecords.forEach { dbRecord -> writer.write(dbRecord.toString(gson) + "\n") }
  }

  /**
   * The context travels with the record so the consumer can open the database; completion is
   * finished once the event is handled or fails to enqueue.
   */
  internal data class LedgerEvent(
      val record: TransportEventRecord,
      val context: Context,
      val completion: CompletableDeferred<Unit> = CompletableDeferred(),
  )
}
