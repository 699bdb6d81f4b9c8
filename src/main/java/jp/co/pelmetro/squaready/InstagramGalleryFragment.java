/*
 * Shows the fragment_instagram_gallery layout as a fragment that slides over the screen. It plays
 * one sound when its view is created and another in onDestroy. On API 18 and below, onStart hides
 * the edit fragment's photo surface, and a Runnable posted on mHandler shows it again 500 ms
 * later; onStop and onDestroy cancel that Runnable if it is still pending. Its slide directions
 * are the reverse of the help fragment's.
 */
package jp.co.pelmetro.squaready;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The host must implement OnFragmentInteractionListener, which onAttach enforces, and must also be
 * a MainActivity, because onCreateView and onDestroy cast to it to play sounds.
 */
public class InstagramGalleryFragment extends Fragment  {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    public static final String TAG = "InstaGalleryFragment";

    private String mParam1;
    private String mParam2;
    private View mViewLayout;

    /**
     * Container height at view creation, used by onCreateAnimator as the slide distance.
     */
    private int mViewHeight;

    /**
     * Bound to the Looper of the constructing thread; set to null in onDestroy, which is why
     * onStop checks it first.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private final InstagramGalleryFragment self = this;
    private OnFragmentInteractionListener mListener;

    public InstagramGalleryFragment() {
        mHandler = new Handler();

        // Makes the edit fragment's photo surface visible and requests a redraw; onStart posts
        // this 500 ms after hiding the surface.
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
     * Stores both strings in the arguments Bundle, which the framework keeps when it recreates the
     * fragment.
     */
    public static InstagramGalleryFragment newInstance(String param1, String param2) {
        InstagramGalleryFragment fragment = new InstagramGalleryFragment();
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
        mViewLayout = inflater.inflate(R.layout.fragment_instagram_gallery, container, false);
        // Read before layout; an unmeasured container gives 0, and the slides then move by 0.
        mViewHeight = container.getHeight();

        // 表示時の効果音を再生
        ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_RESET_OPEN);

        return mViewLayout;
    }

    /**
     * OPEN moves views upward: the entering view rises from one container height below, and the
     * exiting one leaves through the top. CLOSE moves them downward. For an 800-pixel container,
     * opening animates y from 800 to 0, and closing this fragment animates its y from 0 to 800.
     * Any other transit uses the default.
     */
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // フラグメントアニメーション
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) { // transit=4097
            if (enter) {
                ObjectAnimator slideUp = ObjectAnimator.ofFloat(getView(), "y", mViewHeight, 0f);
                slideUp.setDuration(getResources().getInteger(R.integer.slide_duration));
                return slideUp;
            } else {
                ObjectAnimator slideUp = ObjectAnimator.ofFloat(getView(), "y", 0f, -mViewHeight);
                slideUp.setDuration(getResources().getInteger(R.integer.slide_duration));
                return slideUp;
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) { // transit=8194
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
     * Forwards the Uri to the host only while attached; after onDetach it does nothing.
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
        // Cleared so onButtonPressed stops reaching an activity the fragment has left.
        mListener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d(TAG, "onStart()");

        //Google analytics
        AppController.getInstance().sendAnalytics("select_content", TAG, "start");

        EditFragment editFragment = (EditFragment) getFragmentManager().findFragmentByTag("EditFragment");
        // Only on API 18 (JELLY_BEAN_MR2) and below, and only when the edit fragment and its
        // surface exist: the surface is hidden, and the restore Runnable runs 500 ms later.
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
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy()");
        // Cancels a pending restore, then drops the handler so the Runnable cannot be posted again
        // through it.
        if( mHandler != null ){
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }

        // 閉じる時の効果音を再生
        ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_COLORPICKER_CANCEL);

        super.onDestroy();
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
