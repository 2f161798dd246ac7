package com.symetia.nrl.orientationbridge;

/**
 * Told the orientation of each configuration change (a Configuration.ORIENTATION_* value).
 */
public interface OrientationListener {
  /**
   * OrientationBridgeModule forwards this value to JS without changing it.
   */
  void onOrientationLockChange(int orientation);
}
