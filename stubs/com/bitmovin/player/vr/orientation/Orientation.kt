// Stand-in for the player library's orientation providers (not served by any registry): written from their callers.
package com.bitmovin.player.vr.orientation

import android.view.MotionEvent
import kotlin.math.hypot

/** Supplies the viewing orientation for VR content (gyroscope or touch). */
interface OrientationProvider

/** Touch-driven orientation: once enabled, it claims drag gestures. */
class OrientationProvider2 : OrientationProvider {
    private var enabled = false
    private var dragging = false
    private var downX = 0f
    private var downY = 0f

    fun enable() {
        enabled = true
    }

    fun disable() {
        enabled = false
    }

    /** True while the event belongs to a drag (moved past [DRAG_SLOP] pixels) this provider handles. */
    fun handleTouchEvent(event: MotionEvent): Boolean {
        if (!enabled) return false
        return when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                dragging = false
                false
            }
            MotionEvent.ACTION_MOVE -> {
                dragging = dragging || hypot(event.x - downX, event.y - downY) > DRAG_SLOP
                dragging
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> dragging.also { dragging = false }
            else -> dragging
        }
    }

    private companion object {
        const val DRAG_SLOP = 16f
    }
}
