/*
 * Robolectric tests of BitmovinPlayerView driven by a real BitmovinPlayer. The poster image
 * follows load, play and the persistence flag, and the variant's resolution sets the content
 * frame's aspect. Fullscreen and picture-in-picture requests go through pluggable handlers whose
 * changes fire view events. Sources are master playlists written to a temporary folder, and the
 * paused main looper is idled in milliseconds to advance playback and deliver results.
 */
package com.bitmovin.player

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.data.PictureInPictureAvailabilityChangedEvent
import com.bitmovin.player.api.event.listener.*
import com.bitmovin.player.config.media.PosterSource
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.ui.FullscreenHandler
import com.bitmovin.player.ui.PictureInPictureHandler
import com.bitmovin.player.ui.event.listener.OnFullscreenDisabledListener
import com.bitmovin.player.ui.event.listener.OnFullscreenEnabledListener
import org.junit.Assert.*
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedAsyncTask
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class BitmovinPlayerViewTest {
    @get:Rule
    val dir = TemporaryFolder()
    private val app = RuntimeEnvironment.getApplication()
    private val player = BitmovinPlayer(app)
    private val view = BitmovinPlayerView(app, player)
    /**
     * Looked up on every read, so it always returns the view's current poster ImageView.
     */
    private val poster get() = view.findViewById<ImageView>(R.id.poster_image)!!

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** A master playlist with one 1280x720 variant of ten 10 s segments. */
    private fun source(posterAsset: String?, persistent: Boolean = false): SourceItem {
        // The variant playlist the master refers to, resolved relative to m.m3u8.
        dir.root.resolve("v.m3u8").writeText("#EXTM3U\n" + "#EXTINF:10,\ns.ts\n".repeat(10) + "#EXT-X-ENDLIST\n")
        val master = dir.root.resolve("m.m3u8").apply {
            // The 1280x720 RESOLUTION is what later gives the content frame its 16:9 height.
            writeText("#EXTM3U\n#EXT-X-STREAM-INF:BANDWIDTH=800000,RESOLUTION=1280x720\nv.m3u8\n")
        }
        return SourceItem(master.toURI().toString()).apply {
            // A null asset means no poster source at all, which the last step uses to check that
            // an earlier poster is hidden.
            posterSource = posterAsset?.let { PosterSource(it) }
            isPosterPersistent = persistent
        }
    }

    @Test
    fun posterFromAssetShowsOnLoadAndHidesOncePlayingUnlessPersistentAndVideoSizeSetsAspect() {
        // The poster decodes on the calling thread; its result still arrives through the main looper.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        val frame = view.findViewById<View>(R.id.bmp_content_frame)!!
        val exactly = MeasureSpec.makeMeasureSpec(1600, MeasureSpec.EXACTLY)
        player.load(source("images/android-logo-mask.png")) // an asset of the framework's resources
        idle()
        assertEquals(View.VISIBLE, poster.visibility)
        assertNotNull((poster.drawable as BitmapDrawable).bitmap)
        // Measured at exactly 1600 by 1600, the frame keeps its width and takes a height of 1600 ×
        // 720 / 1280 = 900.
        frame.measure(exactly, exactly)
        assertEquals(900, frame.measuredHeight)

        player.play()
        // One simulated second of playback hides a poster that is not persistent.
        idle(1000)
        assertEquals(View.INVISIBLE, poster.visibility)

        // With persistent = true, the poster stays visible after play as well.
        player.load(source("images/android-logo-shine.png", persistent = true))
        idle()
        assertEquals(View.VISIBLE, poster.visibility)
        player.play()
        idle(1000)
        assertEquals(View.VISIBLE, poster.visibility)

        // A source without a poster hides the earlier one.
        player.load(source(null))
        // The poster is hidden with no idle after load, whereas showing one waits for the decode
        // result.
        assertEquals(View.INVISIBLE, poster.visibility)
    }

    @Test
    fun fullscreenAndPictureInPictureGoThroughTheirHandlersWithEvents() {
        // Records the class name, plus the availability flag for picture-in-picture events, so
        // changes to true and to false differ.
        val events = mutableListOf<String>()
        fun log(e: BitmovinPlayerEvent) {
            events += e::class.simpleName!! + ((e as? PictureInPictureAvailabilityChangedEvent)?.isPictureInPictureAvailable ?: "")
        }
        listOf(OnFullscreenEnterListener(::log), OnFullscreenExitListener(::log), OnFullscreenEnabledListener(::log),
            OnFullscreenDisabledListener(::log), OnPictureInPictureAvailabilityChangedListener(::log)).forEach(view::addEventListener)
        val calls = mutableListOf<String>()
        val fullscreen = object : FullscreenHandler {
            override fun onFullscreenRequested() { calls += "enter" }
            override fun onFullscreenExitRequested() { calls += "exit" }
            // Fullscreen state is derived from the last request, so isFullscreen reads true only
            // after enter.
            override fun isFullScreen() = calls.lastOrNull() == "enter"
            override fun onResume() {}
            override fun onPause() {}
            override fun onDestroy() {}
        }
        // Without a handler, enter and exit do nothing and fire no events.
        view.enterFullscreen()
        view.exitFullscreen()
        assertEquals(emptyList<String>(), events)

        // Setting a handler fires FullscreenEnabledEvent. Clearing it with null fires
        // FullscreenDisabledEvent, after which enter again does nothing.
        view.setFullscreenHandler(fullscreen)
        view.enterFullscreen()
        assertTrue(view.isFullscreen)
        view.exitFullscreen()
        assertEquals(listOf("enter", "exit"), calls)
        view.setFullscreenHandler(null)
        view.enterFullscreen()
        // One Enter and one Exit, from the calls made through the handler. The handler-less calls
        // before and after add none.
        assertEquals(listOf("FullscreenEnabledEvent", "FullscreenEnterEvent", "FullscreenExitEvent", "FullscreenDisabledEvent"), events)

        events.clear()
        fun pip(available: Boolean) = object : PictureInPictureHandler {
            override fun enterPictureInPicture() {}
            override fun exitPictureInPicture() {}
            override fun isPictureInPicture() = false
            override fun isPictureInPictureAvailable() = available
        }
        view.setPictureInPictureHandler(pip(false))
        // The first handler, unavailable, fires nothing. Going to true fires true, the repeated
        // true fires nothing, and null counts as unavailable, firing false.
        view.setPictureInPictureHandler(pip(true))
        view.setPictureInPictureHandler(pip(true))
        view.setPictureInPictureHandler(null)
        assertEquals(listOf("PictureInPictureAvailabilityChangedEventtrue", "PictureInPictureAvailabilityChangedEventfalse"), events)
    }
}
