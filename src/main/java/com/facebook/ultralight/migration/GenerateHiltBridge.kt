/*
 * Declares a marker annotation kept only in source, so compiled classes carry none of it.
 */
package com.facebook.ultralight.migration

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.SOURCE)
annotation class GenerateHiltBridge
