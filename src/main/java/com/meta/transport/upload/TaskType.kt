/*
 * Task kinds whose toInt values differ from declaration order: STREAMING has ordinal 0 but toInt
 * 2.
 */
package com.meta.transport.upload

enum class TaskType {
    STREAMING,
    TIME_SENSITIVE,
    DEFAULT;

    fun toInt(): Int =
        when (this) {
            DEFAULT -> 0
            TIME_SENSITIVE -> 1
            STREAMING -> 2
        }

    companion object
}
