// Plain stand-in for the player library's IMA ad player (not served by any registry): written from its callers.
// With no ad SDK behind it, it fetches no ad tag and shows nothing: a due break runs for AD_DURATION_MS
// on the main looper's clock with the events a playing ad emits.
package com.bitmovin.player.service.ad

import android.os.Handler
import android.view.ViewGroup
import com.bitmovin.player.api.event.data.*
import com.bitmovin.player.config.advertising.AdItem
import com.bitmovin.player.service.PlayerService
import com.bitmovin.player.service.event.EventDispatcher

class AdPlayer(private val eventEmitter: EventDispatcher, private val handler: Handler) : PlayerService() {
    /** Ads scheduled through the player and not yet run, in order. */
    private val scheduledAds = mutableListOf<AdItem>()

    /** Where ads would be drawn. */
    var adViewGroup: ViewGroup? = null

    /** What plays once the running break is over; null while none runs. */
    private var next: (() -> Unit)? = null
    private val end = Runnable { finish(AdFinishedEvent()) }

    val isPlayingAd: Boolean
        get() = next != null

    fun schedule(adItem: AdItem) {
        if (isStopped) return
        scheduledAds += adItem
        eventEmitter.emit(AdScheduledEvent())
    }

    /** Runs the first break scheduled at [position] (the app's items say "pre"), then [next]; false if none is. */
    fun run(position: String, next: () -> Unit): Boolean {
        val ad = scheduledAds.firstOrNull { it.position == position } ?: return false
        scheduledAds -= ad
        this.next = next
        eventEmitter.emit(AdBreakStartedEvent())
        eventEmitter.emit(AdStartedEvent())
        handler.postDelayed(end, AD_DURATION_MS)
        return true
    }

    /** Ends the running ad at once. */
    fun skip() = finish(AdSkippedEvent())

    private fun finish(event: BitmovinPlayerEvent) {
        val then = next ?: return
        handler.removeCallbacks(end)
        next = null
        eventEmitter.emit(event)
        eventEmitter.emit(AdBreakFinishedEvent())
        then()
    }

    /** Drops the schedule and the running break, after which nothing plays. */
    fun clear() {
        handler.removeCallbacks(end)
        next = null
        scheduledAds.clear()
    }

    override fun stop() {
        super.stop()
        clear()
        adViewGroup = null
    }

    companion object {
        /** How long each ad runs. */
        const val AD_DURATION_MS = 5_000L
    }
}
