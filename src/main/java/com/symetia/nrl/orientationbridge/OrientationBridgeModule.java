package com.symetia.nrl.orientationbridge;

import android.app.Activity;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.symetia.nrl.MainActivity;
import com.symetia.nrl.Rotateable;

/**
 * Locks and unlocks the current activity's orientation through Rotateable, and passes each
 * orientation change that MainActivity reports on to JS as an onOrientationLockChange event.
 */
public class OrientationBridgeModule extends ReactContextBaseJavaModule implements OrientationListener {

  /**
   * JS looks this module up by this name, so renaming it breaks every JS caller.
   */
  private static final String REACT_CLASS = "OrientationBridge";
  /**
   * JS subscribers listen for this exact event name; the orientation int is sent unchanged.
   */
  private static final String EVENT_ORIENTATION_LOCK_CHANGE = "onOrientationLockChange";

  public OrientationBridgeModule(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return REACT_CLASS;
  }

  /**
   * Registers with MainActivity, which holds its listeners weakly, so this module stays registered
   * for as long as React keeps it.
   */
  @Override
  public void initialize() {
    super.initialize();
    Activity activity = getCurrentActivity();
    // getCurrentActivity may be null here. In that case, or with any other activity, nothing is
    // registered and no orientation events reach JS.
    if (activity instanceof MainActivity) {
      ((MainActivity) activity).addOrientationListener(this);
    }
  }

  @ReactMethod
  public void lockToLandscape() {
    Rotateable rotateable = getRotateable();
    if (rotateable != null) {
      rotateable.rotateToLandscape();
    }
  }

  @ReactMethod
  public void lockToPortrait() {
    Rotateable rotateable = getRotateable();
    if (rotateable != null) {
      rotateable.rotateToPortrait();
    }
  }

  @ReactMethod
  public void unlockAllOrientations() {
    Rotateable rotateable = getRotateable();
    if (rotateable != null) {
      rotateable.unlockAllOrientations();
    }
  }

  @Override
  public void onOrientationLockChange(int orientation) {
    getReactApplicationContext()
        .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
        .emit(EVENT_ORIENTATION_LOCK_CHANGE, orientation);
  }

  /**
   * Returns null when there is no current activity or it is not Rotateable, which turns the three
   * lock calls into no-ops.
   */
  private Rotateable getRotateable() {
    Activity activity = getCurrentActivity();
    return activity instanceof Rotateable ? (Rotateable) activity : null;
  }
}
