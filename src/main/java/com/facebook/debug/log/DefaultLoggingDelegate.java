/*
 * Supplies one shared instance of the Android log delegate, inheriting all behavior unchanged.
 */
package com.facebook.debug.log;

import com.facebook.infer.annotation.Nullsafe;

@Nullsafe(Nullsafe.Mode.LOCAL)
public final class DefaultLoggingDelegate extends AbstractLoggingDelegate {
  public static final DefaultLoggingDelegate sInstance = new DefaultLoggingDelegate();

  protected DefaultLoggingDelegate() {}
}
