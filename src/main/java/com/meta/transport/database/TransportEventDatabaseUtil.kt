/*
 * Keeps one lazily built TransportEventDatabase per process in the transport_event-db file.
 */
package com.meta.transport.database

import android.content.Context
import androidx.room.Room

internal object TransportEventDatabaseUtil {
  @Volatile private var dbInstance: TransportEventDatabase? = null

  fun getDb(context: Context): TransportEventDatabase =
    dbInstance ?: synchronized(this) {
      // On a version change with no migration path, every table is dropped and recreated, so
      // stored events are lost.
      dbInstance ?: Room.databaseBuilder(context, TransportEventDatabase::class.java, "transport_event-db")
          .fallbackToDestructiveMigration(dropAllTables = true)
          .build().also { dbInstance = it }
    }
}
