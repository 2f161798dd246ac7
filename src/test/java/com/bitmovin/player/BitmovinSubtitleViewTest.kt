/*
 * A Robolectric test of BitmovinSubtitleView bound to the player of a BitmovinPlayerView. WebVTT
 * cues appear and disappear on the simulated clock, and they are cleared on deselect, on a new
 * source and after an error. The cues on screen are read by reflection from the private cues list
 * of the view's first child, an ExoPlayer SubtitleView.
 */
package com.bitmovin.player

import android.os.Looper
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.track.SubtitleTrack
import com.google.android.exoplayer2.ui.SubtitleView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import com.google.android.exoplayer2.text.Cue as ExoCue

@RunWith(RobolectricTestRunner::class)
class BitmovinSubtitleViewTest {
    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun engineCuesShowAtTheirTimeGoAtTheirEndAndClearOnDeselectSourceLoadAndAfterAnError() {
        val app = RuntimeEnvironment.getApplication()
        val player = BitmovinPlayerView(app).player!!
        val view = BitmovinSubtitleView(app)
        view.setPlayer(player)
        val field = SubtitleView::class.java.getDeclaredField("cues").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        fun shown() = (field.get(view.getChildAt(0)) as List<ExoCue>).map { it.text.toString() }
        fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        val playlist = dir.newFile("a.m3u8").apply { writeText("#EXTM3U\n#EXTINF:10,\ns.ts\n#EXT-X-ENDLIST\n") }
        // Cue a runs from 1 to 3 s and b from 2 to 4 s, so both show between 2 and 3 s.
        val vtt = dir.newFile("s.vtt").apply { writeText("WEBVTT\n\n00:01.000 --> 00:03.000\na\n\n00:02.000 --> 00:04.000\nb\n") }
        fun play() {
            player.load(SourceItem(playlist.toURI().toString()))
            val track = SubtitleTrack(vtt.toURI().toString())
            player.addSubtitle(track)
            player.setSubtitle(track.id)
            player.play()
        }

        play()
        // 999 ms is still before a starts. One more millisecond reaches exactly 1.000 s.
        idle(999)
        assertEquals(emptyList<String>(), shown())
        idle(1)
        assertEquals(listOf("a"), shown())
        idle(1000)
        assertEquals(listOf("a", "b"), shown())
        idle(1000)
        // At 3 s, a ends while b, due until 4 s, remains.
        assertEquals(listOf("b"), shown())
        player.setSubtitle(null)
        assertEquals(emptyList<String>(), shown())

        // Reselecting the same track shows the cue that is current at that moment right away.
        player.setSubtitle(player.availableSubtitles.single().id)
        assertEquals(listOf("b"), shown())
        // A new source starts without cues; an error detaches the view, so later cues are not shown.
        player.load(SourceItem(dir.root.resolve("missing.m3u8").toURI().toString()))
        assertEquals(emptyList<String>(), shown())
        // play loads the valid playlist again and plays, yet at 2 s, with a and b due, nothing
        // appears.
        play()
        idle(2000)
        assertEquals(emptyList<String>(), shown())
    }
}
