/*
 * Declares a parameterless annotation retained at runtime for reflection, with an empty companion
 * object.
 */
package com.facebook.voltron.common

import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.RUNTIME)
annotation class AppModuleDownloadResult {
  companion object
}
