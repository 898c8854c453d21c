/*
 * Checks the app's log threshold. With the default, non-debuggable application info, BLog drops
 * debug lines and keeps info lines; once the debuggable flag is set and onCreate runs again, debug
 * lines are kept.
 */
package com.meta.transport

import android.content.pm.ApplicationInfo
import android.util.Log
import com.facebook.debug.log.BLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TransportApplicationTest {
  private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.type }

  @Test
  fun aDebuggableAppLogsVerboselyAndAReleaseAppFromInfo() {
    val app = RuntimeEnvironment.getApplication()
    assertTrue(app is TransportApplication)

    BLog.d("release", "hidden")
    BLog.i("release", "shown")
    assertEquals(listOf(Log.INFO), logged("release"))

    // Setting the flag alone changes nothing. The test reruns onCreate so the app picks its level
    // from the new flags.
    app.applicationInfo.flags = app.applicationInfo.flags or ApplicationInfo.FLAG_DEBUGGABLE
    app.onCreate()
    BLog.d("debuggable", "shown")
    assertEquals(listOf(Log.DEBUG), logged("debuggable"))
  }
}
