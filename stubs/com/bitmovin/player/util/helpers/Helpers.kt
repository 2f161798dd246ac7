// Stand-in for the player library's util.helpers functions (not served by any registry): written from their callers.
package com.bitmovin.player.util.helpers

import android.os.Handler
import android.os.Looper
import java.net.URLEncoder

/** URL-encodes [value] as UTF-8 (form encoding: a space becomes '+'). */
fun encode(value: String): String = URLEncoder.encode(value, "UTF-8")

/** Posts [runnable] to [handler], or to the main looper when the view has no handler yet. */
fun post(handler: Handler?, runnable: Runnable) {
    (handler ?: Handler(Looper.getMainLooper())).post(runnable)
}
