package com.meta.transport.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Changing the Upload schema needs this version raised.
 */
@Database(
    entities = [Upload::class],
    version = 18,
)
@TypeConverters(Converters::class)
abstract class TransportDatabase : RoomDatabase() {
  abstract fun uploadDao(): UploadDao
}
