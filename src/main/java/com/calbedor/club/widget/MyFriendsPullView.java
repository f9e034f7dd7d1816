/*
 * A pull-to-refresh container. The header bar inflated in initHeader is child 0, child 1 is
 * expected to be an AdapterView, and both are shifted down by -offsetY. dispatchTouchEvent feeds
 * each event to a GestureDetector. Its onScroll calls moveContent while the list sits at its top,
 * and moveContent both updates offsetY and steps the state machine from NORMAL through PULLING to
 * RELEASE_READY. On release, handleTouchRelease starts ScrollRunner, which animates offsetY frame
 * by frame through moveContent with SCROLLUP false; there RELEASING becomes LOADING and
 * OnPullListener.onRefresh fires. After changes, refreshHeaderView moves both children and sets
 * the header's arrow, spinner and texts, and onRefreshComplete animates the header closed again.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.calbedor.club.CommCtrls.BaseActivity;
import com.calbedor.club.R;
import com.calbedor.club.util.TimeFormatter;

public class MyFriendsPullView extends FrameLayout implements GestureDetector.OnGestureListener{

	/**
	 * Header height in pixels, and the pull distance needed to arm a refresh. It is static, so all
	 * instances share it; each constructor reloads it from R.dimen.updatebar_height.
	 */
	public static int barHeight;

	private OnPullListener listener;
	private VelocityTracker velocityTracker;
	private GestureDetector gestureDetector=new GestureDetector(this);
	private ScrollRunner scroller=new ScrollRunner();

	private String lastUpdateTime;
	/**
	 * Zero or negative: the content is pushed down by -offsetY pixels, and moveContent clamps any
	 * positive result to 0.
	 */
	private int offsetY; //移动距离
	/**
	 * Fraction lost when moveContent truncates to int, carried into the next step; e.g. steps of
	 * -2.5 and -2.5 from 0 give -2 with -0.5 pending, then exactly -5.
	 */
	private float pendingOffset;
	/**
	 * While true, dispatchTouchEvent hands events straight to the children without the gesture
	 * detector, so a touch cannot change offsetY during the animation.
	 */
	private boolean dispatching; //回滚动画进行中
	private static final int INVALID_ID=-1;
	/**
	 * Base for animation length: each scroll-back takes MAX_DELAY * 3 / 10 = 300 ms.
	 */
	private static final int MAX_DELAY=1000;

	////////////////////////////////////////////////
	///// Header view
	////////////////////////////////////////////////
	private LinearLayout headerLayout;
	private TextView contentText;
	private TextView titleText;
	private ProgressBar progressBar;
	private ImageView arrowView;

	private RotateAnimation rotateUpAnim;
	private RotateAnimation rotateDownAnim;

	private static final int NONE=0;
	private static final int ACTIVE=1;

	// 事件标示
	private int intercepting=NONE;
	/**
	 * Horizontal travel in pixels, from ViewConfiguration, beyond which a move counts as sideways
	 * and skips the pull handling.
	 */
	private int touchSlop;
	private Context context;

	// 列表头刷新状态
	public static final int STATE_NORMAL=1;
	public static final int STATE_PULLING=2;
	public static final int STATE_PULL_READY=3;
	public static final int STATE_RELEASE_READY=4;
	public static final int STATE_RELEASING=5;
	public static final int STATE_LOADING=6;
	public static final int STATE_REFRESHING=7;
	private int state=STATE_NORMAL;


	public interface OnPullListener {
		public void onRefresh();
	}

	public MyFriendsPullView(Context context){
		super(context);
		this.context=context;
		setupView();
		initHeader();
	}

	public MyFriendsPullView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context=context;
		setupView();
		initHeader();
	}

	/**
	 * 状态Dispatch数据，由于父类需处理事件分发,所以交不拆分出来
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent pEvent){
		boolean ret=false;

		int action=pEvent.getAction();
		if(velocityTracker==null) velocityTracker=VelocityTracker.obtain();
		velocityTracker.addMovement(pEvent);
		float x=pEvent.getX();
		switch(action){
			case MotionEvent.ACTION_DOWN:{
				lastX=x;
			}
			break;
			case MotionEvent.ACTION_MOVE:{
				// lastX is reset only on DOWN and after a sideways move, so this is horizontal
				// travel since the last such point.
				int absX=(int)Math.abs(x - lastX); // 记录移动位置距离
				boolean xMoved=(absX > touchSlop);
				// 判断是否大于系统定义移动距离，如果大于为拦截事情
				if(xMoved) intercepting=ACTIVE;
				// 事件类型,为MOVE,事件中并且为X事件类型,ACTIVE 事件为拦截事件
				if(intercepting==ACTIVE && xMoved){
					lastX=x; // 统计上一次相应位置
					// Sideways moves go straight to the children, bypassing the gesture detector,
					// so a horizontal swipe never pulls the header.
					ret=super.dispatchTouchEvent(pEvent); // Viewgroup分发
					return ret;
				}
			}
			break;
			case MotionEvent.ACTION_UP:{
				// 判断是否为拦截类型，是则置空
				if(intercepting==ACTIVE){
					// 事件类型置空
					intercepting=NONE;
				}
			}
			break;
			case MotionEvent.ACTION_CANCEL:{
				// 事件类型取消，置空类型
				intercepting=NONE;
			}
			break;
		}

		if(dispatching){ // 滚屏分发中
			ret=super.dispatchTouchEvent(pEvent);
		}else if(gestureDetector!=null){
			// The detector calls onScroll on moves, and its result tells whether moveContent ran.
			boolean temp=gestureDetector.onTouchEvent(pEvent); // 手势处理事件
			int ac=pEvent.getAction();
			// On UP or CANCEL the release decides whether to close the header or hold it at the
			// refresh position; temp is false only if nothing was pulled (offsetY >= 0).
			if(ac==MotionEvent.ACTION_UP){ // 判断为手势并且为抬起触摸，处理事件
				temp=handleTouchRelease(); // 手势事件处理
			}else if(ac==MotionEvent.ACTION_CANCEL){
				temp=handleTouchRelease(); // 手势事件处理
			}
			// 状态为LOADING or REFRESH时间，事件分发至listview
			if(state==MyFriendsPullView.STATE_LOADING || state==MyFriendsPullView.STATE_REFRESHING){ // dispatch
				try{
					refreshHeaderView(); // 刷新dispatch视图
				}catch(Exception e){
					// If updating the header throws, the event is dropped and ret stays false.
					return ret;
				}
				ret=super.dispatchTouchEvent(pEvent);
				return ret;
			}
			// && binds tighter than ||, so the children get the event either when the gesture left
			// it unhandled outside the four pull states, or whenever the content's top is 0, that
			// is, nothing is pulled down.
			if(!temp && state!=STATE_PULLING && state!=STATE_RELEASE_READY && state!=STATE_RELEASING && state!=STATE_PULL_READY || getChildAt(1).getTop()==0){ // dispatch
				try{
					refreshHeaderView(); // 刷新dispatch视图
					ret=super.dispatchTouchEvent(pEvent);
					return ret;
				}catch(Exception e){}
			}else{
				try{
					// Otherwise the pull owns the event: the caller's event object is changed to
					// CANCEL so the children drop any press or scroll they began, and this view
					// reports it handled.
					pEvent.setAction(MotionEvent.ACTION_CANCEL); // 将触摸事件转化为取消事件
					super.dispatchTouchEvent(pEvent);
					refreshHeaderView(); // 刷新dispatch视图
					ret=true;
					return ret;
				}catch(Exception e){}
			}
		}
		return ret;
	}

	/**
	 * A pull short of barHeight is marked PULL_READY and animated shut; one at or past it becomes
	 * RELEASING and is animated to exactly barHeight, and the first frame of that animation starts
	 * the load. Returns false only when no pull is showing.
	 */
	private boolean handleTouchRelease(){
		if(offsetY>=0) return false;
		switch(state){
			case STATE_NORMAL:
				break;
			case STATE_PULLING:
			case STATE_PULL_READY:{
				// 未达到刷新距离
				if(Math.abs(offsetY) < barHeight){
					state=STATE_PULL_READY;
				}
				// 收起菜单
				scrollBackToHide();
			}
			break;
			case STATE_RELEASE_READY:
			case STATE_RELEASING:{
				state=MyFriendsPullView.STATE_RELEASING; // 置STATE_RELEASING
				// 菜单下拉
				scrollBackToRefresh();
			}
			break;
		}
		return true;
	}

	private void scrollBackToRefresh(){
		// Brings offsetY to -barHeight: with offsetY -150 and barHeight 100 the distance is 50,
		// and each frame raises offsetY until it reaches -100.
		scroller.smoothScrollBy(-offsetY - barHeight, MAX_DELAY * 3 / 10);
	}

	private void scrollBackToHide(){
		scroller.smoothScrollBy(-offsetY, MAX_DELAY * 3 / 10);
	}

	@Override
	public boolean onDown(MotionEvent e){
		// Returning false here does not stop onScroll, because dispatchTouchEvent passes every
		// event to the detector itself.
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e){
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e){
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
		return false;
	}

	/**
	 * Override listview 移动事件
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY){
		// A step at least as horizontal as vertical is dropped and a vertical one is halved, so a
		// 40-pixel downward drag (distanceY -40) gives moveY -20.
		float tempOffsetX=distanceX > 0 ? distanceX : -distanceX, tempOffsetY=distanceY > 0 ? distanceY : -distanceY;
		// 只接受竖直方向的移动
		float moveY=(float)((tempOffsetX >= tempOffsetY ? 0.0f : distanceY) * 0.5);
		AdapterView<?> adapterView=(AdapterView<?>)getChildAt(1); // 获取对应的listview
		boolean moved=false;
		if(adapterView!=null && adapterView.getCount()!=0){
			boolean synced=adapterView.getFirstVisiblePosition()==0; // 判断是否在首行
			if(synced){ // 在首行继续处理
				View firstItem=adapterView.getChildAt(0);
				if(firstItem!=null) synced=firstItem.getTop()==0; // 判断第一条top是否为0
			}
			// A pull starts only by dragging down (moveY < 0) at the top; once the header shows
			// (offsetY < 0), moves either way reach moveContent, so dragging up closes it.
			if((moveY < 0 && synced) || offsetY < 0) moved=moveContent(moveY, true);
		}
		return moved;
	}

	/**
	 * 控制滑动划动
	 * @param SCROLLUP 是否由手势触发
	 */
	private boolean moveContent(float Scroll, boolean SCROLLUP){
		// Applies a step to offsetY (negative opens the header further) and advances the state;
		// SCROLLUP true means a finger drag, false an animation frame. While LOADING, downward
		// drags are ignored and an upward one switches to REFRESHING; while REFRESHING, opening
		// stops once the whole header shows.
		if(state==STATE_LOADING){ // listview更新中
			if(Scroll < 0) return true;
			if(SCROLLUP) state=STATE_REFRESHING; // toggle to refresh state
		}
		if(state==STATE_REFRESHING && Scroll < 0){ // listview已刷新更新
			if(-offsetY >= barHeight) return true;
		}
		float exactOffset = offsetY + Scroll + pendingOffset;
		offsetY = (int) exactOffset;
		pendingOffset = exactOffset - offsetY;
		// The content never rises above its resting place.
		if(offsetY > 0) offsetY=0;
		if(SCROLLUP==false){
			// An animation frame turns RELEASING into LOADING and calls onRefresh, on the first
			// frame of the scroll toward the refresh position.
			if(state==STATE_RELEASING){ // 如果在释放状态,将状态置为STATE_LOADING
				state=STATE_LOADING;
				if(listener!=null) listener.onRefresh();
			}else if(state==STATE_LOADING && offsetY==0){ // 如果listview已经更新至顶,则置为NORMAL
				state=STATE_NORMAL;
			}else if(state==STATE_PULL_READY && offsetY==0){
				// 如果手势置停,还原状态
				state=STATE_NORMAL;
			}else if(state==STATE_REFRESHING && offsetY==0){ // 刷新中，更新至顶,状态置之normal
				state=STATE_NORMAL;
			}
			invalidate(); // 刷新视图
		}else{ // 主要处理状态变化，因为SCROLLUP为ture,触发时
			switch(state){
				case STATE_NORMAL:{ // 初始状态，切换至Pulling
					if(offsetY < 0){
						state=STATE_PULLING;
					}
				}
				break;
				case STATE_PULLING:{
					// 移动超过临界值，切换至STATE_RELEASE_READY
					if(Math.abs(offsetY) >= barHeight){
						state=STATE_RELEASE_READY;
						arrowView.clearAnimation();
						arrowView.startAnimation(rotateUpAnim);
					}else if(offsetY==0){
						state=STATE_NORMAL;
					}
				}
				break;
				case STATE_PULL_READY:
				case STATE_RELEASING:{
					// A drag after release judges the distance again: at or past barHeight arms
					// the refresh, below it returns to PULLING with the arrow flipped down.
					if(SCROLLUP){
						// 手势持续移动
						if(Math.abs(offsetY) >= barHeight){
							state=STATE_RELEASE_READY;
							// 箭头内容切换
							arrowView.clearAnimation();
							arrowView.startAnimation(rotateUpAnim);
						}else if(Math.abs(offsetY) < barHeight){
							state=STATE_PULLING;
							// 箭头内容切换
							arrowView.clearAnimation();
							arrowView.startAnimation(rotateDownAnim);
						}else if(offsetY==0){
							state=STATE_NORMAL;
						}
					}else{
						// 滚动还原
						if(offsetY==0){
							state=STATE_NORMAL;
						}
					}
					invalidate();
				}
				break;
				case STATE_RELEASE_READY:{ // 手势dispatch
					// 手势移动
					if(Math.abs(offsetY) < barHeight){
						state=STATE_PULLING;
						// 箭头切换
						arrowView.clearAnimation();
						arrowView.startAnimation(rotateDownAnim);
					}
				}
				break;
				case STATE_LOADING:{
					// 还原为正常状态
					if(offsetY==0){
						state=STATE_NORMAL;
					}
					// 刷新视图
					invalidate();
				}
				break;
			}
		}
		return true;
	}

	public void onLongPress(MotionEvent e){
	}

	///////////////////////////////////////////////////
	///// Method
	///////////////////////////////////////////////////

	/**
	 * init
	 */
	private void setupView(){
		barHeight=getResources().getDimensionPixelSize(R.dimen.updatebar_height);
		setDrawingCacheEnabled(false);
		setBackgroundDrawable(null);
		setClipChildren(false);
		gestureDetector.setIsLongpressEnabled(true);
		touchSlop=ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	public void setOnPullListener(OnPullListener listener){
		this.listener=listener;
	}

	private void initHeader(){
		// Arrow flips: up turns 0 to -180 degrees and down turns back, 70 ms each; fillAfter keeps
		// the final angle once the animation ends.
		rotateUpAnim=new RotateAnimation(0.0f,-180.0f,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
		rotateUpAnim.setInterpolator(new LinearInterpolator());
		rotateUpAnim.setDuration(70);
		rotateUpAnim.setFillAfter(true);
		rotateDownAnim=new RotateAnimation(-180.0f,0.0f,RotateAnimation.RELATIVE_TO_SELF,0.5f,RotateAnimation.RELATIVE_TO_SELF,0.5f);
		rotateDownAnim.setInterpolator(new LinearInterpolator());
		rotateDownAnim.setDuration(70);
		rotateDownAnim.setFillAfter(true);

		LayoutInflater inflater=LayoutInflater.from(getContext());
		View view=inflater.inflate(R.layout.vw_update_bar,null);
		view.setVisibility(View.INVISIBLE);
		// Added in the constructor, before any layout-inflated children, so the header is child 0;
		// it stays invisible until a pull shows it.
		addView(view);

		headerLayout=(LinearLayout)view.findViewById(R.id.layout);
		arrowView=(ImageView)view.findViewById(R.id.ic_pull_arrow);
		progressBar=(ProgressBar)view.findViewById(R.id.ic_load);
		titleText=(TextView)view.findViewById(R.id.tv_title);
		contentText=(TextView)view.findViewById(R.id.iv_content);

		updateBackground();
	}

	@SuppressWarnings("deprecation")
	public void updateBackground(){
		// themeMode 0 gives the day background and 1 the night one; other values leave the
		// background as it was.
		if(BaseActivity.themeMode==0) headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_F0F3F5)); // 日间模式背景
		else if(BaseActivity.themeMode==1) headerLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.drawable_262626));
	}

	/**
	 * 手势处理类,主要处理ACTION_UP 时效果。
	 */
	private class ScrollRunner implements Runnable {
		private boolean pending;
		/**
		 * Scroller position at the previous frame; its difference to the current one is the step
		 * passed to moveContent.
		 */
		private int lastScrollX;
		private Scroller scroller=new Scroller(getContext());

		private void cancelScroll(){
			removeCallbacks(this);
		}

		public void smoothScrollBy(int distance, int duration){
			// A zero distance becomes -1, so offsetY -100 with barHeight 100 animates to -101
			// instead of doing nothing, and the frames still run the state changes in moveContent.
			if(distance==0) distance--; // 至少移动一个点
			// Any running animation is dropped before this one starts.
			cancelScroll();
			lastScrollX=0;
			// The Scroller's X value only counts from 0 to -distance; nothing scrolls
			// horizontally.
			scroller.startScroll(0,0,-distance,0,duration);
			dispatching=true;
			post(this);
		}

		/**
		 * 逐帧移动至固定目标
		 */
		public void run(){
			Scroller scroller=this.scroller;
			boolean more=scroller.computeScrollOffset();
			int scrollX=scroller.getCurrX();
			// A positive delta raises offsetY toward 0, closing the header.
			int delta=lastScrollX - scrollX;
			moveContent(delta,false);
			refreshHeaderView(); // 刷新主视图
			if(more){
				lastScrollX=scrollX;
				post(this); // 再次调用
			}else{
				// Ends the animation phase so touches reach the gesture detector again.
				dispatching=false;
				removeCallbacks(this);
			}
		}
	}

	// 按下时事件的X坐标
	float lastX;

	/**
	 * 刷新视图
	 */
	final void refreshHeaderView(){
		// Moves child 0 and child 1 with offsetTopAndBottom, without a layout pass: content top to
		// -offsetY and header top to -barHeight - offsetY, so offsetY -40 with barHeight 100 gives
		// 40 and -60. The header's arrow, spinner and texts follow the state.
		View topView=getChildAt(0);
		View refreshView=getChildAt(1);
		// Replaces null with an empty string before it is passed to TimeFormatter.format.
		if(lastUpdateTime==null) lastUpdateTime="";
		if(topView!=null){
			switch(state){
				case STATE_NORMAL:{ // 默认类型将topView置为不可见
					if(topView.getVisibility()!=View.INVISIBLE) topView.setVisibility(View.INVISIBLE);
					// 刷新视图位置为top值归零
					refreshView.offsetTopAndBottom(-refreshView.getTop());
				}
				break;
				case STATE_PULLING:
				case STATE_PULL_READY:{
					// Pull时处理事件
					int refreshViewTop=refreshView.getTop(); // 获取刷新视图top值
					// 刷新视图底部刷新,其中位移为手势置
					refreshView.offsetTopAndBottom(-offsetY - refreshViewTop);
					// Pull状态时，top视图为可见
					if(topView.getVisibility()!=View.VISIBLE) topView.setVisibility(View.VISIBLE);
					// 加载进度条不可见
					progressBar.setVisibility(View.INVISIBLE);
					// 更新箭头可见
					arrowView.setVisibility(View.VISIBLE);
					int topViewTop=topView.getTop(); // 获取上方视图Top值
					// 上放视图自适应位置，移动barHeight + offsetY
					topView.offsetTopAndBottom(-barHeight - offsetY - topViewTop);
					titleText.setText(context.getResources().getString(R.string.pub_data_refresh_start));
					contentText.setText("上次刷新:"+TimeFormatter.format(lastUpdateTime)); // 上次更新时间
				}
				break;
				case STATE_RELEASE_READY:
				case STATE_RELEASING:{
					int refreshViewTop=refreshView.getTop();
					refreshView.offsetTopAndBottom(-offsetY - refreshViewTop);
					if(topView.getVisibility()!=View.VISIBLE) topView.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					arrowView.setVisibility(View.VISIBLE);
					int yOffset=topView.getTop();
					topView.offsetTopAndBottom(-barHeight - offsetY - yOffset);
					// 刷新提示信息变化
					titleText.setText(context.getResources().getString(R.string.pub_data_refresh_end));
					contentText.setText("上次刷新:"+TimeFormatter.format(lastUpdateTime));
				}
				break;
				case STATE_LOADING:
				case STATE_REFRESHING:{
					int refreshViewTop=refreshView.getTop();
					// listview下滑
					refreshView.offsetTopAndBottom(-offsetY - refreshViewTop);
					int yOffset=topView.getTop();
					progressBar.setVisibility(View.VISIBLE);
					// The spinner replaces the arrow, and clearing the animation drops its flipped
					// angle.
					arrowView.clearAnimation();
					arrowView.setVisibility(View.GONE);
					titleText.setText("正在加载\n");
					contentText.setText("上次刷新:"+TimeFormatter.format(lastUpdateTime));

					topView.offsetTopAndBottom(-barHeight - offsetY - yOffset);
					if(topView.getVisibility()!=View.VISIBLE) topView.setVisibility(View.VISIBLE);
				}
				break;
			}
			invalidate(); // 刷新主控制图
		}
	}

	/**
	 * 事件刷新布局
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b){
		// Places both children from offsetY alone, ignoring the given bounds: the header ends
		// where the content begins, and both move down together as offsetY falls below 0.
		try{
			// 顶视图位置
			getChildAt(0).layout(0,-barHeight - offsetY,getMeasuredWidth(),-offsetY);
			// 主视图位置
			getChildAt(1).layout(0,-offsetY,getMeasuredWidth(),getMeasuredHeight() - offsetY);
		}catch(java.lang.StringIndexOutOfBoundsException e){
			e.printStackTrace();
		}
	}

	//////////////////////////////////////////////////
	////// Method
	//////////////////////////////////////////////////
	public void setLastUpdateTime(String updateTime){
		this.lastUpdateTime=updateTime;
	}

	/**
	 * 延时进入加载状态
	 */
	class DelayedRefreshTask implements Runnable {
		private MyFriendsPullView view;

		public DelayedRefreshTask(MyFriendsPullView view){
			this.view=view;
		}

		public void run(){
			// Writes the outer view's state directly; startRefresh has already set the offset.
			view.state=MyFriendsPullView.STATE_LOADING;
			view.refreshHeaderView(); // 刷新视图
		}
	}

	/**
	 * 刷新成功后调用
	 */
	public void onRefreshComplete(String updateTime){
		// If the header is open it animates closed, and the frame reaching offsetY 0 turns LOADING
		// or REFRESHING into NORMAL; if it is already closed the state is reset at once.
		this.lastUpdateTime=updateTime;
		if(offsetY!=0) scrollBackToHide();
		else state=STATE_NORMAL;
	}

	/**
	 * 直接调用下拉事件，将headertopView位移处理。
	 */
	public void startRefresh(){
		offsetY=-barHeight;
		state=STATE_REFRESHING;
		// The offset is set to the full header height right away. About 10 ms later the state
		// switches to LOADING and the header and content are moved to it.
		postDelayed(new MyFriendsPullView.DelayedRefreshTask(this),10L);
	}

	/**
	 * Marks a refresh as running; unlike startRefresh it leaves offsetY unchanged.
	 */
	public void setRefreshing(){
		state=STATE_REFRESHING;
		refreshHeaderView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent pEvent){
		Log.d("RecommendList_onTouchEvent","000000000000000000000000");
		int action=pEvent.getAction();
		if(velocityTracker==null) velocityTracker=VelocityTracker.obtain();
		// Feeds the same velocity tracker as dispatchTouchEvent, then uses FrameLayout's default
		// handling.
		velocityTracker.addMovement(pEvent);
		return super.onTouchEvent(pEvent);
	}
}
