package com.facebook.inject;

/** The kind of key a declared map binding uses. */
public enum KeyType {
  /**
   * The only key kind a declared map binding can use.
   */
  STRING
}
