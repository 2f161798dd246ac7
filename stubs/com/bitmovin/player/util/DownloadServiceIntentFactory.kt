// Stand-in for the player library's download service intent factory (not served by any registry): written from its caller.
package com.bitmovin.player.util

import android.content.Context
import android.content.Intent
import com.bitmovin.player.offline.service.BitmovinDownloadService

class DownloadServiceIntentFactory {
    /**
     * An explicit intent for the given download service class; the caller sets the action.
     */
    fun createIntent(context: Context, serviceClass: Class<out BitmovinDownloadService>): Intent =
        Intent(context, serviceClass)

    companion object {
        val instance = DownloadServiceIntentFactory()
    }
}
