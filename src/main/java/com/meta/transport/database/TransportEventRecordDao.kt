/*
 * Room access to transport_event_record rows for inserting, reading and pruning event records.
 */
package com.meta.transport.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import java.time.LocalDateTime
import java.time.ZoneId

@Dao
internal interface TransportEventRecordDao {
    @Insert fun addTransportEventRecords(vararg records: TransportEventRecord): List<Long>

    /**
     * Newest first, so a limit of 10 returns the ten most recent events.
     */
    @Query("SELECT * FROM transport_event_record ORDER BY timestamp DESC LIMIT :limit")
    fun getAllWithinLimit(limit: Int): List<TransportEventRecord>
    @Query("SELECT * FROM transport_event_record") fun getAll(): List<TransportEventRecord>

    @Query("DELETE FROM transport_event_record WHERE timestamp < :timestamp")
    fun deleteRecordsBefore(timestamp: Long)

    fun deleteOldRecords() {
        deleteRecordsBefore(getTwoWeeksAgoTimestampInMillis())
    }

    // Returns epoch milliseconds, matching the stored timestamps
    private fun getTwoWeeksAgoTimestampInMillis(): Long {
        // Subtracts two weeks in local date-time and then converts with the device zone, so the
        // cutoff is the same wall-clock time fourteen days earlier.
        val twoWeeksAgo = LocalDateTime.now().minusWeeks(2)
        return twoWeeksAgo.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()
    }
}
