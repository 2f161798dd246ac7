package com.symetia.nrl.videoplayer;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Google Play services, which knows the advertising id, is not on this machine: this one knows one. */
@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {
  @Implementation
  public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
    // A fixed id with ad tracking not limited, which the ad tag carries as rdid=test-ad-id and
    // is_lat=0.
    return new AdvertisingIdClient.Info("test-ad-id", false);
  }
}
