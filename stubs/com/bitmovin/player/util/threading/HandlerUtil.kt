// Stand-in for the player library's HandlerUtil (not served by any registry): written from its callers.
package com.bitmovin.player.util.threading

import android.os.Handler
import android.os.Looper

object HandlerUtil {
    /**
     * Runs [runnable] now when already on [handler]'s thread, otherwise posts it there. A null
     * handler (a view not yet attached) means the main looper.
     */
    @JvmStatic
    fun runOnHandler(handler: Handler?, runnable: Runnable) {
        val target = handler ?: Handler(Looper.getMainLooper())
        if (Looper.myLooper() == target.looper) runnable.run() else target.post(runnable)
    }
}
