package com.bitmovin.player.config.media

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Configuration for common source options
 */
@Parcelize
data class SourceOptions (
    var startOffset: Double = 0.0,

    @get:JvmName("getStartOffsetTimelineReference")
    var startOffsetTimelineReference: TimelineReferencePoint? = null,
) : Parcelable
