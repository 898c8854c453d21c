/*
 * Robolectric tests for the job that retries a transport session. One schedules a retry for a
 * stored session, runs the pending job with its own extras, and expects the manager to record one
 * commit for that id. The other runs the job three times, missing first the id, then the manager
 * service, then the session, and expects an error record for each and no commit.
 */
package com.meta.transport

import android.app.SystemServiceRegistry
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.os.PersistableBundle
import com.meta.transport.database.TransportEventRecordType
import com.meta.transport.service.RetryJobService
import horizonos.app.transport.TransportManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowContextImpl

@RunWith(RobolectricTestRunner::class)
class RetryJobServiceTest {
  private val app = RuntimeEnvironment.getApplication()
  private val manager = TransportManager()

  @Before
  fun setUp() {
    resetDatabases()
  }

  /** The platform registers its TransportManager as a system service. */
  private fun registerTransportManager() {
    // getSystemService(Class) finds a service's name in this private registry map, so the class is
    // added there before the shadow context is given the instance under that name.
    @Suppress("UNCHECKED_CAST")
    val names =
        SystemServiceRegistry::class.java.getDeclaredField("SYSTEM_SERVICE_NAMES")
            .apply { isAccessible = true }
            .get(null) as MutableMap<Class<*>, String>
    names[TransportManager::class.java] = "transport"
    Shadow.extract<ShadowContextImpl>(app.baseContext).setSystemService("transport", manager)
  }

  /** Runs the job as JobScheduler does, with the extras it was scheduled with. */
  private fun runJob(extras: PersistableBundle): Boolean {
    val params =
        JobParameters(null, null, 1, extras, null, null, 0, false, false, false, null, null, null)
    return Robolectric.buildService(RetryJobService::class.java).create().get().onStartJob(params)
  }

  @Test
  fun aScheduledRetryCommitsTheStoredSession() {
    registerTransportManager()
    manager.sessions[42L] = manager.Session(42L)
    // Scheduling through the service itself puts the session id in the job's extras, which runJob
    // then passes back.
    RetryJobService.scheduleRetry(app, 42L, 1000L)
    val job = app.getSystemService(JobScheduler::class.java)!!.allPendingJobs.single()

    // A false result from onStartJob means the job has no work still running after the call
    // returns.
    assertFalse(runJob(job.extras))
    assertEquals(listOf(42L), manager.commits)
  }

  @Test
  fun aMissingIdManagerOrSessionIsRecordedAsAnError() {
    // The first run has no id, the second has an id but no registered manager, and the third has
    // both but no stored session 43.
    runJob(PersistableBundle())
    val withId = PersistableBundle().apply { putLong("com.meta.transport.EXTRA_SESSION_ID", 43L) }
    runJob(withId)
    registerTransportManager()
    runJob(withId)

    val errors =
        ledgerRecords()
            .filter { it.transport_event_record_type == TransportEventRecordType.ERROR }
            .map { it.metadata!!["msg"] }
    assertTrue(
        errors.containsAll(listOf(
            "Invalid or missing session id, when attempting retry",
            "Failed to find TransportManager service when attempting retry",
            "Failed to find transport session when attempting retry")))
    // None of the failing runs reaches a commit.
    assertEquals(emptyList<Long>(), manager.commits)
  }
}
