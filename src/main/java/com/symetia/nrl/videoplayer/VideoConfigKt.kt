/*
 * Reads a ReadableMap key only when it is present; otherwise the given default is returned.
 */
@file:JvmName("VideoConfigKt")

package com.symetia.nrl.videoplayer

import com.facebook.react.bridge.ReadableMap

fun ReadableMap.safeObtainString(key: String, defaultValue: String) =
  if (hasKey(key)) getString(key) else defaultValue

fun ReadableMap.safeObtainBoolean(key: String, defaultValue: Boolean)=
  if (hasKey(key)) getBoolean(key) else defaultValue
