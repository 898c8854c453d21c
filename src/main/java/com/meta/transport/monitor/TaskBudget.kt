/*
 * Defines the limits an upload task must fit: a concurrency cap, an overall per-task size cap,
 * optional per-type size caps and the task types that may run. A Builder collects the values and
 * build() makes the immutable budget. isTaskAllowed checks one task against these limits, and
 * toMap flattens them into strings. mergeTaskBudgets folds several budgets and the configured
 * maximums into the tightest single budget.
 */
package com.meta.transport.monitor

import com.meta.transport.config.TransportManagerConfig
import com.meta.transport.upload.TaskType
import com.meta.transport.upload.UploadTask

data class TaskBudget
/**
 * Only Builder can create instances; with no setter called, allowedTaskTypes is empty, so such a
 * budget allows no task at all.
 */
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

    fun setMaxConcurrentTasks(maxConcurrentTasks: Int): Builder {
      this.maxConcurrentTasks = maxConcurrentTasks
      return this
    }

    fun setMaxTaskDataSize(maxTaskDataSize: Long): Builder {
      this.maxTaskDataSize = maxTaskDataSize
      return this
    }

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
    // A type with no per-type entry falls back to maxTaskDataSize, and a per-type entry can only
    // tighten the limit: with a cap of 100, an entry of 40 gives 40, while an entry of 500 still
    // gives 100.
    val taskDataSizeLimit =
        minOf(maxTaskDataSize, maxTaskDataSizePerType[task.taskType] ?: maxTaskDataSize)
    // The check is inclusive, so a task exactly at the limit is allowed.
    return allowedTaskTypes.contains(task.taskType) && task.dataLength <= taskDataSizeLimit
  }

  fun toMap(): Map<String, String> =
      buildMap {
        put("maxConcurrentTasks", "$maxConcurrentTasks")
        put("maxTaskDataSize", "$maxTaskDataSize")
        // Renders entries as "TYPE=size" pairs joined by commas in map iteration order; an empty
        // map gives an empty string.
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

/**
 * The most restrictive of [budgets]: the smallest concurrency and size, the task types every
 * budget allows and the smallest size per type, never above the configured maximums.
 */
internal fun mergeTaskBudgets(config: TransportManagerConfig, budgets: List<TaskBudget>): TaskBudget {
  // Each type named by any budget keeps its smallest size: budgets {X=50} and {X=30, Y=70} give
  // {X=30, Y=70}; types named by no budget get no entry.
  val maxTaskDataSizePerType = mutableMapOf<TaskType, Long>()
  budgets.forEach { budget ->
    budget.maxTaskDataSizePerType.forEach { (type, size) ->
      maxTaskDataSizePerType[type] = minOf(size, maxTaskDataSizePerType[type] ?: size)
    }
  }
  // budgets must not be empty, because minOf throws NoSuchElementException on an empty list.
  // Allowed types start from every TaskType and shrink with each budget's set.
  return TaskBudget.Builder()
      .setMaxConcurrentTasks(minOf(config.maxConcurrentTasks, budgets.minOf { it.maxConcurrentTasks }))
      .setMaxTaskDataSize(minOf(config.maxTaskDataSize, budgets.minOf { it.maxTaskDataSize }))
      .setAllowedTaskTypes(budgets.fold(TaskType.values().toSet()) { types, budget -> types intersect budget.allowedTaskTypes })
      .setMaxTaskDataSizePerType(maxTaskDataSizePerType)
      .build()
}
