/*
 * Fragment with two image buttons that show thumbnails of the processed and the original photo
 * held by the hosting MainActivity. When it opens or closes, it slides vertically by the height of
 * its container. On start it plays a sound, reports an analytics event and loads both thumbnails
 * through its own Picasso instance. On destroy it plays another sound and releases those images.
 * The host must implement OnFragmentInteractionListener, or onAttach throws, and it must also be a
 * MainActivity, because onStart and onDestroy cast to it.
 */
package jp.co.pelmetro.squaready;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

public class AviaryConfirmFragment extends Fragment {
  private OnFragmentInteractionListener mListener;
  private final AviaryConfirmFragment self = this;
  private static final String ARG_PARAM1 = "param1";
  private static final String ARG_PARAM2 = "param2";
  public static final String TAG = "AviaryConfirmFragment";
  private View mViewLayout;
  private ImageButton mOriginalButton;
  private ImageButton mProcessedButton;
  private Picasso mPicasso;
  private FragmentManager mFragmentManager;
  private int mViewHeight;
  private String mParam1;
  private String mParam2;

  /**
   * Putting both strings in the arguments bundle lets them survive re-creation by the framework;
   * onCreate reads them back under the same keys.
   */
  public static AviaryConfirmFragment newInstance(String param1, String param2) {
    AviaryConfirmFragment fragment = new AviaryConfirmFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, param1);
    args.putString(ARG_PARAM2, param2);
    fragment.setArguments(args);
    return fragment;
  }

  public AviaryConfirmFragment() {
    // Required empty public constructor
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Arguments are null when the fragment is made with the plain constructor instead of
    // newInstance; both params then stay null.
    if (getArguments() != null) {
      mParam1 = getArguments().getString(ARG_PARAM1);
      mParam2 = getArguments().getString(ARG_PARAM2);
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater,
      ViewGroup container,
      Bundle savedInstanceState) {
    mViewLayout = inflater.inflate(R.layout.fragment_aviary_confirm, container, false);
    // The container height is stored for the slide animations. Inflating with a null container
    // throws a NullPointerException here.
    mViewHeight = container.getHeight();

    mProcessedButton =
        (ImageButton) mViewLayout.findViewById(R.id.edit_aviary_confirm_button_processed);
    mOriginalButton =
        (ImageButton) mViewLayout.findViewById(R.id.edit_aviary_confirm_button_original);

    // The fragment keeps one Picasso instance for all its views, which onDestroy shuts down.
    if (mPicasso == null) mPicasso = new Picasso.Builder(getActivity()).build();
    return mViewLayout;
  }

  @Override
  public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
    // With a height of 800, for example, an opening transaction moves the entering fragment from y
    // 800 to 0 and the leaving one from 0 to -800. A closing transaction reverses this: the
    // entering fragment goes from -800 to 0 and the leaving one from 0 to 800.
    if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
      if (enter) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "y", mViewHeight, 0);
        // Every slide uses the same duration, read from the slide_duration integer resource.
        animator.setDuration(getResources().getInteger(R.integer.slide_duration));
        return animator;
      } else {
        ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "y", 0, -mViewHeight);
        animator.setDuration(getResources().getInteger(R.integer.slide_duration));
        return animator;
      }
    } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
      if (enter) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "y", -mViewHeight, 0);
        animator.setDuration(getResources().getInteger(R.integer.slide_duration));
        return animator;
      } else {
        ObjectAnimator animator = ObjectAnimator.ofFloat(getView(), "y", 0, mViewHeight);
        animator.setDuration(getResources().getInteger(R.integer.slide_duration));
        return animator;
      }
    } else {
      // Any other transit keeps the framework's default animation.
      return super.onCreateAnimator(transit, enter, nextAnim);
    }
  }

  public void onButtonPressed(Uri uri) {
    // Calls made after onDetach are ignored, because the listener is cleared there.
    if (mListener != null) {
      mListener.onFragmentInteraction(uri);
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    try {
      // A host that does not implement the listener fails here, with a message naming the
      // activity.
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
  public void onStart() {
    super.onStart();
    LogUtil.d(TAG, "onStart()");

    ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_RESET_OPEN);
    // Each start sends a select_content event with the item name "AviaryConfirmFragment" and the
    // content type "start".
    AppController.getInstance().sendAnalytics(FirebaseAnalytics.Event.SELECT_CONTENT,
        TAG,
        "start");

    // The thumbnails are reloaded on every onStart. centerInside keeps the aspect ratio inside the
    // 240x240 box, so a 1200x800 image becomes 240x160.
    mPicasso.load(((MainActivity) getActivity()).getProcessedFilePath())
        .resize(240, 240)
        .centerInside()
        .into(mProcessedButton);

    mPicasso.load(((MainActivity) getActivity()).getOriginalFilePath())
        .resize(240, 240)
        .centerInside()
        .into(mOriginalButton);
  }

  @Override
  public void onStop() {
    super.onStop();
    LogUtil.d(TAG, "onStop()");
  }

  @Override
  public void onResume() {
    super.onResume();
    LogUtil.d(TAG, "onResume()");
  }

  @Override
  public void onDestroy() {
    // The sound plays before super.onDestroy, through the host activity cast to MainActivity.
    LogUtil.d(TAG, "onDestroy()");
    ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_COLORPICKER_CANCEL);
    super.onDestroy();

    // Clean up the memory
    if (mProcessedButton != null) mProcessedButton.setImageDrawable(null);
    if (mOriginalButton != null) mOriginalButton.setImageDrawable(null);
    if (mPicasso != null) mPicasso.shutdown();
    System.gc();
  }

  /**
   * This interface must be implemented by activities that contain this
   * fragment to allow an interaction in this fragment to be communicated
   * to the activity.
   */
  public interface OnFragmentInteractionListener {
    /**
     * Called through onButtonPressed with the Uri passed to it.
     */
    void onFragmentInteraction(Uri uri);
  }
}
