/*
 * Shows the help page in a WebView inside a fragment that slides over the screen. The header's
 * import, metadata and export buttons are disabled, and the info button becomes a close button.
 * onCreateView builds the view and calls onConnect for the first load, which picks an online URL
 * from stored preferences or the bundled offline URL; onResume, onConnect and onDisconnect reload
 * as connectivity changes. The activity's shared banner AdView is moved into this layout on create
 * and handed back to the edit or FAQ fragment in onDestroy. On older devices onStart hides the
 * edit fragment's photo surface, and a delayed Runnable shows it again.
 */
package jp.co.pelmetro.squaready;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;

/**
 * The host must implement OnFragmentInteractionListener, which onAttach enforces, and must also be
 * a MainActivity, because most lifecycle methods cast getActivity() to it.
 */
public class HelpFragment extends Fragment implements
        ConnectivityReceiver.Observer, MyInterfaceBackPressed {
    /**
     * Bundle keys under which newInstance stores its two strings and onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static final String TAG = "HelpFragment";

    private String mParam1;
    private String mParam2;

    private View mViewLayout;
    private WebView mWebView;

    /**
     * Container height captured at view creation; onCreateAnimator uses it as the slide distance,
     * so the view travels one full container height.
     */
    private int mViewHeight;

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment. onDestroy sets it
     * to null, which is why onStop checks it before use.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private final HelpFragment self = this;

    private OnFragmentInteractionListener mListener;

    public HelpFragment() {
        mHandler = new Handler();

        // Makes the edit fragment's photo surface visible again and asks it to redraw; onStart
        // posts this 500 ms after hiding that surface.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                EditFragment editFragment = (EditFragment)getFragmentManager().findFragmentByTag("EditFragment");

                if (editFragment!=null) {
                    editFragment.getPhotoSurfaceView().setVisibility(View.VISIBLE);
                    editFragment.getPhotoSurfaceView().postInvalidate();

                }
            }
        };
    }

    /**
     * Passes the two strings through the arguments Bundle, which the framework keeps when it
     * recreates the fragment with the no-argument constructor.
     */
    public static HelpFragment newInstance(String param1, String param2) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mViewLayout = inflater.inflate(R.layout.fragment_help, container, false);
        // Reads the height before the view is laid out; a container that has not been measured yet
        // gives 0, and the slide animations then move by 0.
        mViewHeight = container.getHeight();

        // インポートボタン
        ImageButton btnIMP = (ImageButton) mViewLayout.findViewById(R.id.include_header).findViewById(R.id.imageButton_import);
        // Import, metadata and export are disabled and dimmed by a color filter, so only the close
        // button responds while help is open.
        btnIMP.setEnabled(false);
        btnIMP.setColorFilter(0x66000000);

        // メタデータボタン
        ImageButton btnMETA = (ImageButton) mViewLayout.findViewById(R.id.include_header).findViewById(R.id.imageButton_metadata);
        btnMETA.setEnabled(false);
        btnMETA.setColorFilter(0x66000000);

        // エクスポートボタン
        ImageButton btnEX = (ImageButton) mViewLayout.findViewById(R.id.include_header).findViewById(R.id.imageButton_export);
        btnEX.setEnabled(false);
        btnEX.setColorFilter(0x66000000);

        // 設定ボタン
        ImageButton btnSetting = (ImageButton) mViewLayout.findViewById(R.id.include_header).findViewById(R.id.imageButton_info);
        btnSetting.setImageResource(R.drawable.icon_info_close);
        // Plays the click sound, drops the WebView's history and pops this fragment off the back
        // stack; onBackPressed repeats these steps without the sound.
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                mWebView.clearHistory();
                ((MainActivity) getActivity()).getFragmentManager().popBackStack();
            }
        });

        // スクリーンサイズ取得
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        int width = point.x;

        // setInitialScale takes a percentage, so this scales a 640-pixel-wide page to the screen
        // width. For example, a 1080-pixel screen gives 1080*100/640 = 168.75, which is truncated
        // to 168.
        int initialScale = (int)(width * 100 / 640.0f );

        // webView
        mWebView = (WebView)mViewLayout.findViewById(R.id.help_webView);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setInitialScale(initialScale);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // 設定
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        // Zoom is off, so the initial scale set above is the one the user keeps.
        webSettings.setSupportZoom(false);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        // イベント関連
        mWebView.setWebViewClient(new WebViewClient() {
            // 読み込み開始時
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d(TAG, "onPageStarted()");
                LogUtil.d(TAG, "url=" + url);
            }

            // 読み込み完了時
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d(TAG, "onPageFinished()");
                LogUtil.d(TAG, "url=" + url);
            }

            // エラー検知
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d(TAG, "onReceivedError()");
            }

            // リンクが押されたとき
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);

                LogUtil.d(TAG, "shouldOverrideUrlLoading()");
                LogUtil.d(TAG, "url=" + url);

                // URLs with the help site's prefix return false and load inside the WebView. Any
                // other link is handed to an outside app through an ACTION_VIEW intent, and
                // returning true keeps the WebView from loading it.
                if (!url.startsWith("http://docs.example")) { // 本ページ以外の場合(外部ブラウザを起動)
                    // 新たなインテントでURLを指定してインテントを起動
                    Uri uri  = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    // アプリケーションを起動
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app takes this link; the page stays as it is.
                    }

                    return true;
                }

                return false;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

        });

        // First page load. It runs before onResume, which loads the offline page again if the
        // network check fails.
        onConnect();

        // Runs after inflation because setAdView looks up the ad container inside mViewLayout.
        setAdView();

        // 表示時の効果音を再生
        ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_INFO_OPEN);

        return mViewLayout;
    }

    // バナー広告を追加する
    public void setAdView() {
        // Does nothing while detached. MainActivity owns a single banner AdView that fragments
        // share. A view can have only one parent, so the banner is detached from its current
        // parent, which also clears that parent's other children, before it is added here.
        if (getActivity() != null) {
            FrameLayout adLayout = (FrameLayout)mViewLayout.findViewById(R.id.include_ad).findViewById(R.id.ad_layout);
            adLayout.removeAllViews();
            // バナー広告ビューを取得
            AdView adView = ((MainActivity) getActivity()).getAdBannerView();
            // 必要なら親ビューから削除
            if (adView.getParent() != null) {
                ((ViewGroup)adView.getParent()).removeAllViews();
            }
            adLayout.addView(adView);
        }
    }

    /**
     * CLOSE moves views upward: the entering view rises from one container height below, and the
     * exiting one leaves through the top. OPEN moves them downward: the entering view drops from
     * above, and the exiting one leaves downward. For a 1000-pixel container, opening help
     * animates y from -1000 to 0. Any other transit falls back to the default.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // フラグメントアニメーション
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) { // transit=8194
            if (enter) {
                ObjectAnimator slideUp = ObjectAnimator.ofFloat(getView(), "y", mViewHeight, 0f);
                slideUp.setDuration(getResources().getInteger(R.integer.slide_duration));
                return slideUp;
            } else {
                ObjectAnimator slideUp = ObjectAnimator.ofFloat(getView(), "y", 0f, -mViewHeight);
                slideUp.setDuration(getResources().getInteger(R.integer.slide_duration));
                return slideUp;
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) { // transit=4097
            if (enter) {
                ObjectAnimator slideDown = ObjectAnimator.ofFloat(getView(), "y", -mViewHeight, 0f);
                slideDown.setDuration(getResources().getInteger(R.integer.slide_duration));
                return slideDown;
            } else {
                ObjectAnimator slideDown = ObjectAnimator.ofFloat(getView(), "y", 0f, mViewHeight);
                slideDown.setDuration(getResources().getInteger(R.integer.slide_duration));
                return slideDown;
            }
        }
        return super.onCreateAnimator(transit, enter, nextAnim);

    }

    /**
     * Forwards the Uri to the hosting activity; once onDetach has cleared the listener, the call
     * does nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A cast failure is rethrown with the activity's name, so attaching to a host without
            // the interface fails at once.
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so onButtonPressed stops calling into an activity the fragment has left.
        mListener = null;
    }

    // バックキー押下時（バックキー押下イベントをフックしてFragment側での処理を実装）
    @Override
    public void onBackPressed() {
        LogUtil.d(TAG, "onBackPressed()");
        mWebView.clearHistory();
        ((MainActivity) getActivity()).getFragmentManager().popBackStack();
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy()");
        // Cancels a pending surface-restore Runnable before the handler reference is dropped.
        if( mHandler != null ){
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }

        // 閉じる時の効果音を再生
        ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_INFO_CLOSE);

        super.onDestroy();

        // バナー広告がFragmentのgetViewの外にあるので個別にリムーブ
        AdView adView = ((MainActivity) getActivity()).getAdBannerView();
        if (adView.getParent() != null) {
            ((ViewGroup)adView.getParent()).removeAllViews();
        }

        // 親のFragmentに広告ビューを表示させる
        if (((MainActivity) getActivity()).getEditFragment() != null) {
            ((MainActivity) getActivity()).getEditFragment().setAdView();
        } else if (((MainActivity) getActivity()).getFaqFragment() != null) {
            ((MainActivity) getActivity()).getFaqFragment().setAdView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart()");

        // 他のfragment同時押下を防ぐためボタンをdisable
        ((MainActivity) getActivity()).setEnableButtonStatus(mViewLayout, false);

        //Google analytics
        AppController.getInstance().sendAnalytics("select_content", TAG, "start");

        EditFragment editFragment = (EditFragment) getFragmentManager().findFragmentByTag("EditFragment");
        // Only on API 18 (JELLY_BEAN_MR2) and below, and only when the edit fragment and its
        // surface exist: the surface is hidden and mRunnable restores it 500 ms later.
        if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if( editFragment != null ){
                if( editFragment.getPhotoSurfaceView() != null ){
                    // サーフェスの再描画が戻ってこないのでフェードアウト後
                    editFragment.getPhotoSurfaceView().setVisibility(View.INVISIBLE);
                    mHandler.postDelayed(mRunnable, 500);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop()");

        // Keeps the surface restore from running after this fragment has stopped.
        if( mHandler != null ){
            mHandler.removeCallbacks(mRunnable);
        }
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

        // mWebView is null until onCreateView has run. When the network check fails, the offline
        // help is loaded and earlier history is dropped.
        if (mWebView != null) {
            // ネットワークチェック
            if (!MyUtil.netWorkCheck(getActivity())) { //つながっていないとき
                LogUtil.d(TAG, "ネットワーク繋がっていません");

                String url = getString(R.string.url_offline_help);

                mWebView.clearHistory();
                mWebView.loadUrl(url);
            }
        }
    }

    /**
     * ネットワーク接続時呼び出し
     */
    @Override
    public void onConnect() {
        LogUtil.d(TAG, "onConnect()");

        if (getActivity() != null) {
            // ネットワーク未接続時の取説
            String url = getString(R.string.url_offline_help);

            // TERMIDを取得
            String tidKey = "termid_key";
            // The stored terminal id picks the URL. An empty id keeps the offline help; otherwise
            // the stored url_key value gets "?termid=" and the id appended, so id abc gives
            // "<stored url>?termid=abc". A failed network check then replaces either choice with
            // the offline URL.
            String termId = ((MainActivity) getActivity()).getMySharedPreferencesManager().getString(tidKey);

            // 接続時の取説
            if (!termId.isEmpty()) {
                String urlKey = "url_key";
                url = ((MainActivity) getActivity()).getMySharedPreferencesManager().getString(urlKey) + "?termid="+ termId;
            }
            // ネットワーク接続チェック
            if (!MyUtil.netWorkCheck(getActivity())) { //つながっていないとき
                LogUtil.d(TAG, "ネットワーク繋がっていません");
                // ネットワーク未接続時の取説URL
                url = getString(R.string.url_offline_help);
            }

            LogUtil.d(TAG, "url=" + url);

            // History is cleared so back navigation inside the WebView cannot return to pages from
            // before this switch.
            mWebView.clearHistory();
            mWebView.loadUrl(url);
        }
    }

    /**
     * ネットワーク切断時呼び出し
     */
    @Override
    public void onDisconnect() {
        // Loads the offline page without clearing history, and skips the load when the resource
        // string is empty.
        if (getActivity() != null) {
            String url = getString(R.string.url_offline_help);

            if (url != null && !url.isEmpty()) {
                mWebView.loadUrl(url);
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
