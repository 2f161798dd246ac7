// Stand-in for the player library's util classes AndroidVersion, AttributeUtils and the WebView
// factory (not served by any registry): written from their callers.
package com.bitmovin.player.util

import android.content.Context
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView
import com.bitmovin.player.config.PlaybackConfiguration
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.StyleConfiguration

object AndroidVersion {
    @JvmStatic
    fun sdkInt(): Int = Build.VERSION.SDK_INT
}

/**
 * Reads player settings from a player view's XML attributes in the app namespace
 * (`app:autoplay`, `app:uiEnabled`).
 */
object AttributeUtils {
    private const val NAMESPACE = "http://schemas.android.com/apk/res-auto"
    private const val AUTOPLAY = "autoplay"
    private const val UI_ENABLED = "uiEnabled"

    @JvmStatic
    fun hasPlayerAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int): Boolean =
        attrs != null && listOf(AUTOPLAY, UI_ENABLED).any { attrs.getAttributeValue(NAMESPACE, it) != null }

    @JvmStatic
    fun applyAttributes(context: Context, attrs: AttributeSet?, defStyleAttr: Int, config: PlayerConfiguration) {
        attrs ?: return
        if (attrs.getAttributeValue(NAMESPACE, AUTOPLAY) != null) {
            val playback = config.playbackConfiguration ?: PlaybackConfiguration().also { config.playbackConfiguration = it }
            playback.isAutoplayEnabled = attrs.getAttributeBooleanValue(NAMESPACE, AUTOPLAY, false)
        }
        if (attrs.getAttributeValue(NAMESPACE, UI_ENABLED) != null) {
            val style = config.styleConfiguration ?: StyleConfiguration().also { config.styleConfiguration = it }
            style.isUiEnabled = attrs.getAttributeBooleanValue(NAMESPACE, UI_ENABLED, true)
        }
    }
}

/** Creates the WebView that hosts the player UI; null when the device has no usable WebView. */
interface WebViewFactory {
    fun createWebView(context: Context): WebView?
}

object WebViewFactoryProvider {
    private val factory = object : WebViewFactory {
        override fun createWebView(context: Context): WebView? = try {
            WebView(context)
        } catch (e: RuntimeException) {
            // Thrown when the WebView package is missing or being updated.
            null
        }
    }

    fun get(): WebViewFactory = factory
}
