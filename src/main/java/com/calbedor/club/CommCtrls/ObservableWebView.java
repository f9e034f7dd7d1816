/*
 * A WebView that reports every scroll offset change to one optional ScrollListener, passing the
 * new horizontal and vertical offsets after the base class has handled the change.
 */
package com.calbedor.club.CommCtrls;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 扩展的WebView，具备滚动监听器
 * 
 * 
 */
public class ObservableWebView extends WebView {
	// 滚动监听器
	private ScrollListener listener;

	/**
	 * Constructor
	 * 
	 * @param context
	 */
	public ObservableWebView(Context context) {
		super(context);
	}

	public ObservableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ObservableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// Without a listener the change is simply not reported; setScrollListener replaces any
		// earlier listener, and passing null detaches it.
		if (listener != null) {
			listener.onPositionChanged(l, t);
		}
	}

	public ScrollListener getScrollListener() {
		return listener;
	}

	public void setScrollListener(ScrollListener listener) {
		this.listener = listener;
	}

	/**
	 * 滚动监听器
	 * 
	 */
	public interface ScrollListener {

		/**
		 * 位置改变
		 * 
		 * @param l
		 * @param t
		 */
		void onPositionChanged(int l, int t);
	}
}
