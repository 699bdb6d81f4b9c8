/*
 * Shows a background color picker over the photo editor: an endless scrolling list of 60 base
 * colors, a triangular grid of seven grays plus 28 numbered cells that mix the current list color
 * with white and black, and a square preview of the photo on the tinted background. Touching a
 * cell stores its number, its RGB and the list color's index in the app's shared preferences, and
 * the Off, Hard, Normal and Soft buttons store a mode and a level from 1 to 3. Grid redraws go
 * through changeColorGrid, which recomputes every cell's color and rectangle from
 * mColorTableDataCurrent; the selection paths then queue mRunnable on mHandler. mRunnable reads
 * the stored color, mode and level, filters the editor's base photo with GPUImage, gives the
 * result to the editor fragment as its background and paints the preview. The grid is sized from
 * the measured view, so makeColorGrid, started from onStart, defers all setup to the first global
 * layout callback.
 */
package jp.co.pelmetro.squaready;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link ColorFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link ColorFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ColorFragment extends Fragment implements MyInterfaceBackPressed {
    /**
     * Used as the log tag and as the content label sent to analytics in onStart.
     */
    public static final String TAG = "ColorFragment";
    private final ColorFragment self = this;
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Set in onAttach from the host activity and cleared in onDetach, so onButtonPressed forwards
     * events only while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Grid view whose drawable is replaced by a fresh bitmap on every changeColorGrid call; the
     * drawing methods then draw markers and numbers straight onto that bitmap.
     */
    private ImageView mImageViewColorGrid;
    private CustomAdapter mCustomAdapater;
    private ListView mColorTableListView;
    private View mViewLayout;
    /**
     * Container height captured in onCreateView; the slide animations in onCreateAnimator move the
     * view by exactly this distance.
     */
    private int mViewHeight;
    /**
     * Container width captured in onCreateView; makeColorGrid derives the preview's photo size
     * mClipSize from it.
     */
    private int mViewWidth;
    /**
     * Runs both preview and editor runnables on the main thread; onDestroy removes their callbacks
     * and drops the handler.
     */
    private Handler mHandler = new Handler();
    /**
     * Thirty-five cells allocated once in onCreateView; makeColorGridData overwrites their colors,
     * numbers and rectangles on each grid rebuild, and array index does not follow screen order.
     */
    private ColorGridData[] mColorGridData;
    /**
     * Editor's base photo taken in makeColorGrid; mRunnable filters it for the HARD, NORMAL and
     * SOFT modes, and onDestroy recycles it.
     */
    private Bitmap mBaseBmp;
    /**
     * Square photo drawn on top of the tinted background in the preview, rescaled to mClipSize
     * when that differs from the base photo width.
     */
    private Bitmap mPhotoBmp;
    /**
     * Side of the square photo in the preview, 85 percent of the container width rounded.
     */
    private int mClipSize;
    /**
     * List color the grid is built from; changed by the initial saved index and by the scroll
     * listener, and read by changeColorGrid through makeColorGridData.
     */
    private ColorTableData mColorTableDataCurrent;
    /**
     * Renders the preview and updates the editor's background from the stored color, mode and
     * level; it is queued by drawPhotoImage and reads every value fresh from preferences, so it
     * shows whatever was stored last.
     */
    private Runnable mRunnable = new Runnable() {
        public void run() {
            final EditFragment editFragment = ((MainActivity)ColorFragment.this.getActivity()).getEditFragment();
            if (editFragment != null) {
                final ScalableSurfaceView photoSurfaceView = editFragment.getPhotoSurfaceView();
                if (photoSurfaceView != null) {
                    // Neutral defaults; brightness and contrast are only logged, while gamma,
                    // saturation and level feed the filter chain.
                    float gamma = 1.0F;
                    float saturation = 1.0F;
                    float brightness = 0.0F;
                    float contrast = 1.0F;
                    float level = 0.0F;
                    final int r = ((MainActivity) ColorFragment.this.getActivity()).getMySharedPreferencesManager().getInt("bg_color_red_key");
                    final int g = ((MainActivity) ColorFragment.this.getActivity()).getMySharedPreferencesManager().getInt("bg_color_green_key");
                    final int b = ((MainActivity) ColorFragment.this.getActivity()).getMySharedPreferencesManager().getInt("bg_color_blue_key");
                    int mode = ((MainActivity) ColorFragment.this.getActivity()).getMySharedPreferencesManager().getInt("bg_color_mode_key");
                    // HARD and SOFT read their gamma and saturation as strings through
                    // Float.valueOf, so a stored string that is not a number throws
                    // NumberFormatException; all three filtered modes share the level key, scaled
                    // by 10, so level 3 gives 30.
                    switch (mode) {
                        case MySharedPreferencesManager.BG_COLOR_MODE_HARD:
                            LogUtil.d(TAG, "BG_COLOR_MODE_HARD");
                            gamma = Float.valueOf(((MainActivity) ColorFragment.this.getActivity()).getMySharedPreferencesManager().getString("default_hard_gamma_key"));
                            saturation = Float.valueOf(((MainActivity) ColorFragment.this.getActivity()).getMySharedPreferencesManager().getString("default_hard_saturation_key"));
                            level = Float.valueOf(((MainActivity) ColorFragment.this.getActivity()).getMySharedPreferencesManager().getInt("bg_color_hard_key")) * 10;
                            break;
                        case MySharedPreferencesManager.BG_COLOR_MODE_SOFT:
                            LogUtil.d(TAG, "BG_COLOR_MODE_SOFT");
                            gamma = Float.valueOf(((MainActivity) ColorFragment.this.getActivity()).getMySharedPreferencesManager().getString("default_soft_gamma_key"));
                            saturation = Float.valueOf(((MainActivity) ColorFragment.this.getActivity()).getMySharedPreferencesManager().getString("default_soft_saturation_key"));
                            level = Float.valueOf(((MainActivity) ColorFragment.this.getActivity()).getMySharedPreferencesManager().getInt("bg_color_hard_key")) * 10;
                            break;
                        case MySharedPreferencesManager.BG_COLOR_MODE_NORMAL:
                            LogUtil.d(TAG, "BG_COLOR_MODE_NORMAL");
                            level = Float.valueOf(((MainActivity) ColorFragment.this.getActivity()).getMySharedPreferencesManager().getInt("bg_color_hard_key")) * 10;
                            break;
                        default:
                            LogUtil.d(TAG, "BG_COLOR_MODE_OFF");
                            gamma = 0.0F;
                            saturation = 0.0F;
                            break;
                    }
                    LogUtil.d(TAG, "gamma="+gamma+" saturation="+saturation+" brightness="+brightness+" contrast="+contrast+" level="+level);

                    // Both views are looked up in mViewLayout, so the runnable needs onCreateView
                    // to have run.
                    final FrameLayout frameLayout = (FrameLayout) mViewLayout.findViewById(R.id.layout_color_image);
                    final ImageView imageView = (ImageView) mViewLayout.findViewById(R.id.color_photo_image);
                    // The old preview bitmap is detached before the new one is built and then set
                    // at the end.
                    imageView.setImageDrawable(null);
                    final Paint paint = new Paint();
                    paint.setFilterBitmap(true);
                    // The preview is square: the frame's width is used for both sides, whatever
                    // the frame's height.
                    Bitmap bitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getWidth(), Bitmap.Config.ARGB_8888);
                    final Canvas canvas = new Canvas(bitmap);

                    // Clips the canvas to the square so the enlarged filtered photo drawn below
                    // cannot paint past its edges.
                    RectF rebase = new RectF(0, 0, frameLayout.getWidth(), frameLayout.getWidth());
                    canvas.clipRect(rebase);

                    // Solid layer of the stored color; filtered modes use it as the blend source,
                    // and OFF uses it directly as background and preview fill.
                    final Bitmap paintBitmap = Bitmap.createBitmap(frameLayout.getWidth(), frameLayout.getWidth(), Bitmap.Config.ARGB_8888);
                    final Canvas paintCanvas = new Canvas(paintBitmap);
                    paintCanvas.drawARGB(255, r, g, b);
                    switch (mode) {
                        case MySharedPreferencesManager.BG_COLOR_MODE_HARD:
                        case MySharedPreferencesManager.BG_COLOR_MODE_NORMAL:
                        case MySharedPreferencesManager.BG_COLOR_MODE_SOFT:
                            GPUImage gpuImage = new GPUImage(ColorFragment.this.getActivity());
                            // The base photo is the input of the GPUImage pass; the same level key
                            // that set the blur also sets the zoom below.
                            final Bitmap baseBmpMask = ColorFragment.this.mBaseBmp;

                            RectF original = new RectF();
                            original.left = Float.valueOf(baseBmpMask.getWidth());
                            original.bottom = Float.valueOf(baseBmpMask.getHeight());
                            Matrix matrix = new Matrix();
                            Float scale = 1.0F;
                            // Zoom rises with the level, 1 for the smallest; any value outside 1
                            // to 3 keeps a scale of 1.0 and leaves the photo unzoomed.
                            switch (((MainActivity) ColorFragment.this.getActivity()).getMySharedPreferencesManager().getInt("bg_color_hard_key")) {
                                case 3:
                                    scale = 1.345499992370605F;
                                    break;
                                case 2:
                                    scale = 1.2419999837875366F;
                                    break;
                                case 1:
                                    scale = 1.138500034809113F;
                                    break;
                            }
                            matrix.postScale(scale, scale);
                            RectF result = new RectF();
                            matrix.mapRect(result, original);
                            // Moves the scaled photo so its center stays on the original center;
                            // for a 1000 pixel wide base at level 2 the scaled center moves from
                            // 500 to about 621, so the matrix shifts it back by about 121.
                            matrix.postTranslate(original.centerX() - result.centerX(), original.centerY() - result.centerY());
                            gpuImage.setImage(baseBmpMask);
                            // The chain runs in order: a fixed blur of radius 3, a second blur of
                            // level / 2 (level 20 gives 10), gamma, saturation, and last the blend
                            // with the color layer.
                            GPUImageGaussianBlurFilter filterChain = new GPUImageGaussianBlurFilter(3.0F);
                            filterChain.addFilter(new GPUImageGaussianBlurFilter(level / 2.0F));
                            filterChain.addFilter(new GPUImageGammaFilter(gamma));
                            filterChain.addFilter(new GPUImageSaturationFilter(saturation));
                            // The mode picks the blend: hard light, the app's own overlay filter
                            // for NORMAL, or soft light; every blend uses paintBitmap as its
                            // second input.
                            switch (mode) {
                                case MySharedPreferencesManager.BG_COLOR_MODE_HARD:
                                    GPUImageHardLightBlendFilter blendFilter = new GPUImageHardLightBlendFilter();
                                    blendFilter.setBitmap(paintBitmap);
                                    filterChain.addFilter(blendFilter);
                                    break;
                                case MySharedPreferencesManager.BG_COLOR_MODE_NORMAL:
                                    MyGPUImageOverlayBlendFilter filter = new MyGPUImageOverlayBlendFilter();
                                    filter.setBitmap(paintBitmap);
                                    filterChain.addFilter(filter);
                                    break;
                                case MySharedPreferencesManager.BG_COLOR_MODE_SOFT:
                                    GPUImageSoftLightBlendFilter softLightBlendFilter = new GPUImageSoftLightBlendFilter();
                                    softLightBlendFilter.setBitmap(paintBitmap);
                                    filterChain.addFilter(softLightBlendFilter);
                                    break;
                            }
                            gpuImage.setFilter(filterChain);
                            // Renders the chain on the base photo into a new bitmap; that bitmap
                            // is drawn zoomed into the preview and also handed to the editor as
                            // its background.
                            Bitmap filteredBitmap = gpuImage.getBitmapWithFilterApplied();
                            canvas.drawBitmap(filteredBitmap, matrix, paint);
                            editFragment.changeBackGroundColor(filteredBitmap, false);
                            // Releases the image held by this GPUImage instance; a new instance is
                            // made on each run.
                            gpuImage.deleteImage();
                            break;
                        default:
                            // OFF skips the filtering: the editor and preview both get the flat
                            // color layer.
                            editFragment.changeBackGroundColor(paintBitmap, false);
                            canvas.drawBitmap(paintBitmap, 0f, 0f, paint);
                            break;
                    }
                    // The color layer is recycled once this run has drawn and blended it.
                    paintBitmap.recycle();
                    // Centers the photo in the square; with a 1000 pixel frame and mClipSize 850
                    // it lands at 75, 75, leaving a 75 pixel band of tinted background around it.
                    canvas.drawBitmap(ColorFragment.this.mPhotoBmp, (frameLayout.getWidth() - ColorFragment.this.mClipSize) / 2, (frameLayout.getWidth() - ColorFragment.this.mClipSize) / 2, paint);
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    };
    /**
     * True from the start of a touch scroll of the list until the next ACTION_DOWN on a grid cell;
     * while true drawColorGridPickerForButton draws no selection marker.
     */
    private boolean mScrollStatus = false;
    /**
     * Cleared when a finger goes down on a cell and set again on up or cancel.
     */
    private boolean mActionUp = true;
    /**
     * Array index of the last cell whose color was stored, or -1; a cell is stored and the preview
     * redrawn only when the touched index differs, and a touch scroll resets it so the same cell
     * can be chosen again.
     */
    private int mColorCellIndex = -1;

    /**
     * Shows the editor's surface view again and asks it to redraw; onStart posts this half a
     * second after hiding it on older platform versions.
     */
    private Runnable mRunnableEdit = new Runnable() {
        public void run() {
            EditFragment editFragment= (EditFragment) getFragmentManager().findFragmentByTag("EditFragment");
            if (editFragment != null) {
                editFragment.getPhotoSurfaceView().setVisibility(View.VISIBLE);
                editFragment.getPhotoSurfaceView().postInvalidate();
            }
        }
    };
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ColorFragment.
     */
    public static ColorFragment newInstance(String param1, String param2) {
        // Puts both strings into the arguments bundle, which the framework keeps when it recreates
        // the fragment, and onCreate reads them back.
        ColorFragment fragment = new ColorFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ColorFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are optional; without them both parameters stay null.
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mViewLayout = inflater.inflate(R.layout.fragment_color, container, false);
        // Reads the container's size, so the fragment must be added with a non-null container; if
        // the container has not been laid out yet both values are 0.
        mViewHeight = container.getHeight();
        mViewWidth = container.getWidth();
        mImageViewColorGrid = (ImageView) mViewLayout.findViewById(R.id.color_grid_imageView);

        // Cells are created empty here; their colors, numbers and rectangles are only filled in by
        // makeColorGridData once the grid view has a measured size.
        mColorGridData = new ColorGridData[35];
        for (int i=0; i<mColorGridData.length; i++) {
            mColorGridData[i] = new ColorGridData();
        }

        final ImageView imageView = (ImageView) mViewLayout.findViewById(R.id.color_photo_image);
        // Touching the preview closes the picker: ACTION_DOWN plays a click and falls through to
        // return true so the gesture keeps coming, and ACTION_UP plays the release sound and runs
        // the activity's back handling.
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                    default:
                        return true;
                    case MotionEvent.ACTION_UP:
                        ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKOFF);
                        ((MainActivity) getActivity()).onBackPressed();
                        return false;
                }
            }
        });

        // OFF stores the mode, shows OFF as pressed and the other three as released, then rebuilds
        // the grid; the stored level is left as it is for the next filtered mode.
        final ImageButton buttonOff = (ImageButton) mViewLayout.findViewById(R.id.color_off_button);
        buttonOff.setOnClickListener(new View.OnClickListener() {
            private boolean mode = false;
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                ((MainActivity) getActivity()).getMySharedPreferencesManager().setInt("bg_color_mode_key", MySharedPreferencesManager.BG_COLOR_MODE_OFF);
                ((ImageButton)mViewLayout.findViewById(R.id.color_off_button)).setImageResource(R.drawable.icon_color_down);
                ((ImageButton)mViewLayout.findViewById(R.id.color_hard_button)).setImageResource(R.drawable.icon_color_up);
                ((ImageButton)mViewLayout.findViewById(R.id.color_normal_button)).setImageResource(R.drawable.icon_color_up);
                ((ImageButton)mViewLayout.findViewById(R.id.color_soft_button)).setImageResource(R.drawable.icon_color_up);
                drawColorGridPickerForButton();
            }
        });
        final ImageButton buttonHard = (ImageButton) mViewLayout.findViewById(R.id.color_hard_button);
        buttonHard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                // Pressing HARD while HARD is already active steps the level 1 to 2 to 3 and back
                // to 1, updating the icon; pressing it from another mode keeps the stored level
                // and only shows its icon. A stored level outside 1 to 3 changes neither icon nor
                // level.
                MySharedPreferencesManager manager = ((MainActivity) getActivity()).getMySharedPreferencesManager();
                int hard = manager.getInt("bg_color_hard_key");
                if (manager.getInt("bg_color_mode_key") == MySharedPreferencesManager.BG_COLOR_MODE_HARD) {
                    switch (hard) {
                        case 1:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_hard_button)).setImageResource(R.drawable.icon_color_down2);
                            hard++;
                            break;
                        case 2:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_hard_button)).setImageResource(R.drawable.icon_color_down3);
                            hard++;
                            break;
                        case 3:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_hard_button)).setImageResource(R.drawable.icon_color_down1);
                            hard = 1;
                            break;
                    }
                    // Written back under the level key shared by all three filtered modes, so
                    // switching modes keeps the level.
                    manager.setInt("bg_color_hard_key", hard);
                } else {
                    switch (hard) {
                        case 1:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_hard_button)).setImageResource(R.drawable.icon_color_down1);
                            break;
                        case 2:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_hard_button)).setImageResource(R.drawable.icon_color_down2);
                            break;
                        case 3:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_hard_button)).setImageResource(R.drawable.icon_color_down3);
                            break;
                    }
                }
                // The mode is stored only after the check above, which therefore saw the previous
                // mode; reordering these would make the first press already step the level.
                manager.setInt("bg_color_mode_key", MySharedPreferencesManager.BG_COLOR_MODE_HARD);
                ((ImageButton)mViewLayout.findViewById(R.id.color_off_button)).setImageResource(R.drawable.icon_color_up);
                ((ImageButton)mViewLayout.findViewById(R.id.color_normal_button)).setImageResource(R.drawable.icon_color_up);
                ((ImageButton)mViewLayout.findViewById(R.id.color_soft_button)).setImageResource(R.drawable.icon_color_up);
                // Rebuilds the grid, where the center marker depends on the mode, and queues the
                // preview with the new mode and level.
                drawColorGridPickerForButton();
            }
        });
        final ImageButton buttonNormal = (ImageButton) mViewLayout.findViewById(R.id.color_normal_button);
        buttonNormal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                MySharedPreferencesManager manager = ((MainActivity) getActivity()).getMySharedPreferencesManager();
                // NORMAL uses the same level key and the same 1 to 2 to 3 to 1 cycle as HARD.
                int normal = manager.getInt("bg_color_hard_key");
                if (manager.getInt("bg_color_mode_key") == MySharedPreferencesManager.BG_COLOR_MODE_NORMAL) {
                    switch (normal) {
                        case 1:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_normal_button)).setImageResource(R.drawable.icon_color_down2);
                            normal++;
                            break;
                        case 2:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_normal_button)).setImageResource(R.drawable.icon_color_down3);
                            normal++;
                            break;
                        case 3:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_normal_button)).setImageResource(R.drawable.icon_color_down1);
                            normal = 1;
                            break;
                    }
                    manager.setInt("bg_color_hard_key", normal);
                } else {
                    switch (normal) {
                        case 1:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_normal_button)).setImageResource(R.drawable.icon_color_down1);
                            break;
                        case 2:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_normal_button)).setImageResource(R.drawable.icon_color_down2);
                            break;
                        case 3:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_normal_button)).setImageResource(R.drawable.icon_color_down3);
                            break;
                    }
                }
                manager.setInt("bg_color_mode_key", MySharedPreferencesManager.BG_COLOR_MODE_NORMAL);

                ((ImageButton)mViewLayout.findViewById(R.id.color_off_button)).setImageResource(R.drawable.icon_color_up);
                ((ImageButton)mViewLayout.findViewById(R.id.color_hard_button)).setImageResource(R.drawable.icon_color_up);
                ((ImageButton)mViewLayout.findViewById(R.id.color_soft_button)).setImageResource(R.drawable.icon_color_up);
                drawColorGridPickerForButton();
            }
        });
        final ImageButton buttonSoft = (ImageButton) mViewLayout.findViewById(R.id.color_soft_button);
        buttonSoft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                MySharedPreferencesManager manager = ((MainActivity) getActivity()).getMySharedPreferencesManager();
                // SOFT follows the same cycle, again on the shared level key.
                int soft = manager.getInt("bg_color_hard_key");
                if (manager.getInt("bg_color_mode_key") == MySharedPreferencesManager.BG_COLOR_MODE_SOFT) {
                    switch (soft) {
                        case 1:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_soft_button)).setImageResource(R.drawable.icon_color_down2);
                            soft++;
                            break;
                        case 2:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_soft_button)).setImageResource(R.drawable.icon_color_down3);
                            soft++;
                            break;
                        case 3:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_soft_button)).setImageResource(R.drawable.icon_color_down1);
                            soft = 1;
                            break;
                    }
                    manager.setInt("bg_color_hard_key", soft);
                } else {
                    switch (soft) {
                        case 1:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_soft_button)).setImageResource(R.drawable.icon_color_down1);
                            break;
                        case 2:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_soft_button)).setImageResource(R.drawable.icon_color_down2);
                            break;
                        case 3:
                            ((ImageButton)mViewLayout.findViewById(R.id.color_soft_button)).setImageResource(R.drawable.icon_color_down3);
                            break;
                    }
                }
                manager.setInt("bg_color_mode_key", MySharedPreferencesManager.BG_COLOR_MODE_SOFT);
                ((ImageButton)mViewLayout.findViewById(R.id.color_off_button)).setImageResource(R.drawable.icon_color_up);
                ((ImageButton)mViewLayout.findViewById(R.id.color_normal_button)).setImageResource(R.drawable.icon_color_up);
                ((ImageButton)mViewLayout.findViewById(R.id.color_hard_button)).setImageResource(R.drawable.icon_color_up);
                drawColorGridPickerForButton();
            }
        });

        // Restores the button icons from stored preferences when the view is created: the active
        // filtered mode shows its level icon, and any other mode value shows OFF as pressed.
        MySharedPreferencesManager manager = ((MainActivity) getActivity()).getMySharedPreferencesManager();
        int mode = manager.getInt("bg_color_mode_key");
        switch (mode) {
            case MySharedPreferencesManager.BG_COLOR_MODE_HARD:
                int hard = manager.getInt("bg_color_hard_key");
                switch (hard) {
                    case 1:
                        ((ImageButton)mViewLayout.findViewById(R.id.color_hard_button)).setImageResource(R.drawable.icon_color_down1);
                        break;
                    case 2:
                        ((ImageButton)mViewLayout.findViewById(R.id.color_hard_button)).setImageResource(R.drawable.icon_color_down2);
                        break;
                    case 3:
                        ((ImageButton)mViewLayout.findViewById(R.id.color_hard_button)).setImageResource(R.drawable.icon_color_down3);
                        break;
                }
                break;
            case MySharedPreferencesManager.BG_COLOR_MODE_NORMAL:
                int normal = manager.getInt("bg_color_hard_key");
                switch (normal) {
                    case 1:
                        ((ImageButton)mViewLayout.findViewById(R.id.color_normal_button)).setImageResource(R.drawable.icon_color_down1);
                        break;
                    case 2:
                        ((ImageButton)mViewLayout.findViewById(R.id.color_normal_button)).setImageResource(R.drawable.icon_color_down2);
                        break;
                    case 3:
                        ((ImageButton)mViewLayout.findViewById(R.id.color_normal_button)).setImageResource(R.drawable.icon_color_down3);
                        break;
                }
                break;
            case MySharedPreferencesManager.BG_COLOR_MODE_SOFT:
                int soft = manager.getInt("bg_color_hard_key");
                switch (soft) {
                    case 1:
                        ((ImageButton)mViewLayout.findViewById(R.id.color_soft_button)).setImageResource(R.drawable.icon_color_down1);
                        break;
                    case 2:
                        ((ImageButton)mViewLayout.findViewById(R.id.color_soft_button)).setImageResource(R.drawable.icon_color_down2);
                        break;
                    case 3:
                        ((ImageButton)mViewLayout.findViewById(R.id.color_soft_button)).setImageResource(R.drawable.icon_color_down3);
                        break;
                }
                break;
            default:
                ((ImageButton)mViewLayout.findViewById(R.id.color_off_button)).setImageResource(R.drawable.icon_color_down);
                break;
        }

        ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_COLORPICKER_OPEN);
        return mViewLayout;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Open and close transitions slide the view vertically by the container height: on open it
        // enters from below and leaves upward, on close it enters from above and leaves downward;
        // other transits fall back to the framework default.
        if (transit == FragmentTransaction.TRANSIT_FRAGMENT_OPEN) {
            if (enter) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(getView(), "y", mViewHeight, 0f);
                anim.setDuration(getResources().getInteger(R.integer.slide_duration));
                return anim;
            } else {
                ObjectAnimator anim = ObjectAnimator.ofFloat(getView(), "y", 0f, -mViewHeight);
                anim.setDuration(getResources().getInteger(R.integer.slide_duration));
                return anim;
            }
        } else if (transit == FragmentTransaction.TRANSIT_FRAGMENT_CLOSE) {
            if (enter) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(getView(), "y", -mViewHeight, 0f);
                anim.setDuration(getResources().getInteger(R.integer.slide_duration));
                return anim;
            } else {
                ObjectAnimator anim = ObjectAnimator.ofFloat(getView(), "y", 0f, mViewHeight);
                anim.setDuration(getResources().getInteger(R.integer.slide_duration));
                return anim;
            }
        } else {
            return super.onCreateAnimator(transit, enter, nextAnim);
        }
    }

    private ImageView makeColorGrid() {
        // The grid's cells are computed from the view's measured size, which is 0 until layout, so
        // all setup waits for the first layout callback and then unregisters the listener so it
        // runs once per call.
        mImageViewColorGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // レイアウトの完了を削除する
                mImageViewColorGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                LogUtil.d(TAG, "w = " + mImageViewColorGrid.getMeasuredWidth() + " h = " + mImageViewColorGrid.getMeasuredHeight());

                // The adapter must exist before the scroll listener is built, because the
                // listener's field initializer reads the adapter's item count.
                mCustomAdapater = new CustomAdapter(getActivity(), 0, makeColorTableData());
                mColorTableListView = (ListView) mViewLayout.findViewById(R.id.color_table_listView);
                mColorTableListView.setAdapter(mCustomAdapater);
                mColorTableListView.setOnScrollListener(new ColorTableListOnScrollListener());
                // Every touch action on the grid, not only ACTION_UP, goes to the MotionEvent
                // overload of drawColorGridPicker, which decides per action what to redraw.
                mImageViewColorGrid.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_UP:
                            default:
                                drawColorGridPicker(event);
                        }
                        return true;
                    }
                });
                // Index of the list color saved with the last cell selection; the list scrolls so
                // that color sits at the row the scroll listener reads.
                int index = ((MainActivity) getActivity()).getMySharedPreferencesManager().getInt("bg_color_index_key");
                // The saved color is shown four rows below the top of the list, matching the pos +
                // 4 offset in the scroll listener, one cycle down the endless list. Example: index
                // 10 puts row 66 (item 6) at the top, and index 2 puts row 58 (item 58).
                mColorTableListView.setSelection(index - 4 + mCustomAdapater.getItemRealCount());
                // getItem wraps by the list size, so the saved index maps straight to its color;
                // it must be current before drawColorGridPicker, which builds the grid from it.
                ColorTableData data = mCustomAdapater.getItem(index);
                mColorTableDataCurrent = data;

                final EditFragment editFragment = ((MainActivity)getActivity()).getEditFragment();
                if (editFragment != null) {
                    final ScalableSurfaceView photoSurfaceView = editFragment.getPhotoSurfaceView();
                    if (photoSurfaceView != null) {
                        // Both bitmaps come from the editor's surface view; without an editor
                        // fragment or surface view neither is set here.
                        mBaseBmp = photoSurfaceView.getClipingBasePhotoBitmap();
                        mPhotoBmp = photoSurfaceView.getCanvasSquareBitmap(true);
                        // For a 1080 pixel container the clip is 918 pixels, and the photo is
                        // rescaled to that square when the base photo's width differs.
                        mClipSize = Math.round(mViewWidth * 0.85F);
                        if (mClipSize != mBaseBmp.getWidth()) {
                            mPhotoBmp = Bitmap.createScaledBitmap(mPhotoBmp, mClipSize, mClipSize, true);
                        }
                    }
                }
                // First grid draw: the grid, the marker on the saved cell, then a queued preview.
                drawColorGridPicker();
            }
        });
        return mImageViewColorGrid;
    }

    /**
     * force drops any pending preview run and queues a new one at the end; otherwise the run is
     * put at the front of the queue without removing pending ones. Cell selection forces so
     * repeated moves do not pile up runs.
     */
    private void drawPhotoImage(boolean force) {
        if (force) {
            mHandler.removeCallbacks(mRunnable);
            mHandler.post(mRunnable);
        } else {
            mHandler.postAtFrontOfQueue(mRunnable);
        }
    }

    /**
     * The default path puts a preview run at the front of the handler's queue.
     */
    private void drawPhotoImage() {
        drawPhotoImage(false);
    }

    /**
     * Same as drawColorGridPicker except that no marker is drawn while a list scroll is in effect,
     * because the grid then shows a list color that may differ from the saved one.
     */
    private void drawColorGridPickerForButton() {
        changeColorGrid();
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageViewColorGrid.getDrawable();
        Bitmap myBitmap = bitmapDrawable.getBitmap();
        Canvas canvas = new Canvas(myBitmap);

        //フォントのPaint
        Paint fontPaint = new Paint();
        fontPaint.setAntiAlias(true);
        // Text size is one third of a cell's height, from cell 0, G7 in the gray row; a 90 pixel
        // high cell gives 30 pixel text.
        fontPaint.setTextSize(Math.round(mColorGridData[0].getCell().height() / 3.0f));
        Paint.FontMetrics metrics = fontPaint.getFontMetrics();
        MySharedPreferencesManager manager = ((MainActivity) getActivity()).getMySharedPreferencesManager();

        // The saved cell is found by number string, so the marker lands on the same position
        // whatever list color is showing; if nothing matches, no marker is drawn.
        if (!mScrollStatus) {
            String num = manager.getString("bg_color_number_key");
            for (int i=0; i<mColorGridData.length; i++) {
                if (mColorGridData[i].number.equals(num)) {
                    drawColorGridPicker(mColorGridData[i], canvas, fontPaint, metrics);
                    break;
                }
            }
        }
        drawPhotoImage();
    }

    /**
     * Rebuilds the grid, marks the cell whose number is saved in preferences and queues a preview
     * run.
     */
    private void drawColorGridPicker() {
        changeColorGrid();
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageViewColorGrid.getDrawable();
        Bitmap myBitmap = bitmapDrawable.getBitmap();
        Canvas canvas = new Canvas(myBitmap);

        //フォントのPaint
        Paint fontPaint = new Paint();
        fontPaint.setAntiAlias(true);
        fontPaint.setTextSize(Math.round(mColorGridData[0].getCell().height() / 3.0f));
        Paint.FontMetrics metrics = fontPaint.getFontMetrics();

        MySharedPreferencesManager manager = ((MainActivity) getActivity()).getMySharedPreferencesManager();
        String num = manager.getString("bg_color_number_key");
        for (int i=0; i<mColorGridData.length; i++) {
            if (mColorGridData[i].number.equals(num)) {
                drawColorGridPicker(mColorGridData[i], canvas, fontPaint, metrics);
                break;
            }
        }
        drawPhotoImage();
    }

    /**
     * Marks one cell with a small triangle in its top-left corner and its number in the
     * bottom-right corner; each shape is drawn twice, a black stroke then a white fill, so it
     * reads on light and dark cells alike.
     */
    private void drawColorGridPicker(ColorGridData targetData, Canvas canvas, Paint fontPaint, Paint.FontMetrics metrics) {
        Rect rect = targetData.getCell();
        Path path = new Path();
        int fw = (int)fontPaint.measureText(targetData.number);
        // Height of a text line from the font metrics; it sets both the triangle's side and the
        // text's baseline offset.
        int fh = (int)(Math.abs(metrics.top) + metrics.bottom);
        int right = rect.right;
        int bottom = rect.bottom;
        // The triangle starts 2 pixels inside the corner and its two legs reach down and right by
        // fh.
        path.moveTo(rect.left + 2, rect.top + 2);
        path.lineTo(rect.left + fh, rect.top + 2);
        path.lineTo(rect.left + 2, rect.top + fh);
        path.close();

        fontPaint.setColor(Color.BLACK);
        fontPaint.setStrokeWidth(2.0F);
        fontPaint.setStyle(Paint.Style.STROKE);
        canvas.drawPath(path, fontPaint);
        fontPaint.setColor(Color.WHITE);
        fontPaint.setStrokeWidth(0);
        fontPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(path, fontPaint);
        fontPaint.setStrokeWidth(2.0F);
        fontPaint.setColor(Color.BLACK);
        fontPaint.setStyle(Paint.Style.STROKE);
        // The text's right edge sits 2 pixels inside the cell, and its baseline sits a quarter of
        // a line height above the cell's bottom.
        canvas.drawText(targetData.number, (float) right - fw - 2, (float) bottom - (fh / 4), fontPaint);

        fontPaint.setStrokeWidth(0);
        fontPaint.setColor(Color.WHITE);
        fontPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(targetData.number, (float) rect.right - fw - 2, (float) rect.bottom - (fh / 4), fontPaint);
    }

    /**
     * Handles every grid touch: redraws the grid, finds the touched cell, marks it, plays a sound
     * for the action, and when the touched cell changes stores it in preferences and forces a
     * preview.
     */
    private void drawColorGridPicker(MotionEvent event) {
        ColorGridData[] colorGridData = mColorGridData;
        // Zero-size rectangle at the touch point; Rect.intersects needs the point strictly inside
        // a cell, so a touch exactly on a border or outside the grid hits no cell.
        Rect activeRect = new Rect(Math.round(event.getX()), Math.round(event.getY()), Math.round(event.getX()), Math.round(event.getY()));
        // While the finger is down or moving, every cell shows its number; on up or cancel the
        // grid goes back to plain colors. Other actions leave the bitmap as it is and draw the
        // marker over it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                drawColorGridNumber();
                break;
            case MotionEvent.ACTION_UP:
                changeColorGrid();
                break;
            case MotionEvent.ACTION_MOVE:
                drawColorGridNumber();
                break;
            case MotionEvent.ACTION_CANCEL:
                changeColorGrid();
                break;
        }

        BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageViewColorGrid.getDrawable();
        Bitmap myBitmap = bitmapDrawable.getBitmap();
        Canvas canvas = new Canvas(myBitmap);

        //フォントのPaint
        Paint fontPaint = new Paint();
        fontPaint.setAntiAlias(true);
        fontPaint.setTextSize(Math.round(mColorGridData[0].getCell().height() / 3.0f));
        Paint.FontMetrics metrics = fontPaint.getFontMetrics();

        ColorGridData targetData = null;
        int index = -1;
        // The first cell hit wins; cells do not overlap, so at most one can contain the point.
        for (int i=0; i<colorGridData.length; i++) {
            if (Rect.intersects(colorGridData[i].getCell(), activeRect)) {
                targetData = colorGridData[i];
                drawColorGridPicker(targetData, canvas, fontPaint, metrics);
                index = i;
                // ACTION_DOWN also ends any scroll state, so drawColorGridPickerForButton shows
                // the marker again afterwards.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mScrollStatus = false;
                        mActionUp = false;
                        ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKON);
                        break;
                    case MotionEvent.ACTION_UP:
                        mActionUp = true;
                        ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CLICKOFF);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Plays the sweep sound only when the finger moves into a different cell
                        // than the one last stored.
                        if (mColorCellIndex != index) {
                            ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_CURL);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        mActionUp = true;
                        break;
                }
                break;
            }
        }

        // Stores the selection only when a cell was hit and it differs from the last one, so
        // holding still or moving inside one cell writes nothing.
        if (index > -1 && mColorCellIndex != index) {
            MySharedPreferencesManager manager = ((MainActivity) getActivity()).getMySharedPreferencesManager();
            // Saves the list color's index, not the cell index; makeColorGrid uses it to scroll
            // the list back to that color.
            manager.setInt("bg_color_index_key", mColorTableDataCurrent.getIndex());
            manager.setString("bg_color_number_key", colorGridData[index].number);
            manager.setInt("bg_color_red_key", colorGridData[index].getRedI());
            manager.setInt("bg_color_green_key", colorGridData[index].getGreenI());
            manager.setInt("bg_color_blue_key", colorGridData[index].getBlueI());
            drawPhotoImage(true);
            mColorCellIndex = index;
        }
    }

    /**
     * Rebuilds the grid and draws every cell's number on it, with the same outline-then-fill text
     * as the marker, for use during touches and list scrolls.
     */
    private void drawColorGridNumber() {
        changeColorGrid();
        BitmapDrawable bitmapDrawable = (BitmapDrawable) mImageViewColorGrid.getDrawable();
        Bitmap myBitmap = bitmapDrawable.getBitmap();
        if (myBitmap != null) {
            //フォントのPaint
            Paint fontPaint = new Paint();
            fontPaint.setTextSize(Math.round(mColorGridData[0].getCell().height() / 3.0f));
            Paint.FontMetrics metrics = fontPaint.getFontMetrics();

            fontPaint.setAntiAlias(true);
            Canvas canvas = new Canvas(myBitmap);
            ColorGridData[] colorGridData = mColorGridData;
            for (int i=0; i<colorGridData.length; i++) {
                Rect rect = colorGridData[i].getCell();
                int fw = (int)fontPaint.measureText(colorGridData[i].number);
                int fh = (int)(Math.abs(metrics.top) + metrics.bottom);
                int right = rect.right;
                int bottom = rect.bottom;
                fontPaint.setStrokeWidth(2.0F);
                fontPaint.setColor(Color.BLACK);
                fontPaint.setStyle(Paint.Style.STROKE);
                canvas.drawText(colorGridData[i].number, (float) right - fw - 2, (float) bottom - (fh / 4), fontPaint);

                fontPaint.setStrokeWidth(0);
                fontPaint.setColor(Color.WHITE);
                fontPaint.setStyle(Paint.Style.FILL);
                canvas.drawText(colorGridData[i].number, (float) rect.right - fw - 2, (float) rect.bottom - (fh / 4), fontPaint);
            }
        }
    }

    /**
     * Builds a new grid bitmap of the measured view size, recomputes all cells from the current
     * list color and paints each one; it relies on layout having run, since a zero size makes
     * Bitmap.createBitmap throw.
     */
    private void changeColorGrid() {
        mImageViewColorGrid.setImageDrawable(null);
        Bitmap bitmap = Bitmap.createBitmap(mImageViewColorGrid.getMeasuredWidth(), mImageViewColorGrid.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        final Paint paint = new Paint();
        makeColorGridData(mColorTableDataCurrent);
        ColorGridData[] colorGridData = mColorGridData;
        for (int i=0; i<colorGridData.length; i++) {
            paint.setColor(Color.argb(255, colorGridData[i].getRedI(), colorGridData[i].getGreenI(), colorGridData[i].getBlueI()));
            canvas.drawRect(colorGridData[i].getCell(), paint);
        }
        MySharedPreferencesManager manager = ((MainActivity) getActivity()).getMySharedPreferencesManager();
        // The filled circle appears only when a filtered mode is active, so the gray row shows a
        // center mark while a mode is on.
        if (manager.getInt("bg_color_mode_key") != MySharedPreferencesManager.BG_COLOR_MODE_OFF) {
            //フォントのPaint
            paint.setTextSize(Math.round(mColorGridData[0].getCell().height() / 4.0f));
            Paint.FontMetrics metrics = paint.getFontMetrics();
            paint.setAntiAlias(true);
            Rect rect = colorGridData[34].getCell();
            // 中間グレー(G4)のセルに●を表示する
            String target = "\u25CF";
            int fw = (int) paint.measureText(target);
            int fh = (int) (Math.abs(metrics.top) + metrics.bottom);

            paint.setStrokeWidth(2.0F);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // Centers the circle horizontally and moves the baseline a third of a line below the
            // center so the glyph sits near the cell's middle.
            canvas.drawText(target, (float) rect.centerX() - fw / 2, (float) rect.centerY() + fh / 3, paint);

            paint.setStrokeWidth(0);
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawText(target, (float) rect.centerX() - fw / 2, (float) rect.centerY() + fh / 3, paint);
        }
        mImageViewColorGrid.setImageBitmap(bitmap);
    }

    @Override
    public void onBackPressed() {
        ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_DONE_1);
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        fragmentManager.popBackStack();
    }

    /**
     * カラーグリッドの各セルの色と位置を設定する
     */
    private void makeColorGridData(ColorTableData data) {
        // Gray row colors by array index: 5 is black, 4, 3, 34, 2 and 1 step up in sixths, and 0
        // is white; the positions below put them left to right as G1 to G7.
        mColorGridData[0].red = 255 / 255.0f;
        mColorGridData[0].green = 255 / 255.0f;
        mColorGridData[0].blue = 255 / 255.0f;
        mColorGridData[1].red = 0.833f;
        mColorGridData[1].green = 0.833f;
        mColorGridData[1].blue = 0.833f;
        mColorGridData[2].red = 0.667f;
        mColorGridData[2].green = 0.667f;
        mColorGridData[2].blue = 0.667f;
        mColorGridData[34].red = 0.5f;
        mColorGridData[34].green = 0.5f;
        mColorGridData[34].blue = 0.5f;
        mColorGridData[3].red = 0.333f;
        mColorGridData[3].green = 0.333f;
        mColorGridData[3].blue = 0.333f;
        mColorGridData[4].red = 0.167f;
        mColorGridData[4].green = 0.167f;
        mColorGridData[4].blue = 0.167f;
        mColorGridData[5].red = 0 / 255.0f;
        mColorGridData[5].green = 0 / 255.0f;
        mColorGridData[5].blue = 0 / 255.0f;

        // Cell 33 is the list color itself; every mixed cell below is derived from it, so it must
        // be set first.
        mColorGridData[33].red = data.getRedF();
        mColorGridData[33].green = data.getGreenF();
        mColorGridData[33].blue = data.getBlueF();

        // The right edge of each row, cells 6, 13, 19, 24, 28 and 31, goes from 6 parts white and
        // 1 part color down to 1 part white and 6 parts color. For pure red, cell 6 has red 1 and
        // green 6/7, which getGreenI rounds to 219.
        mColorGridData[6].red = (mColorGridData[0].red * 6f + mColorGridData[33].red * 1f) / 7f;
        mColorGridData[6].green = (mColorGridData[0].green * 6f + mColorGridData[33].green * 1f) / 7f;
        mColorGridData[6].blue = (mColorGridData[0].blue * 6f + mColorGridData[33].blue * 1f) / 7f;
        mColorGridData[13].red = (mColorGridData[0].red * 5f + mColorGridData[33].red * 2f) / 7f;
        mColorGridData[13].green = (mColorGridData[0].green * 5f + mColorGridData[33].green * 2f) / 7f;
        mColorGridData[13].blue = (mColorGridData[0].blue * 5f + mColorGridData[33].blue * 2f) / 7f;
        mColorGridData[19].red = (mColorGridData[0].red * 4f + mColorGridData[33].red * 3f) / 7f;
        mColorGridData[19].green = (mColorGridData[0].green * 4f + mColorGridData[33].green * 3f) / 7f;
        mColorGridData[19].blue = (mColorGridData[0].blue * 4f + mColorGridData[33].blue * 3f) / 7f;
        mColorGridData[24].red = (mColorGridData[0].red * 3f + mColorGridData[33].red * 4f) / 7f;
        mColorGridData[24].green = (mColorGridData[0].green * 3f + mColorGridData[33].green * 4f) / 7f;
        mColorGridData[24].blue = (mColorGridData[0].blue * 3f + mColorGridData[33].blue * 4f) / 7f;
        mColorGridData[28].red = (mColorGridData[0].red * 2f + mColorGridData[33].red * 5f) / 7f;
        mColorGridData[28].green = (mColorGridData[0].green * 2f + mColorGridData[33].green * 5f) / 7f;
        mColorGridData[28].blue = (mColorGridData[0].blue * 2f + mColorGridData[33].blue * 5f) / 7f;
        mColorGridData[31].red = (mColorGridData[0].red * 1f + mColorGridData[33].red * 6f) / 7f;
        mColorGridData[31].green = (mColorGridData[0].green * 1f + mColorGridData[33].green * 6f) / 7f;
        mColorGridData[31].blue = (mColorGridData[0].blue * 1f + mColorGridData[33].blue * 6f) / 7f;

        // The left edge of each row, cells 12, 18, 23, 27, 30 and 32, mixes black with the color
        // in the same sevenths; for pure red, cell 12 is red 1/7, or 36.
        mColorGridData[12].red = (mColorGridData[5].red * 6f + mColorGridData[33].red * 1f) / 7f;
        mColorGridData[12].green = (mColorGridData[5].green * 6f + mColorGridData[33].green * 1f) / 7f;
        mColorGridData[12].blue = (mColorGridData[5].blue * 6f + mColorGridData[33].blue * 1f) / 7f;
        mColorGridData[18].red = (mColorGridData[5].red * 5f + mColorGridData[33].red * 2f) / 7f;
        mColorGridData[18].green = (mColorGridData[5].green * 5f + mColorGridData[33].green * 2f) / 7f;
        mColorGridData[18].blue = (mColorGridData[5].blue * 5f + mColorGridData[33].blue * 2f) / 7f;
        mColorGridData[23].red = (mColorGridData[5].red * 4f + mColorGridData[33].red * 3f) / 7f;
        mColorGridData[23].green = (mColorGridData[5].green * 4f + mColorGridData[33].green * 3f) / 7f;
        mColorGridData[23].blue = (mColorGridData[5].blue * 4f + mColorGridData[33].blue * 3f) / 7f;
        mColorGridData[27].red = (mColorGridData[5].red * 3f + mColorGridData[33].red * 4f) / 7f;
        mColorGridData[27].green = (mColorGridData[5].green * 3f + mColorGridData[33].green * 4f) / 7f;
        mColorGridData[27].blue = (mColorGridData[5].blue * 3f + mColorGridData[33].blue * 4f) / 7f;
        mColorGridData[30].red = (mColorGridData[5].red * 2f + mColorGridData[33].red * 5f) / 7f;
        mColorGridData[30].green = (mColorGridData[5].green * 2f + mColorGridData[33].green * 5f) / 7f;
        mColorGridData[30].blue = (mColorGridData[5].blue * 2f + mColorGridData[33].blue * 5f) / 7f;
        mColorGridData[32].red = (mColorGridData[5].red * 1f + mColorGridData[33].red * 6f) / 7f;
        mColorGridData[32].green = (mColorGridData[5].green * 1f + mColorGridData[33].green * 6f) / 7f;
        mColorGridData[32].blue = (mColorGridData[5].blue * 1f + mColorGridData[33].blue * 6f) / 7f;

        // Inner cells of each row blend that row's two edge cells evenly, so each row runs from
        // its black side on the left to its white side on the right; these lines need both edges
        // computed above.
        mColorGridData[7].red = (mColorGridData[6].red * 5f + mColorGridData[12].red * 1f) / 6f;
        mColorGridData[7].green = (mColorGridData[6].green * 5f + mColorGridData[12].green * 1f) / 6f;
        mColorGridData[7].blue = (mColorGridData[6].blue * 5f + mColorGridData[12].blue * 1f) / 6f;
        mColorGridData[8].red = (mColorGridData[6].red * 4f + mColorGridData[12].red * 2f) / 6f;
        mColorGridData[8].green = (mColorGridData[6].green * 4f + mColorGridData[12].green * 2f) / 6f;
        mColorGridData[8].blue = (mColorGridData[6].blue * 4f + mColorGridData[12].blue * 2f) / 6f;
        // Cell 9 is the midpoint of its row; for pure red its red is the mean of 1 and 1/7, 146,
        // and its green is half of 6/7, 109.
        mColorGridData[9].red = (mColorGridData[6].red * 3f + mColorGridData[12].red * 3f) / 6f;
        mColorGridData[9].green = (mColorGridData[6].green * 3f + mColorGridData[12].green * 3f) / 6f;
        mColorGridData[9].blue = (mColorGridData[6].blue * 3f + mColorGridData[12].blue * 3f) / 6f;
        mColorGridData[10].red = (mColorGridData[6].red * 2f + mColorGridData[12].red * 4f) / 6f;
        mColorGridData[10].green = (mColorGridData[6].green * 2f + mColorGridData[12].green * 4f) / 6f;
        mColorGridData[10].blue = (mColorGridData[6].blue * 2f + mColorGridData[12].blue * 4f) / 6f;
        mColorGridData[11].red = (mColorGridData[6].red * 1f + mColorGridData[12].red * 5f) / 6f;
        mColorGridData[11].green = (mColorGridData[6].green * 1f + mColorGridData[12].green * 5f) / 6f;
        mColorGridData[11].blue = (mColorGridData[6].blue * 1f + mColorGridData[12].blue * 5f) / 6f;

        mColorGridData[14].red = (mColorGridData[13].red * 4f + mColorGridData[18].red * 1f) / 5f;
        mColorGridData[14].green = (mColorGridData[13].green * 4f + mColorGridData[18].green * 1f) / 5f;
        mColorGridData[14].blue = (mColorGridData[13].blue * 4f + mColorGridData[18].blue * 1f) / 5f;
        mColorGridData[15].red = (mColorGridData[13].red * 3f + mColorGridData[18].red * 2f) / 5f;
        mColorGridData[15].green = (mColorGridData[13].green * 3f + mColorGridData[18].green * 2f) / 5f;
        mColorGridData[15].blue = (mColorGridData[13].blue * 3f + mColorGridData[18].blue * 2f) / 5f;
        mColorGridData[16].red = (mColorGridData[13].red * 2f + mColorGridData[18].red * 3f) / 5f;
        mColorGridData[16].green = (mColorGridData[13].green * 2f + mColorGridData[18].green * 3f) / 5f;
        mColorGridData[16].blue = (mColorGridData[13].blue * 2f + mColorGridData[18].blue * 3f) / 5f;
        mColorGridData[17].red = (mColorGridData[13].red * 1f + mColorGridData[18].red * 4f) / 5f;
        mColorGridData[17].green = (mColorGridData[13].green * 1f + mColorGridData[18].green * 4f) / 5f;
        mColorGridData[17].blue = (mColorGridData[13].blue * 1f + mColorGridData[18].blue * 4f) / 5f;

        mColorGridData[20].red = (mColorGridData[19].red * 3f + mColorGridData[23].red * 1f) / 4f;
        mColorGridData[20].green = (mColorGridData[19].green * 3f + mColorGridData[23].green * 1f) / 4f;
        mColorGridData[20].blue = (mColorGridData[19].blue * 3f + mColorGridData[23].blue * 1f) / 4f;
        mColorGridData[21].red = (mColorGridData[19].red * 2f + mColorGridData[23].red * 2f) / 4f;
        mColorGridData[21].green = (mColorGridData[19].green * 2f + mColorGridData[23].green * 2f) / 4f;
        mColorGridData[21].blue = (mColorGridData[19].blue * 2f + mColorGridData[23].blue * 2f) / 4f;
        mColorGridData[22].red = (mColorGridData[19].red * 1f + mColorGridData[23].red * 3f) / 4f;
        mColorGridData[22].green = (mColorGridData[19].green * 1f + mColorGridData[23].green * 3f) / 4f;
        mColorGridData[22].blue = (mColorGridData[19].blue * 1f + mColorGridData[23].blue * 3f) / 4f;

        mColorGridData[25].red = (mColorGridData[24].red * 2f + mColorGridData[27].red * 1f) / 3f;
        mColorGridData[25].green = (mColorGridData[24].green * 2f + mColorGridData[27].green * 1f) / 3f;
        mColorGridData[25].blue = (mColorGridData[24].blue * 2f + mColorGridData[27].blue * 1f) / 3f;
        mColorGridData[26].red = (mColorGridData[24].red * 1f + mColorGridData[27].red * 2f) / 3f;
        mColorGridData[26].green = (mColorGridData[24].green * 1f + mColorGridData[27].green * 2f) / 3f;
        mColorGridData[26].blue = (mColorGridData[24].blue * 1f + mColorGridData[27].blue * 2f) / 3f;

        mColorGridData[29].red = (mColorGridData[28].red * 1f + mColorGridData[30].red * 1f) / 2f;
        mColorGridData[29].green = (mColorGridData[28].green * 1f + mColorGridData[30].green * 1f) / 2f;
        mColorGridData[29].blue = (mColorGridData[28].blue * 1f + mColorGridData[30].blue * 1f) / 2f;

        // The grid is 8 rows of equal height ch; the gray row has 7 cells and the rows below have
        // 7, 6, 5, 4, 3, 2 and 1 cells, each row's width split equally.
        int cw = Math.round(mImageViewColorGrid.getMeasuredWidth() / 7.0f);
        int ch = Math.round(mImageViewColorGrid.getMeasuredHeight() / 8.0f);
        mColorGridData[5].number = "G1";mColorGridData[5].setCell(new Rect(cw * 0, 0 * ch, cw * 0 + cw, 1 * ch));
        mColorGridData[4].number = "G2";mColorGridData[4].setCell(new Rect(cw * 1, 0 * ch, cw * 1 + cw, 1 * ch));
        mColorGridData[3].number = "G3";mColorGridData[3].setCell(new Rect(cw * 2, 0 * ch, cw * 2 + cw, 1 * ch));
        mColorGridData[34].number = "G4";mColorGridData[34].setCell(new Rect(cw * 3, 0 * ch, cw * 3 + cw, 1 * ch));
        mColorGridData[2].number = "G5";mColorGridData[2].setCell(new Rect(cw * 4, 0 * ch, cw * 4 + cw, 1 * ch));
        mColorGridData[1].number = "G6";mColorGridData[1].setCell(new Rect(cw * 5, 0 * ch, cw * 5 + cw, 1 * ch));
        // The last cell of each row reaches the measured right edge so rounding in cw leaves no
        // gap; for a 704 pixel width cw is 101 and G7 spans 606 to 704.
        mColorGridData[0].number = "G7";mColorGridData[0].setCell(new Rect(cw * 6, 0 * ch, mImageViewColorGrid.getMeasuredWidth(), 1 * ch));

        // Numbers run 1 to 28 left to right and top to bottom across the mixed rows; j carries
        // across rows, so row two starts at 8 and the bottom row's cell 33 gets 28.
        int j = 1;
        for (int i = 0; i < 7; i++) {
            if (i < 6) {
                // Filled from index 12 down to 6, so the darker cells sit on the left.
                mColorGridData[12 - i].setCell(new Rect(cw * i, ch, cw * i + cw, ch * 2));
            } else {
                mColorGridData[12 - i].setCell(new Rect(cw * i, ch, mImageViewColorGrid.getMeasuredWidth(), ch * 2));
            }
            mColorGridData[12 - i].number = "" + j;j++;
        }
        // Each following row recomputes cw for one fewer cell; the row's rectangles use the shared
        // ch, so row bottoms are multiples of ch rather than clamped to the view height.
        cw = Math.round(mImageViewColorGrid.getMeasuredWidth() / 6.0f);
        for (int i = 0; i < 6; i++) {
            if (i < 5) {
                mColorGridData[18 - i].setCell(new Rect(cw * i, ch * 2, cw * i + cw, ch * 3));
            } else {
                mColorGridData[18 - i].setCell(new Rect(cw * i, ch * 2, mImageViewColorGrid.getMeasuredWidth(), ch * 3));
            }
            mColorGridData[18 - i].number = "" + j;j++;
        }
        cw = Math.round(mImageViewColorGrid.getMeasuredWidth() / 5.0f);
        for (int i = 0; i < 5; i++) {
            if (i < 4) {
                mColorGridData[23 - i].setCell(new Rect(cw * i, ch * 3, cw * i + cw, ch * 4));
            } else {
                mColorGridData[23 - i].setCell(new Rect(cw * i, ch * 3, mImageViewColorGrid.getMeasuredWidth(), ch * 4));
            }
            mColorGridData[23 - i].number = "" + j;j++;
        }
        cw = Math.round(mImageViewColorGrid.getMeasuredWidth() / 4.0f);
        for (int i = 0; i < 4; i++) {
            if (i < 3) {
                mColorGridData[27 - i].setCell(new Rect(cw * i, ch * 4, cw * i + cw, ch * 5));
            } else {
                mColorGridData[27 - i].setCell(new Rect(cw * i, ch * 4, mImageViewColorGrid.getMeasuredWidth(), ch * 5));
            }
            mColorGridData[27 - i].number = "" + j;j++;
        }
        cw = Math.round(mImageViewColorGrid.getMeasuredWidth() / 3.0f);
        for (int i = 0; i < 3; i++) {
            if (i < 2) {
                mColorGridData[30 - i].setCell(new Rect(cw * i, ch * 5, cw * i + cw, ch * 6));
            } else {
                mColorGridData[30 - i].setCell(new Rect(cw * i, ch * 5, mImageViewColorGrid.getMeasuredWidth(), ch * 6));
            }
            mColorGridData[30 - i].number = "" + j;j++;
        }
        cw = Math.round(mImageViewColorGrid.getMeasuredWidth() / 2.0f);
        for (int i = 0; i < 2; i++) {
            if (i < 1) {
                mColorGridData[32 - i].setCell(new Rect(cw * i, ch * 6, cw * i + cw, ch * 7));
            } else {
                mColorGridData[32 - i].setCell(new Rect(cw * i, ch * 6, mImageViewColorGrid.getMeasuredWidth(), ch * 7));
            }
            mColorGridData[32 - i].number = "" + j;j++;
        }
        // Bottom row: the list color alone, one cell spanning the full width.
        cw = Math.round(mImageViewColorGrid.getMeasuredWidth() / 1.0f);
        for (int i = 0; i < 1; i++) {
            mColorGridData[33 - i].setCell(new Rect(cw * i, ch * 7, cw * i + cw, ch * 8));
            mColorGridData[33 - i].number = "" + j;j++;
        }
    }

    /**
     * 色テーブル作成
     */
    private List<ColorTableData> makeColorTableData() {
        // Sixty colors packed as 0xRRGGBB integers; list position is the color's index, which is
        // what preferences store and what makeColorGrid restores.
        Integer[] table = new Integer[60];
        table[0] = 16711680;
        table[1] = 16711705;
        table[2] = 16711731;
        table[3] = 16711756;
        table[4] = 16711782;
        table[5] = 16711807;
        table[6] = 16711833;
        table[7] = 16711858;
        table[8] = 16711884;
        table[9] = 16711909;
        table[10] = 16711935;
        table[11] = 15007999;
        table[12] = 13369599;
        table[13] = 11665663;
        table[14] = 10027263;
        table[15] = 8323327;
        table[16] = 6684927;
        table[17] = 6029567;
        table[18] = 3342591;
        table[19] = 1638655;
        table[20] = 255;
        table[21] = 6655;
        table[22] = 13311;
        table[23] = 23807;
        table[24] = 26367;
        table[25] = 32767;
        table[26] = 39423;
        table[27] = 45823;
        table[28] = 52479;
        table[29] = 58879;
        table[30] = 65535;
        table[31] = 65509;
        table[32] = 65484;
        table[33] = 65458;
        table[34] = 65433;
        table[35] = 65407;
        table[36] = 65382;
        table[37] = 65372;
        table[38] = 65331;
        table[39] = 65305;
        table[40] = 65280;
        table[41] = 1703680;
        table[42] = 3407616;
        table[43] = 6094592;
        table[44] = 6749952;
        table[45] = 8388352;
        table[46] = 10092288;
        table[47] = 11730688;
        table[48] = 13434624;
        table[49] = 15073024;
        table[50] = 16776960;
        table[51] = 16770304;
        table[52] = 16763904;
        table[53] = 16757248;
        table[54] = 16750848;
        table[55] = 16744192;
        table[56] = 16737792;
        table[57] = 16735232;
        table[58] = 16724736;
        table[59] = 16718080;

        List<ColorTableData> colorTableDatas = new ArrayList<ColorTableData>();

        // Masking and dividing take each byte out; for 0x123456 red is 0x12, green 0x34 and blue
        // 0x56.
        for (int i=0; i<table.length; i++) {
            Integer red = (table[i] & 0xFF0000) / 0x010000;
            Integer green = (table[i] & 0x00FF00) / 0x000100;
            Integer blue = table[i] & 0x0000FF;

            ColorTableData colorTableData = new ColorTableData();
            colorTableData.setAlpha(255);
            colorTableData.setRed(red);
            colorTableData.setGreen(green);
            colorTableData.setBlue(blue);
            // The index travels with the color, so a selection can record which list entry it came
            // from after the list has wrapped.
            colorTableData.setIndex(i);

            colorTableDatas.add(colorTableData);
        }

        return colorTableDatas;
    }

    /**
     * Forwards the uri to the host only while a listener is attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the listener interface; if it does not, attaching fails
        // at once with a ClassCastException naming the activity.
        try {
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
        // Every start sends an analytics event with this fragment's tag.
        AppController.getInstance().sendAnalytics("select_content", TAG, "start");
        EditFragment editFragment = (EditFragment) getFragmentManager().findFragmentByTag("EditFragment");
        // On platform versions up to JELLY_BEAN_MR2 the editor's surface view is hidden and
        // restored by mRunnableEdit half a second later.
        if (editFragment != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            editFragment.getPhotoSurfaceView().setVisibility(View.INVISIBLE);
            mHandler.postDelayed(mRunnableEdit, 500);
        }
        // Runs on every start, so each start registers a new layout callback that rebuilds the
        // adapter, listeners and grid.
        makeColorGrid();
    }

    @Override
    public void onStop() {
        super.onStop();
        LogUtil.d(TAG, "onStop()");
        // Pending preview and editor runs are dropped so neither touches views after the fragment
        // stops.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableEdit);
            mHandler.removeCallbacks(mRunnable);
        }
        final EditFragment editFragment = ((MainActivity)getActivity()).getEditFragment();
        if (editFragment != null) {
            // Asks the editor's surface view for a full redraw once the picker is no longer
            // showing.
            editFragment.getPhotoSurfaceView().drawForce();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d(TAG, "onResume()");
    }

    @Override
    public void onDestroy() {
        LogUtil.d(TAG, "onDestroy()");
        // Callbacks are removed before the handler is dropped, then both photo bitmaps are
        // recycled and cleared.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnableEdit);
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        super.onDestroy();
        if(mPhotoBmp != null) {
            mPhotoBmp.recycle();
            mPhotoBmp = null;
        }
        if(mBaseBmp != null) {
            mBaseBmp.recycle();
            mBaseBmp = null;
        }
        mHandler = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host activity; onAttach enforces it.
         */
        public void onFragmentInteraction(Uri uri);
    }

    protected float range(int percentage, float start, float end) {
        // Linear interpolation from start to end by a percentage; 25 percent between 10 and 30
        // gives 15.
        return (end - start) * percentage / 100.0f + start;
    }

    /**
     * Keeps the endless list aligned and updates the grid from the list row four below the top;
     * every row visit goes through the adapter's wrapping getItem.
     */
    private final class ColorTableListOnScrollListener implements AbsListView.OnScrollListener {
        private boolean mScrollSw = false;
        /**
         * Starts at one full cycle into the list, matching where makeColorGrid scrolls; this
         * initializer needs mCustomAdapater already set.
         */
        private int mFirstVisibleItem = mCustomAdapater.getItemRealCount();

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            LogUtil.d(TAG, "scrollState="+scrollState);
            // When scrolling stops the list snaps to the last top row seen, so a row edge lines up
            // with the top; a new touch scroll hides the marker and allows the same cell to be
            // chosen again.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                view.setSelection(mFirstVisibleItem);
                LogUtil.d(TAG, "mFirstVisibleItem="+mFirstVisibleItem+" pos="+(mFirstVisibleItem % mCustomAdapater.getItemRealCount()));
                mScrollSw = false;
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                mScrollSw = true;
                mScrollStatus = true;
                mColorCellIndex = -1;
            }
            // The current color is the row four below the top; top row 125 gives pos 5 and list
            // color 9. Items are fetched through the wrapping getItem, so pos + 4 past 59 wraps to
            // the start.
            int pos = mFirstVisibleItem % mCustomAdapater.getItemRealCount();
            ColorTableData data = mCustomAdapater.getItem(pos + 4);
            mColorTableDataCurrent = data;
            // At rest the grid is plain; during a scroll or fling it shows the cell numbers.
            // Neither path moves the marker or redraws the preview.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                LogUtil.d(TAG, "data=" + data.toString());
                changeColorGrid();
            } else {
                drawColorGridNumber();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            LogUtil.d(TAG, "onScroll()");
            // The slider click plays only for row changes caused while the finger drives the
            // scroll.
            if (mFirstVisibleItem != firstVisibleItem && mScrollSw) {
                ((MainActivity) getActivity()).getMySoundManager().play(MySoundManager.SOUNDID_SLIDER_CLICK);
            }
            if (mCustomAdapater.getCount() == 0) {
                return;
            }
            // The adapter reports Integer.MAX_VALUE rows, so the end is out of practical reach;
            // reaching the top row instead jumps back one full cycle.
            if (totalItemCount != 0 && totalItemCount == visibleItemCount+firstVisibleItem) {
                LogUtil.d(TAG, "一番最後");
            } else if (firstVisibleItem == 0) {
                LogUtil.d(TAG, "一番最初");
                // Row 60 shows the same color as row 0 because getItem wraps, so the jump is not
                // visible and scrolling up never runs out.
                view.setSelection(mCustomAdapater.getItemRealCount());
                int pos = mCustomAdapater.getItemRealCount();
                ColorTableData data = mCustomAdapater.getItem(pos+4);
                mColorTableDataCurrent = data;
            }

            // Remembered for the sound check and for the snap when scrolling stops.
            mFirstVisibleItem = firstVisibleItem;
        }
    }

    /**
     * Adapter that repeats the color list endlessly: it reports Integer.MAX_VALUE rows and maps
     * each position back by modulo the real size, which must not be zero.
     */
    private class CustomAdapter extends ArrayAdapter<ColorTableData> {
        public final int MIDDLE;

        public static final int HALF_MAX_VALUE = Integer.MAX_VALUE / 2;
        // リストデータ
        private List<ColorTableData> objects;
        private LayoutInflater mLayoutInflater;

        public CustomAdapter(Context context, int textViewResourceId, List<ColorTableData> objects) {
            super(context, textViewResourceId, objects);
            mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.objects = objects;
            // Largest multiple of the list size not above half of Integer.MAX_VALUE, so that row
            // shows item 0; with 60 colors it is 1073741820, because 1073741823 leaves remainder
            // 3.
            MIDDLE = HALF_MAX_VALUE - HALF_MAX_VALUE % this.objects.size();
        }

        public int getItemRealCount() {
            return objects.size();
        }

        @Override
        public int getCount() {
            // Reported as Integer.MAX_VALUE so the list can scroll far in both directions from its
            // starting cycle.
            return Integer.MAX_VALUE;
        }

        @Override
        public ColorTableData getItem(int position) {
            // Wraps any position onto the real list; with 60 colors position 64 returns item 4.
            return objects.get(position%objects.size());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 特定の行(position)のデータを得る
            ColorTableData data = getItem(position);
            // convertViewは使い回しされている可能性があるのでnullの時だけ新しく作る
            if (null == convertView) {
                // Recycled row views are reused as they are; only new rows are inflated.
                convertView = mLayoutInflater.inflate(R.layout.row_color, null);
            }
            // 行のTextViewに色とRGB値を表示する
            TextView textView = (TextView) convertView.findViewById(R.id.color_list_title_text);
            // Each row shows its color as the background and its hex RGB as text.
            textView.setBackgroundColor(Color.argb(data.getAlpha(), data.getRed(), data.getGreen(), data.getBlue()));
            textView.setText(data.toString());
            // The text view's height is set to one ninth of the row view's current height.
            textView.setHeight(convertView.getHeight() / 9);
            // Tags the row with its adapter position as a string.
            textView.setTag("" + position);
            return convertView;
        }
    }

    /**
     * カラーテーブルデータ保持クラス
     */
    private class ColorTableData {
        /**
         * Color channels and the list index held as boxed Integers; makeColorTableData sets all of
         * them before use, since unboxing an unset field throws NullPointerException.
         */
        private Integer alpha;
        private Integer red;
        private Integer green;
        private Integer blue;
        private Integer index;

        public Integer getAlpha() {
            return alpha;
        }

        public void setAlpha(Integer alpha) {
            this.alpha = alpha;
        }

        public Integer getRed() {
            return red;
        }

        /**
         * The F getters scale a 0 to 255 channel to 0 to 1 for the grid's float mixing; 255 gives
         * 1.0.
         */
        public float getRedF() {
            return red / 255f;
        }

        public void setRed(Integer red) {
            this.red = red;
        }

        public Integer getGreen() {
            return green;
        }

        public float getGreenF() {
            return green / 255f;
        }

        public void setGreen(Integer green) {
            this.green = green;
        }

        public Integer getBlue() {
            return blue;
        }

        public float getBlueF() {
            return blue / 255f;
        }

        public void setBlue(Integer blue) {
            this.blue = blue;
        }

        public Integer getIndex() {
            return index;
        }

        public void setIndex(Integer index) {
            this.index = index;
        }
        /**
         * RGB値を0埋め2桁の16進数で並べた文字列を返す
         */
        @Override
        public String toString() {
            // Red 255, green 128 and blue 0 give "FF 80 00".
            return String.format("%02X %02X %02X", red, green, blue);
        }
    }

    /**
     * One grid cell: its label, its screen rectangle and its color as floats from 0 to 1, all
     * filled by makeColorGridData.
     */
    private class ColorGridData {
        public String number;
        public Rect cell;
        public float red;
        public float green;
        public float blue;

        public Rect getCell() {
            return cell;
        }

        public void setCell(Rect cell) {
            this.cell = cell;
        }

        public Integer getRedI() {
            return Math.round(red * 255f);
        }
        public Integer getGreenI() {
            return Math.round(green * 255f);
        }
        public Integer getBlueI() {
            return Math.round(blue * 255f);
        }
    }
}
