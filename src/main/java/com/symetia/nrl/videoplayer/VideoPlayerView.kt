/*
 * Wraps a Bitmovin player view in a React Native layout and forwards player, ad and fullscreen
 * events to JavaScript through VideoPlayerEventEmitter. Listeners are attached once at
 * construction, and each new config then binds a fresh analytics collector, applies autoplay and
 * ad settings, and loads the source. Playback start, resume and quarter-point events come from
 * shared flags, which the play, time, finish and config paths read and reset. Window attach and
 * detach add and remove the host lifecycle listener and the fullscreen handler, and detach also
 * tears the player down.
 */
package com.symetia.nrl.videoplayer

import android.widget.LinearLayout
import com.bitmovin.analytics.bitmovin.player.BitmovinPlayerCollector
import com.bitmovin.player.BitmovinPlayer
import com.bitmovin.player.BitmovinPlayerView
import com.bitmovin.player.api.event.data.AdFinishedEvent
import com.bitmovin.player.api.event.data.AdStartedEvent
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.api.event.data.PausedEvent
import com.bitmovin.player.api.event.data.PlayEvent
import com.bitmovin.player.api.event.data.PlaybackFinishedEvent
import com.bitmovin.player.api.event.data.SourceLoadedEvent
import com.bitmovin.player.api.event.data.TimeChangedEvent
import com.bitmovin.player.api.event.listener.OnAdFinishedListener
import com.bitmovin.player.api.event.listener.OnAdStartedListener
import com.bitmovin.player.api.event.listener.OnErrorListener
import com.bitmovin.player.api.event.listener.OnPausedListener
import com.bitmovin.player.api.event.listener.OnPlayListener
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener
import com.bitmovin.player.api.event.listener.OnTimeChangedListener
import com.bitmovin.player.ui.FullscreenHandler
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.ThemedReactContext
import com.symetia.nrl.R

class VideoPlayerView(context: ThemedReactContext) : LinearLayout(context), FullscreenHandler,
    LifecycleEventListener {
    private val bitMovinPlayerView: BitmovinPlayerView
    lateinit var videoFullscreenHandler: VideoFullscreenHandler
    private val bitMovinPlayer: BitmovinPlayer
    private val videoPlayerAnalytics: VideoPlayerAnalytics
    private val eventEmitter: VideoPlayerEventEmitter
    private var isFullscreen = false
    private var quartileDuration = 0
    private var hasVideoContentStarted = false
    private var sentFirstQuartileEvent = false
    private var sentSecondQuartileEvent = false
    private var sentThirdQuartileEvent = false
    private lateinit var bitMovinAnalyticsCollector: BitmovinPlayerCollector

    init {
        bitMovinPlayerView = BitmovinPlayerView(context)
        bitMovinPlayerView.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT
        )
        // The player comes from the view rather than being built here, and the non-null assertion
        // makes construction throw if the view has none.
        bitMovinPlayer = bitMovinPlayerView.player!!
        // Listeners are added once, so they stay in place across every later config and source
        // load.
        attachEventListeners(bitMovinPlayer)
        videoPlayerAnalytics = VideoPlayerAnalytics(
            context.getString(R.string.bitmovin_analytics_key),
            context.getString(R.string.bitmovin_player_key)
        )
        eventEmitter = VideoPlayerEventEmitter(context)
        addView(bitMovinPlayerView)
    }

    override fun setId(id: Int) {
        super.setId(id)
        // Each id the view is given is also copied to the emitter as its viewId.
        eventEmitter.viewId = id
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as ReactContext).addLifecycleEventListener(this)
        // From attach on, the player view routes its fullscreen requests to this view's
        // FullscreenHandler methods.
        bitMovinPlayerView.setFullscreenHandler(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        (context as ReactContext).removeLifecycleEventListener(this)
        // Fullscreen is left before teardown so a detached view does not keep the host in
        // fullscreen. This relies on the fullscreen handler already being set; a view that never
        // had a config has no collector.
        isFullscreen = false
        videoFullscreenHandler.leaveFullscreen()
        if (::bitMovinAnalyticsCollector.isInitialized) bitMovinAnalyticsCollector.detachPlayer()
        bitMovinPlayerView.onDestroy()
    }

    var config: VideoConfig? = null
        set(value) {
            // A null config is ignored, so the previous config and its loaded source stay in
            // effect.
            if (value == null) return
            // An equal config changes nothing: no new collector is made and no reload happens.
            if (value == field) return
            field = value
            // Reading adConfiguration needs an advertising id, so it is read only when ads are wanted.
            val adConfig = if (value.shouldShowAd) value.adConfiguration else null
            val sourceItem = value.sourceItem

            val collector =
                videoPlayerAnalytics.generateBitmovinPlayerCollector(context, value)
            // The analytics collector is bound before the source loads so that the load is
            // captured. It replaces the previous one, which lets go of the player, and it is the
            // collector that detaching from the window releases.
            if (::bitMovinAnalyticsCollector.isInitialized) bitMovinAnalyticsCollector.detachPlayer()
            collector.attachPlayer(bitMovinPlayer)
            bitMovinAnalyticsCollector = collector
            // Autoplay is written into the player's config before load, so it applies to the
            // source loaded below.
            bitMovinPlayer.config?.playbackConfiguration?.isAutoplayEnabled = value.isAutoPlay
            // The ad configuration is set only when ads are wanted and one was produced, so a
            // config without ads leaves any earlier ad setting in place.
            if (value.shouldShowAd && adConfig != null) {
                bitMovinPlayer.config?.advertisingConfiguration = adConfig
            }
            // Without a source item, the config is stored and the collector is swapped, but
            // nothing loads and the start and quartile flags keep their values.
            if (sourceItem != null) {
                // A new source reports its own start and quartiles.
                hasVideoContentStarted = false
                sentFirstQuartileEvent = false
                sentSecondQuartileEvent = false
                sentThirdQuartileEvent = false
                bitMovinPlayer.load(sourceItem)
            }
        }

    override fun onFullscreenRequested() {
        // The host handler changes the layout first, and only then is the flag set and JavaScript
        // told, with isFullscreen true.
        videoFullscreenHandler.enterFullscreen()
        isFullscreen = true
        val params: WritableMap = Arguments.createMap()
        params.putBoolean("isFullscreen", isFullscreen)
        eventEmitter.sendEvent(VideoPlayerEvent.EVENT_FULLSCREEN_CHANGE, params)
    }

    override fun onFullscreenExitRequested() {
        // Mirrors onFullscreenRequested: the host leaves fullscreen, then JavaScript gets
        // isFullscreen false.
        videoFullscreenHandler.leaveFullscreen()
        isFullscreen = false
        val params: WritableMap = Arguments.createMap()
        params.putBoolean("isFullscreen", isFullscreen)
        eventEmitter.sendEvent(VideoPlayerEvent.EVENT_FULLSCREEN_CHANGE, params)
    }

    override fun isFullScreen(): Boolean {
        // The player view asks this to decide between a fullscreen request and an exit request,
        // and the answer is only the local flag.
        return isFullscreen
    }

    override fun onHostResume() {
        bitMovinPlayerView.onResume()
    }

    override fun onHostPause() {
        // Playback stops before the view pauses, so a backgrounded host does not keep playing.
        bitMovinPlayerView.player?.pause()
        bitMovinPlayerView.onPause()
    }

    override fun onHostDestroy() {
        bitMovinPlayerView.onDestroy()
    }

    /**
     * Each quartile has its own sent flag, so repeated time updates inside the same band produce
     * one event only. The flags are cleared when a source loads and when playback finishes.
     */
    private fun quartileEventFilter(quartileEvent: VideoPlayerEvent) {
        when (quartileEvent) {
            VideoPlayerEvent.EVENT_QUARTILE_75_COMPLETE -> if (!sentThirdQuartileEvent) {
                sentThirdQuartileEvent = true
                eventEmitter.sendEvent(VideoPlayerEvent.EVENT_QUARTILE_75_COMPLETE, null)
            }
            VideoPlayerEvent.EVENT_QUARTILE_50_COMPLETE -> if (!sentSecondQuartileEvent) {
                sentSecondQuartileEvent = true

                eventEmitter.sendEvent(VideoPlayerEvent.EVENT_QUARTILE_50_COMPLETE, null)
            }
            VideoPlayerEvent.EVENT_QUARTILE_25_COMPLETE -> if (!sentFirstQuartileEvent) {
                sentFirstQuartileEvent = true
                eventEmitter.sendEvent(VideoPlayerEvent.EVENT_QUARTILE_25_COMPLETE, null)
            }
            else -> {}
        }
    }

    private fun attachEventListeners(player: BitmovinPlayer) {
        player.addEventListener(object : OnPlayListener {
            override fun onPlay(event: PlayEvent) {
                // A play at any position other than 0.0 counts as a resume. A play at exactly 0.0
                // sends start only if content has not started yet, so a second play at 0.0 sends
                // nothing.
                if (event.time != 0.0) {
                    eventEmitter.sendEvent(VideoPlayerEvent.EVENT_RESUME, null)
                } else if (!hasVideoContentStarted) {
                    hasVideoContentStarted = true
                    eventEmitter.sendEvent(VideoPlayerEvent.EVENT_START, null)
                }
                // This is recomputed on every play. During an ad or live stream it is 0, which
                // stops quartile checks until content plays again.
                quartileDuration = player.quartileDuration
            }
        })
        player.addEventListener(object: OnPausedListener {
            override fun onPaused(event: PausedEvent) {
                eventEmitter.sendEvent(VideoPlayerEvent.EVENT_PAUSE, null)
            }

        })
        player.addEventListener(object : OnTimeChangedListener {
            override fun onTimeChanged(event: TimeChangedEvent) {
                // The value starts at 0 and is set only on play, so no quartile event fires before
                // the first play or while it is 0.
                if (quartileDuration == 0) return
                val time = event.time.toInt()
                // Each band also passes the lower quartiles, so a seek past several marks still
                // sends every missing one in order. For example, a 100.7 s duration gives 100 / 4
                // = 25, and a time of 51.9 truncates to 51, which is at least 50, so 25% and 50%
                // fire if they have not been sent yet.
                if (time >= quartileDuration * 3) {
                    quartileEventFilter(VideoPlayerEvent.EVENT_QUARTILE_25_COMPLETE)
                    quartileEventFilter(VideoPlayerEvent.EVENT_QUARTILE_50_COMPLETE)
                    quartileEventFilter(VideoPlayerEvent.EVENT_QUARTILE_75_COMPLETE)
                }
                else if (time >= quartileDuration * 2) {
                    quartileEventFilter(VideoPlayerEvent.EVENT_QUARTILE_25_COMPLETE)
                    quartileEventFilter(VideoPlayerEvent.EVENT_QUARTILE_50_COMPLETE)
                }
                else if (time >= quartileDuration) {
                    quartileEventFilter(VideoPlayerEvent.EVENT_QUARTILE_25_COMPLETE)
                }
            }
        })

        player.addEventListener(object : OnErrorListener {
            override fun onError(event: ErrorEvent) {
                eventEmitter.sendEvent(VideoPlayerEvent.EVENT_ERROR, null)
            }
        })
        player.addEventListener(object : OnAdStartedListener {
            override fun onAdStarted(event: AdStartedEvent) {
                eventEmitter.sendEvent(VideoPlayerEvent.EVENT_AD_START, null)
            }
        })
        player.addEventListener(object : OnAdFinishedListener {
            override fun onAdFinished(event: AdFinishedEvent) {
                eventEmitter.sendEvent(VideoPlayerEvent.EVENT_AD_COMPLETE, null)
            }
        })
        player.addEventListener(object: OnSourceLoadedListener {
            override fun onSourceLoaded(event: SourceLoadedEvent) {
                eventEmitter.sendEvent(VideoPlayerEvent.EVENT_SOURCE_LOADED, null)
            }
        })
        player.addEventListener(object : OnPlaybackFinishedListener {
            override fun onPlaybackFinished(event: PlaybackFinishedEvent) {
                // Clearing the flags lets a replay from 0.0 send start and every quartile again.
                hasVideoContentStarted = false
                sentFirstQuartileEvent = false
                sentSecondQuartileEvent = false
                sentThirdQuartileEvent = false
                eventEmitter.sendEvent(VideoPlayerEvent.EVENT_FINISHED, null)
            }
        })
    }

    /**
     * These FullscreenHandler callbacks do nothing here, because the player view's lifecycle is
     * driven by the host lifecycle methods and by detach from the window.
     */
    override fun onDestroy() {}
    override fun onPause() {}
    override fun onResume() {}
}

// A quarter of the content duration in whole seconds; 0 for ads, live streams or an unknown duration.
val BitmovinPlayer.quartileDuration: Int
    get() = if (!this.isAd && !this.isLive && this.duration > 0) (this.duration.toInt() / 4) else 0
