package com.meta.transport.net

import okhttp3.EventListener
import okhttp3.OkHttpClient

/** Shared HTTP client; callers get a copy with their own event listener. */
object HttpClient {
  internal val client: OkHttpClient =
      OkHttpClient().newBuilder().build()

  /**
   * Each call builds a new client from the shared one, so listeners are never shared between
   * callers while the underlying client setup is reused.
   */
  @JvmStatic
  operator fun get(eventListener: EventListener): OkHttpClient {
    return client.newBuilder().eventListener(eventListener).build()
  }
}
