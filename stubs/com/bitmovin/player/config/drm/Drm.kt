// Stand-in for the player library's DRM system ids, callback types and Parcel helpers (not served by any registry): written from their callers.
package com.bitmovin.player.config.drm

import android.os.Parcel
import com.google.android.exoplayer2.C
import java.util.UUID

object DRMSystems {
    @JvmField
    val WIDEVINE_UUID: UUID = C.WIDEVINE_UUID

    @JvmField
    val CLEARKEY_UUID: UUID = C.CLEARKEY_UUID
}

/**
 * Hook on the license response; WidevineConfiguration parcels it only if it is Parcelable.
 */
interface PrepareLicenseCallback

/**
 * Hook on the license request; WidevineConfiguration parcels it only if it is Parcelable.
 */
interface PrepareMessageCallback

/**
 * Any nonzero byte reads as true, the counterpart of [writeBooleanAsByte].
 */
fun Parcel.readBooleanFromByte(): Boolean = readByte() != 0.toByte()

fun Parcel.writeBooleanAsByte(value: Boolean) = writeByte(if (value) 1 else 0)
