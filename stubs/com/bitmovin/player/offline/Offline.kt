// Stand-in for the player library's offline content types and settings (not served by any registry): written from their callers.
package com.bitmovin.player.offline

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.bitmovin.player.api.event.data.ErrorEvent
import com.bitmovin.player.config.media.HLSSource
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.offline.options.OfflineContentOptions
import com.bitmovin.player.offline.service.BitmovinDownloadService
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import java.io.File

/**
 * A source item and where its offline copy lives: the directory [id] inside [location].
 */
class OfflineContent(val sourceItem: SourceItem, val location: String, val id: String)

/**
 * Callbacks of an offline content manager. They arrive on a thread of [OfflineSettings.dispatcher].
 */
interface OfflineContentManagerListener {
    fun onOptionsAvailable(sourceItem: SourceItem, options: OfflineContentOptions) {}

    /** [progress] is the share of the files to download that are stored, in percent. */
    fun onProgress(sourceItem: SourceItem, progress: Float) {}

    fun onCompleted(sourceItem: SourceItem, options: OfflineContentOptions) {}

    fun onError(sourceItem: SourceItem, event: ErrorEvent) {}

    fun onSuspended(sourceItem: SourceItem) {}

    fun onResumed(sourceItem: SourceItem) {}

    companion object {
        const val ERROR_DOWNLOAD = 4000
        const val ERROR_DRM = 4001
    }
}

object OfflineSettings {
    /**
     * The download service class chosen with OfflineContentManager.setDownloadServiceClass, null until then.
     */
    var selectedDownloadServiceClass: Class<out BitmovinDownloadService>? = null
        private set

    /**
     * The same value as [selectedDownloadServiceClass] under a second name: setting it records it as selected,
     * and until one is selected it reads as the base service.
     */
    var downloadServiceClass: Class<out BitmovinDownloadService>
        get() = selectedDownloadServiceClass ?: BitmovinDownloadService::class.java
        set(value) {
            selectedDownloadServiceClass = value
        }

    /** Where downloads and licence work run. */
    var dispatcher: CoroutineDispatcher = Dispatchers.IO

    var offlineConfiguration: OfflineConfiguration? = null
}

/**
 * A source item that plays the stored copy: its HLS source is the stored playlist [playlist].
 */
class OfflineSourceItem(playlist: File) : SourceItem(HLSSource(Uri.fromFile(playlist).toString()))

/**
 * What is left of an offline DRM licence, in seconds.
 */
data class DrmLicenseInformation(val licenseDuration: Long)

/**
 * Experimental offline settings; none are defined yet, so it parcels as nothing.
 */
class OfflineTweaksConfiguration() : Parcelable {
    override fun writeToParcel(dest: Parcel, flags: Int) {}

    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<OfflineTweaksConfiguration> {
            override fun createFromParcel(parcel: Parcel) = OfflineTweaksConfiguration()

            override fun newArray(size: Int) = arrayOfNulls<OfflineTweaksConfiguration>(size)
        }
    }
}
