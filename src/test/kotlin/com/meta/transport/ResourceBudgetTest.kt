/*
 * Robolectric tests of how device conditions shape the transport task budget. They check that
 * losing and regaining wifi requeues and then restarts a stalled upload. They also check that low
 * battery, data saver and device idle each narrow the budget a ResourceManager reports, and that
 * stopping right after starting leaves no network callback and produces no report. The last two
 * check that monitors survive being stopped twice without a start, and how mergeTaskBudgets
 * combines limits.
 */
package com.meta.transport

import android.content.Intent
import android.net.ConnectivityManager
import android.os.PowerManager
import com.meta.transport.config.TransportManagerConfig
import com.meta.transport.monitor.BatteryMonitor
import com.meta.transport.monitor.DataSaverMonitor
import com.meta.transport.monitor.DozeMonitor
import com.meta.transport.monitor.NetworkMonitor
import com.meta.transport.monitor.ResourceManager
import com.meta.transport.monitor.ResourceManagerCallback
import com.meta.transport.monitor.TaskBudget
import com.meta.transport.monitor.mergeTaskBudgets
import com.meta.transport.upload.TaskType
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asCoroutineDispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResourceBudgetTest {
  /**
   * Provides a real file for the upload, removed when the test ends.
   */
  @get:Rule val tmp = TemporaryFolder()
  private val app = RuntimeEnvironment.getApplication()

  @Before
  fun setUp() {
    resetDatabases()
  }

  @Test
  fun losingWifiRequeuesTheRunningUploadAndRegainingItStartsItAgain() {
    val server = MockWebServer()
    // NO_RESPONSE makes the server accept the request and never answer, so the upload stays
    // running until wifi drops.
    server.enqueue(MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE))
    val platform = TransportPlatform().bind()
    val file = tmp.newFile().apply { writeText("data") }
    platform.upload(platform.session(1, server.url("/up").toString(), file.path))
    // Waits up to ten seconds for the request to reach the server, which shows the upload had
    // started.
    assertNotNull(server.takeRequest(10, TimeUnit.SECONDS))

    platform.wifiLost()
    // The test waits for the codes it expects for session 1 after the loss, then queues a normal
    // response for the next attempt.
    await { platform.callback.has(1, 99, 1008) }
    server.enqueue(MockResponse())
    platform.wifiUp()
    await { platform.callback.has(1, 130) }
    server.shutdown()
  }

  private class Budgets : ResourceManagerCallback {
    /**
     * Volatile because with Dispatchers.Default the budget is written on a dispatcher thread while
     * the test thread polls it.
     */
    @Volatile var last: TaskBudget? = null

    override fun onTaskBudgetChanged(budget: TaskBudget) {
      last = budget
    }
  }

  /**
   * Polls until some budget has been reported and it meets the condition; while none has, the null
   * result compares false.
   */
  private fun awaitBudget(budgets: Budgets, condition: (TaskBudget) -> Boolean) =
      await { budgets.last?.let(condition) == true }

  @Test
  fun batteryDataSaverAndDozeLimitTheBudget() {
    val budgets = Budgets()
    val platform = TransportPlatform()
    platform.battery(low = false)
    ResourceManager(app, TransportManagerConfig, budgets, Dispatchers.Default).start()
    deliverWifi(true)
    // With battery normal and wifi up, every task type is allowed.
    awaitBudget(budgets) { it.allowedTaskTypes == TaskType.values().toSet() }

    platform.battery(low = true)
    // Low battery narrows the types to streaming and time-sensitive and caps concurrency at the
    // configured low-battery value.
    awaitBudget(budgets) { it.allowedTaskTypes == setOf(TaskType.STREAMING, TaskType.TIME_SENSITIVE) }
    assertEquals(TransportManagerConfig.maxConcurrentTasksLowBattery, budgets.last!!.maxConcurrentTasks)
    platform.battery(low = false)

    shadowOf(app.getSystemService(ConnectivityManager::class.java)!!)
        .setRestrictBackgroundStatus(ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED)
    app.sendBroadcast(Intent(ConnectivityManager.ACTION_RESTRICT_BACKGROUND_CHANGED))
    // Data saver appears as a per-type size limit: only DEFAULT is capped, and every type stays
    // allowed.
    awaitBudget(budgets) { it.maxTaskDataSizePerType.isNotEmpty() }
    assertEquals(
        mapOf(TaskType.DEFAULT to TransportManagerConfig.maxDataSaverDefaultTaskSize),
        budgets.last!!.maxTaskDataSizePerType)
    assertEquals(TaskType.values().toSet(), budgets.last!!.allowedTaskTypes)

    shadowOf(app.getSystemService(PowerManager::class.java)!!).setIsDeviceIdleMode(true)
    app.sendBroadcast(Intent(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED))
    // Device idle stops everything, with zero concurrent tasks and no allowed types.
    awaitBudget(budgets) { it.maxConcurrentTasks == 0 && it.allowedTaskTypes.isEmpty() }
  }

  @Test
  fun aStopRightAfterStartStopsTheMonitorsAndAStopBeforeAnyStartIsHarmless() {
    val queued = LinkedBlockingQueue<Runnable>()
    // Coroutine work is queued instead of run, so the test decides when the manager's posted work
    // happens.
    val dispatcher = Executor { queued.add(it) }.asCoroutineDispatcher()
    val budgets = Budgets()
    val manager = ResourceManager(app, TransportManagerConfig, budgets, dispatcher)
    val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java)!!)
    manager.start()
    manager.stop()
    // stop removes the network callback at once, before any queued work has run.
    assertTrue(connectivity.networkCallbacks.isEmpty())
    while (queued.isNotEmpty()) queued.poll().run()
    // Running the queued work after the stop produces no budget report.
    assertNull(budgets.last)
    // Starting again after a full stop must not throw.
    manager.start()

    for (monitor in listOf(
        NetworkMonitor(dispatcher), DozeMonitor(dispatcher), BatteryMonitor(dispatcher), DataSaverMonitor(dispatcher))) {
      // Each monitor is stopped twice without ever being started, and neither call may throw.
      monitor.stop(app)
      monitor.stop(app)
    }
  }

  @Test
  fun mergedLimitsTakeTheMostRestrictiveOfEach() {
    val battery =
        TaskBudget.Builder()
            .setMaxConcurrentTasks(3)
            .setMaxTaskDataSize(1000)
            .setAllowedTaskTypes(setOf(TaskType.STREAMING, TaskType.TIME_SENSITIVE))
            .build()
    val dataSaver =
        TaskBudget.Builder()
            .setMaxConcurrentTasks(2)
            .setMaxTaskDataSize(5000)
            .setAllowedTaskTypes(TaskType.values().toSet())
            .setMaxTaskDataSizePerType(mapOf(TaskType.DEFAULT to 50L, TaskType.STREAMING to 700L))
            .build()
    val streaming = TaskBudget.Builder().setMaxTaskDataSizePerType(mapOf(TaskType.STREAMING to 400L))

    // Each limit takes the tighter value: concurrency 3 and 2 give 2, total size 1000 and 5000
    // give 1000, and the allowed types are the intersection, streaming and time-sensitive.
    val merged = mergeTaskBudgets(TransportManagerConfig, listOf(battery, dataSaver))
    assertEquals(2, merged.maxConcurrentTasks)
    assertEquals(1000L, merged.maxTaskDataSize)
    assertEquals(setOf(TaskType.STREAMING, TaskType.TIME_SENSITIVE), merged.allowedTaskTypes)
    // The battery budget sets no per-type sizes, so the data saver map passes through unchanged.
    assertEquals(mapOf(TaskType.DEFAULT to 50L, TaskType.STREAMING to 700L), merged.maxTaskDataSizePerType)
    // Where both budgets cap the same type, the smaller cap wins: 700 against 400 gives 400 for
    // streaming.
    assertEquals(
        400L,
        mergeTaskBudgets(TransportManagerConfig, listOf(dataSaver, streaming.build()))
            .maxTaskDataSizePerType[TaskType.STREAMING])
  }
}
