// Stand-in for the player library's Koin qualifiers (not served by any registry): written from their callers.
package com.bitmovin.player.injection.qualifier

import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

object QualifierHolder {
    /** The cast player's instance of a service that both players have. */
    @JvmField
    val CAST: Qualifier = named("Cast")
}
