/*
 * Lists the player events the native view can report, each paired with the name JavaScript sees;
 * the manager registers every jsName and the emitter sends it.
 */
package com.symetia.nrl.videoplayer

enum class VideoPlayerEvent(val jsName: String) {
    EVENT_FULLSCREEN_CHANGE("onFullscreen"),
    EVENT_AD_START("onAdStart"),
    EVENT_AD_COMPLETE("onAdCompleted"),
    EVENT_START("onVideoStart"),
    EVENT_READY("onPlayerReady"),
    EVENT_RESUME("onVideoResume"),
    EVENT_PAUSE("onVideoPause"),
    EVENT_FINISHED("onVideoFinished"),
    EVENT_ERROR("onVideoError"),
    EVENT_QUARTILE_25_COMPLETE("onFirstQuartileComplete"),
    EVENT_QUARTILE_50_COMPLETE("onSecondQuartileComplete"),
    EVENT_QUARTILE_75_COMPLETE("onThirdQuartileComplete"),
    EVENT_SOURCE_LOADED("OnSourceLoadedListener");
    companion object {
        /**
         * Computed once, in declaration order.
         */
        val eventNames =  values().map { it.jsName }
    }
}
