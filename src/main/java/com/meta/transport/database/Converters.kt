/*
 * Turns column values Room cannot store directly into storable ones: header maps go to and from
 * JSON object text, and TaskStatus goes to and from an Int.
 */
package com.meta.transport.database

import androidx.room.TypeConverter
import com.meta.transport.upload.TaskStatus
import org.json.JSONObject

object Converters {
    @TypeConverter
    @JvmStatic
    fun headerMapFromString(headerString: String): Map<String, String>? =
        mutableMapOf<String,String>()
            .apply {
                JSONObject(headerString).let { jsonObject ->
                    jsonObject.keys().forEach {
                        put(it, jsonObject.getString(it))
                    }
                }
            }

  @TypeConverter
  @JvmStatic
  fun headerMapToString(map: Map<String, String>?): String? = map?.let { JSONObject(it).toString() }

  /**
   * Stores the ordinal, so reordering TaskStatus constants changes what saved rows mean, and an
   * ordinal with no matching constant makes toTaskStatus throw IllegalArgumentException.
   */
  @TypeConverter
  @JvmStatic
  fun fromTaskStatus(taskStatus: TaskStatus): Int = taskStatus.ordinal

  @TypeConverter
  @JvmStatic
  fun toTaskStatus(ordinal: Int): TaskStatus =
      requireNotNull(TaskStatus.values().find { it.ordinal == ordinal }) {
        "Invalid value: $ordinal"
      }
}
