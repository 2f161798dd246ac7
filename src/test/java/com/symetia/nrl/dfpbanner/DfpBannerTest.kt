/*
 * Drives the banner view through its package and its manager, with Play services' ad view replaced
 * by a shadow that records the unit id, sizes, requests and listener. Each test builds one view
 * from the package's only manager, takes the view's first child as the ad view, and after calls to
 * setAdInfo on a separate manager instance reads back that child's shadow. The tests expect the
 * unit id to be set only once, the size to be chosen by width, targeting keys to be lower-cased
 * with values kept as strings, a reload when the size changes, and failure codes to reach JS as
 * view events carrying messages.
 */
package com.symetia.nrl.dfpbanner

import android.os.Bundle
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.touch.JSResponderHandler
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.symetia.nrl.ReactTestContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPublisherAdView::class])
class DfpBannerTest {
    private lateinit var react: ReactTestContext
    private lateinit var view: DfpBannerView
    private lateinit var ad: ShadowPublisherAdView
    private val manager = DfpBannerManager()

    @Before
    fun setUp() {
        react = ReactTestContext(RuntimeEnvironment.getApplication())
        // single() fails unless the package gives exactly one view manager; 7 is the view's tag.
        view = DfpBannerPackage().createViewManagers(react.context).single()
            .createView(7, react.themed, null, null, JSResponderHandler()) as DfpBannerView
        // Shadow.extract returns the recording shadow behind the real ad view child, which is
        // where the assertions read.
        ad = Shadow.extract(view.getChildAt(0) as PublisherAdView)
    }

    private fun adInfo(unit: String, width: Int, targeting: JavaOnlyMap?) =
        JavaOnlyMap.of("adUnitId", unit, "width", width, "targeting", targeting)

    /**
     * getString is used for each key, so each targeting value must have been stored as a string: a
     * non-string value would read back as null.
     */
    private fun Bundle.asMap() = keySet().associateWith { getString(it) }

    @Test
    fun adInfoSetsUnitOnceSizeByWidthAndTypedLowerCasedTargeting() {
        // Worked input: "Team" becomes key "team" with "Storm", true becomes "true", 7.0 becomes
        // "7", and the nested map "Tags" is expected to be left out.
        manager.setAdInfo(view, adInfo("/unit/one", 300,
            JavaOnlyMap.of("Team", "Storm", "Live", true, "Round", 7.0, "Tags", JavaOnlyMap())))

        assertEquals("/unit/one", ad.adUnitId)
        // Width 300 picks MEDIUM_RECTANGLE; below, 320 picks BANNER and 728 picks SMART_BANNER.
        assertEquals(AdSize.MEDIUM_RECTANGLE, ad.sizes.single())
        assertEquals(mapOf("team" to "Storm", "live" to "true", "round" to "7"),
            ad.requests.single().customTargeting.asMap())

        manager.setAdInfo(view, adInfo("/unit/two", 320, null))
        // The second unit id is ignored, because the unit is set only the first time.
        assertEquals("/unit/one", ad.adUnitId)
        assertEquals(AdSize.BANNER, ad.sizes.single())
        // The size change reloads with the last targeting; the null targeting loads nothing more.
        assertEquals(2, ad.requests.size)
        assertEquals(ad.requests[0].customTargeting.asMap(), ad.requests[1].customTargeting.asMap())

        manager.setAdInfo(view, adInfo("/unit/one", 728, JavaOnlyMap.of("a", "b")))
        assertEquals(AdSize.SMART_BANNER, ad.sizes.single())
    }

    @Test
    fun noRequestBeforeAnyTargeting() {
        // The size changes here but the targeting is null, so no request is expected to be made.
        manager.setAdInfo(view, adInfo("/unit", 320, null))
        assertTrue(ad.requests.isEmpty())
    }

    @Test
    fun loadFailuresReachJsWithTheirMessages() {
        // 99 is none of the four listed codes and is expected to map to the generic message.
        val codes = listOf(PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR, PublisherAdRequest.ERROR_CODE_INVALID_REQUEST,
            PublisherAdRequest.ERROR_CODE_NETWORK_ERROR, PublisherAdRequest.ERROR_CODE_NO_FILL, 99)
        // The listener that the view registered is called directly, as the ad library would call
        // it.
        codes.forEach { ad.listener.onAdFailedToLoad(it) }

        assertEquals(List(5) { "onAdFailedToLoad" }, react.viewEventNames())
        assertEquals(listOf(
            "Internal error, an invalid response was received from the ad server.",
            "Invalid request, possibly an incorrect ad unit ID was given.",
            "Network error.",
            "No ad was returned due to lack of ad inventory.",
            "Unknown error"), react.viewEvents.map { it.second!!.getString("message") })
        // The single exported event uses its own name as its registration name.
        assertEquals(mapOf("onAdFailedToLoad" to mapOf("registrationName" to "onAdFailedToLoad")),
            manager.exportedCustomDirectEventTypeConstants)
    }
}
