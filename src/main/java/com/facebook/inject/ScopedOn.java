package com.facebook.inject;

import com.facebook.infer.annotation.Nullsafe;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.inject.Scope;

/**
 * Scope annotation naming the class a binding is scoped on.
 */
@Scope
@Retention(RetentionPolicy.RUNTIME)
@Nullsafe(Nullsafe.Mode.LOCAL)
public @interface ScopedOn {
  /**
   * Required, with no default, so every use must name a class; kept at runtime for reflective
   * lookup.
   */
  Class<?> value();
}
