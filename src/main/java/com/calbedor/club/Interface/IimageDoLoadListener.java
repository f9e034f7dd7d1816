/*
 * Single callback, onBegin, that takes no arguments and returns nothing.
 */
package com.calbedor.club.Interface;

public interface IimageDoLoadListener {

	public void onBegin();
}
