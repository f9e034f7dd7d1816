package com.calbedor.club.CommCtrls;

/**
 * Gives each wheel item a title by index.
 */
public interface TitleProvider {

	/**
	 * Returns title for wheel item
	 * 
	 * @param index
	 *            the item index
	 * @return the title or empty/null string if no title
	 */
	String getTitle(int index);
}
