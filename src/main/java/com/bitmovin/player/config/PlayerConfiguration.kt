package com.bitmovin.player.config

import android.os.Parcel
import android.os.Parcelable

import com.bitmovin.player.config.advertising.AdvertisingConfiguration
import com.bitmovin.player.config.buffer.BufferConfiguration
import com.bitmovin.player.config.live.LiveConfiguration
import com.bitmovin.player.config.media.SourceConfiguration
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.network.NetworkConfiguration
import com.bitmovin.player.json.JsonConverter
import com.google.gson.annotations.SerializedName

/**
 * This is the main configuration of the PlayerView or the Player.
 * It contains all shared configuration between the PlayerView and Player instances, such as the source or styling aspects.
 *
 * @param key The optional licensing key.
 */
open class PlayerConfiguration(val key: String? = null) : Configuration() {
    /**
     * Contains the styling configuration that defines how the user interface looks like.
     */
    @SerializedName("style")
    var styleConfiguration: StyleConfiguration? = StyleConfiguration()

    /**
     * Contains the playback configuration which defines how the playback of the source is initialized and playbacked exactly.
     */
    @SerializedName("playback")
    var playbackConfiguration: PlaybackConfiguration? = PlaybackConfiguration()

    /**
     * Contains all licensing and DRM configurations, to handle encrypted content via Digital Rights Management.
     */
    @SerializedName("licensing")
    var licensingConfiguration: LicensingConfiguration? = LicensingConfiguration()

    /**
     * Defines the video sources that the player can handle.
     * At least one HLS or DASH source defined by a [SourceConfiguration] is required.
     */
    @SerializedName("source")
    var sourceConfiguration: SourceConfiguration? = SourceConfiguration()

    /**
     * Configures client-side advertising cues.
     */
    @SerializedName("advertising")
    var advertisingConfiguration: AdvertisingConfiguration? = AdvertisingConfiguration()

    /**
     * Configures cast related settings.
     */
    @Deprecated(message = "Use remoteControlConfiguration instead", ReplaceWith("remoteControlConfiguration"))
    @SerializedName("cast")
    var castConfiguration: CastConfiguration? = CastConfiguration()

    /**
     * Configures remote control related settings.
     */
    @SerializedName("remotecontrol")
    open var remoteControlConfiguration: RemoteControlConfiguration? = RemoteControlConfiguration()

    /**
     * Configures quality selection related settings.
     */
    @SerializedName("adaptation")
    var adaptationConfiguration: AdaptationConfiguration? = AdaptationConfiguration()

    /**
     * Configures HTTP request /response modifications.
     */
    @Transient
    @SerializedName("network")
    open var networkConfiguration: NetworkConfiguration? = NetworkConfiguration()

    /**
     * Configures additional live stream settings.
     */
    @SerializedName("live")
    var liveConfiguration: LiveConfiguration? = LiveConfiguration()

    /**
     * Configures additional tweaks of interest for customer support.
     */
    @SerializedName("tweaks")
    var tweaksConfiguration: TweaksConfiguration? = TweaksConfiguration()

    /**
     * Configures buffering specific properties of the player.
     */
    @SerializedName("buffer")
    var bufferConfiguration: BufferConfiguration? = BufferConfiguration()

    /**
     * Fields are read back in exactly the order writeToParcel writes them, so the key first, then
     * each nested configuration; reordering or adding a field on one side only misaligns every
     * later read.
     */
    private constructor(source: Parcel) : this(source.readString()) {
        styleConfiguration = source.readParcelable(StyleConfiguration::class.java.classLoader)
        playbackConfiguration = source.readParcelable(PlaybackConfiguration::class.java.classLoader)
        licensingConfiguration = source.readParcelable(LicensingConfiguration::class.java.classLoader)
        sourceConfiguration = source.readParcelable(SourceConfiguration::class.java.classLoader)
        advertisingConfiguration = source.readParcelable(AdvertisingConfiguration::class.java.classLoader)
        castConfiguration = source.readParcelable(CastConfiguration::class.java.classLoader)
        remoteControlConfiguration = source.readParcelable(RemoteControlConfiguration::class.java.classLoader)
        adaptationConfiguration = source.readParcelable(AdaptationConfiguration::class.java.classLoader)
        // networkConfiguration is never written to the parcel, so it comes back as a fresh default
        // instance and any custom request or response settings are lost across parceling.
        networkConfiguration = NetworkConfiguration()
        liveConfiguration = source.readParcelable(LiveConfiguration::class.java.classLoader)
        tweaksConfiguration = source.readParcelable(TweaksConfiguration::class.java.classLoader)
        bufferConfiguration = source.readParcelable(BufferConfiguration::class.java.classLoader)
    }

    /**
     * Write order must match the private Parcel constructor one to one; networkConfiguration is
     * skipped here because the reading side rebuilds it instead of reading it.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(key)
        // writeParcelable accepts null, so a nulled-out nested configuration round-trips as null
        // rather than its default.
        dest.writeParcelable(styleConfiguration, flags)
        dest.writeParcelable(playbackConfiguration, flags)
        dest.writeParcelable(licensingConfiguration, flags)
        dest.writeParcelable(sourceConfiguration, flags)
        dest.writeParcelable(advertisingConfiguration, flags)
        dest.writeParcelable(castConfiguration, flags)
        dest.writeParcelable(remoteControlConfiguration, flags)
        dest.writeParcelable(adaptationConfiguration, flags)
        dest.writeParcelable(liveConfiguration, flags)
        dest.writeParcelable(tweaksConfiguration, flags)
        dest.writeParcelable(bufferConfiguration, flags)
    }

    /**
     * The companion object provides the static constants
     */
    companion object {
        /**
         * Internally required by Android and used to reconstruct this class.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<PlayerConfiguration?> = object :
            Parcelable.Creator<PlayerConfiguration?> {
            // Delegates to the private constructor so that reading stays next to writeToParcel and
            // the two orders can be checked together.
            override fun createFromParcel(parcel: Parcel): PlayerConfiguration = PlayerConfiguration(parcel)

            override fun newArray(size: Int) = arrayOfNulls<PlayerConfiguration?>(size)
        }

        /**
         * Factory method that creates a configuration from a JSON string.
         *
         * @return The player configuration that was generated from the JSON.
         */
        @JvmStatic
        fun fromJSON(json: String): PlayerConfiguration =
            JsonConverter.getInstance().fromJson(json, PlayerConfiguration::class.java)
    }

    /**
     * Convenience helper to get the first source item from the source configuration.
     *
     * @see [SourceConfiguration.getFirstSourceItem]
     */
    val sourceItem: SourceItem?
        get() = this.sourceConfiguration?.firstSourceItem

    /**
     * Convenience helper to define one source from the url string.
     *
     * @param url
     * @see [SourceConfiguration.addSourceItem]
     */
    fun setSourceItem(url: String) {
        // A new SourceConfiguration replaces the old one, so any previously added source items are
        // dropped and exactly one remains.
        this.sourceConfiguration = SourceConfiguration().apply {
            addSourceItem(url)
        }
    }

    /**
     * Convenience helper to define one source.
     *
     * @param sourceItem
     * @see [SourceConfiguration.addSourceItem]
     */
    fun setSourceItem(sourceItem: SourceItem) {
        // Same replacement as the URL overload: earlier source items are discarded, not appended
        // to.
        this.sourceConfiguration = SourceConfiguration().apply {
            addSourceItem(sourceItem)
        }
    }
}
