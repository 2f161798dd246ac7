// Stand-in for the player library's cast session start listener (not served by any registry): written from its caller.
package com.bitmovin.player.cast.listener

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

/**
 * A session listener that only needs to hear about started sessions; the other callbacks do nothing.
 */
abstract class SessionStartListener : SessionManagerListener<CastSession> {
    abstract override fun onSessionStarted(session: CastSession, sessionId: String)

    override fun onSessionStarting(session: CastSession) {}
    override fun onSessionStartFailed(session: CastSession, error: Int) {}
    override fun onSessionEnding(session: CastSession) {}
    override fun onSessionEnded(session: CastSession, error: Int) {}
    override fun onSessionResuming(session: CastSession, sessionId: String) {}
    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {}
    override fun onSessionResumeFailed(session: CastSession, error: Int) {}
    override fun onSessionSuspended(session: CastSession, reason: Int) {}
}
