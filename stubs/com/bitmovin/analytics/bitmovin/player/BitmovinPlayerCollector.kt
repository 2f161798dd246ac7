// Stand-in for the analytics service's player collector (the analytics library is not served by
// any registry): it only keeps track of the player it is attached to; nothing is sent anywhere.
package com.bitmovin.analytics.bitmovin.player

import android.content.Context
import com.bitmovin.analytics.BitmovinAnalyticsConfig
import com.bitmovin.player.BitmovinPlayer

class BitmovinPlayerCollector(val config: BitmovinAnalyticsConfig, context: Context) {
    var player: BitmovinPlayer? = null
        private set

    fun attachPlayer(player: BitmovinPlayer) {
        this.player = player
    }

    fun detachPlayer() {
        player = null
    }
}
