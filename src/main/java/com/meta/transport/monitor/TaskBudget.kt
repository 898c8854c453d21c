package com.meta.transport.monitor

import com.meta.transport.upload.TaskType
import com.meta.transport.upload.UploadTask

data class TaskBudget
private constructor(
    val maxConcurrentTasks: Int,
    val maxTaskDataSize: Long,
    internal val maxTaskDataSizePerType: Map<TaskType, Long>,
    val allowedTaskTypes: Set<TaskType>,
) {
  companion object

  class Builder {
    internal var maxConcurrentTasks: Int = 0
    internal var maxTaskDataSize: Long = 0L
    private var maxTaskDataSizePerType: Map<TaskType, Long> = emptyMap()
    private var allowedTaskTypes: Set<TaskType> = emptySet()

    fun setMaxTaskDataSizePerType(
        maxTaskDataSizePerType: Map<TaskType, Long>,
    ): Builder {
      this.maxTaskDataSizePerType = maxTaskDataSizePerType
      return this
    }

    fun setAllowedTaskTypes(allowedTaskTypes: Set<TaskType>): Builder {
      this.allowedTaskTypes = allowedTaskTypes
      return this
    }

    /**
     * Unset fields stay at zero or empty, so a default-built budget allows no task.
     */
    fun build() =
        TaskBudget(
            maxConcurrentTasks = maxConcurrentTasks,
            maxTaskDataSize = maxTaskDataSize,
            maxTaskDataSizePerType = maxTaskDataSizePerType,
            allowedTaskTypes = allowedTaskTypes,
        )
  }

  /** Whether the task is allowed under the current budget. */
  fun isTaskAllowed(task: UploadTask): Boolean {
    // A per-type limit can only tighten the overall limit, never raise it; a type with no entry
    // falls back to maxTaskDataSize. For example, overall 100 and per-type 150 gives 100, while
    // per-type 40 gives 40.
    val taskDataSizeLimit =
        minOf(maxTaskDataSize, maxTaskDataSizePerType[task.taskType] ?: maxTaskDataSize)
    // An empty allowedTaskTypes set rejects every task, which is the builder's default.
    return allowedTaskTypes.contains(task.taskType) && task.dataLength <= taskDataSizeLimit
  }

  fun toMap(): Map<String, String> =
      buildMap {
        put("maxConcurrentTasks", "$maxConcurrentTasks")
        put("maxTaskDataSize", "$maxTaskDataSize")
        put(
            "maxTaskDataSizePerType",
            maxTaskDataSizePerType.entries.joinToString(",") { "${it.key}=${it.value}" },
        )
        put(
            "allowedTaskTypes",
            allowedTaskTypes.joinToString(",") { it.name },
        )
      }
}
