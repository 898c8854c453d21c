/*
 * Chooses how traffic is tagged: one fixed tag, or the separate RequestHeader case.
 */
package com.lorletix.datasaverlib.tagger.okhttp

import com.lorletix.datasaverlib.tagger.NetworkTag

sealed interface NetworkTagProvider {
  @JvmInline
  value class SingleTag(val tag: NetworkTag) : NetworkTagProvider

  class RequestHeader : NetworkTagProvider
}
