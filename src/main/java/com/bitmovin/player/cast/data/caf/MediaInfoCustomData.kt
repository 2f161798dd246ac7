/*
 * Wraps one CafDrmConfig, with drm left null when no DRM settings are attached.
 */
package com.bitmovin.player.cast.data.caf

internal data class MediaInfoCustomData(
    val drm: CafDrmConfig?
)
