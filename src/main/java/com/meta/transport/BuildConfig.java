package com.meta.transport;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String[] ANDROIDX_STARTUP_EXPLICIT_INITIALIZERS = new String[0];
  public static final String[] CPU_FILTER_ARRAY = "arm64".split(",");
  public static final String[] LOCALES = new String[0];

  private BuildConfig() {
  }
}
