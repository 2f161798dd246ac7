// Stand-in for the player library's coroutine scope provider (not served by any registry): written from its caller.
package com.bitmovin.player.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Scopes the player's background work runs in; [jsScope] reads response bodies off the caller's
 * thread.
 */
class ScopeProvider(val jsScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO))
