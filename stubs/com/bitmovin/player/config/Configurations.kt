// Stand-in for the player library's base and simple configuration classes (not served by any registry): written from their callers.
package com.bitmovin.player.config

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Base of every configuration. It holds no state of its own, so the Parcel constructor reads
 * nothing and subclasses need not call a super writeToParcel.
 */
abstract class Configuration() : Parcelable {
    protected constructor(@Suppress("UNUSED_PARAMETER") source: Parcel) : this()

    override fun describeContents(): Int = 0
}

/**
 * How the player UI looks. The web UI page loads its CSS and JS from these URLs; by default they
 * name the plain UI that ships beside the page in the app's assets.
 */
@Parcelize
data class StyleConfiguration(
    @field:SerializedName("uiEnabled") var isUiEnabled: Boolean = true,
    var playerUiCss: String = "file:///android_asset/player-ui.css",
    var supplementalPlayerUiCss: String? = null,
    var playerUiJs: String? = "file:///android_asset/player-ui.js",
) : Configuration()

@Parcelize
data class PlaybackConfiguration(
    @field:SerializedName("autoplay") var isAutoplayEnabled: Boolean = false,
) : Configuration()

@Parcelize
class LicensingConfiguration : Configuration()

@Parcelize
class CastConfiguration : Configuration()

@Parcelize
data class RemoteControlConfiguration(
    @field:SerializedName("castEnabled") var isCastEnabled: Boolean = true,
) : Configuration()
