// Stand-in for the maker's code-generator marker annotation (not served by a registry).
package com.facebook.metagen;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface CodeGeneratorMetadataAnnotation {
  String generator();
}
