package com.facebook.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares a map binding whose keys are of the given key type.
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface DeclareMapBinding {
  // Omitting keyType gives string keys, matching AddToMapBind.stringKey rather than its
  // class-valued key.
  KeyType keyType() default KeyType.STRING;
}
