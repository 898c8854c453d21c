/*
 * Writes a schema-17 database by hand with one task per restart case, then binds a fresh service.
 * It checks which sessions are restored and in which state, that client data of packages with no
 * stored session is deleted, and that unbinding unregisters the network callbacks.
 */
package com.meta.transport

import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TransportRestartTest {
  private val app = RuntimeEnvironment.getApplication()

  @Before
  fun setUp() {
    // Drops the cached database instances so the service opens the file this test writes.
    resetDatabases()
  }

  /** A database left by the schema-17 service, with a task in each state a restart handles. */
  private fun writeSchema17Database() {
    // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
    val day = 24 * 3600 * 1000L
    val now = System.currentTimeMillis()
    // The databases directory may not exist in a fresh app, and openOrCreateDatabase does not
    // create parent folders.
    app.getDatabasePath("transport-db").parentFile!!.mkdirs()
    SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("transport-db"), null).use { db ->
      db.execSQL(
          "CREATE TABLE `Upload` (`sessionId` INTEGER NOT NULL, `owner_package_name` TEXT NOT NULL, `owner_uid` INTEGER NOT NULL, `creation_time` INTEGER NOT NULL, `commit_time` INTEGER NOT NULL, `recent_start_time` INTEGER NOT NULL, `recent_upload_start_time` INTEGER NOT NULL, `complete_time` INTEGER NOT NULL, `url` TEXT NOT NULL, `mode` INTEGER NOT NULL, `method` INTEGER NOT NULL, `file_path` TEXT NOT NULL, `headers` TEXT NOT NULL, `transport_data_callback_service_name` TEXT NOT NULL, `status` INTEGER NOT NULL, `code` INTEGER NOT NULL, `task_type` TEXT NOT NULL, `timeout_msec` INTEGER NOT NULL, `bytes_uploaded` INTEGER NOT NULL, `cumulative_bytes_uploaded` INTEGER NOT NULL, `data_length` INTEGER NOT NULL, `form_data_part_name` TEXT, `form_data_part_file_name` TEXT, `attempted_retries` INTEGER NOT NULL, `retry_delay` INTEGER NOT NULL, `time_spent_uploading` INTEGER NOT NULL, `last_error_msg` TEXT NOT NULL, `retry_job_id` INTEGER NOT NULL, `retryOnServerError` INTEGER NOT NULL, `resumePolicy` INTEGER NOT NULL, `attemptDeduplication` INTEGER NOT NULL, `response_body` TEXT, `communication_id` TEXT, PRIMARY KEY(`sessionId`))")
      // session id, status ordinal, creation, recent start and complete times
      for (row in listOf(
          arrayOf<Any>(21, 3, now, now, -1L), // UPLOADING
          arrayOf<Any>(22, 2, now, now, -1L), // WAITING_FOR_RETRY with no pending job
          arrayOf<Any>(23, 7, now - 2 * day, now - 2 * day, -1L), // PAUSED too long
          arrayOf<Any>(24, 4, now - 3 * day, now - 3 * day, now - 2 * day), // SUCCESS, stale
          arrayOf<Any>(25, 0, now - 2 * day, -1L, -1L), // CREATED too long ago
      )) {
        // The arguments are reordered to match the placeholders: session id, creation time, recent
        // start time, complete time, then status.
        db.execSQL(
            "INSERT INTO `Upload` VALUES (?, 'com.client', 10123, ?, -1, ?, -1, ?, 'http://127.0.0.1:9/', 1, 0, '', '{}', '', ?, -1, 'DEFAULT', 0, 0, 0, 10, NULL, NULL, 0, -1, 0, '', -1, 0, 0, 0, NULL, 'c')",
            arrayOf(row[0], row[2], row[3], row[4], row[1]))
      }
      // Sets SQLite's user_version, which Room reads as the schema version of the file.
      db.version = 17
    }
  }

  @Test
  fun aNewServiceRestoresTheOldDatabaseAndItsClientData() {
    writeSchema17Database()
    val kept = File(app.filesDir, "clientData/com.client/21").apply { mkdirs() }
    File(kept, "client_data_to_upload").writeText("x")
    val gone = File(app.filesDir, "clientData/com.gone/7").apply { mkdirs() }
    File(gone, "client_data_to_upload").writeText("y")

    // Without Wi-Fi, the service is told of no network during this test.
    val platform = TransportPlatform().bind(wifi = false)
    val restored = platform.callback.restored.associate { it.sessionId to it.sessionState }
    // Session 24, the stale successful task, is not restored at all. Sessions 21 and 22 come back
    // in state 1, and the long-paused 23 and long-created 25 come back in state 4.
    assertEquals(mapOf(21L to 1, 22L to 1, 23L to 4, 25L to 4), restored)
    // The two sessions restored in state 4 also get an event of type 140 with code 1300. These
    // arrive asynchronously, so the test waits for them.
    await { platform.callback.has(23, 140, 1300) && platform.callback.has(25, 140, 1300) }
    assertTrue(kept.exists())
    // The whole clientData/com.gone folder is removed because no stored session belongs to that
    // package, while session 21's folder stays.
    assertFalse(gone.parentFile!!.exists())

    val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java)!!)
    assertTrue(connectivity.networkCallbacks.isNotEmpty())
    // Unbinding must unregister every network callback the service registered during bind.
    platform.controller.get().onUnbind(android.content.Intent())
    assertTrue(connectivity.networkCallbacks.isEmpty())
  }
}
