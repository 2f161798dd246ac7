/*
 * Bundles a protection system and license URL with a headers map that may be null.
 */
package com.bitmovin.player.cast.data.caf

import com.bitmovin.player.ProtectionSystem

internal data class CafDrmConfig(
    val protectionSystem: ProtectionSystem,
    val licenseUrl: String,
    val headers: Map<String, String>?
)
