/*
 * Sets up crash reporting and a sound manager when the process starts and unloads the sound
 * manager on terminate. It also supplies credential strings for the editing SDK interface and
 * builds working and photo directory paths. Analytics trackers are created lazily, one per enum
 * key, and cached for later calls.
 */
package jp.co.pelmetro.squaready;

import android.os.Environment;
import android.support.multidex.MultiDexApplication;

import com.aviary.android.feather.sdk.IAviaryClientCredentials;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.HashMap;

public class MyApplication extends MultiDexApplication implements IAviaryClientCredentials {

    private static final String TAG = "MyApplication";

    /**
     * Holds this instance so getTracker can pass the application to GoogleAnalytics.getInstance.
     */
    private final MyApplication self;
    public enum TrackerName { APP_TRACKER, GLOBAL_TRACKER, ECOMMERCE_TRACKER, }
    private Tracker mTracker;
    /**
     * Caches one tracker per TrackerName; reads and writes happen inside the synchronized
     * getTracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
    public static int GENERAL_TRACKER = 0;

    // -- Sounds --
    private MySoundManager mMySoundManager;

    public MySoundManager getMySoundManager(){
        return mMySoundManager;
    }


    public MyApplication() {
        super();
        self = this;
    }


    // -- Lifecycle handling --
    @Override
    public void onCreate() {
        super.onCreate();
        // Runs first so the rest of onCreate already has crash reporting active.
        Fabric.with(this, new Crashlytics());

        // -- Init Sound manager class --
        mMySoundManager = new MySoundManager(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // The manager is only assigned in onCreate, so this check covers an onCreate that never
        // reached that line.
        if(mMySoundManager != null){
            mMySoundManager.unload();
        }
    }

    @Override
    public String getBillingKey() {
        return "";
    }

    @Override
    public String getClientID() {
        return "YOUR_CLIENT_ID";
    }

    @Override
    public String getClientSecret() {
        return "YOUR_CLIENT_SECRET";
    }


    // -- Working directory --
    public File getWorkingDir() {
        // The directory is not created here. If getExternalFilesDir returns null, the File
        // constructor treats the child alone as the path.
        File workDir = new File(getExternalFilesDir(null), "/.work");
        return workDir;
    }


    // -- Gets and Sets --

    public String getAlbumName() {
        String albumName = getString(R.string.album_name);
        return albumName;
    }

    public File getPhotoSaveDir() {
        // Builds a folder named after the album string resource at the root of shared external
        // storage; the folder is not created.
        File photoDir = new File(Environment.getExternalStorageDirectory(), getAlbumName());
        return photoDir;
    }

    // -- Google Analytics --
    synchronized public Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) { // -- if not created yet
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(self);
            analytics.getLogger().setLogLevel(0);
            MySharedPreferencesManager pref = new MySharedPreferencesManager(getApplicationContext());

            Tracker tracker;
            if(trackerId == TrackerName.APP_TRACKER) {
                // The app tracker's ID comes from preferences under "gai_key", while the other
                // trackers load XML config resources.
                tracker = analytics.newTracker(pref.getString("gai_key"));

            } else if(trackerId == TrackerName.GLOBAL_TRACKER) {
                tracker = analytics.newTracker(R.xml.global_tracker);

            } else { // -- ECOMMERCE_TRACKER
                tracker = analytics.newTracker(R.xml.ecommerce_tracker);
            }

            // Set only when a tracker is first built; cached trackers are returned unchanged.
            tracker.enableAdvertisingIdCollection(true);
            mTrackers.put(trackerId, tracker);
        }
        return mTrackers.get(trackerId);
    }


}
