// Stand-in for the analytics service's configuration (the analytics library is not served by any
// registry): it holds what the app sets, nothing is sent anywhere.
package com.bitmovin.analytics

class BitmovinAnalyticsConfig(key: String, playerKey: String) {
    var customData1: String? = null
    var customData2: String? = null
    var customData3: String? = null
    var customData4: String? = null
    var customData5: String? = null
    var customData6: String? = null
    var customData7: String? = null
    var customUserId: String? = null
    var isLive: Boolean? = null
        @JvmName("setIsLive") set
    var title: String? = null
    var videoId: String? = null
}
