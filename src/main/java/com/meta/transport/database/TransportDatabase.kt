package com.meta.transport.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Changing the UploadSession schema needs this version raised.
 */
@Database(
    entities = [UploadSession::class],
    version = 18,
)
@TypeConverters(Converters::class)
internal abstract class TransportDatabase : RoomDatabase() {
  abstract fun uploadDao(): UploadDao
}
