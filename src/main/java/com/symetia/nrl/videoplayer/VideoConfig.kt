/*
 * Turns a React Native ReadableMap of video settings into a config object that builds player
 * inputs. The constructor reads each key through the safeObtain helpers, which fall back to
 * defaults when a key is absent. adId and isLimitTracking are not read from the map; the caller
 * sets them before the ad URL is built. sourceItem wraps the hls URL with optional poster and
 * thumbnails. adConfiguration adds targeting query parameters to adUrl and wraps the result as a
 * single IMA ad item, and equality and hashing look only at the hls URL up to a fixed marker.
 */
package com.symetia.nrl.videoplayer

import android.text.TextUtils

import com.bitmovin.player.config.advertising.AdItem
import com.bitmovin.player.config.advertising.AdSource
import com.bitmovin.player.config.advertising.AdSourceType
import com.bitmovin.player.config.advertising.AdvertisingConfiguration
import com.bitmovin.player.config.media.HLSSource
import com.bitmovin.player.config.media.PosterSource
import com.bitmovin.player.config.media.SourceItem
import com.bitmovin.player.config.track.ThumbnailTrack
import com.facebook.react.bridge.ReadableMap

import java.net.MalformedURLException
import java.net.URL

class VideoConfig(data: ReadableMap) {
  /**
   * Each string field is null only if the map holds the key with a null value; an absent key gives
   * the empty default instead.
   */
  var competition: String? = data.safeObtainString("competition", "")
  var contentType: String? = data.safeObtainString("contentType", "")
  /**
   * Autoplay defaults to on when the key is missing, while isLive and showAdverts default to off.
   */
  var isAutoPlay: Boolean = data.safeObtainBoolean("autoPlay", true)
  /**
   * This is not read from the map; appendParams sends it as is_lat, "1" when true and "0"
   * otherwise.
   */
  var isLimitTracking = false
  var isLive: Boolean = data.safeObtainBoolean("isLive", false)
  var match: String? = data.safeObtainString("match", "")
  var round: String? = data.safeObtainString("round", "")
  var season: String? = data.safeObtainString("season", "")
  var source: String? = data.safeObtainString("source", "")
  var title: String? = data.safeObtainString("title", "")
  var topic: String? = data.safeObtainString("topic", "")
  var userId: String? = data.safeObtainString("userId", "")
  var hls: String? = data.safeObtainString("hls", "")
  var videoId: String? = data.safeObtainString("videoId", "")

  private var showAdverts = data.safeObtainBoolean("showAdverts", false)
  /**
   * This is not read from the map, so it is null until set. shouldShowAd stays false while it is
   * null, and adConfiguration throws, because appendParams asserts it with !!.
   */
  var adId: String? = null
  // TODO: Is this neccessary?
  private var adUrl: String? = data.safeObtainString("adUrl", "")

  // TODO: Are these necessary?
  private var poster: String? = data.safeObtainString("poster", "")
  private var thumbnails : String? = data.safeObtainString("thumbnails", "")
  private var targetingParams: String? = data.safeObtainString("targetingParams", "")

  //region Computed Attributes
  /**
   * Whether should show ad or not.
   *
   * @return Boolean
   */
  val shouldShowAd: Boolean get() {
    return showAdverts && adId != null
  }

  /**
   * Player SourceItem from Video.
   *
   * @return SourceItem?
   */
  val sourceItem: SourceItem?
    get() {
      // This returns null only when hls itself is null, since an absent key yields the empty
      // default rather than null.
      val hlsUrl = hls ?: return null

      val sourceItem = SourceItem(HLSSource(hlsUrl))

      // The poster and thumbnail track are attached only when non-null. The !! is needed because
      // Kotlin cannot smart-cast a mutable var property.
      if (poster != null) {
        sourceItem.posterSource = PosterSource(poster!!)
      }

      if (thumbnails != null) {
        sourceItem.thumbnailTrack = ThumbnailTrack(thumbnails!!)
      }

      return sourceItem
    }

  /**
   * AdvertisingConfiguration from Video.
   *
   * @return AdvertisingConfiguration?
   */
  val adConfiguration: AdvertisingConfiguration?
    get() {
      // This returns null when adUrl is null or cannot be parsed as a URL; otherwise it yields one
      // IMA ad item with position "pre".
      val adParamUrl = appendParams(adUrl) ?: return null
      val adSource = AdSource(AdSourceType.IMA, adParamUrl)
      val adItem = AdItem("pre", adSource)
      return AdvertisingConfiguration(adItem)
    }
  //endregion

  //region Equality
  override fun equals(other: Any?): Boolean {
    if (this === other) {
      return true
    }
    // Two configs are equal when their hls URLs match up to and including the first "?hdnea=exp="
    // marker; text after it is ignored, and a URL without the marker is compared whole. Two null
    // hls values are equal.
    return when (other) {
      is VideoConfig -> hls?.replaceAfter("?hdnea=exp=", "") ==
        other.hls?.replaceAfter("?hdnea=exp=", "")
      else -> false
    }
  }

  // Hashes only what equals compares, so equal configs hash alike.
  override fun hashCode(): Int = hls?.replaceAfter("?hdnea=exp=", "").hashCode()
  //endregion

  //region helpers
  private fun appendParams(adUrl: String?): String? {
    if (adUrl == null) {
      return null
    }

    // URL parsing only checks adUrl and reads its query; the original string is what gets
    // extended.
    try {
      val url = URL(adUrl)
      val builder: StringBuilder = StringBuilder(adUrl)
      // The parameters sit in a HashMap, so their order in the output follows its iteration order,
      // not the order written.
      val params: MutableMap<String, String> = HashMap()
      params["cust_params"] = targetingParams ?: ""
      params["idtype"] = "adid"
      params["is_lat"] = if (isLimitTracking) "1" else "0"
      // This throws a NullPointerException when adId is null, since only MalformedURLException is
      // caught below.
      params["rdid"] = adId!!
      params["vid"] = videoId ?: ""
      // '?' starts a query when adUrl has none, and '&' extends an existing one; e.g. a URL ending
      // in "?a=1" gets "&" followed by the joined key=value pairs.
      builder.append(if (url.query == null) '?' else '&')
      builder.append(
        TextUtils.join("&",
          params.keys
            .mapNotNull { key -> params[key]?.let { "${key}=$it" }}
        )
      )
      return builder.toString()
    } catch (e: MalformedURLException) {
      // A malformed adUrl prints its stack trace and falls through to return null.
      e.printStackTrace()
    }

    return null
  }
  //endregion
}
