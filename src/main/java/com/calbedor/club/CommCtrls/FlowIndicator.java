package com.calbedor.club.CommCtrls;

/**
 * Interface for flow indicators.
 */
public interface FlowIndicator extends ViewFlow.ViewSwitchListener {

	/**
	 * Set the current ViewFlow. This method is used to bind the ViewFlow and
	 * FlowIndicator.
	 * 
	 * @param view
	 */
	public void setViewFlow(ViewFlow view);

	/**
	 * Notify the indicator that the view flow has scrolled.
	 */
	public void onScrolled(int h, int v, int oldh, int oldv);

}
