package com.calbedor.club.CommCtrls;

/**
 * Wheel adapter interface
 */
public interface WheelAdapter {

	/**
	 * Returns number of items
	 * 
	 * @return the count of wheel items
	 */
	int getItemsCount();

	/**
	 * Returns a wheel item by index
	 * 
	 * @param index
	 *            the item index
	 * @return the wheel item text or null
	 */
	String getItem(int index);

	/**
	 * Returns maximum length of text item Used to determine default width of
	 * wheel if no items width specified
	 * 
	 * @return the maximum length of text item
	 */
	int getMaximumLength();
}
