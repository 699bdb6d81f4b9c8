package jp.co.pelmetro.squaready;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;

import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Plays the device's part for the app under Robolectric: grants the permissions that the
 * dispatchers ask for, reports the network, starts SplashActivity as the launcher or a share does
 * and hands its intent on to MainActivity, runs the main looper, and takes screenshots.
 */
public final class AppRunner {
    private static HttpServer server;
    private static DeviceMediaStore mediaStore;

    private AppRunner() {
    }

    /** The config server stand-in on loopback, started once per JVM. */
    public static synchronized void startConfigServer() throws IOException {
        if (server == null) {
            server = ConfigServer.start();
        }
    }

    /**
     * Grants the storage and camera permissions, sets the active network and puts in the media
     * store, as a device would.
     */
    public static void prepareDevice(boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        mediaStore = Robolectric.setupContentProvider(DeviceMediaStore.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(connected ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Installs an app with a launcher activity that takes ACTION_SEND of images. */
    public static void install(String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName share = new ComponentName(pkg, pkg + ".ShareActivity");
        pm.addActivityIfNotPresent(share).nonLocalizedLabel = pkg;
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(share, launcher);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "image/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(share, send);
    }

    /** The media store that prepareDevice put in. */
    public static DeviceMediaStore mediaStore() {
        return mediaStore;
    }

    /** The device's media store: keeps the rows that apps insert and the files they write there. */
    public static class DeviceMediaStore extends ContentProvider {
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(new ContentValues(values));
            Uri row = ContentUris.withAppendedId(uri, rows.size());
            File file = new File(getContext().getCacheDir(), "media" + rows.size());
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(row, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (FileNotFoundException e) {
                    throw new AssertionError(e);
                }
            });
            return row;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[] {rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.DATA)});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /**
     * Starts SplashActivity from the launcher (image null) or as a share of the image
     * (ACTION_SEND, image/*, EXTRA_STREAM), starts the MainActivity that it asks for and sends the
     * window focus that a device gives once the window is first laid out, and the connectivity
     * broadcast.
     */
    public static MainActivity launch(Uri image) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = image == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, image);
        intent.setClass(app, SplashActivity.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next)
                .create().start().postCreate(null).resume();
        View decor = controller.get().getWindow().getDecorView();
        decor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                decor.dispatchWindowFocusChanged(true);
            }
        });
        MainActivity main = controller.visible().get();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        return main;
    }

    /** Runs the main looper, with its delayed tasks up to a second ahead. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Runs the main looper until the condition holds; background threads post to it. The clock
     * moves on as on a device: Picasso's dispatcher thread hands its results on after a delay.
     */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return true;
    }

    /**
     * The edit screen once its photo has arrived: Picasso decodes the photo on its own thread and
     * hands it to the main looper.
     */
    public static EditFragment editScreen(Activity activity) {
        EditFragment edit = (EditFragment) activity.getFragmentManager().findFragmentByTag("EditFragment");
        boolean shown = idleUntil(() -> {
            try {
                return edit.getPhotoSurfaceView().getCanvasSquareBitmap() != null;
            } catch (NullPointerException e) {
                return false;
            }
        });
        if (!shown) {
            throw new IllegalStateException("The photo did not arrive in the edit screen");
        }
        return edit;
    }

    /** The fragment on top of MainActivity's back stack (each entry is named by its tag). */
    public static Fragment topFragment(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        return fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
    }

    /**
     * Draws the activity's window into a PNG (needs native graphics), with the photo surface in
     * it as a device's compositor shows it.
     */
    public static File screenshot(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Fragment edit = activity.getFragmentManager().findFragmentByTag("EditFragment");
        ScalableSurfaceView surface = edit == null ? null : ((EditFragment) edit).getPhotoSurfaceView();
        if (surface != null) {
            // A SurfaceView is skipped when its window draws; draw it in its place in the z-order.
            surface.setWillNotDraw(false);
        }
        root.draw(new Canvas(bitmap));
        if (surface != null) {
            surface.setWillNotDraw(true);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
