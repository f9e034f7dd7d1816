/*
 * Observer with two callbacks: over-scroll positions, and scroll changes as new and old
 * coordinates.
 */
package com.calbedor.club.Interface;

public interface IOnOverScrolledObserver {
	void onOverScrolled(int scrollX, int scrollY);
	void onScrollChanged(int l, int t, int oldl, int oldt);

}
