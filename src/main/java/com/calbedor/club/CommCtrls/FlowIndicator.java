package com.calbedor.club.CommCtrls;

/**
 * Interface for flow indicators.
 */
public interface FlowIndicator extends ViewFlow_old.ViewSwitchListener {

	/**
	 * Set the current ViewFlow. This method is used to bind the ViewFlow and
	 * FlowIndicator.
	 * 
	 * @param view
	 */
	public void setViewFlow(ViewFlow_old view);

	/**
	 * Notify the indicator that the view flow has scrolled.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);

}
