package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's v7 GridLayout, served only as an AAR: the platform's
 * GridLayout under the support name.
 */
public class GridLayout extends android.widget.GridLayout {

	public GridLayout(Context context) {
		super(context);
	}

	public GridLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GridLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Unlike here, the support LayoutParams has several constructors and extends
	 * MarginLayoutParams directly.
	 */
	public static class LayoutParams extends android.widget.GridLayout.LayoutParams {
		public LayoutParams(ViewGroup.MarginLayoutParams params) {
			super(params);
		}
	}
}
