/*
 * Routes uncaught coroutine exceptions into a stored continuation. When this handler is in a
 * context, each exception it receives resumes that continuation with the exception instead of
 * being logged.
 */
package com.lorletix.coroutines

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CoroutineExceptionHandler

internal class ContinuationExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val continuation: Continuation<Any?>
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    continuation.resumeWithException(exception)
  }
}
