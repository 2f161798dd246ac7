/*
 * Shows player subtitle cues through an inner subtitle view that SubtitleViewHelper creates and
 * attaches. Every style and text-size setter passes straight through to that view. Cue enter and
 * exit events from the attached player add or remove entries in a map of converted cues, and each
 * change sends the whole set to the view. Loading or unloading a source, or any player error,
 * drops all cues.
 */
package com.bitmovin.player

import android.content.Context
import android.util.AttributeSet
import com.bitmovin.player.api.event.data.CueEnterEvent
import com.bitmovin.player.api.event.data.CueExitEvent
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.api.event.data.SourceLoadEvent
import com.bitmovin.player.api.event.data.SourceUnloadedEvent
import com.bitmovin.player.api.event.listener.OnCueEnterListener
import com.bitmovin.player.api.event.listener.OnCueExitListener
import com.bitmovin.player.api.event.listener.OnErrorListener
import com.bitmovin.player.api.event.listener.OnSourceLoadListener
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener
import com.bitmovin.player.config.track.Cue
import com.bitmovin.player.util.cue.CueConverter
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.text.Cue as ExoCue

class BitmovinSubtitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SubtitleRendererView(context, attrs) {
    private val subtitleView = SubtitleViewHelper.createSubtitleView(context, attrs)
    /**
     * Keyed by the player's cue so an exit event can find the converted cue made on enter. A
     * second enter with an equal cue replaces its entry instead of adding a duplicate.
     */
    private val exoCues = mutableMapOf<Cue, ExoCue>()
    private var player: BitmovinPlayer? = null

    init {
        SubtitleViewHelper.attachSubtitleView(this, subtitleView)
    }

    override fun setApplyEmbeddedFontSizes(applyEmbeddedFontSizes: Boolean) {
        subtitleView.setApplyEmbeddedFontSizes(applyEmbeddedFontSizes)
    }

    override fun setApplyEmbeddedStyles(applyEmbeddedStyles: Boolean) {
        subtitleView.setApplyEmbeddedStyles(applyEmbeddedStyles)
    }

    override fun setBottomPaddingFraction(bottomPaddingFraction: Float) {
        subtitleView.setBottomPaddingFraction(bottomPaddingFraction)
    }

    override fun setFixedTextSize(unit: Int, size: Float) {
        subtitleView.setFixedTextSize(unit, size)
    }

    override fun setFractionalTextSize(fractionOfHeight: Float) {
        subtitleView.setFractionalTextSize(fractionOfHeight)
    }

    /**
     * Listeners come off the old player before cues are cleared, so no late event from it refills
     * the map. Then the new player, which may be null, gets the listeners and becomes current.
     * Passing the same player again removes and re-adds the listeners, leaving one set.
     */
    override fun setPlayer(player: BitmovinPlayer?) {
        this.player?.let {
            it.removeEventListener(cueExitListener)
            it.removeEventListener(cueEnterListener)
            it.removeEventListener(sourceLoadListener)
            it.removeEventListener(sourceUnloadedListener)
            it.removeEventListener(errorListener)
        }

        clearCues()

        player?.let {
            it.addEventListener(cueExitListener)
            it.addEventListener(cueEnterListener)
            it.addEventListener(sourceLoadListener)
            it.addEventListener(sourceUnloadedListener)
            it.addEventListener(errorListener)
        }

        this.player = player
    }

    override fun setStyle(style: CaptionStyleCompat) {
        subtitleView.setStyle(style)
    }

    override fun setUserDefaultStyle() {
        subtitleView.setUserDefaultStyle()
    }

    override fun setUserDefaultTextSize() {
        subtitleView.setUserDefaultTextSize()
    }

    override fun setFractionalTextSize(fractionOfHeight: Float, ignorePadding: Boolean) {
        subtitleView.setFractionalTextSize(fractionOfHeight, ignorePadding)
    }

    private val cueEnterListener = OnCueEnterListener { addCue(it.cue) }

    private val cueExitListener = OnCueExitListener { removeCue(it.cue) }

    /**
     * Any error detaches this view by going through setPlayer(null), which removes these listeners
     * and clears the shown cues. Cues stay blank until setPlayer is called again.
     */
    private val errorListener = OnErrorListener { setPlayer(null) }

    private val sourceUnloadedListener = OnSourceUnloadedListener { clearCues() }

    /**
     * Loading a new source also clears, so cues from a previous source never stay on screen.
     */
    private val sourceLoadListener = OnSourceLoadListener { clearCues() }

    /**
     * Sends a new list copied from the map values, so the view gets every active cue at once. For
     * example, two overlapping cues that both entered are both shown, in the order they entered.
     * The copy keeps later map changes out of the list already handed over.
     */
    private fun updateCues() {
        subtitleView.setCues(exoCues.values.toMutableList())
    }

    private fun addCue(cue: Cue) {
        exoCues[cue] = CueConverter.createExoPlayerCueFromBitmovinCue(cue)
        updateCues()
    }

    /**
     * Removing a cue that is not in the map still resends the unchanged list.
     */
    private fun removeCue(cue: Cue) {
        exoCues.remove(cue)
        updateCues()
    }

    private fun clearCues() {
        exoCues.clear()
        subtitleView.setCues(null)
    }
}
