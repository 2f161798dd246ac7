/*
 * Builds a ReactApplicationContext on a Mockito CatalystInstance whose two JS event emitters
 * append to lists, so that tests can read back, in order, the events native code sends. The
 * instance is attached before any module asks for a JS module. When an activity is given, the host
 * is resumed with it so modules see it as current. The themed context used to create views wraps
 * that activity, or the base context if there is none.
 */
package com.symetia.nrl

import android.app.Activity
import android.content.Context
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.RCTEventEmitter
import org.mockito.Answers
import org.mockito.Mockito.doReturn
import org.mockito.Mockito.mock

/**
 * Plays React Native's side for a test: a ReactApplicationContext whose JS modules record what the
 * native code sends (device events as name to data, view events as name to map).
 */
class ReactTestContext(base: Context, activity: Activity? = null) {
    val deviceEvents = mutableListOf<Pair<String, Any?>>()
    val viewEvents = mutableListOf<Pair<String, WritableMap?>>()
    val context = ReactApplicationContext(base)
    val themed: ThemedReactContext

    init {
        // RETURNS_MOCKS makes calls that are not stubbed return mocks or empty values instead of
        // null, so other lookups on the instance don't crash.
        val catalyst = mock(CatalystInstance::class.java, Answers.RETURNS_MOCKS)
        // doReturn with `when` stubs getJSModule without calling it on the mock while the stub is
        // being set up.
        doReturn(object : RCTEventEmitter {
            override fun receiveEvent(targetTag: Int, eventName: String, event: WritableMap?) {
                viewEvents += eventName to event
            }

            override fun receiveTouches(eventName: String, touches: com.facebook.react.bridge.WritableArray, changedIndices: com.facebook.react.bridge.WritableArray) {}
        }).`when`(catalyst).getJSModule(RCTEventEmitter::class.java)
        doReturn(RCTDeviceEventEmitter { name, data -> deviceEvents += name to data })
            .`when`(catalyst).getJSModule(RCTDeviceEventEmitter::class.java)
        // This must come before onHostResume and before any module is created, or modules would
        // find no instance to get JS modules from.
        context.initializeWithInstance(catalyst)
        if (activity != null) context.onHostResume(activity)
        themed = ThemedReactContext(context, activity ?: base)
    }

    /**
     * Only the event names, in the order they were sent.
     */
    fun viewEventNames() = viewEvents.map { it.first }
}
