package com.meta.kotlin.coroutines.inject

import com.google.inject.BindingAnnotation
import kotlin.annotation.AnnotationRetention

/** Indicates that the annotated element should be executed on
 * the [Dispatchers.Default] dispatcher.
 */
@BindingAnnotation
@Retention(AnnotationRetention.RUNTIME)
annotation class DefaultDispatcher
