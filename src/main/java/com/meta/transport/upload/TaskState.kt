/*
 * Pairs a task's status with a flag for whether it is actionable.
 */
package com.meta.transport.upload

data class TaskState(val status: TaskStatus, val actionable: Boolean)
