/*
 * Exposes VideoPlayerView to React Native as the BitmovinPlayer component and acts as its
 * fullscreen handler. On construction it starts a background advertising-ID lookup whose results
 * fill two fields. setConfig copies those fields into each VideoConfig it builds from the JS prop,
 * so a view configured before the lookup ends gets the defaults. Entering and leaving fullscreen
 * toggle the status bar and lock the screen orientation.
 */
package com.symetia.nrl.videoplayer

import android.content.Context
import android.os.AsyncTask
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.common.MapBuilder
import com.facebook.react.modules.statusbar.StatusBarModule
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.symetia.nrl.orientationbridge.OrientationBridgeModule
import java.io.IOException

class VideoPlayerManager(reactContext: ReactApplicationContext?): SimpleViewManager<VideoPlayerView>(), VideoFullscreenHandler {
    companion object {
        private const val REACT_CLASS = "BitmovinPlayer"
        private const val PROP_CONFIG = "config"
    }

    private val orientationBridgeModule = OrientationBridgeModule(reactContext)
    private val statusBarModule = StatusBarModule(reactContext)
    /**
     * Filled by the background lookup in init; until it succeeds, adId stays null and tracking
     * counts as limited.
     */
    private var adId: String? = null
    private var isLimitAdTrackingEnabled = true

    init {
        // The advertising ID lookup blocks, so it runs off the calling thread.
        AsyncTask.execute {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(reactContext as Context)
                adId = adInfo.id
                isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: IllegalStateException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesNotAvailableException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesRepairableException) {
                e.printStackTrace()
            }
        }

    }

    override fun getName(): String {
        return REACT_CLASS
    }

    /**
     * Registers every event name as a direct event whose registrationName equals the name, e.g.
     * onVideoStart maps to {registrationName: onVideoStart}, so JS props with those names receive
     * the events.
     */
    override fun getExportedCustomDirectEventTypeConstants(): MutableMap<String, Any> {
        val builder = MapBuilder.builder<String, Any>()
        for (eventName in VideoPlayerEvent.eventNames) {
            builder.put(eventName, MapBuilder.of("registrationName", eventName))
        }

        return builder.build()
    }

    override fun createViewInstance(reactContext: ThemedReactContext): VideoPlayerView {
        return VideoPlayerView(reactContext).apply {
            // Each view reports fullscreen changes back here, so every view drives the same status
            // bar and orientation modules.
            videoFullscreenHandler = this@VideoPlayerManager
        }
    }

    @ReactProp(name = PROP_CONFIG)
    fun setConfig(videoPlayerView: VideoPlayerView, config: ReadableMap?) {
        // A null config is ignored, leaving the view's current config as it is.
        config?.let {

            val playerConfig = VideoConfig(it)
            playerConfig.adId = this.adId
            playerConfig.isLimitTracking = this.isLimitAdTrackingEnabled
            videoPlayerView.config = playerConfig
        }
    }

    override fun enterFullscreen() {
        statusBarModule.setHidden(true)
        orientationBridgeModule.lockToLandscape()
    }

    override fun leaveFullscreen() {
        statusBarModule.setHidden(false)
        orientationBridgeModule.lockToPortrait()
    }
}
