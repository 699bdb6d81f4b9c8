/*
 * Runs the photo editing screen for the image URI passed as the first argument. On first creation
 * it measures the image and scales that size to the output size preference. onResume then builds a
 * ScalableSurfaceView, links its touches to panel toggling and tutorial dialogs, and loads the
 * bitmap into it through Picasso. Toolbar methods change the surface's layout mode, then post a
 * runnable on mHandler that flashes a canvas snapshot and updates the icons. The save methods
 * compress that snapshot to a timestamped file and can copy back the source's EXIF tags; @State
 * fields survive recreation through Icepick.
 */
package jp.co.pelmetro.squaready;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import icepick.Icepick;
import icepick.State;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 編集フラグメント
 */
public class EditFragment extends Fragment implements MyInterfaceBackPressed {

    /**
     * Used as the log tag and as the content name sent to analytics in onStart.
     */
    public static final String TAG = "EditFragment";

    /**
     * Argument key for the image URI string that onCreate copies into mFilePath.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Request code for the share intent started in createInstagramIntent; onActivityResult matches
     * it and then shows an interstitial.
     */
    private static final int ACTION_REQUEST_INSTAGRAM = 10;

    private OnFragmentInteractionListener mListener;
    private final EditFragment self = this;
    private View mViewLayout;
    private RelativeLayout mPhotoLayout;
    private ImageView mBgImage;
    private ImageButton mTrimButton;
    private ScalableSurfaceView mPhotoSurfaceView;
    /**
     * Runs the redraw and flash-effect runnables on the thread that created the fragment.
     * onDestroy clears its whole queue and sets it to null.
     */
    private Handler mHandler = new Handler();
    /**
     * When true, the touch listener returns false before doing anything else, so the surface does
     * not react to touches; set through setDisable.
     */
    private boolean disableSw = false;
    /**
     * True while a tutorial dialog is open. It blocks further tutorial dialogs and the panel
     * toggling in the touch listener until one of the dialog's buttons clears it.
     */
    private boolean mPopupDialog = false;
    /**
     * Session copies of the popup_* preferences, loaded in initializeView. A kind whose flag is
     * true counts as finished, and showPopupDialog sets the flag when it shows that kind, so that
     * kind is not offered again while the flag stays true.
     */
    private boolean mPopupDialogEdit = false;
    private boolean mPopupDialogCenter = false;
    private boolean mPopupDialogTrim = false;

    /**
     * Source image as a URI string. It is parsed with Uri.parse for bound decoding and EXIF
     * reading, and handed to Picasso as is.
     */
    @State
    String mFilePath = null;
    /**
     * mImageWidth and mImageHeight hold the source size after createPhotoImageGeometry has scaled
     * it to the output size; they become Picasso's resize target.
     */
    @State
    int mImageWidth;
    @State
    int mImageHeight;
    /**
     * Size of the inflated layout, read on first creation and kept across recreation.
     */
    @State
    int mViewHeight;
    @State
    int mViewWidth;
    /**
     * Clipping rectangle handed to the surface. If it is still null when the surface is built, it
     * becomes the full device size, and that value is then saved and reused on recreation.
     */
    @State
    RectF mClippingRect = null;
    /**
     * Whether the cached EXIF tags are written into saved files. It starts from default_exif_key
     * on first creation and can be changed through setExifStatus.
     */
    @State
    boolean mExifSw;

    /**
     * Puts both strings into the arguments Bundle, which the framework keeps across recreation.
     * onCreate reads param1 as the image path.
     */
    public static EditFragment newInstance(String param1, String param2) {
        LogUtil.d(TAG,"newInstance()");
        EditFragment fragment = new EditFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Public no-argument constructor, which the framework needs to instantiate the fragment again
     * after recreation.
     */
    public EditFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // @State fields are restored before the arguments are read. So when arguments exist,
        // mFilePath comes from them even after recreation.
        Icepick.restoreInstanceState(this, savedInstanceState);
        LogUtil.d(TAG,"onCreate()");
        if (getArguments() != null) {
            mFilePath = getArguments().getString(ARG_PARAM1);
        }
    }

    /**
     * Null until onResume has built the surface, and null again after onDestroy.
     */
    public ScalableSurfaceView getPhotoSurfaceView () {
        return mPhotoSurfaceView;
    }

    /**
     * 画面生成処理
     * @param inflater レイアウトパラメータ
     * @param container コンテナー
     * @param savedInstanceState 復元用のデータ
     * @return ビュー
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.d(TAG,"onCreateView()");
        // Inflated with attachToRoot false, because the framework attaches the returned view
        // itself.
        mViewLayout = inflater.inflate(R.layout.fragment_edit, container, false);
        mPhotoLayout = (RelativeLayout)mViewLayout.findViewById(R.id.layout_edit_photo);
        mBgImage = (ImageView)mViewLayout.findViewById(R.id.edit_photo_background_image);
        mTrimButton = (ImageButton) mViewLayout.findViewById(R.id.edit_photo_trim_button);
        // バナー広告を生成
        setAdView();
        // Skipped on re-creation. The sizes, clipping rectangle and EXIF choice then come from
        // saved state, and the session popup flags stay false.
        if (null == savedInstanceState) {
            // 復元の場合は呼び出さない
            // EXIF情報を設定するか確認
            mExifSw = ((MainActivity)getActivity()).getMySharedPreferencesManager().getBoolean("default_exif_key");
            mViewHeight = mViewLayout.getHeight();
            mViewWidth = mViewLayout.getWidth();
            LogUtil.d(TAG, "mViewWidth="+mViewWidth+" mViewHeight="+mViewHeight);
            // VIEWの初期化を行う
            initializeView();
        }
        return mViewLayout;
    }

    /**
     * インスタンス保存
     * @param outState セーブデータ
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the @State fields into the same Bundle after the framework has stored its own
        // state.
        Icepick.saveInstanceState(this, outState);
    }

    /**
     * バナー広告設定
     */
    public void setAdView() {
        // Skipped when the fragment is detached. The banner AdView is shared through MainActivity,
        // and a View can have only one parent, so it is detached from any earlier holder before
        // addView.
        if (null != getActivity()) {
            View layoutAd = mViewLayout.findViewById(R.id.include_ad);
            FrameLayout frameAd = (FrameLayout) layoutAd.findViewById(R.id.ad_layout);
            frameAd.removeAllViews();
            AdView adView = ((MainActivity) getActivity()).getAdBannerView();
            // removeAllViews on the old parent detaches the banner together with any sibling views
            // it had there.
            if (null != adView.getParent()) {
                // 広告ビューを元の親から外す
                ((ViewGroup) (adView.getParent())).removeAllViews();
            }
            // The frame was emptied above, so after this call the banner is its only child.
            frameAd.addView(adView);
        }
    }

    /**
     * ビューを初期化する
     */
    private void initializeView() {
        // Called only from onCreateView, on first creation. It loads the session popup flags,
        // decodes just the image bounds to size the output, and resets the pan-and-scan and center
        // buttons to their starting icons.
        LogUtil.d(TAG, "initializeView(mFilePath="+mFilePath+")");
        // フラグを取得
        mPopupDialogEdit = ((MainActivity)getActivity()).getMySharedPreferencesManager().getBoolean("popup_edit_key");
        mPopupDialogCenter = ((MainActivity)getActivity()).getMySharedPreferencesManager().getBoolean("popup_center_key");
        mPopupDialogTrim = ((MainActivity)getActivity()).getMySharedPreferencesManager().getBoolean("popup_trim_key");
        // 画像サイズを取得
        try {
            BitmapFactory.Options option = new BitmapFactory.Options();
            // inJustDecodeBounds makes decodeStream fill outWidth and outHeight without allocating
            // pixels; the returned bitmap is not used.
            option.inJustDecodeBounds = true;
            InputStream in = getActivity().getContentResolver().openInputStream(Uri.parse(mFilePath));
            BitmapFactory.decodeStream(in, null, option);
            if( in != null ){
                in.close();
            }
            LogUtil.d(TAG, "width="+option.outWidth+" height="+option.outHeight);
            // Scales the measured bounds to the output size and stores the result for the Picasso
            // load that createPhotoSurfaceView starts later.
            createPhotoImageGeometry(option.outWidth,option.outHeight);
        } catch(Exception e) {
            // Catches every Exception from this block, including a NumberFormatException from a
            // non-numeric output_size_key. The screen then still opens and the image size fields
            // keep their earlier values.
            e.printStackTrace();
        }
        // インディケータの変更
        ((ImageButton)mViewLayout.findViewById(R.id.imageButton_edit_pan_and_scan)).setImageResource(R.drawable.icon_pan_and_scan_1);
        // 中央ボタンイメージの変更
        ((ImageButton)mViewLayout.findViewById(R.id.imageButton_edit_center)).setImageResource(R.drawable.icon_center_3_2);
    }

    /**
     * SurfaceViewを無効にする
     * @param sw 無効スイッチ：true=無効
     */
    public void setDisable(boolean sw) { disableSw = sw; }

    /**
     * Called from onResume whenever mPhotoSurfaceView is null. It uses the restored mClippingRect
     * or falls back to the device size, installs the touch listener, inserts the surface at child
     * index 1 of the photo layout, applies the background colour, and then starts the asynchronous
     * Picasso load.
     */
    private void createPhotoSurfaceView() {
        LogUtil.d(TAG, "createPhotoSurfaceView()");
        if (null != mClippingRect) {
            LogUtil.d(TAG, "mClippingRect="+mClippingRect.toString());
        } else {
            LogUtil.d(TAG, "mClippingRect=null");
            // Rectangle from the origin to the device width and height taken from MainActivity. It
            // is stored in the @State field, so a recreated fragment reuses it.
            mClippingRect = new RectF(0.0f, 0.0f, ((MainActivity)getActivity()).getDeviceWidth(), ((MainActivity)getActivity()).getDeviceHeight());
        }
        mPhotoSurfaceView = new ScalableSurfaceView(getActivity(), mClippingRect, mTrimButton, false);
        // Order per event: the surface processes it first, then a tutorial may pop up, then the
        // panels toggle if no dialog is open, and sounds play last. Returning false on ACTION_DOWN
        // means the rest of that gesture is not delivered to this listener.
        mPhotoSurfaceView.setOnTouchListener((View v, MotionEvent event) -> {

            // 無効の場合はシステムオペレーションを伝える
            if (disableSw) return false;
            // タッチ処理を継続する
            boolean touchSw = mPhotoSurfaceView.onTouchProcess(v, event);
            // ダウンしていない場合は抜ける
            if (!touchSw) return false;
            // ダイアログをポップアップする
            if (mPhotoSurfaceView.getTranslationMode() != 0) {
                // Kind 0 when the surface reports a nonzero translation mode, otherwise 2 or 1
                // depending on getOverMode. showPopupDialog may swap 1 and 2 or show nothing.
                showPopupDialog(0);
            } else {
                if (mPhotoSurfaceView.getOverMode()) {
                    showPopupDialog(2);
                } else {
                    showPopupDialog(1);
                }
            }
            // Skipped while a dialog is open: showPopupDialog has already hidden the panels, and
            // its buttons restore them.
            if (!mPopupDialog) {
                // 全てのコントロールを戻す
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        LogUtil.d(TAG, "getAction()ACTION_DOWN");
                        // Down hides header, ad and edit panels and shows the full mask; up brings
                        // the panels back and hides the mask image.
                        actionUpDownView(false);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        LogUtil.d(TAG, "getAction()ACTION_UP");
                        actionUpDownView(true);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE : {
                        // Any drag sets mCenterRest, so the next changeCenter starts again from
                        // the middle level.
                        mCenterRest = true;
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        LogUtil.d(TAG, "getAction()ACTION_CANCEL");
                        break;
                    }
                    default:
                        break;
                }
                // スクロールができる場合はスクロールボタンを表示する
                if (mPhotoSurfaceView.getTranslationMode() != 0) {
                    // The scroll hint follows the surface's translation mode after each event
                    // handled here.
                    mViewLayout.findViewById(R.id.edit_mask_image_scroll).setVisibility(View.VISIBLE);
                } else {
                    mViewLayout.findViewById(R.id.edit_mask_image_scroll).setVisibility(View.INVISIBLE);
                }
            }
            // サウンドエフェクトを行う
            switch (event.getAction()) {
                // Unlike the panel toggling above, sounds and indicator updates also run while a
                // tutorial dialog is open.
                case MotionEvent.ACTION_DOWN: {
                    // 画面タッチ処理
                    ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                    break;
                }
                case MotionEvent.ACTION_UP : {
                    // 画面開放処理
                    ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKOFF);
                    // インディケータの変更
                    changeIndicator();
                    break;
                }
                case MotionEvent.ACTION_MOVE : {
                    // Set again here, outside the dialog check, so a drag marks the center as
                    // moved even while panels are frozen, and the center button returns to its
                    // neutral icon.
                    mCenterRest = true;
                    ((ImageButton) mViewLayout.findViewById(R.id.imageButton_edit_center)).setImageResource(R.drawable.icon_center);
                    break;
                }
                default: {
                    // nothing
                }
            }
            // touchSw is true at this point, because a false value returned earlier.
            return touchSw;
        });
        // Index 1 puts the surface above the layout's first child and below any later ones,
        // filling the parent in both directions.
        mPhotoLayout.addView(mPhotoSurfaceView, 1, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // 背景色を変更する
        changeBackGroundColor(null, false);
        // 編集イメージを作成する
        loadPhotoImagePicasso(mFilePath, mImageWidth, mImageHeight);
    }

    /**
     * スクリーンを触った場合のイベント
     */
    private void actionUpDownView(boolean sw) {
        // True restores header, ad and edit panels and hides the mask image. False hides those
        // panels plus layout_edit_view_area and shows the whole mask. layout_edit_mask becomes
        // visible in both branches, and the true branch leaves layout_edit_view_area as it is.
        if (sw) {
            mViewLayout.findViewById(R.id.layout_edit_mask).setVisibility(View.VISIBLE);
            // マスクの場合は表示しない（ヘッダーＯＫ、広告ＯＫ、メニューＯＫ、リストはＮＧ）
            mViewLayout.findViewById(R.id.edit_mask_image).setVisibility(View.INVISIBLE);
            mViewLayout.findViewById(R.id.include_header).setVisibility(View.VISIBLE);
            mViewLayout.findViewById(R.id.include_ad).setVisibility(View.VISIBLE);
            mViewLayout.findViewById(R.id.include_edit).setVisibility(View.VISIBLE);
        } else {
            mViewLayout.findViewById(R.id.include_header).setVisibility(View.INVISIBLE);
            mViewLayout.findViewById(R.id.include_ad).setVisibility(View.INVISIBLE);
            mViewLayout.findViewById(R.id.include_edit).setVisibility(View.INVISIBLE);
            mViewLayout.findViewById(R.id.layout_edit_view_area).setVisibility(View.INVISIBLE);
            mViewLayout.findViewById(R.id.layout_edit_mask).setVisibility(View.VISIBLE);
            // マスクの場合は全て表示する
            mViewLayout.findViewById(R.id.edit_mask_image).setVisibility(View.VISIBLE);
        }
    }

    /**
     * ポップアップダイアログ表示
     */
    private void showPopupDialog(int kind) {
        // Kind 0 is the edit tutorial, 1 the center tutorial and 2 the trim tutorial. A kind
        // counts as finished when its tutorial_* preference or its session flag is true. If kind 1
        // is finished the trim tutorial is tried instead, and if kind 2 is finished the center
        // one, so at most one dialog opens per call. Example: over mode gives kind 2; with
        // tutorial_trim_key true and the center tutorial unfinished, kind becomes 1 and the center
        // tutorial opens.
        if (mPopupDialog) {
            // 停止中は表示しない
            return;
        }
        boolean sw;
        // ポップアップされたかチェックする(0:拡大1-2:中央左右)
        if (0 == kind) {
            // チュートリアルダイアログ表示Flag(true:表示しない)
            sw = ((MainActivity) getActivity()).getMySharedPreferencesManager().getBoolean("tutorial_edit_key");
            if (sw || mPopupDialogEdit) {
                // チュートリアル表示が終わっている場合は表示しない
                mPopupDialog = false;
                return;
            }
        } else if (1 == kind) {
            // チュートリアルダイアログ表示Flag(true:表示しない)
            sw = ((MainActivity) getActivity()).getMySharedPreferencesManager().getBoolean("tutorial_center_key");
            if (sw || mPopupDialogCenter) {
                // チュートリアルが終了したときはトリムのチェックを行う
                sw = ((MainActivity) getActivity()).getMySharedPreferencesManager().getBoolean("tutorial_trim_key");
                // チュートリアルダイアログ表示Flag(true:表示しない)
                if (sw || mPopupDialogTrim) {
                    // トリムも終了している場合は表示しない
                    mPopupDialog = false;
                    return;
                }
                kind = 2;
            }
        } else {
            // チュートリアルダイアログ表示Flag(true:表示しない)
            sw = ((MainActivity) getActivity()).getMySharedPreferencesManager().getBoolean("tutorial_trim_key");
            if (sw || mPopupDialogTrim) {
                // チュートリアルが終了したときは中央のチェックを行う
                sw = ((MainActivity) getActivity()).getMySharedPreferencesManager().getBoolean("tutorial_center_key");
                // チュートリアルダイアログ表示Flag(true:表示しない)
                if (sw || mPopupDialogCenter) {
                    // センターも終了している場合は表示しない
                    mPopupDialog = false;
                    return;
                }
                kind = 1;
            }
        }
        // Copy for the button listeners: kind may have been reassigned above, and a local captured
        // by an inner class must be effectively final.
        final int kindFinal = kind;
        // チュートリアルのダイアログを表示する
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        // Hides the panels behind the dialog; both buttons call actionUpDownView(true) to bring
        // them back.
        actionUpDownView(false);
        // Not cancelable, so the back key and outside touches do not dismiss it; mPopupDialog is
        // cleared in the button handlers.
        dialog.setCancelable(false);
        dialog.setIcon(R.mipmap.ic_launcher);
        String title;
        String message;
        if (0 == kind) {
            // Kind 0 also shows the scroll hint, which either button hides again.
            title = getActivity().getString(R.string.tutorial_edit_title);
            message = getActivity().getString(R.string.tutorial_edit_message);
            // スクロールが使えることを通知する
            mViewLayout.findViewById(R.id.edit_mask_image_scroll).setVisibility(View.VISIBLE);
            // ポップアップ許可を拒否する
            mPopupDialogEdit = true;
        } else if (1 == kind) {
            title = getActivity().getString(R.string.tutorial_center_title);
            message = getActivity().getString(R.string.tutorial_center_message);
            // ポップアップ許可を拒否する
            mPopupDialogCenter = true;
        } else {
            title = getActivity().getString(R.string.tutorial_trim_title);
            message = getActivity().getString(R.string.tutorial_trim_message);
            // ポップアップ許可を拒否する
            mPopupDialogTrim = true;
        }
        dialog.setTitle(title);
        dialog.setMessage(message);
        // OK closes the tutorial for this session only. The session flag set above stays true and
        // no tutorial_* preference changes, so after initializeView runs again the tutorial can
        // return.
        dialog.setPositiveButton(getText(R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mViewLayout.findViewById(R.id.edit_mask_image_scroll).setVisibility(View.INVISIBLE);
                if(kindFinal == 0) {
                    mPopupDialog = false;
                } else if(kindFinal == 1) {
                    mPopupDialog = false;
                } else {
                    mPopupDialog = false;
                }
                actionUpDownView(true);
                // サウンドエフェクトを鳴らす
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_ALERT_CLOSE);
                // アプリを初回起動した事を通知する
                ((MainActivity) getActivity()).getMySharedPreferencesManager().setBoolean("default_popup_key", false);
            }
        });
        // Don't-show-again stores the tutorial_* preference for this kind. setPopupSwitch then
        // stores the matching popup_* preference and reloads all three session flags from
        // preferences.
        dialog.setNegativeButton(getText(R.string.common_dont_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mViewLayout.findViewById(R.id.edit_mask_image_scroll).setVisibility(View.INVISIBLE);
                if(kindFinal == 0) {
                    ((MainActivity) getActivity()).getMySharedPreferencesManager().setBoolean("tutorial_edit_key", true);
                } else if(kindFinal == 1) {
                    ((MainActivity) getActivity()).getMySharedPreferencesManager().setBoolean("tutorial_center_key", true);
                } else {
                    ((MainActivity) getActivity()).getMySharedPreferencesManager().setBoolean("tutorial_trim_key", true);
                }
                setPopupSwitch(kindFinal);
                mPopupDialog = false;
                actionUpDownView(true);
                // サウンドエフェクトを鳴らす
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_ALERT_CLOSE);
            }
        });
        // show() returns at once. mPopupDialog is set to true after it, and the click handlers run
        // later, so they find it true and clear it.
        dialog.show();
        // サウンドエフェクトを鳴らす
        ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_ALERT_OPEN);
        mPopupDialog = true;
    }

    /**
     * Kinds 0 to 2 store their popup_* preference as true; any other kind stores none. In both
     * cases all three session flags are reloaded from preferences, which clears a session flag
     * that was set without a matching stored preference. default_popup_key is set to false in
     * every case.
     */
    public void setPopupSwitch(int kind) {
        // チュートリアルダイアログ表示Flag(true:表示しない)
        if (kind == 0) {
            ((MainActivity) getActivity()).getMySharedPreferencesManager().setBoolean("popup_edit_key", true);
        } else if (kind == 1) {
            ((MainActivity) getActivity()).getMySharedPreferencesManager().setBoolean("popup_center_key", true);
        } else if (kind == 2) {
            ((MainActivity) getActivity()).getMySharedPreferencesManager().setBoolean("popup_trim_key", true);
        }
        mPopupDialogEdit = ((MainActivity) getActivity()).getMySharedPreferencesManager().getBoolean("popup_edit_key");
        mPopupDialogCenter = ((MainActivity) getActivity()).getMySharedPreferencesManager().getBoolean("popup_center_key");
        mPopupDialogTrim = ((MainActivity) getActivity()).getMySharedPreferencesManager().getBoolean("popup_trim_key");
        // アプリを初回起動した事を通知する
        ((MainActivity) getActivity()).getMySharedPreferencesManager().setBoolean("default_popup_key", false);
    }

    /**
     * 過剰になる写真のサイズを決める(初期化時)
     * @param width 写真の横幅
     * @param height 写真の縦幅
     */
    private void createPhotoImageGeometry(int width, int height) {
        // Scales so the longer side is no larger than the output size, keeping the aspect ratio
        // and never enlarging. Example: 4000x3000 with 1080 gives scale 0.27 and 1080x810; 800x600
        // stays 800x600. A square image goes to the height branch, which gives the same result.
        double scale = 1.0f;
        // Read on each call, so a changed output size applies to images opened later.
        String outputSize = ((MainActivity)getActivity()).getMySharedPreferencesManager().getString("output_size_key");
        // Integer.valueOf throws NumberFormatException when the preference is not a decimal
        // integer; in initializeView that ends in its catch.
        int maxWidth = Integer.valueOf(outputSize);
        if (width > height) {
            if (width > maxWidth) {
                scale = (double) maxWidth / width;
            }
        } else {
            if (height > maxWidth) {
                scale = (double) maxWidth / height;
            }
        }
        // Math.round rounds to the nearest whole pixel rather than truncating, so 1079.6 becomes
        // 1080.
        mImageHeight = (int)Math.round(height * scale);
        mImageWidth = (int)Math.round(width * scale);
        LogUtil.d(TAG, "mImageWidth="+mImageWidth+" mImageHeight="+mImageHeight);
    }

    /**
     * 編集後の画像を読み込む
     * @param filePath 編集後の画像ファイルのパス
     * @param width 画像の横幅
     * @param height 画像の縦幅
     */
    private void loadPhotoImagePicasso(String filePath, int width, int height) {
        // Builds a new Picasso instance for this single load. The target shuts it down when the
        // bitmap arrives or fails, and onDestroy shuts down any instance still held. resize with
        // centerInside fits the image inside width x height while keeping its ratio. EXIF is read
        // straight after the request is queued, not after it completes.
        try {
            System.gc();
            mPicasso = new Picasso.Builder(getActivity()).build();
            mPicasso.load(filePath).resize(width, height).centerInside().into(mLoadPhotoImageTarget);
            // Exif情報を取得する
            getExifInformation(filePath);
        } catch (IllegalArgumentException e){
            // Picasso's request builder throws IllegalArgumentException for invalid values, for
            // example resize with both sides 0. The load and the EXIF read are then both skipped,
            // and mPicasso stays set until onDestroy.
            e.printStackTrace();
        }
    }

    /**
     * Picasso holds a Target only weakly, so the target lives in a field to keep it from being
     * collected before the load ends.
     */
    private Target mLoadPhotoImageTarget = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            LogUtil.d(TAG,"onBitmapLoaded(photo)");
            if (null != mPhotoSurfaceView) {
                if (bitmap != null) {
                    mPhotoSurfaceView.changePhotoImageBitmap(bitmap);
                    // 編集イメージは不要
                    if (mPicasso != null) {
                        mPicasso.shutdown();
                    }
                    mPicasso = null;
                    // On API 18 and below, the redraw is put off by 500 ms through
                    // mRunnableRedraw, which reapplies pan and scan; newer versions just request a
                    // redraw.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        // スケーリングを設定する
                        mHandler.postDelayed(mRunnableRedraw, 500);
                    } else {
                        // 再描画する
                        mPhotoSurfaceView.postInvalidate();
                    }
                }
            }
        }
        @Override
        public void onBitmapFailed(Exception e, Drawable errorDrawable) {
            LogUtil.d(TAG,"onBitmapFailed(photo)");
            e.printStackTrace();
            // On failure the surface gets no photo; the Picasso instance is released the same way
            // as on success.
            if (mPicasso != null) {
                mPicasso.shutdown();
            }
            mPicasso = null;
        }
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            LogUtil.d(TAG,"onPrepareLoad(photo)");
        }
    };

    /**
     * Set while a load is pending and null once its callback has run.
     */
    private Picasso mPicasso = null;
    /**
     * Posted from onBitmapLoaded on older devices; it checks the surface again because the surface
     * can be cleared before the delay ends.
     */
    private Runnable mRunnableRedraw = new Runnable() {
        @Override
        public void run() {
            if (null != mPhotoSurfaceView) {
                // スケーリングを設定する
                changePanAndScan();
            }
        }
    };

    /**
     * 編集画像とフレーム画像を保存する
     * @param type 保存フォーマット(JPEG/PNG)
     * @param size 保存サイズ
     * @return お気に入り写真のUri
     */
    public Uri saveEditPhotoToGallery(Bitmap.CompressFormat type,int size) {
        // Steps: snapshot the canvas, write it to the photo save directory, register it in
        // MediaStore, recycle, optionally copy EXIF, then share or show the saved dialog. The
        // snapshot is scaled whenever its width differs from size, up or down, and always to size
        // x size. Example: a 1080-wide snapshot with size 2048 becomes 2048x2048.
        Bitmap buffer = mPhotoSurfaceView.getCanvasSquareBitmap();
        if (size != buffer.getWidth()) {
            buffer = Bitmap.createScaledBitmap(buffer, size, size, true);
        }
        File saveDir = ((AppController) getActivity().getApplication()).getPhotoSaveDir();
        Calendar calendar = Calendar.getInstance(); //現在日付・時刻の取得
        // Names have one-second resolution, so two saves in the same second get the same name;
        // saveBitmap then deletes the earlier file and writes the new one.
        String fileName = (new SimpleDateFormat("yyyyMMddHHmmss")).format(calendar.getTime());
        // JPEG alone gets the .jpeg name and image/jpeg type; every other format, WEBP included,
        // is named and registered as PNG.
        if (type == Bitmap.CompressFormat.JPEG) {
            fileName += ".jpeg";
        } else {
            fileName += ".png";
        }
        String path = saveDir.getPath() + "/" + fileName;
        // The gallery entry is added only when saveBitmap returns true, that is when a non-null
        // bitmap was written.
        if (saveBitmap(saveDir.getPath(), fileName, type, buffer)) {
            // ギャラリーに登録する
            ContentValues values = new ContentValues();
            ContentResolver contentResolver = getActivity().getContentResolver();
            if (type == Bitmap.CompressFormat.JPEG) {
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            } else {
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            }
            // Registers the written file by its absolute path and MIME type; the Uri returned by
            // insert is not kept.
            values.put(MediaStore.Images.Media.DATA, path);
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        // リサイクル処理を行う
        buffer.recycle();
        // メモリ解放(Programmaticly)
        System.gc();
        // お気に入り写真のUriを返す
        Uri fileUri = Uri.fromFile(new File(path));
        // EXIF is added after the MediaStore insert, rewriting the saved file in place with the
        // tags cached from the source.
        if (mExifSw) {
            setExifInformation(fileUri.getPath());
        }
        // With save_instagram_key set, the share intent takes the place of the completion dialog.
        // When the target package has no launch intent, createInstagramIntent returns false and
        // the dialog builder goes to displayInterstitial instead.
        if (((MainActivity) getActivity()).getMySharedPreferencesManager().getBoolean("save_instagram_key")) {
            Boolean hash;
            try {
                String imagePath = fileUri.getPath();  //画像のストレージパス
                hash = ((MainActivity) getActivity()).getMySharedPreferencesManager().getBoolean("hashtag_instagram_key");  //ハッシュタグを付けるかフラグ
                LogUtil.d(TAG, "hash=" + hash);
                String hashTag = "";    //ハッシュタグ空文字初期化
                if (true == hash) {
                    hashTag = "#squaready"; //付けるの場合は文字列設定
                }
                String phrase = ((MainActivity) getActivity()).getMySharedPreferencesManager().getString("phrase_instagram_key");//フレーズを取得
                if (false == createInstagramIntent("image/*", imagePath, hashTag, phrase)) {
                    ((MainActivity) getActivity()).displayInterstitial(createSaveComplatedDialog());
                }
            } catch (Exception e) {
                // Any exception in the share branch is logged, no dialog is shown, and the file
                // Uri is still returned.
                e.printStackTrace();
            }
        } else {
            // 結果ダイアログを通知する
            ((MainActivity)getActivity()).displayInterstitial(createSaveComplatedDialog());
        }
        return fileUri;
    }

    /**
     * Returns the builder without showing it; callers pass it to MainActivity.displayInterstitial.
     * OK and cancel play the same two sounds.
     */
    private AlertDialog.Builder createSaveComplatedDialog () {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle(R.string.export_gallery_save_complated_title);
        dialog.setMessage(R.string.export_gallery_save_complated_message);
        dialog.setPositiveButton(getText(R.string.common_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // サウンドエフェクトを鳴らす
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_ALERT_CLOSE);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // サウンドエフェクトを鳴らす
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_ALERT_CLOSE);
            }
        });
        return dialog;
    }
    /**
     * 指定した写真情報をインスタに連携投稿する
     *
     * @param type        マイムタイプ
     * @param imagePath   画像のストレージパス
     * @param hash        ハッシュタグ文字列 空の場合は付けない
     * @param phrase      フレーズ ハッシュタグの前に表示する
     * @return boolean  Instagramが無ければfalseを返す Instagramがある場合は常にtrue
     */
    private boolean createInstagramIntent(String type, String imagePath, String hash, String phrase) {
        // The app counts as installed when the package manager has a launch intent for the
        // package; if not, nothing is started and false is returned.
        if (getActivity().getPackageManager().getLaunchIntentForPackage("com.instagram.android") != null) {
            //Instagramが入ってたら実行
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // setPackage sends the intent straight to that one package, with no app chooser.
            share.setPackage("com.instagram.android");

            try {
                // insertImage adds a MediaStore copy of the saved file and returns its content URI
                // string, which becomes EXTRA_STREAM. If it throws FileNotFoundException, the
                // intent is still started, but with no stream and no caption.
                Uri uri = Uri.parse(android.provider.MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), imagePath, "", ""));
                share.putExtra(Intent.EXTRA_STREAM, uri);
                // The caption is the phrase, then a space and the tag when both are present.
                // Example: phrase "a" with tag "#t" gives "a #t"; an empty phrase gives "#t"; both
                // empty add no EXTRA_TEXT.
                String Caption = "";
                //フレーズがある場合はフレーズを先頭にする
                if (!phrase.isEmpty()) {
                    Caption = phrase;
                }
                if (hash.isEmpty()) {
                    //Hash無し
                } else {
                    //Hashがある場合はフレーズの後ろに付ける
                    if (!Caption.isEmpty()) {
                        Caption = Caption + " " + hash;
                    } else {
                        Caption = hash;
                    }
                }
                if (!Caption.isEmpty()) {
                    share.putExtra(Intent.EXTRA_TEXT, Caption);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            share.setType(type);
            // Started for a result so that onActivityResult can show an interstitial when the
            // share app returns.
            startActivityForResult(share, ACTION_REQUEST_INSTAGRAM);

            return true;
        } else {
            //Instagramが入ってない場合はfalse
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult()");
        LogUtil.d(TAG, "requestCode="+requestCode+" resultCode="+resultCode);
        if (resultCode == Activity.RESULT_OK) {
            LogUtil.d(TAG, "RESULT_OK");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            LogUtil.d(TAG, "RESULT_CANCELED");
        } else {
            LogUtil.d(TAG, "????");
        }
        // The result code is only logged. For the share request, the interstitial is shown whether
        // the share went through or was cancelled.
        if (requestCode == ACTION_REQUEST_INSTAGRAM) {
            // インスタグラム終了後に広告を表示する
            ((MainActivity)getActivity()).displayInterstitial();
        }
    }

    /**
     * 編集画像とフレーム画像を保存する
     * @param type 保存フォーマット(JPEG/PNG)
     * @param size 保存サイズ
     * @return お気に入り写真のUri
     */
    public Uri saveEditPhotoToWork(Bitmap.CompressFormat type, int size) {
        // Writes like the gallery save, but into the working directory, with no MediaStore entry,
        // no share and no dialog. Here the snapshot is only shrunk: with a 1080-wide snapshot,
        // size 640 gives 640x640 and size 2048 leaves it at 1080.
        Bitmap buffer = mPhotoSurfaceView.getCanvasSquareBitmap();
        if(size < buffer.getWidth()) {
            buffer = Bitmap.createScaledBitmap(buffer, size, size, true);
        }
        File saveDir = ((AppController) getActivity().getApplication()).getWorkingDir();
        Calendar calendar = Calendar.getInstance(); //現在日付・時刻の取得
        String fileName = ((new SimpleDateFormat("yyyyMMddHHmmss")).format(calendar.getTime()));
        if(type == Bitmap.CompressFormat.JPEG) {
            fileName += ".jpeg";
        } else {
            fileName += ".png";
        }
        String path = saveDir.getPath()+"/"+ fileName;
        saveBitmap(saveDir.getPath(), fileName, type, buffer);
        // リサイクル処理を行う
        buffer.recycle();
        // メモリ解放(Programmaticly)
        System.gc();
        // お気に入り写真のUriを返す
        Uri fileUri = Uri.fromFile(new File(path));
        if (mExifSw) {
            setExifInformation(fileUri.getPath());
        }
        return fileUri;
    }

    /**
     * ビットマップを指定したパスに指定した形式で保存する
     * @param folderPath 保存ディレクトリ
     * @param fileName 保存ファイル名
     * @param type 保存フォーマット(JPEG/PNG)
     * @param bitmap ビットマップイメージ
     * @return false=ビットマップが無い場合
     */
    private static boolean saveBitmap(String folderPath, String fileName, Bitmap.CompressFormat type, Bitmap bitmap) {
        // Returns false for a null bitmap or an I/O error. The null check comes after any existing
        // file has been deleted and an empty one created, so a null bitmap leaves a zero-length
        // file. I/O errors are logged.
        FileOutputStream fos = null;
        // dir, file and path all name the same location; existsFile checks the string form.
        File dir = new File(folderPath);
        String path = folderPath + "/" + fileName;
        File file = new File(dir, fileName);
        try {
            // mkdirs also creates missing parents. If the directory still cannot be made,
            // createNewFile or the stream below throws IOException and false is returned.
            if (!dir.isDirectory()) {
                // ディレクトリが存在しないので新規作成
                dir.mkdirs();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        try {
            // 既に存在する場合は削除する
            if (existsFile(path)) {
                // 削除
                file.delete();
                file.createNewFile();
            } else {
                // 新規
                file.createNewFile();
            }
            fos = new FileOutputStream(path);
            // The whole compressed image is built in memory first, then written to the file in a
            // single call.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            if (null != bitmap) {
                // 圧縮して書き込む
                bitmap.compress(type, 100, baos);
                byte[] buffer = baos.toByteArray();
                fos.write(buffer);
            } else {
                return false;
            }
        } catch (IOException e) {
            // 入出力エラーの場合はfalseを返す
            e.printStackTrace();
            return false;
        } finally {
            // finally closes the stream whenever it was opened, including on the early return for
            // a null bitmap.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * 指定されたファイルが存在するか否か
     * @param path 保存ファイルパス
     * @return true=ファイルが存在する
     */
    public static boolean existsFile(String path) {
        // True for any existing entry at the path, a directory included.
        boolean res = false;
        File file = new File(path);
        // ファイルが存在するかチェック。
        if(file.exists()){
            res = true;
        }
        return res;
    }

    /**
     * 背景色を変更する
     */
    public void changeBackGroundColor(Bitmap bitmap, boolean framePath) {
        // Does nothing before the surface exists. Reads the bg_color_* preferences, paints the
        // colour button opaque with them, and passes the bitmap and flag through to the surface.
        if(null != mPhotoSurfaceView) {
            int red = ((MainActivity)getActivity()).getMySharedPreferencesManager().getInt("bg_color_red_key");
            int green = ((MainActivity)getActivity()).getMySharedPreferencesManager().getInt("bg_color_green_key");
            int blue = ((MainActivity)getActivity()).getMySharedPreferencesManager().getInt("bg_color_blue_key");
            // Color.argb packs alpha 255 with the three channels, each expected in 0 to 255: red
            // 255, green 128, blue 0 gives 0xFFFF8000.
            mViewLayout.findViewById(R.id.imageButton_edit_color_bg).setBackgroundColor(Color.argb(255,red,green,blue));
            mPhotoSurfaceView.changeBackGroundColor(bitmap, framePath);
        }
    }

    /**
     * パン＆スキャンに変更する
     */
    public void changePanAndScan() {
        // Resets the window-box cycle and the other mode icons, shows the pan-and-scan mask,
        // applies the mode on the surface, and picks a zoom sound from the returned scale: above 1
        // zoom in, below 1 zoom out, exactly 1 none. The effect runnable is removed before it is
        // posted, so quick repeated taps leave a single pending flash.
        mWindowBoxLevel = 0;
        ((ImageButton)mViewLayout.findViewById(R.id.imageButton_edit_center)).setImageResource(R.drawable.icon_center_3_2);
        ((ImageButton)mViewLayout.findViewById(R.id.imageButton_edit_letterbox)).setImageResource(R.drawable.icon_letterbox);
        ((ImageButton)mViewLayout.findViewById(R.id.imageButton_edit_windowbox)).setImageResource(R.drawable.icon_windowbox);
        if(null != mPhotoSurfaceView) {
            // マスクイメージを変更する
            ImageView mask = (ImageView) mViewLayout.findViewById(R.id.edit_mask_image);
            mask.setImageResource(R.drawable.grid_pan_and_scan);
            // インディケータの変更
            ((ImageButton) mViewLayout.findViewById(R.id.imageButton_edit_pan_and_scan)).setImageResource(R.drawable.icon_pan_and_scan_1);
            // マスク表示
            mask.setVisibility(View.VISIBLE);
            // スケーリングを設定する
            mPhotoSurfaceView.getImageMatrixInfo();
            float scale = mPhotoSurfaceView.changePanAndScan();
            // ズーム音を鳴らす
            if(scale > 1.0f) {
                // ズームインをならす
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_ZOOM_IN);
            }
            if(scale < 1.0f) {
                // ズームアウトをならす
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_ZOOM_OUT);
            }
            mHandler.removeCallbacks(mRunnablePanAndScan);
            mHandler.post(mRunnablePanAndScan);
            // Makes the next changeCenter start again from the middle level.
            mCenterRest = true;
        }
    }

    /**
     * Overlays a snapshot of the canvas, taken when this runs and so after the mode change, and
     * fades it from 0.1 to full opacity over 300 ms. 400 ms after posting, it hides the overlay,
     * drops the bitmap, redraws the surface and hides the mask. The indicator is updated right
     * away.
     */
    private Runnable mRunnablePanAndScan= new Runnable() {
        @Override
        public void run() {
            ImageView effect = (ImageView)mViewLayout.findViewById(R.id.edit_effect_image);
            effect.setImageBitmap(mPhotoSurfaceView.getCanvasSquareBitmap());
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.00f);
            alphaAnimation.setDuration(300);
            effect.setVisibility(View.VISIBLE);
            effect.startAnimation(alphaAnimation);
            // The nested runnable looks up the view and the surface again when it fires. onDestroy
            // removes all pending callbacks in the same pass that clears the surface.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageView effect = (ImageView)mViewLayout.findViewById(R.id.edit_effect_image);
                    effect.setVisibility(View.INVISIBLE);
                    effect.setImageDrawable(null);
                    mPhotoSurfaceView.invalidate();
                    // マスク非表示
                    ImageView mask = (ImageView) mViewLayout.findViewById(R.id.edit_mask_image);
                    mask.setVisibility(View.INVISIBLE);
                }
            }, 400);
            // インディケータの変更
            changeIndicator();
        }
    };

    /**
     * レターボックスに変更する
     */
    public void changeLetterBox() {
        // Same steps as changePanAndScan, with the letterbox mask and the letterbox button
        // highlighted.
        mWindowBoxLevel = 0;
        ((ImageButton)mViewLayout.findViewById(R.id.imageButton_edit_center)).setImageResource(R.drawable.icon_center_3_2);
        ((ImageButton)mViewLayout.findViewById(R.id.imageButton_edit_windowbox)).setImageResource(R.drawable.icon_windowbox);
        ((ImageButton)mViewLayout.findViewById(R.id.imageButton_edit_pan_and_scan)).setImageResource(R.drawable.icon_pan_and_scan);
        if(null != mPhotoSurfaceView) {
            // マスクイメージを変更する
            ImageView mask = (ImageView) mViewLayout.findViewById(R.id.edit_mask_image);
            mask.setImageResource(R.drawable.grid_letterbox);
            // インディケータの変更
            ((ImageButton) mViewLayout.findViewById(R.id.imageButton_edit_letterbox)).setImageResource(R.drawable.icon_letterbox_1);
            // マスク表示
            mask.setVisibility(View.VISIBLE);
            // スケーリングを設定する
            float scale = mPhotoSurfaceView.changeLetterBox();
            // ズーム音を鳴らす
            if(scale > 1.0f) {
                // ズームインをならす
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_ZOOM_IN);
            }
            if(scale < 1.0f) {
                // ズームアウトをならす
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_ZOOM_OUT);
            }
            mHandler.removeCallbacks(mRunnableLetterBox);
            mHandler.post(mRunnableLetterBox);
            mCenterRest = true;
        }
    }

    /**
     * Same flash timing as mRunnablePanAndScan; it also hides the mask at the end.
     */
    private Runnable mRunnableLetterBox = new Runnable() {
        @Override
        public void run() {
            ImageView effect = (ImageView)mViewLayout.findViewById(R.id.edit_effect_image);
            effect.setImageBitmap(mPhotoSurfaceView.getCanvasSquareBitmap());
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.00f);
            alphaAnimation.setDuration(300);
            effect.setVisibility(View.VISIBLE);
            effect.startAnimation(alphaAnimation);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageView effect = (ImageView)mViewLayout.findViewById(R.id.edit_effect_image);
                    effect.setVisibility(View.INVISIBLE);
                    effect.setImageDrawable(null);
                    mPhotoSurfaceView.invalidate();
                    // マスク非表示
                    ImageView mask = (ImageView) mViewLayout.findViewById(R.id.edit_mask_image);
                    mask.setVisibility(View.INVISIBLE);
                }
            }, 400);
            // インディケータの変更
            changeIndicator();
        }
    };

    /**
     * ボックス内にウインドウに変更する
     */
    private int mWindowBoxLevel = 0;
    /**
     * Each call that has a surface moves mWindowBoxLevel through 1, 2, 3, 1 and so on. Pan and
     * scan and letterbox reset it to 0, so the next window-box tap starts at level 1. The level
     * picks the mask and icon and is passed to the surface. Without a surface the icons still
     * reset but the level does not move.
     */
    public void changeWindowBox() {
        ((ImageButton)mViewLayout.findViewById(R.id.imageButton_edit_center)).setImageResource(R.drawable.icon_center_3_2);
        ((ImageButton)mViewLayout.findViewById(R.id.imageButton_edit_letterbox)).setImageResource(R.drawable.icon_letterbox);
        ((ImageButton)mViewLayout.findViewById(R.id.imageButton_edit_pan_and_scan)).setImageResource(R.drawable.icon_pan_and_scan);
        if(null != mPhotoSurfaceView) {
            mWindowBoxLevel++;
            if(mWindowBoxLevel > 3) { mWindowBoxLevel = 1; }
            // マスクイメージを変更する
            ImageView mask = (ImageView) mViewLayout.findViewById(R.id.edit_mask_image);
            if (mWindowBoxLevel == 1) {
                mask.setImageResource(R.drawable.grid_windowbox_a);
                ((ImageButton)mViewLayout.findViewById(R.id.imageButton_edit_windowbox)).setImageResource(R.drawable.icon_windowbox_3_1);
            } else if (mWindowBoxLevel == 2) {
                mask.setImageResource(R.drawable.grid_windowbox_b);
                ((ImageButton)mViewLayout.findViewById(R.id.imageButton_edit_windowbox)).setImageResource(R.drawable.icon_windowbox_3_2);
            } else {
                mask.setImageResource(R.drawable.grid_windowbox_c);
                ((ImageButton)mViewLayout.findViewById(R.id.imageButton_edit_windowbox)).setImageResource(R.drawable.icon_windowbox_3_3);
            }
            // マスク表示
            mask.setVisibility(View.VISIBLE);
            // スケーリングを設定する
            float scale = mPhotoSurfaceView.changeWindowBox(mWindowBoxLevel);
            // ズーム音を鳴らす
            if(scale > 1.0f) {
                // ズームインをならす
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_ZOOM_IN);
            }
            if(scale < 1.0f) {
                // ズームアウトをならす
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_ZOOM_OUT);
            }
            mHandler.removeCallbacks(mRunnableWindowBox);
            mHandler.post(mRunnableWindowBox);
            mCenterRest = true;
        }
    }

    /**
     * Same flash timing as mRunnablePanAndScan; it also hides the window-box mask.
     */
    private Runnable mRunnableWindowBox = new Runnable() {
        @Override
        public void run() {
            ImageView effect = (ImageView)mViewLayout.findViewById(R.id.edit_effect_image);
            effect.setImageBitmap(mPhotoSurfaceView.getCanvasSquareBitmap());
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.00f);
            alphaAnimation.setDuration(300);
            effect.setVisibility(View.VISIBLE);
            effect.startAnimation(alphaAnimation);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageView effect = (ImageView)mViewLayout.findViewById(R.id.edit_effect_image);
                    effect.setVisibility(View.INVISIBLE);
                    effect.setImageDrawable(null);
                    mPhotoSurfaceView.invalidate();
                    // マスク非表示
                    ImageView mask = (ImageView) mViewLayout.findViewById(R.id.edit_mask_image);
                    mask.setVisibility(View.INVISIBLE);
                }
            }, 400);
            // インディケータの変更
            changeIndicator();
        }
    };
    /**
     * ミラー表示に変更する
     */
    public void changeMirror() {
        // Mirror plays its sound before the surface changes, and shows no mask and no zoom sound.
        if(null != mPhotoSurfaceView) {
            // 回転音を鳴らす
            ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_DEF_SOUND_LOCK_5);
            mPhotoSurfaceView.changeMirror();
            mHandler.removeCallbacks(mRunnableMirror);
            mHandler.post(mRunnableMirror);
        }
    }

    /**
     * Shorter flash: a 200 ms fade, hidden again after 300 ms, with no mask. After that the rotate
     * button shows the plain mirror icon when the matrix values round to scale 1, 1 and angle 0,
     * and the marked icon otherwise. Example: sx 1.4 rounds to 1 and counts as plain, while sx -1
     * does not.
     */
    private Runnable mRunnableMirror = new Runnable() {
        @Override
        public void run() {
            ImageView effect = (ImageView)mViewLayout.findViewById(R.id.edit_effect_image);
            effect.setImageBitmap(mPhotoSurfaceView.getCanvasSquareBitmap());
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.00f);
            alphaAnimation.setDuration(200);
            effect.setVisibility(View.VISIBLE);
            effect.startAnimation(alphaAnimation);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageView effect = (ImageView)mViewLayout.findViewById(R.id.edit_effect_image);
                    effect.setVisibility(View.INVISIBLE);
                    effect.setImageDrawable(null);
                    mPhotoSurfaceView.invalidate();
                }
            }, 300);
            // インディケータの変更
            changeIndicator();
            // ボタンイメージの変更
            MatrixInfo.Info info = mPhotoSurfaceView.getImageMatrixInfo();
            long sx = Math.round(info.sx);
            long sy = Math.round(info.sy);
            long theta = Math.round(info.theta);
            if ((sx == 1) && (sy == 1) && (theta == 0)) {
                ((ImageButton) mViewLayout.findViewById(R.id.imageButton_edit_rotate)).setImageResource(R.drawable.icon_mirror);
            } else {
                ((ImageButton) mViewLayout.findViewById(R.id.imageButton_edit_rotate)).setImageResource(R.drawable.icon_mirror_1);
            }
        }
    };

    /**
     * 回転画像に変更する
     */
    public void changeRotate() {
        // Plays the sound first, then changes the surface, then posts mRunnableRotate, which sets
        // the rotate icon from the new matrix.
        if(null != mPhotoSurfaceView) {
            ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_DEF_SOUND_LOCK_4);
            mPhotoSurfaceView.changeRotate();
            mHandler.removeCallbacks(mRunnableRotate);
            mHandler.post(mRunnableRotate);
        }
    }

    /**
     * センター画像に変更する
     */
    private int mCenterLevel = 1;
    /**
     * Direction of the center cycle: true counts the level up, false counts it down.
     */
    private boolean mCenterMode = false;
    /**
     * True after a drag or a layout-mode change; the next changeCenter then starts at level 2,
     * heading down.
     */
    private boolean mCenterRest = true;

    /**
     * Levels 1 to 3 bounce back and forth. From rest the sequence runs 2, 1, 2, 3, 2, 1, 2, and so
     * on: going past 1 or past 3 flips the direction and sets 2. Image modes 2 and 3 pin the level
     * at 2. In other modes the level takes one more step when it matches the surface's current
     * center, so that each tap moves the image.
     */
    public void changeCenter() {
        if(null != mPhotoSurfaceView) {
            ImageView mask = (ImageView)mViewLayout.findViewById(R.id.edit_mask_image);
            if (mCenterRest) {
                mCenterLevel = 2;
                mCenterRest = false;
                mCenterMode = false;
            } else {
                if(mCenterMode) {
                    mCenterLevel += 1;
                } else {
                    mCenterLevel -= 1;
                }
                if(mCenterLevel > 3) { mCenterMode = false; mCenterLevel = 2; }
                if(mCenterLevel < 1 ) { mCenterMode = true; mCenterLevel = 2; }
            }
            // センター左右移動ができる形式か判断
            int mode = mPhotoSurfaceView.getImageMode();
            // For image modes 2 and 3 the level is fixed at 2 and the pan-and-scan mask is shown.
            if(2 == mode || 3 == mode) {
                mask.setImageResource(R.drawable.grid_pan_and_scan);
                mask.setVisibility(View.VISIBLE);
                mCenterLevel = 2;
            } else {
                // 縦横(センター変更可)
                mask.setImageResource(R.drawable.grid_windowbox_a);
                mask.setVisibility(View.VISIBLE);
                // 中央にあるか判断
                int center = mPhotoSurfaceView.isCenter();
                // The surface already sits at the chosen level, so one more step in the current
                // direction is taken. Example: level 2 chosen while moving down and isCenter
                // returns 2, so the level becomes 1.
                if(mCenterLevel == center) {
                    mCenterLevel = center;
                    if(mCenterMode) {
                        mCenterLevel += 1;
                    } else {
                        mCenterLevel -= 1;
                    }
                    if(mCenterLevel > 3) { mCenterMode = false; mCenterLevel = 2; }
                    if(mCenterLevel < 1 ) { mCenterMode = true; mCenterLevel = 2; }
                }
            }
            // The icon follows the final level: 1, 2, or anything else shown as 3.
            if(mCenterLevel==1) {
                ((ImageButton) mViewLayout.findViewById(R.id.imageButton_edit_center)).setImageResource(R.drawable.icon_center_3_1);
            } else if (mCenterLevel==2) {
                ((ImageButton) mViewLayout.findViewById(R.id.imageButton_edit_center)).setImageResource(R.drawable.icon_center_3_2);
            } else {
                ((ImageButton) mViewLayout.findViewById(R.id.imageButton_edit_center)).setImageResource(R.drawable.icon_center_3_3);
            }
            ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CENTERING);
            // センター位置を変更する
            mPhotoSurfaceView.changeCenter(mCenterLevel);
            mHandler.removeCallbacks(mRunnableCenter);
            mHandler.post(mRunnableCenter);
        }
    }

    /**
     * Same flash as mRunnableMirror; it then sets the rotate icon, plain or marked, from the
     * rounded matrix values.
     */
    private Runnable mRunnableRotate = new Runnable() {
        @Override
        public void run() {
            ImageView effect = (ImageView)mViewLayout.findViewById(R.id.edit_effect_image);
            effect.setImageBitmap(mPhotoSurfaceView.getCanvasSquareBitmap());
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.00f);
            alphaAnimation.setDuration(200);
            effect.setVisibility(View.VISIBLE);
            effect.startAnimation(alphaAnimation);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageView effect = (ImageView)mViewLayout.findViewById(R.id.edit_effect_image);
                    effect.setVisibility(View.INVISIBLE);
                    effect.setImageDrawable(null);
                    mPhotoSurfaceView.invalidate();
                }
            }, 300);
            // インディケータの変更
            changeIndicator();
            // ボタンイメージの変更
            MatrixInfo.Info info = mPhotoSurfaceView.getImageMatrixInfo();
            long sx = Math.round(info.sx);
            long sy = Math.round(info.sy);
            long theta = Math.round(info.theta);
            if ((sx == 1) && (sy == 1) && (theta == 0)) {
                ((ImageButton) mViewLayout.findViewById(R.id.imageButton_edit_rotate)).setImageResource(R.drawable.icon_rotate);
            } else {
                ((ImageButton) mViewLayout.findViewById(R.id.imageButton_edit_rotate)).setImageResource(R.drawable.icon_rotate_1);
            }
        }
    };

    /**
     * Same flash timing as mRunnablePanAndScan; it hides the mask that changeCenter showed.
     */
    private Runnable mRunnableCenter = new Runnable() {
        @Override
        public void run() {
            ImageView effect = (ImageView)mViewLayout.findViewById(R.id.edit_effect_image);
            effect.setImageBitmap(mPhotoSurfaceView.getCanvasSquareBitmap());
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.00f);
            alphaAnimation.setDuration(300);
            effect.setVisibility(View.VISIBLE);
            effect.startAnimation(alphaAnimation);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ImageView effect = (ImageView)mViewLayout.findViewById(R.id.edit_effect_image);
                    effect.setVisibility(View.INVISIBLE);
                    effect.setImageDrawable(null);
                    mPhotoSurfaceView.invalidate();
                    // マスク非表示
                    ImageView mask = (ImageView) mViewLayout.findViewById(R.id.edit_mask_image);
                    mask.setVisibility(View.INVISIBLE);
                }
            }, 400);
            // インディケータの変更
            changeIndicator();
        }
    };

    /**
     * Exif情報を文字列で取得する
     * @return Exif情報（ メーカー / モデル / 日付&時間 / 座標情報 ）
     */
    public String getExifInformationString() {
        // Builds three lines: make / model; then the date and time followed by the exif_date_time
        // string; then latitude and longitude. A missing or empty value becomes dashes. A DateTime
        // in yyyy:MM:dd HH:mm:ss form is printed again with slashes in the date part.
        String exif = "";
        if(mMake != null) {
            if(mMake.isEmpty()) { exif += "----"; } else { exif += mMake; }
            exif += " / ";
        } else { exif += "----" + " / "; }
        if(mModel != null) {
            if (mModel.isEmpty()) { exif += "----"; } else { exif += mModel; }
        } else { exif += "----"; }
        exif += "\n";
        // Placeholder parts for the date line; no other values are assigned to these locals.
        String mYear = "--";
        String mMonth = "--";
        String mDay = "--";
        String mHour = "--";
        String mMinute = "--";
        String mSecond = "--";
        if(mDatetime != null) {
            if(!mDatetime.isEmpty()) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                Date date = null;
                try {
                    // A DateTime that does not parse falls back to the dashed placeholder.
                    date = simpleDateFormat.parse(mDatetime);
                    SimpleDateFormat s = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    exif += s.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    exif += mYear + "/" + mMonth + "/" + mDay + " " + mHour + ":" + mMinute + ":" + mSecond;
                }
            } else {
                exif += mYear+"/"+mMonth+"/"+mDay+" "+mHour+":"+mMinute+":"+mSecond;
            }
        } else {
            exif += mYear+"/"+mMonth+"/"+mDay+" "+mHour+":"+mMinute+":"+mSecond;
        }
        // The exif_date_time text follows the date whether it parsed or not.
        exif += getString(R.string.exif_date_time);
        exif += "\n";
        // The formatted values carry their hemisphere letters. Presence is judged by the raw
        // mLatitude and mLongitude strings, not by the formatted values.
        if(mLatitude != null) {
            if (mLatitude.isEmpty()) { exif += "N---.----"; } else { exif += mLatitudeValue; }
        } else { exif += "N---.----"; }
        // A present longitude is joined by one leading space; the placeholder has a space on each
        // side.
        if(mLongitude != null) {
            if(mLongitude.isEmpty()) { exif += " S---.---- "; } else { exif += " " +mLongitudeValue; }
        } else { exif += " S---.---- "; }
        return exif;
    }

    /**
     * Raw EXIF strings from the source image, null when a tag is absent. getExifInformation fills
     * them, and setExifInformation copies them unchanged into saved files.
     */
    private String mMake;
    private String mModel;
    private String mDatetime;
    private String mAltitude;
    private String mAltitudeRef;
    private String mDatestamp;
    private String mLatitude;
    private String mLatitudeRef;
    /**
     * Formatted coordinates with a hemisphere letter, used only for display in
     * getExifInformationString.
     */
    private String mLatitudeValue;
    private String mLongitude;
    private String mLongitudeRef;
    private String mLongitudeValue;
    private String mProcessingMethod;
    private String mTimestamp;

    /**
     * Exif情報を取り込む
     * @param filePath imageファイルパス
     */
    private void getExifInformation(String filePath) {
        // The tags are read from the file path of the URI. If ExifInterface cannot open that path
        // it throws IOException, which is logged, and all cached fields keep their earlier values.
        LogUtil.d(TAG,"getExifInformation()");
        try {
            Uri fileUri = Uri.parse(filePath);
            android.media.ExifInterface exifInterface = new android.media.ExifInterface(fileUri.getPath());
            mDatetime = exifInterface.getAttribute(android.media.ExifInterface.TAG_DATETIME);
            mAltitude = exifInterface.getAttribute(android.media.ExifInterface.TAG_GPS_ALTITUDE);
            mAltitudeRef = exifInterface.getAttribute(android.media.ExifInterface.TAG_GPS_ALTITUDE_REF);
            mDatestamp = exifInterface.getAttribute(android.media.ExifInterface.TAG_GPS_DATESTAMP);
            mLatitude = exifInterface.getAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE);
            mLatitudeRef = exifInterface.getAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF);
            mLongitude = exifInterface.getAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE);
            mLongitudeRef = exifInterface.getAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF);
            mProcessingMethod = exifInterface.getAttribute(android.media.ExifInterface.TAG_GPS_PROCESSING_METHOD);
            mTimestamp = exifInterface.getAttribute(android.media.ExifInterface.TAG_GPS_TIMESTAMP);
            mMake = exifInterface.getAttribute(android.media.ExifInterface.TAG_MAKE);
            mModel = exifInterface.getAttribute(android.media.ExifInterface.TAG_MODEL);
            LogUtil.d(TAG,"mDatetime="+mDatetime);
            LogUtil.d(TAG,"mAltitude="+mAltitude);
            LogUtil.d(TAG,"mAltitudeRef="+mAltitudeRef);
            LogUtil.d(TAG,"mDatestamp="+mDatestamp);
            LogUtil.d(TAG,"mLatitude="+mLatitude);
            LogUtil.d(TAG,"mLatitudeRef="+mLatitudeRef);
            LogUtil.d(TAG,"mLongitude="+mLongitude);
            LogUtil.d(TAG,"mLongitudeRef="+mLongitudeRef);
            LogUtil.d(TAG,"mProcessingMethod="+mProcessingMethod);
            LogUtil.d(TAG,"mTimestamp="+mTimestamp);
            LogUtil.d(TAG,"mMake="+mMake);
            LogUtil.d(TAG,"mModel="+mModel);
            // When the file has no GPS position, getLatLong leaves the array as it is, so both
            // values stay 0 and format as N0.0000 and E0.0000.
            float values[] = new float[2];
            exifInterface.getLatLong(values);
            // Rounds to four decimals: 12.345678 becomes 123456.78, then 123457, then 12.3457. For
            // -1.23456 the result is -1.2346, which formats as S1.2346.
            float lat = Math.round(values[0]*10000)/(float)10000;
            float lon = Math.round(values[1]*10000)/(float)10000;
            // String.format uses the default locale, so the decimal separator can be a comma. The
            // 3 is only a minimum width. The sign becomes the hemisphere letter: N/S, E/W.
            mLatitudeValue = String.format("%s%3.4f", lat < 0 ? "S" : "N", Math.abs(lat));
            mLongitudeValue = String.format("%s%3.4f", lon < 0 ? "W" : "E", Math.abs(lon));
            LogUtil.d(TAG,"mLatitudeValue="+mLatitudeValue);
            LogUtil.d(TAG,"mLongitudeValue="+mLongitudeValue);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exif情報をファイルデータ上へ書き込む
     * @param filePath ファイルパス
     */
    private void setExifInformation(String filePath) {
        // Writes each cached tag that is not null over the target file's tag, so tags missing from
        // the source stay as the target has them. The values are the raw strings read from the
        // source.
        LogUtil.d(TAG,"setExifInformation()");
        if (mExifSw) {
            try {
                // filePath here is a plain path from Uri.fromFile(...).getPath(), and for the
                // timestamped names used by the save methods, parsing it and calling getPath
                // returns it unchanged.
                Uri fileUri = Uri.parse(filePath);
                android.media.ExifInterface exifInterface = new android.media.ExifInterface(fileUri.getPath());
                if (mDatetime != null) {
                    exifInterface.setAttribute(android.media.ExifInterface.TAG_DATETIME, mDatetime);
                }
                if (mAltitude!= null) {
                    exifInterface.setAttribute(android.media.ExifInterface.TAG_GPS_ALTITUDE, mAltitude);
                }
                if (mAltitudeRef != null) {
                    exifInterface.setAttribute(android.media.ExifInterface.TAG_GPS_ALTITUDE_REF, mAltitudeRef);
                }
                if (mDatestamp != null) {
                    exifInterface.setAttribute(android.media.ExifInterface.TAG_GPS_DATESTAMP, mDatestamp);
                }
                if (mLatitude != null) {
                    exifInterface.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE, mLatitude);
                }
                if (mLatitudeRef != null) {
                    exifInterface.setAttribute(android.media.ExifInterface.TAG_GPS_LATITUDE_REF, mLatitudeRef);
                }
                if (mLongitude != null) {
                    exifInterface.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE, mLongitude);
                }
                if (mLongitudeRef != null) {
                    exifInterface.setAttribute(android.media.ExifInterface.TAG_GPS_LONGITUDE_REF, mLongitudeRef);
                }
                if (mProcessingMethod != null) {
                    exifInterface.setAttribute(android.media.ExifInterface.TAG_GPS_PROCESSING_METHOD, mProcessingMethod);
                }
                if (mTimestamp != null) {
                    exifInterface.setAttribute(android.media.ExifInterface.TAG_GPS_TIMESTAMP, mTimestamp);
                }
                if (mMake != null) {
                    exifInterface.setAttribute(android.media.ExifInterface.TAG_MAKE, mMake);
                }
                if (mModel != null) {
                    exifInterface.setAttribute(android.media.ExifInterface.TAG_MODEL, mModel);
                }
                LogUtil.d(TAG,"mDatetime="+mDatetime);
                LogUtil.d(TAG,"mAltitude="+mAltitude);
                LogUtil.d(TAG,"mAltitudeRef="+mAltitudeRef);
                LogUtil.d(TAG,"mDatestamp="+mDatestamp);
                LogUtil.d(TAG,"mLatitude="+mLatitude);
                LogUtil.d(TAG,"mLatitudeRef="+mLatitudeRef);
                LogUtil.d(TAG,"mLongitude="+mLongitude);
                LogUtil.d(TAG,"mLongitudeRef="+mLongitudeRef);
                LogUtil.d(TAG,"mProcessingMethod="+mProcessingMethod);
                LogUtil.d(TAG,"mTimestamp="+mTimestamp);
                LogUtil.d(TAG,"mMake="+mMake);
                LogUtil.d(TAG,"mModel="+mModel);
                // Nothing reaches the file until saveAttributes; an IOException from it or from
                // the constructor is logged.
                exifInterface.saveAttributes();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Exifの状態を設定する
     * @param exifSw Exif書き込み
     */
    public void setExifStatus(boolean exifSw) {
        LogUtil.d(TAG, "setExifStatus("+Boolean.toString(exifSw)+")");
        // Takes effect on the next save; it is also saved through @State.
        mExifSw = exifSw;
    }
    public boolean getExifStatus() {
        return mExifSw;
    }

    /**
     * Exif情報の有無を確認する
     * @return true=存在する
     */
    public boolean hasExifInformation() {
        // True when any of date, latitude, longitude, make or model is a non-empty string;
        // altitude and the other GPS tags are not counted.
        LogUtil.d(TAG,"hasExifInformation()");
        boolean status = false;
        // 日付
        if(mDatetime != null) { if (!mDatetime.isEmpty()) status = true; }
        // 緯度・経度
        if(mLatitude != null) { if (!mLatitude.isEmpty()) status = true; }
        if(mLongitude != null) { if (!mLongitude.isEmpty()) status = true; }
        // カメラ名
        if(mMake != null) { if (!mMake.isEmpty()) status = true;}
        if(mModel != null) { if (!mModel.isEmpty()) status = true;}
        // true=存在する
        return status;
    }

    /**
     * Forwards to the host activity; does nothing after onDetach has cleared the listener.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Host activities must implement this; onAttach casts the activity to it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d(TAG, "onAttach()");
        try {
            // A host that does not implement the listener fails here with a ClassCastException
            // naming the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d(TAG, "onDetach()");
        mListener = null;
    }

    /**
     * A cancelable dialog asks before leaving the editor. The leave button pops the fragment back
     * stack; the keep button and cancel only play sounds. The open sound plays after show().
     */
    private void showPopbackDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setIcon(R.mipmap.ic_launcher);
        dialog.setTitle(getString(R.string.edit_dialog_popback_title));
        dialog.setMessage(getString(R.string.edit_dialog_popback_message));
        dialog.setPositiveButton(getText(R.string.edit_dialog_popback_leave), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // サウンドエフェクトを鳴らす
                ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_ALERT_CLOSE);
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_COLORPICKER_CANCEL);
                // ホームに戻る
                getActivity().getFragmentManager().popBackStack();
            }
        });
        dialog.setNegativeButton(getText(R.string.edit_dialog_popback_keep), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_ALERT_CLOSE);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                LogUtil.d(TAG, "onCancel()");
                ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_ALERT_CLOSE);
            }
        });
        dialog.show();
        ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_ALERT_OPEN);
    }


    @Override
    public void onBackPressed() {
        // Back presses routed here open the confirmation dialog instead of leaving the screen at
        // once.
        showPopbackDialog();
    }


    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart()");
        // analytics
        AppController app = AppController.getInstance();
        app.sendAnalytics("select_content", TAG, "start");
        // Navigationのリセット
        ((MainActivity)getActivity()).setEnableButtonStatus(mViewLayout,true);
    }

    /**
     * Image modes 0 and 1 use indicator3 and every other mode indicator1; nothing changes before
     * the surface exists.
     */
    private void changeIndicator() {
        if(null != mPhotoSurfaceView) {
            LogUtil.d(TAG, "changeIndicator()");
            // インディケータの変更
            ImageView view = (ImageView)mViewLayout.findViewById(R.id.edit_button_area_view);
            int mode = mPhotoSurfaceView.getImageMode();
            if(mode==1 || mode==0) {
                view.setImageResource(R.drawable.main_screen_bg_indicator3);
            } else {
                view.setImageResource(R.drawable.main_screen_bg_indicator1);
            }
        }
    }

    @Override
    public void onStop() {
        LogUtil.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onPause() {
        LogUtil.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onResume() {
        LogUtil.d(TAG, "onResume()");
        super.onResume();
        // The first resume after the view is created builds the surface. Later resumes reapply the
        // background colour straight on the surface, without repainting the colour button, and
        // request a redraw.
        if(null != mPhotoSurfaceView) {
            mPhotoSurfaceView.changeBackGroundColor(null, false);
            mPhotoSurfaceView.postInvalidate();
        } else {
            createPhotoSurfaceView();
        }
    }

    @Override
    public void onDestroy() {
        // The surface is released first. Then all pending handler messages and the handler itself
        // are dropped, so no queued flash runnable fires against the cleared surface, and any
        // Picasso instance still loading is shut down. The shared banner is detached, and if
        // MainActivity holds a FAQ fragment, that fragment takes the banner and is resumed.
        LogUtil.d(TAG, "onDestroy()");
        super.onDestroy();
        if(null != mPhotoSurfaceView) {
            // リサイクル
            mPhotoSurfaceView.resetScalableSurfaceView();
            mPhotoSurfaceView.destroyDrawingCache();
            mPhotoSurfaceView = null;
            // メモリ解放(Programmaticly)
            System.gc();
        }
        if (mHandler!=null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        if (mPicasso != null) {
            mPicasso.shutdown();
        }
        mPicasso = null;
        // 広告ビューの取得
        AdView adView = ((MainActivity)getActivity()).getAdBannerView();
        if (null != adView.getParent()) {
            // 広告ビューを親から外す
            ((ViewGroup)(adView.getParent())).removeAllViews();
        }
        // メニューボタンの解除
        ((MainActivity)getActivity()).setEnableButtonStatus(mViewLayout,false);
        // ＦＡＱがある場合は広告を戻して再開する
        if (null != ((MainActivity)getActivity()).getFaqFragment()) {
            ((MainActivity) getActivity()).getFaqFragment().setAdView();
            ((MainActivity) getActivity()).getFaqFragment().onResume();
        }
    }
}
