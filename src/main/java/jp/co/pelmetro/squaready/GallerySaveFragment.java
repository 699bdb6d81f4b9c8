/*
 * Shows a screen that slides vertically over its container, playing one sound when its view is
 * created and another when it is destroyed. The slide distance is the container height captured in
 * onCreateView and used by onCreateAnimator. On Android 4.3 and earlier, onStart hides
 * EditFragment's photo surface view, and a Handler task shows and invalidates it again 500 ms
 * later. onStop and onDestroy cancel that task. The host activity must be MainActivity and
 * implement OnFragmentInteractionListener.
 */
package jp.co.pelmetro.squaready;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class GallerySaveFragment extends Fragment {

    private final GallerySaveFragment self = this;
    public static final String TAG = "GallerySaveFragment";
    private FragmentManager mFragmentManager;
    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Both strings are stored as arguments, null included, and read back into mParam1 and mParam2
     * in onCreate.
     */
    public static GallerySaveFragment newInstance(String param1, String param2) {
        GallerySaveFragment fragment = new GallerySaveFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    private Handler mHandler = new Handler();
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // EditFragment is looked up by its tag when the task runs, so nothing happens if it is
            // gone by then. postInvalidate asks for a redraw after the surface becomes visible
            // again.
            EditFragment editFragment = (EditFragment) (getFragmentManager().findFragmentByTag("EditFragment"));
            if (editFragment != null) {
                editFragment.getPhotoSurfaceView().setVisibility(View.VISIBLE);
                editFragment.getPhotoSurfaceView().postInvalidate();
            }
        }
    };

    private String mParam1;
    private String mParam2;

    private View mViewLayout;
    private int mViewHeight;
    private OnFragmentInteractionListener mListener;

    public GallerySaveFragment() {
        // Required empty public constructor
    }

    //...............................................................................................
    // ライフサイクル
    //...............................................................................................
    @Override
    public void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater pInflater, ViewGroup pContainer, Bundle pSavedInstanceState
    ) {
        mViewLayout = pInflater.inflate(R.layout.fragment_gallery_save, pContainer, false);
        // Measured when the view is inflated. If the container has not been laid out yet, its
        // height is 0 and every slide covers no distance.
        mViewHeight = pContainer.getHeight();
        ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_RESET_OPEN);

        return mViewLayout;
    }


    @Override
    public Animator onCreateAnimator(
            int pTransit, boolean pEnter, int pNextAnim
    ) {
        // Opening slides the new screen up from below (y from mViewHeight to 0) and the old one up
        // off the top (0 to -mViewHeight). Closing reverses this: the entering screen comes down
        // from above and the leaving one drops downward. With a height of 1200, an opening enter
        // animates y from 1200 to 0. Any other transit uses the default animator.
        if (pTransit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (pEnter) {
                ObjectAnimator objectAnimator =
                        ObjectAnimator.ofFloat(getView(),
                                "y", mViewHeight, 0f);
                // All four slides share the slide_duration integer resource.
                objectAnimator.setDuration(getResources().getInteger(R.integer.slide_duration));
                return objectAnimator;
            } else {
                ObjectAnimator objectAnimator =
                        ObjectAnimator.ofFloat(getView(),
                                "y", 0f, -mViewHeight);
                objectAnimator.setDuration(getResources().getInteger(R.integer.slide_duration));
                return objectAnimator;
            }
        }
        else if (pTransit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (pEnter) {
                ObjectAnimator objectAnimator =
                        ObjectAnimator.ofFloat(getView(),
                                "y", -mViewHeight, 0f);
                objectAnimator.setDuration(getResources().getInteger(R.integer.slide_duration));
                return objectAnimator;
            } else {
                ObjectAnimator objectAnimator =
                        ObjectAnimator.ofFloat(getView(),
                                "y", 0f, mViewHeight);
                objectAnimator.setDuration(getResources().getInteger(R.integer.slide_duration));
                return objectAnimator;
            }
        }
        else {
            return super.onCreateAnimator(pTransit, pEnter, pNextAnim);
        }
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart()");
        AppController.getInstance().sendAnalytics("select_content", TAG, "start");
        EditFragment editFragment = (EditFragment) (getFragmentManager().findFragmentByTag("EditFragment"));
        // 4.3以下(API:18以下)の場合
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {

            if (editFragment != null) {
                if (editFragment.getPhotoSurfaceView()!=null) {
                    editFragment.getPhotoSurfaceView().setVisibility(View.INVISIBLE);
                    // ハンドラを使用
                    mHandler.postDelayed(mRunnable, 500); // 500ミリ秒
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop()");
        // onDestroy sets mHandler to null, so the check guards any call made after that.
        if (mHandler!=null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    @Override
    public void onDestroy(){
        LogUtil.d(TAG, "onDestroy()");
        // Cancelling the pending restore keeps it from running after destruction. onDestroy comes
        // before onDetach, so getActivity can still supply the sound manager for the closing
        // sound.
        if (mHandler!=null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler=null;
        }
        ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_COLORPICKER_CANCEL);
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity pActivity) {
        super.onAttach(pActivity);

        try {
            // A host that lacks the listener fails at attach time, with a message naming that
            // activity.
            mListener = (OnFragmentInteractionListener) pActivity;
        } catch (ClassCastException e) {
            throw new ClassCastException(pActivity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }
}
