/*
 * Callback pair that shows or hides a panel picked by an int index.
 */
package com.calbedor.club.Interface;

public interface IListScrollChange {

	void showPanel(int index);
	
	void hidePanel(int index);
}
