/*
 * Replaces the Play services ad view under Robolectric and records, in public fields, the
 * listener, the unit id, the sizes and each request passed to loadAd, which tests read after
 * Shadow.extract. The constructor body is empty, so the real view's setup does not run. The
 * getters return what the setters stored, so code that reads back its unit id or ad size sees its
 * own earlier calls.
 */
package com.symetia.nrl.dfpbanner;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.List;

/** The ad server needs Google Play services, which this machine lacks: the view records its calls. */
@Implements(PublisherAdView.class)
public class ShadowPublisherAdView extends ShadowViewGroup {
  public AdListener listener;
  public String adUnitId;
  public AdSize[] sizes;
  /**
   * Requests are appended in call order and none are dropped, so a test can count the loads and
   * compare successive requests.
   */
  public final List<PublisherAdRequest> requests = new ArrayList<>();

  @Implementation
  protected void __constructor__(Context context) {
  }

  @Implementation
  protected void setAdListener(AdListener listener) {
    this.listener = listener;
  }

  @Implementation
  protected String getAdUnitId() {
    return adUnitId;
  }

  @Implementation
  protected void setAdUnitId(String adUnitId) {
    this.adUnitId = adUnitId;
  }

  @Implementation
  protected void setAdSizes(AdSize... sizes) {
    this.sizes = sizes;
  }

  @Implementation
  protected AdSize getAdSize() {
    // Null until sizes are set, otherwise the first size given; an empty array would throw here.
    return sizes == null ? null : sizes[0];
  }

  @Implementation
  protected void loadAd(PublisherAdRequest request) {
    requests.add(request);
  }
}
