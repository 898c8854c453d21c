/*
 * Declares a runtime-retained annotation carrying one accessScope value, which is
 * AccessScope.SAME_APP unless the use site sets another; its meta-annotation records a code
 * generator class name.
 */
package com.meta.deeplinks

import com.facebook.common.security.deeplink.constants.AccessScope
import com.facebook.metagen.CodeGeneratorMetadataAnnotation
import kotlin.annotation.AnnotationRetention

@Retention(AnnotationRetention.RUNTIME)
@CodeGeneratorMetadataAnnotation(generator = "com.facebook.metagen.generator.custom.DfaUriMapCodeGenerator")
annotation class DeeplinkDestination(
    val accessScope: AccessScope = AccessScope.SAME_APP
)
