/*
 * Runs the video player view end to end under Robolectric with the Bitmovin player. The view is
 * built by the package's only manager, attached to an activity's content frame, and fed configs
 * through the manager's setConfig. Playlists are local files of ten 10-second segments, and time
 * moves only when the main looper is idled, so playback, quartiles and pauses follow that
 * simulated clock. Tests read the view events recorded by ReactTestContext and reach into the
 * player, its analytics collector and its web UI to check ad scheduling, reloads, host lifecycle,
 * fullscreen, the render surface and poster loading. Each test calls open() first, since the
 * lateinit fields are set there.
 */
package com.symetia.nrl.videoplayer

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Looper
import android.view.Surface
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN
import android.webkit.WebView
import android.widget.ImageView
import com.bitmovin.analytics.bitmovin.player.BitmovinPlayerCollector
import com.bitmovin.player.BitmovinPlayer
import com.bitmovin.player.BitmovinPlayerView
import com.bitmovin.player.LocalPlayer
import com.bitmovin.player.R
import com.bitmovin.player.api.event.data.SourceLoadEvent
import com.bitmovin.player.api.event.listener.OnSourceLoadListener
import com.bitmovin.player.service.ad.AdPlayer
import com.bitmovin.player.ui.internal.PlayerUIJavaScriptInterface
import com.bitmovin.player.vr.VrView
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.touch.JSResponderHandler
import com.sun.net.httpserver.HttpServer
import com.symetia.nrl.MainActivity
import com.symetia.nrl.ReactTestContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.mockito.Mockito.mock
import org.mockito.Mockito.`when`
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class VideoPlayerViewTest {
    @get:Rule
    val tmp = TemporaryFolder()
    private lateinit var activity: Activity
    private lateinit var react: ReactTestContext
    private lateinit var manager: VideoPlayerManager
    private lateinit var view: VideoPlayerView
    /**
     * These getters read the view's current child and player on every access; the !! fails once
     * the view has let go of its player.
     */
    private val playerView get() = view.getChildAt(0) as BitmovinPlayerView
    private val player get() = playerView.player!!

    private fun open(type: Class<out Activity> = Activity::class.java) {
        activity = Robolectric.buildActivity(type).setup().get()
        react = ReactTestContext(activity, activity)
        manager = VideoPlayerPackage().createViewManagers(react.context).single() as VideoPlayerManager
        view = manager.createView(5, react.themed, null, null, JSResponderHandler()) as VideoPlayerView
        // The view is attached to the window so that removing it later runs its detach handling.
        activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(view)
    }

    /** A 100-second media playlist (ten 10 s segments) as a file: URL. */
    private fun playlist() = tmp.newFile("${tmp.root.list()!!.size}.m3u8").apply {
        // Files are named 0.m3u8, 1.m3u8 and so on by counting what the folder already holds, so
        // each call in a test gives a new file and URL; the equal-config test relies on this to
        // force a second load.
        writeText("#EXTM3U\n#EXT-X-TARGETDURATION:10\n" + "#EXTINF:10.0,\ns.ts\n".repeat(10) + "#EXT-X-ENDLIST\n")
    }.toURI().toString()

    /**
     * Arguments alternate key and value, as JavaOnlyMap.of expects.
     */
    private fun configure(vararg keysAndValues: Any?) = manager.setConfig(view, JavaOnlyMap.of(*keysAndValues))
    /**
     * Moves the paused main looper's clock forward by this many seconds and runs every task that
     * falls due.
     */
    private fun idle(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    private fun events() = react.viewEventNames()

    @Test
    @Config(shadows = [ShadowAdvertisingIdClient::class])
    fun aKnownAdvertisingIdPlaysThePreRollWithItsParamsBeforeTheContent() {
        open()
        // The manager's id lookup runs on AsyncTask's serial executor: this runs once it is done.
        val lookedUp = CountDownLatch(1)
        AsyncTask.execute { lookedUp.countDown() }
        // If the lookup has not finished within 10 seconds, the test fails before any config is
        // sent.
        assertTrue(lookedUp.await(10, TimeUnit.SECONDS))
        configure("hls", playlist(), "showAdverts", true, "adUrl", "https://ads.test/v?sz=1", "videoId", "v1",
            "targetingParams", "team=a", "autoPlay", true, "poster", "images/android-logo-mask.png")
        // With autoPlay on and an advertising id known, the pre-roll is expected to be playing as
        // soon as the config is applied.
        assertTrue(player.isAd)
        // The poster stays hidden while the ad plays.
        assertEquals(View.INVISIBLE, playerView.findViewById<View>(R.id.poster_image)!!.visibility)
        // The content clock starts once the ad is over.
        idle(AdPlayer.AD_DURATION_MS / 1000)
        assertEquals(0.0, player.currentTime, 0.0)
        // 101 seconds covers the 100-second playlist plus one, so the finish event has fired.
        idle(101)
        assertEquals(listOf("OnSourceLoadedListener", "onAdStart", "onAdCompleted", "onVideoStart", "onFirstQuartileComplete",
            "onSecondQuartileComplete", "onThirdQuartileComplete", "onVideoFinished"), events())

        val item = player.config!!.advertisingConfiguration!!.schedule.single()
        assertEquals("pre", item.position)
        // The tag is split at its first "&": the base keeps the ad URL's own "?sz=1", and the rest
        // holds the parameters that were added.
        val (base, params) = item.sources.single().tag.split("&", limit = 2)
        assertEquals("https://ads.test/v?sz=1", base)
        // Compared as a set because the order of the parameters is not fixed; is_lat=0 and rdid
        // follow from the false flag and the id that ShadowAdvertisingIdClient returns.
        assertEquals(setOf("cust_params=team=a", "idtype=adid", "is_lat=0", "rdid=test-ad-id", "vid=v1"),
            params.split("&").toSet())
    }

    @Test
    fun autoPlayReportsStartQuartilesOnceInOrderAndFinishAgainOnReplay() {
        open()
        // Ads are wanted but no advertising id is known here: the source still loads, no ad is set or played.
        configure("hls", playlist(), "autoPlay", true, "showAdverts", true, "adUrl", "https://ads.test/v")
        assertEquals(listOf("OnSourceLoadedListener", "onVideoStart"), events())
        assertTrue(player.isPlaying)
        // An advertising configuration exists but schedules nothing.
        assertEquals(0, player.config!!.advertisingConfiguration!!.schedule.size)
        idle(101)
        val quartiles = listOf("onFirstQuartileComplete", "onSecondQuartileComplete", "onThirdQuartileComplete")
        // On the 100-second playlist the quartiles fall at 25, 50 and 75 seconds.
        assertEquals(listOf("OnSourceLoadedListener", "onVideoStart") + quartiles + "onVideoFinished", events())

        // Finishing resets the flags; a seek straight past 75 % sends all three, lowest first.
        react.viewEvents.clear()
        player.play()
        // 80 seconds is past 75 %, so all three quartiles are due within the single second idled
        // next.
        player.seek(80.0)
        idle(1)
        assertEquals(listOf("onVideoStart") + quartiles, events())

        // A new source that loads before the last one finished reports its own start and quartiles.
        react.viewEvents.clear()
        configure("hls", playlist(), "autoPlay", true)
        // 26 seconds passes 25 % of the new 100-second source but not 50 %, so only the first
        // quartile is expected.
        idle(26)
        assertEquals(listOf("OnSourceLoadedListener", "onVideoStart", "onFirstQuartileComplete"), events())

        // Each event enum value is exported under its JS name as its registration name.
        assertEquals(VideoPlayerEvent.values().associate { it.jsName to mapOf("registrationName" to it.jsName) },
            manager.exportedCustomDirectEventTypeConstants)
    }

    @Test
    fun pausesAndResumesWithTheHost() {
        open()
        // With autoPlay off, only the source-loaded event is sent until play is called.
        configure("hls", playlist(), "autoPlay", false)
        assertEquals(listOf("OnSourceLoadedListener"), events())
        player.play()
        idle(10)
        react.context.onHostPause()
        assertFalse(player.isPlaying)
        idle(10)
        // Ten more seconds pass while paused, but the position stays near the 10 seconds played,
        // within half a second.
        assertEquals(10.0, player.currentTime, 0.5)
        react.context.onHostResume(activity)
        player.play()
        // The resume event follows play after the host resumes, and comes after the start and
        // pause events.
        assertEquals(listOf("OnSourceLoadedListener", "onVideoStart", "onVideoPause", "onVideoResume"), events())
        react.context.onHostDestroy()
        // Destroying the host makes the view let go of its player.
        assertNull(playerView.player)
    }

    @Test
    fun missingOrUnreadablePlaylistReportsAnError() {
        open()
        // A config with no hls entry is expected to send an error event.
        configure("title", "no hls")
        assertEquals(listOf("onVideoError"), events())
        // A file: URL to a file that does not exist sends a second error event.
        configure("hls", tmp.root.toURI().resolve("missing.m3u8").toString())
        assertEquals(listOf("onVideoError", "onVideoError"), events())
    }

    @Test
    fun equalConfigReloadsNothingAndCollectorFollowsTheSourceAndWindow() {
        open()
        // The collector in use when each source starts loading, and the player it had then.
        val collectors = mutableListOf<BitmovinPlayerCollector>()
        val attached = mutableListOf<Any?>()
        // The private collector is read by its field name, so renaming that field breaks this
        // test.
        val field = VideoPlayerView::class.java.getDeclaredField("bitMovinAnalyticsCollector").apply { isAccessible = true }
        // The listener is added before any config is sent, so it sees every source load and
        // records the collector in use at that moment.
        player.addEventListener(object : OnSourceLoadListener {
            override fun onSourceLoad(event: SourceLoadEvent) {
                collectors += field.get(view) as BitmovinPlayerCollector
                attached += collectors.last().player
            }
        })
        val first = playlist()
        configure("hls", "$first?hdnea=exp=1", "title", "Round 1", "videoId", "v1", "autoPlay", false)
        // Only the hdnea query value and the title differ from the first config, and the two are
        // treated as equal: nothing reloads, and the collector keeps the first config's title and
        // id.
        configure("hls", "$first?hdnea=exp=2", "title", "Round 2", "autoPlay", false)
        assertEquals(1, collectors.size)
        assertEquals("Round 1", collectors[0].config.title)
        assertEquals("v1", collectors[0].config.videoId)
        // A new playlist file changes the source, so a second load and a second collector follow.
        configure("hls", playlist(), "autoPlay", false)
        assertEquals(2, collectors.size)
        assertEquals(listOf("OnSourceLoadedListener", "OnSourceLoadedListener"), events())
        // Both collectors were attached to the same player instance when their sources loaded.
        assertEquals(listOf(player, player), attached)
        // The collector of the replaced config lets go of the player.
        assertNull(collectors[0].player)
        // Equal configs hash alike.
        assertEquals(1, setOf("1", "2").map { VideoConfig(JavaOnlyMap.of("hls", "$first?hdnea=exp=$it", "title", it)) }.toSet().size)

        (view.parent as ViewGroup).removeView(view)
        // Taking the view off the window also detaches the current collector from the player.
        assertNull(collectors[1].player)
    }

    @Test
    fun fullscreenFromThePlayerViewHidesStatusBarLocksLandscapeAndReports() {
        // MainActivity is used because it starts in portrait, the orientation that leaving
        // fullscreen is expected to restore.
        open(MainActivity::class.java)
        playerView.enterFullscreen()
        // Idling for a second lets the window and orientation changes that were posted take
        // effect.
        idle(1)
        assertTrue(activity.window.attributes.flags and FLAG_FULLSCREEN != 0)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        assertTrue(playerView.isFullscreen)

        playerView.exitFullscreen()
        idle(1)
        assertTrue(activity.window.attributes.flags and FLAG_FULLSCREEN == 0)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertFalse(playerView.isFullscreen)
        // Exactly one event on entering fullscreen and one on leaving, in that order.
        assertEquals(listOf("onFullscreen" to true, "onFullscreen" to false),
            react.viewEvents.map { it.first to it.second!!.getBoolean("isFullscreen") })
        // A view that never had a config leaves the window without error.
        (view.parent as ViewGroup).removeView(view)
    }

    @Test
    fun defaultWebUiLoadsFromAssetsAndItsButtonsReachThePlayerAndFullscreen() {
        open(MainActivity::class.java)
        configure("hls", playlist(), "autoPlay", false)
        idle(0)
        // single() requires exactly one WebView among the player view's direct children.
        val web = shadowOf((0 until playerView.childCount).map(playerView::getChildAt).filterIsInstance<WebView>().single())
        val url = Uri.parse(web.lastLoadedUrl)
        // The query is removed so that only the page URL is compared; the stylesheet and script
        // URLs are checked as query parameters below.
        assertEquals("file:///android_asset/player-ui.html", url.buildUpon().clearQuery().toString())
        for ((key, asset) in listOf("uicss" to "player-ui.css", "uijs" to "player-ui.js")) {
            assertEquals("file:///android_asset/$asset", url.getQueryParameter(key))
            // Each asset must exist in the app's assets and contain the "ui-bottom" marker.
            assertTrue(activity.assets.open(asset).reader().readText().contains("ui-bottom"))
        }

        // The calls the UI's play, pause and fullscreen buttons make.
        val android = web.getJavascriptInterface("Android") as PlayerUIJavaScriptInterface
        android.play()
        android.pause()
        android.enterFullscreen()
        idle(1)
        // Calls made through the JS interface are expected to produce the same events as direct
        // player calls, with fullscreen reported last.
        assertEquals(listOf("OnSourceLoadedListener", "onVideoStart", "onVideoPause", "onFullscreen"), events())
        assertTrue(react.viewEvents.last().second!!.getBoolean("isFullscreen"))
    }

    @Test
    fun thePlayerViewHoldsARenderSurfaceForItsPlayerOnceTheSourceLoads() {
        open()
        configure("hls", playlist(), "autoPlay", false)
        // The VR view is expected to be the first child of the player's content frame.
        val vr = playerView.findViewById<ViewGroup>(R.id.bmp_content_frame)!!.getChildAt(0) as VrView
        val surface = Surface(SurfaceTexture(0))
        // A mocked holder returns this Surface, which simulates the moment the surface is created.
        vr.surfaceCreated(mock(SurfaceHolder::class.java).also { `when`(it.surface).thenReturn(surface) })
        // The player's private localPlayer field is read by name to see which surface it renders
        // to.
        val local = BitmovinPlayer::class.java.getDeclaredField("localPlayer").apply { isAccessible = true }.get(player)
        assertSame(surface, (local as LocalPlayer).surface)
    }

    @Test
    fun aPosterUrlIsReadAndShownDecoded() {
        // AsyncTasks run inline on the calling thread, so the poster download finishes before the
        // test checks the image.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        // A 3 by 2 bitmap is encoded as PNG and served as the poster.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Port 0 lets the system pick a free port; a response length of 0 sends the body chunked,
        // with no length set beforehand.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use(png::writeTo) }
            start()
        }
        try {
            open()
            configure("hls", playlist(), "poster", "http://127.0.0.1:${server.address.port}/p.png")
            idle(0)
            val bitmap = (playerView.findViewById<ImageView>(R.id.poster_image)!!.drawable as BitmapDrawable).bitmap
            // The decoded bitmap must keep the 3 by 2 size that was served.
            assertEquals(3 to 2, bitmap.width to bitmap.height)
        } finally {
            // The server is stopped in finally, so a failed assertion still frees the port.
            server.stop(0)
        }
    }
}
