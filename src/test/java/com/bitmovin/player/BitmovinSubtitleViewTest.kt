package com.bitmovin.player

import com.bitmovin.player.api.event.data.BitmovinPlayerEvent
import com.bitmovin.player.api.event.data.CueEnterEvent
import com.bitmovin.player.api.event.data.CueExitEvent
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.track.Cue
import com.bitmovin.player.service.event.EventDispatcher
import com.google.android.exoplayer2.ui.SubtitleView
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.google.android.exoplayer2.text.Cue as ExoCue

@RunWith(RobolectricTestRunner::class)
class BitmovinSubtitleViewTest {
    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun cuesShowOnEnterGoOnExitAndClearOnSourceLoadAndAfterAnError() {
        val player = BitmovinPlayer(RuntimeEnvironment.getApplication())
        val view = BitmovinSubtitleView(RuntimeEnvironment.getApplication())
        view.setPlayer(player)
        // The engine stand-in reads no subtitle track, so cue events are emitted as the engine would.
        val engine = BitmovinPlayer::class.java.getDeclaredField("eventEmitter").apply { isAccessible = true }.get(player) as EventDispatcher
        fun emit(e: BitmovinPlayerEvent) = engine.emit(e)
        val field = SubtitleView::class.java.getDeclaredField("cues").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        fun shown() = (field.get(view.getChildAt(0)) as List<ExoCue>).map { it.text.toString() }
        val a = Cue(0.0, 2.0, "a")
        val b = Cue(1.0, 3.0, "b")

        emit(CueEnterEvent(a))
        emit(CueEnterEvent(b))
        assertEquals(listOf("a", "b"), shown())
        emit(CueExitEvent(a))
        assertEquals(listOf("b"), shown())

        val playlist = dir.newFile("a.m3u8").apply { writeText("#EXTM3U\n#EXTINF:10,\ns.ts\n#EXT-X-ENDLIST\n") }
        player.load(SourceItem(playlist.toURI().toString()))
        assertEquals(emptyList<String>(), shown())

        emit(CueEnterEvent(a))
        emit(ErrorEvent(3000, "decoder failed"))
        assertEquals(emptyList<String>(), shown())
        // The error detached the view: later cues are not shown.
        emit(CueEnterEvent(b))
        assertEquals(emptyList<String>(), shown())
    }
}
