// Stand-in for the player library's ad break and ad configuration models (not served by any registry): written from their callers.
package com.bitmovin.player.model.advertising

/** A group of ads played together at [scheduleTime] seconds of the content. */
data class AdBreak(val id: String, val scheduleTime: Double)

/** Settings of one ad manifest: whether its ads replace content, and for how long (seconds). */
data class AdConfiguration(val replaceContentDuration: Double? = null)
