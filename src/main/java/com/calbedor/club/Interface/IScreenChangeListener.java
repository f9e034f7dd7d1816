package com.calbedor.club.Interface;

/**
 * Listener for when the current screen has changed
 */
public interface IScreenChangeListener {

	/**
	 * newScreen is the index of the screen now showing.
	 */
	public abstract void onScreenChanged(int newScreen);
}
