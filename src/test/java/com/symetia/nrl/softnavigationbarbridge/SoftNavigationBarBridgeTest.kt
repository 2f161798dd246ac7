/*
 * Tests the soft navigation bar module, created through its package, on a plain Robolectric
 * activity. Registering is expected to hide the navigation bar. After that, each visibility change
 * dispatched on the decor view should reach JS as a device event saying whether the
 * hide-navigation flag is set. The main looper is idled after registering so that work the module
 * posts to the main thread runs. With no activity, registering must send nothing.
 */
package com.symetia.nrl.softnavigationbarbridge

import android.app.Activity
import android.view.View
import com.facebook.react.bridge.ReadableMap
import com.symetia.nrl.ReactTestContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SoftNavigationBarBridgeTest {
    @Test
    fun registeringHidesTheBarAndReportsVisibilityChanges() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val react = ReactTestContext(activity, activity)
        // single() fails unless the package gives exactly one native module.
        val module = SoftNavigationBarBridgePackage().createNativeModules(react.context).single()
            as SoftNavigationBarBridgeModule

        module.registerSoftNavigationBarToggleListener()
        ShadowLooper.idleMainLooper()
        val decor = activity.window.decorView
        // The visibility must be exactly this one flag, with no others set.
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION, decor.systemUiVisibility)

        // Worked case: this change has the hide-navigation flag, so it reports true, while the
        // next one has only the fullscreen flag and reports false.
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
        decor.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN)
        // The first event is the bar hidden by the registration itself.
        assertEquals(List(3) { "softNavigationBarToggle" }, react.deviceEvents.map { it.first })
        assertEquals(listOf(true, true, false),
            react.deviceEvents.map { (it.second as ReadableMap).getBoolean("isSoftNavigationBarHidden") })
    }

    @Test
    fun withoutAnActivityNothingIsRegistered() {
        // No activity is passed here, so the host is never resumed and the module finds no current
        // activity.
        val react = ReactTestContext(RuntimeEnvironment.getApplication())
        SoftNavigationBarBridgeModule(react.context).registerSoftNavigationBarToggleListener()
        ShadowLooper.idleMainLooper()
        assertTrue(react.deviceEvents.isEmpty())
    }
}
