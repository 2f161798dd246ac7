/*
 * Hosts the React Native root component "ClubState", passes build-time resource values to it as
 * launch options and wraps it in a gesture-handler root view. Before the React activity is created
 * it turns on debug logging for debug builds, requests portrait orientation and paints the status
 * bar black. It implements Rotateable so callers can switch between portrait, landscape and
 * sensor-driven orientation, and it relays the orientation of each configuration change to
 * listeners registered through addOrientationListener. Static helpers build a launch Intent tagged
 * with a source string and read that string back.
 */
package com.symetia.nrl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;
import com.symetia.nrl.orientationbridge.OrientationListener;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import timber.log.Timber;

public class MainActivity extends ReactActivity implements Rotateable {
 /**
  * These keys label the launch options in the Bundle sent to JavaScript; each one matches the name
  * of the resource whose value it carries, and the Firebase flag is the only one read from a
  * boolean resource.
  */
 private static String NRL_AD_URL_KEY = "NRL_AD_URL";
 private static String NRL_API_BASE_URL_KEY = "NRL_API_BASE_URL";
 private static String NRL_API_KEY_KEY = "NRL_API_KEY";
 private static String NRL_API_SECRET_KEY = "NRL_API_SECRET";
 private static String NRL_APP_AUTH_ID_KEY = "NRL_APP_AUTH_ID";
 private static String NRL_APP_SHORT_NAME_KEY = "NRL_APP_SHORT_NAME";
 private static String NRL_APP_STORE_URL_KEY = "NRL_APP_STORE_URL";
 private static String NRL_APP_TYPE_KEY = "NRL_APP_TYPE";
 private static String NRL_CACHE_BURST_KEY = "NRL_CACHE_BURST";
 private static String NRL_ENABLE_FIREBASE = "NRL_ENABLE_FIREBASE";
 private static String NRL_NATIVE_VERSION_KEY = "NRL_NATIVE_VERSION";
 private static String NRL_VERSION_KEY = "NRL_VERSION";
 private static String ONE_SIGNAL_PUSH_NOTIFICATION_KEY = "ONE_SIGNAL_PUSH_NOTIFICATION";

 private Set<OrientationListener> mOrientationListeners;

 public MainActivity() {
   // Backing the set with a WeakHashMap holds listeners weakly, so a listener that nothing else
   // references can be garbage-collected and then drops out of the set without an explicit
   // removal.
   this.mOrientationListeners = Collections.newSetFromMap(new WeakHashMap<>());
 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
     // These calls run before super.onCreate so that logging is ready and the portrait request and
     // window flags are in place before the React root is created.
     initializeTimber();
     rotateToPortrait();
     setStatusBar();
     super.onCreate(savedInstanceState);
 }

 /**
  * Returns the name of the main component registered from JavaScript. This is used to schedule
  * rendering of the component.
  */
 @Override
 protected String getMainComponentName() {
     // Must equal the name under which the JavaScript bundle registers its root component, or
     // nothing renders.
     return "ClubState";
 }

 @Override
 protected ReactActivityDelegate createReactActivityDelegate() {
     return new ReactActivityDelegate(this, getMainComponentName()) {
       @Override
       protected Bundle getLaunchOptions() {
         // Each entry becomes an initial prop of the root component, and every value is read from
         // compiled resources when the delegate asks for launch options.
         Bundle result = new Bundle();
         result.putString(NRL_AD_URL_KEY, MainActivity.this.getString(R.string.NRL_AD_URL));
         result.putString(NRL_API_BASE_URL_KEY, MainActivity.this.getString(R.string.NRL_API_BASE_URL));
         result.putString(NRL_API_KEY_KEY, MainActivity.this.getString(R.string.NRL_API_KEY));
         result.putString(NRL_API_SECRET_KEY, MainActivity.this.getString(R.string.NRL_API_SECRET));
         result.putString(NRL_APP_AUTH_ID_KEY, MainActivity.this.getString(R.string.NRL_APP_AUTH_ID));
         result.putString(NRL_APP_SHORT_NAME_KEY, MainActivity.this.getString(R.string.NRL_APP_SHORT_NAME));
         result.putString(NRL_APP_STORE_URL_KEY, MainActivity.this.getString(R.string.NRL_APP_STORE_URL));
         result.putString(NRL_APP_TYPE_KEY, MainActivity.this.getString(R.string.NRL_APP_TYPE));
         result.putString(NRL_CACHE_BURST_KEY, MainActivity.this.getString(R.string.NRL_CACHE_BURST));
         result.putBoolean(NRL_ENABLE_FIREBASE, MainActivity.this.getResources().getBoolean(R.bool.has_firebase));
         result.putString(NRL_NATIVE_VERSION_KEY, MainActivity.this.getString(R.string.NRL_NATIVE_VERSION));
         result.putString(NRL_VERSION_KEY, MainActivity.this.getString(R.string.NRL_VERSION));
         result.putString(ONE_SIGNAL_PUSH_NOTIFICATION_KEY, MainActivity.this.getString(R.string.ONE_SIGNAL_PUSH_NOTIFICATION));

         return result;
       }

       @Override
       protected ReactRootView createRootView() {
        // Replaces the default root view so the gesture handler library can receive touches for
        // the whole React tree.
        return new RNGestureHandlerEnabledRootView(MainActivity.this);
      }
     };
 }

 private void initializeTimber() {
   // With BuildConfig.DEBUG false, as it is set here, no tree is planted and Timber calls,
   // including the warning in setStatusBar, produce no output.
   if (BuildConfig.DEBUG) {
     Timber.plant(new Timber.DebugTree());
   }
 }

 @Override
 public void onConfigurationChanged(Configuration config) {
   super.onConfigurationChanged(config);

   // Each listener still alive receives the orientation constant of the new configuration;
   // collected listeners are already gone from the weak set and are skipped.
   for (OrientationListener listener : mOrientationListeners) {
     listener.onOrientationLockChange(config.orientation);
   }
 }

 @Override
 public void rotateToLandscape() {
   // SENSOR_LANDSCAPE lets the sensor choose between the two landscape directions instead of
   // fixing one.
   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
 }

 @Override
 public void rotateToPortrait() {
   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
 }

 @Override
 public void unlockAllOrientations() {
   // Orientation is handed back to the sensor rather than pinned to one value.
   setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
 }

 /**
  * Returns the intent with which this activity can be launched
  */
 public static Intent newIntent(Context context, String from) {
   Intent intent = new Intent(context, MainActivity.class);
   // The key comes from the class name, giving "com.symetia.nrl.MainActivity.from", so it is
   // specific to this activity.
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
   return MainActivity.class.getCanonicalName() + '.' + "from";
 }

 private void setStatusBar() {
    try {
     Window window = getWindow();
     // setStatusBarColor only takes effect when the window draws system bar backgrounds and the
     // status bar is not translucent, which is why one flag is cleared and the other added first.
     window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
     window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
     window.setStatusBarColor(Color.BLACK);
   } catch(Exception e) {
     // A failure is only logged, and onCreate continues with the default status bar.
     Timber.w(e, "Unexpected error");
   }
 }

 public void addOrientationListener(OrientationListener listener) {
   // Because the set holds listeners weakly, the caller must keep its own reference to a listener
   // for it to go on receiving orientation changes.
   mOrientationListeners.add(listener);
 }
}
