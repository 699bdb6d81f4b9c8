/*
 * Wraps one private SharedPreferences file that holds the app's settings, defaults and tutorial
 * flags. initialize fills in defaults only for keys not yet present, so later changes survive
 * restarts. Every setter writes its one key and commits at once, blocking until the write
 * finishes. Getters fall back to -1, an empty string or false when a key is missing. Callers pass
 * the KEY_ constants, and each value must be read with the same type it was written with.
 */
package jp.co.pelmetro.squaready;

import android.content.Context;
import android.content.SharedPreferences;

public class MySharedPreferencesManager {
    /**
     * ログ用のタグ。
     */
    private static final String TAG = "MySharedPreferencesManager";

    /**
     * 自分自身の参照。
     */
    @SuppressWarnings("unused")
    private final MySharedPreferencesManager self = this;

    /**
     * Used to open the file and to read default strings from resources in initialize.
     */
    private Context mContext;
    private final SharedPreferences mPref;

    /**
     * Name of the file on disk; changing it starts from an empty file and loses the stored
     * settings.
     */
    public static final String SETTING_PREF_NAME = "my_setting_pref";
    /**
     * Returned by getInt, getLong and getFloat for a missing key, so a stored -1 cannot be told
     * apart from no value; use contains for that.
     */
    public final static int EMPTY_VALUE = -1;

    /**
     * The string values are the names stored on disk: renaming a value orphans data saved under
     * the old name, while renaming the constant itself changes nothing stored.
     */
    public final static String KEY_BG_COLOR_INDEX = "bg_color_index_key";
    public final static String KEY_BG_COLOR_NUMBER = "bg_color_number_key";
    public final static String KEY_BG_COLOR_RED = "bg_color_red_key";
    public final static String KEY_BG_COLOR_GREEN = "bg_color_green_key";
    public final static String KEY_BG_COLOR_BLUE = "bg_color_blue_key";
    public final static String KEY_BG_COLOR_MODE = "bg_color_mode_key";
    /**
     * The stored name differs from the constant's name; only the string matters on disk.
     */
    public final static String KEY_BG_COLOR_LEVEL = "bg_color_hard_key";
    /**
     * Stored as a string, as are the saturation and gamma defaults below, so readers use getString
     * and parse it; getInt on a string key throws ClassCastException.
     */
    public final static String KEY_OUTPUT_SIZE = "output_size_key";
    public final static String KEY_DEFAULT_EXIF = "default_exif_key";
    public final static String KEY_SAVE_INSTAGRAM = "save_instagram_key";
    public final static String KEY_DEFAULT_POPUP = "default_popup_key";
    public final static String KEY_POPUP_STARTUP = "popup_startup_key";
    public final static String KEY_POPUP_EDIT = "popup_edit_key";
    public final static String KEY_POPUP_CENTER = "popup_center_key";
    public final static String KEY_POPUP_TRIM = "popup_trim_key";
    public final static String KEY_DEFAULT_SOUND = "default_sound_key";
    public final static String KEY_HASHTAG_INSTAGRAM = "hashtag_instagram_key";
    public final static String KEY_HASHTAG_TWITTER = "hashtag_twitter_key";
    public final static String KEY_DEFAULT_HARD_SATURATION = "default_hard_saturation_key";
    public final static String KEY_DEFAULT_HARD_GAMMA = "default_hard_gamma_key";
    public final static String KEY_DEFAULT_SOFT_SATURATION = "default_soft_saturation_key";
    public final static String KEY_DEFAULT_SOFT_GAMMA = "default_soft_gamma_key";
    /**
     * initialize gives no default to this key, nor to the XML message, title, language and bnrt
     * keys, the phrase keys or the mail title; reads of these return the getter fallbacks until a
     * value is written.
     */
    public final static String KEY_LATEST_FILE = "latest_file_key";

    public final static String KEY_XML_ID = "id_key";
    public final static String KEY_XML_TERMID = "termid_key";
    public final static String KEY_XML_ADID= "adid_key";
    public final static String KEY_XML_MESSAGE = "message_key";
    public final static String KEY_XML_ADSID = "adsid_key";
    public final static String KEY_XML_ADSIDIV = "adsidiv_key";
    public final static String KEY_XML_URL = "url_key";
    public final static String KEY_XML_TITLE = "title_key";
    public final static String KEY_XML_TITLE_URL = "titleurl_key";
    public final static String KEY_XML_LANGUAGE = "language_key";
    public final static String KEY_XML_BNRT = "bnrt_key";
    public final static String KEY_XML_GAI = "gai_key";
    public final static String KEY_XML_GM = "gm_key";

    public final static String KEY_PHRASE_INSTAGRAM = "phrase_instagram_key";
    public final static String KEY_PHRASE_TWITTER = "phrase_twitter_key";
    public final static String KEY_PHRASE_MAIL = "phrase_mail_key";
    public final static String KEY_TITLE_MAIL = "title_mail_key";

    public final static String KEY_TUTORIAL_EDIT = "tutorial_edit_key";
    public final static String KEY_TUTORIAL_CENTER = "tutorial_center_key";
    public final static String KEY_TUTORIAL_TRIM = "tutorial_trim_key";

    public final static int BG_COLOR_MODE_OFF = 1;
    public final static int BG_COLOR_MODE_HARD = 2;
    public final static int BG_COLOR_MODE_NORMAL = 3;
    public final static int BG_COLOR_MODE_SOFT = 4;


    /**
     * MODE_PRIVATE keeps the file readable only by this app; SharedPreferences objects are cached
     * by name, so separate managers share one in-memory copy.
     */
    public MySharedPreferencesManager(Context context) {
        mContext = context;
        mPref = mContext.getSharedPreferences(
                SETTING_PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Can run on every start: each default is written only when contains reports the key absent,
     * and each write is its own commit.
     */
    public void initialize() {
        if (!mPref.contains(KEY_BG_COLOR_INDEX)) { setInt(KEY_BG_COLOR_INDEX, 4); }
        if (!mPref.contains(KEY_BG_COLOR_NUMBER)) { setString(KEY_BG_COLOR_NUMBER, "G7"); }
        if (!mPref.contains(KEY_BG_COLOR_RED)) { setInt(KEY_BG_COLOR_RED, 255); }
        if (!mPref.contains(KEY_BG_COLOR_GREEN)) { setInt(KEY_BG_COLOR_GREEN, 255); }
        if (!mPref.contains(KEY_BG_COLOR_BLUE)) { setInt(KEY_BG_COLOR_BLUE, 255); }
        if (!mPref.contains(KEY_BG_COLOR_MODE)) { setInt(KEY_BG_COLOR_MODE, 0); }
        if (!mPref.contains(KEY_BG_COLOR_LEVEL)) { setInt(KEY_BG_COLOR_LEVEL, 1); }
        if (!mPref.contains(KEY_OUTPUT_SIZE)) { setString(KEY_OUTPUT_SIZE, "1600"); }
        if (!mPref.contains(KEY_DEFAULT_EXIF)) { setBoolean(KEY_DEFAULT_EXIF, true); }
        if (!mPref.contains(KEY_SAVE_INSTAGRAM)) { setBoolean(KEY_SAVE_INSTAGRAM, false); }
        if (!mPref.contains(KEY_DEFAULT_POPUP)) { setBoolean(KEY_DEFAULT_POPUP, false); }
        if (!mPref.contains(KEY_POPUP_STARTUP)) { setBoolean(KEY_POPUP_STARTUP, false); }
        if (!mPref.contains(KEY_POPUP_EDIT)) { setBoolean(KEY_POPUP_EDIT, false); }
        if (!mPref.contains(KEY_POPUP_CENTER)) { setBoolean(KEY_POPUP_CENTER, false); }
        if (!mPref.contains(KEY_POPUP_TRIM)) { setBoolean(KEY_POPUP_TRIM, false); }
        if (!mPref.contains(KEY_DEFAULT_SOUND)) { setBoolean(KEY_DEFAULT_SOUND, false); }
        if (!mPref.contains(KEY_HASHTAG_INSTAGRAM)) { setBoolean(KEY_HASHTAG_INSTAGRAM, true); }
        if (!mPref.contains(KEY_HASHTAG_TWITTER)) { setBoolean(KEY_HASHTAG_TWITTER, true); }
        if (!mPref.contains(KEY_DEFAULT_HARD_SATURATION)) { setString(KEY_DEFAULT_HARD_SATURATION, "1.25"); }
        if (!mPref.contains(KEY_DEFAULT_HARD_GAMMA)) { setString(KEY_DEFAULT_HARD_GAMMA, "1.2"); }
        if (!mPref.contains(KEY_DEFAULT_SOFT_SATURATION)) { setString(KEY_DEFAULT_SOFT_SATURATION, "0.75"); }
        if (!mPref.contains(KEY_DEFAULT_SOFT_GAMMA)) { setString(KEY_DEFAULT_SOFT_GAMMA, "0.8"); }
        // These empty strings are stored values, yet getString returns the same empty string for a
        // missing key, so only contains tells the two apart.
        if (!mPref.contains(KEY_XML_TERMID)) { setString(KEY_XML_TERMID, ""); }
        // Resource strings are read through the context at first run and are not refreshed once
        // stored, even if the resources change.
        if (!mPref.contains(KEY_XML_ADID)) { setString(KEY_XML_ADID, mContext.getString(R.string.banner_ad_unit_id)); }
        if (!mPref.contains(KEY_XML_ID)) { setString(KEY_XML_ID, ""); }
        if (!mPref.contains(KEY_XML_GAI)) { setString(KEY_XML_GAI, mContext.getString(R.string.analytics_tracking_id)); }
        if (!mPref.contains(KEY_XML_GM)) { setString(KEY_XML_GM, "");}
        if (!mPref.contains(KEY_XML_ADSID)) { setString(KEY_XML_ADSID, mContext.getString(R.string.interstitial_ad_unit_id)); }
        // Stored as the string "60", not as an int.
        if (!mPref.contains(KEY_XML_ADSIDIV)) { setString(KEY_XML_ADSIDIV, "60"); }
        if (!mPref.contains(KEY_XML_URL)) { setString(KEY_XML_URL, mContext.getString(R.string.url_help)); }
        if (!mPref.contains(KEY_XML_TITLE_URL)) { setString(KEY_XML_TITLE_URL, mContext.getString(R.string.url_top)); }

        // チュートリアルを既に見たかどうか
        if (!mPref.contains(KEY_TUTORIAL_EDIT)) { setBoolean(KEY_TUTORIAL_EDIT, false); }
        if (!mPref.contains(KEY_TUTORIAL_CENTER)) { setBoolean(KEY_TUTORIAL_CENTER, false); }
        if (!mPref.contains(KEY_TUTORIAL_TRIM)) { setBoolean(KEY_TUTORIAL_TRIM, false); }
    }

    /**
     * Writes only when the key exists, so removing an absent key costs no disk write.
     */
    public void remove(String key) {
        if (contains(key)) {
            SharedPreferences.Editor editor = mPref.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public boolean contains(String key){
        return mPref.contains(key);
    }

    /**
     * commit writes synchronously on the calling thread; its boolean result is not passed back to
     * the caller.
     */
    public void setString(String key, String value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String getString(String key){
        return mPref.getString(key, "");
    }

    public void setInt(String key, int value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public int getInt(String key){
        return mPref.getInt(key, EMPTY_VALUE);
    }

    public void setLong(String key, long value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * EMPTY_VALUE widens to -1L here and to -1.0f in getFloat.
     */
    public long getLong(String key){
        return mPref.getLong(key, EMPTY_VALUE);
    }
    
    public void setFloat(String key, float value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public float getFloat(String key){
        return mPref.getFloat(key, EMPTY_VALUE);
    }

    public void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = mPref.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Missing keys read as false, which matches the false defaults that initialize stores for the
     * popup, sound and tutorial flags.
     */
    public boolean getBoolean(String key){
        return mPref.getBoolean(key, false);
    }

}
