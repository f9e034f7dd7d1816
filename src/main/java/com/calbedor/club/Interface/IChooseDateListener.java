/*
 * Callback that receives a chosen date as a string through onComplete.
 */
package com.calbedor.club.Interface;

public interface IChooseDateListener {

	void onComplete(String date);
}
