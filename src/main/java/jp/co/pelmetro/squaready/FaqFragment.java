/*
 * Shows a help page in a WebView inside the shared main screen layout, disables that layout's edit
 * buttons and moves the activity's single ad banner into it. The page loaded depends on
 * connectivity: onConnect builds an address from two stored preference values, while onDisconnect
 * and an offline check in onResume load the offline page string resource. Touch handling and
 * onResume show a row of face images only while the page is scrolled to the very top, and a face
 * button toggles a balloon that a Handler hides after one second. When created with a Uri, the
 * fragment calls MainActivity.goLunchShare once, just before its first draw. The host activity
 * must be MainActivity and implement OnFragmentInteractionListener.
 */
package jp.co.pelmetro.squaready;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

public class FaqFragment extends Fragment implements ConnectivityReceiver.Observer {

    private final FaqFragment self = this;
    public static final String TAG = "FaqFragment";
    private FragmentManager mFragmentManager;
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Only the path of the Uri is stored under ARG_PARAM1. A null Uri leaves the bundle empty, so
     * mParam1 stays null and onCreateView never registers the pre-draw share call.
     */
    public static FaqFragment newInstance(Uri pUri) {
        FaqFragment fragment = new FaqFragment();
        Bundle args = new Bundle();
        if (pUri != null) {
            args.putString(ARG_PARAM1, pUri.getPath());
        }
        fragment.setArguments(args);
        return fragment;
    }
    public FaqFragment() {
    }

    /**
     * Path from newInstance. While it is non-empty, onCreateView schedules goLunchShare; the
     * posted task then sets it to null so the call happens only once per fragment instance.
     */
    private String mParam1;
    private Handler mHandler = new Handler();

    // 一秒後の処理を前もって設定
    private Runnable mKickTask = new Runnable() {
        @Override
        public void run() {
           // Hides the balloon the face button showed. It is posted one second after a click, and
           // any earlier copy is removed first, so only the latest click's timer fires.
           ImageView imageView = (ImageView)mViewLayout.findViewById(R.id.imageView_hi_balloon);
            imageView.setVisibility(View.INVISIBLE);
        }
    };

    private View mViewLayout;
    private WebView mWebView;
    private OnFragmentInteractionListener mListener;
    private LinearLayout mLayoutHiFace;
    private ImageView mImageViewFaqFaceTop;
    private ImageView mImageViewFaqFaceBottom;

    //...............................................................................................
    // ライフサイクル
    //...............................................................................................
    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        if (getArguments() != null) {
           mParam1 = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState
    ) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        mViewLayout = pInflater.inflate(R.layout.fragment_faq, pContainer, false);

        mViewLayout.findViewById(R.id.imageButton_face).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).getMySoundManager().playRandom();
                ImageView imageView = (ImageView) mViewLayout.findViewById(R.id.imageView_hi_balloon);
                // Clicking a visible balloon hides it at once; a still-pending hide task then only
                // sets INVISIBLE again.
                if (imageView.getVisibility() == View.VISIBLE) {
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    // ハンドラを使用
                    mHandler.removeCallbacks(mKickTask);
                    // Removing before posting restarts the countdown, so repeated clicks keep the
                    // balloon up for one second after the last click.
                    mHandler.postDelayed(mKickTask, 1000); // 一秒
                }
            }
        });

        mLayoutHiFace = (LinearLayout)mViewLayout.findViewById(R.id.layout_hi_face);
        mImageViewFaqFaceTop = (ImageView)mViewLayout.findViewById(R.id.faq_top_imageView);
        mImageViewFaqFaceBottom = (ImageView)mViewLayout.findViewById(R.id.faq_bottom_imageView);
        //WebViewのサイズ設定
        Display display = ((WindowManager)getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Initial zoom in percent, scaled from a 640-pixel-wide reference screen. A
        // 1080-pixel-wide display gives 1080*100/640 = 168.75, truncated to 168, so the page
        // starts at 168%; a 640-pixel display gives exactly 100.
        int scale = (int) (size.x * 100 / 640f); // 640は、縮小率の基準となる画面の横幅。
        mWebView = (WebView) mViewLayout.findViewById(R.id.faq_webView);
        mWebView.setVerticalScrollbarOverlay(true);
        mWebView.setInitialScale(scale);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings webSettings = mWebView.getSettings();

        // With the wide viewport off, overview mode on and zoom disabled, the fixed initial scale
        // set above decides how large the page appears, and the user cannot pinch to change it.
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setSaveFormData(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setSupportMultipleWindows(false);

        // JavaScriptをON
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                LogUtil.d(TAG, "onPageStarted()");
                LogUtil.d(TAG, "url="+url);
            }
            @Override
            public void onLoadResource(WebView view, String url) {
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtil.d(TAG, "onPageFinished()");
                LogUtil.d(TAG, "url="+url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                LogUtil.d(TAG, "onReceivedError()");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each non-empty link the page navigates to is handed to another app through
                // ACTION_VIEW, and returning true keeps the WebView on the current page even when
                // no app accepts it. An empty URL returns false, letting the WebView handle it
                // itself.
                super.shouldOverrideUrlLoading(view, url);
                LogUtil.d(TAG, "shouldOverrideUrlLoading()");
                LogUtil.d(TAG, "url="+url);
                if (!url.isEmpty()) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app takes this link; the page stays as it is.
                    }
                    return true;
                }
                return false;
            }
        });

        mWebView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View pView, MotionEvent pMotionEvent) {
                // During a press or drag the face images follow the current scroll position: shown
                // at scrollY 0, hidden otherwise.
                if (pMotionEvent.getAction() == MotionEvent.ACTION_DOWN  || pMotionEvent.getAction() == MotionEvent.ACTION_MOVE ) {
                    if (mWebView.getScrollY() == 0) {
                        mLayoutHiFace.setVisibility(View.VISIBLE);
                        mImageViewFaqFaceTop.setVisibility(View.VISIBLE);
                        mImageViewFaqFaceBottom.setVisibility(View.VISIBLE);
                    } else {
                        mLayoutHiFace.setVisibility(View.INVISIBLE);
                        mImageViewFaqFaceTop.setVisibility(View.INVISIBLE);
                        mImageViewFaqFaceBottom.setVisibility(View.INVISIBLE);
                    }
                } else if (pMotionEvent.getAction() == MotionEvent.ACTION_UP  || pMotionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    // The page can keep scrolling after the finger lifts, so the same check runs
                    // again two seconds after release or cancel.
                    mHandler.postDelayed(new Runnable(){
                        public void run() {
                            if (mWebView.getScrollY() == 0) {
                                mLayoutHiFace.setVisibility(View.VISIBLE);
                                mImageViewFaqFaceTop.setVisibility(View.VISIBLE);
                                mImageViewFaqFaceBottom.setVisibility(View.VISIBLE);
                            } else {
                                mLayoutHiFace.setVisibility(View.INVISIBLE);
                                mImageViewFaqFaceTop.setVisibility(View.INVISIBLE);
                                mImageViewFaqFaceBottom.setVisibility(View.INVISIBLE);
                            }
                        }
                    }, 2000); // 2秒後に実行
                }
                // Returning false leaves the event to the WebView, so scrolling and link taps
                // still work.
                return false;
            }
        });

        // 編集系ボタンを無効にする
        mViewLayout.findViewById(R.id.imageButton_edit_color).setEnabled(false);
        mViewLayout.findViewById(R.id.imageButton_edit_with).setEnabled(false);
        mViewLayout.findViewById(R.id.imageButton_edit_center).setEnabled(false);
        mViewLayout.findViewById(R.id.imageButton_edit_pan_and_scan).setEnabled(false);
        mViewLayout.findViewById(R.id.imageButton_edit_letterbox).setEnabled(false);
        mViewLayout.findViewById(R.id.imageButton_edit_rotate).setEnabled(false);
        mViewLayout.findViewById(R.id.imageButton_edit_windowbox).setEnabled(false);

        setAdView();

        //Intentデータ処理
        if (!TextUtils.isEmpty(mParam1))
        {
            // The listener removes itself first so it runs for a single draw. The share call is
            // posted to the handler so it runs after this pre-draw pass rather than inside it.
            mViewLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    mViewLayout.getViewTreeObserver().removeOnPreDrawListener(this);
                    LogUtil.d(TAG, "onPreDraw()");
                    // ハンドラを使用
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) getActivity()).goLunchShare();
                            mParam1 = null;
                        }
                    });
                    // Returning true lets the pending draw proceed.
                    return true;
                }
            });
        }


        return mViewLayout;
    }

    /**
     * The activity supplies one AdView for every screen, and a view can have only one parent. So
     * the target frame is emptied, the banner is detached by clearing all children of whatever
     * parent holds it, and then it is added here. Nothing happens while the fragment has no
     * activity.
     */
    public void setAdView() {
        if (getActivity() != null) {
            View adFrameLayout = mViewLayout.findViewById(R.id.include_ad);
            FrameLayout layout = (FrameLayout) adFrameLayout.findViewById(R.id.ad_layout);
            layout.removeAllViews();
            AdView adView = ((MainActivity) getActivity()).getAdBannerView();
            ViewParent parent = adView.getParent();
            if (parent != null) {
                ((ViewGroup) adView.getParent()).removeAllViews();
            }
            layout.addView(adView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart()");
        ((MainActivity) getActivity()).setEnableButtonStatus(mViewLayout,false);
        AppController.getInstance().sendAnalytics("select_content", TAG, "start");
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop()");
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

        if (getActivity()!=null) {
            // When offline at resume, the WebView's history is cleared and the offline page is
            // loaded.
            if(!MyUtil.netWorkCheck(getActivity()))
            {
                LogUtil.d(TAG, "ネットワーク繋がっていません");
                String url = getString(R.string.url_offline_top);
                LogUtil.d(TAG, "url="+url);
                mWebView.clearHistory();
                mWebView.loadUrl(url);
            }
            // Brings the face images in line with the scroll position the WebView has on resume.
            if (mWebView.getScrollY() == 0) {
                mLayoutHiFace.setVisibility(View.VISIBLE);
                mImageViewFaqFaceTop.setVisibility(View.VISIBLE);
                mImageViewFaqFaceBottom.setVisibility(View.VISIBLE);
            } else {
                mLayoutHiFace.setVisibility(View.INVISIBLE);
                mImageViewFaqFaceTop.setVisibility(View.INVISIBLE);
                mImageViewFaqFaceBottom.setVisibility(View.INVISIBLE);
            }
        }
        // This logging runs outside the activity check above and reports the ad frame's height and
        // width.
        View adFrameLayout = mViewLayout.findViewById(R.id.include_ad);
        FrameLayout layout = (FrameLayout)adFrameLayout.findViewById(R.id.ad_layout);
        LogUtil.d(TAG, "AD layout.getHeight()="+layout.getHeight()+" layout.getHeight()="+layout.getWidth());
    }

    @Override
    public void onDestroy(){
        LogUtil.d(TAG, "onDestroy()");
        super.onDestroy();
        // Detaches the shared banner from whichever parent holds it, so the next screen's
        // setAdView can add it to its own layout.
        AdView adView = ((MainActivity) getActivity()).getAdBannerView();
        ViewParent parent = adView.getParent();
        if(parent != null)
        {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }
        mHandler = null;
    }




    /**
     * Forwards the Uri to the host listener; after onDetach sets mListener to null, the call does
     * nothing.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtil.d(TAG, "onAttach()");
        try {
            mListener = (OnFragmentInteractionListener) activity;
        } catch (ClassCastException e) {
            // Attaching to an activity without the listener fails at once, with a message naming
            // that activity.
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d(TAG, "onAttach()");
        mListener = null;
    }

    //...............................................................................................
    // 接続・切断通知
    //...............................................................................................
    @Override
    public void onConnect() {
        LogUtil.d(TAG, "onConnect()");
        // Starts from the offline page. If the stored "termid_key" value is non-empty, the address
        // becomes the stored "titleurl_key" value plus "?termid=" plus that id: a title URL U with
        // term id 42 gives U?termid=42. If the network check still fails, the offline page is used
        // after all.
        if (getActivity()!=null) {
            String url = getString(R.string.url_offline_top);
            if (getActivity() != null) {
                String termId = ((MainActivity) getActivity()).getMySharedPreferencesManager().getString("termid_key");
                if (!termId.isEmpty()) {
                    url = ((MainActivity) getActivity()).getMySharedPreferencesManager().getString("titleurl_key") + "?termid=" + termId;
                }
            }

            if(!MyUtil.netWorkCheck(getActivity()))
            {
                 LogUtil.d(TAG, "ネットワーク繋がっていません");
                url= getString(R.string.url_offline_top);
            }
            LogUtil.d(TAG, "url="+url);
            mWebView.clearHistory();
            mWebView.loadUrl(url);
        }
    }
    @Override
    public void onDisconnect() {
        // A disconnect always switches to the offline page while attached, clearing the WebView's
        // history first.
        if (getActivity()!=null) {
            String url = getString(R.string.url_offline_top);
            mWebView.clearHistory();
            mWebView.loadUrl(url);
        }
    }
}
