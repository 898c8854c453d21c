package com.meta.transport.upload

internal data class TaskState(val status: TaskStatus, val actionable: Boolean)
