// Stand-in for the player library's UI handler interfaces (not served by any registry): written from their callers.
package com.bitmovin.player.ui

import android.webkit.WebView

/** Carries out fullscreen requests of the player view; the app decides what fullscreen means. */
interface FullscreenHandler {
    fun onFullscreenRequested()
    fun onFullscreenExitRequested()
    fun isFullScreen(): Boolean
    fun onResume()
    fun onPause()
    fun onDestroy()
}

/** Carries out picture-in-picture requests of the player view. */
interface PictureInPictureHandler {
    fun enterPictureInPicture()
    fun exitPictureInPicture()
    fun isPictureInPicture(): Boolean
    fun isPictureInPictureAvailable(): Boolean
}

/**
 * Bridges the web UI to the app: [javascriptInterface] is bound as `BMPCustomMessageHandler`
 * in the page, and the WebView is handed over so messages can be sent back.
 */
interface CustomMessageHandler {
    val javascriptInterface: Any?
    fun setWebView(webView: WebView)
}

/** Calls the web UI makes once its page is ready and when it reports its control heights. */
interface PlayerUIListener {
    fun uiReady()
    fun setUiSizes(head: Double, bottom: Double)
}
