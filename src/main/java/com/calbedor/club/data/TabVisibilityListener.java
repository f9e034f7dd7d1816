/*
 * Lets a page ask the screen that hosts it to hide or restore its tabs.
 */
package com.calbedor.club.data;

/**
 * A screen with a tab bar that its pages may hide and show again.
 */
public interface TabVisibilityListener {

	void hideTabs();

	void showTabs();
}
