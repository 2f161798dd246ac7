/*
 * Drives BitmovinPlayerView's web page UI under Robolectric. A WebView shadow gives an attached
 * WebView its window's handler, so work posted to the page runs on the main looper, where the test
 * steps through it. The test checks that the page URL encodes the style URLs, that events wait
 * until the page calls uiReady, and that page calls such as play, seek and getThumbnail reach the
 * player. It also checks that setup resends only the style that changed, that a disabled UI
 * removes the WebView, and that destroy leaves an empty config.
 */
package com.bitmovin.player.ui

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.bitmovin.player.BitmovinPlayer
import com.bitmovin.player.BitmovinPlayerView
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.StyleConfiguration
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.track.ThumbnailTrack
import com.bitmovin.player.ui.internal.PlayerUIJavaScriptInterface
import com.google.gson.JsonParser
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowWebView
import java.net.URLDecoder

/**
 * Robolectric's WebView has no provider, so its getHandler() is always null; a device's WebView
 * answers with its window's handler, as any attached view does.
 */
@Implements(WebView::class)
class ShadowAttachedWebView : ShadowWebView() {
    @RealObject
    private lateinit var real: WebView

    @Implementation
    protected fun getHandler(): Handler? = real.rootView.takeIf { it !== real }?.handler
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAttachedWebView::class])
class PlayerUiTest {
    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun pageLoadsWithStyleUrlsGetsEventsQueuedUntilReadyAndItsCallsReachThePlayer() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        val style = StyleConfiguration(playerUiCss = "https://cdn.test/ui.css", playerUiJs = "https://cdn.test/ui.js",
            supplementalPlayerUiCss = "https://cdn.test/x.css?a=1&b=2")
        val player = BitmovinPlayer(activity, PlayerConfiguration().apply { styleConfiguration = style })
        val view = BitmovinPlayerView(activity, player)
        activity.setContentView(view)
        looper.idle()
        // The view must hold exactly one WebView child.
        val web = shadowOf((0 until view.childCount).map(view::getChildAt).filterIsInstance<WebView>().single())
        // Each style URL is percent-encoded as a query value, so the ? & = in the supplemental URL
        // do not split the page's own query.
        assertEquals("file:///android_asset/player-ui.html?uicss=https%3A%2F%2Fcdn.test%2Fui.css" +
            "&uijs=https%3A%2F%2Fcdn.test%2Fui.js&supplementaluicss=https%3A%2F%2Fcdn.test%2Fx.css%3Fa%3D1%26b%3D2", web.lastLoadedUrl)
        assertTrue(activity.assets.open("player-ui.html").reader().readText().contains("Android.uiReady()"))
        val android = web.getJavascriptInterface("Android") as PlayerUIJavaScriptInterface

        /** Scripts the page is sent, in order, as the main looper runs. */
        fun scripts() = mutableListOf<String>().apply {
            // Runs one task at a time and records a script whenever the last evaluated script is a
            // different object from the last one recorded.
            while (!looper.isIdle) {
                looper.runOneTask()
                web.lastEvaluatedJavascript?.let { if (lastOrNull() !== it) add(it) }
            }
        }
        fun events() = scripts().map {
            // Splits fireEvent('name', 'payload') into its name; scripts of any other shape, such
            // as requestUiSizes();, are kept whole.
            val (name, json) = Regex("fireEvent\\('(\\w+)', '([^']*)'\\);").matchEntire(it)?.destructured ?: return@map it
            // The payload is URL-encoded and must decode to a JSON object.
            assertTrue(JsonParser.parseString(URLDecoder.decode(json, "UTF-8")).isJsonObject)
            name
        }

        // Ten segments of 10 seconds give 100 seconds, so the seek to 42 lies inside the content.
        val playlist = dir.newFile("a.m3u8").apply { writeText("#EXTM3U\n" + "#EXTINF:10,\ns.ts\n".repeat(10) + "#EXT-X-ENDLIST\n") }
        // One cue from 0 to 10 seconds, pointing at t.jpg with a region 160 by 90.
        val vtt = dir.newFile("t.vtt").apply { writeText("WEBVTT\n\n00:00.000 --> 00:10.000\nt.jpg#xywh=0,0,160,90\n") }
        view.setFullscreenHandler(object : FullscreenHandler {
            override fun onFullscreenRequested() {}
            override fun onFullscreenExitRequested() {}
            override fun isFullScreen() = false
            override fun onResume() {}
            override fun onPause() {}
            override fun onDestroy() {}
        })
        player.load(SourceItem(playlist.toURI().toString()).apply { thumbnailTrack = ThumbnailTrack(vtt.toURI().toString()) })
        android.enterFullscreen()
        // Before uiReady, the load and fullscreen events are held back and nothing reaches the
        // page.
        assertEquals(emptyList<String>(), scripts())

        android.uiReady()
        // uiReady delivers the held events in the order they occurred, followed by a request for
        // UI sizes.
        assertEquals(listOf("onFullscreenEnabled", "onSourceLoad", "onSourceLoaded", "onReady", "onFullscreenEnter",
            "requestUiSizes();"), events())
        android.play()
        android.seek(42.0)
        assertEquals(listOf("onPlay", "onPlaying", "onSeek", "onSeeked"), events())
        assertTrue(player.isPlaying)
        assertEquals(42.0, player.currentTime, 1e-9)

        val thumbnail = JsonParser.parseString(android.getThumbnail(2.0)).asJsonObject
        // The cue's relative t.jpg is resolved against the VTT's folder, and the region width
        // comes back as w.
        assertEquals(dir.root.resolve("t.jpg").toURI().toString(), thumbnail["url"].asString)
        assertEquals(160, thumbnail["w"].asInt)
        assertNotEquals("{}", android.getConfig())

        // A style that setup brings reaches the page; what did not change is not sent again.
        player.setup(PlayerConfiguration().apply { styleConfiguration = style.copy(playerUiCss = "https://cdn.test/new.css") })
        // Only the main CSS changed, so a single setUiCss call carries the new CSS with the
        // unchanged supplemental one, and the JS is not sent again.
        assertEquals(listOf("setUiCss('https://cdn.test/new.css', 'https://cdn.test/x.css?a=1&b=2');"),
            scripts().filter { it.startsWith("setUi") })
        // A style with the UI off removes the page from the view.
        player.setup(PlayerConfiguration().apply { styleConfiguration = style.copy(isUiEnabled = false) })
        looper.idle()
        assertTrue((0 until view.childCount).map(view::getChildAt).none { it is WebView })
        player.destroy()
        // After destroy, the page interface returns an empty configuration.
        assertEquals("{}", android.getConfig())
    }
}
