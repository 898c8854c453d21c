/*
 * An OkHttp interceptor that sets the thread's traffic-stats tag from a fixed provider tag for
 * each request. Bytes moved while the chain proceeds are counted under that tag.
 */
package com.lorletix.datasaverlib.tagger.okhttp

import android.net.TrafficStats

import okhttp3.Interceptor
import okhttp3.Response

class NetworkTaggingInterceptor(private val tagProvider: NetworkTagProvider) : Interceptor {

  private val shouldUntag: Boolean = true

  override fun intercept(chain: Interceptor.Chain): Response {
    return when (tagProvider) {
      is NetworkTagProvider.SingleTag -> {
        TrafficStats.setThreadStatsTag(tagProvider.tag.value)
        try {
          chain.proceed(chain.request())
        } finally {
          if (shouldUntag) {
            TrafficStats.clearThreadStatsTag()
          }
        }
      }
      is NetworkTagProvider.RequestHeader -> throw NullPointerException()
    }
  }
}
