// Plain stand-in for the player library's IMA ad player (not served by any registry): written from its callers.
// With no ad SDK behind it, it keeps what it is given but fetches and plays no ad.
package com.bitmovin.player.service.ad

import android.view.ViewGroup
import com.bitmovin.player.api.event.data.AdScheduledEvent
import com.bitmovin.player.config.advertising.AdItem
import com.bitmovin.player.service.PlayerService
import com.bitmovin.player.service.event.EventDispatcher

class AdPlayer(private val eventEmitter: EventDispatcher) : PlayerService() {
    /** Ads scheduled through the player, in order. */
    val scheduledAds = mutableListOf<AdItem>()

    /** Where ads would be drawn. */
    var adViewGroup: ViewGroup? = null

    /** Never true here: no ad ever plays. */
    val isPlayingAd: Boolean
        get() = false

    fun schedule(adItem: AdItem) {
        if (isStopped) return
        scheduledAds += adItem
        eventEmitter.emit(AdScheduledEvent())
    }

    override fun stop() {
        super.stop()
        scheduledAds.clear()
        adViewGroup = null
    }
}
