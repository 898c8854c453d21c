/*
 * Writes a TransportEventRecord for Gson as one flat JSON object: a local date-time timestamp,
 * then the type and session id when present, then each metadata entry as its own top-level member.
 */
package com.meta.transport.database

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId

internal class TransportEventRecordSerializer : JsonSerializer<TransportEventRecord> {
    override fun serialize(
        eventRecord: TransportEventRecord,
        typeOfSrc: Type,
        context: JsonSerializationContext
    ): JsonElement {
        val jsonObject = JsonObject()
        // The millis are shown in the device zone with no offset in the text, so the same record
        // prints differently on devices in different zones.
        jsonObject.add(
            "timestamp",
            context.serialize(
                LocalDateTime.ofInstant(
                    Instant.ofEpochMilli(eventRecord.timestamp), ZoneId.systemDefault()
                ).toString()
            )
        )
        eventRecord.transport_event_record_type?.let {
            jsonObject.add("transport_event_record_type", context.serialize(it))
        }
        eventRecord.session_id?.let { jsonObject.add("session_id", context.serialize(it)) }
        // Metadata is added last, so a key such as timestamp or session_id replaces the member
        // written above.
        eventRecord.metadata?.forEach { (k, v) -> jsonObject.add(k, context.serialize(v)) }
        return jsonObject
    }
}
