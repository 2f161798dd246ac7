// Stand-in for the player library's quality descriptions (not served by any registry): written from their callers.
package com.bitmovin.player.config.quality

/**
 * An audio rendition.
 */
class AudioQuality

/**
 * A video rendition; [bitrate] in bit/s, [frameRate] in frames per second, size in pixels.
 */
data class VideoQuality(
    val id: String,
    val label: String?,
    val bitrate: Int,
    val codec: String?,
    val frameRate: Float,
    val width: Int,
    val height: Int,
)
