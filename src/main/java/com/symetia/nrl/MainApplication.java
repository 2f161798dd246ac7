/*
 * Creates the application-wide React Native host, which supplies the native packages for the
 * JavaScript side, the entry module name and a bundle path taken from CodePush. onCreate
 * initialises SoLoader so that React's native libraries can be loaded once the host starts.
 */
package com.symetia.nrl;

import android.app.Application;
import android.content.Context;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.microsoft.codepush.react.CodePush;
import com.symetia.nrl.accountbridge.AccountBridgePackage;
import com.symetia.nrl.dfpbanner.DfpBannerPackage;
import com.symetia.nrl.geolocationbridge.GeolocationBridgePackage;
import com.symetia.nrl.orientationbridge.OrientationBridgePackage;
import com.symetia.nrl.softnavigationbarbridge.SoftNavigationBarBridgePackage;
import com.symetia.nrl.svguriandroid.SvgUriAndroidPackage;
import com.symetia.nrl.videoplayer.VideoPlayerPackage;

import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // Developer support, such as the dev menu and loading from the packager, is on only in
          // debug builds; with DEBUG false the bundle file is used.
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // Autolinked packages come first, and the app's own bridge packages are appended after
          // them in the order listed.
          List<ReactPackage> packages = new PackageList(this).getPackages();
          packages.addAll(Arrays.<ReactPackage>asList(
              new AccountBridgePackage(),
              new DfpBannerPackage(),
              new GeolocationBridgePackage(),
              new OrientationBridgePackage(),
              new SoftNavigationBarBridgePackage(),
              new SvgUriAndroidPackage(),
              new VideoPlayerPackage()));
          return packages; 
        }

        @Override
        protected @Nullable String getJSBundleFile() {
          // The bundle location is left to CodePush, so a bundle downloaded at runtime can replace
          // the one shipped in the APK.
          return CodePush.getJSBundleFile();
        }

        @Override
        protected String getJSMainModuleName() {
          // The entry module the packager serves when developer support is on.
          return "index";
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must run before any React native code loads; false states that the native exopackage is not
    // used.
    SoLoader.init(this, /* native exopackage */ false);
  }

  private static void initializeFlipper(
      Context context, ReactInstanceManager reactInstanceManager) {
  }
}
