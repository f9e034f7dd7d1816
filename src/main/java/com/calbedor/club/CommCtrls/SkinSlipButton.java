/*
 * Draws a sliding on/off switch from three bitmaps, an on background, an off background and a
 * thumb, and moves the thumb with a finger drag. Touch events update now_x, onSlip and nowChoose
 * and then invalidate; onDraw derives the background and the thumb's left edge from those fields
 * and flipPending. Lifting the finger snaps to on or off by which half of the background it is
 * over, and the listener is told only when the state actually changes. setChecked sets the state
 * without notifying. refreshSkin swaps the bitmaps by theme.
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

public class SkinSlipButton extends View implements View.OnTouchListener {

    private Bitmap onBmp;// 开关打开时的背景图片  

    private Bitmap ThumbBmp;//滑动bar

    private Bitmap offBmp;// 开关关闭时的背景图片  

    private boolean nowChoose = false;// 记录当前开关状态  

    private boolean onSlip = false;// 记录用户是否在滑动的变量  

    private float now_x = 0, down_x = 0;// 分别记录触屏位置和按下时的位置  
    


    /**
     * Only the left edges are read. Off is 0 and on is the off width minus the thumb width; for
     * example, 100 and 40 give 60. Both are computed once in init.
     */
    private Rect Rect_off, Rect_on;// 开关处于 ON 和 OFF 时 THUMB滑块的 Rect  

    private boolean isChgLsnOn = false;// 是否设置了监听器，默认是没有  
    private OnCheckedChangeListener ChgLsn;// 需要设置的监听器  

    /**
     * Set by setChecked(true) and cleared by the next onDraw, which forces the on look once.
     */
    private boolean flipPending;

    /**
     * 复写构造函数， 实现滑块开关效果
     * 
     * 
     */
    public SkinSlipButton(Context context) {
        super(context);
        init();
    }

    public SkinSlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkinSlipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        onBmp = BitmapFactory.decodeResource(getResources(), R.drawable.day_icon_slid_btn_on);
        offBmp = BitmapFactory.decodeResource(getResources(), R.drawable.day_icon_slid_btn_off);
        ThumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.day_icon_slid_btn);

        Rect_off = new Rect(0, 0, ThumbBmp.getWidth() , ThumbBmp.getHeight());
        Rect_on = new Rect(offBmp.getWidth() - ThumbBmp.getWidth(), 0, offBmp.getWidth() , ThumbBmp.getHeight());

        setOnTouchListener(this);// 设置监听器，也可以直接复写OnTouchEvent
    }


	/**
	 * The background is off while now_x is left of half the width, otherwise on. While dragging,
	 * the thumb is centred on now_x; at rest it sits at Rect_off or Rect_on. It is finally clamped
	 * to 0 through the background width minus the thumb width. For example, width 100, thumb 40
	 * and now_x 90 give 70, which is clamped to 60.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float bmpLeft=0;
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
       

        if(now_x < (onBmp.getWidth() / 2)){//滑动到前半段与后半段的背景不同，必须分开绘制 //绘制滑动区和关闭区
            canvas.drawBitmap(offBmp, matrix, paint);// 画开关关闭时的背景
            bmpLeft = now_x - (ThumbBmp.getWidth() / 2);
        }else{//绘制开启区
            canvas.drawBitmap(onBmp, matrix, paint);// 画开关打开时的背景
            bmpLeft = (onBmp.getWidth()) - (ThumbBmp.getWidth() / 2);
        }

        if (onSlip) {// 是否是在滑动状态,
            if (now_x >= onBmp.getWidth()){// 是否划出指定范围,不能让开关的Thumb划出prograssbar的外面 
            	bmpLeft = (onBmp.getWidth()) - (ThumbBmp.getWidth() / 2);
            }else if (now_x < 0){
            	bmpLeft = 0;
            }else{
            	bmpLeft = now_x - (ThumbBmp.getWidth() / 2);
            }
        }else {// 非滑动状态  
            if (nowChoose) {// 记录的作用是：当手指滑动图片后会恢复到最左或最右（就近回弹） 
                bmpLeft = Rect_on.left;//滑动到处于右面的状态  
                canvas.drawBitmap(onBmp, matrix, paint);// 画开关打开时的背景  
            }else{
                bmpLeft = Rect_off.left;//滑动到处于左面的状态 
            }
        }
       
        // setChecked(true) 之后的下一次绘制直接画成打开状态
        if(flipPending){
        	 canvas.drawBitmap(onBmp, matrix, paint);// 画开关打开时的背景 
        	bmpLeft = Rect_on.left;
        	flipPending = !flipPending;
        }
        
        if (bmpLeft < 0) {
			bmpLeft = 0;
		} else if (bmpLeft > onBmp.getWidth() - ThumbBmp.getWidth()) {
			bmpLeft = onBmp.getWidth() - ThumbBmp.getWidth();
		}
       
        canvas.drawBitmap(ThumbBmp, bmpLeft, 0, paint);// 开关中间的按钮
    }

    /**
     * A press outside the on bitmap's bounds returns false, so the rest of that gesture is not
     * handled here. Otherwise every event is consumed and causes a redraw.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (event.getX() > onBmp.getWidth()
                    || event.getY() > onBmp.getHeight()){
                return false;
            }
            onSlip = true;
            down_x = event.getX();
            now_x = down_x;
            break;
        case MotionEvent.ACTION_MOVE:
            now_x = event.getX();
            break;
        case MotionEvent.ACTION_CANCEL:
            onSlip = false;
            boolean LastChoose = nowChoose;
            // Cancel decides by the last tracked now_x, while a finger lift decides by the lift
            // position; both compare against half the background width.
            if (now_x >= (onBmp.getWidth() / 2)) {
                now_x = onBmp.getWidth() - (ThumbBmp.getWidth() / 2);//减去滑块的一半，就是X坐标
                nowChoose = true;
            }else{
            	now_x = now_x - (ThumbBmp.getWidth() / 2);
                nowChoose = false;
            }
            // 如果设置了监听器  
            if (isChgLsnOn && LastChoose != nowChoose) {
                ChgLsn.onCheckedChanged(nowChoose);
            }
            break;
        case MotionEvent.ACTION_UP:
            onSlip = false;
            boolean LastChoose_ = nowChoose;
            if (event.getX() >= (onBmp.getWidth() / 2)) {
                now_x = onBmp.getWidth() - (ThumbBmp.getWidth() / 2);//减去滑块的一半，就是X坐标
                nowChoose = true;
            }else{
            	now_x = now_x - (ThumbBmp.getWidth() / 2);
                nowChoose = false;
            }
            // 如果设置了监听器  
            if (isChgLsnOn && LastChoose_ != nowChoose) {
                ChgLsn.onCheckedChanged(nowChoose);
            }
            break;
        default:
            break;
        }
        invalidate();
        return true;
    }

    /**
     * 按当前日间/夜间模式重新加载开关图片
     */
    public void refreshSkin() {
		// themeMode 1 loads night images and 0 loads day images, while any other value keeps the
		// current ones. Nothing is invalidated, and Rect_off and Rect_on keep the sizes from init.
		if (BaseActivity.themeMode == 1) {
			onBmp = BitmapFactory.decodeResource(getResources(), R.drawable.night_icon_slid_btn_on);
			offBmp = BitmapFactory.decodeResource(getResources(), R.drawable.night_icon_slid_btn_off);
			ThumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.night_icon_slid_btn);
		} else if (BaseActivity.themeMode == 0) {
			onBmp = BitmapFactory.decodeResource(getResources(), R.drawable.day_icon_slid_btn_on);
			offBmp = BitmapFactory.decodeResource(getResources(), R.drawable.day_icon_slid_btn_off);
			ThumbBmp = BitmapFactory.decodeResource(getResources(), R.drawable.day_icon_slid_btn);
		}
	}

	public void setStateListener(OnCheckedChangeListener ChgLsn) {
        isChgLsnOn = true;
        this.ChgLsn = ChgLsn;
    }

    /**
     * 为SwitchButton绑定点击事件监听器
     * 
     * name 事件监听器接口
     */
    public interface OnCheckedChangeListener {
        /**
         * 点击事件监听器要调用的方法
         * 
         * @param nowChoose 开关的状态 开or关
         */
        abstract void onCheckedChanged(boolean nowChoose);
    }

    /**
     * The listener is not called. True puts now_x at the background width minus half the thumb,
     * which is past the midpoint so the on background is drawn, and false puts it at 0.
     */
    public void setChecked(boolean checked) {
        flipPending = checked;
        nowChoose = checked;
        now_x = checked ? onBmp.getWidth() - (ThumbBmp.getWidth() / 2) : 0;
        invalidate();
    }
}
