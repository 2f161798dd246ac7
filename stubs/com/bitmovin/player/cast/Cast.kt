// Stand-in for the player library's cast receiver version and cast dialog helper (not served by any registry): written from their callers.
package com.bitmovin.player.cast

import android.app.Activity
import android.content.Context
import androidx.mediarouter.app.MediaRouteChooserDialog
import androidx.mediarouter.media.MediaRouteSelector

/**
 * The Google Cast receiver app a sender talks to; each has its default application id and namespace.
 */
enum class GoogleCastReceiverVersion { V2, V3 }

/**
 * Shows the media route chooser for the cast framework's selector, so the user can pick a cast device.
 */
class CastDialogHelper(private val context: Context) {
    private var selector: MediaRouteSelector? = null

    fun setSelector(selector: MediaRouteSelector?) {
        this.selector = selector
    }

    /**
     * A dialog needs a window, so it is shown only from a running activity and once a selector is set.
     */
    fun show(): Boolean {
        val selector = selector ?: return false
        if (context !is Activity || context.isFinishing) return false
        MediaRouteChooserDialog(context).apply { routeSelector = selector }.show()
        return true
    }
}
