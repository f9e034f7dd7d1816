/*
 * A bitmap-drawn on/off switch whose thumb follows the finger, with thumbX alone picking the track
 * image. init loads the day bitmaps and registers the view as its own touch listener. onTouch
 * moves thumbX while dragging, decides checked on release or cancel by which half of the track
 * holds the finger or thumb, and notifies the OnToggleListener on a change. setChecked moves
 * thumbX to match the new state so the next draw agrees, and applyTheme swaps the bitmaps by
 * BaseActivity.themeMode and redraws.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calbedor.club.R;

/**
 * 推送滑块控件
 * 
 * 
 */
public class PushSlipButton extends View implements View.OnTouchListener {

	// 打开状态图片
	private Bitmap onBitmap;

	// 关闭状态图片
	private Bitmap offBitmap;

	// 滑块图片
	private Bitmap thumbBitmap;

	// 开关状态
	private boolean checked = false;

	// 跟踪状态
	private boolean tracking = false;

	// 关闭区域
	private Rect offRect;

	// 打开区域
	private Rect onRect;

	// 手指按下位置
	private float downX;

	// 滑块当前位置
	private float thumbX;

	// 设置待处理的状态切换标记
	private boolean pendingToggle;

	// Toggle监听器
	private OnToggleListener listener;

	// 是否存在Toggle监听器
	private boolean hasListener = false;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public PushSlipButton(Context context) {
		super(context);
		init();
	}

	public PushSlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PushSlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * 初始化控件，装载位图、设置触屏监听器
	 */
	private void init() {
		// 加载位图
		onBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.day_icon_slid_btn_on);
		offBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.day_icon_slid_btn_off);
		thumbBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.day_icon_slid_btn);

		// 设置初始位置
		offRect = new Rect(0, 0, thumbBitmap.getWidth(),
				thumbBitmap.getHeight());
		// Thumb rectangles at each end: with a 100 px track and a 40 px thumb, the off left edge
		// is 0 and the on left edge is 60. Only the left edges are used when drawing.
		onRect = new Rect(offBitmap.getWidth() - thumbBitmap.getWidth(), 0,
				offBitmap.getWidth(), thumbBitmap.getHeight());

		// 设置监听器，自己处理触屏事件
		setOnTouchListener(this);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float x = 0;
		// A new identity matrix and paint on each draw, so the tracks are drawn at the origin
		// without scaling.
		Matrix matrix = new Matrix();
		Paint paint = new Paint();

		// The track image depends only on thumbX: thumbX 30 on a 100 px track shows the off image.
		// For this reason setChecked must keep thumbX in step with checked.
		if (thumbX < onBitmap.getWidth() / 2) {
			x = thumbX - thumbBitmap.getWidth() / 2;
			canvas.drawBitmap(offBitmap, matrix, paint);
		} else {
			x = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;
			canvas.drawBitmap(onBitmap, matrix, paint);
		}

		// 1.设置滑块的当前位置
		if (tracking) {
			// While dragging, x centres the thumb on the finger: a finger at 50 with a 40 px thumb
			// gives x = 30.
			if (thumbX >= onBitmap.getWidth()) {
				x = onBitmap.getWidth() - thumbBitmap.getWidth() / 2;
			} else if (thumbX < 0) {
				x = 0;
			} else {
				x = thumbX - thumbBitmap.getWidth() / 2;
			}
		} else if (checked) {
			x = onRect.left;
			canvas.drawBitmap(onBitmap, matrix, paint);
		} else {
			x = offRect.left;
		}

		// 2.处理待处理的状态切换标记
		if (pendingToggle) {
			// pendingToggle, set by setChecked(true), forces one frame with the on track and the
			// thumb at the on end, then clears itself.
			canvas.drawBitmap(onBitmap, matrix, paint);
			x = onRect.left;
			pendingToggle = !pendingToggle;
		}

		// Clamps the thumb within 0 to track width minus thumb width; with a 100 px track and a 40
		// px thumb, at most 60.
		if (x < 0) {
			x = 0;
		} else if (x > onBitmap.getWidth() - thumbBitmap.getWidth()) {
			x = onBitmap.getWidth() - thumbBitmap.getWidth();
		}

		canvas.drawBitmap(thumbBitmap, x, 0, paint);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 超出控件区域则不处理
			if (event.getX() > onBitmap.getWidth()
					|| event.getY() > onBitmap.getHeight()) {
				return false;
			}

			// From here until release, thumbX follows the finger's X.
			tracking = true;
			downX = event.getX();
			thumbX = downX;
			break;

		case MotionEvent.ACTION_MOVE:
			thumbX = event.getX();
			break;

		case MotionEvent.ACTION_UP: {
			// 状态复位
			tracking = false;

			// 记录原来的状态
			boolean lastChecked = checked;

			// 根据最后离开位置判断开关状态
			if (event.getX() >= onBitmap.getWidth() / 2) {
				// Reached when the finger lifts at or past the track's midpoint, for example x >=
				// 50 on a 100 px track.
				thumbX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2; // 限定位置范围
				checked = true;
			} else {
				thumbX = thumbX - thumbBitmap.getWidth() / 2; // 限定位置范围
				checked = false;
			}

			// 如果开关切换且存在监听器则通知监听器
			if (hasListener && lastChecked != checked) {
				listener.onToggle(checked);
			}

			break;
		}

		case MotionEvent.ACTION_CANCEL: {
			// 状态复位
			tracking = false;

			// 记录原来的状态
			boolean lastChecked = checked;

			// 根据滑块当前位置判断开关状态
			if (thumbX >= onBitmap.getWidth() / 2) {
				// Cancel decides from the last tracked thumbX instead of the event's X.
				thumbX = onBitmap.getWidth() - thumbBitmap.getWidth() / 2; // 限定位置范围
				checked = true;
			} else {
				thumbX = thumbX - thumbBitmap.getWidth() / 2; // 限定位置范围
				checked = false;
			}

			// 如果开关切换且存在监听器则通知监听器
			if (hasListener && lastChecked != checked) {
				listener.onToggle(checked);
			}

			break;
		}
		}

		// Every event that gets this far redraws and returns true, so the gesture stays with this
		// view.
		invalidate();
		return true;
	}

	/**
	 * 应用主题
	 */
	public void applyTheme() {
		// Modes other than 0 and 1 keep the current bitmaps; the end rectangles keep the sizes
		// measured in init.
		if (BaseActivity.themeMode == 1) { // 夜间主题
			onBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.night_icon_slid_btn_on);
			offBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.night_icon_slid_btn_off);
			thumbBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.night_icon_slid_btn);
		} else if (BaseActivity.themeMode == 0) { // 日间主题
			onBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.day_icon_slid_btn_on);
			offBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.day_icon_slid_btn_off);
			thumbBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.day_icon_slid_btn);
		}
		
		invalidate();
	}

	/**
	 * 设置Toggle监听器
	 * 
	 * @param listener
	 */
	public void setOnToggleListener(OnToggleListener listener) {
		// A later call replaces the listener.
		hasListener = true;
		this.listener = listener;
	}

	/**
	 * 设置开合状态，不产生动画效果
	 * 
	 * @param checked
	 */
	public void setChecked(boolean checked) {
		// 设置滑块显示标记，在onDraw中处理
		pendingToggle = checked;

		// 设置开关状态
		this.checked = checked;

		// 同步滑块位置并重绘
		thumbX = checked ? onBitmap.getWidth() - thumbBitmap.getWidth() / 2 : 0;
		// With a 100 px track and a 40 px thumb, checked gives thumbX = 80 and unchecked gives 0.
		// This change made in code does not call the toggle listener.
		invalidate();
	}

	/**
	 * Toggle事件监听器
	 * 
	 */
	public interface OnToggleListener {

		/**
		 * 处理Toggle事件
		 * 
		 * @param checked
		 *            滑动条状态
		 */
		void onToggle(boolean checked);
	}
}
