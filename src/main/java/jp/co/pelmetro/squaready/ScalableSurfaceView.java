/*
 * Lets the user place a photo inside a square crop area with one- and two-finger gestures on a
 * SurfaceView, paints it over a background built from the same photo (filtered and blended with a
 * chosen color), and renders the result as square or trimmed bitmaps. mUndoList holds
 * ViewBitmapInfo entries, each a bitmap with a live matrix and a history of matrix snapshots, and
 * the last entry is the one drawn, moved and fitted. changePhotoImageBitmap seeds the list and
 * fits the photo, touch events change the live matrix and push a snapshot when the gesture ends,
 * and undoCanvas pops snapshots. The trim button's click swaps the list for one trimmed bitmap and
 * keeps the old list in mUndoBackupList, while its long click, when trimmed, returns to the
 * original photo. Surface painting takes the mHolder monitor, locks a canvas, calls draw(Canvas,
 * int) and posts the canvas in a finally block; the geometry, arrow images and trim button are set
 * up only by the constructor that takes a clipping rectangle.
 */
package jp.co.pelmetro.squaready;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHardLightBlendFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSoftLightBlendFilter;

public class ScalableSurfaceView extends SurfaceView implements SurfaceHolder.Callback,
		View.OnTouchListener {
	// タッチモード
	enum Mode {

		/**
		 * NONE means no finger gesture is running; redraw applies inertia only in NONE, and draw
		 * clips the photo to the square only in NONE with mTouchMode off. ONE_POINT drags, and
		 * TWO_POINT pinches around the finger midpoint.
		 */
		NONE, ONE_POINT, TWO_POINT
	}

	// 処理モード
	public final static int MODE_NORMAL = 0;
	/**
	 * Values for the mode argument of draw(Canvas, int). draw compares that argument by number
	 * only, and these numbers overlap the display and trim groups below.
	 */
	public final static int MODE_ROTATE = 3;
	public final static int MODE_MIRROR = 4;
	
	// ビットマップ表示モード
	public final static int MODE_PORTRAIT = 0;
	public final static int MODE_LANDSCAPE = 1;
	public final static int MODE_SQUARE = 2;
	/**
	 * getImageMode returns one of these. MODE_FULL wins whenever the mapped photo covers the crop
	 * square in both dimensions, and it is also the answer when no photo is loaded.
	 */
	public final static int MODE_FULL = 3;

	// トリム表示
	public final static int MODE_TRIM_ON = 1;
	/**
	 * changeTrimImageBitmap passes MODE_TRIM_ON to draw for the slightly shrunken preview, and
	 * undoCanvas passes MODE_TRIM_OFF for the white-veiled frame; each is followed 300 ms later by
	 * a MODE_NORMAL repaint.
	 */
	public final static int MODE_TRIM_OFF = 2;

	// 直線
	static class Line {
		/**
		 * Sets which parameter values count as lying on the line in validateIntersect: STRAIGHT
		 * accepts any, HALF only values from 0 up (the ray from p1 through p2), and SEGMENT only 0
		 * to 1 (p1 to p2 inclusive).
		 */
		enum LineType {

			STRAIGHT, HALF, SEGMENT
		}

		/**
		 * Public and mutable; getIntersectionPoint overwrites p1 with the intersection it finds.
		 */
		public PointF p1;
		public PointF p2;
		public LineType type;

		/**
		 * A null type, here or in the three-argument form, becomes STRAIGHT.
		 */
		public Line(PointF p1, PointF p2) {
			this(p1, p2, null);
		}

		public Line(PointF p1, PointF p2, LineType type) {
			this.p1 = p1;
			this.p2 = p2;
			this.type = (type == null) ? LineType.STRAIGHT : type;
		}

		/**
		 * Solves p1 + a·v1 = target.p1 + b·v2 with 2D cross products and accepts the result only
		 * if a fits this line's type and b fits the target's. Parallel lines (zero cross) and
		 * out-of-range parameters give null. On success this.p1 itself is moved to the point and
		 * returned, so the line changes. Example: (0,0)→(2,0) against (1,−1)→(1,1) gives v1=(2,0),
		 * v2=(0,2), a=−2/−4=0.5 and b=2/4=0.5, so p1 becomes (1,0).
		 */
		public PointF getIntersectionPoint(Line target) {
			PointF v1 = getVector();
			PointF v2 = target.getVector();

			if (cross(v1, v2) == 0) {
				return null;
			}
			float a = getA(v1, v2, this, target);
			float b = getB(v1, v2, this, target);
			if (validateIntersect(a) && target.validateIntersect(b)) {
				v1.set(v1.x * a, v1.y * a);
				this.p1.set(this.p1.x + v1.x, this.p1.y + v1.y);
				return this.p1;

			} else {
				return null;
			}
		}

		// 2つのベクトル同士のなす角の取得
		public float getAngle(Line l){

			// Signed angle in radians from this line's direction to l's, computed as atan2(cross,
			// dot), in the range −π to π. Example: directions (1,0) and (0,1) give atan2(1, 0) =
			// π/2, and swapping them gives −π/2.
			PointF v1 = this.getVector();
			PointF v2 = l.getVector();

			return (float)Math.atan2(v1.x*v2.y - v1.y*v2.x, v1.x*v2.x + v1.y*v2.y);
		}
		
		/**
		 * Returns a new PointF on each call, so getIntersectionPoint can scale the result in place
		 * without touching p1 or p2.
		 */
		public PointF getVector() {
			return new PointF(p2.x - p1.x, p2.y - p1.y);
		}

		/**
		 * The parameters shadow the fields p1 and p2, so only the arguments are used: it returns
		 * the first argument minus the second.
		 */
		public PointF subtract(PointF p1, PointF p2) {
			return new PointF(p1.x - p2.x, p1.y - p2.y);
		}

		/**
		 * The z component of the 2D cross product; it is zero when the vectors are parallel or
		 * when one has zero length.
		 */
		private float cross(PointF v1, PointF v2) {
			return v1.x * v2.y - v1.y * v2.x;
		}

		/**
		 * Parameter along line1 where it meets line2. cross(v2, v1) is the negation of the cross
		 * that getIntersectionPoint checks, so it is non-zero when called from there.
		 */
		private float getA(PointF v1, PointF v2, Line line1, Line line2) {
			PointF b = subtract(line2.p1, line1.p1);
			return cross(v2, b) / cross(v2, v1);
		}

		/**
		 * Parameter along line2, the mirror of getA; its divisor is the cross that
		 * getIntersectionPoint has already checked to be non-zero.
		 */
		private float getB(PointF v1, PointF v2, Line line1, Line line2) {
			PointF a = subtract(line1.p1, line2.p1);
			return cross(v1, a) / cross(v1, v2);
		}

		/**
		 * Checks the parameter against this line's own type, so in getIntersectionPoint each line
		 * tests its own value.
		 */
		private boolean validateIntersect(float ab) {
			if (LineType.HALF.equals(type)) {
				return (0 <= ab) ? true : false;

			} else if (LineType.SEGMENT.equals(type)) {
				return (0 <= ab && ab <= 1) ? true : false;

			} else {
				return true;
			}
		}

		/**
		 * Marks an open end with an arrow: before p1 only for STRAIGHT, after p2 for STRAIGHT and
		 * HALF, and none for SEGMENT.
		 */
		@Override
		public String toString() {
			String ret = "";
			if (LineType.STRAIGHT.equals(type)) {
				ret += "---&gt; ";
			}
			ret += "(" + p1.x + ", " + p1.y + ") ---&gt; (" + p2.x + ", " + p2.y + ")";
			if (LineType.STRAIGHT.equals(type) || LineType.HALF.equals(type)) {
				ret += " ---&gt;";
			}

			return ret;
		}
	}

	// クラス内クラス
	private class ViewBitmapInfo {
		/**
		 * Snapshots of the live matrix, one pushed per finished gesture; the first is the initial
		 * placement. undoCanvas pops them, and it removes the whole entry once only one is left.
		 */
		private ArrayList<Matrix> mMatrixList = new ArrayList<Matrix>();
		/**
		 * Bounds of the bitmap in its own pixels, (0, 0, width, height). Mapping it through
		 * mBitmapMatrix gives the photo's on-screen rectangle that the rest of the view works
		 * with.
		 */
		private RectF mBitmapRect = null;
		private Bitmap mBitmap = null;
		/**
		 * The live matrix that gestures, fitting and alignment edit in place. addMatrix replaces
		 * it with a copy of the pushed matrix, so later edits do not change a stored snapshot.
		 */
		private Matrix mBitmapMatrix;

		/**
		 * Places the bitmap before any fitting. Untrimmed, its center goes onto the center of
		 * mClippingRectScreen; trimmed, its top-left goes to the top-left of mTrimRect, where
		 * getCanvasTrimBitmap cut it from, so it reappears in place. Example: a 400×300 bitmap
		 * with clip (0,0,1080,1440) is translated by (340, 570). The outer clip or trim rectangle
		 * must be set before construction.
		 */
		public ViewBitmapInfo(Bitmap bitmap, boolean trim) {
			mBitmap = bitmap;
			RectF tmpRect = new RectF();
			tmpRect.left = 0;
			tmpRect.top = 0;
			tmpRect.right = mBitmap.getWidth();
			tmpRect.bottom = mBitmap.getHeight();
			Matrix tmpMatrix = new Matrix();
			if (!trim) {
				tmpMatrix.postTranslate(mClippingRectScreen.centerX() - tmpRect.centerX(),
						mClippingRectScreen.centerY() - tmpRect.centerY());
			} else {
				tmpMatrix.postTranslate(mTrimRect.left, mTrimRect.top);
			}

			addMatrix(tmpMatrix);

			mBitmapRect = tmpRect;
		}

		/**
		 * Stores the given matrix object as the newest snapshot and resets the live matrix to a
		 * copy of it.
		 */
		public void addMatrix(Matrix matrix) {
			if (null != mMatrixList) {
				mMatrixList.add(matrix);
				mBitmapMatrix = new Matrix(matrix);
			}
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}

		public Matrix getBitmapMatrix() {
			return mBitmapMatrix;
		}

		public ArrayList<Matrix> getMatrix() {
			return mMatrixList;
		}

		/**
		 * The newest snapshot, which is the placement at the end of the last gesture, or null when
		 * the history is empty.
		 */
		public Matrix getCurMatrix() {
			return (mMatrixList.size() > 0) ? mMatrixList.get(mMatrixList.size() - 1) : null;
		}

		public RectF getRect() {
			return mBitmapRect;
		}
	}

	private static final String TAG = "ScalableView";

	// 最大、最小の拡大率
	private static final float MIN_RATIO = 0.03f;
	/**
	 * Bounds for mCurrentRatio, the product of pinch steps since the last reset; a pinch step is
	 * applied only while that product stays strictly between them.
	 */
	private static final float MAX_RATIO = 4.0f;
	// 背景カラー
	private int mBackGroundColorAlpha;
	/**
	 * Set only by changeBackGroundColor. draw uses red, green and blue for the half-transparent
	 * wash during touch and for the MODE_MIRROR fill.
	 */
	private int mBackGroundColorBlue;
	private int mBackGroundColorGreen;
	private int mBackGroundColorRed;
	// 背景切り抜き画像
	private Bitmap mBgFilterImage;
	// 背景画像
	private Bitmap mBgImage;
	// 上矢印画像
	private Bitmap mArrowUpImage;
	// 下矢印画像
	private Bitmap mArrowDownImage;
	// 左矢印画像
	private Bitmap mArrowLeftImage;
	// 右矢印画像
	private Bitmap mArrowRightImage;
	// 回転フラグ
	private boolean mRotate = false;
	// SurfaceHolder
	private SurfaceHolder mHolder;

	// 画面上で切り抜きを行う矩形範囲
	private RectF mClippingRectScreen = new RectF();
	// 写真の切り抜き範囲の正方形
	private RectF mClippingRectSquare = new RectF();
	// 写真の移動範囲の正方形
	private RectF mMovingRectSquare = new RectF();
	// 表示範囲内でのトリミング後のサイズ
	private RectF mTrimRect = new RectF();
	// 処理間隔
	private int mInterval = 100;

	// 2点間の長さ
	private float mOldDistance = 0f;
	/**
	 * Midpoint of the two fingers, refreshed on each two-finger move and used as the pivot of the
	 * pinch scale.
	 */
	private PointF mMiddle = new PointF();
	/**
	 * Cumulative pinch scale; it is reset to 1 when the photo is replaced, trimmed or undone.
	 */
	private float mCurrentRatio = 1.0f;

	// 前回の2点間の直線
	private Line mPreviousLine;

	// 慣性モーション
	private boolean mInertial = false;
	/**
	 * Per-tick decay for inertial speed: a 10 px step shrinks to 8, then 6.4 and so on, and redraw
	 * zeroes it once it falls below 1, on the eleventh tick (10 × 0.8^11 ≈ 0.86).
	 */
	private float mSpeedDecRatio = 0.80f;
	/**
	 * The same decay for mAngleSpeed, which redraw passes to postRotate in degrees.
	 */
	private float mAngleSpeedDecRatio = 0.80f;

	// 指座標
	private PointF mPrevious = new PointF();
	// スピード
	private PointF mSpeed = new PointF();
	// 角速度
	private float mAngleSpeed = 0.0f;

	// モード
	private Mode mMode = Mode.NONE;

	/**
	 * The self-reposting inertia loop started by initView; it stays null when inertia is off.
	 */
	private Runnable mRunnable;

	/**
	 * Created lazily by getHandler and dropped by surfaceDestroyed.
	 */
	private Handler mHandler;
	// Activity
	private Context mContext;
	// トリム用ボタン
	private ImageButton mTrimButton;
	// Undoリスト
	private ArrayList<ViewBitmapInfo> mUndoList;
	// Undoバックアップリスト
	private ArrayList<ViewBitmapInfo> mUndoBackupList;
	// ファーストバックアップ
	private ViewBitmapInfo mBackupBaseViewBitmapInfo;
	// タッチモード
	private boolean mTouchMode = false;
	// 切り抜き範囲からのはみ出しモード
	private boolean mOverMode = false;
	// 枠の位置
	private int mTranslationMode = 0;

	// Constructor
	public ScalableSurfaceView(Context context) {
		this(context, null);
	}

	// Constructor
	public ScalableSurfaceView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	// Constructor
	public ScalableSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// When attributes are given, initView reads the interval, the decay ratios and the inertia
		// flag from them before mHolder exists; the delayed first redraw runs only after the
		// constructor has set mHolder.
		initView(context, attrs, defStyle);

		mContext = context;

		// draw checks this list for null, because resetScalableSurfaceView sets it to null.
		mUndoList = new ArrayList<ViewBitmapInfo>();

		mHolder = getHolder();
		// A transparent surface format lets the pixels that draw clears stay transparent.
		mHolder.setFormat(PixelFormat.TRANSPARENT);
		setClickable(true);
		setFocusableInTouchMode(true);
		// The holder callbacks keep mHolder current, and the touch listener routes every touch to
		// onTouchProcess.
		mHolder.addCallback(this);
		setOnTouchListener(this);

		initView(context, null, defStyle);
	}

	// 最後のUndo情報を取得
	private ViewBitmapInfo getCurUndoInfo() {
		return (mUndoList.size() > 0) ? mUndoList.get(mUndoList.size() - 1) : null;
	}

	// ハンドラ
	@Override
	public Handler getHandler() {
		// Replaces View.getHandler with a handler created lazily on the calling thread, so posting
		// works even before the view is attached; a new one is made after surfaceDestroyed drops
		// it.
		if (null == mHandler) {
			mHandler = new Handler();
		}
		return mHandler;
	}

	// 切り抜き範囲とトリムボタンを指定するコンストラクタ
	public ScalableSurfaceView(Context context, RectF clipingRectScreen, ImageButton trimButton,
			Boolean rotate) {
		// Goes through the two-argument constructor with no attributes, so inertia stays off and
		// mInterval keeps 100.
		this(context, null);

		mContext = context;

		// 切り抜きを行う矩形範囲
		LogUtil.d(TAG, "clippingRect=" + clipingRectScreen.toString());

		mClippingRectScreen.set(clipingRectScreen);

		// 写真の切り抜き範囲の正方形(クリッピング範囲)
		float top = (mClippingRectScreen.height() - mClippingRectScreen.width()) / 2;
		// The crop square is as wide as the clip rectangle and vertically centered in it, with
		// left fixed at 0. Example: a 1080×1440 clip gives top (1440 − 1080) / 2 = 180 and the
		// square (0, 180, 1080, 1260).
		RectF clippingRectSquare = new RectF(0, top, mClippingRectScreen.width(), top
				+ mClippingRectScreen.width());
		mClippingRectSquare.set(clippingRectSquare);
		// draw paints mBgImage across the whole canvas and the four arrows at the square's edges,
		// so they must be loaded here; no other constructor loads them.
		mBgImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.adjust_screen);
		mArrowUpImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_up);
		mArrowDownImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.arrow_down);
		mArrowLeftImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.arrow_left);
		mArrowRightImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.arrow_right);

		LogUtil.d(TAG, "mClippingRectSquare=" + mClippingRectSquare.toString());

		// トリムボタン
		mTrimButton = trimButton;
		// The button's size is known only after layout, so mMovingRectSquare stays an empty
		// rectangle until the first layout pass. The listener removes itself, so the inset
		// rectangle is computed only once.
		mTrimButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mTrimButton.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				LogUtil.d(TAG, "w = " + mTrimButton.getMeasuredWidth() + " h = "
						+ mTrimButton.getMeasuredHeight());

				float buttonWidth = mTrimButton.getMeasuredWidth();
				// 写真の切り抜き範囲の正方形(トリミング範囲[ボタン用])
				float movingRectSquareHeight = mClippingRectSquare.height() - (2 * buttonWidth);

				// The right value is a coordinate taken from the square's width, so the result is
				// inset by buttonWidth on all four sides only because mClippingRectSquare.left is 0.
				// Example: square (0,180,1080,1260) with a 100 px button gives (100,280,980,1160).
				float movingRectSquareWidth = mClippingRectSquare.width() - (buttonWidth);
				float movingRectSquareLeft = mClippingRectSquare.left + buttonWidth;
				float movingRectSquareTop = mClippingRectSquare.top + buttonWidth;
				RectF movingRectSquare = new RectF(movingRectSquareLeft, movingRectSquareTop,
						movingRectSquareWidth, movingRectSquareTop
								+ (movingRectSquareHeight));
				mMovingRectSquare.set(movingRectSquare);
				LogUtil.d(TAG, "mMovingRectSquare=" + mMovingRectSquare.toString());
			}
		});
		// Trims in two steps: the current composition is first rendered and cut to the photo's
		// visible part, which also records mTrimRect, and only then does changeTrimImageBitmap
		// swap the list and place the new bitmap at that rectangle.
		mTrimButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.d(TAG, "onClick(mTrimButton)");

				// トリムボタン
				mTrimButton.setImageResource(R.drawable.icon_trim_led);
				mTrimButton.setBackgroundResource(R.drawable.icon_trim_up);
				// Dropping the background makes the next draw rebuild it from the trimmed photo.
				mBgFilterImage.recycle();
				mBgFilterImage = null;

				// トリミングしたビットマップを生成
				Bitmap trimBitmap = getCanvasTrimBitmap();
				// ☆参照する画像を変更
				changeTrimImageBitmap(trimBitmap);
				// サウンド再生
				((MainActivity)mContext).getMySoundManager().play(MySoundManager.SOUNDID_CROP_ON);
			}
		});
		// Leaves trim mode only while a backup exists, that is after a trim; the icons change
		// either way. Returning true keeps the click listener from also firing.
		mTrimButton.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				LogUtil.d(TAG, "onLongClick(mTrimButton)");
				// トリムボタン
				mTrimButton.setImageResource(R.drawable.icon_trim_up);
				mTrimButton.setBackgroundResource(R.drawable.trim_button);

				if (null != mUndoBackupList) {
					mBgFilterImage.recycle();
					mBgFilterImage = null;
					undoCanvas();
					// サウンド再生
					((MainActivity)mContext).getMySoundManager().play(MySoundManager.SOUNDID_CROP_OFF);
				}
				return true;
			}
		});

		mRotate = rotate;
	}

	/**
	 * 正方形写真の切り抜き画像を取得
	 * 
	 * @return 正方形の写真画像
	 */
	public Bitmap getClipingBasePhotoBitmap() {
		// Builds the base image for the background from the current entry only. The photo is
		// scaled up, if needed, until it covers the crop square, centered on the clip rectangle,
		// drawn into a clip-sized ARGB_4444 bitmap clipped to the square, and then the square part
		// is copied out. The caller owns the returned bitmap; with no photo it is transparent.
		LogUtil.d(TAG, "getClipingBasePhotoBitmap()");

		Paint paint = new Paint();
		// 写真サイズの正方形をSurfaceViewのスクリーン座標で切り取った正方形ビットマップを生成
		Bitmap tmpBitmap = Bitmap.createBitmap((int) mClippingRectScreen.width(),
				(int) mClippingRectScreen.height(), Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(tmpBitmap);
		canvas.save();
		// キャンバスの塗りつぶし
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawARGB(0, 0, 0, 0);
		// 正方形に拡大したクリッピング用ビットマップ
		canvas.clipRect(mClippingRectSquare);

		// 写真
		if (null != mUndoList && null != getCurUndoInfo()) {
			// ImageViewサイズ
			RectF scrrenRectf = new RectF(getCurUndoInfo().getRect());
			// Matrix適応後のRectf
			RectF scaledRectf = new RectF();
			// 現在のMatrix
			Matrix baseMatrix = new Matrix(getCurUndoInfo().getBitmapMatrix());
			// Bitmap情報をスケール変換
			baseMatrix.mapRect(scaledRectf, scrrenRectf);

			// 拡大率の計算
			float bw = mClippingRectSquare.width()
					/ Math.min(scaledRectf.width(), mClippingRectSquare.width());
			// Each ratio is above 1 only when the photo is smaller than the square in that
			// dimension, and the larger ratio is applied to both axes. Example: a square of 1080
			// and a photo of 1080×720 give bw = 1 and bh = 1.5, so the photo becomes 1620×1080; a
			// photo that is larger in both dimensions keeps its size.
			float bh = mClippingRectSquare.height()
					/ Math.min(scaledRectf.height(), mClippingRectSquare.height());
			// 比率を維持したまま最大サイズを調べる
			baseMatrix.postScale(Math.max(bw, bh), Math.max(bw, bh));

			// カレントのBitmapが正方形以外の場合に最大サイズにしたMatrixを使って再計算
			baseMatrix.mapRect(scaledRectf, scrrenRectf);
			// 正方形の写真を中央に移動させる（画面サイズの正方形)
			baseMatrix.postTranslate(mClippingRectScreen.centerX() - scaledRectf.centerX(),
					mClippingRectScreen.centerY() - scaledRectf.centerY());
			// Matrix適応後のRectfを再計算
			baseMatrix.mapRect(scaledRectf);
			// ビットマップを描画
			canvas.drawBitmap(getCurUndoInfo().getBitmap(), baseMatrix, paint);
		}
		canvas.restore();

		// 写真サイズの正方形を画面サイズで切り取った正方形ビットマップを生成
		Bitmap tmpBitmap2 = Bitmap.createBitmap((int) mClippingRectSquare.width(),
				(int) mClippingRectSquare.height(), Bitmap.Config.ARGB_4444);
		Canvas canvas2 = new Canvas(tmpBitmap2);
		canvas2.save();

		Rect src = new Rect();
		// Source and destination are the same size, so this copies the square 1:1 apart from
		// rounding to whole pixels.
		mClippingRectSquare.round(src);
		canvas2.drawBitmap(tmpBitmap, src, new RectF(0, 0, mClippingRectSquare.width(),
				mClippingRectSquare.height()), paint);
		tmpBitmap.recycle();

		canvas2.restore();
		LogUtil.d(TAG, "bitmap2 w=" + tmpBitmap2.getWidth() + " h=" + tmpBitmap2.getHeight());
		return tmpBitmap2;
	}

	/**
	 * 正方形写真の画像を取得(トリム処理をせず、背景効果も無し)
	 * 
	 * @return　正方形の写真画像
	 */
	public Bitmap getCanvasSquareBitmap() {
		return getCanvasSquareBitmap(false);
	}

	/**
	 * 正方形写真の画像を取得(フレームを付ける場合は背景を付けない)
	 * 
	 * @param withFlame
	 * @return　正方形の写真画像
	 */
	public Bitmap getCanvasSquareBitmap(boolean withFlame) {
		// Composes the final square. Without a frame, the background from mBgFilterImage goes into
		// the square and the photo is clipped to it. With a frame, neither the background nor the
		// clip is used, and borders are stroked on the square's edges. The clip-sized result is
		// then cut to the square and returned; mBgFilterImage must exist when withFlame is false.
		LogUtil.d(TAG, "getCanvasSquareBitmap()");
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		// 写真サイズの正方形をSurfaceViewのスクリーン座標で切り取った正方形ビットマップを生成
		Bitmap tmpBitmap = Bitmap.createBitmap((int) mClippingRectScreen.width(),
				(int) mClippingRectScreen.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tmpBitmap);

		canvas.save();
		// キャンバスの塗りつぶし
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawARGB(0, 0, 0, 0);
		// フレームを付ける場合は背景ビットマップを付けない
		if (!withFlame) {
			// 表示範囲内でのビットマップ
			canvas.drawBitmap(mBgFilterImage, null, mClippingRectSquare, paint);
			// クリッピング用ビットマップ
			canvas.clipRect(mClippingRectSquare);
		}
		// Draws every entry in order; each add in this class follows a clear, so the list holds
		// one entry at most.
		int histroySize = mUndoList.size();
		for (int i = 0; i < histroySize; i++) {
			// 現在のMatrix
			Matrix baseMatrix = new Matrix(mUndoList.get(i).getBitmapMatrix());
			canvas.drawBitmap(mUndoList.get(i).getBitmap(), baseMatrix, paint);
		}
		// 枠を付ける場合
		if (withFlame) {
			// Strokes are centered on their lines, so the outer half of each border falls outside
			// the square and is cut off when the square is copied out below.
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.BLACK);
			paint.setStrokeWidth(8);
			canvas.drawRect(mClippingRectSquare, paint);
			paint.setColor(Color.LTGRAY);
			paint.setStrokeWidth(6);
			canvas.drawRect(new RectF(mClippingRectSquare.left + 1, mClippingRectSquare.top + 1,
					mClippingRectSquare.right - 1, mClippingRectSquare.bottom - 1), paint);
		}
		canvas.restore();

		// 写真サイズの正方形を画面サイズで切り取った正方形ビットマップを生成
		Bitmap squareBitmap = Bitmap.createBitmap((int) mClippingRectSquare.width(),
				(int) mClippingRectSquare.height(), Bitmap.Config.ARGB_8888);
		Canvas squareCanvas = new Canvas(squareBitmap);
		squareCanvas.save();

		Rect src = new Rect();
		mClippingRectSquare.round(src);
		squareCanvas.drawBitmap(tmpBitmap, src, new RectF(0, 0, mClippingRectSquare.width(),
				mClippingRectSquare.height()), paint);
		tmpBitmap.recycle();

		squareCanvas.restore();
		LogUtil.d(TAG, "bitmap w=" + squareBitmap.getWidth() + " h=" + squareBitmap.getHeight());
		return squareBitmap;
	}

	/**
	 * トリミングしたビットマップを取得
	 * 
	 * @return　トリミングした写真画像
	 */
	public Bitmap getCanvasTrimBitmap() {
		// Renders the photo clipped to the crop square, then cuts out the part of the current
		// photo that is visible in the square and records that rectangle in mTrimRect for placing
		// the trimmed entry. Example: square (0,180,1080,1260) and photo bounds (100,100,900,700)
		// give mTrimRect (100,180,900,700) and an 800×520 bitmap. A current entry must exist.
		LogUtil.d(TAG, "getCanvasTrimBitmap()");
		Paint paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		// 写真サイズの正方形をSurfaceViewのスクリーン座標で切り取った正方形ビットマップを生成
		Bitmap tmpBitmap = Bitmap.createBitmap((int) mClippingRectScreen.width(),
				(int) mClippingRectScreen.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(tmpBitmap);

		canvas.save();
		// キャンバスの塗りつぶし
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		canvas.drawARGB(0, 0, 0, 0);
		// クリッピング用ビットマップ
		canvas.clipRect(mClippingRectSquare);

		int histroySize = mUndoList.size();
		for (int i = 0; i < histroySize; i++) {
			// 現在のMatrix
			Matrix baseMatrix = new Matrix(mUndoList.get(i).getBitmapMatrix());
			canvas.drawBitmap(mUndoList.get(i).getBitmap(), baseMatrix, paint);
		}
		canvas.restore();

		Matrix tmpMatrix = new Matrix(getCurUndoInfo().getBitmapMatrix());
		RectF scaledRectf = new RectF();
		// Bitmap情報をスケール変換
		tmpMatrix.mapRect(scaledRectf, getCurUndoInfo().getRect());
		// RectF.intersect leaves scaledRectf unchanged when the photo does not overlap the square.
		scaledRectf.intersect(mClippingRectSquare);
		// トリムする大きさをフィールドに記憶
		mTrimRect.set(scaledRectf);
		// トリム範囲で切り取ったビットマップを生成
		Bitmap tmpBitmap2 = Bitmap.createBitmap((int) scaledRectf.width(),
				(int) scaledRectf.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas2 = new Canvas(tmpBitmap2);
		canvas2.save();
		Rect src = new Rect();
		scaledRectf.round(src);
		canvas2.drawBitmap(tmpBitmap, src, new RectF(0, 0, scaledRectf.width(),
				scaledRectf.height()), paint);
		tmpBitmap.recycle();

		canvas2.restore();
		LogUtil.d(TAG, "bitmap w=" + tmpBitmap2.getWidth() + " h=" + tmpBitmap2.getHeight());
		return tmpBitmap2;
	}

	/**
	 * Undoを実行（トリミング状態では元画像に戻す）
	 *
	 */
	public void undoCanvas() {
		// From the trimmed state, discards the backup list and restores the original photo kept in
		// mBackupBaseViewBitmapInfo, letterboxed, whatever was trimmed in between. Otherwise it
		// removes the current entry if only its initial snapshot is left, or drops the newest
		// snapshot and copies the previous one into the live matrix. Example: snapshots [A, B, C]
		// become [A, B] and the photo jumps back to B. The frame is drawn at once with the white
		// veil, and normal drawing follows 300 ms later.
		Canvas canvas = null;
		try {
			synchronized (mHolder) {
				LogUtil.d(TAG, "mUndoList=" + mUndoList.size());

				canvas = mHolder.lockCanvas();
				// Gesture state is reset so that leftover speed, ratio or midpoint from before
				// cannot act on the restored placement.
				mOldDistance = 0f;
				mMiddle.set(0, 0);
				mCurrentRatio = 1.0f;
				mPrevious.set(0, 0);
				mSpeed.set(0, 0);
				mAngleSpeed = 0.0f;

				if (null != mUndoBackupList) {
					mUndoBackupList.clear();
					mUndoBackupList = null;
					// リストをクリア
					mUndoList.clear();
					// バックアップレベルに戻す
					mUndoList.add(mBackupBaseViewBitmapInfo);
					// The restored entry is the stored object itself, so later edits also change
					// the matrix of mBackupBaseViewBitmapInfo.
					LogUtil.d(TAG, "トリミング状態から元画像に戻す");

					// 切り抜き範囲に収める
					changeLetterBox();
				}
				else {
					if (mUndoList.size() > 0) {
						int undoMapSize = mUndoList.size() - 1;
						ArrayList<Matrix> matrixList = getCurUndoInfo().getMatrix();
						// With only the initial snapshot left, the entry itself goes. The list may
						// then be empty, after which touches are ignored and no photo is drawn
						// over the background.
						if (matrixList.size() == 1) {
							// パーツを切り替える
							// UndoをClear
							mUndoList.remove(undoMapSize);
							LogUtil.d(TAG, "パーツ切り替え");
						} else if (matrixList.size() > 0) {
							// マトリックスを1つ戻す
							matrixList.remove(matrixList.size() - 1);
							// キャンバスに最後の１つ前をセット
							getCurUndoInfo().getBitmapMatrix().set(matrixList.get(matrixList.size() - 1));
							LogUtil.d(TAG, "位置サイズ切り替え");
						}
					}

				}

				// Canvasの再表示
				if (null != canvas) {
					draw(canvas, MODE_TRIM_OFF);
				}
			}

		} finally {
			if (null != canvas) {
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
		// Repaints with MODE_NORMAL after 300 ms, replacing the veiled frame; the handler comes
		// from getHandler.
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Canvas canvas = null;
				try {
					synchronized (mHolder) {
						canvas = mHolder.lockCanvas();
						// Canvasの再表示
						if (null != canvas) {
							draw(canvas);
						}

					}

				} finally {
					if (null != canvas) {
						mHolder.unlockCanvasAndPost(canvas);
					}
				}

			}

		};
		getHandler().postDelayed(runnable, 300);
	}

	/**
	 * 初期化
	 */
	public void resetScalableSurfaceView() {
		// ロック
		Canvas canvas = null;
		// Recycles the current bitmap, the bitmap of the first backup entry, mBgImage and the base
		// backup's bitmap, then empties and nulls the lists. Once mUndoList is null, draw paints
		// nothing.
		try {
			synchronized (mHolder) {
				canvas = mHolder.lockCanvas();
				// Activeなビットマップをクリア
				ViewBitmapInfo viewBitmapInfo = getCurUndoInfo();
				if (null != viewBitmapInfo) {
					Bitmap bitmap = viewBitmapInfo.getBitmap();
					if (null != bitmap) {
						bitmap.recycle();
					}
				}
				// UndoをClear
				mUndoList.clear();
				if (null != mUndoBackupList) {
					ViewBitmapInfo viewBitmapInfoBackup = mUndoBackupList.get(0);
					if (null != viewBitmapInfoBackup) {
						Bitmap bitmap = viewBitmapInfoBackup.getBitmap();
						if (null != bitmap) {
							bitmap.recycle();
						}
					}
					mUndoBackupList.clear();
					mUndoBackupList = null;
				}
				mUndoList = null;
				if (mBgImage != null) {
					mBgImage.recycle();
				}
				mBgImage = null;
				if (mBackupBaseViewBitmapInfo != null) {
					mBackupBaseViewBitmapInfo.getBitmap().recycle();
					mBackupBaseViewBitmapInfo = null;
				}
			}
		} finally {
			if (null != canvas) {
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	/**
	 * 写真サイズの正方形に変更する とりあえずトリミング状態を解除
	 * 
	 * @param mPhotoBitmap
	 */
	public void changePhotoImageBitmap(Bitmap mPhotoBitmap) {
		// 参照する画像を変更
		Canvas canvas = null;
		// Takes over the given bitmap as the new photo. Old bitmaps are recycled, a mutable
		// ARGB_8888 copy becomes the base backup that undo returns to from trim, and the given
		// bitmap itself becomes the only entry; both are centered on the clip rectangle. The next
		// replacement or reset recycles the given bitmap, so the caller must not recycle or reuse
		// it.
		try {
			synchronized (mHolder) {
				// ロック
				canvas = mHolder.lockCanvas();

				// 変数クリア
				mOldDistance = 0f;
				mMiddle.set(0, 0);
				mCurrentRatio = 1.0f;
				mPrevious.set(0, 0);
				mSpeed.set(0, 0);
				mAngleSpeed = 0.0f;

				// Activeなビットマップをクリア
				ViewBitmapInfo viewBitmapInfo = getCurUndoInfo();
				if (null != viewBitmapInfo) {
					Bitmap bitmap = viewBitmapInfo.getBitmap();
					if (null != bitmap) {
						bitmap.recycle();
					}
				}
				// UndoをClear
				mUndoList.clear();
				if (null != mUndoBackupList) {
					ViewBitmapInfo viewBitmapInfoBackup = mUndoBackupList.get(0);
					if (null != viewBitmapInfoBackup) {
						Bitmap bitmap = viewBitmapInfoBackup.getBitmap();
						if (null != bitmap) {
							bitmap.recycle();
						}
					}
					mUndoBackupList.clear();
					mUndoBackupList = null;
				}

				LogUtil.d(TAG, "mClippingRectScreen left=" + mClippingRectScreen.left
						+ " top=" + mClippingRectScreen.top + " right="
						+ mClippingRectScreen.right + " bottom="
						+ mClippingRectScreen.bottom);

				// ファーストバックアップ情報を保持
				if (null != mBackupBaseViewBitmapInfo) {
					mBackupBaseViewBitmapInfo.getBitmap().recycle();
					mBackupBaseViewBitmapInfo = null;
				}
				mBackupBaseViewBitmapInfo = new ViewBitmapInfo(mPhotoBitmap.copy(
						Bitmap.Config.ARGB_8888, true), false);
				// Undoに保持
				ViewBitmapInfo undoInfo = new ViewBitmapInfo(mPhotoBitmap, false);

				// Undoに保持
				mUndoList.add(undoInfo);
			}

		} finally {
			if (null != canvas) {
				mHolder.unlockCanvasAndPost(canvas);
			}
		}

		// Only the current entry is fitted to fill the square, and the base backup keeps its
		// centered, unscaled placement. No snapshot is pushed, so the first undo removes the
		// photo.
		changePanAndScan();
		// 再描画
		invalidate();
	}

	/**
	 * トリミングしたビットマップに参照する画像を変更
	 * 
	 * @param trimBitmap トリミングしたビットマップ
	 */
	public void changeTrimImageBitmap(Bitmap trimBitmap) {
		// 参照する画像を変更
		Canvas canvas = null;
		// Moves the current list into mUndoBackupList (a shallow copy that shares the entries) and
		// makes the trimmed bitmap the only entry, placed at mTrimRect. A shrunken frame is drawn
		// at once and a normal one 300 ms later.
		try {
			synchronized (mHolder) {
				// ロック
				canvas = mHolder.lockCanvas();

				// 変数クリア
				mOldDistance = 0f;
				mMiddle.set(0, 0);
				mCurrentRatio = 1.0f;
				mPrevious.set(0, 0);
				mSpeed.set(0, 0);
				mAngleSpeed = 0.0f;

				// 既にバックアップが存在する場合は破棄
				if (null != mUndoBackupList) {
					mUndoBackupList.clear();
					mUndoBackupList = null;
				}
				// BackupListに全て移動
				mUndoBackupList = (ArrayList<ViewBitmapInfo>) mUndoList.clone();
				// リストをクリア
				mUndoList.clear();

				LogUtil.d(TAG, "mClippingRectScreen left=" + mClippingRectScreen.left
						+ " top=" + mClippingRectScreen.top + " right="
						+ mClippingRectScreen.right + " bottom="
						+ mClippingRectScreen.bottom);

				// Undoに保持
				ViewBitmapInfo undoInfo = new ViewBitmapInfo(trimBitmap, true);

				// Undoに保持
				mUndoList.add(undoInfo);
				// 縮小して表示
				if (null != canvas) {
					draw(canvas, MODE_TRIM_ON);
				}
			}

		} finally {
			if (null != canvas) {
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
		// ちょっと遅らせて通常表示
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				Canvas canvas = null;
				try {
					synchronized (mHolder) {
						canvas = mHolder.lockCanvas();
						// Canvasの再表示
						if (null != canvas) {
							draw(canvas);
						}

					}

				} finally {
					if (null != canvas) {
						mHolder.unlockCanvasAndPost(canvas);
					}
				}

			}

		};
		getHandler().postDelayed(runnable, 300);

	}

	/**
	 * 背景フィルター画像を作成
	 * 
	 * @return 背景フィルター画像
	 */
	public Bitmap createBgFilterImage() {
		// Builds the square background and stores it in mBgFilterImage. The base is the current
		// mBgFilterImage if it is set and not recycled, and otherwise comes from
		// getClipingBasePhotoBitmap. Color and mode come from preferences. For the three color
		// modes, GPUImage blurs the base, adjusts gamma and saturation, and blends it with a solid
		// color bitmap; any other mode uses the solid color alone.
		LogUtil.d(TAG, "getBgFilterImage()");
		// The callers in this class null or recycle mBgFilterImage first, so the base is rebuilt
		// from the current placement.
		if (null == mBgFilterImage) {
			mBgFilterImage = getClipingBasePhotoBitmap();
		}

		// 画像がリサイクルされてないかチェック
		if (mBgFilterImage.isRecycled()) {
			mBgFilterImage = getClipingBasePhotoBitmap();
		}

		// デフォルトの背景色取得
		int r = ((MainActivity)mContext).getMySharedPreferencesManager().getInt(
				"bg_color_red_key");
		int g = ((MainActivity)mContext).getMySharedPreferencesManager().getInt(
				"bg_color_green_key");
		int b = ((MainActivity)mContext).getMySharedPreferencesManager().getInt(
				"bg_color_blue_key");

		// デフォルトの色調整モード取得
		int mode = ((MainActivity)mContext).getMySharedPreferencesManager().getInt(
				"bg_color_mode_key");
		// デフォルトのフィルター効果値参照変数
		String gammaString;
		String saturationString;
		// デフォルトのフィルター効果値作成変数
		float gamma = 0f;
		float saturation = 0f;
		float brightness = 0f;
		float contrast = 1.0f;
		// デフォルトのレベル
		float level = 0.0f;
		// モードに因ってフィルター効果値を変える
		switch (mode) {
		case MySharedPreferencesManager.BG_COLOR_MODE_HARD:
			LogUtil.d(TAG, "BG_COLOR_MODE_HARD");

			gammaString = ((MainActivity)mContext).getMySharedPreferencesManager().getString(
					"default_hard_gamma_key");
			saturationString = ((MainActivity)mContext).getMySharedPreferencesManager().getString(
					"default_hard_saturation_key");
			// The level preference is multiplied by 10 and later halved for the second blur
			// radius; for example, 2 gives level 20 and radius 10. The same preference key serves
			// all three color modes.
			level = 10.0f * ((MainActivity)mContext).getMySharedPreferencesManager().getInt(
					"bg_color_hard_key");
			// A missing or non-numeric preference string makes Float.valueOf throw, and nothing
			// here catches it.
			gamma = Float.valueOf(gammaString);
			saturation = Float.valueOf(saturationString);

			break;

		case MySharedPreferencesManager.BG_COLOR_MODE_NORMAL:
			LogUtil.d(TAG, "BG_COLOR_MODE_NORMAL");
			// Normal mode uses a fixed gamma and saturation of 1 instead of stored strings.
			gamma = 1.0f;
			saturation = 1.0f;
			level = 10.0f * ((MainActivity)mContext).getMySharedPreferencesManager().getInt(
					"bg_color_hard_key");
			break;

		case MySharedPreferencesManager.BG_COLOR_MODE_SOFT:
			LogUtil.d(TAG, "BG_COLOR_MODE_SOFT");
			level = 10.0f * ((MainActivity)mContext).getMySharedPreferencesManager().getInt(
					"bg_color_hard_key");
			gammaString = ((MainActivity)mContext).getMySharedPreferencesManager().getString(
					"default_soft_gamma_key");
			saturationString = ((MainActivity)mContext).getMySharedPreferencesManager().getString(
					"default_soft_saturation_key");
			gamma = Float.valueOf(gammaString);
			saturation = Float.valueOf(saturationString);
			break;

		default: // BG_COLOR_MODE_OFF
			// Any other mode leaves gamma, saturation and level at 0, and the second switch then
			// draws only the solid color.
			LogUtil.d(TAG, "BG_COLOR_MODE_OFF");
			break;

		}
		LogUtil.d(TAG, "gamma=" + gamma + " saturation=" + saturation + " brightness="
				+ brightness + " contrast=" + contrast + " level=" + level);
		// 軽いフィルタを掛ける
		Paint paint = new Paint();
		paint.setFilterBitmap(true);

		Bitmap tmpBitmap = Bitmap.createBitmap((int) mClippingRectSquare.width(),
				(int) mClippingRectSquare.height(), Bitmap.Config.ARGB_8888);
		Canvas cs = new Canvas(tmpBitmap);
		// Rectangle(矩形)で指定した範囲内に描画出来るようにクリッピング
		RectF tmpClippingRectSquare = new RectF(0, 0, mClippingRectSquare.width(),
				mClippingRectSquare.height());
		cs.clipRect(tmpClippingRectSquare);

		// 色ビットマップ作成
		Bitmap colorBitmap = Bitmap.createBitmap((int) mClippingRectSquare.width(),
				(int) mClippingRectSquare.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(colorBitmap);
		// An opaque bitmap of the chosen color, the size of the square; it is the blend layer for
		// the color modes and the whole background otherwise.
		canvas.drawARGB(255, r, g, b);

		switch (mode) {
		case MySharedPreferencesManager.BG_COLOR_MODE_NORMAL:
		case MySharedPreferencesManager.BG_COLOR_MODE_HARD:
		case MySharedPreferencesManager.BG_COLOR_MODE_SOFT:
			// 加工用GPUImage作成、セッティング
			GPUImage gpuImage = new GPUImage(mContext);
			// mBgFilterImage is still the base photo square at this point; it is replaced by the
			// filtered result only at the end.
			gpuImage.setImage(mBgFilterImage);
			// The chain starts with a fixed blur of size 3, then adds a blur of level / 2, gamma,
			// saturation and finally the color blend, in that order.
			GPUImageGaussianBlurFilter blurFilter = new GPUImageGaussianBlurFilter(3.00f);

			RectF matSrcRectF = new RectF();
			matSrcRectF.set(0, 0, mBgFilterImage.getWidth(), mBgFilterImage.getHeight());
			// 変換後のRectFを取得
			Matrix convertMatrix = new Matrix();
			// Blur levels 1, 2 and 3 pick growing scale factors, and any other level keeps 1; the
			// filtered output is drawn scaled by that factor.
			Float blurScale = 1.0f;
			// ぼかしレベルに応じた拡大率
			switch (((MainActivity)mContext).getMySharedPreferencesManager().getInt(
					"bg_color_hard_key")) {
			case 3:
				blurScale = 1.3455f;
				break;

			case 2:
				blurScale = 1.242f;
				break;

			case 1:
				blurScale = 1.1385f;
				break;
			}
			// 拡大率取得
			convertMatrix.postScale(blurScale, blurScale);
			// スケール変換後のRectFを取得
			RectF matDestRectF = new RectF();
			convertMatrix.mapRect(matDestRectF, matSrcRectF);
			// 再生成された画像を中心にする為に中央座標となる位置まで移動
			// それぞれの中心位置から計算する
			float gapX = matSrcRectF.centerX() - matDestRectF.centerX();
			float gapY = matSrcRectF.centerY() - matDestRectF.centerY();
			// postScale followed by preTranslate means each point is first shifted by (gapX, gapY)
			// and then scaled. Example: a width of 1080 and level 2 give a scaled width of about
			// 1341, centers of 540 and 670.7, and gapX ≈ −130.7.
			convertMatrix.preTranslate(gapX, gapY);
			// Sets the blur's output size to the scaled dimensions; for example, 1080 × 1.242
			// rounds to 1341.
			blurFilter.onOutputSizeChanged(Math.round(mBgFilterImage.getWidth() * blurScale),
					Math.round(mBgFilterImage.getHeight() * blurScale));
			blurFilter.addFilter(new GPUImageGaussianBlurFilter(level / 2.0f));

			GPUImageGammaFilter gammaFilter = new GPUImageGammaFilter(gamma);
			blurFilter.addFilter(gammaFilter);
			GPUImageSaturationFilter satureationFilter = new GPUImageSaturationFilter(saturation);
			blurFilter.addFilter(satureationFilter);

			// 色ビットマップとのブレンド
			if (mode == MySharedPreferencesManager.BG_COLOR_MODE_HARD) {
				// ハードライト
				GPUImageHardLightBlendFilter hardLightBlendFilter = new GPUImageHardLightBlendFilter();
				hardLightBlendFilter.setBitmap(colorBitmap);
				blurFilter.addFilter(hardLightBlendFilter);
			} else if (mode == MySharedPreferencesManager.BG_COLOR_MODE_NORMAL) {
				// オーバーレイ
				MyGPUImageOverlayBlendFilter overlayBlendFilter = new MyGPUImageOverlayBlendFilter();
				overlayBlendFilter.setBitmap(colorBitmap);
				blurFilter.addFilter(overlayBlendFilter);
			} else {
				// ソフトライト
				GPUImageSoftLightBlendFilter softLightBlendFilter = new GPUImageSoftLightBlendFilter();
				softLightBlendFilter.setBitmap(colorBitmap);
				blurFilter.addFilter(softLightBlendFilter);

			}

			gpuImage.setFilter(blurFilter);
			Bitmap convetMatrixBitmap = gpuImage.getBitmapWithFilterApplied();
			// The filtered result is drawn into the square-sized target, whose bounds cut off
			// anything the scaled image puts outside it.
			cs.drawBitmap(convetMatrixBitmap, convertMatrix, paint);
			gpuImage.deleteImage();
			break;

		default:
			cs.drawBitmap(colorBitmap, 0, 0, paint);
			break;
		}

		colorBitmap.recycle();
		// The new filtered bitmap replaces mBgFilterImage and is also returned.
		mBgFilterImage = tmpBitmap;
		return mBgFilterImage;
	}

	/**
	 * 背景色を変える
	 * 
	 * @param changeBitmap
	 *            背景画像
	 * @param reDrawNow
	 *            すぐに再描画するかどうか
	 */
	public void changeBackGroundColor(Bitmap changeBitmap, boolean reDrawNow) {
		// デフォルトの背景色取得
		int r = ((MainActivity)mContext).getMySharedPreferencesManager().getInt(
				"bg_color_red_key");
		// Installs a ready background bitmap and records the preferred color with full alpha. With
		// reDrawNow the surface is repainted at once; otherwise the next draw uses them.
		int g = ((MainActivity)mContext).getMySharedPreferencesManager().getInt(
				"bg_color_green_key");
		int b = ((MainActivity)mContext).getMySharedPreferencesManager().getInt(
				"bg_color_blue_key");
		this.mBgFilterImage = changeBitmap;
		this.mBackGroundColorAlpha = 255;
		this.mBackGroundColorRed = r;
		this.mBackGroundColorGreen = g;
		this.mBackGroundColorBlue = b;

		if (reDrawNow) {
			// ロック
			Canvas canvas = null;
			try {
				synchronized (mHolder) {
					canvas = mHolder.lockCanvas();
					// Canvasの再表示
					if (null != canvas) {
						draw(canvas);
					}

				}

			} finally {
				if (null != canvas) {
					mHolder.unlockCanvasAndPost(canvas);
				}
			}

		}

	}

	/**
	 * パンアンドスキャンモード
	 */
	public float changePanAndScan() {
		// 画像情報を取得（位置と幅）
		RectF scrrenRectf = new RectF(getCurUndoInfo().getRect());
		RectF scaledRectf = new RectF();
		Matrix baseMatrix = getCurUndoInfo().getBitmapMatrix();
		// Bitmap情報をスケール変換
		baseMatrix.mapRect(scaledRectf, scrrenRectf);

		float scale = 1f;
		if (scaledRectf.width() > scaledRectf.height()) {
			LogUtil.d(TAG, "横長");
			// PostScale()を使ってクロッピング範囲に合うように再度変換
			scale = mClippingRectSquare.height() / scaledRectf.height();
			baseMatrix.postScale(scale, scale, scaledRectf.centerX(), scaledRectf.centerY());

		} else {
			LogUtil.d(TAG, "縦長");
			// PostScale()を使ってクロッピング範囲に合うように再度変換
			scale = mClippingRectSquare.width() / scaledRectf.width();
			baseMatrix.postScale(scale, scale, scaledRectf.centerX(), scaledRectf.centerY());
		}
		LogUtil.d(TAG, "scale=" + scale);
		// Matrix適応後のRectfを再計算
		baseMatrix.mapRect(scaledRectf, scrrenRectf);
		// 画像を中心へ移動
		baseMatrix.postTranslate(mClippingRectScreen.centerX() - scaledRectf.centerX(),
				mClippingRectScreen.centerY() - scaledRectf.centerY());
		// Matrix適応後のRectfを再計算
		baseMatrix.mapRect(scaledRectf, scrrenRectf);
		// The old background was built from the previous placement, so it is recycled and rebuilt
		// from the new one.
		if (mBgFilterImage != null) {
			mBgFilterImage.recycle();
		}
		mBgFilterImage = null;
		// 背景ビットマップを作る
		createBgFilterImage();
		return scale;
	}

	/**
	 * レターボックスモード
	 */
	public float changeLetterBox() {
		// 画像情報を取得（位置と幅）
		RectF scrrenRectf = new RectF(getCurUndoInfo().getRect());
		RectF scaledRectf = new RectF();
		Matrix baseMatrix = getCurUndoInfo().getBitmapMatrix();
		// Bitmap情報をスケール変換
		baseMatrix.mapRect(scaledRectf, scrrenRectf);

		float scale = 1f;
		if (scaledRectf.width() > scaledRectf.height()) {
			LogUtil.d(TAG, "横長");
			// PostScale()を使ってクロッピング範囲に収まるように再度変換
			scale = mClippingRectSquare.width() / scaledRectf.width();
			baseMatrix.postScale(scale, scale, scaledRectf.centerX(), scaledRectf.centerY());

		} else {
			LogUtil.d(TAG, "縦長");
			// PostScale()を使ってクロッピング範囲に収まるように再度変換
			scale = mClippingRectSquare.height() / scaledRectf.height();
			baseMatrix.postScale(scale, scale, scaledRectf.centerX(), scaledRectf.centerY());
		}
		LogUtil.d(TAG, "scale=" + scale);
		// Matrix適応後のRectfを再計算
		baseMatrix.mapRect(scaledRectf, scrrenRectf);
		// 画像を中心へ移動
		baseMatrix.postTranslate(mClippingRectScreen.centerX() - scaledRectf.centerX(),
				mClippingRectScreen.centerY() - scaledRectf.centerY());
		// スケール変換後のRectFを取得
		baseMatrix.mapRect(scaledRectf, scrrenRectf);
		if (mBgFilterImage != null) {
			mBgFilterImage.recycle();
		}
		mBgFilterImage = null;
		// 背景ビットマップを作る
		createBgFilterImage();
		return scale;
	}

	// ウィンドウボックスモード
	public float changeWindowBox(int type) {
		// Works like changeLetterBox, but the longer side is scaled to the square's side times a
		// ratio picked by type: 1, 2, or anything else. Example: type 1 in a 1080 square targets
		// 928.8 px, so an 800-wide landscape photo is scaled by 1.161.
		LogUtil.d(TAG, "changeWindowBox(level=" + type + ")");
		// 画像情報を取得（位置と幅）
		RectF scrrenRectf = new RectF(getCurUndoInfo().getRect());
		RectF scaledRectf = new RectF();
		Matrix lastMatrix = getCurUndoInfo().getBitmapMatrix();
		// Bitmap情報をスケール変換
		lastMatrix.mapRect(scaledRectf, scrrenRectf);
		float nowScaleRatio = 1.0f;
		if (type == 1) {
			nowScaleRatio = 0.860f;
		} else if (type == 2) {
			nowScaleRatio = 0.902f;
		} else {
			nowScaleRatio = 0.947f;
		}
		// 比率計算

		float w = mClippingRectSquare.width() * nowScaleRatio;
		float h = mClippingRectSquare.height() * nowScaleRatio;
		float scale = 1f;
		if (scaledRectf.width() > scaledRectf.height()) {
			LogUtil.d(TAG, "横長");
			// PostScale()を使ってクロッピング範囲に収まるように再度変換
			scale = w / scaledRectf.width();
			lastMatrix.postScale(scale, scale, scaledRectf.centerX(),
					scaledRectf.centerY());
		} else {
			LogUtil.d(TAG, "縦長");
			// PostScale()を使ってクロッピング範囲に収まるように再度変換
			scale = h / scaledRectf.height();
			lastMatrix.postScale(scale, scale, scaledRectf.centerX(),
					scaledRectf.centerY());
		}
		LogUtil.d(TAG, "scale=" + scale);
		// Matrix適応後のRectfを再計算
		lastMatrix.mapRect(scaledRectf, scrrenRectf);
		// 画像を中心へ移動
		lastMatrix.postTranslate(mClippingRectScreen.centerX() - scaledRectf.centerX(),
				mClippingRectScreen.centerY() - scaledRectf.centerY());
		// スケール変換後のRectFを取得
		lastMatrix.mapRect(scaledRectf, scrrenRectf);
		if (mBgFilterImage != null) {
			mBgFilterImage.recycle();
		}
		mBgFilterImage = null;
		// 背景ビットマップを作る
		createBgFilterImage();
		return scale;
	}

	/**
	 * ミラー処理で使用 画像を変換
	 * 
	 */
	public void changeMirror() {
		// Flips the current photo horizontally about the center of its on-screen bounds, so it
		// stays in place; mapRect here overwrites scrrenRectf with those bounds. No snapshot is
		// pushed.
		ViewBitmapInfo target = getCurUndoInfo();
		RectF scrrenRectf = new RectF(getCurUndoInfo().getRect());

		target.getBitmapMatrix().mapRect(scrrenRectf);
		// 左右に反転
		target.getBitmapMatrix().postScale(-1, 1, scrrenRectf.centerX(), scrrenRectf.centerY());

		if (mBgFilterImage != null) {
			mBgFilterImage.recycle();
		}
		mBgFilterImage = null;
		// 背景ビットマップを作る
		createBgFilterImage();
	}

	/**
	 * 画像を90度回転 画像を変換
	 * 
	 */
	public void changeRotate() {
		// Rotates about the center of the on-screen bounds, so the photo stays in place. The
		// bounds of a non-square photo swap width and height, which can change getImageMode's
		// answer. No snapshot is pushed.
		ViewBitmapInfo target = getCurUndoInfo();
		RectF scrrenRectf = new RectF(getCurUndoInfo().getRect());
		target.getBitmapMatrix().mapRect(scrrenRectf);
		// 左に90度回転(-90)
		target.getBitmapMatrix().postRotate(-90, scrrenRectf.centerX(), scrrenRectf.centerY());

		if (mBgFilterImage != null) {
			mBgFilterImage.recycle();
		}
		mBgFilterImage = null;
		// 背景ビットマップを作る
		createBgFilterImage();
	}

	/**
	 * 中央合わせ機能
	 * 
	 * @param leve
	 */
	public void changeCenter(int leve) {
		// Aligns the photo in the square according to the shape getImageMode reports. Portrait
		// photos are centered vertically, then level 1 puts them at the left, 2 in the middle and
		// any other level at the right. Landscape photos are centered horizontally and placed at
		// the top, middle or bottom. Square and full photos are only centered. It changes the live
		// matrix without a snapshot and rebuilds the background.
		LogUtil.d(TAG, "changeCenter(level=" + leve + ")");
		int nowModeType = getImageMode();
		// 画像情報を取得（位置と幅）
		RectF scrrenRectf = new RectF(getCurUndoInfo().getRect());
		RectF scaledRectf = new RectF();
		Matrix lastMatrix = getCurUndoInfo().getBitmapMatrix();
		lastMatrix.mapRect(scaledRectf, scrrenRectf);
		LogUtil.d(TAG,
				"mClippingRectScreen=" + mClippingRectScreen.toShortString() + " w="
						+ mClippingRectScreen.width() + " h=" + scaledRectf.height());
		LogUtil.d(TAG, "rect1=" + scaledRectf.toShortString() + " w=" + scaledRectf.width()
				+ " h=" + scaledRectf.height());
		// 縦基準
		switch (nowModeType) {
		case MODE_PORTRAIT:
			float gapX = 0f;
			float gapY = 0f;
			LogUtil.d(TAG, "縦長");
			// 左寄せ
			if (leve == 1) {
				// まずセンタで1回移動
				gapY = mClippingRectSquare.centerY() - scaledRectf.centerY();
				// 四角の左端に合わせる
				gapX = mClippingRectSquare.left - scaledRectf.left;
				lastMatrix.postTranslate(gapX, gapY);
				lastMatrix.mapRect(scaledRectf, scrrenRectf);
				// 画像左端の位置が合ったところで幅があった場合に中央寄せ（左右の隙間を平等にする）
				gapX = Math
						.max((mClippingRectSquare.height() - scaledRectf.height()) / 2.0f, 0.0f);
				// The second shift uses the vertical gap, so the left margin equals the top and
				// bottom margins. Example: a 600×900 photo in a 1080 square moves right by (1080 −
				// 900) / 2 = 90, leaving 90 px on the left, top and bottom.
				lastMatrix.postTranslate(gapX, 0);
				lastMatrix.mapRect(scaledRectf, scrrenRectf);

			}
			// センタ
			else if (leve == 2) {
				// まずセンタで1回移動
				gapY = mClippingRectSquare.centerY() - scaledRectf.centerY();
				// 中央に合わせる
				gapX = mClippingRectSquare.centerX() - scaledRectf.centerX();
				lastMatrix.postTranslate(gapX, gapY);
				lastMatrix.mapRect(scaledRectf, scrrenRectf);
			}
			// 右寄せ
			else {
				// まずセンタで1回移動
				gapY = mClippingRectSquare.centerY() - scaledRectf.centerY();
				// 四角の右端に合わせる
				gapX = mClippingRectSquare.right - scaledRectf.right;
				lastMatrix.postTranslate(gapX, gapY);
				lastMatrix.mapRect(scaledRectf, scrrenRectf);
				// 画像右端の位置が合ったところで幅があった場合に中央寄せ（左右の隙間を平等にする）
				gapX = Math
						.max((mClippingRectSquare.height() - scaledRectf.height()) / 2.0f, 0.0f);
				// Mirrors the left case: moving left by the vertical gap leaves equal right, top
				// and bottom margins.
				lastMatrix.postTranslate(-1f * gapX, 0);
				lastMatrix.mapRect(scaledRectf, scrrenRectf);

			}
			break;

		case MODE_LANDSCAPE:
			LogUtil.d(TAG, "横長");
			float gapX2 = 0f;
			float gapY2 = 0f;
			// 上寄せ
			if (leve == 1) {
				// まずセンタで1回移動
				gapX2 = mClippingRectSquare.centerX() - scaledRectf.centerX();
				// 四角の上端に合わせる
				gapY2 = mClippingRectSquare.top - scaledRectf.top;
				lastMatrix.postTranslate(gapX2, gapY2);
				lastMatrix.mapRect(scaledRectf, scrrenRectf);
				// 画像上端の位置が合ったところで高さがあった場合に中央寄せ（上下の隙間を平等にする）
				gapX2 = 0f;
				gapY2 = Math
						.max((mClippingRectSquare.width() - scaledRectf.width()) / 2.0f, 0.0f);
				// Likewise uses the horizontal gap for the downward shift, so a 900×600 photo ends
				// 90 px below the top, matching its left and right margins.
				lastMatrix.postTranslate(gapX2, gapY2);
				lastMatrix.mapRect(scaledRectf, scrrenRectf);
			}
			// センタ
			else if (leve == 2) {
				// まずセンタで1回移動
				gapX2 = mClippingRectSquare.centerX() - scaledRectf.centerX();
				// 中央に合わせる
				gapY2 = mClippingRectSquare.centerY() - scaledRectf.centerY();
				lastMatrix.postTranslate(gapX2, gapY2);
				lastMatrix.mapRect(scaledRectf, scrrenRectf);
			}
			// 下寄せ
			else {
				// まずセンタで1回移動
				gapX2 = mClippingRectSquare.centerX() - scaledRectf.centerX();
				// 四角の下端に合わせる
				gapY2 = mClippingRectSquare.bottom - scaledRectf.bottom;
				lastMatrix.postTranslate(gapX2, gapY2);
				lastMatrix.mapRect(scaledRectf, scrrenRectf);
				// 画像下端の位置が合ったところで高さがあった場合に中央寄せ（上下の隙間を平等にする）
				gapX2 = 0f;
				gapY2 = Math
						.max((mClippingRectSquare.width() - scaledRectf.width()) / 2.0f, 0.0f)
						* -1.0f;
				// Moves up by the same horizontal gap, so the bottom margin matches the side
				// margins.
				lastMatrix.postTranslate(gapX2, gapY2);
				lastMatrix.mapRect(scaledRectf, scrrenRectf);
			}
			break;

		default:
			float gapX3 = 0f;
			float gapY3 = 0f;
			LogUtil.d(TAG, "正方形・フル");
			// 中央寄せ
			gapX3 = mClippingRectSquare.centerX() - scaledRectf.centerX();
			gapY3 = mClippingRectSquare.centerY() - scaledRectf.centerY();
			lastMatrix.postTranslate(gapX3, gapY3);
			lastMatrix.mapRect(scaledRectf, scrrenRectf);
			break;
		}
		LogUtil.d(TAG, "rect2=" + scaledRectf.toShortString() + " w=" + scaledRectf.width()
				+ " h=" + scaledRectf.height());
		if (mBgFilterImage != null) {
			mBgFilterImage.recycle();
		}
		mBgFilterImage = null;
		// 背景ビットマップを作る
		createBgFilterImage();

	}

	// 中央かどうかのチェック
	public int isCenter() {
		// Finds which changeCenter level the current placement already matches. It replays each
		// alignment on a copy of the matrix and returns the first level whose resulting center
		// equals the current one after rounding to whole pixels; square or full photos can only
		// match level 2. It returns 0 with no photo or no match.
		if (getCurUndoInfo() != null) {
			// 画像情報を取得（位置と幅）
			RectF scrrenRectf = new RectF(getCurUndoInfo().getRect());
			RectF startRectf = new RectF();
			Matrix startMatrix = new Matrix(getCurUndoInfo().getBitmapMatrix());
			// Bitmap情報をスケール変換
			startMatrix.mapRect(startRectf, scrrenRectf);
			// ワークに同じものをセット
			RectF scaledRectf = new RectF(startRectf);
			Matrix workMatrix = new Matrix(startMatrix);
			int nowImageType = getImageMode();
			// 縦基準
			switch (nowImageType) {
			case MODE_PORTRAIT:
				float gapX = 0f;
				float gapY = 0f;
				// The copy is reused across iterations, but each alignment moves to positions
				// measured from the square, so where an iteration starts does not change its
				// result.
				for (int i = 1; i < 4; i++) {
					// 左寄せ
					if (i == 1) {
						// まずセンタで1回移動
						gapY = mClippingRectSquare.centerY() - scaledRectf.centerY();
						// 四角の左端に合わせる
						gapX = mClippingRectSquare.left - scaledRectf.left;
						workMatrix.postTranslate(gapX, gapY);
						workMatrix.mapRect(scaledRectf, scrrenRectf);
						// 画像左端の位置が合ったところで幅があった場合に中央寄せ（左右の隙間を平等にする）
						gapX = Math.max(
								(mClippingRectSquare.height() - scaledRectf.height()) / 2.0f, 0.0f);
						workMatrix.postTranslate(gapX, 0);
						workMatrix.mapRect(scaledRectf, scrrenRectf);

					}
					// センタ
					else if (i == 2) {
						// まずセンタで1回移動
						gapY = mClippingRectSquare.centerY() - scaledRectf.centerY();
						// 中央に合わせる
						gapX = mClippingRectSquare.centerX() - scaledRectf.centerX();
						workMatrix.postTranslate(gapX, gapY);
						workMatrix.mapRect(scaledRectf, scrrenRectf);
					}
					// 右寄せ
					else {
						// まずセンタで1回移動
						gapY = mClippingRectSquare.centerY() - scaledRectf.centerY();
						// 四角の右端に合わせる
						gapX = mClippingRectSquare.right - scaledRectf.right;
						workMatrix.postTranslate(gapX, gapY);
						workMatrix.mapRect(scaledRectf, scrrenRectf);
						// 画像右端の位置が合ったところで幅があった場合に中央寄せ（左右の隙間を平等にする）
						gapX = Math.max(
								(mClippingRectSquare.height() - scaledRectf.height()) / 2.0f, 0.0f);
						workMatrix.postTranslate(-1f * gapX, 0);
						workMatrix.mapRect(scaledRectf, scrrenRectf);

					}
					// Rounding both centers lets sub-pixel float drift still count as a match; for
					// example, 540.4 and 539.6 both round to 540.
					if ((Math.round(startRectf.centerX()) == Math.round(scaledRectf.centerX()))
							&& (Math.round(startRectf.centerY()) == Math.round(scaledRectf
									.centerY()))) {
						return i;
					}
				}
				break;

			case MODE_LANDSCAPE:
				float gapX2 = 0f;
				float gapY2 = 0f;
				for (int i = 1; i < 4; i++) {
					// 上寄せ
					if (i == 1) {
						// まずセンタで1回移動
						gapX2 = mClippingRectSquare.centerX() - scaledRectf.centerX();
						// 四角の上端に合わせる
						gapY2 = mClippingRectSquare.top - scaledRectf.top;
						workMatrix.postTranslate(gapX2, gapY2);
						workMatrix.mapRect(scaledRectf, scrrenRectf);
						// 画像上端の位置が合ったところで高さがあった場合に中央寄せ（上下の隙間を平等にする）
						gapX2 = 0f;
						gapY2 = Math.max(
								(mClippingRectSquare.width() - scaledRectf.width()) / 2.0f, 0.0f);
						workMatrix.postTranslate(gapX2, gapY2);
						workMatrix.mapRect(scaledRectf, scrrenRectf);
					}
					// センタ
					else if (i == 2) {
						// まずセンタで1回移動
						gapX2 = mClippingRectSquare.centerX() - scaledRectf.centerX();
						// 中央に合わせる
						gapY2 = mClippingRectSquare.centerY() - scaledRectf.centerY();
						workMatrix.postTranslate(gapX2, gapY2);
						workMatrix.mapRect(scaledRectf, scrrenRectf);
					}
					// 下寄せ
					else {
						// まずセンタで1回移動
						gapX2 = mClippingRectSquare.centerX() - scaledRectf.centerX();
						// 四角の下端に合わせる
						gapY2 = mClippingRectSquare.bottom - scaledRectf.bottom;
						workMatrix.postTranslate(gapX2, gapY2);
						workMatrix.mapRect(scaledRectf, scrrenRectf);
						// 画像下端の位置が合ったところで高さがあった場合に中央寄せ（上下の隙間を平等にする）
						gapX2 = 0f;
						gapY2 = Math.max(
								(mClippingRectSquare.width() - scaledRectf.width()) / 2.0f, 0.0f)
								* -1.0f;
						workMatrix.postTranslate(gapX2, gapY2);
						workMatrix.mapRect(scaledRectf, scrrenRectf);

					}
					if ((Math.round(startRectf.centerX()) == Math.round(scaledRectf.centerX()))
							&& (Math.round(startRectf.centerY()) == Math.round(scaledRectf
									.centerY()))) {
						return i;
					}
				}
				break;

			default:
				float gapX3 = 0f;
				float gapY3 = 0f;
				// 中央寄せ
				gapX3 = mClippingRectSquare.centerX() - scaledRectf.centerX();
				gapY3 = mClippingRectSquare.centerY() - scaledRectf.centerY();
				workMatrix.postTranslate(gapX3, gapY3);
				workMatrix.mapRect(scaledRectf, scrrenRectf);
				if ((Math.round(startRectf.centerX()) == Math.round(scaledRectf.centerX()))
						&& (Math.round(startRectf.centerY()) == Math.round(scaledRectf
								.centerY()))) {
					return 2;
				}
				break;
			}
		}
		return 0;

	}

	/**
	 * 出力するBitmapが縦長・横長どっちなのかをチェック 1→横長、2→正方形、3→フル、0→縦長
	 * 
	 * @return
	 */
	public int getImageMode() {
		// Classifies the current photo's on-screen bounds after rounding to whole pixels: taller
		// is portrait, wider is landscape, and equal is square. Covering the whole square in both
		// dimensions overrides that with MODE_FULL. Example: bounds of 1440×1080 on a 1080 square
		// give MODE_FULL, and 700.4×699.6 gives MODE_SQUARE.
		int answer = MODE_FULL;

		if (getCurUndoInfo() != null) {
			// 画像情報を取得（位置と幅）
			RectF scrrenRectf = new RectF(getCurUndoInfo().getRect());
			// Matrix適応後のRectf
			RectF scaledRectf = new RectF();
			getCurUndoInfo().getBitmapMatrix().mapRect(scaledRectf, scrrenRectf);
			if (Math.round(scaledRectf.height()) > Math.round(scaledRectf.width())) {
				answer = MODE_PORTRAIT;
			} else if (Math.round(scaledRectf.height()) < Math.round(scaledRectf.width())) {
				answer = MODE_LANDSCAPE;
			} else {
				answer = MODE_SQUARE;
			}

			// 横でも縦でも切り抜き範囲を覆っているかどうか
			if ((Math.round(mClippingRectSquare.height()) <= Math.round(scaledRectf.height()))
					&& (Math.round(mClippingRectSquare.width()) <= Math.round(scaledRectf.width()))) {
				answer = MODE_FULL;
			}

		}
		return answer;

	}

	/**
	 * 画像スケール変化量をクラスで返す
	 * 
	 * @return
	 */
	public MatrixInfo.Info getImageMatrixInfo() {
		// Gives null when there is no photo.
		MatrixInfo.Info matrixinfo = null;
		if (getCurUndoInfo() != null) {
			matrixinfo = MatrixInfo.decomposition(getCurUndoInfo().getBitmapMatrix(), true);
			LogUtil.d(TAG, "info: " + matrixinfo.toString());
		}
		return matrixinfo;
	}

	// implements SurfaceHolder.Callback

	/**
	 * create surfaceHolder.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Keeps the holder and locks it once to log the canvas size, then posts the canvas without
		// drawing on it.
		LogUtil.d(TAG, "surfaceCreated()");
		this.mHolder = holder;
		Canvas canvas = holder.lockCanvas();
		LogUtil.d(TAG, "canvas width=" + canvas.getWidth() + " height=" + canvas.getHeight());
		holder.unlockCanvasAndPost(canvas);
	}

	/**
	 * surfaceHolder revised.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LogUtil.d(TAG, "surfaceChanged()");
		this.mHolder = holder;
	}

	/**
	 * surfaceHolder destroyed.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing mRunnable and mHandler drops this view's references; getHandler creates a new
		// handler on its next use.
		this.mHolder = holder;
		mRunnable = null;
		mHandler = null;
		System.gc();
		LogUtil.d(TAG, "surfaceDestroyed()");
	}

	/**
	 * view initialize.
	 */
	private void initView(Context context, AttributeSet attrs, int defStyle) {
		// Attribute values are read without a namespace. When attrs is null the field initializers
		// stay, for example mInterval 100 instead of the attribute default of 20.
		if (null != attrs) {
			mInterval = attrs.getAttributeIntValue(null, "interval", 20);
			mSpeedDecRatio = attrs.getAttributeFloatValue(null, "speedDecRatio", 0.80f);
			mAngleSpeedDecRatio = attrs.getAttributeFloatValue(null, "angleSpeedDecRatio", 0.80f);
			mInertial = attrs.getAttributeBooleanValue(null, "inertial", false);
		}
		setOnTouchListener(this);
		// The loop reposts itself every mInterval ms for as long as the view lives. It fetches the
		// handler anew each time, so it also continues after surfaceDestroyed clears mHandler. It
		// is started once, although the constructor runs initView twice.
		if (mInertial && mRunnable == null) {
			mRunnable = new Runnable() {
				@Override
				public void run() {
					redraw();
					getHandler().postDelayed(this, mInterval);
				}
			};
			getHandler().postDelayed(mRunnable, mInterval);
		}
	}

	/**
	 * 慣性モーションで再描画
	 */
	private void redraw() {
		// One inertia tick, skipped while a finger gesture runs or when there is no photo. The
		// photo moves by mSpeed and rotates by mAngleSpeed about the advanced mPrevious; then both
		// speeds decay and snap to 0 once their magnitude is below 1. Nothing is pushed to the
		// history.
		if (mMode != Mode.NONE || getCurUndoInfo() == null) {
			return;
		}
		Canvas canvas = null;
		try {
			synchronized (mHolder) {
				canvas = mHolder.lockCanvas();

				mPrevious.set(mPrevious.x + mSpeed.x, mPrevious.y + mSpeed.y);
				getCurUndoInfo().getBitmapMatrix().postTranslate(mSpeed.x, mSpeed.y);
				getCurUndoInfo().getBitmapMatrix().postRotate(mAngleSpeed, mPrevious.x, mPrevious.y);
				mSpeed.set(mSpeed.x * mSpeedDecRatio, mSpeed.y * mSpeedDecRatio);
				if (-1.0f < mSpeed.x && mSpeed.x < 1.0f) {
					mSpeed.x = 0.0f;
				}
				if (-1.0f < mSpeed.y && mSpeed.y < 1.0f) {
					mSpeed.y = 0.0f;
				}
				mAngleSpeed = mAngleSpeed * mAngleSpeedDecRatio;
				if (-1.0f < mAngleSpeed && mAngleSpeed < 1.0f) {
					mAngleSpeed = 0.0f;
				}

				if (null != canvas) {
					draw(canvas);
				}
			}

		} finally {
			if (null != canvas) {
				mHolder.unlockCanvasAndPost(canvas);
			}
		}

	}

	/**
	 * 再描画
	 */
	@Override
	public void invalidate() {
		// A SurfaceView's picture is not repainted by normal view invalidation, so this also
		// paints the surface synchronously on the calling thread.
		LogUtil.d(TAG, "invalidate()");
		super.invalidate();
		// 再描画
		Canvas canvas = null;
		try {
			synchronized (mHolder) {
				canvas = mHolder.lockCanvas();
				if (null != canvas) {
					draw(canvas);
				}

			}

		} finally {
			if (null != canvas) {
				mHolder.unlockCanvasAndPost(canvas);
			}
		}

	}

	/**
	 * 強制的に再描画
	 */
	public void drawForce() {
		// Drops the cached background so that draw rebuilds it; mBgFilterImage must be set when
		// this is called.
		LogUtil.d(TAG, "drawForce()");

		Canvas canvas = null;
		try {
			synchronized (mHolder) {
				mBgFilterImage.recycle();
				mBgFilterImage = null;
				canvas = mHolder.lockCanvas();
				if (null != canvas) {
					draw(canvas);
				}
			}
		} finally {
			if (null != canvas) {
				mHolder.unlockCanvasAndPost(canvas);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * 画像が切り抜き範囲からはみ出しているかどうかを返す
	 * 
	 * @return
	 */
	public boolean getOverMode() {
		return mOverMode;
	}

	/**
	 * Canvas draw.
	 */
	public void draw(Canvas canvas, int mode) {
		// Paints one frame: it clears the canvas, stretches mBgImage over it, makes sure a
		// background exists and draws that background into the square. At rest the photo is
		// clipped to the square. During a gesture, or while mTouchMode is set, a half-transparent
		// color wash (alpha Math.round(127.5) = 128) covers the canvas first and the photo is
		// clipped only to the clip rectangle, so its parts outside the square stay visible. The
		// photo is then drawn as the mode asks, followed by the edge arrows and the trim button
		// placement.
		if (null != canvas && null != mUndoList) {
			super.draw(canvas);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);

			canvas.save();
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

			// 背景画像を表示
			if (null != mBgImage) {
				// 画面サイズ
				Rect bgRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
				canvas.drawBitmap(mBgImage, null, bgRect, paint);
			}
			// 背景フィルター画像を準備
			if (mode != MODE_MIRROR && mode != MODE_ROTATE) {
				// 背景ビットマップをフィルタ処理
				if (null == mBgFilterImage) {
					createBgFilterImage();
				}
				if (mBgFilterImage.isRecycled()) {
					createBgFilterImage();
				}
			}
			// 表示範囲内でのビットマップ
			// タッチ中は背景を半透明の背景色で覆う
			if ((mMode == Mode.NONE) && !mTouchMode) {
				canvas.drawBitmap(mBgFilterImage, null, mClippingRectSquare, paint);
				// クリッピング用ビットマップ
				canvas.clipRect(mClippingRectSquare);
			} else {
				// 半透明の背景色
				canvas.drawARGB(Math.round(255.0f / 2), mBackGroundColorRed,
						mBackGroundColorGreen, mBackGroundColorBlue);
				canvas.drawBitmap(mBgFilterImage, null, mClippingRectSquare, paint);
				// クリッピング用ビットマップ
				canvas.clipRect(mClippingRectScreen);
			}
			// 現在の写真画像（タッチ中の場合は対角線も描画)
			if (null != getCurUndoInfo()) {
				// 現在のMatrix
				Matrix baseMatrix = new Matrix(getCurUndoInfo().getBitmapMatrix());
				RectF scaledRectf = new RectF();
				baseMatrix.mapRect(scaledRectf, getCurUndoInfo().getRect());
				// パーツ画像のビットマップ
				Bitmap bitmap = getCurUndoInfo().getBitmap();
				// A mode without a branch below draws no photo but still runs the overflow check.
				if (mode == MODE_NORMAL) {
					canvas.drawBitmap(bitmap, baseMatrix, paint);
				}
				// トリムモード時に表示するビットマップ（少し縮小して表示）
				else if (mode == MODE_TRIM_ON) {
					// 現在のMatrix
					Matrix scaledMatrix = new Matrix(baseMatrix);
					RectF scaledInfoRectf = new RectF();
					baseMatrix.mapRect(scaledInfoRectf, getCurUndoInfo().getRect());
					scaledMatrix.postScale(0.95f, 0.95f);
					// 以下、Matrix適応後のRectfを再計算
					scaledMatrix.mapRect(scaledInfoRectf, getCurUndoInfo().getRect());
					float gapX = 0;
					float gapY = 0;
					gapX = scaledRectf.centerX() - scaledInfoRectf.centerX();
					gapY = scaledRectf.centerY() - scaledInfoRectf.centerY();
					scaledMatrix.preTranslate(gapX, gapY);
					// 以下、Matrix適応後のRectfを再計算
					scaledMatrix.mapRect(scaledInfoRectf, getCurUndoInfo().getRect());
					canvas.drawBitmap(bitmap, scaledMatrix, paint);

				}
				// トリム解除時に表示するビットマップ（画像の上に半透明の白を重ねる）
				else if (mode == MODE_TRIM_OFF) {
					// 現在のMatrix
					Matrix scaledMatrix = new Matrix(baseMatrix);
					RectF scaledInfoRectf = new RectF();
					scaledMatrix.mapRect(scaledInfoRectf, getCurUndoInfo().getRect());
					// The photo is drawn normally, and a white fill at alpha 128 covers its
					// bounds.
					canvas.drawBitmap(bitmap, baseMatrix, paint);
					Paint overlayPaint = new Paint();
					overlayPaint.setColor(Color.argb(128, 255, 255, 255));
					overlayPaint.setStyle(Paint.Style.FILL);
					overlayPaint.setStrokeWidth(6);
					canvas.drawRect(scaledInfoRectf, overlayPaint);
				}
				// ミラー処理時に画像の代わりに表示する矩形
				else if (mode == MODE_MIRROR) {
					// 現在のMatrix
					Matrix scaledMatrix = new Matrix(baseMatrix);
					RectF scaledInfoRectf = new RectF();
					scaledMatrix.mapRect(scaledInfoRectf, getCurUndoInfo().getRect());
					// 画像の範囲を半透明の背景色で塗る
					Paint overlayPaint = new Paint();
					overlayPaint.setColor(Color.argb(128, mBackGroundColorRed,
							mBackGroundColorGreen, mBackGroundColorBlue));
					overlayPaint.setStyle(Paint.Style.FILL);
					overlayPaint.setStrokeWidth(6);
					canvas.drawRect(scaledInfoRectf, overlayPaint);
				}
				// 画像のみ表示してトリムボタンは隠す
				else if (mode == MODE_FULL) {
					// Shows only the photo, hides the trim button and returns before the overflow
					// check, so mOverMode keeps its previous value. The restore here balances the
					// save, because the one at the end is skipped.
					canvas.drawBitmap(bitmap, baseMatrix, paint);
					mTrimButton.setVisibility(View.INVISIBLE);
					canvas.restore();
					return;
				}
				// 経過チェック（現在の場所が切り抜き範囲からはみ出てないかチェック）
				mOverMode = false;
				// Each arrow needs the rounded edges to differ and the raw gap to exceed 0.01.
				// Example: a square left of 0 and a photo left of −0.3 both round to 0, so no
				// arrow appears; a left of −0.6 rounds to −1 and shows the left arrow.
				if (!mClippingRectSquare.contains(scaledRectf)) {
					// 白枠から左にはみ出ている場合は矢印を出す
					if (Math.round(mClippingRectSquare.left) > Math.round(scaledRectf.left)
							&& Math.abs(mClippingRectSquare.left - scaledRectf.left) > 0.01f) {
						mOverMode = true;
						canvas.drawBitmap(mArrowLeftImage, mClippingRectSquare.left,
								mClippingRectSquare.centerY() - mArrowLeftImage.getHeight() / 2,
								paint);
					}
					// 白枠から右にはみ出ている場合は矢印を出す
					if (Math.round(mClippingRectSquare.right) < Math.round(scaledRectf.right)
							&& Math.abs(mClippingRectSquare.right - scaledRectf.right) > 0.01f) {
						mOverMode = true;
						canvas.drawBitmap(mArrowRightImage,
								mClippingRectSquare.right - mArrowRightImage.getWidth(),
								mClippingRectSquare.centerY() - mArrowRightImage.getHeight() / 2,
								paint);
					}
					// 白枠から上にはみ出ている場合は矢印を出す
					if (Math.round(mClippingRectSquare.top) > Math.round(scaledRectf.top)
							&& Math.abs(mClippingRectSquare.top - scaledRectf.top) > 0.01f) {
						mOverMode = true;
						canvas.drawBitmap(mArrowUpImage,
								mClippingRectSquare.centerX() - mArrowUpImage.getWidth() / 2,
								mClippingRectSquare.top, paint);
					}
					// 白枠から下にはみ出ている場合は矢印を出す
					if (Math.round(mClippingRectSquare.bottom) < Math.round(scaledRectf.bottom)
							&& Math.abs(mClippingRectSquare.bottom - scaledRectf.bottom) > 0.01f) {
						mOverMode = true;
						canvas.drawBitmap(mArrowDownImage,
								mClippingRectSquare.centerX() - mArrowUpImage.getWidth() / 2,
								mClippingRectSquare.bottom - mArrowDownImage.getHeight(), paint);
					}

					// トリムボタンを表示範囲の中央に配置
					float gap = mTrimButton.getWidth() / 2.0f;
					scaledRectf.intersect(mClippingRectSquare);
					RectF layoutLB = new RectF(scaledRectf.centerX() - gap, scaledRectf.centerY()
							- gap, scaledRectf.centerX() + gap, scaledRectf.centerY() + gap);
					mTrimButton.setTranslationX(layoutLB.left);
					mTrimButton.setTranslationY(layoutLB.top);
					mTrimButton.setVisibility(View.VISIBLE);
					// During a gesture the button placement is repeated and a gray X is drawn
					// across the visible part of the photo.
					if ((mMode != Mode.NONE) || mTouchMode) {
						// トリム範囲の対角線を描画する
						Paint diagonalPaint = new Paint();
						diagonalPaint.setColor(Color.GRAY);
						diagonalPaint.setStyle(Paint.Style.STROKE);
						diagonalPaint.setStrokeWidth(1);

						mTrimButton.setTranslationX(layoutLB.left);
						mTrimButton.setTranslationY(layoutLB.top);
						mTrimButton.setVisibility(View.VISIBLE);
						canvas.drawLine(scaledRectf.left, scaledRectf.top, scaledRectf.right,
								scaledRectf.bottom, diagonalPaint);
						canvas.drawLine(scaledRectf.right, scaledRectf.top, scaledRectf.left,
								scaledRectf.bottom, diagonalPaint);

					}
				} else {
					// When the photo lies inside the square, the button stays visible only in trim
					// mode, where its long click leads back to the original photo; otherwise it is
					// hidden.
					if (null != mUndoBackupList) {
						float gap = mTrimButton.getWidth() / 2.0f;
						scaledRectf.intersect(mClippingRectSquare);
						RectF layoutLB = new RectF(scaledRectf.centerX() - gap,
								scaledRectf.centerY() - gap, scaledRectf.centerX() + gap,
								scaledRectf.centerY() + gap);
						mTrimButton.setTranslationX(layoutLB.left);
						mTrimButton.setTranslationY(layoutLB.top);
						mTrimButton.setVisibility(View.VISIBLE);
					} else {
						mTrimButton.setVisibility(View.INVISIBLE);
					}
				}

			}
			canvas.restore();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		// Plain repaints from invalidate, redraw, touch handling, the delayed runnables,
		// changeBackGroundColor and drawForce come here and use MODE_NORMAL.
		super.draw(canvas);
		draw(canvas, MODE_NORMAL);
	}

	// implements View.OnTouchListener
	/**
	 * issue Touch event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return onTouchProcess(v, event);
	}

	/**
	 * 枠の位置を返す 1→上、2→左、3→右、4→下
	 * 
	 * @return
	 */
	public int getTranslationMode() {
		return mTranslationMode;
	}

	/**
	 * Touch！（保存対象Undoが存在してない場合はタッチ無視）
	 */
	public boolean onTouchProcess(View v, MotionEvent event) {
		// Runs under the mHolder monitor and ignores touches while there is no photo. A finger
		// landing outside mMovingRectSquare but inside the square's edge band restricts the drag
		// to one axis. Moves shift the live matrix, pinches scale it about the finger midpoint,
		// and lifting the fingers pushes one snapshot. Each handled event repaints the surface at
		// once, and exceptions are printed and swallowed.
		boolean consumed = false;
		try {
			consumed = true;

			// 一時的にUndoを削除しているようなら動作させない
			synchronized (mHolder) {
				if (null != getCurUndoInfo()) {
					// ACTION_MASK strips the pointer index, so POINTER_DOWN and POINTER_UP match
					// whichever finger caused them.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_DOWN:
						mSpeed.set(0, 0);
						mAngleSpeed = 0.0f;
						mPrevious.set(event.getX(), event.getY());
						mMode = Mode.ONE_POINT;
						// 枠の位置を初期化
						mTranslationMode = 0;

						// 移動用四角とのチェック
						RectF touchPointF = new RectF(event.getX(), event.getY(), event.getX(),
								event.getY());
						// Bands are tested in the order top, left, right, bottom, and a later
						// match wins, so at the top corners left or right wins and at the bottom
						// corners bottom wins. Example: with square (0,180,1080,1260) and inner
						// (100,280,980,1160), the point (50,200) lies in the top and left bands
						// and gets 2, while (500,100) lies above the square and gets 0.
						if (!RectF.intersects(mMovingRectSquare, touchPointF)) {
							// トップ
							RectF topRect = new RectF(mClippingRectSquare.left,
									mClippingRectSquare.top, mClippingRectSquare.right,
									mMovingRectSquare.top);
							if (RectF.intersects(topRect, touchPointF)) {
								mTranslationMode = 1;
							}
							RectF leftRect = new RectF(mClippingRectSquare.left,
									mClippingRectSquare.top, mMovingRectSquare.left,
									mClippingRectSquare.bottom);
							if (RectF.intersects(leftRect, touchPointF)) {
								mTranslationMode = 2;
							}
							RectF rightRect = new RectF(mMovingRectSquare.right,
									mClippingRectSquare.top, mClippingRectSquare.right,
									mClippingRectSquare.bottom);
							if (RectF.intersects(rightRect, touchPointF)) {
								mTranslationMode = 3;
							}
							RectF bottomRect = new RectF(mClippingRectSquare.left,
									mMovingRectSquare.bottom, mClippingRectSquare.right,
									mClippingRectSquare.bottom);
							if (RectF.intersects(bottomRect, touchPointF)) {
								mTranslationMode = 4;
							}
						}
						consumed = true;
						break;

					case MotionEvent.ACTION_POINTER_DOWN:
						mPrevious.set(event.getX(), event.getY());
						// Two fingers 10 px apart or closer keep ONE_POINT. Otherwise mPrevious
						// becomes their midpoint, replacing the first finger's position set just
						// above, so the first two-finger move starts from zero movement.
						mOldDistance = spacing(event);
						if (mOldDistance > 10f) {
							midPoint(mPrevious, event);
							mMode = Mode.TWO_POINT;
							mPreviousLine = new Line(new PointF(event.getX(0), event.getY(0)),
									new PointF(event.getX(1), event.getY(1)));
						}
						consumed = true;
						break;

					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_POINTER_UP:
						// Undoに保持
						if (mMode != Mode.NONE) {
							// A copy is pushed so the snapshot stays fixed while the live matrix
							// keeps changing. mMode is NONE after the first lift, so a two-finger
							// gesture pushes only one snapshot.
							getCurUndoInfo()
									.addMatrix(
											new Matrix(getCurUndoInfo().getBitmapMatrix()));
						}
						int pointCount = event.getPointerCount();
						LogUtil.d(TAG, "point=" + pointCount);
						// More than one pointer here means a finger lifted while another stays
						// down. mTouchMode then keeps the gesture-style drawing, and moves of the
						// remaining finger are ignored until it lifts, because mMode is now NONE.
						if (pointCount >= 2) {
							mTouchMode = true;
						} else {
							mTouchMode = false;
						}
						mMode = Mode.NONE;
						// 枠の位置を初期化
						mTranslationMode = 0;
						consumed = true;
						break;

					case MotionEvent.ACTION_MOVE:
						PointF point = null;
						// 移動先の座標（枠の位置によって移動方向を制限）
						if (mMode == Mode.ONE_POINT) {
							float pointX = event.getX();
							float pointY = event.getY();
							// Top and bottom bands lock y, so the photo only slides sideways; left
							// and right bands lock x, so it only slides vertically.
							if (mTranslationMode == 1 || mTranslationMode == 4) {
								pointY = mPrevious.y;
							} else if (mTranslationMode == 2 || mTranslationMode == 3) {
								pointX = mPrevious.x;
							}
							point = new PointF(pointX, pointY);
						} else if (mMode == Mode.TWO_POINT) {
							point = new PointF();
							midPoint(point, event);
							point.set(point.x, point.y);
						} else {
							consumed = false;
							break;
						}

						float gapX = point.x - mPrevious.x;
						float gapY = point.y - mPrevious.y;
						// The move is tried on a copy and applied to the live matrix only if the
						// moved bounds still overlap mMovingRectSquare, so part of the photo stays
						// over the inner area.
						Matrix tmpMatrix = new Matrix(getCurUndoInfo().getBitmapMatrix());
						RectF tmpRect1 = new RectF();
						tmpMatrix.postTranslate(gapX, gapY);
						tmpMatrix.mapRect(tmpRect1, getCurUndoInfo().getRect());

						// 移動後も移動範囲に掛かっている場合のみ移動
						if (RectF.intersects(mMovingRectSquare, tmpRect1)) {
							getCurUndoInfo().getBitmapMatrix().postTranslate(gapX, gapY);
						}

						if (mMode == Mode.TWO_POINT) {
							float newDistance = spacing(event);
							midPoint(mMiddle, event);

							Line currentLine = new Line(
									new PointF(event.getX(0), event.getY(0)),
									new PointF(event.getX(1), event.getY(1)));
							// 2点間の距離の変化から拡大率を計算
							float scale = newDistance / mOldDistance;
							// Each step scales by the ratio of the new to the old finger distance,
							// so 200 → 220 px gives 1.1, and its product with mCurrentRatio must
							// stay within the ratio bounds. mOldDistance is updated even when a
							// step is refused, so later steps are measured from the latest
							// distance.
							float tmpWholeScale = mCurrentRatio * scale;
							mOldDistance = newDistance;

							mCurrentRatio = Math
									.min(Math.max(MIN_RATIO, mCurrentRatio), MAX_RATIO);
							if ((MIN_RATIO < (tmpWholeScale))
									&& (tmpWholeScale < MAX_RATIO)) {
								Boolean canScale = false;
								Matrix wholeMatrix = new Matrix();
								// Undoの土台Matrixセット
								wholeMatrix.set(getCurUndoInfo().getCurMatrix());
								RectF tmpRectNully = new RectF(0, 0, 0, 0);
								// 変換されるRectFを取得
								wholeMatrix.mapRect(tmpRectNully, getCurUndoInfo().getRect());
								canScale = mClippingRectScreen.contains(tmpRectNully.centerX(),
										tmpRectNully.centerY());
								mCurrentRatio = tmpWholeScale;
								// Scaling about the current finger midpoint keeps the spot between
								// the fingers in place, while the translation above lets the
								// fingers drag the photo at the same time.
								getCurUndoInfo().getBitmapMatrix().postScale(scale, scale,
										mMiddle.x, mMiddle.y);

							}
							mAngleSpeed = 0;
							mPreviousLine = currentLine;
						}

						// The last per-event movement becomes the speed that redraw uses when
						// inertia is enabled; mPrevious now tracks the finger point or the
						// midpoint.
						mSpeed = new PointF(point.x - mPrevious.x, point.y - mPrevious.y);
						mPrevious.set(point.x, point.y);
						consumed = true;
						break;
					default:
						consumed = true;
					}
					Canvas canvas = null;
					try {
						// The frame is painted while the mHolder monitor taken above is still
						// held.
						canvas = mHolder.lockCanvas();
						if (null != canvas) {
							draw(canvas);
						}
					} finally {
						if (null != canvas) {
							mHolder.unlockCanvasAndPost(canvas);
						}
					}
				} else {
					LogUtil.d(TAG, "まだパーツが描画されていない");
					return true;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// apiバージョンによってイベント切り替え（Android SDK18 まで）
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// タッチ中はトリムボタンを非表示
			if ((event.getAction() & MotionEvent.ACTION_MASK) != MotionEvent.ACTION_UP) {
				// トリムボタンを非表示に
				mTrimButton.setVisibility(View.INVISIBLE);

			}
			// タッチの動作が終了した際に、トリムボタンを再表示するには
			// 一度表示から非表示に切り替え、再描画処理を行う（INVISIBLE→VISIBLEに切り替えただけではボタンが描画されない）
			else {
				setVisibility(View.INVISIBLE);
				setVisibility(View.VISIBLE);
				postInvalidate();
			}

		}
		return consumed;
	}

	/**
	 * 座標取得関数（2点）.
	 * 
	 * @param event
	 *            タッチイベント
	 * @return 2点間の距離
	 */
	private float spacing(MotionEvent event) {
		// Distance between pointers 0 and 1, so the event must carry at least two pointers.
		// Example: (0,0) and (30,40) give 50.
		double x = event.getX(0) - event.getX(1);
		double y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 2点の中点を求める.
	 * 
	 * @param point
	 *            中点の格納先
	 * @param event
	 *            タッチイベント
	 */
	private void midPoint(PointF point, MotionEvent event) {
		// Writes the average of pointers 0 and 1 into the given point instead of allocating one;
		// for example, (100,200) and (300,400) give (200,300).
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}
}
