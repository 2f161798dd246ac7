// Stand-in for the player library's ShutterViewController (not served by any registry): written from its callers.
package com.bitmovin.player.ui

import android.view.View
import com.bitmovin.player.BitmovinPlayer
import com.bitmovin.player.api.event.listener.OnPlayingListener
import com.bitmovin.player.api.event.listener.OnSourceLoadListener
import com.bitmovin.player.api.event.listener.OnSourceUnloadedListener
import com.bitmovin.player.util.threading.HandlerUtil

/**
 * Keeps the shutter view over the video area until the player plays, and brings it back when a
 * source is loaded or unloaded.
 */
class ShutterViewController(player: BitmovinPlayer?, private val shutter: View) {
    private var player: BitmovinPlayer? = null
    private val playingListener = OnPlayingListener { show(false) }
    private val sourceLoadListener = OnSourceLoadListener { show(true) }
    private val sourceUnloadedListener = OnSourceUnloadedListener { show(true) }

    init {
        setPlayer(player)
    }

    fun setPlayer(player: BitmovinPlayer?) {
        this.player?.let {
            it.removeEventListener(playingListener)
            it.removeEventListener(sourceLoadListener)
            it.removeEventListener(sourceUnloadedListener)
        }
        this.player = player
        player?.let {
            it.addEventListener(playingListener)
            it.addEventListener(sourceLoadListener)
            it.addEventListener(sourceUnloadedListener)
        }
        show(player == null || !player.isPlaying())
    }

    private fun show(visible: Boolean) = HandlerUtil.runOnHandler(shutter.handler, Runnable {
        shutter.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    })
}
