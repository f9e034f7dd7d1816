package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calbedor.club.R;

/**
 * Pull-to-refresh container of a list. Child 0 is the update bar added in the constructor, child 1
 * the list from the layout. Pulling the list down from its top past the bar's height and releasing
 * starts an update: the bar stays open with its progress until endUpdate.
 */
public class PullView extends FrameLayout implements GestureDetector.OnGestureListener {

	private static final int STATE_CLOSE = 1;
	private static final int STATE_OPEN = 2;
	private static final int STATE_OPEN_MAX = 3;
	private static final int STATE_UPDATE = 4;

	private final GestureDetector mDetector;
	private final int mMaxLength;
	private int mState = STATE_CLOSE;
	private int mPading;
	private String mDate = "";
	private UpdateHandle mUpdateHandle;

	private View mBar;
	private ImageView mArrow;
	private ProgressBar mProgressBar;
	private TextView mTitle;
	private TextView mContent;

	public PullView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxLength = getResources().getDimensionPixelSize(R.dimen.updatebar_height);
		mDetector = new GestureDetector(context, this);
		mBar = LayoutInflater.from(context).inflate(R.layout.vw_update_bar, null);
		mBar.setVisibility(View.INVISIBLE);
		addView(mBar);
		mArrow = (ImageView) mBar.findViewById(R.id.ic_pull_arrow);
		mProgressBar = (ProgressBar) mBar.findViewById(R.id.ic_load);
		mTitle = (TextView) mBar.findViewById(R.id.tv_title);
		mContent = (TextView) mBar.findViewById(R.id.iv_content);
	}

	public interface UpdateHandle {
		public void onUpdate();
	}

	public void setUpdateHandle(UpdateHandle handle) {
		mUpdateHandle = handle;
	}

	public void setUpdateDate(String date) {
		mDate = date;
	}

	/**
	 * Opens the bar in its updating state, as a pull released past the bar does.
	 */
	public void update() {
		mPading = mMaxLength;
		mState = STATE_UPDATE;
		updateView();
	}

	public void endUpdate(String date) {
		mDate = date;
		mPading = 0;
		mState = STATE_CLOSE;
		updateView();
	}

	public void updateTheme() {
		updateView();
	}

	private boolean isListAtTop() {
		View list = getChildAt(1);
		if (list instanceof AbsListView) {
			AbsListView lv = (AbsListView) list;
			return lv.getChildCount() == 0
					|| (lv.getFirstVisiblePosition() == 0 && lv.getChildAt(0).getTop() >= lv.getPaddingTop());
		}
		return list == null || list.getScrollY() == 0;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mState == STATE_UPDATE) {
			return super.dispatchTouchEvent(event);
		}
		boolean pulled = mDetector.onTouchEvent(event);
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			if (mState == STATE_OPEN_MAX) {
				update();
				if (mUpdateHandle != null) {
					mUpdateHandle.onUpdate();
				}
			} else if (mState == STATE_OPEN) {
				endUpdate(mDate);
			}
		}
		if (mPading > 0 || pulled) {
			// While the bar is pulled open the list does not scroll with the finger.
			event.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(event);
			return true;
		}
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if ((distanceY < 0 && isListAtTop()) || mPading > 0) {
			mPading = Math.max(0, mPading - (int) (distanceY * 0.5f));
			mState = mPading == 0 ? STATE_CLOSE : (mPading >= mMaxLength ? STATE_OPEN_MAX : STATE_OPEN);
			updateView();
			return true;
		}
		return false;
	}

	private void updateView() {
		mBar.setVisibility(mState == STATE_CLOSE ? View.INVISIBLE : View.VISIBLE);
		mProgressBar.setVisibility(mState == STATE_UPDATE ? View.VISIBLE : View.INVISIBLE);
		mArrow.setVisibility(mState == STATE_UPDATE ? View.INVISIBLE : View.VISIBLE);
		if (mState == STATE_UPDATE) {
			mTitle.setText("正在刷新...");
		} else if (mState == STATE_OPEN_MAX) {
			mTitle.setText("松开刷新");
		} else {
			mTitle.setText("下拉刷新");
		}
		mContent.setText("最后更新: " + (mDate == null ? "" : mDate));
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		mBar.layout(0, mPading - mBar.getMeasuredHeight(), width, mPading);
		View list = getChildAt(1);
		if (list != null) {
			list.layout(0, mPading, width, height + mPading);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}
}
