/*
 * Wraps a Google Mobile Ads PublisherAdView in a FrameLayout and drives it from a single adInfo
 * map. setAdInfo applies the ad unit id, then the ad size chosen from the width, then the
 * targeting. The size and targeting steps each issue an ad request, but the size step does so only
 * once targeting is already stored. Load failures become a message sent to JS as onAdFailedToLoad
 * on this view's id. A successful load measures and lays out the ad view at the ad size's pixel
 * dimensions.
 */
package com.symetia.nrl.dfpbanner;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class DfpBannerView extends FrameLayout {
    private PublisherAdView adView;
    /**
     * Last non-null targeting map, kept so a later width change can reload with it; it stays null
     * until non-null targeting first arrives.
     */
    private ReadableMap customTargeting;

    public DfpBannerView(Context context) {
        super(context);
        createAdView(context);
    }

    private void createAdView(final Context context) {
        adView = new PublisherAdView(context);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The ad view is sized by hand after each load, at its ad size in pixels, keeping
                // its current left and top.
                int width = adView.getAdSize().getWidthInPixels(context);
                int height = adView.getAdSize().getHeightInPixels(context);
                int left = adView.getLeft();
                int top = adView.getTop();
                adView.measure(width, height);
                adView.layout(left, top, left + width, top + height);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Codes outside the four handled cases keep this default message.
                String errorMessage = "Unknown error";
                switch (errorCode) {
                    case PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR:
                        errorMessage = "Internal error, an invalid response was received from the ad server.";
                        break;
                    case PublisherAdRequest.ERROR_CODE_INVALID_REQUEST:
                        errorMessage = "Invalid request, possibly an incorrect ad unit ID was given.";
                        break;
                    case PublisherAdRequest.ERROR_CODE_NETWORK_ERROR:
                        errorMessage = "Network error.";
                        break;
                    case PublisherAdRequest.ERROR_CODE_NO_FILL:
                        errorMessage = "No ad was returned due to lack of ad inventory.";
                        break;
                }

                WritableMap payload = Arguments.createMap();
                payload.putString("message", errorMessage);

                sendEvent("onAdFailedToLoad", payload);
            }
        });
        addView(adView);
    }

    private void sendEvent(String eventName, WritableMap payload) {
        ((ReactContext) getContext())
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(getId(), eventName, payload);
    }

    private void loadBanner(ReadableMap customTargeting) {
        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder().addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        // Each key is lower-cased; Boolean and Number values become strings, Number through
        // getInt, so 2.7 becomes "2". Other types such as maps, arrays or null are skipped.
        ReadableMapKeySetIterator iterator = customTargeting.keySetIterator();
        while (iterator.hasNextKey()) {
            String key = iterator.nextKey();
            ReadableType valueType = customTargeting.getType(key);
            switch (valueType) {
                case Boolean:
                    adRequestBuilder.addCustomTargeting(key.toLowerCase(), String.valueOf(customTargeting.getBoolean(key)));
                    break;
                case Number:
                    adRequestBuilder.addCustomTargeting(key.toLowerCase(), String.valueOf(customTargeting.getInt(key)));
                    break;
                case String:
                    adRequestBuilder.addCustomTargeting(key.toLowerCase(), customTargeting.getString(key));
                    break;
            }
        }

        // Each call builds a fresh request and loads it into the same ad view.
        PublisherAdRequest request = adRequestBuilder.build();
        adView.loadAd(request);
    }

    private void setAdTargeting(ReadableMap customTargeting) {
        if (customTargeting != null) {
            this.customTargeting = customTargeting;
            loadBanner(customTargeting);
        }
    }

    private void setAdUnitId(String adUnitId) {
        // Only the first ad unit id is applied; later ids are ignored once one is set.
        if (adView.getAdUnitId() == null) {
            adView.setAdUnitId(adUnitId);
        }
    }

    private void setAdWidth(int adWidth) {
        // 300 selects the 300x250 medium rectangle, 320 the 320x50 banner, and any other width the
        // smart banner.
        switch (adWidth) {
            case 300:
                adView.setAdSizes(AdSize.MEDIUM_RECTANGLE);
                break;
            case 320:
                adView.setAdSizes(AdSize.BANNER);
                break;
            default:
                adView.setAdSizes(AdSize.SMART_BANNER);
                break;
        }

        // On the first setAdInfo call targeting is stored only afterwards, so that call loads
        // once, from setAdTargeting; later calls also reload here.
        if (customTargeting != null) {
            loadBanner(customTargeting);
        }
    }

    /**
     * Releases the underlying ad view; the manager calls this when the view unmounts.
     */
    public void destroy() {
        adView.destroy();
    }

    public void setAdInfo(ReadableMap adInfo) {
        // All three keys are read every time. The unit id and size are set before setAdTargeting
        // so that its load uses them.
        String adUnitId = adInfo.getString("adUnitId");
        ReadableMap customTargeting = adInfo.getMap("targeting");
        int adWidth = adInfo.getInt("width");

        setAdUnitId(adUnitId);
        setAdWidth(adWidth);
        setAdTargeting(customTargeting);
    }
}
