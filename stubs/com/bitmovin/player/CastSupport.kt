// Stand-in for the player library's cast-only player, cast scope and its parameters (not served by any registry): written from their callers.
package com.bitmovin.player

import android.content.Context
import com.bitmovin.player.config.PlayerConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

/**
 * A player meant only for casting: BitmovinPlayer gives exactly this class the cast-only module,
 * which has no ad player.
 */
open class CastBitmovinPlayer(context: Context) : BitmovinPlayer(context, PlayerConfiguration(), true)

/** What a [CastScope] is made for: the player that casts. */
class ScopeParametersProvider(player: BitmovinPlayer)

/**
 * The coroutine scope of one cast session's work, on the main thread. BitmovinPlayer cancels it
 * when it releases the cast player.
 */
class CastScope(parameters: ScopeParametersProvider) : CoroutineScope {
    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    fun cancel() {
        job.cancel()
    }
}
