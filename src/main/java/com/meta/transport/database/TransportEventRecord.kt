/*
 * Describes one logged transport event as a Room row, with a Builder that collects session, type
 * and metadata before build() makes the record. The secondary constructor, which the Builder uses,
 * sets record_id to 0, so callers supply only the session, time, type and metadata.
 */
package com.meta.transport.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.facebook.kotlin.compilerplugins.dataclassgenerate.superclass.DataClassSuper
import com.google.gson.Gson

@Entity(tableName = "transport_event_record")
data class TransportEventRecord(
    @PrimaryKey @JvmField internal val record_id: Int,
    @ColumnInfo(name = "session_id") @JvmField val session_id: Long?,
    @ColumnInfo(name = "timestamp") @JvmField val timestamp: Long,
    @ColumnInfo(name = "transport_event_record_type")
    @JvmField internal val transport_event_record_type: TransportEventRecordType?,
    @ColumnInfo(name = "metadata") @JvmField internal val metadata: Map<String, String>?,
) : DataClassSuper() {
    constructor(
        session_id: Long?,
        timestamp: Long,
        transport_event_record_type: TransportEventRecordType?,
        metadata: Map<String, String>?,
    ) : this(0, session_id, timestamp, transport_event_record_type, metadata)

    /**
     * The output depends on the adapters registered in gson; with TransportEventRecordSerializer
     * registered, the fields are laid out the way that serializer writes them.
     */
    fun toString(gson: Gson): String = gson.toJson(this)

    class Builder {
        var transportEventRecordType: TransportEventRecordType? = null
        private var metadata: Map<String, String>? = null
        private var sessionId: Long? = null
        // Set when the Builder is created, not at build(): a Builder made at 1000 ms and built at
        // 5000 ms yields a timestamp of 1000.
        private var timestamp: Long = System.currentTimeMillis()

        fun sessionId(sessionId: Long?) = apply { this.sessionId = sessionId }
        fun transportEventRecordType(transportEventRecordType: TransportEventRecordType?) =
            apply {
                this.transportEventRecordType = transportEventRecordType
            }

        fun metadata(metadata: Map<String, String>?) = apply { this.metadata = metadata }

        fun build(): TransportEventRecord =
            TransportEventRecord(
                session_id = this.sessionId,
                timestamp = this.timestamp,
                transport_event_record_type = this.transportEventRecordType,
                metadata = this.metadata
            )
    }

    companion object
}
