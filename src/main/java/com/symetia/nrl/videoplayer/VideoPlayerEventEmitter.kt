/*
 * Forwards player events to JavaScript through React Native's RCTEventEmitter, addressed to the
 * view id held here.
 */
package com.symetia.nrl.videoplayer

import android.view.View
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.RCTEventEmitter

class VideoPlayerEventEmitter(reactContext: ReactContext) {
    private val eventEmitter: RCTEventEmitter = reactContext.getJSModule(RCTEventEmitter::class.java)

    /**
     * Stays View.NO_ID until the owner assigns the React view tag; events sent before that carry
     * NO_ID.
     */
    var viewId = View.NO_ID

    fun sendEvent(event: VideoPlayerEvent, params: WritableMap?) {
        eventEmitter.receiveEvent(viewId, event.jsName, params)
    }
}
