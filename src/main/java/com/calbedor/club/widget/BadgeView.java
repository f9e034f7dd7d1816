/*
 * A TextView that draws a rounded, filled label (a count badge) over another view. Every
 * constructor leads to init, which either wraps a given target in a new FrameLayout together with
 * the badge, or shows the badge at once when there is no target. The show, hide and toggle
 * variants all route to three internal methods that set the View visibility, optionally start an
 * animation and keep a private visible flag, which isShown and toggle read. Position, offsets and
 * background color are read only when layout params or the background drawable are built, so
 * setter changes take effect on the next show. increment and decrement treat the text as an
 * integer counter.
 */
package com.calbedor.club.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TabWidget;
import android.widget.TextView;

public class BadgeView extends TextView {
    /**
     * Position codes read by the switch in applyLayoutParams; any other value leaves the gravity
     * and margins of the passed params as they were.
     */
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_TOP_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;
    public static final int POSITION_BOTTOM_RIGHT = 4;
    public static final int POSITION_CENTER = 5;

    /**
     * Sizes in dp, converted to pixels by dipToPixels where they are used.
     */
    private static final int DEFAULT_MARGIN = 5;
    private static final int DEFAULT_PADDING = 5;
    private static final int DEFAULT_CORNER_RADIUS = 8;
    private static final int DEFAULT_TEXT_PADDING = 2;
    /**
     * Static, so shared by every badge; init of each new badge replaces both, so showAnimated,
     * hideAnimated and toggleAnimated use the instances built by the most recently constructed
     * badge.
     */
    private static Animation fadeInAnimation;
    private static Animation fadeOutAnimation;
    private static final int NO_COUNT = -1;
    /**
     * Starting fill color for the rounded background; createBackground reads backgroundColor,
     * which init sets to this value.
     */
    private static final int DEFAULT_BACKGROUND_COLOR = Color.parseColor("#CCFF0000");

    private Context context;
    /**
     * Null when built without a target, in which case show skips layout params; for a TabWidget,
     * wrapTarget replaces it with the chosen tab's child view.
     */
    private View target;
    /**
     * Built lazily on the first show and reused afterwards; setBadgeBackgroundColor rebuilds it.
     */
    private ShapeDrawable backgroundDrawable;
    private int tabIndex;
    private int position;
    private int horizontalOffset;
    private int verticalOffset;
    /**
     * Tracks show and hide calls on its own, apart from View visibility; isShown returns it and
     * toggle branches on it.
     */
    private boolean visible;
    private int backgroundColor;

    public BadgeView(Context context) {
        this(context, (AttributeSet) null, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public BadgeView(Context context, View target) {
        this(context, null, android.R.attr.textViewStyle, target, 0);
    }

    /**
     * tabIndex picks which child tab view of the TabWidget receives the badge.
     */
    public BadgeView(Context context, TabWidget target, int tabIndex) {
        this(context, null, android.R.attr.textViewStyle, target, tabIndex);
    }

    public BadgeView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, null, 0);
    }

    /**
     * The constructor with a target and tab index; the others pass null and 0 when they have no
     * target.
     */
    public BadgeView(Context context, AttributeSet attrs, int defStyle, View target, int tabIndex) {
        super(context, attrs, defStyle);
        init(context, target, tabIndex);
    }

    private void init(Context context, View target, int tabIndex) {
        this.context = context;
        this.target = target;
        this.tabIndex = tabIndex;

        position = POSITION_TOP_RIGHT;
        // Both offsets start at the same margin; for example 5 dp at density 2.0 gives 10 px from
        // the chosen corner.
        int defaultMargin = dipToPixels(DEFAULT_MARGIN);
        horizontalOffset = defaultMargin;
        verticalOffset = defaultMargin;
        backgroundColor = DEFAULT_BACKGROUND_COLOR;

        setTypeface(Typeface.DEFAULT_BOLD);
        int paddingPixels = dipToPixels(DEFAULT_PADDING);
        // Horizontal padding only, so the height follows the text and the width gets room beside
        // it.
        setPadding(paddingPixels, 0, paddingPixels, 0);
        setTextColor(Color.WHITE);

        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setInterpolator(new DecelerateInterpolator());
        fadeInAnimation.setDuration(200);

        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
        fadeOutAnimation.setDuration(200);
        // Starts false; with no target, show sets it true and attaches the background immediately.
        visible = false;
        // With a target the badge is added GONE by wrapTarget and stays hidden until a show call.
        if (this.target != null) {
            wrapTarget(this.target);
        } else {
            show();
        }
    }

    // Places the target and this badge together inside a new FrameLayout.
    private void wrapTarget(View target) {
        // Parent and layout params are read before anything is moved, because removing the target
        // detaches it from both.
        ViewGroup.LayoutParams parentLayoutParams = target.getLayoutParams();
        ViewParent viewParent = target.getParent();
        FrameLayout container = new FrameLayout(context);

        // For a tab, the container is added inside the tab view itself (cast to ViewGroup) with
        // MATCH_PARENT, so it overlays the tab without moving it.
        if (target instanceof TabWidget) {
            target = ((TabWidget) target).getChildTabViewAt(tabIndex);
            this.target = target;
            ((ViewGroup) target).addView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            this.setVisibility(GONE);
            container.addView(this);
        } else {
            // The parent must be a ViewGroup; the container takes the target's index and original
            // layout params so siblings keep their order and the target's slot keeps its size.
            int targetIndex = ((ViewGroup) viewParent).indexOfChild(target);
            ((ViewGroup) viewParent).removeView(target);
            ((ViewGroup) viewParent).addView(container, targetIndex, parentLayoutParams);
            // Target goes in first and the badge second, so the FrameLayout draws the badge on top
            // of the target.
            container.addView(target);
            this.setVisibility(GONE);
            container.addView(this);
            ((ViewGroup) viewParent).invalidate();
        }
    }

    public void show() {
        showInternal(false, null);
    }

    /**
     * With false this behaves like show; with true it uses the shared fade-in.
     */
    public void showAnimated(boolean animate) {
        showInternal(animate, fadeInAnimation);
    }

    /**
     * Always animates, with the caller's animation.
     */
    public void showWithAnimation(Animation anim) {
        showInternal(true, anim);
    }


    public void hide() {
        hideInternal(false, null);
    }

    public void hideAnimated(boolean animate) {
        // With false this behaves like hide; with true it uses the shared fade-out.
        hideInternal(animate, fadeOutAnimation);
    }

    public void hideWithAnimation(Animation anim) {
        hideInternal(true, anim);
    }

    public void toggle() {
        toggleInternal(false, null, null);
    }

    public void toggleAnimated(boolean animate) {
        toggleInternal(animate, fadeInAnimation, fadeOutAnimation);
    }

    public void toggleWithAnimations(Animation animFadeIn, Animation animFadeOut) {
        toggleInternal(true, animFadeIn, animFadeOut);
    }

    /**
     * A background already present, such as one set by the caller, is kept; the cached drawable is
     * attached only when there is none.
     */
    private void showInternal(boolean animate, Animation anim) {
        if (getBackground() == null) {
            if (backgroundDrawable == null) {
                backgroundDrawable = createBackground();
            }
            setBackgroundDrawable(backgroundDrawable);
        }
        // Layout params are rebuilt on every show from the current position and offsets, so
        // setPosition and setBadgeMargin apply on the next show.
        if (target != null) {
            applyDefaultLayoutParams();
        }
        if (animate) {
            // The animation starts before the view becomes VISIBLE, so it begins on the same show
            // call.
            this.startAnimation(anim);
        }
        this.setVisibility(View.VISIBLE);
        visible = true;
    }

    private void hideInternal(boolean animate, Animation anim) {
        // The view is set GONE before the fade-out starts.
        this.setVisibility(View.GONE);
        if (animate) {
            this.startAnimation(anim);
        }
        visible = false;
    }

    /**
     * Animation runs only when requested and the animation for that direction is non-null; toggle
     * passes nulls, so it never animates.
     */
    private void toggleInternal(final boolean animate, Animation animIn, Animation animOut) {
        if (visible) {
            hideInternal(animate && animOut != null, animOut);
        } else {
            showInternal(animate && animIn != null, animIn);
        }
    }

    /**
     * Non-numeric or null text counts as 0. Example: text "3", offset 2 sets "5" and returns 5;
     * text "abc", offset 1 sets "1". The sum follows int arithmetic, so it wraps past
     * Integer.MAX_VALUE.
     */
    public int increment(int offset) {
        CharSequence txt = getText();
        int i;
        if (txt != null) {
            try {
                i = Integer.parseInt(txt.toString());
            } catch (NumberFormatException e) {
                i = 0;
            }
        }
        else {
            i = 0;
        }

        i = i + offset;
        setText(String.valueOf(i));
        return i;
    }

    public int decrement(int offset) {
        // Example: text "5" and decrement(2) calls increment(-2), giving "3".
        return increment(-offset);
    }

    private ShapeDrawable createBackground() {
        int radius = dipToPixels(DEFAULT_CORNER_RADIUS);
        // Eight radii are the x and y radius of each of the four corners, all equal here; the null
        // inner rectangle makes the shape a solid fill.
        float[] outerRadii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        RoundRectShape r = new RoundRectShape(outerRadii, null, null);
        ShapeDrawable bg = new ShapeDrawable(r);
        // The color is fixed when the drawable is built, so a color change needs a new drawable.
        bg.getPaint().setColor(backgroundColor);
        return bg;
    }

    /**
     * Gravity picks the corner and only the two margins touching that corner are set; for example
     * TOP_RIGHT with offsets 10 and 10 gives top 10 and right 10, left and bottom 0. The center
     * position clears all margins.
     */
    public void applyLayoutParams(FrameLayout.LayoutParams lp) {
        switch (position) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(horizontalOffset, verticalOffset, 0, 0);
                break;
            case POSITION_TOP_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, verticalOffset, horizontalOffset, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(horizontalOffset, 0, 0, verticalOffset);
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, horizontalOffset, verticalOffset);
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                lp.setMargins(0, 0, 0, 0);
                break;
        }

        setLayoutParams(lp);
    }

    public void applyDefaultLayoutParams() {
        // WRAP_CONTENT sizes the badge to its text plus padding.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        applyLayoutParams(lp);
    }

    public View getTarget() {
        return target;
    }

    /**
     * Returns the flag set by show and hide, not whether the view and its parents are visible on
     * screen.
     */
    @Override
    public boolean isShown() {
        return visible;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getHorizontalOffset() {
        return horizontalOffset;
    }

    public int getVerticalOffset() {
        return verticalOffset;
    }

    /**
     * Assigns the value to both offsets; setBadgeMargin sets them separately.
     */
    public void setHorizontalOffset(int horizontalOffset) {
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = horizontalOffset;
    }

    public void setBadgeMargin(int horizontalOffset, int verticalOffset) {
        this.horizontalOffset = horizontalOffset;
        this.verticalOffset = verticalOffset;
    }

    public int getBadgeBackgroundColor() {
        return backgroundColor;
    }

    /**
     * The new drawable replaces the background only when the badge still uses the old cached one,
     * so a custom background stays; a badge with no background picks up the new color on its next
     * show.
     */
    public void setBadgeBackgroundColor(int badgeColor) {
        this.backgroundColor = badgeColor;
        ShapeDrawable oldDrawable = backgroundDrawable;
        backgroundDrawable = createBackground();
        if (oldDrawable != null && getBackground() == oldDrawable) {
            setBackgroundDrawable(backgroundDrawable);
        }
    }

    /**
     * applyDimension scales by display density and the cast truncates; for example 5 at density
     * 1.5 gives 7.5, then 7.
     */
    private int dipToPixels(int pixels) {
        Resources r = getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixels, r.getDisplayMetrics());
        return (int) px;
    }
}
