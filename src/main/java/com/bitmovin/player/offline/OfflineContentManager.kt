package com.bitmovin.player.offline

import android.content.Context
import com.bitmovin.player.DrmLicenseKeyExpiredException
import com.bitmovin.player.NoConnectionException
import com.bitmovin.player.PlayerException
import com.bitmovin.player.UnsupportedDrmException
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.offline.options.OfflineContentOptions
import com.bitmovin.player.offline.service.BitmovinDownloadService
import com.bitmovin.player.offline.service.OfflineDownloadController
import com.bitmovin.player.offline.service.OfflineLicenseManager
import com.bitmovin.player.offline.service.OfflineStorage
import com.bitmovin.player.util.DownloadServiceIntentFactory
import com.google.android.exoplayer2.util.Util
import java.io.IOException

/**
 * The OfflineContentManager contains methods to download, load or remove an offline source item.
 */
class OfflineContentManager private constructor(
    sourceItem: SourceItem, location: String, id: String, listener: OfflineContentManagerListener, context: Context,
    downloadService: Class<out BitmovinDownloadService>, flags: Int = 0,
) {

    /**
     * The license manager and download controller are built from this same content and storage.
     * The controller is handed the license manager's remaining-duration lookup and also shares the
     * dispatcher from OfflineSettings.
     */
    private val offlineContent: OfflineContent = OfflineContent(sourceItem, location, id)
    private val storage: OfflineStorage = OfflineStorage(context)
    private val licenseManager: OfflineLicenseManager =
        OfflineLicenseManager(offlineContent, listener, context, storage, OfflineSettings.dispatcher)
    /**
     * This is built after licenseManager because the method reference
     * licenseManager::getRemainingOfflineLicenseDuration requires that the property is already
     * set.
     */
    private val downloadController: OfflineDownloadController =
        OfflineDownloadController(
            offlineContent, listener, context, downloadService,
            storage, licenseManager::getRemainingOfflineLicenseDuration, OfflineSettings.dispatcher,
            flags
        )

    /**
     * Deletes all data of this offline source item.
     */
    fun deleteAll() {
        downloadController.deleteAll()
    }

    /**
     * Downloads the DRM license of this offline source item.
     *
     * @throws NoConnectionException If no connection is present, then downloads are not possible.
     */
    @Throws(NoConnectionException::class)
    fun downloadLicense() = licenseManager.downloadLicense(false)

    /**
     * Returns the offline source item which can be used for playback.
     *
     * @throws IOException If the offline source item cannot be read from the disk.
     * @throws DrmLicenseKeyExpiredException If the license is not available any more
     */
    @Throws(IOException::class, DrmLicenseKeyExpiredException::class)
    fun getOfflineSourceItem(): OfflineSourceItem = downloadController.getOfflineSourceItem()

    /**
     * Requests the options which are available for this offline source item.
     */
    fun getOptions() = downloadController.getOptions()

    /**
     * Returns information about the remaining duration of the offline DRM license.
     *
     * @throws UnsupportedDrmException if this DRM is not supported
     * @throws PlayerException for other errors
     */
    @Throws(IOException::class, UnsupportedDrmException::class, PlayerException::class)
    fun getRemainingOfflineLicenseDuration(): DrmLicenseInformation? =
        licenseManager.getRemainingOfflineLicenseDuration()

    /**
     * Returns the storage used by this offline source item.
     */
    fun getUsedStorage(): Long = downloadController.getUsedStorage()

    /**
     * Instructs the downloader to process the media content with the given options.
     *
     * @param offlineContentOptions The options how to process the media content.
     * @throws NoConnectionException If no connection is present, then downloads are not possible.
     */
    @Throws(NoConnectionException::class)
    fun process(offlineContentOptions: OfflineContentOptions) = downloadController.process(offlineContentOptions)

    /**
     * Releases all resources which are connected to this offline source item.
     */
    fun release() {
        // The license manager is released first, then the download controller.
        licenseManager.release()
        downloadController.release()
    }

    /**
     * Releases the DRM license of the offline source item.
     */
    fun releaseLicense() = licenseManager.releaseLicense()

    /**
     * Forces a renewal of the offline DRM license.
     *
     * @throws NoConnectionException if no connection is available
     */
    @Throws(NoConnectionException::class)
    fun renewOfflineLicense() = licenseManager.downloadLicense(true)

    /**
     * Resumes all downloads previously suspended by a [OfflineContentManager.suspend]
     */
    fun resume() = downloadController.resume()

    /**
     * Suspends all downloads.
     */
    fun suspend() = downloadController.suspend()

    companion object {
        /**
         * Returns, based on the given SourceItem, an OfflineContentManager instance.
         * @param sourceItem A SourceItem which should be downloaded or played.
         * @param location The location of the offline data.
         * @param id The ID of the offline source item.
         * @param listener A listener for the offline content events.
         * @param context An Android Context.
         */
        @JvmStatic
        fun getOfflineContentManager(
            sourceItem: SourceItem,
            location: String,
            id: String,
            listener: OfflineContentManagerListener,
            context: Context
        ): OfflineContentManager {
            // Uses whichever service class OfflineSettings holds at the time of the call, so
            // setDownloadServiceClass must run before this if a subclass is wanted.
            return OfflineContentManager(
                sourceItem, location, id, listener, context, OfflineSettings.downloadServiceClass
            )
        }

        /**
         * Returns, based on the given SourceItem, an OfflineContentManager instance.
         * @param sourceItem A SourceItem which should be downloaded or played.
         * @param location The location of the offline data.
         * @param id The ID of the offline source item.
         * @param listener A listener for the offline content events.
         * @param context An Android Context.
         * @param flags Additional flags.
         * @deprecated flags parameter is not supported any more.
         */
        @Deprecated("flags parameter is not supported any more.", ReplaceWith(
            "getOfflineContentManager(sourceItem, location, id, listener, context)")
        )
        @JvmStatic
        fun getOfflineContentManager(
            sourceItem: SourceItem,
            location: String,
            id: String,
            listener: OfflineContentManagerListener,
            context: Context,
            flags: Int
        ): OfflineContentManager {
            // The flags are still passed on to OfflineDownloadController, even though the method
            // is deprecated.
            return OfflineContentManager(
                sourceItem, location, id, listener, context, OfflineSettings.downloadServiceClass, flags
            )
        }


        /**
         * The [BitmovinDownloadService] subclass which should be used.
         * Once set, a different class cannot be set any more.
         *
         * @param downloadServiceClass The download service class which will be used for all downloads.
         */
        @JvmStatic
        fun setDownloadServiceClass(downloadServiceClass: Class<out BitmovinDownloadService>) {
            // Once a class has been selected, any later call with a different class throws.
            // Calling again with the same class is allowed and just assigns it once more.
            OfflineSettings.selectedDownloadServiceClass?.let {
                if (it != downloadServiceClass) {
                    throw IllegalArgumentException("Using different download services is not allowed. Already set " +
                            "to ${it.simpleName}")
                }
            }

            // This assigns downloadServiceClass, which OfflineSettings records as the
            // selectedDownloadServiceClass that the check above reads.
            OfflineSettings.downloadServiceClass = downloadServiceClass
        }

        /**
         * The [OfflineConfiguration] which should be used.
         *
         * @param offlineConfiguration The config which will be applied.
         */
        @JvmStatic
        @Deprecated("Additional parameter context required.",
            replaceWith = ReplaceWith(expression = "setOfflineConfiguration(context, offlineConfiguration)")
        )
        // This only stores the configuration. A download service that is already running is not
        // told to reload it.
        fun setOfflineConfiguration(offlineConfiguration: OfflineConfiguration) {
            OfflineSettings.offlineConfiguration = offlineConfiguration
        }

        /**
         * The [OfflineConfiguration] which should be used.
         * Besides setting the offlineConfiguration, this method also tells the download service to reload it.
         *
         * @param context An Android Context.
         * @param offlineConfiguration The config which will be applied.
         */
        @JvmStatic
        fun setOfflineConfiguration(context: Context, offlineConfiguration: OfflineConfiguration) {
            // The configuration is stored before the reload intent is sent, so the service reads
            // the new value when it handles the intent.
            OfflineSettings.offlineConfiguration = offlineConfiguration

            // Let the download service reload the new configuration
            val intent = DownloadServiceIntentFactory.instance.createIntent(context, OfflineSettings.downloadServiceClass)
            // This action string must match the one the download service checks for when it
            // handles reload requests.
            intent.action = "com.bitmovin.player.downloadService.action.RELOAD_CONFIGURATION"
            // The service is started through ExoPlayer's Util.startForegroundService, which on
            // newer Android versions starts it as a foreground service; that service must then
            // promote itself to the foreground.
            Util.startForegroundService(context, intent)
        }

        /**
         * The current [OfflineConfiguration].
         *
         * @return the current [OfflineConfiguration]
         */
        @JvmStatic
        fun getOfflineConfiguration(): OfflineConfiguration? {
            // Returns null if no configuration has been stored.
            return OfflineSettings.offlineConfiguration
        }
    }
}
