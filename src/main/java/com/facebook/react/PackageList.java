package com.facebook.react;

import android.app.Application;

import com.facebook.react.shell.MainReactPackage;
import com.microsoft.codepush.react.CodePush;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.symetia.nrl.BuildConfig;
import com.symetia.nrl.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The autolinked packages: React Native's own, the gesture handler and CodePush. React Native's
 * autolinking normally generates this class from the installed npm packages.
 */
public class PackageList {
  private final ReactNativeHost reactNativeHost;

  public PackageList(ReactNativeHost reactNativeHost) {
    this.reactNativeHost = reactNativeHost;
  }

  private Application getApplication() {
    return this.reactNativeHost.getApplication();
  }

  /**
   * Builds a new mutable list on every call, so a caller can append its own packages without
   * changing a shared list.
   */
  public ArrayList<ReactPackage> getPackages() {
    Application application = getApplication();
    // The CodePush deployment key is read from the CodePushDeploymentKey string resource, which
    // must exist or the R reference does not compile.
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(),
      new RNGestureHandlerPackage(),
      new CodePush(application.getString(R.string.CodePushDeploymentKey), application, BuildConfig.DEBUG)
    ));
  }
}
