/*
 * Callbacks for left and right moves, plus checks for whether either end is reached.
 */
package com.calbedor.club.Interface;

public interface IViewMoveEventListener {

	public void onMoveLeft();
	public void onMoveRight();
	
	public boolean isLeftEnd();
	public boolean isRightEnd();
	
}
