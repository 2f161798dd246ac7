/*
 * Declares the enter and leave fullscreen calls that an implementer supplies.
 */
package com.symetia.nrl.videoplayer

interface VideoFullscreenHandler {
  fun enterFullscreen()
  fun leaveFullscreen()
}
