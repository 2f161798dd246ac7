/*
 * Registers a React Native view manager named DfpBanner that creates DfpBannerView instances,
 * forwards the adInfo prop to them and destroys their ad view when they unmount. It also exports
 * onAdFailedToLoad as a direct event, so failure events sent by the view reach a JS handler of
 * that name.
 */
package com.symetia.nrl.dfpbanner;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class DfpBannerManager extends SimpleViewManager<DfpBannerView> {

    private static final String PROP_AD_INFO = "adInfo";
    private static final String REACT_CLASS = "DfpBanner";
    public static final String EVENT_AD_FAILED_TO_LOAD = "onAdFailedToLoad";

    @Override
    public DfpBannerView createViewInstance(ThemedReactContext reactContext) {
        return new DfpBannerView(reactContext);
    }

    @Override
    public void onDropViewInstance(DfpBannerView view) {
        super.onDropViewInstance(view);
        // An unmounted banner releases its ad view.
        view.destroy();
    }

    @ReactProp(name = PROP_AD_INFO)
    public void setAdInfo(DfpBannerView view, ReadableMap adInfo) {
        view.setAdInfo(adInfo);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        // registrationName maps the native event name to the JS prop that receives it; both are
        // onAdFailedToLoad here, matching the name DfpBannerView sends.
        builder.put(EVENT_AD_FAILED_TO_LOAD, MapBuilder.of("registrationName", EVENT_AD_FAILED_TO_LOAD));
        return builder.build();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }
}
