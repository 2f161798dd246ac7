/*
 * Holds the ad schedule, optional companion ad containers and two callbacks for the ad player, and
 * carries them across Android Parcels. The public constructors store the vararg ad items as the
 * schedule. The Parcel constructor must read fields in the same order that writeToParcel writes
 * them: schedule, then the ads-manager callback, then the initialization callback. Companion
 * containers are not written to the Parcel and come back as null.
 */
package com.bitmovin.player.config.advertising

import android.os.Parcel
import android.os.Parcelable

import com.bitmovin.player.config.Configuration
import com.bitmovin.player.json.AdvertisingScheduleAdapter
import com.google.gson.annotations.JsonAdapter

/**
 * Advertising Configuration
 */
class AdvertisingConfiguration : Configuration {
    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<AdvertisingConfiguration> = object : Parcelable.Creator<AdvertisingConfiguration> {
            override fun createFromParcel(source: Parcel): AdvertisingConfiguration {
                return AdvertisingConfiguration(source)
            }

            override fun newArray(size: Int): Array<AdvertisingConfiguration?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Gson reads and writes the schedule through AdvertisingScheduleAdapter instead of its default
     * array handling.
     */
    @JsonAdapter(AdvertisingScheduleAdapter::class)
    val schedule: Array<out AdItem>

    /**
     * Custom Container for companion ads.
     *
     * @see [CompanionAdContainer]
     */
    @Transient
    val companionAdContainers: List<CompanionAdContainer>?

    /**
     * Callback which is called when [AdsManager] is configured
     */
    var adsManagerAvailableCallback: AdsManagerAvailableCallback? = null

    /**
     * Callbacks that will be called in certain stages of the [AdsLoader] initialization
     */
    var beforeInitialization: BeforeInitializationCallback? = null

    constructor(vararg adItems: AdItem) : this(null, *adItems)

    constructor(companionAdContainers: List<CompanionAdContainer>? = null, vararg adItems: AdItem) {
        this.companionAdContainers = companionAdContainers
        this.schedule = adItems
    }

    private constructor(source: Parcel) : super(source) {
        // A null typed array read from the Parcel becomes an empty schedule, so schedule stays
        // non-null.
        schedule = source.createTypedArray(AdItem.CREATOR) ?: arrayOf()
        companionAdContainers = null
        adsManagerAvailableCallback = source.readParcelable<Parcelable>(AdsManagerAvailableCallback::class.java.classLoader) as AdsManagerAvailableCallback?
        beforeInitialization = source.readParcelable<Parcelable>(BeforeInitializationCallback::class.java.classLoader) as BeforeInitializationCallback?
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeTypedArray(schedule, flags)
        // A callback that does not implement Parcelable becomes null through the safe cast and is
        // written as null, so it is lost after unparcelling.
        dest.writeParcelable(adsManagerAvailableCallback as? Parcelable, flags)
        dest.writeParcelable(beforeInitialization as? Parcelable, flags)
    }
}
