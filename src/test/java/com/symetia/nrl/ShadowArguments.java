package com.symetia.nrl;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.WritableMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** The native map needs React Native's native library: a Java map stands in for it. */
@Implements(Arguments.class)
public class ShadowArguments {
  /**
   * In tests, Arguments.createMap returns this plain Java map, so event payloads can be built and
   * read back on the JVM.
   */
  @Implementation
  public static WritableMap createMap() {
    return new JavaOnlyMap();
  }
}
