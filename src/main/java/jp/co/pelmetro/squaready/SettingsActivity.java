/*
 * Builds a settings screen from a preference XML stored in the "my_setting_pref" preferences file,
 * puts a toolbar above the list, and keeps each list and text preference's summary showing its
 * current value. onCreate looks up each preference by key, sets its first summary, and attaches
 * shared click and cancel listeners that play open and close sounds through the application's
 * sound manager. Between onResume and onPause the activity is registered as a change listener, so
 * onSharedPreferenceChanged refreshes the matching summary and, for the popup switch, resets
 * stored popup and tutorial flags.
 */
package jp.co.pelmetro.squaready;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = "SettingsActivity";

    /**
     * Created on first call to getMySharedPreferencesManager; in this class only the popup-switch
     * branch of onSharedPreferenceChanged uses it.
     */
    private MySharedPreferencesManager mMySharedPreferencesManager;
    public MySharedPreferencesManager getMySharedPreferencesManager(){
        if (mMySharedPreferencesManager == null){
            mMySharedPreferencesManager = new MySharedPreferencesManager(this);
        }
        return mMySharedPreferencesManager;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Three getParent steps up from the framework list view reach the LinearLayout that wraps
        // the screen; the cast throws ClassCastException if that ancestor is another layout type.
        final LinearLayout root = (LinearLayout)findViewById(android.R.id.list).getParent().getParent().getParent();
        // attachToRoot is false so the toolbar can be added by hand at index 0, which places it
        // above the list.
        Toolbar bar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.settings_toolbar, root, false);
        bar.setSubtitle(R.string.menu_setting);
        root.addView(bar, 0);
        // The navigation icon goes through onBackPressed, so leaving by the toolbar plays the same
        // sounds as the back key.
        bar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Must come before addPreferencesFromResource so the inflated preferences read and write
        // this file; onResume and onPause register on the same file through
        // getPreferenceScreen().getSharedPreferences().
        getPreferenceManager().setSharedPreferencesName("my_setting_pref");
        addPreferencesFromResource(R.xml.pref_settings);


        // The casts assume the XML declares this key with the custom class; a key absent from the
        // XML gives null and a NullPointerException on the next line.
        MyListPreference outputSizePref = (MyListPreference)getPreferenceScreen().findPreference("output_size_key");
        // getEntry gives the label of the selected entry rather than its stored value, so the
        // summary shows what the user picked.
        outputSizePref.setSummary(outputSizePref.getEntry());

        // One instance serves every list and text preference below; each click plays the click
        // sound and then the menu-open sound.
        Preference.OnPreferenceClickListener clickListener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                //up sound
                ((AppController) getApplication()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                ((AppController) getApplication()).getMySoundManager().play(MySoundManager.SOUNDID_BUTTONMENU_OPEN); //kettei
                return true;
            }
        };

        // MyListPreference and MyEditTextPreference each declare their own OnCancelListener type,
        // so the same close sounds need a second listener for the text preferences.
        MyListPreference.OnCancelListener cancelListener = new MyListPreference.OnCancelListener() {
            @Override
            public void onCancel() {
                //down
                ((AppController) getApplication()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                ((AppController) getApplication()).getMySoundManager().play(MySoundManager.SOUNDID_BUTTONMENU_CLOSE);
            }
        };

        //listpreferenceにそれぞれセット
        outputSizePref.setOnPreferenceClickListener(clickListener);
        outputSizePref.setOnCancelListener(cancelListener);

        MyEditTextPreference.OnCancelListener editTextcancelListener = new MyEditTextPreference.OnCancelListener() {
            @Override
            public void onCancel() {
                //down
                ((AppController) getApplication()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                ((AppController) getApplication()).getMySoundManager().play(MySoundManager.SOUNDID_BUTTONMENU_CLOSE);
            }
        };

        {
            // Each block keeps its variable local; getText is the saved string, so the summary
            // shows the current phrase or title.
            MyEditTextPreference phraseTwitter = (MyEditTextPreference)getPreferenceScreen().findPreference("phrase_twitter_key");
            phraseTwitter.setSummary(phraseTwitter.getText());
            phraseTwitter.setOnPreferenceClickListener(clickListener);
            phraseTwitter.setOnCancelListener(editTextcancelListener);
        }

        {
            MyEditTextPreference mailTitle = (MyEditTextPreference)getPreferenceScreen().findPreference("title_mail_key");
            mailTitle.setSummary(mailTitle.getText());
            mailTitle.setOnPreferenceClickListener(clickListener);
            mailTitle.setOnCancelListener(editTextcancelListener);
        }
        {
            MyEditTextPreference phraseMail = (MyEditTextPreference)getPreferenceScreen().findPreference("phrase_mail_key");
            phraseMail.setSummary(phraseMail.getText());
            phraseMail.setOnPreferenceClickListener(clickListener);
            phraseMail.setOnCancelListener(editTextcancelListener);
        }

        //デフォルト字パラメータ
        MyListPreference hardSaturation = (MyListPreference)getPreferenceScreen().findPreference("default_hard_saturation_key");
        // Same pattern as output size: summary set from the selected entry label, then the shared
        // open and close listeners attached.
        hardSaturation.setSummary(hardSaturation.getEntry());
        hardSaturation.setOnPreferenceClickListener(clickListener);
        hardSaturation.setOnCancelListener(cancelListener);

        MyListPreference hardGamma = (MyListPreference)getPreferenceScreen().findPreference("default_hard_gamma_key");
        hardGamma.setSummary(hardGamma.getEntry());
        hardGamma.setOnPreferenceClickListener(clickListener);
        hardGamma.setOnCancelListener(cancelListener);

        MyListPreference softSaturation = (MyListPreference)getPreferenceScreen().findPreference("default_soft_saturation_key");
        softSaturation.setSummary(softSaturation.getEntry());
        softSaturation.setOnPreferenceClickListener(clickListener);
        softSaturation.setOnCancelListener(cancelListener);

        MyListPreference softGamma = (MyListPreference)getPreferenceScreen().findPreference("default_soft_gamma_key");
        softGamma.setSummary(softGamma.getEntry());
        softGamma.setOnPreferenceClickListener(clickListener);
        softGamma.setOnCancelListener(cancelListener);

        MySwitchPreference exif = (MySwitchPreference)getPreferenceScreen().findPreference("default_exif_key");
        // The two switch titles are shrunk over their whole length, to 0.9 and 0.85 of normal
        // size, with no span flags.
        SpannableString exifTitle = new SpannableString(getString(R.string.menu_setting_exif));
        exifTitle.setSpan(new RelativeSizeSpan(0.9f), 0, exifTitle.length(), 0);
        exif.setTitle(exifTitle);

        MySwitchPreference defaultPopup = (MySwitchPreference)getPreferenceScreen().findPreference("default_popup_key");
        SpannableString popupTitle = new SpannableString(getString(R.string.menu_setting_default_popup));
        popupTitle.setSpan(new RelativeSizeSpan(0.85f), 0, popupTitle.length(), 0);
        defaultPopup.setTitle(popupTitle);


        ((AppController) getApplication()).getMySoundManager().play(MySoundManager.SOUNDID_RESET_OPEN);


    }

    // 設定値が変化するとこのメソッドが呼ばれる
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Every key is checked against each branch in turn; a key with no branch, such as the exif
        // switch, only logs and plays the click sound.
        LogUtil.d(TAG, "onSharedPreferenceChanged(key=" + key + ")");

        ((AppController) getApplication()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
        // 変更されたkeyを調べて対応する場合。keyは全部取得される。
        if (key.equals("output_size_key")){
            // The summary is read again after the change so it shows the newly chosen entry.
            MyListPreference outputSizePref = (MyListPreference)getPreferenceScreen().findPreference(key);
            outputSizePref.setSummary(outputSizePref.getEntry());
        }

        // This key gets its summary only here, when it changes.
        if (key.equals("phrase_instagram_key")){
            MyEditTextPreference phraseInstagram = (MyEditTextPreference)getPreferenceScreen().findPreference(key);
            phraseInstagram.setSummary(phraseInstagram.getText());
        }

        if (key.equals("phrase_twitter_key")){
            MyEditTextPreference phraseTwitter = (MyEditTextPreference)getPreferenceScreen().findPreference(key);
            phraseTwitter.setSummary(phraseTwitter.getText());
        }

        if (key.equals("phrase_mail_key")){
            MyEditTextPreference phraseMail = (MyEditTextPreference)getPreferenceScreen().findPreference(key);
            phraseMail.setSummary(phraseMail.getText());
        }
        if (key.equals("title_mail_key")){
            MyEditTextPreference mailTitle = (MyEditTextPreference)getPreferenceScreen().findPreference(key);
            mailTitle.setSummary(mailTitle.getText());
        }

        if (key.equals("default_popup_key")){
            // Reads the value just saved; false is used if the key is absent, which resets
            // nothing.
            boolean defaultPopup = sharedPreferences.getBoolean("default_popup_key", false);
            if (defaultPopup){
                // Turning the switch on resets the four popup flags and the three tutorial flags
                // to false and clears id_key; turning it off resets nothing.
                getMySharedPreferencesManager().setBoolean("popup_startup_key", false);
                getMySharedPreferencesManager().setBoolean("popup_edit_key", false);
                getMySharedPreferencesManager().setBoolean("popup_center_key", false);
                getMySharedPreferencesManager().setBoolean("popup_trim_key", false);
                getMySharedPreferencesManager().setBoolean("tutorial_edit_key", false);
                getMySharedPreferencesManager().setBoolean("tutorial_center_key", false);
                getMySharedPreferencesManager().setBoolean("tutorial_trim_key", false);
                getMySharedPreferencesManager().setString("id_key", "");
            }
        }

        // The four default-parameter lists refresh their summaries the same way as output size.
        if (key.equals("default_hard_saturation_key")){
            MyListPreference defaultHardSaturation = (MyListPreference)getPreferenceScreen().findPreference(key);
            defaultHardSaturation.setSummary(defaultHardSaturation.getEntry());
        }

        if (key.equals("default_hard_gamma_key")){
            MyListPreference defaultHardGamma = (MyListPreference)getPreferenceScreen().findPreference(key);
            defaultHardGamma.setSummary(defaultHardGamma.getEntry());
        }

        if (key.equals("default_soft_saturation_key")){
            MyListPreference defaultSoftSaturation = (MyListPreference)getPreferenceScreen().findPreference(key);
            defaultSoftSaturation.setSummary(defaultSoftSaturation.getEntry());
        }

        if (key.equals("default_soft_gamma_key")){
            MyListPreference defaultSoftGamma = (MyListPreference)getPreferenceScreen().findPreference(key);
            defaultSoftGamma.setSummary(defaultSoftGamma.getEntry());
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart()");
        // Coming back to this screen runs onRestart before onStart, so it sends both a "restart"
        // and a "start" event.
        AppController.getInstance().sendAnalytics("select_content", TAG, "start");
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        AppController.getInstance().sendAnalytics("select_content", TAG, "restart");
    }


    @Override
    public void onStop(){
        super.onStop();
        LogUtil.d(TAG, "onStop()");
    }

    @Override
    public void onDestroy(){
        LogUtil.d(TAG, "onDestroy()");

        super.onDestroy();

    }



    @Override
    protected void onResume() {
        super.onResume();
        // This is the file named in onCreate, so the listener sees changes to these preferences.
        final SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        final SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();
        // Unregistering here pairs with onResume, so summaries are not updated while the activity
        // is paused.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
    }



    // アクティビティーが終了することを通知する
    @Override
    public void onBackPressed() {
        // super.onBackPressed starts finishing the activity; the log and sounds below still run in
        // this call.
        super.onBackPressed();
        LogUtil.d(TAG, "onBackPressed()");
        ((AppController) getApplication()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
        ((AppController) getApplication()).getMySoundManager().play(MySoundManager.SOUNDID_COLORPICKER_CANCEL);
        finish();

    }
}
