// Stand-in for the player library's offline DRM licence manager (not served by any registry): written from its callers.
package com.bitmovin.player.offline.service

import android.content.Context
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.offline.DrmLicenseInformation
import com.bitmovin.player.offline.OfflineContent
import com.bitmovin.player.offline.OfflineContentManagerListener
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

/**
 * Offline DRM licences are fetched and kept by the device's DRM service for a source's DRM configuration.
 * A SourceItem here carries no DRM configuration, so there is never a licence: the licence calls report that to
 * the listener, and the remaining duration is null (no licence limits playback).
 */
class OfflineLicenseManager(
    private val content: OfflineContent,
    private val listener: OfflineContentManagerListener,
    @Suppress("UNUSED_PARAMETER") context: Context,
    @Suppress("UNUSED_PARAMETER") storage: OfflineStorage,
    dispatcher: CoroutineDispatcher,
) {
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)

    fun downloadLicense(renew: Boolean) = reportNoDrm(if (renew) "renewed" else "downloaded")

    fun getRemainingOfflineLicenseDuration(): DrmLicenseInformation? = null

    fun releaseLicense() = reportNoDrm("released")

    /** Later reports are dropped. */
    fun release() = scope.cancel()

    private fun reportNoDrm(what: String) {
        scope.launch {
            listener.onError(content.sourceItem, ErrorEvent(OfflineContentManagerListener.ERROR_DRM,
                "No DRM licence can be $what for ${content.id}: the source item has no DRM configuration"))
        }
    }
}
