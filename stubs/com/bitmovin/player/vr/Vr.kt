// Plain stand-in for the player library's VR renderer (VrView, VrRenderer, VrSurfaceListener; not
// served by any registry): written from their callers. It draws no 360° content.
package com.bitmovin.player.vr

import android.content.Context
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.bitmovin.player.BitmovinPlayer

/** Controls a VR renderer; the player is handed one through `setVrRenderer`. */
interface VrRenderer

/** Told when the view has a surface the player can render into. */
interface VrSurfaceListener {
    fun onSurfaceAvailable(surface: Surface)
}

/**
 * The view the player renders into. It hands its surface to the surface listener once it has one
 * (at once if it already has one). Being a stand-in without a VR renderer, it supplies no
 * [VrRenderer] controller.
 */
class VrView(context: Context, private var player: BitmovinPlayer?) : SurfaceView(context), SurfaceHolder.Callback {
    private var surfaceListener: VrSurfaceListener? = null

    val vrController: VrRenderer? = null

    init {
        holder.addCallback(this)
    }

    fun setBitmovinSurfaceListener(listener: VrSurfaceListener?) {
        surfaceListener = listener
        holder.surface?.takeIf { it.isValid }?.let { listener?.onSurfaceAvailable(it) }
    }

    fun setPlayerApi(player: BitmovinPlayer?) {
        this.player = player
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceListener?.onSurfaceAvailable(holder.surface)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {}

    // Nothing renders on a thread of its own here, so the lifecycle calls have nothing to pause
    // or restart; release() unbinds the view.
    fun start() {}

    fun resume() {}

    fun pause() {}

    fun stop() {}

    fun release() {
        holder.removeCallback(this)
        surfaceListener = null
        player = null
    }
}
