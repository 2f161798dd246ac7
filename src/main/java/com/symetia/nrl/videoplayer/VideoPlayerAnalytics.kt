/*
 * Turns a VideoConfig into a Bitmovin player collector by copying its metadata onto one analytics
 * config built from the two keys.
 */
package com.symetia.nrl.videoplayer

import android.content.Context
import com.bitmovin.analytics.BitmovinAnalyticsConfig
import com.bitmovin.analytics.bitmovin.player.BitmovinPlayerCollector

class VideoPlayerAnalytics(bitMovinAnalyticsKey: String, bitMovinPlayerKey: String) {

    /**
     * Created once and shared by every collector this instance builds; each call overwrites its
     * fields instead of starting from a fresh config.
     */
    private val analyticsConfig = BitmovinAnalyticsConfig(bitMovinAnalyticsKey, bitMovinPlayerKey)

    fun generateBitmovinPlayerCollector(context: Context, config: VideoConfig): BitmovinPlayerCollector {
        // Every listed field is reassigned on each call, so none of these slots keeps a value from
        // an earlier VideoConfig.
        analyticsConfig.customData1 = config.topic
        analyticsConfig.customData2 = config.contentType
        analyticsConfig.customData3 = config.competition
        analyticsConfig.customData4 = config.season
        analyticsConfig.customData5 = config.round
        analyticsConfig.customData6 = config.match
        analyticsConfig.customData7 = config.source
        analyticsConfig.customUserId = config.userId
        analyticsConfig.isLive = config.isLive
        analyticsConfig.title = config.title
        analyticsConfig.videoId = config.videoId

        return BitmovinPlayerCollector(analyticsConfig, context)
    }

}
