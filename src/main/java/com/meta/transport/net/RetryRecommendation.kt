package com.meta.transport.net

/** Whether a request should be retried, with an optional backoff requested by the server. */
data class RetryRecommendation
/**
 * JvmOverloads lets Java callers omit serverBackoffMsec, which defaults to null.
 */
@JvmOverloads
constructor(
  val shouldRetry: Boolean,
  val serverBackoffMsec: Long? = null,
)
