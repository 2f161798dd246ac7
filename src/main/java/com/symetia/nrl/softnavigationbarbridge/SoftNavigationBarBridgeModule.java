/*
 * Exposes a JS method that, on the UI thread, hides the current activity's navigation bar and
 * starts listening for system UI visibility changes. Each change is reported to JS as a global
 * softNavigationBarToggle device event carrying isSoftNavigationBarHidden. The module is its own
 * Runnable and listener, and registration does nothing while no activity is attached.
 */
package com.symetia.nrl.softnavigationbarbridge;

import android.app.Activity;
import android.view.View;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import timber.log.Timber;

public class SoftNavigationBarBridgeModule extends ReactContextBaseJavaModule implements View.OnSystemUiVisibilityChangeListener, Runnable {

    private static final String REACT_CLASS = "SoftNavigationBarBridge";

    public SoftNavigationBarBridgeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        WritableMap params = Arguments.createMap();

        Timber.d(String.valueOf(visibility));

        // Only the hide-navigation bit is checked: for example visibility 2
        // (SYSTEM_UI_FLAG_HIDE_NAVIGATION) gives true, and 0 gives false.
        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
            params.putBoolean("isSoftNavigationBarHidden", false);
        } else {
            params.putBoolean("isSoftNavigationBarHidden", true);
        }
        sendEvent("softNavigationBarToggle", params);
    }

    @Override
    public void run() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            // This replaces all other system UI flags with hide-navigation alone and then
            // registers the listener; both are view calls, hence they run through runOnUiThread.
            currentActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            currentActivity.getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(this);
        }
    }

    private void sendEvent(String eventName, WritableMap params) {
        // Device events go to global JS listeners, not to a particular view.
        getReactApplicationContext()
                .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                .emit(eventName, params);
    }

    @ReactMethod
    public void registerSoftNavigationBarToggleListener() {
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            // Schedules run() on the UI thread; each call sets the flag again and re-registers the
            // same listener.
            currentActivity.runOnUiThread(this);
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
