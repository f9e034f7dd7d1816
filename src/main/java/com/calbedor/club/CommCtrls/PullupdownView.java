/*
 * Implements a pull-to-turn-page container around a WebView: dragging past the top or bottom edge
 * shifts the content, reveals a prompt bar, and releasing far enough animates to the previous or
 * next page. Touches pass through dispatchTouchEvent to a GestureDetector, whose onScroll feeds
 * move(), a state machine over the STATE_ constants driven by the shared signed offset mPading;
 * updateView and onLayout then restyle the bar and place children from that offset. On release,
 * Flinger animates the offset back to zero, while Flinger1 snapshots the view, notifies
 * UpdateHandle and slides the snapshot away. Child order is assumed to be the bar, then a WebView
 * from XML, then the snapshot ImageView added in onFinishInflate.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.calbedor.club.R;

import java.lang.reflect.Method;

public class PullupdownView extends FrameLayout implements
		GestureDetector.OnGestureListener {

	private String TAG = "PullupdownView";
	private GestureDetector mDetector;
	private Bitmap mBitmap;

	public static final int STATE_CLOSE = 1;
	public static final int STATE_OPEN = 2;
	public static final int STATE_OPEN_RELEASE = 3;
	public static final int STATE_OPEN_MAX = 4;
	public static final int STATE_OPEN_MAX_RELEASE = 5;
	public static final int STATE_UPDATE = 6;
	public static final int STATE_UPDATE_SCROLL = 7;

	/**
	 * Bar height in pixels, read from a dimension; a pull of at least this many pixels switches to
	 * the release-turns-page states. It is static, so every construction overwrites the value
	 * shared by all instances.
	 */
	public static int MAX_LENGHT;
	private Flinger mFlinger = new Flinger();
	private Flinger1 mFlinger1 = new Flinger1();
	private int mState = STATE_CLOSE;

	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private TextView mTitle;
	private TextView mContent;

	private String mDate;
	/**
	 * Signed content offset: negative when pulled down at the top with the bar above the content,
	 * positive when pulled up at the bottom with the bar below, zero when closed.
	 */
	private int mPading;
	/**
	 * Fractional remainder that (int) truncation drops from mPading, carried into the next move so
	 * half-pixel steps add up instead of being lost.
	 */
	private float pendingOffset;
	/**
	 * Pull mode read by dispatchTouchEvent and onScroll: 0 passes every touch straight to the
	 * children, 1 allows top pulls, 2 bottom pulls, 3 both.
	 */
	public int isPull;
	/**
	 * True while a Flinger animation runs; dispatchTouchEvent then bypasses the gesture logic.
	 */
	private boolean mIsAutoScroller;
	private RotateAnimation mFlipAnimation;
	private RotateAnimation mReverseFlipAnimation;
	private FrameLayout mUpdateContent;
	private UpdateHandle mUpdateHandle;

	public String previousPageTitle;
	public String nextPageTitle;
	boolean arrowBeforeChange;
	boolean arrowAfterChange;

	public PullupdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		addUpdateBar();
	}

	public PullupdownView(Context context) {
		super(context);
		init();
		addUpdateBar();
	}

	private void init() {
		MAX_LENGHT = getResources().getDimensionPixelSize(
				R.dimen.updowndatebar_height);

		setDrawingCacheEnabled(false);
		setBackgroundDrawable(null);
		setClipChildren(false);
		mDetector = new GestureDetector(this);
		mDetector.setIsLongpressEnabled(true);
		ViewConfiguration viewConfiguration = ViewConfiguration.get(getContext());
		// Calls setLayerType(1, null) by reflection so the class still loads on API 10 and below,
		// where that method is absent; 1 is View.LAYER_TYPE_SOFTWARE.
		try {
			// 高版本处理
			if (Build.VERSION.SDK_INT > 10) {
				Class mClass1 = Class.forName("android.widget.FrameLayout");
				Method mMethod1 = mClass1.getMethod("setLayerType",
						new Class[]{int.class, Paint.class});
				mMethod1.invoke(this, new Object[]{1, null});
			}
		} catch (Exception e) {
			e.toString();
		}

	}

	public void setUpdateHandle(UpdateHandle handle) {
		mUpdateHandle = handle;
		
	}

    
	/**
	 * Builds the two 70 ms arrow flips (fillAfter keeps the arrow rotated afterwards) and adds the
	 * bar invisibly; because the constructor runs before XML children are attached, the bar
	 * becomes child 0.
	 */
	private void addUpdateBar() {
		mFlipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mFlipAnimation.setInterpolator(new LinearInterpolator());
		mFlipAnimation.setDuration(70);
		mFlipAnimation.setFillAfter(true);
		mReverseFlipAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseFlipAnimation.setInterpolator(new LinearInterpolator());
		mReverseFlipAnimation.setDuration(70);
		mReverseFlipAnimation.setFillAfter(true);

		View v = LayoutInflater.from(getContext()).inflate(
				R.layout.vw_update_updown_bar, null);
		v.setVisibility(View.INVISIBLE);
		addView(v);

		mArrow = (ImageView) v.findViewById(R.id.ic_pull_arrow);
		mProgressBar = (ProgressBar) v.findViewById(R.id.ic_load);
		mTitle = (TextView) v.findViewById(R.id.tv_title);
		mContent = (TextView) v.findViewById(R.id.iv_content);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Full-size ImageView that becomes child 2; scrollToUpdate puts the page snapshot in it
		// and Flinger1 clears it.
		ImageView imagetView=new ImageView(getContext());
		addView(imagetView,new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// With pulling disabled or an animation running, events go to the children unchanged;
		// otherwise the detector sees each event first, and UP or CANCEL ends the drag through
		// release().
		boolean retValue = true;
		if (isPull == 0) {
			retValue = super.dispatchTouchEvent(event);
		} else if (mIsAutoScroller) {
			retValue = super.dispatchTouchEvent(event);
		} else {
			if (event != null && mDetector != null) {
				retValue = mDetector.onTouchEvent(event);
				int action = event.getAction();
				if (action == MotionEvent.ACTION_UP) {
					retValue = release();
				} else if (action == MotionEvent.ACTION_CANCEL) {
					retValue = release();
				}

				if (mState != STATE_UPDATE && mState != STATE_UPDATE_SCROLL) {
					if (retValue || mState == STATE_OPEN || mState == STATE_OPEN_MAX
							|| mState == STATE_OPEN_MAX_RELEASE || mState == STATE_OPEN_RELEASE) {
						// A nonzero top on child 1 means the content is displaced by a pull, so
						// the event is rewritten to CANCEL before reaching the children, stopping
						// the WebView from also scrolling; this mutates the caller's MotionEvent.
						if(getChildAt(1).getTop() != 0){
							retValue = true;
							try {
								event.setAction(MotionEvent.ACTION_CANCEL);
								super.dispatchTouchEvent(event);
								updateView();
							} catch (Exception e) {
								retValue = false;
							}
						}
						else{
							retValue = false;
							try {
								updateView();
								retValue = super.dispatchTouchEvent(event);
							} catch (Exception e) {
							}
						}
					} else {
						retValue = false;
						try {
							updateView();
							retValue = super.dispatchTouchEvent(event);
						} catch (Exception e) {
						}
					}
				} else {
					retValue = false;
					try {
						updateView();
					} catch (Exception e) {
						return retValue;
					}
					retValue = super.dispatchTouchEvent(event);
				}
			} else {
				retValue = false;
			}
		}
		return retValue;
	}

	/**
	 * Returns false only when closed, so a plain tap lifts normally. A pull below MAX_LENGHT
	 * animates back shut; a pull at or past it turns the page.
	 */
	private boolean release() {
		switch (mState) {
		case STATE_CLOSE:
			return false;
		case STATE_OPEN:
		case STATE_OPEN_RELEASE:
			if (Math.abs(mPading) < MAX_LENGHT)
				mState = STATE_OPEN_RELEASE;
			scrollToClose();
			break;
		case STATE_OPEN_MAX:
		case STATE_OPEN_MAX_RELEASE:
			mState = STATE_OPEN_MAX_RELEASE;
			scrollToUpdate();
			break;
		}
		return true;
	}

	/**
	 * Order matters: the bar is restyled and the whole view, bar included, drawn into the bitmap
	 * before the bar is hidden. A top pull (negative offset) passes +height so the snapshot slides
	 * down; a bottom pull passes -height.
	 */
	private void scrollToUpdate() {
		mArrow.clearAnimation();
		updateView();
		mBitmap = Bitmap.createBitmap(getWidth(), getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(mBitmap);
		draw(c);
		ImageView v = (ImageView) getChildAt(2);
		v.setImageBitmap(mBitmap);
		getChildAt(0).setVisibility(View.GONE);
		if (mPading < 0)
			mFlinger1.startUsingDistance((int) (getHeight()), 1000);
		else
			mFlinger1.startUsingDistance((int) (-getHeight()), 1000);
	}

	private void scrollToClose() {
		// Flinger moves by -mPading, e.g. mPading -60 gives +60, bringing the offset back to 0.
		mFlinger.startUsingDistance(-mPading, 300);

	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;

	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		boolean retValue = true;
		WebView webView = (WebView) getChildAt(1);
		if (webView == null)
			return false;
		boolean isTop = false;
		int arrowtype = 0;
		// Drag is damped by half: a 40 px downward finger move gives distanceY -40, distance -20,
		// so mPading drops 20. Each event is then clamped to at most 50 px.
		float distance = (float) (distanceY * 0.5);
		isTop = webView.getScrollY() == 0 ? true : false;
		arrowtype = isTop ? 0 : arrowtype;

		boolean isBottom = false;
		// Bottom is reached when the scaled content height is less than the visible height plus
		// scroll position plus one pixel.
		isBottom = (webView.getContentHeight() * webView.getScale() < webView
				.getHeight() + 1 + webView.getScrollY()) ? true : false;
		arrowtype = isBottom ? 1 : arrowtype;
		// Swaps the arrow drawable only when the edge changes, 0 for the top arrow and 1 for the
		// bottom one.
		if (arrowtype != arrowtypeBef) {
			arrowtypeBef = arrowtype;
			if (arrowtypeBef == 0) {
				mArrow.setBackgroundResource(R.drawable.ic2_pull_arrow);
			} else
				mArrow.setBackgroundResource(R.drawable.ic2_pull_arrow_up);
		}
		// A nonzero mPading keeps that branch active even away from the edge, so the user can push
		// an open bar back.
		if ((isTop && distance < 0 && (isPull == 1 || isPull == 3))
				|| mPading < 0) {
			if (distance < -50)
				distance = -50;
			retValue = move(distance, true);
			// onLayout is called directly because it ignores its arguments and lays out from
			// mPading and the measured size.
			onLayout(true, 0, 0, 0, 0);
		} else if ((isBottom && distance > 0 && (isPull == 2 || isPull == 3))
				|| mPading > 0) {
			if (distance > 50)
				distance = 50;
			retValue = move(distance, true);
			onLayout(true, 0, 0, 0, 0);
		} else
			retValue = false;
		return retValue;
	}

	private boolean move(float distanceY, boolean isScroll) {
		if (mState == STATE_UPDATE && isScroll) {
			mState = STATE_UPDATE_SCROLL;
		}
		// In STATE_UPDATE_SCROLL these two empty branches cover every mPading value, so offset and
		// state stay frozen until mState is changed elsewhere.
		if (mState == STATE_UPDATE_SCROLL && -mPading >= MAX_LENGHT) {
		} else if (mState == STATE_UPDATE_SCROLL && -mPading <= MAX_LENGHT) {
		} else {
			// Example: mPading -12, distance -2.5, pending 0 gives -14.5, mPading -14, pending
			// -0.5; next step -2.5 gives exactly -17 with nothing pending.
			float exactOffset = mPading + distanceY + pendingOffset;
			mPading = (int) exactOffset;
			pendingOffset = exactOffset - mPading;
			// The non-scroll path comes from the Flingers: each animation step may complete a page
			// turn or close once the offset reaches 0.
			if (!isScroll) {
				if (mState == STATE_OPEN_MAX_RELEASE) {
					mState = STATE_UPDATE;
					if (null != mUpdateHandle) {
						if (mPading > 0) {
							mUpdateHandle.onUpdate(1);
						} else {
							mUpdateHandle.onUpdate(0);
						}
					}

				} else if (mState == STATE_UPDATE && mPading == 0 && distanceY != 0) {
					mState = STATE_CLOSE;
				} else if (mState == STATE_OPEN_RELEASE && mPading == 0) {
					mState = STATE_CLOSE;
				} else if (mState == STATE_UPDATE_SCROLL && mPading == 0) {
					mState = STATE_CLOSE;
				}
				invalidate();
			} else {
				switch (mState) {
				case STATE_CLOSE:
					if (mPading != 0) {
						mState = STATE_OPEN;
					}
					break;
				case STATE_OPEN:
					// With MAX_LENGHT 100, mPading -99 stays STATE_OPEN while -100 becomes
					// STATE_OPEN_MAX and flips the arrow; moving back under 100 reverses it.
					if (Math.abs(mPading) >= MAX_LENGHT) {
						mState = STATE_OPEN_MAX;
						mArrow.clearAnimation();
						mArrow.startAnimation(mFlipAnimation);
					} else if (mPading == 0) {
						mState = STATE_CLOSE;
					}
					break;
				case STATE_OPEN_MAX:
					if (Math.abs(mPading) < MAX_LENGHT) {
						mState = STATE_OPEN;
						mArrow.clearAnimation();
						mArrow.startAnimation(mReverseFlipAnimation);
					}
					break;

				case STATE_OPEN_RELEASE:
				case STATE_OPEN_MAX_RELEASE:
					if (isScroll) {
						if (Math.abs(mPading) >= MAX_LENGHT) {
							mState = STATE_OPEN_MAX;
							mArrow.clearAnimation();
							mArrow.startAnimation(mFlipAnimation);
						} else if (Math.abs(mPading) < MAX_LENGHT) {
							mState = STATE_OPEN;
							mArrow.clearAnimation();
							mArrow.startAnimation(mReverseFlipAnimation);
						} else if (mPading == 0) {
							mState = STATE_CLOSE;
						}
					} else {
						if (mPading == 0)
							mState = STATE_CLOSE;
					}
					invalidate();
					break;
				case STATE_UPDATE:
					if (mPading == 0)
						mState = STATE_CLOSE;
					invalidate();
					break;
				}
			}
		}
		return true;
	}

	/**
	 * Sets bar visibility and the pull or release prompt from mState, choosing previousPageTitle
	 * for top pulls and nextPageTitle for bottom pulls. Other states leave the bar as it is.
	 */
	private void updateView() {
		View v1 = getChildAt(0);
		View v2 = getChildAt(1);
		if (mDate == null)
			mDate = "";
		if (v1 != null) {
			switch (mState) {
			case STATE_CLOSE:
				if (v1.getVisibility() != View.INVISIBLE)
					v1.setVisibility(View.INVISIBLE);
				break;
			case STATE_OPEN:
			case STATE_OPEN_RELEASE:
				int top = v2.getTop();
				if (v1.getVisibility() != View.VISIBLE)
					v1.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
				mArrow.setVisibility(View.VISIBLE);
				if (mPading < 0) {
					mTitle.setText("下拉进入上一页");
					mContent.setText(previousPageTitle);
				} else {
					mTitle.setText("上拉进入下一页");
					mContent.setText(nextPageTitle);
				}
				break;
			case STATE_OPEN_MAX:
			case STATE_OPEN_MAX_RELEASE:
				if (v1.getVisibility() != View.VISIBLE)
					v1.setVisibility(View.VISIBLE);
				mProgressBar.setVisibility(View.INVISIBLE);
				mArrow.setVisibility(View.VISIBLE);
				if (mPading < 0) {
					mTitle.setText("松开进入上一页");
					mContent.setText(previousPageTitle);
				} else {
					mTitle.setText("松开进入下一页");
					mContent.setText(nextPageTitle);
				}
				break;
			}
			invalidate();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		try {
		// During a page turn child 2 (the snapshot) sits at the offset and child 1 sits one height
		// before or after it, so both slide together and the content enters as the snapshot
		// leaves.
		if (mState == STATE_UPDATE) {
			if ((mPading) > 0) {
				getChildAt(1).layout(0, mPading - getMeasuredHeight(),
						getMeasuredWidth(), mPading);
				getChildAt(2).layout(0, mPading, getMeasuredWidth(),
						mPading + getMeasuredHeight());
			} else {
				getChildAt(1).layout(0, mPading + getMeasuredHeight(),
						getMeasuredWidth(),
						mPading + 2 * getMeasuredHeight());
				getChildAt(2).layout(0, mPading, getMeasuredWidth(),
						mPading + getMeasuredHeight());
			}
		} else {
			// With MAX_LENGHT 100 and mPading -40, the bar spans -60 to 40 and the content 40 to
			// height+40; at 0 the bar lies just above the view.
			if (mPading <= 0) {
				getChildAt(0).layout(0, -MAX_LENGHT - mPading,
						getMeasuredWidth(), -mPading);
				getChildAt(1).layout(0, -mPading, getMeasuredWidth(),
						getMeasuredHeight() - mPading);
			} else if (mPading > 0) {
				getChildAt(0).layout(0, getMeasuredHeight() - mPading,
						getMeasuredWidth(),
						getMeasuredHeight() + MAX_LENGHT - mPading);
				getChildAt(1).layout(0, -mPading, getMeasuredWidth(),
						getMeasuredHeight() - mPading);
			}
		}
		} catch (StringIndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Animates the offset back toward zero for close; each frame passes the scroller's step to
	 * move() in non-scroll mode.
	 */
	private class Flinger implements Runnable {
		private Scroller mScroller;
		private int mLastFlingX;
		private boolean mIsStart;

		public Flinger() {
			mScroller = new Scroller(getContext());
		}

		private void startCommon() {
			removeCallbacks(this);
		}

		public void startUsingDistance(int distance, int dur) {
			// A zero distance is replaced by -1 so the Scroller always gets a nonzero extent.
			if (distance == 0)
				distance -= 1;
			startCommon();
			mLastFlingX = 0;
			// The scroller runs over -distance, and run() uses last minus current, so the sign
			// returns to distance: with mPading -60, x goes 0 to -60 and move() receives positive
			// steps totalling 60.
			mScroller.startScroll(0, 0, -distance, 0, dur);
			mIsAutoScroller = true;
			post(this);
		}

		@Override
		public void run() {
			final Scroller scroller = mScroller;
			boolean more = scroller.computeScrollOffset();
			final int x = scroller.getCurrX();
			int delta = mLastFlingX - x;
			move(delta, false);
			updateView();
			if (more) {
				mLastFlingX = x;
				post(this);
			} else {
				mIsAutoScroller = false;
				removeCallbacks(this);
			}
		}
	}

	/**
	 * Drives the page-turn slide with an accelerate-decelerate curve, relaying out each frame and
	 * releasing the snapshot at the end.
	 */
	private class Flinger1 implements Runnable {
		private Scroller mScroller;
		private int mLastFlingX;
		private boolean mIsStart;

		public Flinger1() {
			mScroller = new Scroller(getContext(),
					new AccelerateDecelerateInterpolator());
		}

		private void startCommon() {
			removeCallbacks(this);
		}

		public void startUsingDistance(int distance, int dur) {

			if (distance == 0)
				distance -= 1;
			startCommon();
			mLastFlingX = 0;
			mIsAutoScroller = true;
			// mState and mPading are set before the scroll starts so the first onLayout uses the
			// STATE_UPDATE branch from offset 0; the handler gets 1 for a bottom pull and 0 for a
			// top pull.
			mState = STATE_UPDATE;
			if (mUpdateHandle != null)
				if (mPading > 0) {
					mUpdateHandle.onUpdate(1);
				} else {
					mUpdateHandle.onUpdate(0);
				}
			mPading = 0;
			updateView();
			mScroller.startScroll(0, 0, distance, 0, dur);
			post(this);
			
		}

		@Override
		public void run() {
			final Scroller scroller = mScroller;
			boolean more = scroller.computeScrollOffset();
			final int x = scroller.getCurrX();
			// Here the delta keeps the scroller's own sign, so +height moves mPading up to +height
			// and the snapshot leaves downward.
			int delta = x - mLastFlingX;
			move(delta, false);
			updateView();
			onLayout(true, 0, 0, 0, 0);
			if (more) {
				mLastFlingX = x;
				post(this);
			} else {
				// Final frame forces a closed state at offset 0 whatever move() left, then
				// recycles the snapshot and detaches it from the ImageView.
				mState = STATE_CLOSE;
				mIsAutoScroller = false;
				mPading = 0;
				removeCallbacks(this);
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
					mBitmap = null;
					ImageView v = (ImageView) getChildAt(2);
					v.setImageBitmap(null);

				}

			}
		}
	}

	/**
	 * Receives 0 when the user pulled at the top (previousPageTitle side) and 1 at the bottom
	 * (nextPageTitle side); the returned boolean is not read.
	 */
	public interface UpdateHandle {

		public boolean onUpdate(int to);
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public void setUpdateDate(String date) {
		mDate = date;
	}

	/**
	 * Animates the bar shut over 300 ms if it is still open, otherwise just marks the view closed.
	 */
	public void endUpdate(String date) {
		this.mDate = date;
		if (mPading != 0) {
			scrollToClose();
		} else {
			mState = STATE_CLOSE;
		}
	}

	/**
	 * Opens the bar by a full top-pull height in the frozen STATE_UPDATE_SCROLL state; the bar
	 * text is refreshed 10 ms later on the UI thread.
	 */
	public void update() {
		mPading = -MAX_LENGHT;
		mState = STATE_UPDATE_SCROLL;
		postDelayed(new Runnable() {
			@Override
			public void run() {
				updateView();
			}
		}, 10);
	}

	public void updateWithoutOffset() {
		mState = STATE_UPDATE_SCROLL;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the snapshot if the view leaves the window before Flinger1 finished and recycled
		// it.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
	}

	/**
	 * Last arrow type applied by onScroll, 0 top and 1 bottom, so the drawable is reset only on
	 * change.
	 */
	int arrowtypeBef = 0;
}
