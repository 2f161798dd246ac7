// Stand-in for the player library's cast session checks (not served by any registry): written from their caller.
package com.bitmovin.player.util.cast

import com.google.android.gms.cast.framework.CastSession

object CastSessionChecks {
    /**
     * Messages can only go through a session that exists and is connected to a device.
     */
    @JvmStatic
    fun isSessionValid(session: CastSession?): Boolean = session != null && session.isConnected
}
