/*
 * Robolectric tests for the startup path of the looper history. One test starts the init content
 * provider and waits until an observer is installed on the main looper. It feeds that observer
 * messages taking 2, 50 and 1 ms of fake clock, runs the background looper, and checks that only
 * the 50 ms one appears in the dump with memory data. The other test checks that the off-switch
 * property stops any collector from being registered and makes a wrapper's dump report itself
 * disabled.
 */
package com.lorletix.messagequeue

import android.os.Handler
import android.os.Looper
import com.facebook.appperf.messagequeue.common.MessageExecutor
import com.facebook.appperf.messagequeue.history.LooperHistoryCollector
import com.meta.transport.await
import horizonos.os.diagnostics.utils.HorizonMessageQueueLooper
import java.time.Duration
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowSystemProperties

@RunWith(RobolectricTestRunner::class)
class MessageQueueDoctorTest {
  /** Each test is a new process: nothing initialized, nothing registered with the platform. */
  @Before
  fun newProcess() {
    // Resets the initializer's static flag through reflection so each test can run initialization
    // again.
    MessageQueueDoctorInitializer::class.java.getDeclaredField("sInitialized")
        .apply { isAccessible = true }
        .setBoolean(null, false)
    LooperHistoryCollector.sLooperHistoryCollectors.clear()
    // Clears the platform's main-thread observer so the wait below sees only the one this test
    // installs.
    HorizonMessageQueueLooper.setMainThreadObserver(null)
  }

  @Test
  fun slowMainLooperMessagesAppearInTheDumpWithMonitorData() {
    Robolectric.setupContentProvider(MessageQueueDoctorInitProvider::class.java)
    await { HorizonMessageQueueLooper.sMainThreadObserver != null }
    val observer = HorizonMessageQueueLooper.sMainThreadObserver
    val handler = Handler(Looper.getMainLooper())
    // The platform's main looper reports each message around its dispatch.
    for ((what, millis) in listOf(1 to 2L, 2 to 50L, 3 to 1L)) {
      val message = handler.obtainMessage(what)
      val token = observer.messageDispatchStarting(message)
      // The fake clock advances between the start and end callbacks, which sets each message's
      // measured duration exactly.
      ShadowSystemClock.advanceBy(millis, TimeUnit.MILLISECONDS)
      observer.messageDispatched(token, message)
    }
    // Items are processed on the background looper, which the test must drive; idling it for 300
    // ms of fake time runs the posted processing before the dump.
    shadowOf(MessageExecutor.getInstance().backgroundLooper).idleFor(Duration.ofMillis(300))

    val messages = JSONObject(observer.dumpAllMessages()).getJSONArray("messages")
    // Only the 50 ms message is expected to pass the slow-message threshold.
    assertEquals(1, messages.length())
    val slow = messages.getJSONObject(0)
    assertEquals(2, slow.getInt("what"))
    assertEquals(50L, slow.getLong("duration"))
    // A positive max_memory shows that a memory monitor filled the record.
    assertTrue(slow.getLong("max_memory") > 0)
  }

  @Test
  fun theOffSwitchLeavesItDisabled() {
    ShadowSystemProperties.override("debug.oculus.mqd.off", "true")
    Robolectric.setupContentProvider(MessageQueueDoctorInitProvider::class.java)
    // With the switch set, the provider registers no collector at all.
    assertTrue(LooperHistoryCollector.sLooperHistoryCollectors.isEmpty())
    val wrapper = OculusMessageObserverWrapper(LooperHistoryCollector(Looper.getMainLooper(), OculusLooperHistoryCollectorConfig(), arrayOf()))
    assertEquals("Message Queue Doctor Disabled.", wrapper.dumpAllMessages())
  }
}
