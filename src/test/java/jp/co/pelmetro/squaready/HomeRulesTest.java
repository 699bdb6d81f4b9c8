/*
 * Robolectric tests of three behaviours: which page the home and help web views load, when a
 * config read shows the startup popup, and how an interstitial request leads to a pending dialog.
 * Each test launches MainActivity with AppRunner and changes stored preferences through the
 * activity's MySharedPreferencesManager. The only state shared between tests is the default
 * locale, which is put back after each one.
 */
package jp.co.pelmetro.squaready;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules that home, help, the popup and the interstitial rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    /**
     * Captured when the test instance is built, so restoreLocale can undo the Locale.US that
     * HomeSettingsTest.config sets.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void homeAndHelpTakeTheTermIdPageOnlyWithNetworkAndTermId() {
        AppRunner.prepareDevice(false);
        MainActivity activity = AppRunner.launch(null);
        // Tapping the info button creates the help fragment, so getHelpFragment below is not null.
        activity.findViewById(R.id.imageButton_info).performClick();
        AppRunner.idle();
        FaqFragment faq = activity.getFaqFragment();
        HelpFragment help = activity.getHelpFragment();
        MySharedPreferencesManager pref = activity.getMySharedPreferencesManager();
        pref.setString("titleurl_key", "http://top");
        pref.setString("url_key", "http://help");
        String offlineTop = activity.getString(R.string.url_offline_top);
        String offlineHelp = activity.getString(R.string.url_offline_help);

        // Each row holds the value given to prepareDevice, the term id, the expected home URL and
        // the expected help URL. Only the row with true and a non-empty id expects the online
        // pages.
        Object[][] cases = {
            {false, "T1", offlineTop, offlineHelp},
            {true, "", offlineTop, offlineHelp},
            {true, "T1", "http://top?termid=T1", "http://help?termid=T1"},
        };
        for (Object[] c : cases) {
            AppRunner.prepareDevice((Boolean) c[0]);
            pref.setString("termid_key", (String) c[1]);
            // onConnect is called directly, so each row's device state and id take effect without
            // relaunching or broadcasting.
            faq.onConnect();
            help.onConnect();
            assertEquals(c[2], HomeSettingsTest.url(faq, R.id.faq_webView));
            assertEquals(c[3], HomeSettingsTest.url(help, R.id.help_webView));
        }
    }

    @Test
    public void popupShowsForANewIdUnlessDontShowAgainWasFollowedByTheSettingSwitch() {
        AppRunner.prepareDevice(false);
        MainActivity activity = AppRunner.launch(null);
        MySharedPreferencesManager pref = activity.getMySharedPreferencesManager();
        // Launch may already have shown dialogs, so the asserts compare against this running
        // count.
        int shown = ShadowDialog.getShownDialogs().size();

        // A first config with id "1" adds one dialog; reading the same id again adds none.
        HomeSettingsTest.config(activity, "1");
        assertEquals("new id", ++shown, ShadowDialog.getShownDialogs().size());
        HomeSettingsTest.config(activity, "1");
        assertEquals("same id", shown, ShadowDialog.getShownDialogs().size());

        // With both flags true, the new id "2" still shows no popup.
        pref.setBoolean("popup_startup_key", true);
        pref.setBoolean("default_popup_key", true);
        HomeSettingsTest.config(activity, "2");
        assertEquals("don't show again, switch on", shown, ShadowDialog.getShownDialogs().size());

        // With default_popup_key switched off, the new id "3" shows a popup again, even though
        // popup_startup_key is still true.
        pref.setBoolean("default_popup_key", false);
        HomeSettingsTest.config(activity, "3");
        assertEquals("don't show again, switch off, new id", ++shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void interstitialNotLoadedOutsideTheIntervalLoadsShowsAndThenTheDialog() throws Exception {
        AppRunner.prepareDevice(false);
        MainActivity activity = AppRunner.launch(null);
        MySharedPreferencesManager pref = activity.getMySharedPreferencesManager();

        // The first call is made before the interval is set. Setting the interval key to "0" and
        // sleeping 5 ms then puts the next call outside the interval.
        activity.displayInterstitial();
        AppRunner.idle();
        pref.setString("adsidiv_key", "0");
        Thread.sleep(5);
        AlertDialog.Builder pending = new AlertDialog.Builder(activity).setTitle("pending");
        activity.displayInterstitial(pending);
        // No ad is loaded yet, so a CustomProgressDialog shows while it loads.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CustomProgressDialog);
        assertTrue(progress.isShowing());

        // After the loop runs, the progress dialog is gone and the pending builder's dialog is the
        // one showing.
        AppRunner.idle();
        assertFalse(progress.isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("pending", shadowOf(dialog).getTitle());

        activity.loadInterstitial(true); // the screen is recreated before the ad to show arrives
        activity.recreate();
        // There is no assertion here; the test passes as long as the ad's late arrival after
        // recreation throws nothing.
        AppRunner.idle();
    }
}
