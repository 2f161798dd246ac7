package com.symetia.nrl;

/**
 * An activity whose screen orientation can be locked and unlocked from outside.
 */
public interface Rotateable {
  /**
   * OrientationBridgeModule calls these methods only when the current activity implements this
   * interface.
   */
  void rotateToLandscape();

  void rotateToPortrait();

  void unlockAllOrientations();
}
