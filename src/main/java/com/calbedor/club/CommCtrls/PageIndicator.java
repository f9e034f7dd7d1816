package com.calbedor.club.CommCtrls;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 * 
 */
public interface PageIndicator extends ViewFlow.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewFlow.
     * 
     * @param view
     */
    void setViewPager(ViewFlow view);

    /**
     * Bind the indicator to a ViewFlow.
     * 
     * @param view
     * @param initialPosition
     */
    void setViewPager(ViewFlow view, int initialPosition);

    /**
     * <p>
     * Set the current page of both the ViewFlow and indicator.
     * </p>
     * 
     * This <strong>must</strong> be used if you need to set the page before the
     * views are drawn on screen (e.g., default start page).
     * 
     * @param item
     */
    void setCurrentItem(int item);

    /**
     * Set a page change listener which will receive forwarded events.
     * 
     * @param listener
     */
    void setOnPageChangeListener(ViewFlow.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();
}
