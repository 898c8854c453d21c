/*
 * Room database at schema version 2 that holds transport_event_record rows, using Converters for
 * column types such as the metadata map.
 */
package com.meta.transport.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [TransportEventRecord::class], version = 2)
@TypeConverters(Converters::class)
internal abstract class TransportEventDatabase : RoomDatabase() {
    abstract fun transportEventRecordDao(): TransportEventRecordDao
}
