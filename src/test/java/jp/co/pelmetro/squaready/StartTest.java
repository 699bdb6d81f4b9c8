/*
 * Robolectric tests start the app the ways a user can and check where each start lands: AppRunner
 * sets the device's network, launches MainActivity with or without a shared image Uri, runs the
 * main looper and reads the top fragment's tag. widePhoto writes a two-colour PNG that serves as
 * both the share stream and the album pick result. assertEditShowsWidePhoto checks that both
 * colours reach the edit screen on the correct sides. Other tests call MyUtil.readConfigXML and
 * ConnectivityReceiver directly.
 */
package jp.co.pelmetro.squaready;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The start (launcher, share, import) and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * Captured when JUnit builds the instance for a test, so it holds the default Locale from
     * before that test changes it.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        // Without this, the US or Japan locale a test sets would stay the default for later tests
        // and change which config message they read.
        Locale.setDefault(locale);
    }

    /** A 400x200 photo, red on the left half and blue on the right. */
    static Uri widePhoto() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Blue fills the whole bitmap first, and the clip then limits the red fill to the left 200
        // columns, so x 0 to 199 is red and x 200 to 399 stays blue.
        canvas.drawColor(Color.BLUE);
        canvas.clipRect(0, 0, 200, 200);
        canvas.drawColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixels keep exactly the values that the getPixel equality
            // checks later compare.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    static void assertEditShowsWidePhoto(MainActivity activity) {
        assertEquals("EditFragment", AppRunner.topFragment(activity).getTag());
        Bitmap square = AppRunner.editScreen(activity).getPhotoSurfaceView().getCanvasSquareBitmap();
        // Samples 10 pixels in from each side on the middle row, away from the seam, so only the
        // left-red, right-blue order is checked.
        assertEquals(Color.RED, square.getPixel(10, square.getHeight() / 2));
        assertEquals(Color.BLUE, square.getPixel(square.getWidth() - 10, square.getHeight() / 2));
    }

    @Test
    public void launcherStartWithoutNetworkShowsTheOfflineHome() {
        // With no network the start fetches no config, so the FAQ screen loads the offline page
        // and id_key stays the empty string.
        AppRunner.prepareDevice(false);
        MainActivity activity = AppRunner.launch(null);

        assertEquals("FaqFragment", AppRunner.topFragment(activity).getTag());
        WebView web = activity.findViewById(R.id.faq_webView);
        assertEquals(activity.getString(R.string.url_offline_top), shadowOf(web).getLastLoadedUrl());
        assertEquals("", activity.getMySharedPreferencesManager().getString("id_key"));
    }

    @Test
    public void launcherStartWithTheConfigServerStoresTheConfigAndShowsThePopup() throws Exception {
        // The US locale makes the English message the one stored, and the server runs before the
        // network is turned on and the app is launched.
        Locale.setDefault(Locale.US);
        AppRunner.startConfigServer();
        AppRunner.prepareDevice(true);
        MainActivity activity = AppRunner.launch(null);

        assertTrue(AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        MySharedPreferencesManager pref = activity.getMySharedPreferencesManager();
        assertEquals("20261217", pref.getString("id_key"));
        assertEquals("ca-app-pub-0000000000000000/2000000002", pref.getString("adsid_key"));
        assertEquals("60", pref.getString("adsidiv_key"));
        assertEquals("There is news for you.", pref.getString("message_key"));
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("News", shadowOf(popup).getTitle());
    }

    @Test
    public void shareStartShowsTheImageInTheEditScreen() throws Exception {
        AppRunner.prepareDevice(false);
        MainActivity activity = AppRunner.launch(widePhoto());
        AppRunner.idle();

        assertEditShowsWidePhoto(activity);
        // Nothing writes this file, so the shared image cannot be opened and the start falls back
        // to the FAQ home.
        File gone = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mediakey/gone.jpg");
        assertEquals("a share that can't be read stays home", "FaqFragment",
                AppRunner.topFragment(AppRunner.launch(Uri.fromFile(gone))).getTag());
    }

    @Test
    public void splashLeftWithinItsDelayOrDeniedTheShareClosesWithoutStartingTheApp() throws Exception {
        AppRunner.prepareDevice(false);
        ActivityController<SplashActivity> left = Robolectric.buildActivity(SplashActivity.class).setup();
        // Runs only the tasks already due, without advancing the clock, so the splash delay has
        // not passed when the activity is destroyed.
        shadowOf(Looper.getMainLooper()).idle();
        left.pause().stop().destroy(); // Back within 1.5 seconds
        AppRunner.idle();
        AppRunner.idle(); // past the delay
        // Leaving the splash before its delay must cancel the delayed start, so no activity was
        // launched.
        assertNull(shadowOf(left.get()).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, widePhoto());
        SplashActivity denied = Robolectric.buildActivity(SplashActivity.class, share).setup().get();
        AppRunner.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(denied).getLastRequestedPermission();
        // A new int array is all zeros, which is PERMISSION_GRANTED, so every permission is
        // granted except the last, assumed here to be the camera.
        int[] results = new int[request.requestedPermissions.length];
        results[results.length - 1] = PackageManager.PERMISSION_DENIED; // the camera
        denied.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        assertTrue(denied.isFinishing());
    }

    @Test
    public void albumPickFromTheImportPanelOpensTheEditScreen() throws Exception {
        AppRunner.prepareDevice(false);
        MainActivity activity = AppRunner.launch(null);
        activity.findViewById(R.id.imageButton_import).performClick();
        AppRunner.idle();
        assertEquals("ImportFragment", AppRunner.topFragment(activity).getTag());

        // The album button starts an ACTION_PICK for a result, and receiveResult answers it with
        // the wide photo as the result data.
        activity.findViewById(R.id.imageButton_import_album).performClick();
        ShadowActivity shadow = shadowOf(activity);
        Intent pick = shadow.peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(widePhoto()));
        AppRunner.idle();

        assertEditShowsWidePhoto(activity);
    }

    @Test
    public void readConfigXmlTakesTheMessageOfTheLocaleLanguageAndKeepsTheFirstTermId() {
        AppRunner.prepareDevice(false);
        Context context = AppRunner.launch(null);
        MySharedPreferencesManager pref = new MySharedPreferencesManager(context);
        String xml = "<config><termid id=\"%s\"/>"
                + "<message language=\"0\" id=\"ja\" adid=\"\" title=\"\" url=\"\" titleurl=\"\" gai=\"\" gm=\"\" bnrt=\"\" adsid=\"\" adsidiv=\"\">JA</message>"
                + "<message language=\"1\" id=\"en\" adid=\"\" title=\"\" url=\"\" titleurl=\"\" gai=\"\" gm=\"\" bnrt=\"\" adsid=\"\" adsidiv=\"\">EN</message></config>";

        // Under the Japan locale the ja message is stored and under the US locale the en one, so
        // the message follows the locale's language.
        Locale.setDefault(Locale.JAPAN);
        MyUtil.readConfigXML(new ByteArrayInputStream(String.format(xml, "first").getBytes(StandardCharsets.UTF_8)), context);
        assertEquals("ja", pref.getString("id_key"));
        assertEquals("JA", pref.getString("message_key"));

        Locale.setDefault(Locale.US);
        MyUtil.readConfigXML(new ByteArrayInputStream(String.format(xml, "second").getBytes(StandardCharsets.UTF_8)), context);
        assertEquals("en", pref.getString("id_key"));
        assertEquals("EN", pref.getString("message_key"));
        // The second read offered the termid second, yet the first stored value stays.
        assertEquals("first", pref.getString("termid_key"));

        // readConfigXML takes a Context, so this wrapper adds MyInterfaceCallback on top of one
        // and counts each callback it gets.
        class Waiting extends ContextWrapper implements MyInterfaceCallback {
            int calls;

            Waiting() {
                super(context);
            }

            @Override
            public void MyInterfaceCallback(int action) {
                calls++;
            }
        }
        Waiting waiting = new Waiting();
        // The XML stops mid-tag, so parsing fails, and the test expects exactly one callback even
        // then.
        MyUtil.readConfigXML(new ByteArrayInputStream("<config><message".getBytes(StandardCharsets.UTF_8)), waiting);
        assertEquals("a malformed config still answers", 1, waiting.calls);
    }

    @Test
    public void connectivityReceiverReportsConnectAndDisconnect() {
        final StringBuilder calls = new StringBuilder();
        ConnectivityReceiver receiver = new ConnectivityReceiver(new ConnectivityReceiver.Observer() {
            @Override
            public void onConnect() {
                calls.append("connect ");
            }

            @Override
            public void onDisconnect() {
                calls.append("disconnect ");
            }
        });
        Context context = RuntimeEnvironment.getApplication();
        AppRunner.prepareDevice(true);
        // Each call follows the network state that prepareDevice set last, not the empty Intent,
        // so connected then disconnected gives connect then disconnect.
        receiver.onReceive(context, new Intent());
        AppRunner.prepareDevice(false);
        receiver.onReceive(context, new Intent());

        assertEquals("connect disconnect ", calls.toString());
        assertFalse(MyUtil.netWorkCheck(context));
    }
}
