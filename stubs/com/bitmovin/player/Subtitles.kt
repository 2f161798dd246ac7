// Stand-in for the player library's SubtitleRendererView and SubtitleViewHelper (not served by any
// registry): written from their callers.
package com.bitmovin.player

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.exoplayer2.ui.CaptionStyleCompat
import com.google.android.exoplayer2.ui.SubtitleView

/** A view that shows a player's subtitle cues, with ExoPlayer's subtitle styling options. */
abstract class SubtitleRendererView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    abstract fun setPlayer(player: BitmovinPlayer?)
    abstract fun setApplyEmbeddedFontSizes(applyEmbeddedFontSizes: Boolean)
    abstract fun setApplyEmbeddedStyles(applyEmbeddedStyles: Boolean)
    abstract fun setBottomPaddingFraction(bottomPaddingFraction: Float)
    abstract fun setFixedTextSize(unit: Int, size: Float)
    abstract fun setFractionalTextSize(fractionOfHeight: Float)
    abstract fun setFractionalTextSize(fractionOfHeight: Float, ignorePadding: Boolean)
    abstract fun setStyle(style: CaptionStyleCompat)
    abstract fun setUserDefaultStyle()
    abstract fun setUserDefaultTextSize()
}

object SubtitleViewHelper {
    @JvmStatic
    fun createSubtitleView(context: Context, attrs: AttributeSet?): SubtitleView = SubtitleView(context, attrs)

    /** Adds [subtitleView] to [rendererView], filling it. */
    @JvmStatic
    fun attachSubtitleView(rendererView: SubtitleRendererView, subtitleView: SubtitleView) {
        rendererView.addView(subtitleView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }
}
