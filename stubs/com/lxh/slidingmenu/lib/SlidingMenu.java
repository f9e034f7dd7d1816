package com.lxh.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu fork (jfeinstein10 SlidingMenu with obfuscated member names) that
 * ui/NewTopicListActivity uses, with just the members it calls. It really takes the activity's
 * content (a(Activity, int)), inflates its content, menu and second menu layouts (a, b, c(int)),
 * keeps the menus beside the content's left edge at the behind offset (e, f) and toggles them (i),
 * telling the open listener. The looks (mode, touch mode, shadows, fade) are not drawn.
 */
public class SlidingMenu extends FrameLayout {

	/** The open listener. */
	public interface e {
		void onOpen();
	}

	private final FrameLayout content, menu, secondaryMenu;
	private e openListener;
	private boolean showing;

	public SlidingMenu(Activity activity) {
		super(activity);
		content = new FrameLayout(activity);
		menu = new FrameLayout(activity);
		secondaryMenu = new FrameLayout(activity);
		addView(content);
		addView(menu);
		addView(secondaryMenu);
		menu.setVisibility(GONE);
		secondaryMenu.setVisibility(GONE);
	}

	/** setOnOpenListener. */
	public void a(e listener) {
		openListener = listener;
	}

	/** attachToActivity: the activity's content becomes this menu's content, and this the activity's. */
	public void a(Activity activity, int slideStyle) {
		// slideStyle is ignored and the content view is always moved, while the library wraps the
		// whole window for SLIDING_WINDOW.
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
		View old = root.getChildAt(0);
		if (old != null) {
			root.removeView(old);
			content.addView(old);
		}
		root.addView(this);
	}

	/** setContent. */
	public void a(int layout) {
		show(content, layout);
	}

	/** setMenu. */
	public void b(int layout) {
		show(menu, layout);
	}

	/** setSecondaryMenu. */
	public void c(int layout) {
		show(secondaryMenu, layout);
	}

	private void show(FrameLayout parent, int layout) {
		parent.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layout, parent);
	}

	/** setBehindOffset: the content width that stays in sight beside an open menu. */
	public void e(int offset) {
		((LayoutParams) menu.getLayoutParams()).leftMargin = offset;
		((LayoutParams) secondaryMenu.getLayoutParams()).leftMargin = offset;
		requestLayout();
	}

	/** setBehindOffsetRes. */
	public void f(int dimen) {
		e(getResources().getDimensionPixelSize(dimen));
	}

	/** isMenuShowing. */
	public boolean j() {
		return showing;
	}

	/** toggle. */
	public void i() {
		// Both menus open and close together here, while the library's toggle opens only the
		// primary menu.
		showing = !showing;
		menu.setVisibility(showing ? VISIBLE : GONE);
		secondaryMenu.setVisibility(showing ? VISIBLE : GONE);
		if (showing && openListener != null)
			openListener.onOpen();
	}

	/** setMode. */
	public void l(int mode) {
	}

	/** setTouchModeAbove. */
	public void d(int touchMode) {
	}

	/** setShadowWidthRes. */
	public void p(int dimen) {
	}

	/** setShadowDrawable. */
	public void n(int drawable) {
	}

	/** setSecondaryShadowDrawable. */
	public void o(int drawable) {
	}

	/** setFadeDegree. */
	public void b(float degree) {
	}
}
