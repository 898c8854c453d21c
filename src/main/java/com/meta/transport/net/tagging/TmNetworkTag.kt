package com.meta.transport.net.tagging

import com.lorletix.datasaverlib.tagger.NetworkTag

/**
 * Network Tag implementation for Transport Manager clients, and it assigns unique network tags and
 * package names for each client.
 */
enum class TmNetworkTag(override val value: Int, val packageName: String? = null) : NetworkTag {
  HYPERSCAPE(21, packageName = "com.meta.HyperscapeHmdCapture"),

  // no package name
  MESH_UPLOAD(22),
  CAPTIS(23, packageName = "com.lorletix.captis");

  /**
   * Entries without a package name, such as MESH_UPLOAD, are absent from clients. Two entries
   * sharing a package name would keep only the later one.
   */
  companion object {
    /**
     * All clients that have a package name, keyed by that package name.
     */
    val clients: Map<String, TmNetworkTag> =
        TmNetworkTag.entries
            .mapNotNull { tag -> tag.packageName?.let { it to tag } }
            .toMap()
  }
}
