package jp.co.pelmetro.squaready;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import icepick.Icepick;
import icepick.State;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ExportFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ExportFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ExportFragment extends Fragment implements MyInterfaceBackPressed {
    /**
     * Used as the log tag and as the analytics label in onStart.
     */
    public static final String TAG = "ExportFragment";

    /**
     * Each export kind is also the startActivityForResult request code, and kinds 0 to 2 index
     * mSharePackages, so the two orders must match.
     */
    private final int EXPORT_INSTAGRAM = 0;
    private final int EXPORT_TWITTER = 1;
    private final int EXPORT_FACEBOOK = 2;
    private final int EXPORT_MAIL = 3;
    private final int EXPORT_OPENIN = 4;

    /**
     * One entry per directly targeted kind, in EXPORT_ constant order.
     */
    private final String[] mSharePackages = {
            "com.instagram.android",
            "com.twitter.android",
            "com.facebook.katana",
    };
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private final ExportFragment self = this;
    private String mParam1;
    private String mParam2;
    /**
     * Package-visible rather than private so ExportFragment$$Icepick in the same package can read
     * and write it.
     */
    @State
    int mViewHeight;
    /**
     * Uri of the work JPEG being sent; onActivityResult deletes the file at its path once the
     * target app returns.
     */
    @State
    Uri mSendFile;
    private OnFragmentInteractionListener mListener;
    private View mViewLayout;
    /**
     * Bound to the looper of the thread that constructs the fragment; runs mRunnable and is nulled
     * in onDestroy.
     */
    private Handler mHandler = new Handler();

    /**
     * Undoes the hiding done in onStart by showing EditFragment's photo surface again and
     * requesting a redraw; does nothing if no fragment is registered under that tag.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            EditFragment fragment = (EditFragment)getFragmentManager().findFragmentByTag("EditFragment");
            if (fragment != null ) {
                fragment.getPhotoSurfaceView().setVisibility(View.VISIBLE);
                fragment.getPhotoSurfaceView().postInvalidate();
            }
        }
    };

    public ExportFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ExportFragment.
     */
    public static ExportFragment newInstance(String param1, String param2) {
        // onCreate reads the two arguments back into mParam1 and mParam2.
        ExportFragment fragment = new ExportFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the bundle is null and the @State fields keep their defaults.
        Icepick.restoreInstanceState(this, savedInstanceState);


        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving mSendFile lets a result that arrives after recreation still find the work file to
        // delete.
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mViewLayout = inflater.inflate(R.layout.fragment_export, container, false);

        // 広告を非表示に！
        mViewLayout.findViewById(R.id.include_ad).setVisibility(View.INVISIBLE);
        mViewLayout.findViewById(R.id.include_edit).setVisibility(View.INVISIBLE);

        // All six buttons go to clickExportButton, which tells them apart by view id.
        mViewLayout.findViewById(R.id.imageButton_export_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickExportButton(v);
            }
        });
        mViewLayout.findViewById(R.id.imageButton_export_instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickExportButton(v);
            }
        });
        mViewLayout.findViewById(R.id.imageButton_export_twitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickExportButton(v);
            }
        });
        mViewLayout.findViewById(R.id.imageButton_export_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickExportButton(v);
            }
        });
        mViewLayout.findViewById(R.id.imageButton_export_mail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickExportButton(v);
            }
        });
        mViewLayout.findViewById(R.id.imageButton_export_openin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickExportButton(v);
            }
        });

        // 画面の高さを保持
        mViewHeight = container.getHeight();

        // サウンド再生
        ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_RESET_OPEN);

        // container must be non-null here, because its height was read above as the slide
        // distance.
        return mViewLayout;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Worked example with mViewHeight 1000. On OPEN the entering fragment moves y from -1000
        // to 0 and the leaving one from 0 to 1000. On CLOSE the entering one moves from 1000 to 0
        // and the leaving one from 0 to -1000. Any other transit gets the default animator.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(this.getView(), "y", mViewHeight, 0f);
                animator.setDuration(getResources().getInteger(R.integer.slide_duration));
                return animator;
            } else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(this.getView(), "y", 0, -mViewHeight);
                animator.setDuration(getResources().getInteger(R.integer.slide_duration));
                return animator;
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                ObjectAnimator animator = ObjectAnimator.ofFloat(this.getView(), "y", -mViewHeight, 0f);
                animator.setDuration(getResources().getInteger(R.integer.slide_duration));
                return animator;
            } else {
                ObjectAnimator animator = ObjectAnimator.ofFloat(this.getView(), "y", 0f, mViewHeight);
                animator.setDuration(getResources().getInteger(R.integer.slide_duration));
                return animator;
            }
        }
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    /**
     * インテントを作成する
     *
     * @param filePath ファイルパス
     * @param intentKind インテント種別
     * @param msg 送信
     */
    private void createPackageIntent(int intentKind, String mimeType, String filePath, String startTag, String msg) {
        // Returns early when detached or finishing, because every branch needs the activity's
        // package manager or content resolver.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (activity.isFinishing()) {
            return;
        }

        // intentKind must be one of the five EXPORT_ constants. Mail and open-in have their own
        // builders; the remaining kinds look up their package by index.
        if (intentKind == EXPORT_MAIL) {
            createMailIntent(mimeType, filePath);
        } else if (intentKind == EXPORT_OPENIN) {
            createOpeninIntent(intentKind, mimeType, filePath);
        } else if (getActivity().getPackageManager().getLaunchIntentForPackage(mSharePackages[intentKind]) != null) {
            // ダウンロード済み
            Intent intent = new Intent();
            // The package is installed, so the send is restricted with setPackage to that
            // package's activities.
            intent.setAction(android.content.Intent.ACTION_SEND);
            intent.setPackage(mSharePackages[intentKind]);

            Uri sendUri;
            // insertImage copies the file into the MediaStore image collection and returns a
            // content URI string, which is passed as EXTRA_STREAM. If the file is missing, the
            // exception is only logged and the intent is still started, without stream or text.
            try {
                // intentの構築
                String path2url = MediaStore.Images.Media.insertImage(
                        getActivity().getContentResolver(), filePath, "", "");
                sendUri = Uri.parse(path2url);
                intent.putExtra(Intent.EXTRA_STREAM, sendUri);
                // Worked example: msg "Hi" and startTag "#squaready" give "Hi #squaready". Empty
                // msg leaves just the tag, and both empty adds no EXTRA_TEXT.
                String message = startTag;
                if (!msg.isEmpty()) {
                    if (!message.isEmpty()) {
                        message = msg + " " + message;
                    } else {
                        message = msg;
                    }
                }
                if (!message.isEmpty()) {
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                }
            } catch (java.io.FileNotFoundException e) {
                e.printStackTrace();
            }
            intent.setType(mimeType);

            // The request code is the kind, which onActivityResult matches to show the ad and
            // delete the work file.
            startActivityForResult(intent, intentKind);
        } else {
            // Not installed: the market details page for the same package is opened instead.
            Intent intent = new Intent(
                    Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri
                    .parse("market://details?id=" + mSharePackages[intentKind]));
            startActivityForResult(intent, intentKind);
        }
    }

    /**
     * インテントを作成する
     *
     * @param filePath ファイルパス
     * @param mimeType MIMEタイプ
     */
    private void createMailIntent(String mimeType, String filePath) {
        try {
            // The image is published through MediaStore exactly as in the direct-send path.
            Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
            intent.setType(mimeType);
            String path2url = MediaStore.Images.Media.insertImage(
                    getActivity().getContentResolver(), filePath, "", "");
            Uri sendUri = Uri.parse(path2url);
            intent.putExtra(Intent.EXTRA_STREAM, sendUri);

            // タイトル
            String str = ((MainActivity)getActivity()).getMySharedPreferencesManager().getString("title_mail_key");
            // An empty title_mail_key preference means no subject extra; phrase_mail_key is
            // handled the same way for the body.
            if (!str.isEmpty()) {
                intent.putExtra(Intent.EXTRA_SUBJECT, str);
            }

            // フレーズ
            str = ((MainActivity)getActivity()).getMySharedPreferencesManager().getString("phrase_mail_key");
            if (!str.isEmpty()) {
                intent.putExtra(Intent.EXTRA_TEXT, str);
            }

            // On FileNotFoundException nothing is started, so onActivityResult never runs for this
            // export.
            startActivityForResult(intent, EXPORT_MAIL);
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * インテントを作成する
     *
     * @param intentKind インテント種別
     * @param filePath ファイルパス
     * @param mimeType MIMEタイプ
     */
    private void createOpeninIntent(int intentKind, String mimeType, String filePath) {
        // Builds one explicit send intent per installed app that accepts the image, then offers
        // them in a chooser.
        Activity activity = getActivity();
        try {
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType(mimeType);
            String path2url = MediaStore.Images.Media.insertImage(
                    getActivity().getContentResolver(), filePath, "", "");
            Uri sendUri = Uri.parse(path2url);
            intent.putExtra(Intent.EXTRA_STREAM, sendUri);

            // Before M only default-category activities match; from M on, MATCH_ALL lifts that
            // filter so more handlers are listed.
            int queryType = PackageManager.MATCH_DEFAULT_ONLY;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                queryType = PackageManager.MATCH_ALL;
            }
            List<ResolveInfo> resInfo = activity.getPackageManager().
                    queryIntentActivities(intent, queryType);
            // アプリ名でソートを行う
            Collections.sort(resInfo, new ResolveInfo.DisplayNameComparator(activity.getPackageManager()));
            // The order after sorting by display label is the order of openinIntents.
            List<Intent> openinIntents = new ArrayList<Intent>();
            for (ResolveInfo info : resInfo) {
                // This app's own activities are skipped. Each remaining one gets a copy of the
                // send intent pinned to its component and package.
                if (!activity.getPackageName().equals(info.activityInfo.packageName)) {
                    LogUtil.d(TAG, "packageName: " + info.activityInfo.packageName
                            + " , name = " + info.activityInfo.name
                            + ", nonLocalizedLabel = " + info.activityInfo.nonLocalizedLabel);
                    Intent openinInt = new Intent(intent);
                    openinInt.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
                    openinInt.setPackage(info.activityInfo.packageName);
                    openinIntents.add(openinInt);
                }
            }
            if (openinIntents.isEmpty()) {
                Intent newIntent = new Intent(Intent.ACTION_VIEW);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.setData(Uri.parse("market://details?id=" + mSharePackages[intentKind]));
                startActivityForResult(newIntent, intentKind);
            } else {
                // ダイアログを表示
                intent = openinIntents.remove(0);
                Intent chooserIntent = Intent.createChooser(intent, "Share to");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                        openinIntents.toArray(new Parcelable[0]));
                // EXPORT_OPENIN is used as the request code here regardless of intentKind.
                startActivityForResult(chooserIntent, EXPORT_OPENIN);
            }
        } catch (java.io.FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.d(TAG, "onActivityResult()");
        LogUtil.d(TAG, "requestCode="+requestCode + " resultCode="+resultCode);
        // The result code is only logged; cleanup below runs for both OK and CANCELED.
        if (resultCode == Activity.RESULT_OK) {
            LogUtil.d(TAG, "RESULT_OK");
        } else if (resultCode == Activity.RESULT_CANCELED) {
            LogUtil.d(TAG, "RESULT_CANCELED");
        } else {
            LogUtil.d(TAG, "????");
        }
        // Every export kind shows an interstitial and deletes the work file named by mSendFile.
        switch (requestCode) {
            case EXPORT_INSTAGRAM:
            case EXPORT_TWITTER:
            case EXPORT_FACEBOOK:
            case EXPORT_MAIL:
            case EXPORT_OPENIN:
                // Interstitial
                ((MainActivity)getActivity()).displayInterstitial();

                // ファイル削除
                LogUtil.d(TAG, "file=" + mSendFile.getPath());
                // Only the work file is removed; the MediaStore copy made by insertImage is a
                // separate entry.
                File deleteFile = new File(mSendFile.getPath());
                if (deleteFile.exists()) {
                    LogUtil.d(TAG, "delete!!");
                    deleteFile.delete();
                } else {
                    LogUtil.d(TAG, "nothing");
                }
                break;
        }
        // Runs for any request code, closing this fragment once the other app returns.
        getFragmentManager().popBackStack();
    }

    public void clickExportButton(View v) {
        LogUtil.d(TAG, "clickImportButton()");

        Uri uri;
        // output_size_key must hold a decimal integer string. It is parsed before the switch and
        // outside any try, so every button, gallery included, depends on it.
        String outputSize = ((MainActivity)getActivity()).getMySharedPreferencesManager().getString("output_size_key");
        int outputSize_i = Integer.valueOf(outputSize).intValue();

        switch (v.getId()) {
            // This fragment is popped, then GallerySaveFragment is added with the OPEN transition;
            // both are queued transactions and run in that order.
            case R.id.imageButton_export_gallery:
                LogUtil.d(TAG, "Export Gallery");
                // サウンド再生
                ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);

                // 現在のFragmentを削除
                getFragmentManager().popBackStack();

                // Fragmentを生成
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                GallerySaveFragment gallerySaveFragment = GallerySaveFragment.newInstance("", "");
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.add(R.id.container, gallerySaveFragment, "GallerySaveFragment");
                transaction.addToBackStack("GallerySaveFragment");
                transaction.commit();
                break;
            case R.id.imageButton_export_instagram:
                LogUtil.d(TAG, "Export Instagram");

                // サウンド再生
                ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_INSTAPREVIEW_END);
                // The edited photo is saved as a JPEG of the configured size and its Uri is stored
                // before sending, so onActivityResult can delete the file. Any exception is logged
                // and nothing is sent.
                try {
                    uri = ((MainActivity)getActivity()).getEditFragment().saveEditPhotoToWork(Bitmap.CompressFormat.JPEG, outputSize_i);
                    mSendFile = uri;
                    String imgPath = uri.getPath();
                    // When the hashtag preference is on, "#squaready" becomes startTag and is
                    // appended after the phrase by createPackageIntent.
                    boolean bHash = ((MainActivity)getActivity()).getMySharedPreferencesManager().getBoolean("hashtag_instagram_key");
                    LogUtil.d(TAG, "hash=" + bHash);
                    String phrase = ((MainActivity)getActivity()).getMySharedPreferencesManager().getString("phrase_instagram_key");
                    createPackageIntent(EXPORT_INSTAGRAM, "image/jpeg", imgPath, bHash ? "#squaready" : "", phrase);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imageButton_export_twitter:
                LogUtil.d(TAG, "Export twitter");

                // サウンド再生
                ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                // Same flow as the previous case, using this kind's own hashtag and phrase keys.
                try {
                    uri = ((MainActivity)getActivity()).getEditFragment().saveEditPhotoToWork(Bitmap.CompressFormat.JPEG, outputSize_i);
                    mSendFile = uri;
                    String imgPath = uri.getPath();
                    boolean bHash = ((MainActivity)getActivity()).getMySharedPreferencesManager().getBoolean("hashtag_twitter_key");
                    LogUtil.d(TAG, "hash=" + bHash);
                    String phrase = ((MainActivity)getActivity()).getMySharedPreferencesManager().getString("phrase_twitter_key");
                    createPackageIntent(EXPORT_TWITTER, "image/jpeg", imgPath, bHash ? "#squaready" : "", phrase);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imageButton_export_facebook:
                LogUtil.d(TAG, "Export facebook");
                // サウンド再生
                ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                // No tag or phrase is passed, so this send carries only the image.
                try {
                    uri = ((MainActivity)getActivity()).getEditFragment().saveEditPhotoToWork(Bitmap.CompressFormat.JPEG, outputSize_i);
                    mSendFile = uri;
                    String imgPath = uri.getPath();
                    createPackageIntent(EXPORT_FACEBOOK, "image/jpeg", imgPath, "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imageButton_export_mail:
                LogUtil.d(TAG, "Export mail");
                // サウンド再生
                ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                try {
                    uri = ((MainActivity)getActivity()).getEditFragment().saveEditPhotoToWork(Bitmap.CompressFormat.JPEG, outputSize_i);
                    mSendFile = uri;
                    String imgPath = uri.getPath();
                    // message/rfc822 becomes the mail intent's type in createMailIntent.
                    createPackageIntent(EXPORT_MAIL, "message/rfc822", imgPath, "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.imageButton_export_openin:
                LogUtil.d(TAG, "Export openin");
                // サウンド再生
                ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                try {
                    // Passes EXPORT_OPENIN, so createPackageIntent goes to the chooser builder.
                    uri = ((MainActivity)getActivity()).getEditFragment().saveEditPhotoToWork(Bitmap.CompressFormat.JPEG, outputSize_i);
                    mSendFile = uri;
                    String imgPath = uri.getPath();
                    createPackageIntent(EXPORT_OPENIN, "image/jpeg", imgPath, "", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                LogUtil.d(TAG, "Export other");
                break;
        }
    }

    /**
     * Forwards to the attached activity; does nothing between onDetach and the next onAttach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart()");
        // Reports a start event under TAG each time the fragment becomes visible.
        AppController.getInstance().sendAnalytics("select_content", TAG, "start");

        EditFragment fragment = (EditFragment)getFragmentManager().findFragmentByTag("EditFragment");
        // On API 18 and below, EditFragment's surface view is hidden while this fragment starts
        // and is shown again by mRunnable 500 ms later.
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) && (fragment != null) && (fragment.getPhotoSurfaceView() != null)) {
            // surfaceViewを一旦表示しないようにする
            fragment.getPhotoSurfaceView().setVisibility(View.INVISIBLE);
            // 0.5秒くらい
            mHandler.postDelayed(mRunnable, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume()");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop()");

        //Stop Handler
        if (mHandler != null) {
            // Cancels a pending mRunnable so it cannot touch EditFragment after this fragment
            // stops.
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy()");

        //Destroy Handler
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            // Once mHandler is null, the null checks here and in onStop skip cleanup.
            mHandler = null;
        }

        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement the listener; otherwise a ClassCastException names
            // the activity.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed()");

        // サウンド再生
        ((MainActivity)getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_COLORPICKER_CANCEL);
        // バックキーが押された際の処理
        ((MainActivity)getActivity()).getFragmentManager().popBackStack();
    }

    /**
     * Implemented by the host activity, which receives the Uri passed to onButtonPressed.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
