package com.symetia.nrl;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Native libraries don't load on a JVM: SoLoader runs in its test mode. */
@Implements(SoLoader.class)
public class ShadowSoLoader {
  /**
   * Replaces init: only test mode is set, and the context and exopackage flag are ignored.
   */
  @Implementation
  public static void init(Context context, boolean nativeExopackage) {
    SoLoader.setInTestMode();
  }
}
