/*
 * Robolectric tests that drive the app the way a user does, through taps, broadcasts and stored
 * preferences, and check web view URLs, dialogs, banner placement, sounds, settings storage and
 * analytics logs. The helpers launch the app offline or online against AppRunner's local config
 * server, read the last URL a web view loaded, feed a config XML straight to MyUtil.readConfigXML,
 * and tap preference rows by key. url and config are package-visible so HomeRulesTest can use them
 * too. The default locale is restored after each test.
 */
package jp.co.pelmetro.squaready;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.android.gms.ads.AdView;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Home, help, connectivity, settings, popup, ads, sounds and analytics, run through the app. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeSettingsTest {
    /**
     * The pages expected once the config from the local server has been read; the term id comes
     * from that config.
     */
    private static final String ONLINE_TOP = "http://127.0.0.1:18080/top.html?termid=T20261217";
    private static final String ONLINE_HELP = "http://127.0.0.1:18080/help.html?termid=T20261217";
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /**
     * A fresh manager over the application context. Tests write preferences through it that the
     * running activity then reads.
     */
    private static MySharedPreferencesManager prefs() {
        return new MySharedPreferencesManager(RuntimeEnvironment.getApplication());
    }

    /**
     * Switches to Locale.US, starts the server and launches online. It then waits until any dialog
     * appears and dismisses it, so later steps start with no dialog open.
     */
    private static MainActivity launchOnline() throws Exception {
        Locale.setDefault(Locale.US);
        AppRunner.startConfigServer();
        AppRunner.prepareDevice(true);
        MainActivity activity = AppRunner.launch(null);
        AppRunner.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().dismiss();
        return activity;
    }

    /**
     * The last URL that the fragment's web view loaded, as recorded by its shadow.
     */
    static String url(Fragment fragment, int webId) {
        return shadowOf((WebView) fragment.getView().findViewById(webId)).getLastLoadedUrl();
    }

    /**
     * Taps the info button on whichever fragment is on top. Idling lets the fragment change finish
     * before the help fragment is read.
     */
    private static HelpFragment openHelp(MainActivity activity) {
        AppRunner.topFragment(activity).getView().findViewById(R.id.imageButton_info).performClick();
        AppRunner.idle();
        return activity.getHelpFragment();
    }

    /**
     * The banner's parent, which shows whose ad_layout currently holds the banner.
     */
    private static View adParent(MainActivity activity) {
        return (View) activity.getAdBannerView().getParent();
    }

    /** The config as the server sends it, with this id, read as MainActivity's fetch reads it. */
    static void config(MainActivity activity, String id) {
        // Only the id varies between calls. The title "News" and the body "Hi" are what
        // popupButtonsSetTheFlags checks, and adid carries two colon-separated parts.
        String xml = "<config><termid id=\"T1\"/><message language=\"1\" id=\"" + id + "\" adid=\"a:b\" title=\"News\""
                + " url=\"u\" titleurl=\"t\" gai=\"\" gm=\"\" bnrt=\"\" adsid=\"\" adsidiv=\"60\">Hi</message></config>";
        Locale.setDefault(Locale.US);
        // The XML is read directly with no network. The idle that follows runs posted UI work,
        // such as showing the popup.
        MyUtil.readConfigXML(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), activity);
        AppRunner.idle();
    }

    private static String bannerUnitId(AdView adView) throws Exception {
        // Reads AdView's declared adUnitId field by reflection.
        Field field = AdView.class.getDeclaredField("adUnitId");
        field.setAccessible(true);
        return (String) field.get(adView);
    }

    @Test
    public void homeShowsTheTermIdPageOpensLinksOutsideAndTheFaceGreets() throws Exception {
        // Sound is switched on before launch so that the face tap below plays a greeting.
        prefs().setBoolean("default_sound_key", true);
        MainActivity activity = launchOnline();
        FaqFragment faq = activity.getFaqFragment();
        // idleUntil returns whether the condition was met, so a page that never loads fails here.
        assertTrue(AppRunner.idleUntil(() -> ONLINE_TOP.equals(url(faq, R.id.faq_webView))));

        WebView web = faq.getView().findViewById(R.id.faq_webView);
        // An outside link is taken over (true) and passed on as an ACTION_VIEW intent carrying
        // that URL.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/page"));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/page", view.getDataString());
        shadowOf(activity.getApplication()).checkActivities(true); // no app on the device takes a link
        // With no app to take the link, the call still returns true rather than failing.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/page"));

        // The balloon shows at once on the tap and is hidden again once posted work runs.
        View balloon = faq.getView().findViewById(R.id.imageView_hi_balloon);
        faq.getView().findViewById(R.id.imageButton_face).performClick();
        assertEquals(View.VISIBLE, balloon.getVisibility());
        AppRunner.idle();
        assertEquals(View.INVISIBLE, balloon.getVisibility());
        SoundPool hi = activity.getMySoundManager().getHiSoundPool();
        boolean played = false;
        // The greeting is chosen at random, so every hi_ resource is tried. Marking one loaded
        // lets its pending play go through, and played turns true if any of them was played.
        for (Field field : R.raw.class.getFields()) {
            if (field.getName().startsWith("hi_")) {
                try {
                    shadowOf(hi).notifyResourceLoaded(field.getInt(null), true);
                    played |= shadowOf(hi).wasResourcePlayed(field.getInt(null));
                } catch (IllegalArgumentException notLoaded) {
                    // only the greeting picked by the tap was loaded
                }
            }
        }
        assertTrue(played);
    }

    @Test
    public void helpShowsTheOfflinePageWithACloseIconAndBackOrCloseReturnsTheAd() {
        AppRunner.prepareDevice(false);
        MainActivity activity = AppRunner.launch(null);
        FaqFragment faq = activity.getFaqFragment();

        HelpFragment help = openHelp(activity);
        // Offline, help loads the offline page.
        assertEquals(activity.getString(R.string.url_offline_help), url(help, R.id.help_webView));
        WebView web = help.getView().findViewById(R.id.help_webView);
        shadowOf(activity.getApplication()).checkActivities(true); // no app on the device takes a link
        // A mailto link is also taken over when no app handles it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@example.com"));
        ImageButton close = help.getView().findViewById(R.id.imageButton_info);
        assertEquals(R.drawable.icon_info_close, shadowOf(close.getDrawable()).getCreatedFromResId());
        // While help is open, the banner sits in help's own ad_layout.
        assertSame(help.getView().findViewById(R.id.ad_layout), adParent(activity));

        // Back removes help and moves the banner back into home's ad_layout.
        activity.onBackPressed();
        AppRunner.idle();
        assertNull(activity.getHelpFragment());
        assertSame(faq.getView().findViewById(R.id.ad_layout), adParent(activity));

        // The close button, which shares the info id, does the same as Back.
        openHelp(activity).getView().findViewById(R.id.imageButton_info).performClick();
        AppRunner.idle();
        assertNull(activity.getHelpFragment());
        assertSame(faq.getView().findViewById(R.id.ad_layout), adParent(activity));
    }

    @Test
    public void aNetworkChangeReloadsHomeAndHelp() throws Exception {
        MainActivity activity = launchOnline();
        HelpFragment help = openHelp(activity);
        FaqFragment faq = activity.getFaqFragment();
        assertEquals(ONLINE_HELP, url(help, R.id.help_webView));

        // Going offline and broadcasting the connectivity change makes both pages switch to their
        // offline versions at once.
        AppRunner.prepareDevice(false);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idle();
        assertEquals(activity.getString(R.string.url_offline_help), url(help, R.id.help_webView));
        assertEquals(activity.getString(R.string.url_offline_top), url(faq, R.id.faq_webView));

        // Back online, the online pages may wait on the config fetch, hence idleUntil rather than
        // a single idle.
        AppRunner.prepareDevice(true);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(AppRunner.idleUntil(() -> ONLINE_HELP.equals(url(help, R.id.help_webView))
                && ONLINE_TOP.equals(url(faq, R.id.faq_webView))));
    }

    /** Saves the edited photo to the gallery as JPEG 720 from the export panel. */
    private static void saveToGallery(MainActivity activity) {
        // Each idle lets the next panel appear before its button is tapped. The last tap is left
        // without an idle, so the caller can check the state before and after.
        AppRunner.topFragment(activity).getView().findViewById(R.id.imageButton_export).performClick();
        AppRunner.idle();
        AppRunner.topFragment(activity).getView().findViewById(R.id.imageButton_export_gallery).performClick();
        AppRunner.idle();
        AppRunner.topFragment(activity).getView().findViewById(R.id.export_gallery_button_jpeg720).performClick();
    }

    /**
     * True only when the latest alert dialog is showing and carries the save-complete title.
     */
    private static boolean savedDialogShowing(MainActivity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing()
                && activity.getString(R.string.export_gallery_save_complated_title).equals(shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void interstitialShowsOncePerIntervalAndThePendingDialogFollows() throws Exception {
        AppRunner.prepareDevice(false);
        MainActivity activity = AppRunner.launch(StartTest.widePhoto());
        AppRunner.editScreen(activity);

        // The first save does not show the saved dialog at once; it only appears after idling.
        saveToGallery(activity);
        assertFalse(savedDialogShowing(activity));
        AppRunner.idle();
        assertTrue(savedDialogShowing(activity));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A second save inside the interval shows the saved dialog with no idle.
        saveToGallery(activity);
        assertTrue(savedDialogShowing(activity));
    }

    /**
     * Index of the preference with this key in the screen's root adapter; fails with the key as
     * the message if none matches.
     */
    private static int position(PreferenceScreen screen, String key) {
        ListAdapter adapter = screen.getRootAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                return i;
            }
        }
        throw new AssertionError(key);
    }

    /** Taps the preference in the settings list, as a user does. */
    private static Preference tap(SettingsActivity settings, String key) {
        ListView list = settings.findViewById(android.R.id.list);
        PreferenceScreen screen = settings.getPreferenceScreen();
        int position = position(screen, key);
        // Clicking by adapter position is how the list opens a preference's dialog or toggles it.
        list.performItemClick(null, position, position);
        AppRunner.idle();
        return screen.findPreference(key);
    }

    /**
     * Taps the settings button, takes the intent MainActivity started, and builds SettingsActivity
     * from it.
     */
    private static SettingsActivity openSettings(MainActivity activity) {
        activity.findViewById(R.id.imageButton_setting).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    @Test
    public void settingsShowAndStoreEachValueAndResetThePopupFlags() {
        AppRunner.prepareDevice(false);
        MainActivity activity = AppRunner.launch(null);
        SettingsActivity settings = openSettings(activity);
        MySharedPreferencesManager pref = prefs();

        // For each list preference, picking the first entry stores its first entry value and shows
        // its first entry label as the summary.
        for (String key : new String[] {"output_size_key", "default_hard_saturation_key", "default_hard_gamma_key",
                "default_soft_saturation_key", "default_soft_gamma_key"}) {
            ListPreference list = (ListPreference) tap(settings, key);
            ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
            AppRunner.idle();
            assertEquals(key, list.getEntryValues()[0].toString(), pref.getString(key));
            assertEquals(key, list.getEntries()[0], list.getSummary());
        }
        // The first output size value is "720".
        assertEquals("720", pref.getString("output_size_key"));

        // Text entered and confirmed with OK is both stored and shown as the summary.
        for (String key : new String[] {"phrase_instagram_key", "phrase_twitter_key", "title_mail_key", "phrase_mail_key"}) {
            EditTextPreference text = (EditTextPreference) tap(settings, key);
            text.getEditText().setText("text of " + key);
            ((AlertDialog) text.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRunner.idle();
            assertEquals("text of " + key, pref.getString(key));
            assertEquals("text of " + key, text.getSummary());
        }

        // A single tap flips each of these booleans.
        for (String key : new String[] {"default_exif_key", "default_sound_key", "save_instagram_key",
                "hashtag_instagram_key", "hashtag_twitter_key"}) {
            boolean before = pref.getBoolean(key);
            tap(settings, key);
            assertEquals(key, !before, pref.getBoolean(key));
        }

        // All seven flags are set true and id_key is given a value. Switching default_popup_key on
        // must then clear every flag and empty id_key.
        for (String key : new String[] {"popup_startup_key", "popup_edit_key", "popup_center_key", "popup_trim_key",
                "tutorial_edit_key", "tutorial_center_key", "tutorial_trim_key"}) {
            pref.setBoolean(key, true);
        }
        pref.setString("id_key", "20261217");
        tap(settings, "default_popup_key");
        assertTrue(pref.getBoolean("default_popup_key"));
        for (String key : new String[] {"popup_startup_key", "popup_edit_key", "popup_center_key", "popup_trim_key",
                "tutorial_edit_key", "tutorial_center_key", "tutorial_trim_key"}) {
            assertFalse(key, pref.getBoolean(key));
        }
        assertEquals("", pref.getString("id_key"));

        // Switching it off again leaves popup_startup_key as it was.
        pref.setBoolean("popup_startup_key", true);
        tap(settings, "default_popup_key");
        assertFalse(pref.getBoolean("default_popup_key"));
        assertTrue(pref.getBoolean("popup_startup_key"));
    }

    @Test
    public void popupButtonsSetTheFlags() {
        AppRunner.prepareDevice(false);
        MainActivity activity = AppRunner.launch(null);
        MySharedPreferencesManager pref = prefs();

        // The positive button leaves both default_popup_key and popup_startup_key false.
        pref.setBoolean("default_popup_key", true);
        config(activity, "1");
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("News", shadowOf(popup).getTitle());
        assertEquals("Hi", shadowOf(popup).getMessage());
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertFalse(pref.getBoolean("default_popup_key"));
        assertFalse(pref.getBoolean("popup_startup_key"));

        pref.setBoolean("default_popup_key", true);
        config(activity, "2");
        // Cancelling the popup has the same effect as the positive button.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        AppRunner.idle();
        assertFalse(pref.getBoolean("default_popup_key"));
        assertFalse(pref.getBoolean("popup_startup_key"));

        pref.setBoolean("default_popup_key", true);
        config(activity, "3");
        // The negative button turns default_popup_key off and sets popup_startup_key true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRunner.idle();
        assertFalse(pref.getBoolean("default_popup_key"));
        assertTrue(pref.getBoolean("popup_startup_key"));
    }

    @Test
    public void bannerTakesTheSecondFieldOfAdidOrTheResource() throws Exception {
        AppRunner.prepareDevice(false);
        MainActivity first = AppRunner.launch(null);
        // With no adid_key stored, the banner uses the resource unit id.
        assertEquals(first.getString(R.string.banner_ad_unit_id), bannerUnitId(first.getAdBannerView()));

        // The stored adid has two parts around a colon. The banner takes the second part and is
        // tagged TRUE.
        prefs().setString("adid_key", "ca-app-pub-0000000000000000~0000000000:ca-app-pub-0000000000000000/1000000001");
        MainActivity second = AppRunner.launch(null);
        assertEquals("ca-app-pub-0000000000000000/1000000001", bannerUnitId(second.getAdBannerView()));
        assertEquals(Boolean.TRUE, second.getAdBannerView().getTag());
    }

    @Test
    public void soundsPlayWithTheSettingOnAndNotOff() {
        prefs().setBoolean("default_sound_key", true);
        AppRunner.prepareDevice(false);
        MainActivity activity = AppRunner.launch(null);
        SoundPool pool = activity.getMySoundManager().getSoundPool();

        // With sound on, opening help plays click_on and info_open.
        openHelp(activity);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.click_on));
        assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.info_open));

        // With the record cleared and sound off, neither closing nor reopening help plays
        // anything.
        shadowOf(pool).clearPlayed();
        prefs().setBoolean("default_sound_key", false);
        activity.onBackPressed();
        AppRunner.idle();
        openHelp(activity);
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.info_close));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.click_on));
        assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.info_open));

        prefs().setBoolean("default_sound_key", true);
        activity.getMySoundManager().playRandom(); // a greeting asked for just before the sounds are unloaded
        activity.getMySoundManager().unload();
        // There is no assertion; the test passes if the queued play after unload throws nothing.
        AppRunner.idle();
    }

    private static List<String> logs(String tag) {
        // Messages logged under the tag, in order.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void screenStartsAndRestartsReachFirebaseAndGoogleAnalytics() {
        AppRunner.prepareDevice(false);
        MainActivity activity = AppRunner.launch(null);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // Pausing through restart makes the settings screen report a restart as well as a start.
        settings.pause().stop().restart().start().resume();

        // Each Firebase event carries this device id as item_id.
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        List<String> firebase = logs("FirebaseAnalytics");
        for (String screen : new String[] {"SplashActivity start", "MainActivity start", "FaqFragment start",
                "SettingsActivity start", "SettingsActivity restart"}) {
            // The first word is the expected item_name and the second the content_type; for
            // example "SettingsActivity restart" needs item_name=SettingsActivity and
            // content_type=restart.
            String[] parts = screen.split(" ");
            assertTrue(screen + " in " + firebase, firebase.stream().anyMatch(msg -> msg.startsWith("logEvent select_content ")
                    && msg.contains("item_id=" + device) && msg.contains("item_name=" + parts[0])
                    && msg.contains("content_type=" + parts[1])));
        }
        List<String> ga = logs("GoogleAnalytics");
        assertTrue(ga.toString(), ga.stream().anyMatch(msg -> msg.endsWith("send {&t=screenview} screen=AppController title=start")));
        assertTrue(ga.toString(), ga.stream().anyMatch(msg -> msg.endsWith("send {&t=screenview} screen=AppController title=restart")));
        // The number of messages under the Firebase tag must equal the number of Google Analytics
        // messages containing " send ".
        assertEquals(firebase.size(), ga.stream().filter(msg -> msg.contains(" send ")).count());
    }
}
