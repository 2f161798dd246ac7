// Stand-in for the player library's CueConverter (not served by any registry): written from its callers.
package com.bitmovin.player.util.cue

import com.bitmovin.player.config.track.Cue
import com.google.android.exoplayer2.text.Cue as ExoCue

object CueConverter {
    /** An ExoPlayer text cue with the cue's text (empty when it has none) and default layout. */
    @JvmStatic
    fun createExoPlayerCueFromBitmovinCue(cue: Cue): ExoCue = ExoCue.Builder().setText(cue.text ?: "").build()
}
