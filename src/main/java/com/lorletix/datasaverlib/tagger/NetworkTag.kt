/*
 * Declares an integer label, used as the thread's traffic-stats tag.
 */
package com.lorletix.datasaverlib.tagger

interface NetworkTag {
  val value: Int
}
