/*
 * Keeps one lazily built TransportDatabase per process, backed by the transport-db file.
 */
package com.meta.transport.database

import android.content.Context
import androidx.room.DeleteColumn
import androidx.room.Room
import androidx.room.migration.AutoMigrationSpec

internal object TransportDatabaseUtil {
  @Volatile private var dbInstance: TransportDatabase? = null

  /**
   * Double-checked locking: the volatile read skips the lock once the database is built, and the
   * second check inside synchronized stops two threads from each building one.
   */
  fun getDb(context: Context): TransportDatabase =
    dbInstance ?: synchronized(this) {
      dbInstance ?: Room.databaseBuilder(context, TransportDatabase::class.java, "transport-db")
        .fallbackToDestructiveMigration()
        .build().also { dbInstance = it }
    }

  @DeleteColumn(
    tableName = "upload_session",
    columnName = "communication_id"
  )
  class AUTO_MIGRATION_17_18 : AutoMigrationSpec
}
