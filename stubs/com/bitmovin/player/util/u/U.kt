// Stand-in for two small player-library helpers with obfuscated names, util.u.e and util.u.f
// (not served by any registry): written from their callers.
@file:Suppress("ClassName")

package com.bitmovin.player.util.u

import android.net.Uri
import com.bitmovin.player.config.Thumbnail

object e {
    /** A copy of [thumbnail] pointing at [uri]. */
    @JvmStatic
    fun a(thumbnail: Thumbnail, uri: Uri): Thumbnail = thumbnail.copy(uri = uri)
}

object f {
    /** Null-safe equality. */
    @JvmStatic
    fun a(a: String?, b: String): Boolean = a == b
}
