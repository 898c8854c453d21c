/*
 * Logs uncaught coroutine exceptions as errors under the given tag, with the sub-tag appended to
 * the message, then hands the exception to the caller's action.
 */
package com.lorletix.coroutines

import com.facebook.debug.log.BLog

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler

internal class ScopeExceptionHandler(
    key: CoroutineExceptionHandler.Key,
    private val tag: String,
    private val subTag: String,
    private val additionalAction: (Throwable) -> Unit
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {
  override fun handleException(context: CoroutineContext, exception: Throwable) {
    BLog.e(tag, "Uncaught exception: " + subTag, exception)
    // Runs after logging, so the error is recorded even if the action throws.
    additionalAction(exception)
  }
}
