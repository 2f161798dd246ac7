/*
 * Provides shared helpers for the player UI layer. Two read-only lists group listener classes: one
 * for fullscreen and picture-in-picture state, one for playback, cast, cue, source, ad, track,
 * quality, VR and readiness events. Two name helpers turn an event instance or a listener class
 * into an "on"-prefixed string, and they give the same string for a matching pair such as a
 * PlaybackFinishedEvent and an OnPlaybackFinishedListener. A WebView extension rebinds a
 * JavaScript interface under a name, a String extension checks URL form, and a logger is created
 * lazily on first use.
 */
@file:JvmName("PlayerUiKt")

package com.bitmovin.player.ui

import android.webkit.URLUtil
import android.webkit.WebView

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.listener.EventListener
import com.bitmovin.player.api.event.listener.OnAdClickedListener
import com.bitmovin.player.api.event.listener.OnAdErrorListener
import com.bitmovin.player.api.event.listener.OnAdFinishedListener
import com.bitmovin.player.api.event.listener.OnAdScheduledListener
import com.bitmovin.player.api.event.listener.OnAdSkippedListener
import com.bitmovin.player.api.event.listener.OnAdStartedListener
import com.bitmovin.player.api.event.listener.OnAudioAddedListener
import com.bitmovin.player.api.event.listener.OnAudioChangedListener
import com.bitmovin.player.api.event.listener.OnAudioDownloadQualityChangedListener
import com.bitmovin.player.api.event.listener.OnAudioPlaybackQualityChangedListener
import com.bitmovin.player.api.event.listener.OnAudioQualityChangedListener
import com.bitmovin.player.api.event.listener.OnAudioRemovedListener
import com.bitmovin.player.api.event.listener.OnCastAvailableListener
import com.bitmovin.player.api.event.listener.OnCastPausedListener
import com.bitmovin.player.api.event.listener.OnCastPlaybackFinishedListener
import com.bitmovin.player.api.event.listener.OnCastPlayingListener
import com.bitmovin.player.api.event.listener.OnCastStartListener
import com.bitmovin.player.api.event.listener.OnCastTimeUpdatedListener
import com.bitmovin.player.api.event.listener.OnCueEnterListener
import com.bitmovin.player.api.event.listener.OnCueExitListener
import com.bitmovin.player.api.event.listener.OnDvrWindowExceededListener
import com.bitmovin.player.api.event.listener.OnErrorListener
import com.bitmovin.player.api.event.listener.OnFullscreenEnterListener
import com.bitmovin.player.api.event.listener.OnFullscreenExitListener
import com.bitmovin.player.api.event.listener.OnMutedListener
import com.bitmovin.player.api.event.listener.OnPausedListener
import com.bitmovin.player.api.event.listener.OnPictureInPictureAvailabilityChangedListener
import com.bitmovin.player.api.event.listener.OnPlayListener
import com.bitmovin.player.api.event.listener.OnPlaybackFinishedListener
import com.bitmovin.player.api.event.listener.OnPlayingListener
import com.bitmovin.player.api.event.listener.OnReadyListener
import com.bitmovin.player.api.event.listener.OnSeekListener
import com.bitmovin.player.api.event.listener.OnSeekedListener
import com.bitmovin.player.api.event.listener.OnSourceLoadListener
import com.bitmovin.player.api.event.listener.OnSourceLoadedListener
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener
import com.bitmovin.player.api.event.listener.OnStallEndedListener
import com.bitmovin.player.api.event.listener.OnStallStartedListener
import com.bitmovin.player.api.event.listener.OnSubtitleAddedListener
import com.bitmovin.player.api.event.listener.OnSubtitleChangedListener
import com.bitmovin.player.api.event.listener.OnSubtitleRemovedListener
import com.bitmovin.player.api.event.listener.OnTimeChangedListener
import com.bitmovin.player.api.event.listener.OnTimeShiftListener
import com.bitmovin.player.api.event.listener.OnTimeShiftedListener
import com.bitmovin.player.api.event.listener.OnUnmutedListener
import com.bitmovin.player.api.event.listener.OnVRStereoChangedListener
import com.bitmovin.player.api.event.listener.OnVRViewingDirectionChangeListener
import com.bitmovin.player.api.event.listener.OnVRViewingDirectionChangedListener
import com.bitmovin.player.api.event.listener.OnVideoDownloadQualityChangedListener
import com.bitmovin.player.api.event.listener.OnVideoPlaybackQualityChangedListener
import com.bitmovin.player.api.event.listener.OnVideoQualityChangedListener
import com.bitmovin.player.ui.event.listener.OnFullscreenDisabledListener
import com.bitmovin.player.ui.event.listener.OnFullscreenEnabledListener

import org.slf4j.Logger
import org.slf4j.LoggerFactory

import kotlin.reflect.KClass

/**
 * Holds the logger, tagged with PlayerUi's class, so LoggerFactory is not called until logger is
 * first read; the default lazy mode synchronizes that first creation.
 */
private val loggerLazy = lazy { LoggerFactory.getLogger(PlayerUi::class.java) }

/**
 * These KClass references only name listener types; no listener instances are created here.
 */
internal val fullscreenEventListeners: List<KClass<out EventListener<out BitmovinPlayerEvent>>> = listOf(
  OnFullscreenEnabledListener::class,
  OnFullscreenDisabledListener::class,
  OnPictureInPictureAvailabilityChangedListener::class,
  OnFullscreenEnterListener::class,
  OnFullscreenExitListener::class
)

/**
 * The entries keep the order written here, so anything iterating this list sees them in that
 * order.
 */
internal val playbackEventListeners: List<KClass<out EventListener<out BitmovinPlayerEvent>>> = listOf(
  OnPlayListener::class,
  OnPausedListener::class,
  OnStallStartedListener::class,
  OnStallEndedListener::class,
  OnPlaybackFinishedListener::class,
  OnSeekListener::class,
  OnSeekedListener::class,
  OnTimeChangedListener::class,
  OnCastStartListener::class,
  OnCastTimeUpdatedListener::class,
  OnCastAvailableListener::class,
  OnCastPausedListener::class,
  OnCastPlayingListener::class,
  OnCastPlaybackFinishedListener::class,
  OnErrorListener::class,
  OnCueEnterListener::class,
  OnCueExitListener::class,
  OnSourceLoadListener::class,
  OnSourceLoadedListener::class,
  OnSourceUnloadedListener::class,
  OnTimeShiftedListener::class,
  OnTimeShiftListener::class,
  OnDvrWindowExceededListener::class,
  OnMutedListener::class,
  OnUnmutedListener::class,
  OnSubtitleAddedListener::class,
  OnSubtitleChangedListener::class,
  OnSubtitleRemovedListener::class,
  OnAdStartedListener::class,
  OnAudioAddedListener::class,
  OnAdSkippedListener::class,
  OnAdErrorListener::class,
  OnAdFinishedListener::class,
  OnAdClickedListener::class,
  OnAdScheduledListener::class,
  OnVideoDownloadQualityChangedListener::class,
  OnVideoPlaybackQualityChangedListener::class,
  OnVideoQualityChangedListener::class,
  OnAudioQualityChangedListener::class,
  OnAudioDownloadQualityChangedListener::class,
  OnAudioPlaybackQualityChangedListener::class,
  OnAudioChangedListener::class,
  OnAudioRemovedListener::class,
  OnVRStereoChangedListener::class,
  OnVRViewingDirectionChangedListener::class,
  OnVRViewingDirectionChangeListener::class,
  OnReadyListener::class,
  OnPlayingListener::class
)

/**
 * Passing null only unbinds the name, because the removal runs before the null check.
 */
internal fun WebView.replaceJavascriptInterface(javascriptInterface: Any?, name: String) {
  // Removing first drops any object already bound under this name, so the new object never sits
  // alongside an older one.
  removeJavascriptInterface(name)
  if (javascriptInterface != null) {
    addJavascriptInterface(javascriptInterface, name)
  }
}

/**
 * Prefixes "on" to the runtime class's simple name with every "Event" substring removed, e.g.
 * PlaybackFinishedEvent gives "onPlaybackFinished"; for an anonymous class simpleName is null and
 * !! throws a NullPointerException.
 */
internal fun <T : BitmovinPlayerEvent> T.getEventName() = "on" + this::class.simpleName!!.replace("Event", "")

/**
 * Lower-cases only the first character, then removes every "Listener", e.g.
 * OnPlaybackFinishedListener gives "onPlaybackFinished", the same string getEventName yields for a
 * PlaybackFinishedEvent; a class with no simple name makes !! throw.
 */
internal fun <T : KClass<out EventListener<*>>> T.getEventListenerMethodName() =
  simpleName!!.replaceFirstChar(Char::lowercaseChar).replace("Listener", "")

/**
 * Delegates to Android's URLUtil, which checks only the string's form; nothing is fetched.
 */
fun String.isValidUrl(): Boolean = URLUtil.isValidUrl(this)

/**
 * Reads through loggerLazy, so every access after the first returns the same logger.
 */
internal val logger: Logger by loggerLazy
