package com.devspark.appmsg;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for Android-AppMsg (com.devspark.appmsg, Maven Central has it only as an AAR): inflates
 * the message layout, sets its android.R.id.message text and shows it on top of the activity for
 * the style's duration.
 */
public class AppMsg {

	private final Activity activity;
	private final View view;
	private final Style style;

	public static class Style {

		private final int duration;
		private final int background;

		public Style(int duration, int backgroundRes) {
			this.duration = duration;
			this.background = backgroundRes;
		}
	}

	private AppMsg(Activity activity, View view, Style style) {
		this.activity = activity;
		this.view = view;
		this.style = style;
	}

	public static AppMsg makeText(Activity activity, CharSequence text, Style style, int layoutId) {
		View view = activity.getLayoutInflater().inflate(layoutId, null);
		view.setBackgroundResource(style.background);
		((TextView) view.findViewById(android.R.id.message)).setText(text);
		return new AppMsg(activity, view, style);
	}

	/**
	 * The library queues messages and shows one at a time with animation; here each is added at
	 * once and removed after the duration.
	 */
	public void show() {
		activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.postDelayed(new Runnable() {
			public void run() {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}, style.duration);
	}

	public boolean isShowing() {
		return view.getParent() != null;
	}

	public View getView() {
		return view;
	}
}
