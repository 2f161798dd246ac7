/*
 * Prints, for each screen built under Robolectric, the activity and application class names, the
 * root view class, the component name and each launch option, so that a run shows a screen's
 * starting state without asserting anything. Both methods run as tests; the Storybook one swaps in
 * its own application.
 */
package com.symetia.nrl

import android.app.Activity
import android.view.ViewGroup
import com.facebook.react.ReactRootView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The start command (scripts/start.sh): launches each screen through its application under
 * Robolectric and prints what the screen holds.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private fun show(activity: Activity) {
        val root = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ReactRootView
        println("${activity.javaClass.simpleName} (${activity.application.javaClass.simpleName})")
        println("  root view:      ${root.javaClass.name}")
        println("  component:      ${root.jsModuleName}")
        println("  launch options:")
        val options = root.appProperties!!
        // Bundle keys come in no set order, so sorting them keeps the printed list the same from
        // run to run.
        options.keySet().sorted().forEach { println("    $it = ${options.get(it)}") }
    }

    @Test
    fun main() = show(Robolectric.buildActivity(MainActivity::class.java).setup().get())

    @Test
    @Config(application = StorybookApplication::class)
    fun storybook() = show(Robolectric.buildActivity(StorybookActivity::class.java).setup().get())
}
