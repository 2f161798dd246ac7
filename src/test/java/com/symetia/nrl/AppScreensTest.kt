/*
 * Builds each of the app's two screens under Robolectric and checks what it sets up: orientation,
 * status bar colour, the React root view's component and launch options, and the registered React
 * packages. A shared helper reads the first child of the activity's content frame as the
 * ReactRootView, so each screen must put its root view there. Other tests check that each
 * activity's intent helpers return the source string they were given, and that the orientation
 * module sets the activity's requested orientation and sends an event when the configuration
 * changes.
 */
package com.symetia.nrl

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.view.ViewGroup
import android.view.WindowInsets
import com.facebook.react.ReactApplication
import com.facebook.react.ReactRootView
import com.facebook.react.shell.MainReactPackage
import com.microsoft.codepush.react.CodePush
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage
import com.symetia.nrl.orientationbridge.OrientationBridgeModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class AppScreensTest {
    /**
     * The !! and the cast throw an exception if a screen sets no content or puts anything other
     * than a ReactRootView first, so such a screen fails here rather than at an assertion.
     */
    private fun rootView(activity: Activity) =
        activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView

    @Test
    fun mainScreenStartsClubStateWithItsLaunchOptions() {
        // setup() runs create, start, post-create, resume and visible, so everything the activity
        // does up to being shown has happened before the checks.
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        assertEquals(Color.BLACK, activity.window.statusBarColor)
        val root = rootView(activity)
        assertTrue(root is RNGestureHandlerEnabledRootView)
        assertEquals("ClubState", root.jsModuleName)
        val options = root.appProperties!!
        // The count pins the whole bundle, so adding or dropping any launch option fails here even
        // when the three values checked below still match.
        assertEquals(13, options.size())
        // Bundle.get returns the stored object and it is compared with false, so the option must
        // be stored as a Boolean: the string "false" would fail.
        assertEquals(false, options.get("NRL_ENABLE_FIREBASE"))
        assertEquals(activity.getString(R.string.NRL_API_BASE_URL), options.getString("NRL_API_BASE_URL"))
        assertEquals(activity.getString(R.string.ONE_SIGNAL_PUSH_NOTIFICATION), options.getString("ONE_SIGNAL_PUSH_NOTIFICATION"))

        val packages = (activity.application as ReactApplication).reactNativeHost.reactInstanceManager.packages
        // React Native's core package comes first, then the autolinked ones and the 7 of this app.
        assertEquals(
            listOf(MainReactPackage::class.java, RNGestureHandlerPackage::class.java, CodePush::class.java),
            packages.drop(1).take(3).map { it.javaClass })
        // The total pins the whole list, so a package added or removed anywhere fails here even
        // when the three checked positions still hold.
        assertEquals(11, packages.size)
    }

    @Test
    @Config(application = StorybookApplication::class)
    fun storybookScreenStartsWithSixOptionsAndDropsTheTopInset() {
        // The Config annotation above swaps in StorybookApplication, so this activity starts under
        // that application's React host.
        val activity = Robolectric.buildActivity(StorybookActivity::class.java).setup().get()

        val root = rootView(activity)
        assertEquals("Storybook", root.jsModuleName)
        assertEquals(6, root.appProperties!!.size())
        // Insets of left 1, top 2, right 3 and bottom 4 are sent through the decor view, and only
        // the top is expected to come back as 0.
        val insets = WindowInsets.Builder()
            .setSystemWindowInsets(android.graphics.Insets.of(1, 2, 3, 4)).build()
        val applied = activity.window.decorView.dispatchApplyWindowInsets(insets)
        assertEquals(listOf(1, 0, 3, 4), with(applied) {
            listOf(systemWindowInsetLeft, systemWindowInsetTop, systemWindowInsetRight, systemWindowInsetBottom)
        })
    }

    @Test
    fun intentsCarryTheirSource() {
        val context = RuntimeEnvironment.getApplication()
        assertEquals("push", MainActivity.getSourceFromIntent(MainActivity.newIntent(context, "push")))
        assertEquals("deeplink", StorybookActivity.getSourceFromIntent(StorybookActivity.newIntent(context, "deeplink")))
        // Each activity reads only its own key.
        assertEquals("", MainActivity.getSourceFromIntent(StorybookActivity.newIntent(context, "deeplink")))
        // A null intent gives an empty string, not null or an exception.
        assertEquals("", MainActivity.getSourceFromIntent(null))
        // An intent with no extras gives an empty string as well.
        assertEquals("", StorybookActivity.getSourceFromIntent(Intent()))
    }

    @Test
    fun orientationModuleLocksTheActivityAndReportsChanges() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Passing the activity resumes the React host with it, so the module finds this activity
        // as the current one.
        val react = ReactTestContext(activity.application, activity)
        val module = OrientationBridgeModule(react.context)
        module.initialize()

        // A copy of the current configuration with only the orientation changed is handed straight
        // to the activity, with no real rotation.
        activity.onConfigurationChanged(Configuration(activity.resources.configuration).apply {
            orientation = Configuration.ORIENTATION_LANDSCAPE
        })
        // Exactly one device event is expected, and its data is the new orientation constant.
        assertEquals(listOf("onOrientationLockChange" to Configuration.ORIENTATION_LANDSCAPE), react.deviceEvents)

        // Each lock call changes the requested orientation at once, so each result is read right
        // after the call.
        module.lockToLandscape()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        module.unlockAllOrientations()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.requestedOrientation)
        module.lockToPortrait()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
    }
}
