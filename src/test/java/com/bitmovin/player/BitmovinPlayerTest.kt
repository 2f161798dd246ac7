/*
 * Robolectric tests of BitmovinPlayer cover listeners and controls around load, errors that unload
 * or destroy, hand-off to a cast player, an HTTP response preprocessing callback and an
 * end-relative start offset. Sources are HLS playlists written to a temporary folder. Time
 * advances only by idling the paused main looper, so the playback position follows that simulated
 * clock. Listeners append to the shared events list, and kinds drains it into class names, so each
 * assertion sees only what happened since the previous one. Private fields, localPlayer and the
 * cast manager singleton, are reached by reflection.
 */
package com.bitmovin.player

import android.os.Looper
import com.bitmovin.player.api.event.data.*
import com.bitmovin.player.api.event.listener.*
import com.bitmovin.player.cast.BitmovinCastManager
import com.bitmovin.player.config.PlayerConfiguration
import com.bitmovin.player.config.RemoteControlConfiguration
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.media.SourceOptions
import com.bitmovin.player.config.media.TimelineReferencePoint
import com.bitmovin.player.config.network.HttpResponse
import com.bitmovin.player.config.network.PreprocessHttpResponseCallback
import com.bitmovin.player.config.track.ThumbnailTrack
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CompletableFuture

@RunWith(RobolectricTestRunner::class)
class BitmovinPlayerTest {
    @get:Rule
    val dir = TemporaryFolder()

    /**
     * Filled by the test listeners and emptied by kinds, so event order is checked batch by batch.
     */
    private val events = mutableListOf<BitmovinPlayerEvent>()

    /**
     * Each call makes a fresh player on the Robolectric application, with no configuration
     * argument.
     */
    private fun player() = BitmovinPlayer(RuntimeEnvironment.getApplication())

    /** A 100 s VOD playlist (10 segments of 10 s), with a thumbnail track covering its first 10 s. */
    private fun source(): SourceItem {
        // Ten #EXTINF:10 entries give the 100.0 s duration the tests assert after load.
        val playlist = dir.newFile("a.m3u8").apply {
            writeText("#EXTM3U\n#EXT-X-TARGETDURATION:10\n" + "#EXTINF:10,\ns.ts\n".repeat(10) + "#EXT-X-ENDLIST\n")
        }
        // The only cue spans 0 to 10 s, so getThumbnail(2.0) in the cast test falls inside it and
        // returns this cue's text.
        val vtt = dir.newFile("t.vtt").apply { writeText("WEBVTT\n\n00:00.000 --> 00:10.000\nt.jpg#xywh=0,0,160,90\n") }
        return SourceItem(playlist.toURI().toString()).apply { thumbnailTrack = ThumbnailTrack(vtt.toURI().toString()) }
    }

    /**
     * Advances the paused main looper by simulated seconds and runs every task that falls due.
     * With 0 it only drains tasks already queued.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Reads the private localPlayer field so tests can check the local engine apart from whatever
     * the player delegates to, such as the cast player.
     */
    private fun BitmovinPlayer.local() =
        BitmovinPlayer::class.java.getDeclaredField("localPlayer").apply { isAccessible = true }.get(this) as LocalPlayer

    /**
     * Maps the collected events to simple class names. The clear makes the next call return only
     * newer events.
     */
    private fun kinds() = events.map { it::class.simpleName }.also { events.clear() }

    @Test
    fun listenersFollowLoadAndControlsReachTheEngineUntilRemoved() {
        val player = player()
        val listeners = listOf(OnSourceLoadListener { events += it }, OnSourceLoadedListener { events += it },
            OnReadyListener { events += it }, OnPlayListener { events += it }, OnPausedListener { events += it },
            OnSeekListener { events += it }, OnMutedListener { events += it }, OnUnmutedListener { events += it })
        // Listeners are added before load so that load's own events are caught.
        listeners.forEach(player::addEventListener)
        val item = source()
        player.load(item)
        // No idle is needed before reading these events, so load fires them synchronously, and the
        // first carries the very SourceItem passed in.
        assertSame(item, (events[0] as SourceLoadEvent).source)
        assertEquals(listOf("SourceLoadEvent", "SourceLoadedEvent", "ReadyEvent"), kinds())
        // 10 segments × 10 s = 100.0.
        assertEquals(100.0, player.getDuration(), 0.0)

        player.play()
        // Five simulated seconds of playback, which the PausedEvent then reports as 5.0 within
        // 1e-9.
        idle(5)
        assertTrue(player.isPlaying())
        player.pause()
        assertEquals(5.0, (events.last() as PausedEvent).time, 1e-9)
        player.seek(42.0)
        assertEquals(42.0, (events.last() as SeekEvent).seekTarget, 0.0)
        player.mute()
        // No volume listener is registered, so the expected kinds stop at MutedEvent. The volume
        // of 30 is still kept while muted.
        player.setVolume(30)
        assertEquals(listOf("PlayEvent", "PausedEvent", "SeekEvent", "MutedEvent"), kinds())
        // Seeking while paused moves the position to exactly 42.0 without resuming playback.
        assertEquals(42.0, player.getCurrentTime(), 0.0)
        assertTrue(player.isPaused() && player.isMuted())
        assertEquals(30, player.getVolume())

        // After removal, unmute and play still reach the engine, but no listener is called.
        listeners.forEach(player::removeEventListener)
        player.unmute()
        player.play()
        assertTrue(player.isPlaying() && !player.isMuted())
        assertEquals(emptyList<String>(), kinds())
    }

    @Test
    fun anErrorUnloadsTheSourceAndLeavesThePlayerAlive() {
        val player = player()
        player.addEventListener(OnErrorListener { events += it })
        player.addEventListener(OnSourceUnloadedListener { events += it })
        // A playlist that does not exist in the temporary folder. The failure surfaces only after
        // idle, as an ErrorEvent followed by a SourceUnloadedEvent.
        player.load(SourceItem(dir.root.toURI().toString() + "missing.m3u8"))
        idle()
        assertEquals(listOf("ErrorEvent", "SourceUnloadedEvent"), kinds())
        // A non-null config shows the player survived, unlike in the 1016 to 1018 test, and a
        // later load still yields 100.0.
        assertNotNull(player.config)
        player.load(source())
        assertEquals(100.0, player.getDuration(), 0.0)
    }

    @Test
    fun errors1016To1018DestroyThePlayerOnceAndLaterCallsDoNothing() {
        val item = source()
        // Each code gets its own fresh player, because destruction is permanent.
        for (code in 1016..1018) {
            val player = player()
            player.addEventListener(OnDestroyListener { events += it })
            // A listener that throws ErrorException with the current code while load runs. After
            // idle, the player is destroyed.
            val failing = OnSourceLoadListener { throw ErrorException(ErrorEvent(code, "fatal")) }
            player.addEventListener(failing)
            player.load(item)
            idle()
            // Exactly one DestroyEvent per player.
            assertEquals("code $code", listOf("DestroyEvent"), kinds())
            assertNull(player.config)
            // A destroyed player answers with sentinels: negative infinity for times,
            // Int.MIN_VALUE for volume and null for thumbnails.
            assertEquals(Double.NEGATIVE_INFINITY, player.getCurrentTime(), 0.0)
            assertEquals(Double.NEGATIVE_INFINITY, player.getDuration(), 0.0)
            assertEquals(Int.MIN_VALUE, player.getVolume())
            assertNull(player.getThumbnail(1.0))

            // Later load, play and destroy calls must all do nothing. Even after 5 s the local
            // engine stays at duration 0 and not playing, and no second DestroyEvent appears.
            player.removeEventListener(failing)
            player.load(item)
            player.play()
            player.destroy()
            idle(5)
            assertEquals(0.0, player.local().getDuration(), 0.0)
            assertFalse(player.local().isPlaying())
            assertEquals(emptyList<String>(), kinds())
        }
    }

    @Test
    fun castPlayerFollowsSetupAndTakesControlsAndPlaybackWhileCasting() {
        // Clearing the private singleton here and again in finally keeps cast state from leaking
        // between tests.
        val manager = BitmovinCastManager::class.java.getDeclaredField("instance").apply { isAccessible = true }
        manager.set(null, null)
        try {
            val player = player()
            // No cast player exists before the cast manager is initialized and setup is called.
            assertNull(player.castPlayer)
            BitmovinCastManager.initialize()
            player.setup(PlayerConfiguration())
            assertNotNull(player.castPlayer)
            // Setup with remote control disabled drops the cast player. Setting up again with
            // defaults creates a new one, which is read below.
            player.setup(PlayerConfiguration().apply { remoteControlConfiguration = RemoteControlConfiguration(false) })
            assertNull(player.castPlayer)
            player.setup(PlayerConfiguration())
            val cast = player.castPlayer!!
            val local = player.local()

            player.load(source())
            player.play()
            idle(5)
            player.castVideo()
            // While the session starts, controls already go to the cast player, playback not yet.
            player.setVolume(20)
            // Reading 20 back while local stays at 100 shows volume already routed to the cast
            // player. The position of 5.0 still comes from local playback, and cast is still at 0.
            assertEquals(20, player.getVolume())
            assertEquals(100, local.getVolume())
            assertEquals(5.0, player.getCurrentTime(), 1e-9)
            assertEquals(0.0, cast.getCurrentTime(), 0.0)

            // Draining the looper completes the hand-off: the player reports playing through the
            // cast player while the local one stops.
            idle()
            assertTrue(player.isCasting())
            assertTrue(player.isPlaying() && !local.isPlaying())
            player.seek(30.0)
            player.pause()
            player.mute()
            // Seek, pause and mute reach only the cast player. Local stays at 5 s and unmuted.
            assertEquals(30.0, player.getCurrentTime(), 0.0)
            assertEquals(5.0, local.getCurrentTime(), 1e-9)
            assertTrue(cast.isPaused() && cast.isMuted() && !local.isMuted())
            // The cast player has no thumbnail, yet the player still serves one from the loaded
            // source's track, whose cue covers 0 to 10 s.
            assertNull(cast.getThumbnail(2.0))
            assertEquals("t.jpg#xywh=0,0,160,90", player.getThumbnail(2.0)?.text)

            // After castStop the position stays at the cast position of 30.0, and volume reads the
            // local 100 again instead of the cast 20.
            player.castStop()
            assertFalse(player.isCasting())
            assertEquals(30.0, player.getCurrentTime(), 0.0)
            assertEquals(100, player.getVolume())
        } finally {
            manager.set(null, null)
        }
    }

    @Test
    fun theConfiguredCallbackRewritesAPlaylistReadOverHttp() {
        // Ten 10 s segments again, but this playlist has no TARGETDURATION line.
        val playlist = "#EXTM3U\n" + "#EXTINF:10,\ns.ts\n".repeat(10) + "#EXT-X-ENDLIST\n"
        // Port 0 lets the system choose a free port, read back through server.address. A response
        // length of 0 makes HttpServer send the body chunked.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, 0); it.responseBody.use { b -> b.write(playlist.toByteArray()) } }
            start()
        }
        try {
            val url = "http://127.0.0.1:${server.address.port}/a.m3u8"
            var seen: HttpResponse? = null
            val config = PlayerConfiguration().apply {
                networkConfiguration!!.preprocessHttpResponseCallback = PreprocessHttpResponseCallback { _, response ->
                    seen = response
                    // Cuts everything from the last #EXTINF onward and closes the list again, so
                    // 10 segments become 9 and the duration 90.0.
                    val body = String(response.body).substringBeforeLast("#EXTINF") + "#EXT-X-ENDLIST\n"
                    // The rewritten response comes back as an already-completed future. The
                    // duration is asserted straight after load, with no idle.
                    CompletableFuture.completedFuture(response.copy(body = body.toByteArray()))
                }
            }
            val player = BitmovinPlayer(RuntimeEnvironment.getApplication(), config)
            player.load(SourceItem(url))
            assertEquals(90.0, player.getDuration(), 0.0)
            // The callback sees the unmodified response: the requested URL, status 200 and the
            // original playlist text.
            assertEquals(listOf(url, 200, playlist), seen!!.run { listOf(httpRequest.url, status, String(body)) })
        } finally {
            // stop(0) closes the server at once without waiting for open exchanges.
            server.stop(0)
        }
    }

    @Test
    fun aStartOffsetFromTheEndStartsThatFarBeforeTheEnd() {
        val player = player()
        // An offset of 10 s measured from END on the 100 s source starts at 90.0, readable
        // straight after load.
        player.load(source().apply { options = SourceOptions(10.0, TimelineReferencePoint.END) })
        assertEquals(90.0, player.getCurrentTime(), 0.0)
    }
}
