package com.bitmovin.player.config

import android.net.Uri

import com.bitmovin.player.json.ThumbnailAdapter
import com.google.gson.annotations.JsonAdapter

/**
 * Data class for a thumbnail of a timeline.
 *
 * @property start Start time of this thumbnail
 * @property end End time of this thumbnail
 * @property x Position X of this thumbnail in the thumbnail image. Set to 0 for single-file images.
 * @property y Position Y of this thumbnail in the thumbnail image. Set to 0 for single-file images.
 * @property width Width of this thumbnail in the thumbnail image.
 * @property height Height of this thumbnail in the thumbnail image.
 * @property uri URI pointing to the full thumbnail image
 * @property text Text associated with this thumbnail from the WebVTT `text`.
 */
@JsonAdapter(ThumbnailAdapter::class)
data class Thumbnail(
    val start: Double,
    val end: Double,
    val x: Int,
    val y: Int,
    val width: Int,
    val height: Int,
    val uri: Uri,
    val text: String
)
