// Stand-in for the player library's util.helpers functions (not served by any registry): written from their callers;
// the HLS attribute reader is shared by the stand-ins that read playlists (engine and offline downloads).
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

private val HLS_ATTRIBUTE = Regex("([A-Z0-9-]+)=(\"[^\"]*\"|[^,]*)")

/** An HLS tag's attribute list: `NAME=value` or `NAME="quoted, value"`. */
internal fun hlsAttributes(line: String): Map<String, String> = HLS_ATTRIBUTE.findAll(line.substringAfter(':'))
    .associate { it.groupValues[1] to it.groupValues[2].removeSurrounding("\"") }
