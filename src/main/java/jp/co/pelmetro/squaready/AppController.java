/*
 * Application singleton that registers itself in a static field when constructed, so screens can
 * reach it through getInstance. onCreate starts Crashlytics through Fabric, the Adobe Creative
 * SDK, Firebase analytics and a MySoundManager, and onTerminate unloads the sound manager. It also
 * supplies the Adobe credentials through IAdobeAuthClientCredentials. sendAnalytics logs each
 * event to Firebase, then sends a Google Analytics hit through a tracker that getTracker creates
 * on first use and caches per TrackerName.
 */
package jp.co.pelmetro.squaready;

import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import androidx.multidex.MultiDexApplication;

import com.adobe.creativesdk.foundation.AdobeCSDKFoundation;
import com.adobe.creativesdk.foundation.auth.IAdobeAuthClientCredentials;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.HashMap;

public class AppController extends MultiDexApplication implements IAdobeAuthClientCredentials {
    public static int GENERAL_TRACKER;
    private static final String TAG = "AppController";
    private static AppController instance;
    private final AppController self = this;

    private MySoundManager mMySoundManager;
  private FirebaseAnalytics mAnalytics;
  private Tracker mTracker;
  public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }
  /**
   * Cache of trackers, filled lazily by getTracker. Both getTracker and sendAnalytics are
   * synchronized on this object, so the map is only touched under that lock.
   */
  HashMap<TrackerName, Tracker> mTrackers = new HashMap<>();

  public AppController() {
    // The static is set when the framework constructs the application, before onCreate runs. Until
    // then getInstance returns null.
    instance = this;
  }
  public MySoundManager getMySoundManager() {
    return mMySoundManager;
  }
  public static AppController getInstance() {
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Fabric.with(this, new Crashlytics());
    AdobeCSDKFoundation.initializeCSDKFoundation(getApplicationContext());
    mAnalytics = FirebaseAnalytics.getInstance(self);
    // getMySoundManager returns null until this line has run.
    mMySoundManager = new MySoundManager(this);
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
    // The null check covers termination before onCreate has created the sound manager.
    if (mMySoundManager != null) mMySoundManager.unload();
  }

  @Override
  public String[] getAdditionalScopesList() {
    // No extra scopes are requested; an empty array is returned rather than null.
    return new String[0];
  }

  @Override
  public String getClientID() {
    return "YOUR_ADOBE_CLIENT_ID";
  }

  @Override
  public String getClientSecret() {
    return "YOUR_ADOBE_CLIENT_SECRET";
  }

  @Override
  public String getRedirectURI() {
    return null;
  }

  public File getWorkingDir() {
    // Hidden working folder inside the app-specific external files directory.
    return new File(getExternalFilesDir(null), "/.work");
  }

  public String getAlbumName() {
    return getString(R.string.album_name);
  }

  public File getPhotoSaveDir() {
    // Saved photos go to a folder in the shared external storage root, named by the album_name
    // string resource.
    return new File(Environment.getExternalStorageDirectory(), getAlbumName());
  }

  private synchronized Tracker getTracker(TrackerName trackerName) {
    // A tracker is built only on the first request for each name. Later calls return the cached
    // one, so each name maps to exactly one tracker.
    if (!mTrackers.containsKey(trackerName)) {

      GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
      analytics.getLogger().setLogLevel(0);
      MySharedPreferencesManager pref = new MySharedPreferencesManager(getApplicationContext());
      Tracker t;
      if (trackerName == TrackerName.APP_TRACKER) {
        // The app tracker takes its id from shared preferences under "gai_key". The other two
        // trackers are configured from XML resources.
        t = analytics.newTracker(pref.getString("gai_key"));
      } else if (trackerName == TrackerName.GLOBAL_TRACKER) {
        t = analytics.newTracker(R.xml.global_tracker);
      } else {
        t = analytics.newTracker(R.xml.ecommerce_tracker);
      }
      // Every newly created tracker has advertising-ID collection turned on before it is cached.
      t.enableAdvertisingIdCollection(true);
      mTrackers.put(trackerName, t);

    }
    return mTrackers.get(trackerName);
  }
  /** Logs an event to Firebase and sends an app view hit to the Google Analytics app tracker.
   */
  public synchronized void sendAnalytics(String eventName, String item_id, String item_name) {

    // Send firebase
    String deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

    Bundle bundle = new Bundle();
    // The Firebase bundle carries the device's ANDROID_ID as ITEM_ID, the item_id argument as
    // ITEM_NAME, and item_name as CONTENT_TYPE.
    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, deviceId);
    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, item_id);
    bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, item_name);
    mAnalytics.logEvent(eventName, bundle);

    // Send GAI
    Tracker t = getTracker(TrackerName.APP_TRACKER);
    // Each call sends one app-view hit on the app tracker, with screen name "AppController" and
    // title item_name.
    t.setScreenName(TAG);
    t.setTitle(item_name);
    t.send(new HitBuilders.AppViewBuilder().build());
  }
}
