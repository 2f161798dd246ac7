/*
 * Sets up the same React Native host as MainApplication: autolinked packages plus the app's bridge
 * packages, a bundle path from CodePush, "index" as the entry module, and SoLoader initialised on
 * create.
 */
package com.symetia.nrl;

import android.app.Application;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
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

public class StorybookApplication extends Application implements ReactApplication {

  private final ReactNativeHost reactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // Developer support follows the debug flag, so with DEBUG false the bundle file is
          // loaded rather than the packager.
          return BuildConfig.DEBUG;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // The local variable could be returned directly, and the annotation silences the
          // inspection that points this out.
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();

          // The app's bridge packages are appended after the autolinked ones, matching the list in
          // MainApplication.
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


        @Nullable
        @Override
        protected String getJSBundleFile() {
            // The bundle location is left to CodePush, so a bundle downloaded at runtime can
            // replace the shipped one.
            return CodePush.getJSBundleFile();
         }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must run before any React native code loads; false states that the native exopackage is not
    // used.
    SoLoader.init(this, /* native exopackage */ false);
  }
}
