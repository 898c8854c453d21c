// Stand-in for the maker's deep-link access scope (not served by a registry).
package com.facebook.common.security.deeplink.constants;

public enum AccessScope {
  SAME_APP
}
