/*
 * Hosts the React Native root component "Storybook" with a smaller set of launch options, and
 * offers the same Rotateable orientation controls and Intent helpers as the main activity. Before
 * the React activity is created it enables debug logging for debug builds, requests portrait and
 * installs a window insets listener on the decor view. Unlike the main activity it keeps no
 * orientation listeners and leaves the status bar colour alone.
 */
package com.symetia.nrl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.WindowInsets;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;

import timber.log.Timber;

public class StorybookActivity extends ReactActivity implements Rotateable {
 /**
  * These keys carry the same names as in the main activity, but only six options are passed here:
  * API base URL, app short name, app type, cache burst, native version and version.
  */
 private static String NRL_API_BASE_URL_KEY = "NRL_API_BASE_URL";
 private static String NRL_APP_SHORT_NAME_KEY = "NRL_APP_SHORT_NAME";
 private static String NRL_APP_TYPE_KEY = "NRL_APP_TYPE";
 private static String NRL_CACHE_BURST_KEY = "NRL_CACHE_BURST";
 private static String NRL_NATIVE_VERSION_KEY = "NRL_NATIVE_VERSION";
 private static String NRL_VERSION_KEY = "NRL_VERSION";

 @Override
 protected void onCreate(Bundle savedInstanceState) {
     initializeTimber();
     rotateToPortrait();
     // Runs before super.onCreate so the insets listener is attached before the React root view is
     // created.
     setTranslucent();
     super.onCreate(savedInstanceState);
 }

 /**
  * Returns the name of the main component registered from JavaScript. This is used to schedule
  * rendering of the component.
  */
 @Override
 protected String getMainComponentName() {
     // Must match the name the JavaScript side registers for this root component.
     return "Storybook";
 }

 @Override
 protected ReactActivityDelegate createReactActivityDelegate() {
     return new ReactActivityDelegate(this, getMainComponentName()) {
       @Override
       protected Bundle getLaunchOptions() {
         // Each entry becomes an initial prop of the root component, read from string resources
         // when the delegate asks for launch options.
         Bundle result = new Bundle();
         result.putString(NRL_API_BASE_URL_KEY, StorybookActivity.this.getString(R.string.NRL_API_BASE_URL));
         result.putString(NRL_APP_SHORT_NAME_KEY, StorybookActivity.this.getString(R.string.NRL_APP_SHORT_NAME));
         result.putString(NRL_APP_TYPE_KEY, StorybookActivity.this.getString(R.string.NRL_APP_TYPE));
         result.putString(NRL_CACHE_BURST_KEY, StorybookActivity.this.getString(R.string.NRL_CACHE_BURST));
         result.putString(NRL_NATIVE_VERSION_KEY, StorybookActivity.this.getString(R.string.NRL_NATIVE_VERSION));
         result.putString(NRL_VERSION_KEY, StorybookActivity.this.getString(R.string.NRL_VERSION));

         return result;
       }
     };
 }

 private void initializeTimber() {
   if (BuildConfig.DEBUG) {
     Timber.plant(new Timber.DebugTree());
   }
 }

 @Override
 public void rotateToLandscape() {
   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
 }

 @Override
 public void rotateToPortrait() {
   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 }

 @Override
 public void unlockAllOrientations() {
   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
 }

 /**
  * Returns the intent with which this activity can be launched
  */
 public static Intent newIntent(Context context, String from) {
   Intent intent = new Intent(context, StorybookActivity.class);
   intent.putExtra(intentExtraStringKey(), from);
   return intent;
 }

 public static String getSourceFromIntent(Intent intent) {
   // The empty string is returned when the intent is null or has no such extra, so callers never
   // receive null.
   String source = "";
 
   if (intent != null) {
     String intentExtra = intent.getStringExtra(intentExtraStringKey());
     source = intentExtra != null ? intentExtra : source;
   }
 
   return source;
 }

 private static String intentExtraStringKey() {
   // Gives "com.symetia.nrl.StorybookActivity.from", which differs from MainActivity's key, so
   // each class reads only its own extra.
   return StorybookActivity.class.getCanonicalName() + '.' + "from";
 }

private void setTranslucent() {
    // the decor view drops the top system window inset
    try {
      // From now on the listener replaces the decor view's default inset handling for every inset
      // dispatch.
      getWindow().getDecorView().setOnApplyWindowInsetsListener((v, insets) -> {
        // The view's own handling runs first so its normal behaviour is kept, and only the insets
        // it returns are then altered.
        WindowInsets defaultInsets = v.onApplyWindowInsets(insets);
        // For example, insets of left 0, top 63, right 0 and bottom 126 come back as 0, 0, 0, 126,
        // so the views below see no top inset while the other three sides pass through unchanged.
        return defaultInsets.replaceSystemWindowInsets(
          defaultInsets.getSystemWindowInsetLeft(),
          0,
          defaultInsets.getSystemWindowInsetRight(),
          defaultInsets.getSystemWindowInsetBottom());
      });
    } catch(UnsupportedOperationException e) {
      // Either exception is only logged, and onCreate goes on without the listener, leaving
      // default inset handling in place.
      Timber.w(e, "Unable to get top-level window decor view");
    } catch(Exception e) {
      Timber.w(e, "Unexpected error");
    }
 }
}
