/*
 * Base for DRM settings: a license URL, the DRM system UUID, optional HTTP headers and a flag for
 * keeping sessions alive. The protected parcel constructor reads the fields in the exact order
 * writeToParcel writes them: URL, UUID, header count with key/value pairs, then the keep-alive
 * flag. The nested Builder gathers the URL, UUID and headers, and it can only produce a Widevine
 * configuration.
 */
package com.bitmovin.player.config.drm

import android.os.Parcel
import android.os.ParcelUuid
import android.os.Parcelable
import com.google.android.exoplayer2.drm.UnsupportedDrmException
import java.util.UUID

/**
 * [DRMConfiguration] object for DRM protected videos.
 */
abstract class DRMConfiguration : Parcelable {

    val licenseUrl: String?
    var isLicenseRenewable = true

    var httpHeaders: MutableMap<String, String>? = null

    /**
     * Keeps the DRM sessions alive across different sources.
     */
    @get:JvmName("shouldKeepDrmSessionsAlive")
    @set:JvmName("setKeepDrmSessionsAlive")
    var shouldKeepDrmSessionsAlive = false

    val uuid: UUID

    constructor(licenseUrl: String?, uuid: UUID) {
        this.licenseUrl = licenseUrl
        this.uuid = uuid
    }

    protected constructor(source: Parcel) {
        licenseUrl = source.readString()
        // A parcel with no UUID is treated as unreadable and throws IllegalStateException.
        uuid = source.readParcelable<ParcelUuid>(ParcelUuid::class.java.classLoader)?.uuid ?: throw IllegalStateException()
        val headerCount = source.readInt()
        // A count of 0 leaves httpHeaders null, so an empty header map comes back from a parcel as
        // null.
        if (headerCount > 0) {
            val headers = mutableMapOf<String, String>()
            // Headers are stored as consecutive key/value pairs
            repeat(headerCount) {
                headers.put(source.readString()!!, source.readString()!!)
            }
            httpHeaders = headers
        }
        shouldKeepDrmSessionsAlive = source.readBooleanFromByte()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(licenseUrl)
        dest.writeParcelable(ParcelUuid(uuid), flags)
        // Null headers are written as a count of 0, so the reader always finds an int here.
        httpHeaders?.let { headers ->
            dest.writeInt(headers.size)
            headers.forEach {
                dest.writeString(it.key)
                dest.writeString(it.value)
            }
        } ?: dest.writeInt(0)

        dest.writeBooleanAsByte(shouldKeepDrmSessionsAlive)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder(
            var licenseUrl: String? = null,
            var uuid: UUID? = null,
            var httpHeaders: MutableMap<String, String>? = null
    ) {
        fun uuid(uuid: UUID?) = apply { this.uuid = uuid }
        fun licenseUrl(licenseUrl: String) = apply { this.licenseUrl = licenseUrl }
        fun httpHeaders(httpHeaders: HashMap<String, String>) = apply { this.httpHeaders = httpHeaders }

        fun putHttpHeader(key: String, value: String) = apply {
            // Creates the map on the first header. Later calls add to the same map, and a
            // duplicate key replaces the earlier value.
            val headers = httpHeaders ?: mutableMapOf()
            headers.put(key, value)
            this.httpHeaders = headers
        }

        @Throws(UnsupportedDrmException::class)
        fun build(): WidevineConfiguration {
           // Only the Widevine UUID is accepted. A null or any other UUID throws
           // UnsupportedDrmException.
           if (WidevineConfiguration.UUID.toString() != uuid?.toString()) {
                throw UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME)
           }

            with (WidevineConfiguration(this.licenseUrl)) {
                this.httpHeaders = this@Builder.httpHeaders
                return this
            }
        }
    }
}
