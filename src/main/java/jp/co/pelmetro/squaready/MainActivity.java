/*
 * Hosts the app's screens as fragments in one container and routes their button clicks, the
 * external image editor, ads and network changes through shared fields on the activity. An image
 * arrives either as a shared uri, which launchShare copies into the working directory, or from
 * import; goEditFragment then records it as mOriginalFilePath and opens EditFragment. Edit With
 * saves a processed copy to mProcessedFilePath, startFeather records the uri sent to the editor in
 * mAviaryFilePath, and onActivityResult compares these to decide which file to delete and which
 * output becomes the new original. These Uri fields and the measured layout size are saved and
 * restored with Icepick, while banner and interstitial ads read their unit ids and show interval
 * from shared preferences.
 */
package jp.co.pelmetro.squaready;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.adobe.creativesdk.aviary.AdobeImageIntent;
import com.adobe.creativesdk.aviary.internal.filters.ToolsFactory;
import com.adobe.creativesdk.aviary.internal.headless.utils.MegaPixels;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;

/**
 * Implements each fragment's listener interface plus the connectivity observer and
 * MyInterfaceCallback, so fragments and the receiver can call back into this one activity.
 */
public class MainActivity extends AppCompatActivity
        implements AviaryConfirmFragment.OnFragmentInteractionListener,
                   ColorFragment.OnFragmentInteractionListener,
                   ConnectivityReceiver.Observer,
                   EditFragment.OnFragmentInteractionListener,
                   ExportFragment.OnFragmentInteractionListener,
                   FaqFragment.OnFragmentInteractionListener,
                   GallerySaveFragment.OnFragmentInteractionListener,
                   HelpFragment.OnFragmentInteractionListener,
                   ImportFragment.OnFragmentInteractionListener,
                   InstagramGalleryFragment.OnFragmentInteractionListener,
                   MyInterfaceCallback {


    /**
     * Log tag, also sent as the screen name in the analytics events from onStart and onRestart.
     */
    private static final String TAG = "MainActivity";
    /**
     * Request code passed to startActivityForResult by startFeather; onActivityResult acts only on
     * this code.
     */
    private static final int ACTION_REQUEST_FEATHER = 100;

    private static final int ACTION_REQUEST_INSTAGRAM = 200;

    /**
     * Alias of this, used by onConnect and onDisconnect to check isFinishing before touching
     * fragments or starting a request.
     */
    private final MainActivity self = this;

    /**
     * Replaced by a new instance on each loadInterstitial call; displayInterstitial and the posted
     * runnables read whichever instance is current, and onDestroy clears its listener.
     */
    private InterstitialAd mInterstitial = null;
    /**
     * A dialog waiting to be shown after the interstitial flow: on ad close, on a load failure
     * that a caller waited for, when no ad is ready after loading, or when the interval has not
     * passed. Each of those paths shows it and sets it back to null so it appears once.
     */
    private AlertDialog.Builder mAlertDialog = null;
    /**
     * Created in onCreate with the application context; its tag holds Boolean true after a
     * successful load and false before and after a failed one.
     */
    private AdView mAdBannerView = null;

    /**
     * Created on the main thread in onCreate, so posted runnables run there; onDestroy removes its
     * callbacks and nulls it, and MyInterfaceCallback recreates it if needed.
     */
    private Handler mHandler = null;

    /**
     * Time in ms of the last interstitial shown; it starts at 0, so the first check compares the
     * interval against the full current clock value and passes.
     */
    private long mInterstitialTime = 0;

    /**
     * Non-cancelable dialog shown while a caller waits for an interstitial to load; the load
     * listener dismisses it on success or failure.
     */
    private CustomProgressDialog progressDialog = null;

    /**
     * Registered in onCreate for CONNECTIVITY_ACTION and unregistered in onDestroy.
     */
    private ConnectivityReceiver mConnectivityReceiver = null;

    /**
     * Taken from the AppController application object in onCreate; it is loaded in onStart, paused
     * in onPause, resumed in onResume and unloaded in onDestroy, each behind a null check.
     */
    private MySoundManager mMySoundManager = null;

    /**
     * Created on first use by getMySharedPreferencesManager, never directly.
     */
    private MySharedPreferencesManager mMySharedPreferencesManager = null;

    // Fragmentの制御用
    @State
    Uri mOriginalFilePath = null;
    /**
     * Copy of the current edit written by EditFragment.saveEditPhotoToWork when Edit With is
     * pressed; deleted and cleared on cancel, on a new Edit With, or after the editor returns.
     */
    @State
    Uri mProcessedFilePath = null;
    /**
     * Uri most recently handed to the editor; onActivityResult compares its path with
     * mProcessedFilePath to learn whether the original or the processed copy was edited.
     */
    @State
    Uri mAviaryFilePath = null;
    /**
     * Uri shared in from another app, waiting for launchShare; set back to null once the editor
     * screen has been opened for it.
     */
    @State
    Uri mShareImagePath = null;
    /**
     * Pixel size of relativeLayout, measured in onWindowFocusChanged; both stay 0 until the first
     * focus change unless restored from saved state.
     */
    @State
    int mDeviceWidth = 0;
    @State
    int mDeviceHeight = 0;

    private PopupMenu mPopupMenuHelpGallery = null;

    /**
     * The id_key preference value last seen; onResume refreshes it, and MyInterfaceCallback shows
     * the popup only when id_key now differs, then updates it so the same id does not pop up
     * twice.
     */
    private String mPopId = null;


    /**
     * Exif確認ダイアログ
     */
    private AlertDialog.Builder alertExifConfirmDialog = null;

    /**
     * 回転・鏡像反転ポップアップメニュー処理
     */
    private PopupMenu popupRotateMirror = null;


    /*******************************
     * フラグメント取得：ここから
     *******************************/
    public ColorFragment getColorFragment() {
        // Each getter looks up its fragment by the tag it was added with and returns null when no
        // fragment carries that tag.
        return (ColorFragment) getFragmentManager().findFragmentByTag("ColorFragment");
    }

    public AviaryConfirmFragment getAviaryConfirmFragment() {
        return (AviaryConfirmFragment) getFragmentManager().findFragmentByTag("AviaryConfirmFragment");
    }

    public FaqFragment getFaqFragment() {
        return (FaqFragment) getFragmentManager().findFragmentByTag("FaqFragment");
    }

    public ImportFragment getImportFragment() {
        return (ImportFragment) getFragmentManager().findFragmentByTag("ImportFragment");
    }

    public EditFragment getEditFragment() {
        EditFragment editFragment = null;

        editFragment = (EditFragment) getFragmentManager().findFragmentByTag("EditFragment");
        // Beyond the tag lookup, a fragment that exists but is not attached is also reported as
        // null, so callers' null checks cover both cases.
        if (editFragment != null) {
            if(editFragment.isAdded() == false) {
                editFragment = null;
            }
        }

        return editFragment;
    }

    public ExportFragment getExportFragment() {
        return (ExportFragment) getFragmentManager().findFragmentByTag("ExportFragment");
    }

    public HelpFragment getHelpFragment() {
        return (HelpFragment) getFragmentManager().findFragmentByTag("HelpFragment");
    }

    public InstagramGalleryFragment getInstagramGalleryFragment() {
        // The tag is InstaGalleryFragment, not the class name, so a lookup must use this exact
        // string.
        return (InstagramGalleryFragment) getFragmentManager().findFragmentByTag("InstaGalleryFragment");
    }
    /*******************************
     * フラグメント取得：ここまで
     *******************************/


    /**
     * Original file path
     */
    public Uri getOriginalFilePath() {
        // The three path getters log the current value, or the word null, and then return the
        // field unchanged.
        if(mOriginalFilePath != null) {LogUtil.d(TAG, "OriginalFilePath =" + mOriginalFilePath.toString());}
        else                          {LogUtil.d(TAG, "OriginalFilePath =" + "null");}

        return mOriginalFilePath;
    }

    public Uri getProcessedFilePath() {
        if(mProcessedFilePath != null) {LogUtil.d(TAG, "ProcessedFilePath=" + mProcessedFilePath.toString());}
        else                           {LogUtil.d(TAG, "ProcessedFilePath=" + "null");}

        return mProcessedFilePath;
    }

    public Uri getAviaryFilePath() {
        if(mAviaryFilePath != null) {LogUtil.d(TAG, "AviaryFilePath=" + mAviaryFilePath.toString());}
        else                        {LogUtil.d(TAG, "AviaryFilePath=" + "null");}

        return mAviaryFilePath;
    }

    public MySharedPreferencesManager getMySharedPreferencesManager() {
        // Lazy creation lets onCreate read ad ids through this getter before it calls initialize
        // on the same instance.
        if (mMySharedPreferencesManager == null) {mMySharedPreferencesManager = new MySharedPreferencesManager(this);}

        return mMySharedPreferencesManager;
    }


    /**
     * 広告表示処理
     */
    public AdView getAdBannerView() {
        return mAdBannerView;
    }

    public void loadAdBannerView() {
        // 保存済みのadidの2番目の値を広告IDとして使う
        String adid = getMySharedPreferencesManager().getString("adid_key");
        // The second colon-separated part is the unit id: "a:b" gives "b". With no colon, or only
        // a trailing one as in "a:", split returns one element, since Java drops trailing empty
        // strings, and the default resource id is used.
        String[] adids = adid.split(":");

        if (adids.length > 1) {loadAdBannerView(adids[1]);}
        else                  {loadAdBannerView(null);}
    }

    public void loadAdBannerView(String adUnitId) {
        // A null or empty id falls back to the banner_ad_unit_id string resource.
        if (adUnitId == null)     {adUnitId = getString(R.string.banner_ad_unit_id);}
        else if (adUnitId.isEmpty() == true) {adUnitId = getString(R.string.banner_ad_unit_id);}

        mAdBannerView.setAdUnitId(adUnitId);
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        // The tag is reset to false before loading so a reader sees not loaded until onAdLoaded
        // sets it true.
        mAdBannerView.setTag(false);
        mAdBannerView.setAdListener(new AdListener() {
            // バナー広告の読み込みが完了したときに呼ばれる
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogUtil.d(TAG, "広告ロード成功");
                mAdBannerView.setTag(true);
            }

            // バナー広告のロードが失敗したときに呼ばれる
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogUtil.d(TAG, "広告ロード失敗");
                mAdBannerView.setTag(false);
            }
        });

        mAdBannerView.loadAd(adRequest);
    }


    public void displayInterstitial() {
        displayInterstitial(null);
    }

    /**
     * The interval comes from adsidiv_key in seconds. Past the interval, a ready ad is shown at
     * once and the pending dialog waits for onAdClosed; an unready ad shows the progress dialog
     * and reloads with isLoadedAShow true so the listener shows it when it arrives. Within the
     * interval no ad is shown and the dialog appears directly.
     */
    public void displayInterstitial(AlertDialog.Builder alertDialog) {
        mAlertDialog = alertDialog;

        String adsidiv = getMySharedPreferencesManager().getString("adsidiv_key");
        // The stored value is in seconds: "60" gives 60 * 1000 = 60000 ms.
        long durationTime = Long.valueOf(adsidiv) * 1000;

        long nowTime = Calendar.getInstance().getTimeInMillis();
        // The absolute difference also treats a clock set backwards by more than the interval as
        // elapsed. Example: interval 60000, last show at 1000, now 70000, difference 69000 >
        // 60000, so an ad may show.
        if(Math.abs(nowTime - mInterstitialTime) > durationTime) {
            if (mInterstitial.isLoaded() == true) {
                LogUtil.d(TAG, "表示");
                mInterstitial.show();
                // Taken after show so the next interval counts from this display.
                mInterstitialTime = Calendar.getInstance().getTimeInMillis();

                // After the interval passes, a fresh ad is preloaded without showing, so the next
                // call past the interval can usually show immediately.
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                loadInterstitial(false);
                            }
                        },
                        durationTime);
            }
            else {
                LogUtil.d(TAG, "Interstitial ad was not ready to be shown.");

                // Stays up until the load listener dismisses it in onAdLoaded or onAdFailedToLoad.
                if(progressDialog != null) {
                    if(progressDialog.isShowing() == false) {
                        progressDialog.show();
                    }
                }

                // True makes the new listener show the ad, or the pending dialog, as soon as the
                // load finishes.
                loadInterstitial(true);
            }
        }
        else {
            // The sound plays before show, and the field is cleared so the same builder is not
            // shown again by an ad callback.
            if(mAlertDialog != null) {
                getMySoundManager().play(MySoundManager.SOUNDID_ALERT_OPEN);
                mAlertDialog.show();
                mAlertDialog = null;
            }
        }

        LogUtil.d(TAG, "adsidiv=" + durationTime);
        LogUtil.d(TAG, "nowTime=" + nowTime);
        LogUtil.d(TAG, "mInterstitialTime=" + mInterstitialTime);
    }

    public void loadInterstitial(boolean isLoadedAShow) {
        // The interstitial unit id comes from adsid_key; the two-argument overload falls back to
        // the resource id when it is null or empty.
        String adsid = getMySharedPreferencesManager().getString("adsid_key");
        loadInterstitial(adsid, isLoadedAShow);
    }

    public void loadInterstitial(String adsid, final boolean isLoadedAShow) {
        // Each call builds a fresh ad object, so the field always refers to the newest load, and
        // the listener below is tied to this instance only.
        mInterstitial = null;

        mInterstitial = new InterstitialAd(this);
        if (adsid == null)    {adsid = getString(R.string.interstitial_ad_unit_id);}
        else if (adsid.isEmpty() == true) {adsid = getString(R.string.interstitial_ad_unit_id);}
        mInterstitial.setAdUnitId(adsid);

        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitial.loadAd(adRequest);

        // インタースティシャル広告のイベント
        mInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                //広告が閉じられたら呼ばれます
                if(mAlertDialog != null) {
                    getMySoundManager().play(MySoundManager.SOUNDID_ALERT_OPEN);
                    mAlertDialog.show();
                    mAlertDialog = null;
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                LogUtil.d(TAG, "onAdFailedToLoad(var1=" + errorCode + ")");

                //広告のロードが失敗したら呼ばれます。引数にエラーの理由が入ります
                if (isLoadedAShow) {
                    if(progressDialog != null) {
                        if(progressDialog.isShowing() == true) {
                            progressDialog.dismiss();
                        }
                    }
                    if(mAlertDialog != null) {
                        getMySoundManager().play(MySoundManager.SOUNDID_ALERT_OPEN);
                        mAlertDialog.show();
                        mAlertDialog = null;
                    }
                }
            }

            @Override
            public void onAdLoaded() {
                //広告のロードが完了したら呼ばれます
                LogUtil.d(TAG, "onAdLoaded()");
                if (isLoadedAShow) {
                    // Posted through mHandler so the dialog and show calls run on the main
                    // thread's looper after this callback returns.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(progressDialog != null) {
                                if(progressDialog.isShowing() == true) {
                                    progressDialog.dismiss();
                                }
                            }

                            String adsidiv = getMySharedPreferencesManager().getString("adsidiv_key");
                            // The interval is read again here, so a value changed since the load
                            // started is used for the next preload delay.
                            long durationTime = Long.valueOf(adsidiv) * 1000;

                            // Checked again inside the posted runnable; if the ad is not ready,
                            // the pending dialog is shown instead so the waiting caller is not
                            // left without it.
                            if (mInterstitial.isLoaded() == true) {
                                LogUtil.d(TAG, "表示");
                                mInterstitial.show();
                                mInterstitialTime = Calendar.getInstance().getTimeInMillis();

                                // Same scheduling as in displayInterstitial: a silent preload once
                                // the interval has passed.
                                mHandler.postDelayed(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                loadInterstitial(false);
                                            }
                                        },
                                        durationTime);
                            }
                            else {
                                LogUtil.d(TAG, "Interstitial ad was not ready to be shown.");

                                if(mAlertDialog != null) {
                                    getMySoundManager().play(MySoundManager.SOUNDID_ALERT_OPEN);
                                    mAlertDialog.show();
                                    mAlertDialog = null;
                                }
                            }
                        }
                    });
                }
            }
        });
    }

    public MySoundManager getMySoundManager() {return mMySoundManager;}


    /**
     * プログレスダイアログ処理
     */
    public void showProgress() {
        // Both progress helpers check isShowing first, so repeated calls are harmless and a null
        // dialog before onCreate is skipped.
        if(progressDialog != null) {
            if (progressDialog.isShowing() == false) {
                progressDialog.show();
            }
        }
    }

    public void dismissProgress() {
        if(progressDialog != null) {
            if(progressDialog.isShowing() == true) {
                progressDialog.dismiss();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.d(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Restores the @State Uri and size fields before anything reads them; on a first launch
        // the bundle is null and the defaults remain.
        Icepick.restoreInstanceState(this, savedInstanceState);

        mHandler = new Handler();

        // Created before any ad loading because the interstitial listeners reference it.
        progressDialog = new CustomProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        // バナー広告の初期化
        mAdBannerView = new AdView(getApplicationContext());
        // The ad size is set before the first loadAd, which the banner requires; loadAdBannerView
        // then picks the unit id from preferences.
        mAdBannerView.setAdSize(AdSize.SMART_BANNER);
        loadAdBannerView();

        // インタースティシャル広告の初期化
        mInterstitial = new InterstitialAd(this);
        // This call replaces the instance just created with a new one and starts a background load
        // that does not show the ad.
        loadInterstitial(false);

        // SharedPreferences設定の初期化
        getMySharedPreferencesManager().initialize();

        // 効果音設定の初期化
        mMySoundManager = ((AppController)this.getApplication()).getMySoundManager();

        // Network接続状況の監視
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is given this activity as its observer, so connectivity changes arrive at
        // onConnect and onDisconnect.
        mConnectivityReceiver = new ConnectivityReceiver(this);
        this.registerReceiver(mConnectivityReceiver, filter); //IntentFilterはここで登録

        // An image shared from another app arrives as the "squaready.STREAM" extra. It is kept
        // only when its path is non-empty; goLunchShare consumes it later. After recreation the
        // restored value stands (null once handled), so the share is not handled again.
        Uri imageUri = getIntent().getParcelableExtra("squaready.STREAM");
        if((null == savedInstanceState) && (imageUri != null) && !TextUtils.isEmpty(imageUri.getPath())) {
            mShareImagePath = imageUri;
            LogUtil.e(TAG, "暗黙的intentから起動: " + mShareImagePath.getPath());
        }

        // FaqFragment is looked up as the marker of a fresh start; after recreation the fragment
        // manager has restored it, this block is skipped, and the restored paths are kept.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("FaqFragment");
        if (fragment == null) {
            // fragmentの制御用を初期化
            mOriginalFilePath = null;
            mProcessedFilePath = null;
            mAviaryFilePath = null;

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            // FaqFragment becomes the bottom back stack entry: onBackPressed finishes the activity
            // when only it remains, and goEditFragment pops back to it.
            transaction.replace(R.id.container, FaqFragment.newInstance(mShareImagePath), "FaqFragment");
            transaction.addToBackStack("FaqFragment");
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
            transaction.commit();
        }
    }


    public void goLunchShare() {
        // Does nothing when no shared uri is pending, including after launchShare has consumed it.
        if (mShareImagePath != null) {
            MainActivityPermissionsDispatcher.launchShareWithPermissionCheck(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        LogUtil.d(TAG, "onSaveInstanceState()");

        super.onSaveInstanceState(outState);

        // Icepick writes the @State fields into the bundle after the superclass has saved its own
        // state.
        Icepick.saveInstanceState(this, outState);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        LogUtil.d(TAG, "onWindowFocusChanged(hasFocus=" + hasFocus + ")");
        super.onWindowFocusChanged(hasFocus);

        // Sizes are read at focus change because the layout has been measured by then; earlier
        // reads would return 0. Example: 1080 px at density 3.0 logs 360 dp.
        RelativeLayout rl = (RelativeLayout)findViewById(R.id.relativeLayout);
        mDeviceWidth = rl.getWidth();
        mDeviceHeight = rl.getHeight();

        float density = getResources().getDisplayMetrics().density;
        LogUtil.d(TAG, "mDeviceWidth=" + mDeviceWidth + " mDeviceHeight=" + mDeviceHeight );
        LogUtil.d(TAG, "mDeviceWidthDp=" + (int)(mDeviceWidth  / density) + " mDeviceHeightDp=" + (int)(mDeviceHeight / density));
        LogUtil.d(TAG, "adViewWidth=" + (int)(mAdBannerView.getWidth() / density) + " ,adViewHeight=" + (int)(mAdBannerView.getHeight() / density));
    }

    public int getDeviceWidth() {
        LogUtil.d(TAG, "getDeviceWidth(): " + mDeviceWidth);
        return mDeviceWidth;
    }

    public int getDeviceHeight() {
        LogUtil.d(TAG, "getDeviceHeight(): " + mDeviceHeight);
        return mDeviceHeight;
    }

    /**
     * Adob Aviaryの画像処理呼び出し
     *
     * @param uri
     */
    private void startFeather(Uri uri) {
        // The uri is recorded in mAviaryFilePath before launching, so onActivityResult can tell
        // which file was sent.
        LogUtil.d(TAG, "startFeather(uri: " + uri + ")");

        mAviaryFilePath = uri;

        // The output_size_key preference is parsed as an int and passed as the preview size, while
        // saved output is fixed at JPEG and 5 megapixels.
        int outputSize = Integer.valueOf(getMySharedPreferencesManager().getString("output_size_key"));
        ToolsFactory.Tools[] toolValues = new ToolsFactory.Tools[] { // 全部表示
                ToolsFactory.Tools.ENHANCE, // 画像補正
                ToolsFactory.Tools.EFFECTS, // 特殊効果
                ToolsFactory.Tools.CROP, // 切り抜き
                ToolsFactory.Tools.ADJUST, // 色調補正
                ToolsFactory.Tools.SHARPNESS, // 鮮鋭化
                ToolsFactory.Tools.FOCUS, // フォーカス
                ToolsFactory.Tools.VIGNETTE, // ビネット
                ToolsFactory.Tools.ORIENTATION, // 回転・反転
                ToolsFactory.Tools.PERSPECTIVE, // 遠近補正
                ToolsFactory.Tools.SPLASH, // 色のみ変化
                ToolsFactory.Tools.DRAW, // 落書き
                ToolsFactory.Tools.TEXT, // 文字入れ
                ToolsFactory.Tools.MEME, // コスプレ
                ToolsFactory.Tools.BLEMISH, // 瑕疵除去
                ToolsFactory.Tools.BLUR, // ボカシ
                ToolsFactory.Tools.REDEYE, // 赤目除去
                ToolsFactory.Tools.WHITEN, // 歯を白くする
        };

        Intent featherIntent = new AdobeImageIntent.Builder(this)
                .setData(uri)
                // toolsの選択と順番を変えたい場合
                .withToolList(toolValues)
                .withOutputFormat(Bitmap.CompressFormat.JPEG)
                .withOutputSize(MegaPixels.Mp5)
                .withNoExitConfirmation(true) // 編集終了確認を非表示
                .saveWithNoChanges(true)
                .withPreviewSize(outputSize)
                .build();

        // setFlags replaces the intent's flag set with this single read grant, letting the editor
        // read the uri.
        featherIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // The result arrives in onActivityResult under ACTION_REQUEST_FEATHER.
        startActivityForResult(featherIntent, ACTION_REQUEST_FEATHER);
    }

    void launchShare() {
        // Flow: resolve the shared uri to a file, clear the working directory, copy the file in
        // under a fresh name, record it as the latest file, then open the editor screen.
        File workingDir = AppController.getInstance().getWorkingDir();

        // The listing is taken before the copy, so the new work file is never in the list that
        // gets deleted.
        ArrayList<String> searchFiles = MyUtil.searchFiles(workingDir.getPath(), null, false);

        File imageFile = null;
        // Paths containing "mediakey" go through IOUtil.createImageAndGetPath, which can throw
        // IOException, which ends the share; all other uris go through IOUtil.getPath.
        if (mShareImagePath.getPath().contains("mediakey")) {
            try {
                imageFile = new File(IOUtil.createImageAndGetPath(mShareImagePath, this));
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        else {
            imageFile = new File(IOUtil.getPath(mShareImagePath, this));
        }

        // The current time in ms prefixed to the source name keeps each copy distinct: photo.jpg
        // becomes 123_photo.jpg when the clock reads 123.
        String fileName = String.valueOf(System.currentTimeMillis()) + '_' + imageFile.getName();
        File workFile = new File(workingDir, fileName);

        // 前処理でファイルがあれば全削除
        try {
            // Files are deleted only when the source exists, so a missing source leaves the
            // working directory untouched.
            if (imageFile.exists() == true) {
                if(searchFiles != null) {
                    // .nomediaファイルを保護
                    File nomediaFile = new File(workingDir, "/.nomedia");

                    for (int i = 0; i < searchFiles.size(); i++){
                        String deleteFileName = searchFiles.get(i);
                        LogUtil.d(TAG, "delete file=" + deleteFileName);

                        File deleteFile = new File(deleteFileName);
                        if(deleteFile.equals(nomediaFile) == false) {
                            if (deleteFile.exists() == true) {
                                deleteFile.delete();
                            }
                        }
                    }
                }
            }
            else {
                // With no source file the share ends here and mShareImagePath stays set.
                LogUtil.e(TAG, "ファイルがない！！");
                return;
            }
            // Any Throwable from the delete loop or this call is printed and ends the share, so
            // workFile is not opened.
            FileUtils.copyFile(imageFile, workFile);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            return;
        }

        // The copy in the working directory, not the shared uri, is what the editor screen and
        // saveLatestFile use.
        Uri fileUri = Uri.fromFile(workFile);
        LogUtil.d(TAG, "uri = " + fileUri.toString());

        // Runs before goEditFragment so the latest_ copy exists before editing starts.
        saveLatestFile(fileUri);

        goEditFragment(fileUri);

        // Cleared only after the edit screen transaction is committed, so a later goLunchShare
        // does nothing.
        mShareImagePath = null;
    }

    void launchImport() {
        LogUtil.d(TAG, "launchImport()");

        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("ImportFragment");
        // The tag check keeps repeated taps from stacking copies; the fragment is added over the
        // current screen under the same name for tag and back stack entry, which onBackPressed
        // relies on.
        if (fragment == null) {
            getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);

            FragmentTransaction transaction = fragmentManager.beginTransaction();

            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.add(R.id.container, ImportFragment.newInstance("", ""), "ImportFragment");
            transaction.addToBackStack("ImportFragment");
            transaction.commit();
        }
    }

    void launchExport() {
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("ExportFragment");
        // Same single-instance add as launchImport, under the ExportFragment tag and back stack
        // name.
        if (fragment == null) {
            getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);

            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, ExportFragment.newInstance("", ""), "ExportFragment");
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.addToBackStack("ExportFragment");
            transaction.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results to the dispatcher, which decides whether the pending launch
        // method runs.
        MainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    public void clickHeaderButton(View view) {
        LogUtil.d(TAG, "clickHeaderButton()");

        FragmentManager fragmentManager = null;
        Fragment fragment = null;

        // Import and export go through the permission dispatcher; the other ids act directly.
        switch (view.getId()) {
            case R.id.imageButton_import:
                LogUtil.d(TAG, "Import");
                MainActivityPermissionsDispatcher.launchImportWithPermissionCheck(this);
                break;

            case R.id.imageButton_export:
                LogUtil.d(TAG, "Export");
                MainActivityPermissionsDispatcher.launchExportWithPermissionCheck(this);
                break;

            case R.id.imageButton_setting:
                LogUtil.d(TAG, "Setting");

                getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);

                Intent intent = new Intent(this, SettingsActivity.class);
                // CLEAR_TOP clears any activities above an existing SettingsActivity in the task
                // rather than stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;

            case R.id.imageButton_metadata:
                LogUtil.d(TAG, "Metadata");
                showExifConfirmDialog();
                break;

            case R.id.imageButton_info:
                LogUtil.d(TAG, "Information");

                fragmentManager = getFragmentManager();
                fragment = fragmentManager.findFragmentByTag("HelpFragment");
                // HelpFragment is added only when none is present, but the lines after this block
                // run on every tap.
                if(fragment == null) {
                    getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.container, HelpFragment.newInstance("", ""), "HelpFragment");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack("HelpFragment");
                    transaction.commit();
                }

                if(mPopupMenuHelpGallery != null) {
                    mPopupMenuHelpGallery = null;
                }

                // EditFragmentの操作を有効にする
                EditFragment editFragment = (EditFragment) getFragmentManager().findFragmentByTag("EditFragment");
                // Uses the raw tag lookup, so a detached EditFragment is also re-enabled, unlike
                // with getEditFragment.
                if(editFragment != null) {
                    editFragment.setDisable(false);
                }
                break;

            default:
                LogUtil.d(TAG, "Unknown");
                break;
        }
    }


    public void clickInstagramGalleryButton(View view) {
        LogUtil.d(TAG, "clickInstagramGalleryButton()");

        switch (view.getId()) {
            case R.id.instagram_gallery_button:
                LogUtil.d(TAG, "Instagram Hashtag");

                getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                getMySoundManager().play(MySoundManager.SOUNDID_INSTAPREVIEW_END);

                String packageName = "com.instagram.android";
                PackageManager pm = getPackageManager();
                // getLaunchIntentForPackage returns null when the package is not installed; that
                // case opens its store details page instead.
                Intent intent = pm.getLaunchIntentForPackage(packageName);
                if( intent != null ) {
                    String searchtag = "squaready"; // Instagramの検索したいハッシュタグを代入
                    // The launch intent is turned into a VIEW intent for the fixed hashtag page,
                    // which the installed app is asked to open.
                    Uri uri =Uri.parse("http://instagram.com/explore/tags/" + searchtag);

                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(uri);
                    startActivity(intent);
                }
                else {
                    intent = new Intent(Intent.ACTION_VIEW);
                    // NEW_TASK lets the store page open as its own task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("market://details?id=" + packageName));
                    startActivity(intent);
                }

                // After either launch the gallery fragment is removed through the normal back
                // handling.
                onBackPressed(); // 自分をback stackから削除する
                break;

            default:
                LogUtil.d(TAG, "Instagram Cancell");

                getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                // Any other id counts as cancel and also closes the fragment.
                onBackPressed();
                break;
        }
    }


    private void showExifConfirmDialog() {
        EditFragment editFragment = getEditFragment();
        // The dialog needs an attached EditFragment to read and set Exif status.
        if(editFragment == null) {return;}

        // A non-null builder means the dialog is already up; the cancel listener and the button
        // handlers set it back to null.
        if(alertExifConfirmDialog != null) {return;}

        getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);

        alertExifConfirmDialog = new AlertDialog.Builder(this);
        alertExifConfirmDialog.setIcon(R.mipmap.ic_launcher);
        alertExifConfirmDialog.setTitle(getString(R.string.exif_dialog_title));

        // With Exif data, the message lists it and adds wording chosen by the current status; the
        // negative button sets status false and the positive sets it true.
        if(editFragment.hasExifInformation() == true) {
            // Exif情報あり
            if (editFragment.getExifStatus() == true) {
                // EXIF情報(保存)
                alertExifConfirmDialog.setMessage(editFragment.getExifInformationString() + getString(R.string.exif_dialog_delete_message));
            } else {
                // EXIF情報(削除)
                alertExifConfirmDialog.setMessage(editFragment.getExifInformationString() + getString(R.string.exif_dialog_add_message));
            }

            alertExifConfirmDialog.setNegativeButton(getText(R.string.exif_dialog_not_use), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EditFragment editFragment = getEditFragment();
                    if(editFragment != null) {
                        // 情報を削除
                        editFragment.setExifStatus(false);
                    }

                    getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                    getMySoundManager().play(MySoundManager.SOUNDID_ALERT_CLOSE);

                    alertExifConfirmDialog = null;
                }
            });
            alertExifConfirmDialog.setPositiveButton(getText(R.string.exif_dialog_use), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The field is reset only when the fragment is still attached, inside this
                    // check.
                    EditFragment editFragment = getEditFragment();
                    if(editFragment != null) {
                        // 情報を保存
                        editFragment.setExifStatus(true);

                        getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                        getMySoundManager().play(MySoundManager.SOUNDID_ALERT_CLOSE);

                        alertExifConfirmDialog = null;
                    }
                }
            });
        }
        else {
            // Exif情報なし

            alertExifConfirmDialog.setMessage(getString(R.string.exif_dialog_delete_nothing_message));
            // Without Exif data there is only an OK button, which closes the dialog and clears the
            // open marker.
            alertExifConfirmDialog.setPositiveButton(getText(R.string.common_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                    getMySoundManager().play(MySoundManager.SOUNDID_ALERT_CLOSE);

                    alertExifConfirmDialog = null;
                }
            });
        }
        alertExifConfirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtil.d(TAG, "onCancel()");

                getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                getMySoundManager().play(MySoundManager.SOUNDID_ALERT_CLOSE);

                alertExifConfirmDialog = null;
            }
        });

        // The open sound plays after show, matching the order used by the ad flow.
        alertExifConfirmDialog.show();
        getMySoundManager().play(MySoundManager.SOUNDID_ALERT_OPEN);
    }

    private void showPopupDialog() {
        AlertDialog.Builder alertPopupDialog = new AlertDialog.Builder(this);
        alertPopupDialog.setIcon(R.mipmap.ic_launcher);
        alertPopupDialog.setTitle(getMySharedPreferencesManager().getString("title_key"));
        // Stored messages hold literal backslash-n pairs, turned into real line breaks: "a\nb" as
        // stored shows as two lines.
        alertPopupDialog.setMessage(getMySharedPreferencesManager().getString("message_key").replace("\\n", "\n"));

        alertPopupDialog.setPositiveButton(getText(R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                getMySoundManager().play(MySoundManager.SOUNDID_ALERT_CLOSE);

                // OK and cancel both set default_popup_key false; "don't show again" goes through
                // setPopupSwitch instead.
                getMySharedPreferencesManager().setBoolean("default_popup_key", false);
            }
        });

        alertPopupDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtil.d(TAG, "onCancel()");

                getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                getMySoundManager().play(MySoundManager.SOUNDID_ALERT_CLOSE);

                getMySharedPreferencesManager().setBoolean("default_popup_key", false);
            }
        });

        alertPopupDialog.setNegativeButton(getText(R.string.common_dont_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setPopupSwitch();

                getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                getMySoundManager().play(MySoundManager.SOUNDID_ALERT_CLOSE);
            }
        });

        alertPopupDialog.show();
        getMySoundManager().play(MySoundManager.SOUNDID_ALERT_OPEN);
    }

    public void setPopupSwitch() {
        // Marks that the user chose not to see the startup popup again, and sets default_popup_key
        // false as OK and cancel do.
        getMySharedPreferencesManager().setBoolean("popup_startup_key", true);

        getMySharedPreferencesManager().setBoolean("default_popup_key", false);
    }


    public void clickEditButton(View view) {
        LogUtil.d(TAG, "clickEditButton()");

        EditFragment editFragment = null;

        switch (view.getId()) {
            case R.id.imageButton_edit_with:
                // 外部画像編集
                LogUtil.d(TAG, "Edit With");

                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = fragmentManager.findFragmentByTag("AviaryConfirmFragment");
                // Edit With runs only when no confirm fragment is open: it deletes any previous
                // processed copy, saves the current edit as JPEG at output_size_key, keeps its uri
                // in mProcessedFilePath, then shows the confirm fragment that offers original or
                // processed.
                if(fragment == null) {
                    getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);

                    // 加工済みファイルがあれば削除
                    if(getProcessedFilePath() != null) {
                        File file = new File(getProcessedFilePath().getPath());
                        if(file.exists() == true){
                            file.delete();
                        }
                    }

                    int outputSize = Integer.valueOf(getMySharedPreferencesManager().getString("output_size_key"));
                    // Assumes an attached EditFragment, as the edit buttons live on that screen.
                    mProcessedFilePath = getEditFragment().saveEditPhotoToWork(Bitmap.CompressFormat.JPEG, outputSize);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.container, AviaryConfirmFragment.newInstance("", ""), "AviaryConfirmFragment");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack("AviaryConfirmFragment");
                    transaction.commit();
                }
                break;

            case R.id.imageButton_edit_color:
                // Color選択へ移行
                LogUtil.d(TAG, "Edit Color");

                fragmentManager = getFragmentManager();
                fragment = fragmentManager.findFragmentByTag("ColorFragment");
                // ColorFragment is added only once, under matching tag and back stack name.
                if(fragment == null) {
                    getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.add(R.id.container, ColorFragment.newInstance("", ""), "ColorFragment");
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.addToBackStack("ColorFragment");
                    transaction.commit();
                }
                break;

            // The default branch sits before later cases, but Java matches the rotate, letterbox,
            // pan-and-scan and windowbox ids by value, so only unmatched ids toggle the center.
            default:
                // 画像toggle
                LogUtil.d(TAG, "Edit Center");

                getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);

                editFragment = getEditFragment();
                if (editFragment != null) {
                    editFragment.changeCenter();
                }
                break;

            case R.id.imageButton_edit_rotate:
                // 向き変更
                LogUtil.d(TAG, "Edit Rotate");

                // A non-null menu acts as an open marker; the dismiss listener clears it so the
                // next tap builds a new menu.
                if(popupRotateMirror == null) {
                    getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);

                    popupRotateMirror = new PopupMenu(this, view);
                    // Reflection finds the private mPopup field of PopupMenu and calls
                    // setForceShowIcon(true) on its helper so menu icons are drawn; any failure is
                    // printed and the menu shows without icons.
                    try {
                        // ポップアップメニューにアイコンを表示させる
                        Field[] fields = popupRotateMirror.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popupRotateMirror);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                        .getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod(
                                        "setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    popupRotateMirror.getMenuInflater().inflate(R.menu.menu_rotate, popupRotateMirror.getMenu());
                    popupRotateMirror.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            EditFragment editFragment = null;
                            switch (item.getItemId()) {
                                case R.id.menu_rotate:
                                    // 画像回転
                                    editFragment = getEditFragment();
                                    if (editFragment != null) {
                                        getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                                        editFragment.changeRotate();
                                    }
                                    break;

                                case R.id.menu_mirror:
                                    // 画像鏡像反転
                                    editFragment = getEditFragment();
                                    if (editFragment != null) {
                                        getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                                        editFragment.changeMirror();
                                    }
                                    break;
                            }

                            // 選択表示が消えるように処理
                            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
                            // The collapse action view with a blank view and listeners returning
                            // false is used to clear the item's selected look.
                            item.setActionView(new View(getApplicationContext()));
                            item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                                @Override
                                public boolean onMenuItemActionCollapse(MenuItem item) {
                                    return false;
                                }

                                @Override
                                public boolean onMenuItemActionExpand(MenuItem item) {
                                    return false;
                                }
                            });

                            // Returning false leaves the click unconsumed by this listener.
                            return false;
                        }
                    });

                    popupRotateMirror.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(PopupMenu menu) {
                            LogUtil.d(TAG, "onDismiss()");

                            // Clears the open marker after the close sound.
                            getMySoundManager().play(MySoundManager.SOUNDID_BUTTONMENU_CLOSE);
                            popupRotateMirror = null;
                        }
                    });

                    getMySoundManager().play(MySoundManager.SOUNDID_BUTTONMENU_OPEN);
                    popupRotateMirror.show();
                }
                break;

            case R.id.imageButton_edit_letterbox:
                // レターボックス変更
                LogUtil.d(TAG, "Edit LetterBox");

                getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);

                // Letterbox, pan-and-scan and windowbox each play a click and call the matching
                // change method only when an EditFragment is attached.
                editFragment = getEditFragment();
                if (editFragment != null) {
                    editFragment.changeLetterBox();
                }
                break;

            case R.id.imageButton_edit_pan_and_scan:
                // Pan&Scan変更
                LogUtil.d(TAG, "Edit Pan Adn Scan");

                getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);

                editFragment = getEditFragment();
                if (editFragment != null) {
                    editFragment.changePanAndScan();
                }
                break;

            case R.id.imageButton_edit_windowbox:
                // ウィンドウボックス変更
                LogUtil.d(TAG, "Edit WindowBox");

                getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);

                editFragment = getEditFragment();
                if (editFragment != null) {
                    editFragment.changeWindowBox();
                }
                break;
        }
    }


    public void clickEditAviaryConfirmButton(View view) {
        AviaryConfirmFragment aviaryConfirmFragment = getAviaryConfirmFragment();
        // With the confirm fragment present, each branch ends in onBackPressed, which closes it;
        // original and processed also start the editor with that uri.
        if(aviaryConfirmFragment != null) {
            switch (view.getId()) {
                case R.id.edit_aviary_confirm_button_original:
                    LogUtil.d(TAG, "Edit Aviary Original");

                    getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                    getMySoundManager().play(MySoundManager.SOUNDID_AVIARY_ON);

                    ((ImageButton) view).setColorFilter(0x66FFFFFF);

                    // The editor receives the unprocessed source, so onActivityResult sees aviary
                    // and processed paths differ.
                    startFeather(getOriginalFilePath());
                    break;

                case R.id.edit_aviary_confirm_button_processed:
                    LogUtil.d(TAG, "Edit Aviary Processed");

                    getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                    getMySoundManager().play(MySoundManager.SOUNDID_AVIARY_ON);

                    ((ImageButton) view).setColorFilter(0x66FFFFFF);

                    // The editor receives the processed copy, so onActivityResult sees matching
                    // paths and deletes the original instead.
                    startFeather(getProcessedFilePath());
                    break;

                case R.id.edit_aviary_confirm_button_cancel:
                    LogUtil.d(TAG, "Edit Aviary Processed");

                    getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);

                    // 加工済みファイルを先に削除
                    if(getProcessedFilePath() != null) {
                        File file = new File(getProcessedFilePath().getPath());
                        if(file.exists() == true){
                            file.delete();
                        }
                    }
                    mProcessedFilePath = null;
                    break;
            }

            onBackPressed();
        }
    }


    public void clickImportButton(View view) {
        LogUtil.d(TAG, "clickImportButton()");

        switch (view.getId()) {
            // The close button and the fragment's base layout both close the import screen; every
            // other id is handed to ImportFragment.
            case R.id.imageButton_import_close:
            case R.id.layout_import_base:
                getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                LogUtil.d(TAG, "Import Close");
                onBackPressed();
                break;

            default:
                ImportFragment fragment = getImportFragment();
                if(fragment != null) {
                    fragment.clickImportButton(view);
                }
                break;
        }
    }

    public void clickExportButton(View view) {
        LogUtil.d(TAG, "clickExportButton()");

        switch (view.getId()) {
            // Same split as clickImportButton: close ids go back, other ids go to ExportFragment.
            case R.id.imageButton_export_close:
            case R.id.layout_export_base:
                LogUtil.d(TAG, "Export Close");
                getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                onBackPressed();
                break;

            default:
                ExportFragment fragment = getExportFragment();
                if(fragment != null) {
                    fragment.clickExportButton(view);
                }
                break;
        }
    }

    public void clickExportGallerySaveButton(View view) {
        LogUtil.d(TAG, "clickExportButton()");
        boolean shouldSave = true;

        getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);

        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        // Defaults are JPEG at 720; each id overrides the format or size, e.g. png1024 gives PNG
        // at 1024, while cancel and unknown ids skip saving.
        int outputSize = 720;
        switch (view.getId()) {
            case R.id.export_gallery_button_jpeg720:
                LogUtil.d(TAG, "Export Save JPEG720");
                break;

            case R.id.export_gallery_button_jpeg1024:
                LogUtil.d(TAG, "Export Save JPEG1024");
                outputSize = 1024;
                break;

            case R.id.export_gallery_button_jpeg2048:
                LogUtil.d(TAG, "Export Save JPEG2048");
                outputSize = 2048;
                break;

            case R.id.export_gallery_button_jpeg2448:
                LogUtil.d(TAG, "Export Save JPEG2448");
                outputSize = 2448;
                break;

            case R.id.export_gallery_button_png720:
                LogUtil.d(TAG, "Export Save PNG720");
                format = Bitmap.CompressFormat.PNG;
                break;

            case R.id.export_gallery_button_png1024:
                LogUtil.d(TAG, "Export Save PNG1024");
                format = Bitmap.CompressFormat.PNG;
                outputSize = 1024;
                break;

            case R.id.export_gallery_button_cancel:
                LogUtil.d(TAG, "Export Save Cancel");
                shouldSave = false;
                break;

            default:
                shouldSave = false;
                break;
        }

        if(shouldSave == true) {
            // Assumes an attached EditFragment; the save sound plays after the call returns.
            getEditFragment().saveEditPhotoToGallery(format, outputSize);
            getMySoundManager().play(MySoundManager.SOUNDID_SAVE_COMPLETE);
        }

        // The export screen closes on every id, whether or not a file was saved.
        onBackPressed();
    }


    public void goEditFragment(Uri uri) {
        LogUtil.d(TAG, "goEditFragment()");

        // Edit画面で色設定の初期化を行う
        getMySharedPreferencesManager().setInt("bg_color_mode_key", 1);
        // Both background color settings are reset to 1 so each newly opened image starts from the
        // same color mode.
        getMySharedPreferencesManager().setInt("bg_color_hard_key", 1);

        mOriginalFilePath = uri;

        FragmentManager fragmentManager = getFragmentManager();
        // Flag 0 pops every entry above FaqFragment but keeps FaqFragment itself; popping
        // immediately makes the add below land on a settled stack.
        fragmentManager.popBackStackImmediate("FaqFragment", 0);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The uri is passed as a string; a new EditFragment is added under matching tag and back
        // stack name.
        transaction.add(R.id.container, EditFragment.newInstance(uri.toString(), ""), "EditFragment");
        transaction.setTransition(FragmentTransaction.TRANSIT_NONE);
        transaction.addToBackStack("EditFragment");

        transaction.commit();
    }

    /**
     * 編集対象のファイルをアプリケーションフォルダに保存する
     * 前のファイルがあれば消す
     */
    public void saveLatestFile(Uri editFileUri) {
        // Deletes the file named by latest_file_key, copies the new file to workingDir/latest_
        // plus its name, and stores that path: 123_photo.jpg becomes latest_123_photo.jpg.
        File editFile = null;

        // 前のファイルがあれば消す
        String oldFilePath = getMySharedPreferencesManager().getString("latest_file_key");
        // Deletion is skipped when the stored path is empty.
        if(oldFilePath.length() > 0) {
            editFile = new File(oldFilePath);
            if(editFile.exists() == true){
                editFile.delete();
            }
        }

        editFile = new File(editFileUri.getPath());
        File workingDir = ((AppController)getApplication()).getWorkingDir();
        File workFile = new File(workingDir, "latest_" + editFile.getName());
        try {
            FileUtils.copyFile(editFile, workFile);
        } catch (Throwable throwable) {
            // A failed copy is only printed; the key below is still updated to the new path.
            throwable.printStackTrace();
        }

        getMySharedPreferencesManager().setString("latest_file_key", workFile.toString());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "onActivityResult()");

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ACTION_REQUEST_FEATHER: {
                // 効果音用の処理
                getMySoundManager().play(MySoundManager.SOUNDID_AVIARY_OFF);

                // changemade starts true and is replaced by bitmap-changed when extras exist; a
                // non-OK result forces false, while RESULT_OK with no data or extras leaves it
                // true.
                boolean changemade = true;
                Uri editedImageUri = null;
                if (resultCode == RESULT_OK) {
                    if(data != null) {
                        Bundle extras = data.getExtras();
                        if (extras != null) {
                            // 出力URIから実ファイルのパスを取得
                            Uri finalUri = data.getParcelableExtra("extra-output-uri");
                            // The "_data" column gives the file path of the returned content uri.
                            // With no row or a null path, the output uri itself is used.
                            String[] filePathColumn = { "_data" };
                            // The _data column query turns the returned content uri into a file
                            // path; with no row, a null path or a null cursor, the output uri
                            // itself is used.
                            Cursor cursor = this.getContentResolver().query(finalUri, filePathColumn, null, null, null);
                            if(cursor != null) {
                                String filePath = null;
                                if (cursor.moveToFirst()) {
                                    filePath = cursor.getString(0);
                                }
                                cursor.close();

                                File file = null;
                                if (filePath != null) {
                                    file = new File(filePath);
                                }
                                if (file != null) {
                                    editedImageUri = Uri.fromFile(file);
                                }
                            }
                            if (editedImageUri == null) {
                                editedImageUri = finalUri;
                            }

                            changemade = extras.getBoolean("bitmap-changed");
                            LogUtil.d(TAG, "editedImageUri=" + finalUri);

                            LogUtil.d(TAG, "getData=" + data.getData().toString());
                            LogUtil.d(TAG, "EXTRA_RETURN_DATA=" + extras.getString("return-data"));
                            LogUtil.d(TAG, "EXTRA_OUTPUT=" + extras.getString("output"));
                        }
                    }
                }
                else {
                    changemade = false;
                }

                LogUtil.d(TAG, "changed=" + changemade);
                // No change: the processed copy is removed from the media store first, then from
                // disk, and both processed and editor paths are cleared, so EditFragment keeps the
                // current original.
                if (changemade == false) {
                    LogUtil.d(TAG, "変化なし");

                    // 加工済みファイル削除
                    File file = new File(mProcessedFilePath.getPath());
                    if (file.exists() == true) {
                        MyUtil.deleteContentProviderFile(this, file.getPath()); //先にmediaから消す
                        file.delete();
                    }

                    mProcessedFilePath = null;
                    mAviaryFilePath = null;
                }
                else {
                    if (data != null) {
                        // When the editor was given the processed copy, the original is deleted;
                        // otherwise the processed copy is deleted. Either way the editor output
                        // becomes both the editor path and the new original, and the processed
                        // path is cleared.
                        if(getAviaryFilePath().getPath().equals(getProcessedFilePath().getPath())) {
                            // 加工済みファイルの再処理
                            // オリジナルファイル削除
                            File file = new File(mOriginalFilePath.getPath());
                            if (file.exists() == true) {
                                MyUtil.deleteContentProviderFile(this, file.getPath()); //先にmediaから消す
                                file.delete();
                            }

                            mAviaryFilePath = editedImageUri;
                            mProcessedFilePath = null;
                            mOriginalFilePath = getAviaryFilePath();
                        }
                        else {
                            // 加工済みファイル削除
                            File file = new File(mProcessedFilePath.getPath());
                            if (file.exists() == true) {
                                MyUtil.deleteContentProviderFile(this, file.getPath()); //先にmediaから消す
                                file.delete();
                            }

                            mAviaryFilePath = editedImageUri;
                            mProcessedFilePath = null;
                            mOriginalFilePath = getAviaryFilePath();
                        }

                        // Reopens the edit screen on the editor output, which also resets the
                        // background color settings and pops back to FaqFragment.
                        goEditFragment(mOriginalFilePath);
                    }
                }
            }
            break;
        }
    }


    @Override
    public void onBackPressed() {
        boolean doSuperOnBackPressed = true;

        LogUtil.d(TAG, "onBackPressed()");

        FragmentManager fragmentManager = getFragmentManager();
        // Each transaction in this class uses the same string for tag and back stack name, so the
        // top entry's name finds its fragment.
        final int countBefore = fragmentManager.getBackStackEntryCount();

        FragmentManager.BackStackEntry topEntry = fragmentManager.getBackStackEntryAt(countBefore - 1);
        if (topEntry != null) {
            String name = topEntry.getName();
            LogUtil.d(TAG, "name=" + name);

            if (name != null) {
                Fragment fragment = fragmentManager.findFragmentByTag(name);
                if(fragment != null) {
                    // A fragment implementing MyInterfaceBackPressed handles back itself and the
                    // activity then does nothing more.
                    if(fragment instanceof MyInterfaceBackPressed) {
                        ((MyInterfaceBackPressed) fragment).onBackPressed();
                        doSuperOnBackPressed = false;
                    }
                }
            }
        }

        if(doSuperOnBackPressed == true) {
            LogUtil.d(TAG, "Fragmant Count=" + countBefore);

            // Above the bottom entry the top fragment is popped; with only FaqFragment left the
            // activity finishes.
            if (countBefore > 1) {
                fragmentManager.popBackStack();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onFragmentInteraction(Uri uri) {
        // Fragment interactions are only logged.
        LogUtil.d(TAG, "onFragmentInteraction() uri=" + uri.toString());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onStart() {
        super.onStart();

        LogUtil.d(TAG, "onStart()");
        // Sounds are loaded on each start, guarded since the manager comes from the application.
        if(getMySoundManager() != null) {
            // 効果音ファイルをロードする。
            getMySoundManager().load();
        }

        // Each start and restart sends one analytics event with this class's tag.
        AppController.getInstance().sendAnalytics("select_content", TAG, "start");
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        AppController.getInstance().sendAnalytics("select_content", TAG, "restart");
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, "onPause()");

        // Banner and sounds are paused before the superclass pause.
        if (getAdBannerView() != null) {
            getAdBannerView().pause();
        }

        if(getMySoundManager() != null) {
            // 効果音を一時停止する
            getMySoundManager().pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        LogUtil.d(TAG, "onResume()");

        // Snapshot of id_key at resume; MyInterfaceCallback shows the popup only when id_key has
        // changed since this point.
        mPopId = getMySharedPreferencesManager().getString("id_key");

        if(getMySoundManager() != null) {
            // 効果音を再開する
            getMySoundManager().resume();
        }

        // Resumes sounds and then the banner after the superclass resume.
        if (getAdBannerView() != null) {
            getAdBannerView().resume();
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy()");

        // Tears down banner, receiver, sounds and the progress dialog in turn before the
        // interstitial and handler.
        if (getAdBannerView() != null) {
            // 破棄処理
            getAdBannerView().destroy();
        }

        if (mConnectivityReceiver != null) {
            unregisterReceiver(mConnectivityReceiver);
        }

        if(getMySoundManager() != null) {
            // 効果音ファイルをアンロードする。
            getMySoundManager().unload();
        }

        if(progressDialog != null) {
            if(progressDialog.isShowing() == true) {
                progressDialog.dismiss();
            }
        }

        // The interstitial's callbacks and the queued reloads must not reach the destroyed activity.
        mInterstitial.setAdListener(null);
        mHandler.removeCallbacksAndMessages(null);
        // After this, a MyInterfaceCallback call creates a new handler rather than failing.
        mHandler = null;

        super.onDestroy();
    }


    public void setEnableButtonStatus(View view, boolean flag) {
        LogUtil.d(TAG, "setEnableButtonStatus(flag=" + flag + ")");

        ImageButton button = null;
        // True enables metadata and export and clears their tint, and switches the import icon to
        // clear; false disables and tints them and shows the add icon. Buttons not found in the
        // given view are skipped.
        if(flag == true) {
            button = (ImageButton)view.findViewById(R.id.imageButton_metadata);
            if(button != null) {
                button.setEnabled(true);
                button.setColorFilter(0x00000000);
            }

            button = (ImageButton)view.findViewById(R.id.imageButton_export);
            if(button != null) {
                button.setEnabled(true);
                button.setColorFilter(0x00000000);
            }

            button = (ImageButton)view.findViewById(R.id.imageButton_import);
            if(button != null) {
                button.setImageResource(R.drawable.ic_action_clear);
            }
        }
        else {
            button = (ImageButton)view.findViewById(R.id.imageButton_metadata);
            if(button != null) {
                button.setEnabled(false);
                button.setColorFilter(0x66000000);
            }

            button = (ImageButton)view.findViewById(R.id.imageButton_export);
            if(button != null) {
                button.setEnabled(false);
                button.setColorFilter(0x66000000);
            }

            button = (ImageButton)view.findViewById(R.id.imageButton_import);
            if(button != null) {
                button.setImageResource(R.drawable.ic_action_add);
            }
        }
    }

    /************************************************************************
     *
     * Interface処理
     *
     ************************************************************************/

    /**
     *
     * インターフェース処理
     * @param mode
     */
    @Override
    public void MyInterfaceCallback(int mode) {
        LogUtil.d(TAG, "MyInterfaceCallback(mode=" + mode + ")");

        switch (mode) {
            // Only mode 0 is handled; other modes are just logged.
            case 0:
                // The handler may have been nulled by onDestroy, so a new one is made before
                // posting.
                if(mHandler == null) {
                    mHandler = new Handler();
                }

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On this signal the help and FAQ fragments get onConnect, the banner
                        // resumes, and an interstitial preloads without showing.
                        if (getHelpFragment() != null) {
                            getHelpFragment().onConnect();
                        }

                        if (getFaqFragment() != null) {
                            getFaqFragment().onConnect();
                        }

                        if (getAdBannerView() != null) {
                            getAdBannerView().resume();
                        }

                        loadInterstitial(false);

                        // If popup_startup_key is false, the popup shows whenever id_key differs
                        // from mPopId; if true, it also needs default_popup_key false. Either way
                        // mPopId is updated first, so one id shows once.
                        if (getMySharedPreferencesManager().getBoolean("popup_startup_key") == false) {
                            if (mPopId.equals(getMySharedPreferencesManager().getString("id_key")) == false) {
                                mPopId = getMySharedPreferencesManager().getString("id_key");

                                showPopupDialog();
                            }
                        }
                        else {
                            if(getMySharedPreferencesManager().getBoolean("default_popup_key") == false) {
                                if (mPopId.equals(getMySharedPreferencesManager().getString("id_key")) == false) {
                                    mPopId = getMySharedPreferencesManager().getString("id_key");

                                    showPopupDialog();
                                }
                            }
                        }
                    }
                });
                break;
        }
    }


    /**
     * Network接続時の処理
     */
    @Override
    public void onConnect() {
        LogUtil.d(TAG, "onConnect()");

        // Skipped while finishing. Dots in the version name become underscores, "1.2.3" giving
        // "1_2_3", which is placed between two URL string resources for the config request.
        if(self.isFinishing() == false) {
            String versionName = MyUtil.getVersionName(this);
            versionName = versionName.replace(".", "_");

            MyUtil.httpGetConfigXML(getString(R.string.url_config_xml) + versionName + getString(R.string.url_config_xml_cgi), this);
        }
    }

    /**
     * Network切断時の処理
     */
    @Override
    public void onDisconnect() {
        LogUtil.d(TAG, "onDisconnect()");

        // Forwards the disconnect to the help and FAQ fragments when they are present, unless the
        // activity is finishing.
        if(self.isFinishing() == false) {
            if (getHelpFragment() != null) {
                getHelpFragment().onDisconnect();
            }

            if (getFaqFragment() != null) {
                getFaqFragment().onDisconnect();
            }
        }
    }
}
