/*
 * Two callbacks, onBegin and onComplete, that pass no data to the listener.
 */
package com.calbedor.club.Interface;

public interface IimageLoadOKListener {

	public void onBegin();
	
	public void onComplete();
}
