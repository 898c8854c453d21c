/*
 * Robolectric tests for the transport service's diagnostic output and event records. They cover
 * the dump's sections for one session and its messages for help and bad options. They also check
 * that a status report arrives in telemetry as an atom with its fields intact, and that the ledger
 * keeps a fresh record while leaving out one from three weeks ago.
 */
package com.meta.transport

import com.lorletix.os.statsdstructuredlogger.events.TransportManagerStatusProto.TransportManagerStatus as TransportManagerStatusAtom
import com.meta.transport.database.TransportEventRecord
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.log.TransportEventLedger
import com.meta.transport.log.TransportManagerStatus
import com.meta.transport.monitor.TaskBudget
import com.meta.transport.upload.TaskType
import horizonos.os.telemetry.TelemetryManager
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DumpTelemetryLedgerTest {
  @Before
  fun setUp() {
    resetDatabases()
  }

  @Test
  fun theDumpReportsConfigurationQueueAndASessionsEvents() {
    val platform = TransportPlatform().bind(wifi = false)
    platform.binder.createTransport(platform.session(42, "http://127.0.0.1:9/"))
    // The test waits until the callback shows the codes it checks for session 42, so the session
    // exists before the ledger is read and the service dumped.
    await { platform.callback.has(42, 98) }
    ledgerRecords()

    val output = dumpService("-id", "42", last = "SESSION_CREATED")
    assertTrue(output.contains("Transport Manager Configuration:"))
    assertTrue(output.contains("Upload Queue Status:"))
    assertTrue(output.contains("Recent Event Ledger Logs for Session 42:"))
  }

  @Test
  fun theDumpAnswersHelpAndBadOptionsWithUsage() {
    val usage = "dumpsys TransportManagerDumpsysService --help"
    assertFalse(dumpService("-h", last = usage).contains("Transport Manager Configuration:"))
    // A non-numeric id is rejected with a message naming it; -id with no value and an unknown flag
    // each get their own message.
    assertTrue(dumpService("-id", "abc", last = "No events found").contains("Invalid session ID 'abc'"))
    assertTrue(dumpService("-id", last = usage).contains("-id requires a session ID argument"))
    assertTrue(dumpService("-x", last = usage).contains("Unknown argument '-x'"))
  }

  @Test
  fun aReportReachesTelemetryAsATransportManagerStatusAtom() {
    val budget =
        TaskBudget.Builder()
            .setMaxConcurrentTasks(3)
            .setAllowedTaskTypes(setOf(TaskType.STREAMING, TaskType.DEFAULT))
            .build()
    val report =
        TransportManagerStatus.Builder("Trigger")
            .setTaskBudget(budget)
            .setErrorMessage("boom")
            .setSessionId(7)
            .report()
    // The report completes asynchronously; the ten-second timeout makes a lost report fail the
    // test instead of hanging it.
    runBlocking { withTimeout(10_000) { report.await() } }
    // Only entries with the atom id under test are kept, and the last one with this trigger is
    // checked in case earlier reports were sent.
    val reported = TelemetryManager.sReported.filter { it.atomId == 121749 }
    val atom = reported.map { TransportManagerStatusAtom.parseFrom(it.payload) }.last { it.eventTrigger == "Trigger" }
    assertEquals("boom", atom.errorMessage)
    assertEquals(7L, atom.transportSessionId)
    assertEquals(3L, atom.concurrentTaskBudget)
    // Task types travel as numeric codes, so the two allowed types come back as a set of two
    // numbers.
    assertEquals(setOf(2L, 0L), atom.taskTypeBudgetList.toSet())
  }

  @Test
  fun theLedgerDropsOldRecords() {
    val app = RuntimeEnvironment.getApplication()
    // 21 * 24 * 3600 is 1814400 as an int, and multiplying by 1000L gives 1814400000 as a long.
    val threeWeeksAgo = System.currentTimeMillis() - 21 * 24 * 3600 * 1000L
    TransportEventLedger.saveRecordToLedgerAsync(
        TransportEventRecord(1L, threeWeeksAgo, TransportEventRecordType.SESSION_CREATED, null), app)
    // This record is built without an explicit time; the test expects it to be kept while the
    // three-week-old one is dropped.
    TransportEventLedger.saveRecordToLedgerAsync(
        TransportEventRecord.Builder().sessionId(2L).transportEventRecordType(TransportEventRecordType.SESSION_CREATED).build(),
        app)
    val sessions = ledgerRecords().map { it.session_id }
    assertTrue(2L in sessions)
    assertFalse(1L in sessions)
  }
}
