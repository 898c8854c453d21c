package com.facebook.inject;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a binding that is contributed to a map binding.
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.CLASS)
public @interface AddToMapBind {
  /* Map key as a class. */
  Class<?> value() default Object.class;

  /* Map key as a string. */
  String stringKey() default "";
}
